/*
 * Exposes five REST operations on pause records: add, remove, update, addSerial and checkSerial.
 * Each is a thin wrapper that validates the service and payload, then delegates to the same-named
 * four-argument method inherited from AbstractCrsPausesRestRequest. Every handler keeps one fixed
 * order: require a ready CalDasServlet, parse the JSON string into a BSON Document, run the access
 * check, and only then call the inherited operation. The inherited method fills a data Document
 * and returns an error code or null, and the handler wraps both into one JSON body. Failures map
 * to 500 (service not usable), 400 (unparseable payload) or 401 (access denied).
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsPausesRestRequest;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

/**
 * Declares no fields of its own, so request state such as the JWT payload read in the denial log
 * comes from the parent class.
 */
public class Pauses extends AbstractCrsPausesRestRequest {

    /**
     * Handles an add request. The raw payload string arrives through the annotated parameter, and
     * the outcome is written through response rather than returned.
     */
    @RestRequest
    public void add(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
        // The instanceof check guards the cast below. Any other IRestService, or a servlet that is
        // not ready, skips straight to the 500 serviceUnavailable reply at the end.
        if (service instanceof CalDasServlet) {
            final CalDasServlet restService = (CalDasServlet) service;
            if (restService.isReady()) {
                // Echoes the raw payload to standard output before parsing, so bodies that fail to
                // parse are printed too.
                System.out.println(oPayload);
                // A null result means the string could not be turned into a Document, and leads to
                // the 400 error.jsonInvalid reply.
                final Document request = super.parse(oPayload);
                if (request != null) {
                    // hasClientNoAccess signals denial by throwing, and its return value is
                    // ignored. Any exception it raises, of whatever type, is therefore treated as
                    // no access.
                    try {
                        this.hasClientNoAccess(service, request);
                    } catch (final Exception e) {
                        // Logs the payload together with the JWT subject, so a refused call can be
                        // matched to its caller.
                        System.err.println("UNAUTHORIZED: " + oPayload + " " + this.getJwtPayload().getSub());
                        final Document jsonResponse = new Document();
                        jsonResponse.append("error", "error.noAccess");
                        // Returning right after the 401 keeps the inherited operation from running
                        // for a refused client.
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    // The inherited add writes its results into data and reports problems only
                    // through its return value, so an operation-level error still gets status 200.
                    // For example, a non-null code c yields a body with error set to c next to
                    // data.
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    final String errorCode = super.add(restService, response, request, data);
                    // A null code means success, and the body then carries only the data key.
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
                // Ends the handler after whichever reply the ready branch sent, so the 500 block
                // below runs only when the service check failed.
                return;
            }
        }
        // Reached when the service is not a CalDasServlet or reports not ready. No parsing or
        // access check happens on this path.
        final Document jsonResponse = new Document();
        jsonResponse.append("error", "error.serviceUnavailable");
        response.sendStatus(500, jsonResponse);

    }

    /**
     * Removes through the inherited remove. The checks, status codes and body shape match add.
     */
    @RestRequest
    public void remove(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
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
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // super.remove picks the parent's overload that takes the parsed Document and
                    // the output data, not this String-based handler.
                    final String errorCode = super.remove(restService, response, request, data);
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
     * Updates through the inherited update, with the same guard order and status mapping as add.
     */
    @RestRequest
    public void update(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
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
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // The parent's update decides what goes into data; this handler only forwards
                    // the error code it returns.
                    final String errorCode = super.update(restService, response, request, data);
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
     * Handles addSerial with the same guard sequence; only the delegated call differs.
     */
    @RestRequest
    public void addSerial(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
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
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // Any error code from the inherited addSerial is reported under status 200,
                    // alongside whatever data it has filled.
                    final String errorCode = super.addSerial(restService, response, request, data);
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
     * Handles checkSerial with the same guard sequence and reply shape as the other handlers here.
     */
    @RestRequest
    public void checkSerial(final IRestService service, final IRestResponse response, @RestRequestParameter final String oPayload) throws RestException, IOException {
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
                        response.sendStatus(401, jsonResponse);
                        return;
                    }
                    final Document jsonResponse = new Document();
                    final Document data = new Document();
                    // The inherited checkSerial fills data with its result; a null return leaves
                    // error absent from the body.
                    final String errorCode = super.checkSerial(restService, response, request, data);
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
     * Returning true declares that every operation of this class needs an authenticated caller.
     */
    @Override
    public boolean isAuthRequired() {
        return true;
    }

}
