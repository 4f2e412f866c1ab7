/*
 * Builds, from cached rows, the orders of one client in which a given employee has a position
 * beginning inside an optional date range. Each order is wrapped in a VROrder with its customer,
 * all of its positions (each with item and employee), and begin/end times spanning those
 * positions. executeCache runs four passes: it collects order ids from the employee's positions,
 * selects and wraps the matching orders, attaches positions while widening the times, and then
 * delivers. executeSQL runs the same cache logic, so results never come from the connection.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashSet;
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

public class TViewEmployeeOrders extends AsyncTransaction
{
    private static final long serialVersionUID = 1L;
    private Integer           clientNo;
    private Integer           employeeId;
    private Date              dateFrom;
    private Date              dateTo;
    private Integer           saloonNo;
    /**
     * By default done orders are excluded; set this to true to include them. Canceled orders are
     * excluded either way.
     */
    private Boolean           oldOrders        = false;
    
    public TViewEmployeeOrders()
    {
        setClient(true);
    }

    /**
     * fill the "vop" with Item according to the clientNo and the itemNo
     */
    private void addItem(Cache cache, VROrderPosition vop)
            throws TransactException
    {
        LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
        Item ik = new Item();
        ik.setClientNo(vop.getOrderPosition().getClientNo());
        ik.setItemNo(vop.getOrderPosition().getItemNo());
        // The lookup key comes from a throwaway Item carrying only the client and item numbers, so
        // its getKey() must equal the cached row's key. A missing item aborts the whole view with
        // error 11 and that key.
        Object o = rows.get(ik.getKey());
        if (o == null)
            throw new TransactException(11, ik
                    .getKey());
        try
        {
            vop.setItem((Item) ((Item) o).clone());
        }
        catch (CloneNotSupportedException e)
        {
            throw new TransactException(11, ik
                    .getKey());
        }
    }

    /**
     * fill the "vop" with Employee
     */
    private void addEmployee(Cache cache, VROrderPosition vop)
            throws TransactException
    {
        LinkedHashMap<String, TRow> rows = cache
                .getRows(Employee.class.getName());
        Employee ik = new Employee();
        ik.setClientNo(vop.getOrderPosition().getClientNo());
        ik.setEmployeeId(vop.getOrderPosition().getEmployeeId());
        // This is the same keyed lookup as addItem, by client and employee id; a missing employee
        // or a clone failure aborts the view with error 11.
        Object o = rows.get(ik.getKey());
        if (o == null)
            throw new TransactException(11, ik
                    .getKey());
        try
        {
            vop.setEmployee((Employee) ((Employee) o).clone());
        }
        catch (CloneNotSupportedException e)
        {
            throw new TransactException(11, ik
                    .getKey());
        }
    }

    /**
     * fill the "vo" with Customer according to the clientNo and the
     * customerId
     */
    private void addCustomer(Cache cache, VROrder vo)
            throws TransactException
    {
        LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
        Customer ik = new Customer();
        ik.setClientNo(vo.getOrder().getClientNo());
        ik.setCustomerId(vo.getOrder().getCustomerId());
        // The customer is looked up by client number and customer id; if none is found, the whole
        // view aborts with error 11.
        Object o = rows.get(ik.getKey());
        if (o == null)
            throw new TransactException(11, ik
                    .getKey());
        try
        {
            vo.setCustomer((Customer) ((Customer) o).clone());
        }
        catch (CloneNotSupportedException e)
        {
            throw new TransactException(11, ik
                    .getKey());
        }
    }

    public void executeCache(Cache cache, IAsyncResultListener l)
            throws TransactException
    {
        HashSet<Integer> orders = new HashSet<Integer>();
        LinkedHashMap<String, TRow> rows = cache.getRows(OrderPosition.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext())
        {
            OrderPosition orderPosition = (OrderPosition) rows.get(i.next());
            if (!Utils.equals(orderPosition.getEmployeeId(), employeeId))
                continue;
            // The range is half-open: a position starting exactly at dateFrom counts, and one
            // starting exactly at dateTo does not. A null bound leaves that side open.
            if (dateFrom != null && orderPosition.getBeginTs().getTime() < dateFrom.getTime())
                continue;
            if (dateTo != null && orderPosition.getBeginTs().getTime() >= dateTo.getTime())
                continue;
            // Several positions of one order yield a single id.
            if (orders.contains(orderPosition.getOrderId()))
                continue;
            orders.add(orderPosition.getOrderId());
        }
        
        Hashtable<String, VROrder> ordersOpen = new Hashtable<String, VROrder>();
        rows = cache.getRows(Order.class.getName());
        i = rows.keySet().iterator();
        while (i.hasNext())
        {
            Order order = (Order) rows.get(i.next());
            try
            {
                // Only orders reached in the first pass qualify, and the client check is applied
                // here at order level rather than per position.
                if (!orders.contains(order.getOrderId()))
                    continue;
                if (oldOrders == false && Utils.isTrue(order.getOrderDone()))
                    continue;
                if (Utils.isTrue(order.getOrderCanceled()))
                    continue;
                if (!Utils.equals(order.getClientNo(), clientNo))
                    continue;
                VROrder vr = new VROrder();
                vr.setOrder((Order) order.clone());
                addCustomer(cache, vr);
                // Orders are stored under their getKey(), but the third pass looks them up by a
                // "clientNo;orderId" string, so only keys in that form are found.
                ordersOpen.put(vr.getOrder().getKey(), vr);
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
        }

        rows = cache.getRows(OrderPosition.class.getName());
        i = rows.keySet().iterator();
        while (i.hasNext())
        {
            OrderPosition orderPosition = (OrderPosition) rows.get(i.next());
            // This pass attaches every position of a selected order, including those of other
            // employees and those outside the date range, so the span covers the whole order.
            String s = "";
            s += orderPosition.getClientNo();
            s += ";" + orderPosition.getOrderId();
            VROrder vr = ordersOpen.get(s);
            if (vr == null)
                continue;
            try
            {
                VROrderPosition vrp = new VROrderPosition();
                vrp.setOrderPosition((OrderPosition) orderPosition.clone());
                // A missing item or employee is not caught here and aborts the whole view.
                addItem(cache, vrp);
                addEmployee(cache, vrp);
                vr.addVROrderPosition(vrp);
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            // The order's begin is the earliest position begin, and its end is the latest begin
            // plus duration, with a null duration counting as 0. For example, positions at 13:00
            // with no duration and at 14:00 for 1,800,000 ms give 13:00 to 14:30. These updates
            // run even when the position's clone failed above.
            if (vr.getBeginTs() == null)
                vr.setBeginTs(orderPosition.getBeginTs());
            else if (orderPosition.getBeginTs().getTime() < vr.getBeginTs().getTime())
                vr.setBeginTs(orderPosition.getBeginTs());
            if (vr.getEndTs() == null)
                vr.setEndTs(new Date(orderPosition.getBeginTs().getTime()
                        + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0L)).longValue()));
            else
            {
                Date endTs = new Date(orderPosition.getBeginTs().getTime()
                        + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0L)).longValue()); 
                if (endTs.getTime() > vr.getEndTs().getTime())
                    vr.setEndTs(endTs);
            }
        }

        // Hashtable iteration has no defined order, so orders are not delivered in cache order.
        i = ordersOpen.keySet().iterator();
        while (i.hasNext())
        {
            VROrder vr = ordersOpen.get(i.next());
            // An order that received no positions still has a null begin and is skipped.
            if (vr.getBeginTs() == null)
                continue;
            try
            {
                // A true return ends delivery early.
                if (l.processResult(vr))
                    return;
            }
            catch (IOException e)
            {
                // An I/O error from the listener ends delivery and aborts the view with error 6.
                e.printStackTrace();
                throw new TransactException(6, e);
            }
        }
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException
    {
        // The connection is unused; this view always reads from the cache.
        executeCache(cache, l);
    }

    public Integer getClientNo()
    {
        return clientNo;
    }

    public void setClientNo(Integer clientNo)
    {
        this.clientNo = clientNo;
    }

    public Integer getEmployeeId()
    {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId)
    {
        this.employeeId = employeeId;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public void setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
    }

    public Integer getSaloonNo()
    {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo)
    {
        this.saloonNo = saloonNo;
    }

    public Boolean getOldOrders()
    {
        return oldOrders;
    }

    public void setOldOrders(Boolean oldOrders)
    {
        this.oldOrders = oldOrders;
    }

}
