/*
 * Applies one update to the row identified by a key, assigning the values in setList and clearing
 * the fields named in unSetList. executeSQL does this through a database connection, and
 * executeCache does it against the shared cache's in-memory rows. Both pick the cache table by the
 * key's class and then set the notify flag.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;

public class TModify extends Transaction {
	private static final long serialVersionUID = 1L;
	private String scope;
	private TRow key;
	private HashMap<String, Object> setList;
	private HashSet<String> unSetList;
	
	@Override
	public Serializable executeSQL(Connection c, Cache sharedCache)  throws TransactException {
		// The key is required because its class selects the table, so a null key fails with code
		// 14 before any lookup.
		if(key==null) {
			throw new TransactException(14, "cannot update null key");
		}
		// The table name is the key's runtime class name, so a subclass key targets the subclass's
		// table.
		sharedCache.getCacheTable(key.getClass().getName()).modify(c, key, setList, unSetList);
		// The notify flag is set only after modify returns without throwing.
		setNotify(true);
		return null;
	}
	
	@Override
	public Serializable executeCache(Cache sharedCache) throws TransactException {
		if(key==null) {
			throw new TransactException(14, "cannot update null key");
		}
		// The rows passed in are the cached rows filed under that same class name, not the
		// database.
		sharedCache.getCacheTable(key.getClass().getName()).modify(
				sharedCache.getRows(key.getClass().getName()), key, setList, unSetList);
		setNotify(true);
		return null;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public TRow getKey() {
		return key;
	}
	public void setKey(TRow key) {
		this.key = key;
	}
	public HashMap<String, Object> getSetList() {
		return setList;
	}
	public void setSetList(HashMap<String, Object> setList) {
		this.setList = setList;
	}
	public HashSet<String> getUnSetList() {
		return unSetList;
	}
	public void setUnSetList(HashSet<String> unSetList) {
		this.unSetList = unSetList;
	}
}
