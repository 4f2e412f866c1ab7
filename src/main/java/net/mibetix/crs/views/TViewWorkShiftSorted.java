/*
 * Delivers every cached WorkShift, wrapped in a VRWorkShift, in ascending shift-id order.
 * executeCache gathers all wrapped rows into a TreeMap keyed by shift id before the listener sees
 * any of them, then walks the map in key order until the listener answers true. matchesFilter
 * accepts every row.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.WorkShift;

public class TViewWorkShiftSorted extends AsyncTransaction {
	private static final long serialVersionUID = 1L;
	
	
	//	methods
	public TViewWorkShiftSorted() {
		this.setClient(true);
	}
	
	@SuppressWarnings("unchecked")
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		TreeMap<Integer, VRWorkShift> results = new TreeMap<Integer, VRWorkShift>(); 
		LinkedHashMap<String,TRow> rows = cache.getRows(WorkShift.class.getName());
		for (Iterator<String> i = rows.keySet().iterator(); i.hasNext(); ) {
			TRow row = rows.get(i.next());
			try {
				// makeVR clones once more, so the wrapper holds a copy of this copy.
				TRow vr = this.makeVR(cache, (TRow) row.clone());
				if (this.matchesFilter(vr)) {
					VRWorkShift vrs = (VRWorkShift) vr;
					// One entry per shift id: a later shift with the same id in cache order
					// replaces the earlier one, and a null id makes put throw a
					// NullPointerException.
					results.put(vrs.getWorkShift().getShiftId(), vrs); 
				} 
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		try {
			// Ascending keys set the delivery order, e.g. ids 5, 2, 9 are delivered as 2, 5, 9.
			for (Iterator<Integer> i = results.keySet().iterator(); i.hasNext();) {
				VRWorkShift vr = results.get(i.next());
				if (l.processResult(vr)) {
					break;
				}
			}
		} catch (IOException e) {
			// An IOException stops delivery and is printed, then passed to the caller.
			e.printStackTrace();
			throw new TransactException(e);
		}
	}
	
	
	public boolean matchesFilter(TRow vr) {
		return true;
	}
	
	public TRow makeVR(Cache cache, TRow row) {
		WorkShift s = (WorkShift) row;
		try {
			// On a clone failure the trace is printed and the passed-in row itself is wrapped.
			s = (WorkShift) row.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return new VRWorkShift(s);
	}
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
	}
}
