/*
 * Keeps one client's in-memory schedule of saloons, employees, orders with their positions,
 * customers and items. populate loads it from a transaction cache, and modify keeps it current by
 * routing (through xmodify) each insert, delete, update or item modification to the matching add,
 * remove, update or modify member. Order positions are also indexed by day and by order. A nested
 * utilization cache holds per-saloon, per-day values, and those same members drop them whenever
 * data for that saloon or day changes. Day views, item listings, conflict checks and pause
 * placement read this state, and getSuggestionsByDateRanges tries each cell start of each
 * requested day through XTask.generate to rank possible appointments.
 */
package net.mibetix.crs.schedule;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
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
import net.mibetix.crs.views.TBulkAddSerialOrder;
import net.mibetix.crs.views.TSetDisableOnlineItemDurations;
import net.mibetix.crs.views.TSetDisableOnlineItemPrices;
import net.mibetix.crs.views.TSetHideAbsentEmployees;
import net.mibetix.crs.views.TStoreCustomerMarketing;
import net.mibetix.crs.views.VREmployee;
import net.mibetix.crs.views.VRItemEmployee;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

public class Schedule {

	/**
	 * Each map is keyed by the bean's getKey() string and keeps insertion order, which after
	 * populate is the cache's row order. Lookups such as getScheduleSaloon or getItem build a
	 * throwaway bean holding only clientNo and the id, so they find a row only when its getKey is
	 * built from those fields alone.
	 */
	private LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new LinkedHashMap<String, ScheduleSaloon>();
	private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();
	private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();
	/**
	 * The customer-side maps are plain copies with no derived state. Add puts a row under its
	 * getKey, remove deletes by key, and update removes the old key and then adds the new row, so
	 * a changed key still leaves exactly one entry.
	 */
	private LinkedHashMap<String, Customer> customers = new LinkedHashMap<String, Customer>();
	private LinkedHashMap<String, CustomerItem> customerItems = new LinkedHashMap<String, CustomerItem>();
	private LinkedHashMap<String, CustomerPolicyDataProtection> customerPolicyDataProtections = new LinkedHashMap<String, CustomerPolicyDataProtection>();
	private LinkedHashMap<String, CustomerPolicyMarketing> customerPolicyMarketings = new LinkedHashMap<String, CustomerPolicyMarketing>();
	/**
	 * Item data is read by the listing members, generate and getItems. getItems turns
	 * itemOnlineRules and itemOnlineGroupRules into symmetric disable lists, and
	 * itemEmployeeTypeGroups supply employee type bounds, constancy and personalization flags.
	 */
	private LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
	private LinkedHashMap<String, ItemOnlineGroup> itemOnlineGroups = new LinkedHashMap<String, ItemOnlineGroup>();
	private LinkedHashMap<String, ItemOnlineGroupRule> itemOnlineGroupRules = new LinkedHashMap<String, ItemOnlineGroupRule>();
	private LinkedHashMap<String, ItemOnlineRule> itemOnlineRules = new LinkedHashMap<String, ItemOnlineRule>();
	private LinkedHashMap<String, ItemEmployeeTypeGroup> itemEmployeeTypeGroups = new LinkedHashMap<String, ItemEmployeeTypeGroup>();
	
	// uebersicht belegung von Mitarbeitern/Raeumen nacheinander
	private Utilization utilizationCache = new Utilization();

	/**
	 * Client number written into the key beans of getScheduleSaloon, getScheduleOrder,
	 * getCustomer, getItem and the other single-id lookups, so those lookups only reach rows
	 * stored under this number.
	 */
	private Integer clientNo;
	/**
	 * The single option row: addClientOption replaces it and removeClientOption clears it. Every
	 * option getter falls back to a fixed default when it is null: false for the flags, 10 minutes
	 * per cell and 6 units per hour.
	 */
	private ClientOption clientOption;
	// Index day <--> order (order position id -> order id per day, order position id -> day per order)
	private TreeMap<Date, Hashtable<Integer, Integer>> orderDayIndex = new TreeMap<Date, Hashtable<Integer, Integer>>();
	/**
	 * Mirror of orderDayIndex in the other direction. removeOrderPositionFromIndex finds a
	 * position's day here, so entries must be written through addOrderPositionToIndex to keep the
	 * two tables in step.
	 */
	private TreeMap<Integer, Hashtable<Integer, Date>> orderIdIndex = new TreeMap<Integer, Hashtable<Integer, Date>>();

	/**
	 * Suggestion settings copied from clientOption at the start of every
	 * getSuggestionsByDateRanges call, with xnumCellsEmpty clamped to 1..20. Between calls they
	 * hold the last call's values, and getSuggestions with a day list reads them before that
	 * reset.
	 */
	private boolean xschedulePerSlot = false;
	private boolean xavoidEmptyCells = false;
	private int xnumCellsEmpty = 1;

	/**
	 * Starts with empty maps and no option row; populate or populateScheduleEmployees must run
	 * before the lookups and views return anything.
	 */
	public Schedule(Integer clientNo) {
		this.clientNo = clientNo;
	}

	/**
	 * Collects the scheduleOrders keys of all orders with at least one indexed position on the
	 * given day, or an empty vector for a day without positions. The day table maps position id to
	 * order id, so an order with three positions that day is seen three times, and the contains
	 * test keeps one key for it.
	 */
	private Vector<String> getOrderKeys(Date date) {
		Vector<String> orderKeys = new Vector<String>();
		Date day = DateUtils.stripTime(date);
		Hashtable<Integer, Integer> perDay = orderDayIndex.get(day);
		if (perDay != null) {
			for (Iterator<Integer> i = perDay.keySet().iterator(); i.hasNext();) {
				Integer orderId = perDay.get(i.next());
				// Keys have the form clientNo;orderId, so client 7 and order 42 give "7;42". The
				// day views use them directly as scheduleOrders keys, so this format has to match
				// Order.getKey.
				String s = "";
				s = s + clientNo;
				s = s + ";" + orderId;
				if (orderKeys.contains(s) == false) {
					orderKeys.add(s);
				}
			}
			return orderKeys;
		}
		return orderKeys;
	}

	/**
	 * Records one position under its day in both indexes. Writing the same position again
	 * overwrites its order id and day, but an entry under an earlier day stays in that day's
	 * table, which is why updateOrderPosition removes before it adds.
	 */
	private void addOrderPositionToIndex(Integer orderId, Integer orderPositionId, Date date) {
		Date day = DateUtils.stripTime(date);
		Hashtable<Integer, Integer> perDay = orderDayIndex.get(day);
		// Day tables are created on first use and deleted again by removeOrderPositionFromIndex
		// when their last position leaves, so orderDayIndex only holds days that still have
		// positions.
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
	 * Removes a position from both indexes knowing only its ids, because the day comes from
	 * orderIdIndex. An unknown order or position changes nothing. Emptied inner tables are
	 * dropped, so getOrderKeys and checkOrderConflictX stop seeing that day or order.
	 */
	private void removeOrderPositionFromIndex(Integer orderId, Integer orderPositionId) {
		Hashtable<Integer, Date> perOrder = orderIdIndex.get(orderId);
		if (perOrder != null) {
			Date day = perOrder.get(orderPositionId);
			if (day != null) {
				perOrder.remove(orderPositionId);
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

	/**
	 * Rebuilds the schedule from the cache, storing clones so later changes to cache rows reach
	 * the schedule only through modify. The block order is required. The add members for links,
	 * rules, times, notes, packages, items and calendars look up the owning ScheduleEmployee or
	 * ScheduleSaloon and call it without a null check, so saloons and employees load first, and
	 * orders load before their positions for the same reason.
	 */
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
			// getRows is keyed by the bean's class name. Every block follows one pattern: clone
			// each row and hand it to the matching add member. With several ClientOption rows the
			// last one in cache order remains, since addClientOption keeps only one.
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
				// Employees are wrapped here directly instead of through addEmployee. Both put a
				// new ScheduleEmployee under its getKey, replacing any earlier wrapper with the
				// same key.
				ScheduleEmployee scheduleEmployee = new ScheduleEmployee(this, (Employee) row.clone());
				scheduleEmployees.put(scheduleEmployee.getKey(), scheduleEmployee);
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonEmployee.class.getName());
			for (TRow row : rows.values()) {
				// From here on, rows owned by an employee need that employee loaded. A
				// SaloonEmployee row naming an unknown employee throws NullPointerException in
				// addSaloonEmployee and stops the rest of populate.
				addSaloonEmployee((SaloonEmployee) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonHolyday.class.getName());
			for (TRow row : rows.values()) {
				// Holidays go through addSaloonHolyday, which also drops the holiday's day from
				// utilizationCache. The time and rule rows below do the same for the saloon days
				// they touch.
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
				// Saloon rules, packages, items, calendars and notes are attached to the
				// ScheduleSaloon of their saloon number. A row for a saloon missing from the cache
				// throws NullPointerException.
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
				// Orders are wrapped before positions are read, since addOrderPosition looks up
				// the ScheduleOrder without a null check.
				addOrder((Order) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(OrderPosition.class.getName());
			for (TRow row : rows.values()) {
				// Each position is handed to its order. When the order has a saloon number, the
				// position is also entered into the day indexes and its saloon day is dropped from
				// utilizationCache.
				addOrderPosition((OrderPosition) row.clone());
			}
		}
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
			for (TRow row : rows.values()) {
				// Customer, customer item and policy rows depend on nothing else and only fill
				// their maps.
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
				// Items, online groups, online rules and employee type groups fill plain maps
				// keyed by getKey; a later row with an equal key replaces an earlier one.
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

	/**
	 * Reloads only the employee side: saloons, employees, saloon links, holidays, employee rules,
	 * out-of-service, service and pause times, and saloon rules. Orders, customers, items and the
	 * order indexes are untouched. The saloon and employee wrappers are created anew, so the only
	 * children this method puts into them are those it re-adds here.
	 */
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
			// Saloon rules load before pause times here and after them in populate; both only need
			// the saloon and employee maps filled above.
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
	 * Resolves the owning employee through a throwaway Employee bean holding only the client
	 * number and employee id, the fields its key is built from. The employee must already be
	 * loaded; otherwise the lookup returns null and the call throws NullPointerException.
	 */
	public void addSaloonEmployee(SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addSaloonEmployee(saloonEmployee);
	}

	/**
	 * Removal and update resolve the employee the same way and delegate to it; saloon links never
	 * invalidate utilizationCache.
	 */
	public void removeSaloonEmployee(SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeSaloonEmployee(saloonEmployee);
	}

	/**
	 * The owner is found from the new row only, and that ScheduleEmployee receives both the old
	 * and the new row to swap them.
	 */
	public void updateSaloonEmployee(SaloonEmployee oldSaloonEmployee, SaloonEmployee saloonEmployee) {
		Employee employee = new Employee();
		employee.setClientNo(saloonEmployee.getClientNo());
		employee.setEmployeeId(saloonEmployee.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateSaloonEmployee(oldSaloonEmployee, saloonEmployee);
	}

	/**
	 * Employee rules are stored in the employee wrapper. No cached utilization is dropped here, so
	 * values computed before the change stay cached until another change clears that saloon or
	 * day.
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

	public void updateEmployeeSaloonRule(EmployeeSaloonRule oldEmployeeSaloonRule, EmployeeSaloonRule employeeSaloonRule) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonRule.getClientNo());
		employee.setEmployeeId(employeeSaloonRule.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeSaloonRule(oldEmployeeSaloonRule, employeeSaloonRule);
	}

	/**
	 * The day views read notes back through getNote. This member only delegates and leaves
	 * utilizationCache alone.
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

	public void updateEmployeeSaloonNote(EmployeeSaloonNote oldEmployeeSaloonNote, EmployeeSaloonNote employeeSaloonNote) {
		Employee employee = new Employee();
		employee.setClientNo(employeeSaloonNote.getClientNo());
		employee.setEmployeeId(employeeSaloonNote.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeSaloonNote(oldEmployeeSaloonNote, employeeSaloonNote);
	}

	/**
	 * Employee-item rows are kept by the owning wrapper; no cached value is dropped.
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

	public void updateEmployeeItem(EmployeeItem oldEmployeeItem, EmployeeItem employeeItem) {
		Employee employee = new Employee();
		employee.setClientNo(employeeItem.getClientNo());
		employee.setEmployeeId(employeeItem.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeItem(oldEmployeeItem, employeeItem);
	}

	/**
	 * An out-of-service time empties the whole utilizationCache, every saloon and day. Pause and
	 * service times, by contrast, drop only their own saloon days.
	 */
	public void addEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.addEmployeeOutOfServiceTime(employeeOutOfServiceTime);
		utilizationCache.clear();
	}

	/**
	 * Removal and update of out-of-service times also empty the whole cache, using only the passed
	 * row's client number and employee id to find the employee.
	 */
	public void removeEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.removeEmployeeOutOfServiceTime(employeeOutOfServiceTime);
		utilizationCache.clear();
	}

	public void updateEmployeeOutOfServiceTime(EmployeeOutOfServiceTime oldEmployeeOutOfServiceTime,
			EmployeeOutOfServiceTime employeeOutOfServiceTime) {
		Employee employee = new Employee();
		employee.setClientNo(employeeOutOfServiceTime.getClientNo());
		employee.setEmployeeId(employeeOutOfServiceTime.getEmployeeId());
		ScheduleEmployee scheduleEmployee = scheduleEmployees.get(employee.getKey());
		scheduleEmployee.updateEmployeeOutOfServiceTime(oldEmployeeOutOfServiceTime, employeeOutOfServiceTime);
		utilizationCache.clear();
	}

    /**
     * After delegating, drops the pause saloon's cached days from the begin day to the day of
     * begin plus duration, both with the time stripped; a null duration counts as 0. A pause at
     * 12:00 lasting 3600000 ms ends at 13:00 the same day, so only that day is dropped; a pause
     * crossing midnight drops two days.
     */
    public void addEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.addEmployeeSaloonPauseTime(employeeSaloonPauseTime);
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), employeeSaloonPauseTime.getBeginTs(), new Date(employeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(employeeSaloonPauseTime.getDurationMillis(), 0l)));
    }

    /**
     * The wrapper returns the stored pause it removed, and that pause's begin and duration decide
     * which days to drop, so a delete key carrying only ids still invalidates the right days. When
     * nothing was removed, nothing is dropped.
     */
    public void removeEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        EmployeeSaloonPauseTime removedPauseTime = scheduleEmployee.removeEmployeeSaloonPauseTime(employeeSaloonPauseTime);
        if (removedPauseTime != null) {
            this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), removedPauseTime.getBeginTs(), new Date(removedPauseTime.getBeginTs().getTime() + Utils.coalesce(removedPauseTime.getDurationMillis(), 0l)));
        }
    }

    /**
     * Both the new and the old span are dropped, because the pause may have moved to another day.
     * The saloon number comes from the new row for both calls.
     */
    public void updateEmployeeSaloonPauseTime(EmployeeSaloonPauseTime oldEmployeeSaloonPauseTime, EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.updateEmployeeSaloonPauseTime(oldEmployeeSaloonPauseTime, employeeSaloonPauseTime);
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), employeeSaloonPauseTime.getBeginTs(), new Date(employeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(employeeSaloonPauseTime.getDurationMillis(), 0l)));
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), oldEmployeeSaloonPauseTime.getBeginTs(), new Date(oldEmployeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(oldEmployeeSaloonPauseTime.getDurationMillis(), 0l)));
    }

    /**
     * Service times carry a day value that DateUtils.getDate turns into a Date with time 0; that
     * single saloon day is dropped from the cache.
     */
    public void addEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.addEmployeeSaloonServiceTime(employeeSaloonServiceTime);
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    public void removeEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.removeEmployeeSaloonServiceTime(employeeSaloonServiceTime);
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    /**
     * Drops the new and the old service day, both under the new row's saloon number, so moving a
     * service time between days refreshes both days.
     */
    public void updateEmployeeSaloonServiceTime(EmployeeSaloonServiceTime oldEmployeeSaloonServiceTime, EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.updateEmployeeSaloonServiceTime(oldEmployeeSaloonServiceTime, employeeSaloonServiceTime);
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
        day = DateUtils.getDate(oldEmployeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    /**
     * Resolves the ScheduleSaloon through a throwaway Saloon bean holding the client and saloon
     * number; an unknown saloon throws NullPointerException. A rule change drops every cached day
     * of the saloon rather than a single day.
     */
    public void addSaloonRule(SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonRule(saloonRule);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void removeSaloonRule(SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonRule(saloonRule);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void updateSaloonRule(SaloonRule oldSaloonRule, SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonRule(oldSaloonRule, saloonRule);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    /**
     * Packages, saloon items and saloon notes only delegate to the saloon wrapper; none of them
     * touches utilizationCache.
     */
    public void addSaloonPackage(SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonPackage(saloonPackage);
    }

    public void removeSaloonPackage(SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonPackage(saloonPackage);
    }

    public void updateSaloonPackage(SaloonPackage oldSaloonPackage, SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonPackage(oldSaloonPackage, saloonPackage);
    }

    public void addSaloonItem(SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonItem(saloonItem);
    }

    public void removeSaloonItem(SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonItem(saloonItem);
    }

    public void updateSaloonItem(SaloonItem oldSaloonItem, SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonItem(oldSaloonItem, saloonItem);
    }

    /**
     * Calendar rows drop the saloon's whole cache entry, like saloon rules do.
     */
    public void addSaloonCalendar(SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonCalendar(saloonCalendar);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void removeSaloonCalendar(SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonCalendar(saloonCalendar);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    /**
     * The old and new saloon numbers are both dropped in case the calendar row moved to another
     * saloon; the wrapper itself is found through the new row.
     */
    public void updateSaloonCalendar(SaloonCalendar oldSaloonCalendar, SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonCalendar(oldSaloonCalendar, saloonCalendar);
        this.utilizationCache.removeSaloon(saloonCalendar.getSaloonNo());
        this.utilizationCache.removeSaloon(oldSaloonCalendar.getSaloonNo());
    }

    /**
     * A holiday drops only its own day. The saloon number passed on is that of the wrapper found
     * by the row's saloon number.
     */
    public void addSaloonHolyday(SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonHolyday(saloonHolyday);
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    public void removeSaloonHolyday(SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonHolyday(saloonHolyday);
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    /**
     * Old and new holiday days are both dropped, so moving a holiday refreshes both the day it
     * left and the day it reached.
     */
    public void updateSaloonHolyday(SaloonHolyday oldSaloonHolyday, SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonHolyday(oldSaloonHolyday, saloonHolyday);
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(oldSaloonHolyday.getHolydayDate()));
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    public void addSaloonNote(SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonNote(saloonNote);
    }

    public void removeSaloonNote(SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonNote(saloonNote);
    }

    public void updateSaloonNote(SaloonNote oldSaloonNote, SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonNote(oldSaloonNote, saloonNote);
    }

    /**
     * The order must be loaded; an unknown order throws NullPointerException. Every position
     * reaches its ScheduleOrder, but only positions of orders with a saloon number are indexed by
     * day and invalidate their saloon day. The others never appear in getOrderKeys or
     * checkOrderConflictX.
     */
    public void addOrderPosition(OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        scheduleOrder.addOrderPosition(orderPosition);
        if (scheduleOrder.getOrder().getSaloonNo() == null) {
            return;
        }
        this.addOrderPositionToIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId(), orderPosition.getBeginTs());
        this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(orderPosition.getBeginTs()));
    }

    /**
     * An unknown order or position is tolerated and then nothing happens. The stored position, not
     * the delete key, provides the ids and begin time used for the index and the cache.
     */
    public void removeOrderPosition(OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        if (scheduleOrder != null) {
            OrderPosition orderPositionCache = scheduleOrder.getOrderPositions().get(orderPosition.getKey());
            if (orderPositionCache != null) {
                scheduleOrder.removeOrderPosition(orderPositionCache);
                this.removeOrderPositionFromIndex(orderPositionCache.getOrderId(), orderPositionCache.getOrderPositionId());
                this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(orderPositionCache.getBeginTs()));
            }
        }
    }

    /**
     * The order must be loaded. The position is re-indexed whatever the order's saloon number;
     * with a null saloon number both removeSaloonDay calls return at once.
     */
    public void updateOrderPosition(OrderPosition oldOrderPosition, OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        scheduleOrder.updateOrderPosition(oldOrderPosition, orderPosition);
        // Removing before adding drops the index entry under the old beginTs, so the position is
        // indexed only once, under its new time. Cached utilization of the old and new days is dropped.
        this.removeOrderPositionFromIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId());
        this.addOrderPositionToIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId(), orderPosition.getBeginTs());
        this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(oldOrderPosition.getBeginTs()));
        this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(orderPosition.getBeginTs()));
    }

    /**
     * Wraps the saloon in a new ScheduleSaloon and stores it under the saloon's key. An existing
     * wrapper with the same key, together with whatever had been added to it, is replaced.
     */
    public void addSaloon(Saloon saloon) {
        ScheduleSaloon scheduleSaloon = new ScheduleSaloon(this, saloon);
        this.scheduleSaloons.put(scheduleSaloon.getSaloon().getKey(), scheduleSaloon);
    }

    /**
     * Drops the wrapper and the saloon's cached utilization. Rows held for the saloon elsewhere,
     * such as orders and their indexed positions, stay.
     */
    public void removeSaloon(Saloon saloon) {
        this.scheduleSaloons.remove(saloon.getKey());
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    /**
     * Keeps the existing wrapper with its rules, packages and holidays and only swaps the Saloon
     * row. The wrapper is found by the old row's key and must exist. No cached utilization is
     * dropped.
     */
    public void updateSaloon(Saloon oldSaloon, Saloon saloon) {
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(oldSaloon.getKey());
        scheduleSaloon.setSaloon(saloon);
    }

    /**
     * Only one option row is kept; a second insert replaces the first.
     */
    public void addClientOption(ClientOption clientOption) {
        this.clientOption = clientOption;
    }

    /**
     * The argument is not examined: any option delete clears the current row, after which every
     * option getter returns its default.
     */
    public void removeClientOption(ClientOption clientOption) {
        this.clientOption = null;
    }

    /**
     * Replacing through remove and add leaves exactly the new row.
     */
    public void updateClientOption(ClientOption oldClientOption, ClientOption clientOption) {
        this.removeClientOption(oldClientOption);
        this.addClientOption(clientOption);
    }

    public void addCustomer(Customer customer) {
        this.customers.put(customer.getKey(), customer);
    }

    public void removeCustomer(Customer customer) {
        this.customers.remove(customer.getKey());
    }

    /**
     * Removing under the old key before adding under the new one keeps a single entry even when
     * the update changed key fields. The same pattern serves the other plain maps below.
     */
    public void updateCustomer(Customer oldCustomer, Customer customer) {
        this.removeCustomer(oldCustomer);
        this.addCustomer(customer);
    }

    public void addCustomerItem(CustomerItem customerItem) {
        this.customerItems.put(customerItem.getKey(), customerItem);
    }

    public void removeCustomerItem(CustomerItem customerItem) {
        this.customerItems.remove(customerItem.getKey());
    }

    public void updateCustomerItem(CustomerItem oldCustomerItem, CustomerItem customerItem) {
        this.removeCustomerItem(oldCustomerItem);
        this.addCustomerItem(customerItem);
    }

    public void addCustomerPolicyDataProtection(CustomerPolicyDataProtection customerPolicyDataProtection) {
        this.customerPolicyDataProtections.put(customerPolicyDataProtection.getKey(), customerPolicyDataProtection);
    }

    public void removeCustomerPolicyDataProtection(CustomerPolicyDataProtection customerPolicyDataProtection) {
        this.customerPolicyDataProtections.remove(customerPolicyDataProtection.getKey());
    }

  public void updateCustomerPolicyDataProtection(CustomerPolicyDataProtection oldCustomerPolicyDataProtection, CustomerPolicyDataProtection customerPolicyDataProtection) {
    removeCustomerPolicyDataProtection(oldCustomerPolicyDataProtection);
    addCustomerPolicyDataProtection(customerPolicyDataProtection);
  }

  public void addCustomerPolicyMarketing(CustomerPolicyMarketing customerPolicyMarketing) {
    customerPolicyMarketings.put(customerPolicyMarketing.getKey(), customerPolicyMarketing);
  }

  public void removeCustomerPolicyMarketing(CustomerPolicyMarketing customerPolicyMarketing) {
    customerPolicyMarketings.remove(customerPolicyMarketing.getKey());
  }

  public void updateCustomerPolicyMarketing(CustomerPolicyMarketing oldCustomerPolicyMarketing, CustomerPolicyMarketing customerPolicyMarketing) {
    removeCustomerPolicyMarketing(oldCustomerPolicyMarketing);
    addCustomerPolicyMarketing(customerPolicyMarketing);
  }

  public void addItem(Item item) {
    items.put(item.getKey(), item);
  }

  public void removeItem(Item item) {
    items.remove(item.getKey());
  }

  public void updateItem(Item oldItem, Item item) {
    removeItem(oldItem);
    addItem(item);
  }

  /**
   * Applies a partial change. The cache table's modify builds an updated Item from the stored row
   * and the set and unset lists, and the result replaces the stored row. Nothing happens when the
   * item is not stored. A TransactException is thrown before removeItem, so it is printed and the
   * stored row stays as it was.
   */
  public void modifyItem(CacheTable ct, Item itemKey, HashMap<String, Object> setList,
      HashSet<String> unsetList) {
    Item row = this.items.get(itemKey.getKey());
    if (row != null) {
      try {
          Item updateRow = (Item) ct.modify(row, setList, unsetList);
        removeItem(row);
        addItem(updateRow);
      } catch (TransactException e) {
        e.printStackTrace();
      }
    }
  }

  public void addItemOnlineRule(ItemOnlineRule dItemOnlineRule) {
    itemOnlineRules.put(dItemOnlineRule.getKey(), dItemOnlineRule);
  }

  public void removeItemOnlineRule(ItemOnlineRule dItemOnlineRule) {
    itemOnlineRules.remove(dItemOnlineRule.getKey());
  }

  public void updateItemOnlineRule(ItemOnlineRule oldItemOnlineRule, ItemOnlineRule dItemOnlineRule) {
    removeItemOnlineRule(oldItemOnlineRule);
    addItemOnlineRule(dItemOnlineRule);
  }

  public void addItemEmployeeTypeGroup(ItemEmployeeTypeGroup dItemEmployeeTypeGroup) {
    itemEmployeeTypeGroups.put(dItemEmployeeTypeGroup.getKey(), dItemEmployeeTypeGroup);
  }

  public void removeItemEmployeeTypeGroup(ItemEmployeeTypeGroup dItemEmployeeTypeGroup) {
    itemEmployeeTypeGroups.remove(dItemEmployeeTypeGroup.getKey());
  }

  public void updateItemEmployeeTypeGroup(ItemEmployeeTypeGroup oldItemEmployeeTypeGroup, ItemEmployeeTypeGroup dItemEmployeeTypeGroup) {
    removeItemEmployeeTypeGroup(oldItemEmployeeTypeGroup);
    addItemEmployeeTypeGroup(dItemEmployeeTypeGroup);
  }

  public void addItemOnlineGroup(ItemOnlineGroup dItemOnlineGroup) {
    itemOnlineGroups.put(dItemOnlineGroup.getKey(), dItemOnlineGroup);
  }

  public void removeItemOnlineGroup(ItemOnlineGroup dItemOnlineGroup) {
    itemOnlineGroups.remove(dItemOnlineGroup.getKey());
  }

  public void updateItemOnlineGroup(ItemOnlineGroup oldItemOnlineGroup, ItemOnlineGroup dItemOnlineGroup) {
    removeItemOnlineGroup(oldItemOnlineGroup);
    addItemOnlineGroup(dItemOnlineGroup);
  }

  public void addItemOnlineGroupRule(ItemOnlineGroupRule dItemOnlineGroupRule) {
    itemOnlineGroupRules.put(dItemOnlineGroupRule.getKey(), dItemOnlineGroupRule);
  }

  public void removeItemOnlineGroupRule(ItemOnlineGroupRule dItemOnlineGroupRule) {
    itemOnlineGroupRules.remove(dItemOnlineGroupRule.getKey());
  }

  public void updateItemOnlineGroupRule(ItemOnlineGroupRule oldItemOnlineGroupRule, ItemOnlineGroupRule dItemOnlineGroupRule) {
    removeItemOnlineGroupRule(oldItemOnlineGroupRule);
    addItemOnlineGroupRule(dItemOnlineGroupRule);
  }

  /**
   * Wraps the order in a new ScheduleOrder under the order's key. An existing wrapper with the
   * same key, and the positions added to it, is replaced. The day indexes are not touched here, so
   * positions indexed earlier stay indexed.
   */
  public void addOrder(Order order) {
    ScheduleOrder scheduleOrder = new ScheduleOrder(this, order);
    scheduleOrders.put(scheduleOrder.getOrder().getKey(), scheduleOrder);
  }

  /**
   * Drops only the wrapper. Its positions stay in orderDayIndex and orderIdIndex, so getOrderKeys
   * may still return the order's key. The day views and checkOrderConflictX skip it because the
   * scheduleOrders lookup then yields null.
   */
  public void removeOrder(Order order) {
    scheduleOrders.remove(order.getKey());
  }

  /**
   * An update for an order not yet loaded is treated as an insert. Otherwise the new row replaces
   * the old inside the existing wrapper, so its positions are kept.
   */
  public void updateOrder(Order oldOrder, Order order) {
    ScheduleOrder scheduleOrder = scheduleOrders.get(oldOrder.getKey());
    if (scheduleOrder == null) {
      addOrder(order);
    } else {
      scheduleOrder.setOrder(order);
    }
  }

  /**
   * An inserted employee starts as a bare wrapper; links, rules and times arrive through their own
   * add members.
   */
  public void addEmployee(Employee employee) {
    ScheduleEmployee scheduleEmployee = new ScheduleEmployee(this, employee);
    scheduleEmployees.put(scheduleEmployee.getKey(), scheduleEmployee);
  }

  public void removeEmployee(Employee employee) {
    scheduleEmployees.remove(employee.getKey());
  }

  /**
   * Keeps the wrapper with its links and times and swaps only the Employee row. The wrapper is
   * found by the old key and must exist.
   */
  public void updateEmployee(Employee oldEmployee, Employee employee) {
    ScheduleEmployee scheduleEmployee = scheduleEmployees.get(oldEmployee.getKey());
    scheduleEmployee.setEmployee(employee);
  }

  /**
   * Time-of-day format with milliseconds, used only for the log line in modify.
   */
  private SimpleDateFormat sdfLog = new SimpleDateFormat("HH:mm:ss.SSS");

  /**
   * Logs the current time, client number and transaction class to standard error, or " ???" for a
   * null transaction, then applies it. The result is true when xmodify recognised the transaction
   * type.
   */
  @SuppressWarnings("rawtypes")
  public boolean modify(Cache cache, Transaction t) {
    System.err.println(sdfLog.format(new Date()) + " " + clientNo + " " + (t == null ? " ???" : t.getClass().getName()));
    return xmodify(cache, t);
  }

    // Applies a transaction to the schedule by routing inserts, deletes, updates and
    // modifications to the matching add, remove, update and modify members.
    public boolean xmodify(net.taldatec.transaction.Cache cache, net.taldatec.transaction.Transaction t) {
	// A bulk transaction is applied element by element through recursion, so nested bulks work
	// too. The result is true if at least one element was recognised.
	if (t instanceof net.taldatec.transaction.TBulk) {
	    boolean mod = false;
	    for (net.taldatec.transaction.Transaction x : ((net.taldatec.transaction.TBulk) t).getTransactions()) {
		if (xmodify(cache, x)) {
		    mod = true;
		}
	    }
	    return mod;
	} else if (t instanceof net.taldatec.transaction.TInsert) {
	    // Inserts store a clone of the row, so the transaction keeps its own object. If cloning
	    // fails, the exception is printed and the row is skipped, but true is still returned.
	    net.taldatec.transaction.TInsert ti = (net.taldatec.transaction.TInsert) t;
	    if (ti.getRow() instanceof Saloon) {
		try {
		    addSaloon((Saloon) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ClientOption) {
		try {
		    addClientOption((ClientOption) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Order) {
		try {
		    // An order insert also copies the order's customer row from the cache into customers
		    // when the cache has it. A failing cache read is printed and the order is still added.
		    Order order = (Order) ti.getRow().clone();
		    Customer cu = new Customer();
		    cu.setClientNo(order.getClientNo());
		    cu.setCustomerId(order.getCustomerId());
		    try {
			TRow cur = cache.getRow(Customer.class.getName(), cu.getKey());
			if (cur != null) {
			    addCustomer((Customer) cur.clone());
			}
		    } catch (TransactException e) {
			e.printStackTrace();
		    }
		    addOrder(order);
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof OrderPosition) {
		try {
		    // Position inserts go through addOrderPosition, which needs the order inserted before
		    // them, for example earlier in the same bulk.
		    addOrderPosition((OrderPosition) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Employee) {
		try {
		    // A new employee is wrapped with no links; later link and time inserts find it by key.
		    addEmployee((Employee) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Customer) {
		try {
		    addCustomer((Customer) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof CustomerItem) {
		try {
		    addCustomerItem((CustomerItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof CustomerPolicyDataProtection) {
		try {
		    addCustomerPolicyDataProtection((CustomerPolicyDataProtection) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof CustomerPolicyMarketing) {
		try {
		    addCustomerPolicyMarketing((CustomerPolicyMarketing) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Item) {
		try {
		    // Item inserts only fill the items map; listings and suggestions see the new item on
		    // their next call.
		    addItem((Item) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineRule) {
		try {
		    addItemOnlineRule((ItemOnlineRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemEmployeeTypeGroup) {
		try {
		    addItemEmployeeTypeGroup((ItemEmployeeTypeGroup) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineGroup) {
		try {
		    addItemOnlineGroup((ItemOnlineGroup) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineGroupRule) {
		try {
		    addItemOnlineGroupRule((ItemOnlineGroupRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonEmployee) {
		try {
		    // Link and time inserts need their employee loaded first; otherwise the add member
		    // throws NullPointerException inside this dispatch.
		    addSaloonEmployee((SaloonEmployee) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonRule) {
		try {
		    addEmployeeSaloonRule((EmployeeSaloonRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeItem) {
		try {
		    addEmployeeItem((EmployeeItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeOutOfServiceTime) {
		try {
		    addEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonPauseTime) {
		try {
		    addEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonServiceTime) {
		try {
		    addEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonRule) {
		try {
		    // Saloon-owned inserts such as rules, packages and holidays likewise need their saloon
		    // loaded.
		    addSaloonRule((SaloonRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonPackage) {
		try {
		    addSaloonPackage((SaloonPackage) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonItem) {
		try {
		    addSaloonItem((SaloonItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonHolyday) {
		try {
		    addSaloonHolyday((SaloonHolyday) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonNote) {
		try {
		    addSaloonNote((SaloonNote) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonNote) {
		try {
		    addEmployeeSaloonNote((EmployeeSaloonNote) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonCalendar) {
		try {
		    addSaloonCalendar((SaloonCalendar) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof net.taldatec.transaction.TDelete) {
	    // Deletes pass a clone of the key bean. removeOrderPosition and
	    // removeEmployeeSaloonPauseTime look up the stored row for the times they invalidate,
	    // while the other remove members work from the fields of the passed bean.
	    net.taldatec.transaction.TDelete td = (net.taldatec.transaction.TDelete) t;
	    if (td.getKey() instanceof Saloon) {
		try {
		    // A saloon delete removes the wrapper and the saloon's cached utilization.
		    removeSaloon((Saloon) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ClientOption) {
		try {
		    removeClientOption((ClientOption) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Order) {
		try {
		    // An order delete leaves the order's positions in the day indexes, as removeOrder
		    // shows.
		    removeOrder((Order) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof OrderPosition) {
		try {
		    // removeOrderPosition changes nothing for positions it does not hold, so a repeated
		    // delete has no effect.
		    removeOrderPosition((OrderPosition) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Employee) {
		try {
		    removeEmployee((Employee) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Customer) {
		try {
		    removeCustomer((Customer) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerItem) {
		try {
		    removeCustomerItem((CustomerItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerPolicyDataProtection) {
		try {
		    removeCustomerPolicyDataProtection((CustomerPolicyDataProtection) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerPolicyMarketing) {
		try {
		    removeCustomerPolicyMarketing((CustomerPolicyMarketing) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Item) {
		try {
		    removeItem((Item) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineRule) {
		try {
		    removeItemOnlineRule((ItemOnlineRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemEmployeeTypeGroup) {
		try {
		    removeItemEmployeeTypeGroup((ItemEmployeeTypeGroup) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineGroup) {
		try {
		    removeItemOnlineGroup((ItemOnlineGroup) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineGroupRule) {
		try {
		    removeItemOnlineGroupRule((ItemOnlineGroupRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonEmployee) {
		try {
		    removeSaloonEmployee((SaloonEmployee) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonRule) {
		try {
		    removeEmployeeSaloonRule((EmployeeSaloonRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeItem) {
		try {
		    removeEmployeeItem((EmployeeItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeOutOfServiceTime) {
		try {
		    removeEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonPauseTime) {
		try {
		    // The pause delete invalidates the days of the stored pause, not those of the key
		    // bean.
		    removeEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonServiceTime) {
		try {
		    removeEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonRule) {
		try {
		    removeSaloonRule((SaloonRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonPackage) {
		try {
		    removeSaloonPackage((SaloonPackage) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonItem) {
		try {
		    removeSaloonItem((SaloonItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonHolyday) {
		try {
		    removeSaloonHolyday((SaloonHolyday) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonNote) {
		try {
		    removeSaloonNote((SaloonNote) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonNote) {
		try {
		    removeEmployeeSaloonNote((EmployeeSaloonNote) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonCalendar) {
		try {
		    removeSaloonCalendar((SaloonCalendar) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof net.taldatec.transaction.TUpdate) {
	    // Updates pass the old row as is and a clone of the new row. The old row only locates
	    // entries or marks days to invalidate, for example the old key in updateSaloon or the old
	    // begin day in updateOrderPosition.
	    net.taldatec.transaction.TUpdate tu = (net.taldatec.transaction.TUpdate) t;
	    if (tu.getRow() instanceof Saloon) {
		try {
		    updateSaloon((Saloon) tu.getOldRow(), (Saloon) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Order) {
		try {
		    // updateOrder inserts the order when it is not yet loaded, so an update may arrive
		    // before any insert.
		    updateOrder((Order) tu.getOldRow(), (Order) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ClientOption) {
		try {
		    updateClientOption((ClientOption) tu.getOldRow(), (ClientOption) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof OrderPosition) {
		try {
		    // A position update moves the index entry to the new day and drops both the old and
		    // the new day from the utilization cache.
		    updateOrderPosition((OrderPosition) tu.getOldRow(), (OrderPosition) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Employee) {
		try {
		    updateEmployee((Employee) tu.getOldRow(), (Employee) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Customer) {
		try {
		    updateCustomer((Customer) tu.getOldRow(), (Customer) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerItem) {
		try {
		    updateCustomerItem((CustomerItem) tu.getOldRow(), (CustomerItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerPolicyDataProtection) {
		try {
		    updateCustomerPolicyDataProtection((CustomerPolicyDataProtection) tu.getOldRow(), (CustomerPolicyDataProtection) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerPolicyMarketing) {
		try {
		    updateCustomerPolicyMarketing((CustomerPolicyMarketing) tu.getOldRow(), (CustomerPolicyMarketing) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Item) {
		try {
		    updateItem((Item) tu.getOldRow(), (Item) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineRule) {
		try {
		    updateItemOnlineRule((ItemOnlineRule) tu.getOldRow(), (ItemOnlineRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemEmployeeTypeGroup) {
		try {
		    updateItemEmployeeTypeGroup((ItemEmployeeTypeGroup) tu.getOldRow(), (ItemEmployeeTypeGroup) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineGroup) {
		try {
		    updateItemOnlineGroup((ItemOnlineGroup) tu.getOldRow(), (ItemOnlineGroup) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineGroupRule) {
		try {
		    updateItemOnlineGroupRule((ItemOnlineGroupRule) tu.getOldRow(), (ItemOnlineGroupRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonEmployee) {
		try {
		    updateSaloonEmployee((SaloonEmployee) tu.getOldRow(), (SaloonEmployee) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonRule) {
		try {
		    updateEmployeeSaloonRule((EmployeeSaloonRule) tu.getOldRow(), (EmployeeSaloonRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeItem) {
		try {
		    updateEmployeeItem((EmployeeItem) tu.getOldRow(), (EmployeeItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeOutOfServiceTime) {
		try {
		    updateEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) tu.getOldRow(), (EmployeeOutOfServiceTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonServiceTime) {
		try {
		    updateEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) tu.getOldRow(), (EmployeeSaloonServiceTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonPauseTime) {
		try {
		    // Both the new and the old pause span are invalidated.
		    updateEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) tu.getOldRow(), (EmployeeSaloonPauseTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonRule) {
		try {
		    updateSaloonRule((SaloonRule) tu.getOldRow(), (SaloonRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonPackage) {
		try {
		    updateSaloonPackage((SaloonPackage) tu.getOldRow(), (SaloonPackage) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonItem) {
		try {
		    updateSaloonItem((SaloonItem) tu.getOldRow(), (SaloonItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonHolyday) {
		try {
		    updateSaloonHolyday((SaloonHolyday) tu.getOldRow(), (SaloonHolyday) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonNote) {
		try {
		    updateSaloonNote((SaloonNote) tu.getOldRow(), (SaloonNote) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonNote) {
		try {
		    updateEmployeeSaloonNote((EmployeeSaloonNote) tu.getOldRow(), (EmployeeSaloonNote) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonCalendar) {
		try {
		    updateSaloonCalendar((SaloonCalendar) tu.getOldRow(), (SaloonCalendar) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if ((Object) t instanceof net.taldatec.transaction.TModify) {
	    // TModify is tested through an Object cast. Only Item modifications are handled, through
	    // modifyItem with the Item cache table; a failing table lookup is printed and true is
	    // still returned. Other keys fall through to false.
	    net.taldatec.transaction.TModify tu = (net.taldatec.transaction.TModify) (Object) t;
	    if (tu.getKey() instanceof Item) {
		try {
		    modifyItem(cache.getCacheTable(Item.class.getName()), (Item) tu.getKey(), tu.getSetList(), tu.getUnSetList());
		} catch (TransactException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof TSetHideAbsentEmployees) {
	    // The three saloon flag transactions set a flag directly on the stored Saloon row; the
	    // saloon must be loaded or a NullPointerException is thrown.
	    TSetHideAbsentEmployees td = (TSetHideAbsentEmployees) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    scheduleSaloon.getSaloon().setHideAbsentEmployees(td.getHideAbsentEmployees());
	    return true;
	} else if (t instanceof TSetDisableOnlineItemPrices) {
	    TSetDisableOnlineItemPrices td = (TSetDisableOnlineItemPrices) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    scheduleSaloon.getSaloon().setDisableOnlineItemPrices(td.getDisableOnlineItemPrices());
	    return true;
	} else if (t instanceof TSetDisableOnlineItemDurations) {
	    TSetDisableOnlineItemDurations td = (TSetDisableOnlineItemDurations) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    scheduleSaloon.getSaloon().setDisableOnlineItemDurations(td.getDisableOnlineItemDurations());
	    return true;
	} else if (t instanceof TStoreCustomerMarketing) {
	    // Wraps an insert, update or delete of one marketing row. For an update the same row
	    // serves as old and new, which works because the update removes and re-adds by key. Any
	    // other wrapped type still returns true without a change.
	    TStoreCustomerMarketing tscm = (TStoreCustomerMarketing) t;
	    Transaction x = tscm.getMarketingTransaction();
	    if (x instanceof TInsert) {
		addCustomerPolicyMarketing(tscm.getCustomerMarketingRow());
	    } else if (x instanceof TUpdate) {
		updateCustomerPolicyMarketing(tscm.getCustomerMarketingRow(), tscm.getCustomerMarketingRow());
	    } else if (x instanceof TDelete) {
		removeCustomerPolicyMarketing(tscm.getCustomerMarketingRow());
	    }
	    return true;
	}

	// Reached for transaction types the schedule does not mirror, and for inserts, deletes,
	// updates or modifications of row classes not listed above.
	return false;
    }

    /**
     * Returns the saloons that pass hasAccess in a new TreeMap ordered by saloon number; saloons
     * with equal numbers keep only the one iterated last.
     */
    public TreeMap<Integer, ScheduleSaloon> getSaloonList() {
	TreeMap<Integer, ScheduleSaloon> v = new TreeMap<Integer, ScheduleSaloon>();
	Iterator<String> i = scheduleSaloons.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleSaloon ss = scheduleSaloons.get(i.next());
	    if (hasAccess(ss.getSaloon().getSaloonNo())) {
		v.put(ss.getSaloon().getSaloonNo(), ss);
	    }
	}
	return v;
    }

    /**
     * Accepts every saloon number; the argument is not examined.
     */
    public boolean hasAccess(Integer saloonNo) {

	return true;
    }

    /**
     * Builds one saloon's day view. Employees linked to the saloon that day get a row with note,
     * scheduled and actual rules, pauses, out-of-service times and their positions of that day.
     * Employees named by that day's orders without a link get a row marked noContract. Rows are
     * sorted by the saloon's ordinal position for the employee, then by a key of employee number,
     * name and id. The header holds the holiday name, saloon note and first opening rule.
     */
    public ScheduleSaloonDay getEmployeeList(Integer saloonNo, Date date) {
	long ms1 = System.currentTimeMillis();
	TreeMap<Integer, TreeMap<String, ScheduleSaloonEmployeeDay>> tt = new TreeMap<Integer, TreeMap<String, ScheduleSaloonEmployeeDay>>();

	// Filled by ScheduleOrder.addEmployees for the day's orders of this saloon. Its entries are
	// later compared with clientNo;employeeId strings and used as scheduleEmployees keys.
	Vector<String> employeeIdsRequired = new Vector<String>();

	Vector<String> orderKeys = this.getOrderKeys(date);
	Iterator<String> j = orderKeys.iterator();
	while (j.hasNext()) {
	    String key = j.next();
	    ScheduleOrder so = this.scheduleOrders.get(key);
	    // Orders of every saloon share the day index, so each order's saloon number is compared. A
	    // null lookup means the order was removed while its positions stayed indexed.
	    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		so.addEmployees(employeeIdsRequired, saloonNo, date);
	    }
	}

	Iterator<String> i = this.scheduleEmployees.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleEmployee ss = this.scheduleEmployees.get(i.next());
	    // A non-null link from availableAt puts the employee into the regular rows. Its
	    // SaloonEmployee row supplies the key that strikes the employee off the required list.
	    SaloonEmployee saloonEmployee = ss.availableAt(saloonNo, date);
	    if (saloonEmployee != null) {
		String key = "";
		key += saloonEmployee.getClientNo();
		key += ";" + saloonEmployee.getEmployeeId();
		employeeIdsRequired.remove(key);

		ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
		EmployeeSaloonNote sn = ss.getNote(date);
		if (sn != null) {
		    ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
		}
		ssed.setScheduleEmployee(ss);
		// rulesEffective is asked twice: true for the scheduled availability and false for the
		// actual one. The noContract rows below only get the false variant.
		ssed.setScheduledAvailable(ss.rulesEffective(saloonNo, date, true));
		ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
		ssed.setPauses(ss.pausesEffective(saloonNo, date));
		ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));

		Iterator<String> j1 = orderKeys.iterator();
		while (j1.hasNext()) {
		    key = j1.next();
		    ScheduleOrder so = this.scheduleOrders.get(key);
		    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
			// Every order of this saloon on the day is given this employee's row to add its
			// positions to.
			so.addToEmployeeList(ssed, saloonNo, date);
		    }
		}

		ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
		Integer pos = scheduleSaloon.getOrdinalPosition(ss);
		String employeeKey = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
		// Employees without an ordinal position in this saloon go to bucket 99999999, after every
		// positioned employee. noContract rows use bucket -1 and come first.
		if (pos == null) {
		    pos = new Integer(99999999);
		}
		TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(pos);
		if (ts == null) {
		    ts = new TreeMap<String, ScheduleSaloonEmployeeDay>();
		    tt.put(pos, ts);
		}
		// The employee number is padded to ten digits so string order equals numeric order, e.g.
		// 42 becomes 0000000042; name and id break ties. getEmployeeNo and getEmployeeId must not
		// be null.
		String key2 = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
		ts.put(key2, ssed);
	    }
	}

	Iterator<String> i1 = employeeIdsRequired.iterator();
	while (i1.hasNext()) {
	    String key = i1.next();
	    // Each remaining key must name a loaded employee, because the lookup result is used
	    // without a null check.
	    ScheduleEmployee ss = this.scheduleEmployees.get(key);
	    ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
	    EmployeeSaloonNote sn = ss.getNote(date);
	    if (sn != null) {
		ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
	    }
	    // Marks an employee who has positions here without a saloon link; no scheduled
	    // availability is set for these rows.
	    ssed.setNoContract(true);
	    ssed.setScheduleEmployee(ss);
	    ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
	    ssed.setPauses(ss.pausesEffective(saloonNo, date));
	    ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));
	    Iterator<String> j1 = orderKeys.iterator();
	    while (j1.hasNext()) {
		key = j1.next();
		ScheduleOrder so = this.scheduleOrders.get(key);
		if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		    so.addToEmployeeList(ssed, saloonNo, date);
		}
	    }
	    Integer pos = new Integer(-1);
	    TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(pos);
	    if (ts == null) {
		ts = new TreeMap<String, ScheduleSaloonEmployeeDay>();
		tt.put(pos, ts);
	    }
	    String key2 = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
	    ts.put(key2, ssed);

	}
	ScheduleSaloonDay scheduleSaloonDay = new ScheduleSaloonDay();
	// The saloon must be known. An unknown number throws NullPointerException at getHolydayNm, or
	// earlier at getOrdinalPosition when an employee was found.
	ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
	scheduleSaloonDay.setHolydayNm(scheduleSaloon.getHolydayNm(date));
	SaloonNote sn = scheduleSaloon.getNote(date);
	if (sn != null) {
	    scheduleSaloonDay.setMessage(sn.getCommentTxt(), sn.getReadFlag());
	}

	// Only the first opening rule of the day becomes saloonOpen; a day without rules leaves it
	// unset.
	Vector<DateSpanAndUtilization> v1 = scheduleSaloon.rulesEffective(date);
	if (v1.size() > 0) {
	    DateSpanAndUtilization dsu = v1.elementAt(0);
	    scheduleSaloonDay.setSaloonOpen(dsu);
	}

	// Flattening the two TreeMaps gives bucket order first (-1, then ordinal positions ascending,
	// then 99999999) and key order inside each bucket.
	Vector<ScheduleSaloonEmployeeDay> v = new Vector<ScheduleSaloonEmployeeDay>();
	Iterator<Integer> i11 = tt.keySet().iterator();
	while (i11.hasNext()) {
	    TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(i11.next());
	    Iterator<String> i2 = ts.keySet().iterator();
	    while (i2.hasNext()) {
		ScheduleSaloonEmployeeDay ssed = ts.get(i2.next());
		v.add(ssed);
	    }
	}
	scheduleSaloonDay.setEmployeeList(v);
	long ms2 = System.currentTimeMillis();
	return scheduleSaloonDay;
    }

    /**
     * Shortcut that keeps the ranking filter, so only employees with a ranking above 0.0 are
     * listed.
     */
    public ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date) {
	return this.getEmployeeListWithQualification(saloonNo, date, false);
    }

    /**
     * Day view for scheduling. Available rows are grouped by the link's employee type, defaulting
     * to EMPLOYEE_TYPE_OTHER, and within a type by utilization ranking in ascending order, the
     * structure that XTask.generate walks. Employees without a link are collected but never
     * listed. On a holiday the list stays unset, which callers see as null.
     */
    public ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date, boolean ignoreRanking) {
	long ms1 = System.currentTimeMillis();
	TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> v = new TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>>();

	Vector<String> employeeIdsRequired = new Vector<String>();

	Vector<String> orderKeys = this.getOrderKeys(date);
	Iterator<String> j = orderKeys.iterator();
	while (j.hasNext()) {
	    String key = j.next();
	    ScheduleOrder so = this.scheduleOrders.get(key);
	    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		so.addEmployees(employeeIdsRequired, saloonNo, date);
	    }
	}

	Iterator<String> i = this.scheduleEmployees.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleEmployee ss = this.scheduleEmployees.get(i.next());
	    SaloonEmployee saloonEmployee = ss.availableAt(saloonNo, date);
	    if (saloonEmployee != null) {
		String key = "";
		key += saloonEmployee.getClientNo();
		key += ";" + saloonEmployee.getEmployeeId();
		employeeIdsRequired.remove(key);

		ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
		EmployeeSaloonNote sn = ss.getNote(date);
		if (sn != null) {
		    ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
		}
		ssed.setScheduleEmployee(ss);
		// Only actual availability (false) is set; scheduled availability stays unset in this
		// view.
		ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
		ssed.setPauses(ss.pausesEffective(saloonNo, date));
		ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));

		Iterator<String> j1 = orderKeys.iterator();
		while (j1.hasNext()) {
		    key = j1.next();
		    ScheduleOrder so = this.scheduleOrders.get(key);
		    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
			so.addToEmployeeList(ssed, saloonNo, date);
		    }
		}

		ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
		// The employee type is read from the saloon link that availableAt returned, not from the
		// Employee row.
		Integer keyQuali = Utils.coalesce(saloonEmployee.getEmployeeType(), new Integer(SaloonEmployee.EMPLOYEE_TYPE_OTHER));
		ssed.setEmployeeType(keyQuali);
		Double keyUtil = new Double(1.0);

		// Units per hour come from clientOption and set the cell size that getUtilization works
		// with.
		int unitsPerHour = getUnitsPerHour();
		EmployeeUtilization eu = ssed.getUtilization(date, unitsPerHour);
		// With ignoreRanking, any employee reported available is listed; otherwise only a ranking
		// above 0.0 qualifies. The ranking is the inner key, so generate tries lower rankings
		// first, and employees with equal rankings share one vector.
		if (ignoreRanking ? eu.isAvailable() : !(eu.getRanking() <= 0.0)) {
		    keyUtil = new Double(eu.getRanking());
		    TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> t2 = v.get(keyQuali);
		    if (t2 == null) {
			t2 = new TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>();
			v.put(keyQuali, t2);
		    }
		    Vector<ScheduleSaloonEmployeeDay> v2 = t2.get(keyUtil);
		    if (v2 == null) {
			v2 = new Vector<ScheduleSaloonEmployeeDay>();
			t2.put(keyUtil, v2);
		    }
		    v2.add(ssed);
		}
	    }
	}

	ScheduleSaloonDayWithQualification scheduleSaloonDay = new ScheduleSaloonDayWithQualification();
	ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
	scheduleSaloonDay.setHolydayNm(scheduleSaloon.getHolydayNm(date));
	Vector<DateSpanAndUtilization> v1 = scheduleSaloon.rulesEffective(date);
	if (v1.size() > 0) {
	    DateSpanAndUtilization dsu = v1.elementAt(0);
	    scheduleSaloonDay.setSaloonOpen(dsu);
	}
	// On a holiday the employee list is left unset, so the returned view carries a null list;
	// getItemWithEmployees checks for that.
	if (scheduleSaloonDay.getHolydayNm() == null) {
	    scheduleSaloonDay.setEmployeeList(v);
	}
	long ms2 = System.currentTimeMillis();
	return scheduleSaloonDay;
    }

    /**
     * Accepts minutesPerCell only when it lies in 3..60 and divides 60. For example, 15 gives 4
     * units per hour, while 7 or 45 are rejected and the default of 6 units (10-minute cells)
     * applies.
     */
    public int getUnitsPerHour() {
	int unitsPerHour = 6;
	if (this.clientOption != null
		&& this.clientOption.getMinutesPerCell() != null
		&&
		this.clientOption.getMinutesPerCell() >= 3
		&&
		this.clientOption.getMinutesPerCell() <= 60
		&&
		60 % this.clientOption.getMinutesPerCell() == 0
		) {
	    unitsPerHour = 60 / this.clientOption.getMinutesPerCell();
	}
	return unitsPerHour;
    }

    /**
     * Uses the same validation as getUnitsPerHour, so 60 / getMinutesPerCell() always equals
     * getUnitsPerHour(); the defaults 10 and 6 agree as well.
     */
    public int getMinutesPerCell() {
	int minutesPerCell = 10;
	if (this.clientOption != null
		&& this.clientOption.getMinutesPerCell() != null
		&&
		this.clientOption.getMinutesPerCell() >= 3
		&&
		this.clientOption.getMinutesPerCell() <= 60
		&&
		60 % this.clientOption.getMinutesPerCell() == 0
		) {
	    minutesPerCell = this.clientOption.getMinutesPerCell();
	}
	return minutesPerCell;
    }

    /**
     * Each boolean option getter returns false without an option row, and otherwise the field as
     * judged by Utils.isTrue.
     */
    public boolean isStrictPositionBorders() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getAppOptionStrictPositionBorders());
	} else {
	    return false;
	}
    }

    public boolean isPauseAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getPauseAsManager());
	} else {
	    return false;
	}
    }

    public boolean isServiceTimeAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getServiceTimeAsManager());
	} else {
	    return false;
	}
    }

    public boolean isMoveAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getMoveAsManager());
	} else {
	    return false;
	}
    }

    public boolean isDeleteAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getDeleteAsManager());
	} else {
	    return false;
	}
    }

    public boolean isDisableDataProtection() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getDisableDataProtection());
	} else {
	    return false;
	}
    }

    public boolean isEnableMarketing() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getEnableMarketing());
	} else {
	    return false;
	}
    }

    public boolean isPosOrderDoneBlocking() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getPosOrderDoneBlocking());
	} else {
	    return false;
	}
    }

    /**
     * Builds the key from this schedule's client number; returns null for an unknown saloon
     * number.
     */
    public ScheduleSaloon getScheduleSaloon(Integer saloonNo) {
	Saloon saloon = new Saloon();
	saloon.setClientNo(this.clientNo);
	saloon.setSaloonNo(saloonNo);
	return this.scheduleSaloons.get(saloon.getKey());
    }

    /**
     * The order, customer and item lookups work the same way and return null for unknown ids.
     */
    public ScheduleOrder getScheduleOrder(Integer orderId) {
	Order order = new Order();
	order.setClientNo(this.clientNo);
	order.setOrderId(orderId);
	return this.scheduleOrders.get(order.getKey());
    }

    public Customer getCustomer(Integer customerId) {
	Customer key = new Customer();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customers.get(key.getKey());
    }

    /**
     * Customer items are keyed by client, customer and item number together.
     */
    public CustomerItem getCustomerItem(Integer customerId, Integer itemNo) {
	CustomerItem key = new CustomerItem();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	key.setItemNo(itemNo);
	return this.customerItems.get(key.getKey());
    }

    public CustomerPolicyDataProtection getCustomerPolicyDataProtection(Integer customerId) {
	CustomerPolicyDataProtection key = new CustomerPolicyDataProtection();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customerPolicyDataProtections.get(key.getKey());
    }

    public CustomerPolicyMarketing getCustomerPolicyMarketing(Integer customerId) {
	CustomerPolicyMarketing key = new CustomerPolicyMarketing();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customerPolicyMarketings.get(key.getKey());
    }

    public Item getItem(Integer itemNo) {
	Item key = new Item();
	key.setClientNo(this.clientNo);
	key.setItemNo(itemNo);
	return this.items.get(key.getKey());
    }

    /**
     * Finds the customer's next open order relative to previousResult. Each not-done order of the
     * same client and customer is timed by its earliest position; orders without positions are
     * left out. With a previous time, the first order starting strictly later is returned, so
     * another order at exactly that time is skipped. Without one, the earliest order is returned,
     * and null when none fits.
     */
    public SearchCustomerResult searchNextOrder(SearchCustomerResult previousResult) {
	TreeMap<Date, Vector<SearchCustomerResult>> orders = new TreeMap<Date, Vector<SearchCustomerResult>>();
	Iterator<String> i = this.scheduleOrders.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleOrder so = this.scheduleOrders.get(i.next());
	    if (Utils.equals(so.getOrder().getClientNo(), previousResult.getClientNo())
		    && Utils.equals(so.getOrder().getCustomerId(), previousResult.getCustomerId())
		    && !Utils.isTrue(so.getOrder().getOrderDone())
		    ) {

		Date firstDate = null;
		Integer firstId = null;
		Iterator<String> j = so.getOrderPositions().keySet().iterator();
		while (j.hasNext()) {
		    OrderPosition op = so.getOrderPositions().get(j.next());
		    // The earliest position wins; on equal begin times the first one iterated is kept.
		    if (firstDate == null) {
			firstDate = op.getBeginTs();
			firstId = op.getOrderPositionId();
		    } else {
			if (firstDate.getTime() > op.getBeginTs().getTime()) {
			    firstDate = op.getBeginTs();
			    firstId = op.getOrderPositionId();
			}
		    }
		}
		if (firstId != null) {
		    SearchCustomerResult r = new SearchCustomerResult();
		    r.setClientNo(so.getOrder().getClientNo());
		    r.setCustomerId(so.getOrder().getCustomerId());
		    r.setOrderId(so.getOrder().getOrderId());
		    r.setOrderPositionId(firstId);
		    r.setBeginTs(firstDate);
		    r.setSaloonNo(so.getOrder().getSaloonNo());
		    // Orders with the same begin share a vector in scheduleOrders order, so the first of
		    // them is returned first.
		    Vector<SearchCustomerResult> v = orders.get(r.getBeginTs());
		    if (v == null) {
			v = new Vector<SearchCustomerResult>();
			orders.put(r.getBeginTs(), v);
		    }
		    v.add(r);
		}
	    }
	}
	// The TreeMap walk is chronological, so the first later entry found is the next one in time.
	if (previousResult.getBeginTs() != null) {
	    Iterator<Date> i1 = orders.keySet().iterator();
	    while (i1.hasNext()) {
		Vector<SearchCustomerResult> v = orders.get(i1.next());
		Iterator<SearchCustomerResult> j = v.iterator();
		while (j.hasNext()) {
		    SearchCustomerResult sr = j.next();
		    if (previousResult.getBeginTs().getTime() < sr.getBeginTs().getTime()) {
			return sr;
		    }
		}
	    }
	    return null;
	} else {
	    if (!orders.isEmpty()) {
		Date d = orders.firstKey();
		Vector<SearchCustomerResult> v = orders.get(d);
		return v.firstElement();
	    } else {
		return null;
	    }
	}
    }

    /**
     * Groups the optional items matching the saloon's portfolio by item group name, with "-" for
     * items without one, in a TreeMap sorted by that name. The online flag only picks itemOnlineNm
     * as the display name when it is present; grouping is the same in both modes. A null or
     * unknown saloon number means no portfolio filter.
     */
    public TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online, Integer saloonNo) {
        String saloonPortfolio = null;
        if (saloonNo != null) {
            ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
            if (scheduleSaloon != null) {
                saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
            }
        }
        TreeMap<String, ScheduleItemGroup> groups = new TreeMap<String, ScheduleItemGroup>();
        Iterator<String> i = this.items.keySet().iterator();
        while (i.hasNext()) {
            Item item = this.items.get(i.next());
            if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
                if (Utils.isTrue(item.getItemOptional())) {
                    String grp = "-";
                    if (online) {
                        if (item.getItemGroupNm() != null) {
                            grp = item.getItemGroupNm();
                        }
                    } else {
                        if (item.getItemGroupNm() != null) {
                            grp = item.getItemGroupNm();
                        }
                    }
                    ScheduleItemGroup sgrp = groups.get(grp);
                    if (sgrp == null) {
                        sgrp = new ScheduleItemGroup();
                        sgrp.setGroupDisplayName(grp);
                        groups.put(grp, sgrp);
                    }
                    ScheduleItem sitem = new ScheduleItem();
                    sitem.setItem(item);
                    String itm = sitem.getItem().getItemNm();
                    if (online) {
                        if (sitem.getItem().getItemOnlineNm() != null) {
                            itm = sitem.getItem().getItemOnlineNm();
                        }
                    }
                    sitem.setItemDisplayName(itm);
                    sgrp.addItem(sitem);
                }
            }
        }
        return groups;
    }

	public TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online) {
		return getOptionalItems(online, null);
	}

	public TreeMap<String, ScheduleItemGroup> getMainItems(boolean online) {
		return getMainItems(online, null);
	}

	/**
	 * Same as getOptionalItems, but for items not flagged optional.
	 */
	public TreeMap<String, ScheduleItemGroup> getMainItems(boolean online, Integer saloonNo) {
		String saloonPortfolio = null;
		if (saloonNo != null) {
			ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
			if (scheduleSaloon != null) {
				saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
			}
		}
		TreeMap<String, ScheduleItemGroup> groups = new TreeMap<String, ScheduleItemGroup>();
		Iterator<String> i = items.keySet().iterator();
		while (i.hasNext()) {
			Item item = items.get(i.next());
			if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
				if (!Utils.isTrue(item.getItemOptional())) {
					String grp = "-";
					if (online) {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					} else {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					}
					ScheduleItemGroup sgrp = groups.get(grp);
					if (sgrp == null) {
						sgrp = new ScheduleItemGroup();
						sgrp.setGroupDisplayName(grp);
						groups.put(grp, sgrp);
					}
					ScheduleItem sitem = new ScheduleItem();
					sitem.setItem(item);
					String itm = sitem.getItem().getItemNm();
					if (online) {
						if (sitem.getItem().getItemOnlineNm() != null) {
							itm = sitem.getItem().getItemOnlineNm();
						}
					}
					sitem.setItemDisplayName(itm);
					sgrp.addItem(sitem);
				}
			}
		}
		return groups;
	}

	/**
	 * Merges the saloon's packages and its non-optional portfolio items into one map of groups.
	 * Packages use their online or regular group name, and items their online group name or item
	 * group name, so a package and an item sharing a group name land in one group. The saloon must
	 * exist, or this throws NullPointerException.
	 */
	public TreeMap<String, ScheduleSaloonPackageGroup> getSaloonPackageGroups(Integer saloonNo, boolean online) {
		TreeMap<String, ScheduleSaloonPackageGroup> groups = new TreeMap<String, ScheduleSaloonPackageGroup>();
		ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
		String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
		LinkedHashMap<String, SaloonPackage> packages = scheduleSaloon.getPackages();
		Iterator<String> i = packages.keySet().iterator();
		while (i.hasNext()) {
			SaloonPackage saloonPackage = packages.get(i.next());
			String grp = "-";
			if (online) {
				if (saloonPackage.getOnlineGroupNm() != null) {
					grp = saloonPackage.getOnlineGroupNm();
				}
			} else {
				if (saloonPackage.getGroupNm() != null) {
					grp = saloonPackage.getGroupNm();
				}
			}
			ScheduleSaloonPackageGroup sgrp = groups.get(grp);
			if (sgrp == null) {
				sgrp = new ScheduleSaloonPackageGroup();
				sgrp.setGroupDisplayName(grp);
				groups.put(grp, sgrp);
			}
			ScheduleSaloonPackage spackage = new ScheduleSaloonPackage();
			spackage.setSaloonPackage(saloonPackage);
			String itm = spackage.getSaloonPackage().getPackageNm();
			if (online) {
				if (spackage.getSaloonPackage().getPackageOnlineNm() != null) {
					itm = spackage.getSaloonPackage().getPackageOnlineNm();
				}
			}
			spackage.setSaloonPackageDisplayName(itm);
			sgrp.addSaloonPackage(spackage);
		}
		Iterator<String> i1 = items.keySet().iterator();
		while (i1.hasNext()) {
			Item item = items.get(i1.next());
			if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
				if (!Utils.isTrue(item.getItemOptional())) {
					String grp = "-";
					if (online) {
						if (item.getItemOnlineGroupNm() != null) {
							grp = item.getItemOnlineGroupNm();
						}
					} else {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					}
					ScheduleSaloonPackageGroup sgrp = groups.get(grp);
					if (sgrp == null) {
						sgrp = new ScheduleSaloonPackageGroup();
						sgrp.setGroupDisplayName(grp);
						groups.put(grp, sgrp);
					}
					ScheduleItem sitem = new ScheduleItem();
					sitem.setItem(item);
					String itm = sitem.getItem().getItemNm();
					if (online) {
						if (sitem.getItem().getItemOnlineNm() != null) {
							itm = sitem.getItem().getItemOnlineNm();
						}
					}
					sitem.setItemDisplayName(itm);
					sgrp.addItem(sitem);
				}
			}
		}
		return groups;
	}

	public Item getItem(String key) {
		return items.get(key);
	}

	/**
	 * Returns the live map, not a copy; changes made through it alter the schedule's item set.
	 */
	public LinkedHashMap<String, Item> getItems() {
		return items;
	}

	/**
	 * Package keys are the strings stored by the saloon wrapper; returns null for an unknown
	 * saloon or key.
	 */
	public SaloonPackage getSaloonPackage(Integer saloonNo, String key) {
		ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
		if (scheduleSaloon != null) {
			return scheduleSaloon.getPackages().get(key);
		}
		return null;
	}

	/**
	 * Returns null for an unknown order, otherwise what the order wrapper reports as its first
	 * positions.
	 */
	public Vector<OrderPosition> getFirstOrderPositions(Integer orderId) {
		ScheduleOrder so = getScheduleOrder(orderId);
		if (so != null) {
			return so.getFirstOrderPositions();
		}
		return null;
	}

	public static String getBadEmailAddressErrorMessage(String email) {
		if (email != null) {
			boolean dot = false;
			boolean at = false;
			for (int i = 0; i < email.length(); i++) {
				char c = email.charAt(i);
				if (c == '@') {
					if (at) {
						return "Fehlerhafte E-Mail-Adresse: " + email;
					} else {
						at = true;
					}
				} else if (c == '.') {
					if (at) {
						dot = true;
					}
				}
			}
			if (!dot) {
				return "Fehlerhafte E-Mail-Adresse: " + email;
			}
			if (!at) {
				return "Fehlerhafte E-Mail-Adresse: " + email;
			}
		} else {
			return "Keine E-Mail-Adresse vorhanden";
		}
		return null;
	}

	/**
	 * Collects every missing-data reason into one string, each ending with an HTML line break, or
	 * returns null when nothing is missing. Example: SMS reminders on, only phone 2 set without
	 * its SMS flag, and no last name give two reasons, no SMS-capable number and incomplete last
	 * name. The set phone prevents the missing-phone reason.
	 */
	public String isCustomerComplete(Customer customer) {
		String reason = null;
		if (Utils.isTrue(customer.getCustomerReminderSms())) {
			boolean sms = false;
			// A phone counts for SMS only when both its SMS flag and its number are set; the first
			// match ends the search.
			if (Utils.isTrue(customer.getCustomerPhone1Sms()) && customer.getCustomerPhone1() != null) {
				sms = true;
			}
			if (!sms) {
				if (Utils.isTrue(customer.getCustomerPhone2Sms()) && customer.getCustomerPhone2() != null) {
					sms = true;
				}
			}
			if (!sms) {
				if (Utils.isTrue(customer.getCustomerPhone3Sms()) && customer.getCustomerPhone3() != null) {
					sms = true;
				}
			}
			if (!(sms)) {
				if (reason == null) {
					reason = "";
				}
				reason += "Keine SMS-fähige Telefonnummer vorhanden<br>";
			}
		}
		if (Utils.isTrue(customer.getCustomerReminderEmail())) {
			if (customer.getCustomerEmail() == null) {
				if (reason == null) {
					reason = "";
				}
				reason += "Email-Adresse fehlt<br>";
			} else {
				String pattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(customer.getCustomerEmail());
				if (!(m.matches())) {
					if (reason == null) {
						reason = "";
					}
					reason += "Email-Adresse ist nicht korrekt<br>";
				}
			}
		}
		// Checked independently of the SMS test: a customer with no phone at all gets this reason
		// even when SMS reminders are off.
		if (customer.getCustomerPhone1() == null && customer.getCustomerPhone2() == null && customer.getCustomerPhone3() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Telefonnummer fehlt<br>";
		}
		// At most one name reason is added: both names missing, last name missing or first name
		// missing, tested in that order.
		if (customer.getCustomerLastNm() == null && customer.getCustomerFirstNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Vorname und Nachname unvollständig<br>";
		} else if (customer.getCustomerLastNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Nachname unvollständig<br>";
		} else if (customer.getCustomerFirstNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Vorname unvollständig<br>";
		}
		// With marketing enabled, only the presence of a marketing row for the customer counts,
		// not its contents.
		if (this.isEnableMarketing()) {
			CustomerPolicyMarketing marketing = new CustomerPolicyMarketing();
			marketing.setClientNo(customer.getClientNo());
			marketing.setCustomerId(customer.getCustomerId());
			if (!customerPolicyMarketings.containsKey(marketing.getKey())) {
				if (reason == null) {
					reason = "";
				}
				reason += "Marketing ausstehend<br>";
			}
		}
		return reason;
	}

	public String getCustomerComment(Customer c) {
		if (c != null) {
			return c.getCustomerCommentTxt();
		}
		return null;
	}

	/**
	 * Holder that lets a null utilization be cached: no holder means not yet computed, while a
	 * holder with null means computed as null.
	 */
	private class SaloonUtilizationDay {
		private Double utilization;

		public SaloonUtilizationDay(Double utilization) {
			setUtilization(utilization);
		}

		public Double getUtilization() {
			return utilization;
		}

		public void setUtilization(Double utilization) {
			this.utilization = utilization;
		}
	}

	/**
	 * Per-saloon cache of day values keyed by the Date passed in; Utilization strips times first,
	 * so there is one entry per day.
	 */
	private class SaloonUtilization {

		public Integer saloonNo;

		private Hashtable<Date, SaloonUtilizationDay> saloonUtilizationDays = new Hashtable<Date, SaloonUtilizationDay>();

		public SaloonUtilization(Integer saloonNo) {
			this.saloonNo = saloonNo;
		}

		/**
		 * On a miss, computes the value from the enclosing schedule's getEmployeeList for that
		 * saloon and day and the view's getUtilization. It stores the result even when null, so
		 * each day is computed once until it is dropped.
		 */
		public Double getUtilization(Date day, int unitsPerHour) {
			SaloonUtilizationDay saloonUtilizationDay = saloonUtilizationDays.get(day);
			if (saloonUtilizationDay == null) {
				ScheduleSaloonDay ssd = getEmployeeList(saloonNo, day);
				Double utilization = null;
				if (ssd != null) {
					utilization = ssd.getUtilization(DateUtils.stripTime(day), unitsPerHour);
				}
				saloonUtilizationDay = new SaloonUtilizationDay(utilization);
				saloonUtilizationDays.put(day, saloonUtilizationDay);
			}
			return saloonUtilizationDay.getUtilization();
		}

		/**
		 * Drops one exact Date key; the callers pass days with the time stripped.
		 */
		public void removeDay(Date day) {
			if (saloonUtilizationDays != null && saloonUtilizationDays.containsKey(day)) {
				saloonUtilizationDays.remove(day);
			}
		}

		/**
		 * Drops every cached day from from to to, inclusive. Keys are collected first because
		 * removing entries while iterating the keySet would make its iterator fail. From Monday to
		 * Tuesday (both stripped) drops those two days.
		 */
		public void removeDay(Date from, Date to) {
			Vector<Date> daysToRemove = new Vector<Date>();
			Iterator<Date> i = saloonUtilizationDays.keySet().iterator();
			while (i.hasNext()) {
				Date key = i.next();
				if (key.getTime() >= from.getTime() && key.getTime() <= to.getTime()) {
					daysToRemove.add(key);
				}
			}
			Iterator<Date> i1 = daysToRemove.iterator();
			while (i1.hasNext()) {
				Date key = i1.next();
				saloonUtilizationDays.remove(key);
			}
		}
	}

	/**
	 * Two-level cache: saloon number to SaloonUtilization to day. Every stored value depends on
	 * unitsPerHour, so a request with a different value empties the whole cache first.
	 */
	private class Utilization {

		/**
		 * -1 before the first request, which therefore always clears the still empty cache.
		 */
		int unitsPerHour = -1;

		private Hashtable<Integer, SaloonUtilization> saloonUtilizations = new Hashtable<Integer, SaloonUtilization>();

		public Double getUtilization(Date day, Integer saloonNo, int unitsPerHour) {
			// Cache löschen, wenn ein neuer unitsPerHour kommt
			if (this.unitsPerHour != unitsPerHour) {
				saloonUtilizations.clear();
			}
			this.unitsPerHour = unitsPerHour;
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization == null) {
				saloonUtilization = new SaloonUtilization(saloonNo);
				saloonUtilizations.put(saloonNo, saloonUtilization);
			}
			return saloonUtilization.getUtilization(day, unitsPerHour);
		}

		/**
		 * Returns at once for a null saloon number, which positions of orders without a saloon
		 * pass in.
		 */
		public void removeSaloonDay(Integer saloonNo, Date day) {
			if (saloonNo == null) {
				return;
			}
			if (this.saloonUtilizations == null) {
				return;
			}
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization != null) {
				saloonUtilization.removeDay(DateUtils.stripTime(day));
			}
		}

		/**
		 * No null check here: Hashtable.get throws NullPointerException for a null saloon number,
		 * so the pause-time callers need one.
		 */
		public void removeSaloonDay(Integer saloonNo, Date from, Date to) {
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization != null) {
				saloonUtilization.removeDay(DateUtils.stripTime(from), DateUtils.stripTime(to));
			}
		}

		/**
		 * Drops all cached days of one saloon.
		 */
		public void removeSaloon(Integer saloonNo) {
			if (saloonUtilizations.containsKey(saloonNo)) {
				saloonUtilizations.remove(saloonNo);
			}
		}

		public void clear() {
			saloonUtilizations.clear();
		}
	}

	public boolean isDisableBirthdateNotification() {
		return clientOption != null && Utils.isTrue(clientOption.getDisableBirthdateNotification());
	}

	public boolean isAbsentOrderCancel() {
		return clientOption != null && Utils.isTrue(clientOption.getAbsentOrderCancel());
	}

	/**
	 * Entry point for cached day utilization. Stripping the time makes every request for a day
	 * share one entry, computed on first use.
	 */
	public Double getUtilizationPercent(Date day, Integer saloonNo, int unitsPerHour) {
		return utilizationCache.getUtilization(DateUtils.stripTime(day), saloonNo, unitsPerHour);
	}

	/**
	 * One position of a suggested order while generate places it. It holds private copies of the
	 * position and item, plus the begin, duration, employee and assigned flag that generate fills
	 * in. makeVROrderPosition turns the outcome into a new position.
	 */
	private class XSubTask {

		/**
		 * Cloned position; its employee id, duration and invisibility flag steer generate and
		 * makeVROrderPosition.
		 */
		private OrderPosition orderPosition;

		private Item item;

		private Date begin;

		/**
		 * Duration in milliseconds chosen by generate, which can differ from the item's default.
		 */
		private long duration;

		private Employee employee;

		private Customer customer;

		/**
		 * True once generate has placed this subtask in the current run;
		 * hasConflictWithAssigndSubTask compares only assigned subtasks.
		 */
		private boolean assigned;

		/**
		 * Clones the position and item so trial runs never change the caller's beans. When the
		 * position names a loaded employee, the copy's online employee name becomes the item's
		 * online name, " bei " and the employee's name. A failed clone is printed and leaves the
		 * fields unset.
		 */
		public XSubTask(OrderPosition orderPosition, Item item) {
			try {
				this.orderPosition = (OrderPosition) orderPosition.clone();
				if (this.orderPosition.getEmployeeId() != null) {
					Employee em = new Employee();
					em.setClientNo(this.orderPosition.getClientNo());
					em.setEmployeeId(this.orderPosition.getEmployeeId());
					ScheduleEmployee sem = scheduleEmployees.get(em.getKey());
					if (sem != null) {
						String s = "";
						s += item.getItemOnlineNm() + " bei " + sem.getEmployee().getEmployeeNm();
						this.orderPosition.setOnlineEmployeeNm(s);
					}
				}
				this.item = (Item) item.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies only the position and item, cloning them again; begin, duration, employee and
		 * assigned start empty, which is what a fresh trial needs.
		 */
		public XSubTask(XSubTask subTask) {
			this(subTask.getOrderPosition(), subTask.getItem());
		}

		public OrderPosition getOrderPosition() {
			return orderPosition;
		}

		public Item getItem() {
			return item;
		}

		public String toString() {
			return "" + item.getItemNo();
		}

		/**
		 * Builds a new position numbered pos with the assigned employee, item, begin and duration,
		 * and copies the online employee name and invisibility flag from the stored position. The
		 * employee must have been set by generate, or getEmployeeId throws NullPointerException.
		 * Order and position ids are not copied.
		 */
		public VROrderPosition makeVROrderPosition(int pos) {
			OrderPosition op = new OrderPosition();
			op.setClientNo(orderPosition.getClientNo());
			op.setOrdinalPosition(new Integer(pos));
			op.setEmployeeId(employee.getEmployeeId());
			op.setItemNo(item.getItemNo());
			op.setBeginTs(begin);
			op.setDurationMillis(new Long(duration));
			op.setOnlineEmployeeNm(orderPosition.getOnlineEmployeeNm());
			op.setInvisibleToCustomer(orderPosition.getInvisibleToCustomer());
			VROrderPosition vro = new VROrderPosition();
			vro.setEmployee(employee);
			vro.setItem(item);
			vro.setOrderPosition(op);
			return vro;
		}
	}

	private class XEmployee {
	}

	/**
	 * Template of one suggested order. sequential holds the main positions placed one after
	 * another, and other holds the optional positions placed somewhere within that span.
	 * getSuggestionsByDateRanges builds one XTask and copies it for each trial start time, and
	 * generate fills in times and employees.
	 */
	private class XTask {

		/**
		 * Main subtasks, placed one after another in list order.
		 */
		private Vector<XSubTask> sequential = new Vector<XSubTask>();

		/**
		 * Optional subtasks, placed after the main ones somewhere within their span.
		 */
		private Vector<XSubTask> other = new Vector<XSubTask>();

		private Order order;

		private Date begin;

		public XTask(Order order) {
			try {
				this.order = (Order) order.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Deep copy: the order and every subtask are cloned again, so trials on the copy leave the
		 * template untouched.
		 */
		public XTask(XTask task) {
			this(task.getOrder());
			Iterator<XSubTask> i = task.sequential.iterator();
			while (i.hasNext()) {
				XSubTask st = new XSubTask(i.next());
				sequential.add(st);
			}
			Iterator<XSubTask> i1 = task.other.iterator();
			while (i1.hasNext()) {
				XSubTask st = new XSubTask(i1.next());
				other.add(st);
			}
		}

		private boolean hasEmployeeConstancy() {
			return false;
		}

		public Order getOrder() {
			return order;
		}

		/**
		 * Subtasks are appended in call order, which is the order generate places them in.
		 */
		public XSubTask addSequential(VROrderPosition orderPosition) {
			XSubTask subTask = new XSubTask(orderPosition.getOrderPosition(), orderPosition.getItem());
			sequential.add(subTask);
			return subTask;
		}

		public XSubTask addOther(VROrderPosition orderPosition) {
			XSubTask subTask = new XSubTask(orderPosition.getOrderPosition(), orderPosition.getItem());
			other.add(subTask);
			return subTask;
		}

		public String toString() {
			return "Task Seq = " + sequential + " Other " + other;
		}

		/**
		 * Tests the interval starting at tBegin and lasting dur ms against subtasks already
		 * assigned in this run. A sequential subtask with an exclusive item blocks the interval
		 * for every employee; any other assigned subtask blocks it only for its own employee.
		 * Intervals overlap when each starts before the other ends, so 10:00-10:30 and 10:30-11:00
		 * do not conflict.
		 */
		private boolean hasConflictWithAssigndSubTask(Vector<String> debug, Employee employee, Date tBegin, long dur) {
			long beg = tBegin.getTime();
			long end = beg + dur;
			Iterator<XSubTask> i = sequential.iterator();
			while (i.hasNext()) {
				XSubTask subTask = i.next();
				if (subTask.assigned) {
					if (Utils.isTrue(subTask.item.getItemExclusive())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					} else if (Utils.equals(subTask.employee.getEmployeeId(), employee.getEmployeeId())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					}
				}
			}
			Iterator<XSubTask> i1 = other.iterator();
			while (i1.hasNext()) {
				XSubTask subTask = i1.next();
				if (subTask.assigned) {
					boolean exc = Utils.isTrue(subTask.item.getItemExclusive());
					if (Utils.equals(subTask.employee.getEmployeeId(), employee.getEmployeeId())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					}
				}
			}
			return false;
		}

		public Double generate(Vector<String> debug, Integer customerId, ScheduleSaloonDayWithQualification ssd, Calendar c, long unitsPerHour, boolean online)
				throws Exception {
			return this.generate(debug, customerId, ssd, c, unitsPerHour, online, null);
		}

    /**
     * Per-run state of one employee type group. Once a subtask of a group with employee constancy
     * is assigned, constantEmployeeId pins later subtasks of that group to the same employee.
     */
    private class XTaskGroup {

      private ItemEmployeeTypeGroup itemEmployeeTypeGroup;
      private Integer constantEmployeeId;

      public XTaskGroup(ItemEmployeeTypeGroup itemEmployeeTypeGroup) {
        this.itemEmployeeTypeGroup = itemEmployeeTypeGroup;
      }

      public ItemEmployeeTypeGroup getItemEmployeeTypeGroup() {
        return itemEmployeeTypeGroup;
      }
    }

    /**
     * Places every subtask for a start at c and returns 1.0 on success; a subtask that finds no
     * employee throws, which the caller takes as no suggestion for that start. Sequential subtasks
     * follow one another, each starting where the previous one plus its rest time ended, with a
     * parallel mode for items whose rest item runs alongside. Optional subtasks are then tried at
     * unit offsets within the total span. The view must carry an employee list, so it cannot be a
     * holiday view.
     */
    public Double generate(Vector<String> debug, Integer customerId, ScheduleSaloonDayWithQualification ssd, Calendar c, long unitsPerHour, boolean online,
        ArrayList<OrderPosition> virtuals) throws Exception {

      // begin is the XTask field later read by getBegin and makeVROrder; nextBegin walks forward
      // from it.
      begin = c.getTime();
      Date nextBegin = begin;
      long totalDuration = 0;

      TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> employeeList = ssd.getEmployeeList();
      Hashtable<Integer, XTaskGroup> taskGroups = new Hashtable<Integer, XTaskGroup>();

      // Groups are cloned for each run, so a pin set by constancy in one trial never carries into
      // the next.
      for (Iterator<String> groupKeyIterator = itemEmployeeTypeGroups.keySet().iterator(); groupKeyIterator.hasNext();) {
        ItemEmployeeTypeGroup itemGroup = (ItemEmployeeTypeGroup) itemEmployeeTypeGroups.get(groupKeyIterator.next()).clone();
        XTaskGroup taskGroup = new XTaskGroup(itemGroup);
        taskGroups.put(itemGroup.getItemEmployeeTypeGroupId(), taskGroup);
      }

      // Parallel-mode state. saveNextBegin holds where the sequence resumes after a parallel pair,
      // parallelDuration the span the parallel subtask has to cover, and preserveRestDuration
      // whether that subtask may keep its own longer duration.
      Date saveNextBegin = null;
      long parallelDuration = 0;
      boolean preserveRestDuration = false;
      for (Iterator<XSubTask> sequentialIterator = sequential.iterator(); sequentialIterator.hasNext();) {
        XSubTask subTask = sequentialIterator.next();
        // Reset for every run, since the same XTask is generated twice for one start, first
        // without and then with virtuals.
        subTask.assigned = false;
        subTask.employee = null;

        // employee
        XTaskGroup taskGroup = null;
        if (subTask.item.getItemEmployeeTypeGroupId() != null) {
          taskGroup = taskGroups.get(subTask.item.getItemEmployeeTypeGroupId());
        }
        // Without a group, a throwaway group is built from the item's own type bounds, so its pin
        // cannot outlive this subtask.
        if (taskGroup == null) {
          // no group: use the employee types of the item itself
          taskGroup = new XTaskGroup(new ItemEmployeeTypeGroup());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMin(subTask.item.getEmployeeTypeMin());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMax(subTask.item.getEmployeeTypeMax());
        }

        // minType takes the max bound and maxType the min bound, each 5 when unset, and the loops
        // walk from minType to maxType in whichever direction that needs. Min 2 and max 4 give
        // minType 4 and maxType 2, so types 4, 3 and 2 are tried in that order; equal bounds try
        // one type.
        Integer minType = Utils.coalesce(taskGroup.itemEmployeeTypeGroup.getEmployeeTypeMax(), new Integer(5));
        Integer maxType = Utils.coalesce(taskGroup.itemEmployeeTypeGroup.getEmployeeTypeMin(), new Integer(5));

        ScheduleSaloonEmployeeDay ssedSet = null;
        long duration = 0;
        if (minType.intValue() > maxType.intValue()) {
          for (int type = minType.intValue(); type >= maxType.intValue(); type--) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              // Candidates are visited type by type and, inside a type, by ascending ranking; the
              // break below ends only the current ranking's vector.
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  // A pinned employee who can do the item in the current mode (online or in the
                  // saloon) excludes every other candidate. If he cannot, the pin is ignored for
                  // this subtask. An unknown pinned employee keeps the pin in force.
                  if (taskGroup.constantEmployeeId != null) {
                    boolean constant = true;
                    ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          constant = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          constant = false;
                      }
                    }
                    if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                      continue;
                    }
                  }

                  // maxNumberOfEmployees
                  if (subTask.getItem().getItemNo() != null) {
                    // getEmployeeCount gives this candidate's limit for the item, and a negative
                    // value skips the test. The candidate's positions of the same item on the day
                    // are counted, and the candidate is skipped once the count reaches the limit,
                    // e.g. limit 2 with two such positions already booked.
                    int max = ssed.getEmployeeCount(subTask.getItem().getItemNo());
                    if (max >= 0) {
                      // is this max-employee-count reached ?
                      int count = 0;
                      for (Iterator<Date> times = ssed.getOrderPositions().keySet().iterator(); times.hasNext();) {
                        for (Iterator<OrderPosition> opIterator = ((Collection<OrderPosition>) ((LinkedHashMap) ssed.getOrderPositions().get(times.next())).values()).iterator(); opIterator.hasNext();) {
                          OrderPosition op = opIterator.next();
                          if (op.getItemNo() != null && op.getItemNo().intValue() == subTask.getItem().getItemNo().intValue()) {
                            count++;
                          }
                        }
                      }
                      if (count >= max) {
                        continue;
                      }
                    }
                  }

                  // position employeeId
                  if (subTask.getOrderPosition().getEmployeeId() != null) {
                    // A position that asks for a specific employee restricts candidates to him
                    // when he can do the item in this mode; when he cannot, any qualified
                    // candidate may take it.
                    boolean able = true;
                    ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          able = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          able = false;
                      }
                    }
                    if (able) {
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                        continue;
                      }
                    }
                  }

                  Integer itemNo = subTask.getItem().getItemNo();
                  // Duration precedence: the employee's duration for the item, replaced by the
                  // customer-item duration whenever such a row exists. If that leaves null, the
                  // item's default applies, and a duration set on the position overrides all of
                  // them. Employee 40 min, customer row 50 min and no position duration give 50
                  // min.
                  Long durationMs = ssed.getScheduleEmployee().getItemDuration(itemNo);
                  if (customerId != null) {
                    CustomerItem customerItem = getCustomerItem(customerId, itemNo);
                    if (customerItem != null) {
                      durationMs = customerItem.getDurationMillis(); // primary
                    }
                  }
                  if (durationMs == null) {
                    durationMs = subTask.getItem().getDurationMillis(); // secondary
                  }
                  if (subTask.getOrderPosition().getDurationMillis() != null) {
                    durationMs = subTask.getOrderPosition().getDurationMillis(); // alternative
                  }
                  // In parallel mode the candidate must cover exactly the parallel span and must
                  // not collide with subtasks already assigned in this run.
                  if (parallelDuration > 0) {
                    durationMs = new Long(parallelDuration);
                    if (hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, durationMs.longValue())) {
                      continue;
                    }
                  }
                  // The candidate is taken only when isAvailable reports FULLY_AVAILABLE for the
                  // whole duration at nextBegin; virtuals, when given, are passed through.
                  if (ScheduleSaloonEmployeeDay.FULLY_AVAILABLE == ssed.isAvailable(nextBegin, null, null, nextBegin, durationMs.longValue(), (int)unitsPerHour, null, subTask.getItem().getItemNo(), online, virtuals)) {
                    ssedSet = ssed;
                    duration = durationMs.longValue();
                    break;
                  }
                }
              }
            }
          }
        } else {
          for (int type = minType.intValue(); type <= maxType.intValue(); type++) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  if (taskGroup.constantEmployeeId != null) {
                    boolean constant = true;
                    ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          constant = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          constant = false;
                      }
                    }
                    if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                      continue;
                    }
                  }

                  // position employeeId
                  if (subTask.getOrderPosition().getEmployeeId() != null) {
                    boolean able = true;
                    ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          able = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          able = false;
                      }
                    }
                    if (able) {
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                        continue;
                      }
                    }
                  }

                  Integer itemNo = subTask.getItem().getItemNo();
                  Long durationMs = ssed.getScheduleEmployee().getItemDuration(itemNo);
                  if (customerId != null) {
                    CustomerItem customerItem = getCustomerItem(customerId, itemNo);
                    if (customerItem != null) {
                      durationMs = customerItem.getDurationMillis(); // primary
                    }
                  }
                  if (durationMs == null) {
                    durationMs = subTask.getItem().getDurationMillis(); // secondary
                  }
                  if (subTask.getOrderPosition().getDurationMillis() != null) {
                    durationMs = subTask.getOrderPosition().getDurationMillis(); // alternative
                  }
                  // In the upward branch, a subtask with preserveRestDuration keeps its own
                  // duration instead of taking the parallel span, and the totals below account for
                  // the excess.
                  if (parallelDuration > 0) {
                    if (!preserveRestDuration)
                      durationMs = new Long(parallelDuration);
                    if (hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, durationMs.longValue())) {
                      continue;
                    }
                  }
                  if (ScheduleSaloonEmployeeDay.FULLY_AVAILABLE == ssed.isAvailable(nextBegin, null, null, nextBegin, durationMs.longValue(), (int)unitsPerHour, null, subTask.getItem().getItemNo(), online, virtuals)) {
                    ssedSet = ssed;
                    duration = durationMs.longValue();
                    break;
                  }
                }
              }
            }
          }
        }
        // No candidate fit, so the whole start fails with this message, which ends up in the debug
        // list.
        if (ssedSet == null) {
          throw new Exception("no employee");
        }
        // The employee is cloned into the subtask so the result does not share the live Employee
        // row.
        subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
        // The first assignment in a constancy group pins its employee for the group's later
        // subtasks in this run.
        if (Utils.isTrue(taskGroup.itemEmployeeTypeGroup.getEmployeeConstancy()) && taskGroup.constantEmployeeId == null) {
          taskGroup.constantEmployeeId = subTask.employee.getEmployeeId();
        }
        subTask.begin = nextBegin;
        subTask.duration = duration;
        System.err.println(subTask.item.getItemNm() + "  " + subTask.employee.getEmployeeNm() + " " + "subtask.begin: " + subTask.begin + " duration: "
            + subTask.duration);

        // add is the item's rest time, with negative values counting as 0; it delays the next
        // start and lengthens the total span.
        long add = 0;
        Long restDuration = subTask.getItem().getRestDurationMillis();
        if (restDuration != null) {
          add = restDuration.longValue();
          if (add < 0) {
            add = 0;
          }
        }
        // totalDuration counts only the part of a subtask that lies beyond the parallel span. A
        // lasts 30 min and opens a parallel span of 30 min. Its rest subtask B then adds 0 when it
        // lasts 30 min, and adds 15 when it keeps its own 45 min through preserveRestDuration.
        if (preserveRestDuration == false) {
          totalDuration += duration - parallelDuration;
        } else {
          if (duration > parallelDuration) { // parallel
            totalDuration += duration - parallelDuration;
          }
        }
        totalDuration += add;
        subTask.assigned = true;
        ssedSet = null;

        // Normally the next subtask starts after this one and its rest time; the parallel logic
        // below may override that.
        nextBegin = new Date(nextBegin.getTime() + duration + add);
        // Second subtask of a parallel pair: the sequence resumes at the end saved from the first
        // subtask, or later by the amount this subtask ran past the parallel span. A at 10:00 for
        // 30 min saved 10:30; B lasting 45 min with preserveRestDuration moves the next start to
        // 10:45.
        if (saveNextBegin != null) { // revert restTimes-parallel-mode

          if (preserveRestDuration == false) {
            nextBegin = saveNextBegin;
          } else {
            if (duration > parallelDuration) { // parallel
              nextBegin = new Date(saveNextBegin.getTime() + (duration - parallelDuration));
            } else {
              nextBegin = saveNextBegin;
            }
          }
          saveNextBegin = null;
          parallelDuration = 0;
          preserveRestDuration = false;
        } else {
          saveNextBegin = null;
          preserveRestDuration = false;
          parallelDuration = 0;
          // A subtask whose item has a rest item with restParallel opens parallel mode. Its end is
          // saved, and the next subtask starts at this subtask's begin and has to cover this
          // subtask's duration.
          if (subTask.getItem().getRestItemNo() != null && Utils.isTrue(subTask.item.getRestParallel())) { // parallel-entry-node
            preserveRestDuration = Utils.isTrue(subTask.getItem().getPreserveRestDuration());
            saveNextBegin = nextBegin;
            nextBegin = subTask.begin;
            // use duration of preceding subtask
            parallelDuration = subTask.duration;
          }
        }
      }

      // Milliseconds per unit: 4 units per hour gives 900000 ms, which
      // is 15 min. unitsPerHour must not be 0.
      long millisPerUnit = 1000 * 60 * 60 / unitsPerHour;
      // Optional subtasks add their items' default durations to the span, so getDurationMillis
      // must be set for every optional item.
      long otherDuration = 0;
      for (Iterator<XSubTask> otherIterator = other.iterator(); otherIterator.hasNext();) {
        XSubTask subTask = otherIterator.next();
        long d = subTask.item.getDurationMillis().longValue();
        otherDuration += d;
      }
      totalDuration += otherDuration;

      // Number of trial offsets: the span in units, truncated, plus one. 75 min at 4 units per
      // hour is 5 units, so maxUnits becomes 6 and offsets 1 to 5 are tried, 15 to 75 min after
      // begin.
      long maxUnits = (long) (totalDuration / (60 * 60 * 1000.0) * unitsPerHour);
      maxUnits++;
      long start = 1;
      // a single unit: only the begin itself is tried
      if (maxUnits == 1)
        start = 0;

      // Each optional subtask is tried at successive unit offsets from begin for each candidate
      // employee, using the item's default duration.
      for (Iterator<XSubTask> otherAssignIterator = other.iterator(); otherAssignIterator.hasNext();) {
        XSubTask subTask = otherAssignIterator.next();
        subTask.assigned = false;
        subTask.employee = null;

        // employee
        XTaskGroup taskGroup = null;
        if (subTask.item.getItemEmployeeTypeGroupId() != null) {
          taskGroup = taskGroups.get(subTask.item.getItemEmployeeTypeGroupId());
        }
        if (taskGroup == null) {
          // no group: use the employee types of the item itself
          taskGroup = new XTaskGroup(new ItemEmployeeTypeGroup());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMin(subTask.item.getEmployeeTypeMin());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMax(subTask.item.getEmployeeTypeMax());
        }

        // Here the type bounds come from the item itself, crossed as in the sequential loop, even
        // when the item has a group; the group only contributes its pin.
        Integer minType = Utils.coalesce(subTask.item.getEmployeeTypeMax(), new Integer(5));
        Integer maxType = Utils.coalesce(subTask.item.getEmployeeTypeMin(), new Integer(5));

        ScheduleSaloonEmployeeDay ssedSet = null;
        long duration = 0;
        boolean assigned = false;
        if (minType.intValue() > maxType.intValue()) {
          for (int type = minType.intValue(); type >= maxType.intValue(); type--) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  // nextBegin restarts for every candidate, so each employee is tried across all
                  // offsets.
                  nextBegin = begin;
                  for (long unit = start; unit < maxUnits; unit++) {
                    nextBegin = new Date(begin.getTime() + unit * millisPerUnit);

                    if (taskGroup.constantEmployeeId != null) {
                      boolean constant = true;
                      ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            constant = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            constant = false;
                        }
                      }
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                        continue;
                      }
                    }

                    // position employeeId
                    if (subTask.getOrderPosition().getEmployeeId() != null) {
                      boolean able = true;
                      ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            able = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            able = false;
                        }
                      }
                      if (able) {
                        if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                          continue;
                        }
                      }
                    }

                    // An offset is taken only if the candidate is fully available there and the
                    // interval does not collide with subtasks assigned so far, including earlier
                    // optional ones.
                    if (ScheduleSaloonEmployeeDay.FULLY_AVAILABLE != ssed.isAvailable(nextBegin, null, null, nextBegin, subTask.getItem().getDurationMillis().longValue(), (int)unitsPerHour, null,
                        subTask.getItem().getItemNo(), online, virtuals)
                        || hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, subTask.getItem().getDurationMillis()
                            .longValue())) {
                      continue;
                    }
                    ssedSet = ssed;
                    duration = subTask.getItem().getDurationMillis().longValue();
                    break;
                  }
                  if (ssedSet != null) {
                    subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
                    subTask.begin = nextBegin;
                    subTask.duration = duration;
                    subTask.assigned = true;
                    ssedSet = null;
                    assigned = true;
                    break;
                  }
                }
              }
            }
          }
        } else {
          for (int type = minType.intValue(); type <= maxType.intValue(); type++) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  nextBegin = begin;
                  for (long unit = start; unit < maxUnits; unit++) {
                    nextBegin = new Date(begin.getTime() + unit * millisPerUnit);

                    if (taskGroup.constantEmployeeId != null) {
                      boolean constant = true;
                      ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            constant = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            constant = false;
                        }
                      }
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                        continue;
                      }
                    }

                    // position employeeId
                    if (subTask.getOrderPosition().getEmployeeId() != null) {
                      boolean able = true;
                      ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            able = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            able = false;
                        }
                      }
                      if (able) {
                        if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                          continue;
                        }
                      }
                    }

                    if (ScheduleSaloonEmployeeDay.FULLY_AVAILABLE != ssed.isAvailable(nextBegin, null, null, nextBegin, subTask.getItem().getDurationMillis().longValue(), (int)unitsPerHour, null,
                        subTask.getItem().getItemNo(), online, virtuals)
                        || hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, subTask.getItem().getDurationMillis()
                            .longValue())) {
                      continue;
                    }
                    ssedSet = ssed;
                    duration = subTask.getItem().getDurationMillis().longValue();
                    break;
                  }

                  // This candidate found no free offset, so the next one is tried.
                  if (ssedSet == null) {
                    System.err.println("    ssedSet == null");
                    continue;
                  }

                  subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
                  subTask.begin = nextBegin;
                  subTask.duration = duration;
                  subTask.assigned = true;
                  assigned = true;
                  ssedSet = null;
                  break;
                }
              }
            }
          }
        }
        // An optional subtask with no placement fails the whole start.
        if (assigned == false) {
          throw new Exception("no employee for opt item");
        }
      }
      return new Double(1.0);
    }

		public Date getBegin() {
			return begin;
		}

		/**
		 * Builds the suggestion from the last run: its begin, the request's customer and order,
		 * and positions numbered from 1, sequential subtasks first and then the optional ones.
		 * Every subtask must have been assigned.
		 */
		public VROrder makeVROrder(VROrder vrOrder) {
			VROrder bo = new VROrder();
			bo.setBeginTs(this.begin);
			bo.setCustomer(vrOrder.getCustomer());
			bo.setOrder(vrOrder.getOrder());

			int pos = 1;
			for (Iterator<XSubTask> i = this.sequential.iterator(); i.hasNext();)
				bo.addVROrderPosition(i.next().makeVROrderPosition(pos++));
			for (Iterator<XSubTask> i = this.other.iterator(); i.hasNext();)
				bo.addVROrderPosition(i.next().makeVROrderPosition(pos++));
			return bo;
		}
	}

	/**
	 * Eight-digit zero padding for XPackage.makeKey, so ordinal positions compare numerically as
	 * strings; 3 becomes 00000003.
	 */
	private DecimalFormat df = new DecimalFormat("00000000");
	/**
	 * Filter levels for getSuggestionsByDateRanges. WEEK1 and WEEK2 return the first and second
	 * half of the ranked suggestions; the other three return all of them after slot filtering.
	 */
	public static final int FILTERLEVEL_WEEK1 = 0;
	public static final int FILTERLEVEL_WEEK2 = 1;
	public static final int FILTERLEVEL_WEEKDAY = 2;
	public static final int FILTERLEVEL_EMPLOYEE = 3;
	public static final int FILTERLEVEL_ALL = 4;

	/**
	 * Packages that use their own sort order, together with their items. When the requested main
	 * items match a package, its item order replaces the computed order of the sequential
	 * subtasks.
	 */
	private class XPackages {

		private class XPackage {
			
			SaloonPackage saloonPackage;
			
			public XPackage(SaloonPackage saloonPackage) {
				this.saloonPackage = saloonPackage;
			}

			private class XPackageItem {

				private SaloonItem saloonItem;
				private Item item;

				public XPackageItem(SaloonItem saloonItem) {
					this.saloonItem = saloonItem;
				}
			}

			/**
			 * Package entries sorted by key, that is by ordinal position and then by item number
			 * as a string.
			 */
			private TreeMap<String, XPackageItem> packageItems = new TreeMap<String, XPackageItem>();
			private Vector<Integer> itemNos = new Vector<Integer>();

			public void addSaloonPackageItem(SaloonItem saloonItem, Item restItem) {
				// Ordinal 2 and item 15 give the key 00000002.15, and its rest item is stored
				// under 00000002.15R.
				String key = this.makeKey(saloonItem.getOrdinalPosition(), saloonItem.getItemNo());
				this.packageItems.put(key, new XPackageItem(saloonItem));
				
				itemNos.add(saloonItem.getItemNo());

				if (restItem != null) { // the "R" key suffix sorts the rest item right after its main item
					SaloonItem restSaloonItem = new SaloonItem();
					restSaloonItem.setClientNo(restItem.getClientNo());
					restSaloonItem.setItemNo(restItem.getItemNo());
					restSaloonItem.setPackageNo(saloonItem.getPackageNo());
					restSaloonItem.setSaloonNo(saloonItem.getSaloonNo());
					restSaloonItem.setOrdinalPosition(saloonItem.getOrdinalPosition());

					this.packageItems.put(key + "R", new XPackageItem(restSaloonItem));
					itemNos.add(restItem.getItemNo());
				}
			}

			/**
			 * A null ordinal counts as 0; the item number must not be null.
			 */
			public String makeKey(Integer ordinalPosition, Integer itemNo) {
				int o = 0;
				if (ordinalPosition != null)
					o = ordinalPosition.intValue();
				return df.format(o) + "." + itemNo.intValue();
			}

			/**
			 * Compares the number of package entries, rest items included, with the number of
			 * requested item numbers, and checks that each requested number occurs among the
			 * package's numbers. Request order does not matter: [7, 8, 5] matches a package of
			 * items 5 and 7 where 7 has rest item 8.
			 */
			public boolean matches(Vector<Integer> mainItems) {
				
				if (this.packageItems.size() != mainItems.size())
					return false;

				for (Iterator<Integer> i = mainItems.iterator(); i.hasNext();) {
					Integer itemNo = i.next();
					if (!itemNos.contains(itemNo)) {
						return false;
					}
				}
				return true;
			}

			/**
			 * Moves positions into the task's sequential list in package key order. For each
			 * entry, the first remaining position with the same item number is taken and removed
			 * from v. The removal is followed at once by the labelled continue, so the inner
			 * iterator is never used afterwards.
			 */
			public void add(XTask task, Vector<VROrderPosition> v) {

				PackageItem: 
					for (Iterator<String> i = this.packageItems.keySet().iterator(); i.hasNext();) {
					XPackageItem pi = this.packageItems.get(i.next());

					for (Iterator<VROrderPosition> j = v.iterator(); j.hasNext();) {
						VROrderPosition vr = j.next();
						if (Utils.equals(pi.saloonItem.getItemNo(), vr.getItem().getItemNo())) { // Vorerst
																									// ordinalPosition
																									// ignoriert
							task.addSequential(vr);
							v.remove(vr);
							continue PackageItem;
						}
					}
				}
			}
			
			@Override
			public String toString() {
				return saloonPackage.getPackageNm() + " " + saloonPackage.getPackageOnlineNm();
			}

		}

		private LinkedHashMap<String, XPackage> packages = new LinkedHashMap<String, XPackage>();

		/**
		 * Registers an empty package; its items arrive through addSaloonPackageItem.
		 */
		public void addSaloonPackage(SaloonPackage saloonPackage) {
			packages.put(saloonPackage.getKey(), new XPackage(saloonPackage));
		}

		/**
		 * Items of packages not registered here are ignored. When the item has a rest item that is
		 * loaded, the rest item is registered right after it.
		 */
		public void addSaloonPackageItem(SaloonItem saloonItem) {
			SaloonPackage saloonPackage = new SaloonPackage();
			saloonPackage.setClientNo(saloonItem.getClientNo());
			saloonPackage.setSaloonNo(saloonItem.getSaloonNo());
			saloonPackage.setPackageNo(saloonItem.getPackageNo());
			XPackage xPackage = packages.get(saloonPackage.getKey());
			if (xPackage != null) {

				Item restItem = null;
				Item item = getItem(saloonItem.getItemNo());
				if (item != null && item.getRestItemNo() != null) {
					restItem = getItem(item.getRestItemNo());
				}

				xPackage.addSaloonPackageItem(saloonItem, restItem);
			}
		}
	}

	/**
	 * Non-empty date ranges take precedence; otherwise the week and weekday select the days.
	 */
	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel,
			ArrayList<DateRange> dateRanges, int week, Integer weekDay, boolean online) throws Exception {

		if (dateRanges != null && !dateRanges.isEmpty()) {
			return getSuggestionsByDateRanges(vrOrder, debug, filterLevel, dateRanges, online);
			
		} else {
			return getSuggestions(vrOrder, debug, filterLevel, week, weekDay, online);
		}
	}

	/**
	 * Week 0 runs from today to the coming Sunday: the start is yesterday and the loop advances
	 * before each read, so the first day is today. On a Wednesday, yesterday's DAY_OF_WEEK is 3,
	 * giving 5 days, Wednesday to Sunday. On a Sunday it is 7, which would give 1, so 8 days are
	 * used. Other weeks take the 7 days after getWeekStart for that week.
	 */
	public Vector<VROrder> getSuggestionsLegacy(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

		switch (week) {
		case 0:
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			start = c.getTime();
			numDays = 7 - c.get(Calendar.DAY_OF_WEEK) + 1;
			if (numDays == 1)
				numDays = 8;
			break;
			
		default:
			start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
			break;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// The calendar advances before each day is read, so with seven days the first day is the
		// one after start.
		for (long i = 0; i < numDays; i++) {

			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			// weekDay counts from 0 for Sunday, matching Calendar.DAY_OF_WEEK minus one; days of
			// other weekdays are skipped.
			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	/**
	 * For week 0 this gives the six days starting today; other weeks work as in
	 * getSuggestionsLegacy.
	 */
	public Vector<VROrder> getSuggestionsSenzera(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

		switch (week) {
		case 0:
			numDays = 6;
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			start = c.getTime();
			break;
			
		default:
			start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
			break;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		for (long i = 0; i < numDays; i++) {

			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	/**
	 * Week 1 yields the seven days after today, since the loop advances before the first read.
	 * Weeks 0 and -1 yield today alone, and any other week the seven days after getWeekStart for
	 * week minus one.
	 */
	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

		switch (week) {
		case 1:
			// ab heute
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			start = c.getTime();
			break;

		case 0:
		case -1:
			// Heute
			numDays = 1;
			c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			start = c.getTime();
			break;

		default:
			start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week - 1);
			break;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		for (long i = 0; i < numDays; i++) {

			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	/**
	 * Every day from from to to, both inclusive, optionally limited to one weekday.
	 */
	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, Date from, Date to,
			Integer weekDay, boolean online) throws Exception {
		Vector<Date> days = new Vector<Date>();

		Calendar cal = Calendar.getInstance();
		cal.setTime(from);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Calendar end = Calendar.getInstance();
		end.setTime(to);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		// The end is moved one day past to, so cal.before(end) includes the to day itself.
		end.add(Calendar.DAY_OF_YEAR, 1);

		while (cal.before(end)) {

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) == weekDay.intValue() + 1) {
					days.add(d);
				}
			} else {
				days.add(d);
			}
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, Vector<Date> dayList,
			boolean online) throws Exception {
		ArrayList<DateRange> dateRanges = new ArrayList<DateRange>();
		
		// xschedulePerSlot still holds the value from the previous getSuggestionsByDateRanges
		// call. With it off, cells are 30 minutes and each range runs from 00:00 to 23:30.
		int minutesPerCell = xschedulePerSlot ? getMinutesPerCell() : 30;
		int secondsPerCell = minutesPerCell * 60;
		
		for (Date day : dayList) {
			Date dt = DateUtils.stripTime(day);
			DateRange dateRange = new DateRange();
			dateRange.setFrom(dt);
			// range ends at the start of the day's last cell
			dateRange.setTo(DateUtils.addSeconds(dt, 86400 - secondsPerCell));
			dateRanges.add(dateRange);
		}

		return getSuggestionsByDateRanges(vrOrder, debug, filterLevel, dateRanges, online);

	}

   /**
    * Builds suggested orders for the given date ranges and filters them by level.
    */
   public Vector<VROrder> getSuggestionsByDateRanges(VROrder vrOrder, Vector<String> debug, int filterLevel, ArrayList<DateRange> dateRanges, boolean online) throws Exception {

      // Settings are reset and then taken from clientOption: the empty-cell count clamped to 1..20
      // (0 becomes 1, 25 becomes 20), and the avoid-empty-slots and slot-wise flags. Without an
      // option row they all stay at their defaults.
      this.xavoidEmptyCells = false;
      this.xnumCellsEmpty = 1;
      this.xschedulePerSlot = false;
      if (this.clientOption != null) {
         if (this.clientOption.getNumSlotsEmpty() != null) {
            this.xnumCellsEmpty = this.clientOption.getNumSlotsEmpty();
            if (this.xnumCellsEmpty < 1) {
               this.xnumCellsEmpty = 1;
            }
            if (this.xnumCellsEmpty > 20) {
               this.xnumCellsEmpty = 20;
            }
         }
         this.xavoidEmptyCells = Utils.isTrue(this.clientOption.getAvoidEmptySlots());

         this.xschedulePerSlot = Utils.isTrue(this.clientOption.getScheduleSlotwise());
      }
      
      Vector<VROrder> suggestions = new Vector<VROrder>();
      System.currentTimeMillis();

      int dbgstep = 0;
      long unitsPerHour = this.getUnitsPerHour();

      // Suggestions ranked by the day's utilization, ascending, then by begin time; a suggestion
      // with the same utilization and begin as an earlier one replaces it.
      TreeMap<Double, TreeMap<Date, VROrder>> sortlist = new TreeMap<Double, TreeMap<Date, VROrder>>();
      
      // Counts every successful start, including ones later replaced in sortlist or removed by the
      // slot filter; the WEEK1/WEEK2 split is based on it.
      int totalSuggestions = 0;
 
      // package construction phase
      XPackages xPackages = new XPackages();
      // A vanished saloon is reported with a message starting with retry.
      ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(vrOrder.getOrder().getSaloonNo());
      if (scheduleSaloon == null) {
         throw new Exception("retry - saloon has been deleted meanwhile");
      }
      String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
      
      // Only packages with usePackageSortOrder set take part in ordering.
      LinkedHashMap<String, SaloonPackage> saloonPackages = scheduleSaloon.getPackages();
      Iterator<String> packageKeys = saloonPackages.keySet().iterator();
      while (packageKeys.hasNext()) {
         SaloonPackage saloonPackage = saloonPackages.get(packageKeys.next());
         if (!Utils.coalesce(saloonPackage.getUsePackageSortOrder(), new Boolean(false))) {
            continue;
         }
         xPackages.addSaloonPackage(saloonPackage);
      }
      LinkedHashMap<String, SaloonItem> saloonItems = scheduleSaloon.getPackageItems();
      Iterator<String> itemKeys = saloonItems.keySet().iterator();
      while (itemKeys.hasNext()) {
         SaloonItem saloonItem = saloonItems.get(itemKeys.next());
         xPackages.addSaloonPackageItem(saloonItem);
      }      
         
      // build task for product
      XTask task = new XTask (vrOrder.getOrder());
      
      Vector<Integer> mainItems = new Vector<Integer>();
      Vector<Integer> optionalItems = new Vector<Integer>();
      Vector<VROrderPosition> mainPositions = new Vector<VROrderPosition>();
      Vector<VROrderPosition> optionalPositions = new Vector<VROrderPosition>();

      // Maps the start of each of the customer's existing orders, in any saloon and whether done
      // or not, to its span; a suggestion overlapping one of them is rejected. When orders start
      // at the same time, the longer span is kept.
      TreeMap<Date, Long> existingOrders = new TreeMap<Date, Long>();
      Iterator<String> orderKeys = this.scheduleOrders.keySet().iterator();
      while (orderKeys.hasNext()) {  
         ScheduleOrder so = this.scheduleOrders.get(orderKeys.next());
         if (!Utils.equals(so.getOrder().getCustomerId(), vrOrder.getOrder().getCustomerId())) {
            continue;
         }
         // Per begin time the longest position is kept, so parallel positions count once.
         TreeMap<Date, Long> existingOrderPositions = new TreeMap<Date, Long>();
         TreeMap<Date, OrderPosition> existingOrderP = new TreeMap<Date, OrderPosition>();
         Iterator<String> positionKeysOfOrder = so.getOrderPositions().keySet().iterator();
         while (positionKeysOfOrder.hasNext()) {
            OrderPosition op = so.getOrderPositions().get(positionKeysOfOrder.next());
            Long dur = existingOrderPositions.get(op.getBeginTs());
            if (dur == null) {
               existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
               existingOrderP.put(op.getBeginTs(), op);
            }
            else if (dur < op.getDurationMillis()) {
               existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
               existingOrderP.put(op.getBeginTs(), op);
            }               
         }
         // Span is last begin minus first begin plus the longest duration at the last begin.
         // Positions at 10:00 for 30 min and 10:30 for 45 min give 75 min from 10:00.
         if (existingOrderPositions.size() > 0) {
            Date first = existingOrderPositions.firstKey();
            Date last = existingOrderPositions.lastKey();
            if (last != null) {
               Long dur = existingOrderPositions.get(last);
               long l = last.getTime() - first.getTime();
               l += dur;
               dur = existingOrders.get(first);
               if (dur == null) {
                  existingOrders.put(first, new Long (l));
               }
               else {
                  if (dur < l) {
                     existingOrders.put(first, new Long (l));  
                  }
               }
            }
         }
      }

      // build item database with groups and restitems
      Vector<VROrderPosition> expandableMainItems = new Vector<VROrderPosition>();
      // Each requested position gets its Item and requested Employee attached; a deleted item
      // throws a retry message.
      Iterator<Integer> positionKeys = vrOrder.getVROrderPositions().keySet().iterator();
      while (positionKeys.hasNext()) {
         VROrderPosition vrOrderPosition = vrOrder.getVROrderPositions().get(positionKeys.next());
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         if (item == null) {
            throw new Exception("retry - item has been deleted meanwhile");
         }
         // getEmployee returns null for a missing or unknown employee id, and the position then
         // carries no Employee.
         Employee employee = this.getEmployee(vrOrderPosition.getOrderPosition().getEmployeeId()); 
         
         // A single item outside the saloon's portfolio ends the whole request with an empty list.
         if (!isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
            return suggestions; // product portfolio must match saloon portfolio
         }
         
         Item restItem = null;
         if (item.getRestItemNo() != null) {
            restItem = this.getItem(item.getRestItemNo());            
         }
         
         vrOrderPosition.setItem(item);
         vrOrderPosition.setEmployee(employee);
         
         // A position is optional only if its item is optional, has no rest item and is not
         // exclusive; all others become main positions.
         boolean optional = Utils.isTrue(item.getItemOptional()) && item.getRestItemNo() == null;
         if (!optional) {
            expandableMainItems.add(vrOrderPosition); // must be build afterwards
            continue;
         }
         
         if (Utils.isTrue(item.getItemExclusive())) {
            expandableMainItems.add(vrOrderPosition); // must be build afterwards
            continue;
         }
         
         optionalItems.add(vrOrderPosition.getOrderPosition().getItemNo());
         optionalPositions.add(vrOrderPosition);
         // OPTIONAL MAIN ITEM has child
         if (restItem != null) {
            VROrderPosition vrop = new VROrderPosition();
            vrop.setItem(restItem);
            
            OrderPosition op = new OrderPosition();
            op.setInvisibleToCustomer(new Boolean (true));
            op.setClientNo(restItem.getClientNo());
            op.setItemNo(restItem.getItemNo());
            vrop.setOrderPosition(op);

            optionalItems.add(vrop.getOrderPosition().getItemNo());
            optionalPositions.add(vrop);
         }
      }

      // build the groups
      
      Vector<VROrderPosition> unsortable = new Vector<VROrderPosition>();
      
      // Main positions whose item has a group sort name are ordered by a TreeMap key built from
      // the group sort name, item sort name and item number as strings. Those without one go to
      // unsortable and follow in request order.
      TreeMap<String, Vector<VROrderPosition>> sorted = new TreeMap<String, Vector<VROrderPosition>>();
      Iterator<VROrderPosition> expandableIterator = expandableMainItems.iterator();
      while (expandableIterator.hasNext()) {
         VROrderPosition vrOrderPosition = expandableIterator.next();
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         
         if (item.getItemGroupSortNm() == null) {
            unsortable.add(vrOrderPosition); // must be handled at the end
            continue; // no sort parameter
         }
 
         String key = item.getItemGroupSortNm() == null ? "" : item.getItemGroupSortNm();
         key = key + (new StringBuilder (".").append(item.getItemSortNm()).toString() == null ? "" : item.getItemSortNm());
         key = key + (new StringBuilder (".").append(item.getItemNo()).toString() == null ? "" : new StringBuilder ().append(item.getItemNo()).toString());
         
         Vector<VROrderPosition> v = sorted.get(key);
         if (v == null) {
            v = new Vector<VROrderPosition>();
            sorted.put(key, v);
         }
         
         v.add(vrOrderPosition);
         
      }

      // first the sortable (only itemGroup or item sort)
      Iterator<String> sortedKeys = sorted.keySet().iterator();
      // Each main position is followed at once by a synthetic position for its item's rest item,
      // marked invisible to the customer and without employee or times, so the rest directly
      // follows its main item.
      while (sortedKeys.hasNext()) {
         Vector<VROrderPosition> v = sorted.get(sortedKeys.next());
         Iterator<VROrderPosition> groupIterator = v.iterator();
         while (groupIterator.hasNext()) {       
            VROrderPosition vrOrderPosition = groupIterator.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
               throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
               restItem = this.getItem(item.getRestItemNo());            
            }
            
            vrOrderPosition.setItem(item);
            mainItems.add(vrOrderPosition.getOrderPosition().getItemNo());
            mainPositions.add(vrOrderPosition);
            
            // rest items must not be sorted
            if (restItem != null) {
               VROrderPosition vrop = new VROrderPosition();
               vrop.setItem(restItem);
               
               OrderPosition op = new OrderPosition();
               op.setInvisibleToCustomer(new Boolean (true));
               op.setClientNo(restItem.getClientNo());
               op.setItemNo(restItem.getItemNo());
               vrop.setOrderPosition(op);
   
               mainItems.add(vrop.getOrderPosition().getItemNo());
               mainPositions.add(vrop);
            }
            
         }
      }

      // unsortable at the end
      Iterator<VROrderPosition> unsortableIterator = unsortable.iterator();
      while (unsortableIterator.hasNext()) {
         
         VROrderPosition vrOrderPosition = unsortableIterator.next();
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         if (item == null) {
            throw new Exception("retry - item has been deleted meanwhile");
         }
         Item restItem = null;
         if (item.getRestItemNo() != null) {
            restItem = this.getItem(item.getRestItemNo());            
         }
         
         vrOrderPosition.setItem(item);
         mainItems.add(vrOrderPosition.getOrderPosition().getItemNo());
         mainPositions.add(vrOrderPosition);
         
         // rest items must not be sorted
         if (restItem != null) {
            VROrderPosition vrop = new VROrderPosition();
            vrop.setItem(restItem);
            
            OrderPosition op = new OrderPosition();
            op.setInvisibleToCustomer(new Boolean (true));
            op.setClientNo(restItem.getClientNo());
            op.setItemNo(restItem.getItemNo());
            vrop.setOrderPosition(op);

            mainItems.add(vrop.getOrderPosition().getItemNo());
            mainPositions.add(vrop);
         }
         
      }

      // create the sequential object
      
      XPackages.XPackage matchingPackage = null;
      // The first registered package, in saloon order, whose items equal the full main list
      // including rest items dictates the order; without a match the sorted order above is kept.
      Iterator<String> packageNames = xPackages.packages.keySet().iterator();
      while (packageNames.hasNext()) {
         XPackages.XPackage xPackage = xPackages.packages.get(packageNames.next());
         if (xPackage.matches(mainItems)) {
            matchingPackage = xPackage;
            break;
         }
      }
      
      if (matchingPackage == null) {
         // no match
         Iterator<VROrderPosition> sequentialIterator = mainPositions.iterator();
         while (sequentialIterator.hasNext()) {
            task.addSequential(sequentialIterator.next());
         }
      }
      else {
         matchingPackage.add(task, mainPositions);
      }
      
      // create the other (optional) objects
      
      Iterator<VROrderPosition> optionalIterator = optionalPositions.iterator();
      // Optional positions become other subtasks, which generate places within the main span.
      while (optionalIterator.hasNext()) {
         VROrderPosition vr = optionalIterator.next();
         if (!Utils.isTrue(vr.getItem().getItemExclusive())) {
            task.addOther(vr);
         }
      }

      // Day views by day, handed to qualifySlots later.
      Hashtable<Date, ScheduleSaloonDayWithQualification> sseds = new Hashtable<Date, ScheduleSaloonDayWithQualification>();
      
      Date now = new Date();
      Date today = DateUtils.stripTime(now);
      
      // Candidate starts are 30 minutes apart unless slot-wise scheduling uses the client's cell
      // size.
      int minutesPerCell = 30;
      if (this.xschedulePerSlot) {
         minutesPerCell = this.getMinutesPerCell();
      }
      
      Iterator<DateRange> dateRangeIter = dateRanges.iterator();
      while (dateRangeIter.hasNext()) {
         DateRange dateRange = dateRangeIter.next();
         Date dayFrom = DateUtils.stripTime(dateRange.getFrom());
         // A range is skipped if it starts before today, spans more than one day, or falls on a
         // saloon holiday; Monday 09:00 to Tuesday 09:00 is ignored entirely.
         if (dayFrom.before(today)) {
            continue;
         }
         
         Date dayTo = DateUtils.stripTime(dateRange.getTo());
         if (!dayFrom.equals(dayTo)) {
            continue;
         }
         if (scheduleSaloon.isHolyday(dayFrom)) {
            continue;
         }

         System.err.println("date range "+dateRange.getFrom()+" "+dateRange.getTo());

         ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon().getSaloonNo(), dayFrom);
         sseds.put(dayFrom, ssed);

         // The day's cached utilization is the ranking key for every suggestion of that day.
         Double quality = this.getUtilizationPercent(dayFrom, vrOrder.getOrder().getSaloonNo(), this.getUnitsPerHour());
         
         long from = dateRange.getFrom().getTime();
         long to = dateRange.getTo().getTime();

         long milliSecondsPerCell = minutesPerCell*60l*1000l;
         
         // Every cell start from the range's from to its to, inclusive, is tried: 09:00 to 10:00
         // with 30-minute cells tries 09:00, 09:30 and 10:00. Starts already in the past are
         // skipped.
         for (long t1 = from; t1 <= to; t1 += milliSecondsPerCell) {
            // Each start works on a fresh copy of the template.
            XTask testTask = new XTask (task);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(t1));
            System.err.println("new Date(t) "+new Date(t1));
            if (c.getTime().getTime() < now.getTime()) {
               continue;
            }
            try {
               // process first time to check availability
               testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online);
               // now instantiate order
               VROrder newVROrder = testTask.makeVROrder(vrOrder);
               // now record all positions and process again
               ArrayList<OrderPosition> virtuals = new ArrayList<OrderPosition>();
               // The first run's positions become virtuals for the second run, which hands them to
               // each isAvailable call, so the final placement is checked against the suggestion's
               // own positions.
               Iterator<VROrderPosition> vropsIter = newVROrder.getOrderPositions().values().iterator(); 
               while (vropsIter.hasNext()) {
                  VROrderPosition vop = vropsIter.next();
                  OrderPosition op = vop.getOrderPosition();
                  virtuals.add(op);
               }               
               // The second run starts from the same calendar time, and because generate resets
               // each subtask its result replaces the first placement.
               testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online, virtuals);
               newVROrder = testTask.makeVROrder(vrOrder);
               TreeMap<Date, Long> newOrderPositions = new TreeMap<Date, Long>();
               Iterator<Integer> newPositionKeys = newVROrder.getOrderPositions().keySet().iterator();
               while (newPositionKeys.hasNext()) {
                  VROrderPosition op = newVROrder.getOrderPositions().get(newPositionKeys.next());
                  Long dur = newOrderPositions.get(op.getOrderPosition().getBeginTs());
                  if (dur == null) {
                     newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition().getDurationMillis());
                  }
                  else if (dur < op.getOrderPosition().getDurationMillis()) {
                     newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition().getDurationMillis());  
                  }               
               }
               // The new order's span is measured as for existing orders; a suggestion without
               // positions throws here and the start is dropped.
               Date first = newOrderPositions.firstKey();
               Date last = newOrderPositions.lastKey();
               if (last != null) {
                  Long dur = newOrderPositions.get(last);
                  long l = last.getTime() - first.getTime();
                  l += dur;
                  Date beginOfNewOrder = first;
                  Date endOfNewOrder = new Date (first.getTime()+l);
                  
                  Iterator<Date> existingDateIterator = existingOrders.keySet().iterator();
                  while (existingDateIterator.hasNext()) {
                     Date beginOfExistingOrder = existingDateIterator.next();
                     Date endOfExistingOrder = new Date (beginOfExistingOrder.getTime()+existingOrders.get(beginOfExistingOrder));
                     // Overlap needs each order to start before the other ends, so an existing
                     // order 10:00-11:00 blocks a start at 10:30 but not one at 11:00.
                     if (beginOfNewOrder.getTime() < endOfExistingOrder.getTime() && endOfNewOrder.getTime() > beginOfExistingOrder.getTime()) {                     
                        throw new Exception ("does conflict with existing order");
                     }
                  }
               }
               // Suggestions are filed under the day's utilization and their begin.
               TreeMap<Date, VROrder> tr = sortlist.get(quality);
               if (tr == null) {
                  tr = new TreeMap<Date, VROrder> ();
                  sortlist.put(quality, tr);
               }
               tr.put(testTask.getBegin(), newVROrder);
               totalSuggestions++;
            }
            catch (Exception ex) {
               // Any exception, including no employee and order conflicts, drops this start. Its
               // time and message go to debug, which therefore must not be null.
               debug.add(c.getTime()+" "+ex.getMessage());
               System.err.println("Exc: "+c.getTime()+" "+ex.getMessage());
            }
         }
      }
      
      // qualifySlots runs over every suggestion in ranking order, with workflags shared between
      // them.
      if (this.xavoidEmptyCells) {
         Hashtable<Date, Hashtable<Integer, short[]>> workflags = new Hashtable<Date, Hashtable<Integer, short[]>>();
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
                              
               vr.qualifySlots(this, sseds, workflags, (int)unitsPerHour, minutesPerCell, this.xnumCellsEmpty);
               
            }
         }
      }

      Vector<VROrder> ordersToRemove = new Vector<VROrder>();
      
      // Slot-wise mode keeps one suggestion per day and hour. Suggestions are grouped by
      // getSingleSlotsCount ascending, and only the first one with the lowest count survives. At
      // 10:00, 10:30 and 10:45 with equal utilization and counts 2, 0 and 0, only 10:30 is kept.
      if (this.xschedulePerSlot) {
         
         LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>> spareOrdersByHour = new LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>>();
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
   
               Date day = DateUtils.stripTime(vr.getBeginTs());
               Calendar c = Calendar.getInstance();
               c.setTime(vr.getBeginTs());
               Integer hour = c.get(Calendar.HOUR_OF_DAY);
               LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> ordersByHour = spareOrdersByHour.get(day);
               if (ordersByHour == null)  {
                  ordersByHour = new LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>();
                  spareOrdersByHour.put(day, ordersByHour);
               }
               TreeMap<Integer, Vector<VROrder>> orders = ordersByHour.get(hour);
               if (orders == null)  {
                  orders = new TreeMap<Integer, Vector<VROrder>>();
                  ordersByHour.put(hour, orders);
               }
   
               // Count keys ascend in the TreeMap, so the smallest count is visited first.
               Integer cnt = new Integer(vr.getSingleSlotsCount());
               Vector<VROrder> v = orders.get(cnt);
               if (v == null) {
                  v = new Vector<VROrder>();
                  orders.put(new Integer(vr.getSingleSlotsCount()), v);
               }
               v.add(vr);
            }
         }
         
         // keep only the first (minimum slot count) order per day + hour
         Iterator<Date> spareDayIterator = spareOrdersByHour.keySet().iterator();
         while (spareDayIterator.hasNext()) {
            LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> hourOrders = spareOrdersByHour.get(spareDayIterator.next());
            Iterator<Integer> spareHourIterator = hourOrders.keySet().iterator();
            while (spareHourIterator.hasNext()) {
               TreeMap<Integer, Vector<VROrder>> countOrders = hourOrders.get(spareHourIterator.next());
               // gotOne lets exactly the first order of the lowest count survive in each hour;
               // every later order of that hour is marked for removal.
               boolean gotOne = false;
               Iterator<Integer> spareCountIterator = countOrders.keySet().iterator();
               while (spareCountIterator.hasNext()) {
                  Vector<VROrder> v = countOrders.get(spareCountIterator.next());
                  for (int slotIndex=0; slotIndex < v.size(); slotIndex++) {
                     if (slotIndex > 0) {
                        ordersToRemove.add(v.get(slotIndex));
                     }
                     else {
                        if (gotOne) { 
                           ordersToRemove.add(v.get(slotIndex));
                        }
                        else {
                           gotOne = true;
                        }
                     }
                  }
               }
            }
         }
      }
      
      // WEEK1 keeps entries while the running count is at most half of totalSuggestions, and WEEK2
      // takes the rest. With 10 suggestions and none removed, counts 0 to 5 go to WEEK1 (six) and
      // 6 to 9 to WEEK2 (four).
      switch (filterLevel) {
      
      case FILTERLEVEL_WEEK1:
      case FILTERLEVEL_WEEK2:
         {
            Vector<VROrder> left = new Vector<VROrder>();
            Vector<VROrder> right = new Vector<VROrder>();
            int cnt = 0;
            Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
            while (sortedUtilIterator.hasNext()) {
               Double ut = sortedUtilIterator.next();
               TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
               Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
               while (dateIterator.hasNext()) {
                  Date dt = dateIterator.next();
                  VROrder vr = sortedOrders.get(dt);
                  
                  if (ordersToRemove.contains(vr)) {
                     continue;
                  }
                  
                  if (cnt > totalSuggestions/2) {
                     right.add(vr);
                  }
                  else {
                     left.add(vr);
                  }
                  cnt++;
               }
            }
            if (filterLevel == FILTERLEVEL_WEEK1) {
               suggestions = left;
            }
            else {
               suggestions = right;
            }
            break;
         }
      
      // These levels return every remaining suggestion in ranking order.
      case FILTERLEVEL_WEEKDAY:
      case FILTERLEVEL_EMPLOYEE:
      case FILTERLEVEL_ALL:
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
               
               if (ordersToRemove.contains(vr)) {
                  continue;
               }
               
               suggestions.add(vr);
            }
         }
         break;
         
      // An unknown level returns an empty list.
      default:
         break;
      }
      
      System.out.println(suggestions);
      
      return suggestions;
   }

    /**
     * Deprecated counterpart that takes a day list. It skips the portfolio check, keeps the rest
     * items of optional positions, runs generate once without virtuals, and tries fixed starts per
     * hour instead of date ranges. Conflict filtering, slot filtering and the level split work as
     * in getSuggestionsByDateRanges.
     */
    @Deprecated
    public Vector<VROrder> getSuggestions___ALTE_VERSION(VROrder vrOrder, Vector<String> debug, final int filterLevel, Vector<Date> dayList, boolean online) throws Exception {

        // Same settings reset as in getSuggestionsByDateRanges.
        this.xavoidEmptyCells = false;
        this.xnumCellsEmpty = 1;
        this.xschedulePerSlot = false;

        if (this.clientOption != null) {
            if (this.clientOption.getNumSlotsEmpty() != null) {
                this.xnumCellsEmpty = this.clientOption.getNumSlotsEmpty();
                if (this.xnumCellsEmpty < 1)
                    this.xnumCellsEmpty = 1;
                if (this.xnumCellsEmpty > 20)
                    this.xnumCellsEmpty = 20;
            }
            this.xavoidEmptyCells = Utils.isTrue(this.clientOption.getAvoidEmptySlots());
            this.xschedulePerSlot = Utils.isTrue(this.clientOption.getScheduleSlotwise());
        }

        System.currentTimeMillis();

        int dbgstep = 0;

        long unitsPerHour = this.getUnitsPerHour();

        TreeMap<Double, TreeMap<Date, VROrder>> sortlist = new TreeMap<Double, TreeMap<Date, VROrder>>();
        int totalSuggestions = 0;

        XPackages xPackages = new XPackages();

        ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(vrOrder.getOrder().getSaloonNo());
        if (scheduleSaloon == null) {
            throw new Exception("retry - saloon has been deleted meanwhile");
        }
        LinkedHashMap<String, SaloonPackage> saloonPackages = scheduleSaloon.getPackages();
        Iterator<String> saloonPackageKeys = saloonPackages.keySet().iterator();
        while (saloonPackageKeys.hasNext()) {
            SaloonPackage saloonPackage = saloonPackages.get(saloonPackageKeys.next());
            if (!Utils.coalesce(saloonPackage.getUsePackageSortOrder(), new Boolean(false))) {
                continue;
            }
            xPackages.addSaloonPackage(saloonPackage);
        }
        LinkedHashMap<String, SaloonItem> saloonItems = scheduleSaloon.getPackageItems();
        Iterator<String> saloonItemKeys = saloonItems.keySet().iterator();
        while (saloonItemKeys.hasNext()) {
            SaloonItem saloonItem = saloonItems.get(saloonItemKeys.next());
            xPackages.addSaloonPackageItem(saloonItem);
        }

        XTask t = new XTask(vrOrder.getOrder());

        Vector<Integer> mainPackageItems = new Vector<Integer>();
        Vector<Integer> optionalPackageItems = new Vector<Integer>();
        Vector<VROrderPosition> mainPackageItemsVR = new Vector<VROrderPosition>();
        Vector<VROrderPosition> optionalPackageItemsVR = new Vector<VROrderPosition>();

        // The customer's existing orders and their spans, computed as in
        // getSuggestionsByDateRanges.
        TreeMap<Date, Long> existingOrders = new TreeMap<Date, Long>();
        {
            Iterator<String> keys = this.scheduleOrders.keySet().iterator();
            while (keys.hasNext()) {
                ScheduleOrder so = this.scheduleOrders.get(keys.next());
                if (!Utils.equals(so.getOrder().getCustomerId(), vrOrder.getOrder().getCustomerId())) {
                    continue;
                }

                TreeMap<Date, Long> existingOrderPositions = new TreeMap<Date, Long>();
                TreeMap<Date, OrderPosition> existingOrderP = new TreeMap<Date, OrderPosition>();
                Iterator<String> keys2 = so.getOrderPositions().keySet().iterator();
                while (keys2.hasNext()) {
                    OrderPosition op = so.getOrderPositions().get(keys2.next());

                    Long l = existingOrderPositions.get(op.getBeginTs());
                    if (l == null) {
                        existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
                        existingOrderP.put(op.getBeginTs(), op);
                    } else {
                        if (l < op.getDurationMillis()) {
                            existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
                            existingOrderP.put(op.getBeginTs(), op);
                        }
                    }

                }
                if (existingOrderPositions.size() > 0) {
                    Date first = existingOrderPositions.firstKey();
                    Date last = existingOrderPositions.lastKey();
                    if (last != null) {
                        Long dur = existingOrderPositions.get(last);

                        long l = last.getTime() - first.getTime();

                        l = l + dur.longValue();

                        Long l2 = existingOrders.get(first);
                        if (l2 == null) {
                            existingOrders.put(first, new Long(l));
                        } else {
                            if (l2 < l) {
                                existingOrders.put(first, new Long(l));
                            }
                        }
                    }
                }
            }
        }

        Vector<VROrderPosition> mainItems = new Vector<VROrderPosition>();
        Iterator<Integer> keys = vrOrder.getVROrderPositions().keySet().iterator();
        while (keys.hasNext()) {
            VROrderPosition vrOrderPosition = vrOrder.getVROrderPositions().get(keys.next());
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
                throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
                restItem = this.getItem(item.getRestItemNo());
            }
            vrOrderPosition.setItem(item);

            // Here an optional item with a rest item stays optional, and its rest item follows
            // among the optional positions.
            if (!Utils.isTrue(item.getItemOptional())) {
                mainItems.add(vrOrderPosition);
            } else if (Utils.isTrue(item.getItemExclusive())) {
                mainItems.add(vrOrderPosition);
            } else {
                optionalPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
                optionalPackageItemsVR.add(vrOrderPosition);
                if (restItem != null) {
                    VROrderPosition vrop = new VROrderPosition();
                    vrop.setItem(restItem);
                    OrderPosition op = new OrderPosition();
                    op.setInvisibleToCustomer(new Boolean(true));
                    op.setClientNo(restItem.getClientNo());
                    op.setItemNo(restItem.getItemNo());
                    vrop.setOrderPosition(op);
                    optionalPackageItems.add(vrop.getOrderPosition().getItemNo());
                    optionalPackageItemsVR.add(vrop);
                }
            }
        }

        Vector<VROrderPosition> unsortable = new Vector<VROrderPosition>();
        TreeMap<String, Vector<VROrderPosition>> sorted = new TreeMap<String, Vector<VROrderPosition>>();
        Iterator<VROrderPosition> iter = mainItems.iterator();
        while (iter.hasNext()) {
            VROrderPosition vrOrderPosition = iter.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item.getItemGroupSortNm() == null) {
                unsortable.add(vrOrderPosition);
            } else {
                String key = item.getItemGroupSortNm() == null ? "" : item.getItemGroupSortNm();
                key = key
                                + (new StringBuilder(".").append(item.getItemSortNm()).toString() == null ? "" : item
                                                .getItemSortNm());
                key = key
                                + (new StringBuilder(".").append(item.getItemNo()).toString() == null ? "" : new StringBuilder()
                                                .append(item.getItemNo()).toString());
                Vector<VROrderPosition> v = sorted.get(key);
                if (v == null) {
                    v = new Vector<VROrderPosition>();
                    sorted.put(key, v);
                }
                v.add(vrOrderPosition);
            }
        }

        {
            Iterator<String> keys2 = sorted.keySet().iterator();
            while (keys2.hasNext()) {
                Vector<VROrderPosition> v = sorted.get(keys2.next());
                Iterator<VROrderPosition> iter2 = v.iterator();
                while (iter2.hasNext()) {
                    VROrderPosition vrOrderPosition = iter2.next();
                    Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
                    if (item == null) {
                        throw new Exception("retry - item has been deleted meanwhile");
                    }
                    Item restItem = null;
                    if (item.getRestItemNo() != null) {
                        restItem = this.getItem(item.getRestItemNo());
                    }
                    vrOrderPosition.setItem(item);
                    mainPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
                    mainPackageItemsVR.add(vrOrderPosition);
                    if (restItem != null) {
                        VROrderPosition vrop = new VROrderPosition();
                        vrop.setItem(restItem);
                        OrderPosition op = new OrderPosition();
                        op.setInvisibleToCustomer(new Boolean(true));
                        op.setClientNo(restItem.getClientNo());
                        op.setItemNo(restItem.getItemNo());
                        vrop.setOrderPosition(op);
                        mainPackageItems.add(vrop.getOrderPosition().getItemNo());
                        mainPackageItemsVR.add(vrop);
                    }
                }
            }
        }
        Iterator<VROrderPosition> iter2 = unsortable.iterator();
        while (iter2.hasNext()) {
            VROrderPosition vrOrderPosition = iter2.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
                throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
                restItem = this.getItem(item.getRestItemNo());
            }
            vrOrderPosition.setItem(item);
            mainPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
            mainPackageItemsVR.add(vrOrderPosition);
            if (restItem != null) {
                VROrderPosition vrop = new VROrderPosition();
                vrop.setItem(restItem);
                OrderPosition op = new OrderPosition();
                op.setInvisibleToCustomer(new Boolean(true));
                op.setClientNo(restItem.getClientNo());
                op.setItemNo(restItem.getItemNo());
                vrop.setOrderPosition(op);
                mainPackageItems.add(vrop.getOrderPosition().getItemNo());
                mainPackageItemsVR.add(vrop);
            }
        }

        XPackages.XPackage xp = null;
        {
            Iterator<String> keys2 = xPackages.packages.keySet().iterator();
            while (keys2.hasNext()) {
                XPackages.XPackage candidate = xPackages.packages.get(keys2.next());
                if (candidate.matches(mainPackageItems)) {
                    xp = candidate;
                    break;
                }
            }
        }
        if (xp == null) {
            Iterator<VROrderPosition> iter3 = mainPackageItemsVR.iterator();
            while (iter3.hasNext()) {
                VROrderPosition vr = iter3.next();
                t.addSequential(vr);
            }
        } else {
            xp.add(t, mainPackageItemsVR);
        }

        {
            Iterator<VROrderPosition> iter3 = optionalPackageItemsVR.iterator();
            while (iter3.hasNext()) {
                VROrderPosition vr = iter3.next();
                if (!Utils.isTrue(vr.getItem().getItemExclusive())) {
                    t.addOther(vr);
                }
            }
        }

        Vector<Date> days = new Vector<Date>();

        {

            Iterator<Date> iter3 = dayList.iterator();
            while (iter3.hasNext()) {
                Date dayL = iter3.next();
                Calendar c = Calendar.getInstance();
                c.setTime(dayL);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date day = c.getTime();

                days.add(day);
            }

        }

        // All days share ranking bucket 0 in this list; the per-day ranking comes from q below.
        TreeMap<Double, Vector<Date>> sortedDays = new TreeMap<Double, Vector<Date>>();
        sortedDays.put(new Double(0), days);

        Hashtable<Date, ScheduleSaloonDayWithQualification> sseds = new Hashtable<Date, ScheduleSaloonDayWithQualification>();

        Date now = new Date();

        // Cell size as in getSuggestionsByDateRanges.
        int minutesPerCell = (this.xschedulePerSlot ? this.getMinutesPerCell() : 30);

        {
            Iterator<Double> iter3 = sortedDays.keySet().iterator();
            while (iter3.hasNext()) {
                Vector<Date> pDays = sortedDays.get(iter3.next());

                for (int dt1Index = 0; dt1Index < pDays.size(); dt1Index++) {
                    Date day = pDays.elementAt(dt1Index);

                    // Holidays are skipped; past days are not filtered as whole days here, only
                    // past starts are.
                    if (scheduleSaloon.isHolyday(day)) {
                        continue;
                    }

                    {

                        ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon()
                                        .getSaloonNo(), day);
                        sseds.put(day, ssed);

                        Double q = this.getUtilizationPercent(day, vrOrder.getOrder().getSaloonNo(), this.getUnitsPerHour());

                        // Hours 0 to 22 are tried, each in minute steps of minutesPerCell, so
                        // starts from 23:00 on are never offered. One copy serves all starts of an
                        // hour because generate resets its subtasks.
                        for (int i = 0; i < 23; i++) {
                            XTask testTask = new XTask(t);

                            for (int j = 0; j < 60; j = j + minutesPerCell) {

                                Calendar c = Calendar.getInstance();
                                c.setTime(day);
                                c.set(Calendar.HOUR_OF_DAY, i);
                                c.set(Calendar.MINUTE, j);
                                // Starts before now are skipped.
                                if (c.getTime().getTime() < now.getTime()) {
                                    continue;
                                }

                                try {

                                    testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online);
                                    VROrder newVRorder = testTask.makeVROrder(vrOrder);

                                    TreeMap<Date, Long> newOrderPositions = new TreeMap<Date, Long>();
                                    Iterator<Integer> keys2 = newVRorder.getOrderPositions().keySet().iterator();
                                    while (keys2.hasNext()) {
                                        VROrderPosition op = newVRorder.getOrderPositions().get(keys2.next());

                                        Long l = newOrderPositions.get(op.getOrderPosition().getBeginTs());
                                        if (l == null) {
                                            newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition()
                                                            .getDurationMillis());
                                        } else {
                                            if (l < op.getOrderPosition().getDurationMillis()) {
                                                newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition()
                                                                .getDurationMillis());
                                            }
                                        }

                                    }
                                    Date first = newOrderPositions.firstKey();
                                    Date last = newOrderPositions.lastKey();
                                    if (last != null) {
                                        Long dur = newOrderPositions.get(last);

                                        long l = last.getTime() - first.getTime();

                                        l = l + dur.longValue();

                                        Date beginOfNewOrder = first;
                                        Date endOfNewOrder = new Date(first.getTime() + l);
                                        Iterator<Date> keys3 = existingOrders.keySet().iterator();
                                        while (keys3.hasNext()) {
                                            Date beginOfExistingOrder = keys3.next();
                                            Date endOfExistingOrder = new Date(beginOfExistingOrder.getTime()
                                                            + existingOrders.get(beginOfExistingOrder).longValue());

                                            // Same overlap rule as in getSuggestionsByDateRanges,
                                            // written out: ending before or starting after an
                                            // existing order is accepted.
                                            if (beginOfNewOrder.getTime() >= endOfExistingOrder.getTime()) {
                                                // okay
                                            } else if (endOfNewOrder.getTime() <= beginOfExistingOrder.getTime()) {
                                                // okay

                                            } else {
                                                throw new Exception("does conflict with existing order");
                                            }
                                        }

                                    }

                                    TreeMap<Date, VROrder> tr = sortlist.get(q);
                                    if (tr == null) {
                                        tr = new TreeMap<Date, VROrder>();
                                        sortlist.put(q, tr);
                                    }

                                    tr.put(testTask.getBegin(), newVRorder);

                                    totalSuggestions++;
                                } catch (Exception ex) {
                                    // Failed starts are recorded in debug only.
                                    debug.add(c.getTime() + " " + ex.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Empty-cell qualification as in getSuggestionsByDateRanges.
        if (this.xavoidEmptyCells) {
            Hashtable<Date, Hashtable<Integer, short[]>> workflags = new Hashtable<Date, Hashtable<Integer, short[]>>();
            {
                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        vr.qualifySlots(this, sseds, workflags, (int) unitsPerHour, minutesPerCell, this.xnumCellsEmpty);
                    }
                }
            }
        }

        Vector<VROrder> ordersToRemove = new Vector<VROrder>();
        // Same per-hour reduction as in getSuggestionsByDateRanges.
        if (this.xschedulePerSlot) {

            // sortliste scannen und alle vorschlaege in einen baum nach tag/stunde einteilen
            // jeweils den mit der besten auslastung am ersten platz
            // alle anderen raus
            // ergebnis ist dann nur einer pro stunde
            // dann in einem sub tree die liste nach den freien cells sortieren, die mit dem wenigsten freien zum ersten

            LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>> spareOrdersByHour = new LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>>();
            {

                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        Date day = DateUtils.stripTime(vr.getBeginTs());

                        Calendar c = Calendar.getInstance();
                        c.setTime(vr.getBeginTs());
                        Integer hour = c.get(Calendar.HOUR_OF_DAY);

                        LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> ordersByHour = spareOrdersByHour.get(day);
                        if (ordersByHour == null) {
                            ordersByHour = new LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>();
                            spareOrdersByHour.put(day, ordersByHour);
                        }
                        TreeMap<Integer, Vector<VROrder>> orders = ordersByHour.get(hour);
                        if (orders == null) {
                            orders = new TreeMap<Integer, Vector<VROrder>>();
                            ordersByHour.put(hour, orders);
                        }

                        Integer cnt = new Integer(vr.getSingleSlotsCount());
                        Vector<VROrder> v = orders.get(cnt);
                        if (v == null) {
                            v = new Vector<VROrder>();
                            orders.put(new Integer(vr.getSingleSlotsCount()), v);
                        }
                        v.add(vr);
                    }
                }
            }
            {
                Iterator<Date> iter3 = spareOrdersByHour.keySet().iterator();
                while (iter3.hasNext()) {
                    LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> m2 = spareOrdersByHour.get(iter3.next());
                    Iterator<Integer> iter4 = m2.keySet().iterator();
                    while (iter4.hasNext()) {
                        TreeMap<Integer, Vector<VROrder>> m3 = m2.get(iter4.next());

                        boolean gotOne = false;

                        Iterator<Integer> iter5 = m3.keySet().iterator();
                        while (iter5.hasNext()) {
                            Vector<VROrder> v = m3.get(iter5.next());
                            for (int i = 0; i < v.size(); i++) {
                                if (i > 0) {
                                    // andere wegwerfen
                                    ordersToRemove.add(v.get(i));
                                } else {
                                    if (gotOne) {
                                        // mehr vorschlaege dieser stunde wegwerfen
                                        ordersToRemove.add(v.get(i));
                                    } else {
                                        gotOne = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // Unknown filter levels leave the list empty.
        Vector<VROrder> suggestions = new Vector<VROrder>();
        {
            switch (filterLevel) {
            case FILTERLEVEL_WEEK1:
            case FILTERLEVEL_WEEK2: {
                Vector<VROrder> left = new Vector<VROrder>();
                Vector<VROrder> right = new Vector<VROrder>();
                {
                    int cnt = 0;
                    Iterator<Double> iter3 = sortlist.keySet().iterator();
                    while (iter3.hasNext()) {
                        Double ut = iter3.next();
                        TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                        Iterator<Date> iter4 = l3.keySet().iterator();
                        while (iter4.hasNext()) {
                            Date dt = iter4.next();
                            VROrder vr = l3.get(dt);
                            if (ordersToRemove.contains(vr)) {
                                continue;
                            }
                            // Same half split as in getSuggestionsByDateRanges.
                            if (cnt > totalSuggestions / 2) {
                                right.add(vr);
                            } else {
                                left.add(vr);
                            }
                            cnt++;
                        }
                    }
                }
                if (filterLevel == FILTERLEVEL_WEEK1) {
                    suggestions = left;
                } else {
                    suggestions = right;
                }
                break;
            }
            case FILTERLEVEL_WEEKDAY:
            case FILTERLEVEL_EMPLOYEE:
            case FILTERLEVEL_ALL: {
                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        if (ordersToRemove.contains(vr)) {
                            continue;
                        }
                        suggestions.add(vr);
                    }
                }
                break;
            }
            default: {

            }
            }

        }
        System.out.println(suggestions);

        return suggestions;

    }

  /**
   * Fills mainItems and optionalItems (group key, then name key, then item number) with the
   * portfolio-matching items that have a loaded online group and an online name, and returns the
   * same entries as a flat list. Each entry lists the item numbers it disables: both directions of
   * every item rule, plus all members of every group tied by a group rule.
   */
  public Vector<VRItemEmployee> getItems(Integer saloonNo, Date from, Date to, TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> mainItems, TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> optionalItems) {
    Vector<VRItemEmployee> res = new Vector<VRItemEmployee>();
    ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
    String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();

    LinkedHashMap<Integer, Vector<Integer>> itemRules = new LinkedHashMap<Integer, Vector<Integer>>();
    LinkedHashMap<Integer, Vector<Integer>> groupRules = new LinkedHashMap<Integer, Vector<Integer>>();
    LinkedHashMap<Integer, Vector<Integer>> groupMembers = new LinkedHashMap<Integer, Vector<Integer>>();

    // Group rules are made symmetric: a rule from group A to B lists B under A and A under B,
    // without duplicates.
    Iterator<String> groupRuleIt = this.itemOnlineGroupRules.keySet().iterator();
    while (groupRuleIt.hasNext()) {
      ItemOnlineGroupRule iogr = this.itemOnlineGroupRules.get(groupRuleIt.next());
      Vector<Integer> v = groupRules.get(iogr.getItemOnlineGroupId());
      if (v == null) {
        v = new Vector<Integer>();
        groupRules.put(iogr.getItemOnlineGroupId(), v);
      }
      if (!v.contains(iogr.getRefItemOnlineGroupId())) {
        v.add(iogr.getRefItemOnlineGroupId());
      }

      v = groupRules.get(iogr.getRefItemOnlineGroupId());
      if (v == null) {
        v = new Vector<Integer>();
        groupRules.put(iogr.getRefItemOnlineGroupId(), v);
      }
      if (!v.contains(iogr.getItemOnlineGroupId())) {
        v.add(iogr.getItemOnlineGroupId());
      }
    }

    Iterator<String> itemIt = this.items.keySet().iterator();
    while (itemIt.hasNext()) {
      Item item = this.items.get(itemIt.next());

      // Items whose portfolio is z, in either case, do not count as group members for disabling.
      if (item.getPortfolio() != null && item.getPortfolio().equalsIgnoreCase("z")) {
        continue;
      }

      Integer grpId = item.getItemOnlineGroupId();
      if (grpId != null) {

        Vector<Integer> v = groupMembers.get(grpId);
        if (v == null) {
          v = new Vector<Integer>();
          groupMembers.put(grpId, v);
        }
        v.add(item.getItemNo());
      }
    }

    // Item rules are made symmetric the same way.
    Iterator<String> ruleIt = this.itemOnlineRules.keySet().iterator();
    while (ruleIt.hasNext()) {
      ItemOnlineRule ior = this.itemOnlineRules.get(ruleIt.next());
      Vector<Integer> v = itemRules.get(ior.getItemNo());
      if (v == null) {
        v = new Vector<Integer>();
        itemRules.put(ior.getItemNo(), v);
      }
      if (!v.contains(ior.getRefItemNo())) {
        v.add(ior.getRefItemNo());
      }

      v = itemRules.get(ior.getRefItemNo());
      if (v == null) {
        v = new Vector<Integer>();
        itemRules.put(ior.getRefItemNo(), v);
      }
      if (!v.contains(ior.getItemNo())) {
        v.add(ior.getItemNo());
      }

    }

    Iterator<String> portfolioItemIt = this.items.keySet().iterator();
    while (portfolioItemIt.hasNext()) {
      Item item = this.items.get(portfolioItemIt.next());

      if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
        Integer grpId = item.getItemOnlineGroupId();
        if (grpId != null) {
          ItemOnlineGroup iog = new ItemOnlineGroup();
          iog.setClientNo(this.clientNo);
          iog.setItemOnlineGroupId(grpId);

          iog = this.itemOnlineGroups.get(iog.getKey());

          if (iog != null) {

            // The group key is the sort name, '.' and the group name, or '.' and the name alone
            // without a sort name. Unsorted groups therefore sort before those whose sort name
            // starts with a digit or letter; sort 02 and group Color give 02.Color.
            String grpKey = "." + iog.getGroupNm();
            if (iog.getSortNm() != null) {
              grpKey = iog.getSortNm() + "." + iog.getGroupNm();
            }

            String nm = item.getItemOnlineNm();

            // Items without an online name are left out of the listing.
            if (nm != null) {
              String nmKey = "." + nm;
              if (item.getItemOnlineSort() != null) {
                nmKey = item.getItemOnlineSort() + "." + nm;
              }

              TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> t = null;
              if (Utils.isTrue(item.getItemOptional())) {
                t = optionalItems;
              }
              else {
                t = mainItems;
              }

              TreeMap<String, TreeMap<Integer, VRItemEmployee>> tg = t.get(grpKey);
              if (tg == null) {
                tg = new TreeMap<String, TreeMap<Integer, VRItemEmployee>>();
                t.put(grpKey, tg);
              }
              TreeMap<Integer, VRItemEmployee> tn = tg.get(nmKey);
              if (tn == null) {
                tn = new TreeMap<Integer, VRItemEmployee>();
                tg.put(nmKey, tn);
              }

              try {
                VRItemEmployee vrItemEmployee = new VRItemEmployee();
                vrItemEmployee.setItem((Item) item.clone());
                vrItemEmployee.setItemOnlineGroup((ItemOnlineGroup) iog.clone());

                // disables
                Vector<Integer> v = itemRules.get(item.getItemNo());
                // The disable list holds the item numbers from the item's symmetric rules, then
                // every member of each group tied to the item's group.
                if (v != null) {
                  Iterator<Integer> ii = v.iterator();
                  while (ii.hasNext()) {
                    vrItemEmployee.addDisableItemNo(ii.next());
                  }
                }
                v = groupRules.get(iog.getItemOnlineGroupId());
                if (v != null) {
                  Iterator<Integer> ii = v.iterator();
                  while (ii.hasNext()) {
                    // group ids
                    Integer disableGroupId = ii.next();
                    // now get items

                    Vector<Integer> v2 = groupMembers.get(disableGroupId);
                    if (v2 != null) {
                      Iterator<Integer> ii2 = v2.iterator();
                      while (ii2.hasNext()) {
                        vrItemEmployee.addDisableItemNo(ii2.next());
                      }
                    }
                  }
                }
                // Within a name key, entries are keyed by item number, so equal online names with
                // different numbers stay separate.
                tn.put(vrItemEmployee.getItem().getItemNo(), vrItemEmployee);
                res.add(vrItemEmployee);

              }
              catch (CloneNotSupportedException e) {
                e.printStackTrace();
              }
            }
          }
        }

      }
    }

    return res;
  }

  /**
   * Collects the days of the given week (week 0 starting today) and returns
   * the requested items with their employees for these days.
   */
  public Vector<VRItemEmployee> getItemWithEmployeesLegacy(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    // Uses the ranking filter; the private overload can ignore it.
    return getItemWithEmployeesLegacy(saloonNo, week, itemsRequested, online, false);
  }

  private Vector<VRItemEmployee> getItemWithEmployeesLegacy(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online,
      boolean ignoreRanking) throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        start = c.getTime();

        // Week 0 runs from today to Sunday, with 8 days when today is Sunday, as in
        // getSuggestionsLegacy.
        numDays = 7 - c.get(Calendar.DAY_OF_WEEK) + 1;
        if (numDays == 1) {
          numDays = 8;
        }
        break;
      default:
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
        break;

    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployeesSenzera(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    return getItemWithEmployeesSenzera(saloonNo, week, itemsRequested, online, false);
  }

  private Vector<VRItemEmployee> getItemWithEmployeesSenzera(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online,
      boolean ignoreRanking) throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        // Week 0 covers six days starting today.
        numDays = 6;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        start = c.getTime();
        break;
      default:
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
        break;

    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    return getItemWithEmployees(saloonNo, week, itemsRequested, online, false);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        // Week 0 is today only, because numDays 1 stops the loop from advancing. Week 1 gives the
        // seven days after today, and any other week the seven days after getWeekStart for week
        // minus one.
        numDays = 1;
        // 0 means: today, not whole week
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        start = c.getTime();

        break;
      case 1:
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        start = c2.getTime();
        break;
      default:
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week - 1);
        break;
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Date from, Date to, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    Vector<Date> days = new Vector<Date>();

    Calendar cal = Calendar.getInstance();
    cal.setTime(from);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Calendar end = Calendar.getInstance();
    end.setTime(to);
    end.set(Calendar.HOUR_OF_DAY, 0);
    end.set(Calendar.MINUTE, 0);
    end.set(Calendar.SECOND, 0);
    end.set(Calendar.MILLISECOND, 0);
    // Moving the end one day past to makes the to day inclusive.
    end.add(Calendar.DAY_OF_YEAR, 1);

    while (cal.before(end)) {
      Date date = cal.getTime();

      days.add(date);
      cal.add(Calendar.DAY_OF_YEAR, 1);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  /**
   * For each requested item that is personalizable (by its group's flag if it has an employee type
   * group, otherwise by its own) lists the employees allowed to do it on any of the days. Online,
   * items without an online group are left out. Employees are kept per item under a name.id key,
   * so each appears once across all days.
   */
  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Vector<Date> days, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
    if (scheduleSaloon == null) {
      throw new Exception("retry - saloon has been deleted meanwhile");
    }
    Vector<VRItemEmployee> res = new Vector<VRItemEmployee>();

    Hashtable<Integer, Vector<Integer>> groupItemIds = new Hashtable<Integer, Vector<Integer>>();

    Iterator<Integer> itemIt = itemsRequested.iterator();
    while (itemIt.hasNext()) {
      Integer itemNo = itemIt.next();
      Item item = new Item();
      item.setClientNo(this.clientNo);
      item.setItemNo(itemNo);

      item = this.items.get(item.getKey());

      if (item != null) {

        boolean personalizable = false;
        ItemEmployeeTypeGroup ietg = null;
        if (item.getItemEmployeeTypeGroupId() != null) {
          ItemEmployeeTypeGroup itemEmployeeTypeGroup = new ItemEmployeeTypeGroup();
          itemEmployeeTypeGroup.setClientNo(item.getClientNo());
          itemEmployeeTypeGroup.setItemEmployeeTypeGroupId(item.getItemEmployeeTypeGroupId());
          // The group row must be loaded; a missing one makes clone throw NullPointerException.
          ietg = (ItemEmployeeTypeGroup) this.itemEmployeeTypeGroups.get(itemEmployeeTypeGroup.getKey()).clone();

          // Requested items are gathered per group before the employee pass below, so that pass
          // sees the complete member list.
          Vector<Integer> vv = groupItemIds.get(item.getItemEmployeeTypeGroupId());
          if (vv == null) {
            vv = new Vector<Integer>();
            groupItemIds.put(item.getItemEmployeeTypeGroupId(), vv);
          }
          vv.add(item.getItemNo());
          personalizable = Utils.isTrue(ietg.getItemsPersonalizable());
        }
        else {
          personalizable = Utils.isTrue(item.getItemPersonalizable());
        }

        if (personalizable) {
          VRItemEmployee vr = new VRItemEmployee();

          try {
            vr.setItem((Item) item.clone());
            vr.setItemEmployeeTypeGroup(ietg);

            Integer grpId = item.getItemOnlineGroupId();

            if (online) {
              if (grpId != null) {
                ItemOnlineGroup iog = new ItemOnlineGroup();
                iog.setClientNo(this.clientNo);
                iog.setItemOnlineGroupId(grpId);

                // The online group must be loaded; a missing one throws at clone.
                iog = this.itemOnlineGroups.get(iog.getKey());

                vr.setItemOnlineGroup((ItemOnlineGroup) iog.clone());

                res.add(vr);
              }
            }
            else {
              res.add(vr);
            }

          }
          catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // fill employees
    Iterator<VRItemEmployee> vrIt = res.iterator();
    while (vrIt.hasNext()) {
      VRItemEmployee vr = vrIt.next();

      // The bounds are ordered low to high here, so min 4 and max 2 walk types 2, 3 and 4.
      Integer min = Utils.coalesce(vr.getItem().getEmployeeTypeMin(), new Integer(5));
      Integer max = Utils.coalesce(vr.getItem().getEmployeeTypeMax(), new Integer(5));

      if (vr.getItemEmployeeTypeGroup() != null) {
        min = Utils.coalesce(vr.getItemEmployeeTypeGroup().getEmployeeTypeMin(), new Integer(5));
        max = Utils.coalesce(vr.getItemEmployeeTypeGroup().getEmployeeTypeMax(), new Integer(5));
      }

      int minL, maxL;
      if (min > max) {
        minL = max;
        maxL = min;
      }
      else {
        minL = min;
        maxL = max;
      }

      Iterator<Date> dayIt = days.iterator();
      while (dayIt.hasNext()) {
        Date dayL = dayIt.next();

        Calendar cal = Calendar.getInstance();
        cal.setTime(dayL);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date day = cal.getTime();

        // The qualification view for that day, respecting ignoreRanking; a holiday view has no
        // list and is skipped.
        ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon().getSaloonNo(), day, ignoreRanking);

        TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> emlist = ssed.getEmployeeList();
        if (emlist == null) {
          continue;
        }

        int type = minL;
        while (type <= maxL) {

          Integer iType = new Integer(type);

          TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> te = emlist.get(iType);

          if (te != null) {
            Iterator<Double> jk = te.keySet().iterator();
            while (jk.hasNext()) {
              Vector<ScheduleSaloonEmployeeDay> ve = te.get(jk.next());

              Iterator<ScheduleSaloonEmployeeDay> k = ve.iterator();

              while (k.hasNext()) {
                ScheduleSaloonEmployeeDay sse = k.next();
                // For a grouped item, an employee qualifies if allowed for any requested item of
                // the group; once the employee is added, the search over the group's items stops.
                if (vr.getItem().getItemEmployeeTypeGroupId() != null) {
                  Vector<Integer> vi = groupItemIds.get(vr.getItem().getItemEmployeeTypeGroupId());
                  if (vi != null) {
                    Iterator<Integer> ii = vi.iterator();
                    while (ii.hasNext()) {
                      Integer itemNo2 = ii.next();

                      if (sse.getScheduleEmployee().isItemAllowed(itemNo2, online)) {

                        Employee em = sse.getScheduleEmployee().getEmployee();

                        String key = em.getEmployeeNm() + "." + em.getEmployeeId();

                        if (!vr.getEmployees().keySet().contains(key)) {
                          VREmployee vre = new VREmployee((Employee) em.clone());
                          vre.setEmployeeType(sse.getEmployeeType());
                          vr.getEmployees().put(key, vre);

                          break; // leave it with one...
                        }
                      }
                    }
                  }

                }
                else {
                  // Ungrouped items check the employee against the item itself.
                  if (sse.getScheduleEmployee().isItemAllowed(vr.getItem().getItemNo(), online)) {

                    Employee em = sse.getScheduleEmployee().getEmployee();

                    String key = em.getEmployeeNm() + "." + em.getEmployeeId();

                    if (!vr.getEmployees().keySet().contains(key)) {
                      VREmployee vre = new VREmployee((Employee) em.clone());
                      vre.setEmployeeType(sse.getEmployeeType());
                      vr.getEmployees().put(key, vre);
                    }
                  }
                }
              }
            }
          }
          type++;
        }
      }
    }

    return res;
  }

  /**
   * all open dates for a customer in a saloon
   */
  public Vector<Date> getOpenOrders(Integer saloonNo, Integer customerId) {
    // One date per open order of the customer in the saloon, in scheduleOrders order.
    Vector<Date> v = new Vector<Date>();

    Iterator<String> orderIt = this.scheduleOrders.keySet().iterator();
    while (orderIt.hasNext()) {
      ScheduleOrder so = this.scheduleOrders.get(orderIt.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo) && Utils.equals(so.getOrder().getCustomerId(), customerId)) {
        if (!Utils.isTrue(so.getOrder().getOrderDone())) {
          // The first entry of getFirstOrderPositions gives the date; orders without positions are
          // left out.
          Vector<OrderPosition> vop = so.getFirstOrderPositions();
          if (vop != null && !vop.isEmpty()) {
            v.add(vop.elementAt(0).getBeginTs());
          }
        }
      }
    }

    return v;
  }

  public Vector<ScheduleOrder> getDoneOrders(Integer saloonNo, Integer customerId, Date day) {
    Vector<ScheduleOrder> v = new Vector<ScheduleOrder>();
    Iterator<String> j = this.scheduleOrders.keySet().iterator();
    while (j.hasNext()) {
      ScheduleOrder so = this.scheduleOrders.get(j.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo)
          && Utils.equals(so.getOrder().getCustomerId(), customerId) && Utils.isTrue(so.getOrder().getOrderDone())) {
        Vector<OrderPosition> vop = so.getFirstOrderPositions();
        // Done orders count only when their first position falls on the same day as day.
        if (vop != null && !vop.isEmpty() && DateUtils.sameDay(day, vop.elementAt(0).getBeginTs())) {
          v.add(so);
        }
      }
    }
    return v;
  }

  /**
   * An unknown saloon throws NullPointerException.
   */
  public String getSaloonNm(Integer saloonNo) {
    Saloon saloon = new Saloon();
    saloon.setClientNo(this.clientNo);
    saloon.setSaloonNo(saloonNo);
    ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
    return scheduleSaloon.getSaloon().getSaloonNm();
  }

  public TBulkAddSerialOrder addSerialOrder(Integer orderId, int weeks) {
    return new TBulkAddSerialOrder();
  }

  public String getOrderDescription(Integer orderId) {
    ScheduleOrder so = this.getScheduleOrder(orderId);
    if (so != null) {
      return so.getDescription();
    }
    return null;
  }

  /**
   * Returns the stored Employee row itself, or null for an unknown id.
   */
  public Employee getEmployee(Integer employeeId) {
    Employee e = new Employee();
    e.setClientNo(this.clientNo);
    e.setEmployeeId(employeeId);
    ScheduleEmployee se = this.scheduleEmployees.get(e.getKey());
    if (se != null) {
      return se.getEmployee();
    }
    return null;
  }

  public ScheduleEmployee getScheduleEmployee(Integer employeeId) {
    Employee e = new Employee();
    e.setClientNo(this.clientNo);
    e.setEmployeeId(employeeId);
    return this.scheduleEmployees.get(e.getKey());
  }

  /**
   * Returns null for null or for text that is empty after trimming, otherwise the token set.
   * Separators in a row leave an empty token, so "a,,b" yields a, b and the empty string, while a
   * trailing separator adds none because split drops trailing empty strings.
   */
  public static HashSet<String> getTokens(String s) {
    if (s != null) {
      // Commas, periods and semicolons all become the literal two-character separator "/t", which
      // is not a tab, so a "/t" already in the text also splits. Tokens are trimmed: "a, b"
      // yields "a" and "b".
      s = s.toLowerCase().trim().replace(",", "/t").replace(".", "/t").replace(";", "/t");
      if (!s.isEmpty()) {
        String[] as = s.split("/t");
        HashSet<String> hs = new HashSet<String>();
        for (int i = 0; i < as.length; i++) {
          hs.add(as[i].trim());
        }
        return hs;
      }
    }
    return null;
  }

  /**
   * True when either side has no tokens (null or blank) or both share a token, ignoring case.
   * Saloon "A, B" matches item "b", saloon "A" does not match item "C", and an item without a
   * portfolio matches every saloon.
   */
  public static boolean isPortfolioMatch(String saloonPortfolio, String itemPortfolio) {
    HashSet<String> sh = getTokens(saloonPortfolio);
    if (sh == null) {
      return true;
    }
    if (sh.isEmpty()) {
      return true;
    }
    HashSet<String> ih = getTokens(itemPortfolio);
    if (ih == null) {
      return true;
    }
    if (ih.isEmpty()) {
      return true;
    }
    for (String t : ih) {
      if (sh.contains(t)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Orders of the saloon whose first position falls on the day, sorted by order id; done orders
   * are included.
   */
  public TreeMap<Integer, ScheduleOrder> getSaloonOrderList(Integer saloonNo, Date day) {
    TreeMap<Integer, ScheduleOrder> vo = new TreeMap<Integer, ScheduleOrder>();
    Iterator<String> j = this.scheduleOrders.keySet().iterator();
    while (j.hasNext()) {
      ScheduleOrder so = this.scheduleOrders.get(j.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
        Vector<OrderPosition> vop = so.getFirstOrderPositions();
        if (vop != null && !vop.isEmpty() && DateUtils.sameDay(day, vop.elementAt(0).getBeginTs())) {
          vo.put(so.getOrder().getOrderId(), so);
        }
      }
    }
    return vo;
  }

  /**
   * One proposed position for the conflict checks: employee, begin (only its time of day is used)
   * and duration.
   */
  public static class ConflictEntry {
    public Integer employeeId;
    public Date beginTs;
    public Long durationMillis;
  }

  /**
   * Timing wrapper that prints the elapsed time when the check took more than 1 ms; the other
   * check members below use the same form.
   */
  public boolean checkPauseConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkPauseConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkPauseConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Returns true for a conflict between the proposed positions and the employees' pauses on date's
   * day. It also returns true when the input cannot be resolved: an unreadable day or time, or an
   * employee not loaded. Each position is moved onto date's day using only its time of day.
   */
  public boolean checkPauseConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        // Positions are grouped per employee, so each employee's pauses are compared only with
        // that employee's positions.
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);
      }
    }
    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
      if (scheduleEmployee == null) {
        return true;
      }

      // pausesList supplies the employee's pauses for this saloon and date.
      Vector<EmployeeSaloonPauseTime> pauses = scheduleEmployee.pausesList(saloonNo, date);
      for (EmployeeSaloonPauseTime espt : pauses) {
        // Pauses without an employee id are ignored.
        if (espt.getEmployeeId() == null) {
          continue;
        }
        Date pauseEnd = espt.getEndTs();
        // A pause with an end time is flexible: for every proposed position, calcPause must still
        // find a place for it among all positions of that employee, otherwise it is a conflict.
        if (pauseEnd != null) {
          // flexible pause: conflict if no place for the pause can be found
          for (OrderPosition op : map.get(employeeId)) {
            Map<Date, Long> check = this.calcPause(espt, op.getBeginTs(), op.getDurationMillis(), map.get(employeeId));
            if (check.isEmpty()) {
              return true;
            }
          }
          continue;
        }

        // Fixed pause: conflict when it starts or ends at the same instant as a position, starts
        // inside it, or starts before it and runs into it. Pause 12:00-12:30 conflicts with a
        // position 11:45-12:15 but not with one at 12:30-13:00.
        Date pauseBegin = espt.getBeginTs();
        Date pauseExpires = new Date(pauseBegin.getTime() + espt.getDurationMillis());
        for (OrderPosition op : map.get(employeeId)) {
          Date posBegin = op.getBeginTs();
          Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

          if (pauseBegin.getTime() == posBegin.getTime() || pauseExpires.getTime() == posExpires.getTime()) {
            // start und end stimmen ueberein muss Konflikt sein
            return true;
          } else if (pauseBegin.getTime() > posBegin.getTime() && pauseBegin.getTime() < posExpires.getTime()) {
            // pause start liegt im bereich einer order
            return true;
          } else if (pauseBegin.getTime() < posBegin.getTime() && pauseExpires.getTime() > posBegin.getTime()) {
            // pause start liegt vor einer order und überschneidet sich
            return true;
          }
        }
      }

    }
    return false;
  }

  public boolean checkOrderConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkOrderConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkOrderConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Returns true when a proposed position overlaps a stored position of the same employee on
   * date's day, or when the day, a time or an employee cannot be resolved. Stored positions are
   * found through orderDayIndex, so those of orders without a saloon number are not seen, and
   * saloonNo does not filter.
   */
  public boolean checkOrderConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    Integer day = DateUtils.getIntegerDay(date);
    if (day == null) {
      return true;
    }
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);
      }
    }

    HashMap<Integer, ArrayList<OrderPosition>> exists = new HashMap<Integer, ArrayList<OrderPosition>>();
    // perDay maps position id to order id, so an order with several positions on the day appears
    // several times among the values.
    Hashtable<Integer, Integer> perDay = this.orderDayIndex.get(DateUtils.stripTime(date));
    if (perDay != null) {
      Iterator<Integer> orderIds = perDay.values().iterator();
      while (orderIds.hasNext()) {
        Integer orderId = orderIds.next();
        Order order = new Order();
        order.setClientNo(clientNo);
        order.setOrderId(orderId);
        ScheduleOrder scheduleOrder = scheduleOrders.get(order.getKey());
        if (scheduleOrder != null) {
          Iterator<OrderPosition> j = scheduleOrder.getOrderPositions().values().iterator();
          while (j.hasNext()) {
            OrderPosition op = j.next();
            // Orders may have positions on other days; only those on the same day are compared.
            Integer day2 = DateUtils.getIntegerDay(op.getBeginTs());
            if (day2 == null || day2.intValue() != day.intValue()) {
              continue;
            }
            if (!exists.containsKey(op.getEmployeeId())) {
              exists.put(op.getEmployeeId(), new ArrayList<OrderPosition>());
            }
            ArrayList<OrderPosition> v = exists.get(op.getEmployeeId());
            v.add(op);
          }
        }
      }
    }

    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
      if (scheduleEmployee == null) {
        return true;
      }

      // The same three overlap rules as for pauses apply, with the stored position in the pause's
      // role; touching intervals do not conflict.
      if (exists.containsKey(employeeId)) {
        for (OrderPosition span : exists.get(employeeId)) {
          Date pauseBegin = span.getBeginTs();
          Date pauseExpires = new Date(pauseBegin.getTime() + span.getDurationMillis());
          if (map.containsKey(employeeId)) {
            for (OrderPosition op : map.get(employeeId)) {
              Date posBegin = op.getBeginTs();
              Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

              if (pauseBegin.getTime() == posBegin.getTime() || pauseExpires.getTime() == posExpires.getTime()) {
                // start und end stimmen ueberein muss Konflikt sein
                return true;
              } else if (pauseBegin.getTime() > posBegin.getTime() && pauseBegin.getTime() < posExpires.getTime()) {
                // bestehende order beginnt im bereich einer order
                return true;
              } else if (pauseBegin.getTime() < posBegin.getTime() && pauseExpires.getTime() > posBegin.getTime()) {
                // bestehende order liegt vor einer order und überschneidet sich
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  public boolean checkSalonConflict(VROrder ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkSalonConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkSalonConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Returns true when the saloon is unknown, has no opening rule that day, or a proposed position
   * starts before or ends after any of the day's rules, so with several rules a position must lie
   * inside every one. Rule 09:00-18:00 and a position at 17:30 for 60 min conflict because it ends
   * at 18:30.
   */
  public boolean checkSalonConflictX(VROrder ref, Integer clientNo, Integer saloonNo, Date date) {
    ArrayList<OrderPosition> list = new ArrayList<OrderPosition>();
    if (ref != null) {
      Iterator<VROrderPosition> i = ref.getOrderPositions().values().iterator();
      while (i.hasNext()) {
        VROrderPosition vrPosition = i.next();
        // Each proposed position is moved onto date's day by its time of day; an unreadable day or
        // time counts as a conflict.
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(vrPosition.getOrderPosition().getBeginTs());
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = vrPosition.getOrderPosition().getDurationMillis();
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        list.add(position);
      }
    }

    Saloon saloon = new Saloon();
    saloon.setClientNo(clientNo);
    saloon.setSaloonNo(saloonNo);
    ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
    if (scheduleSaloon == null) {
      return true;
    }

    Date day = DateUtils.stripTime(date);
    Vector<DateSpanAndUtilization> rules = scheduleSaloon.rulesEffective(day);
    // A day without opening rules counts as closed, and every proposal conflicts.
    if (rules.isEmpty()) {
      // salon geschlossen
      return true;
    }
    // Each rule is checked against every proposed position; its from and to bound the permitted
    // interval.
    Iterator<DateSpanAndUtilization> k = rules.iterator();
    while (k.hasNext()) {
      DateSpanAndUtilization rule = k.next();
      Date pauseBegin = rule.getFrom();
      Date pauseExpires = rule.getTo();

      Iterator<OrderPosition> j = list.iterator();
      while (j.hasNext()) {
        OrderPosition op = j.next();
        Date posBegin = op.getBeginTs();
        Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

        if (posExpires.getTime() > pauseExpires.getTime()) {
          // auftrag endet nach der regel
          return true;
        } else if (pauseBegin.getTime() > posBegin.getTime()) {
          // auftrag beginnt vor der regel
          return true;
        }

      }
    }
    return false;
  }

  public boolean checkAbsentConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkAbsentConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkAbsentConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Like checkSalonConflictX, but per employee, using the rules rulesEffective returns with false,
   * the variant the day views store as available. An unknown employee, no rules at all, or a
   * position outside any rule is a conflict.
   */
  public boolean checkAbsentConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);

      }
    }

    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
      if (scheduleEmployee == null) {
        return true;
      }
      Date day = DateUtils.stripTime(date);
      // An employee with no rules for the saloon that day counts as absent.
      Vector<DateSpanAndUtilization> rules = scheduleEmployee.rulesEffective(saloonNo, day, false);
      if (rules.isEmpty()) {
        // absent
        return true;
      }
      for (DateSpanAndUtilization rule : rules) {
        Date pauseBegin = rule.getFrom();
        Date pauseExpires = rule.getTo();

        for (OrderPosition op : map.get(employeeId)) {
          Date posBegin = op.getBeginTs();
          Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

          if (posExpires.getTime() > pauseExpires.getTime()) {
            // auftrag endet nach der regel
            return true;
          } else if (pauseBegin.getTime() > posBegin.getTime()) {
            // auftrag beginnt vor der regel
            return true;
          }

        }

      }

    }
    return false;
  }

  public boolean checkHolidayConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkHolidayConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkHolidayConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Only the saloon's holidays are consulted; the proposed positions do not matter, and an unknown
   * saloon counts as a conflict.
   */
  public boolean checkHolidayConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    Saloon saloon = new Saloon();
    saloon.setClientNo(clientNo);
    saloon.setSaloonNo(saloonNo);
    ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
    if (scheduleSaloon == null) {
      return true;
    }

    Date day = DateUtils.stripTime(date);
    // A holiday conflicts with every proposal.
    if (scheduleSaloon.isHolyday(day)) {
      return true;
    }
    return false;
  }

  /**
   * berechnet die pause unter berücksichtigung der neuen position und der virtuellen positionen. ist keine
   * flexible pause moeglich und die pause teilbar, wird eine geteilte pause berechnet. ohne spanne ergibt sich eine
   * leere map.
   */
  public Map<Date, Long> calcPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration,
      List<OrderPosition> virtuals) {
    if (espt.getEndTs() != null) {
      // flexibler Pausen terminierung basierend auf einer spanne
      Map<Date, Long> flex = calcFlexPause(espt, newBegin, newDuration, virtuals);
      // A split result has two entries, each start mapped to half the pause duration; a single
      // block has one entry with the full duration.
      if (flex.isEmpty()) {
        // wenn keine flexible pause gefunden wurde, kann als fallback gesplittet werden
        if (Utils.isTrue(espt.getSplittable())) {
          return calcSplittPause(espt, newBegin, newDuration, virtuals);
        }
      }
      // A single-block result, or an empty one for a pause that cannot be split, is returned as
      // is.
      return flex;
    }
    return new HashMap<Date, Long>();
  }
    
    // calc valid FlexPause
    private Map<Date, Long> calcFlexPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration, List<OrderPosition> virtuals) {
        long sbode = espt.getBeginTs().getTime();
        long sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
        if (sbode < sbodeplus) {
            TreeMap<Date, Long> tmap = new TreeMap<Date, Long>();
            sbodeplus = espt.getEndTs().getTime();
            int i = -1;
            int num = (int) ((sbodeplus / 60000) - (sbode / 60000));
            Boolean[] d1 = new Boolean[num];
            Boolean[] conflict = new Boolean[num];
            for (long xTime = sbode; xTime < sbodeplus; xTime = xTime + 60000) {
                i++;
                d1[i] = false;
                conflict[i] = false;
                Date checkTime = new Date(xTime);
                
                // mark minutes covered by the new position
                if (newBegin != null && newDuration != null) {
                    if (checkTime.getTime() >= newBegin.getTime() && checkTime.getTime() < (new Date(newBegin.getTime() + newDuration)).getTime()) {
                        conflict[i] = true;
                    }
                }

                // mark minutes covered by virtual positions of this employee
                if (virtuals != null) {
                    for (OrderPosition vop : virtuals) {
                        if (vop.getEmployeeId() != null && vop.getEmployeeId().intValue() == espt.getEmployeeId()) {
                            if (checkTime.getTime() >= vop.getBeginTs().getTime() && checkTime.getTime() < (new Date(vop.getBeginTs().getTime() + vop.getDurationMillis())).getTime()) {
                                conflict[i] = true;
                            }
                        }
                    }
                }

                ConflictEntry xentry = new ConflictEntry();
                xentry.beginTs = checkTime;
                xentry.durationMillis = (long) 60000;
                xentry.employeeId = espt.getEmployeeId();
                List<ConflictEntry> xlist = Arrays.asList(xentry);
                boolean isConflict = false;
                if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                }
                if (!isConflict) {
                    d1[i] = true;
                }
            }

            sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
            i = -1;
            for (long xTime = sbode; xTime <= sbodeplus; xTime = xTime + 60000) {
                i++;
                Date checkTime = new Date(xTime);
                if (tmap.size() == 0) {
                    if (!Utils.isTrue(conflict[i])) {
                        ConflictEntry xentry = new ConflictEntry();
                        xentry.beginTs = checkTime;
                        xentry.durationMillis = espt.getDurationMillis();
                        xentry.employeeId = espt.getEmployeeId();
                        List<ConflictEntry> xlist = Arrays.asList(xentry);
                        boolean isConflict = false;
                        if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        }
                        if (!isConflict) {
                            int delta = (int) (xentry.durationMillis / 60000);
                            boolean ok = true;
                            for (int j = i; j < delta + i; j++) {
                                if (Utils.isTrue(conflict[j])) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (ok) {
                                tmap.put(checkTime, xentry.durationMillis);
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }

            if (tmap.size() == 1) {
                boolean skip = false;
                if (skip == false && newBegin != null && newDuration != null) {
                    Date b = newBegin;
                    Date e = new Date(newBegin.getTime() + newDuration);
                    long d0 = espt.getDurationMillis() / 60000;
                    long d1x = (b.getTime() - espt.getBeginTs().getTime()) / 60000;
                    long d2x = (espt.getEndTs().getTime() - e.getTime()) / 60000;
                    if (d1x >= d0) {
                        skip = false;
                    } else if (d2x >= d0) {
                        skip = false;
                    } else {
                        skip = true;
                    }
                }
                if (skip == false && ((newBegin != null && newDuration != null) || (virtuals != null && virtuals.size() > 0))) {
                    // check width
                    long d0 = espt.getDurationMillis() / 60000;
                    for (int k = 0; k < num; k++) {
                        if (Utils.isTrue(conflict[k])) {
                            d1[k] = false;
                        }
                    }
                    int countTrue = 0;
                    for (int k = 0; k < num; k++) {
                        if (!Utils.isTrue(d1[k])) {
                            countTrue = 0;
                        } else {
                            countTrue++;
                            if (countTrue == d0) {
                                break;
                            }
                        }
                    }
                    if (countTrue != d0) {
                        skip = true;
                    }
                }
                if (!skip) {
                    return tmap;
                }
            }
        }
        return new HashMap<Date, Long>();
    }

    // calc valid SplittPause
    private Map<Date, Long> calcSplittPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration, List<OrderPosition> virtuals) {
        long pdu = espt.getDurationMillis() / 60000;
        if (!Utils.isTrue(espt.getSplittable()) || (pdu % 2) != 0) {
        } else {
            long sbode = espt.getBeginTs().getTime();
            long sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
            if (sbode < sbodeplus) {
                TreeMap<Date, Long> tmap = new TreeMap<Date, Long>();
                sbodeplus = espt.getEndTs().getTime();
                int i = -1;
                int num = (int) ((sbodeplus / 60000) - (sbode / 60000));
                Boolean[] d1 = new Boolean[num];
                Boolean[] conflict = new Boolean[num];
                for (long xTime = sbode; xTime < sbodeplus; xTime = xTime + 60000) {
                    i++;
                    d1[i] = false;
                    conflict[i] = false;
                    Date checkTime = new Date(xTime);

                    // mark minutes covered by the new position
                    if (newBegin != null && newDuration != null) {
                        if (checkTime.getTime() >= newBegin.getTime() && checkTime.getTime() < (new Date(newBegin.getTime() + newDuration)).getTime()) {
                            conflict[i] = true;
                        }
                    }

                    // mark minutes covered by virtual positions of this employee
                    if (virtuals != null) {
                        for (OrderPosition vop : virtuals) {
                            if (vop.getEmployeeId() != null && vop.getEmployeeId().intValue() == espt.getEmployeeId()) {
                                if (checkTime.getTime() >= vop.getBeginTs().getTime() && checkTime.getTime() < (new Date(vop.getBeginTs().getTime() + vop.getDurationMillis())).getTime()) {
                                    conflict[i] = true;
                                }
                            }
                        }
                    }

                    ConflictEntry xentry = new ConflictEntry();
                    xentry.beginTs = checkTime;
                    xentry.durationMillis = (long) 60000;
                    xentry.employeeId = espt.getEmployeeId();
                    List<ConflictEntry> xlist = Arrays.asList(xentry);
                    boolean isConflict = false;
                    if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    }
                    if (!isConflict) {
                        d1[i] = true;
                    }
                }

                sbodeplus = espt.getEndTs().getTime() - (espt.getDurationMillis() / 2);
                i = -1;
                for (long xTime = sbode; xTime <= sbodeplus; xTime = xTime + 60000) {
                    i++;
                    Date checkTime = new Date(xTime);
                    if (tmap.size() == 0) {
                        if (!Utils.isTrue(conflict[i])) {
                            ConflictEntry xentry = new ConflictEntry();
                            xentry.beginTs = checkTime;
                            xentry.durationMillis = espt.getDurationMillis() / 2;
                            xentry.employeeId = espt.getEmployeeId();
                            List<ConflictEntry> xlist = Arrays.asList(xentry);
                            boolean isConflict = false;
                            if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            }
                            if (!isConflict) {
                                int delta = (int) (xentry.durationMillis / 60000);
                                boolean ok = true;
                                for (int j = i; j < delta + i; j++) {
                                    if (Utils.isTrue(conflict[j])) {
                                        ok = false;
                                        break;
                                    }
                                }
                                if (ok) {
                                    tmap.put(checkTime, xentry.durationMillis);
                                }
                            }
                        }
                    } else if (tmap.size() == 1) {
                        if (!Utils.isTrue(conflict[i])) {
                            Date saveBegin = tmap.firstKey();
                            Long saveDuration = tmap.get(saveBegin);
                            if (saveBegin != null && saveDuration != null && checkTime.getTime() >= saveBegin.getTime() && checkTime.getTime() < (new Date(saveBegin.getTime() + saveDuration)).getTime()) {
                            } else {
                                ConflictEntry xentry = new ConflictEntry();
                                xentry.beginTs = checkTime;
                                xentry.durationMillis = espt.getDurationMillis() / 2;
                                xentry.employeeId = espt.getEmployeeId();
                                List<ConflictEntry> xlist = Arrays.asList(xentry);
                                boolean isConflict = false;
                                if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                }
                                if (!isConflict) {
                                    int delta = (int) (xentry.durationMillis / 60000);
                                    boolean ok = true;
                                    for (int j = i; j < delta + i; j++) {
                                        if (Utils.isTrue(conflict[j])) {
                                            ok = false;
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        Date saveBegin1 = checkTime;
                                        tmap.put(saveBegin1, xentry.durationMillis);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }

                if (tmap.size() == 2) {
                    boolean skip = false;
                    if (skip == false && newBegin != null && newDuration != null) {
                        Date b = newBegin;
                        Date e = new Date(newBegin.getTime() + newDuration);
                        long d0 = espt.getDurationMillis() / 60000 / 2;
                        long d1x = (b.getTime() - espt.getBeginTs().getTime()) / 60000;
                        long d2x = (espt.getEndTs().getTime() - e.getTime()) / 60000;
                        if (d1x >= d0) {
                            skip = false;
                        } else if (d2x >= d0) {
                            skip = false;
                        } else {
                            skip = true;
                        }
                    }
                    if (skip == false && ((newBegin != null && newDuration != null) || (virtuals != null && virtuals.size() > 0))) {
                        // check width
                        long d0 = espt.getDurationMillis() / 60000 / 2;
                        for (int k = 0; k < num; k++) {
                            if (Utils.isTrue(conflict[k])) {
                                d1[k] = false;
                            }
                        }
                        int countTrue = 0;
                        int countgTrue = 0;
                        for (int k = 0; k < num; k++) {
                            if (!Utils.isTrue(d1[k])) {
                                countTrue = 0;
                            } else {
                                countTrue++;
                                if (countTrue == d0) {
                                    if (countgTrue != 0) {
                                        break;
                                    }
                                    countgTrue++;
                                    countTrue = 0;
                                }
                            }
                        }
                        if (countgTrue == 0) {
                            skip = true;
                        } else if (countTrue != d0) {
                            skip = true;
                        }
                    }
                    if (!skip) {
                        return tmap;
                    }
                }
            }
        }
        return new HashMap<Date, Long>();
    }

}
