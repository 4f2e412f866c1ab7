/*
 * Loads the non-closed news pages of one client with a fixed column list, ordered by sort number
 * then id, and passes each filled row to a listener until it asks to stop. When published is true,
 * the default, only pages with publish set are kept; setting it false returns drafts as well.
 * Nothing is read without a clientNo, and executeCache adds nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.NewsPage;

public class TViewNewsPagesPublished extends TView {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;

	private boolean published;

	public TViewNewsPagesPublished() {
		super(NewsPage.class.getName());
		published = true;
		setClient(false);
	}

	public void executeSQL(Connection pconn, Cache cache, IAsyncResultListener pl)
			throws TransactException {
		if (clientNo == null) {
			return;
		}
		cache.getCacheTable(NewsPage.class.getName());
		// coalesce turns a NULL sort_no into 0, so such pages sort before pages with positive
		// numbers; order by 2,1 sorts on that value, then on news_page_id.
		String query = "select news_page_id, coalesce(sort_no, 0), subject_html, body_html, is_beacon, beacon_title from t_news_pages where client_no=? "
				+ (published ? " and coalesce(publish, 0)=1" : "")
				+ " and coalesce(closed,0)=0" + " order by 2,1";
		System.err.println(query);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			stmt = pconn.prepareStatement(query);
			stmt.setInt(1, clientNo.intValue());

			rs = stmt.executeQuery();

			while (rs.next()) {
				NewsPage row = new NewsPage();
				try {
					row.setNewsPageId(new Integer(rs.getInt(1)));
					row.setSortNo(rs.getInt(2));
					row.setSubjectHtml(rs.getString(3));
					row.setBodyHtml(rs.getString(4));
					// getInt reads a NULL is_beacon as 0, so it becomes false; any nonzero value
					// becomes true.
					row.setIsBeacon((rs.getInt(5) == 0 ? new Boolean(false)
							: new Boolean(true)));
					row.setBeaconTitle(rs.getString(6));
					// A true return stops the loop; the finally block still closes the result set
					// and statement.
					boolean stop = pl.processResult(row);
					if (stop) {
						break;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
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

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}
}
