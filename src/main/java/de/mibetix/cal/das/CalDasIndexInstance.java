/*
 * Keeps an in-memory index of calendar rows, keyed by saloon, by employee and by employee-saloon
 * pair, and passes each change on to abstract notify hooks that subclasses implement. populate
 * walks the cache table by table and feeds each row to the matching add method with notification
 * off. The table order makes sure saloon entries, employee entries and the order-to-saloon map
 * exist before the rows that look them up. modify then dispatches each incoming transaction by
 * type: deletes go to remove, inserts to add, most updates to a silent remove and add followed by
 * one notifyUpdate, and bulk transactions recurse over their children. Every index map is read and
 * written only while holding the monitor of the single CalIndex object, and the notify hooks are
 * called after that lock is released.
 */
package de.mibetix.cal.das;

import de.mibetix.caldas.index.CalEmployeeIndex;
import de.mibetix.caldas.index.CalEmployeeSaloonIndex;
import de.mibetix.caldas.index.CalSaloonIndex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TModify;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.views.TBulkOrder;
import net.mibetix.crs.views.THandleWaitinglistEntry;
import net.mibetix.crs.views.TStoreCustomerDataProtection;

/**
 * Subclasses supply the delivery of change events through the notify hooks and
 * handleCacheCustomer. The add, remove and update methods here only maintain the index and then
 * decide, from their notify flag, whether to call a hook.
 */
public abstract class CalDasIndexInstance extends CalDasInstance {

   /**
    * All connection settings go to CalDasInstance unchanged, and the index stays empty until
    * populate runs.
    */
   public CalDasIndexInstance(CalDasServlet servlet, String url, String user, String password, String computer, Integer clientId, final ICrsClientConnectionListener crsClientConnectorListener) {
      super(servlet, url, user, password, computer, clientId, crsClientConnectorListener);
   }

   /**
    * Set by populate to the cache whose rows were indexed; it is null before that, so
    * getCacheTable and the row helpers depend on populate having been called.
    */
   protected Cache cache = null;
   /**
    * Set to true only on the last line of populate, after every table has been indexed.
    */
   protected boolean ready = false;

   /**
    * This shared index is the lock for every index access in the class, including the
    * employeeToSaloon map that sits outside it.
    */
   protected final CalIndex calIndex = new CalIndex();

   /**
    * Holds only maps and has no methods. A caller must synchronize on the instance before reading
    * or changing any of them.
    */
   protected static class CalIndex {

      /**
       * Maps a customer id to the row key of its customer row; add(Customer) overwrites the entry
       * when the same id is added again.
       */
      protected final HashMap<Integer, String> customerKeys = new HashMap<Integer, String>();

      /**
       * Keyed by customer id, so each customer has at most one data-protection key, and a later
       * add for the same customer replaces the earlier one.
       */
      protected final HashMap<Integer, String> customerPolicyDataProtectionKeys = new HashMap<Integer, String>();

      protected final HashMap<Integer, String> saloonKeys = new HashMap<Integer, String>();

      protected final HashMap<Integer, String> employeeKeys = new HashMap<Integer, String>();

      /**
       * Remembers the saloon of each order. Order positions carry only an order id, so
       * add(OrderPosition) reads their saloon from here, which means the order must be added
       * first.
       */
      private final HashMap<Integer, Integer> saloonNoByOrderId = new HashMap<Integer, Integer>();

      /**
       * Employee of each order position as recorded when it was added. remove reads the employee
       * from here rather than from the row passed in, so an update that moves the position to
       * another employee still clears the old cell.
       */
      private final HashMap<Integer, Integer> employeeIdByOrderPositionId = new HashMap<Integer, Integer>();

      /**
       * Item number recorded per order position; it is only handed back to notifyRemove when the
       * position goes away.
       */
      private final HashMap<Integer, Integer> itemNoByOrderPositionId = new HashMap<Integer, Integer>();

      /**
       * One per-saloon index per saloon number, created by add(Saloon); it holds rules, holidays,
       * notes and order positions.
       */
      protected final HashMap<Integer, CalSaloonIndex> calSaloonIndex = new HashMap<Integer, CalSaloonIndex>();

      /**
       * One per-employee index per employee id, created by add(Employee); it holds the employee's
       * out-of-service times.
       */
      protected final HashMap<Integer, CalEmployeeIndex> calEmployeeIndex = new HashMap<Integer, CalEmployeeIndex>();

      /**
       * Grid of employee id, then saloon number, then cell. add(Employee) and add(Saloon) each
       * create the cells missing on the other side, so the grid stays complete whatever order they
       * arrive in; with 2 employees and 3 saloons there are 6 cells.
       */
      protected final HashMap<Integer, HashMap<Integer, CalEmployeeSaloonIndex>> calEmployeeSaloonIndex = new HashMap<Integer, HashMap<Integer, CalEmployeeSaloonIndex>>();
   }

   /**
    * Only records the key; populate calls this with notify false so that loading fires no hooks.
    */
   public void add(Customer customer, boolean notify) {
      synchronized (calIndex) {
         calIndex.customerKeys.put(customer.getCustomerId(), customer.getKey());
      }
      if (notify) {
         notifyAdd(customer);
      }
   }

   public void add(CustomerPolicyDataProtection customerPolicyDataProtection, boolean notify) {
      synchronized (calIndex) {
         calIndex.customerPolicyDataProtectionKeys.put(customerPolicyDataProtection.getCustomerId(), customerPolicyDataProtection.getKey());
      }
      if (notify) {
         notifyAdd(customerPolicyDataProtection);
      }
   }

   /**
    * Creates the employee's key entry, a fresh per-employee index and one empty cell per known
    * saloon. Adding an id that already exists replaces its index and cells with empty ones.
    */
   public void add(Employee employee, boolean notify) {

      Integer employeeId = employee.getEmployeeId();

      synchronized (calIndex) {
         calIndex.employeeKeys.put(employeeId, employee.getKey());
         calIndex.calEmployeeIndex.put(employeeId, new CalEmployeeIndex(employeeId));
         calIndex.calEmployeeSaloonIndex.put(employeeId, new HashMap<Integer, CalEmployeeSaloonIndex>());
         // Covers the saloons indexed so far; a saloon added later creates its own cell for this
         // employee in add(Saloon).
         for (Integer saloonNo : calIndex.calSaloonIndex.keySet()) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).put(saloonNo, new CalEmployeeSaloonIndex(employeeId, saloonNo));
         }
      }

      if (notify) {
         notifyAdd(employee);
      }

   }

   /**
    * Drops the employee's cells, then its per-employee index and key. The inner map for this id is
    * dereferenced directly, so the employee must have been added before.
    */
   public void remove(Employee employee, boolean notify) {

      Integer employeeId = employee.getEmployeeId();

      synchronized (calIndex) {
         for (Integer saloonNo : calIndex.calSaloonIndex.keySet()) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).remove(saloonNo);
         }
         calIndex.calEmployeeSaloonIndex.remove(employeeId);
         calIndex.calEmployeeIndex.remove(employeeId);
         calIndex.employeeKeys.remove(employeeId);
      }

      if (notify) {
         notifyRemove(employee);
      }
   }

   /**
    * Replaces the employee's whole row of cells with new empty cells, one per known saloon. Any
    * keys the old cells held are gone after this call, while the key entry and the per-employee
    * index are left as they were.
    */
   public void update(Employee employee, boolean notify) {

      Integer employeeId = employee.getEmployeeId();

      synchronized (calIndex) {
         calIndex.calEmployeeSaloonIndex.put(employeeId, new HashMap<Integer, CalEmployeeSaloonIndex>());
         for (Integer saloonNo : calIndex.calSaloonIndex.keySet()) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).put(saloonNo, new CalEmployeeSaloonIndex(employeeId, saloonNo));
         }
      }

      if (notify) {
         notifyUpdate(employee);
      }

   }

   /**
    * Out-of-service times go into the employee's own index, not into a saloon cell, together with
    * their from and to timestamps. The employee must already be indexed, because the lookup result
    * is used without a check.
    */
   public void add(EmployeeOutOfServiceTime employeeOutOfServiceTime, boolean notify) {
      Integer employeeId = employeeOutOfServiceTime.getEmployeeId();
      synchronized (calIndex) {
         calIndex.calEmployeeIndex.get(employeeId).addEmployeeOutOfServiceTimeKey(employeeOutOfServiceTime.getKey(), employeeOutOfServiceTime.getFromTs(),
               employeeOutOfServiceTime.getToTs());
      }
      if (notify) {
         notifyAdd(employeeOutOfServiceTime);
      }
   }

   /**
    * Removal works by row key only, so the timestamps of the row passed in play no part.
    */
   public void remove(EmployeeOutOfServiceTime employeeOutOfServiceTime, boolean notify) {
      Integer employeeId = employeeOutOfServiceTime.getEmployeeId();
      synchronized (calIndex) {
         calIndex.calEmployeeIndex.get(employeeId).removeEmployeeOutOfServiceTimeKey(employeeOutOfServiceTime.getKey());
      }
      if (notify) {
         notifyRemove(employeeOutOfServiceTime);
      }
   }

   /**
    * Mirrors add(Employee): a new saloon index, then one cell for every known employee. Re-adding
    * an existing saloon number replaces its index and its cells with empty ones.
    */
   public void add(Saloon saloon, boolean notify) {

      Integer saloonNo = saloon.getSaloonNo();

      synchronized (calIndex) {
         calIndex.saloonKeys.put(saloonNo, saloon.getKey());
         calIndex.calSaloonIndex.put(saloonNo, new CalSaloonIndex(saloonNo));
         // calEmployeeSaloonIndex has an inner map for every key of calEmployeeIndex, because
         // add(Employee) fills both maps in the same locked block.
         for (Integer employeeId : calIndex.calEmployeeIndex.keySet()) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).put(saloonNo, new CalEmployeeSaloonIndex(employeeId, saloonNo));
         }
      }

      if (notify) {
         notifyAdd(saloon);
      }
   }

   /**
    * Clears the saloon's column from every employee's row before dropping the saloon index and
    * key, so no cell is left pointing at a saloon that no longer exists.
    */
   public void remove(Saloon saloon, boolean notify) {

      Integer saloonNo = saloon.getSaloonNo();

      synchronized (calIndex) {
         for (Integer employeeId : calIndex.calEmployeeIndex.keySet()) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).remove(saloonNo);
         }
         calIndex.calSaloonIndex.remove(saloonNo);
         calIndex.saloonKeys.remove(saloonNo);
      }

      if (notify) {
         notifyRemove(saloon);
      }

   }

   /**
    * Filed with its from and to dates. Like every saloon child row, it needs the saloon to be
    * indexed first, because the lookup result is used without a check.
    */
   public void add(SaloonRule saloonRule, boolean notify) {
      Integer saloonNo = saloonRule.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calSaloonIndex.get(saloonNo).addSaloonRuleKey(saloonRule.getKey(), saloonRule.getFromDate(), saloonRule.getToDate());
      }
      if (notify) {
         notifyAdd(saloonRule);
      }
   }

   /**
    * Removal is by key, which lets modify use this both for deletes and as the first half of an
    * update.
    */
   public void remove(SaloonRule saloonRule, boolean notify) {
      Integer saloonNo = saloonRule.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calSaloonIndex.get(saloonNo).removeSaloonRuleKey(saloonRule.getKey());
      }
      if (notify) {
         notifyRemove(saloonRule);
      }
   }

   public void add(SaloonHolyday saloonHolyday, boolean notify) {
      Integer saloonNo = saloonHolyday.getSaloonNo();
      synchronized (calIndex) {
         // A holiday is filed under its single date.
         calIndex.calSaloonIndex.get(saloonNo).addSaloonHolydayKey(saloonHolyday.getKey(), saloonHolyday.getHolydayDate());
      }
      if (notify) {
         notifyAdd(saloonHolyday);
      }
   }

   public void remove(SaloonHolyday saloonHolyday, boolean notify) {
      Integer saloonNo = saloonHolyday.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calSaloonIndex.get(saloonNo).removeSaloonHolydayKey(saloonHolyday.getKey());
      }
      if (notify) {
         notifyRemove(saloonHolyday);
      }
   }

   public void add(SaloonNote saloonNote, boolean notify) {
      Integer saloonNo = saloonNote.getSaloonNo();
      synchronized (calIndex) {
         // A note is filed under its begin timestamp.
         calIndex.calSaloonIndex.get(saloonNo).addSaloonNoteKey(saloonNote.getKey(), saloonNote.getBeginTs());
      }
      if (notify) {
         notifyAdd(saloonNote);
      }
   }

   public void remove(SaloonNote saloonNote, boolean notify) {
      Integer saloonNo = saloonNote.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calSaloonIndex.get(saloonNo).removeSaloonNoteKey(saloonNote.getKey());
      }
      if (notify) {
         notifyRemove(saloonNote);
      }
   }

   /**
    * Called by add(Order) with the order's client number and customer id before the order is
    * indexed; what happens to the customer is left to the subclass.
    */
   protected abstract void handleCacheCustomer(Integer clientNo, Integer customerId);

   public void add(Order order, boolean notify) {

      Integer saloonNo = order.getSaloonNo();
      Integer orderId = order.getOrderId();

      // Runs outside the index lock, so other threads can keep using the index while the subclass
      // works.
      handleCacheCustomer(order.getClientNo(), order.getCustomerId());

      synchronized (calIndex) {
         // Later adds of this order's positions look up the saloon here.
         calIndex.saloonNoByOrderId.put(orderId, saloonNo);
      }

      if (notify) {
         notifyAdd(order);
      }

   }

   /**
    * The saloon comes from the index, not from the row, and is null if the order was never added;
    * it reaches notifyRemove unchanged. remove(OrderPosition) reads the saloon from this map, so
    * positions must be removed before their order if their keys are to leave the indexes.
    */
   public void remove(Order order, boolean notify) {

      Integer orderId = order.getOrderId();
      Integer saloonNo;

      synchronized (calIndex) {
         saloonNo = calIndex.saloonNoByOrderId.remove(orderId);
      }

      if (notify) {
         notifyRemove(order, saloonNo);
      }
   }

   /**
    * The same key, begin time and duration go to both the saloon index and the employee-saloon
    * cell. For example, order 7 in saloon 3 with position 12 for employee 5 is filed in
    * calSaloonIndex[3] and cell [5][3], and the maps record 12 to 5 and 12 to its item number.
    */
   public void add(OrderPosition orderPosition, boolean notify) {

      Integer itemNo = orderPosition.getItemNo();
      Integer employeeId = orderPosition.getEmployeeId();
      Integer orderId = orderPosition.getOrderId();
      Integer orderPositionId = orderPosition.getOrderPositionId();

      synchronized (calIndex) {
         // Needs the order to have been added already; populate loads orders before positions for
         // this reason.
         Integer saloonNo = calIndex.saloonNoByOrderId.get(orderId);

         calIndex.calSaloonIndex.get(saloonNo).addOrderPositionKey(orderPosition.getKey(), orderPosition.getBeginTs(), orderPosition.getDurationMillis());

         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addOrderPositionKey(orderPosition.getKey(), orderPosition.getBeginTs(),
               orderPosition.getDurationMillis());

         calIndex.employeeIdByOrderPositionId.put(orderPositionId, employeeId);

         calIndex.itemNoByOrderPositionId.put(orderPositionId, itemNo);
      }

      if (notify) {
         notifyAdd(orderPosition);
      }

   }

   public void remove(OrderPosition orderPosition, boolean notify) {

      Integer orderId = orderPosition.getOrderId();
      Integer orderPositionId = orderPosition.getOrderPositionId();
      Integer saloonNo;
      Integer employeeId;
      Integer itemNo;

      synchronized (calIndex) {
         // Uses get rather than remove because the order's other positions still need the mapping.
         saloonNo = calIndex.saloonNoByOrderId.get(orderId);
         employeeId = calIndex.employeeIdByOrderPositionId.remove(orderPositionId);
         itemNo = calIndex.itemNoByOrderPositionId.remove(orderPositionId);
         // Index keys are removed only when all three values were found. A position that was never
         // indexed still produces a notifyRemove, with null for each value that was missing.
         if (saloonNo != null && employeeId != null && itemNo != null) {
            calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeOrderPositionKey(orderPosition.getKey());
            calIndex.calSaloonIndex.get(saloonNo).removeOrderPositionKey(orderPosition.getKey());
         }
      }

      if (notify) {
         notifyRemove(orderPosition, saloonNo, employeeId, itemNo);
      }

   }

   /**
    * Maps each SaloonEmployee row key to the saloon it was filed under, and is guarded by the
    * calIndex lock even though it is not part of CalIndex. remove reads the saloon from here, so
    * an update that moves the assignment to another saloon still clears the old cell.
    */
   HashMap<String, Integer> employeeToSaloon = new HashMap<String, Integer>();

   public void add(SaloonEmployee saloonEmployee, boolean notify) {

      Integer employeeId = saloonEmployee.getEmployeeId();
      Integer saloonNo = saloonEmployee.getSaloonNo();

      synchronized (calIndex) {

         // Stores the assignment with its begin and end dates in the cell for this employee and
         // saloon.
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addSaloonEmployeeKey(saloonEmployee.getKey(), saloonEmployee.getBeginDate(),
               saloonEmployee.getEndDate());

         employeeToSaloon.put(saloonEmployee.getKey(), saloonNo);

      }

      if (notify) {
         notifyAdd(saloonEmployee);
      }

   }

   /**
    * Precondition: the key must have been added. Otherwise saloonNo is null, the cell lookup
    * returns null and the call throws.
    */
   public void remove(SaloonEmployee saloonEmployee, boolean notify) {

      Integer employeeId = saloonEmployee.getEmployeeId();
      Integer saloonNo;

      synchronized (calIndex) {
         saloonNo = employeeToSaloon.remove(saloonEmployee.getKey());
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeSaloonEmployeeKey(saloonEmployee.getKey());
      }

      if (notify) {
         notifyRemove(saloonEmployee);
      }

   }

   public void add(EmployeeSaloonPauseTime employeeSaloonPauseTime, boolean notify) {

      Integer employeeId = employeeSaloonPauseTime.getEmployeeId();
      Integer saloonNo = employeeSaloonPauseTime.getSaloonNo();

      synchronized (calIndex) {

         // Pause times are filed with their begin timestamp and duration in milliseconds.
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addEmployeeSaloonPauseTimeKey(employeeSaloonPauseTime.getKey(),
               employeeSaloonPauseTime.getBeginTs(), employeeSaloonPauseTime.getDurationMillis());

      }

      if (notify) {
         notifyAdd(employeeSaloonPauseTime);
      }

   }

   /**
    * Unlike SaloonEmployee, the cell is chosen from the employee and saloon of the row passed in,
    * not from a stored mapping.
    */
   public void remove(EmployeeSaloonPauseTime employeeSaloonPauseTime, boolean notify) {

      Integer employeeId = employeeSaloonPauseTime.getEmployeeId();
      Integer saloonNo = employeeSaloonPauseTime.getSaloonNo();

      synchronized (calIndex) {

         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeEmployeeSaloonPauseTimeKey(employeeSaloonPauseTime.getKey());

      }

      if (notify) {
         notifyRemove(employeeSaloonPauseTime);
      }

   }

   public void add(EmployeeSaloonServiceTime employeeSaloonServiceTime, boolean notify) {

      Integer employeeId = employeeSaloonServiceTime.getEmployeeId();
      Integer saloonNo = employeeSaloonServiceTime.getSaloonNo();
      Integer day = employeeSaloonServiceTime.getDay();

      synchronized (calIndex) {
         // Service times are filed under the day value carried by the row.
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addEmployeeSaloonServiceTimeKey(employeeSaloonServiceTime.getKey(), day);
      }

      if (notify) {
         notifyAdd(employeeSaloonServiceTime);
      }

   }

   public void remove(EmployeeSaloonServiceTime employeeSaloonServiceTime, boolean notify) {

      Integer employeeId = employeeSaloonServiceTime.getEmployeeId();
      Integer saloonNo = employeeSaloonServiceTime.getSaloonNo();

      synchronized (calIndex) {
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeEmployeeSaloonServiceTimeKey(employeeSaloonServiceTime.getKey());
      }

      if (notify) {
         notifyRemove(employeeSaloonServiceTime);
      }

   }

   public void add(EmployeeSaloonRule employeeSaloonRule, boolean notify) {
      Integer employeeId = employeeSaloonRule.getEmployeeId();
      Integer saloonNo = employeeSaloonRule.getSaloonNo();
      synchronized (calIndex) {
         // Employee-saloon rules are filed with their from and to dates.
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addEmployeeSaloonRuleKey(employeeSaloonRule.getKey(), employeeSaloonRule.getFromDate(),
               employeeSaloonRule.getToDate());
      }
      if (notify) {
         notifyAdd(employeeSaloonRule);
      }
   }

   public void remove(EmployeeSaloonRule employeeSaloonRule, boolean notify) {
      Integer employeeId = employeeSaloonRule.getEmployeeId();
      Integer saloonNo = employeeSaloonRule.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeEmployeeSaloonRuleKey(employeeSaloonRule.getKey());
      }
      if (notify) {
         notifyRemove(employeeSaloonRule);
      }
   }

   public void add(EmployeeSaloonNote employeeSaloonNote, boolean notify) {
      Integer employeeId = employeeSaloonNote.getEmployeeId();
      Integer saloonNo = employeeSaloonNote.getSaloonNo();
      synchronized (calIndex) {
         // Employee-saloon notes are filed under their begin timestamp.
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).addEmployeeSaloonNoteKey(employeeSaloonNote.getKey(), employeeSaloonNote.getBeginTs());
      }
      if (notify) {
         notifyAdd(employeeSaloonNote);
      }
   }

   public void remove(EmployeeSaloonNote employeeSaloonNote, boolean notify) {
      Integer employeeId = employeeSaloonNote.getEmployeeId();
      Integer saloonNo = employeeSaloonNote.getSaloonNo();
      synchronized (calIndex) {
         calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).removeEmployeeSaloonNoteKey(employeeSaloonNote.getKey());
      }
      if (notify) {
         notifyRemove(employeeSaloonNote);
      }
   }

   /**
    * WorkDayEmployeeRecord rows have no index entry, so these three methods only forward to the
    * hooks when notify is true.
    */
   public void remove(WorkDayEmployeeRecord record, boolean notify) {
      if (notify) {
         notifyRemove(record);
      }
   }

   public void update(WorkDayEmployeeRecord record, boolean notify) {
      if (notify) {
         notifyUpdate(record);
      }
   }

   public void add(WorkDayEmployeeRecord record, boolean notify) {
      if (notify) {
         notifyAdd(record);
      }
   }

   /**
    * Removing or updating a customer, and updating its data-protection row, leaves the key maps
    * untouched and only forwards to the hooks.
    */
   public void remove(Customer customer, boolean notify) {
      if (notify) {
         notifyRemove(customer);
      }
   }

   public void update(Customer customer, boolean notify) {
      if (notify) {
         notifyUpdate(customer);
      }
   }

   public void update(CustomerPolicyDataProtection customerPolicyDataProtection, boolean notify) {
      if (notify) {
         notifyUpdate(customerPolicyDataProtection);
      }
   }

   /**
    * Each hook is called after the index has been changed and outside the lock.
    */
   protected abstract void notifyUpdate(WorkDayEmployeeRecord record);

   protected abstract void notifyRemove(WorkDayEmployeeRecord record);

   protected abstract void notifyAdd(WorkDayEmployeeRecord record);

   protected abstract void notifyUpdate(Customer customer);

   protected abstract void notifyUpdate(CustomerPolicyDataProtection customerPolicyDataProtection);

   protected abstract void notifyAdd(CustomerPolicyDataProtection customerPolicyDataProtection);

   protected abstract void notifyRemove(Customer customer);

   protected abstract void notifyAdd(Customer customer);

   protected abstract void notifyAdd(SaloonRule saloonRule);

   protected abstract void notifyRemove(SaloonRule saloonRule);

   protected abstract void notifyAdd(SaloonHolyday saloonHolyday);

   protected abstract void notifyRemove(SaloonHolyday saloonHolyday);

   protected abstract void notifyAdd(SaloonNote saloonNote);

   protected abstract void notifyRemove(SaloonNote saloonNote);

   protected abstract void notifyAdd(EmployeeSaloonNote employeeSaloonNote);

   protected abstract void notifyRemove(EmployeeSaloonNote employeeSaloonNote);

   protected abstract void notifyAdd(EmployeeSaloonRule employeeSaloonRule);

   protected abstract void notifyRemove(EmployeeSaloonRule employeeSaloonRule);

   protected abstract void notifyAdd(SaloonEmployee saloonEmployee);

   protected abstract void notifyRemove(SaloonEmployee saloonEmployee);

   protected abstract void notifyAdd(EmployeeSaloonServiceTime employeeSaloonServiceTime);

   protected abstract void notifyRemove(EmployeeSaloonServiceTime employeeSaloonServiceTime);

   protected abstract void notifyAdd(EmployeeSaloonPauseTime employeeSaloonPauseTime);

   protected abstract void notifyRemove(EmployeeSaloonPauseTime employeeSaloonPauseTime);

   protected abstract void notifyAdd(EmployeeOutOfServiceTime employeeOutOfServiceTime);

   protected abstract void notifyRemove(EmployeeOutOfServiceTime employeeOutOfServiceTime);

   protected abstract void notifyAdd(OrderPosition orderPosition);

   /**
    * Receives the saloon, employee and item number taken from the index, not from the row; any of
    * them may be null.
    */
   protected abstract void notifyRemove(OrderPosition orderPosition, Integer saloonNo, Integer employeeId, Integer itemNo);

   protected abstract void notifyAdd(Order order);

   protected abstract void notifyRemove(Order order, Integer saloonNo);

   protected abstract void notifyAdd(Employee employee);

   protected abstract void notifyRemove(Employee employee);

   protected abstract void notifyAdd(Saloon saloon);

   protected abstract void notifyRemove(Saloon saloon);

   /**
    * The update hooks are what modify calls after re-indexing a changed row silently, so listeners
    * see one update rather than a remove and an add.
    */
   protected abstract void notifyUpdate(SaloonHolyday saloonHolyday);

   protected abstract void notifyUpdate(SaloonNote saloonNote);

   protected abstract void notifyUpdate(Employee employee);

   protected abstract void notifyUpdate(SaloonEmployee saloonEmployee);

   protected abstract void notifyUpdate(EmployeeSaloonServiceTime employeeSaloonServiceTime);

   protected abstract void notifyUpdate(EmployeeSaloonRule employeeSaloonRule);

   protected abstract void notifyUpdate(EmployeeSaloonNote employeeSaloonNote);

   protected abstract void notifyUpdate(EmployeeSaloonPauseTime employeeSaloonPauseTime);

   protected abstract void notifyUpdate(EmployeeOutOfServiceTime employeeOutOfServiceTime);

   protected abstract void notifyUpdate(Order order);

   protected abstract void notifyUpdate(OrderPosition orderPosition);

   protected abstract void notifyUpdate(Saloon saloon);

   protected abstract void notifyUpdate(SaloonRule saloonRule);

   /**
    * Receives the waiting-list order ids carried by a THandleWaitinglistEntry transaction.
    */
   protected abstract void notifyHandleWaitinglistEntries(Vector<Integer> waitingListOrderIds);

   /**
    * Finds the cache table by the row's class name, the same naming populate uses, and replaces
    * the entry under the row's key; LinkedHashMap.replace leaves the table unchanged when the key
    * is absent. A TransactException is printed and not rethrown.
    */
   private void updateRow(TRow trow) {
      try {
         LinkedHashMap<String, TRow> rows = cache.getRows(trow.getClass().getName());
         rows.replace(trow.getKey(), trow);
      } catch (TransactException e) {
         e.printStackTrace();
      }
   }

   /**
    * Removes the row by key from the table named after its class; exceptions are printed and not
    * rethrown.
    */
   private void deleteRow(TRow trow) {
      try {
         LinkedHashMap<String, TRow> rows = cache.getRows(trow.getClass().getName());
         rows.remove(trow.getKey());
      } catch (TransactException e) {
         e.printStackTrace();
      }
   }

   /**
    * put inserts a new row or overwrites an existing one; in a LinkedHashMap an overwrite keeps
    * the entry's original position.
    */
   private void addRow(TRow trow) {
      try {
         LinkedHashMap<String, TRow> rows = cache.getRows(trow.getClass().getName());
         rows.put(trow.getKey(), trow);
      } catch (TransactException e) {
         e.printStackTrace();
      }
   }

   /**
    * Delegates to the cache stored by populate.
    */
   public CacheTable getCacheTable(String name) throws TransactException {
      return this.cache.getCacheTable(name);
   }

   /**
    * Loads customers first, then employees and saloons so that every cell exists, then saloon
    * children, orders before positions, and finally the employee and employee-saloon rows that
    * need the cells. Notify is false throughout, so no hook fires during loading.
    */
   @Override
   public void populate(Cache cache) throws TransactException {

      // Stored before any row is indexed, so the field is already set even if a later getRows call
      // throws.
      this.cache = cache;

      LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
      for (String key : rows.keySet()) {
         Customer customer = (Customer) rows.get(key);
         add(customer, false);
      }

      rows = cache.getRows(CustomerPolicyDataProtection.class.getName());
      for (String key : rows.keySet()) {
         CustomerPolicyDataProtection customerPolicyDataProtection = (CustomerPolicyDataProtection) rows.get(key);
         add(customerPolicyDataProtection, false);
      }

      rows = cache.getRows(Employee.class.getName());
      for (String key : rows.keySet()) {
         Employee employee = (Employee) rows.get(key);
         add(employee, false);
      }

      rows = cache.getRows(Saloon.class.getName());
      for (String key : rows.keySet()) {
         Saloon saloon = (Saloon) rows.get(key);
         add(saloon, false);
      }

      rows = cache.getRows(SaloonRule.class.getName());
      for (String key : rows.keySet()) {
         SaloonRule saloonRule = (SaloonRule) rows.get(key);
         add(saloonRule, false);
      }

      rows = cache.getRows(SaloonNote.class.getName());
      for (String key : rows.keySet()) {
         SaloonNote saloonNote = (SaloonNote) rows.get(key);
         add(saloonNote, false);
      }

      rows = cache.getRows(SaloonHolyday.class.getName());
      for (String key : rows.keySet()) {
         SaloonHolyday saloonHoliday = (SaloonHolyday) rows.get(key);
         add(saloonHoliday, false);
      }

      // Orders must come before order positions because add(OrderPosition) reads
      // saloonNoByOrderId.
      rows = cache.getRows(Order.class.getName());
      for (String key : rows.keySet()) {
         Order order = (Order) rows.get(key);
         add(order, false);
      }

      rows = cache.getRows(OrderPosition.class.getName());
      for (String key : rows.keySet()) {
         OrderPosition orderPosition = (OrderPosition) rows.get(key);
         add(orderPosition, false);
      }

      // From here on, each row goes into a per-employee index or an employee-saloon cell, all of
      // which were created by the employee and saloon loops above.
      rows = cache.getRows(EmployeeOutOfServiceTime.class.getName());
      for (String key : rows.keySet()) {
         EmployeeOutOfServiceTime employeeOutOfServiceTime = (EmployeeOutOfServiceTime) rows.get(key);
         add(employeeOutOfServiceTime, false);
      }

      rows = cache.getRows(EmployeeSaloonRule.class.getName());
      for (String key : rows.keySet()) {
         EmployeeSaloonRule employeeSaloonRule = (EmployeeSaloonRule) rows.get(key);
         add(employeeSaloonRule, false);
      }

      rows = cache.getRows(SaloonEmployee.class.getName());
      for (String key : rows.keySet()) {
         SaloonEmployee saloonEmployee = (SaloonEmployee) rows.get(key);
         add(saloonEmployee, false);
      }

      rows = cache.getRows(EmployeeSaloonPauseTime.class.getName());
      for (String key : rows.keySet()) {
         EmployeeSaloonPauseTime employeeSaloonPauseTime = (EmployeeSaloonPauseTime) rows.get(key);
         add(employeeSaloonPauseTime, false);
      }

      rows = cache.getRows(EmployeeSaloonNote.class.getName());
      for (String key : rows.keySet()) {
         EmployeeSaloonNote employeeSaloonNote = (EmployeeSaloonNote) rows.get(key);
         add(employeeSaloonNote, false);
      }

      rows = cache.getRows(EmployeeSaloonServiceTime.class.getName());
      for (String key : rows.keySet()) {
         EmployeeSaloonServiceTime employeeSaloonServiceTime = (EmployeeSaloonServiceTime) rows.get(key);
         add(employeeSaloonServiceTime, false);
      }

      // ready becomes true only when every table has been loaded without an exception.
      log("POPULATE...READY");
      this.ready = true;
   }

   @Override
   public void modify(Cache cache, Transaction t) {
      // A top-level transaction has no enclosing bulk, so null is passed as the parent.
      modify(cache, t, null);
   }

   /**
    * parentT is the enclosing bulk transaction when this calls itself recursively. Changes
    * arriving here are reported to the hooks, unlike the silent loading in populate.
    */
   public void modify(Cache cache, Transaction t, Transaction parentT) {
      System.err.println("modify transaction " + t.getClass().getName());
      // A TDelete carries the deleted row through getKey, while TInsert and TUpdate carry it
      // through getRow.
      if (t instanceof TDelete) {
         TDelete td = (TDelete) t;
         TRow tr = td.getKey();
         if (tr instanceof EmployeeOutOfServiceTime) {
            EmployeeOutOfServiceTime d = (EmployeeOutOfServiceTime) tr;
            remove(d, true);
         } else if (tr instanceof EmployeeSaloonPauseTime) {
            EmployeeSaloonPauseTime d = (EmployeeSaloonPauseTime) tr;
            remove(d, true);
         } else if (tr instanceof Employee) {
            Employee d = (Employee) tr;
            remove(d, true);
         } else if (tr instanceof EmployeeSaloonServiceTime) {
            EmployeeSaloonServiceTime d = (EmployeeSaloonServiceTime) tr;
            remove(d, true);
         } else if (tr instanceof EmployeeSaloonNote) {
            EmployeeSaloonNote d = (EmployeeSaloonNote) tr;
            remove(d, true);
         } else if (tr instanceof EmployeeSaloonRule) {
            EmployeeSaloonRule d = (EmployeeSaloonRule) tr;
            remove(d, true);
         } else if (tr instanceof SaloonEmployee) {
            SaloonEmployee d = (SaloonEmployee) tr;
            remove(d, true);
         } else if (tr instanceof Order) {
            Order d = (Order) tr;
            remove(d, true);
         } else if (tr instanceof OrderPosition) {
            OrderPosition d = (OrderPosition) tr;
            remove(d, true);
         } else if (tr instanceof SaloonHolyday) {
            SaloonHolyday d = (SaloonHolyday) tr;
            remove(d, true);
         } else if (tr instanceof SaloonNote) {
            SaloonNote d = (SaloonNote) tr;
            remove(d, true);
         } else if (tr instanceof Saloon) {
            Saloon d = (Saloon) tr;
            remove(d, true);
         } else if (tr instanceof SaloonRule) {
            SaloonRule d = (SaloonRule) tr;
            remove(d, true);
         } else if (tr instanceof Customer) {
            Customer d = (Customer) tr;
            remove(d, true);
         } else if (tr instanceof WorkDayEmployeeRecord) {
            WorkDayEmployeeRecord d = (WorkDayEmployeeRecord) tr;
            remove(d, true);
         } else {
            // Row types not matched by any branch are written to stderr and otherwise ignored.
            System.err.println("modify TDelete TRow not handled " + tr.getClass().getName());
         }

      } else if (t instanceof TInsert) {
         TInsert td = (TInsert) t;
         TRow tr = td.getRow();
         if (tr instanceof EmployeeOutOfServiceTime) {
            EmployeeOutOfServiceTime d = (EmployeeOutOfServiceTime) tr;
            add(d, true);
         } else if (tr instanceof EmployeeSaloonPauseTime) {
            EmployeeSaloonPauseTime d = (EmployeeSaloonPauseTime) tr;
            add(d, true);
         } else if (tr instanceof Employee) {
            Employee d = (Employee) tr;
            add(d, true);
         } else if (tr instanceof EmployeeSaloonServiceTime) {
            EmployeeSaloonServiceTime d = (EmployeeSaloonServiceTime) tr;
            add(d, true);
         } else if (tr instanceof EmployeeSaloonNote) {
            EmployeeSaloonNote d = (EmployeeSaloonNote) tr;
            add(d, true);
         } else if (tr instanceof EmployeeSaloonRule) {
            EmployeeSaloonRule d = (EmployeeSaloonRule) tr;
            add(d, true);
         } else if (tr instanceof SaloonEmployee) {
            SaloonEmployee d = (SaloonEmployee) tr;
            add(d, true);
         } else if (tr instanceof Order) {
            Order d = (Order) tr;
            add(d, true);
         } else if (tr instanceof OrderPosition) {
            OrderPosition d = (OrderPosition) tr;
            add(d, true);
         } else if (tr instanceof SaloonHolyday) {
            SaloonHolyday d = (SaloonHolyday) tr;
            add(d, true);
         } else if (tr instanceof SaloonNote) {
            SaloonNote d = (SaloonNote) tr;
            add(d, true);
         } else if (tr instanceof Saloon) {
            Saloon d = (Saloon) tr;
            add(d, true);
         } else if (tr instanceof SaloonRule) {
            SaloonRule d = (SaloonRule) tr;
            add(d, true);
         } else if (tr instanceof WorkDayEmployeeRecord) {
            WorkDayEmployeeRecord d = (WorkDayEmployeeRecord) tr;
            add(d, true);
         } else if (tr instanceof Customer) {
            Customer d = (Customer) tr;
            add(d, true);
         } else if (tr instanceof CustomerPolicyDataProtection) {
            CustomerPolicyDataProtection d = (CustomerPolicyDataProtection) tr;
            add(d, true);
         } else {
            System.err.println("modify TInsert TRow not handled " + tr.getClass().getName());
         }

      } else if (t instanceof TUpdate) {
         // Most row types are re-indexed by a silent remove followed by a silent add of the new
         // row and then a single notifyUpdate.
         TUpdate td = (TUpdate) t;
         TRow tr = td.getRow();
         if (tr instanceof EmployeeOutOfServiceTime) {
            EmployeeOutOfServiceTime d = (EmployeeOutOfServiceTime) tr;
            // Removal is by key, so the old entry is cleared even though the row passed in already
            // carries the new values.
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof EmployeeSaloonPauseTime) {
            EmployeeSaloonPauseTime d = (EmployeeSaloonPauseTime) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof OrderPosition) {
            OrderPosition d = (OrderPosition) tr;
            // remove takes the old employee from employeeIdByOrderPositionId, so the position
            // leaves its old cell, and add then files it under its current employee.
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof Employee) {
            Employee d = (Employee) tr;
            // Employee and Saloon updates only notify; their keys, indexes and cells stay as they
            // are.
            notifyUpdate(d);
         } else if (tr instanceof Order) {
            Order d = (Order) tr;
            // Re-adding the order records its possibly changed saloon and calls
            // handleCacheCustomer again.
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof EmployeeSaloonServiceTime) {
            EmployeeSaloonServiceTime d = (EmployeeSaloonServiceTime) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof EmployeeSaloonNote) {
            EmployeeSaloonNote d = (EmployeeSaloonNote) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof EmployeeSaloonRule) {
            EmployeeSaloonRule d = (EmployeeSaloonRule) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof SaloonEmployee) {
            SaloonEmployee d = (SaloonEmployee) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof SaloonHolyday) {
            SaloonHolyday d = (SaloonHolyday) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof SaloonNote) {
            SaloonNote d = (SaloonNote) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof Saloon) {
            Saloon d = (Saloon) tr;
            notifyUpdate(d);
         } else if (tr instanceof SaloonRule) {
            SaloonRule d = (SaloonRule) tr;
            remove(d, false);
            add(d, false);
            notifyUpdate(d);
         } else if (tr instanceof WorkDayEmployeeRecord) {
            WorkDayEmployeeRecord d = (WorkDayEmployeeRecord) tr;
            // These three types go through their update methods with notify true, which only call
            // the hooks.
            update(d, true);
         } else if (tr instanceof Customer) {
            Customer d = (Customer) tr;
            update(d, true);
         } else if (tr instanceof CustomerPolicyDataProtection) {
            CustomerPolicyDataProtection d = (CustomerPolicyDataProtection) tr;
            update(d, true);
         } else {
            System.err.println("modify TUpdate TRow not handled " + tr.getClass().getName());
         }

      } else {

         // TBulkOrder is tested before the general TBulk branch. Each child transaction is
         // dispatched with the bulk itself as parentT, and the method returns after the loop.
         if (t instanceof TBulkOrder) {
            TBulkOrder tb = (TBulkOrder) t;
            for (Transaction tr : tb.getTransactions()) {
               modify(cache, tr, tb);
            }
            return;
         }

         // Only Item rows are recognised for TModify; any other row type is written to stderr.
         if (t instanceof TModify) {
            TModify td = (TModify) t;
            TRow tr = td.getKey();
            if (tr instanceof Item) {
               Item item = (Item) tr;
            } else {
               System.err.println("modify TUpdate TRow not handled " + tr.getClass().getName());
            }
         } else if (t instanceof TStoreCustomerDataProtection) {
            // The wrapped data-protection transaction is dispatched as if it were top level, with
            // no parent.
            modify(cache, ((TStoreCustomerDataProtection) t).getDataProtectionTransaction(), null);
         } else if (t instanceof THandleWaitinglistEntry) {
            THandleWaitinglistEntry thwle = (THandleWaitinglistEntry) t;
            notifyHandleWaitinglistEntries(thwle.getWaitingListOrderIds());
         } else {

            // Reached only when none of the specific transaction types above matched; each child
            // is dispatched in order with the bulk as parentT.
            if (t instanceof TBulk) {
               TBulk tb = (TBulk) t;
               System.err.println("modify TBulk " + tb.getClass().getName());
               for (Transaction tr : tb.getTransactions()) {
                  modify(cache, tr, tb);
               }
               return;
            }

            // Any other transaction type is written to stderr and changes nothing.
            System.err.println("modify transaction not handled " + t.getClass().getName());
         }
      }
   }

}
