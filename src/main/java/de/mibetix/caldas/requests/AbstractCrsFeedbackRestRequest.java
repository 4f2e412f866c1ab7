/*
 * Serves order-feedback queries for one saloon of a client by running a view on that client's
 * calendar instance and returning the results as BSON documents. Both methods follow the same
 * path: resolve the calendar instance, check that the client, its client option and the saloon can
 * be read, build a view from request fields, and run it through executeAgent. An anonymous
 * listener collects each streamed result into a local list, and each result is then mapped to a
 * Document. Each method returns null on success, or an error key string, in which case the
 * response document is left untouched.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.OrderFeedback;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.views.SortEntry;
import net.mibetix.crs.views.TViewCalPaginatedOrderFeedbacks;
import net.mibetix.crs.views.TViewOrderFeedbacks;
import net.mibetix.crs.views.VROrderFeedback;
import net.mibetix.crs.views.VRPaginatedOrderFeedbacks;

import org.bson.Document;

public class AbstractCrsFeedbackRestRequest extends AbstractCrsRestRequest {
    
    protected String load(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response) throws IOException {
        Integer clientNo = this.getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            // An IOException here is only printed and leaves the instance null, so it surfaces as
            // the same error key as an unknown client.
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // The client and client option are read only to confirm they exist; their values are not
        // used further.
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.feedback.load.readClient";
        }
        
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.feedback.load.readClientOption";
        }

        // saloonNo is required, while customerId below is optional and passed to the view even
        // when null.
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.feedback.load.missingSaloonNo";
        }
        
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.feedback.load.unknownSaloon";
        }
        
        Integer customerId = super.getInteger(request, "customerId");

        // The view is filtered by client, saloon and customer, and setClient(false) is applied to
        // every view in this class.
        TViewOrderFeedbacks view = new TViewOrderFeedbacks(clientNo);
        view.setSaloonNo(saloonNo);
        view.setCustomerId(customerId);
        view.setClient(false);
        
        final ArrayList<OrderFeedback> orderFeedbacks = new ArrayList<OrderFeedback>();
        // Appends every streamed result to the local list and returns false for each one. The cast
        // assumes every result is an OrderFeedback.
        IAsyncResultListener iAsyncOrderFeedbacks = new IAsyncResultListener() {
            @Override
            public boolean processResult(Serializable s) throws IOException {
                orderFeedbacks.add((OrderFeedback) s);
                return false;
            }
        };

        try {
            // Results reach the listener through processResult, and the list is read only after
            // this call returns.
            calDasCalendarInstance.executeAgent(view, iAsyncOrderFeedbacks);
        }
        catch (IOException e) {
            e.printStackTrace();
            return "error";
        }

        ArrayList<Document> list = new ArrayList<Document>();
        
        // The keys below are the field names the client reads. feedbackTs goes through setDate, so
        // it becomes a UTC string, not a BSON date.
        for (OrderFeedback orderFeedback : orderFeedbacks) {
            Document doc = new Document();
            super.setInteger(doc, "clientNo", orderFeedback.getClientNo());
            super.setInteger(doc, "saloonNo", orderFeedback.getSaloonNo());
            super.setDate(doc, "feedbackTs", orderFeedback.getFeedbackTs());
            super.setInteger(doc, "customerId", orderFeedback.getCustomerId());
            super.setString(doc, "customerFirstNm", orderFeedback.getCustomerFirstNm());
            super.setString(doc, "customerLastNm", orderFeedback.getCustomerLastNm());
            super.setInteger(doc, "feedbackPoints", orderFeedback.getFeedbackPoints());
            super.setInteger(doc, "orderId", orderFeedback.getOrderId());
            super.setString(doc, "feedbackBody", orderFeedback.getFeedbackBody());
            list.add(doc);
        }
        
        // The unpaginated result goes under "response", unlike loadPaginated, which uses "data".
        response.append("response", list);
        
        // Null signals success to the caller.
        return null;
    }

    /**
     * Same checks and error keys as load, plus paging, point filtering, sorting and a date range
     * taken from the request.
     */
    protected String loadPaginated(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response)
            throws IOException {
        Integer clientNo = this.getClientNoFromDoc(request);

        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.feedback.load.readClient";
        }
        
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.feedback.load.readClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.feedback.load.missingSaloonNo";
        }
        
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.feedback.load.unknownSaloon";
        }
        
        
        // Missing or negative row becomes 0.
        int row = 0;
        if (super.getInteger(request, "row") != null)
            row = super.getInteger(request, "row");
        if (row < 0)
            row = 0;

        // rowsPerPage is clamped to the range 0 to 100: a request for 250 becomes 100 and -5
        // becomes 0.
        int rowsPerPage = 0;
        if (super.getInteger(request, "rowsPerPage") != null)
            rowsPerPage = super.getInteger(request, "rowsPerPage");
        if (rowsPerPage < 0)
            rowsPerPage = 0;
        if (rowsPerPage > 100)
            rowsPerPage = 100;

    
        // All five point values are included unless the request sends a "points" list, which
        // replaces them entirely; an empty list yields an empty array.
        int[] points = new int[] { 1, 2, 3, 4, 5 };
        if (super.getList(request, "points", Integer.class) != null) {
            List<Integer> list = super.getList(request, "points", Integer.class);
            points = new int[list.size()];
            for (int i = 0; i < points.length; i++) {
                points[i] = list.get(i);
            }
        }

        // Each sortBy entry is an object with columnNm and sort. The client column name is kept as
        // the cache column, and the database column is set only for the four names handled below;
        // any other name leaves it unset.
        ArrayList<SortEntry> sortList = new ArrayList<SortEntry>();
        if (super.getList(request, "sortBy", Document.class) != null) {
            List<Document> list = super.getList(request, "sortBy", Document.class);
            for (int i = 0; i < list.size(); i++) {
                Document entry = list.get(i);
                SortEntry se = new SortEntry();
                String colNm = this.getString(entry, "columnNm");
                se.setCacheColumnNm(this.getString(entry, "columnNm"));
                if ("feedbackTs".equals(colNm)) {
                    se.setDbColumnNm("feedback_ts");
                }
                else if ("feedbackPoints".equals(colNm)) {
                    se.setDbColumnNm("feedback_points");
                }
                else if ("feedbackBody".equals(colNm)) {
                    se.setDbColumnNm("feedback_body");
                }
                else if ("customerId".equals(colNm)) {
                    // Sorting by customerId uses the customer name columns: first name here, then
                    // a second entry for last name added below.
                    se.setDbColumnNm("customer_first_nm");
                }
    
                // The sort value is matched case-insensitively, so "DESC" gives SORT_DESC;
                // anything else leaves sortType at 0.
                String sort = this.getString(entry, "sort");
                int sortType = 0;
                if ("asc".equalsIgnoreCase(sort)) {
                    sortType = SortEntry.SORT_ASC;
                }
                else if ("desc".equalsIgnoreCase(sort)) {
                    sortType = SortEntry.SORT_DESC;
                }
                se.setSortOrder(sortType);
    
                // Entries are kept only when their order is SORT_ASC or SORT_DESC. For example,
                // {columnNm: "customerId", sort: "asc"} adds customer_first_nm asc followed by
                // customer_last_nm asc, and the second entry has no cache column name.
                if (sortType == SortEntry.SORT_ASC || sortType == SortEntry.SORT_DESC) {
                    sortList.add(se);
                    if ("customerId".equals(colNm)) {
                        SortEntry se2 = new SortEntry();
                        se2.setDbColumnNm("customer_last_nm");
                        se2.setSortOrder(se.getSortOrder());
                        sortList.add(se2);
                    }
                }
            }
        }

        // Either bound is null when absent or when it does not parse as the setDate string form.
        Date from = super.getDate(request, "from");
        Date to = super.getDate(request, "to");

        // Clamped paging values, points, dates and sort entries all go into the view's
        // constructor.
        TViewCalPaginatedOrderFeedbacks view = new TViewCalPaginatedOrderFeedbacks(clientNo, saloonNo, points, from, to, row, rowsPerPage, sortList);
        view.setClient(false);
        
        final AtomicReference<VRPaginatedOrderFeedbacks> pages = new AtomicReference<VRPaginatedOrderFeedbacks>();
        final ArrayList<VROrderFeedback> orderFeedbacks = new ArrayList<VROrderFeedback>();
        // Results are told apart by type: one VRPaginatedOrderFeedbacks carrying the paging
        // totals, stored in the reference (a later one would replace it), and any number of
        // VROrderFeedback rows. The listener returns false for both and true for any other type.
        IAsyncResultListener iAsyncOrderFeedbacks = new IAsyncResultListener() {
            @Override
            public boolean processResult(Serializable s) throws IOException {
                if (s instanceof VRPaginatedOrderFeedbacks) {
                    pages.set((VRPaginatedOrderFeedbacks) s);
                    return false;
                }
                else if (s instanceof VROrderFeedback) {
                    orderFeedbacks.add((VROrderFeedback) s);
                    return false;
                }
                return true;
            }
        };

        try {
            calDasCalendarInstance.executeAgent(view, iAsyncOrderFeedbacks);
        }
        catch (IOException e) {
            e.printStackTrace();
            return "error";
        }

        ArrayList<Document> list = new ArrayList<Document>();
        
        // Each row wraps an OrderFeedback. It is mapped as in load, with one extra field,
        // feedbackMail.
        for (VROrderFeedback vr : orderFeedbacks) {
            OrderFeedback orderFeedback = vr.getOrderFeedback();
            Document doc = new Document();
            super.setInteger(doc, "clientNo", orderFeedback.getClientNo());
            super.setInteger(doc, "saloonNo", orderFeedback.getSaloonNo());
            super.setDate(doc, "feedbackTs", orderFeedback.getFeedbackTs());
            super.setInteger(doc, "customerId", orderFeedback.getCustomerId());
            super.setString(doc, "customerFirstNm", orderFeedback.getCustomerFirstNm());
            super.setString(doc, "customerLastNm", orderFeedback.getCustomerLastNm());
            super.setInteger(doc, "feedbackPoints", orderFeedback.getFeedbackPoints());
            super.setInteger(doc, "orderId", orderFeedback.getOrderId());
            super.setString(doc, "feedbackBody", orderFeedback.getFeedbackBody());
            // Utils.isTrue turns the feedbackReverse value into a plain boolean for the
            // feedbackMail field.
            super.setBoolean(doc, "feedbackMail", Utils.isTrue(orderFeedback.getFeedbackReverse()));
            list.add(doc);
        }
        
        response.append("data", list);
        // The paging values come from the summary result, not from the request, so they reflect
        // what the view actually applied and counted.
        response.append("row", pages.get().getRow());
        response.append("rowsPerPage", pages.get().getRowsPerPage());
        response.append("totalRows", pages.get().getTotalRow());
        
        return null;
    }

}
