/*
 * Deletes one online news page by queuing a single TDelete for the key and running the inherited
 * executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.OnlineNewsPage;

public class TBulkDeleteOnlineNewsPage extends TBulk {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Must be set before executeSQL, which hands it to the TDelete as it is.
	 */
	private OnlineNewsPage key;

	public Serializable executeSQL(Connection dbCon, Cache trxCache) throws TransactException {
		
		TDelete del = new TDelete();
		del.setKey(this.key);
		this.addTransaction(del);

		return super.executeSQL(dbCon, trxCache);
	}

	public void setKey(OnlineNewsPage key) {
		this.key = key;
	}
}
