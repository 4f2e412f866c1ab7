/*
 * Collects every order of one customer that has an online payment preauthorisation, searching
 * three order tables (current, old, absent) each joined with t_payment_transactions, and hands the
 * results one by one to a listener. The caller sets clientNo and customerId through the setters
 * before executeSQL runs; if either is null the method returns without calling the listener.
 * Customer and saloon details come from the cache through TRead and are copied onto each VROrder.
 * All rows gather in a TreeMap keyed by order id, so the listener sees them in ascending order id
 * and, for an id found more than once, only the first row read is kept. executeCache does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Saloon;

public class TViewPaymentOrder extends AsyncTransaction {

	// Instancevariables
	// -----------------------------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * Together with customerId this selects the customer; it is bound as the first parameter of
	 * all three queries and is also part of the customer and saloon cache keys.
	 */
	private Integer clientNo = null; // PK
	private Integer customerId = null; // PK

	public TViewPaymentOrder() {
		super.setClient(false);
	}

	/**
	 * Left empty, so this transaction delivers nothing through the cache path; all results come
	 * from executeSQL.
	 */
	@SuppressWarnings("unchecked")
	public void executeCache(Cache _c, IAsyncResultListener l) throws TransactException {
	}

	@SuppressWarnings("unchecked")
	public void executeSQL(Connection _c, Cache _cache, IAsyncResultListener l) throws TransactException {
		if (this.clientNo == null) {
			return;
		}
		if (this.customerId == null) {
			return;
		}
		// The customer is read once from the cache before any query, and its name fields are later
		// copied into every order built below.
		TRead read_customer = new TRead();
		Customer dd_customer = new Customer();
		dd_customer.setClientNo(this.clientNo);
		dd_customer.setCustomerId(this.customerId);
		read_customer.setKey(dd_customer);
		dd_customer = (Customer) read_customer.executeCache(_cache);

		// Keyed by order id, this map removes duplicates across the three queries and sorts the
		// results by ascending id.
		TreeMap<Integer, VROrder> hsh_orders = new TreeMap<Integer, VROrder>();

		// Thirteen columns, with order_canceled at index 6; coalesce turns a NULL online_preauth
		// into 0, so only orders flagged with 1 are returned.
		String str_sql = "select o.saloon_no, o.order_id, o.begin_ts, o.end_ts,"
				+ " o.order_done, o.order_canceled, pt.preauth_amount, pt.preauth_id, "
				+ "pt.preauth_order_id, pt.preauth_order_ts, pt.preauth_cancel_id, pt.preauth_cancel_ts, pt.preauth_redeemed_ts"

				+ " from t_orders o, t_payment_transactions pt"
				+ " where coalesce(online_preauth,0)=1 and o.client_no=pt.client_no and o.online_preauth_id=pt.preauth_id"
				+ " and o.client_no=? and o.customer_id=?";

		System.out.println(str_sql);
		PreparedStatement pstm = null;
		ResultSet rset = null;
		try {
			pstm = _c.prepareStatement(str_sql);
			pstm.setInt(1, this.clientNo);
			pstm.setInt(2, this.customerId);
			rset = pstm.executeQuery();
			while (rset.next()) {
				// JDBC getInt returns 0 for SQL NULL, so a missing saloon_no becomes saloon 0
				// here.
				Integer saloonId = rset.getInt(1);
				VROrder dd_order = new VROrder();
				dd_order.getOrder().setClientNo(this.clientNo);
				dd_order.getOrder().setSaloonNo(saloonId);

				// The saloon is looked up for each row, even one that the duplicate check below
				// will then skip; it supplies the saloon name and the currency code used for
				// online preauthorisation.
				TRead read_saloon = new TRead();
				Saloon dd_saloon = new Saloon();
				dd_saloon.setClientNo(this.clientNo);
				dd_saloon.setSaloonNo(saloonId);
				read_saloon.setKey(dd_saloon);
				dd_saloon = (Saloon) read_saloon.executeCache(_cache);
				dd_order.setSaloonNm(dd_saloon.getSaloonNm());
				dd_order.setSaloonCurrencyCd(dd_saloon.getOnlinePreauthCurrencyCd());

				dd_order.getOrder().setSaloonNo(saloonId);
				dd_order.getOrder().setOrderId(new Integer(rset.getInt(2)));
				// Skips an id already collected; for example, if order 42 comes back twice, the
				// first row read for it is the one kept.
				if (hsh_orders.containsKey(dd_order.getOrder().getOrderId())) {
					continue;
				}
				// begin_ts and end_ts are read without a null check, unlike the preauth timestamps
				// below, so both columns are expected to hold a value.
				dd_order.setBeginTs(new Date(rset.getTimestamp(3).getTime()));
				dd_order.setEndTs(new Date(rset.getTimestamp(4).getTime()));
				// JDBC getBoolean gives false and getDouble gives 0 for SQL NULL, so missing flags
				// and amounts arrive as false and 0.
				dd_order.getOrder().setOrderDone(rset.getBoolean(5));
				dd_order.getOrder().setOrderCanceled(rset.getBoolean(6));
				dd_order.getOrder().setOnlinePreauthAmount(rset.getDouble(7));
				dd_order.getOrder().setOnlinePreauthId(rset.getString(8));
				dd_order.getOrder().setOnlinePreauthOrderId(rset.getString(9));
				// The preauth order, cancel and redeemed timestamps may be NULL; the matching
				// field is set only when a value is present and otherwise keeps its default.
				Timestamp ts_order_ts = rset.getTimestamp(10);
				if (ts_order_ts != null)
					dd_order.getOrder().setOnlinePreauthOrderTs(new Date(ts_order_ts.getTime()));
				dd_order.getOrder().setOnlinePreauthCancelId(rset.getString(11));
				Timestamp ts_cancel_ts = rset.getTimestamp(12);
				if (ts_cancel_ts != null)
					dd_order.getOrder().setOnlinePreauthCancelTs(new Date(ts_cancel_ts.getTime()));

				Timestamp ts_redeemed_ts = rset.getTimestamp(13);
				if (ts_redeemed_ts != null)
					dd_order.setPaymentRedeemedTs(new Date(ts_redeemed_ts.getTime()));

				// A fresh Customer holding only salutation, title, last name and first name is
				// attached, so each order carries these display fields rather than the cached
				// Customer object itself.
				dd_order.setCustomer(new Customer());
				dd_order.getCustomer().setCustomerSalutationNo(dd_customer.getCustomerSalutationNo());
				dd_order.getCustomer().setCustomerTitle(dd_customer.getCustomerTitle());
				dd_order.getCustomer().setCustomerLastNm(dd_customer.getCustomerLastNm());
				dd_order.getCustomer().setCustomerFirstNm(dd_customer.getCustomerFirstNm());
				hsh_orders.put(dd_order.getOrder().getOrderId(), dd_order);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new TransactException(ex);
		} finally {
			// Errors while closing are ignored so that they cannot replace an exception already in
			// flight or fail a query that has succeeded.
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException ex) {
				}
			}
			if (pstm != null) {
				try {
					pstm.close();
				} catch (SQLException ex) {
				}
			}
		}
		// Same join against t_old_orders, but without order_canceled, so there are twelve columns
		// and every index from preauth_amount onward is one lower than in the first query (amount
		// at 6, not 7).
		str_sql = "select o.saloon_no, o.order_id, o.begin_ts, o.end_ts,"
				+ " o.order_done, pt.preauth_amount, pt.preauth_id, "
				+ "pt.preauth_order_id, pt.preauth_order_ts, pt.preauth_cancel_id, pt.preauth_cancel_ts, pt.preauth_redeemed_ts"

				+ " from t_old_orders o, t_payment_transactions pt"
				+ " where coalesce(online_preauth,0)=1 and o.client_no=pt.client_no and o.online_preauth_id=pt.preauth_id"
				+ " and o.client_no=? and o.customer_id=?";
		System.out.println(str_sql);
		// Resetting both handles keeps this block's finally from closing the first query's objects
		// a second time if prepareStatement fails.
		pstm = null;
		rset = null;

		try {
			pstm = _c.prepareStatement(str_sql);
			pstm.setInt(1, this.clientNo);
			pstm.setInt(2, this.customerId);
			rset = pstm.executeQuery();
			while (rset.next()) {
				Integer saloonId = rset.getInt(1);
				VROrder dd_order = new VROrder();
				dd_order.getOrder().setClientNo(this.clientNo);
				dd_order.getOrder().setSaloonNo(saloonId);

				TRead read_saloon = new TRead();
				Saloon dd_saloon = new Saloon();
				dd_saloon.setClientNo(this.clientNo);
				dd_saloon.setSaloonNo(saloonId);
				read_saloon.setKey(dd_saloon);
				dd_saloon = (Saloon) read_saloon.executeCache(_cache);
				dd_order.setSaloonNm(dd_saloon.getSaloonNm());
				dd_order.setSaloonCurrencyCd(dd_saloon.getOnlinePreauthCurrencyCd());

				// Orders from this table never have orderCanceled set here, so it keeps whatever
				// VROrder starts with.
				dd_order.getOrder().setOrderId(new Integer(rset.getInt(2)));
				if (hsh_orders.containsKey(dd_order.getOrder().getOrderId())) {
					continue;
				}
				dd_order.setBeginTs(new Date(rset.getTimestamp(3).getTime()));
				dd_order.setEndTs(new Date(rset.getTimestamp(4).getTime()));
				dd_order.getOrder().setOrderDone(rset.getBoolean(5));
				dd_order.getOrder().setOnlinePreauthAmount(rset.getDouble(6));
				dd_order.getOrder().setOnlinePreauthId(rset.getString(7));
				dd_order.getOrder().setOnlinePreauthOrderId(rset.getString(8));
				Timestamp ts_order_ts = rset.getTimestamp(9);
				if (ts_order_ts != null)
					dd_order.getOrder().setOnlinePreauthOrderTs(new Date(ts_order_ts.getTime()));
				dd_order.getOrder().setOnlinePreauthCancelId(rset.getString(10));
				Timestamp ts_cancel_ts = rset.getTimestamp(11);
				if (ts_cancel_ts != null)
					dd_order.getOrder().setOnlinePreauthCancelTs(new Date(ts_cancel_ts.getTime()));

				Timestamp ts_redeemed_ts = rset.getTimestamp(12);
				if (ts_redeemed_ts != null)
					dd_order.setPaymentRedeemedTs(new Date(ts_redeemed_ts.getTime()));

				dd_order.setCustomer(new Customer());
				dd_order.getCustomer().setCustomerSalutationNo(dd_customer.getCustomerSalutationNo());
				dd_order.getCustomer().setCustomerTitle(dd_customer.getCustomerTitle());
				dd_order.getCustomer().setCustomerLastNm(dd_customer.getCustomerLastNm());
				dd_order.getCustomer().setCustomerFirstNm(dd_customer.getCustomerFirstNm());
				hsh_orders.put(dd_order.getOrder().getOrderId(), dd_order);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new TransactException(ex);
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException ex) {
				}
			}
			if (pstm != null) {
				try {
					pstm.close();
				} catch (SQLException ex) {
				}
			}
		}
		// Same twelve-column layout as the t_old_orders query, read from t_absent_orders.
		str_sql = "select o.saloon_no, o.order_id, o.begin_ts, o.end_ts,"
				+ " o.order_done, pt.preauth_amount, pt.preauth_id, "
				+ "pt.preauth_order_id, pt.preauth_order_ts, pt.preauth_cancel_id, pt.preauth_cancel_ts, pt.preauth_redeemed_ts"

				+ " from t_absent_orders o, t_payment_transactions pt"
				+ " where coalesce(online_preauth,0)=1 and o.client_no=pt.client_no and o.online_preauth_id=pt.preauth_id"
				+ " and o.client_no=? and o.customer_id=?";
		System.out.println(str_sql);
		pstm = null;
		rset = null;

		try {
			pstm = _c.prepareStatement(str_sql);
			pstm.setInt(1, this.clientNo);
			pstm.setInt(2, this.customerId);
			rset = pstm.executeQuery();
			while (rset.next()) {
				Integer saloonId = rset.getInt(1);
				VROrder dd_order = new VROrder();
				dd_order.getOrder().setClientNo(this.clientNo);
				dd_order.getOrder().setSaloonNo(saloonId);

				TRead read_saloon = new TRead();
				Saloon dd_saloon = new Saloon();
				dd_saloon.setClientNo(this.clientNo);
				dd_saloon.setSaloonNo(saloonId);
				read_saloon.setKey(dd_saloon);
				dd_saloon = (Saloon) read_saloon.executeCache(_cache);
				dd_order.setSaloonNm(dd_saloon.getSaloonNm());
				dd_order.setSaloonCurrencyCd(dd_saloon.getOnlinePreauthCurrencyCd());

				dd_order.getOrder().setOrderId(new Integer(rset.getInt(2)));
				if (hsh_orders.containsKey(dd_order.getOrder().getOrderId())) {
					continue;
				}
				dd_order.setBeginTs(new Date(rset.getTimestamp(3).getTime()));
				dd_order.setEndTs(new Date(rset.getTimestamp(4).getTime()));
				dd_order.getOrder().setOrderDone(rset.getBoolean(5));
				dd_order.getOrder().setOnlinePreauthAmount(rset.getDouble(6));
				dd_order.getOrder().setOnlinePreauthId(rset.getString(7));
				dd_order.getOrder().setOnlinePreauthOrderId(rset.getString(8));
				Timestamp ts_order_ts = rset.getTimestamp(9);
				if (ts_order_ts != null)
					dd_order.getOrder().setOnlinePreauthOrderTs(new Date(ts_order_ts.getTime()));
				dd_order.getOrder().setOnlinePreauthCancelId(rset.getString(10));
				Timestamp ts_cancel_ts = rset.getTimestamp(11);
				if (ts_cancel_ts != null)
					dd_order.getOrder().setOnlinePreauthCancelTs(new Date(ts_cancel_ts.getTime()));

				Timestamp ts_redeemed_ts = rset.getTimestamp(12);
				if (ts_redeemed_ts != null)
					dd_order.setPaymentRedeemedTs(new Date(ts_redeemed_ts.getTime()));

				dd_order.setCustomer(new Customer());
				dd_order.getCustomer().setCustomerSalutationNo(dd_customer.getCustomerSalutationNo());
				dd_order.getCustomer().setCustomerTitle(dd_customer.getCustomerTitle());
				dd_order.getCustomer().setCustomerLastNm(dd_customer.getCustomerLastNm());
				dd_order.getCustomer().setCustomerFirstNm(dd_customer.getCustomerFirstNm());
				hsh_orders.put(dd_order.getOrder().getOrderId(), dd_order);
				// Runs after put, but the map holds this same object, so every order taken from
				// t_absent_orders is stored as canceled.
				dd_order.getOrder().setOrderCanceled(Boolean.TRUE);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new TransactException(ex);
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException ex) {
				}
			}
			if (pstm != null) {
				try {
					pstm.close();
				} catch (SQLException ex) {
				}
			}
		}
		// Values come out of the TreeMap in ascending order id; an IOException from the listener
		// is wrapped in TransactException.
		try {
			// the listener returns true to stop receiving further results
			for (VROrder dd_order : hsh_orders.values()) {
				if (l.processResult(dd_order)) {
					break;
				}
			}
		} catch (IOException ex) {
			throw new TransactException(ex);
		}
	}

	/**
	 * Must be set before executeSQL; a null value makes executeSQL return without any query.
	 */
	public void setClientNo(Integer old) {
		this.clientNo = old;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	/**
	 * The second query key; like clientNo, it must be non-null for executeSQL to run its queries.
	 */
	public void setCustomerId(Integer old) {
		this.customerId = old;
	}

	public Integer getCustomerId() {
		return this.customerId;
	}

}
