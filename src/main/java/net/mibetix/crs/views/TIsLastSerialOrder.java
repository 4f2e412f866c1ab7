/*
 * Decides, from cached orders and order positions alone, whether an order in a series sharing one
 * parent order yields a date, returning that date or null. executeCache first gathers the client's
 * orders with the given parent, then walks their positions to find each order's earliest begin and
 * the order holding the latest single begin. It then compares the requested order's earliest begin
 * with that latest order's earliest begin, moved back four and three weeks. executeSQL does no
 * database work and always answers false, so the two entry points give different answers.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TIsLastSerialOrder extends Transaction {

	private static final long serialVersionUID = 1L;

	/**
	 * All three keys must be set through their setters before executeCache, which rejects any null
	 * one with error code 14.
	 */
	private Integer           parentOrderId;
	private Integer           orderId;
	private Integer           clientNo;

	@Override
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		return new Boolean(false);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {

		if (this.clientNo == null) {
			throw new TransactException(14, "clientNo must be set");
		}
		if (this.parentOrderId == null) {
			throw new TransactException(14, "parentOrderId must be set");
		}
		if (this.orderId == null) {
			throw new TransactException(14, "orderId must be set");
		}

		LinkedHashMap<String, TRow> orderRows = cache.getRows(Order.class.getName());
		// Distinct order ids of the client whose parent matches; orders without a parent are
		// skipped.
		Vector<Integer> orderList = new Vector<Integer>();
		Iterator<TRow> it = orderRows.values().iterator();
		Order o;
		while (it.hasNext()) {
			o = (Order) it.next();
			if (this.clientNo.equals(o.getClientNo()) && o.getParentOrderId() != null && o.getParentOrderId().equals(this.parentOrderId)) {
				if (!orderList.contains(o.getOrderId())) {
					orderList.add(o.getOrderId());
				}
			}
		}
		LinkedHashMap<String, TRow> orderPositionRows = cache.getRows(OrderPosition.class.getName());
		Iterator<TRow> itOP = orderPositionRows.values().iterator();
		Date maxBeginTimestamp = null;
		Integer maxOrderId = null;
		OrderPosition op;
		// Maps each series order to the earliest begin among its positions, while maxOrderId
		// tracks the order holding the latest single begin; on a tie the first one seen is kept,
		// since only a strictly later begin replaces it.
		Hashtable<Integer, Date> orderDateTable = new Hashtable<Integer, Date>();
		while (itOP.hasNext()) {
			op = (OrderPosition) itOP.next();
			if (this.clientNo.equals(op.getClientNo()) && orderList.contains(op.getOrderId())) {
				Date min = orderDateTable.get(op.getOrderId());
				if (min == null) {
					orderDateTable.put(op.getOrderId(), op.getBeginTs());
				} else if (min.after(op.getBeginTs())) {
					orderDateTable.put(op.getOrderId(), op.getBeginTs());
				}
				if (maxBeginTimestamp == null) {
					maxBeginTimestamp = op.getBeginTs();
					maxOrderId = op.getOrderId();
				} else if (maxBeginTimestamp.before(op.getBeginTs())) {
					maxBeginTimestamp = op.getBeginTs();
					maxOrderId = op.getOrderId();
				}
			}
		}
		// Null when the requested order has no cached position in this series, which falls through
		// to return null.
		Date orderDate = orderDateTable.get(this.orderId);
		int cntFollowingOrders = 0;
		if (orderDate != null) {
			for (Iterator<Map.Entry<Integer, Date>> iterator = orderDateTable.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<Integer, Date> entry = iterator.next();
				if (entry.getValue().after(orderDate)) {
					cntFollowingOrders++;
				}
			}
		}
		// Example: if the latest order's earliest begin is day 60, monthBefore is day 32 and
		// threeWeeksBefore day 39. An order starting later on day 32 returns day 60, one on day 39
		// returns it only with exactly one later order, and one on day 45 only with none. One
		// before day 32, including earlier that same day because before is tested first, returns
		// it only with exactly one. Five or more later orders always give null.
		if (orderDate != null && cntFollowingOrders < 5) {
			Date monthBefore = DateUtils.addDays(orderDateTable.get(maxOrderId), -4 * 7);
			Date threeWeeksBefore = DateUtils.addDays(orderDateTable.get(maxOrderId), -3 * 7);
			if (orderDate.before(monthBefore)) {
				if (cntFollowingOrders == 1) {
					return orderDateTable.get(maxOrderId);
				}
			} else {
				if (DateUtils.sameDay(orderDate, monthBefore)) {
					return orderDateTable.get(maxOrderId);
				} else {
					if (DateUtils.sameDay(orderDate, threeWeeksBefore)) {
						if (cntFollowingOrders == 1) {
							return orderDateTable.get(maxOrderId);
						}
					} else {
						if (cntFollowingOrders == 0) {
							return orderDateTable.get(maxOrderId);
						}
					}

				}
			}
		}
		return null;
	}

	public Integer getParentOrderId() {
		return parentOrderId;
	}

	public void setParentOrderId(Integer parentOrderId) {
		this.parentOrderId = parentOrderId;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

}
