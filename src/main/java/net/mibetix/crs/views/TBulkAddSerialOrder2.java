/*
 * Creates copies of one order at other start dates, as regular orders, absent-order rows or
 * waiting-list rows. executeSQL first builds a template from vrOrder, from the order and position
 * rows inserted by a nested tBulkOrder, or from both. It then walks the regular, absent and
 * waiting date maps in that sequence and calls the two private executeTransaction overloads for
 * each entry: the first shifts a template to the date, the second writes the rows for the chosen
 * state. Finally the source order is updated, taking existingParentOrderId as parent when that is
 * set.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TBulkAddSerialOrder2 extends TBulk {

    private static final long serialVersionUID = 1L;

    /**
     * State codes passed to the second executeTransaction: 0 inserts a normal order, 1 inserts it
     * and then moves it into absent rows, 2 writes waiting-list rows and no Order row.
     */
    static int STATE_SAVE    = 0;
    static int STATE_ABSENT  = 1;
    static int STATE_WAITING = 2;

    private TBulkOrder tBulkOrder;
    private VROrder vrOrder;
    /**
     * Maps each target start date to the order written there. A null value means the template from
     * executeSQL is shifted to the key date; a non-null value is written at its own order begin.
     * LinkedHashMap iterates in insertion order, so copies are created in the order the dates were
     * added.
     */
    private LinkedHashMap<Date, VROrder> startDates = new LinkedHashMap<Date, VROrder>();
    private LinkedHashMap<Date, VROrder> absentStartDates = new LinkedHashMap<Date, VROrder>();
    private LinkedHashMap<Date, VROrder> waitingStartDates = new LinkedHashMap<Date, VROrder>();
    /**
     * When set, this becomes the parent order id of every copy and of the source order; otherwise
     * each copy's parent is the order id of the order it was copied from.
     */
    private Integer existingParentOrderId;

    
    @SuppressWarnings("unchecked")
    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        try {
            // If both vrOrder and tBulkOrder are set, positions from both are collected, and the
            // tBulkOrder result replaces vrOrder's order as the source.
            Order orderToCopy = null;
            Vector<OrderPosition> positions = new Vector<OrderPosition>();
            if (vrOrder != null) {
                orderToCopy = vrOrder.getOrder();
                Iterator<Integer> keys = vrOrder.getOrderPositions().keySet().iterator();
                while (keys.hasNext()) {
                    VROrderPosition vrp = vrOrder.getOrderPositions().get(keys.next());
                    positions.add(vrp.getOrderPosition());
                }
            }
            // The nested bulk runs first on the same connection and session, so its rows exist
            // before they are copied; only its TInsert rows that are OrderPositions become
            // template positions.
            if (tBulkOrder != null) {
                tBulkOrder.setSession(getSession());
                Order o = (Order)tBulkOrder.executeSQL(connection, cache);
                addTransaction(tBulkOrder);
                orderToCopy = o;
                for (Transaction t : tBulkOrder.getTransactions()) {
                    if (t instanceof TInsert) {
                        TRow row = ((TInsert)t).getRow();
                        if (row instanceof OrderPosition) {
                            positions.add((OrderPosition) row);
                        }
                    }
                }
            }
            // The template holds only the collected order and positions, wrapped in a new VROrder.
            VROrder vrCopy = new VROrder();
            vrCopy.setOrder(orderToCopy);
            for (OrderPosition position : positions) {
                VROrderPosition vrPositionCopy = new VROrderPosition();
                vrPositionCopy.setOrderPosition(position);
                vrCopy.addVROrderPosition(vrPositionCopy);
            }
            Date now = new Date();
            // A non-null value uses its own order begin as the start date, so its positions are
            // placed relative to that begin and stay where they are when the order begins at its
            // earliest position.
            for (Date startDate : startDates.keySet()) {
                VROrder vr = startDates.get(startDate);
                if (vr != null) {
                    executeTransaction(connection, cache, vr, now, vr.getOrder().getBeginTs(), STATE_SAVE);
                } else {
                    executeTransaction(connection, cache, vrCopy, now, startDate, STATE_SAVE);
                }
            }
            for (Date startDate : absentStartDates.keySet()) {
                VROrder vr = absentStartDates.get(startDate);
                if (vr != null) {
                    executeTransaction(connection, cache, vr, now, vr.getOrder().getBeginTs(), STATE_ABSENT);
                } else {
                    executeTransaction(connection, cache, vrCopy, now, startDate, STATE_ABSENT);
                }
            }
            for (Date startDate : waitingStartDates.keySet()) {
                VROrder vr = waitingStartDates.get(startDate);
                if (vr != null) {
                    executeTransaction(connection, cache, vr, now, vr.getOrder().getBeginTs(), STATE_WAITING);
                } else {
                    executeTransaction(connection, cache, vrCopy, now, startDate, STATE_WAITING);
                }
            }
            // Old and new row are separate clones, so they differ only when existingParentOrderId
            // is set. If neither source was set, orderToCopy is null; the resulting
            // NullPointerException is wrapped by the generic catch as TransactException code 8.
            TUpdate uo = new TUpdate();
            uo.setOldRow((Order)orderToCopy.clone());
            if (this.existingParentOrderId != null) {
                orderToCopy.setParentOrderId(this.existingParentOrderId);
            }
            uo.setRow((Order)orderToCopy.clone());
            uo.executeSQL(connection, cache);
            if (uo.isNotify()) setNotify(true);
            addTransaction(uo);
        } catch (TransactException ex) {
            ex.printStackTrace();
            throw new TransactException(8, ex);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TransactException(8, ex);
        }
        return null;
    }

    
    /**
     * Copies the order and positions of vrCopy to startDate and passes them to the other overload
     * for writing. The customer is read first, and a missing customer aborts with code 11 before
     * anything is written. Positions keep their distance from the earliest position begin. For
     * example, positions at 10:00 (30 min) and 10:45 (15 min) with startDate 14:00 become 14:00
     * and 14:45, which gives an order begin of 14:00 and an end of 15:00.
     */
    @SuppressWarnings("unchecked")
    private void executeTransaction(Connection connection, Cache cache, VROrder vrCopy, Date now, Date startDate, int state) throws TransactException, CloneNotSupportedException {

        TRead read = new TRead();
        Customer key = new Customer();
        key.setClientNo(vrCopy.getOrder().getClientNo());
        key.setCustomerId(vrCopy.getOrder().getCustomerId());
        read.setKey(key);
        Customer customer = new Customer();
        read.setRow(customer);
        customer = (Customer)read.executeSQL(connection, cache);
        if (customer == null) throw new TransactException(11, "customer not exists.");

        Order order = new Order();
        order = (Order)vrCopy.getOrder().clone();
        // The clone gets a cleared id and cleared online and confirmation fields, is marked not
        // done and is stamped with now, so it is written as a new order.
        order.setOrderId(null);
        order.setOrderOnlineTs(null);
        order.setOrderOnline(null);
        order.setOrderOnlineType(null);
        order.setOnlineSessionHash(null);
        order.setOnlineCommentTxt(null);
        order.setOnlineEmployeeRequested(null);
        order.setOnlineInfo(null);
        order.setOrderDone(Boolean.FALSE);
        order.setConfirmationEmail(null);
        order.setConfirmationEmailTs(null);
        order.setOrigCreatedTs(now);
        order.setOrigOrderId(null);
        order.setCreatedTs(now);
        if (this.existingParentOrderId != null) {
            order.setParentOrderId(this.existingParentOrderId);
        } else {
            order.setParentOrderId(vrCopy.getOrder().getOrderId());
        }
        ArrayList<OrderPosition> ops = new ArrayList<OrderPosition>();
        // earliest begin of all positions; the series is shifted relative to it
        Date first = null;
        // With no positions, first stays null and the second loop never runs, so the copy gets a
        // null begin and end.
        Iterator<Integer> keys = vrCopy.getOrderPositions().keySet().iterator();
        while (keys.hasNext()) {
            VROrderPosition vrp = vrCopy.getOrderPositions().get(keys.next());
            if (first == null) { 
                first = vrp.getOrderPosition().getBeginTs(); 
            } else if (vrp.getOrderPosition().getBeginTs().getTime() < first.getTime()) {
                first = vrp.getOrderPosition().getBeginTs();
            }
        }
        Date tBegin = null; 
        Date tEnd = null;
        keys = vrCopy.getOrderPositions().keySet().iterator();
        while (keys.hasNext()) {
            VROrderPosition vrp = vrCopy.getOrderPositions().get(keys.next());
            // diff is the offset from the earliest begin, so it is never negative, and the
            // earliest position lands exactly on startDate.
            long diff = vrp.getOrderPosition().getBeginTs().getTime() - first.getTime();
            OrderPosition op = (OrderPosition)vrp.getOrderPosition().clone();
            op.setBeginTs(new Date(startDate.getTime() + diff));
            // The order's end is the latest begin plus duration over all positions, which need not
            // belong to the last position iterated.
            tBegin = min(tBegin, op.getBeginTs()); 
            tEnd = max(tEnd, op.getBeginTs(), op.getDurationMillis());
            ops.add(op);
        }
        order.setBeginTs(tBegin);
        order.setEndTs(tEnd);
        executeTransaction(connection, cache, now, customer, order, ops, state);
    }


    /**
     * Writes one prepared order in the given state. Only the waiting and regular branches record
     * all of their inserts with addTransaction.
     */
    private void executeTransaction(Connection connection, Cache cache, Date now, Customer customer, Order o, ArrayList<OrderPosition> iops, int state) throws TransactException {

        if (state == STATE_WAITING) {
            WaitingListOrder ao = new WaitingListOrder();
            ao.setClientNo(o.getClientNo());
            ao.setCustomerId(o.getCustomerId());
            ao.setSaloonNo(o.getSaloonNo());
            ao.setOrderOnline(o.getOrderOnline());
            ao.setCreatedTs(o.getCreatedTs());

            TInsert iox = new TInsert();
            iox.setRow(ao);
            // The returned row supplies the generated wlistOrderId that links the positions and
            // the time range to this waiting-list order.
            WaitingListOrder lastOrder = (WaitingListOrder)iox.executeSQL(connection, cache);
            if (iox.isNotify()) setNotify(true);
            addTransaction(iox);

            for (OrderPosition op : iops) {
                WaitingListOrderPosition aop = new WaitingListOrderPosition();
                aop.setWlistOrderId(lastOrder.getWlistOrderId());
                aop.setClientNo(op.getClientNo());
                aop.setOrdinalPosition(op.getOrdinalPosition());
                aop.setBeginTs(op.getBeginTs());
                aop.setItemNo(op.getItemNo());
                aop.setDurationMillis(op.getDurationMillis());
                aop.setEmployeeId(op.getEmployeeId());
                TInsert iop = new TInsert();
                iop.setRow(aop);
                iop.executeSQL(connection, cache);
                if (iop.isNotify()) setNotify(true);
                addTransaction(iop);
            }
            // The time range covers the order begin and end computed by the caller.
            WaitingListTimerange wlt = new WaitingListTimerange();
            wlt.setWlistOrderId(lastOrder.getWlistOrderId());
            wlt.setClientNo(o.getClientNo());
            wlt.setFromTs(o.getBeginTs());
            wlt.setToTs(o.getEndTs());
            TInsert io = new TInsert();
            io.setRow(wlt);
            io.executeSQL(connection, cache);
            if (io.isNotify()) setNotify(true);
            addTransaction(io);

        } else {

            // This insert is recorded with addTransaction only in the regular branch further down.
            TInsert iox = new TInsert();
            iox.setRow(o);
            Order lastOrder = (Order)iox.executeSQL(connection, cache);
            if (iox.isNotify()) setNotify(true);

            ArrayList<TInsert> trans = new ArrayList<TInsert>();
            ArrayList<OrderPosition> posis = new ArrayList<OrderPosition>();
            for (OrderPosition op : iops) {
                TInsert iop = new TInsert();
                iop.setRow(op);
                // The orderId is taken from the row returned by the order insert, which carries
                // the generated id.
                op.setOrderId(lastOrder.getOrderId());
                OrderPosition lastOrderPosition = (OrderPosition)iop.executeSQL(connection, cache);
                if (iop.isNotify()) setNotify(true);
                trans.add(iop);
                posis.add(lastOrderPosition);
            }
            // In the absent state, the regular order and positions are inserted only to obtain ids
            // and are then deleted. Only the absent rows are recorded via addTransaction; those
            // temporary inserts and the deletes are not.
            if (state == STATE_ABSENT) {
                
                // the order is stored as an absent order and the regular rows are removed again
                AbsentOrder ao = new AbsentOrder();

                ao.setClientNo(o.getClientNo());
                ao.setOrderId(lastOrder.getOrderId());
                ao.setParentOrderId(o.getParentOrderId());
                // The customer fields come from the customer row read in the caller, not from the
                // order.
                ao.setCustomerId(customer.getCustomerId());
                ao.setCustomerFirstNm(customer.getCustomerFirstNm());
                ao.setCustomerLastNm(customer.getCustomerLastNm());
                ao.setCustomerSalutation(customer.getCustomerSalutation());
                ao.setCustomerSalutationNo(customer.getCustomerSalutationNo());
                ao.setCustomerTitle(customer.getCustomerTitle());
                ao.setSaloonNo(o.getSaloonNo());
                ao.setOrderDone(o.getOrderDone());
                ao.setReminderEmail(o.getReminderEmail());
                ao.setReminderSms(o.getReminderSms());
                ao.setOrderDeleted(Boolean.TRUE);
                ao.setOrderDeletedType(AbsentOrder.ORDER_DELETED_TYPE_SALOON);
                ao.setOrderOnline(o.getOrderOnline());
                ao.setCreatedTs(o.getCreatedTs());
                ao.setOrigOrderId(o.getOrigOrderId());
                ao.setOrigCreatedTs(o.getOrigCreatedTs());
                ao.setCancelDeleteReasonTxt("Serien Termin");
                ao.setOrderCanceledType(AbsentOrder.ORDER_CANCELED_TYPE_SALOON_SERIAL);
                ao.setPosOrderDone(o.getPosOrderDone());
                ao.setBeginTs(o.getBeginTs());
                ao.setEndTs(o.getEndTs());
                ao.setGclid(o.getGclid());

                TInsert io = new TInsert();
                io.setRow(ao);
                io.executeSQL(connection, cache);
                addTransaction(io);
                // Each absent position reuses the orderPositionId generated by its regular insert
                // and the regular order's id.
                for (OrderPosition op : posis) {
                    TDelete del = new TDelete();
                    del.setKey(op);
                    del.executeSQL(connection, cache);
                    AbsentOrderPosition aop = new AbsentOrderPosition();
                    aop.setClientNo(op.getClientNo());
                    aop.setOrderId(lastOrder.getOrderId());
                    aop.setOrderPositionId(op.getOrderPositionId());
                    aop.setOrdinalPosition(op.getOrdinalPosition());
                    aop.setBeginTs(op.getBeginTs());
                    aop.setItemNo(op.getItemNo());
                    aop.setDurationMillis(op.getDurationMillis());
                    aop.setEmployeeId(op.getEmployeeId());
                    TInsert iop = new TInsert();
                    iop.setRow(aop);
                    aop.setOrderId(lastOrder.getOrderId());
                    iop.executeSQL(connection, cache);
                    if (iop.isNotify()) setNotify(true);
                    addTransaction(iop);
                }
                // The order row is removed only after all of its positions.
                TDelete del = new TDelete();
                del.setKey(o);
                del.executeSQL(connection, cache);

            } else {
                // In the regular state, the order insert is recorded before its position inserts,
                // the same sequence in which they ran.
                addTransaction(iox);
                for (TInsert tran : trans) {
                    addTransaction(tran);
                }
            }
        }
    }


    /**
     * Returns the later of tEnd and beginTs plus durationMillis, where a null tEnd counts as no
     * end yet. For example, tEnd 15:00, begin 14:45 and a duration of 30 min give 15:15.
     */
    private Date max(Date tEnd, Date beginTs, Long durationMillis) {
        Date endTs = DateUtils.addMillis(beginTs, durationMillis);
        if (tEnd == null) return endTs;
        if (endTs.after(tEnd)) return endTs;
        return tEnd;
    }

    
    /**
     * Returns the earlier of tBegin and beginTs, where a null tBegin counts as none seen yet;
     * equal dates keep tBegin.
     */
    private Date min(Date tBegin, Date beginTs) {
        if (tBegin == null) return beginTs;
        if (beginTs.before(tBegin)) return beginTs;
        return tBegin;
    }


    public LinkedHashMap<Date, VROrder> getStartDates() {
        return startDates;
    }


    public void setStartDates(LinkedHashMap<Date, VROrder> startDates) {
        this.startDates = startDates;
    }


    public LinkedHashMap<Date, VROrder> getWaitingStartDates() {
        return waitingStartDates;
    }


    public void setWaitingStartDates(LinkedHashMap<Date, VROrder> waitingStartDates) {
        this.waitingStartDates = waitingStartDates;
    }


    public LinkedHashMap<Date, VROrder> getAbsentStartDates() {
        return absentStartDates;
    }


    public void setAbsentStartDates(LinkedHashMap<Date, VROrder> absentStartDates) {
        this.absentStartDates = absentStartDates;
    }


    public VROrder getVrOrder() {
        return vrOrder;
    }


    /**
     * vrOrder alone, without tBulkOrder, is enough to supply the source order and positions.
     */
    public void setVrOrder(VROrder vrOrder) {
        this.vrOrder = vrOrder;
    }


    public Integer getExistingParentOrderId() {
        return existingParentOrderId;
    }


    public void setExistingParentOrderId(Integer existingParentOrderId) {
        this.existingParentOrderId = existingParentOrderId;
    }


    public TBulkOrder gettBulkOrder() {
        return tBulkOrder;
    }


    public void settBulkOrder(TBulkOrder tBulkOrder) {
        this.tBulkOrder = tBulkOrder;
    }

    
}
