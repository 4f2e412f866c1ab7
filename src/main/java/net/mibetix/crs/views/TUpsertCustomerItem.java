/*
 * Turns one CustomerItem into a single insert, update or delete, and queues it in this bulk
 * transaction before the inherited executeSQL runs the queue. The choice depends on whether a
 * matching row is in the cache and whether durationMillis is set. setCustomerItem must be called
 * first, because executeSQL dereferences the item.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.CustomerItem;

public class TUpsertCustomerItem extends TBulk {

	private static final long	serialVersionUID	= 1L;
	private CustomerItem customerItem;
	
	public TUpsertCustomerItem() {
		
	}

	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		setNotify(true);
		//resolve
		{
			// Insert oder Update ergeben sich abhängig vom Vorhandensein der Daten
			TRead read = new TRead();
			read.setKey(this.customerItem);
			CustomerItem row = new CustomerItem();
			read.setRow(row);
			// Any failure of the cache read, not only a missing row, counts as no existing row,
			// which leads to the insert branch or to nothing.
			try
			{
				row = (CustomerItem) read.executeCache(cache);
			}
			catch (Exception e)
			{
				row = null;
			}
			if (row != null){
				// A cached row with a null durationMillis is deleted; with a value, it is updated
				// and the cached row is passed as the old state.
				if(this.customerItem.getDurationMillis()==null) {
					// loeschen
					TDelete td = new TDelete();
					try {
						// Each queued sub-transaction gets a clone rather than the field itself; a
						// failed clone becomes code 14.
						td.setKey((CustomerItem) this.customerItem.clone());
					} catch (CloneNotSupportedException ex) {
						throw new TransactException(14, ex);
					}
					this.addTransaction(td);
				} else {
					// update
					TUpdate tu = new TUpdate();
					try {
						tu.setRow((CustomerItem)this.customerItem.clone());
					} catch (CloneNotSupportedException ex) {
						throw new TransactException(14, ex);
					}
					tu.setOldRow(row);
					this.addTransaction(tu);
				}
			} else if (this.customerItem.getDurationMillis() != null) {
				// insert
				TInsert ti = new TInsert();
				try {
					ti.setRow((CustomerItem)this.customerItem.clone());
				} catch (CloneNotSupportedException ex) {
					throw new TransactException(14, ex);
				}
				this.addTransaction(ti);
			}
		}

		// The inherited executeSQL runs whatever sub-transaction was queued above.
		return super.executeSQL(connection, cache);
	}

	public Serializable executeCache(Cache cache) throws TransactException {
		return super.executeCache(cache);
	}

	/**
	 * @return the customerItem
	 */
	public CustomerItem getCustomerItem() {
		return customerItem;
	}

	/**
	 * @param customerItem the customerItem to set
	 */
	public void setCustomerItem(CustomerItem customerItem) {
		this.customerItem = customerItem;
	}

}
