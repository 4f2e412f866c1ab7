/*
 * Delivers cached WorkShift rows whose shift id and name contain a search term, ignoring case, in
 * the order the cache map yields them. executeCache always reads the WorkShift rows, clones each,
 * casts it in makeVR and keeps it only if matchesFilter accepts it. A null or blank search term
 * lets every shift through.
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
import net.mibetix.crs.beans.WorkShift;

public class TViewWorkShiftFiltered extends TView {
	private static final long serialVersionUID = 1L;

	
	
	//	fields
	private Integer clientNo;
	private String searchTerm;
	
	
	//	methods
	public TViewWorkShiftFiltered(String rowClassName) {
		super(rowClassName);
		setClient(true);
	}
	
	
	public String getSearchTerm() {
		return searchTerm;
	}
	
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public boolean matchesFilter(TRow vr) {
		WorkShift ws = (WorkShift) vr;
		
		// matchesFilter normalises the field in place: a blank term becomes null and any other
		// term is lowercased, so getSearchTerm returns the normalised value after the first row is
		// checked.
		if(searchTerm != null) {
			if(searchTerm.trim().isEmpty())
				searchTerm = null;
		}
		
		if(searchTerm == null)
			return true;
		
		// The searched text joins id and name: shift 7 named "Early" gives "7 early", which
		// matches the terms "EAR" and "7 e"; a null name leaves just "7".
		String ph = (ws.getShiftId() + " " + Utils.coalesce(ws.getShiftNm(), "")).trim().toLowerCase();
		searchTerm = searchTerm.toLowerCase();
		
		if(ph.contains(searchTerm)) {
			int offset = 0;
			int len = searchTerm.length();

			if (offset+len > ph.length()) {
				len = ph.length() - offset;
				if (len < 0)
					len = 0;
			}
			return true;
		}
		return false;
	}
	
	
	
	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		
		LinkedHashMap<String, TRow> rows = cache.getRows(WorkShift.class.getName());
		for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
			TRow row = rows.get(i.next());
			try {
				TRow vr;
				// Cloning hands the listener a copy; if cloning fails the trace is printed and
				// that shift is skipped.
				vr = this.makeVR(cache,  (TRow) row.clone());
				if (this.matchesFilter(vr)
						&& l.processResult(vr)) {
					// The listener answering true ends the scan.
					break;
				}
			} catch (IOException e) {
				// An IOException from the listener ends the scan and is passed to the caller.
				throw new TransactException(e);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	public TRow makeVR(Cache cache, TRow row) {
		// The cast copy is delivered as is, without a wrapper.
		return (WorkShift)row;
	}
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

}
