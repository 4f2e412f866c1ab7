/*
 * Handles REST requests that create, change, delete and read waiting-list orders, each made of an
 * order row, its positions and its time ranges. Every public entry point follows the same steps.
 * It gets the calendar instance for the request's client number and checks that the client and its
 * client option exist. It then validates the request document and queues row inserts, updates and
 * deletes into one bulk transaction, which a single executeAgent call runs at the end. Each method
 * returns null on success or an error message key, and the read path builds its output through
 * createWlOrderDoc. Orders are addressed by an id that splitId breaks into three parts: "wlo",
 * something else, and the numeric order id.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.crs.CrsMapper;
import de.mibetix.caldas.crs.CrsReferenceMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;
import net.mibetix.crs.views.TBulkDeleteWaitingList;
import net.mibetix.crs.views.TBulkInsertCustomer;
import net.mibetix.crs.views.TBulkWaitingList;
import net.mibetix.crs.views.TInsertCustomer;
import net.mibetix.crs.views.TReadWaitingListOrder;
import net.mibetix.crs.views.TUpdateCustomer;
import net.mibetix.crs.views.TViewWaitingListOrders;
import net.mibetix.crs.views.TWaitingListOrderDelete;
import net.mibetix.crs.views.VRWaitingListOrder;
import net.mibetix.crs.views.VRWaitingListOrderPosition;

import org.bson.Document;

/**
 * Declares no fields, so every method works only on its arguments and on the getters, setters and
 * document builders inherited from AbstractCrsRestRequest.
 */
public class AbstractCrsWaitinglistRestRequest extends AbstractCrsRestRequest 
{

    
    /**
     * Builds one TBulkWaitingList holding an optional new customer, the order insert, one insert
     * per position and per time range, and an optional customer update, then executes it. It
     * writes id, clientNo, saloonNo and wlOrderId into response. Nothing runs before the final
     * executeAgent, so every early error return simply drops the queued transactions.
     */
    protected String add(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException
    {

        Integer clientNo = getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        // An IOException is only printed and leaves the instance null, which the next line reports
        // as error.noCalInstance.
        try { calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo); } catch (IOException ex) {  ex.printStackTrace(); }
        if (calDasCalendarInstance == null) { return "error.noCalInstance"; }

        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) { return "error.waitinglists.add.unknownClient"; }

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) { return "error.waitinglists.add.unknownClientOption"; }

        // saloonNo is required here and must name a saloon of this client, while load treats it as
        // optional.
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) { return "error.waitinglists.add.missingSaloonNo"; }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) { return "error.waitinglists.add.unknownSaloon"; }
        
        // Defaults to an empty string, so a request without this key still overwrites the customer
        // comment with "" on both the new-customer and the existing-customer path.
        String customerCommentTxt = super.getString(request, "customerCommentTxt", "");

        Integer customerId = super.getInteger(request, "customerId");
        TBulkWaitingList tBulk = new TBulkWaitingList();
        Customer customer = null;
        // A customer document is used only when customerId is absent. If both are sent, customerId
        // wins and the document is ignored.
        if (customerId == null && super.hasAttribute(request, "customer")) {
            AbstractCrsCustomersRestRequest customerRequest = new AbstractCrsCustomersRestRequest();
            Document customerDoc = request.get("customer", Document.class);
            
            // the new customer defaults to the order's saloon
            if (!super.hasAttribute(customerDoc, "saloonNo")) customerDoc.append("saloonNo", saloonNo);
            TBulkInsertCustomer tBulkCustomer = new TBulkInsertCustomer();
            String message = customerRequest.createAddTransaction(calDasCalendarInstance, clientNo, customerDoc, tBulkCustomer);
            if (message != null) return message;
            // createAddTransaction only fills tBulkCustomer. This loop finds the Customer rows it
            // queued, by transaction type, and stamps the comment onto them before they are
            // stored.
            for (Transaction t : tBulkCustomer.getTransactions()) {
                if (t instanceof TInsertCustomer) {
                    TInsertCustomer insertCust = (TInsertCustomer) t;
                    if (insertCust.getRow() instanceof Customer) {
                        Customer cus = (Customer) insertCust.getRow();
                        cus.setCustomerCommentTxt(customerCommentTxt);
                    }
                }
            }
            // The customer bulk is nested inside the waiting-list bulk, so the customer and the
            // order are executed by the same executeAgent call.
            tBulk.addTransaction(tBulkCustomer);
        }
        else {
            // Reached when customerId is absent and there is no customer document either.
            if (customerId == null) { return "error.waitinglists.add.missingCustomerId"; }
    
            // An existing customer must be readable for this client and not archived, and it is
            // kept so its comment can be updated further down.
            customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
            if (customer == null) { return "error.waitinglists.add.unknownCustomer"; }
            if (Utils.isTrue(customer.getArchived())) { return "error.waitinglists.add.customerIsArchived"; }
        }
        
        String commentTxt = super.getString(request, "commentTxt", "");

        tBulk.setClientNo(clientNo);

        TInsert ti = new TInsert();
        WaitingListOrder wlOrder = new WaitingListOrder();
        ti.setRow(wlOrder);
        wlOrder.setClientNo(clientNo);
        // customerId is still null at this point when the customer is being created in this same
        // bulk.
        wlOrder.setCustomerId(customerId);
        wlOrder.setSaloonNo(saloonNo);
        wlOrder.setCommentTxt(commentTxt);

        tBulk.addTransaction(ti);
        
        // pos both counts the positions and gives each its 1-based ordinal, so three entries get
        // 1, 2 and 3. It is incremented before validation, and any invalid position aborts the
        // whole request.
        int pos = 0;
        if (super.hasAttribute(request, "positions")) {
            List<Document> positions = request.getList("positions", Document.class);
            for (Document position : positions) {
                pos ++;
                WaitingListOrderPosition orderPosition = new WaitingListOrderPosition();
                orderPosition.setClientNo(clientNo);
                // Left null because the order it belongs to is queued in the same bulk and has no
                // id yet.
                orderPosition.setWlistOrderId(null);
                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setInvisibleToCustomer(super.getBoolean(position, "invisibleToCustomer"));
                orderPosition.setOrdinalPosition(pos);

                // Checks run after the bean is filled. itemNo is required and must exist, while
                // employeeId is optional but must exist when given.
                if (orderPosition.getItemNo() == null) { return "error.waitinglists.add.positions.missingItemNo"; }
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));                
                if (item == null) { return "error.waitinglists.add.positions.unknownItem";  }

                if (orderPosition.getEmployeeId() != null) {
                    Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));                
                    if (employee == null) { return "error.waitinglists.add.positions.unknownEmployee";  }
                }
                
                ti = new TInsert();
                ti.setRow(orderPosition);
                tBulk.addTransaction(ti);
            }
        }
        // Catches both an absent "positions" key and an empty list, since pos stays 0 in both
        // cases.
        if (pos == 0) { return "error.waitinglists.add.missingPositions";  }
        
        // pos is reused to count the time ranges.
        pos = 0;
        if (super.hasAttribute(request, "timeranges")) {
            List<Document> timeranges = request.getList("timeranges", Document.class);
            for (Document timerange : timeranges) {
                WaitingListTimerange op = new WaitingListTimerange();
                // The request field "beginTs" fills fromTs and "toTs" fills toTs. Both are
                // required for each entry.
                op.setFromTs(super.getDate(timerange, "beginTs"));
                op.setClientNo(clientNo);
                op.setToTs(super.getDate(timerange, "toTs"));
                op.setWlistOrderId(null);

                if (op.getFromTs() == null) { return "error.waitinglists.add.missingTimerangeBeginTs";  }
                if (op.getToTs() == null) { return "error.waitinglists.add.missingTimerangeToTs";  }

                ti = new TInsert();
                ti.setRow(op);
                tBulk.addTransaction(ti);
                
                pos++;
            }
        }
        // Like the position check, this catches both a missing and an empty "timeranges" list.
        if (pos == 0) { return "error.waitinglists.add.emptyTimeranges";  }
        
        
        // customer is non-null only on the existing-customer path. A clone becomes the old row so
        // the update carries the values from before and after the comment change.
        if (customer != null) {
            TUpdateCustomer tuCustomer = new TUpdateCustomer();
            try { tuCustomer.setOldRow((Customer) customer.clone());
          } catch (CloneNotSupportedException e) { e.printStackTrace();  return "error.orders.add.couldNotCloneCustomer"; }
            customer.setCustomerCommentTxt(customerCommentTxt);
            tuCustomer.setRow(customer);
            tBulk.addTransaction(tuCustomer);
        }
        
        try {
            // The bulk returned by executeAgent carries the client number and the order id
            // assigned during execution, and both feed the response.
            TBulkWaitingList o = (TBulkWaitingList) calDasCalendarInstance.executeAgent(tBulk);

            // A bean holding only the key fields is built so that CrsMapper can format the public
            // order id from its key.
            WaitingListOrder waitinglistOrder = new WaitingListOrder();
            waitinglistOrder.setClientNo(clientNo);
            waitinglistOrder.setWlistOrderId(o.getOrderId());
            super.setString(response, "id", CrsMapper.getWaitinglistOrderKey(waitinglistOrder.getKey()));
            super.setInteger(response, "clientNo", o.getClientNo());
            // saloonNo is echoed from the request rather than read back from the stored order.
            super.setInteger(response, "saloonNo", saloonNo);
            super.setInteger(response, "wlOrderId", waitinglistOrder.getWlistOrderId());

        } catch (IOException e) {
            e.printStackTrace();
            return "error.waitinglists.add.storeFailed"; 
        }
        
        return null;
    }
    

    
    /**
     * Validates status and id, lets getDeleteTransactions read the order and queue its deletes,
     * and then executes them as one bulk. Nothing is written into response.
     */
    protected String delete(CalDasServlet servlet, IRestResponse restResponse, Document request,  Document response) throws IOException
    {

        Integer clientNo = getClientNoFromDoc(request);



        CalDasCalendarInstance calDasCalendarInstance = null;
        try { calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo); } catch (IOException ex) {  ex.printStackTrace(); }
        if (calDasCalendarInstance == null) { return "error.noCalInstance"; }

        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) { return "error.waitinglists.delete.unknownClient"; }

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) { return "error.waitinglists.delete.unknownClientOption"; }

        // status is required and is passed on to the TWaitingListOrderDelete that
        // getDeleteTransactions queues.
        Integer status = super.getInteger(request, "status");
        if (status == null) { return "error.waitinglists.delete.missingstatus"; }

        String id = super.getString(request, "id");
        if (id == null) { return "error.waitinglists.delete.missingId"; }
        
        boolean invalidId = true;
        // The id must split into exactly three parts with "wlo" first. The third part is the
        // numeric order id.
        String[] aid = splitId(id);
        if (aid.length == 3 && "wlo".equals(aid[0]) ) invalidId = false;
        
        if (invalidId) { return "error.waitinglists.delete.unknownId "; }

        // A non-numeric third part is answered as an unknown id.
        Integer wlOrderId;
        try { wlOrderId = Integer.valueOf(aid[2]); } catch (NumberFormatException e) { return "error.waitinglists.delete.unknownId "; }

        TBulkDeleteWaitingList tBulkDelete = new TBulkDeleteWaitingList();
        // A non-null message here means the order could not be read, and nothing has been executed
        // yet.
        String message = getDeleteTransactions(tBulkDelete, clientNo, wlOrderId, status, calDasCalendarInstance);
        if (message != null) return message;

        try {
            calDasCalendarInstance.executeAgent(tBulkDelete);
        } catch (Exception e1) {
            e1.printStackTrace();
            return "error.waitinglists.delete.storeFailed"; 
        }
        
        return null;
    }

    
    
    /**
     * Reads the order together with its positions and time ranges, then appends transactions in
     * this order: a status-carrying TWaitingListOrderDelete, a row delete for each position, one
     * for each time range, and finally one for the order row. It only appends to tBulkDelete, and
     * the caller must execute it. Returns null, or unknownWaitinglistOrder when the read fails.
     */
    protected String getDeleteTransactions(TBulkDeleteWaitingList tBulkDelete, Integer clientNo, Integer wlOrderId, Integer status, CalDasCalendarInstance calDasCalendarInstance)
    {
        WaitingListOrder wlOrder= new WaitingListOrder();
        wlOrder.setClientNo(clientNo);
        wlOrder.setWlistOrderId(wlOrderId);
        TReadWaitingListOrder ro = new TReadWaitingListOrder();
        ro.setKey(wlOrder);
        
        VRWaitingListOrder vrWLOrder = null;
        try {
            // A failed read is only printed and leaves vrWLOrder null, so it is reported as an
            // unknown order.
            vrWLOrder = (VRWaitingListOrder) calDasCalendarInstance.executeAgent(ro);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (vrWLOrder == null) { return "error.waitinglists.delete.unknownWaitinglistOrder"; }

        TWaitingListOrderDelete tWlDelete = new TWaitingListOrderDelete();
        tWlDelete.setStatus(status);
        // The key is copied from the stored order rather than taken from the arguments.
        WaitingListOrder wlO = new WaitingListOrder();
        wlO.setClientNo(vrWLOrder.getWaitingListOrder().getClientNo());
        wlO.setWlistOrderId(vrWLOrder.getWaitingListOrder().getWlistOrderId());
        tWlDelete.setKey(wlO);
        tBulkDelete.addTransaction(tWlDelete);
        
        for (VRWaitingListOrderPosition ops : vrWLOrder.getVRWaitingListOrderPositions()) {
            TDelete tDelete = new TDelete();
            tDelete.setKey(ops.getWlOrderPosition());
            tBulkDelete.addTransaction(tDelete);
        }
        
        for (WaitingListTimerange wlTimerange : vrWLOrder.getWaitingListTimeranges()) { 
            TDelete tDelete = new TDelete();
            tDelete.setKey(wlTimerange);
            tBulkDelete.addTransaction(tDelete);
        }
        
        // The order row is deleted after its positions and time ranges.
        TDelete tDelete = new TDelete();
        tDelete.setKey(vrWLOrder.getWaitingListOrder());
        tBulkDelete.addTransaction(tDelete);
        
        
        return null;
    }


    
    
    /**
     * Replaces all time ranges of an order. It queues deletes for the stored ranges, an update of
     * the order row with unchanged content, and inserts for the new ranges, and then executes them
     * together. Positions, comments and the customer are not touched.
     */
    protected String updateTimerange(CalDasServlet servlet, IRestResponse restResponse, Document request,  final Document response) throws IOException
    {

        Integer clientNo = getClientNoFromDoc(request);

    
        CalDasCalendarInstance calDasCalendarInstance = null;
        try { calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo); } catch (IOException ex) {  ex.printStackTrace(); }
        if (calDasCalendarInstance == null) { return "error.noCalInstance"; }
    
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) { return "error.waitinglists.updateTimerange.unknownClient"; }
    
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) { return "error.waitinglists.updateTimerange.unknownClientOption"; }
    
        // The bulk is created before the id checks, and an early return simply drops it.
        TBulkWaitingList tBulk = new TBulkWaitingList();
        tBulk.setClientNo(clientNo);
        
        String id = super.getString(request, "id");
        if (id == null) { return  "error.waitinglists.updateTimerange.missingId"; }
    
        boolean invalidId = true;
        String[] aid = splitId(id);
        if (aid.length == 3 && "wlo".equals(aid[0]) ) invalidId = false;
        
        if (invalidId) { return "error.waitinglists.updateTimerange.unknownId "; }
        
        Integer wlOrderId;
        try { wlOrderId = Integer.valueOf(aid[2]); } catch (NumberFormatException e) { return "error.waitinglists.updateTimerange.unknownId "; }
        WaitingListOrder wlOrderKey = new WaitingListOrder();
        wlOrderKey.setClientNo(clientNo);
        wlOrderKey.setWlistOrderId(wlOrderId);
        
        TReadWaitingListOrder ro = new TReadWaitingListOrder();
        ro.setKey(wlOrderKey);
        
        VRWaitingListOrder vrWLOrder = null;
        try {
            vrWLOrder = (VRWaitingListOrder) calDasCalendarInstance.executeAgent(ro);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (vrWLOrder == null) { return "error.waitinglists.updateTimerange.unknownWaitinglistOrder"; }
        
        // The old ranges are deleted in the same bulk that inserts the new ones, so a failed
        // execution changes neither set.
        for (WaitingListTimerange wlTimerange : vrWLOrder.getWaitingListTimeranges()) { 
            TDelete tDelete = new TDelete();
            tDelete.setKey(wlTimerange);
            tBulk.addTransaction(tDelete);
        }
        
        // The stored order's fields are copied into a fresh bean, which is queued as the new row
        // with the stored bean as the old row. The order row therefore takes part in the bulk
        // without any field changing here.
        TUpdate tu = new TUpdate();
        WaitingListOrder wlOrder = new WaitingListOrder();
        vrWLOrder.getWaitingListOrder().copy(wlOrder, vrWLOrder.getWaitingListOrder());
        tu.setRow(wlOrder);
        tu.setOldRow(vrWLOrder.getWaitingListOrder());
        tBulk.addTransaction(tu);
        
        int pos = 0;
        
        if (super.hasAttribute(request, "timeranges")) {
            List<Document> timeranges = request.getList("timeranges", Document.class);
            for (Document timerange : timeranges) {
                WaitingListTimerange op = new WaitingListTimerange();
                op.setFromTs(super.getDate(timerange, "beginTs"));
                op.setClientNo(clientNo);
                op.setToTs(super.getDate(timerange, "toTs"));
                // Left null because the order id is set during execution of the bulk.
                op.setWlistOrderId(null);
    
                if (op.getFromTs() == null) { return "error.waitinglists.updateTimerange.missingTimerangeBeginTs";  }
                if (op.getToTs() == null) { return "error.waitinglists.updateTimerange.missingTimerangeToTs";  }
    
                TInsert ti = new TInsert();
                ti.setRow(op);
                tBulk.addTransaction(ti);
                
                pos++;
            }
        }
        // At least one time range is required. Returning here drops the queued deletes, so the
        // order cannot lose all of its ranges through this method.
        if (pos == 0) { return "error.waitinglists.updateTimerange.emptyTimeranges";  }
        
        try {
            TBulkWaitingList o = (TBulkWaitingList) calDasCalendarInstance.executeAgent(tBulk);

            WaitingListOrder waitinglistOrder = new WaitingListOrder();
            waitinglistOrder.setClientNo(clientNo);
            waitinglistOrder.setWlistOrderId(o.getOrderId());
            super.setString(response, "id", CrsMapper.getWaitinglistOrderKey(waitinglistOrder.getKey()));
            super.setInteger(response, "clientNo", o.getClientNo());
            // Uses the response key "waitinglistOrderId", while add writes "wlOrderId".
            super.setInteger(response, "waitinglistOrderId", waitinglistOrder.getWlistOrderId());

        } catch (IOException e) {
            e.printStackTrace();
            return "error.waitinglists.update.storeFailed"; 
        }
        
        return null;
    }
    
    
    

    /**
     * Replaces a whole order. It queues deletes for the stored positions, time ranges and order
     * row, then an insert for a new order, inserts for the new positions and time ranges, and an
     * update of the customer comment. The new order keeps the stored customer, saloon, online
     * fields and alternative order id but takes commentTxt from the request. The response id is
     * read from the executed bulk, not copied from the request id.
     */
    protected String update(CalDasServlet servlet, IRestResponse restResponse, Document request, final Document response) throws IOException
    {

        Integer clientNo = getClientNoFromDoc(request);

    
        CalDasCalendarInstance calDasCalendarInstance = null;
        try { calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo); } catch (IOException ex) {  ex.printStackTrace(); }
        if (calDasCalendarInstance == null) { return "error.noCalInstance"; }
    
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) { return "error.waitinglists.update.unknownClient"; }
    
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) { return "error.waitinglists.update.unknownClientOption"; }
    
        // Both comments default to "", so leaving either key out clears that comment.
        String commentTxt = super.getString(request, "commentTxt", "");
        String customerCommentTxt = super.getString(request, "customerCommentTxt", "");
        
        TBulkWaitingList tBulk = new TBulkWaitingList();
        tBulk.setClientNo(clientNo);
        
        String id = super.getString(request, "id");
        if (id == null) { return  "error.waitinglists.update.missingId"; }
    
        boolean invalidId = true;
        String[] aid = splitId(id);
        if (aid.length == 3 && "wlo".equals(aid[0]) ) invalidId = false;
        
        if (invalidId) { return "error.waitinglists.update.unknownId "; }
        
        Integer wlOrderId;
        try { wlOrderId = Integer.valueOf(aid[2]); } catch (NumberFormatException e) { return "error.waitinglists.update.unknownId "; }
        WaitingListOrder wlOrderKey = new WaitingListOrder();
        wlOrderKey.setClientNo(clientNo);
        wlOrderKey.setWlistOrderId(wlOrderId);
        
        TReadWaitingListOrder ro = new TReadWaitingListOrder();
        ro.setKey(wlOrderKey);
        
        VRWaitingListOrder vrWLOrder = null;
        try {
            vrWLOrder = (VRWaitingListOrder) calDasCalendarInstance.executeAgent(ro);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (vrWLOrder == null) { return "error.waitinglists.update.unknownWaitinglistOrder"; }
        
        // These deletes are only queued. Any error return below drops them together with the rest
        // of the bulk.
        for (VRWaitingListOrderPosition ops : vrWLOrder.getVRWaitingListOrderPositions()) {
            TDelete tDelete = new TDelete();
            tDelete.setKey(ops.getWlOrderPosition());
            tBulk.addTransaction(tDelete);
        }
        
        for (WaitingListTimerange wlTimerange : vrWLOrder.getWaitingListTimeranges()) { 
            TDelete tDelete = new TDelete();
            tDelete.setKey(wlTimerange);
            tBulk.addTransaction(tDelete);
        }
   
        // The customer comes from the stored order, so this request cannot change the customer or
        // the saloon of an order.
        Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, vrWLOrder.getWaitingListOrder().getCustomerId()));
        if (customer == null) { return "error.waitinglists.update.unknownCustomer"; }

        if (Utils.isTrue(customer.getArchived())) { return "error.waitinglists.update.customerIsArchived"; }

        // The old order row is deleted after its children and before the new order row is
        // inserted.
        TDelete tDelete = new TDelete();
        tDelete.setKey(vrWLOrder.getWaitingListOrder());
        tBulk.addTransaction(tDelete);
        
        TInsert ti = new TInsert();
        WaitingListOrder wlOrder = new WaitingListOrder();
        ti.setRow(wlOrder);
        wlOrder.setClientNo(clientNo);
        // Only the fields set here carry over from the old row to the new one.
        wlOrder.setCustomerId(vrWLOrder.getWaitingListOrder().getCustomerId());
        
        wlOrder.setCommentTxt(commentTxt);
        
        wlOrder.setSaloonNo(vrWLOrder.getWaitingListOrder().getSaloonNo());
        wlOrder.setOnlineCommentTxt(vrWLOrder.getWaitingListOrder().getOnlineCommentTxt());
        wlOrder.setOnlineInfo(vrWLOrder.getWaitingListOrder().getOnlineInfo());
        wlOrder.setOrderOnline(vrWLOrder.getWaitingListOrder().getOrderOnline());
        wlOrder.setOrderOnlineType(vrWLOrder.getWaitingListOrder().getOrderOnlineType());
        wlOrder.setAlternativOrderId(vrWLOrder.getWaitingListOrder().getAlternativOrderId());
        
        tBulk.addTransaction(ti);
        
        int pos = 0;

        if (super.hasAttribute(request, "positions")) {
            List<Document> positions = request.getList("positions", Document.class);
            for (Document position : positions) {
                // Same rules as in add: 1-based ordinals, itemNo required and existing, employeeId
                // optional but existing when given.
                pos ++;
                WaitingListOrderPosition orderPosition = new WaitingListOrderPosition();
                orderPosition.setClientNo(clientNo);
                orderPosition.setWlistOrderId(null);
                orderPosition.setItemNo(super.getInteger(position, "itemNo"));
                orderPosition.setEmployeeId(super.getInteger(position, "employeeId"));
                orderPosition.setInvisibleToCustomer(super.getBoolean(position, "invisibleToCustomer"));
                orderPosition.setOrdinalPosition(pos);
    
                if (orderPosition.getItemNo() == null) { return "error.waitinglists.update.positions.missingItemNo"; }
                Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, orderPosition.getItemNo()));                
                if (item == null) { return "error.waitinglists.update.positions.unknownItem";  }
    
                if (orderPosition.getEmployeeId() != null) {
                    Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition.getEmployeeId()));                
                    if (employee == null) { return "error.waitinglists.update.positions.unknownEmployee";  }
                }
                
                ti = new TInsert();
                ti.setRow(orderPosition);
                tBulk.addTransaction(ti);
            }
        }
        if (pos == 0) { return "error.waitinglists.update.missingPositions";  }
    
        pos = 0;
        if (super.hasAttribute(request, "timeranges")) {
            List<Document> timeranges = request.getList("timeranges", Document.class);
            for (Document timerange : timeranges) {
                WaitingListTimerange op = new WaitingListTimerange();
                op.setFromTs(super.getDate(timerange, "beginTs"));
                op.setClientNo(clientNo);
                op.setToTs(super.getDate(timerange, "toTs"));
                op.setWlistOrderId(null);
    
                if (op.getFromTs() == null) { return "error.waitinglists.update.missingTimerangeBeginTs";  }
                if (op.getToTs() == null) { return "error.waitinglists.update.missingTimerangeToTs";  }
    
                ti = new TInsert();
                ti.setRow(op);
                tBulk.addTransaction(ti);
                
                pos++;
            }
        }
        // Both positions and time ranges must be non-empty, exactly as in add.
        if (pos == 0) { return "error.waitinglists.update.emptyTimeranges";  }
        
        // customer was checked for null above, so this customer update is always queued on this
        // path.
        if (customer != null) {
            TUpdateCustomer tuCustomer = new TUpdateCustomer();
            try { tuCustomer.setOldRow((Customer) customer.clone());
          } catch (CloneNotSupportedException e) { e.printStackTrace();  return "error.waitinglists.update.couldNotCloneCustomer"; }
            customer.setCustomerCommentTxt(customerCommentTxt);
            tuCustomer.setRow(customer);
            tBulk.addTransaction(tuCustomer);
        }

        try {
            TBulkWaitingList o = (TBulkWaitingList) calDasCalendarInstance.executeAgent(tBulk);

            WaitingListOrder waitinglistOrder = new WaitingListOrder();
            waitinglistOrder.setClientNo(clientNo);
            waitinglistOrder.setWlistOrderId(o.getOrderId());
            super.setString(response, "id", CrsMapper.getWaitinglistOrderKey(waitinglistOrder.getKey()));
            super.setInteger(response, "clientNo", o.getClientNo());
            super.setInteger(response, "waitinglistOrderId", waitinglistOrder.getWlistOrderId());

        } catch (IOException e) {
            e.printStackTrace();
            return "error.waitinglists.update.storeFailed"; 
        }
        
        return null;
    }
    

    
    /**
     * If an id is given, it adds the single matching order document to response. Otherwise it adds
     * one document for every order returned by the list view for this client, with saloonNo handed
     * to the view.
     */
    protected String load(CalDasServlet servlet, IRestResponse restResponse, Document request,  final ArrayList<Document> response) throws IOException
    {

        Integer clientNo = getClientNoFromDoc(request);
        
        CalDasCalendarInstance calDasCalendarInstance = null;
        try { calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo); } catch (IOException ex) {  ex.printStackTrace(); }
        if (calDasCalendarInstance == null) { return "error.noCalInstance"; }

        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) { return "error.waitinglists.load.unknownClient"; }

        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) { return "error.waitinglists.load.unknownClientOption"; }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        // saloonNo is optional. When present it must exist, and it is passed to the list view
        // below.
        if (saloonNo != null) {
            Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
            if (saloon == null) { return "error.waitinglists.load.unknownSaloon"; }
        }

        String id = super.getString(request, "id");
        // With an id, the method returns after one document, and saloonNo only served the
        // existence check above.
        if (id != null) {

            boolean invalidId = true;
            String[] aid = splitId(id);
            if (aid.length == 3 && "wlo".equals(aid[0]) ) invalidId = false;
            
            if (invalidId) { return "error.waitinglists.load.unknownId "; }
            
            Integer wlOrderId;
            try { wlOrderId = Integer.valueOf(aid[2]); } catch (NumberFormatException e) { return "error.waitinglists.load.unknownId "; }
            WaitingListOrder wlOrder = new WaitingListOrder();
            wlOrder.setClientNo(clientNo);
            wlOrder.setWlistOrderId(wlOrderId);
            
            TReadWaitingListOrder ro = new TReadWaitingListOrder();
            ro.setKey(wlOrder);
            
            VRWaitingListOrder vrWLOrder = null;
            try {
                vrWLOrder = (VRWaitingListOrder) calDasCalendarInstance.executeAgent(ro);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (vrWLOrder == null) { return "error.waitinglists.load.unknownWaitinglistOrder"; }
    
            Document doc = new Document();
            String message = createWlOrderDoc(calDasCalendarInstance, vrWLOrder, doc);
            if (message != null) return message;
            response.add(doc);
            return null;
        }

        TViewWaitingListOrders tView = new TViewWaitingListOrders();
        tView.setClientNo(clientNo);
        tView.setClient(false);
        tView.setSaloonNo(saloonNo);
        // executeAgent fills this collector with the listed orders.
        AbstractCrsRestRequest.VRWaitinglistOrders vrWaitinglistOrderResults = new VRWaitinglistOrders();
        try {
            calDasCalendarInstance.executeAgent(tView, vrWaitinglistOrderResults);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        // The first order whose document cannot be built aborts the load. Documents added before
        // it stay in response.
        for (VRWaitingListOrder vrWlOrder : vrWaitinglistOrderResults.getBeans()) {
            Document doc = new Document();
            String message = createWlOrderDoc(calDasCalendarInstance, vrWlOrder, doc);
            if (message != null) return message;
            response.add(doc);
        }            
        

        return null;
    }


    /**
     * Fills doc with the order id, client number, saloon and customer documents, the order id
     * number, an optional alternative order id, the comments, positions and time ranges. It reads
     * the saloon and customer again and returns an "update" error key when either is missing, even
     * when called from load.
     */
    private String createWlOrderDoc(CalDasCalendarInstance calDasCalendarInstance, VRWaitingListOrder vrWlOrder, Document doc)
    {

        
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(vrWlOrder.getWaitingListOrder().getClientNo(), vrWlOrder.getWaitingListOrder().getSaloonNo()));
        if (saloon == null) { return "error.waitinglists.update.unknownSaloon"; }

        Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(vrWlOrder.getWaitingListOrder().getClientNo(), vrWlOrder.getWaitingListOrder().getCustomerId()));
        if (customer == null) { return "error.waitinglists.update.unknownCustomer"; }
        
        super.setString(doc, "id", CrsMapper.getWaitinglistOrderKey(vrWlOrder.getWaitingListOrder().getKey()));
        super.setInteger(doc, "clientNo", vrWlOrder.getWaitingListOrder().getClientNo());



        Document saloonDoc = createSaloonDocument(saloon);
        doc.append("saloon", saloonDoc);

        Document cust = createCustomerDocument(customer);
        doc.append("customer", cust);

        
    
        super.setInteger(doc, "waitinglistOrderId", vrWlOrder.getWaitingListOrder().getWlistOrderId());
        
        // The alternative order id is output only when set, formatted as a plain order key through
        // CrsReferenceMapper.
        if (vrWlOrder.getWaitingListOrder().getAlternativOrderId() != null) {
            Order o = new Order();
            o.setClientNo(vrWlOrder.getWaitingListOrder().getClientNo());
            o.setOrderId(vrWlOrder.getWaitingListOrder().getAlternativOrderId());
            super.setString(doc, "alternativeOrderId", CrsReferenceMapper.getOrderKey(o.getKey()));
        }
        super.setString(doc, "commentTxt", vrWlOrder.getWaitingListOrder().getCommentTxt());
        
        super.setString(doc, "editedByEmployeeTxt", vrWlOrder.getWaitingListOrder().getEditedByEmployeeTxt());
        
        ArrayList<Document> positions = new ArrayList<Document>();
        
        for (VRWaitingListOrderPosition vrOrderPosition : vrWlOrder.getVRWaitingListOrderPositions()) { 
            
            WaitingListOrderPosition orderPosition = vrOrderPosition.getWlOrderPosition();
            Item item = vrOrderPosition.getItem();
            
            Document position = new Document();
            position.append("id", CrsReferenceMapper.getWaitinglistOrderPositionKey(orderPosition.getKey()));
            position.append("orderPositionId", orderPosition.getWlistOrderPositionId());

            // A position whose employee can't be read gets no "employee" entry. The item, in
            // contrast, comes straight from the read view.
            Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(orderPosition.getClientNo(), orderPosition.getEmployeeId()));
            if (employee != null) {
                Document employeeDoc = createEmployeeDocument(employee);
                position.append("employee", employeeDoc);
            }

            Document itemDoc = createItemDocument(item);
            position.append("item", itemDoc);
            
            positions.add(position);
        }
        doc.append("positions", positions);
    
        
        // Time ranges are written with the same "beginTs" and "toTs" names that add and update
        // read from requests.
        ArrayList<Document> timeranges = new ArrayList<Document>();
        for (WaitingListTimerange wlTimerange : vrWlOrder.getWaitingListTimeranges()) {
            Document timerange = new Document();
            timerange.append("wlTimerangeId", wlTimerange.getTimerangeId());
            super.setDate(timerange, "beginTs", wlTimerange.getFromTs());
            super.setDate(timerange, "toTs", wlTimerange.getToTs());
            timeranges.add(timerange);
        }
        doc.append("timeranges", timeranges);

        
        return null;
    }



}
