package net.mibetix.crs.schedule;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemOnlineGroupRule;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;

/**
 * Holds one client's schedule data in memory, filled from the transaction cache. Every map is
 * keyed by the row's getKey() string, and LinkedHashMap keeps the cache's row order when
 * iterating.
 */
public class Schedule {

	private LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new LinkedHashMap<String, ScheduleSaloon>();
	private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();
	private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();
	private LinkedHashMap<String, Customer> customers = new LinkedHashMap<String, Customer>();
	private LinkedHashMap<String, CustomerItem> customerItems = new LinkedHashMap<String, CustomerItem>();
	private LinkedHashMap<String, CustomerPolicyDataProtection> customerPolicyDataProtections = new LinkedHashMap<String, CustomerPolicyDataProtection>();
	private LinkedHashMap<String, CustomerPolicyMarketing> customerPolicyMarketings = new LinkedHashMap<String, CustomerPolicyMarketing>();
	private LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
	private LinkedHashMap<String, ItemOnlineGroup> itemOnlineGroups = new LinkedHashMap<String, ItemOnlineGroup>();
	private LinkedHashMap<String, ItemOnlineGroupRule> itemOnlineGroupRules = new LinkedHashMap<String, ItemOnlineGroupRule>();
	private LinkedHashMap<String, ItemOnlineRule> itemOnlineRules = new LinkedHashMap<String, ItemOnlineRule>();
	private LinkedHashMap<String, ItemEmployeeTypeGroup> itemEmployeeTypeGroups = new LinkedHashMap<String, ItemEmployeeTypeGroup>();
	
	// uebersicht belegung von Mitarbeitern/Raeumen nacheinander
	private Utilization utilizationCache = new Utilization();

	private Integer clientNo;
	private ClientOption clientOption;
	// Index day <--> order (order position id -> order id per day, order position id -> day per order)
	private TreeMap<Date, Hashtable<Integer, Integer>> orderDayIndex = new TreeMap<Date, Hashtable<Integer, Integer>>();
	private TreeMap<Integer, Hashtable<Integer, Date>> orderIdIndex = new TreeMap<Integer, Hashtable<Integer, Date>>();

	private boolean xschedulePerSlot = false;
	private boolean xavoidEmptyCells = false;
	private int xnumCellsEmpty = 1;

	public Schedule(Integer clientNo) {
		this.clientNo = clientNo;
	}

	/**
	 * Returns the "clientNo;orderId" keys of every order with a position on the given day. For
	 * example, with clientNo 7, positions 11 and 12 of order 5 and position 13 of order 9 on that
	 * day, the result is "7;5" and "7;9". Returns an empty vector, never null, when the day has no
	 * positions.
	 */
	private Vector<String> getOrderKeys(Date date) {
		Vector<String> orderKeys = new Vector<String>();
		// The time is stripped because the index is keyed by the start of the day, so any time on
		// the same day finds the same entry.
		Date day = DateUtils.stripTime(date);
		Hashtable<Integer, Integer> perDay = orderDayIndex.get(day);
		if (perDay != null) {
			for (Iterator<Integer> i = perDay.keySet().iterator(); i.hasNext();) {
				Integer orderId = perDay.get(i.next());
				String s = "";
				s = s + clientNo;
				s = s + ";" + orderId;
				// Several positions of one order can fall on the same day, and they all map to the
				// same key, so duplicates are skipped.
				if (orderKeys.contains(s) == false) {
					orderKeys.add(s);
				}
			}
			return orderKeys;
		}
		return orderKeys;
	}

	/**
	 * Both indexes must always be updated together. orderDayIndex finds orders by day, and
	 * orderIdIndex lets removal find a position's day without being given a date.
	 */
	private void addOrderPositionToIndex(Integer orderId, Integer orderPositionId, Date date) {
		// The same stripped day is used as the key here and in removeOrderPositionFromIndex, so
		// lookups by day stay consistent.
		Date day = DateUtils.stripTime(date);
		Hashtable<Integer, Integer> perDay = orderDayIndex.get(day);
		if (perDay == null) {
			perDay = new Hashtable<Integer, Integer>();
			orderDayIndex.put(day, perDay);
		}
		perDay.put(orderPositionId, orderId);
		Hashtable<Integer, Date> perOrder = orderIdIndex.get(orderId);
		if (perOrder == null) {
			perOrder = new Hashtable<Integer, Date>();
			orderIdIndex.put(orderId, perOrder);
		}
		perOrder.put(orderPositionId, day);
	}

	/**
	 * Finds the position's day through orderIdIndex. If the order or position was never indexed,
	 * nothing is removed.
	 */
	private void removeOrderPositionFromIndex(Integer orderId, Integer orderPositionId) {
		Hashtable<Integer, Date> perOrder = orderIdIndex.get(orderId);
		if (perOrder != null) {
			Date day = perOrder.get(orderPositionId);
			if (day != null) {
				perOrder.remove(orderPositionId);
				// Empty inner tables are dropped, so a day or order with no positions has no entry
				// at all.
				if (perOrder.isEmpty()) {
					orderIdIndex.remove(orderId);
				}
				Hashtable<Integer, Integer> perDay = orderDayIndex.get(day);
				if (perDay != null) {
					perDay.remove(orderPositionId);
					if (perDay.isEmpty()) {
						orderDayIndex.remove(day);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void populate(Cache cache) throws TransactException, CloneNotSupportedException {
		System.currentTimeMillis();
		scheduleSaloons.clear();
		scheduleEmployees.clear();
		scheduleOrders.clear();
		items.clear();
		customers.clear();
		customerItems.clear();
		customerPolicyMarketings.clear();
		customerPolicyDataProtections.clear();
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ClientOption.class.getName());
			for (TRow row : rows.values()) {
				addClientOption((ClientOption) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
			for (TRow row : rows.values()) {
				addSaloon((Saloon) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
			for (TRow row : rows.values()) {
				// Employees go straight into the map here and are created with this Schedule, so
				// the employee rows loaded next can find them by key.
				ScheduleEmployee scheduleEmployee = new ScheduleEmployee(this, (Employee) row.clone());
				scheduleEmployees.put(scheduleEmployee.getKey(), scheduleEmployee);
			}
		}
		{
			// This block and the following employee-related blocks depend on the employee blocks
			// above having run first. A row whose employee is missing fails with a
			// NullPointerException.
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonEmployee.class.getName());
			for (TRow row : rows.values()) {
				addSaloonEmployee((SaloonEmployee) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonHolyday.class.getName());
			for (TRow row : rows.values()) {
				addSaloonHolyday((SaloonHolyday) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonRule.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonRule((EmployeeSaloonRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeItem.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeItem((EmployeeItem) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeOutOfServiceTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonServiceTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonPauseTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonNote.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonNote((EmployeeSaloonNote) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonRule.class.getName());
			for (TRow row : rows.values()) {
				addSaloonRule((SaloonRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonPackage.class.getName());
			for (TRow row : rows.values()) {
				addSaloonPackage((SaloonPackage) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonItem.class.getName());
			for (TRow row : rows.values()) {
				addSaloonItem((SaloonItem) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonCalendar.class.getName());
			for (TRow row : rows.values()) {
				addSaloonCalendar((SaloonCalendar) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonNote.class.getName());
			for (TRow row : rows.values()) {
				addSaloonNote((SaloonNote) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Order.class.getName());
			for (TRow row : rows.values()) {
				addOrder((Order) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(OrderPosition.class.getName());
			for (TRow row : rows.values()) {
				addOrderPosition((OrderPosition) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
			for (TRow row : rows.values()) {
				addCustomer((Customer) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(CustomerItem.class.getName());
			for (TRow row : rows.values()) {
				addCustomerItem((CustomerItem) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(CustomerPolicyDataProtection.class.getName());
			for (TRow row : rows.values()) {
				addCustomerPolicyDataProtection((CustomerPolicyDataProtection) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(CustomerPolicyMarketing.class.getName());
			for (TRow row : rows.values()) {
				addCustomerPolicyMarketing((CustomerPolicyMarketing) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
			for (TRow row : rows.values()) {
				addItem((Item) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ItemOnlineGroup.class.getName());
			for (TRow row : rows.values()) {
				addItemOnlineGroup((ItemOnlineGroup) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ItemOnlineGroupRule.class.getName());
			for (TRow row : rows.values()) {
				addItemOnlineGroupRule((ItemOnlineGroupRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ItemOnlineRule.class.getName());
			for (TRow row : rows.values()) {
				addItemOnlineRule((ItemOnlineRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ItemEmployeeTypeGroup.class.getName());
			for (TRow row : rows.values()) {
				addItemEmployeeTypeGroup((ItemEmployeeTypeGroup) row.clone());
			}
		}
		System.currentTimeMillis();
		System.out.println("");
	}

	@SuppressWarnings("unchecked")
	public void populateScheduleEmployees(Cache cache) throws TransactException, CloneNotSupportedException {
		System.currentTimeMillis();
		scheduleSaloons.clear();
		scheduleEmployees.clear();
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
			for (TRow row : rows.values()) {
				addSaloon((Saloon) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
			for (TRow row : rows.values()) {
				ScheduleEmployee scheduleEmployee = new ScheduleEmployee(this, (Employee) row.clone());
				scheduleEmployees.put(scheduleEmployee.getKey(), scheduleEmployee);
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonEmployee.class.getName());
			for (TRow row : rows.values()) {
				addSaloonEmployee((SaloonEmployee) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonHolyday.class.getName());
			for (TRow row : rows.values()) {
				addSaloonHolyday((SaloonHolyday) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonRule.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonRule((EmployeeSaloonRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeOutOfServiceTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonServiceTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonRule.class.getName());
			for (TRow row : rows.values()) {
				addSaloonRule((SaloonRule) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonPauseTime.class.getName());
			for (TRow row : rows.values()) {
				addEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) row.clone());
			}
		}
		System.currentTimeMillis();
	}

	/**
	 * A throwaway Employee is built only to get the same key that the employee map uses. The
	 * employee must already be loaded, or the lookup returns null and the next call throws.
	 */
	public void addSaloonEmployee(SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addSaloonEmployee(saloonEmployee);
	}

	public void removeSaloonEmployee(SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeSaloonEmployee(saloonEmployee);
	}

	/**
	 * The employee is found from the new row's client and employee ids. The old row is only passed
	 * on to the employee.
	 */
	public void updateSaloonEmployee(SaloonEmployee oldSaloonEmployee, SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateSaloonEmployee(oldSaloonEmployee, saloonEmployee);
	}

	/**
	 * Like addSaloonEmployee, this requires the row's employee to be in scheduleEmployees.
	 */
	public void addEmployeeSaloonRule(EmployeeSaloonRule employeeSaloonRule) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonRule.getClientNo());
		employee.setEmployeeId(employeeSaloonRule.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addEmployeeSaloonRule(employeeSaloonRule);
	}

	public void removeEmployeeSaloonRule(EmployeeSaloonRule employeeSaloonRule) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonRule.getClientNo());
		employee.setEmployeeId(employeeSaloonRule.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeEmployeeSaloonRule(employeeSaloonRule);
	}

	/**
	 * The lookup uses the new rule's ids, as in updateSaloonEmployee.
	 */
	public void updateEmployeeSaloonRule(EmployeeSaloonRule oldEmployeeSaloonRule, EmployeeSaloonRule employeeSaloonRule) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonRule.getClientNo());
		employee.setEmployeeId(employeeSaloonRule.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeSaloonRule(oldEmployeeSaloonRule, employeeSaloonRule);
	}

	/**
	 * Requires the note's employee to be loaded. The note is handed to that employee.
	 */
	public void addEmployeeSaloonNote(EmployeeSaloonNote employeeSaloonNote) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonNote.getClientNo());
		employee.setEmployeeId(employeeSaloonNote.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addEmployeeSaloonNote(employeeSaloonNote);
	}

	public void removeEmployeeSaloonNote(EmployeeSaloonNote employeeSaloonNote) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonNote.getClientNo());
		employee.setEmployeeId(employeeSaloonNote.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeEmployeeSaloonNote(employeeSaloonNote);
	}

	/**
	 * The lookup uses the new note's ids.
	 */
	public void updateEmployeeSaloonNote(EmployeeSaloonNote oldEmployeeSaloonNote, EmployeeSaloonNote employeeSaloonNote) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonNote.getClientNo());
		employee.setEmployeeId(employeeSaloonNote.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeSaloonNote(oldEmployeeSaloonNote, employeeSaloonNote);
	}

	/**
	 * Requires the item's employee to be loaded. The item is handed to that employee.
	 */
	public void addEmployeeItem(EmployeeItem employeeItem) {
		Employee employee = new Employee();
		employee.setClientNo(employeeItem.getClientNo());
		employee.setEmployeeId(employeeItem.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addEmployeeItem(employeeItem);
	}

	public void removeEmployeeItem(EmployeeItem employeeItem) {
		Employee employee = new Employee();
		employee.setClientNo(employeeItem.getClientNo());
		employee.setEmployeeId(employeeItem.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeEmployeeItem(employeeItem);
	}

	/**
	 * The lookup uses the new item's ids.
	 */
	public void updateEmployeeItem(EmployeeItem oldEmployeeItem, EmployeeItem employeeItem) {
		Employee employee = new Employee();
		employee.setClientNo(employeeItem.getClientNo());
		employee.setEmployeeId(employeeItem.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeItem(oldEmployeeItem, employeeItem);
	}

	/**
	 * Requires the employee to be loaded. Unlike the other employee changes, out-of-service
	 * changes also clear the utilization overview.
	 */
	public void addEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addEmployeeOutOfServiceTime(employeeOutOfServiceTime);
		// Out-of-service times change when an employee is available, so the cached overview of
		// occupancy is dropped after the change is applied rather than kept out of date.
		utilizationCache.clear();
	}

	public void removeEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeEmployeeOutOfServiceTime(employeeOutOfServiceTime);
		utilizationCache.clear();
	}

	/**
	 * The lookup uses the new row's ids. The utilization overview is cleared afterwards, as in the
	 * add case.
	 */
	public void updateEmployeeOutOfServiceTime(EmployeeOutOfServiceTime oldEmployeeOutOfServiceTime,
			EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeOutOfServiceTime(oldEmployeeOutOfServiceTime, employeeOutOfServiceTime);
		utilizationCache.clear();
	}

}
