/*
 * Runs the child transactions of a waiting-list bulk in their stored order and passes keys
 * produced by earlier steps into later ones. An inserted or updated waiting-list order becomes the
 * current order. Its id is kept in orderId and copied onto the order positions and time ranges
 * that follow it. A nested customer insert supplies the customer id for a later order insert. Any
 * child flagged for notification flags the whole bulk, so the caller must add an order before its
 * positions and time ranges, and a customer before the order that should use it.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TBulkWaitingList extends TBulk {

    private Integer clientNo = null;
    /**
     * Id of the most recent order returned by an order insert or update, readable after
     * executeSQL.
     */
    private Integer orderId = null;
    /**
     * When set, overrides the alternative order id on each order inserted or updated in this bulk.
     */
    private Integer alternativeOrderId = null;
    /**
     * Filled from a nested customer insert and applied only to orders inserted after it that have
     * no customer id yet.
     */
    private Integer customerId = null;

    private static final long serialVersionUID = 1L;

    public TBulkWaitingList() {
        super();
    }

    public Serializable executeSQL(Connection conn, Cache c) throws TransactException {
        // The order returned by the latest order step. Positions and time ranges bind to it, so
        // meeting one before any order aborts the bulk with code 14.
        WaitingListOrder lastOrder = null;
        for (Iterator<Transaction> i = getTransactions().iterator(); i.hasNext(); ) {
            Transaction t = i.next();
            if (t instanceof TInsert) {
                if (((TInsert) t).getRow() instanceof WaitingListOrder) {
                    WaitingListOrder wlO = ((WaitingListOrder)((TInsert)t).getRow());
                    // only set the alternative order id if it was set
                    if(alternativeOrderId != null) {
                        wlO.setAlternativOrderId(alternativeOrderId);
                    }
                    if(customerId != null && wlO.getCustomerId() == null) {
                        wlO.setCustomerId(customerId);
                    }
                    lastOrder = (WaitingListOrder) t.executeSQL(conn, c);
                    if (lastOrder != null) {
                        this.setOrderId(lastOrder.getWlistOrderId());
                    }
                } else if (((TInsert) t).getRow() instanceof WaitingListOrderPosition) {
                    WaitingListOrderPosition op = (WaitingListOrderPosition) ((TInsert) t).getRow();
                    if (lastOrder == null) {
                        throw new TransactException(14, "INVALID BULK SEQUENCE: no order for order position");
                    }
                    op.setWlistOrderId(lastOrder.getWlistOrderId());
                    t.executeSQL(conn, c);
                } else if (((TInsert) t).getRow() instanceof WaitingListTimerange) {
                    WaitingListTimerange tr = (WaitingListTimerange) ((TInsert) t).getRow();
                    if (lastOrder == null) {
                        throw new TransactException(14, "INVALID BULK SEQUENCE: no order for order position");
                    }
                    tr.setWlistOrderId(lastOrder.getWlistOrderId());
                    t.executeSQL(conn, c);
                }                
            } else if (t instanceof TUpdate && ((TUpdate) t).getRow() instanceof WaitingListOrder) {
                if(alternativeOrderId != null) {
                    WaitingListOrder wlO = ((WaitingListOrder)((TUpdate)t).getRow());
                    wlO.setAlternativOrderId(alternativeOrderId);
                }
                lastOrder = (WaitingListOrder) t.executeSQL(conn, c);     
                if(lastOrder != null) {
                    this.setOrderId(lastOrder.getWlistOrderId());
                }
                System.err.println("OrderId : " + this.getOrderId());
            } else if(t instanceof TBulkInsertCustomer) {
                // The nested customer insert receives this bulk's session before it runs. A null
                // result aborts the bulk instead of leaving later orders without a customer.
                t.setSession(this.getSession());
                Customer insertedCustomer = (Customer) t.executeSQL(conn, c);
                if(insertedCustomer != null) {
                    customerId = insertedCustomer.getCustomerId();
                } else {
                    throw new TransactException(14, "Missing customer");
                }
            } else {
                t.executeSQL(conn, c);
            }
            if (t.isNotify()) {
                this.setNotify(true);
            }
        }
        return null;
    }

    public Serializable executeCache(Cache c) throws TransactException {
        Serializable ret = super.executeCache(c);
        // Returns the bulk itself when the inherited cache step yields nothing, so the caller can
        // read orderId afterwards.
        return ret == null ? this : ret;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getAlternativeOrderId() {
        return alternativeOrderId;
    }

    public void setAlternativeOrderId(Integer alternativeOrderId) {
        this.alternativeOrderId = alternativeOrderId;
    }
}
