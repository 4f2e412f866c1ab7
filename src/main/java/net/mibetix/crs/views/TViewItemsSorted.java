/*
 * Delivers every cached item to a listener in the order given by VRItem.toSortString. executeCache
 * clones each row, wraps the copy through makeVR and stores the wrappers in a sorted map. It then
 * hands them out until the listener returns true, and an IOException from the listener is rethrown
 * as a TransactException. matchesFilter accepts everything, and the SQL path is empty.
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
import net.mibetix.crs.beans.Item;

public class TViewItemsSorted extends AsyncTransaction {

	private static final long serialVersionUID = 1L;

	public TViewItemsSorted() {
		setClient(true);
	}

	public boolean matchesFilter(TRow vr) {
		return true;
	}

	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		TreeMap<String, VRItem> results = new TreeMap<String, VRItem>();

		// sort items
		{
			LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				TRow row = rows.get(i.next());
				try {
					TRow vr = makeVR(cache, (TRow) row.clone());
					if (matchesFilter(vr)) {
						VRItem vrs = (VRItem) vr;
						// Items with equal sort strings collide, and only the last one visited
						// reaches the listener.
						results.put(vrs.toSortString(), vrs);
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			Iterator<String> resultIterator = results.keySet().iterator();
			while (resultIterator.hasNext()) {
				VRItem vr = results.get(resultIterator.next());
				if (l.processResult(vr)) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TransactException(e);
		}

	}

	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		// dummy method, nothing to do
	}

	public TRow makeVR(Cache cache, TRow row) {
		// Wraps the row without cloning it again; executeCache already passes in a copy.
		return new VRItem((Item)row);
	}
}
