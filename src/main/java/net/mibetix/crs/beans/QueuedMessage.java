/*
 * Holds one queued message for a client as fourteen values: identifying numbers, addressing and
 * content text, two timestamps and naming text, on top of the TRow base. Accessors store and
 * return references unchanged. isEqual and copy walk all fourteen values in declaration order, and
 * getKey reduces the row to client number and message id.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class QueuedMessage extends TRow {

	private static final long serialVersionUID = 1L;

	/**
	 * With messageId, the only values used by getKey; rows with equal client number and message id
	 * share a key whatever their other fields.
	 */
	private java.lang.Integer clientNo;
	private java.lang.Integer messageId;
	private java.lang.Integer saloonNo;
	private java.lang.Integer customerId;
	private java.lang.Integer orderId;
	private java.lang.String fromAddr;
	private java.lang.String replyToAddr;
	private java.lang.String recipient;
	private java.lang.String subject;
	/**
	 * Stored as a single String of any length; nothing here limits its size or checks its content.
	 */
	private java.lang.String bodyHtml;
	/**
	 * Neither this nor bestBeforeTs is checked against the other or against the current time; both
	 * are kept by reference.
	 */
	private java.util.Date sendTs;
	private java.util.Date bestBeforeTs;
	private java.lang.String creatorNm;
	private java.lang.String queueNm;

	public QueuedMessage() {
	}

	public java.lang.Integer getClientNo() {
	   return clientNo;
	}

	public void setClientNo(java.lang.Integer clientNo) {
	   this.clientNo = clientNo;
	}

	public java.lang.Integer getMessageId() {
	   return messageId;
	}

	public void setMessageId(java.lang.Integer messageId) {
	   this.messageId = messageId;
	}

	public java.lang.Integer getSaloonNo() {
	   return saloonNo;
	}

	public void setSaloonNo(java.lang.Integer saloonNo) {
	   this.saloonNo = saloonNo;
	}

	public java.lang.Integer getCustomerId() {
	   return customerId;
	}

	public void setCustomerId(java.lang.Integer customerId) {
	   this.customerId = customerId;
	}

	public java.lang.Integer getOrderId() {
	   return orderId;
	}

	public void setOrderId(java.lang.Integer orderId) {
	   this.orderId = orderId;
	}

	public java.lang.String getFromAddr() {
	   return fromAddr;
	}

	public void setFromAddr(java.lang.String fromAddr) {
	   this.fromAddr = fromAddr;
	}

	public java.lang.String getReplyToAddr() {
	   return replyToAddr;
	}

	public void setReplyToAddr(java.lang.String replyToAddr) {
	   this.replyToAddr = replyToAddr;
	}

	public java.lang.String getRecipient() {
	   return recipient;
	}

	public void setRecipient(java.lang.String recipient) {
	   this.recipient = recipient;
	}

	public java.lang.String getSubject() {
	   return subject;
	}

	public void setSubject(java.lang.String subject) {
	   this.subject = subject;
	}

	public java.lang.String getBodyHtml() {
	   return bodyHtml;
	}

	public void setBodyHtml(java.lang.String bodyHtml) {
	   this.bodyHtml = bodyHtml;
	}

	public java.util.Date getSendTs() {
	   return sendTs;
	}

	public void setSendTs(java.util.Date sendTs) {
	   this.sendTs = sendTs;
	}

	public java.util.Date getBestBeforeTs() {
	   return bestBeforeTs;
	}

	public void setBestBeforeTs(java.util.Date bestBeforeTs) {
	   this.bestBeforeTs = bestBeforeTs;
	}

	public java.lang.String getCreatorNm() {
	   return creatorNm;
	}

	public void setCreatorNm(java.lang.String creatorNm) {
	   this.creatorNm = creatorNm;
	}

	public java.lang.String getQueueNm() {
	   return queueNm;
	}

	public void setQueueNm(java.lang.String queueNm) {
	   this.queueNm = queueNm;
	}

	/**
	 * Returns the base clone narrowed to this type; the cast throws ClassCastException if the base
	 * returns another class.
	 */
	public Object clone() throws CloneNotSupportedException {
	   return (QueuedMessage)super.clone();
	}

	/**
	 * Returns false at the first of the fourteen values that differs, true only if all match. The
	 * full HTML body is among them, so comparing large messages costs in proportion to body
	 * length. compare must be non-null.
	 */
	public boolean isEqual(QueuedMessage compare) {
	   if (!Utils.equals(this.getClientNo(), compare.getClientNo())) return false;
	   if (!Utils.equals(this.getMessageId(), compare.getMessageId())) return false;
	   if (!Utils.equals(this.getSaloonNo(), compare.getSaloonNo())) return false;
	   if (!Utils.equals(this.getCustomerId(), compare.getCustomerId())) return false;
	   if (!Utils.equals(this.getOrderId(), compare.getOrderId())) return false;
	   if (!Utils.equals(this.getFromAddr(), compare.getFromAddr())) return false;
	   if (!Utils.equals(this.getReplyToAddr(), compare.getReplyToAddr())) return false;
	   if (!Utils.equals(this.getRecipient(), compare.getRecipient())) return false;
	   if (!Utils.equals(this.getSubject(), compare.getSubject())) return false;
	   if (!Utils.equals(this.getBodyHtml(), compare.getBodyHtml())) return false;
	   if (!Utils.equals(this.getSendTs(), compare.getSendTs())) return false;
	   if (!Utils.equals(this.getBestBeforeTs(), compare.getBestBeforeTs())) return false;
	   if (!Utils.equals(this.getCreatorNm(), compare.getCreatorNm())) return false;
	   if (!Utils.equals(this.getQueueNm(), compare.getQueueNm())) return false;

	   return true;
	}

	/**
	 * Does not touch the instance it is called on; assigns all fourteen values from source to
	 * dest, sharing the same String and Date objects. Both arguments must be non-null.
	 */
	public void copy(QueuedMessage dest, QueuedMessage source) {
	   dest.setClientNo(source.getClientNo());
	   dest.setMessageId(source.getMessageId());
	   dest.setSaloonNo(source.getSaloonNo());
	   dest.setCustomerId(source.getCustomerId());
	   dest.setOrderId(source.getOrderId());
	   dest.setFromAddr(source.getFromAddr());
	   dest.setReplyToAddr(source.getReplyToAddr());
	   dest.setRecipient(source.getRecipient());
	   dest.setSubject(source.getSubject());
	   dest.setBodyHtml(source.getBodyHtml());
	   dest.setSendTs(source.getSendTs());
	   dest.setBestBeforeTs(source.getBestBeforeTs());
	   dest.setCreatorNm(source.getCreatorNm());
	   dest.setQueueNm(source.getQueueNm());
	}

	/**
	 * Key is client number, a semicolon, then message id, each rendered by the inherited
	 * getKeyMember; the order of the two parts is fixed.
	 */
	public String getKey() {
	   String s = "";
		  s += getKeyMember(this.getClientNo());
		  s += ";" + getKeyMember(this.getMessageId());
	   return s;
	}

}
