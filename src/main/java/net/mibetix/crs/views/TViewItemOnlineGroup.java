/*
 * Delivers every cached online item group to a listener, ordered by sort name, then group name,
 * then id. executeCache clones each row, wraps the copy through makeVR and collects the wrappers
 * in a sorted map. Only after that scan does it feed them to the listener, stopping when the
 * listener returns true. matchesFilter admits every row, and the SQL path does nothing.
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
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ItemOnlineGroup;

public class TViewItemOnlineGroup extends AsyncTransaction {

	private static final long serialVersionUID = 1L;

	public TViewItemOnlineGroup() {
		setClient(true);
	}

	public boolean matchesFilter(TRow vr) {
		return true;
	}

	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		TreeMap<String, VRItemOnlineGroup> results = new TreeMap<String, VRItemOnlineGroup>();

		{
			LinkedHashMap<String, TRow> rows = cache.getRows(ItemOnlineGroup.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				TRow row = rows.get(i.next());
				try {
					TRow vr = makeVR(cache, (TRow) row.clone());
					if (matchesFilter(vr)) {
						VRItemOnlineGroup vrs = (VRItemOnlineGroup) vr;
						// The parts are joined as text, so ordering is by string and ids compare
						// digit by digit. Example: with equal names, id 10 sorts before id 9. Two
						// groups that produce the same key overwrite each other, and only the one
						// visited last is delivered.
						String key = Utils.coalesce(vrs.getItemOnlineGroup().getSortNm(), "") + Utils.coalesce(vrs.getItemOnlineGroup().getGroupNm(), "") + Utils.coalesce(vrs.getItemOnlineGroup().getItemOnlineGroupId(), 0);
						results.put(key, vrs);
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			Iterator<String> resultIterator = results.keySet().iterator();
			while (resultIterator.hasNext()) {
				VRItemOnlineGroup vr = results.get(resultIterator.next());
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

		return new VRItemOnlineGroup((ItemOnlineGroup) row);

	}
}
