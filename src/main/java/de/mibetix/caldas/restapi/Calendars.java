/*
 * Request whose execute answers 400 on every call; the framework hands the body over as a String,
 * matching getParameterClass, and setPayload stores it in the json field.
 */
package de.mibetix.caldas.restapi;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;

public class Calendars extends AbstractRestRequest {

    private String json = null;

    @Override
    public void execute(IRestService restService, IRestResponse restResponse) throws IOException, RestException {
        restResponse.sendError(400);
    }

    @Override
    protected void setPayload(Object oPayload) {
        // The cast relies on the payload having the type that getParameterClass reports.
        this.json = (String) oPayload;
    }

    @Override
    protected Class<?> getParameterClass() {
        return String.class;
    }

    @Override
    public int getParameterType() {
        return 1;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

}
