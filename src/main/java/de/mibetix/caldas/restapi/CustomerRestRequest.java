/*
 * Customer REST handlers that cast the service to the calendar servlet and answer 400 on any other
 * service. getCustomer receives request parameters as a map from names to value arrays, writes
 * each name and its values to standard output, then returns without calling the response.
 * addCustomer follows the JSON pattern: parse, run the access check that signals denial by
 * throwing, reply 401 on denial, else delegate to a base-class overload and send its non-null
 * result or 400.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsRestRequest;

import java.io.IOException;
import java.util.Map;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class CustomerRestRequest extends AbstractCrsRestRequest {

    @SuppressWarnings("unchecked")
    @RestRequest
    public void getCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter Map<String, String[]> map)
                    throws RestException, IOException {

        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
            // Each parameter name maps to an array, so every value is printed on its own line
            // under its key.
            for (String key :
                map.keySet()) {
                System.out.println("key " + key);
                for (String value : map.get(key)) {
                    System.out.println(value);
                }
            }
            System.out.println();
            return;
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void addCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
            // The raw body is printed before parsing, so it reaches standard output even when
            // parsing or the access check then fails.
            System.out.println(json);
            Document doc = Document.parse(json);
            try {
                this.hasClientNoAccess(restService, doc);
            } catch (Exception e) {
                System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                Document docError = new Document();
                docError.append("error", "error.noAccess");
                restResponse.sendStatus(401, docError);
                return;
            }
            result = this.addCustomer(servlet, restResponse, doc);
            if (result != null) {
                restResponse.respond(result);
                return;
            }
        }
        restResponse.sendError(400);
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

}
