/*
 * Holds a delivery record linking a client, a saloon and a customer with the time of delivery, as
 * a TRow. Setters fill it, isEqual compares all four fields and copy or clone duplicate it. The
 * cache key is built from the three ids, so deliveredTs never affects which key a row maps to.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OrderNotification extends TRow {

	public OrderNotification() {
		super();
	}

	/*
	 * Members
	 */
	private Integer clientNo;
	private Integer customerId;
	private Date deliveredTs;
	private Integer saloonNo;
	private static final long serialVersionUID = 1L;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(final Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(final Integer customerId) {
		this.customerId = customerId;
	}

	public Date getDeliveredTs() {
		return deliveredTs;
	}

	public void setDeliveredTs(final Date deliveredTs) {
		this.deliveredTs = deliveredTs;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Checks client, saloon, customer and delivery time in order and returns false on the first
	 * mismatch. A null argument throws NullPointerException.
	 */
	public boolean isEqual(final OrderNotification other) {
		if (!Utils.equals(getClientNo(), other.getClientNo())) {
			return false;
		}
		if (!Utils.equals(getSaloonNo(), other.getSaloonNo())) {
			return false;
		}
		if (!Utils.equals(getCustomerId(), other.getCustomerId())) {
			return false;
		}
		if (!Utils.equals(getDeliveredTs(), other.getDeliveredTs())) {
			return false;
		}

		return true;
	}

	/**
	 * Copies from from into to. The Date is shared, not cloned.
	 */
	public void copy(final OrderNotification to, final OrderNotification from) {
		to.setClientNo(from.getClientNo());
		to.setSaloonNo(from.getSaloonNo());
		to.setCustomerId(from.getCustomerId());
		to.setDeliveredTs(from.getDeliveredTs());
	}

	/**
	 * Schlüsselwerte fuer den Transaction-Cache
	 */
	@Override
	public String getKey() {
		String key = "";
		// Joins three members with semicolons. For client 1, saloon 2 and customer 9 the result is
		// member text 1, ";", member text 2, ";", member text 9.
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getSaloonNo());
		key += ";" + getKeyMember(getCustomerId());

		return key;
	}
}
