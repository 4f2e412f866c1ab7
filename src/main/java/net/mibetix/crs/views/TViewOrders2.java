/*
 * Builds a filtered list of orders from the cache, each with its customer, positions, items and
 * employees, and passes them to a result listener in order of begin time. executeCache first keeps
 * the Order rows that pass every filter field that is set, then attaches the matching
 * OrderPosition rows while widening each order's begin/end span, then groups the orders by begin
 * time in a TreeMap so delivery runs from the earliest begin. executeSQL only delegates to
 * executeCache. The filter setters must be called before either execute method.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TViewOrders2 extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  /**
   * A null value in any of the filter fields below means that criterion is not applied in
   * executeCache.
   */
  protected Integer clientNo = null;

  protected Integer saloonNo = null;

  protected Integer customerId = null;

  protected Integer orderId = null;

  /**
   * True keeps only orders that have a parent order id, false only orders without one, and null
   * keeps both.
   */
  protected Boolean serialOrders = null;

  protected Boolean orderDoneFlag = null;

  protected Boolean orderCanceledFlag = null;

  /**
   * from and to are applied only when both are set and to is after from; the window is half-open,
   * so an order beginning exactly at to is dropped.
   */
  protected Date from = null;

  protected Date to = null;

  public TViewOrders2() {
    setClient(false);
  }

  /**
   * Builds a probe Item from the position's client and item number, looks up its key in the cached
   * Item rows and stores a clone on the position; a missing row or a failed clone throws
   * TransactException code 11 with the key.
   */
  protected void addItem(Cache cache, VROrderPosition vop) throws TransactException {
    LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
    Item ik = new Item();
    ik.setClientNo(vop.getOrderPosition().getClientNo());
    ik.setItemNo(vop.getOrderPosition().getItemNo());
    Object o = rows.get(ik.getKey());
    if (o == null) {
      throw new TransactException(11, ik.getKey());
    }
    else {
      try {
        vop.setItem((Item) (((Item) o).clone()));
      } catch (CloneNotSupportedException e) {
        throw new TransactException(11, ik.getKey());
      }
    }
  }

  /**
   * Same probe lookup as addItem, for the employee referenced by the position's client number and
   * employee id.
   */
  protected void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {
    LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
    Employee ik = new Employee();
    ik.setClientNo(vop.getOrderPosition().getClientNo());
    ik.setEmployeeId(vop.getOrderPosition().getEmployeeId());
    Object o = rows.get(ik.getKey());
    if (o == null) {
      throw new TransactException(11, ik.getKey());
    }
    else {
      try {
        vop.setEmployee((Employee) (((Employee) o).clone()));
      } catch (CloneNotSupportedException e) {
        throw new TransactException(11, ik.getKey());
      }
    }
  }

  /**
   * Same probe lookup as addItem, for the customer referenced by the order's client number and
   * customer id.
   */
  protected void addCustomer(Cache cache, VROrder vo) throws TransactException {
    LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
    Customer ik = new Customer();
    ik.setClientNo(vo.getOrder().getClientNo());
    ik.setCustomerId(vo.getOrder().getCustomerId());
    Object o = rows.get(ik.getKey());
    if (o == null) {
      throw new TransactException(11, ik.getKey());
    }
    else {
      try {
        vo.setCustomer((Customer) (((Customer) o).clone()));
      } catch (CloneNotSupportedException e) {
        throw new TransactException(11, ik.getKey());
      }
    }
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    // Keyed by Order.getKey(); a Hashtable has no iteration order, so the TreeMap further down
    // sets the delivery order.
    Hashtable<String, VROrder> ordersOpen = new Hashtable<String, VROrder>();

    LinkedHashMap<String, TRow> rows = cache.getRows(Order.class.getName());
    for (String key : rows.keySet()) {
      Order o = (Order) rows.get(key);
      try {
        // Utils.isTrue turns the order's flag into a boolean, which must equal the requested flag
        // for the order to stay.
        if (orderDoneFlag != null && Utils.isTrue(o.getOrderDone()) != orderDoneFlag.booleanValue()) {
          continue;
        }
        if (orderCanceledFlag != null && Utils.isTrue(o.getOrderCanceled()) != orderCanceledFlag.booleanValue()) {
          continue;
        }
        if (clientNo != null && !Utils.equals(o.getClientNo(), clientNo)) {
          continue;
        }
        if (saloonNo != null && !Utils.equals(o.getSaloonNo(), saloonNo)) {
          continue;
        }
        if (customerId != null && !Utils.equals(o.getCustomerId(), customerId)) {
          continue;
        }
        if (orderId != null && !Utils.equals(o.getOrderId(), orderId)) {
          continue;
        }
        // Example: with serialOrders true, an order whose parent order id is null is skipped; with
        // false, an order that has a parent is skipped.
        if (serialOrders != null && ((serialOrders.booleanValue()) ? o.getParentOrderId() == null : o.getParentOrderId() != null)) {
          continue;
        }
        VROrder vr = new VROrder();
        vr.setOrder((Order) o.clone());
        // A missing customer throws TransactException, which the catch below does not handle, so
        // the whole run aborts rather than only this order.
        this.addCustomer(cache, vr);
        ordersOpen.put(vr.getOrder().getKey(), vr);
        // A set orderId matches at most the one wanted order, so the scan stops at the first
        // match.
        if (orderId != null) {
          break;
        }
      } catch (CloneNotSupportedException e) {
        // A failed clone only prints the trace and leaves the order out.
        e.printStackTrace();
      }
    }

    rows = cache.getRows(OrderPosition.class.getName());
    for (String key : rows.keySet()) {
      OrderPosition op = (OrderPosition) rows.get(key);
      // The position joins its order only if Order.getKey() has the form client number, ";" and
      // order id, as built here.
      String s = "";
      s += op.getClientNo();
      s += ";";
      s += op.getOrderId();
      VROrder vr = ordersOpen.get(s);
      if (vr != null) {
        try {
          VROrderPosition vrp = new VROrderPosition();
          vrp.setOrderPosition((OrderPosition) op.clone());
          // A missing item or employee throws and aborts the run, like a missing customer.
          this.addItem(cache, vrp);
          this.addEmployee(cache, vrp);
          vr.addVROrderPosition(vrp);
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        // The order's begin becomes the earliest begin of its positions; example: positions at
        // 10:00 and 09:30 give 09:30.
        if (vr.getBeginTs() == null) {
          vr.setBeginTs(op.getBeginTs());
        } else {
          if (op.getBeginTs().getTime() < vr.getBeginTs().getTime()) {
            vr.setBeginTs(op.getBeginTs());
          }
        }
        if (vr.getEndTs() == null) {
          // The end is the latest position begin plus duration, with a null duration counted as 0;
          // example: begin 10:00 with 3,600,000 ms ends at 11:00.
          vr.setEndTs(new Date(op.getBeginTs().getTime() + Utils.coalesce(op.getDurationMillis(), 0l).longValue()));
        } else {
          Date endTs = new Date(op.getBeginTs().getTime() + Utils.coalesce(op.getDurationMillis(), 0l).longValue());
          if (endTs.getTime() > vr.getEndTs().getTime()) {
            vr.setEndTs(endTs);
          }
        }
      }
    }

    // Sort
    TreeMap<java.util.Date, Hashtable<String, VROrder>> orders = new TreeMap<java.util.Date, Hashtable<String, VROrder>>();
    // Orders with no positions keep a null begin and are never delivered.
    for (String key : ordersOpen.keySet()) {
      VROrder vr = ordersOpen.get(key);
      if (vr.getBeginTs() != null) {
        if (from != null && to != null && to.after(from)) {
          if (vr.getBeginTs().before(from) || !vr.getBeginTs().before(to)) {
            continue;
          }
        }
        // Orders sharing the same begin time share one inner Hashtable, so their order among each
        // other is unspecified.
        if (!orders.containsKey(vr.getBeginTs())) {
          orders.put(vr.getBeginTs(), new Hashtable<String, VROrder>());
        }
        orders.get(vr.getBeginTs()).put(key, vr);
      }
    }

    // TreeMap iterates its keys ascending, so orders are delivered from the earliest begin to the
    // latest.
    for (Date date : orders.keySet()) {
      for (String key : orders.get(date).keySet()) {
        VROrder vr = orders.get(date).get(key);
        try {
          // A true result from the listener stops delivery. An IOException is passed on.
          if (l.processResult(vr)) {
            return;
          }
        } catch (IOException e) {
          throw new TransactException(e);
        }
      }
    }
  }

  @Override
  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    // The connection is not used; results always come from the cache.
    this.executeCache(cache, l);
  }

  public Integer getClientNo() {
    return clientNo;
  }


  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }


  public Integer getCustomerId() {
    return customerId;
  }


  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }


  public Integer getSaloonNo() {
    return saloonNo;
  }

  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

  public Integer getOrderId() {
    return orderId;
  }

  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

  public Boolean getSerialOrders() {
    return serialOrders;
  }

  public void setSerialOrders(Boolean serialOrders) {
    this.serialOrders = serialOrders;
  }

  public Boolean getOrderDoneFlag() {
    return orderDoneFlag;
  }

  public void setOrderDoneFlag(Boolean orderDoneFlag) {
    this.orderDoneFlag = orderDoneFlag;
  }

  public Boolean getOrderCanceledFlag() {
    return orderCanceledFlag;
  }

  public void setOrderCanceledFlag(Boolean orderCanceledFlag) {
    this.orderCanceledFlag = orderCanceledFlag;
  }

  public Date getFrom() {
    return from;
  }

  public void setFrom(Date from) {
    this.from = from;
  }

  public Date getTo() {
    return to;
  }

  public void setTo(Date to) {
    this.to = to;
  }

}
