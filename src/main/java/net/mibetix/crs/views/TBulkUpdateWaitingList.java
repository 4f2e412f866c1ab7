/*
 * Runs the bulk's transactions in list order, binding waiting-list positions and time ranges to
 * the most recently inserted waiting-list order. An inserted order receives alternativeOrderId
 * when that is set, and its generated id is kept in orderId for callers. The bulk notifies if any
 * contained transaction does. executeSQL returns null, so executeCache falls back to this bulk,
 * whose orderId carries the result.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TBulkUpdateWaitingList extends TBulk {

    private Integer clientNo = null;
    private Integer orderId = null;
    private Integer alternativeOrderId = null;
    
    private static final long serialVersionUID = 1L;

    public Serializable executeSQL(Connection con, Cache chc) throws TransactException {

	// Holds the last inserted order. A list of order A, position, order B, position therefore
	// links the first position to A and the second to B.
	WaitingListOrder lastOrder = null;
	for (Iterator<Transaction> i = this.getTransactions().iterator(); i.hasNext();) {
	    Transaction t = i.next();
	    if (t instanceof TInsert) {
		if (((TInsert) t).getRow() instanceof WaitingListOrder) {
		    if (this.alternativeOrderId != null) {
			WaitingListOrder wlO = (WaitingListOrder) ((TInsert) t).getRow();
			wlO.setAlternativOrderId(this.alternativeOrderId);
		    }
		    lastOrder = (WaitingListOrder) t.executeSQL(con, chc);
		    if (lastOrder != null) {
			this.setOrderId(lastOrder.getWlistOrderId());
		    }
		}
		else if (((TInsert) t).getRow() instanceof WaitingListOrderPosition) {
		    WaitingListOrderPosition op = (WaitingListOrderPosition) ((TInsert) t).getRow();
		    // A position or time range that comes before any order aborts the bulk with code 14.
		    if (lastOrder == null) {
			throw new TransactException(14, "INVALID BULK SEQUENCE: no order for order position");
		    }
		    op.setWlistOrderId(lastOrder.getWlistOrderId());
		    t.executeSQL(con, chc);
		}
		else if (((TInsert) t).getRow() instanceof WaitingListTimerange) {
		    WaitingListTimerange tr = (WaitingListTimerange) ((TInsert) t).getRow();
		    if (lastOrder == null) {
			throw new TransactException(14, "INVALID BULK SEQUENCE: no order for order position");
		    }
		    tr.setWlistOrderId(lastOrder.getWlistOrderId());
		    t.executeSQL(con, chc);
		}

	    }
	    else {
		// Other transactions, including inserts of other row types, run unchanged.
		t.executeSQL(con, chc);
	    }

	    if (t.isNotify()) {
		this.setNotify(true);
	    }
	}
	return null;
    }

    public Serializable executeCache(Cache chc) throws TransactException {
	Serializable ret = super.executeCache(chc);
	return (ret == null ? this : ret);
    }

    public Integer getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getClientNo() {
        return this.clientNo;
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
