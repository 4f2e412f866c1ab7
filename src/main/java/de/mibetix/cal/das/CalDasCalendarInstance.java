/*
 * Builds calendar views for a saloon and pushes incremental changes to connected clients as JSON.
 * A client sends an initCal request through processWsRequest. processRequest parses the requested
 * days and fetches past orders for the whole span once via getHistOrderDayList. getCalDay then
 * assembles one CalDay per day from cached saloon data, switching to addHistEmployeeData for past
 * days when the client's history option is on. The notifyAdd, notifyUpdate and notifyRemove
 * overrides map each changed row to a CalEntry, CalReference or CalResource and broadcast it as a
 * typed MessageEvent, all serialized by the shared static gson. The public checkConflictWith
 * methods test schedule entries against holidays, service times, rules, pauses and existing order
 * positions.
 */
package de.mibetix.cal.das;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.mibetix.caldas.api.CalDay;
import de.mibetix.caldas.api.CalEntry;
import de.mibetix.caldas.api.CalReference;
import de.mibetix.caldas.api.CalResource;
import de.mibetix.caldas.api.MessageEvent;
import de.mibetix.caldas.crs.CalCustomer;
import de.mibetix.caldas.crs.CalOrder;
import de.mibetix.caldas.crs.CalSaloonRule;
import de.mibetix.caldas.crs.CrsEntryMapper;
import de.mibetix.caldas.crs.CrsMapper;
import de.mibetix.caldas.crs.CrsReferenceMapper;
import de.mibetix.caldas.crs.CrsResourceMapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.HistEmployee;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WorkDayEmployee;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.schedule.Schedule;
import net.mibetix.crs.views.TReadEmployeeWorkDayByDay;
import net.mibetix.crs.views.TReadHistEmployees;
import net.mibetix.crs.views.TReadWorkDayRecordsByDay;
import net.mibetix.crs.views.VROrder;

/**
 * Calendar-facing layer over CalDasCacheInstance. Reads go through the inherited cache accessors
 * and executeAgent, and every outgoing message is a MessageEvent serialized by the static gson and
 * handed to broadcast.
 */
public class CalDasCalendarInstance extends CalDasCacheInstance
{
    private static final long serialVersionUID = 1L;

    /**
     * Gson adapter that writes and reads java.util.Date through the static dateFormat, so every
     * date in requests and broadcasts uses one UTC pattern with milliseconds.
     */
    public static class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date>
    {
        /**
         * Synchronized so that two calls on this adapter never use the shared SimpleDateFormat at
         * once; that class keeps mutable state while formatting and parsing. Serialize and
         * deserialize lock the same adapter instance, so formatting and parsing do not interleave
         * either.
         */
        @Override
        synchronized public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext)
        {
            return new JsonPrimitive(dateFormat.format(date));
        }

        /**
         * Text that does not match the full pattern, for example a timestamp without the
         * milliseconds part, makes parse throw. That ParseException is wrapped in a
         * JsonParseException, which reaches the caller of gson.fromJson.
         */
        @Override
        synchronized public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
        {
            try
            {
                return dateFormat.parse(jsonElement.getAsString());
            }
            catch (ParseException e)
            {
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * All connection arguments pass unchanged to CalDasCacheInstance; this class adds no
     * per-instance state of its own.
     */
    public CalDasCalendarInstance(CalDasServlet servlet, String url, String user, String password, String computer, Integer clientId, ICrsClientConnectionListener crsClientConnectorListener)
    {
        super(servlet, url, user, password, computer, clientId, crsClientConnectorListener);

    }

    /**
     * Shared by every request reply and every broadcast. The registered GsonUTCDateAdapter handles
     * java.util.Date, so dates are written through dateFormat in UTC. Pretty printing adds line
     * breaks and indentation to every message sent.
     */
    final protected static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).setPrettyPrinting()
            .create();
    /**
     * These three formatters have no time zone set and therefore use the JVM default zone, unlike
     * dateFormat. processRequest declares a local sdfDay of the same name, which hides this field
     * inside that method.
     */
    final protected static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    final protected static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss.SSS'Z'");
    final protected static SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The quoted 'Z' is a literal character, not a zone pattern letter. The suffix only matches
     * the written time because the static block below pins this formatter to UTC.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
    /**
     * Static initializers run in textual order, so dateFormat is already assigned when its zone is
     * set here. The adapter reads dateFormat only when it is called, so building gson a few lines
     * earlier does not matter.
     */
    static
    {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds one day's calendar for a saloon. vrOrders carries that day's historical orders from
     * getHistOrderDayList and may be null; it is used only when day lies before today. While the
     * inherited ready flag is false, the result holds only saloon number and day. Otherwise
     * day-level references (holiday, old and new rules, note, orders) are added first. Then the
     * resources with their entries are added, taken either from history records or from the live
     * cache.
     */
    public CalDay getCalDay(Integer saloonNo, Integer day, ArrayList<VROrder> vrOrders) throws TransactException, CloneNotSupportedException
    {
        CalDay calDay = new CalDay();
        calDay.setCalNo(saloonNo);
        calDay.setDay(CalendarUtils.getCalendarByInteger(day).getTime());

        if (ready) {
            CalReference saloonHoliday = super.getSaloonHoliday(saloonNo, day);
            if (saloonHoliday != null) {
                calDay.addReferences("saloonHoliday", saloonHoliday);
            }
            CalSaloonRule calSaloonRule = super.getCalSaloonRule(saloonNo, day);
            // The default window for entries is the whole day, from its start to its end. It is
            // replaced when an old-style saloon rule exists for the day.
            long openStart = CalendarUtils.atStartOfDay(CalendarUtils.getCalendarByInteger(day).getTimeInMillis());
            long openEnd = CalendarUtils.atEndOfDay(CalendarUtils.getCalendarByInteger(day).getTimeInMillis());
            if (calSaloonRule != null) {
                calDay.addReferences("saloonRuleOld", calSaloonRule);
                // Widens the window by 3,600,000 ms on each side of the rule. A rule from 09:00 to
                // 18:00 makes getCalEntrys look from 08:00 to 19:00, so entries just outside
                // opening hours are still returned.
                openStart = calSaloonRule.getStart().getTime() - (1000 * 60 * 60); // 1h
                openEnd = calSaloonRule.getEnd().getTime() + (1000 * 60 * 60); // 1h
            }
            // The newer rule list is attached under saloonRule only when it is non-empty. The
            // single old rule above stays separately under saloonRuleOld.
            ArrayList<CalReference> calSaloonRules = super.getSaloonRule(saloonNo, day);
            if (calSaloonRules != null && calSaloonRules.size() > 0) {
                calDay.addReferences("saloonRule", calSaloonRules);
            }
            CalReference saloonNote = super.getSaloonNote(saloonNo, day);
            if (saloonNote != null) {
                calDay.addReferences("saloonNote", saloonNote);
            }
            ArrayList<CalOrder> orders = new ArrayList<>();
            ArrayList<CalReference> orderList = new ArrayList<>();
            HashMap<String, ArrayList<CalEntry>> employeeEntries = new HashMap<>();
            // Today as an integer day. Comparing day with it decides history or live handling,
            // both for orders here and for employees further down.
            Integer todayAsInt = CalendarUtils.getIntegerDay(DateUtils.stripTime(new Date()));
            if (day.intValue() < todayAsInt.intValue()) {
                System.err.println("historyMode for Orders");
                // For past days, orders and their per-resource entries come from the supplied
                // VROrders. If none were passed, orders stays empty and employeeEntries stays an
                // empty map.
                if (vrOrders != null) {
                    orders = super.getCalOrders(vrOrders);
                    employeeEntries = super.getCalEntriesForOrders(vrOrders);
                }
            }
            else {
                System.err.println("normal Mode for Orders");
                // Today and later read orders from the cache. employeeEntries stays empty, so the
                // merge of history order entries further down adds nothing.
                orders = super.getCalOrders(saloonNo, day);
            }
            for (CalOrder order : orders) {
                CalReference calReference = new CalReference();
                // Each order becomes one reference. The orders list is attached even when it is
                // empty.
                orderList.add(CrsReferenceMapper.map(calReference, order));
            }
            calDay.addReferences("orders", orderList);
            boolean historyModeEnabled = false;
            // A failing client option read is only logged and leaves history mode off. The day
            // then falls back to the live employee view.
            try {
                ClientOption clientOption = cacheClientOption(getClientNo());
                if (clientOption != null) {
                    historyModeEnabled = Utils.coalesce(clientOption.getHistoryMode(), Boolean.FALSE);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // History employee data is used only when the client option is on and the day is past.
            // A past day without the option still uses live resources, but it keeps the order
            // entries built from vrOrders.
            if (historyModeEnabled && day.intValue() < todayAsInt.intValue()) {
                System.err.println("historyMode");
                addHistEmployeeData(calDay, day, saloonNo, employeeEntries);
            }
            else {

                ArrayList<CalResource> calResources;
                // Every resource of the saloon is considered; the filters below decide which ones
                // reach the day.
                calResources = super.getCalResources(saloonNo);

                for (CalResource calResource : calResources) {
                    boolean hasActiveSaloonEmployee = hasActiveSaloonEmployeeAt(saloonNo, calResource, day);
                    boolean available = availableAt(saloonNo, calResource, day, true);
                    ArrayList<CalEntry> calEntrys = super.getCalEntrys(saloonNo, calResource, day, openStart, openEnd);
                    CalReference calRefSaloonEmployee = super.getSaloonEmployee(saloonNo, calResource, day);
                    CalReference calRefEmployeeSaloonRule = super.getEmployeeSaloonRule(saloonNo, calResource, day);
                    CalReference calRefEmployeeSaloonNote = super.getEmployeeSaloonNote(saloonNo, calResource, day);
                    CalReference calRefEmployeeManualServiceTime = super.getEmployeeSaloonServiceTime(saloonNo, calResource, day);
                    Saloon saloon = cacheSaloon(saloonNo);

                    // A resource without an active saloon employee on that day is kept only if at
                    // least one of its entries has type op.
                    if (!hasActiveSaloonEmployee && !hasOrders(calEntrys)) {
                        continue;
                    }

                    // When the saloon hides absent employees, an unavailable resource whose
                    // entries are all pauses loses them. An empty list also counts as all pauses,
                    // and clearing it changes nothing.
                    if (Utils.isTrue(saloon.getHideAbsentEmployees()) && !available && hasJustPauses(calEntrys)) {
                        calEntrys.clear();
                    }
                    // The same rule for an unavailable resource whose entries are all
                    // out-of-service times (type eoost), applied whatever the saloon setting is.
                    if (!available && hasJustEOOST(calEntrys)) {
                        calEntrys.clear();
                    }

                    // Example: an unavailable employee with only a pause, in a saloon that hides
                    // absent employees, ends up with no entries and is skipped here. One with a
                    // pause and an op entry stays with both entries.
                    if (calEntrys.isEmpty() && !available) {
                        continue;
                    }

                    if (calRefSaloonEmployee != null) {
                        calResource.addProperty("employeeSaloon", calRefSaloonEmployee);
                    }

                    // Wrapped in a one-element list so this property has the same list shape as
                    // the day-level saloonRule references.
                    if (calRefEmployeeSaloonRule != null) {
                        ArrayList<CalReference> list = new ArrayList<>();
                        list.add(calRefEmployeeSaloonRule);
                        calResource.addProperty("employeeSaloonRule", list);
                    }

                    if (calRefEmployeeSaloonNote != null) {
                        calResource.addProperty("employeeSaloonNote", calRefEmployeeSaloonNote);
                    }

                    if (calRefEmployeeManualServiceTime != null) {
                        calResource.addProperty("employeeManualServiceTime", calRefEmployeeManualServiceTime);
                    }

                    // Entries from historical orders are keyed by resource id. They are added
                    // before the live entries of the same resource.
                    if (employeeEntries != null) {
                        ArrayList<CalEntry> entries = employeeEntries.get(calResource.getId());
                        if (entries != null) {
                            for (CalEntry calEntry : entries) {
                                calDay.addEntry(calEntry);
                            }
                        }
                    }

                    for (CalEntry calEntry : calEntrys) {
                        calDay.addEntry(calEntry);
                    }
                    calDay.addResource(calResource);
                }
            }
        }

        return calDay;
    }

    /**
     * Returns true when every entry has type espt, and also for an empty list. An entry with no
     * type counts as another type and makes the result false.
     */
    private boolean hasJustPauses(ArrayList<CalEntry> calEntrys)
    {
        for (CalEntry entry : calEntrys) {
            if (entry.getProperties().get("type") == null || !"espt".equals((String) entry.getProperties().get("type"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as one entry has type op. An empty list gives false.
     */
    private boolean hasOrders(ArrayList<CalEntry> calEntrys)
    {
        for (CalEntry entry : calEntrys) {
            if (entry.getProperties().get("type") != null && "op".equals((String) entry.getProperties().get("type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like hasJustPauses but for type eoost. An empty list gives true here as well.
     */
    private boolean hasJustEOOST(ArrayList<CalEntry> calEntrys)
    {
        for (CalEntry entry : calEntrys) {
            if (entry.getProperties().get("type") == null || !"eoost".equals((String) entry.getProperties().get("type"))) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * Rebuilds the resources of a past day from stored work-day data instead of current saloon
     * assignments. Three reads fill maps joined on employeeId: history employees by their own id,
     * this saloon's work-day rows of the day, and the day's work records. Each employee with a
     * work-day row then gets a resource, a generated saloon-employee reference, manual times and
     * entries. Entries from historical orders in employeeEntries are merged as in getCalDay.
     */
    private void addHistEmployeeData(CalDay calDay, Integer day, Integer saloonNo, HashMap<String, ArrayList<CalEntry>> employeeEntries)
    {

        Hashtable<Integer, HistEmployee> histEmployeeIdMap = new Hashtable<>();
        Hashtable<Integer, WorkDayEmployee> histEmployeeWorkDayMap = new Hashtable<>();
        Hashtable<Integer, Vector<WorkDayEmployeeRecord>> histEmployeeWorkRecordMap = new Hashtable<>();

        Date dayTs = CalendarUtils.getDateByInteger(day);

        // histEmployeeId -> histEmployee
        TReadHistEmployees t = new TReadHistEmployees();
        t.setClient(false);
        try {
            t.setClientNo(getClientNo());
            try {
                // All history employees of the client are read, with no day filter. The resulting
                // map translates histEmployeeId into employeeId for both reads below.
                java.io.Serializable data = executeAgent(t);
                if (data instanceof Vector) {
                    for (int i = 0; i < ((Vector) data).size(); i++) {
                        Object o = ((Vector) data).get(i);
                        if (o instanceof HistEmployee) {
                            HistEmployee histEmployee = (HistEmployee) o;
                            histEmployeeIdMap.put(histEmployee.getHistEmployeeId(), histEmployee);
                        }
                    }
                }
            }
            catch (IOException e1) {
                // A failed read is logged and the method continues with whatever the maps hold. If
                // the id map stays empty, no later row can be joined and no resource is added.
                e1.printStackTrace();
            }

            // employeeId -> workday
            TReadEmployeeWorkDayByDay tEmployeeWorkDay = new TReadEmployeeWorkDayByDay();
            tEmployeeWorkDay.setDay(dayTs);
            tEmployeeWorkDay.setClientNo(getClientNo());
            tEmployeeWorkDay.setClient(false);
            try {
                java.io.Serializable data = executeAgent(tEmployeeWorkDay);
                if (data instanceof Vector) {
                    for (int i = 0; i < ((Vector) data).size(); i++) {
                        Object o = ((Vector) data).get(i);
                        if (o instanceof WorkDayEmployee) {
                            WorkDayEmployee wde = (WorkDayEmployee) o;
                            // Only work-day rows of this saloon count, and rows whose history
                            // employee is unknown are dropped. Two rows resolving to the same
                            // employeeId leave the later one in the map.
                            if (wde.getSaloonNo().intValue() == saloonNo.intValue()) {
                                HistEmployee histemployee = histEmployeeIdMap.get(wde.getHistEmployeeId());
                                if (histemployee != null) {
                                    histEmployeeWorkDayMap.put(histemployee.getEmployeeId(), wde);
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            // employeeId -> records
            TReadWorkDayRecordsByDay tRecords = new TReadWorkDayRecordsByDay();
            tRecords.setDay(dayTs);
            tRecords.setClientNo(getClientNo());
            tRecords.setClient(false);
            try {
                java.io.Serializable data = executeAgent(tRecords);
                if (data instanceof Vector) {
                    for (int i = 0; i < ((Vector) data).size(); i++) {
                        Object o = ((Vector) data).get(i);
                        if (o instanceof WorkDayEmployeeRecord) {
                            WorkDayEmployeeRecord record = (WorkDayEmployeeRecord) o;
                            HistEmployee histemployee = histEmployeeIdMap.get(record.getHistEmployeeId());
                            if (histemployee != null) {
                                // Records without a saloon number are taken for every saloon, and
                                // records of other saloons are skipped. Records are grouped per
                                // employeeId in the order they were read.
                                if (record.getSaloonNo() == null || record.getSaloonNo().intValue() == saloonNo.intValue()) {
                                    Vector<WorkDayEmployeeRecord> recList = histEmployeeWorkRecordMap.get(histemployee.getEmployeeId());
                                    if (recList == null) {
                                        recList = new Vector<>();
                                        histEmployeeWorkRecordMap.put(histemployee.getEmployeeId(), recList);
                                    }
                                    recList.add(record);
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            // pos numbers the generated saloon employees in the iteration order of the Hashtable
            // key set. Java leaves that order unspecified, so ordinals need not follow employee
            // ids.
            int pos = 0;
            for (Integer employeeId : histEmployeeWorkDayMap.keySet()) {
                WorkDayEmployee wde = histEmployeeWorkDayMap.get(employeeId);
                CalResource calResource = new CalResource();
                // An employee that getEmployee does not return is skipped entirely, including its
                // records and history order entries.
                Employee employee = getEmployee(getClientNo(), employeeId);

                if (employee != null) {
                    calResource = CrsResourceMapper.map(calResource, employee);

                    CalReference calRefEmployeeSaloonNote = super.getEmployeeSaloonNote(saloonNo, calResource, day);

                    // SaloonEmployee generieren
                    SaloonEmployee se = new SaloonEmployee();
                    // The generated assignment covers exactly this day, from dayTs to one day
                    // later, with employee type OTHER. It is marked with isHistoryMode and the
                    // work-day row's histEmployeeId.
                    se.setBeginDate(dayTs);
                    se.setClientNo(getClientNo());
                    se.setEmployeeId(employeeId);
                    se.setEmployeeType(SaloonEmployee.EMPLOYEE_TYPE_OTHER);
                    se.setEndDate(DateUtils.addDays(dayTs, 1));
                    se.setSaloonNo(saloonNo);
                    se.setOrdinalPosition(pos++);
                    CalReference calRefSaloonEmployee = new CalReference();
                    CrsReferenceMapper.map(calRefSaloonEmployee, se, calResource.getId());
                    calRefSaloonEmployee.addProperty("isHistoryMode", Boolean.TRUE);
                    calRefSaloonEmployee.addProperty("histEmployeeId", wde.getHistEmployeeId());
                    calResource.addProperty("employeeSaloon", calRefSaloonEmployee);

                    Vector<WorkDayEmployeeRecord> recs = histEmployeeWorkRecordMap.get(employeeId);
                    if (recs != null) {
                        for (WorkDayEmployeeRecord record : recs) {
                            // Record type 0 becomes a manual service time reference. Any other
                            // type becomes a calendar entry, but only when both fromTs and toTs
                            // are set.
                            if (record.getRecordType().intValue() == 0) {
                                CalReference calRefEmployeeManualServiceTime = getRecordAsManualTime(record, employeeId, calResource.getId());
                                calResource.addProperty("employeeManualServiceTime", calRefEmployeeManualServiceTime);
                            }
                            else {
                                if (record.getFromTs() != null && record.getToTs() != null) {
                                    CalEntry calEntry = new CalEntry();
                                    CrsEntryMapper.map(calEntry, calResource.getId(), record);
                                    calDay.addEntry(calEntry);
                                }
                            }
                        }
                    }
                    // The employee is shown only if it has at least one record of any type, or at
                    // least one history order entry. This includes a record skipped above for a
                    // missing timestamp. Example: a single type-1 record without toTs adds no
                    // entry but still shows the resource.
                    boolean addEmployee = true;
                    if (recs == null || recs.size() == 0) {
                        addEmployee = false;
                    }

                    if (employeeEntries != null) {
                        ArrayList<CalEntry> entries = employeeEntries.get(calResource.getId());
                        if (entries != null) {
                            for (CalEntry calEntry : entries) {
                                calDay.addEntry(calEntry);
                                addEmployee = true;
                            }
                        }
                    }
                    if (addEmployee) {
                        // The employee note was fetched before this decision, but it is attached
                        // only to resources that are actually added.
                        if (calRefEmployeeSaloonNote != null) {
                            calResource.addProperty("employeeSaloonNote", calRefEmployeeSaloonNote);
                        }
                        calDay.addResource(calResource);
                    }
                }
            }
        }
        catch (IOException e) {
            // An IOException from getClientNo or any TransactException inside the try ends the
            // method here. Entries and resources already added to calDay stay in it.
            e.printStackTrace();
        }
        catch (TransactException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a type-0 work-day record into an EmployeeSaloonServiceTime and maps it to a reference
     * on resourceId. The day is fromTs with the time removed. The duration is set only when toTs
     * exists; for example, 09:00 to 17:30 gives 30,600,000 ms. The reference key is derived from
     * the record's key via getEmployeeWorkRecordKeyKey, and the reference is flagged isHistoryMode
     * with the histEmployeeId. Both the history view and the record notifications use this, so
     * they describe a record the same way.
     */
    private CalReference getRecordAsManualTime(WorkDayEmployeeRecord record, Integer employeeId, String resourceId)
    {
        EmployeeSaloonServiceTime esst = new EmployeeSaloonServiceTime();
        esst.setBeginTs(record.getFromTs());
        esst.setClientNo(record.getClientNo());
        esst.setEmployeeId(employeeId);
        esst.setDay(CalendarUtils.getIntegerDay(DateUtils.stripTime(record.getFromTs())));
        esst.setSaloonNo(record.getSaloonNo());
        if (record.getToTs() != null) {
            esst.setDurationMillis(record.getToTs().getTime() - record.getFromTs().getTime());
        }
        CalReference calRefEmployeeManualServiceTime = new CalReference();
        CrsReferenceMapper.map(calRefEmployeeManualServiceTime, esst, resourceId, CrsEntryMapper.getEmployeeWorkRecordKeyKey(record.getKey()));
        calRefEmployeeManualServiceTime.addProperty("isHistoryMode", Boolean.TRUE);
        calRefEmployeeManualServiceTime.addProperty("histEmployeeId", record.getHistEmployeeId());
        return calRefEmployeeManualServiceTime;
    }
    
    /**
     * Hands the raw JSON message to processRequest and returns its reply, which is null when the
     * message cannot be parsed.
     */
    @Override
    public String processWsRequest(String sub, String message)
    {

        return processRequest(message);

    }

    /**
     * Answers a JSON request with a serialized MessageEvent. Only messageType initCal is handled.
     * Its days come either as a days array, or as day with an optional toDay, all in yyyy-MM-dd.
     * Errors while handling initCal become a reply carrying the exception message as error.
     * Malformed JSON or a missing messageType makes the method return null.
     */
    public String processRequest(String message)
    {
        MessageEvent msgEvent = new MessageEvent();
        try {
            JsonObject request = gson.fromJson(message, JsonObject.class);
            // A missing messageType field makes get return null and getAsString throw. The outer
            // catch turns that into a null reply.
            String messageType = request.get("messageType").getAsString();
            if (messageType == null) {
                return null;
            }

            try {
                // Any other messageType skips this block, and the reply is a MessageEvent with no
                // type, data or error set.
                if ("initCal".equals(messageType)) {
                    int saloonNo = request.get("saloonNo").getAsInt();
                    // A fresh formatter for each request. It uses the JVM default zone and hides
                    // the static sdfDay.
                    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

                    if (request.get("days") != null) {
                        // Listed days may come in any order. min and max bound the span, so
                        // historical orders are fetched in a single read.
                        JsonArray days = request.get("days").getAsJsonArray();
                        Date min = null;
                        Date max = null;
                        for (int i = 0; i < days.size(); i++) {
                            String day = days.get(i).getAsString();
                            Date date = CalendarUtils.getDay(sdfDay.parse(day));
                            if (min == null) {
                                min = date;
                            }
                            else if (date.before(min)) {
                                min = date;
                            }
                            if (max == null) {
                                max = date;
                            }
                            else if (max.before(date)) {
                                max = date;
                            }
                        }

                        // An empty days array leaves min and max null. The map is then empty and
                        // the reply carries an empty day list.
                        TreeMap<Integer, ArrayList<VROrder>> dayVROrders = getHistOrderDayList(min, max, saloonNo);

                        ArrayList<CalDay> dayList = new ArrayList<>();
                        // Days are answered in request order, and a day listed twice yields two
                        // CalDays. dayVROrders.get returns null for days without history orders,
                        // and getCalDay accepts that.
                        for (int i = 0; i < days.size(); i++) {
                            String day = days.get(i).getAsString();
                            Date date = CalendarUtils.getDay(sdfDay.parse(day));
                            Integer intday = CalendarUtils.getIntegerDay(date);
                            CalDay calDay = getCalDay(saloonNo, intday, dayVROrders.get(intday));
                            System.err.println("date " + sdfDay.format(date));
                            dayList.add(calDay);
                        }

                        msgEvent.setMessageType(messageType);
                        msgEvent.setData(dayList);
                    }
                    else if (request.get("day") != null) {
                        String day = request.get("day").getAsString();
                        String toDay = null;
                        if (request.get("toDay") != null) {
                            toDay = request.get("toDay").getAsString();
                        }
                        Date date = CalendarUtils.getDay(sdfDay.parse(day));
                        Date toDate = null;
                        // A missing or blank toDay makes the range a single day.
                        if (toDay != null && !toDay.isBlank()) {
                            toDate = CalendarUtils.getDay(sdfDay.parse(toDay));
                        }
                        else {
                            toDate = date;
                        }

                        TreeMap<Integer, ArrayList<VROrder>> dayVROrders = getHistOrderDayList(date, toDate, saloonNo);

                        ArrayList<CalDay> dayList = new ArrayList<>();
                        // Walks the range inclusively. The do-while runs at least once, so a toDay
                        // before day still returns day alone. A range from day D to D+2 yields
                        // three CalDays.
                        do {
                            Integer intday = CalendarUtils.getIntegerDay(date);
                            CalDay calDay = getCalDay(saloonNo, intday, dayVROrders.get(intday));
                            System.err.println("date " + sdfDay.format(date));
                            dayList.add(calDay);
                            date = DateUtils.addDays(date, 1);
                        } while (!toDate.before(date));

                        msgEvent.setMessageType(messageType);
                        msgEvent.setData(dayList);
                    }
                    else {
                        msgEvent.setMessageType(messageType);
                        msgEvent.setError("Keine Datumswerte gesetzt");                        
                    }
                }
            }
            catch (Exception e) {
                // Date parse errors and failures in getCalDay, including TransactException, become
                // an error reply tagged with the messageType. getMessage can be null for some
                // exception types.
                e.printStackTrace();
                msgEvent.setMessageType(messageType);
                msgEvent.setError(e.getMessage());
            }
            return gson.toJson(msgEvent);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restricts the requested span to the past and fetches historical orders for it, grouped by
     * integer day. The start is used only if it lies before today, and the end is capped at today.
     * Example: a span from two days ago to tomorrow fetches from two days ago to today. A span
     * starting today or later, or a null bound, returns an empty map without any read.
     */
    private TreeMap<Integer, ArrayList<VROrder>> getHistOrderDayList(Date date, Date toDate, Integer saloonNo) throws TransactException
    {
        Date today = DateUtils.stripTime(new Date());
        TreeMap<Integer, ArrayList<VROrder>> dayVROrders = new TreeMap<>();
        if (date != null && toDate != null) {
            Date histOrderFrom = null;
            Date histOrderTo = toDate;
            if (date.before(today)) {
                histOrderFrom = date;
            }
            if (today.before(toDate)) {
                histOrderTo = today;
            }
            if (histOrderFrom != null) {
                dayVROrders = getOldOrders(saloonNo, histOrderFrom, histOrderTo);
            }
        }
        return dayVROrders;
    }


    /**
     * Pause times are broadcast as entries on the employee's resource. notifyUpdate and
     * notifyRemove for pauses send the same mapped entry as updateEntry and removeEntry.
     */
    @Override
    protected void notifyAdd(EmployeeSaloonPauseTime espt)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(espt.getEmployeeId()), espt);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Out-of-service times follow the same pattern as pauses, as entries on the employee's
     * resource.
     */
    @Override
    protected void notifyAdd(EmployeeOutOfServiceTime eoost)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(eoost.getEmployeeId()), eoost);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * An order position is mapped together with its order, which is looked up in the shared cache
     * by client number and order id.
     */
    @Override
    protected void notifyAdd(OrderPosition op)
    {
        CalEntry e = new CalEntry();
        Order order = null;
        // The read and the clone happen while holding the cache lock, so the mapping below works
        // on a private copy outside the lock. Any exception in the lookup or clone is swallowed
        // and leaves order null.
        synchronized (cache) {
            Order keyO = new Order();
            keyO.setClientNo(op.getClientNo());
            keyO.setOrderId(op.getOrderId());
            try {
                order = (Order) cache.getRow(Order.class.getName(), keyO.getKey()).clone();
            }
            catch (Exception e1) {
            }
        }
        // Without the order, no message is sent for this position.
        if (order != null) {
            e = CrsEntryMapper.map(e, getEmployeeResourceId(op.getEmployeeId()), CrsReferenceMapper.getOrderKey(order.getKey()), op, order, getItem(op.getClientNo(), op.getItemNo()));
            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("addEntry");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
    }

    /**
     * Orders go out as references built from readOrderAsCalOrder. When that returns null, only a
     * log line is written.
     */
    @Override
    protected void notifyAdd(Order o)
    {
        CalReference e = new CalReference();
        CalOrder calOrder = readOrderAsCalOrder(o);
        if (calOrder != null) {
            e = CrsReferenceMapper.map(e, calOrder);

            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("addReference");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
        else {
            System.err.println("calOrder is null");
        }
    }

    /**
     * The saloon assignment embeds the employee's full resource under the resource property, so a
     * client can show an employee it did not list before. The update handler does the same; the
     * remove handler does not.
     */
    @Override
    protected void notifyAdd(SaloonEmployee se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        e.addProperty("resource", getEmployeeAsCalResource(se.getClientNo(), se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Employee-bound references such as notes and manual service times are tied to the employee's
     * resource id through getEmployeeResourceId.
     */
    @Override
    protected void notifyAdd(EmployeeSaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Employee saloon rules also embed the employee resource on add and update, like saloon
     * assignments.
     */
    @Override
    protected void notifyAdd(EmployeeSaloonRule se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        e.addProperty("resource", getEmployeeAsCalResource(se.getClientNo(), se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * A work-day record only names a history employee, so the HistEmployee is read by key to find
     * the employeeId and its resource. If the read fails or finds nothing, no message is sent.
     * Type 0 records are sent as manual service time references via getRecordAsManualTime, and
     * other types as entries. notifyUpdate and notifyRemove for records follow the same split.
     */
    @Override
    protected void notifyAdd(WorkDayEmployeeRecord d)
    {
        HistEmployee histEmployee = new HistEmployee();
        histEmployee.setClientNo(d.getClientNo());
        histEmployee.setHistEmployeeId(d.getHistEmployeeId());
        TRead tr = new TRead();
        tr.setClient(false);
        tr.setRow(histEmployee);
        tr.setKey(histEmployee);
        HistEmployee existingHistEmployee = null;
        try {
            existingHistEmployee = (HistEmployee) executeAgent(tr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (existingHistEmployee != null) {
            if (d.getRecordType().intValue() == 0) {
                CalReference calRefEmployeeManualServiceTime = null;
                calRefEmployeeManualServiceTime = getRecordAsManualTime(d, existingHistEmployee.getEmployeeId(), getEmployeeResourceId(existingHistEmployee.getEmployeeId()));
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("addReference");
                msgEvent.setData(calRefEmployeeManualServiceTime);
                broadcast(gson.toJson(msgEvent));
            }
            else {
                CalEntry calEntry = new CalEntry();
                CrsEntryMapper.map(calEntry, getEmployeeResourceId(existingHistEmployee.getEmployeeId()), d);
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("addEntry");
                msgEvent.setData(calEntry);
                broadcast(gson.toJson(msgEvent));
            }
        }

    }

    @Override
    protected void notifyAdd(EmployeeSaloonServiceTime se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Saloon-level objects (notes, holidays, the saloon itself, rules) map without an employee
     * resource id. Their add, update and remove handlers use the same mapping and differ only in
     * message type.
     */
    @Override
    protected void notifyAdd(SaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyAdd(SaloonHolyday se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Employees map directly to resources without any lookup. The add, update and remove handlers
     * differ only in message type.
     */
    @Override
    protected void notifyAdd(Employee d)
    {
        CalResource e = new CalResource();
        CrsResourceMapper.map(e, d);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addResource");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyAdd(Saloon s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyAdd(SaloonRule s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Customers are sent as references built from a CalCustomer. The data-protection status is
     * read for the customer, null steady, new and archived flags default to false, and the mobile
     * number comes from getCustomerMobile.
     */
    @Override
    protected void notifyAdd(Customer s)
    {
        CalReference e = new CalReference();

        String accepted = readDataProtectionStatus(getCustomerPolicyDataProtection(s.getClientNo(), s.getCustomerId(), false));

        String mobile = getCustomerMobile(s);

        CalCustomer calCustomer = new CalCustomer(s.getKey(), s.getCustomerId(), s.getCustomerFirstNm(), s.getCustomerLastNm(), s.getCustomerBirthdate(), accepted,
                Utils.coalesce(s.getCustomerSteady(), Boolean.FALSE), Utils.coalesce(s.getCustomerNew(), Boolean.FALSE), Utils.coalesce(s.getArchived(), Boolean.FALSE), s.getCustomerCommentTxt(),
                s.getCustomerGroupNo(), s.getCustomerTitle(), s.getCustomerSalutationNo(), s.getCustomerEmail(), mobile);
        e = CrsReferenceMapper.map(e, calCustomer);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("addReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * For removal the data-protection status is not read; an empty string is passed in its place.
     * Otherwise the CalCustomer is built as on add.
     */
    @Override
    protected void notifyRemove(Customer s)
    {
        CalReference e = new CalReference();

        String mobile = getCustomerMobile(s);

        CalCustomer calCustomer = new CalCustomer(s.getKey(), s.getCustomerId(), s.getCustomerFirstNm(), s.getCustomerLastNm(), s.getCustomerBirthdate(), "",
                Utils.coalesce(s.getCustomerSteady(), Boolean.FALSE), Utils.coalesce(s.getCustomerNew(), Boolean.FALSE), Utils.coalesce(s.getArchived(), Boolean.FALSE), s.getCustomerCommentTxt(),
                s.getCustomerGroupNo(), s.getCustomerTitle(), s.getCustomerSalutationNo(), s.getCustomerEmail(), mobile);

        e = CrsReferenceMapper.map(e, calCustomer);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(Employee d)
    {
        CalResource e = new CalResource();
        CrsResourceMapper.map(e, d);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeResource");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(EmployeeSaloonPauseTime espt)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(espt.getEmployeeId()), espt);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(SaloonEmployee se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(EmployeeOutOfServiceTime eoost)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(eoost.getEmployeeId()), eoost);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * saloonNo, employeeId and itemNo let the removal be mapped even when the cached order or the
     * position's own fields are incomplete.
     */
    @Override
    protected void notifyRemove(OrderPosition op, Integer saloonNo, Integer employeeId, Integer itemNo)
    {
        System.err.println("notifyRemove op " + op.getKey());
        CalEntry e = new CalEntry();
        Order order = null;
        synchronized (cache) {
            Order keyO = new Order();
            keyO.setClientNo(op.getClientNo());
            keyO.setOrderId(op.getOrderId());
            try {
                order = (Order) cache.getRow(Order.class.getName(), keyO.getKey()).clone();
            }
            catch (Exception e1) {

            }
        }
        // If the order is not in the cache, a minimal Order with client, order id and saloon is
        // built. The mapper still gets an order key and saloon, and the removal is still
        // broadcast.
        if (order == null) {
            order = new Order();
            order.setClientNo(op.getClientNo());
            order.setOrderId(op.getOrderId());
            order.setSaloonNo(saloonNo);
        }
        // Missing employee and item numbers are filled in from the arguments. This changes the
        // passed OrderPosition itself.
        if (op.getEmployeeId() == null) {
            op.setEmployeeId(employeeId);
        }
        if (op.getItemNo() == null) {
            op.setItemNo(itemNo);
        }

        e = CrsEntryMapper.map(e, getEmployeeResourceId(op.getEmployeeId()), CrsReferenceMapper.getOrderKey(order.getKey()), op, order, getItem(op.getClientNo(), op.getItemNo()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(EmployeeSaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(EmployeeSaloonRule se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(WorkDayEmployeeRecord d)
    {
        CalReference calRefEmployeeManualServiceTime = null;
        HistEmployee histEmployee = new HistEmployee();
        histEmployee.setClientNo(d.getClientNo());
        histEmployee.setHistEmployeeId(d.getHistEmployeeId());
        TRead tr = new TRead();
        tr.setClient(false);
        tr.setRow(histEmployee);
        tr.setKey(histEmployee);
        HistEmployee existingHistEmployee = null;
        try {
            existingHistEmployee = (HistEmployee) executeAgent(tr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (existingHistEmployee != null) {
            if (d.getRecordType().intValue() == 0) {
                calRefEmployeeManualServiceTime = getRecordAsManualTime(d, existingHistEmployee.getEmployeeId(), getEmployeeResourceId(existingHistEmployee.getEmployeeId()));
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("removeReference");
                msgEvent.setData(calRefEmployeeManualServiceTime);
                broadcast(gson.toJson(msgEvent));
            }
            else {
                CalEntry calEntry = new CalEntry();
                CrsEntryMapper.map(calEntry, getEmployeeResourceId(existingHistEmployee.getEmployeeId()), d);
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("removeEntry");
                msgEvent.setData(calEntry);
                broadcast(gson.toJson(msgEvent));
            }
        }

    }

    @Override
    protected void notifyRemove(EmployeeSaloonServiceTime se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * A missing saloon number is taken from the argument and written into the passed Order before
     * mapping.
     */
    @Override
    protected void notifyRemove(Order op, Integer saloonNo)
    {
        CalReference e = new CalReference();
        if (op.getSaloonNo() == null) {
            op.setSaloonNo(saloonNo);
        }
        e = CrsReferenceMapper.map(e, op);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(SaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(SaloonHolyday se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(Saloon s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyRemove(SaloonRule s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("removeReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    
    /**
     * Update counterpart of notifyAdd for work-day records: it sends updateReference for type 0
     * and updateEntry for other types, after the same history employee lookup.
     */
    @Override
    protected void notifyUpdate(WorkDayEmployeeRecord d)
    {
        CalReference calRefEmployeeManualServiceTime = null;
        HistEmployee histEmployee = new HistEmployee();
        histEmployee.setClientNo(d.getClientNo());
        histEmployee.setHistEmployeeId(d.getHistEmployeeId());
        TRead tr = new TRead();
        tr.setClient(false);
        tr.setRow(histEmployee);
        tr.setKey(histEmployee);
        HistEmployee existingHistEmployee = null;
        try {
            existingHistEmployee = (HistEmployee) executeAgent(tr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (existingHistEmployee != null) {
            if (d.getRecordType().intValue() == 0) {
                calRefEmployeeManualServiceTime = getRecordAsManualTime(d, existingHistEmployee.getEmployeeId(), getEmployeeResourceId(existingHistEmployee.getEmployeeId()));
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("updateReference");
                msgEvent.setData(calRefEmployeeManualServiceTime);
                broadcast(gson.toJson(msgEvent));
            }
            else {
                CalEntry calEntry = new CalEntry();
                CrsEntryMapper.map(calEntry, getEmployeeResourceId(existingHistEmployee.getEmployeeId()), d);
                MessageEvent msgEvent = new MessageEvent();
                msgEvent.setMessageType("updateEntry");
                msgEvent.setData(calEntry);
                broadcast(gson.toJson(msgEvent));
            }

        }
    }

    @Override
    protected void notifyUpdate(Employee d)
    {
        CalResource e = new CalResource();
        CrsResourceMapper.map(e, d);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateResource");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(EmployeeSaloonPauseTime espt)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(espt.getEmployeeId()), espt);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(EmployeeOutOfServiceTime eoost)
    {
        CalEntry e = new CalEntry();
        e = CrsEntryMapper.map(e, getEmployeeResourceId(eoost.getEmployeeId()), eoost);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateEntry");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(SaloonEmployee se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        e.addProperty("resource", getEmployeeAsCalResource(se.getClientNo(), se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(EmployeeSaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(EmployeeSaloonRule se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        e.addProperty("resource", getEmployeeAsCalResource(se.getClientNo(), se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(EmployeeSaloonServiceTime se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se, getEmployeeResourceId(se.getEmployeeId()));
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Uses the same cached, cloned order lookup as notifyAdd. Without the order, no update is
     * sent.
     */
    @Override
    protected void notifyUpdate(OrderPosition op)
    {
        CalEntry e = new CalEntry();

        Order order = null;
        synchronized (cache) {
            Order keyO = new Order();
            keyO.setClientNo(op.getClientNo());
            keyO.setOrderId(op.getOrderId());
            try {
                order = (Order) cache.getRow(Order.class.getName(), keyO.getKey()).clone();
            }
            catch (Exception e1) {
            }
        }

        if (order != null) {
            e = CrsEntryMapper.map(e, getEmployeeResourceId(op.getEmployeeId()), CrsReferenceMapper.getOrderKey(order.getKey()), op, order, getItem(op.getClientNo(), op.getItemNo()));
            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("updateEntry");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
    }

    @Override
    protected void notifyUpdate(Order o)
    {
        CalReference e = new CalReference();
        CalOrder calOrder = readOrderAsCalOrder(o);
        if (calOrder != null) {
            e = CrsReferenceMapper.map(e, calOrder);

            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("updateReference");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
        else {
            System.err.println("calOrder is null");
        }
    }

    @Override
    protected void notifyUpdate(SaloonNote se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(SaloonHolyday se)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, se);
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(Saloon s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    @Override
    protected void notifyUpdate(SaloonRule s)
    {
        CalReference e = new CalReference();
        e = CrsReferenceMapper.map(e, s);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * Same CalCustomer mapping as notifyAdd(Customer), including a fresh data-protection status
     * read, sent as updateReference.
     */
    @Override
    protected void notifyUpdate(Customer s)
    {
        CalReference e = new CalReference();

        String accepted = readDataProtectionStatus(getCustomerPolicyDataProtection(s.getClientNo(), s.getCustomerId(), false));

        String mobile = getCustomerMobile(s);

        CalCustomer calCustomer = new CalCustomer(s.getKey(), s.getCustomerId(), s.getCustomerFirstNm(), s.getCustomerLastNm(), s.getCustomerBirthdate(), accepted,
                Utils.coalesce(s.getCustomerSteady(), Boolean.FALSE), Utils.coalesce(s.getCustomerNew(), Boolean.FALSE), Utils.coalesce(s.getArchived(), Boolean.FALSE), s.getCustomerCommentTxt(),
                s.getCustomerGroupNo(), s.getCustomerTitle(), s.getCustomerSalutationNo(), s.getCustomerEmail(), mobile);

        e = CrsReferenceMapper.map(e, calCustomer);

        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("updateReference");
        msgEvent.setData(e);
        broadcast(gson.toJson(msgEvent));
    }

    /**
     * A policy change is shown through its customer. The customer is read by client and customer
     * id, and its reference is rebuilt with the status taken from this policy row instead of a new
     * read. A missing customer only produces a log line.
     */
    @Override
    protected void notifyUpdate(CustomerPolicyDataProtection cpdp)
    {
        CalReference e = new CalReference();

        Customer cKey = new Customer();
        cKey.setClientNo(cpdp.getClientNo());
        cKey.setCustomerId(cpdp.getCustomerId());
        Customer s = readCustomer(cKey);

        if (s != null) {
            String accepted = readDataProtectionStatus(cpdp);

            String mobile = getCustomerMobile(s);

            CalCustomer calCustomer = new CalCustomer(s.getKey(), s.getCustomerId(), s.getCustomerFirstNm(), s.getCustomerLastNm(), s.getCustomerBirthdate(), accepted,
                    Utils.coalesce(s.getCustomerSteady(), Boolean.FALSE), Utils.coalesce(s.getCustomerNew(), Boolean.FALSE), Utils.coalesce(s.getArchived(), Boolean.FALSE), s.getCustomerCommentTxt(),
                    s.getCustomerGroupNo(), s.getCustomerTitle(), s.getCustomerSalutationNo(), s.getCustomerEmail(), mobile);

            e = CrsReferenceMapper.map(e, calCustomer);

            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("updateReference");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
        else {
            System.err.println("notifyUpdate Customer für CustomerPolicyDataProtection could not be found " + cpdp.getKey());
        }
    }

    /**
     * Sends updateReference, not addReference, because the broadcast object is the customer's
     * existing reference carrying the new status. Otherwise it matches the update handler.
     */
    @Override
    protected void notifyAdd(CustomerPolicyDataProtection cpdp)
    {
        CalReference e = new CalReference();

        Customer cKey = new Customer();
        cKey.setClientNo(cpdp.getClientNo());
        cKey.setCustomerId(cpdp.getCustomerId());
        Customer s = readCustomer(cKey);

        if (s != null) {
            String accepted = readDataProtectionStatus(cpdp);

            String mobile = getCustomerMobile(s);

            CalCustomer calCustomer = new CalCustomer(s.getKey(), s.getCustomerId(), s.getCustomerFirstNm(), s.getCustomerLastNm(), s.getCustomerBirthdate(), accepted,
                    Utils.coalesce(s.getCustomerSteady(), Boolean.FALSE), Utils.coalesce(s.getCustomerNew(), Boolean.FALSE), Utils.coalesce(s.getArchived(), Boolean.FALSE), s.getCustomerCommentTxt(),
                    s.getCustomerGroupNo(), s.getCustomerTitle(), s.getCustomerSalutationNo(), s.getCustomerEmail(), mobile);

            e = CrsReferenceMapper.map(e, calCustomer);

            MessageEvent msgEvent = new MessageEvent();
            msgEvent.setMessageType("updateReference");
            msgEvent.setData(e);
            broadcast(gson.toJson(msgEvent));
        }
        else {
            System.err.println("notifyAdd Customer für CustomerPolicyDataProtection could not be found " + cpdp.getKey());
        }

    }

    /**
     * Converts waiting-list order ids into waiting-list keys for the current client and broadcasts
     * them in one message. A null vector sends an empty list. An IOException from getClientNo
     * sends nothing.
     */
    @Override
    protected void notifyHandleWaitinglistEntries(Vector<Integer> handleWaitinglistOrderIds)
    {
        MessageEvent msgEvent = new MessageEvent();
        msgEvent.setMessageType("handleWaitinglistOrderIds");
        try {
            Integer clientNo = getClientNo();
            Vector<String> wlList = new Vector<>();
            if (handleWaitinglistOrderIds != null) {
                for (Integer id : handleWaitinglistOrderIds) {
                    WaitingListOrder wlo = new WaitingListOrder();
                    wlo.setClientNo(clientNo);
                    wlo.setWlistOrderId(id);
                    wlList.add(CrsMapper.getWaitinglistOrderKey(wlo.getKey()));
                }
            }
            msgEvent.setData(wlList);
            broadcast(gson.toJson(msgEvent));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ConflictEntry's begin is rebuilt on the checked day from the integer time of r.beginTs,
     * then tested. An entry whose time or combined timestamp cannot be formed counts as a
     * conflict. The first conflict ends the loop, and an empty list gives false. The other public
     * checks share this loop.
     */
    public boolean checkConflictWithSaloonHolyday(List<Schedule.ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) throws IOException, TransactException
    {
        Integer day = CalendarUtils.getIntegerDay(date);

        for (Schedule.ConflictEntry r : ref) {

            Integer time = DateUtils.getIntegerTime(r.beginTs);
            if (time == null) {
                return true;
            }
            Date beginTs = DateUtils.getDate(day, time);
            if (beginTs == null) {
                return true;
            }
            Long durationMillis = r.durationMillis;
            if (checkConflictWithSaloonHolyday(clientNo, saloonNo, r.employeeId, beginTs, durationMillis, day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result depends only on whether getSaloonHoliday returns a reference for the saloon and
     * day.
     */
    private boolean checkConflictWithSaloonHolyday(Integer clientNo, Integer saloonNo, Integer employeeId, Date beginTs, Long durationMillis, Integer day) throws IOException, TransactException
    {
        CalReference calReference = super.getSaloonHoliday(saloonNo, day);
        if (calReference != null) {
            return true;
        }
        return false;
    }

    /**
     * Same loop as the holiday check, tested against the employee's manual service times of the
     * day.
     */
    public boolean checkConflictWithEmployeeSaloonServiceTime(List<Schedule.ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) throws IOException, TransactException
    {
        Integer day = CalendarUtils.getIntegerDay(date);

        for (Schedule.ConflictEntry r : ref) {

            Integer time = DateUtils.getIntegerTime(r.beginTs);
            if (time == null) {
                return true;
            }
            Date beginTs = DateUtils.getDate(day, time);
            if (beginTs == null) {
                return true;
            }
            Long durationMillis = r.durationMillis;
            if (checkConflictWithEmployeeSaloonServiceTime(clientNo, saloonNo, r.employeeId, beginTs, durationMillis, day)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry conflicts unless it lies inside each service time of the day. An absent flag
     * conflicts at once. So does an interval that ends after the service time ends, or starts
     * before it begins. Example: a service time at 09:00 for 8 hours ends at 17:00; an entry at
     * 16:30 for 60 minutes ends at 17:30 and conflicts. Service times without begin or duration,
     * and entries with null duration, are passed over. No service time on the day gives false.
     */
    private boolean checkConflictWithEmployeeSaloonServiceTime(Integer clientNo, Integer saloonNo, Integer employeeId, Date beginTs, Long durationMillis, Integer day)
            throws IOException, TransactException
    {
        
        List<EmployeeSaloonServiceTime> essts = super.getEmployeeSaloonServiceTimesByDay(saloonNo, employeeId, day);
        
        for (EmployeeSaloonServiceTime esst : essts) {
            if (Utils.isTrue(esst.getAbsent())) {
                return true;
            }
            if (esst.getBeginTs() != null) {

                Date sourceOld = esst.getBeginTs();
                if (esst.getDurationMillis() != null) {
                    Date targetOld = new Date(sourceOld.getTime() + esst.getDurationMillis());
                    if (beginTs != null) {
                        Date sourceNew = beginTs;
                        if (durationMillis != null) {
                            Date targetNew = new Date(sourceNew.getTime() + durationMillis);

                            if (targetNew.getTime() > targetOld.getTime()) {
                                return true;
                            }
                            if (sourceOld.getTime() > sourceNew.getTime()) {
                                return true;
                            }

                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same loop as the other checks, tested against the employee's saloon rules for the day.
     */
    public boolean checkConflictWithEmployeeSaloonRule(List<Schedule.ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) throws IOException, TransactException
    {
        Integer day = CalendarUtils.getIntegerDay(date);

        for (Schedule.ConflictEntry r : ref) {

            Integer time = DateUtils.getIntegerTime(r.beginTs);
            if (time == null) {
                return true;
            }
            Date beginTs = DateUtils.getDate(day, time);
            if (beginTs == null) {
                return true;
            }
            Long durationMillis = r.durationMillis;
            if (checkConflictWithEmployeeSaloonRule(clientNo, saloonNo, r.employeeId, beginTs, durationMillis, day)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkConflictWithEmployeeSaloonRule(Integer clientNo, Integer saloonNo, Integer employeeId, Date beginTs, Long durationMillis, Integer day)
            throws IOException, TransactException
    {
        List<EmployeeSaloonRule> esrs = super.getEmployeeSaloonRulesByDay(saloonNo, employeeId, day);
        
        // check EmployeeSaloonRule is OK
        Date date = CalendarUtils.getDateByInteger(day);
        // Calendar.getInstance uses the JVM default zone and locale, so the weekday is taken in
        // that zone.
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.stripTime(date));

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek-1 is 0 for
        // Sunday and 6 for Saturday.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        boolean matches = false;

        for (EmployeeSaloonRule validRule : esrs) {
        	if (validRule.getWeekdayPattern() != null) {
                // Tests bit dayOfWeek-1 of the weekday pattern. Example: pattern 62, binary
                // 0111110, has bits 1 to 5 set, Monday to Friday. On a Wednesday dayOfWeek is 4,
                // 62 >> 3 is 7, and 7 & 1 is 1, so the rule applies.
                if (((validRule.getWeekdayPattern() >> (dayOfWeek-1)) & 1) == 1) {
                	
                    Integer fromHhmmss = null;
                    Integer toHhmmss = null;
                    // Selects the rule's from and to time fields for the weekday whose bit
                    // matched, using the same 0-for-Sunday numbering.
                    switch (dayOfWeek-1) {
                        case 0: {
                            fromHhmmss = validRule.getSunFromHhmmss();
                            toHhmmss = validRule.getSunToHhmmss();
                            break;
                        }
                        case 1: {
                            fromHhmmss = validRule.getMonFromHhmmss();
                            toHhmmss = validRule.getMonToHhmmss();
                            break;
                        }
                        case 2: {
                            fromHhmmss = validRule.getTueFromHhmmss();
                            toHhmmss = validRule.getTueToHhmmss();
                            break;
                        }
                        case 3: {
                            fromHhmmss = validRule.getWedFromHhmmss();
                            toHhmmss = validRule.getWedToHhmmss();
                            break;
                        }
                        case 4: {
                            fromHhmmss = validRule.getThuFromHhmmss();
                            toHhmmss = validRule.getThuToHhmmss();
                            break;
                        }
                        case 5: {
                            fromHhmmss = validRule.getFriFromHhmmss();
                            toHhmmss = validRule.getFriToHhmmss();
                            break;
                        }
                        case 6: {
                            fromHhmmss = validRule.getSatFromHhmmss();
                            toHhmmss = validRule.getSatToHhmmss();
                            break;
                        }
                    }	
                    
                    if (fromHhmmss != null && toHhmmss != null) {
                    	// Times are packed as HHMMSS integers. For 93015, the hour is 93015 /
                    	// 10000 = 9, the minute is (93015 / 100) % 100 = 30, and the second is
                    	// 93015 % 100 = 15.
                    	int from = fromHhmmss.intValue();
                    	int to = toHhmmss.intValue();
                    	
                    	// the rule's working time on this day is computed but not checked yet
                    	Calendar begin = Calendar.getInstance();
                    	begin.setTime(DateUtils.stripTime(date));
                    	begin.set(Calendar.HOUR_OF_DAY, from / 10000);
                    	begin.set(Calendar.MINUTE, ((from / 100) % 100));
                    	begin.set(Calendar.SECOND, (from % 100));

                    	Calendar expires = Calendar.getInstance();
                    	expires.setTime(DateUtils.stripTime(date));
                    	expires.set(Calendar.HOUR_OF_DAY, to / 10000);
                    	expires.set(Calendar.MINUTE, ((to / 100) % 100));
                    	expires.set(Calendar.SECOND, (to % 100));
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Same loop as the other checks, tested against the employee's pause times of the day.
     */
    public boolean checkConflictWithEmployeeSaloonPauseTime(List<Schedule.ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) throws IOException, TransactException
    {
        Integer day = CalendarUtils.getIntegerDay(date);

        for (Schedule.ConflictEntry r : ref) {

            Integer time = DateUtils.getIntegerTime(r.beginTs);
            if (time == null) {
                return true;
            }
            Date beginTs = DateUtils.getDate(day, time);
            if (beginTs == null) {
                return true;
            }
            Long durationMillis = r.durationMillis;
            if (checkConflictWithEmployeeSaloonPauseTime(clientNo, saloonNo, r.employeeId, beginTs, durationMillis, day)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Two intervals conflict when they share a start or an end, when the pause starts strictly
     * inside the new interval, or when the pause starts earlier and is still running at the new
     * start. Touching intervals do not conflict: a pause from 12:00 to 12:30 and an entry at 11:30
     * for 30 minutes give false. An entry at 11:45 for 30 minutes gives true by the second rule.
     * Pauses or entries missing begin or duration are passed over.
     */
    private boolean checkConflictWithEmployeeSaloonPauseTime(Integer clientNo, Integer saloonNo, Integer employeeId, Date beginTs, Long durationMillis, Integer day)
            throws IOException, TransactException
    {
        
        List<EmployeeSaloonPauseTime> eoosts = super.getEmployeeSaloonPauseTimesByDay(saloonNo, employeeId, day);
        for (EmployeeSaloonPauseTime eoost : eoosts) {
            if (eoost.getBeginTs() != null) {
                Date sourceOld = eoost.getBeginTs();
                if (eoost.getDurationMillis() != null) {
                    Date targetOld = new Date(sourceOld.getTime() + eoost.getDurationMillis());
                    if (beginTs != null) {
                        Date sourceNew = beginTs;
                        if (durationMillis != null) {
                            Date targetNew = new Date(sourceNew.getTime() + durationMillis);

                            if (sourceOld.getTime() == sourceNew.getTime() || targetOld.getTime() == targetNew.getTime()) {
                                return true;
                            }
                            else if (sourceOld.getTime() > sourceNew.getTime() && sourceOld.getTime() < targetNew.getTime()) {
                                return true;
                            }
                            else if (sourceOld.getTime() < sourceNew.getTime() && targetOld.getTime() > sourceNew.getTime()) {
                                return true;
                            }

                        }
                    }
                }
            }
        }

        return false;
    }

    
    /**
     * Same loop as the other checks, tested against the employee's existing order positions on
     * that day.
     */
    public boolean checkConflictWithOrderPosition(List<Schedule.ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) throws IOException, TransactException
    {
        Integer day = CalendarUtils.getIntegerDay(date);

        for (Schedule.ConflictEntry r : ref) {

            Integer time = DateUtils.getIntegerTime(r.beginTs);
            if (time == null) {
                return true;
            }
            Date beginTs = DateUtils.getDate(day, time);
            if (beginTs == null) {
                return true;
            }
            Long durationMillis = r.durationMillis;
            if (checkConflictWithOrderPosition(clientNo, saloonNo, r.employeeId, beginTs, durationMillis, day)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Applies the same overlap test as the pause check to each order position of that employee and
     * day. For example, a position at 10:00 for 45 minutes and a new entry at 10:30 overlap by the
     * third rule, because the position starts earlier and ends after 10:30. Positions missing
     * begin or duration are passed over.
     */
    private boolean checkConflictWithOrderPosition(Integer clientNo, Integer saloonNo, Integer employeeId, Date beginTs, Long durationMillis, Integer day)
            throws IOException, TransactException
    {

        List<OrderPosition> ops = super.getOrderPositionsByDay(saloonNo, employeeId, day);
        for (OrderPosition op : ops) {
            if (op.getBeginTs() != null) {
                Date sourceOld = op.getBeginTs();
                if (op.getDurationMillis() != null) {
                    Date targetOld = new Date(sourceOld.getTime() + op.getDurationMillis());
                    if (beginTs != null) {
                        Date sourceNew = beginTs;
                        if (durationMillis != null) {
                            Date targetNew = new Date(sourceNew.getTime() + durationMillis);

                            if (sourceOld.getTime() == sourceNew.getTime() || targetOld.getTime() == targetNew.getTime()) {
                                return true;
                            }
                            else if (sourceOld.getTime() > sourceNew.getTime() && sourceOld.getTime() < targetNew.getTime()) {
                                return true;
                            }
                            else if (sourceOld.getTime() < sourceNew.getTime() && targetOld.getTime() > sourceNew.getTime()) {
                                return true;
                            }

                        }
                    }
                }
            }
        }

        return false;
    }
}
