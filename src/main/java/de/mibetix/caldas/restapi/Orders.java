/*
 * Exposes order operations as REST handlers, each taking a JSON request body and answering with a
 * BSON Document plus an HTTP status code that shows how far the request got. Every handler runs
 * the same chain. It checks that the service is a ready CalDasServlet, parses the body through the
 * base class and runs the base class access check. It then hands the parsed request and an empty
 * result holder to the base class method of the same name and wraps what comes back. The order
 * work itself stays in AbstractCrsOrdersRestRequest; this class adds only the guards, the status
 * codes and the shape of the reply.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsOrdersRestRequest;

import java.io.IOException;
import java.util.ArrayList;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

/**
 * Declares no fields of its own, so each call depends only on its arguments and on what the base
 * class exposes, such as getJwtPayload() used on the unauthorized path.
 */
public class Orders extends AbstractCrsOrdersRestRequest {

    /**
     * Asks the base class to create an order token from the request. Unlike the other handlers it
     * wraps no separate data holder: createOrderToken writes its results straight into
     * restResponseDoc, and a returned error string is added beside them under the key error.
     * Outcomes are 500 when the service is not a ready CalDasServlet, 400 when parsing yields
     * null, 401 when the access check throws, and otherwise 200, even if an error was reported.
     */
    @RestRequest
    public void createToken(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        // The cast below happens only after this type test. Any other IRestService, or a
        // CalDasServlet that is not ready, falls through both ifs to the 500 reply at the end.
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                // Prints the raw request body to standard output before any check, so it is
                // printed even for requests that are later refused.
                System.out.println(json);
                // A null result means the body could not be turned into a Document, and that case
                // takes the 400 branch below.
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        // The return value is ignored, so only a thrown exception counts as a
                        // refusal. Any exception type is caught, which means a failure inside the
                        // check itself is also answered with 401.
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        // The log line joins the raw body with the subject of the JWT payload
                        // obtained from the base class.
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        // Returning here keeps the handler from reaching the delegate once a 401
                        // has been sent.
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final String error = super.createOrderToken(calDatServlet, restResponse, requestDoc, restResponseDoc);
                    // A null error means success. A non-null one goes to the client as a code
                    // string while the status stays 200, so callers must read the error field and
                    // not only the status.
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponse.sendStatus(200, restResponseDoc);
                    // Without these returns, control would drop out of the if blocks into the 500
                    // reply below and a second status would be sent.
                    return;
                } else {
                    final Document doc = new Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        // Reached both when the service has the wrong type and when it is not ready. The two cases
        // give the same error.serviceUnavailable body with status 500.
        final Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * Returns true, so every handler in this class declares that it needs an authenticated caller;
     * OrdersCreatePdf returns false instead.
     */
    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /**
     * Adds an order through the base class. The delegate fills orderDoc, which is sent under data,
     * and a fresh empty Document is made per call so nothing carries over between requests.
     */
    @RestRequest
    public void add(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        // The access check receives the parsed request as well as the service, so
                        // it can take the request's content into account and not only the caller.
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // The delegate also receives restResponse, but only its return value decides
                    // whether error is set here.
                    final String error = super.add(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    // data is appended even when error is set. A failed add therefore returns
                    // whatever orderDoc holds at that point; for example, error "x" with nothing
                    // written gives {error: "x", data: {}}.
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Runs the same guard chain as add and delegates to the base class addSerial; the reply is
     * orderDoc under data, with error added only when one is returned.
     */
    @RestRequest
    public void addSerial(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // orderDoc starts empty, and its final content is whatever addSerial put into
                    // it before returning.
                    final String error = super.addSerial(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Delegates to the base class checkSerial behind the same guards. The result comes back in
     * orderDoc under data, and a failed check is reported through the error string with status
     * 200, not through a non-200 status.
     */
    @RestRequest
    public void checkSerial(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // The request is passed on exactly as parsed; this handler reads no fields
                    // from it itself.
                    final String error = super.checkSerial(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Deletes through the base class delete behind the same guards, returning orderDoc under data.
     * The status is 200 whether or not the delegate reports an error.
     */
    @RestRequest
    public void delete(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // As in every handler here, the delegate runs only after the access check has
                    // passed without throwing.
                    final String error = super.delete(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Updates through the base class update. The parsed request goes to the delegate unchanged,
     * and orderDoc comes back under data.
     */
    @RestRequest
    public void update(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // A non-null return is copied to error, but the reply is still sent with
                    // orderDoc under data, so a client gets both fields on failure.
                    final String error = super.update(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Forwards to the base class customerBeingAbsent behind the same guards and returns orderDoc
     * under data, plus error when the delegate returns one.
     */
    @RestRequest
    public void customerBeingAbsent(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // The same four arguments are passed as in the other single-order handlers:
                    // service, response, parsed request and an empty holder to fill.
                    final String error = super.customerBeingAbsent(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Loads many orders at once. The delegate appends Documents to ordersDocArray, which is sent
     * as an array under data; if it adds none, the reply carries an empty array.
     */
    @RestRequest
    public void load(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    // A new list per call keeps results from one request out of the next.
                    final ArrayList<Document> ordersDocArray = new ArrayList<>();
                    final String error = super.load(calDatServlet, restResponse, requestDoc, ordersDocArray);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    // The list is appended as is, so its order is the order in which the delegate
                    // added the Documents.
                    restResponseDoc.append("data", ordersDocArray);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Same list pattern as load, delegating to loadDeletedOrders. An error and a partly or fully
     * empty data array can appear together in one reply.
     */
    @RestRequest
    public void loadDeletedOrders(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final ArrayList<Document> ordersDocArray = new ArrayList<>();
                    // The delegate gets the list to fill and returns only an error string or null.
                    final String error = super.loadDeletedOrders(calDatServlet, restResponse, requestDoc, ordersDocArray);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", ordersDocArray);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Single-order counterpart of loadDeletedOrders: the delegate fills one Document, sent under
     * data, instead of a list.
     */
    @RestRequest
    public void loadDeletedOrder(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    final String error = super.loadDeletedOrder(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Delegates to the base class undoDelete behind the same guards and returns orderDoc under
     * data.
     */
    @RestRequest
    public void undoDelete(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document restResponseDoc = new Document();
                    final Document orderDoc = new Document();
                    // The parsed request and an empty holder go to the delegate, and the holder is
                    // sent back whether or not an error string is returned.
                    final String error = super.undoDelete(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        restResponseDoc.append("error", error);
                    }
                    restResponseDoc.append("data", orderDoc);
                    restResponse.sendStatus(200, restResponseDoc);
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
     * Here the outer reply is named doc. It lives in its own block, separate from the doc
     * variables in the catch branch, the else branch and the final 500 path. The delegate fills
     * sentDoc, which is returned under data.
     */
    @RestRequest
    public void sendConfirmation(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document doc = new Document();
                    final Document sentDoc = new Document();
                    // sentDoc starts empty, so data is an empty document if sendConfirmation
                    // writes nothing into it.
                    final String error = super.sendConfirmation(calDatServlet, restResponse, requestDoc, sentDoc);
                    if (error != null) {
                        doc.append("error", error);
                    }
                    doc.append("data", sentDoc);
                    restResponse.sendStatus(200, doc);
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
     * Delegates to the base class addPayment behind the same guards, returning orderDoc under data
     * and any error string beside it with status 200.
     */
    @RestRequest
    public void addPayment(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document doc = new Document();
                    final Document orderDoc = new Document();
                    // Only after the access check passes does the delegate run, and it receives
                    // the parsed request unchanged.
                    final String error = super.addPayment(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        doc.append("error", error);
                    }
                    doc.append("data", orderDoc);
                    restResponse.sendStatus(200, doc);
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
     * Delegates to the base class resetPayment and returns orderDoc under data. It has the same
     * status codes as the other handlers: 500, 400, 401, or 200 with an optional error.
     */
    @RestRequest
    public void resetPayment(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            final CalDasServlet calDatServlet = (CalDasServlet)restService;
            if (calDatServlet.isReady()) {
                System.out.println(json);
                final Document requestDoc = super.parse(json);
                if (requestDoc != null) {

                    try {
                        this.hasClientNoAccess(restService, requestDoc);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                        final Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    final Document doc = new Document();
                    final Document orderDoc = new Document();
                    // A null return leaves error out of the reply, and the client sees only data.
                    final String error = super.resetPayment(calDatServlet, restResponse, requestDoc, orderDoc);
                    if (error != null) {
                        doc.append("error", error);
                    }
                    doc.append("data", orderDoc);
                    restResponse.sendStatus(200, doc);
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
}
