/*
 * Passes copies of the cached SaloonRule rows that match one client and one saloon to an async
 * listener, in the order the cache map yields them. executeCache clones each row, makeVR casts the
 * copy, and matchesFilter compares it with the clientNo and saloonNo fields. Those fields must
 * both be set first, since a null in either makes every rule fail the filter.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.SaloonRule;

public class TViewSaloonRules extends TView {
	private static final long serialVersionUID = 1L;
	
	
	//	fields
	private Integer clientNo;
	private Integer saloonNo;
	
	
	
	//	methods
	public TViewSaloonRules() {
		super(SaloonRule.class.getName());
		setClient(true);
	}
	
	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		try {
			
			LinkedHashMap<String,TRow> rows = cache.getRows(SaloonRule.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				TRow row = rows.get(i.next());
				try {
					// The clone keeps the cached rule untouched by whatever the listener does; a
					// clone failure is printed and that rule is left out.
					TRow vr = this.makeVR(cache, (TRow) row.clone());
					if (this.matchesFilter(vr)
							&& l.processResult(vr)) {
						// A true answer from the listener ends the loop early.
						break;
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			
		} catch (IOException ex) {
			// The IOException here can only come from processResult; it is rethrown with the code
			// "io".
			throw new TransactException("io", ex);
		}
	}
	
	
	public boolean matchesFilter(TRow vr) {
		// An unset number rejects every row, so an unconfigured view yields no rules at all.
		if (saloonNo==null)		return false;
		if (clientNo==null)		return false;
		SaloonRule saloonRule = (SaloonRule) vr;
		// Both numbers must match; a rule of client 3 in saloon 5 passes only when the view is set
		// to client 3 and saloon 5.
		if (!Utils.equals(saloonRule.getSaloonNo(), saloonNo)) return false;
		if (!Utils.equals(saloonRule.getClientNo(), clientNo)) return false;
		return true;
	}
	
	public TRow makeVR(Cache cache, TRow row) {
		// The cast copy is itself the delivered row; no wrapper is created.
		return (SaloonRule) row;
	}
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
	}
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}
	
	public Integer getClientNo() {
		return clientNo;
	}
	
	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}
	
	public Integer getSaloonNo() {
		return saloonNo;
	}
}
