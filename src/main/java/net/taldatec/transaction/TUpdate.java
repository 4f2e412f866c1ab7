/*
 * Replaces one row. executeSQL updates the database and marks the transaction to notify.
 * executeCache replaces the cached copy only when the row's table is cached. Both find the table
 * by the row's runtime class name and pass on oldRow, which may be null.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Writes row over the row that oldRow (or row itself when oldRow is null) has the key of.
 */
public class TUpdate extends Transaction {
	private static final long serialVersionUID = 1L;
	private TRow row;
	private TRow oldRow;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		if (row == null) {
			throw new TransactException(14, "cannot update null row");
		}
		cache.getCacheTable(row.getClass().getName()).update(c, oldRow, row);
		setNotify(true);
		return row;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		if (row == null) {
			throw new TransactException(14, "cannot update null row");
		}
		CacheTable t = cache.getCacheTable(row.getClass().getName());
		if (t.isCached()) {
			try {
				// The cache gets a clone, so later changes to the returned row do not reach the
				// cached one.
				t.update(cache.getRows(t.getRowClassName()), oldRow, (TRow) row.clone());
			} catch (CloneNotSupportedException e) {
				throw new TransactException(5, e);
			}
		}
		return row;
	}

	public TRow getRow() {
		return row;
	}
	public void setRow(TRow row) {
		this.row = row;
	}
	public TRow getOldRow() {
		return oldRow;
	}
	public void setOldRow(TRow oldRow) {
		this.oldRow = oldRow;
	}
}
