/*
 * Looks up one row by key. executeSQL hands key and row to the table's read on the connection.
 * executeCache searches the cached rows of the key's class.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Reads the row of a key (a row with only its key members set) into row. A missing row gives
 * null.
 */
public class TRead extends Transaction {
	private static final long serialVersionUID = 1L;
	private TRow key;
	private TRow row;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// A null key would fail at key.getClass(), so it is rejected first with code 14 (invalid
		// input).
		if (key == null) {
			throw new TransactException(14, "cannot read null key");
		}
		return cache.getCacheTable(key.getClass().getName()).read(c, key, row);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		if (key == null) {
			throw new TransactException(14, "cannot read null key");
		}
		TRow r = cache.getCacheTable(key.getClass().getName()).read(cache.getRows(key.getClass().getName()), key);
		try {
			// A clone is returned so changes by the caller leave the cached row untouched; a
			// missing row stays null.
			return r == null ? null : (TRow) r.clone();
		} catch (CloneNotSupportedException e) {
			throw new TransactException(5, e);
		}
	}

	public TRow getKey() {
		return key;
	}
	public void setKey(TRow key) {
		this.key = key;
	}
	public TRow getRow() {
		return row;
	}
	public void setRow(TRow row) {
		this.row = row;
	}
}
