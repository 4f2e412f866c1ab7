/*
 * Serves employee requests against one client's calendar: it lists employees, open orders and
 * notes, records and changes manual work times, notes and saloon rules, and stores, deletes and
 * ends the contracts of employees. Every handler reads the client number from the request and gets
 * that client's calendar instance from the servlet. It then checks that the client exists and,
 * depending on the handler, the client options, the employee and the saloon. It then builds a bean
 * or transaction and runs it through executeAgent on the instance. Handlers report success by
 * returning null, after writing any result into the response, and failure by returning an error
 * key that names the operation and the failing step. The manual work time handlers take one of two
 * paths chosen by historyMode: per-day service-time rows keyed by client, employee, saloon and
 * day, or work-day records tied to a history employee id, whose ownership isOwnWorkRecord checks
 * before an update or delete.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.CalendarUtils;
import de.mibetix.caldas.api.CalResource;
import de.mibetix.caldas.crs.CrsMapper;
import de.mibetix.caldas.crs.CrsResourceMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.HistEmployee;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.views.TBulkDeleteEmployee;
import net.mibetix.crs.views.TBulkEndEmployeeContracts;
import net.mibetix.crs.views.TBulkStoreEmployee;
import net.mibetix.crs.views.TBulkStoreWorkDayEmployee;
import net.mibetix.crs.views.TReadHistEmployeeIdByEmployeeId;
import net.mibetix.crs.views.TViewEmployeeOnlineNames;
import net.mibetix.crs.views.TViewEmployeeOpenOrders;

import org.bson.Document;

/**
 * The class has no fields. Each handler works only on its arguments and on the calendar instance
 * it looks up, and uses inherited helpers to read request attributes and write response
 * attributes.
 */
public class AbstractCrsEmployeesRestRequest extends AbstractCrsRestRequest {

    /**
     * Decides whether a work-day record belongs to the given employee of the given client. The
     * record's client number must match; then the history employee row the record points to is
     * read with a keyed TRead, and its employeeId must equal employeeId. A missing history row, or
     * any exception while reading, counts as not owned, so callers refuse the request. Example: a
     * record of client 7 with histEmployeeId 12, whose history row has employeeId 3, is owned for
     * (7, 3) but not for (7, 4) or (8, 3).
     */
    private boolean isOwnWorkRecord(final CalDasCalendarInstance calDasCalendarInstance, final Integer clientNo, final Integer employeeId, final WorkDayEmployeeRecord wder) {
        // clientNo.equals yields false when the record's client number is null. This check runs
        // first, so a record of another client never causes a read.
        if (!clientNo.equals(wder.getClientNo())) {
            return false;
        }
        try {
            HistEmployee histEmployee = new HistEmployee();
            histEmployee.setClientNo(clientNo);
            histEmployee.setHistEmployeeId(wder.getHistEmployeeId());
            TRead tr = new TRead();
            tr.setClient(false);
            tr.setRow(histEmployee);
            // Only the client number and the history employee id are filled in before the bean is
            // used as both row and key.
            tr.setKey(histEmployee);
            HistEmployee existingHistEmployee = (HistEmployee) calDasCalendarInstance.executeAgent(tr);
            // A null result means no history row was found for that id, which is treated the same
            // as a row of a different employee.
            return existingHistEmployee != null && employeeId.equals(existingHistEmployee.getEmployeeId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists the employees available in one saloon from a given date. It checks the client, the
     * client options and the saloon, turns dateFrom into an integer day and keeps each calendar
     * resource of the saloon for which availableFrom returns true. The response gets an
     * "employees" array of documents with employeeId and employeeNm.
     */
    protected String load(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        // A failure to get the instance is only printed; the null check right after turns it into
        // error.noCalInstance. Every handler below follows the same pattern.
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        // The client and the client options are only checked for existence here; their values are
        // not used further in this method.
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.load.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.load.readClientOption");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.load.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.load.missingSaloon");
        }
        Date dateFrom = super.getDate(request, "dateFrom");
        if (dateFrom == null) {
            return ("error.employees.load.missingDateFrom");
        }
        try {
            // The date is reduced to its day with stripTime before getIntegerDay, so the
            // availability check uses a whole day rather than a timestamp.
            Date dt = DateUtils.stripTime(dateFrom);
            ArrayList<Document> empls = new ArrayList<>();
            Integer calDt = CalendarUtils.getIntegerDay(dt);
            // The empty list is replaced by the saloon's resources. A TransactException from
            // getCalResources ends the method with error.employees.load.failed.
            ArrayList<CalResource> calResources = new ArrayList<CalResource>();
            try {
                calResources = calDasCalendarInstance.getCalResources(saloonNo);
            } catch (TransactException e) {
                e.printStackTrace();
                return ("error.employees.load.failed");
            }
            for (CalResource calResource : calResources) {
                // Resources that are not available from calDt on are left out without any error.
                boolean available = calDasCalendarInstance.availableFrom(saloonNo, calResource, calDt);
                if (available) {
                    Document employee = new Document();
                    // The employee id is derived from the calendar resource through
                    // CrsResourceMapper. The name is the resource name and is not read from an
                    // Employee row.
                    super.setInteger(employee, "employeeId", CrsResourceMapper.getEmployeeIdFromResource(calResource));
                    super.setString(employee, "employeeNm", calResource.getName());
                    empls.add(employee);
                }
            }
            // The list is appended even when it is empty, so a successful response carries the
            // "employees" key.
            response.append("employees", empls);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return ("error.employees.load.failed");
        }
    }

    /**
     * Collects the open orders of one employee. It runs the TViewEmployeeOpenOrders view with an
     * OrderCache, which receives the matching Order beans. Each order becomes a document holding
     * the order's id, client, order and saloon numbers, begin and end time, a nested saloon
     * document and a nested customer document, and is added to the list the caller passes in.
     */
    protected String loadOpenOrders(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final ArrayList<Document> response)
            throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        // Client and options are only checked for existence, as in load.
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.loadOpenOrders.unknownClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.loadOpenOrders.unknownClientOption");
        }
        // Only the employee id is needed by the view; no Employee row is read.
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.loadOpenOrders.missingEmployeeId");
        }

        TViewEmployeeOpenOrders viewEmployeeOpenOrders = new TViewEmployeeOpenOrders();
        viewEmployeeOpenOrders.setClientNo(clientNo);
        viewEmployeeOpenOrders.setEmployeeId(employeeId);

        // OrderCache is the receiver handed to the view. Its getBeans() supplies the orders
        // iterated below.
        AbstractCrsRestRequest.OrderCache orderCache = new AbstractCrsRestRequest.OrderCache();
        try {
            // An IOException from the view returns failed before any document is built.
            calDasCalendarInstance.executeAgent(viewEmployeeOpenOrders, orderCache);
        } catch (IOException e) {
            e.printStackTrace();
            return ("error.employees.loadOpenOrders.failed");
        }
        for (Order order : orderCache.getBeans()) {
            Document doc = new Document();
            // The id comes from the order key through CrsMapper.getAbsentOrderKey, not from the
            // plain order id.
            super.setString(doc, "id", CrsMapper.getAbsentOrderKey(order.getKey()));
            super.setInteger(doc, "clientNo", order.getClientNo());
            super.setInteger(doc, "orderId", order.getOrderId());
            super.setInteger(doc, "saloonNo", order.getSaloonNo());
            super.setDate(doc, "beginTs", order.getBeginTs());
            super.setDate(doc, "endTs", order.getEndTs());
            // The saloon is read for each order. An order whose saloon row is missing ends the
            // whole call with unknownSaloon, and the documents added before it stay in response.
            Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(order.getClientNo(), order.getSaloonNo()));
            if (saloon == null) {
                return ("error.employees.loadOpenOrders.unknownSaloon");
            }
            Document saloonDoc = createSaloonDocument(saloon);
            doc.append("saloon", saloonDoc);
            super.setInteger(doc, "customerId", order.getCustomerId());
            // The customer is read with the request's clientNo. A missing customer row ends the
            // loop with unknownCustomer in the same way.
            Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, order.getCustomerId()));
            if (customer == null) {
                return ("error.employees.loadOpenOrders.unknownCustomer");
            }
            Document customerDoc = createCustomerDocument(customer);
            doc.append("customer", customerDoc);
            response.add(doc);
        }
        return null;
    }

    /**
     * Records manual work time for an employee in a saloon on the day of "date". Without
     * historyMode it inserts an EmployeeSaloonServiceTime row and echoes the stored row into the
     * response. With historyMode it finds the history employee valid on that date and stores a
     * WorkDayEmployeeRecord, running from the begin time to the begin time plus the duration,
     * through TBulkStoreWorkDayEmployee, with an empty response. An absent entry in history mode
     * is accepted, but nothing is stored.
     */
    protected String addManualWorkTime(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.addManualWorkTime.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.addManualWorkTime.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.addManualWorkTime.missingEmployeeId");
        }
        // The employee and the saloon must exist, although the bean below is built from the ids
        // alone.
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.addManualWorkTime.readEmployee");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.addManualWorkTime.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.addManualWorkTime.readSaloon");
        }
        // "date" carries both the day and the start time of the entry.
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.addManualWorkTime.missingDate");
        }
        // The integer day is taken from the full timestamp, and the same timestamp is kept as
        // beginTs.
        Integer day = CalendarUtils.getIntegerDay(beginTs);
        // duration is in milliseconds and may be missing. isAbsent and historyMode default to
        // false, and utilization may be null.
        Long durationMillis = super.getLong(request, "duration");
        Boolean absent = super.getBoolean(request, "isAbsent", false);
        Boolean historyMode = super.getBoolean(request, "historyMode", false);
        Integer utilization = super.getInteger(request, "utilization");
        EmployeeSaloonServiceTime bean = new EmployeeSaloonServiceTime();
        bean.setClientNo(clientNo);
        bean.setEmployeeId(employeeId);
        bean.setSaloonNo(saloonNo);
        bean.setDay(day);
        bean.setAbsent(absent);
        bean.setBeginTs(beginTs);
        bean.setDurationMillis(durationMillis);
        bean.setUtilization(utilization);
        // A duration is required only for an entry that is not absent. absent=true with no
        // duration passes, and absent=false with no duration returns missingDuration.
        if (!Utils.isTrue(bean.getAbsent()) && bean.getDurationMillis() == null) {
            return ("error.employees.addManualWorkTime.missingDuration");
        }
        // The history path writes work-day records against a history employee instead of
        // service-time rows.
        if (historyMode == true) {
            if (Utils.isTrue(bean.getAbsent())) {
                // Absent entries are not recorded in history mode; the call succeeds and leaves
                // the response empty.
                return (null);
            } else {
                // The history employee id for this employee on beginTs comes from
                // TReadHistEmployeeIdByEmployeeId. Exceptions are printed and leave the id null,
                // which returns histEmployeeIdNotFound.
                Integer histEmployeeId = null;
                try {
                    TReadHistEmployeeIdByEmployeeId read = new TReadHistEmployeeIdByEmployeeId();
                    read.setClientNo(clientNo);
                    read.setDay(beginTs);
                    read.setEmployeeId(employeeId);
                    histEmployeeId = (Integer) calDasCalendarInstance.executeAgent(read);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (histEmployeeId == null) {
                    return ("error.employees.addManualWorkTime.histEmployeeIdNotFound");
                }
                // The id found is confirmed by reading the HistEmployee row itself; a missing row
                // returns unknownHistEmployee.
                HistEmployee histEmployee = new HistEmployee();
                histEmployee.setClientNo(clientNo);
                histEmployee.setHistEmployeeId(histEmployeeId);
                TRead tr = new TRead();
                tr.setClient(false);
                tr.setRow(histEmployee);
                tr.setKey(histEmployee);
                HistEmployee existingHistEmployee = null;
                try {
                    existingHistEmployee = (HistEmployee)calDasCalendarInstance.executeAgent(tr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (existingHistEmployee == null) {
                    return ("error.employees.addManualWorkTime.unknownHistEmployee");
                }
                WorkDayEmployeeRecord workRecord = new WorkDayEmployeeRecord();
                workRecord = new WorkDayEmployeeRecord();
                // dayTs is beginTs with its time stripped. fromTs is beginTs, and toTs is
                // CalendarUtils.add of beginTs and durationMillis; for example, a start at 09:00
                // with a duration of 5400000 ms (90 minutes) gives 10:30.
                workRecord.setClientNo(clientNo);
                workRecord.setSaloonNo(saloonNo);
                workRecord.setHistEmployeeId(histEmployeeId);
                workRecord.setDayTs(DateUtils.stripTime(beginTs));
                workRecord.setRecordType(0);
                workRecord.setFromTs(beginTs);
                // durationMillis cannot be null here: absent is false on this branch, so the check
                // above already required a duration.
                workRecord.setToTs(CalendarUtils.add(beginTs, durationMillis));
                // No toBeDeleted record is set, unlike in updateManualWorkTime, so the bulk only
                // adds the new record for this client, day and employee.
                TBulkStoreWorkDayEmployee t = new TBulkStoreWorkDayEmployee();
                t.getNewWorkDayEmployeeRecords().add(workRecord);
                t.setMode(0);
                t.setClientNo(workRecord.getClientNo());
                t.setDay(workRecord.getDayTs());
                t.setEmployeeId(bean.getEmployeeId());
                try {
                    calDasCalendarInstance.executeAgent(t);
                    // Success in history mode returns null without writing anything into the
                    // response.
                    return (null);
                } catch (IOException e) {
                    e.printStackTrace();
                    return ("error.employees.addManualWorkTime.storeFailed");
                }
            }
        } else {
            // Non-history path: the bean is inserted as a new row. The row returned by the agent,
            // not the request bean, is echoed, so the response shows what was stored.
            TInsert t = new TInsert();
            t.setRow(bean);
            EmployeeSaloonServiceTime o = null;
            try {
                o = (EmployeeSaloonServiceTime) calDasCalendarInstance.executeAgent(t);
            } catch (IOException e) {
                // An IOException is only printed; o stays null and the method returns storeFailed.
                e.printStackTrace();
            }
            if (o != null) {
                // Fields are echoed under the bean's names, so the response uses durationMillis
                // and absent where the request used duration and isAbsent.
                super.setInteger(response, "clientNo", o.getClientNo());
                super.setInteger(response, "employeeId", o.getEmployeeId());
                super.setInteger(response, "saloonNo", o.getSaloonNo());
                super.setInteger(response, "day", o.getDay());
                super.setBoolean(response, "absent", o.getAbsent());
                super.setDate(response, "beginTs", o.getBeginTs());
                super.setLong(response, "durationMillis", o.getDurationMillis());
                super.setInteger(response, "utilization", o.getUtilization());
                return (null);
            }
            return ("error.employees.addManualWorkTime.storeFailed");
        }
    }

    /**
     * Sets an employee's login name and, when one is given, a new password. The current row is
     * cloned as the old row of a TUpdate before any change, and the login name is then
     * overwritten. A supplied password is stored only as its sha256Base64 digest. On success the
     * response gets the employeeId, employeeNo and employeeNm of the updated row.
     */
    protected String updateLogin(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.updateLogin.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.updateLogin.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.updateLogin.missingEmployeeId");
        }
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.updateLogin.readEmployee");
        }
        // The login name is required. The password is optional; without it the stored password
        // fields keep their values.
        String employeeLoginNm = super.getString(request, "employeeLoginNm");
        if (employeeLoginNm == null) {
            return ("error.employees.updateLogin.employeeLoginNm");
        }
        String employeeLoginPwd = super.getString(request, "employeeLoginPwd");
        TUpdate tu = new TUpdate();
        try {
            // The clone must be taken before the setters below run, because they change this same
            // employee object; without it the old row and the new row would be identical.
            tu.setOldRow((Employee) employee.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return ("error.employees.updateLogin.cloneBean");
        }
        employee.setEmployeeLoginNm(employeeLoginNm);
        if (employeeLoginPwd != null) {
            String employeeLoginPwdMd5;
            try {
                // The digest from sha256Base64 goes into the employeeLoginPwdMd5 field. Any
                // exception while hashing returns shaCodec before anything is written.
                employeeLoginPwdMd5 = super.sha256Base64(employeeLoginPwd);
            } catch (Exception e) {
                e.printStackTrace();
                return ("error.employees.updateLogin.shaCodec");
            }
            // The plain password field is set to null, so only the digest goes into the update.
            employee.setEmployeeLoginPwd(null);
            employee.setEmployeeLoginPwdMd5(employeeLoginPwdMd5);
        }
        tu.setRow(employee);
        Employee bean = null;
        try {
            // Any exception from the update is printed and leaves bean null, which returns
            // storeFailed.
            bean = (Employee) calDasCalendarInstance.executeAgent(tu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null) {
            super.setInteger(response, "employeeId", bean.getEmployeeId());
            super.setInteger(response, "employeeNo", bean.getEmployeeNo());
            super.setString(response, "employeeNm", bean.getEmployeeNm());
            return (null);
        }
        return ("error.employees.updateLogin.storeFailed");
    }

    /**
     * Changes a manual work time. With historyMode it replaces the work-day record named by
     * employeeWorkRecordId with one built from date and duration; a single
     * TBulkStoreWorkDayEmployee deletes the old record and, unless isAbsent is true, adds the new
     * one. Without historyMode it reads the service-time row for client, employee, saloon and the
     * day of "date", applies the changes and writes the row back with TUpdate. The stored row is
     * echoed.
     */
    protected String updateManualWorkTime(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response)
            throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.updateManualWorkTime.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.updateManualWorkTime.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.updateManualWorkTime.missingEmployeeId");
        }
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.updateManualWorkTime.readEmployee");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.updateManualWorkTime.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.updateManualWorkTime.readSaloon");
        }
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.updateManualWorkTime.missingDate");
        }
        // The integer day is computed for both paths, but only the non-history key uses it.
        Boolean historyMode = super.getBoolean(request, "historyMode", false);
        Integer day = CalendarUtils.getIntegerDay(beginTs);

        if (historyMode == true) {
            Boolean absent = super.getBoolean(request, "isAbsent", false);
            // In history mode a duration is required even for an absent entry, unlike on the
            // non-history path.
            Long durationMillis = super.getLong(request, "duration");
            if (durationMillis == null) {
                return ("error.employees.updateManualWorkTime.missingDuration");
            }
            String employeeWorkRecordId = super.getString(request, "employeeWorkRecordId");
            if (employeeWorkRecordId == null) {
                return ("error.employees.updateManualWorkTime.missingEmployeeWorkRecordId");
            }
            WorkDayEmployeeRecord wderKey = new WorkDayEmployeeRecord();
            // employeeWorkRecordId splits into five parts: the tag "ewr", the client number, the
            // day as epoch milliseconds, the history employee id and the work record id. For
            // example, parts ewr, 7, the day's milliseconds, 12 and 3 give a key for client 7,
            // history employee 12 and record 3 on that day.
            String[] ids = super.splitId(employeeWorkRecordId);
            if (ids.length == 5) {
                if (!"ewr".equals(ids[0])) {
                    return ("error.employees.updateManualWorkTime.noEmployeeWorkRecord");
                }
                wderKey.setClientNo(Integer.valueOf(ids[1]));
                wderKey.setDayTs(new Date(Long.valueOf(ids[2])));
                wderKey.setHistEmployeeId(Integer.valueOf(ids[3]));
                wderKey.setWorkRecordId(Integer.valueOf(ids[4]));
            }
            TRead tr = new TRead();
            tr.setClient(false);
            tr.setRow(wderKey);
            tr.setKey(wderKey);
            WorkDayEmployeeRecord wderOld = null;
            try {
                // The stored record is read by that key; an exception during the read returns
                // readFailed.
                wderOld = (WorkDayEmployeeRecord)calDasCalendarInstance.executeAgent(tr);
            } catch (Exception e) {
                e.printStackTrace();
                return ("error.employees.updateManualWorkTime.readFailed");
            }
            // Besides existing, the record must belong to this client and employee according to
            // isOwnWorkRecord. An id that points to another employee's record is refused with
            // missingEmployeeWorkRecord.
            if (wderOld == null || !isOwnWorkRecord(calDasCalendarInstance, clientNo, employeeId, wderOld)) {
                return ("error.employees.updateManualWorkTime.missingEmployeeWorkRecord");
            }
            WorkDayEmployeeRecord workRecord = new WorkDayEmployeeRecord();
            workRecord = new WorkDayEmployeeRecord();
            workRecord.setClientNo(clientNo);
            workRecord.setSaloonNo(saloonNo);
            // The replacement keeps the old record's history employee id, while saloon, day and
            // times come from the request. For example, a date at 14:00 with a duration of 3600000
            // ms gives a record from 14:00 to 15:00 on that day.
            workRecord.setHistEmployeeId(wderOld.getHistEmployeeId());
            workRecord.setDayTs(DateUtils.stripTime(beginTs));
            workRecord.setRecordType(0);
            workRecord.setFromTs(beginTs);
            workRecord.setToTs(CalendarUtils.add(beginTs, durationMillis));
            TBulkStoreWorkDayEmployee t = new TBulkStoreWorkDayEmployee();
            // An absent entry adds no new record, so the bulk only deletes the old one; this is
            // how a history-mode work time becomes an absence.
            if (!absent.booleanValue()) {
                t.getNewWorkDayEmployeeRecords().add(workRecord);
            }
            // The old record is passed as toBeDeleted on both the absent and the present branch,
            // so the new record replaces it rather than being added beside it.
            t.setToBeDeleted(wderOld);
            t.setMode(0);
            t.setClientNo(workRecord.getClientNo());
            t.setDay(workRecord.getDayTs());
            t.setEmployeeId(employeeId);
            try {
                calDasCalendarInstance.executeAgent(t);
                // Success in history mode leaves the response empty.
                return (null);
            } catch (IOException e) {
                e.printStackTrace();
                return ("error.employees.updateManualWorkTime.storeFailed");
            }
        } else {
            // Non-history path: the row is found by the same four fields that addManualWorkTime
            // sets (client, employee, saloon and integer day), so a row must have been added for
            // the day of "date".
            EmployeeSaloonServiceTime key = new EmployeeSaloonServiceTime();
            key.setClientNo(clientNo);
            key.setEmployeeId(employeeId);
            key.setSaloonNo(saloonNo);
            key.setDay(day);
            EmployeeSaloonServiceTime bean = calDasCalendarInstance.readEmployeeSaloonServiceTime(key);
            if (bean != null) {
                TUpdate t = new TUpdate();
                try {
                    // The old row is cloned before the setters run, because they change the object
                    // that becomes the new row. A clone failure is rethrown as IOException instead
                    // of being returned as an error key.
                    t.setOldRow((EmployeeSaloonServiceTime) bean.clone());
                } catch (CloneNotSupportedException e) {
                    throw new IOException(e);
                }
                // beginTs is overwritten with "date" on every update.
                bean.setBeginTs(beginTs);
                // duration, isAbsent and utilization are changed only when their attribute is
                // present, so a request can change any one of them alone.
                if (super.hasAttribute(request, "duration")) {
                    Long durationMillis = super.getLong(request, "duration");
                    bean.setDurationMillis(durationMillis);
                }
                if (super.hasAttribute(request, "isAbsent")) {
                    Boolean absent = super.getBoolean(request, "isAbsent", false);
                    bean.setAbsent(absent);
                }
                if (super.hasAttribute(request, "utilization")) {
                    Integer utilization = super.getInteger(request, "utilization");
                    bean.setUtilization(utilization);
                }
                // The add rule is checked again on the merged row. For example, setting isAbsent
                // to false on a row stored without a duration, with no duration in the request,
                // returns missingDuration.
                if (!Utils.isTrue(bean.getAbsent()) && bean.getDurationMillis() == null) {
                    return ("error.employees.updateManualWorkTime.missingDuration");
                }
                t.setRow(bean);
                EmployeeSaloonServiceTime o = null;
                try {
                    o = (EmployeeSaloonServiceTime) calDasCalendarInstance.executeAgent(t);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (o != null) {
                    super.setInteger(response, "clientNo", o.getClientNo());
                    super.setInteger(response, "employeeId", o.getEmployeeId());
                    super.setInteger(response, "saloonNo", o.getSaloonNo());
                    super.setInteger(response, "day", o.getDay());
                    super.setBoolean(response, "absent", o.getAbsent());
                    super.setDate(response, "beginTs", o.getBeginTs());
                    super.setLong(response, "durationMillis", o.getDurationMillis());
                    super.setInteger(response, "utilization", o.getUtilization());
                    return (null);
                }
                return ("error.employees.updateManualWorkTime.storeFailed");
            }
            // No service-time row exists for that day, so the update ends with readFailed.
            return ("error.employees.updateManualWorkTime.readFailed");
        }
    }

    /**
     * Removes a manual work time. With historyMode it reads the work-day record named by
     * employeeWorkRecordId, checks ownership with isOwnWorkRecord and deletes it with a TDelete
     * keyed by the row read back; the response stays empty. Without historyMode it deletes the
     * service-time row for client, employee, saloon and the day of "date" and echoes the row the
     * delete returns.
     */
    protected String deleteManualWorkTime(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response)
            throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.deleteManualWorkTime.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.deleteManualWorkTime.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.deleteManualWorkTime.missingEmployeeId");
        }
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.deleteManualWorkTime.readEmployee");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.deleteManualWorkTime.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.deleteManualWorkTime.readSaloon");
        }
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.deleteManualWorkTime.missingDate");
        }
        // historyMode defaults to false, which selects the service-time path.
        Boolean historyMode = super.getBoolean(request, "historyMode", false);
        Integer day = CalendarUtils.getIntegerDay(beginTs);

        if (historyMode == true) {
            String employeeWorkRecordId = super.getString(request, "employeeWorkRecordId");
            if (employeeWorkRecordId == null) {
                return ("error.employees.updateManualWorkTime.missingEmployeeWorkRecordId");
            }
            WorkDayEmployeeRecord wderKey = new WorkDayEmployeeRecord();
            // The id has the same five-part layout as in updateManualWorkTime.
            String[] ids = super.splitId(employeeWorkRecordId);
            if (ids.length == 5) {
                if (!"ewr".equals(ids[0])) {
                    return ("error.employees.updateManualWorkTime.noEmployeeWorkRecord");
                }
                wderKey.setClientNo(Integer.valueOf(ids[1]));
                wderKey.setDayTs(new Date(Long.valueOf(ids[2])));
                wderKey.setHistEmployeeId(Integer.valueOf(ids[3]));
                wderKey.setWorkRecordId(Integer.valueOf(ids[4]));
            }
            // The full row, as Pauses/remove reads it: the delete's modify event needs its recordType.
            TRead tr = new TRead();
            tr.setClient(false);
            tr.setRow(wderKey);
            tr.setKey(wderKey);
            // Exceptions from either the read or the delete return storeFailed, while a missing
            // record or one owned by another employee returns readFailed.
            try {
                WorkDayEmployeeRecord toDelete = (WorkDayEmployeeRecord) calDasCalendarInstance.executeAgent(tr);
                if (toDelete == null || !isOwnWorkRecord(calDasCalendarInstance, clientNo, employeeId, toDelete)) {
                    return ("error.employees.deleteManualWorkTime.readFailed");
                }
                TDelete t = new TDelete();
                t.setKey(toDelete);
                calDasCalendarInstance.executeAgent(t);
                return (null);
            } catch (Exception e) {
                e.printStackTrace();
                return ("error.employees.deleteManualWorkTime.storeFailed");
            }
        } else {
            EmployeeSaloonServiceTime key = new EmployeeSaloonServiceTime();
            key.setClientNo(clientNo);
            key.setEmployeeId(employeeId);
            key.setSaloonNo(saloonNo);
            key.setDay(day);
            // The row is read first only to confirm that it exists; the delete itself uses key,
            // which holds only the four key fields.
            EmployeeSaloonServiceTime bean = calDasCalendarInstance.readEmployeeSaloonServiceTime(key);
            if (bean != null) {
                TDelete t = new TDelete();
                t.setKey(key);
                EmployeeSaloonServiceTime o = null;
                try {
                    o = (EmployeeSaloonServiceTime) calDasCalendarInstance.executeAgent(t);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null result from the delete, like an IOException, returns storeFailed.
                if (o != null) {
                    super.setInteger(response, "clientNo", o.getClientNo());
                    super.setInteger(response, "employeeId", o.getEmployeeId());
                    super.setInteger(response, "saloonNo", o.getSaloonNo());
                    super.setInteger(response, "day", o.getDay());
                    super.setBoolean(response, "absent", o.getAbsent());
                    super.setDate(response, "beginTs", o.getBeginTs());
                    super.setLong(response, "durationMillis", o.getDurationMillis());
                    super.setInteger(response, "utilization", o.getUtilization());
                    return (null);
                }
                return ("error.employees.deleteManualWorkTime.storeFailed");
            }
            return ("error.employees.deleteManualWorkTime.readFailed");
        }
    }

    /**
     * Inserts a note for an employee in a saloon on one day. The date is cut to its day with
     * CalendarUtils.getDay, so the note is keyed by client, employee, saloon and day, the same key
     * that updateNote, deleteNote and loadNote build. The response echoes the inserted row as
     * date, message and read.
     */
    protected String addNote(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.addNote.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.addNote.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.addNote.missingEmployeeId");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.addNote.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.addNote.readSaloon");
        }
        // Any time on the day is accepted, because it is cut to the day below.
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.addNote.missingDate");
        }
        String commentTxt = super.getString(request, "message");
        if (commentTxt == null) {
            return ("error.employees.addNote.missingMessage");
        }
        // read is optional and defaults to false.
        Boolean readFlag = super.getBoolean(request, "read", false);
        if (readFlag == null) {
            return ("error.employees.addNote.missingRead");
        }
        // Cutting to the day here lets the other three note handlers find the row from any time on
        // the same date.
        beginTs = CalendarUtils.getDay(beginTs);
        EmployeeSaloonNote bean = new EmployeeSaloonNote();
        bean.setClientNo(clientNo);
        bean.setEmployeeId(employeeId);
        bean.setSaloonNo(saloonNo);
        bean.setBeginTs(beginTs);
        bean.setCommentTxt(commentTxt);
        bean.setReadFlag(readFlag);
        // An insert that throws IOException or returns null gives storeFailed.
        TInsert t = new TInsert();
        t.setRow(bean);
        EmployeeSaloonNote o = null;
        try {
            o = (EmployeeSaloonNote) calDasCalendarInstance.executeAgent(t);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (o != null) {
            super.setInteger(response, "clientNo", o.getClientNo());
            super.setInteger(response, "employeeId", o.getEmployeeId());
            super.setInteger(response, "saloonNo", o.getSaloonNo());
            super.setDate(response, "date", o.getBeginTs());
            super.setString(response, "message", o.getCommentTxt());
            super.setBoolean(response, "read", o.getReadFlag());
            return (null);
        }
        return ("error.employees.addNote.storeFailed");
    }

    /**
     * Applies a batch of employee saloon rule changes in one TBulk. Each entry of the "rules"
     * array holds a "method" and a "rule" document. The rule is converted to an EmployeeSaloonRule
     * and must carry the request's client, saloon and employee numbers; it is then added to the
     * bulk as an insert for "add", an update for "mod" or a delete for "del". An invalid entry
     * returns an error before the bulk is run. The response is not written.
     */
    protected String updateSaloonRules(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.updateSaloonRules.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.updateSaloonRules.readClientOption");
        }

        // The employee and the saloon must exist before any rule is examined.
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.updateSaloonRules.missingEmployeeId");
        }
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.updateSaloonRules.readEmployee");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.updateSaloonRules.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.updateSaloonRules.readSaloon");
        }

        ArrayList<?> docs = request.get("rules", ArrayList.class);
        if (docs == null) {
            return ("error.employees.updateSaloonRules.rules");
        }
        // All rule changes are collected first and run together after the loop.
        TBulk bulk = new TBulk();
        for (Object o : docs) {
            Document doc = (Document)o;
            String method = super.getString(doc, "method");
            Document rule = doc.get("rule", Document.class);
            if (rule == null) {
                return ("error.employees.updateSaloonRules.rule");
            }
            if (method == null) {
                return ("error.employees.updateSaloonRules.method");
            }
            // Serialising the rule document to JSON and parsing it back with the servlet's Gson
            // maps its keys onto EmployeeSaloonRule's fields.
            String json = servlet.getGson().toJson(rule);
            EmployeeSaloonRule esr = servlet.getGson().fromJson(json, EmployeeSaloonRule.class);
            if (esr == null) {
                return ("error.employees.updateSaloonRules.esr");
            }
            // These checks tie each rule to the request's client, saloon and employee, so one call
            // cannot change the rules of another employee or saloon.
            if (clientNo == null || !clientNo.equals(esr.getClientNo())) {
                return ("error.employees.updateSaloonRules.esr.clientNo");
            }
            if (saloonNo == null || !saloonNo.equals(esr.getSaloonNo())) {
                return ("error.employees.updateSaloonRules.esr.saloonNo");
            }
            if (employeeId == null || !employeeId.equals(esr.getEmployeeId())) {
                return ("error.employees.updateSaloonRules.esr.employeeId");
            }
            // A method other than add, mod or del matches no case, and that entry is skipped
            // without an error.
            switch (method) {
            case "add":
            {
                TInsert ti = new TInsert();
                ti.setRow(esr);
                bulk.addTransaction(ti);
            }
            break;
            case "mod":
            {
                TUpdate tu = new TUpdate();
                tu.setOldRow(esr);
                tu.setRow(esr);
                bulk.addTransaction(tu);
            }
            break;
            case "del":
            {
                TDelete td = new TDelete();
                td.setKey(esr);
                bulk.addTransaction(td);
            }
            break;
            }
        }
        // The bulk's result is cast but not used; only an IOException changes the outcome, to
        // failed. An empty "rules" array still runs an empty bulk and returns null.
        EmployeeSaloonRule o = null;
        try {
            o = (EmployeeSaloonRule) calDasCalendarInstance.executeAgent(bulk);
        } catch (IOException e) {
            e.printStackTrace();
            return ("error.employees.updateSaloonRules.failed");
        }
        return (null);
    }

    /**
     * Updates the note found by client, employee, saloon and the day of "date". The row is cloned
     * as the old row, and message and read are replaced only when present in the request. The
     * stored row is then echoed. A missing note returns readFailed.
     */
    protected String updateNote(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.updateNote.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.updateNote.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.updateNote.missingEmployeeId");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.updateNote.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.updateNote.readSaloon");
        }
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.updateNote.missingDate");
        }
        // getDay cuts the time, matching the key under which addNote stored the note.
        beginTs = CalendarUtils.getDay(beginTs);
        EmployeeSaloonNote key = new EmployeeSaloonNote();
        key.setClientNo(clientNo);
        key.setEmployeeId(employeeId);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        EmployeeSaloonNote bean = calDasCalendarInstance.readEmployeeSaloonNote(key);
        if (bean != null) {
            TUpdate t = new TUpdate();
            try {
                // The clone must come before the setters below, which change bean, the object that
                // becomes the new row.
                t.setOldRow((EmployeeSaloonNote) bean.clone());
            } catch (CloneNotSupportedException e) {
                throw new IOException(e);
            }
            // A message attribute that is present but null returns missingMessage instead of
            // clearing the text.
            if (super.hasAttribute(request, "message")) {
                String commentTxt = super.getString(request, "message");
                if (commentTxt == null) {
                    return ("error.employees.updateNote.missingMessage");
                }
                bean.setCommentTxt(commentTxt);
            }
            // read is handled in the same way: it changes only when present, and a present null
            // returns missingRead.
            if (super.hasAttribute(request, "read")) {
                Boolean readFlag = super.getBoolean(request, "read", false);
                if (readFlag == null) {
                    return ("error.employees.updateNote.missingRead");
                }
                bean.setReadFlag(readFlag);
            }
            t.setRow(bean);
            EmployeeSaloonNote o = null;
            try {
                o = (EmployeeSaloonNote) calDasCalendarInstance.executeAgent(t);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (o != null) {
                super.setInteger(response, "clientNo", o.getClientNo());
                super.setInteger(response, "employeeId", o.getEmployeeId());
                super.setInteger(response, "saloonNo", o.getSaloonNo());
                super.setDate(response, "date", o.getBeginTs());
                super.setString(response, "message", o.getCommentTxt());
                super.setBoolean(response, "read", o.getReadFlag());
                return (null);
            }
            return ("error.employees.updateNote.storeFailed");
        }
        return ("error.employees.updateNote.readFailed");
    }

    /**
     * Deletes the note for client, employee, saloon and the day of "date", after reading it to
     * confirm that it exists. A missing note returns readFailed, and an IOException or null result
     * from the delete returns storeFailed.
     */
    protected String deleteNote(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.deleteNote.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.deleteNote.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.deleteNote.missingEmployeeId");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.deleteNote.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.deleteNote.readSaloon");
        }
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.deleteNote.missingDate");
        }
        beginTs = CalendarUtils.getDay(beginTs);
        EmployeeSaloonNote key = new EmployeeSaloonNote();
        key.setClientNo(clientNo);
        key.setEmployeeId(employeeId);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        EmployeeSaloonNote bean = calDasCalendarInstance.readEmployeeSaloonNote(key);
        if (bean != null) {
            TDelete t = new TDelete();
            t.setKey(key);
            EmployeeSaloonNote o = null;
            try {
                o = (EmployeeSaloonNote) calDasCalendarInstance.executeAgent(t);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (o != null) {
                super.setInteger(response, "clientNo", o.getClientNo());
                super.setInteger(response, "employeeId", o.getEmployeeId());
                super.setInteger(response, "saloonNo", o.getSaloonNo());
                super.setDate(response, "date", o.getBeginTs());
                // message and read come from bean, the row read before deletion, while the key
                // fields come from the delete's result.
                super.setString(response, "message", bean.getCommentTxt());
                super.setBoolean(response, "read", bean.getReadFlag());
                return (null);
            }
            return ("error.employees.deleteNote.storeFailed");
        }
        return ("error.employees.deleteNote.readFailed");
    }

    /**
     * Reads the note for client, employee, saloon and the day of "date" and copies its fields into
     * the response; no note returns readFailed. Nothing is changed.
     */
    protected String loadNote(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.loadNote.readClient");
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return ("error.employees.loadNote.readClientOption");
        }
        Integer employeeId = super.getInteger(request, "employeeId");
        if (employeeId == null) {
            return ("error.employees.loadNote.missingEmployeeId");
        }
        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return ("error.employees.loadNote.missingSaloonNo");
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return ("error.employees.loadNote.readSaloon");
        }
        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return ("error.employees.loadNote.missingDate");
        }
        beginTs = CalendarUtils.getDay(beginTs);
        EmployeeSaloonNote key = new EmployeeSaloonNote();
        key.setClientNo(clientNo);
        key.setEmployeeId(employeeId);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        EmployeeSaloonNote bean = calDasCalendarInstance.readEmployeeSaloonNote(key);
        if (bean != null) {
            // These setters are called without super and resolve to the same inherited helpers
            // used elsewhere.
            setInteger(response, "clientNo", bean.getClientNo());
            setInteger(response, "employeeId", bean.getEmployeeId());
            setInteger(response, "saloonNo", bean.getSaloonNo());
            setDate(response, "date", bean.getBeginTs());
            setString(response, "message", bean.getCommentTxt());
            setBoolean(response, "read", bean.getReadFlag());
            return (null);
        }
        return ("error.employees.loadNote.readFailed");
    }

    /**
     * Lists the client's employees whose blocker flag equals the request's "blocker", so one call
     * returns either blocked or unblocked employees. Each document holds the key, numbers and
     * name, a workRecordsFlag that is the inverse of noWorkRecord, the online name taken from a
     * photo title, the saloons assigned for today's day and an archived flag. The day comes from
     * the current date, not from the request.
     */
    public String getEmployeeList(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) {

        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.getEmployeeList.readClient");
        }

        // A missing blocker attribute counts as false.
        Boolean blocker = Utils.coalesce(getBoolean(request, "blocker"), false);

        try {
            ArrayList<Document> empls = new ArrayList<>();
            // Today's date without its time, as an integer day, decides which saloon assignments
            // count.
            Integer day = DateUtils.getIntegerDay(DateUtils.stripTime(new Date()));
            ArrayList<Employee> employees = new ArrayList<Employee>();
            try {
                employees = calDasCalendarInstance.getEmployees();

                TViewEmployeeOnlineNames viewOnlineNames = new TViewEmployeeOnlineNames();
                viewOnlineNames.setClientNo(clientNo);
                // VREmployeeOnlineNames receives the view's results, and its getBeans() entries
                // are looked up by employee id below. A failure of the view is only printed, so
                // the list is still returned without onlineNm values.
                VREmployeeOnlineNames vrOnlineNames = new VREmployeeOnlineNames();
                try {
                    calDasCalendarInstance.executeAgent(viewOnlineNames, vrOnlineNames);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                for (Employee e : employees) {
                    // An employee with a null blocker counts as unblocked, so it appears only when
                    // the request asks for blocker false.
                    if (Utils.coalesce(e.getBlocker(), false).booleanValue() == blocker.booleanValue()) {

                        HashMap<Integer, Saloon> saloons = calDasCalendarInstance.getSaloonsForEmployee(e.getEmployeeId(), day);
                        Document empl = new Document();
                        setString(empl, "_id", e.getKey());
                        setInteger(empl, "clientNo", e.getClientNo());
                        setInteger(empl, "emplyoeeId", e.getEmployeeId());
                        setInteger(empl, "employeeNo", e.getEmployeeNo());
                        setString(empl, "employeeNm", e.getEmployeeNm());
                        // workRecordsFlag is true unless noWorkRecord is true; a null noWorkRecord
                        // gives true.
                        setBoolean(empl, "workRecordsFlag", Utils.coalesce(e.getNoWorkRecord(), false) ? Boolean.FALSE : Boolean.TRUE);

                        // Both the result set and the entry may be null; either case leaves
                        // onlineNm out.
                        if (vrOnlineNames.getBeans() != null) {
                            EmployeePhoto ep = vrOnlineNames.getBeans().get(e.getEmployeeId());
                            if (ep != null) {
                                setString(empl, "onlineNm", ep.getPhotoTitle());
                            }
                        }

                        // an employee without any saloon on the given day counts as archived
                        boolean archived = false;
                        // A null saloon map leaves archived false and adds no "saloons" key. An
                        // empty map sets archived, also without a "saloons" key.
                        if (saloons != null) {
                            if (!saloons.isEmpty()) {
                                ArrayList<Document> saloonList = new ArrayList<>();
                                // Each saloon becomes a document with clientNo, saloonNo and
                                // saloonNm, in the HashMap's iteration order, with no sorting.
                                for (Integer saloonNo : saloons.keySet()) {
                                    Saloon s = saloons.get(saloonNo);
                                    Document docSaloon = new Document();
                                    setInteger(docSaloon, "clientNo", s.getClientNo());
                                    setInteger(docSaloon, "saloonNo", s.getSaloonNo());
                                    setString(docSaloon, "saloonNm", s.getSaloonNm());
                                    saloonList.add(docSaloon);
                                }
                                empl.append("saloons", saloonList);
                            } else {
                                archived = true;
                            }

                        }
                        empls.add(empl);
                        // archived is set after the document was added to the list; this works
                        // because the list holds the same Document object.
                        setBoolean(empl, "archived", Utils.coalesce(archived, false) ? Boolean.TRUE : Boolean.FALSE);

                    }
                }

            } catch (TransactException e) {
                // A TransactException inside this block returns getEmployeeList.failed. Any other
                // exception reaches the outer handler, which reports it with the load.failed key.
                e.printStackTrace();
                return ("error.employees.getEmployeeList.failed");
            }
            response.append("employees", empls);
            return null;
        }

        catch (Exception e) {
            e.printStackTrace();
            return ("error.employees.load.failed");
        }
    }

    /**
     * Stores an employee together with a photo bean and, when given, one saloon assignment, all in
     * a single TBulkStoreEmployee. An "_id" of the form clientNo;employeeId names the employee and
     * must carry the request's client number. Without an "_id", employeeId stays null and is
     * passed to the bulk as null. The response gets the employeeId of the row the agent returns.
     */
    public String store(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) {

        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.storeEmployee.readClient");
        }

        Integer employeeId = null;
        String id = getString(request, "_id");
        if (id != null) {
            // For example, "7;42" gives client 7 and employee 42; when the request's client is 8,
            // the method returns wrongClientNoInId.
            String[] ids = id.split(";");
            Integer idClientNo = Integer.valueOf(ids[0]);
            Integer idEmployeeId = Integer.valueOf(ids[1]);
            if (idClientNo.intValue() != clientNo.intValue()) {
                return ("error.empployees.storeEmployee.wrongClientNoInId");
            }
            employeeId = idEmployeeId;
        }
        String employeeNm = getString(request, "employeeNm");
        String onlineNm = getString(request, "onlineNm");
        Integer employeeNo = getInteger(request, "employeeNo");
        Boolean blocker = getBoolean(request, "blocker");
        // The request's workRecordsFlag is inverted before it is passed on, the reverse of
        // getEmployeeList, which reports the inverse of noWorkRecord. A missing or true flag
        // becomes FALSE, and false becomes TRUE.
        Boolean workRecordsFlag = Utils.coalesce(getBoolean(request, "workRecordsFlag"), true) ? Boolean.FALSE : Boolean.TRUE;

        try {
            TBulkStoreEmployee tStoreEmployee = new TBulkStoreEmployee();
            tStoreEmployee.setBlocker(blocker);
            tStoreEmployee.setClientNo(clientNo);
            tStoreEmployee.setEmployeeId(employeeId);
            tStoreEmployee.setEmployeeNm(employeeNm);
            tStoreEmployee.setEmployeeNo(employeeNo);
            tStoreEmployee.setWorkRecordsFlag(workRecordsFlag);

            // Without an "employeePhoto" document an empty one is used. The photo bean then still
            // carries the client, the employee, onlineNm as its title and the fixed quality and
            // use, with a null mime type and image.
            Document employeePhotoDoc = new Document();
            if (request.containsKey("employeePhoto")) {
                employeePhotoDoc = request.get("employeePhoto", Document.class);
            }
            EmployeePhoto employeePhoto = new EmployeePhoto();
            employeePhoto.setClientNo(clientNo);
            employeePhoto.setEmployeeId(employeeId);
            employeePhoto.setMimeType(getString(employeePhotoDoc, "mimeType"));
            employeePhoto.setImageBase64(getString(employeePhotoDoc, "imageBase64"));
            employeePhoto.setPhotoQuality(EmployeePhoto.PHOTO_QUALITY_LOW_RES);
            employeePhoto.setPhotoUse(EmployeePhoto.PHOTO_USE_WEBAPP);
            // onlineNm is stored as the photo title, the same field that getEmployeeList reads
            // back as onlineNm.
            employeePhoto.setPhotoTitle(onlineNm);
            tStoreEmployee.setEmployeePhoto(employeePhoto);
            // The saloon assignment is optional, but when given it needs saloonNo and beginDate.
            // endDate, comment and employee type may be null.
            if (request.containsKey("saloonEmployee")) {
                Document saloonEmployeeDoc = request.get("saloonEmployee", Document.class);
                SaloonEmployee se = new SaloonEmployee();
                se.setClientNo(clientNo);
                se.setSaloonNo(getInteger(saloonEmployeeDoc, "saloonNo"));
                if (se.getSaloonNo() == null) {
                    return ("error.employees.storeEmployee.missingSaloonNo");
                }
                se.setBeginDate(getDate(saloonEmployeeDoc, "beginDate"));
                if (se.getBeginDate() == null) {
                    return ("error.employees.storeEmployee.missingBeginDate");
                }
                se.setEndDate(getDate(saloonEmployeeDoc, "endDate"));
                se.setCommentTxt(getString(saloonEmployeeDoc, "commentTxt"));
                se.setEmployeeType(getInteger(saloonEmployeeDoc, "employeeType"));

                tStoreEmployee.setSaloonEmployee(se);
            }

            // The response's employeeId is read from the row the agent returns, not from the
            // request.
            Employee employeeNew = (Employee) calDasCalendarInstance.executeAgent(tStoreEmployee);
            response.append("employeeId", employeeNew.getEmployeeId());

            return null;
        }

        catch (IOException e) {
            // Only IOException is mapped to storeEmployee.failed.
            e.printStackTrace();
            return ("error.employees.storeEmployee.failed");
        }
    }

    /**
     * Deletes the employee named by "_id" (clientNo;employeeId), after checking the client number
     * in it and that the employee row exists. The delete runs as a TBulkDeleteEmployee keyed by a
     * clone of that row. A missing "_id" returns missingId, and the response is not written.
     */
    public String delete(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) {

        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.delete.readClient");
        }

        Integer employeeId = null;
        String id = getString(request, "_id");
        if (id != null) {
            String[] ids = id.split(";");
            Integer idClientNo = Integer.valueOf(ids[0]);
            Integer idEmployeeId = Integer.valueOf(ids[1]);
            if (idClientNo.intValue() != clientNo.intValue()) {
                return ("error.empployees.storeEmployee.wrongClientNoInId");
            }
            employeeId = idEmployeeId;
        }

        if (employeeId == null) {
            return ("error.employees.delete.missingId");
        }

        // The row is read so that an unknown employee returns missingEmployee before the bulk
        // runs.
        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.delete.missingEmployee");
        }

        try {
            TBulkDeleteEmployee tDeleteEmployee = new TBulkDeleteEmployee();
            tDeleteEmployee.setKey((Employee) employee.clone());

            calDasCalendarInstance.executeAgent(tDeleteEmployee);

            return null;
        }

        catch (IOException e) {
            e.printStackTrace();
            return ("error.employees.delete.failed");
        } catch (CloneNotSupportedException e) {
            // A clone failure is reported with the same failed key as an IOException from the
            // agent.
            e.printStackTrace();
            return ("error.employees.delete.failed");
        }
    }

    /**
     * Ends the saloon contracts of the employee named by "_id" at endDate through
     * TBulkEndEmployeeContracts, after the same id and existence checks as delete. endDate is
     * required and is passed on as given, without cutting it to a day.
     */
    public String endContracts(final CalDasServlet servlet, final IRestResponse restResponse, final Document request, final Document response) {

        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;

        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return ("error.noCalInstance");
        }
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return ("error.employees.endContracts.readClient");
        }

        Integer employeeId = null;
        String id = getString(request, "_id");
        if (id != null) {
            String[] ids = id.split(";");
            Integer idClientNo = Integer.valueOf(ids[0]);
            Integer idEmployeeId = Integer.valueOf(ids[1]);
            if (idClientNo.intValue() != clientNo.intValue()) {
                return ("error.empployees.storeEmployee.wrongClientNoInId");
            }
            employeeId = idEmployeeId;
        }

        if (employeeId == null) {
            return ("error.employees.endContracts.missingId");
        }

        Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, employeeId));
        if (employee == null) {
            return ("error.employees.endContracts.missingEmployee");
        }

        Date endDate = getDate(request, "endDate");
        if (endDate == null) {
            return ("error.employees.endContracts.missingEndDate");
        }

        try {
            TBulkEndEmployeeContracts tDeleteEmployee = new TBulkEndEmployeeContracts();
            tDeleteEmployee.setEmployeeId(employeeId);
            tDeleteEmployee.setClientNo(clientNo);
            tDeleteEmployee.setEndDate(endDate);

            // The agent's result is not used; success returns null and leaves the response empty.
            calDasCalendarInstance.executeAgent(tDeleteEmployee);

            return null;
        }

        catch (IOException e) {
            e.printStackTrace();
            return ("error.employees.endContracts.failed");
        }
    }

}
