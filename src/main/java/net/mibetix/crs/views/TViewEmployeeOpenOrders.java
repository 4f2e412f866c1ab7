/*
 * Builds, from cached rows only, the list of a client's unfinished orders in which a given
 * employee has at least one position, each carrying begin and end times worked out from those
 * positions. executeCache makes three passes over the cache. The first collects open order ids,
 * the second groups the employee's positions per order, and the third revisits the orders, sets
 * their times and hands a clone through makeVR and matchesFilter to the listener. clientNo and
 * employeeId must both be set before executeCache runs; executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TViewEmployeeOpenOrders extends TView
{

    private static final long serialVersionUID = 1L;
    private Integer           clientNo;
    private Integer           employeeId;

    public TViewEmployeeOpenOrders()
    {
        super(Order.class.getName());
        super.setClient(true);
    }

    /**
     * calls "makeVR()" and then "processResult()" if the result-row matches the
     * filter
     */
    @Override
    public void executeCache(Cache cache, IAsyncResultListener l)
            throws TransactException
    {
        // Both filters are required here; a missing one aborts the view with error code 11 and the
        // field name as the message.
        if (clientNo == null)
            throw new TransactException(11,
                    "clientNo is null");
        if (employeeId == null)
            throw new TransactException(11,
                    "employeeId is null");
        try
        {
            // Maps each open order id to that order's positions keyed by position id;
            // LinkedHashMap keeps the cache's iteration order for the later min/max scans.
            Map<Integer, Map<Integer, OrderPosition>> orders = new LinkedHashMap<Integer, Map<Integer, OrderPosition>>();
            Iterator<TRow> i = cache.getRows(Order.class.getName()).values()
                    .iterator();
            while (i.hasNext())
            {
                Order order = (Order) i.next();
                // Done orders never get an entry, so their positions are dropped in the next pass.
                if (Utils.isTrue(order.getOrderDone()))
                    continue;
                orders.put(order.getOrderId(),
                        new LinkedHashMap<Integer, OrderPosition>());
            }
            i = cache.getRows(OrderPosition.class.getName()).values().iterator();
            while (i.hasNext())
            {
                OrderPosition orderPosition = (OrderPosition) i.next();
                if (!orders.containsKey(orderPosition.getOrderId()))
                    continue;
                // Only positions assigned to the requested employee are kept; positions without an
                // employee are skipped.
                if (orderPosition.getEmployeeId() == null
                        || orderPosition.getEmployeeId().intValue() != employeeId
                        .intValue())
                    continue;
                orders.get(orderPosition.getOrderId()).put(
                        orderPosition.getOrderPositionId(), orderPosition);
            }

            i = cache.getRows(Order.class.getName()).values().iterator();
            while (i.hasNext())
            {
                Order order = (Order) i.next();
                if (!orders.containsKey(order.getOrderId()))
                    continue;
                Iterator<OrderPosition> ii;
                Date beginTs = null;
                ii = orders.get(order.getOrderId()).values().iterator();
                while (ii.hasNext())
                {
                    OrderPosition orderPosition = ii.next();
                    // Earliest begin among the kept positions. For example, begins of 10:00, 09:30
                    // and null give 09:30: a null begin is ignored, and the first non-null value
                    // seeds the minimum.
                    if (beginTs == null)
                        beginTs = orderPosition.getBeginTs();
                    if (beginTs != null
                            && orderPosition.getBeginTs() != null
                            && beginTs.getTime() > orderPosition.getBeginTs()
                                    .getTime())
                        beginTs = orderPosition.getBeginTs();
                }
                // An order with no kept positions gets a null begin and end here and is not
                // delivered below.
                order.setBeginTs(beginTs);
                Date endTs = null;
                ii = orders.get(order.getOrderId()).values().iterator();
                while (ii.hasNext())
                {
                    OrderPosition orderPosition = ii.next();
                    // Latest end among the kept positions, where an end is the begin plus
                    // durationMillis; positions without a duration are ignored. For example, 09:00
                    // for 3,600,000 ms ends at 10:00 and 09:30 for 2,700,000 ms ends at 10:15, so
                    // endTs becomes 10:15.
                    if (endTs == null && orderPosition.getDurationMillis() != null)
                        endTs = new Date(orderPosition.getBeginTs().getTime()
                                + orderPosition.getDurationMillis());
                    if (endTs != null
                            && orderPosition.getBeginTs() != null
                            && orderPosition.getDurationMillis() != null
                            && endTs.getTime() < orderPosition.getBeginTs()
                                    .getTime()
                                    + orderPosition.getDurationMillis())
                        endTs = new Date(orderPosition.getBeginTs().getTime()
                                + orderPosition.getDurationMillis());
                }
                order.setEndTs(endTs);

                // the order is delivered once if any of its positions belongs to the employee
                ii = orders.get(order.getOrderId()).values().iterator();
                while (ii.hasNext())
                {
                    OrderPosition orderPosition = ii.next();
                    if (orderPosition.getEmployeeId() == null || orderPosition.getEmployeeId().intValue() != employeeId.intValue())
                        continue;
                    try
                    {
                        // The times are set on the Order before it is cloned, so the clone passed
                        // to makeVR carries them; makeVR returns the clone unchanged.
                        TRow vr = makeVR(cache, (TRow) order.clone());
                        if (matchesFilter(vr) && l.processResult(vr))
                            return;
                    }
                    catch (CloneNotSupportedException cnsex)
                    {
                        cnsex.printStackTrace();
                    }
                    // The loop breaks after the first matching position, so each order is offered
                    // to the listener at most once; a clone failure is printed and that order is
                    // skipped.
                    break;
                }
            }
        }
        catch (IOException ioex)
        {
            // An I/O failure from the listener aborts the view with error code 6.
            throw new TransactException(6, ioex);
        }
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l)
            throws TransactException
    {

    }

    public TRow makeVR(Cache cache, TRow row)
    {
        return row;
    }

    public boolean matchesFilter(TRow vr)
    {
        // Besides the employee check made while collecting positions, the order's client must
        // equal clientNo and the order must not be done.
        if (employeeId == null)
            return false;
        if (clientNo == null)
            return false;
        Order order = (Order) vr;
        if (Utils.equals(order.getClientNo(), clientNo) == false)
            return false;
        if (Utils.isTrue(order.getOrderDone()))
            return false;
        return true;
    }

    public void setClientNo(Integer clientNo)
    {
        this.clientNo = clientNo;
    }

    public Integer getClientNo()
    {
        return clientNo;
    }

    public void setEmployeeId(Integer employeeId)
    {
        this.employeeId = employeeId;
    }

    public Integer getEmployeeId()
    {
        return employeeId;
    }
}
