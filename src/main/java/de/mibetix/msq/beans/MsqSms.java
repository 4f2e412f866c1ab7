/*
 * Holds one SMS message as a TRow subclass: client, customer and order numbers, creator name,
 * created and best-before timestamps, a target service, country and number, a sender number and
 * the message body, under a Long smsMessageId. The fields parallel MsqEmail, with its address,
 * subject and HTML fields replaced by the number-related ones. getKey uses only smsMessageId,
 * whereas isEqual compares all twelve fields and copy transfers all twelve through the setters.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqSms extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	/**
	 * Only this value enters getKey; MsqQueueSms carries a Long field of the same name.
	 */
	private Long smsMessageId;
	private Integer clientNo;
	private Integer customerId;
	private Integer orderId;
	private String creatorNm;
	/**
	 * Dates are stored and returned by reference, so a caller that changes a returned Date also
	 * alters this row.
	 */
	private java.util.Date messageCreatedTs;
	private java.util.Date bestBeforeTs;
	/**
	 * toService, toCountry and toNumber are plain Strings; nothing here checks their format or
	 * combines them.
	 */
	private String toService;
	private String toCountry;
	private String toNumber;
	private String fromNumber;
	private String bodySms;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getSmsMessageId() {
		return this.smsMessageId;
	}

	public void setSmsMessageId(java.lang.Long newVal) {
		this.smsMessageId = newVal;
	}

	public java.lang.Integer getClientNo() {
		return this.clientNo;
	}

	public void setClientNo(java.lang.Integer newVal) {
		this.clientNo = newVal;
	}

	public java.lang.Integer getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(java.lang.Integer newVal) {
		this.customerId = newVal;
	}

	public java.lang.Integer getOrderId() {
		return this.orderId;
	}

	public void setOrderId(java.lang.Integer newVal) {
		this.orderId = newVal;
	}

	public java.lang.String getCreatorNm() {
		return this.creatorNm;
	}

	public void setCreatorNm(java.lang.String newVal) {
		this.creatorNm = newVal;
	}

	public java.util.Date getMessageCreatedTs() {
		return this.messageCreatedTs;
	}

	public void setMessageCreatedTs(java.util.Date newVal) {
		this.messageCreatedTs = newVal;
	}

	public java.util.Date getBestBeforeTs() {
		return this.bestBeforeTs;
	}

	public void setBestBeforeTs(java.util.Date newVal) {
		this.bestBeforeTs = newVal;
	}

	public java.lang.String getToService() {
		return this.toService;
	}

	public void setToService(java.lang.String newVal) {
		this.toService = newVal;
	}

	public java.lang.String getToCountry() {
		return this.toCountry;
	}

	public void setToCountry(java.lang.String newVal) {
		this.toCountry = newVal;
	}

	public java.lang.String getToNumber() {
		return this.toNumber;
	}

	public void setToNumber(java.lang.String newVal) {
		this.toNumber = newVal;
	}

	public java.lang.String getFromNumber() {
		return this.fromNumber;
	}

	public void setFromNumber(java.lang.String newVal) {
		this.fromNumber = newVal;
	}

	public java.lang.String getBodySms() {
		return this.bodySms;
	}

	public void setBodySms(java.lang.String newVal) {
		this.bodySms = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to TRow's clone and returns Object, so callers must cast the result back to
		// MsqSms.
		return super.clone();
	}

	/**
	 * Compares the twelve fields in declaration order with Utils.equals and returns false at the
	 * first mismatch; cmp must not be null, since its getters are called without a check.
	 */
	public boolean isEqual(MsqSms cmp) {
		if (!net.taldatec.util.Utils.equals(this.getSmsMessageId(), cmp.getSmsMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), cmp.getClientNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCustomerId(), cmp.getCustomerId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getOrderId(), cmp.getOrderId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCreatorNm(), cmp.getCreatorNm())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getMessageCreatedTs(), cmp.getMessageCreatedTs())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getBestBeforeTs(), cmp.getBestBeforeTs())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getToService(), cmp.getToService())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getToCountry(), cmp.getToCountry())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getToNumber(), cmp.getToNumber())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getFromNumber(), cmp.getFromNumber())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getBodySms(), cmp.getBodySms())) {
			return false;
		}
		return true;
	}

	/**
	 * Moves every field of from into to, including smsMessageId, so to takes over from's key. The
	 * instance the call is made on is ignored unless it is passed as an argument.
	 */
	public void copy(MsqSms to, MsqSms from) {
		to.setSmsMessageId(from.getSmsMessageId());
		to.setClientNo(from.getClientNo());
		to.setCustomerId(from.getCustomerId());
		to.setOrderId(from.getOrderId());
		to.setCreatorNm(from.getCreatorNm());
		to.setMessageCreatedTs(from.getMessageCreatedTs());
		to.setBestBeforeTs(from.getBestBeforeTs());
		to.setToService(from.getToService());
		to.setToCountry(from.getToCountry());
		to.setToNumber(from.getToNumber());
		to.setFromNumber(from.getFromNumber());
		to.setBodySms(from.getBodySms());
	}

	/**
	 * This key has a single part and no ';'. Two rows with the same smsMessageId but different
	 * bodies share a key, while isEqual reports them as different.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getSmsMessageId());
		return s;
	}

}
