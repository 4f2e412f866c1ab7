/*
 * Streams view rows from the cache. It copies the cached rows of one class under the cache
 * monitor, clones each, and turns the clone into a view row with makeVR. Rows that matchesFilter
 * accepts go to the listener. By default the hooks keep every row unchanged.
 */
package net.taldatec.transaction;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;

/**
 * Hands clones of the cached rows of one class, made into view rows by makeVR and kept by
 * matchesFilter, to the listener.
 */
public class TView extends AsyncTransaction {
	private static final long serialVersionUID = 1L;
	private String rowClassName;

	public TView(String rowClassName) {
		this.rowClassName = rowClassName;
	}

	@Override
	public void executeSQL(Connection c, Cache cache, IAsyncResultListener l) throws TransactException {
		// The connection is unused; SQL runs read the cache like client runs do.
		executeCache(cache, l);
	}

	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		ArrayList<TRow> rows;
		// Copying under the monitor lets the loop below run without racing cache changes from
		// other threads.
		synchronized (cache) {
			rows = new ArrayList<TRow>(cache.getRows(getRowClassName()).values());
		}
		for (TRow row : rows) {
			try {
				TRow vr = makeVR(cache, (TRow) row.clone());
				// A true reply from the listener stops the stream early.
				if (matchesFilter(vr) && l.processResult(vr)) {
					break;
				}
			} catch (IOException e) {
				throw new TransactException(e);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean matchesFilter(TRow row) {
		return true;
	}

	public TRow makeVR(Cache cache, TRow row) {
		return row;
	}

	public String getRowClassName() {
		return rowClassName;
	}
}
