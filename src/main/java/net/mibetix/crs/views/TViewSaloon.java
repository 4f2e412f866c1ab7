/*
 * Delivers saloons from the cache to a result listener. executeCache wraps each cached saloon in a
 * VRSaloon via makeVR, keeps those accepted by matchesFilter in a map sorted by saloonNo, and
 * hands them over until the listener returns true. executeSQL does nothing.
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

public class TViewSaloon extends AsyncTransaction {

	private static final long serialVersionUID = 1L;

	public TViewSaloon() {
		setClient(true);
	}
	
	/**
	 * Delivers every cached saloon in ascending saloonNo. Saloons sharing a saloonNo, even across
	 * clients, overwrite each other, so the last one iterated is delivered. An IOException from
	 * the listener is printed and passed to the caller.
	 */
	public void executeCache(Cache cache, IAsyncResultListener l)
			throws TransactException {
		
		TreeMap<Integer, VRSaloon> results = new TreeMap<Integer, VRSaloon>();
		TRow row, vr;
		LinkedHashMap<String, TRow> rows = cache
			.getRows(Saloon.class.getName());
		Iterator<String> i = rows.keySet().iterator();

		while (i.hasNext()) {
			row = rows.get(i.next());
			try {
				// A clone failure is printed and that saloon is skipped.
				vr = makeVR(cache, (TRow) row.clone());
				if (this.matchesFilter(vr)) {
					VRSaloon vrs = (VRSaloon) vr;
					results.put(vrs.getSaloon().getSaloonNo(),
							(VRSaloon) vr);
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		try {
			VRSaloon vr2;
			Iterator<Integer> i2 = results.keySet().iterator();
			while (i2.hasNext()) {
				vr2 = results.get(i2.next());
				if (l.processResult(vr2)) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TransactException(e);
		}		
	}

	/**
	 * Accepts every row; a subclass can narrow the result by overriding it.
	 */
	public boolean matchesFilter(TRow vr) {
		return true;
	}

	/**
	 * Clones the row before wrapping it; if cloning fails, the error is printed and the row passed
	 * in is wrapped instead.
	 */
	public TRow makeVR(Cache cache, TRow row) {
		Saloon s = (Saloon)row;
		try {
			s = (Saloon) row.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return new VRSaloon(s);
	}
	
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resultListener) throws TransactException {

	}	
	
}
