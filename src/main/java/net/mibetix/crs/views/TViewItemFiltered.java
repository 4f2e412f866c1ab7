/*
 * Builds item view rows from the cache and passes on only those whose text contains a search term.
 * executeCache walks every cached Item row and wraps each one through makeVR. makeVR attaches
 * cloned copies of the item's rest item, online group and employee-type group, each looked up in
 * the same cache. matchesFilter then tests the lowercase search term against the item's number and
 * names joined into one string. The SQL path does nothing, so results come only from the cache.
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
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;

public class TViewItemFiltered extends TView {

	private static final long serialVersionUID = 1L;

	public TViewItemFiltered(String rowClassName) {
		super(rowClassName);
		setClient(true);
	}

	private String searchTerm;

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public boolean matchesFilter(TRow vr) {
		VRItem i = (VRItem) vr;

		// main filter
		if (this.searchTerm != null && this.searchTerm.trim().isEmpty()) {
			// A blank term is written back as null, so the field itself changes on the first call
			// and every row passes from then on.
			this.searchTerm = null;
		}
		if (this.searchTerm == null) {
			return true;
		}

		// Fields are joined with single spaces and nulls become empty, so empty fields leave runs
		// of spaces. Example: item 12 named Cola with no shortcut, group or online name gives "12
		// cola". The terms "cola" and "12" match it, but "12 cola" does not.
		String ph = (
				i.getItem().getItemNo() + " " + 
				Utils.coalesce(i.getItem().getItemShortcut(), "") + " " +
				Utils.coalesce(i.getItem().getItemGroupNm(), "") + " " +
				Utils.coalesce(i.getItem().getItemNm(), "") + " " +
				Utils.coalesce(i.getItem().getItemOnlineNm(), "")
				).trim().toLowerCase();

		// The lowercased term is stored back into the field. The test is a plain substring check,
		// case-insensitive because both sides are lowercased.
		this.searchTerm = this.searchTerm.toLowerCase();
		if (ph.contains(this.searchTerm)) {
			int i0 = 0;
			int len = this.searchTerm.length();
			if (i0 + len > ph.length()) {
				len = ph.length() - i0;
				if (len < 0)
					len = 0;
			}
			return true;
		}
		return false;

	}

	/**
	 * Each cached item is cloned before wrapping. A true result from the listener stops the scan.
	 * A row that fails to clone is printed and skipped; a failed delivery is passed to the caller.
	 */
	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
		Iterator<String> i = rows.keySet().iterator();
		while (i.hasNext()) {
			TRow row = rows.get(i.next());
			try {
				TRow vr = makeVR(cache, (TRow) row.clone());
				if (matchesFilter(vr)) {
					VRItem vri = (VRItem) vr;
					if (l.processResult(vri)) {
						break;
					}
				}
			} catch (IOException e) {
				throw new TransactException(e);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		// dummy method, nothing to do
	}

	/**
	 * Each related row is found by building a probe bean from the item's client number and the
	 * referenced id, then reading the cache under that bean's key. A missing row leaves that part
	 * unset. A failed lookup is printed and the next lookup still runs. If the item itself cannot
	 * be cloned, the method returns null. A later clone failure returns the row as built so far.
	 */
	public TRow makeVR(Cache cache, TRow row) {

		VRItem vr = null;
		try {
			vr = new VRItem((Item) row.clone());

			// Only items with a rest item number get a rest item. It is looked up under the same
			// client number, so a rest item of another client is never attached.
			if (vr.getItem().getRestItemNo() != null) {
				try {
					LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
					Item rik = new Item();
					rik.setClientNo(vr.getItem().getClientNo());
					rik.setItemNo(vr.getItem().getRestItemNo());
					rik = (Item) rows.get(rik.getKey());
					if (rik != null) {
						vr.setRestItem((Item) rik.clone());
					}
				} catch (TransactException e) {
					e.printStackTrace();
				}
			}

			try {
				ItemOnlineGroup iog = new ItemOnlineGroup();
				iog.setClientNo(vr.getItem().getClientNo());
				iog.setItemOnlineGroupId(vr.getItem().getItemOnlineGroupId());
				// The key is built only when the group id is set, so items without an online group
				// skip the cache read entirely.
				if (iog.getItemOnlineGroupId() != null) {
					TRow r;
					r = cache.getRow(ItemOnlineGroup.class.getName(), iog.getKey());
					if (r != null) {
						iog = (ItemOnlineGroup) r;
						vr.setItemOnlineGroup((ItemOnlineGroup) iog.clone());
					}
				}
			} catch (TransactException e) {
				e.printStackTrace();
			}

			try {
				ItemEmployeeTypeGroup ietg = new ItemEmployeeTypeGroup();
				ietg.setClientNo(vr.getItem().getClientNo());
				ietg.setItemEmployeeTypeGroupId(vr.getItem().getItemEmployeeTypeGroupId());
				if (ietg.getItemEmployeeTypeGroupId() != null) {
					TRow r;
					r = cache.getRow(ItemEmployeeTypeGroup.class.getName(), ietg.getKey());
					if (r != null) {
						ietg = (ItemEmployeeTypeGroup) r;
						vr.setItemEmployeeTypeGroup((ItemEmployeeTypeGroup) ietg.clone());
					}
				}
			} catch (TransactException e) {
				e.printStackTrace();
			}

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return vr;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	private Integer clientNo;
}
