/*
 * Delivers every cached Salutation, wrapped in a VRSalutation, sorted by sort order with entries
 * lacking one placed last. executeCache collects all wrapped rows into a list, sorts it with the
 * inner SortBySortOrder comparator, and then feeds the listener until it answers true.
 * matchesFilter accepts every row, so the sort is the only shaping of the result.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Salutation;

public class TViewSalutation extends AsyncTransaction {
	private static final long serialVersionUID = 1L;

	
	//	methods
	public TViewSalutation() {
		this.setClient(true);
	}
	
	
	@SuppressWarnings("unchecked")
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		List<VRSalutation> results = new ArrayList<VRSalutation>(); 
		LinkedHashMap<String,TRow> rows = cache.getRows(Salutation.class.getName());
		for (Iterator<String> i = rows.keySet().iterator(); i.hasNext(); ) {
			TRow row = rows.get(i.next());
			try {
				// The row is cloned here, and makeVR wraps that copy without copying it again.
				TRow vr = this.makeVR(cache, (TRow) row.clone());
				if (this.matchesFilter(vr)) {
					VRSalutation vrs = (VRSalutation) vr;
					results.add(vrs); 
				} 
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		// Collections.sort is stable, so salutations with equal sort orders, or both without one,
		// stay in cache order; sort orders 2, null, 1 come out as 1, 2, null.
		Collections.sort(results, new SortBySortOrder());
		try {
			for (Iterator i = results.iterator(); i.hasNext();) {
				VRSalutation vr = (VRSalutation) i.next();
				// A true result from the listener stops delivery of the remaining sorted entries.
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
		return new VRSalutation((Salutation)row);
	}
	
	
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		
	}


	//	inner classes
	/**
	 * Orders salutations by sort order, entries without sort order last.
	 */
	private class SortBySortOrder implements Comparator<VRSalutation> {
		
		@Override
		public int compare(VRSalutation first, VRSalutation second) {
			// A null sort order counts as larger than any value, which pushes such entries to the
			// end; two nulls compare as equal.
			if (first.getSalutation().getSortOrder() == null) {
				if (second.getSalutation().getSortOrder() == null) {
					return 0;
				}
				return 1;
			}
			if (second.getSalutation().getSortOrder() == null) {
				return -1;
			}
			// With both values present, their natural ordering decides, e.g. 1 before 2.
			return first.getSalutation().getSortOrder().compareTo(second.getSalutation().getSortOrder());
		}
	}
}
