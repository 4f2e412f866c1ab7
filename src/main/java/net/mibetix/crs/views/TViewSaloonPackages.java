/*
 * Scans the cached SaloonPackage rows in map order and passes a copy of each one that belongs to
 * both the configured client and saloon to the async listener. executeCache drives the scan,
 * makeVR turns the copy into the delivered row, and matchesFilter checks it against the two fields
 * set through the setters. Both setters must be called before a run, because a null in either
 * field rejects every row.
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
import net.mibetix.crs.beans.SaloonPackage;

public class TViewSaloonPackages extends TView {
	private static final long serialVersionUID = 1L;


	//	fields
	private Integer clientNo;
	private Integer saloonNo;
	
	//	methods
	public TViewSaloonPackages() {
		super(SaloonPackage.class.getName());
		setClient(true);
	}
	
	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		try {

			LinkedHashMap<String,TRow> rows = cache.getRows(SaloonPackage.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				TRow row = rows.get(i.next());
				try {
					// Cloning means the listener gets a copy and never the cached row; if cloning
					// fails the trace is printed and only that row is skipped.
					TRow vr = this.makeVR(cache, (TRow) row.clone());
					if (this.matchesFilter(vr)
						 && l.processResult(vr)) {
						// A listener answering true stops the scan, so later rows in the map are
						// never delivered.
						break;
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

		} catch (IOException ex) {
			// Only the listener can raise this IOException; it ends the scan and reaches the
			// caller wrapped with the code "io".
			throw new TransactException("io", ex);
		}
	}

	
	public boolean matchesFilter(TRow vr) {
		// With either number unset, every row fails, and a run delivers nothing instead of all
		// packages.
		if (saloonNo==null)		return false;
		if (clientNo==null)		return false;
		SaloonPackage saloonPackage = (SaloonPackage) vr;
		// A row passes only when both its saloon number and its client number equal the configured
		// values; for example, with client 3 and saloon 5, a package of client 3 in saloon 6 is
		// rejected.
		if (!Utils.equals(saloonPackage.getSaloonNo(), saloonNo)) return false;
		if (!Utils.equals(saloonPackage.getClientNo(), clientNo)) return false;
		return true;
	}

	public TRow makeVR(Cache cache, TRow row) {
		// No extra view data is built; the delivered object is the cloned row itself, cast to
		// SaloonPackage.
		return (SaloonPackage) row;
	}
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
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
}
