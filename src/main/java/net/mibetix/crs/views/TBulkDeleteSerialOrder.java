/*
 * Deletes the still-open child orders of a serial order. executeSQL reads each order position
 * whose order has the given client number and parent order id and is not done, then groups the
 * position ids by order id. For each order it queues a TOrderDelete carrying the delete reason,
 * cancel type and delete type, then a TDelete per position, then a TDelete for the order, and
 * finally it runs the inherited executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TBulkDeleteSerialOrder extends TBulk {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer parentOrderId;
	private String deleteReason;
	
	public String getDeleteReason() {
		return deleteReason;
	}


	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}


	public Integer getClientNo() {
		return clientNo;
	}


	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}


	public Integer getParentOrderId() {
		return parentOrderId;
	}


	public void setParentOrderId(Integer parentOrderId) {
		this.parentOrderId = parentOrderId;
	}


	@Override
	public Serializable executeSQL(Connection connection, Cache trxCache) throws TransactException {
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			// If the client number or parent order id is missing, the method returns null at once:
			// nothing is queried, queued or executed.
			if (this.clientNo == null) {
				return null;
			}
			if (this.parentOrderId == null) {
				return null;
			}
			
			// coalesce treats a null order_done as 0, so orders with no done flag are included.
			// Rows come from t_order_positions, so an order with no positions produces no rows and
			// is not deleted here.
			ps = connection.prepareStatement("select o.order_id, p.order_position_id from t_order_positions p left join t_orders o on o.client_no=p.client_no and o.order_id=p.order_id where o.client_no=? and o.parent_order_id=? and coalesce(o.order_done, 0)=0");
			
			ps.setInt(1, this.clientNo);
			ps.setInt(2, this.parentOrderId);
			
			resultSet = ps.executeQuery();

			// collect the position ids per order id
			LinkedHashMap<Integer, Vector<Integer>> orderIds = new LinkedHashMap<Integer, Vector<Integer>>();
			while (resultSet.next()) {
				int i = 1;
				Integer orderId = resultSet.getInt(i++);
				Integer orderPositionId = resultSet.getInt(i++);
				
				// The LinkedHashMap keeps orders in the order they first appear. For example, rows
				// (7,1), (7,2), (9,3) give {7:[1,2], 9:[3]}.
				Vector<Integer> positionIds = orderIds.get(orderId);
				if (positionIds == null) {
					positionIds = new Vector<Integer>();
					orderIds.put(orderId, positionIds);
				}
				positionIds.add(orderPositionId);
			}
			
			Iterator<Integer> orderIdIterator = orderIds.keySet().iterator();
			while (orderIdIterator.hasNext()) {
				Integer orderId = orderIdIterator.next();
				Vector<Integer> positionIds = orderIds.get(orderId);
				
				
				{
					// Order Delete
					TOrderDelete orderDelete = new TOrderDelete();
					Order order = new Order();
					order.setClientNo(clientNo);
					order.setOrderId(orderId);
					orderDelete.setDeleteReason(deleteReason);
					// Both fields are plain ints, so they pass 0 when their setters were never
					// called.
					orderDelete.setCancelType(cancelType);
					orderDelete.setDeleteType(deleteType);
					orderDelete.setKey(order);
					this.addTransaction(orderDelete);
				}
				
				Iterator<Integer> positionIterator = positionIds.iterator();
				while (positionIterator.hasNext()) {
					Integer orderPositionId = positionIterator.next();
					TDelete td = new TDelete();
					OrderPosition orderPosition = new OrderPosition();
					orderPosition.setClientNo(clientNo);
					orderPosition.setOrderId(orderId);
					orderPosition.setOrderPositionId(orderPositionId);
					td.setKey(orderPosition);
					this.addTransaction(td);
				}
				
				// The plain TDelete for the order comes after its TOrderDelete and after all of
				// its position deletes.
				TDelete td = new TDelete();
				Order order = new Order();
				order.setClientNo(clientNo);
				order.setOrderId(orderId);
				td.setKey(order);
				this.addTransaction(td);
			}
			
			
		} catch (SQLException ex) {
			// Any SQL error while reading is rethrown with code 8, and the bulk is then not
			// executed.
			throw new TransactException(8, ex);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
		return super.executeSQL(connection, trxCache);
	}
	
	
	/**
	 * Copied onto every TOrderDelete that executeSQL queues.
	 */
	private int cancelType;
	
	public int getCancelType() {
		return cancelType;
	}
	
	public void setCancelType(int cancelType) {
		this.cancelType = cancelType;
	}

	private int deleteType;
	
	public int getDeleteType() {
		return deleteType;
	}
	
	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

}
