/*
 * Lists the cached items that are not yet in a given saloon package, each wrapped as a
 * VRSaloonPackageItem whose new SaloonItem carries the view's client, saloon and package numbers.
 * executeCache gathers the item numbers already linked to that saloon and package, builds a row
 * for each other item that passes matchesFilter, and passes them to the listener in locale
 * collation order of their sort keys. clientNo, saloonNo and packageNo must all be set or no row
 * is returned; executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.SaloonItem;

public class TViewNotSaloonPackageItems extends TView {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer saloonNo;
	private Integer packageNo;

	public TViewNotSaloonPackageItems() {
		super(VRSaloonPackageItem.class.getName());
		setClient(true);
	}

	/**
	 * Compares keys with the default locale's Collator, which casts them to String; rows whose
	 * sort keys collate as equal overwrite one another in the TreeMap.
	 */
	public static final Comparator LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR = new Comparator() {
		private Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return collator.compare(o1, o2);
		}
	};

	public void executeCache(Cache cache, IAsyncResultListener pl)
			throws TransactException {

		try {
			TreeMap<String, VRSaloonPackageItem> results = new TreeMap<String, VRSaloonPackageItem>(
					LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR);
			LinkedHashMap<String, TRow> rows = cache
					.getRows(SaloonItem.class.getName());
			Vector<Integer> itemNos = new Vector<Integer>();
			TRow row;

			Iterator<String> iter = rows.keySet().iterator();
			while (iter.hasNext()) {

				row = rows.get(iter.next());
				SaloonItem saloonMember = (SaloonItem) row;

				// An item counts as already present only when both saloon and package match; the
				// client number of SaloonItem rows is not checked.
				if (Utils.equals(saloonMember.getSaloonNo(), saloonNo)
						&& Utils.equals(saloonMember.getPackageNo(), packageNo)) {
					itemNos.add(saloonMember.getItemNo());
				}
			}

			rows = cache.getRows(Item.class.getName());
			Iterator<String> iter1 = rows.keySet().iterator();
			while (iter1.hasNext()) {

				row = rows.get(iter1.next());

				Item item = (Item) row;

				if (!itemNos.contains(item.getItemNo())) {
					TRow vr = null;
					try {
						// The view row gets a clone of the cached Item rather than the cached
						// object; a failed clone prints the error and skips that item.
						vr = makeVR(cache, (TRow) row.clone());
						if (matchesFilter(vr)) {
							VRSaloonPackageItem vr2 = (VRSaloonPackageItem) vr;
							results.put(vr2.getSortKey(), vr2);
						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

				}
			}

			Iterator<String> iter2 = results.keySet().iterator();
			VRSaloonPackageItem vr;
			while (iter2.hasNext()) {
				vr = results.get(iter2.next());
				// A true return from the listener stops delivery of the remaining sorted rows.
				boolean stop = pl.processResult(vr);
				if (stop) {
					break;
				}
			}
		} catch (IOException ex) {
			throw new TransactException("io", ex);
		}
	}

	public boolean matchesFilter(TRow vr) {
		// packageNo is only checked for null here; it is not compared against the row.
		if (packageNo == null) {
			return false;
		}
		if (saloonNo == null) {
			return false;
		}
		if (clientNo == null) {
			return false;
		}

		VRSaloonPackageItem saloonItem = (VRSaloonPackageItem) vr;
		if (!Utils.equals(saloonItem.getSaloonItem().getSaloonNo(), saloonNo)) {
			return false;
		}
		if (!Utils.equals(saloonItem.getSaloonItem().getClientNo(), clientNo)) {
			return false;
		}
		return true;
	}

	public TRow makeVR(Cache cache, TRow row) {
		Item item = (Item) row;
		SaloonItem saloonItem = new SaloonItem();
		saloonItem.setClientNo(clientNo);
		saloonItem.setSaloonNo(saloonNo);
		saloonItem.setPackageNo(packageNo);
		saloonItem.setItemNo(item.getItemNo());
		VRSaloonPackageItem vr = new VRSaloonPackageItem(saloonItem);
		vr.setItem(item);
		return vr;
	}

	public void executeSQL(Connection pconn, Cache cache, IAsyncResultListener pl)
			throws TransactException {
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

	public Integer getPackageNo() {
		return packageNo;
	}

	public void setPackageNo(Integer packageNo) {
		this.packageNo = packageNo;
	}
}
