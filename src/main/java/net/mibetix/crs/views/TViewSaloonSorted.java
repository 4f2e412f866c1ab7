/*
 * Delivers every cached Saloon, wrapped in a VRSaloon, in ascending saloon-number order.
 * executeCache first collects all wrapped rows into a TreeMap keyed by saloon number and only then
 * hands them to the listener, so nothing is delivered until the whole cache has been read.
 * matchesFilter lets every row through.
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
import net.mibetix.crs.beans.Saloon;

public class TViewSaloonSorted extends AsyncTransaction {
	private static final long serialVersionUID = 1L;
	
	
	//	methods
	public TViewSaloonSorted() {
		this.setClient(true);
	}
	
	@SuppressWarnings("unchecked")
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		TreeMap<Integer, VRSaloon> results = new TreeMap<Integer, VRSaloon>(); 
		LinkedHashMap<String,TRow> rows = cache.getRows(Saloon.class.getName());
		for (Iterator<String> i = rows.keySet().iterator(); i.hasNext(); ) {
			TRow row = rows.get(i.next());
			try {
				// makeVR clones again, so the wrapper holds a copy of this copy.
				TRow vr = this.makeVR(cache, (TRow) row.clone());
				if (this.matchesFilter(vr)) {
					VRSaloon vrs = (VRSaloon) vr;
					// A TreeMap keeps one entry per key, so saloons with equal numbers collide and
					// the later one in cache order replaces the earlier; a null saloon number
					// makes put throw a NullPointerException.
					results.put(vrs.getSaloon().getSaloonNo(), vrs); 
				} 
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		try {
			// Keys come out in ascending order, e.g. saloons 12, 3, 7 in the cache are delivered
			// as 3, 7, 12.
			for (Iterator<Integer> i = results.keySet().iterator(); i.hasNext();) {
				VRSaloon vr = results.get(i.next());
				if (l.processResult(vr)) {
					break;
				}
			}
		} catch (IOException e) {
			// An IOException ends delivery, is printed and passed to the caller.
			e.printStackTrace();
			throw new TransactException(e);
		}
	}
	
	
	public boolean matchesFilter(TRow vr) {
		return true;
	}
	
	public TRow makeVR(Cache cache, TRow row) {
		Saloon s = (Saloon) row;
		try {
			// If cloning fails the trace is printed and the original row, not a copy, goes into
			// the wrapper.
			s = (Saloon) row.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return new VRSaloon(s);
	}
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
	}
}
