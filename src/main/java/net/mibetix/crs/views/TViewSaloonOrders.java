/*
 * Collects a saloon's orders from the cache in three passes. The first pass selects matching Order
 * rows into a table keyed by order key. The second attaches each cached OrderPosition that belongs
 * to a selected order and widens that order's begin and end times. The last pass reports orders
 * that have at least one position and, when date is set, start on that day, stopping when the
 * listener returns true. With orderId set, only that order of the client is taken and the saloon,
 * canceled and parent checks are not applied. clientNo, saloonNo, orderId and serialOrders are
 * inherited from TViewOrders.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TViewSaloonOrders extends TViewOrders {

    private static final long serialVersionUID = 1L;

    protected Date date = null;

    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

        // The position pass looks orders up with a key built as client number, semicolon, order
        // id, so an order is found there only when getKey() yields that same string.
        Hashtable<String, VROrder> ordersOpen = new Hashtable<String, VROrder>();

        // Alle p√§sslichen Orders casten
        {
            LinkedHashMap<String, TRow> rows = cache.getRows(Order.class.getName());
            Iterator<String> orderKeys = rows.keySet().iterator();

            while (orderKeys.hasNext()) {

                Order order = (Order) rows.get(orderKeys.next());
                try {

                    // Without an orderId, canceled orders and orders of other clients or saloons
                    // are skipped, and so are orders with a parent order unless serialOrders is
                    // set.
                    if (this.orderId == null) {
                        if (Utils.isTrue(order.getOrderCanceled()))
                            continue;
                        Utils.isTrue(order.getOrderDone());
                        if (!Utils.equals(order.getClientNo(), this.clientNo))
                            continue;
                        if (!Utils.equals(order.getSaloonNo(), this.saloonNo))
                            continue;
                        if (this.serialOrders == false && order.getParentOrderId() != null)
                            continue;
                    } else {
                        // Conditions for a lookup of a single order by id
                        if (!Utils.equals(order.getClientNo(), this.clientNo))
                            continue;
                        if (!Utils.equals(order.getOrderId(), this.orderId))
                            continue;
                    }

                    VROrder vr = new VROrder();

                    // The view row holds a clone of the order rather than the cached instance, and
                    // addCustomer attaches the customer before it is stored.
                    vr.setOrder((Order) order.clone());

                    this.addCustomer(cache, vr);

                    ordersOpen.put(vr.getOrder().getKey(), vr);

                    // In single-order mode the first match ends the scan.
                    if (this.orderId != null)
                        break;

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Nun alle p√§sslichen Positions casten
        {
            LinkedHashMap<String, TRow> rows = cache.getRows(OrderPosition.class.getName());
            Iterator<String> positionKeys = rows.keySet().iterator();

            while (positionKeys.hasNext()) {

                OrderPosition orderPosition = (OrderPosition) rows.get(positionKeys.next());
                // Builds the order key from the position; for example client 3 and order 17 give
                // "3;17". Positions of orders that were not selected find no entry and are
                // ignored.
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

                    // beginTs ends up as the earliest position start of the order.
                    if (vr.getBeginTs() == null)
                        vr.setBeginTs(orderPosition.getBeginTs());
                    else {
                        if (orderPosition.getBeginTs().getTime() < vr.getBeginTs().getTime()) {
                            vr.setBeginTs(orderPosition.getBeginTs());
                        }
                    }

                    // endTs is the latest value of position start plus duration, with a null
                    // duration counted as 0; for example positions at 10:00 lasting 30 minutes and
                    // at 10:15 lasting 45 minutes give an end of 11:00.
                    if (vr.getEndTs() == null) {
                        vr.setEndTs(new Date(orderPosition.getBeginTs().getTime()
                                + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue()));
                    } else {
                        Date endTs = new Date(orderPosition.getBeginTs().getTime()
                                + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue());
                        if (endTs.getTime() > vr.getEndTs().getTime())
                            vr.setEndTs(endTs);
                    }

                }
            }
        }

        Iterator<String> openKeys = ordersOpen.keySet().iterator();

        while (openKeys.hasNext()) {

            VROrder vr = ordersOpen.get(openKeys.next());

            // Orders with no cached positions never get a beginTs and are not reported.
            if (vr.getBeginTs() == null)
                continue;

            // When date is set, only orders whose start falls on the same calendar day under
            // DateUtils.sameDay are reported; a null date lets every day through.
            if (this.date != null) {
                if (!DateUtils.sameDay(date, vr.getBeginTs()))
                    continue;
            }

            try {
                // Orders are reported in Hashtable iteration order, which is not sorted by time or
                // id, and true from processResult stops reporting.
                if (l.processResult(vr))
                    break;
            } catch (IOException e) {
                throw new TransactException(e);
            }

        }
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
