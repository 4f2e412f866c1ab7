/*
 * Gathers the data for one absence mailing: the order, customer and saloon, a time span, a
 * prepared order text, and the order positions grouped by begin timestamp. addOrderPosition fills
 * the groups, and getOrderPositions returns the live map.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

public class VROrderAbsentMailing implements Serializable {

	private static final long				  serialVersionUID	= 1L;

	private Date							  beginTs;
	private Date							  endTs;
	private Customer						  customer;
	private Saloon							  saloon;
	private Order							  order;
	/**
	 * The TreeMap sorts groups by ascending begin timestamp. Each Vector keeps its positions in
	 * the order they were added.
	 */
	private TreeMap<Date, Vector<OrderPosition>>	  orderPositions	= new TreeMap<Date, Vector<OrderPosition>>();
	private String							  orderText;

	public Date getBeginTs() {
		return beginTs;
	}

	public void setBeginTs(Date beginTs) {
		this.beginTs = beginTs;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Saloon getSaloon() {
		return saloon;
	}

	public void setSaloon(Saloon saloon) {
		this.saloon = saloon;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setEndTs(Date endTs) {
		this.endTs = endTs;
	}

	public Date getEndTs() {
		return endTs;
	}

	public TreeMap<Date, Vector<OrderPosition>> getOrderPositions() {
		return this.orderPositions;
	}

	/**
	 * Looks up the group for the position's begin timestamp and creates it on first use. Example:
	 * two positions starting at 10:00 and one at 09:00 give two keys, with 09:00 first and the
	 * 10:00 vector holding both positions. A null begin timestamp throws NullPointerException,
	 * because the TreeMap uses natural ordering.
	 */
	public void addOrderPosition(OrderPosition orderPosition) {
		Vector<OrderPosition> v = this.orderPositions.get(orderPosition.getBeginTs());
		if (v == null) {
			v = new Vector<OrderPosition>();
			this.orderPositions.put(orderPosition.getBeginTs(), v);
		}
		v.add(orderPosition);
	}

	public String getOrderText() {
		return orderText;
	}

	public void setOrderText(String orderText) {
		this.orderText = orderText;
	}

}
