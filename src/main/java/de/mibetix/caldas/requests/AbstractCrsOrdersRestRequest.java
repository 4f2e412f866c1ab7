/*
 * Handles appointment-order requests: creating single orders and series, checking series dates for
 * conflicts, updating, deleting, recording a customer's absence, listing live and deleted orders,
 * restoring a deleted order, setting or clearing a payment, queuing confirmations and streaming a
 * PDF through a signed token. Each handler resolves the calendar instance of the request's client,
 * checks that the client and its client option exist, validates fields in a fixed order and
 * returns null or the first failing message key. Writes are queued as steps of a bulk transaction
 * and stored by one executeAgent call. createAddOrderTransaction serves add and addSerial; only
 * the token methods use the static key.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.api.Download;
import de.mibetix.caldas.crs.Mailings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletResponse;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.schedule.Schedule;
import net.mibetix.crs.views.TBulkAbsentOrder;
import net.mibetix.crs.views.TBulkAddSerialOrder2;
import net.mibetix.crs.views.TBulkDeleteSerialOrder;
import net.mibetix.crs.views.TBulkDeleteWaitingList;
import net.mibetix.crs.views.TBulkInsertCustomer;
import net.mibetix.crs.views.TBulkOrder;
import net.mibetix.crs.views.TBulkWaitingList;
import net.mibetix.crs.views.TDeleteAbsentOrder;
import net.mibetix.crs.views.TDeleteOrder;
import net.mibetix.crs.views.TInsertCustomer;
import net.mibetix.crs.views.TOrderAbsent;
import net.mibetix.crs.views.TOrderDelete;
import net.mibetix.crs.views.TPdfDownload;
import net.mibetix.crs.views.TQueueMail;
import net.mibetix.crs.views.TQueueOrderConfirmation;
import net.mibetix.crs.views.TReadDeletedOrder;
import net.mibetix.crs.views.TReadOrder;
import net.mibetix.crs.views.TReadWaitingListOrder;
import net.mibetix.crs.views.TUpdateCustomer;
import net.mibetix.crs.views.TViewDeletedOrder;
import net.mibetix.crs.views.TViewOldOrder2;
import net.mibetix.crs.views.TViewOrders2;
import net.mibetix.crs.views.VRAbsentOrder;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;
import net.mibetix.crs.views.VRWaitingListOrder;

import org.bson.Document;

/**
 * Declares no instance fields. The request helpers used throughout (getInteger, getBoolean,
 * getString, setDate, splitId, parseIso and the create...Document builders) are inherited, and
 * each handler takes everything else from its arguments.
 */
public class AbstractCrsOrdersRestRequest extends AbstractCrsRestRequest {

    /** Signs the order tokens, so a token is only good in the process that made it. */
    private static final byte[] ORDER_TOKEN_KEY = new byte[32];
    static {
        // Runs once during class initialization, which the JVM completes before any static method
        // of the class can run, so signOrderToken always sees the filled key. The 32 bytes give a
        // 256-bit key, matching the output size of HmacSHA256.
        new SecureRandom().nextBytes(ORDER_TOKEN_KEY);
    }

    /**
     * Computes HMAC-SHA256 of the UTF-8 bytes of data under ORDER_TOKEN_KEY and returns the
     * 32-byte tag as URL-safe Base64 without padding. 32 bytes are 256 bits, and 256 / 6 rounds up
     * to 43 characters, all drawn from A–Z, a–z, 0–9, '-' and '_'. Issuing and checking a token
     * both go through this one method, so any change to the algorithm or the encoding applies to
     * both sides at once.
     */
    private static String signOrderToken(String data) throws GeneralSecurityException {
        // A new Mac is created and initialized on every call because a Mac object carries mutable
        // state and must not be shared between threads that sign at the same time.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ORDER_TOKEN_KEY, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns "payload.signature". The payload is the URL-safe, unpadded Base64 of the JSON form
     * of a small document, and the signature is signOrderToken(payload). The document holds
     * orderId, clientNo, isSerial and ts, the moment of creation. Any exception during encoding or
     * signing is printed, and a message key is returned in place of the token, so the caller
     * always gets a String back.
     */
    private String createOrderToken(Integer clientNo, Integer orderId, Boolean isSerial, Date timestamp) {
        Date now = new Date();

        String orderToken = "";

        // printByToken reads orderId and isSerial back under exactly these names, so a rename must
        // be made on both sides.
        Document tokenData = new Document();
        setInteger(tokenData, "orderId", orderId);
        setInteger(tokenData, "clientNo", clientNo);
        setBoolean(tokenData, "isSerial", isSerial);
        setDate(tokenData, "ts", now);
        
        try {
            // The JSON is encoded rather than embedded. This keeps the payload free of dots,
            // quotes and braces, so the token fits in a URL and the last '.' in it can only be the
            // separator.
            String data = Base64.getUrlEncoder().withoutPadding().encodeToString(tokenData.toJson().getBytes());
            // Example: a payload P produces P + "." + S, where S = signOrderToken(P).
            // createRequestFromToken later splits at the last dot and recomputes S from P.
            orderToken = data + "." + signOrderToken(data);
        } catch (Exception e) {
            e.printStackTrace();
            return "error.orders.print.error";
        }

        return orderToken;
    }
    
    /**
     * The data of a token "data.signature" that signOrderToken signed, else null.
     */
    private Document createRequestFromToken(String token) {
        // The signature alphabet contains no dot, so the last dot marks the boundary. A token
        // without any dot yields -1 and is rejected before substring is called.
        int dot = token.lastIndexOf('.');
        try {
            // The signature is recomputed from the received payload and compared with
            // MessageDigest.isEqual. Its running time does not depend on where the first differing
            // byte lies. A payload changed by even one character gives a different signature, and
            // the token is refused.
            if (dot < 0 || !MessageDigest.isEqual(signOrderToken(token.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
                    token.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
        } catch (GeneralSecurityException e) {
            // A failure while signing is handled the same way as a wrong signature.
            return null;
        }
        // Decoding happens only after the signature has matched, so only payloads signed with the
        // current key reach parse.
        String t = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)));
        
        return parse(t);
    }

    /**
     * Streams the PDF of the order named by a token straight into response. It verifies and
     * decodes the token, repeats the client checks with the client number found inside it, loads
     * the order, then runs a TPdfDownload whose report type, URL parameters and file name depend
     * on isSerial. It returns null once executeDownload has written the file, otherwise a message
     * key.
     */
    protected String printByToken(CalDasServlet servlet, IRestResponse restResponse, String token, HttpServletResponse response) throws IOException {
        // dekodiere das token
        Document request = createRequestFromToken(token);
        // null here covers a token without a dot, a wrong signature and a signing failure alike.
        if (request == null)
            return "error.jsonInvalid";

        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            // A failure to get the instance is printed and then handled by the same null check as
            // a missing instance. Every request handler in this class opens with this pattern,
            // followed by the client and client option lookups.
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.add.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.add.unknownClientOption";

        Integer orderId = super.getInteger(request, "orderId");
        if (orderId == null)
            return "error.orders.print.missingOrderId";
        // The order is looked up with the client number and order id carried inside the verified
        // token, so the caller cannot point the token at a different order or client.
        Order order = calDasCalendarInstance.cacheOrder(clientNo, orderId);
        if (order == null)
            return "error.orders.print.unknownOrder";

        // A token created without an isSerial value decodes to false here and prints a single
        // order.
        Boolean isSerial = super.getBoolean(request, "isSerial", Boolean.FALSE);
        
        // Both branches read the order with its positions, build the report parameters and stream
        // the PDF. They differ in the report type, in naming the parent order id instead of the
        // order id, and in the download file name.
        if (isSerial) {
            // Serientermin
            // lese den termin
            VROrder vrOrder = null;
            try {
                TReadOrder ro = new TReadOrder();
                ro.setKey(order);
                // TReadOrder loads the order together with its positions as a VROrder. An
                // exception is printed and leaves vrOrder null, which ends in the generic print
                // error key.
                vrOrder = (VROrder)calDasCalendarInstance.executeAgent(ro);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (vrOrder != null) {
                try {
                    TPdfDownload t = new TPdfDownload();
        
                    // yyyyMMdd formats the order's begin as eight digits: year, month, day. A new
                    // SimpleDateFormat is made per call because that class keeps internal state
                    // and is not thread-safe.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    
                    String reportType = "print-order-serial";
                    t.setReportType(reportType);

                    // Example: client 7 and a series with parent order 42 give
                    // tenantNo=7&minDate=<begin as yyyyMMdd>&parentOrderId=42&report=print-order.
                    // Every value is a number, so no URL encoding is applied.
                    String xmlUrlParameter = "tenantNo=" + clientNo;

                    xmlUrlParameter += "&minDate=" + sdf.format(vrOrder.getBeginTs());
                    xmlUrlParameter += "&parentOrderId=" + vrOrder.getOrder().getParentOrderId() ;
                    
                    xmlUrlParameter += "&report=print-order";
                    
                    t.setXmlUrlParameter(xmlUrlParameter);
                    
                    System.err.println("print_order: " + xmlUrlParameter);

                    // Setting Header whit Filename and transmitt header in browser
                    response.addHeader("Content-Disposition", "attachment;filename=SerienTermin" + ".pdf");

                    // The Content-Disposition header is added just before this call because
                    // headers have to be set before the download starts writing the body. Once the
                    // response is committed, further headers have no effect.
                    calDasCalendarInstance.executeDownload(t, new Download(response.getOutputStream()));
                    // keine fehlermeldung weil downloadfile schon als response zurückgeschickt wird
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error.orders.print.unexpected";
                }
            } else {
                return "error.orders.print.unexpected";
            }
        } else {
            // Einzeltermin
            
            // lese den termin
            VROrder vrOrder = null;
            try {
                TReadOrder ro = new TReadOrder();
                ro.setKey(order);
                vrOrder = (VROrder)calDasCalendarInstance.executeAgent(ro);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (vrOrder != null) {
                try {
                    TPdfDownload t = new TPdfDownload();
        
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    String reportType = "print-order";
                    t.setReportType(reportType);

                    // Example: client 7 and order 1234 give tenantNo=7&minDate=<begin as
                    // yyyyMMdd>&orderId=1234&report=print-order. Here, unlike in the series
                    // branch, the report parameter repeats the report type.
                    String xmlUrlParameter = "tenantNo=" + clientNo;
                    xmlUrlParameter += "&minDate=" + sdf.format(vrOrder.getBeginTs());
                    xmlUrlParameter += "&orderId=" + vrOrder.getOrder().getOrderId();
                    xmlUrlParameter += "&report=" + reportType;

                    t.setXmlUrlParameter(xmlUrlParameter);
                    
                    // Setting Header whit Filename and transmitt header in browser
                    response.addHeader("Content-Disposition", "attachment;filename=Termin" + ".pdf");

                    // The same streaming rule applies as in the series branch: the header with the
                    // single-order file name is set before the body is written.
                    calDasCalendarInstance.executeDownload(t, new Download(response.getOutputStream()));
                    // keine fehlermeldung weil downloadfile schon als response zurück geschickt wird
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error.orders.print.unexpected";
                }
            } else {
                return "error.orders.print.unexpected";
            }
        }
    }

    /**
     * Issues a print token for an order that exists now and appends it to response as orderToken.
     * The client checks and the order lookup mirror printByToken, so a token is only issued where
     * that method would currently find the order. isSerial from the request is stored in the token
     * and later selects the series report or the single report.
     */
    protected String createOrderToken(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.add.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.add.unknownClientOption";

        Integer orderId = super.getInteger(request, "orderId");
        if (orderId == null)
            return "error.orders.print.missingOrderId";
        // printByToken looks the order up again when the token is used, so an order deleted after
        // the token was issued still yields the unknown-order key there.
        Order order = calDasCalendarInstance.cacheOrder(clientNo, orderId);
        if (order == null)
            return "error.orders.print.unknownOrder";
        
        Boolean isSerial = super.getBoolean(request, "isSerial", Boolean.FALSE);
        
        // debug
        System.err.println("Print order " + orderId);
        
        // abarbeiten
        Date now = new Date();

        try {
            // The private overload catches its own exceptions and returns a String either way, so
            // this catch only guards the append into the response.
            String orderToken = createOrderToken(clientNo, orderId, isSerial, now);
            
            // ergebnis in den response
            response.append("orderToken", orderToken);
            
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "error.orders.print.error";
        }
    }

    /**
     * Creates one appointment from the request. createAddOrderTransaction validates everything and
     * fills a TBulkOrder, one executeAgent call stores it and returns the stored Order, and the
     * response is built from that returned object. When the client option enables salon
     * confirmations, a confirmation mail is queued afterwards. A failure there is printed, and the
     * request still succeeds because the order is already stored.
     */
    protected String add(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.add.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.add.unknownClientOption";

        TBulkOrder tBulk = new TBulkOrder();
        // On a non-null message nothing has run yet, since the builder only collects steps.
        // Returning here leaves the store unchanged, and tBulk is discarded.
        String message = createAddOrderTransaction(calDasCalendarInstance, tBulk, clientNo, request);
        if (message != null)
            return message;

        // abarbeiten
        try {
            // The returned Order is used for the response because the bean built in
            // createAddOrderTransaction has no order id and no begin or end time set. Those values
            // are read from this object.
            Order o = (Order) calDasCalendarInstance.executeAgent(tBulk);

            // mail aktiv
           boolean enableConfirmation =  Utils.isTrue(clientOption.getEnableSalonConfirmation());
            // The salon confirmation option decides whether a new order gets a mail automatically;
            // sendConfirmation can queue one regardless of this option.
            if (enableConfirmation) {
                // prüfe bcc
                boolean sendLogBcc = Utils.isTrue(clientOption.getEnableSalonConfirmationBCC());
                try {
                    // The mail is a separate executeAgent call made after the store, so its
                    // failure cannot roll the order back; the error is only printed.
                    sendConfirmationMail(calDasCalendarInstance, o, sendLogBcc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // ergebnis in den response
            super.setString(response, "id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderKey(o.getKey()));
            // All values written here come from the stored Order returned above, including the
            // generated order id.
            super.setInteger(response, "clientNo", o.getClientNo());
            super.setInteger(response, "saloonNo", o.getSaloonNo());
            super.setInteger(response, "customerId", o.getCustomerId());
            super.setInteger(response, "orderId", o.getOrderId());
            super.setDate(response, "beginTs", o.getBeginTs());
            super.setDate(response, "endTs", o.getEndTs());

            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return "error.orders.add.storeFailed";
        }
    }

    /**
     * Fills vrOrder from a request without storing anything, so that checkSerial can test an order
     * that does not exist yet. It checks the saloon, sets client and saloon on the order, and adds
     * one VROrderPosition per positions entry. The field rules and message keys are the same as in
     * createAddOrderTransaction. It returns the first failing key or null. Customer, comments and
     * flags are not read, since checkSerial uses only the saloon, employee, begin and duration.
     */
    private String createVrOrder(CalDasCalendarInstance calDasCalendarInstance, VROrder vrOrder, Integer clientNo, Document request) {
        // lese berechtigungsdaten
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null)
            return "error.orders.add.missingSaloonNo";
        // The saloon must exist for this client. checkSerial later passes its number to every
        // conflict check.
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null)
            return "error.orders.add.unknownSaloon";

        // berechtigungsdaten in die order
        vrOrder.getOrder().setClientNo(clientNo);
        vrOrder.getOrder().setSaloonNo(saloonNo);

        // lese die positionen der order
        if (super.hasAttribute(request, "positions")) {
            // positions must be a list of documents; each entry becomes one position.
            List<Document> positions = request.getList("positions", Document.class);

            // pos supplies the ordinal position, starting at 0 in request order, and also counts
            // the accepted entries, so 0 after the loop means the array was empty.
            int pos = 0;
            for (Document position : positions) {
                OrderPosition orderPosition = new OrderPosition();
                orderPosition.setClientNo(clientNo);
                orderPosition.setOrderId(null);
                orderPosition.setOrderPositionId(null);
                orderPosition.setBeginTs(super.getDate(position, "beginTs"));
                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setDurationMillis(super.getLong(position, "durationMillis"));
                orderPosition.setInvisibleToCustomer(super.getBoolean(position, "invisibleToCustomer"));
                orderPosition.setOrdinalPosition(pos);
                if (orderPosition.getBeginTs() == null)
                    return "error.orders.add.positions.missingBeginTs";
                if (orderPosition.getItemNo() == null)
                    return "error.orders.add.positions.missingItemNo";
                // Item and employee ids are checked against the client's stored records before the
                // position is accepted; an unknown id returns its own key.
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));
                if (item == null)
                    return "error.orders.add.positions.unknownItem";
                if (orderPosition.getEmployeeId() == null)
                    return "error.orders.add.positions.missingEmployeeId";
                Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));
                if (employee == null)
                    return "error.orders.add.positions.unknownEmployee";
                if (orderPosition.getDurationMillis() == null)
                    return "error.orders.add.positions.missingDurationMillis";
                // The duration must lie in (0, 86400000] milliseconds, which is at most one day,
                // since 24 × 60 × 60 × 1000 = 86400000. Example: 1800000 (30 minutes) passes,
                // while 0, negative values and 86400001 all give invalidDurationMillis.
                if (orderPosition.getDurationMillis().longValue() > 86400000L)
                    return "error.orders.add.positions.invalidDurationMillis";
                if (orderPosition.getDurationMillis().longValue() <= 0)
                    return "error.orders.add.positions.invalidDurationMillis";

                VROrderPosition vrOrderPosition = new VROrderPosition();
                vrOrderPosition.setOrderPosition(orderPosition);
                // Positions are only added to the in-memory VROrder; their ids stay null because
                // nothing is inserted.
                vrOrder.addVROrderPosition(vrOrderPosition);

                pos++;
            }
            // An empty positions array passes the attribute check but is caught here with its own
            // key, distinct from the key for a missing array.
            if (pos == 0)
                return "error.orders.add.emptyPositions";

        } else
            return "error.orders.add.missingPositions";

        return null;
    }

    /**
     * Validates an add-order request and appends steps to tBulk in this order: customer item
     * steps, an optional nested new-customer bulk, the order insert, one insert per position, an
     * update of an existing customer's comment and reminder flags, a waiting-list order update, an
     * optional waiting-list deletion and an optional deletion of an alternative order. It executes
     * nothing. It returns null when all steps are queued. Otherwise it returns the first failing
     * key; tBulk may then already hold some steps, so the caller must not run it.
     */
    private String createAddOrderTransaction(CalDasCalendarInstance calDasCalendarInstance, TBulkOrder tBulk, Integer clientNo, Document request) {
        // lese berechtigungsdaten
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null)
            return "error.orders.add.missingSaloonNo";
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null)
            return "error.orders.add.unknownSaloon";

        // lese die felder der order
        String commentTxt = super.getString(request, "commentTxt", "");
        String customerCommentTxt = super.getString(request, "customerCommentTxt", "");
        String editedByEmployeeTxt = super.getString(request, "editedByEmployeeTxt");
        if (editedByEmployeeTxt == null)
            return "error.orders.add.missingEditedByEmployeeTxt";
        Boolean reminderSms = super.getBoolean(request, "reminderSms", Boolean.FALSE);
        Boolean reminderEmail = super.getBoolean(request, "reminderEmail", Boolean.FALSE);
        Boolean orderPayed = super.getBoolean(request, "orderPayed", Boolean.FALSE);

        // lese den bezug zum Kunden
        Integer customerId = super.getInteger(request, "customerId");
        // The customer comes either as an existing customerId or as a nested customer document to
        // be created, and at least one must be given. When both are present, customerId is used
        // and the document is ignored.
        if (customerId == null && !super.hasAttribute(request, "customer"))
            return "error.orders.add.missingCustomerIdOrCustomer";

        // lese die zusatzinformationen des kunden
        if (super.hasAttribute(request, "customerItems")) {
            // Each customerItems entry sets a customer-specific duration for an item, keyed by
            // client, customer and item. With durationMillis, an existing row is updated and a
            // missing one inserted. Without it, an existing row is deleted and a missing one is
            // left alone. Example: item 5 with 1800000 and a stored row adds a TUpdate; item 5
            // without a duration and no stored row adds nothing.
            List<Document> customerItems = request.getList("customerItems", Document.class);

            for (Document doc : customerItems) {
                CustomerItem bean = new CustomerItem();
                bean.setClientNo(clientNo);
                bean.setCustomerId(customerId);
                bean.setItemNo(super.getInteger(doc, "itemNo"));
                bean.setDurationMillis(super.getLong(doc, "durationMillis"));

                if (bean.getClientNo() == null)
                    return "error.orders.add.customerItems.missingClientNo";
                // customerId is null when the customer is supplied as a new document, so any
                // customerItems entry is then refused with this key. Item durations can only be
                // sent together with an existing customerId.
                if (bean.getCustomerId() == null)
                    return "error.orders.add.customerItems.missingCustomerId";
                if (bean.getItemNo() == null)
                    return "error.orders.add.customerItems.missingItemNo";
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, bean.getItemNo()));
                if (item == null)
                    return "error.orders.add.customerItems.unknownItem";
                // The stored row is read first because the choice between update, insert and
                // delete depends on whether it exists. The TUpdate keeps it as the old row.
                CustomerItem customerItem = calDasCalendarInstance.readCustomerItem(calDasCalendarInstance.keyCustomerItem(clientNo, bean.getCustomerId(), bean.getItemNo()));
                if (bean.getDurationMillis() != null) {
                    if (customerItem != null) {
                        TUpdate update = new TUpdate();
                        update.setOldRow(customerItem);
                        update.setRow(bean);

                        tBulk.addTransaction(update);
                    } else {
                        TInsert insert = new TInsert();
                        insert.setRow(bean);

                        tBulk.addTransaction(insert);
                    }
                } else {
                    if (customerItem != null) {
                        TDelete delete = new TDelete();
                        delete.setKey(bean);

                        tBulk.addTransaction(delete);
                    }
                }
            }
        }

        // validiere den bezug zum Kunden
        Customer customer = null;
        // A new customer is built by the customers handler into its own TBulkInsertCustomer. That
        // bulk is nested into tBulk as a single step, so the customer and the order are stored by
        // the same executeAgent call.
        if (customerId == null && super.hasAttribute(request, "customer")) {
            // lese das Kundenpaket
            AbstractCrsCustomersRestRequest customerRequest = new AbstractCrsCustomersRestRequest();
            // The nested document is changed in place: a new customer without a saloonNo of its
            // own gets the order's saloon.
            Document customerDoc = request.get("customer", Document.class);

            // defaults
            if (!super.hasAttribute(customerDoc, "saloonNo"))
                customerDoc.append("saloonNo", saloonNo);

            // lese und setze die daten des kunden
            TBulkInsertCustomer tBulkCustomer = new TBulkInsertCustomer();

            String message;
            try {
                // createAddTransaction validates the customer document and queues its steps. Its
                // message key is returned unchanged, and an IOException from it becomes
                // couldNotCreateCustomer.
                message = customerRequest.createAddTransaction(calDasCalendarInstance, clientNo, customerDoc, tBulkCustomer);
            } catch (IOException e) {
                e.printStackTrace();
                message = "error.order.couldNotCreateCustomer";
            }
            if (message != null)
                return message;

            // setze notizen auf den eben eingefügten Kunden
            for (Transaction t : tBulkCustomer.getTransactions()) {
                // The customer comment and reminder flags from the order request are copied onto
                // every Customer row among the nested insert steps. These are the same values the
                // existing-customer path writes through TUpdateCustomer further down.
                if (t instanceof TInsertCustomer) {
                    TInsertCustomer insertCust = (TInsertCustomer) t;
                    if (insertCust.getRow() instanceof Customer) {
                        Customer cus = (Customer) insertCust.getRow();
                        cus.setCustomerCommentTxt(customerCommentTxt);
                        cus.setCustomerReminderSms(reminderSms);
                        cus.setCustomerReminderEmail(reminderEmail);
                    }
                }
            }

            // customer stays null on this path, so the existing-customer update after the
            // positions is skipped.
            tBulk.addTransaction(tBulkCustomer);
        } else {
            // lese den bestehenden kunden
            if (customerId == null)
                return "error.orders.add.missingCustomerId";
            // The existing customer must be found and must not be archived before anything is
            // queued for the order itself.
            customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
            if (customer == null)
                return "error.orders.add.unknownCustomer";

            // archivierte kunden erhalten keine termine
            if (Utils.isTrue(customer.getArchived()))
                return "error.orders.add.customerIsArchived";
        }

        // Merge in Warteliste mit einplanen
        tBulk.setEnableWaitinglist(Boolean.TRUE);

        // A waitinglistOrderId must split into exactly three parts with the prefix "wlo", and its
        // third part is the numeric waiting-list order id. Example: parts "wlo", anything, "17"
        // select order 17. A non-numeric third part gives unknownId, the same as a wrong prefix.
        String waitinglistOrderId = super.getString(request, "waitinglistOrderId");
        VRWaitingListOrder vrWLOrder = null;
        if (waitinglistOrderId != null) {
            boolean invalidId = true;
            {
                String aid[] = splitId(waitinglistOrderId);
                if (aid.length == 3) {
                    if ("wlo".equals(aid[0])) {
                        invalidId = false;
                    }
                }
            }
            if (invalidId)
                return "error.orders.add.unknownId";
            
            Integer wlOrderId;
            try {
                wlOrderId = Integer.valueOf(splitId(waitinglistOrderId)[2]);
            } catch (NumberFormatException e) {
                return "error.orders.add.unknownId";
            }

            WaitingListOrder wlOrder = new WaitingListOrder();
            wlOrder.setClientNo(clientNo);
            wlOrder.setWlistOrderId(wlOrderId);
            
            // lese waitinglistorder mit positionen
            TReadWaitingListOrder ro = new TReadWaitingListOrder();
            ro.setKey(wlOrder);
            
            try {
                // The waiting-list order is loaded with TReadWaitingListOrder. An exception is
                // printed and treated as not found, which stops the add.
                vrWLOrder = (VRWaitingListOrder)calDasCalendarInstance.executeAgent(ro);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (vrWLOrder == null)
                return "error.orders.add.unknownWaitinglistOrder";
        }
        
        // kunde validiert, setze daten in order
        Order bean = new Order();
        bean.setClientNo(clientNo);
        bean.setCustomerId(customerId);
        bean.setSaloonNo(saloonNo);
        bean.setCommentTxt(commentTxt);
        bean.setReminderSms(reminderSms);
        bean.setReminderEmail(reminderEmail);
        bean.setEditedByEmployeeTxt(editedByEmployeeTxt);
        bean.setOrderPayed(orderPayed);

        // The order insert follows any customer steps and comes before the position inserts, whose
        // orderId is left null.
        TInsert tiOrder = new TInsert();
        tiOrder.setRow(bean);
        tBulk.addTransaction(tiOrder);

        // lese die positionen der order
        if (super.hasAttribute(request, "positions")) {
            List<Document> positions = request.getList("positions", Document.class);

            int pos = 0;
            for (Document position : positions) {
                OrderPosition orderPosition = new OrderPosition();
                orderPosition.setClientNo(clientNo);
                orderPosition.setOrderId(null);
                orderPosition.setOrderPositionId(null);
                orderPosition.setBeginTs(super.getDate(position, "beginTs"));
                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setDurationMillis(super.getLong(position, "durationMillis"));
                orderPosition.setInvisibleToCustomer(super.getBoolean(position, "invisibleToCustomer"));
                // Ordinal positions run 0, 1, 2 and so on, following the order of the positions
                // array.
                orderPosition.setOrdinalPosition(pos);
                if (orderPosition.getBeginTs() == null)
                    return "error.orders.add.positions.missingBeginTs";
                if (orderPosition.getItemNo() == null)
                    return "error.orders.add.positions.missingItemNo";
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));
                if (item == null)
                    return "error.orders.add.positions.unknownItem";
                if (orderPosition.getEmployeeId() == null)
                    return "error.orders.add.positions.missingEmployeeId";
                Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));
                if (employee == null)
                    return "error.orders.add.positions.unknownEmployee";

                if (orderPosition.getDurationMillis() == null)
                    return "error.orders.add.positions.missingDurationMillis";
                // The duration range is the same as in createVrOrder: above 0 and at most 86400000
                // milliseconds, one day.
                if (orderPosition.getDurationMillis().longValue() > 86400000L)
                    return "error.orders.add.positions.invalidDurationMillis";
                if (orderPosition.getDurationMillis().longValue() <= 0)
                    return "error.orders.add.positions.invalidDurationMillis";

                // Each accepted position becomes its own TInsert right after validation. If a
                // later position fails, a key is returned while the earlier inserts remain queued
                // in the discarded tBulk.
                TInsert tiOrderPosition = new TInsert();
                tiOrderPosition.setRow(orderPosition);
                tBulk.addTransaction(tiOrderPosition);
                pos++;
            }
            if (pos == 0)
                return "error.orders.add.emptyPositions";

            // Only an existing customer is updated. The clone taken before the changes becomes the
            // old row, and the changed object becomes the new row.
            if (customer != null) {
                // aktualisiere den bestehenden kunden
                TUpdateCustomer tuCustomer = new TUpdateCustomer();
                try {
                    tuCustomer.setOldRow((Customer) customer.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return "error.orders.add.couldNotCloneCustomer";
                }
                customer.setCustomerCommentTxt(customerCommentTxt);
                customer.setCustomerReminderSms(reminderSms);
                customer.setCustomerReminderEmail(reminderEmail);
                tuCustomer.setRow(customer);

                tBulk.addTransaction(tuCustomer);
            }

            // aktualisiere den wartelisten-termin
            if (vrWLOrder != null) {
                // A linked waiting-list order is updated through a nested TBulkWaitingList. The
                // new row is a fresh WaitingListOrder filled by copy from the stored one, and the
                // old row is the stored object itself.
                TBulkWaitingList tBulkWl = new TBulkWaitingList();

                tBulk.setClientNo(clientNo);
                
                WaitingListOrder wlOrder = new WaitingListOrder();
                
                TUpdate tu = new TUpdate();
                vrWLOrder.getWaitingListOrder().copy(wlOrder, vrWLOrder.getWaitingListOrder());
                tu.setRow(wlOrder);
                tu.setOldRow(vrWLOrder.getWaitingListOrder());

                tBulkWl.addTransaction(tu);
                tBulk.addTransaction(tBulkWl);
            }
            
            // lösche den waiting list eintrag
            Integer waitingListId2Delete = super.getInteger(request, "waitingListId2Delete");

            // waitingListId2Delete is an integer id, unlike the string ids used elsewhere. The
            // waiting-list handler queues the delete steps into a separate bulk that is nested
            // into tBulk, and any message key it returns stops the add.
            if (waitingListId2Delete != null) {
                AbstractCrsWaitinglistRestRequest wlRequest = new AbstractCrsWaitinglistRestRequest();

                TBulkDeleteWaitingList tBulkDelete = new TBulkDeleteWaitingList();
                String message = wlRequest.getDeleteTransactions(tBulkDelete, clientNo, waitingListId2Delete, 2, calDasCalendarInstance);
                if (message != null)
                    return message;

                tBulk.addTransaction(tBulkDelete);
            }
            
            // lösche den alternativ termin
            String alternativeOrderId2Delete = super.getString(request, "alternativeOrderId2Delete");
            // The alternative order must carry an id with three parts and the prefix "o". With
            // another prefix, orderId stays null and this block is skipped without an error.
            if (alternativeOrderId2Delete != null) {
                boolean invalidId = true;
                Integer orderId = null;
                {
                    String aid[] = splitId(alternativeOrderId2Delete);
                    if (aid.length == 3) {
                        if ("o".equals(aid[0])) {
                            invalidId = false;
                        }
                    }
                }


                if (!invalidId) {
                    orderId = Integer.valueOf(splitId(alternativeOrderId2Delete)[2]);
                }


                // The alternative order is read with its positions and then queued for removal in
                // the same sequence delete uses: a TOrderDelete with cancel type 5, delete type 3
                // and a fixed reason text, one TDelete per position, then a TDelete for the order.
                if (orderId != null) {
                    TReadOrder readOrder = new TReadOrder();
                    readOrder.setKey(calDasCalendarInstance.keyOrder(clientNo, orderId));
                    readOrder.setRow(new Order());
                    VROrder vrOrder = null;
                    try {
                        vrOrder = (VROrder) calDasCalendarInstance.executeAgent(readOrder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (vrOrder != null) {
                        TOrderDelete tOrderDelete = new TOrderDelete();
                        tOrderDelete.setKey(vrOrder.getOrder());
                        tOrderDelete.setCancelType(5);
                        tOrderDelete.setDeleteType(3);
                        tOrderDelete.setDeleteReason("Ersetzt durch Wartelistentermin");
                        tBulk.addTransaction(tOrderDelete);
                        for (VROrderPosition op : vrOrder.getOrderPositions().values()) {

                            TDelete tDelete = new TDelete();
                            tDelete.setKey(op.getOrderPosition());
                            tBulk.addTransaction(tDelete);
                        }
                        // The order row is queued for deletion after all of its positions.
                        TDelete tDelete = new TDelete();
                        tDelete.setKey(vrOrder.getOrder());
                        tBulk.addTransaction(tDelete);
                    } else {
                        return "error.orders.delete.unknownOrder";
                    }
                }
            }
        } else
            return "error.orders.add.missingPositions";

        return null;
    }
    
    /**
     * Checks the dates of a series without storing anything. For each date, it tests the order's
     * positions against saloon holidays, employee service times, employee rules, employee pauses
     * and existing order positions. It returns in data one entry per requested date, with a msg
     * naming the first conflict found. The order is either an existing one given by an "o" id or a
     * new one built from the order document by createVrOrder.
     */
    protected String checkSerial(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.checkSerial.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.checkSerial.unknownClientOption";

        String id = super.getString(request, "id");
        VROrder vrOrder = null;
        // The order document is used only when no id is given. If both are present, the stored
        // order named by id is checked.
        if (id == null && super.hasAttribute(request, "order")) {
            /* lese den neuen termin aus dem request */
            Document order = request.get("order", Document.class);
            vrOrder = new VROrder();
            String message = createVrOrder(calDasCalendarInstance, vrOrder, clientNo, order);
            if (message != null)
                return message;
        } else {
            if (id == null)
                return "error.orders.checkSerial.missingId";

            boolean invalidId = true;
            {
                String aid[] = splitId(id);
                if (aid.length == 3) {
                    if ("o".equals(aid[0])) {
                        invalidId = false;
                    }
                }
            }
            if (invalidId)
                return "error.orders.checkSerial.unknownId";
            
            Integer orderId = Integer.valueOf(splitId(id)[2]);
            if (orderId == null)
                return "error.orders.checkSerial.missingOrderId";

            TReadOrder readOrder = new TReadOrder();
            readOrder.setKey(calDasCalendarInstance.keyOrder(clientNo, orderId));
            readOrder.setRow(new Order());

            try {
                vrOrder = (VROrder) calDasCalendarInstance.executeAgent(readOrder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (vrOrder == null)
                return "error.orders.checkSerial.unknownOrder";

        }

        /* lese die Datumsliste */
        List<String> dateList = super.getList(request, "dates", String.class);

        // A missing or empty dates list is rejected. Each string must be an ISO date for parseIso,
        // and the first bad one aborts the whole check with wrongDateFormat.
        if (dateList != null && !dateList.isEmpty()) {
            ArrayList<Date> dates = new ArrayList<Date>();
            for (String d : dateList) {
                try {
                    dates.add(parseIso(d));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    return "error.orders.checkSerial.wrongDateFormat";
                }
            }

            /* prüfe die konflikte je datum */
            Integer saloonNo = vrOrder.getOrder().getSaloonNo();
            try {
                // The TreeMap is keyed by date, so a date listed twice maps to one entry, and both
                // of its output entries then carry the same msg.
                TreeMap<Date, String> result = new TreeMap<Date, String>();
                for (Date date : dates) {
                    // Entries are rebuilt for every date from the same positions and their own
                    // stored begin times. The date itself is handed to each check separately, and
                    // how it is combined with the entries is up to the calendar instance.
                    ArrayList<Schedule.ConflictEntry> entries = new ArrayList<Schedule.ConflictEntry>();
                    /* convertiere Orders (beim new order geht es nur um orderpositions) */
                    for (VROrderPosition vop : vrOrder.getOrderPositions().values()) {
                        Schedule.ConflictEntry entry = new Schedule.ConflictEntry();
        
                        entry.employeeId = vop.getOrderPosition().getEmployeeId();
                        entry.beginTs = vop.getOrderPosition().getBeginTs();
                        entry.durationMillis = vop.getOrderPosition().getDurationMillis();
                        entries.add(entry);
                    }

                    
                    // erst Salonurlaub
                    if (calDasCalendarInstance.checkConflictWithSaloonHolyday(entries, clientNo, saloonNo, date)) {
                        // The checks run in a fixed order, and only the first hit is recorded for
                        // a date: holiday, service time, rule, pause, order positions. Example: a
                        // date that falls in a saloon holiday and also overlaps an existing order
                        // is reported only as ConflictWithSaloonHolyday. A date that passes all
                        // five checks gets no msg.
                        result.put(date, "ConflictWithSaloonHolyday");
                    } else if (calDasCalendarInstance.checkConflictWithEmployeeSaloonServiceTime(entries, clientNo, saloonNo, date)) {
                        result.put(date, "ConflictWithEmployeeSaloonServiceTime");
                    } else if (calDasCalendarInstance.checkConflictWithEmployeeSaloonRule(entries, clientNo, saloonNo, date)) {
                        result.put(date, "ConflictWithEmployeeSaloonRule");
                    } else if (calDasCalendarInstance.checkConflictWithEmployeeSaloonPauseTime(entries, clientNo, saloonNo, date)) {
                        result.put(date, "ConflictWithEmployeeSaloonPauseTime");
                    } else if (calDasCalendarInstance.checkConflictWithOrderPosition(entries, clientNo, saloonNo, date)) {
                        result.put(date, "ConflictWithOrderPosition");
                    }
                }
                
                ArrayList<Document> resultDates = new ArrayList<Document>();
                // The output follows the request's date order rather than the TreeMap's sorted
                // order, with one document per requested date.
                for (Date d : dates) {
                    Document doc = new Document();
                    
                    super.setDate(doc, "date", d);
                    if (result.containsKey(d))
                        super.setString(doc, "msg", result.get(d));
                    
                    resultDates.add(doc);
                }
                
                response.append("data", resultDates);
            } catch (IOException e) {
                // A failure in any check is reported with one key; since data is appended only at
                // the end, no partial result is returned.
                return "error.orders.checkSerial.checkFailed";
            } catch (TransactException e) {
                return "error.orders.checkSerial.checkFailed";
            }
        } else {
            return "error.orders.checkSerial.missingDates";
        }
        return null;
    }

    /**
     * Stores a series. The template is either a new order given as order, validated and queued
     * into tBulkOrder by createAddOrderTransaction without running it, or an existing order given
     * by an "o" id and loaded as vrOrder. Each dates entry holds an ISO date string, a storeType
     * and an optional selectedOrder. The entries are sorted into three maps by storeType and
     * passed with the template to createSerial, which stores everything in one call.
     */
    protected String addSerial(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.addSerial.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.addSerial.unknownClientOption";

        String id = super.getString(request, "id");
        VROrder vrOrder = null;
        TBulkOrder tBulkOrder = null;
        // After this if-else exactly one of vrOrder and tBulkOrder is set. createSerial passes
        // both on and derives the series id only from vrOrder.
        if (id == null && super.hasAttribute(request, "order")) {
            /* lese den neuen termin aus dem request */
            Document order = request.get("order", Document.class);
            tBulkOrder = new TBulkOrder();
            String message = createAddOrderTransaction(calDasCalendarInstance, tBulkOrder, clientNo, order);
            if (message != null)
                return message;
        } else {
            if (id == null)
                return "error.orders.addSerial.missingId";

            boolean invalidId = true;
            {
                String aid[] = splitId(id);
                if (aid.length == 3) {
                    if ("o".equals(aid[0])) {
                        invalidId = false;
                    }
                }
            }
            if (invalidId)
                return "error.orders.addSerial.unknownId";
            
            Integer orderId = Integer.valueOf(splitId(id)[2]);
            if (orderId == null)
                return "error.orders.addSerial.missingOrderId";

            TReadOrder readOrder = new TReadOrder();
            readOrder.setKey(calDasCalendarInstance.keyOrder(clientNo, orderId));
            readOrder.setRow(new Order());

            try {
                vrOrder = (VROrder) calDasCalendarInstance.executeAgent(readOrder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (vrOrder == null)
                return "error.orders.addSerial.unknownOrder";

        }

        /* lese die Datumsliste */
        List<Document> dateList = super.getList(request, "dates", Document.class);

        if (dateList != null && !dateList.isEmpty()) {
            // A LinkedHashMap keeps the dates in request order. A date given twice keeps the
            // position of its first entry but the value of its last.
            LinkedHashMap<Date, VROrder> dates = new LinkedHashMap<Date, VROrder>();
            LinkedHashMap<Date, VROrder> absents = new LinkedHashMap<Date, VROrder>();
            LinkedHashMap<Date, VROrder> waitings = new LinkedHashMap<Date, VROrder>();
            for (Document d : dateList) {
                String date = super.getString(d, "date");
                String storeType = super.getString(d, "storeType");

                try {
                    // A date that parseIso rejects stops the whole request before anything is
                    // stored.
                    Date ds = parseIso(date);
                    
                    VROrder vrorder = null;
                    // selectedOrder describes the order for this single date explicitly. It is
                    // copied field by field, including ordinalPosition from the request, without
                    // the item, employee and duration checks used elsewhere. Without it, the map
                    // value is null.
                    if (super.hasAttribute(d, "selectedOrder")) {
                        Document selectedOrder = d.get("selectedOrder", Document.class);

                        Order order = new Order();
                        order.setClientNo(super.getInteger(selectedOrder, "clientNo"));
                        order.setSaloonNo(super.getInteger(selectedOrder, "saloonNo"));
                        order.setCustomerId(super.getInteger(selectedOrder, "customerId"));
                        order.setBeginTs(super.getDate(selectedOrder, "beginTs"));
                        order.setEndTs(super.getDate(selectedOrder, "endTs"));

                        vrorder = new VROrder();
                        vrorder.setOrder(order);

                        List<Document> positions = super.getList(selectedOrder, "positions", Document.class);
                        for (Document position : positions) {
                            OrderPosition orderPosition = new OrderPosition();
                            orderPosition.setClientNo(super.getInteger(selectedOrder, "clientNo"));
                            orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                            orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                            orderPosition.setBeginTs(super.getDate(position, "beginTs"));
                            orderPosition.setDurationMillis(super.getLong(position, "durationMillis"));
                            orderPosition.setOrdinalPosition(super.getInteger(position, "ordinalPosition"));

                            VROrderPosition vrorderposition = new VROrderPosition();
                            vrorderposition.setOrderPosition(orderPosition);
                            vrorder.addVROrderPosition(vrorderposition);
                        }
                    }

                    // storeType "1" puts the date into dates, "2" into waitings and "3" into
                    // absents. Any other value drops the entry without an error.
                    if (storeType.equals("1")) {
                        dates.put(ds, vrorder);
                    } else if (storeType.equals("2")) {
                        waitings.put(ds, vrorder);
                    } else if (storeType.equals("3")) {
                        absents.put(ds, vrorder);
                    }    
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    return "error.pauses.addSerial.wrongDateFormat";
                }
            }
            

            // Nothing has been stored before this call; createSerial returns its own message key
            // or null.
            return createSerial(calDasCalendarInstance, clientNo, vrOrder, tBulkOrder, dates, waitings, absents);
        } else {
            return "error.orders.addSerial.missingDates";
        }
    }

    /**
     * Builds one TBulkAddSerialOrder2 from the template, the three date maps and, for an existing
     * order, the id of the series to continue. It runs the bulk with a single executeAgent call.
     * An IOException gives storeFailed; otherwise the result is null.
     */
    private String createSerial(CalDasCalendarInstance calDasCalendarInstance, Integer clientNo, VROrder vrOrder, TBulkOrder tBulkOrder, LinkedHashMap<Date, VROrder> dates, LinkedHashMap<Date, VROrder> waitings, LinkedHashMap<Date, VROrder> absents) {
        // bei einem bestehenden termin wird dessen serie weitergeführt
        Integer serialOrderId = null;
        // For an existing order, the parent order id names its series; it is null when that order
        // is not part of a series. For a new template it stays null as well.
        if (vrOrder != null) {
            serialOrderId = vrOrder.getOrder().getParentOrderId();
        }
        
        System.out.println("-- SERIAL ---");
        System.out.println(serialOrderId);
        System.out.println(vrOrder);
        System.out.println(tBulkOrder);
        System.out.println(dates);
        System.out.println(waitings);
        System.out.println(absents);
        System.out.println("---");
        
        
        TBulkAddSerialOrder2 tBulk = new TBulkAddSerialOrder2();
        tBulk.setExistingParentOrderId(serialOrderId);
        tBulk.setVrOrder(vrOrder);
        // Both template forms are set on the bulk; the one not in use is null, as addSerial
        // guarantees.
        tBulk.settBulkOrder(tBulkOrder);
        tBulk.setStartDates(dates);
        tBulk.setWaitingStartDates(waitings);
        tBulk.setAbsentStartDates(absents);
        
        try {
            calDasCalendarInstance.executeAgent(tBulk);
        } catch (IOException e) {
            e.printStackTrace();
            return "error.orders.addSerial.storeFailed";
        }
        return null;
    }

    /**
     * Deletes one order or, with removeSerial, its whole series. A single delete requires
     * cancelType 3, 4 or 5. It queues in one TDeleteOrder a TOrderDelete step carrying the cancel
     * type, delete type 3 and the reason, a TDelete per position and a TDelete for the order, and
     * a cancellation mail can follow after the store. A series delete passes the parent order id,
     * reason, cancel type and delete type 3 to TBulkDeleteSerialOrder.
     */
    protected String delete(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {

        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.delete.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.delete.unknownClientOption";

        // lese die id
        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.delete.missingId";
        
        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("o".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.delete.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        // deleteReason is optional and is passed on as given, including null.
        String deleteReason = super.getString(request, "deleteReason");
        Integer cancelType = super.getInteger(request, "cancelType");
        
        boolean sendMail = Utils.isTrue(super.getBoolean(request, "sendMail"));
        
        // The order is read with its positions, which the single delete needs to queue one TDelete
        // each and which the cancellation mail receives.
        VROrder vrOrder = calDasCalendarInstance.readVROrderNotOnClient(calDasCalendarInstance.keyOrder(clientNo, orderId));
        if (vrOrder == null)
            return "error.orders.delete.unknownOrder";

        
        // serialOrderId is this order's parent order id, the key the series delete works on.
        Integer serialOrderId = vrOrder.getOrder().getParentOrderId();
        
        boolean removeSerial =Utils.isTrue(super.getBoolean(request, "removeSerial"));
        // removeSerial on an order without a parent order id is refused rather than falling back
        // to a single delete.
        if (removeSerial) {
            if (vrOrder.getOrder().getParentOrderId() == null) {
                return "error.orders.delete.noSerialOrder";
            }
        }

        // archiviere den auftrag und delete
        if (removeSerial && vrOrder.getOrder().getParentOrderId() != null) {
            // The series delete takes cancelType as received; the 3-to-5 range check below applies
            // only to single deletes.
            TBulkDeleteSerialOrder tBulk = new TBulkDeleteSerialOrder();
            tBulk.setClientNo(clientNo);
            tBulk.setParentOrderId(serialOrderId);
            tBulk.setDeleteReason(deleteReason);
            tBulk.setCancelType(cancelType);
            tBulk.setDeleteType(3);

            // abarbeiten
            try {
                calDasCalendarInstance.executeAgent(tBulk);

                return null;

            } catch (IOException e) {
                e.printStackTrace();
                return "error.orders.delete.storeFailed";
            }

        } else {
            // A single delete needs cancelType 3, 4 or 5. For example, 2 or 6 gives
            // invalidCancelType, and a missing value has its own key.
            if (cancelType == null)
                return "error.orders.delete.cancelTypeIsMissing";

            // lösche den auftrag
            if (cancelType.intValue() >= 3 && cancelType.intValue() <= 5) {
                // lösche den termin
                TDeleteOrder tBulk = new TDeleteOrder();

                // archiviere den auftrag
                TOrderDelete tOrderDelete = new TOrderDelete();
                // TOrderDelete is queued first, before any row is removed, with the cancel type,
                // delete type 3 and reason of this request.
                tOrderDelete.setKey(vrOrder.getOrder());

                tOrderDelete.setCancelType(cancelType);
                tOrderDelete.setDeleteType(3);
                tOrderDelete.setDeleteReason(deleteReason);

                tBulk.addTransaction(tOrderDelete);

                // lösche alle orderpositions
                for (VROrderPosition op : vrOrder.getOrderPositions().values()) {

                    // One TDelete is queued per position and then one for the order, the same
                    // sequence used for alternative orders in createAddOrderTransaction.
                    TDelete tDelete = new TDelete();
                    tDelete.setKey(op.getOrderPosition());
                    tBulk.addTransaction(tDelete);
                }

                // lösche den auftrag
                TDelete tDelete = new TDelete();
                tDelete.setKey(vrOrder.getOrder());
                tBulk.addTransaction(tDelete);

                // abarbeiten
                try {
                    calDasCalendarInstance.executeAgent(tBulk);

                    if (sendMail) {
                        // The cancellation mail is sent only after the store has succeeded. It
                        // uses vrOrder as read before the delete, so it still has the removed
                        // positions.
                        Mailings.sendStornoHtml(servlet, calDasCalendarInstance, vrOrder);
                    }

                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error.orders.delete.storeFailed";
                }
            } else
                return "error.orders.delete.invalidCancelType";
        }
    }

    /**
     * Records that the customer missed an order. One TBulkAbsentOrder holds a TOrderAbsent step
     * with the reason and delete type 4, possibly a TUpdateCustomer, a TDelete for every position
     * and one for the order, and possibly a queued mail. Whether the customer is marked absent or
     * warned is set on the bulk itself. Everything is stored in one executeAgent call, and an IO,
     * clone or transaction exception gives the storeFailed key.
     */
    protected String customerBeingAbsent(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.absentCustomer.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.absentCustomer.unknownClientOption";

        // lese die id
        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.absentCustomer.missingId";
        
        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("o".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.absentCustomer.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);
        // Each of the three flags falls back to false through coalesce when the request leaves it
        // out.
        Boolean sendMail = Utils.coalesce(super.getBoolean(request, "sendMail"), Boolean.valueOf(false));

        Boolean markCustomerAbsent = Utils.coalesce(super.getBoolean(request, "markCustomerAbsent"), Boolean.valueOf(false));
        Boolean markCustomerAsWarned = Utils.coalesce(super.getBoolean(request, "markCustomerAsWarned"), Boolean.valueOf(false));

        String absentReason = super.getString(request, "absentReason");

        // An absence needs a reason; empty text is refused in the same way as a missing one.
        if (Utils.isEmptyOrNull(absentReason))
            return "error.orders.absentCustomer.absentReasonMissing";

        TReadOrder readOrder = new TReadOrder();
        readOrder.setKey(calDasCalendarInstance.keyOrder(clientNo, orderId));
        readOrder.setRow(new Order());

        VROrder vrOrder = null;
        try {
            vrOrder = (VROrder) calDasCalendarInstance.executeAgent(readOrder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Read errors are printed and end as unknownOrder, before any step is built.
        if (vrOrder == null)
            return "error.orders.absentCustomer.unknownOrder";

        
        try {
            // generiere die transaktion
            TBulkAbsentOrder tBulk = new TBulkAbsentOrder();

            // archiviere den auftrag
            TOrderAbsent t = new TOrderAbsent();
            // The absence step comes first in the bulk, ahead of the row deletions.
            t.setAbsentReason(absentReason);
            t.setDeleteType(4);

            t.setKey(vrOrder.getOrder());
            // The absent and warned markings are passed to the bulk as flags rather than as steps
            // of their own.
            tBulk.setMarkCustomerWarning(markCustomerAsWarned);
            tBulk.setMarkCustomerAbsent(markCustomerAbsent);

            tBulk.addTransaction(t);

            TUpdateCustomer tu = new TUpdateCustomer();
            // The clone becomes the new row of the customer update. It also supplies the mail
            // address and is the customer passed to the mail text. The update is queued only while
            // the stored customer is not yet flagged absent.
            Customer customer = (Customer) vrOrder.getCustomer().clone();

            if (!Utils.isTrue(customer.getCustomerAbsent())) {
                // kunde nur aktualisieren, wenn er noch nicht als abwesend markiert ist
                tu.setOldRow(vrOrder.getCustomer());
                tu.setRow(customer);
                tBulk.addTransaction(tu);
            }

            // lösche die orderpositions
            Iterator<Integer> i = vrOrder.getVROrderPositions().keySet().iterator();
            // Every position is looked up by its key and queued for deletion before the order row
            // itself.
            while (i.hasNext()) {
                VROrderPosition ops = vrOrder.getVROrderPositions().get(i.next());

                TDelete tDelete = new TDelete();
                tDelete.setKey(ops.getOrderPosition());
                tBulk.addTransaction(tDelete);
            }
            TDelete tDelete = new TDelete();
            tDelete.setKey(vrOrder.getOrder());
            tBulk.addTransaction(tDelete);

            // A mail is queued only when the customer has an email address and sendMail is set;
            // otherwise the absence is stored without a mail.
            if (customer.getCustomerEmail() != null && sendMail) {
                TRead tr = new TRead();
                tr.setClient(true);
                Saloon saloonKey = new Saloon();
                saloonKey.setClientNo(vrOrder.getOrder().getClientNo());
                saloonKey.setSaloonNo(vrOrder.getOrder().getSaloonNo());
                tr.setKey(saloonKey);

                Saloon saloon = null;
                // The saloon supplies the sender, reply-to and bcc addresses and the subject.
                // Without a saloon, the mail is skipped with a printed note, and the absence is
                // still stored.
                saloon = calDasCalendarInstance.readSaloon(saloonKey);
                if (saloon != null) {

                    // The mail is added as a step of the same bulk, so it runs in the one
                    // executeAgent call together with the absence. It carries the customer and
                    // order ids and a source tag naming this handler's use.
                    TQueueMail queueMail = new TQueueMail();
                    queueMail.setClientNo(vrOrder.getOrder().getClientNo());
                    queueMail.setBodyHtml(Mailings.getAbsentEmailTextHtml(servlet, vrOrder, saloon, customer));
                    queueMail.addToAddr(customer.getCustomerEmail());
                    queueMail.setFromAddr(saloon.getEmailAbsentFrom());
                    queueMail.addBccAddr(saloon.getEmailAbsentLogBcc());
                    queueMail.setSubject(Mailings.getAbsentEmailSubject(saloon));
                    queueMail.setReplyToAddr(saloon.getEmailAbsentReplyTo());
                    queueMail.setCustomerId(customer.getCustomerId());
                    queueMail.setOrderId(vrOrder.getOrder().getOrderId());
                    queueMail.setSource("crs-absent");
                    queueMail.setQueueNm("hermes");
                    queueMail.setCommit(false);

                    tBulk.addTransaction(queueMail);

                } else {
                    System.err.println("no saloon !!");
                }

            }

            // führe die transaktion aus
            calDasCalendarInstance.executeAgent(tBulk);

            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (TransactException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions; success returns earlier.
        return "error.orders.absentCustomer.storeFailed";
    }

    /**
     * Changes an existing order in one TBulkOrder: customer item durations as in add, a TUpdate of
     * the order's comment, reminder, payment and editor fields against a pre-change clone, one
     * TInsert per request position, and an update of the customer's comment and reminder flags.
     * When the earliest position begin differs from the stored one, the confirmation fields are
     * cleared and, if the client option allows it, a mail is queued after the store. The response
     * carries the same values as add.
     */
    protected String update(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.update.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.update.unknownClientOption";

        // lese die id
        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.update.missingId";
        
        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("o".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.update.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        // lese den alten auftrag
        Order order = calDasCalendarInstance.readOrder(calDasCalendarInstance.keyOrder(clientNo, orderId));
        if (order == null)
            return "error.orders.update.unknownOrder";

        // lese berechtigungsdaten
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, order.getSaloonNo()));
        if (saloon == null)
            return "error.orders.update.unknownSaloon";

        // lese den kunden
        Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, order.getCustomerId()));
        // A missing customer and an archived one both stop the update before anything is queued.
        if (customer == null)
            return "error.orders.update.unknownCustomer";
        // validiere die archiviert
        if (Utils.isTrue(customer.getArchived()))
            return "error.orders.update.customerIsArchived";

        // lese die felder der order
        String commentTxt = super.getString(request, "commentTxt", "");
        String customerCommentTxt = super.getString(request, "customerCommentTxt", "");
        // Unlike in add, editedByEmployeeTxt is not required here; when it is missing, null is
        // written into the order.
        String editedByEmployeeTxt = super.getString(request, "editedByEmployeeTxt");
        Boolean reminderSms = super.getBoolean(request, "reminderSms", Boolean.FALSE);
        Boolean reminderEmail = super.getBoolean(request, "reminderEmail", Boolean.FALSE);
        Boolean orderPayed = super.getBoolean(request, "orderPayed", Boolean.FALSE);

        // generiere die transaktion
        TBulkOrder tBulk = new TBulkOrder();
        tBulk.setClientNo(clientNo);

        // lese die zusatzinformationen des kunden
        if (super.hasAttribute(request, "customerItems")) {
            // The customer item rules are the same as in createAddOrderTransaction, with the
            // customer id taken from the stored order; the message keys keep the add prefix.
            List<Document> customerItems = request.getList("customerItems", Document.class);

            for (Document doc : customerItems) {
                CustomerItem bean = new CustomerItem();
                bean.setClientNo(clientNo);
                bean.setCustomerId(customer.getCustomerId());
                bean.setItemNo(super.getInteger(doc, "itemNo"));
                bean.setDurationMillis(super.getLong(doc, "durationMillis"));

                if (bean.getClientNo() == null)
                    return "error.orders.add.customerItems.missingClientNo";
                if (bean.getCustomerId() == null)
                    return "error.orders.add.customerItems.missingCustomerId";
                if (bean.getItemNo() == null)
                    return "error.orders.add.customerItems.missingItemNo";
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, bean.getItemNo()));
                if (item == null)
                    return "error.orders.add.customerItems.unknownItem";
                CustomerItem customerItem = calDasCalendarInstance.readCustomerItem(calDasCalendarInstance.keyCustomerItem(clientNo, bean.getCustomerId(), bean.getItemNo()));
                if (bean.getDurationMillis() != null) {
                    if (customerItem != null) {
                        TUpdate update = new TUpdate();
                        update.setOldRow(customerItem);
                        update.setRow(bean);

                        tBulk.addTransaction(update);
                    } else {
                        TInsert insert = new TInsert();
                        insert.setRow(bean);

                        tBulk.addTransaction(insert);
                    }
                } else {
                    if (customerItem != null) {
                        TDelete delete = new TDelete();
                        delete.setKey(bean);

                        tBulk.addTransaction(delete);
                    }
                }
            }
        }

        // lese den bisherigen beginn der order
        VROrder vrOrder = null;
        // The current order with its positions is read so that its earliest begin can be compared
        // with the new one. A read error ends as unknownOrder.
        try {
            TReadOrder ro = new TReadOrder();
            ro.setKey(order);
            vrOrder = (VROrder)calDasCalendarInstance.executeAgent(ro);
        } catch (IOException e) {
            e.printStackTrace();
            return "error.orders.update.unknownOrder";
        }

        Date oldOrderStartTs = null;

        // oldOrderStartTs becomes the earliest begin among the stored positions. Example:
        // positions at 10:00 and 09:30 give 09:30.
        if (vrOrder != null) {
            for (VROrderPosition op : vrOrder.getOrderPositions().values()) {
                if (oldOrderStartTs == null || op.getOrderPosition().getBeginTs().before(oldOrderStartTs)) {
                    oldOrderStartTs = op.getOrderPosition().getBeginTs();
                }
            }
        }
        
        if (vrOrder != null) {
            tBulk.setResetReminders(true);
        }

        // merke den alten zustand des auftrags
        TUpdate tuOrder = new TUpdate();
        try {
            // The clone keeps the stored values as the old row before the fields below change. A
            // failed clone is rethrown as an IOException.
            tuOrder.setOldRow((Order) order.clone());
        } catch (CloneNotSupportedException e) {
            throw new IOException(e);
        }

        // update den auftrag
        order.setCommentTxt(commentTxt);
        order.setReminderSms(reminderSms);
        order.setReminderEmail(reminderEmail);
        order.setOrderPayed(orderPayed);
        order.setEditedByEmployeeTxt(editedByEmployeeTxt);
        tuOrder.setRow(order);

        // The order update is queued before the position inserts.
        tBulk.addTransaction(tuOrder);

        // lese die positionen der order
        Date orderStartTs = null;
        if (super.hasAttribute(request, "positions")) {
            List<Document> positions = request.getList("positions", Document.class);

            int pos = 0;
            for (Document position : positions) {
                OrderPosition orderPosition = new OrderPosition();
                orderPosition.setClientNo(clientNo);
                orderPosition.setOrderId(null);
                orderPosition.setOrderPositionId(null);
                orderPosition.setBeginTs(super.getDate(position, "beginTs"));

                // orderStartTs tracks the earliest begin among the request positions. A null begin
                // is skipped here and rejected a few lines below.
                if (orderPosition.getBeginTs() != null && (orderStartTs == null || orderPosition.getBeginTs().before(orderStartTs))) {
                    orderStartTs = orderPosition.getBeginTs();
                }

                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setDurationMillis(super.getLong(position, "durationMillis"));
                orderPosition.setInvisibleToCustomer(super.getBoolean(position, "invisibleToCustomer"));
                orderPosition.setOrdinalPosition(pos);
                if (orderPosition.getBeginTs() == null)
                    return "error.orders.update.positions.missingBeginTs";
                if (orderPosition.getItemNo() == null)
                    return "error.orders.update.positions.missingItemNo";
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));
                if (item == null)
                    return "error.orders.update.positions.unknownItem";
                if (orderPosition.getEmployeeId() == null)
                    return "error.orders.update.positions.missingEmployeeId";
                Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));
                if (employee == null)
                    return "error.orders.update.positions.unknownEmployee";

                if (orderPosition.getDurationMillis() == null)
                    return "error.orders.update.positions.missingDurationMillis";
                // The duration range is the same as for add: above 0 and up to 86400000
                // milliseconds.
                if (orderPosition.getDurationMillis().longValue() > 86400000L)
                    return "error.orders.update.positions.invalidDurationMillis";
                if (orderPosition.getDurationMillis().longValue() <= 0)
                    return "error.orders.update.positions.invalidDurationMillis";

                TInsert tiOrderPosition = new TInsert();
                tiOrderPosition.setRow(orderPosition);
                tBulk.addTransaction(tiOrderPosition);
                pos++;
            }
            if (pos == 0)
                return "error.orders.update.emptyPositions";

            boolean doMailing = false;
            // Example: a stored earliest begin of 09:30 and a new earliest begin of 10:00 clear
            // confirmationEmail and its timestamp and set doMailing, while an unchanged 09:30
            // changes nothing. If the old order could not be read, oldOrderStartTs is null, and
            // any new begin counts as changed.
            if (orderStartTs != null) {
                if (!orderStartTs.equals(oldOrderStartTs)) {
                    order.setConfirmationEmail(false);
                    order.setConfirmationEmailTs(null);
                    doMailing = true;
                }
            }
            

            // aktualisiere den kunden
            TUpdateCustomer tuCustomer = new TUpdateCustomer();
            // The customer update is queued last, after the position inserts, with a pre-change
            // clone as the old row.
            try {
                tuCustomer.setOldRow((Customer) customer.clone());
            } catch (CloneNotSupportedException e) {
                throw new IOException(e);
            }
            customer.setCustomerCommentTxt(customerCommentTxt);
            customer.setCustomerReminderSms(reminderSms);
            customer.setCustomerReminderEmail(reminderEmail);
            tuCustomer.setRow(customer);

            tBulk.addTransaction(tuCustomer);

            // abarbeiten
            try {

                Order o = (Order) calDasCalendarInstance.executeAgent(tBulk);

                // A mail is queued only after the store, only when the start has moved and only
                // when the client option allows it. A mail error is printed, and the update still
                // succeeds.
                if (doMailing) {
                    // mail aktiv?
                    boolean enableConfirmation = Utils.isTrue(clientOption.getEnableSalonConfirmation());
                    if (enableConfirmation) {
                        // prüfe bcc
                        boolean sendLogBcc = Utils.isTrue(clientOption.getEnableSalonConfirmationBCC());
                        try {
                            sendConfirmationMail(calDasCalendarInstance, o, sendLogBcc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // ergebnis in den response
                super.setString(response, "id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderKey(o.getKey()));
                super.setInteger(response, "clientNo", o.getClientNo());
                super.setInteger(response, "saloonNo", o.getSaloonNo());
                super.setInteger(response, "customerId", o.getCustomerId());
                super.setInteger(response, "orderId", o.getOrderId());
                super.setDate(response, "beginTs", o.getBeginTs());
                super.setDate(response, "endTs", o.getEndTs());

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return "error.orders.update.storeFailed";
            }
        } else
            return "error.orders.update.missingPositions";
    }

    /**
     * Lists a client's orders into response. Type "open" runs TViewOrders2 for orders that are
     * neither done nor canceled; type "closed" runs TViewOldOrder2 with an optional resultAmount
     * limit. customerId, saloonNo and an "o" id narrow both, and serialOrders is passed through.
     * Each order document holds its ids, begin, end, customer and positions with computed end
     * times, plus, for open orders, the saloon and each position's employee. An error key returned
     * during the loop leaves the documents added so far in response.
     */
    protected String load(CalDasServlet servlet, IRestResponse restResponse, Document request, ArrayList<Document> response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.load.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.load.unknownClientOption";

        Integer customerId = super.getInteger(request, "customerId");
        // A given customerId must belong to an existing customer that is not archived. Without it,
        // null is passed to the view.
        if (customerId != null) {
            Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
            if (customer == null)
                return "error.orders.load.unknownCustomer";
            // validiere die archiviert
            if (Utils.isTrue(customer.getArchived()))
                return "error.orders.load.customerIsArchived";
        }
        
        Integer saloonNo = super.getInteger(request, "saloonNo");
        // A given saloonNo must exist; the value is passed to the view as given, possibly null.
        if (saloonNo != null) {
            Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
            if (saloon == null)
                return "error.orders.load.unknownSaloon";
        }

        Integer orderId = null;
        String id = super.getString(request, "id");
        // id is optional here, unlike in the other handlers; when present, it must have the "o"
        // prefix.
        if (id != null) {
            boolean invalidId = true;
            {
                String aid[] = splitId(id);
                if (aid.length == 3) {
                    if ("o".equals(aid[0])) {
                        invalidId = false;
                    }
                }
            }
            if (invalidId)
                return "error.orders.load.unknownId";
            
            orderId = Integer.valueOf(splitId(id)[2]);    
        }

        // lese den auftragstyp
        String type = super.getString(request, "type");
        // type selects the view. Only "open" and "closed" are known; any other value gives
        // unknownType further down.
        if (type == null)
            return "error.orders.load.missingType";

        try {

            Boolean serialOrders = super.getBoolean(request, "serialOrders");
            Integer resultAmount = super.getInteger(request, "resultAmount");
            if (type.equals("open")) {
                // abarbeiten
                TViewOrders2 viewOrders = new TViewOrders2();
                viewOrders.setClientNo(clientNo);
                viewOrders.setCustomerId(customerId);
                viewOrders.setSaloonNo(saloonNo);
                viewOrders.setOrderId(orderId);
                viewOrders.setSerialOrders(serialOrders);
                viewOrders.setOrderDoneFlag(Boolean.FALSE);
                viewOrders.setOrderCanceledFlag(Boolean.FALSE);
                
                // VROrderCache collects the rows of the view, and getBeans then yields them as
                // VROrder objects.
                AbstractCrsRestRequest.VROrderCache vROrderCache = new AbstractCrsRestRequest.VROrderCache();

                try {
                    calDasCalendarInstance.executeAgent(viewOrders, vROrderCache);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error.orders.load.failed";
                }

                // schicke die gefundenen aufträge zurück
                for (VROrder vrOrder : vROrderCache.getBeans()) {
                    Order bean = vrOrder.getOrder();
                    Document doc = new Document();

                    setString(doc, "id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderKey(bean.getKey()));

                    setInteger(doc, "clientNo", bean.getClientNo());
                    setInteger(doc, "saloonNo", bean.getSaloonNo());

                    // Open orders need both their saloon and their customer; either one missing
                    // aborts the whole list with a key.
                    Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(bean.getClientNo(), bean.getSaloonNo()));
                    if (saloon == null)
                        return "error.waitinglists.update.unknownSaloon";
                    Document saloonDoc = this.createSaloonDocument(saloon);
                    doc.append("saloon", saloonDoc);

                    setInteger(doc, "customerId", bean.getCustomerId());
                    
                    Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, bean.getCustomerId()));
                    if (customer == null)
                        return "error.orders.load.unknownCustomer";
                    Document customerDoc = this.createCustomerDocument(customer);
                    doc.append("customer", customerDoc);

                    setInteger(doc, "orderId", bean.getOrderId());
                    setDate(doc, "beginTs", vrOrder.getBeginTs());
                    setDate(doc, "endTs", vrOrder.getEndTs());

                    ArrayList<Document> positions = new ArrayList<Document>();
                    for (VROrderPosition vrOrderPosition : vrOrder.getVROrderPositions().values()) {
                        OrderPosition orderPosition = vrOrderPosition.getOrderPosition();
                        Employee employee = vrOrderPosition.getEmployee();
                        Item item = vrOrderPosition.getItem();

                        Document position = new Document();

                        position.append("id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderPositionKey(orderPosition.getKey()));
                        position.append("orderPositionId", orderPosition.getOrderPositionId());

                        setNumber(position, "durationMillis", orderPosition.getDurationMillis());

                        setDate(position, "beginTs", orderPosition.getBeginTs());

                        // Example: a position beginning at 10:00 with durationMillis 1800000 ends
                        // at 10:30.
                        Date end = new Date(orderPosition.getBeginTs().getTime() + orderPosition.getDurationMillis().longValue());
                        setDate(position, "endTs", end);

                        position.append("employeeId", employee.getEmployeeId());

                        Document employeeDoc = super.createEmployeeDocument(employee);
                        position.append("employee", employeeDoc);

                        position.append("itemNo", item.getItemNo());
                        position.append("itemNm", item.getItemNm());
                        position.append("itemShortcut", item.getItemShortcut());

                        positions.add(position);
                    }
                    doc.append("positions", positions);
                    
                    response.add(doc);
                }

                return null;
            } else if (type.equals("closed")) {
                // abarbeiten
                TViewOldOrder2 viewOrders = new TViewOldOrder2();
                viewOrders.setClientNo(clientNo);
                viewOrders.setCustomerId(customerId);
                viewOrders.setSerialOrders(serialOrders);
                viewOrders.setOrderId(orderId);
                viewOrders.setSaloonNo(saloonNo);
                if (resultAmount != null) {
                    viewOrders.setResults(resultAmount);
                }
                
                AbstractCrsRestRequest.VROldOrder vROldOrder = new AbstractCrsRestRequest.VROldOrder();
                
                try {
                    calDasCalendarInstance.executeAgent(viewOrders, vROldOrder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error.orders.load.failed";
                }

                // schicke die gefundenen aufträge zurück
                for (VROrder vrOrder : vROldOrder.getBeans()) {
                    Order bean = vrOrder.getOrder();
                    Document doc = new Document();

                    setString(doc, "id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderKey(bean.getKey()));

                    setInteger(doc, "clientNo", bean.getClientNo());
                    setInteger(doc, "saloonNo", bean.getSaloonNo());

                    setInteger(doc, "customerId", bean.getCustomerId());
                    
                    Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, bean.getCustomerId()));
                    // Closed orders tolerate a missing customer; the customer document is then
                    // left out.
                    if (customer != null) {
                        Document customerDoc = this.createCustomerDocument(customer);
                        doc.append("customer", customerDoc);
                    }

                    setInteger(doc, "orderId", bean.getOrderId());
                    setDate(doc, "beginTs", vrOrder.getBeginTs());
                    setDate(doc, "endTs", vrOrder.getEndTs());

                    ArrayList<Document> positions = new ArrayList<Document>();
                    // Positions of closed orders carry only the employee id, without the employee
                    // document that open orders include.
                    for (VROrderPosition vrOrderPosition : vrOrder.getVROrderPositions().values()) {
                        OrderPosition orderPosition = vrOrderPosition.getOrderPosition();
                        Item item = vrOrderPosition.getItem();

                        Document position = new Document();

                        position.append("id", de.mibetix.caldas.crs.CrsReferenceMapper.getOrderPositionKey(orderPosition.getKey()));
                        position.append("orderPositionId", orderPosition.getOrderPositionId());

                        setLong(position, "durationMillis", orderPosition.getDurationMillis());

                        setDate(position, "beginTs", orderPosition.getBeginTs());

                        Date end = new Date(orderPosition.getBeginTs().getTime() + orderPosition.getDurationMillis().longValue());
                        setDate(position, "endTs", end);

                        position.append("employeeId", orderPosition.getEmployeeId());

                        position.append("itemNo", item.getItemNo());
                        position.append("itemNm", item.getItemNm());
                        position.append("itemShortcut", item.getItemShortcut());

                        positions.add(position);
                    }
                    doc.append("positions", positions);
                    
                    response.add(doc);
                }

                return null;
            } else
                return "error.orders.load.unknownType";
        } catch (Exception e) {
            // Any other exception in either branch gives the generic failed key.
            e.printStackTrace();
            return "error.orders.load.failed";
        }
    }

    /**
     * Lists the deleted orders of one day for a client, optionally for one saloon, through
     * TViewDeletedOrder; ignoreDeletedOrders is passed to the view as given. Each result document
     * holds the deleted-order id, saloon, customer, begin, delete reason and the deleted,
     * deleted-type and canceled-type values.
     */
    protected String loadDeletedOrders(CalDasServlet servlet, IRestResponse restResponse, Document request, ArrayList<Document> response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.loadDeletedOrders.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.loadDeletedOrders.unknownClientOption";

        Saloon saloon = null;
        Integer saloonNo = super.getInteger(request, "saloonNo");
        // A given saloonNo must exist. The saloon read here is replaced in the loop by each
        // order's own saloon.
        if (saloonNo != null) {
            saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
            if (saloon == null)
                return "error.orders.loadDeletedOrders.unknownSaloon";
        }

        // suche gelöschte aufträge
        Boolean ignoreDeletedOrders = super.getBoolean(request, "ignoreDeletedOrders", Boolean.FALSE);

        Date day = super.getDate(request, "day");
        // day is required; without it, nothing is queried.
        if (day == null)
            return "error.orders.loadDeletedOrders.missingDay";

        TViewDeletedOrder viewDeletedOrders = new TViewDeletedOrder();
        viewDeletedOrders.setClientNo(clientNo);
        viewDeletedOrders.setDay(day);
        viewDeletedOrders.setSaloonNo(saloonNo);
        viewDeletedOrders.setIgnoreDeletedOrders(ignoreDeletedOrders);
        
        AbstractCrsRestRequest.VROrderCache vROrderCache = new AbstractCrsRestRequest.VROrderCache();
        try {
            calDasCalendarInstance.executeAgent(viewDeletedOrders, vROrderCache);
        } catch (IOException e) {
            e.printStackTrace();
            return "error.orders.loadDeletedOrders.failed";
        }

        // schicke die gefundenen gelöschten aufträge zurück
        for (VROrder vrOrder : vROrderCache.getBeans()) {

            Document doc = new Document();

            // The id is built by getAbsentOrderKey, not by the order key used for live orders.
            super.setString(doc, "id", de.mibetix.caldas.crs.CrsMapper.getAbsentOrderKey(vrOrder.getOrder().getKey()));

            // Each order's saloon is read by its own saloonNo. A missing one aborts the list, with
            // the documents added so far left in response.
            saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, vrOrder.getOrder().getSaloonNo()));
            if (saloon == null)
                return "error.orders.loadDeletedOrders.unknownSaloon";
            Document saloonDoc = this.createSaloonDocument(saloon);
            doc.append("saloon", saloonDoc);

            Document cust = this.createCustomerDocument(vrOrder.getCustomer());
            doc.append("customer", cust);

            super.setDate(doc, "beginTs", vrOrder.getBeginTs());
            super.setString(doc, "deleteReason", vrOrder.getReason());
            
            super.setBoolean(doc, "deleted", vrOrder.getOrderDeleted());
            super.setInteger(doc, "orderDeletedType", vrOrder.getOrderDeletedType());
            super.setInteger(doc, "orderCanceledType", vrOrder.getOrderCanceledType());
            
            response.add(doc);
        }

        return null;
    }

    /**
     * Returns one deleted order by its "ao" id: its header fields, the customer document,
     * preauthorization data when present, and each position with its end time and its item and
     * employee documents.
     */
    protected String loadDeletedOrder(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.loadDeletedOrder.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.loadDeletedOrder.unknownClientOption";

        // lese die id
        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.loadDeletedOrder.missingId";
        
        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("ao".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.loadDeletedOrder.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        // Deleted orders are read by client and order id through TReadDeletedOrder. Read errors
        // are printed and end as unknownOrder.
        TReadDeletedOrder readOrder = new TReadDeletedOrder();
        readOrder.setClientNo(clientNo);
        readOrder.setOrderId(orderId);

        // lese den gelöschten termin
        VRAbsentOrder vr2 = null;
        try {
            vr2 = (VRAbsentOrder) calDasCalendarInstance.executeAgent(readOrder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (vr2 == null)
            return "error.orders.loadDeletedOrder.unknownOrder";

        response.append("clientNo", vr2.getClientNo());
        response.append("saloonNo", vr2.getSaloonNo());
        response.append("id", de.mibetix.caldas.crs.CrsMapper.getAbsentOrderKey(vr2.getKey()));
        response.append("orderId",vr2.getOrderId());
        response.append("commentTxt", vr2.getCommentTxt());
        response.append("onlineCommentTxt", vr2.getOnlineCommentTxt());
        response.append("reminderEmail", vr2.getReminderEmail());
        response.append("reminderSms", vr2.getReminderSms());

        response.append("customerId", vr2.getCustomerId());
        Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, vr2.getCustomerId()));
        if (customer == null)
            return "error.orders.loadDeletedOrder.unknownCustomer";
        Document customerDoc = this.createCustomerDocument(customer);
        response.append("customer", customerDoc);
        response.append("deleteReason", vr2.getCancelDeleteReasonTxt());

        // The preauthorization amount and id are added only when present, so readers of the
        // response must treat them as optional.
        if (vr2.getOnlinePreauthAmount() != null) {
            response.append("preauthAmount", vr2.getOnlinePreauthAmount());
        }
        if (vr2.getOnlinePreauthOrderId() != null) {
            response.append("preauthId", vr2.getOnlinePreauthOrderId());
        }
        // preauthCanceled is true exactly when a preauthorization cancel id is stored.
        super.setBoolean(response, "preauthCanceled", (vr2.getOnlinePreauthCancelId() != null));
        
        // jetzt die positionen
        ArrayList<Document> positionList = new ArrayList<Document>();
        Iterator<AbsentOrderPosition> i = vr2.getOrderPositions().iterator();
        while (i.hasNext()) {
            Document position = new Document();
            AbsentOrderPosition aop = i.next();
            super.setInteger(position, "clientNo", aop.getClientNo());
            super.setInteger(position, "orderPositionId", aop.getOrderPositionId());
            super.setDate(position, "beginTs", aop.getBeginTs());
            super.setLong(position, "durationMillis", aop.getDurationMillis());
            
            // Example: a begin of 14:00 plus 2700000 ms ends at 14:45.
            Date end = new Date(aop.getBeginTs().getTime() + aop.getDurationMillis().longValue());
            super.setDate(position, "endTs", end);

            super.setInteger(position, "ordinalPosition", aop.getOrdinalPosition());

            // lese original-item
            Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, aop.getItemNo()));
            if (item == null)
                return "error.orders.loadDeletedOrder.positions.unknownItem";
            Document itemDoc = this.createItemDocument(item);
            position.append("item", itemDoc);

            // lese original-mitarbeiter
            if (aop.getEmployeeId() == null)
                return "error.orders.loadDeletedOrder.positions.missingEmployeeId";
            // Item and employee are read from the current records. A deleted position whose item
            // or employee no longer exists makes the whole load fail.
            Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, aop.getEmployeeId()));
            if (employee == null)
                return "error.orders.loadDeletedOrder.positions.unknownEmployee";
            Document employeeDoc = this.createEmployeeDocument(employee);
            position.append("employee", employeeDoc);

            positionList.add(position);
        }
        response.append("positions", positionList);

        return null;
    }

    /**
     * Restores a deleted order named by an "ao" id. One TBulkOrder inserts a new Order copied
     * field by field from the deleted record, inserts one position per deleted position, and
     * removes the deleted-order record through TDeleteAbsentOrder. No order id is set on the new
     * Order, while origOrderId and origCreatedTs are carried over. With sendConfirmationMail, a
     * confirmation is queued after the store.
     */
    protected String undoDelete(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {

        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.undoDelete.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.undoDelete.unknownClientOption";

        // lese die id
        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.undoDelete.missingId";

        // sendConfirmationMail defaults to false. The client option is not consulted for it, only
        // for the bcc setting.
        Boolean sendConfirmationMail = super.getBoolean(request, "sendConfirmationMail", Boolean.FALSE);
        
        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("ao".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.undoDelete.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        TReadDeletedOrder readOrder = new TReadDeletedOrder();
        readOrder.setClientNo(clientNo);
        readOrder.setOrderId(orderId);

        // lese den gelöschten termin
        VRAbsentOrder vr2 = null;
        try {
            vr2 = (VRAbsentOrder) calDasCalendarInstance.executeAgent(readOrder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (vr2 == null)
            return "error.orders.undoDelete.unknownOrder";

        // ----------------------------
        // generiere die transaktion
        // ----------------------------
        TBulkOrder tb = new TBulkOrder();
        // The bulk and the restored rows take the client number from the deleted record, which was
        // read with the request's client number.
        tb.setClientNo(vr2.getClientNo());

        // erzeuge den auftrag neu
        Order order = new Order();
        order.setClientNo(vr2.getClientNo());
        order.setCustomerId(vr2.getCustomerId());
        order.setCommentTxt(vr2.getCommentTxt());
        order.setOrderDone(vr2.getOrderDone());
        order.setReminderEmail(vr2.getReminderEmail());
        order.setReminderEmailTs(vr2.getReminderEmailTs());
        order.setReminderSms(vr2.getReminderSms());
        order.setReminderSmsTs(vr2.getReminderSmsTs());
        order.setSaloonNo(vr2.getSaloonNo());

        order.setOrderOnline(vr2.getOrderOnline());
        order.setOrderOnlineType(vr2.getOrderOnlineType());
        order.setOnlineCommentTxt(vr2.getOnlineCommentTxt());
        order.setOnlineInfo(vr2.getOnlineInfo());
        order.setOnlineEmployeeRequested(vr2.getOnlineEmployeeRequested());
        order.setOnlineSessionHash(vr2.getOnlineSessionHash());
        order.setEditedByEmployeeTxt(vr2.getEditedByEmployeeTxt());
        // The original creation time and original order id are copied unchanged onto the restored
        // order.
        order.setOrigCreatedTs(vr2.getOrigCreatedTs());
        order.setOrigOrderId(vr2.getOrigOrderId());
        order.setBeginTs(vr2.getBeginTs());
        order.setEndTs(vr2.getEndTs());
        order.setOnlineTemp(vr2.getOnlineTemp());
        order.setOnlineTempExpiration(vr2.getOnlineTempExpiration());

        // The preauthorization fields, including the cancel id and cancel time, are copied
        // unchanged.
        order.setOnlinePreauth(vr2.getOnlinePreauth());
        order.setOnlinePreauthId(vr2.getOnlinePreauthId());
        order.setOnlinePreauthStore(vr2.getOnlinePreauthStore());
        order.setOnlinePreauthAmount(vr2.getOnlinePreauthAmount());
        order.setOnlinePreauthMethod(vr2.getOnlinePreauthMethod());
        order.setOnlinePreauthCurrency(vr2.getOnlinePreauthCurrency());
        order.setOnlinePreauthOrderId(vr2.getOnlinePreauthOrderId());
        order.setOnlinePreauthOrderTs(vr2.getOnlinePreauthOrderTs());
        order.setOnlinePreauthCancelId(vr2.getOnlinePreauthCancelId());
        order.setOnlinePreauthCancelTs(vr2.getOnlinePreauthCancelTs());
        order.setOrderPromoCode(vr2.getOrderPromoCode());
        TInsert ti1 = new TInsert();
        ti1.setRow(order);
        tb.addTransaction(ti1);

        Iterator<AbsentOrderPosition> i = vr2.getOrderPositions().iterator();
        while (i.hasNext()) {
            AbsentOrderPosition aop = i.next();
            // Positions are rebuilt from the stored values, including their ordinal positions;
            // their order ids are not set here.
            OrderPosition orderPosition = new OrderPosition();
            orderPosition.setClientNo(aop.getClientNo());
            orderPosition.setBeginTs(aop.getBeginTs());
            orderPosition.setDurationMillis(aop.getDurationMillis());
            orderPosition.setEmployeeId(aop.getEmployeeId());
            orderPosition.setItemNo(aop.getItemNo());
            orderPosition.setOrdinalPosition(aop.getOrdinalPosition());

            TInsert tip = new TInsert();
            tip.setRow(orderPosition);

            tb.addTransaction(tip);
        }

        // lösche den deleted order
        TDeleteAbsentOrder tD = new TDeleteAbsentOrder();
        // The deleted-order record is keyed by client and order id and is queued last, after the
        // inserts.
        AbsentOrder ao2 = new AbsentOrder();
        ao2.setClientNo(vr2.getClientNo());
        ao2.setOrderId(vr2.getOrderId());
        tD.setKey(ao2);
        tb.addTransaction(tD);

        // abarbeiten
        try {
            // executeAgent returns the inserted Order, which the confirmation mail works on.
            Order insertedOrder = (Order)calDasCalendarInstance.executeAgent(tb);

            if (sendConfirmationMail) {
                try {
                    sendConfirmationMail(calDasCalendarInstance, insertedOrder, Utils.coalesce(clientOption.getEnableSalonConfirmationBCC(), Boolean.FALSE));
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The restore is already stored when this key is returned; only the mail failed.
                return "error.orders.undoDelete.sendConfirmMailFailed";
            } else {
                // da muss nichts gemacht werden, lass es einfach durchlaufen
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "error.orders.undoDelete.storeFailed";
        }
    }

    /**
     * Records a payment on an order. It reads the order row, takes a clone as the old row, sets
     * the payment done flag, amount, text and editor, and stores the result with one TUpdate.
     * Amount, text and editor are required, and a missing id or an id without the "o" prefix is
     * refused before the read.
     */
    protected String addPayment(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {

        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.addPayment.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.addPayment.unknownClientOption";

        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.addPayment.missingId";

        // The amount is read as a Double; neither range nor sign is checked.
        Double orderPayedAmount = super.getDouble(request, "orderPayedAmount");
        if (orderPayedAmount == null)
            return "error.orders.addPayment.noOrderPayedAmount";

        String orderPayedTxt = super.getString(request, "orderPayedTxt");
        if (orderPayedTxt == null)
            return "error.orders.addPayment.noOrderPayedTxt";

        String editedByEmployeeTxt = super.getString(request, "editedByEmployeeTxt");
        if (editedByEmployeeTxt == null)
            return "error.orders.addPayment.missingEditedByEmployeeTxt";

        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("o".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.addPayment.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        // A plain TRead of the order row keyed by client and order id; no positions are loaded.
        TRead readOrder = new TRead();
        readOrder.setRow(new Order());
        Order orderKey = new Order();
        orderKey.setClientNo(clientNo);
        orderKey.setOrderId(orderId);
        readOrder.setKey(orderKey);
        readOrder.setClient(false);

        Order order = null;
        try {
            order = (Order) calDasCalendarInstance.executeAgent(readOrder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (order == null)
            return "error.orders.addPayment.unknownOrder";

        // abarbeiten
        try {
            TUpdate up = new TUpdate();
            // The clone must be taken before the setters below, or the old and new rows would hold
            // the same values.
            up.setOldRow((TRow) order.clone());

            order.setOrderPayedDone(Boolean.TRUE);
            order.setOrderPayedAmount(orderPayedAmount);
            order.setOrderPayedTxt(orderPayedTxt);
            order.setEditedByEmployeeTxt(editedByEmployeeTxt);
            
            up.setRow(order);

            // A single update step. A store failure and a failed clone both end in storeFailed.
            calDasCalendarInstance.executeAgent(up);

            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return "error.orders.addPayment.storeFailed";
    }

    /**
     * Undoes addPayment on an order: clears the done flag to false and the amount and text to
     * null, and records the editor, using the same read, clone and update sequence. Only
     * editedByEmployeeTxt is required besides the id.
     */
    protected String resetPayment(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {

        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.resetPayment.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.resetPayment.unknownClientOption";

        String id = super.getString(request, "id");
        if (id == null)
            return "error.orders.resetPayment.missingId";

        String editedByEmployeeTxt = super.getString(request, "editedByEmployeeTxt");
        if (editedByEmployeeTxt == null)
            return "error.orders.resetPayment.missingEditedByEmployeeTxt";

        boolean invalidId = true;
        {
            String aid[] = splitId(id);
            if (aid.length == 3) {
                if ("o".equals(aid[0])) {
                    invalidId = false;
                }
            }
        }
        if (invalidId)
            return "error.orders.resetPayment.unknownId";
        
        Integer orderId = Integer.valueOf(splitId(id)[2]);

        TRead readOrder = new TRead();
        readOrder.setRow(new Order());
        Order orderKey = new Order();
        orderKey.setClientNo(clientNo);
        orderKey.setOrderId(orderId);
        readOrder.setKey(orderKey);
        readOrder.setClient(false);

        Order order = null;
        try {
            order = (Order) calDasCalendarInstance.executeAgent(readOrder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (order == null)
            return "error.orders.resetPayment.unknownOrder";

        // abarbeiten
        try {
            TUpdate up = new TUpdate();
            // Same old-row rule as in addPayment: the clone is taken before the fields are
            // cleared.
            up.setOldRow((TRow) order.clone());

            order.setOrderPayedDone(Boolean.FALSE);
            order.setOrderPayedAmount(null);
            order.setOrderPayedTxt(null);
            order.setEditedByEmployeeTxt(editedByEmployeeTxt);
            
            up.setRow(order);

            calDasCalendarInstance.executeAgent(up);

            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return "error.orders.resetPayment.storeFailed";
    }

    /**
     * Queues a confirmation mail for an existing order on request. Unlike add and update, it
     * ignores the enable option and reads only the bcc setting, treating a missing value as false.
     * Any exception gives sendConfirmMailFailed.
     */
    protected String sendConfirmation(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        // lese die parameter
        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            return "error.noCalInstance";

        // lese die abhängigen eintraege
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null)
            return "error.orders.sendConfirmation.unknownClient";

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null)
            return "error.orders.sendConfirmation.unknownClientOption";

        // This handler takes a plain orderId field, not an "o" id string.
        Integer orderId = super.getInteger(request, "orderId");
        if (orderId == null)
            return "error.orders.sendConfirmation.missingId";

        // lese den auftrag
        Order order = calDasCalendarInstance.readOrder(calDasCalendarInstance.keyOrder(clientNo, orderId));
        if (order == null)
            return "error.orders.sendConfirmation.unknownOrder";

        try {
            sendConfirmationMail(calDasCalendarInstance, order, Utils.coalesce(clientOption.getEnableSalonConfirmationBCC(), Boolean.FALSE));

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error.orders.sendConfirmation.sendConfirmMailFailed";
    }

    /**
     * Queues a confirmation as a TQueueOrderConfirmation step whose old row is the given order and
     * whose new row is a clone with confirmationEmail set to true. sendLogBcc is passed on as a
     * Boolean, and one executeAgent call runs the step. The parameter named servlet holds the
     * calendar instance. Clone and store exceptions propagate, so each caller decides whether they
     * fail its request.
     */
    private void sendConfirmationMail(CalDasCalendarInstance servlet, Order order, boolean sendLogBcc) throws IOException, CloneNotSupportedException {
        TQueueOrderConfirmation tQueueorderConfirmation = new TQueueOrderConfirmation();
        tQueueorderConfirmation.setOldRow(order);
        // The flag is changed on the clone, so the order passed in keeps its values for the old
        // row.
        tQueueorderConfirmation.setRow((Order) order.clone());

        ((Order) tQueueorderConfirmation.getRow()).setConfirmationEmail(Boolean.TRUE);

        if (sendLogBcc) {
            tQueueorderConfirmation.setSendLogBCC(Boolean.TRUE);
        } else {
            tQueueorderConfirmation.setSendLogBCC(Boolean.FALSE);
        }
        servlet.executeAgent(tQueueorderConfirmation);
    }

}
