/*
 * Loads the links for one client and one link type straight from the database and streams them to
 * a listener, while the cache path does nothing. executeSQL takes the link table's populate query
 * from the cache and appends a link type condition. It binds the client number and link type and
 * maps each result row into a Link through the cache table. It stops when the listener returns
 * true.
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
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Link;

public class TViewLinks extends TView {

	public TViewLinks() {
		super(Link.class.getName());
		setClient(false);
	}

	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		// Without a client number or link type no query runs and the listener receives nothing.
		if (clientNo == null || linkType == null)
			return;
		CacheTable ct = cache.getCacheTable(Link.class.getName());
		String sql = ct.getPopulateSQL();
		// Parameter 1 is bound to clientNo and parameter 2 to linkType. The populate SQL must
		// therefore hold exactly one placeholder and end in a where clause that "and" can extend.
		sql += " and link_type=?";
		
		System.err.println(sql);
		
		PreparedStatement ps = null;
		ResultSet r = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setInt(1, clientNo);
			ps.setInt(2, linkType);
			
			r = ps.executeQuery();
			while (r.next()) {
				Link p = new Link();
				try {
					// A reflection failure while filling one row is printed and that row is
					// skipped, and the loop moves on to the next row. An IOException from the
					// listener aborts the query.
					ct.getResult(p, r, 1);
					if (l.processResult(p))
						break;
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
			// The result set is closed before the statement, on success and on failure alike.
			// Close errors are swallowed so they cannot replace the exception already in flight.
			if (r != null) {
				try {
					r.close();
				} catch (SQLException ex) {
					// ignore
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ex) {
					// ignore
				}
			}
		}
	}

	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		// we dont filter by cache
	}

	private static final long serialVersionUID = 1L;
	private Integer clientNo;
	private Integer linkType;

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}

}
