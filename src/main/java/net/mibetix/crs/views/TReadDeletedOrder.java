/*
 * Loads an absent order together with its positions for one client and order id. executeSQL takes
 * the AbsentOrder and AbsentOrderPosition cache tables and queries the order header. Only if a
 * header row exists does it query the positions, adding each to a VRAbsentOrder that is then
 * returned. clientNo and orderId are set through the setters before execution, and executeCache
 * always returns null. Two statements and two result sets are opened, and the finally block closes
 * all four.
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
import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;

public class TReadDeletedOrder extends TRead {

	private static final long serialVersionUID = 1L;

	/**
	 * Both must be non-null before executeSQL, since they are unboxed into setInt and a
	 * NullPointerException there is not caught.
	 */
	private Integer clientNo;
	private Integer orderId;

	public TReadDeletedOrder() {
		super();
		setClient(false);
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	@Override
	public Serializable executeSQL(Connection incon, Cache cache) throws TransactException {

		CacheTable ao = cache.getCacheTable(AbsentOrder.class.getName());
		CacheTable aop = cache.getCacheTable(AbsentOrderPosition.class.getName());
		
		ao.initializeStatements();
		aop.initializeStatements();

		PreparedStatement ps = null;
		ResultSet r = null;
		PreparedStatement ps2 = null;
		ResultSet r2 = null;
		try {

			String sql = ao.getPopulateSQL() + " and order_id=?";
			// The SQL text is printed to standard error before each prepare.
			System.err.println(sql);
			ps = incon.prepareStatement(sql);

			int pos = 1;
			// clientNo fills position 1, which lies inside the populate SQL, and orderId fills the
			// appended order_id placeholder. The positions query below binds the same two values
			// in the same order.
			ps.setInt(pos++, clientNo);
			ps.setInt(pos++, orderId);

			r = ps.executeQuery();

			if (r.next()) {
				
				VRAbsentOrder absentOrder = new VRAbsentOrder();
				ao.getResult(absentOrder, r, 1);
				
				sql = aop.getPopulateSQL() + " and order_id=?";
				System.err.println(sql);
				

				ps2 = incon.prepareStatement(sql);
				pos = 1;
				ps2.setInt(pos++, clientNo);
				ps2.setInt(pos++, orderId);

				r2 = ps2.executeQuery();
				
				while (r2.next()) {
					AbsentOrderPosition absentOrderPosition = new AbsentOrderPosition();
					aop.getResult(absentOrderPosition, r2, 1);
					absentOrder.addOrderPosition(absentOrderPosition);
				}
				
				return absentOrder;
			} else {
				// A missing header yields code 11 without running the positions query. An order
				// with no positions still returns, with nothing added.
				throw new TransactException(11, "not found");
			}
		} catch (SQLException ex) {
			throw new TransactException("read failed", ex);
		} catch (SecurityException ex) {
			throw new TransactException("read failed", ex);
		} catch (IllegalArgumentException ex) {
			throw new TransactException("read failed", ex);
		} catch (NoSuchMethodException ex) {
			throw new TransactException("read failed", ex);
		} catch (IllegalAccessException ex) {
			throw new TransactException("read failed", ex);
		} catch (InvocationTargetException ex) {
			throw new TransactException("read failed", ex);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (SQLException ign) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ign) {
				}
			}
			if (r2 != null) {
				try {
					r2.close();
				} catch (SQLException ign) {
				}
			}
			if (ps2 != null) {
				try {
					ps2.close();
				} catch (SQLException ign) {
				}
			}
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

}
