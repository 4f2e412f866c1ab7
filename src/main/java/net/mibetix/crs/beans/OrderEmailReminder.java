/*
 * Holds a record tied to one order with client number, order id, queue time, processed time and
 * process id, stored as a TRow. The setters fill it, isEqual compares it and copy or clone
 * duplicates it. Its cache key comes from the client number and order id alone, so a second row
 * for the same order maps to the same key whatever its timestamps say.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OrderEmailReminder extends TRow {

	public OrderEmailReminder() {
		super();
	}

	/*
	 * Members
	 */
	private Integer clientNo;
	private static final long serialVersionUID = 1L;
	private Integer orderId;
	private Date processedTs;
	private String processId;
	private Date queueTs;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(final Integer orderId) {
		this.orderId = orderId;
	}

	public Date getQueueTs() {
		return queueTs;
	}

	public void setQueueTs(final Date queueTs) {
		this.queueTs = queueTs;
	}

	public Date getProcessedTs() {
		return processedTs;
	}

	public void setProcessedTs(final Date processedTs) {
		this.processedTs = processedTs;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(final String processId) {
		this.processId = processId;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Checks client number, order id, queue time, processed time and process id in that order and
	 * stops at the first difference. Passing null throws NullPointerException.
	 */
	public boolean isEqual(final OrderEmailReminder other) {
		if (!Utils.equals(getClientNo(), other.getClientNo())) {
			return false;
		}
		if (!Utils.equals(getOrderId(), other.getOrderId())) {
			return false;
		}
		if (!Utils.equals(getQueueTs(), other.getQueueTs())) {
			return false;
		}
		if (!Utils.equals(getProcessedTs(), other.getProcessedTs())) {
			return false;
		}
		if (!Utils.equals(getProcessId(), other.getProcessId())) {
			return false;
		}

		return true;
	}

	/**
	 * Copies every instance field from from into to and never reads this. The Date objects are
	 * shared, not duplicated.
	 */
	public void copy(final OrderEmailReminder to, final OrderEmailReminder from) {
		to.setClientNo(from.getClientNo());
		to.setOrderId(from.getOrderId());
		to.setQueueTs(from.getQueueTs());
		to.setProcessedTs(from.getProcessedTs());
		to.setProcessId(from.getProcessId());
	}

	/**
	 * Schlüsselwerte fuer den Transaction-Cache
	 */
	@Override
	public String getKey() {
		String key = "";
		// Only these two members make up the key, joined by a semicolon.
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getOrderId());

		return key;
	}

}
