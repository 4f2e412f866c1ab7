/*
 * Links an smsMessageId to a queue name and its queued time, as a TRow subclass laid out like
 * MsqQueueEmail and carrying the same Long id field as MsqSms. The key is the queue name, then the
 * SMS id, joined by ';', so one SMS can be listed in several queues. messageQueuedTs is compared
 * by isEqual but kept out of the key.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqQueueSms extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private String queueNm;
	/**
	 * This is a Long, like MsqSms.smsMessageId, so values pass between the two classes without
	 * conversion.
	 */
	private Long smsMessageId;
	private java.util.Date messageQueuedTs;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.String getQueueNm() {
		return this.queueNm;
	}

	public void setQueueNm(java.lang.String newVal) {
		this.queueNm = newVal;
	}

	public java.lang.Long getSmsMessageId() {
		return this.smsMessageId;
	}

	public void setSmsMessageId(java.lang.Long newVal) {
		this.smsMessageId = newVal;
	}

	public java.util.Date getMessageQueuedTs() {
		return this.messageQueuedTs;
	}

	public void setMessageQueuedTs(java.util.Date newVal) {
		this.messageQueuedTs = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Checks queue name, SMS id and queued time in order and returns false at the first
	 * difference; a null cmp throws NullPointerException.
	 */
	public boolean isEqual(MsqQueueSms cmp) {
		if (!net.taldatec.util.Utils.equals(this.getQueueNm(), cmp.getQueueNm())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getSmsMessageId(), cmp.getSmsMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getMessageQueuedTs(), cmp.getMessageQueuedTs())) {
			return false;
		}
		return true;
	}

	/**
	 * Copies all three fields into to, which then shares the same Date object for messageQueuedTs.
	 */
	public void copy(MsqQueueSms to, MsqQueueSms from) {
		to.setQueueNm(from.getQueueNm());
		to.setSmsMessageId(from.getSmsMessageId());
		to.setMessageQueuedTs(from.getMessageQueuedTs());
	}

	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getQueueNm());
		s += ";" + this.getKeyMember(this.getSmsMessageId());
		return s;
	}

}
