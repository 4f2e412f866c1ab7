/*
 * Exposes REST operations on saloons: loading, note handling (add, update, delete, load) and
 * storing employee calendar positions. Each is a wrapper that requires a ready CalDasServlet,
 * parses the JSON payload into a BSON Document, runs the access check, then delegates to the
 * same-named four-argument method of AbstractCrsSaloonsRestRequest. Besides the annotated
 * handlers, the class supports a second entry path: setPayload stores a raw string in requestJson,
 * and execute later runs the load flow on it. The inherited method fills a data Document and
 * returns an error code or null, which the handler merges into one JSON reply.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsSaloonsRestRequest;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

/**
 * Unlike the other handlers in this package, most access denials here reply with status 400; only
 * loadNote uses 401.
 */
public class Saloons extends AbstractCrsSaloonsRestRequest {

    /**
     * Holds the payload given to setPayload until execute reads it. Both calls run on the same
     * instance, so setPayload must come first or execute sees null.
     */
    private String requestJson;

    /**
     * Runs the same flow as load, but on the stored requestJson instead of a method parameter.
     */
    @Override
    public void execute(final IRestService service, final IRestResponse response) throws IOException, RestException {
        // If the service is not a ready CalDasServlet, this path falls through to a bare
        // sendError(400), with no JSON body.
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                // Prints the stored payload before parsing, so unparseable bodies are printed as
                // well.
                System.out.println(this.requestJson);
                // A null Document from parse leads to the 400 error.jsonInvalid reply below.
                final Document request = super.parse(this.requestJson);
                if (request != null) {
                    try {
                        // Denial is signalled by an exception; any exception type counts as no
                        // access.
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + this.requestJson + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Denial is reported as 400 with error.noAccess, and the return keeps load
                        // from running.
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // Shares the inherited load with the annotated load handler. An error code it
                    // returns still goes out with status 200 next to data.
                    final String errorCode = super.load(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
        // The only fallback in this class that sends a plain error without a serviceUnavailable
        // body.
        response.sendError(400);

    }

    /**
     * Returning true declares that every operation of this class needs an authenticated caller.
     */
    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /**
     * Stores the payload for a later execute. The unchecked cast throws ClassCastException if
     * anything but a String is passed.
     */
    @Override
    protected void setPayload(final Object oPayload) {
        this.requestJson = (String) oPayload;
    }

    /**
     * Reports String as the payload class, which matches the cast in setPayload.
     */
    @Override
    protected Class<?> getParameterClass() {
        return String.class;
    }

    /**
     * Returns the fixed parameter type code 1; this class never reads the value itself.
     */
    @Override
    public int getParameterType() {
        return 1;
    }

    /**
     * Annotated load handler, equivalent to execute but taking the payload directly. Unlike
     * execute, it answers 500 serviceUnavailable when the service check fails.
     */
    @RestRequest
    public void load(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Refused clients get status 400 here, not 401.
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // Calls the parent's four-argument load. The body is always error (if
                    // non-null) plus data, under status 200.
                    final String errorCode = super.load(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
        // Reached only when the service is not a CalDasServlet or is not ready, since every
        // ready-branch path returns before this point.
        final Document jsonResponse = new Document();
        jsonResponse.append("error", "error.serviceUnavailable");
        response.sendStatus(500, jsonResponse);

    }

    /**
     * Adds a note through the inherited addNote. Guard order and status codes match load.
     */
    @RestRequest
    public void addNote(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Denial replies with 400 and stops before addNote can change anything.
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // addNote reports failure only through its return value, so a failed add still
                    // yields status 200 with an error key.
                    final String errorCode = super.addNote(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
     * Updates a note through the inherited updateNote, using the same guard sequence.
     */
    @RestRequest
    public void updateNote(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // The parent's updateNote fills data; a non-null code c produces a body with
                    // error set to c and data beside it.
                    final String errorCode = super.updateNote(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
     * Deletes a note through the inherited deleteNote, using the same guard sequence.
     */
    @RestRequest
    public void deleteNote(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // The access check above must pass before deleteNote runs, because the
                    // exception path returns first.
                    final String errorCode = super.deleteNote(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
     * Loads a note through the inherited loadNote. This is the one handler in this class that
     * answers a denial with 401.
     */
    @RestRequest
    public void loadNote(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {

        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                System.out.println(oPayload);
                final Document request = super.parse(oPayload);
                if (request != null) {
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Status 401 here, against 400 in the other handlers of this class.
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // loadNote writes the loaded content into data, which is always included in
                    // the reply even when an error code is set.
                    final String errorCode = super.loadNote(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
     * Stores employee calendar positions for a saloon through the inherited method of the same
     * name, using the same guard sequence.
     */
    @RestRequest
    public void storeSaloonCalendarEmplPositions(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload)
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
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Denial replies with 400 and returns before any positions are stored.
                        response.sendStatus(400, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // The parent method receives the parsed request and the empty data Document;
                    // its error code, if any, is sent with status 200.
                    final String errorCode = super.storeSaloonCalendarEmplPositions(restService, response, request, data);
                    if (errorCode != null) {
                        jsonResponse.append("error", errorCode);
                    }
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
        // Fallback for an unusable service, sent with status 500 and error.serviceUnavailable.
        final Document jsonResponse = new Document();
        jsonResponse.append("error", "error.serviceUnavailable");
        response.sendStatus(500, jsonResponse);

    }

}
