/*
 * Holds one email message as a TRow subclass: client, customer and order numbers, creator name,
 * created and best-before timestamps, sender and reply-to addresses, subject and HTML body, all
 * under a Long emailMessageId. Callers fill it through the setters, compare two instances with
 * isEqual, transfer all eleven fields with copy and get an identity string from getKey. The key is
 * built from emailMessageId alone, while isEqual looks at every field, so two instances can share
 * a key and still differ.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqEmail extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	/**
	 * Only this field enters getKey; a Long field of the same name also appears in the attachment,
	 * event, hash, recipient and queue rows of this package.
	 */
	private Long emailMessageId;
	private Integer clientNo;
	private Integer customerId;
	private Integer orderId;
	private String creatorNm;
	/**
	 * The setters and getters pass the Date reference itself, so changing a returned Date also
	 * changes the value held in this row.
	 */
	private java.util.Date messageCreatedTs;
	private java.util.Date bestBeforeTs;
	private String fromAddr;
	private String replyToAddr;
	private String subject;
	private String bodyHtml;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getEmailMessageId() {
		return this.emailMessageId;
	}

	public void setEmailMessageId(java.lang.Long newVal) {
		this.emailMessageId = newVal;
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

	public java.lang.String getFromAddr() {
		return this.fromAddr;
	}

	public void setFromAddr(java.lang.String newVal) {
		this.fromAddr = newVal;
	}

	public java.lang.String getReplyToAddr() {
		return this.replyToAddr;
	}

	public void setReplyToAddr(java.lang.String newVal) {
		this.replyToAddr = newVal;
	}

	public java.lang.String getSubject() {
		return this.subject;
	}

	public void setSubject(java.lang.String newVal) {
		this.subject = newVal;
	}

	public java.lang.String getBodyHtml() {
		return this.bodyHtml;
	}

	public void setBodyHtml(java.lang.String newVal) {
		this.bodyHtml = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates entirely to TRow's clone and returns Object; no field of this class is copied
		// here by hand.
		return super.clone();
	}

	/**
	 * Compares all eleven fields pairwise with Utils.equals in declaration order and returns false
	 * at the first mismatch; cmp must not be null, since its getters are called directly.
	 */
	public boolean isEqual(MsqEmail cmp) {
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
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
		if (!net.taldatec.util.Utils.equals(this.getFromAddr(), cmp.getFromAddr())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getReplyToAddr(), cmp.getReplyToAddr())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getSubject(), cmp.getSubject())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getBodyHtml(), cmp.getBodyHtml())) {
			return false;
		}
		return true;
	}

	/**
	 * Writes each of from's eleven values into to through the setters. The instance the method is
	 * called on plays no part unless it is passed as an argument. Date and String values end up
	 * shared between the two rows, not duplicated.
	 */
	public void copy(MsqEmail to, MsqEmail from) {
		to.setEmailMessageId(from.getEmailMessageId());
		to.setClientNo(from.getClientNo());
		to.setCustomerId(from.getCustomerId());
		to.setOrderId(from.getOrderId());
		to.setCreatorNm(from.getCreatorNm());
		to.setMessageCreatedTs(from.getMessageCreatedTs());
		to.setBestBeforeTs(from.getBestBeforeTs());
		to.setFromAddr(from.getFromAddr());
		to.setReplyToAddr(from.getReplyToAddr());
		to.setSubject(from.getSubject());
		to.setBodyHtml(from.getBodyHtml());
	}

	/**
	 * Builds the key from the inherited getKeyMember applied to emailMessageId. With only one
	 * member there is no ';' separator, unlike the multi-part keys of the attachment and recipient
	 * rows.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getEmailMessageId());
		return s;
	}

}
