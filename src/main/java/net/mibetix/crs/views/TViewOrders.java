/*
 * Builds order views from the cached rows and hands each one that has a begin time to the result
 * listener. With no order id set it collects every open, non-canceled order matching customer,
 * client and saloon, leaving out child orders when serialOrders is false; with an order id it
 * takes the first order matching client and id. It then attaches the customer, the positions with
 * item and employee, and the begin and end span, so the filter fields must be set before
 * executeCache or executeSQL runs.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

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

/**
 * collects the open orders of a customer, or a single order when an order id
 * is set, and passes them to the result listener
 */
public class TViewOrders extends AsyncTransaction {

    private static final long serialVersionUID = 1L;

    /**
     * Client number that every selected order must match, in both modes.
     */
    protected Integer clientNo;

    /**
     * Saloon filter, applied only when orderId is null.
     */
    protected Integer saloonNo;

    /**
     * Customer filter, applied only when orderId is null.
     */
    protected Integer customerId;

    /**
     * When set, switches to single-order mode: only client number and order id are matched, so
     * done or canceled orders are returned too.
     */
    protected Integer orderId;

    /**
     * When false, orders with a parent order id are left out of the open-order selection; the
     * default true keeps them.
     */
    protected boolean serialOrders = true;

    public TViewOrders() {
        this.setClient(true);
    }

    /**
     * Attaches a clone of the position's item, looked up by client and item number; a missing row
     * or failed clone raises TransactException code 11, which executeCache lets pass, ending the
     * run.
     */
    protected void addItem(Cache cache, VROrderPosition vop) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Item.class.getName());
        Item ik = new Item();
        ik.setClientNo(vop.getOrderPosition().getClientNo());
        ik.setItemNo(vop.getOrderPosition().getItemNo());
        Object row = rows.get(ik.getKey());
        if (row == null)
            throw new TransactException(11, ik.getKey());
        try {
            vop.setItem((Item) ((Item) row).clone());
        } catch (CloneNotSupportedException ex) {
            throw new TransactException(11, ik.getKey());
        }
    }

    /**
     * Employee counterpart of addItem, keyed by client number and employee id.
     */
    protected void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Employee.class.getName());
        Employee ik = new Employee();
        ik.setClientNo(vop.getOrderPosition().getClientNo());
        ik.setEmployeeId(vop.getOrderPosition().getEmployeeId());
        Object row = rows.get(ik.getKey());
        if (row == null)
            throw new TransactException(11, ik.getKey());
        try {
            vop.setEmployee((Employee) ((Employee) row).clone());
        } catch (CloneNotSupportedException ex) {
            throw new TransactException(11, ik.getKey());
        }
    }

    /**
     * Customer counterpart, keyed by the order's client number and customer id; a missing customer
     * ends the whole view.
     */
    protected void addCustomer(Cache cache, VROrder vo) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Customer.class.getName());
        Customer ik = new Customer();
        ik.setClientNo(vo.getOrder().getClientNo());
        ik.setCustomerId(vo.getOrder().getCustomerId());
        Object row = rows.get(ik.getKey());
        if (row == null)
            throw new TransactException(11, ik.getKey());
        try {
            vo.setCustomer((Customer) ((Customer) row).clone());
        } catch (CloneNotSupportedException ex) {
            throw new TransactException(11, ik.getKey());
        }
    }

    public void executeCache(Cache cache, IAsyncResultListener listener) throws TransactException {

        // Selected orders keyed by order key; the position pass rebuilds that key as
        // clientNo;orderId.
        Hashtable<String, VROrder> ordersOpen = new Hashtable<String, VROrder>();

        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Order.class.getName());
        for (Iterator<String> it = rows.keySet().iterator(); it.hasNext();) {
            Order order = (Order) rows.get(it.next());
            try {
                if (orderId == null) {
                    // Open-order mode: e.g. with customer 5, client 1 and saloon 2, an order of
                    // customer 5 in saloon 2 of client 1 that is neither done nor canceled is
                    // kept.
                    if (!Utils.equals(order.getCustomerId(), customerId) || Utils.isTrue(order.getOrderDone()) || Utils.isTrue(order.getOrderCanceled()) || !Utils.equals(order.getClientNo(), clientNo) || !Utils.equals(order.getSaloonNo(), saloonNo) || (!serialOrders && order.getParentOrderId() != null))
                        continue;
                } else {
                    if (!Utils.equals(order.getClientNo(), clientNo) || !Utils.equals(order.getOrderId(), orderId))
                        continue;
                }
                VROrder vr = new VROrder();
                vr.setOrder((Order) order.clone());
                this.addCustomer(cache, vr);
                ordersOpen.put(vr.getOrder().getKey(), vr);
                // In single-order mode the first match ends the search.
                if (orderId != null)
                    break;
            } catch (CloneNotSupportedException ex) {
                // A failed clone drops only this order.
                ex.printStackTrace();
            }
        }
        rows = cache.getRows(OrderPosition.class.getName());
        for (Iterator<String> it = rows.keySet().iterator(); it.hasNext();) {
            OrderPosition orderPosition = (OrderPosition) rows.get(it.next());
            // Key as client number, semicolon, order id, e.g. "1;42"; it matches only if
            // Order.getKey has the same form.
            String s = "";
            s += orderPosition.getClientNo();
            s += ";" + orderPosition.getOrderId();
            VROrder vr = ordersOpen.get(s);
            if (vr != null) {
                try {
                    VROrderPosition vrp = new VROrderPosition();
                    vrp.setOrderPosition((OrderPosition) orderPosition.clone());
                    this.addItem(cache, vrp);
                    this.addEmployee(cache, vrp);
                    vr.addVROrderPosition(vrp);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Begin is the earliest position begin and end the latest begin plus duration, a
                // null duration counting as zero; e.g. 14:00 for 45 minutes and 14:45 for 15
                // minutes give 14:00 to 15:00.
                if (vr.getBeginTs() == null)
                    vr.setBeginTs(orderPosition.getBeginTs());
                else {
                    if (orderPosition.getBeginTs().getTime() < vr.getBeginTs().getTime())
                        vr.setBeginTs(orderPosition.getBeginTs());
                }
                if (vr.getEndTs() == null)
                    vr.setEndTs(new Date(orderPosition.getBeginTs().getTime() + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue()));
                else {
                    Date endTs = new Date(orderPosition.getBeginTs().getTime() + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue());
                    if (endTs.getTime() > vr.getEndTs().getTime())
                        vr.setEndTs(endTs);
                }
            }
        }
        // Writes each view to standard output before any of them is passed on.
        for (Iterator<String> it = ordersOpen.keySet().iterator(); it.hasNext();) {
            VROrder vr = ordersOpen.get(it.next());
            System.out.println(vr);
        }
        for (Iterator<String> it = ordersOpen.keySet().iterator(); it.hasNext();) {
            VROrder vr = ordersOpen.get(it.next());
            // Orders with no positions have no begin and are not passed on.
            if (vr.getBeginTs() == null)
                continue;
            try {
                // A true result from the listener stops the run; an IOException is passed on.
                if (listener.processResult(vr))
                    return;
            } catch (IOException ex) {
                throw new TransactException(ex);
            }

        }

    }

    /**
     * Ignores the connection and reads everything from the cache, exactly as executeCache does.
     */
    public void executeSQL(Connection con, Cache cache, IAsyncResultListener listener) throws TransactException {
        this.executeCache(cache, listener);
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

    public boolean isSerialOrders() {
        return serialOrders;
    }

    /**
     * Must be set before execution; it only affects open-order mode.
     */
    public void setSerialOrders(boolean serialOrders) {
        this.serialOrders = serialOrders;
    }

}
