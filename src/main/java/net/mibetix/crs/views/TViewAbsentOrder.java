/*
 * Streams a customer's absent orders to an asynchronous listener, newest first, as one VROrder per
 * order. The first query groups positions by order to find each order's earliest begin time. It
 * skips deleted orders and, when saloonNo is set, orders from other saloons. For each order a
 * second, reused statement loads the customer name fields, the deletion flag and the reason from
 * the order header. The listener receives each order as soon as it is built and can end the stream
 * by returning true; executeCache is empty, so results come only from the database.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TViewAbsentOrder extends AsyncTransaction {


	private static final long	serialVersionUID	= 1L;

	private Integer clientNo;
	private Integer customerId;
	/**
	 * Optional filter; null means orders from every saloon.
	 */
	private Integer saloonNo;

	public TViewAbsentOrder() {
		super.setClient(false);
	}

	/* (non-Javadoc)
	 * @see net.taldatec.transaction.AsyncTransaction#executeSQL(java.sql.Connection, net.taldatec.transaction.Cache, net.taldatec.transaction.IAsyncResultListener)
	 */
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		// Without a client or customer number the listener gets no results at all.
		if (clientNo == null) {
			return;
		}
		if (customerId == null) {
			return;
		}
		
		// alle auftraege holen
		String sql = "select op.order_id, MIN(op.begin_ts) from t_absent_order_positions op left join t_absent_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? and o.customer_id=? and coalesce(o.order_deleted,0)=0 ";
		if(this.saloonNo!=null) {
			// The saloon filter adds a third placeholder, and it is bound below only under the
			// same null test, which keeps the two in step.
			sql += " AND saloon_no = ? ";
		}
		// Column 2 is MIN(op.begin_ts), so orders come out by their earliest position, latest
		// first.
		sql += " group by op.order_id order by 2 desc";
		System.err.println(sql);

		// ein auftrag
		String sql2 = "select o.customer_salutation, o.customer_title, o.customer_last_nm, o.customer_first_nm, o.order_deleted, o.cancel_delete_reason_txt,o.customer_salutation_no from t_absent_orders o where o.client_no=? and o.order_id=?";
		System.err.println(sql2);

		PreparedStatement ps = null;
		ResultSet r = null;
		PreparedStatement ps2 = null;
		ResultSet r2 = null;
		try {
			ps = connection.prepareStatement(sql);
			// ps2 is prepared once and rebound for each order instead of being prepared inside the
			// loop.
			ps2 = connection.prepareStatement(sql2);

			ps.setInt(1, this.clientNo);
			ps.setInt(2, this.customerId);
			if(this.saloonNo!=null) {
				ps.setInt(3, this.saloonNo);
			}
			r = ps.executeQuery();
			while (r.next()) {
				VROrder vrOrder = new VROrder();
				vrOrder.getOrder().setClientNo(this.clientNo);
				vrOrder.getOrder().setOrderId(new Integer(r.getInt(1)));
				vrOrder.setBeginTs(new Date(r.getTimestamp(2).getTime()));
				vrOrder.setCustomer(new Customer());

				// kunde
				ps2.clearParameters();
				ps2.setInt(1, this.clientNo);
				ps2.setInt(2, vrOrder.getOrder().getOrderId());
				r2 = ps2.executeQuery();
				if (r2.next()) {
					vrOrder.getCustomer().setCustomerSalutation(r2.getString(1));
					vrOrder.getCustomer().setCustomerTitle(r2.getString(2));
					vrOrder.getCustomer().setCustomerLastNm(r2.getString(3));
					vrOrder.getCustomer().setCustomerFirstNm(r2.getString(4));
					// An order_deleted of 1 gives TRUE; 0 or NULL leave the flag null.
					vrOrder.setOrderDeleted(r2.getInt(5) == 1 ? new Boolean(true) : null);
					vrOrder.setReason(r2.getString(6));
					// getInt returns 0 for NULL, so getObject is checked first, which leaves the
					// salutation number null rather than 0.
					if (r2.getObject(7) != null) {
						vrOrder.getCustomer().setCustomerSalutationNo(new Integer(r2.getInt(7)));
					}
				}
				r2.close();
				// Resetting r2 after each close keeps the finally block from closing it again.
				r2 = null;

				// EINE Notification pro Auftrag
				if (l.processResult(vrOrder)) {
					break;
				}
			}
		} catch (SQLException ex) {
			// SQL errors are printed and then wrapped; an IOException is only wrapped.
			ex.printStackTrace();
			throw new TransactException(ex);
		} catch (IOException ex) {
			throw new TransactException(ex);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (SQLException ex1) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ex1) {
				}
			}
			if (
				r2 != null) {
					try { r2.close(); } catch (SQLException ex1) {}
				}
			if (
				ps2 != null ) {
					try { ps2.close(); } catch (SQLException ex1) {}
				}
		}
	}
	
	
	
	
		
	/* (non-Javadoc)
	 * @see net.taldatec.transaction.AsyncTransaction#executeCache(net.taldatec.transaction.Cache, net.taldatec.transaction.IAsyncResultListener)
	 */
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
	}



	
	/**
	 * @param clientNo The clientNo to set.
	 */
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	/**
	 * @return Returns the clientNo.
	 */
	public Integer getClientNo() {
		return clientNo;
	}


	/**
	 * @param customerId The customerId to set.
	 */
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	/**
	 * @return Returns the customerId.
	 */
	public Integer getCustomerId() {
		return customerId;
	}

	/**
	 * @return the saloonNo
	 */
	public Integer getSaloonNo() {
		return saloonNo;
	}

	/**
	 * @param saloonNo the saloonNo to set
	 */
	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	

}
