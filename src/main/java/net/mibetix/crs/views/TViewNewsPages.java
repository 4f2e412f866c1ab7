/*
 * Reads the news pages of one client from the database, chosen by publication state, and hands
 * each row to a listener, while matchesFilter applies the same state rules to a single row held in
 * memory. Callers set clientNo and state before executeSQL runs; with no clientNo it returns
 * without querying, and an unset state is 0, the DRAFT case. executeCache adds nothing, so rows
 * come only through executeSQL.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.NewsPage;

public class TViewNewsPages extends TView {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;

	/**
	 * Values for state; any other number is handled like DRAFT by both executeSQL and
	 * matchesFilter.
	 */
	public static final int DRAFT = 0;
	public static final int PUBLISHED = 1;
	public static final int CLOSED = 2;

	private int state;

	public TViewNewsPages() {
		super(NewsPage.class.getName());
		setClient(false);
	}

	public void executeSQL(Connection pconn, Cache cache, IAsyncResultListener pl)
			throws TransactException {
		if (clientNo == null) {
			return;
		}
		CacheTable ct = cache.getCacheTable(NewsPage.class.getName());
		// The populate SQL has to end in a condition so the clauses below can begin with AND, and
		// its one placeholder is bound to clientNo further down.
		String query = ct.getPopulateSQL();

		// Only PUBLISHED and CLOSED are matched; DRAFT and any other value fall to
		// default. coalesce reads a NULL flag as 0. The draft list has no ORDER BY.
		switch (state) {
		case PUBLISHED:
			query += " AND coalesce(publish, 0)=1 AND coalesce(closed, 0)=0 ORDER BY sort_no ASC";
			break;
		case CLOSED:
			query += " AND coalesce(closed, 0)=1 ORDER BY sort_no ASC";
			break;
		default:
			query += " AND coalesce(publish, 0)=0 AND coalesce(closed, 0)=0";
			break;
		}

		System.err.println(query);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			stmt = pconn.prepareStatement(query);
			stmt.setInt(1, clientNo.intValue());

			rs = stmt.executeQuery();

			// Rows are filled and passed on one at a time; a true return from processResult stops
			// reading early.
			while (rs.next()) {
				NewsPage row = new NewsPage();
				try {
					ct.getResult(row, rs, 1);
					boolean stop = pl.processResult(row);
					if (stop) {
						break;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new TransactException(ex);
		} catch (IOException ex) {
			throw new TransactException(ex);
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException ex2) {
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException ex2) {
				}
		}
	}

	public void executeCache(Cache cache, IAsyncResultListener pl)
			throws TransactException {
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * A row with publish set fails the default (draft) case even when it is not closed, and a
	 * closed row passes CLOSED whatever its publish flag.
	 */
	public boolean matchesFilter(TRow vr) {
		NewsPage newsPage = (NewsPage) vr;

		switch (state) {
		case PUBLISHED:
			if (!Utils.isTrue(newsPage.getPublish())) {
				return false;
			}
			if (Utils.isTrue(newsPage.getClosed())) {
				return false;
			}
			break;
		case CLOSED:
			if (!Utils.isTrue(newsPage.getClosed())) {
				return false;
			}
			break;
		default:
			if (Utils.isTrue(newsPage.getClosed())) {
				return false;
			}
			if (Utils.isTrue(newsPage.getPublish())) {
				return false;
			}
		}

		return true;
	}
}
