/*
 * Updates one order position and refreshes its order's modified timestamp by appending two
 * updates, then lets TBulk.executeSQL run the list. The order update comes first and is skipped if
 * the order is not cached. setOldOrderPosition must be called before executing, because its client
 * number and order id locate the order.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TBulkUpdateOrderPositionTime extends TBulk {
	private static final long serialVersionUID = 1L;

	private OrderPosition newOrderPosition;
	private OrderPosition oldOrderPosition;

	public Serializable executeSQL(Connection con, Cache chc) throws TransactException {
		Date now = new Date();
		Order key = new Order();
		key.setClientNo(this.oldOrderPosition.getClientNo());
		key.setOrderId(this.oldOrderPosition.getOrderId());
		Order order = (Order)chc.getRow(Order.class.getName(), key.getKey());
		if(order != null) {
			TUpdate tu = new TUpdate();
			try {
				tu.setOldRow((Order)order.clone());
				// The timestamp is set on the cached order object itself after the old row is
				// cloned, so the cache copy changes before the update runs.
				order.setModifiedTs(now);
				tu.setRow(order);
				this.addTransaction(tu);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		TUpdate tu = new TUpdate();
		tu.setOldRow(this.oldOrderPosition);
		tu.setRow(this.newOrderPosition);
		this.addTransaction(tu);
		
		return super.executeSQL(con, chc);
	}



	public void setNewOrderPosition(OrderPosition newOrderPosition) {
		this.newOrderPosition = newOrderPosition;
	}

	public void setOldOrderPosition(OrderPosition oldOrderPosition) {
		this.oldOrderPosition = oldOrderPosition;
	}

}
