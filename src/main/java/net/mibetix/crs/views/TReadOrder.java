/*
 * Assembles an order view only from rows already in the cache; executeSQL just delegates to
 * executeCache. The transaction key locates the Order. Its customer, and the employee and item of
 * each of its positions, are found by filling a probe bean with the client and id and using that
 * bean's key in the cached row map. The view also collects the earliest begin and the latest end
 * over all the order's positions.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TReadOrder extends TRead {

    private static final long serialVersionUID = 1L;

    public TReadOrder() {
        setClient(true);
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        return executeCache(cache);
    }

    public Serializable executeCache(Cache cache) throws TransactException {
        try {
            // A null key fails with code 14 before any cache access.
            if (this.getKey() == null) {
                throw new TransactException(14, "cannot read null key");
            }

            VROrder vr = new VROrder();
            CacheTable table = cache.getCacheTable(Order.class.getName());
            // The row map is chosen by the key's runtime class name, while the table is the one
            // for Order. When no order is found, null is returned rather than an error.
            Order order = (Order) table.read(cache.getRows(((Object) this.getKey()).getClass().getName()), this.getKey());
            if (order == null)
                return null;
            LinkedHashMap<String, TRow> itemRows = cache.getRows(net.mibetix.crs.beans.Item.class.getName());
            LinkedHashMap<String, TRow> employeeRows = cache.getRows(net.mibetix.crs.beans.Employee.class.getName());
            LinkedHashMap<String, TRow> customerRows = cache.getRows(net.mibetix.crs.beans.Customer.class.getName());
            LinkedHashMap<String, TRow> orderPositionRows = cache.getRows(net.mibetix.crs.beans.OrderPosition.class
                    .getName());

            vr.setOrder(order);
            // Customer
            Customer customer = new Customer();
            customer.setClientNo(order.getClientNo());
            customer.setCustomerId(order.getCustomerId());
            // The probe customer only serves to build the cache key. The cached row is cloned so
            // the view does not hold the cached instance. The customer must be cached, because a
            // missing entry ends in a NullPointerException when clone is called.
            customer = (Customer) customerRows.get(customer.getKey()).clone();

            vr.setCustomer(customer);

            // Scans every cached position and keeps only those whose order id and client number
            // both match. intValue compares the values, not the Integer objects.
            for (TRow row : orderPositionRows.values()) {
                OrderPosition ops = (OrderPosition) row;

                if (ops.getOrderId().intValue() != order.getOrderId().intValue()
                        || ops.getClientNo().intValue() != order.getClientNo().intValue())
                    continue;

                VROrderPosition vrp = new VROrderPosition();

                // The position is cloned like the customer. The employee and item below must also
                // be in the cache under their probe keys.
                vrp.setOrderPosition((OrderPosition) ops.clone());
                // Employee
                Employee employee = new Employee();
                employee.setClientNo(ops.getClientNo());
                employee.setEmployeeId(ops.getEmployeeId());
                employee = (Employee) employeeRows.get(employee.getKey()).clone();

                vrp.setEmployee(employee);
                // Item
                Item item = new Item();
                item.setClientNo(ops.getClientNo());
                item.setItemNo(ops.getItemNo());
                item = (Item) itemRows.get(item.getKey()).clone();

                vrp.setItem(item);

                vr.addVROrderPosition(vrp);

                // The begin is the earliest position start. For example, positions at 10:00 for 30
                // minutes and at 09:30 for 45 minutes give a begin of 09:30.
                if (vr.getBeginTs() == null)
                    vr.setBeginTs(ops.getBeginTs());
                else if (vr.getBeginTs().after(ops.getBeginTs()))
                    vr.setBeginTs(ops.getBeginTs());

                // The end is the latest start plus duration. With the same positions, 10:00+30 min
                // = 10:30 beats 09:30+45 min = 10:15, so the end is 10:30.
                if (vr.getEndTs() == null)
                    vr.setEndTs(new Date(ops.getBeginTs().getTime() + ops.getDurationMillis().longValue()));
                else if (vr.getEndTs().before(new Date(ops.getBeginTs().getTime() + ops.getDurationMillis().longValue())))
                    vr.setEndTs(new Date(ops.getBeginTs().getTime() + ops.getDurationMillis().longValue()));

            }
            // If no position matches, the view holds the order and customer, and this method never
            // sets the begin or end.
            return vr;
        } catch (CloneNotSupportedException e) {
            // A failed clone is printed and turned into code 14.
            e.printStackTrace();
            throw new TransactException(14, "cannot clone row");
        }

    }

}
