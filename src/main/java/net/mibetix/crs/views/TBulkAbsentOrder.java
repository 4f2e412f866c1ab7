/*
 * Runs the bulk's transactions in their stored order, marking customers as warned or absent just
 * before each customer update executes. The Integer result of a TOrderAbsent sets the order count
 * used by the customer updates that follow it. Any executed step that requests notification sets
 * it on the bulk, and executeSQL returns null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;

public class TBulkAbsentOrder extends TBulk {

	private static final long serialVersionUID = 1L;
	
	private boolean markCustomerByOrderCount = false;
	private boolean markCustomerAbsent = false;
	private boolean markCustomerWarning = false;
	
	
	@Override
	public Serializable executeSQL(final Connection connection, Cache cache) throws TransactException {
		// The count comes from the most recent TOrderAbsent before an update. If none came first,
		// it stays null and the count rule is skipped.
		Integer orderCount = null;
		for (Transaction t : super.getTransactions()) {
			if (t instanceof TOrderAbsent) {
				orderCount = (Integer) t.executeSQL(connection, cache);
			} else if (t instanceof TUpdate) {
				// only customer updates are executed here
				if (((TUpdate) t).getRow() instanceof Customer) {
					Customer c = (Customer) ((TUpdate) t).getRow();
					
					if (markCustomerByOrderCount && orderCount != null) {
						// Example: a count of 0 changes nothing, 1 sets the warning only, and 2 or
						// more set both warning and absent.
						if (orderCount.intValue() >= 1) c.setCustomerWarning(new Boolean(true));
						if (orderCount.intValue() >= 2) c.setCustomerAbsent(new Boolean(true));
					}
					// These flags apply whatever the count is. All three rules only ever set true
					// and never clear a flag.
					if (markCustomerAbsent) {
						c.setCustomerAbsent(new Boolean(true));
					}
					if (markCustomerWarning) {
						c.setCustomerWarning(new Boolean(true));
					}
					t.executeSQL(connection, cache);
				}
			} else {
				t.executeSQL(connection, cache);
			}

			// Notification is checked for every transaction in the list, including updates of
			// other row types that were not executed.
			if (t.isNotify()) {
				super.setNotify(true);
			}
		}
		return null;
	}
	

	/**
	 * @param markCustomerByOrderCount the markCustomerByOrderCount to set
	 */
	public void setMarkCustomerByOrderCount(boolean markCustomerByOrderCount) {
		this.markCustomerByOrderCount = markCustomerByOrderCount;
	}


	/**
	 * @return the markCustomerByOrderCount
	 */
	public boolean isMarkCustomerByOrderCount() {
		return markCustomerByOrderCount;
	}


	/**
	 * @param markCustomerAbsent the markCustomerAbsent to set
	 */
	public void setMarkCustomerAbsent(boolean markCustomerAbsent) {
		this.markCustomerAbsent = markCustomerAbsent;
	}


	/**
	 * @return the markCustomerAbsent
	 */
	public boolean isMarkCustomerAbsent() {
		return markCustomerAbsent;
	}


	/**
	 * @param markCustomerWarning the markCustomerWarning to set
	 */
	public void setMarkCustomerWarning(boolean markCustomerWarning) {
		this.markCustomerWarning = markCustomerWarning;
	}


	/**
	 * @return the markCustomerWarning
	 */
	public boolean isMarkCustomerWarning() {
		return markCustomerWarning;
	}

}
