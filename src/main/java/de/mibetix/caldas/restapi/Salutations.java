/*
 * Serves one authenticated REST operation that returns salutations as a list of Documents rather
 * than a single data Document. The handler requires a ready CalDasServlet, parses the payload,
 * runs the access check, then calls a four-argument loadSalutations that fills the list and
 * returns an error code or null.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsRestRequest;

import java.io.IOException;
import java.util.ArrayList;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Salutations extends AbstractCrsRestRequest {

    @RestRequest
    public void loadSalutations(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload)
            throws RestException, IOException {
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        // A denial is answered with 401 without being logged first.
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    // A list rather than a Document, so the data key holds entries in the order
                    // the loader adds them; it stays empty if none are added.
                    final ArrayList<Document> data = new ArrayList<Document>();
                    // With four arguments, this call resolves to an overload reached through the
                    // parent type, since this class declares only the three-argument handler.
                    final String errorCode = this.loadSalutations(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
                    // data is always sent, even when an error code is present, under status 200.
                    jsonResponse.append("data", data);
                    response.sendStatus(200, jsonResponse);
                } else {
                    final Document jsonResponse = new Document();
                    jsonResponse.append("error", "error.jsonInvalid");
                    response.sendStatus(400, jsonResponse);
                }
                return;

            }
        }
        final Document jsonResponse = new Document();
        jsonResponse.append("error", "error.serviceUnavailable");
        response.sendStatus(500, jsonResponse);
    }

    /**
     * Returning true declares that this operation needs an authenticated caller.
     */
    @Override
    public boolean isAuthRequired() {
        return true;
    }

}
