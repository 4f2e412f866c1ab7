/*
 * Copies one waiting-list order into the t_old_ archive tables in a single SQL block. The block
 * first deletes any archived time ranges, positions and header already stored for the order. It
 * then copies the live header, its positions and its time ranges into the archive, writing the
 * status field in place of the live order_status. The order is found by the client number and
 * order id of the key, which the caller sets with setKey before execution. Only executeSQL touches
 * the database, and it sets the notify flag once the block has run.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.WaitingListOrder;

public class TWaitingListOrderDelete extends Transaction {

	private static final long serialVersionUID = 1L;

	private TRow key;
	/**
	 * Written into the archived order_status column; defaults to 0 until setStatus is called.
	 */
	private Integer status = 0;

	/**
	 * The cache path does nothing and returns null; all work happens in executeSQL.
	 */
	@Override
	public Serializable executeCache(final Cache cache) throws TransactException {
		return null;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public Serializable executeSQL(final Connection connection, final Cache cache) throws TransactException {

		// A null status becomes 0, so the setInt call below can unbox it instead of throwing
		// NullPointerException.
		if (this.status == null) {
			this.status = 0;
		}

		// The key must be a WaitingListOrder; any other TRow causes a ClassCastException here.
		WaitingListOrder order = (WaitingListOrder) this.getKey();

		// The deletes run before the inserts, so an order archived earlier is replaced by its
		// current state rather than added to it. Everything is sent as one BEGIN...END statement.
		String sql = "BEGIN\n DELETE FROM t_old_waitinglist_timeranges where client_no=? and wlist_order_id=?\n "
				+ "DELETE FROM t_old_waitinglist_order_positions where client_no=? and wlist_order_id=?\n "
				+ "DELETE FROM t_old_waitinglist_orders where client_no=? and wlist_order_id=?\n "

				+ "INSERT INTO t_old_waitinglist_orders (client_no, wlist_order_id , alternativ_order_id ,customer_id ,saloon_no , order_status,comment_txt ,order_online ,order_online_type,order_online_ts,online_comment_txt,online_employee_requested ,online_info,online_session_hash,edited_by_employee_txt ,created_by ,created_ts ,modified_by ,modified_ts)\n "
				+ "SELECT client_no, wlist_order_id , alternativ_order_id ,customer_id ,saloon_no ,?,comment_txt ,order_online ,order_online_type,order_online_ts,online_comment_txt,online_employee_requested ,online_info,online_session_hash,edited_by_employee_txt ,created_by ,created_ts ,modified_by ,modified_ts"
				+ " FROM t_waitinglist_orders o  where o.client_no=? and o.wlist_order_id=?\n "

				+ "INSERT INTO t_old_waitinglist_order_positions (client_no ,wlist_order_id,wlist_order_position_id ,ordinal_position ,begin_ts ,item_no,duration_millis,employee_id,online_employee_nm ,invisible_to_customer)\n "
				+ "SELECT client_no ,wlist_order_id,wlist_order_position_id ,ordinal_position ,begin_ts ,item_no,duration_millis,employee_id,online_employee_nm ,invisible_to_customer"
				+ " FROM t_waitinglist_order_positions o  where o.client_no=? and o.wlist_order_id=?\n "

				+ "INSERT INTO t_old_waitinglist_timeranges (client_no ,wlist_order_id ,timerange_id ,from_ts,to_ts)\n "
				+ "SELECT client_no ,wlist_order_id ,timerange_id ,from_ts,to_ts FROM t_waitinglist_timeranges where client_no=? and wlist_order_id=?\n END";

		PreparedStatement ps = null;
		try {
			System.err.println(sql);
			ps = connection.prepareStatement(sql);
			// Binds 13 placeholders in text order: three client/order pairs for the deletes, then
			// status, client and order for the header insert, then one pair each for positions and
			// time ranges.
			int pos = 1;

			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());

			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());

			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());

			ps.setInt(pos++, this.status);
			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());

			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());
			
			ps.setInt(pos++, order.getClientNo());
			ps.setInt(pos++, order.getWlistOrderId());
			

			// Runs the whole block in one call.
			ps.executeUpdate();
		} catch (SQLException ex) {
			// Database errors reach the caller as TransactException.
			throw new TransactException(ex);
		} finally {
			// The statement is closed whether the block succeeded or failed; an error from close
			// is not passed on.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					;
				}
			}
		}
		// This is reached only when the block did not throw.
		this.setNotify(true);
		return null;
	}

	public TRow getKey() {
		return key;
	}

	public void setKey(TRow key) {
		this.key = key;
	}

}
