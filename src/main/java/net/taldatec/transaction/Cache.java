package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;
import java.util.LinkedHashMap;

/**
 * A schema of tables and, per table, the live map of its rows keyed by TRow.getKey(). Users
 * synchronize on the Cache while they read or change it.
 */
public class Cache implements Serializable {
	private static final long serialVersionUID = 1L;
	private LinkedHashMap<String, CacheTable> cacheTables = new LinkedHashMap<String, CacheTable>();
	private LinkedHashMap<String, LinkedHashMap<String, TRow>> data = new LinkedHashMap<String, LinkedHashMap<String, TRow>>();

	public Cache() throws TransactException {
	}

	public CacheTable addCacheTable(String rowClassName, String tableName, boolean cached) {
		CacheTable t = new CacheTable(rowClassName, tableName, cached);
		cacheTables.put(rowClassName, t);
		data.put(rowClassName, new LinkedHashMap<String, TRow>());
		return t;
	}

	public CacheTable getCacheTable(String rowClassName) throws TransactException {
		CacheTable t = cacheTables.get(rowClassName);
		if (t == null) {
			throw new TransactException(11, "no table for " + rowClassName);
		}
		return t;
	}

	public LinkedHashMap<String, TRow> getRows(String rowClassName) throws TransactException {
		LinkedHashMap<String, TRow> rows = data.get(rowClassName);
		if (rows == null) {
			throw new TransactException(11, "no table for " + rowClassName);
		}
		return rows;
	}

	public TRow getRow(String rowClassName, String key) throws TransactException {
		return getRows(rowClassName).get(key);
	}

	public LinkedHashMap<String, CacheTable> getCacheTables() {
		return cacheTables;
	}

	public LinkedHashMap<String, LinkedHashMap<String, TRow>> getData() {
		return data;
	}

	/**
	 * Loads every cached table with the rows of the client from the database (getPopulateSQL
	 * bound to clientNo), replacing what the cache held.
	 */
	public void populate(Connection c, Integer clientNo) throws TransactException {
		synchronized (this) {
			for (CacheTable t : cacheTables.values()) {
				if (t.isCached()) {
					LinkedHashMap<String, TRow> rows = data.get(t.getRowClassName());
					rows.clear();
					t.populate(c, clientNo, rows);
				}
			}
		}
	}
}
