package net.mibetix.crs.schedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemOnlineGroupRule;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.Order;

/**
 * Holds the schedule's rows in memory, each map keyed by the row's getKey(). LinkedHashMap keeps
 * insertion order, so iteration follows the order in which rows were added or re-added.
 */
public class Schedule {

  private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();
  private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();
  private LinkedHashMap<String, CustomerPolicyMarketing> customerPolicyMarketings = new LinkedHashMap<String, CustomerPolicyMarketing>();
  private LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
  private LinkedHashMap<String, ItemOnlineGroup> itemOnlineGroups = new LinkedHashMap<String, ItemOnlineGroup>();
  private LinkedHashMap<String, ItemOnlineGroupRule> itemOnlineGroupRules = new LinkedHashMap<String, ItemOnlineGroupRule>();
  private LinkedHashMap<String, ItemOnlineRule> itemOnlineRules = new LinkedHashMap<String, ItemOnlineRule>();
  private LinkedHashMap<String, ItemEmployeeTypeGroup> itemEmployeeTypeGroups = new LinkedHashMap<String, ItemEmployeeTypeGroup>();
  private Integer clientNo;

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

  /**
   * Remove must run before add. If both rows have the same key, the reverse order would delete the
   * row just stored. Because the entry is removed and put back, an updated row moves to the end of
   * the iteration order.
   */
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
   * Only the key of itemKey is used for the lookup. If no row has that key, nothing happens.
   */
  public void modifyItem(CacheTable ct, Item itemKey, HashMap<String, Object> setList,
      HashSet<String> unsetList) {
    Item row = this.items.get(itemKey.getKey());
    if (row != null) {
      try {
          // The cached row is swapped only after ct.modify returns. If it throws, the exception is
          // printed and the old row stays in the map.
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
   * Each order is wrapped in a new ScheduleOrder. An order with an existing key replaces the
   * earlier wrapper.
   */
  public void addOrder(Order order) {
    ScheduleOrder scheduleOrder = new ScheduleOrder(this, order);
    scheduleOrders.put(scheduleOrder.getOrder().getKey(), scheduleOrder);
  }

  public void removeOrder(Order order) {
    scheduleOrders.remove(order.getKey());
  }

  /**
   * The existing wrapper is reused so that it keeps its state and only its order changes. If no
   * wrapper exists under the old key, the new order is added instead.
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
   * An employee with an existing key replaces the earlier ScheduleEmployee.
   */
  public void addEmployee(Employee employee) {
    ScheduleEmployee scheduleEmployee = new ScheduleEmployee(this, employee);
    scheduleEmployees.put(scheduleEmployee.getKey(), scheduleEmployee);
  }

  public void removeEmployee(Employee employee) {
    scheduleEmployees.remove(employee.getKey());
  }

  /**
   * The ScheduleEmployee found under the old key is kept, and only its employee is replaced.
   */
  public void updateEmployee(Employee oldEmployee, Employee employee) {
    ScheduleEmployee scheduleEmployee = scheduleEmployees.get(oldEmployee.getKey());
    scheduleEmployee.setEmployee(employee);
  }

  private SimpleDateFormat sdfLog = new SimpleDateFormat("HH:mm:ss.SSS");

  @SuppressWarnings("rawtypes")
  public boolean modify(Cache cache, Transaction t) {
    System.err.println(sdfLog.format(new Date()) + " " + clientNo + " " + (t == null ? " ???" : t.getClass().getName()));
    boolean x = xmodify(cache, t);
    return x;
  }

}
