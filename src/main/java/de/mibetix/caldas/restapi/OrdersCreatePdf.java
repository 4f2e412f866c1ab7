/*
 * Serves an order PDF to callers who hold an order token, without requiring authentication. The
 * single handler checks that the service is a ready CalDasServlet and pulls the token out of the
 * raw parameter string. It then lets the base class printByToken write to the underlying response,
 * and it builds a JSON Document only for failures.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsOrdersRestRequest;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class OrdersCreatePdf extends AbstractCrsOrdersRestRequest {

    @RestRequest
    public void orderPdf(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String orderTokenParam) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println("orderPdf");
                System.out.println(orderTokenParam);

                // The raw parameter still carries its key, and the prefix is cut when present. For
                // example, "orderToken=abc" becomes "abc".
                final String orderToken = orderTokenParam != null && orderTokenParam.startsWith("orderToken=") ? orderTokenParam.substring("orderToken=".length()) : null;
                System.out.println(orderToken);

                if (orderToken != null) {
                    final Document doc = new Document();
                    // printByToken receives the underlying response object, so any output on
                    // success comes from it.
                    final String error = super.printByToken(calDatServlet, restResponse, orderToken, restResponse.getResponse());
                    if (error != null) {
                        doc.append("error", error);
                        restResponse.sendStatus(200, doc);
                    }
                    return;
                } else {
                    final Document doc = new Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        final Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * Returns false, so this handler declares that no login is needed; the order token is the only
     * request input that selects the order.
     */
    @Override
    public boolean isAuthRequired() {
        return false;
    }
}
