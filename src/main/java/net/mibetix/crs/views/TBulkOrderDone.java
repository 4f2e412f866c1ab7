/*
 * Before the bulk's transactions run, this checks the first TOrderDone in the list. If the
 * customer of that order is still flagged as new in the cache, it appends an update that clears
 * the flag. The added update goes after all existing transactions, so the parent TBulk.executeSQL
 * runs it last.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;

public class TBulkOrderDone extends TBulk {
	private static final long serialVersionUID = 1L;

	public Serializable executeSQL(Connection con, Cache chc) throws TransactException {
		TUpdate tu = null;
		System.err.println(">> TBulkOrderDone " + tu);
		for (Iterator<Transaction> i = getTransactions().iterator(); i.hasNext();) {
			Transaction t = i.next();
			System.err.println(">> TBulkOrderDone " + t);
			// Entries that are not a TOrderDone are skipped. The break below ends the loop at the
			// first TOrderDone, whether or not it produced an update.
			if (!(t instanceof TOrderDone)) {
				continue;
			}
			if (((TUpdate)t).getRow() instanceof Order) {
				Order order = (Order)((TUpdate)t).getRow();
				Customer oldCustomer = new Customer();
				oldCustomer.setClientNo(order.getClientNo());
				oldCustomer.setCustomerId(order.getCustomerId());
				Customer c = new Customer();
				try {
					// The cached customer is cloned to serve as the old row, and cloned again for
					// the new row with customerNew set to null, so the cache object itself is not
					// modified here.
					oldCustomer = (Customer)chc.getRow(Customer.class.getName(), oldCustomer.getKey()).clone();
					if (Utils.isTrue(oldCustomer.getCustomerNew())) {
						tu = new TUpdate();
						c = (Customer)oldCustomer.clone();
						c.setCustomerNew(null);
						tu.setOldRow(oldCustomer);
						tu.setRow(c);
						break;
					}
				}catch(CloneNotSupportedException e1) {
					e1.printStackTrace();
				}
			}
			break;
		}
		System.err.println(">> TBulkOrderDone " + tu);
		if (tu != null) {
			this.addTransaction(tu);
		}
		return super.executeSQL(con, chc);
	}




}
