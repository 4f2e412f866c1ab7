/*
 * Loads the OrderFeedback for one client and order straight from the database, reusing the cache
 * table's populate query with an extra order_id filter. It returns the first matching row as a
 * bean, or null when none matches; executeCache returns null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.OrderFeedback;

public class TGetOrderFeedbackByOrderId extends TRead {

	private static final long serialVersionUID = 1L;

	private final Integer clientNo;
	private final Integer orderId;

	public TGetOrderFeedbackByOrderId(Integer clientNo, Integer orderId) {
		// Both ids are final, so one instance serves exactly one lookup.
		super.setClient(false);
		this.clientNo = clientNo;
		this.orderId = orderId;

	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		CacheTable ct = cache.getCacheTable(OrderFeedback.class.getName());
		PreparedStatement ps = null;
		ResultSet r = null;
		try {
			// Assumes the populate SQL ends in a WHERE clause whose only placeholder is the client
			// number, since the filter is appended with AND and clientNo is bound first.
			String sql = ct.getPopulateSQL()+" AND order_id=?";
			System.out.println(sql);
			ps = connection.prepareStatement(sql);
			int pos = 1;
			// setInt unboxes, so a null clientNo or orderId throws NullPointerException before the
			// query runs.
			ps.setInt(pos++, clientNo);
			ps.setInt(pos++, orderId);
			r = ps.executeQuery();
			// Only the first row is mapped; any further rows are ignored.
			if (!r.next()) {
				return null;
			}
			OrderFeedback on = new OrderFeedback();
			ct.getResult(on, r, 1);
			return on;
		}
		catch (SQLException e) {
			// Every listed failure is wrapped with the same message and its cause.
			throw new TransactException("read failed", e);
		}
		catch (SecurityException e) {
			throw new TransactException("read failed", e);
		}
		catch (IllegalArgumentException e) {
			throw new TransactException("read failed", e);
		}
		catch (NoSuchMethodException e) {
			throw new TransactException("read failed", e);
		}
		catch (IllegalAccessException e) {
			throw new TransactException("read failed", e);
		}
		catch (InvocationTargetException e) {
			throw new TransactException("read failed", e);
		}

		finally {
			// Closes the result set before the statement and ignores close errors, so they cannot
			// replace the returned value or the thrown exception.
			if (r != null) {
				try {
					r.close();
				}
				catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				}
				catch (SQLException e) {
				}
			}
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

}
