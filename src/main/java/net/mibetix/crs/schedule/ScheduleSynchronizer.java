package net.mibetix.crs.schedule;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.VRItemEmployee;
import net.mibetix.crs.views.VROrder;

/**
 * Schedule whose public accessors are synchronized on this instance.
 */
public class ScheduleSynchronizer extends Schedule {

    /**
     * Constructor for ScheduleSynchronizer.
     */
    public ScheduleSynchronizer(Integer clientNo) {
        // Not synchronized. The instance is not shared with other threads before construction
        // finishes.
        super(clientNo);
    }

    /**
     * Reads all data.
     * 
     * @param cache
     * @throws TransactException
     * @throws CloneNotSupportedException
     */
    public synchronized void populate(Cache cache) throws TransactException, CloneNotSupportedException {
        // Holds this instance's lock for the whole read, so every other synchronized accessor
        // waits until population completes. An exception thrown by super still releases the lock.
        super.populate(cache);
    }

    /**
     * refresh schedule data for specified employees and days
     * 
     * @param cache
     * @throws TransactException
     * @throws CloneNotSupportedException
     */
    public synchronized void populateScheduleEmployees(Cache cache) throws TransactException, CloneNotSupportedException {
        // Same lock as populate, so a partial employee refresh is never seen by the other
        // accessors of this class.
        super.populateScheduleEmployees(cache);
    }

    /**
     * refresh schedule data for specified employees and days
     * 
     * @param cache
     * @param t
     */
    public synchronized boolean modify(Cache cache, Transaction t) {
        // Applies the transaction under the same lock that readers take, so readers see either the
        // state before or after the whole modify call.
        return super.modify(cache, t);
    }

    /**
     * Returns a list of ScheduleSaloon.
     * 
     * @return List with saloons
     */
    public synchronized TreeMap<Integer, ScheduleSaloon> getSaloonList() {
        // The lock only covers the call itself. Iterating or changing the returned map afterwards
        // happens outside it.
        return super.getSaloonList();
    }

    /**
     * Checks if this customer has rights on this saloon
     * 
     * @param saloonNo
     * @return true if saloon is in saloon list otherwise false
     */
    public synchronized boolean hasAccess(Integer saloonNo) {
        return super.hasAccess(saloonNo);
    }

    /**
     * This returns information on employees and their schedule and the schedules for the saloon
     * 
     * @param saloonNo
     * @param date
     * @return
     */
    public synchronized ScheduleSaloonDay getEmployeeList(Integer saloonNo, Date date) {
        // The returned day object is used by the caller without this lock.
        return super.getEmployeeList(saloonNo, date);
    }

    /**
     * This is the employee selection for every item at one saloon and date.
     * 
     * @param saloonNo
     * @param date
     * @return
     */
    public synchronized ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date) {
        return super.getEmployeeListWithQualification(saloonNo, date);
    }

    /**
     * Overload taking ignoreRanking, under the same lock as the two-argument form.
     */
    public synchronized ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date,
            boolean ignoreRanking) {
        return super.getEmployeeListWithQualification(saloonNo, date, ignoreRanking);
    }

    /**
     * @return Returns the number of units per hour. 1 means 1 hour/cell, 2 means 1/2 hour/cell,
     * 
     *         3 means 1/3 hour/cell
     */
    public synchronized int getUnitsPerHour() {
        // Even plain getters are synchronized, so values written inside populate or modify are
        // visible to the calling thread.
        return super.getUnitsPerHour();
    }

    public synchronized int getMinutesPerCell() {
        // Synchronized for the same visibility reason as getUnitsPerHour.
        return super.getMinutesPerCell();
    }

    public synchronized boolean isStrictPositionBorders() {
        // This flag getter and the ones after it are synchronized for the same visibility reason.
        return super.isStrictPositionBorders();
    }

    public synchronized boolean isPauseAsManager() {
        return super.isPauseAsManager();
    }

    public synchronized boolean isServiceTimeAsManager() {
        return super.isServiceTimeAsManager();
    }

    public synchronized boolean isMoveAsManager() {
        return super.isMoveAsManager();
    }

    public synchronized boolean isDeleteAsManager() {
        return super.isDeleteAsManager();
    }

    public synchronized boolean isDisableDataProtection() {
        return super.isDisableDataProtection();
    }

    public synchronized boolean isPosOrderDoneBlocking() {
        return super.isPosOrderDoneBlocking();
    }

    /**
     * searches the saloon in the schedule
     * 
     * @param saloonNo
     * @return
     */
    public synchronized ScheduleSaloon getScheduleSaloon(Integer saloonNo) {
        return super.getScheduleSaloon(saloonNo);
    }

    /**
     * @param orderId
     * @return
     */
    public synchronized ScheduleOrder getScheduleOrder(Integer orderId) {
        return super.getScheduleOrder(orderId);
    }

    /**
     * returns a customer of this client
     * 
     * @param customerId
     * @return
     */
    public synchronized Customer getCustomer(Integer customerId) {
        return super.getCustomer(customerId);
    }

    /**
     * Returns a CustomerPolicyDataProtection object or null if no policy data available
     * 
     * @param customerId
     * @return
     */
    public synchronized CustomerPolicyDataProtection getCustomerPolicyDataProtection(Integer customerId) {
        return super.getCustomerPolicyDataProtection(customerId);
    }

    /**
     * @param itemNo
     * @return
     */
    public synchronized Item getItem(Integer itemNo) {
        return super.getItem(itemNo);
    }

    /**
     * search next Order
     * 
     * @param previousResult
     * @return
     */
    public synchronized SearchCustomerResult searchNextOrder(SearchCustomerResult previousResult) {
        // previousResult carries the position from an earlier search. Each step is a separate
        // locked call, so data may change between steps.
        return super.searchNextOrder(previousResult);
    }

    /**
     * get optional Items
     * 
     * @param online
     * @return
     */
    public synchronized TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online) {
        // Both getOptionalItems overloads take the same lock, so they cannot run at the same time
        // as populate or modify.
        return super.getOptionalItems(online);
    }

    /**
     * get optional Items
     * 
     * @param online
     * @param saloonNo
     * @return
     */
    public synchronized TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online, Integer saloonNo) {
        return super.getOptionalItems(online, saloonNo);
    }

    /**
     * get main Items
     * 
     * @param online
     * @return
     */
    public synchronized TreeMap<String, ScheduleItemGroup> getMainItems(boolean online) {
        return super.getMainItems(online);
    }

    /**
     * get main Items
     * 
     * @param online
     * @param saloonNo
     * @return
     */
    public synchronized TreeMap<String, ScheduleItemGroup> getMainItems(boolean online, Integer saloonNo) {
        return super.getMainItems(online, saloonNo);
    }

    /**
     * get saloon package groups
     * 
     * @param saloonNo
     * @param online
     * @return
     */
    public synchronized TreeMap<String, ScheduleSaloonPackageGroup> getSaloonPackageGroups(Integer saloonNo,
            boolean online) {
        // Note the parameter order: saloonNo comes first, then online, unlike getOptionalItems and
        // getMainItems.
        return super.getSaloonPackageGroups(saloonNo, online);
    }

    /**
     * returns the item for the specified key or null
     * 
     * @param key
     * @return
     */
    public synchronized Item getItem(String key) {
        return super.getItem(key);
    }

    /**
     * Returns items of this client
     * 
     * @return
     */
    public synchronized LinkedHashMap<String, Item> getItems() {
        return super.getItems();
    }

    /**
     * returns the saloon package for specified key and saloon
     * 
     * @param saloonNo
     * @param key
     * @return
     */
    public synchronized SaloonPackage getSaloonPackage(Integer saloonNo, String key) {
        return super.getSaloonPackage(saloonNo, key);
    }

    /**
     * returns first order positions for specified orderId
     * 
     * @param orderId
     * @return
     */
    public synchronized Vector<OrderPosition> getFirstOrderPositions(Integer orderId) {
        return super.getFirstOrderPositions(orderId);
    }

    /**
     * Client specific check customer data.
     * 
     * @param customer
     * @return
     */
    public synchronized String isCustomerComplete(Customer customer) {
        return super.isCustomerComplete(customer);
    }

    /**
     * Client specific data protection.
     * 
     * @param c
     * @return
     */
    public synchronized String getCustomerComment(Customer c) {
        return super.getCustomerComment(c);
    }

    /**
     * this is the calculation of utilization on a daily base (like a statistics)
     * 
     * @param day
     * @param saloonNo
     * @param unitsPerHour
     * @return
     */
    public synchronized Double getUtilizationPercent(Date day, Integer saloonNo, int unitsPerHour) {
        // Runs under the lock for the whole calculation, which blocks all other accessors
        // meanwhile.
        return super.getUtilizationPercent(day, saloonNo, unitsPerHour);
    }

    /**
     * first suggestions.
     * 
     * @param vrOrder
     * @param week
     * @return
     * @throws Exception
     */
    public synchronized Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
            Integer weekDay, boolean online) throws Exception {
        // Suggestion searches hold the lock until they return or throw, so a long search delays
        // every other caller on this instance. An exception from super propagates and still
        // releases the monitor.
        return super.getSuggestions(vrOrder, debug, filterLevel, week, weekDay, online);
    }

    public synchronized Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel,
            Date from, Date to, Integer weekDay, boolean online) throws Exception {
        // Same locking as the week-based overload, for a date range instead of a week.
        return super.getSuggestions(vrOrder, debug, filterLevel, from, to, weekDay, online);
    }

    public synchronized Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel,
            Vector<Date> dayList, boolean online) throws Exception {
        // Same locking as the other overloads, for an explicit list of days.
        return super.getSuggestions(vrOrder, debug, filterLevel, dayList, online);

    }

    /**
     * returns
     * 
     * @param saloonNo
     * @param from
     * @param to
     * @param mainItems
     * @param optionalItems
     * @return
     */
    public synchronized Vector<VRItemEmployee> getItems(Integer saloonNo, Date from, Date to,
            TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> mainItems,
            TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> optionalItems) {
        // The lock covers super's work on the caller's mainItems and optionalItems maps only while
        // this call runs.
        return super.getItems(saloonNo, from, to, mainItems, optionalItems);

    }

    /**
     * Create Arrays for one item and on employee for one week
     * 
     * @param week
     * @param itemsRequested
     * @return Vector with item as array
     */
    public synchronized Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, int week,
            Vector<Integer> itemsRequested, boolean online) throws Exception {
        // The week-based form is the only overload without ignoreRanking. The other two take it
        // explicitly.
        return super.getItemWithEmployees(saloonNo, week, itemsRequested, online);
    }

    /**
     * Create Arrays for one item and on employee for a period
     * 
     * @param from
     * @param to
     * @param itemsRequested
     * @return Vector with item as array
     */
    public synchronized Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Date from, Date to,
            Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking) throws Exception {
        return super.getItemWithEmployees(saloonNo, from, to, itemsRequested, online, ignoreRanking);
    }

    /**
     * Create Arrays for one item and on employee for the given days
     * 
     * @param days
     * @param itemsRequested
     * @return Vector with item as array
     */
    public synchronized Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Vector<Date> days,
            Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking) throws Exception {
        return super.getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
    }

    /**
     * get open Orders for this customer. All open orders are today and in the future.
     * 
     * @param saloonNo
     * @param customerId
     * @return
     */
    public synchronized Vector<Date> getOpenOrders(Integer saloonNo, Integer customerId) {
        return super.getOpenOrders(saloonNo, customerId);
    }

    /**
     * Returns finished orders of this customer
     * 
     * @param saloonNo
     * @param customerId
     * @param day
     * @return
     */
    public synchronized Vector<ScheduleOrder> getDoneOrders(Integer saloonNo, Integer customerId, Date day) {
        return super.getDoneOrders(saloonNo, customerId, day);
    }

    /**
     * returns the saloon nm, otherwise null
     * 
     * @param saloonNo
     * @return
     */
    public synchronized String getSaloonNm(Integer saloonNo) {
        return super.getSaloonNm(saloonNo);
    }

    /**
     * return orderDescription or null
     * 
     * @param orderId
     * @return
     */
    public synchronized String getOrderDescription(Integer orderId) {
        return super.getOrderDescription(orderId);
    }

    /**
     * returns the specified employee or null
     * 
     * @param employeeId
     * @return
     */
    public synchronized Employee getEmployee(Integer employeeId) {
        return super.getEmployee(employeeId);
    }

    /**
     * get a scheduleEmployee
     * 
     * @param employeeId
     * @return
     */
    public synchronized ScheduleEmployee getScheduleEmployee(Integer employeeId) {
        return super.getScheduleEmployee(employeeId);
    }

    /**
     * Returns a list of orders for the current saloon and day
     * 
     * @param saloonNo
     * @param day
     * @return TreeMap with orderId as Key
     */
    public synchronized TreeMap<Integer, ScheduleOrder> getSaloonOrderList(Integer saloonNo, Date day) {
        // As with the other accessors, the returned map is used after the lock is released.
        return super.getSaloonOrderList(saloonNo, day);
    }

}
