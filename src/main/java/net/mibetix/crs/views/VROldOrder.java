/*
 * Holds a past order for display as a TRow: the OldOrder bean, its customer, a begin timestamp, a
 * saloon name and its positions. The positions are keyed by ordinal position. getKey delegates to
 * the OldOrder bean.
 */
package net.mibetix.crs.views;

import java.util.Date;
import java.util.TreeMap;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.OldOrder;

public class VROldOrder extends TRow {

	private static final long	                            serialVersionUID	= 1L;

	private Date												beginTs;
	/**
	 * Starts as an empty OldOrder, so getKey does not hit a null order before setOldOrder is
	 * called; setOldOrder(null) would break it.
	 */
	private OldOrder											oldOrder			= new OldOrder();
	private Customer											customer;
	/**
	 * The TreeMap iterates positions in ascending ordinal order. getVROldOrderPositions and
	 * getOrderPositions both return this same live map.
	 */
	private TreeMap<Integer, VROldOrderPosition>	            orderPositions	    = new TreeMap<Integer, VROldOrderPosition>();
	private String												saloonNm;
	

	public OldOrder getOldOrder() {
		return this.oldOrder;
	}

	public void setOldOrder(OldOrder order) {
		this.oldOrder = order;
	}

	public String getKey() {
		return this.oldOrder.getKey();
	}
	
	/**
	 * Keys by the position's ordinal, so adding a second position with the same ordinal replaces
	 * the first.
	 */
	public void addVROldOrderPosition(VROldOrderPosition vrOldOrderPosition) {
		this.orderPositions.put(vrOldOrderPosition.getOldOrderPosition().getOrdinalPosition(), vrOldOrderPosition);
	}

	public TreeMap<Integer, VROldOrderPosition> getVROldOrderPositions() {
		return this.orderPositions;
	}
	
	public void setBeginTs(Date beginTs) {
		this.beginTs = beginTs;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public TreeMap<Integer, VROldOrderPosition> getOrderPositions() {
		return orderPositions;
	}
	
	public String getSaloonNm() {
		return saloonNm;
	}
	
	public void setSaloonNm(String saloonNm) {
		this.saloonNm = saloonNm;
	}


	
}
