/*
 * Produces a scheduling copy of a CRS cache that holds recent bookings plus reference data. Order
 * positions beginning within the last two days are cloned first, and the order ids they carry
 * select the orders to clone; those orders' customer ids then select the customers. Each of these
 * loops reads the id set filled by the loop before it, so the three must run in this order. The
 * other listed bean classes are cloned in full by the shared helper, and unlisted classes stay
 * empty.
 */
package net.mibetix.crs.cache;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICacheFilter;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemOnlineGroupRule;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.ItemPrice;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.StatisticGroup;
import net.mibetix.crs.beans.StatisticGroupTag;

public class SchedCrsCacheFilter implements ICacheFilter {

    /**
     * Clones every source row of one bean class into the sink map under the same key, overwriting
     * duplicates; CloneNotSupportedException is rethrown as TransactException code 2.
     */
    private void copy(Cache source, Cache sink, String beanClassNm) throws TransactException {
        LinkedHashMap<String, TRow> sourceRows = source.getRows(beanClassNm);
        LinkedHashMap<String, TRow> sinkRows = sink.getRows(beanClassNm);
        for (String key : sourceRows.keySet()) {
            TRow row = sourceRows.get(key);
            try {
                sinkRows.put(key, (TRow) row.clone());
            }
            catch (CloneNotSupportedException e) {
                throw new TransactException(2, e);
            }
        }
        System.err.println("SINK " + beanClassNm + " " + sinkRows.size());
    }

    public Cache copy(Cache source) throws TransactException {
        Cache sink = new CrsCache();
        
        // Filled with order ids from kept positions, then with customer ids from kept orders; sets
        // drop duplicates, so many positions of one order count once.
        HashSet<Integer> orderIds = new HashSet<Integer>();
        HashSet<Integer> customerIds = new HashSet<Integer>();
        
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        // Cutoff is the current time minus two calendar days: a run at 14:30 gives a start of
        // 14:30 two days earlier.
        now.add(Calendar.DAY_OF_YEAR, -2);

        Date start = now.getTime();
         
        LinkedHashMap<String, TRow> sourceRows = source.getRows(OrderPosition.class.getName());
        LinkedHashMap<String, TRow> sinkRows = sink.getRows(OrderPosition.class.getName());
        for (String key : sourceRows.keySet()) {
            TRow row = sourceRows.get(key);
            // The cast assumes every row under the OrderPosition key is of that type; any other
            // row class throws ClassCastException.
            OrderPosition orderPosition = (OrderPosition) row;
            // after() is strict, so a position beginning exactly at the cutoff is dropped; a null
            // begin time throws NullPointerException.
            if (orderPosition.getBeginTs().after(start)) {
                // Recorded only for kept positions, so an order whose positions all lie before the
                // cutoff is skipped below.
                orderIds.add(orderPosition.getOrderId());
                try {
                    sinkRows.put(key, (TRow) orderPosition.clone());
                }
                catch (CloneNotSupportedException e) {
                    throw new TransactException(2, e);
                }
            }
        }
        System.err.println("SINK OP " + sinkRows.size());

        // The variables are reused for the Order maps; orderIds is complete here because the
        // position loop has finished.
        sourceRows = source.getRows(Order.class.getName());
        sinkRows = sink.getRows(Order.class.getName());
        for (String key : sourceRows.keySet()) {
            TRow row = sourceRows.get(key);
            Order order = (Order) row;
            // Example: if only positions for orders 7 and 9 were kept, only those two orders are
            // cloned and only their customers are collected.
            if (orderIds.contains(order.getOrderId())) {
                customerIds.add(order.getCustomerId());
                try {
                    sinkRows.put(key, (TRow) order.clone());
                }
                catch (CloneNotSupportedException e) {
                    throw new TransactException(2, e);
                }
            }
        }
        System.err.println("SINK O " + sinkRows.size());

        // Customers are limited to those referenced by a kept order; customers with no recent
        // booking are left out of the sink.
        sourceRows = source.getRows(Customer.class.getName());
        sinkRows = sink.getRows(Customer.class.getName());
        for (String key : sourceRows.keySet()) {
            TRow row = sourceRows.get(key);
            Customer customer = (Customer) row;
            if (customerIds.contains(customer.getCustomerId())) {
                try {
                    sinkRows.put(key, (TRow) customer.clone());
                }
                catch (CloneNotSupportedException e) {
                    throw new TransactException(2, e);
                }
            }
        }
        System.err.println("SINK CU " + sinkRows.size());
        
        // From here on, reference data is copied unfiltered whatever its age, so clients, items,
        // saloons, employees and statistic groups are all present for the kept bookings.
        copy(source, sink, Client.class.getName());
        copy(source, sink, ClientOption.class.getName());

        copy(source, sink, ItemOnlineGroup.class.getName());
        copy(source, sink, ItemGroup.class.getName());
        copy(source, sink, ItemOnlineGroupRule.class.getName());
        copy(source, sink, ItemEmployeeTypeGroup.class.getName());
        
        copy(source, sink, Item.class.getName());
        copy(source, sink, ItemOnlineRule.class.getName());
        
        copy(source, sink, Saloon.class.getName());
        copy(source, sink, ItemPrice.class.getName());
        copy(source, sink, SaloonHolyday.class.getName());
        copy(source, sink, SaloonRule.class.getName());
        copy(source, sink, SaloonPackage.class.getName());
        copy(source, sink, SaloonItem.class.getName());
        

        copy(source, sink, Salutation.class.getName());
        copy(source, sink, Employee.class.getName());
        copy(source, sink, EmployeeItem.class.getName());
        copy(source, sink, EmployeeSaloonRule.class.getName());
        copy(source, sink, EmployeeOutOfServiceTime.class.getName());
        copy(source, sink, SaloonEmployee.class.getName());
        copy(source, sink, SaloonCalendar.class.getName());
        copy(source, sink, EmployeeSaloonServiceTime.class.getName());
        copy(source, sink, EmployeeSaloonPauseTime.class.getName());
        copy(source, sink, EmployeeSaloonNote.class.getName());
        
        copy(source, sink, StatisticGroup.class.getName());
        copy(source, sink, StatisticGroupTag.class.getName());
        copy(source, sink, CustomerItem.class.getName());
        
        return sink;
        
    }

}
