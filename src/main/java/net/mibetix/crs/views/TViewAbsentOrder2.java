/*
 * Streams a customer's absent orders to an asynchronous listener, newest first, and builds each
 * VROrder with its positions. The outer query picks the order ids with their earliest begin time.
 * For each order a reused second query returns one row per position, joined with its item and its
 * order header. Every row refreshes the customer and order fields and adds a VROrderPosition whose
 * item is cloned from the cached Item rows, which are loaded once before the queries. Positions
 * whose item is not in the cache are left out. The listener gets each finished order and may stop
 * the stream by returning true; executeCache is empty.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class TViewAbsentOrder2 extends AsyncTransaction {


	private static final long	serialVersionUID	= 1L;

	private Integer clientNo;
	private Integer customerId;
	private Integer saloonNo;

	public TViewAbsentOrder2() {
		super.setClient(false);
	}

	/* (non-Javadoc)
	 * @see net.taldatec.transaction.AsyncTransaction#executeSQL(java.sql.Connection, net.taldatec.transaction.Cache, net.taldatec.transaction.IAsyncResultListener)
	 */
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		if (clientNo == null) {
			return;
		}
		if (customerId == null) {
			return;
		}
		
		// Cached Item rows, keyed by Item.getKey(); the map is read once and used for every
		// position of every order.
		LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());

		
		// alle auftraege holen
		String sql = "select op.order_id, MIN(op.begin_ts) from t_absent_order_positions op left join t_absent_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? and o.customer_id=? and coalesce(o.order_deleted,0)=0 ";
		if(this.saloonNo!=null) {
			// Adds a third placeholder only when saloonNo is set, matching the setInt(3, ...) call
			// below.
			sql += " AND saloon_no = ? ";
		}
		sql += " group by op.order_id order by 2 desc";
		System.err.println(sql);

		// ein auftrag
		String sql2 = "select o.customer_salutation, o.customer_title, o.customer_last_nm, o.customer_first_nm, o.order_deleted, o.cancel_delete_reason_txt " +
			",op.begin_ts"+
			", op.item_no"+
			", i.item_shortcut"+
			", o.saloon_no"+
			", op.employee_id"+
			",   o.parent_order_id " +
			", op.order_position_id, op.duration_millis" +
			",o.online_preauth_id" +
			",o.customer_salutation_no" +
			" from t_absent_order_positions op left join t_items i on op.client_no=i.client_no and op.item_no=i.item_no left join t_absent_orders o on op.client_no=o.client_no and op.order_id=o.order_id where op.client_no=? and op.order_id=? order by 1";
		System.err.println(sql2);

		PreparedStatement ps = null;
		ResultSet r = null;
		PreparedStatement ps2 = null;
		ResultSet r2 = null;
		try {
			ps = connection.prepareStatement(sql);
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
				// pos is the 1-based ordinal given to positions in the order their rows arrive,
				// and it advances only when a position is actually added.
				int pos = 1;
				while (r2.next()) {
					// Every row of an order joins the same header row, so writing the customer
					// fields on each row leaves the same values in place.
					vrOrder.getCustomer().setCustomerSalutation(r2.getString(1));
					vrOrder.getCustomer().setCustomerTitle(r2.getString(2));
					vrOrder.getCustomer().setCustomerLastNm(r2.getString(3));
					vrOrder.getCustomer().setCustomerFirstNm(r2.getString(4));
					vrOrder.setOrderDeleted(r2.getInt(5) == 1 ? new Boolean(true) : null);
					vrOrder.setReason(r2.getString(6));
					
					Date beginTs = new Date(r2.getTimestamp(7).getTime());
					int itemNo = r2.getInt(8);
					String itemShortcut =  r2.getString(9);
					// This value is taken from the order header, so every row gives the same
					// saloon for vrOrder.
					int saloonNo = r2.getInt(10);
					int employeeId = r2.getInt(11);
					Integer parentOrderId = null; 
					if (r2.getObject(12) != null) {
						parentOrderId = new Integer(r2.getInt(12));
					}
					int orderPositionId = r2.getInt(13);
					// getLong turns a NULL duration into 0, so durationMillis holds 0 rather than
					// null for such positions.
					Long durationMillis = r2.getLong(14);
					String preauthId = r2.getString(15);
					// As with parentOrderId, getObject guards against NULL so the salutation
					// number stays null instead of 0.
					if (r2.getObject(16) != null) {
						vrOrder.getCustomer().setCustomerSalutationNo(new Integer(r2.getInt(16)));
					}
					
					vrOrder.getOrder().setSaloonNo(saloonNo);
					
					// Position anlegen	
					VROrderPosition vrOrderPosition = new VROrderPosition();
					OrderPosition ops = new OrderPosition();
					ops.setClientNo(clientNo);
					ops.setBeginTs(beginTs);
					ops.setOrderId(vrOrder.getOrder().getOrderId());
					ops.setOrderPositionId(orderPositionId);
					ops.setOrdinalPosition(new Integer(pos));
					ops.setItemNo(itemNo);
					ops.setEmployeeId(employeeId);
					ops.setDurationMillis(durationMillis);
					
					// A probe Item holding the client and item numbers yields the key used to find
					// the cached row.
					Item item = new Item();
					item.setClientNo(this.clientNo);
					item.setItemNo(ops.getItemNo());
					item = (Item) itemRows.get(item.getKey());
					// Example: with three positions whose second item is not cached, the first
					// gets ordinal 1, the second is skipped by continue before pos++, and the
					// third gets ordinal 2.
					if (item == null) {
						continue;
					}

					try {
						// If cloning fails, the stack trace is printed and the position is still
						// added, but without an item.
						vrOrderPosition.setItem((Item)item.clone());
					} catch (CloneNotSupportedException ex1) {
						ex1.printStackTrace();
					}
					vrOrderPosition.setOrderPosition(ops);

					vrOrder.addVROrderPosition(vrOrderPosition);

					pos++;
				}
				r2.close();
				r2 = null;

				// EINE Notification pro Auftrag
				if (l.processResult(vrOrder)) {
					break;
				}
			}
		} catch (SQLException ex) {
			// SQL errors are printed before being wrapped, while an IOException is wrapped without
			// printing.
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
