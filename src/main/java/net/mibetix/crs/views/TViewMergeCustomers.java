/*
 * Lists customers as merge candidates, filtered by a name search and always leaving out the
 * customer chosen as the merge target. executeCache first rebuilds the set of customer ids that
 * have a login, then runs the inherited cache scan. makeVR copies each row into a VRMergeCustomer
 * through the cache table and marks customers found in that set as undeleteable. The set must
 * therefore be filled before any row is built.
 */
package net.mibetix.crs.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.CustomerLogin;

public class TViewMergeCustomers extends TView {

	private static final long serialVersionUID = 1L;

	public TViewMergeCustomers(String rowClassName) {
		super(rowClassName);
	}

	private String searchTerm;

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	/**
	 * Holds only non-null customer ids and is cleared at the start of every executeCache call.
	 */
	private HashSet<Integer> onlineCustomers = new HashSet<Integer>();

	/**
	 * Gathers the ids of customers that have a login before delegating, because makeVR marks those
	 * rows undeleteable.
	 */
	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		onlineCustomers.clear();
		LinkedHashMap<String, TRow> rows = cache.getRows(CustomerLogin.class.getName());
		Iterator<String> i = rows.keySet().iterator();
		while (i.hasNext()) {
			TRow row = rows.get(i.next());
			CustomerLogin cl = (CustomerLogin) row;
			if (cl.getCustomerId() != null) {
				onlineCustomers.add(cl.getCustomerId());
			}
		}
		super.executeCache(cache, l);
	}

	public boolean matchesFilter(TRow vr) {
		VRMergeCustomer c = (VRMergeCustomer) vr;
		// The merge target is excluded before the search term is consulted, so it never appears,
		// whatever the term.
		if (this.customerIdValid != null && Utils.equals(this.customerIdValid, c.getCustomerId())) {
			// it is not possible to search for the merge customer
			return false;
		}
		if (this.searchTerm != null && this.searchTerm.trim().isEmpty()) {
			this.searchTerm = null;
		}
		if (this.searchTerm == null) {
			return true;
		}

		// The last name comes first and a null first name becomes empty. So "smith jo" matches
		// Smith John, but "john smith" does not.
		String ph = (c.getCustomerLastNm() + " " + Utils.coalesce(c.getCustomerFirstNm(), "")).trim().toLowerCase();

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

	public TRow makeVR(Cache cache, TRow row) {
		VRMergeCustomer m = new VRMergeCustomer();

		try {
			CacheTable ct = cache.getCacheTable(getRowClassName());
			// A TransactException from the table lookup or the copy is printed, and the possibly
			// unfilled object is still returned.
			ct.copyTo(row, m);

			if (onlineCustomers.contains(m.getCustomerId())) {
				m.setUndeleteable(true);
			}

		} catch (TransactException e) {
			e.printStackTrace();
		}
		return m;
	}

	public Integer getCustomerIdValid() {
		return customerIdValid;
	}
	public void setCustomerIdValid(Integer customerIdValid) {
		this.customerIdValid = customerIdValid;
	}

	private Integer customerIdValid;

}
