/*
 * Selects orders that are due for an SMS or, when the sms flag is off, an email reminder from the
 * cached rows and hands each one to the result listener. executeCache makes three passes over the
 * cache: it keeps orders with the chosen reminder pending, attaches their positions and derives
 * the earliest begin and latest end, then keeps only orders within the saloon's advance window.
 * Each remaining order gets its saloon, its customer and a short text of its visible positions
 * before the listener sees it. The sms flag and the optional reference time must be set before
 * executeCache runs.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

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
import net.mibetix.crs.beans.Saloon;

/**
 * collects the open orders that are due for an sms or email reminder and
 * passes them to the result listener
 */
public class TViewOrderReminder extends AsyncTransaction {

    private static final long serialVersionUID = 1L;

    /**
     * Chooses the channel: true checks the SMS reminder flag, timestamp and saloon advance, false
     * the email ones.
     */
    private boolean sms;

    /**
     * Reference time for the due check; when null, executeCache uses the current time, so a fixed
     * value makes runs repeatable.
     */
    private Date now;

    public TViewOrderReminder() {
        this.setClient(true);
    }

    /**
     * Looks up the position's item by client number and item number and attaches a clone; a
     * missing row or a failed clone both raise TransactException with code 11 and the lookup key.
     */
    private void addItem(Cache cache, VROrderPosition vop) throws TransactException {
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
     * Same lookup as addItem, for the position's employee, keyed by client number and employee id.
     */
    private void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {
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
     * Same lookup pattern, keyed by the order's client number and customer id, attaching the
     * customer to the order view.
     */
    private void addCustomer(Cache cache, VROrder vo) throws TransactException {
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

    /**
     * Returns a clone of the item instead of attaching it; a missing item ends the whole reminder
     * run, because executeCache does not catch TransactException.
     */
    private Item getItem(Cache cache, OrderPosition op) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Item.class.getName());
        Item ik = new Item();
        ik.setClientNo(op.getClientNo());
        ik.setItemNo(op.getItemNo());
        Object row = rows.get(ik.getKey());
        if (row == null)
            throw new TransactException(11, ik.getKey());
        try {
            return (Item) ((Item) row).clone();
        } catch (CloneNotSupportedException ex) {
            throw new TransactException(11, ik.getKey());
        }
    }

    /**
     * Employee counterpart of getItem; a missing employee row also ends the run with
     * TransactException.
     */
    private Employee getEmployee(Cache cache, OrderPosition op) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Employee.class.getName());
        Employee ik = new Employee();
        ik.setClientNo(op.getClientNo());
        ik.setEmployeeId(op.getEmployeeId());
        Object row = rows.get(ik.getKey());
        if (row == null)
            throw new TransactException(11, ik.getKey());
        try {
            return (Employee) ((Employee) row).clone();
        } catch (CloneNotSupportedException ex) {
            throw new TransactException(11, ik.getKey());
        }

    }

    public void executeCache(Cache cache, IAsyncResultListener listener) throws TransactException {
        LinkedHashMap<String, TRow> rows;
        rows = cache.getRows(Order.class.getName());
        // Reminders keyed by the order key, which the position pass rebuilds as clientNo;orderId.
        Hashtable<String, VROrderReminder> orderReminders = new Hashtable<String, VROrderReminder>();

        for (Iterator<String> it = rows.keySet().iterator(); it.hasNext();) {
            Order order = (Order) rows.get(it.next());
            try {
                // Skips done orders and, for the chosen channel, orders whose reminder flag is not
                // true or whose reminder timestamp is already set; e.g. with sms true, an order
                // with reminderSms true and reminderSmsTs null is kept.
                if (Utils.isTrue(order.getOrderDone())
                        || (sms ? (!Utils.isTrue(order.getReminderSms()) || order.getReminderSmsTs() != null)
                                : (!Utils.isTrue(order.getReminderEmail()) || order.getReminderEmailTs() != null)))
                    continue;
                // Works on a clone, so the reminder holds its own order object rather than the
                // cached row.
                order = (Order) order.clone();
                VROrderReminder vr = new VROrderReminder();
                vr.setOrder(order);
                orderReminders.put(vr.getOrder().getKey(), vr);
            } catch (CloneNotSupportedException ex) {
                // A failed clone only drops this order; the run continues.
                ex.printStackTrace();
            }
        }

        rows = cache.getRows(OrderPosition.class.getName());
        for (Iterator<String> it = rows.keySet().iterator(); it.hasNext();) {
            OrderPosition orderPosition = (OrderPosition) rows.get(it.next());
            // A position without a begin time cannot be placed in time, so it is reported and left
            // out; its order may then have no begin time and be skipped later.
            if (orderPosition.getBeginTs() == null) {
                // Error
                System.err.println("ERR: Exception: orderPosition " + orderPosition.getKey() + " begin timestamp is null");
            } else {
                // Builds the key as client number, semicolon, order id, e.g. client 3 and order 17
                // give "3;17"; it finds the reminder only if Order.getKey uses the same form.
                String s = "";
                s += orderPosition.getClientNo();
                s += ";" + orderPosition.getOrderId();

                VROrderReminder vr = orderReminders.get(s);
                // Positions of orders filtered out in the first pass have no entry and are
                // ignored.
                if (vr != null) {
                    try {
                        vr.addOrderPosition((OrderPosition) orderPosition.clone());
                        // The reminder's begin is the earliest position begin and its end the
                        // latest position begin plus duration, a null duration counting as zero;
                        // e.g. positions at 9:30 for 20 minutes and 10:00 for 30 minutes give 9:30
                        // to 10:30.
                        if (vr.getBeginTs() == null)
                            vr.setBeginTs(orderPosition.getBeginTs());
                        else {
                            if (orderPosition.getBeginTs().getTime() < vr.getBeginTs().getTime())
                                vr.setBeginTs(orderPosition.getBeginTs());
                        }
                        if (vr.getEndTs() == null)
                            vr.setEndTs(new Date(orderPosition.getBeginTs().getTime()
                                    + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue()));
                        else {
                            Date endTs = new Date(orderPosition.getBeginTs().getTime()
                                    + Utils.coalesce(orderPosition.getDurationMillis(), new Long(0)).longValue());
                            if (endTs.getTime() > vr.getEndTs().getTime())
                                vr.setEndTs(endTs);
                        }

                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        LinkedHashMap<String, TRow> saloonRows = cache.getRows(Saloon.class.getName());
        LinkedHashMap<String, TRow> customerRows = cache.getRows(Customer.class.getName());
        int ordersSkipped = 0;
        Integer clientNo = null;
        // The local now shadows the field, so an unset reference time falls back to the current
        // time for this run only.
        Date now = this.now != null ? this.now : new Date();
        for (Iterator<String> it = orderReminders.keySet().iterator(); it.hasNext();) {
            VROrderReminder vr = orderReminders.get(it.next());
            // Orders with no timed position have no begin and get no reminder.
            if (vr.getBeginTs() == null)
                continue;
            // Orders whose first position has already begun are counted; only the client number of
            // the last such order is kept for the summary line at the end.
            if (vr.getBeginTs().getTime() < now.getTime()) {
                ordersSkipped++;
                clientNo = vr.getOrder().getClientNo();
                continue;
            }
            try {
                Saloon saloon = new Saloon();
                saloon.setClientNo(vr.getOrder().getClientNo());
                saloon.setSaloonNo(vr.getOrder().getSaloonNo());
                // The key comes from a fresh Saloon with only client and saloon number set; the
                // variable is then replaced by the cached row, and an absent row skips the order
                // without error.
                saloon = (Saloon) saloonRows.get(saloon.getKey());
                if (saloon == null)
                    continue;
                // A saloon with no advance set for the chosen channel sends no reminders of that
                // kind.
                long advance = 0;
                if (sms) {
                    if (saloon.getSmsReminderAdvanceMillis() == null)
                        continue;
                    advance = saloon.getSmsReminderAdvanceMillis();
                } else {
                    if (saloon.getEmailReminderAdvanceMillis() == null)
                        continue;
                    advance = saloon.getEmailReminderAdvanceMillis();
                }

                // Due once the begin lies within advance milliseconds of now; e.g. now 12:00 with
                // an advance of 86,400,000 ms sends for a begin at 11:00 next day but not for
                // 13:00 next day.
                if (vr.getBeginTs().getTime() > (now.getTime() + advance))
                    continue;

                vr.setSaloon((Saloon) saloon.clone());

                Customer customer = new Customer();
                customer.setClientNo(vr.getOrder().getClientNo());
                customer.setCustomerId(vr.getOrder().getCustomerId());
                // Unlike addCustomer, a missing customer here only skips the order instead of
                // throwing.
                customer = (Customer) customerRows.get(customer.getKey());
                if (customer == null)
                    continue;

                vr.setCustomer((Customer) customer.clone());

                // Joins the visible positions into one comma-separated text; sep is empty only
                // before the first entry.
                String sep = "";
                String orderText = "";

                for (Iterator<Date> it1 = vr.getOrderPositions().keySet().iterator(); it1.hasNext();) {
                    Vector<OrderPosition> v = vr.getOrderPositions().get(it1.next());
                    for (Iterator<OrderPosition> vit = v.iterator(); vit.hasNext();) {
                        OrderPosition op = vit.next();
                        // Positions flagged invisible to the customer are left out of the text.
                        if (Utils.isTrue(op.getInvisibleToCustomer()))
                            continue;
                        Item item = this.getItem(cache, op);
                        // The online name is preferred; the plain item name is used when it is
                        // null.
                        String text = item.getItemOnlineNm();
                        if (text == null)
                            text = item.getItemNm();
                        // For personalizable items the employee name is appended, giving "<item>
                        // bei <employee>".
                        if (Utils.isTrue(item.getItemPersonalizable())) {
                            Employee employee = this.getEmployee(cache, op);
                            if (employee != null) {
                                String em = employee.getEmployeeNm();
                                text += " bei " + em;
                            }
                        }
                        orderText += sep + text;
                        sep = ", ";
                    }
                }
                vr.setOrderText(orderText);
                try {
                    // A true result from the listener stops the run; an IOException is passed on.
                    if (listener.processResult(vr))
                        return;
                } catch (IOException ex) {
                    // Listener I/O errors are wrapped so the caller sees a TransactException.
                    throw new TransactException(ex);
                }

            } catch (CloneNotSupportedException ex) {
                // A failed clone of saloon or customer drops only this reminder.
                ex.printStackTrace();
            }
        }
        // The summary is printed only if at least one order was skipped for having begun already.
        if (clientNo != null)
            System.err.println("client " + clientNo + " ordersSkipped=" + ordersSkipped);
    }

    public void executeSQL(Connection con, Cache cache, IAsyncResultListener listener) throws TransactException {
        // not used
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public boolean isSms() {
        return this.sms;
    }

    /**
     * Sets the reference time read by executeCache; null means the current time.
     */
    public void setNow(Date now) {
        this.now = now;
    }

    public Date getNow() {
        return this.now;
    }

}
