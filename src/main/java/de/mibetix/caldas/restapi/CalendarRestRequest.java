/*
 * Exposes calendar operations as annotated REST handlers that take a JSON body and parse it into a
 * BSON Document. Every handler except the client-number refresh runs the inherited client-number
 * access check and then delegates to a same-named base-class overload that does the work. A denied
 * check ends the call with 401 and an error key, a null result from the overload ends it with 400,
 * and any other result is sent back as the response body. The order handlers, the client-options
 * loader and the manager password check run only when the service is the calendar servlet; on any
 * other service they answer 400 without parsing the body.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsRestRequest;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class CalendarRestRequest extends AbstractCrsRestRequest {

    @SuppressWarnings("unchecked")
    @RestRequest
    public void updateClientNoList(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        // Holds only a status field, and the caller always gets HTTP 200, so clients must read
        // status to tell success from failure.
        Document docError = new Document();
        try {
            // No access check runs here, so the refresh runs for any caller whose service is the
            // calendar servlet; any other service gets "not done".
            if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
                ((de.mibetix.cal.das.CalDasServlet) restService).updateClientNoList();
                docError.append("status", "done");
            } else docError.append("status", "not done");
        } catch (Exception e) {
            // Any failure during the refresh is swallowed and reported as "not done" instead of as
            // an error status.
            docError.append("status", "not done");
        }
        restResponse.sendStatus(200, docError);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void addEntry(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
        // Parsing sits outside the try, so a body that is not valid JSON makes Document.parse
        // throw out of the handler instead of producing the 401 or 400 replies below.
        Document doc = Document.parse(json);
        try {
            // hasClientNoAccess signals denial by throwing and its return value is ignored, so any
            // exception, whatever its cause, counts as no access.
            this.hasClientNoAccess(restService, doc);
        } catch (Exception e) {
            // The whole request body and the token subject go to standard error so that denied
            // calls can be traced.
            System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
            Document docError = new Document();
            docError.append("error", "error.noAccess");
            restResponse.sendStatus(401, docError);
            return;
        }
        // Dispatches to the base-class overload that takes the parsed Document; a null from it
        // means the entry was not added and yields 400.
        result = this.addEntry(restService, restResponse, doc);
        if (result != null) {
            restResponse.respond(result);
            return;
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void updateEntry(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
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
        // The overload receives the full parsed body, and which fields identify the entry is
        // decided there, not in this handler.
        result = this.updateEntry(restService, restResponse, doc);
        if (result != null) {
            restResponse.respond(result);
            return;
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void deleteEntry(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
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
        // As with add and update, a null from the overload is the only failure signal, so the
        // client gets a bare 400 with no reason.
        result = this.deleteEntry(restService, restResponse, doc);
        if (result != null) {
            restResponse.respond(result);
            return;
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void loadClientOptions(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;

        // Unlike the entry handlers, this type test comes before parsing and the access check, so
        // a call through any other service gets 400 even with a valid body and access.
        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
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
            // The overload takes the concrete servlet rather than the generic service, which is
            // why the cast is done first.
            result = this.loadClientOptions(servlet, restResponse, doc);
            if (result != null) {
                restResponse.respond(result);
                return;
            }
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void setOrderDone(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
            // The raw body is echoed to standard error before parsing, and it is logged again if
            // the access check fails.
            System.err.println("json: " + json);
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
            result = this.setOrderDone(servlet, restResponse, doc);
            if (result != null) {
                restResponse.respond(result);
                return;
            }
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void setOrderNotDone(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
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
            // Mirrors setOrderDone; the two handlers differ only in which base-class overload
            // receives the document.
            result = this.setOrderNotDone(servlet, restResponse, doc);
            if (result != null) {
                restResponse.respond(result);
                return;
            }
        }
        restResponse.sendError(400);
    }

    @SuppressWarnings("unchecked")
    @RestRequest
    public void checkManagerPwd(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
                    throws RestException, IOException {
        Document result = null;
        if (restService instanceof de.mibetix.cal.das.CalDasServlet) {
            de.mibetix.cal.das.CalDasServlet servlet = (de.mibetix.cal.das.CalDasServlet) restService;
            Document doc = Document.parse(json);
            try {
                this.hasClientNoAccess(restService, doc);
            } catch (Exception e) {
                // the request body carries the password, so it is not logged
                System.err.println("UNAUTHORIZED: " + this.getJwtPayload().getSub());
                Document docError = new Document();
                docError.append("error", "error.noAccess");
                restResponse.sendStatus(401, docError);
                return;
            }
            // The handler adds no status of its own: a non-null result goes out as the body and
            // null becomes 400.
            result = this.checkManagerPwd(servlet, restResponse, doc);
            if (result != null) {
                restResponse.respond(result);
                return;
            }
        }
        restResponse.sendError(400);
    }

    /**
     * Marks every handler in this class as needing authentication; the denial logs read the
     * subject from the JWT payload.
     */
    @Override
    public boolean isAuthRequired() {
        return true;
    }

}
