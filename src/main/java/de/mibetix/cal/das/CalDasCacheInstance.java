/*
 * Reads saloons, employees, calendar entries, orders and working-time rules from the in-memory row
 * cache `cache`, using the per-saloon and per-employee key indexes in `calIndex` to find the rows
 * for a given day. Each lookup follows the same pattern: hold the `calIndex` lock, ask an index
 * object for the cache keys of one day, then take the `cache` lock for each row, clone it, and
 * skip rows that are missing or fail. Every method shown here that holds both locks takes
 * `calIndex` first and `cache` second, so new code should keep that order. The rows found are
 * turned into API objects (CalSaloon, CalResource, CalEntry, CalOrder, CalReference) by the
 * Crs*Mapper classes or by direct constructor calls. Several readers first try the cache and then
 * fall back to a server read through `executeAgent` with a TRead. The availability checks combine
 * saloon-employee assignments, service times and weekday rules, and one of them picks an employee
 * rule from a four-week rotation.
 */
package de.mibetix.cal.das;

import de.mibetix.caldas.api.CalEntry;
import de.mibetix.caldas.api.CalReference;
import de.mibetix.caldas.api.CalResource;
import de.mibetix.caldas.crs.CalOrder;
import de.mibetix.caldas.crs.CalSaloon;
import de.mibetix.caldas.crs.CalSaloonRule;
import de.mibetix.caldas.crs.CrsEntryMapper;
import de.mibetix.caldas.crs.CrsReferenceMapper;
import de.mibetix.caldas.crs.CrsResourceMapper;
import de.mibetix.caldas.index.CalEmployeeIndex;
import de.mibetix.caldas.index.CalEmployeeSaloonIndex;
import de.mibetix.caldas.index.CalSaloonIndex;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.MarketingRequest;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.views.TReadOrder;
import net.mibetix.crs.views.TViewOrders2;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

/**
 * Database accessor layer, works with an embedded cache
 * 
 */
public abstract class CalDasCacheInstance
    extends CalDasIndexInstance {

  private static final long serialVersionUID = 1L;
  /**
   * constructor
   * 
   * @param servlet
   * @param url
   * @param user
   * @param password
   * @param computer
   * @param clientId
   * @param crsClientConnectorListener
   */
  public CalDasCacheInstance(CalDasServlet servlet, String url, String user, String password, String computer, Integer clientId,
      ICrsClientConnectionListener crsClientConnectorListener) {
    // Hands every connection setting to CalDasIndexInstance unchanged. This class declares no
    // instance fields of its own and works only on the inherited `cache` and `calIndex`.
    super(servlet, url, user, password, computer, clientId, crsClientConnectorListener);
  }

  /**
   * read calSaloons
   * 
   * @return the saloons
   * @throws TransactException 
   */
  public ArrayList<CalSaloon> getCalSaloons() throws TransactException {
    // One CalSaloon is built for each saloon number in calSaloonIndex that still has a row in the
    // cache. The whole walk runs under the calIndex lock, so the saloon key set is read in a
    // single pass.
    ArrayList<CalSaloon> calSaloons = new ArrayList<CalSaloon>();
    synchronized (calIndex) {
      for (Integer saloonNo : this.calIndex.calSaloonIndex.keySet()) {
        Saloon saloon = null;
        synchronized (cache) {
          try {
            // saloonKeys turns the saloon number into the cache key. If getRow yields null,
            // calling clone on it throws a NullPointerException, which the catch turns into a null
            // saloon. The check below then skips that saloon instead of failing the whole list.
            saloon = (Saloon) cache.getRow(Saloon.class.getName(), this.calIndex.saloonKeys.get(saloonNo)).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (saloon == null) {
          continue;
        }
        // Eleven Saloon fields are passed by position. Their order must match the CalSaloon
        // constructor parameter by parameter, because several of them are Booleans and a swap
        // would still compile.
        CalSaloon calSaloon = new CalSaloon(saloon.getSaloonNo(), saloon.getSaloonNm(), saloon.getCountryCd(), saloon.getPortfolio(), saloon.getEditTimeBackwards(), saloon
            .getDisableOrderDone(), saloon.getEnableManualSmsNewCal(), saloon.getEnableManualEmail(), saloon.getDisableSmsService(), saloon.getEnableAdditionalTimeline(), saloon
            .getAdditionalTimelineColumnDistance());
        calSaloons.add(calSaloon);
      }
      // Returning from inside the synchronized block releases the calIndex lock on the way out.
      return calSaloons;
    }
  }

  /**
   * read calResources by saloon
   * 
   * @param saloonNo
   * @return the employee resources, sorted by ordinal position
   * @throws TransactException 
   */
  public ArrayList<CalResource> getCalResources(Integer saloonNo) throws TransactException {
    // First pass. It builds an employeeId to ordinalPosition map from the SaloonCalendar rows of
    // this saloon only, holding just the cache lock. If two rows exist for the same employee, the
    // one iterated last wins.
    HashMap<Integer, Integer> employeeSortOrder = new HashMap<Integer, Integer>();
    synchronized (cache) {
      for (TRow row : cache.getRows(SaloonCalendar.class.getName()).values()) {
        // The instanceof test skips anything in the SaloonCalendar table that is not a
        // SaloonCalendar, including null values, before the cast.
        if (row instanceof SaloonCalendar) {
          SaloonCalendar sc = (SaloonCalendar) row;
          if (sc.getSaloonNo().equals(saloonNo)) {
            employeeSortOrder.put(sc.getEmployeeId(), sc.getOrdinalPosition());
          }
        }
      }
    }
    ArrayList<CalResource> calResources = new ArrayList<CalResource>();
    synchronized (calIndex) {
      // Second pass. It walks every employee in employeeKeys with no filter by saloon, so
      // employees without a SaloonCalendar row for this saloon also appear, sorted to the end by
      // the default position below.
      for (Integer employeeId : this.calIndex.employeeKeys.keySet()) {
        Employee employee = null;
        synchronized (cache) {
          try {
            employee = (Employee) cache.getRow(Employee.class.getName(), this.calIndex.employeeKeys.get(employeeId)).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employee == null) {
          continue;
        }
        CalResource calResource = new CalResource();
        // The mapper's return value is kept and used for everything after this line.
        calResource = CrsResourceMapper.map(calResource, employee);
        Integer ordinalPosition = employeeSortOrder.get(employee.getEmployeeId());
        // Employees without a calendar row get position 2000. For example, positions 1 and 3 plus
        // one employee without a row sort as 1, 3, 2000.
        if (ordinalPosition == null) {
          ordinalPosition = 2000;
        }
        // The position is stored as a property on the resource so that the comparator below, and
        // the clients that receive the resource, can read it.
        calResource.addProperty("ordinalPosition", ordinalPosition);
        calResources.add(calResource);
      }
    }
    // Collections.sort is stable, so resources with equal positions keep the iteration order of
    // employeeKeys. The comparator relies on every resource having a non-null Integer position,
    // which the default above ensures.
    Collections.sort(calResources, new Comparator<CalResource>() {

      @Override
      public int compare(CalResource calResource1, CalResource calResource2) {
        Integer ordinalPositions1 = (Integer) calResource1.getProperties().get("ordinalPosition");
        Integer ordinalPositions2 = (Integer) calResource2.getProperties().get("ordinalPosition");
        return ordinalPositions1.compareTo(ordinalPositions2);
      }

    });
    return calResources;
  }

  /**
   * read employees
   * 
   * @return the employees
   * @throws TransactException 
   */
  public ArrayList<Employee> getEmployees() throws TransactException {
    // Returns a clone of every cached employee listed in employeeKeys, in the key set's iteration
    // order. Employees whose cache row is missing are left out rather than added as null.
    ArrayList<Employee> employees = new ArrayList<Employee>();
    synchronized (calIndex) {
      for (Integer employeeId : this.calIndex.employeeKeys.keySet()) {
        Employee employee = null;
        synchronized (cache) {
          try {
            employee = (Employee) cache.getRow(Employee.class.getName(), this.calIndex.employeeKeys.get(employeeId)).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employee == null) {
          continue;
        }
        employees.add(employee);
      }
      return employees;
    }
  }

  /**
   * read saloons for employee
   * 
   * @param employeeId
   * @param day
   * @return the saloons by saloonNo, null if the employee has no saloon employee entries
   * @throws TransactException 
   */
  public HashMap<Integer, Saloon> getSaloonsForEmployee(Integer employeeId, Integer day) throws TransactException {
    HashMap<Integer, Saloon> saloons = new HashMap<Integer, Saloon>();
    synchronized (calIndex) {
      // Index shape: employeeId maps to a map from saloonNo to CalEmployeeSaloonIndex. An employee
      // with no entry yields null, not an empty map, so callers must check for null.
      HashMap<Integer, CalEmployeeSaloonIndex> saloonESIndex = calIndex.calEmployeeSaloonIndex.get(employeeId);
      if (saloonESIndex == null) {
        return null;
      }
      // Pre-check. Null is also returned when none of the employee's saloon indexes has any
      // SaloonEmployee key. An empty map therefore means keys existed but every row was filtered
      // out below.
      boolean empty = true;
      for (Integer saloonNo2 : saloonESIndex.keySet()) {
        CalEmployeeSaloonIndex ce = saloonESIndex.get(saloonNo2);
        // getSaloonEmployeeFromKeys is called with null as the day, both here and in the loop
        // below, so the key set used does not depend on the day argument.
        HashSet<String> seKeys = ce.getSaloonEmployeeFromKeys(null);
        if (!seKeys.isEmpty()) {
          empty = false;
        }
      }
      if (empty) {
        return null;
      }
      for (Integer saloonNo : saloonESIndex.keySet()) {
        CalEmployeeSaloonIndex ce = saloonESIndex.get(saloonNo);
        HashSet<String> seKeys = ce.getSaloonEmployeeFromKeys(null);
        // A SaloonEmployee row is skipped if it is missing from the cache, has no employee id or
        // begin date, or ended before day. The begin date is not compared with day, so assignments
        // starting later still count.
        for (String key : seKeys) {
          SaloonEmployee saloonEmployee = null;
          synchronized (cache) {
            try {
              saloonEmployee = (SaloonEmployee) cache.getRow(SaloonEmployee.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (saloonEmployee == null) {
            continue;
          }
          if (saloonEmployee.getEmployeeId() == null) {
            continue;
          }
          if (saloonEmployee.getBeginDate() == null) {
            continue;
          }
          if (saloonEmployee.getEndDate() != null) {
            // The end day is inclusive. With day = 101, an end-day value of 100 is skipped and an
            // end-day value of 101 is kept.
            if (CalendarUtils.getIntegerDay(saloonEmployee.getEndDate()) < day) {
              continue;
            }
          }
          // A key-only Saloon is built from the assignment's client and saloon numbers so that
          // readSaloon can find the full row in the cache.
          Saloon saloonKey = new Saloon();
          saloonKey.setClientNo(saloonEmployee.getClientNo());
          saloonKey.setSaloonNo(saloonEmployee.getSaloonNo());
          Saloon saloon = this.readSaloon(saloonKey);
          if (saloon == null) {
            continue;
          }
          // Several assignments to the same saloon produce one map entry; the first saloon read
          // for a saloonNo is kept and later ones are ignored.
          Saloon saloone = saloons.get(saloon.getSaloonNo());
          if (saloone == null) {
            saloons.put(saloon.getSaloonNo(), saloon);
          }
        }
      }
      return saloons;
    }
  }

  /**
   * read entries
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * @param openStart
   * @param openEnd
   * @return the entries
   * @throws TransactException 
   */
  public ArrayList<CalEntry> getCalEntrys(Integer saloonNo, CalResource calResource, Integer day, long openStart, long openEnd) throws TransactException {
    ArrayList<CalEntry> calEntrys = new ArrayList<CalEntry>();
    // The resource id is turned back into an employeeId. All index lookups below use that id.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    // Today as an integer day, from the current date with its time stripped. It decides below
    // whether order positions are included.
    Integer todayAsInt = CalendarUtils.getIntegerDay(DateUtils.stripTime(new Date()));
    synchronized (calIndex) {
      // An employee unknown to calEmployeeIndex gets an empty list, with no pause times or order
      // positions either.
      if (!calIndex.calEmployeeIndex.containsKey(employeeId)) {
        return calEntrys;
      }
      CalEmployeeIndex calEmployeeIndex = calIndex.calEmployeeIndex.get(employeeId);
      // Out-of-service times come from the employee-level index, so they appear whatever saloonNo
      // is asked for.
      for (String key : calEmployeeIndex.getEmployeeOutOfServiceTimeKeys(day)) {
        EmployeeOutOfServiceTime employeeOutOfServiceTime = null;
        synchronized (cache) {
          try {
            employeeOutOfServiceTime = (EmployeeOutOfServiceTime) cache.getRow(EmployeeOutOfServiceTime.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employeeOutOfServiceTime == null) {
          continue;
        }
        Date beginDate = employeeOutOfServiceTime.getFromTs();
        if (beginDate == null) {
          continue;
        }
        Date endDate = employeeOutOfServiceTime.getToTs();
        // A row whose begin lies after its end is skipped. A row with no end is kept as
        // open-ended. For example, begin 5000 ms and end 4000 ms is dropped, while begin 5000 ms
        // with a null end is mapped.
        if (endDate != null) {
          if (beginDate.getTime() > endDate.getTime()) {
            continue;
          }
        }
        CalEntry calEntry = new CalEntry();
        calEntry = CrsEntryMapper.map(calEntry, calResource.getId(), employeeOutOfServiceTime);
        calEntrys.add(calEntry);
      }
      // Both containment checks guard the nested get calls below. Without them, an employee or
      // saloon missing from calEmployeeSaloonIndex would cause a NullPointerException instead of
      // returning the entries collected so far.
      if (!calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        return calEntrys;
      }
      if (!calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
        return calEntrys;
      }
      // Order positions are added only for today or later days (day >= todayAsInt). For a past day
      // the list holds just out-of-service and pause entries.
      if (day >= todayAsInt) {
        for (String key : calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getOrderPositionKeys(day)) {
          OrderPosition orderPosition = null;
          synchronized (cache) {
            try {
              orderPosition = (OrderPosition) cache.getRow(OrderPosition.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (orderPosition == null) {
            continue;
          }
          Date beginDate = orderPosition.getBeginTs();
          if (beginDate == null) {
            continue;
          }
          // A position is dropped if it has no begin timestamp or duration, or if its Item or its
          // Order cannot be found in the cache. Each of these is required by the entry mapper.
          Long durationMillis = orderPosition.getDurationMillis();
          if (durationMillis == null) {
            continue;
          }
          Item item = null;
          synchronized (cache) {
            // A key-only Item holds client and item number so that getKey yields the cache key for
            // that item's row.
            Item key2 = new Item();
            key2.setClientNo(orderPosition.getClientNo());
            key2.setItemNo(orderPosition.getItemNo());
            try {
              item = (Item) cache.getRow(Item.class.getName(), key2.getKey()).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (item == null) {
            continue;
          }
          CalEntry calEntry = new CalEntry();
          Order order = null;
          synchronized (cache) {
            Order key2 = new Order();
            key2.setClientNo(orderPosition.getClientNo());
            key2.setOrderId(orderPosition.getOrderId());
            try {
              order = (Order) cache.getRow(Order.class.getName(), key2.getKey()).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (order == null) {
            continue;
          }
          // The entry gets the resource id, a reference key derived from the order key, and the
          // position, order and item rows.
          calEntry = CrsEntryMapper.map(calEntry, calResource.getId(), CrsReferenceMapper.getOrderKey(order.getKey()), orderPosition, order, item);
          calEntrys.add(calEntry);
        }
      }
      // Pause times are appended last, so the list order is out-of-service entries, then order
      // positions, then pauses. Pauses without a begin or a duration are skipped.
      for (String key : calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getEmployeeSaloonPauseTimeKeys(day)) {
        EmployeeSaloonPauseTime employeeSaloonPauseTime = null;
        synchronized (cache) {
          try {
            employeeSaloonPauseTime = (EmployeeSaloonPauseTime) cache.getRow(EmployeeSaloonPauseTime.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employeeSaloonPauseTime == null) {
          continue;
        }
        Date beginDate = employeeSaloonPauseTime.getBeginTs();
        if (beginDate == null) {
          continue;
        }
        Long durationMillis = employeeSaloonPauseTime.getDurationMillis();
        if (durationMillis == null) {
          continue;
        }
        CalEntry calEntry = new CalEntry();
        calEntry = CrsEntryMapper.map(calEntry, calResource.getId(), employeeSaloonPauseTime);
        calEntrys.add(calEntry);
      }
      return calEntrys;
    }
  }

  /**
   * @param employeeNo
   * @return id of resource, that contains employee
   */
  protected String getEmployeeResourceId(Integer employeeNo) {
    // Resolves the employee's cache key through employeeKeys and turns it into the resource id
    // form. The result depends only on what employeeKeys holds for this number.
    synchronized (calIndex) {
      return CrsResourceMapper.getEmployeeKey(calIndex.employeeKeys.get(employeeNo));
    }
  }

  /**
   * read orders
   * 
   * @param saloonNo
   * @param day
   * @return the calorders
   * @throws TransactException 
   */
  public ArrayList<CalOrder> getCalOrders(Integer saloonNo, Integer day) throws TransactException {
    // Rows are collected per orderId in separate maps, with positions grouped per order and items
    // keyed by orderPositionId, so that one CalOrder per order can be built afterwards.
    ArrayList<CalOrder> calOrders = new ArrayList<CalOrder>();
    HashMap<Integer, Order> orders = new HashMap<Integer, Order>();
    HashMap<Integer, Customer> customers = new HashMap<Integer, Customer>();
    HashMap<Integer, CustomerPolicyDataProtection> customerPolicyDataProtections = new HashMap<Integer, CustomerPolicyDataProtection>();
    HashMap<Integer, ArrayList<OrderPosition>> orderPositions = new HashMap<Integer, ArrayList<OrderPosition>>();
    HashMap<Integer, Item> items = new HashMap<Integer, Item>();
    // Phase one gathers rows while holding calIndex. Phase two, after the block, builds the
    // CalOrder objects without holding that lock.
    synchronized (calIndex) {
      if (!calIndex.calSaloonIndex.containsKey(saloonNo)) {
        return calOrders;
      }
      CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
      // Every position of the saloon for the day is examined. It is dropped if its Item, Order or
      // Customer is missing from the cache, so an order whose customer is not cached produces no
      // CalOrder.
      for (String key : calSaloonIndex.getOrderPositionKeys(day)) {
        OrderPosition orderPosition = null;
        synchronized (cache) {
          try {
            orderPosition = (OrderPosition) cache.getRow(OrderPosition.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (orderPosition == null) {
          continue;
        }
        Item item = null;
        synchronized (cache) {
          Item key2 = new Item();
          key2.setClientNo(orderPosition.getClientNo());
          key2.setItemNo(orderPosition.getItemNo());
          try {
            item = (Item) cache.getRow(Item.class.getName(), key2.getKey()).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (item == null) {
          continue;
        }
        Order order = null;
        synchronized (cache) {
          Order key2 = new Order();
          key2.setClientNo(orderPosition.getClientNo());
          key2.setOrderId(orderPosition.getOrderId());
          try {
            order = (Order) cache.getRow(Order.class.getName(), key2.getKey()).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (order == null) {
          continue;
        }
        Customer customer = null;
        synchronized (cache) {
          Customer key2 = new Customer();
          key2.setClientNo(order.getClientNo());
          key2.setCustomerId(order.getCustomerId());
          try {
            customer = (Customer) cache.getRow(Customer.class.getName(), key2.getKey()).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (customer == null) {
          continue;
        }
        CustomerPolicyDataProtection customerPolicyDataProtection = null;
        synchronized (cache) {
          CustomerPolicyDataProtection key2 = new CustomerPolicyDataProtection();
          key2.setClientNo(order.getClientNo());
          key2.setCustomerId(customer.getCustomerId());
          try {
        	  // The data-protection policy is read through getCustomerPolicyDataProtectionA, which
        	  // tries a client read and then a server read. A failure leaves it null, and the
        	  // order is kept anyway, with "OPEN" used below.
        	  customerPolicyDataProtection = this.getCustomerPolicyDataProtectionA(order.getClientNo(), order.getCustomerId());
          } catch (Exception e) {
            // bleibt null                                                          
          }
        }
        // An order with several positions passes here once per position. Order, customer and
        // policy are simply put again under the same orderId, while positions accumulate in that
        // order's list.
        orders.put(order.getOrderId(), order);
        customers.put(order.getOrderId(), customer);
        customerPolicyDataProtections.put(order.getOrderId(), customerPolicyDataProtection);
        if (!orderPositions.containsKey(order.getOrderId())) {
          orderPositions.put(order.getOrderId(), new ArrayList<OrderPosition>());
        }
        orderPositions.get(order.getOrderId()).add(orderPosition);
        items.put(orderPosition.getOrderPositionId(), item);
      }
    }
    // The map is a HashMap, so the resulting CalOrders come out in no particular order, neither by
    // time nor by orderId.
    for (Integer orderId : orders.keySet()) {
      Order order = orders.get(orderId);
      Customer customer = customers.get(orderId);
      CustomerPolicyDataProtection customerPolicyDataProtection = customerPolicyDataProtections.get(orderId);
      ArrayList<OrderPosition> positions = orderPositions.get(order.getOrderId());
      Date beginTs = null;
      Date endTs = null;
      for (OrderPosition position : positions) {
        if (position.getBeginTs() == null || position.getDurationMillis() == null) {
          continue;
        }
        Date begin = position.getBeginTs();
        Date end = new Date(position.getBeginTs().getTime() + position.getDurationMillis());
        if (beginTs == null) {
          beginTs = begin;
        }
        if (endTs == null) {
          endTs = end;
        }
        if (beginTs.after(begin)) {
          beginTs = begin;
        }
        if (endTs.before(end)) {
          endTs = end;
        }
      }
      Boolean orderDone = order.getOrderDone();
      Boolean posOrderDone = order.getPosOrderDone();
      Boolean orderCanceled = order.getOrderCanceled();
      Boolean orderOnline = order.getOrderOnline();
      // orderApp is true only when orderOnline is true and the online type equals 2. In that case
      // orderCrs and orderOnline are both set false. If orderOnline is otherwise true, only
      // orderCrs becomes false; if not, orderCrs stays true. Example: online true with type 2
      // gives app; online true with type 1 gives online; online null gives crs.
      Boolean orderApp = orderOnline != null && orderOnline && order.getOrderOnlineType() != null && order.getOrderOnlineType() == 2;
      Boolean orderCrs = true;
      if (Utils.isTrue(orderApp)) {
        orderCrs = false;
        orderOnline = false;
      }
      if (Utils.isTrue(orderOnline)) {
        orderCrs = false;
      }
      Boolean orderTemp = order.getOnlineTemp();
      Boolean orderPreauth = order.getOnlinePreauth();
      // With no policy row, the accepted status defaults to "OPEN".
      String accecpted = customerPolicyDataProtection != null ? customerPolicyDataProtection.getAccepted() : "OPEN";
      // Any non-null parent order id marks the order as part of a series.
      Boolean isSerial = order.getParentOrderId()!=null?true:false;
      // The mobile number is the first phone flagged for SMS, as chosen by getCustomerMobile.
      String mobile = this.getCustomerMobile(customer);

      // The same long positional argument list appears in readOrderAsCalOrder and in
      // getCalOrders(ArrayList); adding or reordering a field means changing all three calls in
      // the same way. Both getCustomerEmail and getConfirmationEmail appear twice, in different
      // positions.
      CalOrder calOrder = new CalOrder(CrsReferenceMapper.getOrderKey(order.getKey()), order.getOrderId(), order.getSaloonNo(), customer.getCustomerId(), customer.getCustomerFirstNm(),
          customer.getCustomerLastNm(), customer.getCustomerEmail(), customer.getCustomerBirthdate(), accecpted, Utils.isTrue(customer.getCustomerSteady()),
          Utils.isTrue(customer.getCustomerNew()), Utils.isTrue(customer.getCustomerWarning()), Utils.isTrue(customer.getCustomerAbsent()), Utils.isTrue(customer.getArchived()),
          customer.getCustomerCommentTxt(), Utils.isTrue(customer.getCustomerReminderEmail()), Utils.isTrue(customer.getCustomerReminderSms()), order.getCommentTxt(), order
              .getOnlineCommentTxt(), Utils.isTrue(order.getReminderEmail()), Utils.isTrue(order.getReminderSms()), Utils.isTrue(order.getConfirmationEmail()), Utils.isTrue(order
              .getConfirmationSms()), order.getOrigCreatedTs(), order.getCreatedBy(), order.getCreatedTs(), order.getModifiedBy(), order.getModifiedTs(), Utils.isTrue(orderDone),
          Utils.isTrue(posOrderDone), Utils.isTrue(orderCanceled), Utils.isTrue(orderOnline), Utils.isTrue(orderApp), Utils.isTrue(orderCrs), Utils.isTrue(orderTemp), Utils
              .isTrue(orderPreauth), order.getOnlinePreauthId(), order.getOnlinePreauthAmount(), order.getBeginTs(), order.getEndTs(), CrsReferenceMapper.getCustomerKey(customer
              .getKey()), isSerial, Utils.isTrue(order.getOrderPayed()), Utils.isTrue(order.getOrderPayedDone()), order.getOrderPayedAmount(), order.getOrderPayedTxt(), customer
              .getCustomerGroupNo(), order.getEditedByEmployeeTxt(), order.getOrigOrderId(), customer.getCustomerTitle(), order.getOnlineInfo(), customer.getCustomerSalutationNo(),
              customer.getCustomerEmail(), mobile, order.getConfirmationEmail());
      calOrders.add(calOrder);
    }
    return calOrders;
  }

  protected CalOrder readOrderAsCalOrder(Order o) {
    // readOrder tries the cache and then the server. Null here, or a customer that cannot be found
    // below, makes the whole result null.
    Order order = readOrder(o);
    if (order == null) {
      return null;
    }
    Customer keyC = new Customer();
    keyC.setClientNo(order.getClientNo());
    keyC.setCustomerId(order.getCustomerId());
    // readCustomer also falls back to a server read when the cache has no row.
    Customer customer = this.readCustomer(keyC);
    if (customer == null) {
      return null;
    }
    CustomerPolicyDataProtection customerPolicyDataProtection = null;
    // Unlike getCalOrders, the policy is read only with useClient false, through a single server
    // read and without the client-first attempt.
    customerPolicyDataProtection = this.getCustomerPolicyDataProtection(order.getClientNo(), order.getCustomerId(), false);
    Boolean orderDone = order.getOrderDone();
    Boolean posOrderDone = order.getPosOrderDone();
    Boolean orderCanceled = order.getOrderCanceled();
    Boolean orderOnline = order.getOrderOnline();
    // This uses the same app/online/crs derivation as in getCalOrders. For example, online true
    // with type 2 ends as orderApp true, orderOnline false and orderCrs false.
    Boolean orderApp = orderOnline != null && orderOnline && order.getOrderOnlineType() != null && order.getOrderOnlineType() == 2;
    Boolean orderCrs = true;
    if (Utils.isTrue(orderApp)) {
      orderCrs = false;
      orderOnline = false;
    }
    if (Utils.isTrue(orderOnline)) {
      orderCrs = false;
    }
    Boolean orderTemp = order.getOnlineTemp();
    Boolean orderPreauth = order.getOnlinePreauth();
    // "OPEN" is used when no policy row was found.
    String accecpted = customerPolicyDataProtection != null ? customerPolicyDataProtection.getAccepted() : "OPEN";
    Boolean isSerial = order.getParentOrderId()!=null?true:false;
    String mobile = this.getCustomerMobile(customer);
    
    CalOrder calOrder = new CalOrder(CrsReferenceMapper.getOrderKey(order.getKey()), order.getOrderId(), order.getSaloonNo(), customer.getCustomerId(), customer.getCustomerFirstNm(),
        customer.getCustomerLastNm(), customer.getCustomerEmail(), customer.getCustomerBirthdate(), accecpted, Utils.isTrue(customer.getCustomerSteady()),
        Utils.isTrue(customer.getCustomerNew()), Utils.isTrue(customer.getCustomerWarning()), Utils.isTrue(customer.getCustomerAbsent()), Utils.isTrue(customer.getArchived()),
        customer.getCustomerCommentTxt(), Utils.isTrue(customer.getCustomerReminderEmail()), Utils.isTrue(customer.getCustomerReminderSms()), order.getCommentTxt(), order
            .getOnlineCommentTxt(), Utils.isTrue(order.getReminderEmail()), Utils.isTrue(order.getReminderSms()), Utils.isTrue(order.getConfirmationEmail()), Utils.isTrue(order
            .getConfirmationSms()), order.getOrigCreatedTs(), order.getCreatedBy(), order.getCreatedTs(), order.getModifiedBy(), order.getModifiedTs(), Utils.isTrue(orderDone), Utils
            .isTrue(posOrderDone), Utils.isTrue(orderCanceled), Utils.isTrue(orderOnline), Utils.isTrue(orderApp), Utils.isTrue(orderCrs), Utils.isTrue(orderTemp), Utils
            .isTrue(orderPreauth), order.getOnlinePreauthId(), order.getOnlinePreauthAmount(), order.getBeginTs(), order.getEndTs(), CrsReferenceMapper.getCustomerKey(customer
            .getKey()), isSerial, Utils.isTrue(order.getOrderPayed()), Utils.isTrue(order.getOrderPayedDone()), order.getOrderPayedAmount(), order.getOrderPayedTxt(), customer
            .getCustomerGroupNo(), order.getEditedByEmployeeTxt(), order.getOrigOrderId(), customer.getCustomerTitle(), order.getOnlineInfo(), customer.getCustomerSalutationNo(),
            customer.getCustomerEmail(), mobile, order.getConfirmationEmail());
    return calOrder;

  }
  
  
  
  
  /**
   * result cache for VROrder
   */
  protected class VROrderCache
      implements IAsyncResultListener {
    /** beans */
    private final ArrayList<VROrder> beans = new ArrayList<VROrder>();

    /**
     * @see net.taldatec.transaction.IAsyncResultListener#processResult(java.io.Serializable)
     */
    public boolean processResult(Serializable result) throws IOException {
      // Each streamed result is appended in arrival order. A result of another type fails the cast
      // with a ClassCastException. The method returns false for every result.
      beans.add((VROrder) result);
      return false;
    }

    /**
     * @return beans
     */
    public ArrayList<VROrder> getBeans() {
      // Returns the live list itself, not a snapshot. It holds the results once executeAgent has
      // returned.
      return beans;
    }

  }

  /**
   * Listener that groups streamed VROrder results by the integer day of their begin timestamp. The
   * TreeMap keeps the days in ascending key order.
   */
  protected class DayVROrderCache
  implements IAsyncResultListener {
/** beans grouped by day */
  private final TreeMap<Integer, ArrayList<VROrder>> dayVROrders = new TreeMap<Integer, ArrayList<VROrder>>();

  /**
   * @see net.taldatec.transaction.IAsyncResultListener#processResult(java.io.Serializable)
   */
  public boolean processResult(Serializable result) throws IOException {
    // The time of day is stripped before conversion, so all orders of one calendar day share a
    // single key.
    Date date = DateUtils.stripTime(((VROrder) result).getBeginTs());
    Integer iDate = CalendarUtils.getIntegerDay(date);
    // The list for a day is created the first time an order for that day arrives; later orders are
    // appended to it.
    ArrayList<VROrder> orders = dayVROrders.get(iDate);
    if (orders == null) {
      orders = new ArrayList<VROrder>();
      dayVROrders.put(iDate, orders);
    }
    orders.add((VROrder) result);
    return false;
  }

  /**
   * @return the orders grouped by day
   */
  public TreeMap<Integer, ArrayList<VROrder>> getDayVROrders() {
    return dayVROrders;
  }

}

  /**
   * read entries
   * 
   * @param vrOrders
   * @return the entries by employee resource id
   * @throws TransactException 
   */
  public HashMap<String, ArrayList<CalEntry>> getCalEntriesForOrders(ArrayList<VROrder> vrOrders) throws TransactException {
    // Groups one CalEntry per order position by the employee resource id of the position's
    // employee. Positions of one order that belong to different employees land in different lists.
    HashMap<String, ArrayList<CalEntry>> employeeEntries = new HashMap<String, ArrayList<CalEntry>>();
    try {
      for (VROrder vrOrder : vrOrders) {
        Order order = vrOrder.getOrder();
        for (Integer key : vrOrder.getVROrderPositions().keySet()) {
          VROrderPosition vrPos = vrOrder.getVROrderPositions().get(key);
          // getEmployeeResourceId takes the calIndex lock once for each position.
          String employeeResourceId = this.getEmployeeResourceId(vrPos.getOrderPosition().getEmployeeId());
          ArrayList<CalEntry> calEntryList = employeeEntries.get(employeeResourceId);
          if (calEntryList == null) {
            calEntryList = new ArrayList<CalEntry>();
            employeeEntries.put(employeeResourceId, calEntryList);
          }
          CalEntry calEntry = new CalEntry();
          calEntry = CrsEntryMapper.map(calEntry, employeeResourceId, CrsReferenceMapper.getOrderKey(order.getKey()), vrPos.getOrderPosition(), order, vrPos.getItem());
          calEntryList.add(calEntry);
        }
      }
      return employeeEntries;
    } catch (Exception e) {
      // Any failure, including a NullPointerException from an incomplete VROrder, is rethrown as a
      // TransactException with code 14.
      throw new TransactException(14, e);
    }
  }
  /**
   * read orders
   * 
   * @param vrOrders
   * @return the calorders
   * @throws TransactException 
   */

  public ArrayList<CalOrder> getCalOrders(ArrayList<VROrder> vrOrders) throws TransactException {
    // The orders come already loaded as VROrders, so only the data-protection policy is looked up,
    // and the customer comes from the VROrder instead of the cache.
    try {
      ArrayList<CalOrder> calOrders = new ArrayList<CalOrder>();
      HashMap<Integer, CustomerPolicyDataProtection> customerPolicyDataProtections = new HashMap<Integer, CustomerPolicyDataProtection>();
      // First pass: the policy for each order is fetched and stored by orderId. If the same
      // orderId appears twice, the later fetch overwrites the earlier one.
      synchronized (cache) {
        for (VROrder vrOrder : vrOrders) {
          Order order = vrOrder.getOrder();
          CustomerPolicyDataProtection customerPolicyDataProtection = null;
          CustomerPolicyDataProtection keyC = new CustomerPolicyDataProtection();
          keyC.setClientNo(order.getClientNo());
          keyC.setCustomerId(order.getCustomerId());
          try {
        	  // A client read is tried first, then a server read; a failure of either leaves the
        	  // policy null, which becomes "OPEN" below.
        	  customerPolicyDataProtection = this.getCustomerPolicyDataProtectionA(order.getClientNo(), order.getCustomerId());
          } catch (Exception e) {
            // bleibt null                                                          
          }
          customerPolicyDataProtections.put(order.getOrderId(), customerPolicyDataProtection);
        }
      }
      // Second pass: one CalOrder is built per VROrder, in the order of the input list, with the
      // same flag rules as the other CalOrder builders.
      for (VROrder vrOrder : vrOrders) {
        Order order = vrOrder.getOrder();
        Customer customer = vrOrder.getCustomer();
        CustomerPolicyDataProtection customerPolicyDataProtection = customerPolicyDataProtections.get(order.getOrderId());
        Boolean orderDone = order.getOrderDone();
        Boolean posOrderDone = order.getPosOrderDone();
        Boolean orderCanceled = order.getOrderCanceled();
        Boolean orderOnline = order.getOrderOnline();
        // Example: online true with online type 2 gives orderApp true, with orderOnline and
        // orderCrs set false; online false gives orderCrs true.
        Boolean orderApp = orderOnline != null && orderOnline && order.getOrderOnlineType() != null && order.getOrderOnlineType() == 2;
        Boolean orderCrs = true;
        if (Utils.isTrue(orderApp)) {
          orderCrs = false;
          orderOnline = false;
        }
        if (Utils.isTrue(orderOnline)) {
          orderCrs = false;
        }
        Boolean orderTemp = order.getOnlineTemp();
        Boolean orderPreauth = order.getOnlinePreauth();
        String accecpted = customerPolicyDataProtection != null ? customerPolicyDataProtection.getAccepted() : "OPEN";
        Boolean isSerial = order.getParentOrderId()!=null?true:false;
        String mobile = this.getCustomerMobile(customer);
        
        CalOrder calOrder = new CalOrder(CrsReferenceMapper.getOrderKey(order.getKey()), order.getOrderId(), order.getSaloonNo(), customer.getCustomerId(), customer.getCustomerFirstNm(),
            customer.getCustomerLastNm(), customer.getCustomerEmail(), customer.getCustomerBirthdate(), accecpted, Utils.isTrue(customer.getCustomerSteady()), Utils
                .isTrue(customer.getCustomerNew()), Utils.isTrue(customer.getCustomerWarning()), Utils.isTrue(customer.getCustomerAbsent()), Utils.isTrue(customer.getArchived()), customer
                .getCustomerCommentTxt(), Utils.isTrue(customer.getCustomerReminderEmail()), Utils.isTrue(customer.getCustomerReminderSms()), order.getCommentTxt(), order
                .getOnlineCommentTxt(), Utils.isTrue(order.getReminderEmail()), Utils.isTrue(order.getReminderSms()), Utils.isTrue(order.getConfirmationEmail()), Utils.isTrue(order
                .getConfirmationSms()), order.getOrigCreatedTs(), order.getCreatedBy(), order.getCreatedTs(), order.getModifiedBy(), order.getModifiedTs(), Utils.isTrue(orderDone), Utils
                .isTrue(posOrderDone), Utils.isTrue(orderCanceled), Utils.isTrue(orderOnline), Utils.isTrue(orderApp), Utils.isTrue(orderCrs), Utils.isTrue(orderTemp), Utils
                .isTrue(orderPreauth), order.getOnlinePreauthId(), order.getOnlinePreauthAmount(), order.getBeginTs(), order.getEndTs(), CrsReferenceMapper.getCustomerKey(customer
                .getKey()), isSerial, Utils.isTrue(order.getOrderPayed()), Utils.isTrue(order.getOrderPayedDone()), order.getOrderPayedAmount(), order.getOrderPayedTxt(), customer
                .getCustomerGroupNo(), order.getEditedByEmployeeTxt(), order.getOrigOrderId(), customer.getCustomerTitle(), order.getOnlineInfo(), customer.getCustomerSalutationNo(),
                customer.getCustomerEmail(), mobile, order.getConfirmationEmail());
        calOrders.add(calOrder);
      }
      return calOrders;
    } catch (Exception e) {
      // Any exception in either pass, including a NullPointerException from a VROrder without a
      // customer, becomes a TransactException with code 14.
      throw new TransactException(14, e);
    }
  }

  /**
   * return the first phone number of a customer that is marked for sms - first phone 1 to 3, then the iCustomer phones 1 to 3
   * @param customer
   * @return the number, null if there is none
   */
  protected String getCustomerMobile(Customer customer) {
    // A null customer yields null. A phone counts only when its SMS flag is true and its number is
    // non-null. For example, phone 1 flagged but empty, phone 2 unflagged and phone 3 flagged with
    // a number gives phone 3.
    if(customer==null) return null;
    String number = null;
    if(Utils.isTrue(customer.getCustomerPhone1Sms()) && customer.getCustomerPhone1()!=null) {
      number = customer.getCustomerPhone1();
    }
    if(number==null && Utils.isTrue(customer.getCustomerPhone2Sms()) && customer.getCustomerPhone2()!=null) {
      number = customer.getCustomerPhone2();
    }
    if(number==null && Utils.isTrue(customer.getCustomerPhone3Sms()) && customer.getCustomerPhone3()!=null) {
      number = customer.getCustomerPhone3();
    }
    if(number==null && Utils.isTrue(customer.getICustomerPhone1Sms()) && customer.getICustomerPhone1()!=null) {
      number = customer.getICustomerPhone1();
    }
    if(number==null && Utils.isTrue(customer.getICustomerPhone2Sms()) && customer.getICustomerPhone2()!=null) {
      number = customer.getICustomerPhone2();
    }
    if(number==null && Utils.isTrue(customer.getICustomerPhone3Sms()) && customer.getICustomerPhone3()!=null) {
      number = customer.getICustomerPhone3();
    }
    return number;
  }

  
  /**
   * Reads the saloon's orders for one day from the server-side view, from the start of day to the
   * same time one day later, and collects the streamed VROrders in a list.
   */
  public ArrayList<VROrder> getOldOrders(Integer saloonNo, Integer day) throws TransactException {
    try {
      TViewOrders2 viewOrders = new TViewOrders2();
      viewOrders.setClientNo(this.getClientNo());
      viewOrders.setSaloonNo(saloonNo);
      // The integer day is turned back into a Date for the lower bound, and the upper bound is one
      // day later through DateUtils.addDays.
      viewOrders.setFrom(CalendarUtils.getDateByInteger(day));
      viewOrders.setTo(DateUtils.addDays(viewOrders.getFrom(), 1));
      VROrderCache vROrderCache = new VROrderCache();
      try {
        // An IOException is printed and, like other failures, wrapped with code 14.
        super.executeAgent(viewOrders, vROrderCache);
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
      return vROrderCache.getBeans();
    } catch (Exception e) {
      throw new TransactException(14, e);
    }
  }

  /**
   * Range version: the orders between from and to are streamed into a DayVROrderCache, so the
   * result is grouped by integer day in ascending order.
   */
  public TreeMap<Integer, ArrayList<VROrder>> getOldOrders(Integer saloonNo, Date from, Date to) throws TransactException {
    try {
      TViewOrders2 viewOrders = new TViewOrders2();
      viewOrders.setClientNo(this.getClientNo());
      viewOrders.setSaloonNo(saloonNo);
      viewOrders.setFrom(from);
      viewOrders.setTo(to);
      DayVROrderCache vROrderCache = new DayVROrderCache();
      try {
        super.executeAgent(viewOrders, vROrderCache);
      } catch (IOException e) {
        // The IOException is printed, rethrown, and then wrapped with code 14 by the outer catch.
        e.printStackTrace();
        throw e;
      }
      return vROrderCache.getDayVROrders();
    } catch (Exception e) {
      throw new TransactException(14, e);
    }
  }

  /**
   * Get item, might return null when no such item was found in the cache
   * 
   * @param clientNo
   * @param itemNo
   * @return the item or null
   */
  public Item getItem(Integer clientNo, Integer itemNo) {
    // Reads from the cache only. A missing row makes clone throw on null, which is caught, so the
    // method returns null instead of throwing.
    Item item = null;
    synchronized (cache) {
      Item keyI = new Item();
      keyI.setClientNo(clientNo);
      keyI.setItemNo(itemNo);
      try {
        item = (Item) cache.getRow(Item.class.getName(), keyI.getKey()).clone();
      } catch (Exception e) {
        // bleibt null
      }
    }
    return item;
  }

  /**
   * Get employee, might return null when no such employee was found in the cache
   * 
   * @param clientNo
   * @param employeeId
   * @return the employee or null
   */
  public Employee getEmployee(Integer clientNo, Integer employeeId) {
    // Reads from the cache only, with a key built from client number and employee id. A missing
    // row gives null.
    Employee employee = null;
    synchronized (cache) {
      Employee keyI = new Employee();
      keyI.setClientNo(clientNo);
      keyI.setEmployeeId(employeeId);
      try {
        employee = (Employee) cache.getRow(Employee.class.getName(), keyI.getKey()).clone();
      } catch (Exception e) {
        // bleibt null
      }
    }
    return employee;
  }

  /**
   * Get employee from the cache, mapped to a resource
   * 
   * @param clientNo
   * @param employeeId
   * @return the resource
   */
  public CalResource getEmployeeAsCalResource(Integer clientNo, Integer employeeId) {
    // Always returns a new CalResource, filled by the mapper from whatever getEmployee returned
    // for the key.
    Employee employee = this.getEmployee(clientNo, employeeId);
    CalResource calResource = new CalResource();
    CrsResourceMapper.map(calResource, employee);
    return calResource;
  }

  /**
   * read saloonNotes
   * 
   * @param saloonNo
   * @param day
   * @return the calReference
   * @throws TransactException 
   */
  public CalReference getSaloonNote(Integer saloonNo, Integer day) throws TransactException {
    // Reads the note from the server (setClient(false)), with a key of client number, saloon
    // number and the start of the given day as begin timestamp.
    SaloonNote saloonNote = null;
    TRead tr = new TRead();
    try {
      SaloonNote key = new SaloonNote();
      key.setClientNo(this.getClientNo());
      key.setSaloonNo(saloonNo);
      key.setBeginTs(CalendarUtils.getDateByInteger(day));
      tr.setKey(key);
      tr.setRow(new SaloonNote());
      tr.setClient(false);
      saloonNote = (SaloonNote) this.executeAgent(tr);
    } catch (IOException e) {
      // An IOException is only printed and leaves saloonNote null, so the method returns null; a
      // TransactException from executeAgent propagates.
      e.printStackTrace();
    }
    if (saloonNote != null) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, saloonNote);
      return calReference;
    }
    return null;
  }

  /**
   * read holiday
   * 
   * @param saloonNo
   * @param day
   * @return the first holiday as calReference
   * @throws TransactException 
   */
  public CalReference getSaloonHoliday(Integer saloonNo, Integer day) throws TransactException {
    // Collects the saloon's cached holiday rows for the day while holding the lock, then maps only
    // the first one in the index's key order.
    ArrayList<SaloonHolyday> saloonHolidays = new ArrayList<SaloonHolyday>();
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
        for (String key : calSaloonIndex.getSaloonHolydayKeys(day)) {
          SaloonHolyday saloonHolyday = null;
          synchronized (cache) {
            try {
              saloonHolyday = (SaloonHolyday) cache.getRow(SaloonHolyday.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (saloonHolyday == null) {
            continue;
          }
          saloonHolidays.add(saloonHolyday);
        }
      }
    }
    // The loop returns on its first element, so it yields the first holiday or, for an empty list,
    // null.
    for (SaloonHolyday saloonHolyday : saloonHolidays) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, saloonHolyday);
      return calReference;
    }
    return null;
  }

  /**
   * read employeeNotes
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * @return the first note as calReference
   * @throws TransactException 
   */
  public CalReference getEmployeeSaloonNote(Integer saloonNo, CalResource calResource, Integer day) throws TransactException {
    // Needs both index levels, employee and saloon within that employee. If either is missing, no
    // notes are read and null is returned.
    ArrayList<EmployeeSaloonNote> employeeSaloonNotes = new ArrayList<EmployeeSaloonNote>();
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    synchronized (calIndex) {
      if (calIndex.calEmployeeSaloonIndex.containsKey(employeeId) && calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
        CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
        for (String key : calEmployeeSaloonIndex.getEmployeeSaloonNoteKeys(day)) {
          EmployeeSaloonNote employeeSaloonNote = null;
          synchronized (cache) {
            try {
              employeeSaloonNote = (EmployeeSaloonNote) cache.getRow(EmployeeSaloonNote.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (employeeSaloonNote == null) {
            continue;
          }
          employeeSaloonNotes.add(employeeSaloonNote);
        }
      }
      // Only the first note in key order is mapped, and it is tagged with the resource id. The
      // mapping still happens inside the calIndex lock.
      for (EmployeeSaloonNote employeeSaloonNote : employeeSaloonNotes) {
        CalReference calReference = new CalReference();
        CrsReferenceMapper.map(calReference, employeeSaloonNote, calResource.getId());
        return calReference;
      }
      return null;
    }
  }

  /**
   * read the comment of the saloon employee with the earliest begin date
   * 
   * @param saloonNo
   * @param employeeId 
   * @param day
   * @return the comment, null if empty
   * @throws TransactException 
   */
  public String getEmployeeCommentTxt(Integer saloonNo, Integer employeeId, Integer day) throws TransactException {
    // Picks the earliest-beginning SaloonEmployee row of this employee and saloon for the day and
    // returns its comment; null if there is none.
    synchronized (calIndex) {
      if (calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        if (calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
          TreeMap<Date, SaloonEmployee> map = new TreeMap<Date, SaloonEmployee>();
          for (String key : this.calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getSaloonEmployeeKeys(day)) {
            SaloonEmployee saloonEmployee = null;
            synchronized (cache) {
              try {
                saloonEmployee = (SaloonEmployee) cache.getRow(SaloonEmployee.class.getName(), key).clone();
              } catch (Exception e) {
                // bleibt null
              }
            }
            if (saloonEmployee == null) {
              continue;
            }
            // Assignments that ended before day are skipped; the end day itself still counts.
            if (saloonEmployee.getEndDate() != null) {
              if (CalendarUtils.getIntegerDay(saloonEmployee.getEndDate()) < day) {
                continue;
              }
            }
            // The TreeMap is keyed by begin date, so firstEntry is the earliest begin. Two rows
            // with the same begin date keep only the last one put.
            map.put(saloonEmployee.getBeginDate(), saloonEmployee);
          }
          Map.Entry<Date, SaloonEmployee> entry = map.firstEntry();
          // A comment that is null or consists only of whitespace, such as "  ", gives null.
          // Otherwise the comment is returned untrimmed.
          if(entry!= null && entry.getValue()!=null && entry.getValue().getCommentTxt()!=null && !entry.getValue().getCommentTxt().trim().isEmpty()) {
            return entry.getValue().getCommentTxt();      
          }
        }
      }
      return null;
    }
  }

  /**
   * read employeeSaloonServiceTime
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * 
   * @return the calReference
   */
  protected CalReference getEmployeeSaloonServiceTime(Integer saloonNo, CalResource calResource, Integer day) {
    // Delegates to cacheEmployeeSaloonServiceTime, then maps the service time with the resource id
    // built from the employee's cache key.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    EmployeeSaloonServiceTime employeeSaloonServiceTime = this.cacheEmployeeSaloonServiceTime(saloonNo, employeeId, day);
    if (employeeSaloonServiceTime != null) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, employeeSaloonServiceTime, CrsResourceMapper.getEmployeeKey(this.calIndex.employeeKeys.get(employeeSaloonServiceTime.getEmployeeId())));
      return calReference;
    }
    return null;
  }

  /**
   * read saloonEmployee
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * 
   * @return the calReference
   */
  protected CalReference getSaloonEmployee(Integer saloonNo, CalResource calResource, Integer day) {
    // Finds the SaloonEmployee active on the day through cacheSaloonEmployee and maps it with the
    // employee's resource id. Null when there is none.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    SaloonEmployee saloonEmployee = this.cacheSaloonEmployee(saloonNo, employeeId, day);
    if (saloonEmployee != null) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, saloonEmployee, CrsResourceMapper.getEmployeeKey(this.calIndex.employeeKeys.get(saloonEmployee.getEmployeeId())));
      return calReference;
    }
    return null;
  }

  /**
   * read calEmployeeSaloonRule
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * @return the employeeSaloonRule as calReference
   * @throws TransactException 
   */
  public CalReference getEmployeeSaloonRule(Integer saloonNo, CalResource calResource, Integer day) throws TransactException {
    // Uses the four-week rotation in cacheEmployeeSaloonRule to choose the rule that applies on
    // the day, then maps it with the employee's resource id.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    EmployeeSaloonRule employeeSaloonRule = this.cacheEmployeeSaloonRule(saloonNo, employeeId, day);
    if (employeeSaloonRule != null) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, employeeSaloonRule, CrsResourceMapper.getEmployeeKey(this.calIndex.employeeKeys.get(employeeSaloonRule.getEmployeeId())));
      return calReference;
    }
    return null;
  }

  /**
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * 
   */
  public boolean availableFrom(Integer saloonNo, CalResource calResource, Integer day) {

    // True when saloon and employee are both cached and either a service time that is not absent
    // exists from day onward, or a saloon assignment exists and some rule from day onward has
    // working hours on any weekday. Otherwise false.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    Saloon saloon = this.cacheSaloon(saloonNo);
    if (saloon != null) {
      Employee employee = this.cacheEmployee(employeeId);
      if (employee != null) {
        // A service time that is not absent decides the result by itself, before the saloon
        // assignment is looked at.
        EmployeeSaloonServiceTime employeeSaloonServiceTime = this.cacheEmployeeSaloonServiceTimeFrom(saloonNo, employeeId, day);
        if (employeeSaloonServiceTime != null) {
          return true;
        }
        SaloonEmployee saloonEmployee = this.cacheSaloonEmployeeFrom(saloonNo, employeeId, day);
        if (saloonEmployee != null) {
          // When only the assignment exists, the result depends on the rule check, which can be
          // false.
          return this.availableEmployeeSaloonRuleFrom(saloonNo, employeeId, day);
        }
      }
    }
    return false;
  }

  /**
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * @param useSaloonSetting
   * 
   */
  public boolean availableAt(Integer saloonNo, CalResource calResource, Integer day, boolean useSaloonSetting) {

    // Requires the saloon, the employee and an assignment active on the day. It then returns true
    // on the first of three checks that succeeds: the employee rule has hours on this weekday; the
    // saloon setting does not hide absent employees; or a service time exists.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    Saloon saloon = this.cacheSaloon(saloonNo);
    if (saloon != null) {
      Employee employee = this.cacheEmployee(employeeId);
      if (employee != null) {
        SaloonEmployee saloonEmployee = this.cacheSaloonEmployee(saloonNo, employeeId, day);
        if (saloonEmployee != null) {
          if (this.availableEmployeeSaloonRule(saloonNo, employeeId, day)) {
            return true;
          } else if (useSaloonSetting && !Utils.isTrue(saloon.getHideAbsentEmployees())) {
            return true;
          } else {
            EmployeeSaloonServiceTime employeeSaloonServiceTime = this.cacheEmployeeSaloonServiceTime(saloonNo, employeeId, day);
            if (employeeSaloonServiceTime != null) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * 
   */
  public boolean hasActiveSaloonEmployeeAt(Integer saloonNo, CalResource calResource, Integer day) {

    // True only when the saloon and the employee are cached and cacheSaloonEmployee finds an
    // assignment covering the day; the rules are not consulted.
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    Saloon saloon = this.cacheSaloon(saloonNo);
    if (saloon != null) {
      Employee employee = this.cacheEmployee(employeeId);
      if (employee != null) {
        SaloonEmployee saloonEmployee = this.cacheSaloonEmployee(saloonNo, employeeId, day);
        if (saloonEmployee != null) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  private boolean availableSaloonRule(Integer saloonNo, Integer day) {
    SaloonRule saloonRule = this.cacheSaloonRule(saloonNo, day);
    if (saloonRule != null) {
      Date date = CalendarUtils.getDateByInteger(day);
      Calendar c = Calendar.getInstance();
      c.setTime(DateUtils.stripTime(date));
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = sunday ... 7 = saturday
      if (saloonRule.getWeekdayPattern() != null) {
        if (((saloonRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1) {
          Integer fromHhmmss = null;
          Integer toHhmmss = null;
          switch (dayOfWeek - 1) {
            case 0:
              fromHhmmss = saloonRule.getSunFromHhmmss();
              toHhmmss = saloonRule.getSunToHhmmss();
              break;
            case 1:
              fromHhmmss = saloonRule.getMonFromHhmmss();
              toHhmmss = saloonRule.getMonToHhmmss();
              break;
            case 2:
              fromHhmmss = saloonRule.getTueFromHhmmss();
              toHhmmss = saloonRule.getTueToHhmmss();
              break;
            case 3:
              fromHhmmss = saloonRule.getWedFromHhmmss();
              toHhmmss = saloonRule.getWedToHhmmss();
              break;
            case 4:
              fromHhmmss = saloonRule.getThuFromHhmmss();
              toHhmmss = saloonRule.getThuToHhmmss();
              break;
            case 5:
              fromHhmmss = saloonRule.getFriFromHhmmss();
              toHhmmss = saloonRule.getFriToHhmmss();
              break;
            case 6:
              fromHhmmss = saloonRule.getSatFromHhmmss();
              toHhmmss = saloonRule.getSatToHhmmss();
              break;
          }
          if (fromHhmmss != null && toHhmmss != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean availableEmployeeSaloonRule(Integer saloonNo, Integer employeeId, Integer day) {
    // The rule is the one cacheEmployeeSaloonRule selects for the day, so in rotated schedules the
    // rule checked here depends on the week.
    EmployeeSaloonRule employeeSaloonRule = this.cacheEmployeeSaloonRule(saloonNo, employeeId, day);
    if (employeeSaloonRule != null) {
      Date date = CalendarUtils.getDateByInteger(day);
      Calendar c = Calendar.getInstance();
      c.setTime(DateUtils.stripTime(date));
      int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = sunday ... 7 = saturday
      if (employeeSaloonRule.getWeekdayPattern() != null) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so bit dayOfWeek-1 of the
        // pattern marks that weekday. Example: pattern 62 and a Wednesday (4) give (62 >> 3) & 1 =
        // 7 & 1 = 1, so Wednesday is on; for a Sunday, (62 >> 0) & 1 = 0.
        if (((employeeSaloonRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1) {
          Integer fromHhmmss = null;
          Integer toHhmmss = null;
          // The switch picks that weekday's from and to values. The day counts as available only
          // when both are non-null; their values are not compared.
          switch (dayOfWeek - 1) {
            case 0:
              fromHhmmss = employeeSaloonRule.getSunFromHhmmss();
              toHhmmss = employeeSaloonRule.getSunToHhmmss();
              break;
            case 1:
              fromHhmmss = employeeSaloonRule.getMonFromHhmmss();
              toHhmmss = employeeSaloonRule.getMonToHhmmss();
              break;
            case 2:
              fromHhmmss = employeeSaloonRule.getTueFromHhmmss();
              toHhmmss = employeeSaloonRule.getTueToHhmmss();
              break;
            case 3:
              fromHhmmss = employeeSaloonRule.getWedFromHhmmss();
              toHhmmss = employeeSaloonRule.getWedToHhmmss();
              break;
            case 4:
              fromHhmmss = employeeSaloonRule.getThuFromHhmmss();
              toHhmmss = employeeSaloonRule.getThuToHhmmss();
              break;
            case 5:
              fromHhmmss = employeeSaloonRule.getFriFromHhmmss();
              toHhmmss = employeeSaloonRule.getFriToHhmmss();
              break;
            case 6:
              fromHhmmss = employeeSaloonRule.getSatFromHhmmss();
              toHhmmss = employeeSaloonRule.getSatToHhmmss();
              break;
          }
          if (fromHhmmss != null && toHhmmss != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean availableEmployeeSaloonRuleFrom(Integer saloonNo, Integer employeeId, Integer day) {
    // Thin wrapper that returns the boolean result of cacheEmployeeSaloonRuleFrom.
    if (this.cacheEmployeeSaloonRuleFrom(saloonNo, employeeId, day)) {
      return true;
    }
    return false;
  }

  private boolean hasEmployeeSaloonRuleWorkTime(EmployeeSaloonRule employeeSaloonRule) {
    if (employeeSaloonRule != null) {
      // Checks all seven pattern bits, 0 for Sunday through 6 for Saturday. It returns true at the
      // first day whose bit is set and whose from and to values are both non-null. Example:
      // pattern 64 sets only bit 6, so only the Saturday times count.
      for (int i = 0; i < 7; i++) {
        int dayOfWeek = i;
        if (employeeSaloonRule.getWeekdayPattern() != null) {
          if (((employeeSaloonRule.getWeekdayPattern() >> dayOfWeek) & 1) == 1) {
            Integer fromHhmmss = null;
            Integer toHhmmss = null;
            switch (dayOfWeek) {
              case 0:
                fromHhmmss = employeeSaloonRule.getSunFromHhmmss();
                toHhmmss = employeeSaloonRule.getSunToHhmmss();
                break;
              case 1:
                fromHhmmss = employeeSaloonRule.getMonFromHhmmss();
                toHhmmss = employeeSaloonRule.getMonToHhmmss();
                break;
              case 2:
                fromHhmmss = employeeSaloonRule.getTueFromHhmmss();
                toHhmmss = employeeSaloonRule.getTueToHhmmss();
                break;
              case 3:
                fromHhmmss = employeeSaloonRule.getWedFromHhmmss();
                toHhmmss = employeeSaloonRule.getWedToHhmmss();
                break;
              case 4:
                fromHhmmss = employeeSaloonRule.getThuFromHhmmss();
                toHhmmss = employeeSaloonRule.getThuToHhmmss();
                break;
              case 5:
                fromHhmmss = employeeSaloonRule.getFriFromHhmmss();
                toHhmmss = employeeSaloonRule.getFriToHhmmss();
                break;
              case 6:
                fromHhmmss = employeeSaloonRule.getSatFromHhmmss();
                toHhmmss = employeeSaloonRule.getSatToHhmmss();
                break;
            }
            if (fromHhmmss != null && toHhmmss != null) {
              return true;
            }
          }
        }
      }
      return false;
    }
    return false;
  }

  
  /**
   * Cache-only read of the client row. Any failure, including a missing row, is swallowed and
   * gives null.
   */
  public Client cacheClient(Integer clientNo) {
    Client client = null;
    Client key = new Client();
    key.setClientNo(clientNo);
    synchronized (cache) {
      try {
        client = (Client) cache.getRow(Client.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return client;
  }
  
  /**
   * Returns null without touching the cache when the saloon is not in calSaloonIndex. Otherwise it
   * returns the cached row, or null if that row is missing.
   */
  public Saloon cacheSaloon(Integer saloonNo) {
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        Saloon saloon = null;
        synchronized (cache) {
          try {
            saloon = (Saloon) cache.getRow(Saloon.class.getName(), this.calIndex.saloonKeys.get(saloonNo)).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        return saloon;
      } else {
        return null;
      }
    }
  }

  /**
   * Cache-only read of the client options row; a missing row or any error gives null.
   */
  public ClientOption cacheClientOption(Integer clientNo) {
    ClientOption client = null;
    ClientOption key = new ClientOption();
    key.setClientNo(clientNo);
    synchronized (cache) {
      try {
        client = (ClientOption) cache.getRow(ClientOption.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return client;
  }
  
  /**
   * Membership is checked in calEmployeeIndex, but the cache key comes from employeeKeys. An
   * employee must be known to both for a row to be returned.
   */
  public Employee cacheEmployee(Integer employeeId) {
    synchronized (calIndex) {
      if (calIndex.calEmployeeIndex.containsKey(employeeId)) {
        Employee employee = null;
        synchronized (cache) {
          try {
            employee = (Employee) cache.getRow(Employee.class.getName(), this.calIndex.employeeKeys.get(employeeId)).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        return employee;
      } else {
        return null;
      }
    }
  }

  
  
  public Client keyClient(Integer clientNo) {
    // Builds a key-only bean for use with readClient.
    Client key = new Client();
    key.setClientNo(clientNo);
    return key;
  }

  /**
   * Cache-only read with the caller's key bean; it never falls back to the server.
   */
  public Client readClient(Client key) {
    Client row = null;
    synchronized (cache) {
      try {
        row = (Client) cache.getRow(Client.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }
  
  public ClientOption keyClientOption(Integer clientNo) {
    // Builds a key-only bean for use with readClientOption.
    ClientOption key = new ClientOption();
    key.setClientNo(clientNo);
    return key;
  }
  
  /**
   * Cache-only read; a missing row or any error gives null.
   */
  public ClientOption readClientOption(ClientOption key) {
    ClientOption row = null;
    synchronized (cache) {
      try {
        row = (ClientOption) cache.getRow(ClientOption.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }


  public Saloon keySaloon(Integer clientNo, Integer saloonNo) {
    // Builds a key-only bean for use with readSaloon, as getSaloonsForEmployee does inline.
    Saloon key = new Saloon();
    key.setClientNo(clientNo);
    key.setSaloonNo(saloonNo);
    return key;
  }
  
  /**
   * Cache-only read; a missing row gives null.
   */
  public Saloon readSaloon(Saloon key) {
    Saloon row = null;
    synchronized (cache) {
      try {
        row = (Saloon) cache.getRow(Saloon.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }
  

  public Item keyItem(Integer clientNo, Integer itemNo) {
    // Builds a key-only bean for use with readItem.
    Item key = new Item();
    key.setClientNo(clientNo);
    key.setItemNo(itemNo);
    return key;
  }
  
  /**
   * Cache-only read; a missing row gives null.
   */
  public Item readItem(Item key) {
    Item row = null;
    synchronized (cache) {
      try {
        row = (Item) cache.getRow(Item.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }
  
  
  public Employee keyEmployee(Integer clientNo, Integer employeeId) {
    // Builds a key-only bean for use with readEmployee.
    Employee key = new Employee();
    key.setClientNo(clientNo);
    key.setEmployeeId(employeeId);
    return key;
  }
  
  
  /**
   * Cache-only read; a missing row gives null.
   */
  public Employee readEmployee(Employee key) {
    Employee row = null;
    synchronized (cache) {
      try {
        row = (Employee) cache.getRow(Employee.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  /**
   * Cache-only read of one pause-time row by its full key.
   */
  public EmployeeSaloonPauseTime readEmployeeSaloonPauseTimes(EmployeeSaloonPauseTime key) {
    EmployeeSaloonPauseTime row = null;
    synchronized (cache) {
      try {
        row = (EmployeeSaloonPauseTime) cache.getRow(EmployeeSaloonPauseTime.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  /**
   * Cache-only read of one employee photo row by its full key.
   */
  public EmployeePhoto readEmployeePhotos(EmployeePhoto key) {
    EmployeePhoto row = null;
    synchronized (cache) {
      try {
        row = (EmployeePhoto) cache.getRow(EmployeePhoto.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  public Customer keyCustomer(Integer clientNo, Integer customerId) {
    // Builds a key-only bean used by readCustomer and handleCacheCustomer.
    Customer key = new Customer();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    return key;
  }

  /**
   * Private cache step of readCustomer; a miss gives null so that the caller can try the server.
   */
  private Customer readCacheCustomer(Customer key) {
    Customer row = null;
    synchronized (cache) {
      try {
        row = (Customer) cache.getRow(Customer.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  public Salutation keySalutation(Integer clientNo, Integer salutationNo) {
    // Builds a key-only bean for use with readSalutation.
    Salutation key = new Salutation();
    key.setClientNo(clientNo);
    key.setSalutationNo(salutationNo);
    return key;
  }

  /**
   * Private cache step of readSalutation; a miss gives null.
   */
  private Salutation readCacheSalutation(Salutation key) {
    Salutation row = null;
    synchronized (cache) {
      try {
        row = (Salutation) cache.getRow(Salutation.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  /**
   * Cache first, then a server read (setClient(false)) when the cache has no row. An IOException
   * from the server read is printed and leaves null.
   */
  public Customer readCustomer(Customer key) {
    Customer row = this.readCacheCustomer(key);
    if(row == null) {
      TRead tr = new TRead();
      tr.setClient(false);
      tr.setKey(key);
      tr.setRow(new Customer());
      try {
        row = (Customer) this.executeAgent(tr);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return row;
  }
  
  /**
   * Same two-step lookup as readCustomer: cache first, then a server read.
   */
  public Salutation readSalutation(Salutation key) {
    Salutation row = this.readCacheSalutation(key);
    if(row == null) {
      TRead tr = new TRead();
      tr.setClient(false);
      tr.setKey(key);
      tr.setRow(new Salutation());
      try {
        row = (Salutation) this.executeAgent(tr);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return row;
  }
  
  public CustomerItem keyCustomerItem(Integer clientNo, Integer customerId, Integer itemNo) {
    // Builds a key-only bean for use with readCustomerItem.
    CustomerItem key = new CustomerItem();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    key.setItemNo(itemNo);
    return key;
  }

  /**
   * Cache-only read; a missing row gives null.
   */
  public CustomerItem readCustomerItem(CustomerItem key) {
    CustomerItem row = null;
    synchronized (cache) {
      try {
        row = (CustomerItem) cache.getRow(CustomerItem.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  public Order keyOrder(Integer clientNo, Integer orderId) {
    // Builds a key-only bean for use with readOrder or readVROrder.
    Order key = new Order();
    key.setClientNo(clientNo);
    key.setOrderId(orderId);
    return key;
  }

  /**
   * The cache is tried first. On a miss, the TRead is executed without calling setClient, so it
   * runs with whatever client setting TRead starts with.
   */
  public Order readOrder(Order key) {
    Order row = null;
    synchronized (cache) {
      try {
        row = (Order) cache.getRow(Order.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    if (row == null) {
      TRead readOrder = new TRead();
      readOrder.setKey(key);
      readOrder.setRow(new Order());
      try {
        row = (Order) executeAgent(readOrder);
      } catch (IOException e) {
        e.printStackTrace();

      }
    }
    return row;
  }

  /**
   * The first attempt keeps TRead's initial client setting. Only if it yields null is the same
   * request object switched to setClient(false) and sent again.
   */
  public VROrder readVROrder(Order key) {
    TReadOrder readOrder = new TReadOrder();
    readOrder.setKey(key);
    readOrder.setRow(new Order());
    VROrder vrOrder = null;
    try {
      vrOrder = (VROrder) executeAgent(readOrder);
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    if (vrOrder == null) {
      readOrder.setClient(false);
      try {
        vrOrder = (VROrder) executeAgent(readOrder);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return vrOrder;
  }

  /**
   * A single server read (setClient(false)); an IOException is printed and gives null.
   */
  public VROrder readVROrderNotOnClient(Order key) {
    TReadOrder readOrder = new TReadOrder();
    readOrder.setKey(key);
    readOrder.setRow(new Order());
    VROrder vrOrder = null;
    readOrder.setClient(false);
    try {
      vrOrder = (VROrder) executeAgent(readOrder);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return vrOrder;
  }

  /**
   * Cache-only read; a missing row gives null.
   */
  public EmployeeSaloonNote readEmployeeSaloonNote(EmployeeSaloonNote key) {
    EmployeeSaloonNote row = null;
    synchronized (cache) {
      try {
        row = (EmployeeSaloonNote) cache.getRow(EmployeeSaloonNote.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  /**
   * Server-only read, with no cache step. An IOException is printed and gives null.
   */
  public SaloonNote readSaloonNote(SaloonNote key) {
    SaloonNote row = null;
    TRead tr = new TRead();
    try {
      tr.setKey(key);
      tr.setRow(new SaloonNote());
      tr.setClient(false);
      row = (SaloonNote) this.executeAgent(tr);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return row;
  }

  /**
   * Cache-only read of one service-time row by its full key.
   */
  public EmployeeSaloonServiceTime readEmployeeSaloonServiceTime(EmployeeSaloonServiceTime key) {
    EmployeeSaloonServiceTime row = null;
    synchronized (cache) {
      try {
        row = (EmployeeSaloonServiceTime) cache.getRow(EmployeeSaloonServiceTime.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return row;
  }

  /**
   * Cache-only counterpart of readOrder, with no server fallback, so a miss returns null.
   */
  public Order cacheOrder(Integer clientNo, Integer orderId) {
    Order order = null;
    Order key = new Order();
    key.setClientNo(clientNo);
    key.setOrderId(orderId);
    synchronized (cache) {
      try {
        order = (Order) cache.getRow(Order.class.getName(), key.getKey()).clone();
      } catch (Exception e) {
      }
    }
    return order;
  }

  public CustomerPolicyDataProtection getCustomerPolicyDataProtection(Integer clientNo, Integer customerId) {
    // The default variant reads with useClient true.
    return this.getCustomerPolicyDataProtection(clientNo, customerId, true);
  }

  /**
   * An IOException is swallowed without output and gives null; a TransactException from
   * executeAgent is unchecked here only if the signature allows, and otherwise propagates.
   */
  public CustomerPolicyDataProtection getCustomerPolicyDataProtection(Integer clientNo, Integer customerId, boolean useClient) {
    TRead t = new TRead();
    t.setClient(useClient);
    CustomerPolicyDataProtection key = new CustomerPolicyDataProtection();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    t.setKey(key);
    t.setRow(new CustomerPolicyDataProtection());
    CustomerPolicyDataProtection o = null;
    try {
      o = (CustomerPolicyDataProtection) super.executeAgent(t);
    } catch (IOException e) {
    }
    return o;
  }

  /**
   * Tries the client read first and falls back to the server read only when that yields null.
   */
  public CustomerPolicyDataProtection getCustomerPolicyDataProtectionA(Integer clientNo, Integer customerId) {
    CustomerPolicyDataProtection o = this.getCustomerPolicyDataProtection(clientNo, customerId, true);
    if(o==null) o = this.getCustomerPolicyDataProtection(clientNo, customerId, false); 
    return o;
  }  
  
  public CustomerPolicyMarketing getCustomerPolicyMarketing(Integer clientNo, Integer customerId) {
    // The default variant reads with useClient true.
    return this.getCustomerPolicyMarketing(clientNo, customerId, true);
  }

  /**
   * Same pattern as the data-protection read: an IOException is silently turned into null.
   */
  public CustomerPolicyMarketing getCustomerPolicyMarketing(Integer clientNo, Integer customerId, boolean useClient) {
    TRead t = new TRead();
    t.setClient(useClient);
    CustomerPolicyMarketing key = new CustomerPolicyMarketing();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    t.setKey(key);
    t.setRow(new CustomerPolicyMarketing());
    CustomerPolicyMarketing o = null;
    try {
      o = (CustomerPolicyMarketing) super.executeAgent(t);
    } catch (IOException e) {
    }
    return o;
  }

  /**
   * Always a server read (setClient(false)), keyed by client number and login name.
   */
  public MarketingRequest getMarketingRequest(Integer clientNo, String loginNm) {
    TRead t = new TRead();
    t.setClient(false);
    MarketingRequest key = new MarketingRequest();
    key.setClientNo(clientNo);
    key.setLoginNm(loginNm);
    t.setKey(key);
    t.setRow(new MarketingRequest());
    MarketingRequest o = null;
    try {
      o = (MarketingRequest) super.executeAgent(t);
    } catch (IOException e) {
    }
    return o;
  }

  /**
   * Client read of the policy. It returns the stored accepted value, or "OPEN" when there is no
   * row or its accepted value is null.
   */
  public String readDataProtectionStatus(Integer clientNo, Integer customerId) {
    TRead t = new TRead();
    t.setClient(true);
    CustomerPolicyDataProtection key = new CustomerPolicyDataProtection();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    t.setKey(key);
    t.setRow(new CustomerPolicyDataProtection());
    CustomerPolicyDataProtection o = null;
    try {
      o = (CustomerPolicyDataProtection) super.executeAgent(t);
    } catch (IOException e) {
    }
    if (o != null && o.getAccepted() != null) {
      return o.getAccepted();
    } else {
      return "OPEN";
    }
  }

  /**
   * The default variant reads with useClient true.
   */
  public String readMarketingStatus(Integer clientNo, Integer customerId, String loginNm) {
    return this.readMarketingStatus(clientNo, customerId, loginNm, true);
  }

  /**
   * Returns the stored marketing acceptance if present. Otherwise the result comes from the
   * login-based marketing request via the two-argument readMarketingRequest.
   */
  public String readMarketingStatus(Integer clientNo, Integer customerId, String loginNm, boolean useClient) {
    TRead t = new TRead();
    t.setClient(useClient);
    CustomerPolicyMarketing key = new CustomerPolicyMarketing();
    key.setClientNo(clientNo);
    key.setCustomerId(customerId);
    t.setKey(key);
    t.setRow(new CustomerPolicyMarketing());
    CustomerPolicyMarketing o = null;
    try {
      o = (CustomerPolicyMarketing) super.executeAgent(t);
    } catch (IOException e) {
    }
    if (o != null && o.getAccepted() != null) {
      return o.getAccepted();
    } else {
      return readMarketingRequest(clientNo, loginNm);
    }
  }

  public String readMarketingRequest(Integer clientNo, String loginNm) {
    return this.readMarketingRequest(clientNo, loginNm, true);
  }

  /**
   * The request is always read from the server (setClient(false)). A confirm timestamp no later
   * than 24 hours from now (86,400,000 ms, well within int range) gives "CONFIRMATION". For
   * example, a timestamp two hours ahead, or any past one, gives "CONFIRMATION"; two days ahead,
   * or no row, gives "UNUSED".
   */
  public String readMarketingRequest(Integer clientNo, String loginNm, boolean useClient) {
    TRead t = new TRead();
    t.setClient(false);
    MarketingRequest key = new MarketingRequest();
    key.setClientNo(clientNo);
    key.setLoginNm(loginNm);
    t.setKey(key);
    t.setRow(new MarketingRequest());
    MarketingRequest o = null;
    try {
      o = (MarketingRequest) super.executeAgent(t);
    } catch (IOException e) {
    }
    if (o != null && o.getConfirmTs() != null) {
      Date now = new Date();
      if (o.getConfirmTs().getTime() <= (now.getTime() + (1000 * 60 * 60 * 24))) {
        return "CONFIRMATION";
      }
    }
    return "UNUSED";
  }


  /**
   * Loads the customer (cache first, then server) and inserts it into the Customer cache table
   * under the cache lock. A null customer leaves the cache untouched.
   */
  @Override
  protected void handleCacheCustomer(Integer clientNo, Integer customerId) {
    Customer customer = this.readCustomer(keyCustomer(clientNo, customerId));
    if(customer!=null) {
      synchronized (cache) {
        CacheTable ct;
        try {
          // insert receives the table's raw data map for Customer; a TransactException from it is
          // printed and not rethrown.
          ct = this.cache.getCacheTables().get(Customer.class.getName());
          ct.insert(((LinkedHashMap) this.cache.getData().get(Customer.class.getName())), customer);
        } catch (TransactException e) {
          e.printStackTrace();
        }
      }
    }
    
  }

  /**
   * Bean variant of readDataProtectionStatus. A bean without a client number also counts as
   * absent, so a bean with only accepted set still yields "OPEN".
   */
  public String readDataProtectionStatus(CustomerPolicyDataProtection cpdp) {
    if (cpdp != null && cpdp.getClientNo() != null && cpdp.getAccepted() != null) {
      return cpdp.getAccepted();
    } else {
      return "OPEN";
    }
  }

  /**
   * Bean variant: the acceptance wins when the bean has a client number and an accepted value;
   * otherwise the result is decided from the marketing request bean.
   */
  public String readMarketingStatus(CustomerPolicyMarketing cpm, MarketingRequest mr) {
    if (cpm != null && cpm.getClientNo() != null && cpm.getAccepted() != null) {
      return cpm.getAccepted();
    } else {
      return this.readMarketingRequest(mr);
    }
  }

  /**
   * Same 24-hour rule as the login-based variant, but applied to the given bean, which must also
   * have a client number.
   */
  public String readMarketingRequest(MarketingRequest mr) {
    if (mr != null && mr.getClientNo() != null && mr.getConfirmTs() != null) {
      Date now = new Date();
      if (mr.getConfirmTs().getTime() <= (now.getTime() + (1000 * 60 * 60 * 24))) {
        return "CONFIRMATION";
      }
    }
    return "UNUSED";
  }

  /**
   * Returns the first weekday-type saloon rule that covers day and whose pattern has day's weekday
   * bit set, or null. Rules are sorted by fromDate and then by ruleId, so among matches the one
   * with the earliest fromDate is returned.
   */
  private SaloonRule cacheSaloonRule(Integer saloonNo, Integer day) {
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
        TreeMap<Date, TreeMap<Integer, SaloonRule>> map = new TreeMap<Date, TreeMap<Integer, SaloonRule>>();
        for (String key : calSaloonIndex.getSaloonRuleKeys(day)) {
          SaloonRule saloonRule = null;
          synchronized (cache) {
            try {
              saloonRule = (SaloonRule) cache.getRow(SaloonRule.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (saloonRule == null) {
            continue;
          }
          if (saloonRule.getRuleId() == null) {
            continue;
          }
          // A rule counts only if it has a ruleId and a fromDate on or before day, and a toDate
          // that is null or on or after day.
          if (saloonRule.getFromDate() == null) {
            continue;
          } else if (CalendarUtils.getIntegerDay(saloonRule.getFromDate()) > day) {
            continue;
          }
          if (saloonRule.getToDate() != null) {
            if (CalendarUtils.getIntegerDay(saloonRule.getToDate()) < day) {
              continue;
            }
          }
          // Rules with the same fromDate and ruleId collapse into one entry; the last one read is
          // kept.
          if (!map.containsKey(saloonRule.getFromDate())) {
            map.put(saloonRule.getFromDate(), new TreeMap<Integer, SaloonRule>());
          }
          map.get(saloonRule.getFromDate()).put(saloonRule.getRuleId(), saloonRule);
        }
        Date date = CalendarUtils.getDateByInteger(day);
        for (Date fromDate : map.keySet()) {
          Date d1 = DateUtils.stripTime(fromDate);
          for (SaloonRule saloonRule : map.get(fromDate).values()) {
            if (saloonRule.getRuleType() == null) {
              continue;
            }
            // A second check, in milliseconds on time-stripped dates, covering the same from and
            // to bounds as the integer-day filter above.
            if (d1.getTime() <= date.getTime()) {
              if (saloonRule.getToDate() != null) {
                Date d2 = DateUtils.stripTime(saloonRule.getToDate());
                if (d2.getTime() < date.getTime()) {
                  continue;
                }
              }
              Calendar c = Calendar.getInstance();
              c.setTime(DateUtils.stripTime(date));
              int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = sunday ... 7 = saturday
              // Only RULE_TYPE_WEEKDAY rules can be returned; any other type falls through the
              // switch and the search goes on.
              switch (saloonRule.getRuleType()) {
                case SaloonRule.RULE_TYPE_WEEKDAY:
                  if (saloonRule.getWeekdayPattern() != null) {
                    if (((saloonRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1) {
                      return saloonRule;
                    }
                  }
                  break;
              }
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * Returns the first cached service time among the day's keys, in the index's key order. Unlike
   * the From variant, rows flagged absent are not skipped.
   */
  private EmployeeSaloonServiceTime cacheEmployeeSaloonServiceTime(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (calIndex) {
      if (!calIndex.calSaloonIndex.containsKey(saloonNo)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
        return null;
      }
      CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
      for (String key : calEmployeeSaloonIndex.getEmployeeSaloonServiceTimeKeys(day)) {
        EmployeeSaloonServiceTime employeeSaloonServiceTime = null;
        synchronized (cache) {
          try {
            employeeSaloonServiceTime = (EmployeeSaloonServiceTime) cache.getRow(EmployeeSaloonServiceTime.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employeeSaloonServiceTime == null) {
          continue;
        }
        return employeeSaloonServiceTime;
      }
      return null;
    }
  }

  /**
   * Walks the keys returned for day by getEmployeeSaloonServiceTimeFromDtKeys and returns the
   * first cached row that is not flagged absent.
   */
  private EmployeeSaloonServiceTime cacheEmployeeSaloonServiceTimeFrom(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (calIndex) {
      if (!calIndex.calSaloonIndex.containsKey(saloonNo)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
        return null;
      }
      CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
      for (String key : calEmployeeSaloonIndex.getEmployeeSaloonServiceTimeFromDtKeys(day)) {
        EmployeeSaloonServiceTime employeeSaloonServiceTime = null;
        synchronized (cache) {
          try {
            employeeSaloonServiceTime = (EmployeeSaloonServiceTime) cache.getRow(EmployeeSaloonServiceTime.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employeeSaloonServiceTime == null) {
          continue;
        }
        // coalesce treats a null absent flag as false, so only an explicit true skips the row.
        if (Utils.coalesce(employeeSaloonServiceTime.getAbsent(), false)) {
          continue;
        }
        return employeeSaloonServiceTime;
      }
      return null;
    }
  }

  /**
   * Returns the assignment with the earliest begin date that covers day (begin on or before day,
   * end null or on or after day), or null.
   */
  private SaloonEmployee cacheSaloonEmployee(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        if (calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
          if (calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
            TreeMap<Date, TreeMap<Integer, SaloonEmployee>> map = new TreeMap<Date, TreeMap<Integer, SaloonEmployee>>();
            for (String key : calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getSaloonEmployeeKeys(day)) {
              SaloonEmployee saloonEmployee = null;
              synchronized (cache) {
                try {
                  saloonEmployee = (SaloonEmployee) cache.getRow(SaloonEmployee.class.getName(), key).clone();
                } catch (Exception e) {
                  // bleibt null
                }
              }
              if (saloonEmployee == null) {
                continue;
              }
              if (saloonEmployee.getEmployeeId() == null) {
                continue;
              }
              if (saloonEmployee.getBeginDate() == null) {
                continue;
              } else if (CalendarUtils.getIntegerDay(saloonEmployee.getBeginDate()) > day) {
                continue;
              }
              if (saloonEmployee.getEndDate() != null) {
                if (CalendarUtils.getIntegerDay(saloonEmployee.getEndDate()) < day) {
                  continue;
                }
              }
              if (!map.containsKey(saloonEmployee.getBeginDate())) {
                map.put(saloonEmployee.getBeginDate(), new TreeMap<Integer, SaloonEmployee>());
              }
              // Within one begin date, rows are keyed by employeeId; in this employee's index a
              // later row with the same begin date replaces an earlier one.
              map.get(saloonEmployee.getBeginDate()).put(saloonEmployee.getEmployeeId(), saloonEmployee);
            }
            Date date = CalendarUtils.getDateByInteger(day);
            // The search goes from the earliest begin date upward. An assignment that ended before
            // the day is passed over, and the first one still running is returned.
            for (Date fromDate : map.keySet()) {
              Date d1 = DateUtils.stripTime(fromDate);
              for (SaloonEmployee saloonEmployee : map.get(fromDate).values()) {
                if (d1.getTime() <= date.getTime()) {
                  if (saloonEmployee.getEndDate() != null) {
                    Date d2 = DateUtils.stripTime(saloonEmployee.getEndDate());
                    if (d2.getTime() < date.getTime()) {
                      continue;
                    }
                  }
                  return saloonEmployee;
                } else {
                  return null;
                }
              }
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * Returns the first assignment in the order of getSaloonEmployeeFromKeys(day) that has an
   * employee id and a begin date and has not ended before day. Its begin date may lie after day.
   */
  private SaloonEmployee cacheSaloonEmployeeFrom(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (this.calIndex) {
      if (this.calIndex.calSaloonIndex.containsKey(saloonNo)) {
        if (this.calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
          if (this.calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
            TreeMap<Date, TreeMap<Integer, SaloonEmployee>> map = new TreeMap<Date, TreeMap<Integer, SaloonEmployee>>();
            for (String key : this.calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getSaloonEmployeeFromKeys(day)) {
              SaloonEmployee saloonEmployee = null;
              synchronized (cache) {
                try {
                  saloonEmployee = (SaloonEmployee) cache.getRow(SaloonEmployee.class.getName(), key).clone();
                } catch (Exception e) {
                  // bleibt null
                }
              }
              if (saloonEmployee == null) {
                continue;
              }
              if (saloonEmployee.getEmployeeId() == null) {
                continue;
              }
              if (saloonEmployee.getBeginDate() == null) {
                continue;
              }
              if (saloonEmployee.getEndDate() != null) {
                if (CalendarUtils.getIntegerDay(saloonEmployee.getEndDate()) < day) {
                  continue;
                }
              }
              return saloonEmployee;
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * Selects the employee rule for day from a four-week rotation. A weekday-type rule fills all
   * four week slots; rules of types 2, 3 and 4 with the same fromDate replace slots 1, 2 and 3.
   * The week counted from that fromDate, modulo 4, picks the slot.
   */
  private EmployeeSaloonRule cacheEmployeeSaloonRule(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (calIndex) {
      if (!calIndex.calSaloonIndex.containsKey(saloonNo)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        return null;
      }
      if (!calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
        return null;
      }
      CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
      TreeMap<Date, TreeMap<Integer, EmployeeSaloonRule>> rules = new TreeMap<Date, TreeMap<Integer, EmployeeSaloonRule>>();

      for (String key : calEmployeeSaloonIndex.getEmployeeSaloonRuleKeys(day)) {
        EmployeeSaloonRule employeeSaloonRule = null;
        synchronized (cache) {
          try {
            employeeSaloonRule = (EmployeeSaloonRule) cache.getRow(EmployeeSaloonRule.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (employeeSaloonRule == null) {
          continue;
        }
        if (employeeSaloonRule.getRuleId() == null) {
          continue;
        }
        // Rules are kept only if they have a ruleId and a fromDate on or before day, and a toDate
        // that is null or on or after day. They are grouped by fromDate and ruleId, both in
        // ascending order.
        if (employeeSaloonRule.getFromDate() == null) {
          continue;
        } else if (CalendarUtils.getIntegerDay(employeeSaloonRule.getFromDate()) > day) {
          continue;
        }
        if (employeeSaloonRule.getToDate() != null) {
          if (CalendarUtils.getIntegerDay(employeeSaloonRule.getToDate()) < day) {
            continue;
          }
        }
        if (!rules.containsKey(employeeSaloonRule.getFromDate())) {
          rules.put(employeeSaloonRule.getFromDate(), new TreeMap<Integer, EmployeeSaloonRule>());
        }
        rules.get(employeeSaloonRule.getFromDate()).put(employeeSaloonRule.getRuleId(), employeeSaloonRule);
      }

      Date date = CalendarUtils.getDateByInteger(day);
      EmployeeSaloonRule validRules[] = new EmployeeSaloonRule[4];
      Date validFrom = null;
      EmployeeSaloonRule validRule = null;

      // Pass one: each weekday-type rule found overwrites all four slots, so the one with the
      // latest fromDate (and, on equal dates, the highest ruleId) wins, and validFrom becomes its
      // stripped fromDate.
      for (Date fromDate : rules.keySet()) {
        Date d1 = DateUtils.stripTime(fromDate);
        for (EmployeeSaloonRule employeeSaloonRule : rules.get(fromDate).values()) {
          if (employeeSaloonRule.getRuleType() != null && employeeSaloonRule.getRuleType() == EmployeeSaloonRule.RULE_TYPE_WEEKDAY) {
            if (d1.getTime() <= date.getTime()) {
              if (employeeSaloonRule.getToDate() != null) {
                Date d2 = DateUtils.stripTime(employeeSaloonRule.getToDate());
                if (d2.getTime() < date.getTime()) {
                  continue;
                }
              }
              validRules[0] = employeeSaloonRule;
              validRules[1] = employeeSaloonRule;
              validRules[2] = employeeSaloonRule;
              validRules[3] = employeeSaloonRule;
              validFrom = d1;
            }        
          }
        }
      }
      if (validFrom != null) {
        // Pass two: only rules of type 2, 3 or 4 whose fromDate equals validFrom fill slots 1, 2
        // or 3 (type minus 1). Missing types keep the weekday rule, and slot 0 always holds it.
        for (Date fromDate : rules.keySet()) {
          Date d1 = DateUtils.stripTime(fromDate);
          for (EmployeeSaloonRule employeeSaloonRule : rules.get(fromDate).values()) {
            if (employeeSaloonRule.getRuleType() != null && employeeSaloonRule.getRuleType() > 1 && employeeSaloonRule.getRuleType() < 5) {
              if (d1.getTime() == validFrom.getTime()) {
                if (employeeSaloonRule.getToDate() != null) {
                  Date d2 = DateUtils.stripTime(employeeSaloonRule.getToDate());
                  if (d2.getTime() < date.getTime()) {
                    continue;
                  }
                }
                validRules[employeeSaloonRule.getRuleType() - 1] = employeeSaloonRule;
              }
            }
          }
        }
        Calendar c1 = new GregorianCalendar();
        c1.setTimeInMillis(DateUtils.stripTime(date).getTime());
        c1.setTimeInMillis(date.getTime());
        // The day is set to local midnight before its zone offset and daylight-saving offset are
        // read.
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        long l1 = c1.getTimeInMillis();
        // Adding each date's zone and daylight-saving offsets compares local times. Across a
        // daylight-saving change the UTC gap is an hour off a whole day, which integer division
        // would otherwise round down by one day.
        long o1 = c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
        
        Calendar c2 = new GregorianCalendar();
        c2.setTimeInMillis(DateUtils.stripTime(validFrom).getTime());
        long l2 = c2.getTimeInMillis();
        long o2 = c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
        
        // the rule of the week in a four week cycle, counted from validFrom
        long diffa = ((l1 + o1) - (l2 + o2));
        // Example: validFrom a Monday and day 23 days later gives 23 / 7 = 3 weeks, slot 3 (type 4
        // if present). 30 days later gives 4 weeks, slot 0. diff is never negative, since pass one
        // accepts only rules starting on or before day.
        long diff = diffa / (1000 * 60 * 60 * 24);
        long weeks = diff / 7;
        long index = weeks % 4;
        validRule = validRules[(int) (index)];
        return validRule;

      }
      // Reached only when no weekday-type rule covers day. Then null is returned even if rules of
      // types 2 to 4 exist.
      return validRule;
    }
  }

  /**
   * True when, among the keys returned for day by getEmployeeSaloonRuleKeysFrom, some cached rule
   * with a ruleId, fromDate and ruleType that has not ended before day has working hours on at
   * least one weekday.
   */
  private boolean cacheEmployeeSaloonRuleFrom(Integer saloonNo, Integer employeeId, Integer day) {
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        if (calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
          if (calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
            CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
            for (String key : calEmployeeSaloonIndex.getEmployeeSaloonRuleKeysFrom(day)) {
              EmployeeSaloonRule employeeSaloonRule = null;
              synchronized (cache) {
                try {
                  employeeSaloonRule = (EmployeeSaloonRule) cache.getRow(EmployeeSaloonRule.class.getName(), key).clone();
                } catch (Exception e) {
                  // bleibt null
                }
              }
              if (employeeSaloonRule == null) {
                continue;
              }
              if (employeeSaloonRule.getRuleId() == null) {
                continue;
              }
              if (employeeSaloonRule.getFromDate() == null) {
                continue;
              }
              if (employeeSaloonRule.getToDate() != null) {
                if (CalendarUtils.getIntegerDay(employeeSaloonRule.getToDate()) < day) {
                  continue;
                }
              }
              if (employeeSaloonRule.getRuleType() != null) {
                if (this.hasEmployeeSaloonRuleWorkTime(employeeSaloonRule)) {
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

  /**
   * read saloonhour
   * 
   * @param saloonNo
   * @param day
   * @return the saloonRules
   * @throws TransactException 
   */
  @Deprecated
  public ArrayList<CalReference> getSaloonRule(Integer saloonNo, Integer day) throws TransactException {
    // Same filtering and weekday test as cacheSaloonRule, but every matching rule is mapped and
    // added to the list instead of only the first.
    ArrayList<CalReference> saloonRules = new ArrayList<CalReference>();
    synchronized (calIndex) {
      if (!calIndex.calSaloonIndex.containsKey(saloonNo)) {
        return saloonRules;
      }
      CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
      TreeMap<Date, TreeMap<Integer, SaloonRule>> rules = new TreeMap<Date, TreeMap<Integer, SaloonRule>>();
      for (String key : calSaloonIndex.getSaloonRuleKeys(day)) {
        SaloonRule saloonRule = null;
        synchronized (cache) {
          try {
            saloonRule = (SaloonRule) cache.getRow(SaloonRule.class.getName(), key).clone();
          } catch (Exception e) {
            // bleibt null
          }
        }
        if (saloonRule == null) {
          continue;
        }
        if (saloonRule.getRuleId() == null) {
          continue;
        }
        if (saloonRule.getFromDate() == null) {
          continue;
        } else if (CalendarUtils.getIntegerDay(saloonRule.getFromDate()) > day) {
          continue;
        }
        if (saloonRule.getToDate() != null) {
          if (CalendarUtils.getIntegerDay(saloonRule.getToDate()) < day) {
            continue;
          }
        }
        if (!rules.containsKey(saloonRule.getFromDate())) {
          rules.put(saloonRule.getFromDate(), new TreeMap<Integer, SaloonRule>());
        }
        rules.get(saloonRule.getFromDate()).put(saloonRule.getRuleId(), saloonRule);
      }
      Date date = CalendarUtils.getDateByInteger(day);
      for (Date fromDate : rules.keySet()) {
        Date d1 = DateUtils.stripTime(fromDate);
        for (SaloonRule saloonRule : rules.get(fromDate).values()) {
          // Rules with a null type are skipped, and only RULE_TYPE_WEEKDAY rules whose pattern has
          // day's weekday bit set are added.
          if (saloonRule.getRuleType() == null) {
            continue;
          }
          if (d1.getTime() <= date.getTime()) {
            if (saloonRule.getToDate() != null) {
              Date d2 = DateUtils.stripTime(saloonRule.getToDate());
              if (d2.getTime() < date.getTime()) {
                continue;
              }
            }
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.stripTime(date));
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = sunday ... 7 = saturday
            switch (saloonRule.getRuleType()) {
              case SaloonRule.RULE_TYPE_WEEKDAY:
                if (saloonRule.getWeekdayPattern() != null) {
                  if (((saloonRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1) {
                    CalReference calReference = new CalReference();
                    CrsReferenceMapper.map(calReference, saloonRule);
                    saloonRules.add(calReference);
                  }
                }
                break;
            }
          }
        }
      }
      return saloonRules;
    }
  }

  /**
   * read employeeSaloonWork
   * 
   * @param saloonNo
   * @param calResource
   * @param day
   * @return the first employeeSaloonServiceTime as calReference
   * @throws TransactException 
   */
  @Deprecated
  public CalReference getEmployeeSaloonWork(Integer saloonNo, CalResource calResource, Integer day) throws TransactException {
    // Collects the cached service times of the day for this employee and saloon, then maps the
    // first one with the employee's resource id.
    ArrayList<EmployeeSaloonServiceTime> employeeSaloonServiceTimes = new ArrayList<EmployeeSaloonServiceTime>();
    Integer employeeId = CrsResourceMapper.getEmployeeIdFromResource(calResource);
    synchronized (calIndex) {
      if (calIndex.calEmployeeSaloonIndex.containsKey(employeeId)) {
        if (calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
          CalEmployeeSaloonIndex calEmployeeSaloonIndex = calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo);
          for (String key : calEmployeeSaloonIndex.getEmployeeSaloonServiceTimeKeys(day)) {
            EmployeeSaloonServiceTime employeeSaloonServiceTime = null;
            synchronized (cache) {
              try {
                employeeSaloonServiceTime = (EmployeeSaloonServiceTime) cache.getRow(EmployeeSaloonServiceTime.class.getName(), key).clone();
              } catch (Exception e) {
                // bleibt null
              }
            }
            if (employeeSaloonServiceTime == null) {
              continue;
            }
            employeeSaloonServiceTimes.add(employeeSaloonServiceTime);
          }
        }
      }
    }
    for (EmployeeSaloonServiceTime employeeSaloonServiceTime : employeeSaloonServiceTimes) {
      CalReference calReference = new CalReference();
      CrsReferenceMapper.map(calReference, employeeSaloonServiceTime, CrsResourceMapper.getEmployeeKey(this.calIndex.employeeKeys.get(employeeSaloonServiceTime.getEmployeeId())));
      if (calReference != null) {
        return calReference;
      }
    }
    return null;
  }

  /**
   * 
   * @param saloonNo
   * @param day
   */
  @Deprecated
  public CalSaloonRule getCalSaloonRule(Integer saloonNo, Integer day) throws TransactException {
    // Rules are keyed only by ruleId here, so they are tried in ascending ruleId order regardless
    // of fromDate. The first weekday rule with day's bit set and both times non-null becomes a
    // CalSaloonRule.
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
        TreeMap<Integer, SaloonRule> rules = new TreeMap<Integer, SaloonRule>();
        for (String key : calSaloonIndex.getSaloonRuleKeys(day)) {
          SaloonRule saloonRule = null;
          synchronized (cache) {
            try {
              saloonRule = (SaloonRule) cache.getRow(SaloonRule.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (saloonRule == null) {
            continue;
          }
          if (saloonRule.getRuleId() == null) {
            continue;
          }
          if (saloonRule.getFromDate() == null) {
            continue;
          }
          else if (CalendarUtils.getIntegerDay(saloonRule.getFromDate()) > day) {
            continue;
          }
          if (saloonRule.getToDate() != null) {
            if (CalendarUtils.getIntegerDay(saloonRule.getToDate()) < day) {
              continue;
            }
          }
          // Two rows with the same ruleId collapse; the one read last is kept.
          rules.put(saloonRule.getRuleId(), saloonRule);
        }
        Date date = CalendarUtils.getDateByInteger(day);
        for (SaloonRule saloonRule : rules.values()) {
          Date d1 = DateUtils.stripTime(saloonRule.getFromDate());
          if (saloonRule.getRuleType() == null) {
            continue;
          }
          if (d1.getTime() <= date.getTime()) {
            if (saloonRule.getToDate() != null) {
              Date d2 = DateUtils.stripTime(saloonRule.getToDate());
              if (d2.getTime() < date.getTime()) {
                continue;
              }
            }
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.stripTime(date));
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 = sunday ... 7 = saturday
            switch (saloonRule.getRuleType()) {
              case SaloonRule.RULE_TYPE_WEEKDAY:
                if (saloonRule.getWeekdayPattern() != null) {
                  if (((saloonRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1) {
                    Integer fromHhmmss = null;
                    Integer toHhmmss = null;
                    switch (dayOfWeek - 1) {
                      case 0:
                        fromHhmmss = saloonRule.getSunFromHhmmss();
                        toHhmmss = saloonRule.getSunToHhmmss();
                        break;
                      case 1:
                        fromHhmmss = saloonRule.getMonFromHhmmss();
                        toHhmmss = saloonRule.getMonToHhmmss();
                        break;
                      case 2:
                        fromHhmmss = saloonRule.getTueFromHhmmss();
                        toHhmmss = saloonRule.getTueToHhmmss();
                        break;
                      case 3:
                        fromHhmmss = saloonRule.getWedFromHhmmss();
                        toHhmmss = saloonRule.getWedToHhmmss();
                        break;
                      case 4:
                        fromHhmmss = saloonRule.getThuFromHhmmss();
                        toHhmmss = saloonRule.getThuToHhmmss();
                        break;
                      case 5:
                        fromHhmmss = saloonRule.getFriFromHhmmss();
                        toHhmmss = saloonRule.getFriToHhmmss();
                        break;
                      case 6:
                        fromHhmmss = saloonRule.getSatFromHhmmss();
                        toHhmmss = saloonRule.getSatToHhmmss();
                        break;
                    }
                    if (fromHhmmss != null && toHhmmss != null) {
                      // Start and end are built by CalendarUtils from day and the weekday's from
                      // and to values.
                      Date startDate= CalendarUtils.getDateByInteger(day, fromHhmmss);
                      Date endDate= CalendarUtils.getDateByInteger(day, toHhmmss);
                      return new CalSaloonRule(startDate, endDate);
                    }
                  }
                }
                break;
            }
          }
        }
        return null;
      }
      return null;
    }
  }

  /**
   * Wraps cacheSaloonRule in a list with zero or one element.
   */
  public List<SaloonRule> getSaloonRulesByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<SaloonRule> essts = new ArrayList<SaloonRule>();
    SaloonRule sr = this.cacheSaloonRule(saloonNo, day);
    if (sr != null) {
      essts.add(sr);
    }
    return essts;
  }
  
  /**
   * Wraps cacheEmployeeSaloonServiceTime in a list with zero or one element.
   */
  public List<EmployeeSaloonServiceTime> getEmployeeSaloonServiceTimesByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<EmployeeSaloonServiceTime> essts = new ArrayList<EmployeeSaloonServiceTime>();
    EmployeeSaloonServiceTime esst = this.cacheEmployeeSaloonServiceTime(saloonNo, employeeId, day);
    if (esst != null) {
      essts.add(esst);
    }
    return essts;
  }
  
  /**
   * Wraps the rotation result of cacheEmployeeSaloonRule in a list with zero or one element.
   */
  public List<EmployeeSaloonRule> getEmployeeSaloonRulesByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<EmployeeSaloonRule> essts = new ArrayList<EmployeeSaloonRule>();
    EmployeeSaloonRule esst = this.cacheEmployeeSaloonRule(saloonNo, employeeId, day);
    if (esst != null) {
      essts.add(esst);
    }
    return essts;
  }
  
  /**
   * Returns every cached holiday row of the saloon for day, in key order; a saloon missing from
   * the index gives an empty list.
   */
  public List<SaloonHolyday> getSaloonHolydaysByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<SaloonHolyday> saloonHolidays = new ArrayList<SaloonHolyday>();
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
        for (String key : calSaloonIndex.getSaloonHolydayKeys(day)) {
          SaloonHolyday saloonHolyday = null;
          synchronized (cache) {
            try {
              saloonHolyday = (SaloonHolyday) cache.getRow(SaloonHolyday.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (saloonHolyday == null) {
            continue;
          }
          saloonHolidays.add(saloonHolyday);
        }
      }
    }
    return saloonHolidays;
  }
  
  /**
   * Returns the employee's out-of-service rows for day that have a begin, whose begin is not after
   * their end, and whose employee id matches the argument.
   */
  public List<EmployeeOutOfServiceTime> getEmployeeOutOfServiceTimesByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<EmployeeOutOfServiceTime> eoosts = new ArrayList<EmployeeOutOfServiceTime>();
    synchronized (calIndex) {
      if (calIndex.calEmployeeIndex.containsKey(employeeId)) {
        CalEmployeeIndex calEmployeeIndex = calIndex.calEmployeeIndex.get(employeeId);
        for (String key : calEmployeeIndex.getEmployeeOutOfServiceTimeKeys(day)) {
          EmployeeOutOfServiceTime eoost = null;
          synchronized (cache) {
            try {
              eoost = (EmployeeOutOfServiceTime) cache.getRow(EmployeeOutOfServiceTime.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (eoost == null) {
            continue;
          }
          Date beginDate = eoost.getFromTs();
          if (beginDate == null) {
            continue;
          }
          Date endDate = eoost.getToTs();
          if (endDate != null) {
            if (beginDate.getTime() > endDate.getTime()) {
              continue;
            }
          }
          if(eoost.getEmployeeId().intValue() != employeeId.intValue()) {
            continue;
          }
          eoosts.add(eoost);
        }
      }
    }
    return eoosts;
  }
  
  public List<EmployeeSaloonPauseTime> getEmployeeSaloonPauseTimesByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<EmployeeSaloonPauseTime> espts = new ArrayList<EmployeeSaloonPauseTime>();
    synchronized (calIndex) {
      if (calIndex.calEmployeeIndex.containsKey(employeeId)) {
        // The employee-saloon index is looked up after only the calEmployeeIndex check, so the
        // employee is expected in both maps.
        if(calIndex.calEmployeeSaloonIndex.get(employeeId).containsKey(saloonNo)) {
          for (String key : calIndex.calEmployeeSaloonIndex.get(employeeId).get(saloonNo).getEmployeeSaloonPauseTimeKeys(day)) {
            EmployeeSaloonPauseTime espt = null;
            synchronized (cache) {
              try {
                espt = (EmployeeSaloonPauseTime) cache.getRow(EmployeeSaloonPauseTime.class.getName(), key).clone();
              } catch (Exception e) {
                // bleibt null
              }
            }
            if (espt == null) {
              continue;
            }
            // A pause is kept only with a begin timestamp, a duration and a matching employee id.
            Date beginDate = espt.getBeginTs();
            if (beginDate == null) {
              continue;
            }
            Long durationMillis = espt.getDurationMillis();
            if (durationMillis == null) {
              continue;
            }
            if(espt.getEmployeeId().intValue() != employeeId.intValue()) {
              continue;
            }
            espts.add(espt);
          }
        }
      }
    }
    return espts;
  }
  
  /**
   * Starts from the saloon-wide position keys for day and keeps those with a begin and a duration
   * that belong to employeeId.
   */
  public List<OrderPosition> getOrderPositionsByDay(Integer saloonNo, Integer employeeId, Integer day) {
    ArrayList<OrderPosition> ops = new ArrayList<OrderPosition>();
    synchronized (calIndex) {
      if (calIndex.calSaloonIndex.containsKey(saloonNo)) {
        CalSaloonIndex calSaloonIndex = calIndex.calSaloonIndex.get(saloonNo);
        for (String key : calSaloonIndex.getOrderPositionKeys(day)) {
          OrderPosition op = null;
          synchronized (cache) {
            try {
              op = (OrderPosition) cache.getRow(OrderPosition.class.getName(), key).clone();
            } catch (Exception e) {
              // bleibt null
            }
          }
          if (op == null) {
            continue;
          }
          Date beginDate = op.getBeginTs();
          if (beginDate == null) {
            continue;
          }
          Long durationMillis = op.getDurationMillis();
          if (durationMillis == null) {
            continue;
          }
          if(op.getEmployeeId().intValue() != employeeId.intValue()) {
            continue;
          }
          ops.add(op);
        }
      }
    }
    return ops;
  }
  

}
