/*
 * Removes one row by key: executeSQL deletes it through the connection, and executeCache deletes
 * it from the cached rows. Both find the table by the key's runtime class name.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Deletes the row of key and returns the key.
 */
public class TDelete extends Transaction {
	private static final long serialVersionUID = 1L;
	private TRow key;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		if (key == null) {
			throw new TransactException(14, "cannot delete null key");
		}
		cache.getCacheTable(key.getClass().getName()).delete(c, key);
		// So the server sends this delete to every client.
		setNotify(true);
		return key;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		if (key == null) {
			throw new TransactException(14, "cannot delete null key");
		}
		cache.getCacheTable(key.getClass().getName()).delete(cache.getRows(key.getClass().getName()), key);
		return key;
	}

	public TRow getKey() {
		return key;
	}
	public void setKey(TRow key) {
		this.key = key;
	}
}
