/*
 * Links an emailMessageId to a queue name and the time it was queued, as a TRow subclass. Its key
 * is the queue name, then the message id, joined by ';', so one message can appear in several
 * queues under separate keys. messageQueuedTs is kept out of the key but checked by isEqual.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqQueueEmail extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private String queueNm;
	private Long emailMessageId;
	/**
	 * This field is outside the key: two rows for the same queue and message with different times
	 * share a key but fail isEqual.
	 */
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

	public java.lang.Long getEmailMessageId() {
		return this.emailMessageId;
	}

	public void setEmailMessageId(java.lang.Long newVal) {
		this.emailMessageId = newVal;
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
	 * Compares queue name, message id and queued time in that order; cmp must not be null.
	 */
	public boolean isEqual(MsqQueueEmail cmp) {
		if (!net.taldatec.util.Utils.equals(this.getQueueNm(), cmp.getQueueNm())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getMessageQueuedTs(), cmp.getMessageQueuedTs())) {
			return false;
		}
		return true;
	}

	public void copy(MsqQueueEmail to, MsqQueueEmail from) {
		to.setQueueNm(from.getQueueNm());
		to.setEmailMessageId(from.getEmailMessageId());
		to.setMessageQueuedTs(from.getMessageQueuedTs());
	}

	/**
	 * The queue name comes first here, unlike MsqEmailEvent, where the event id leads.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getQueueNm());
		s += ";" + this.getKeyMember(this.getEmailMessageId());
		return s;
	}

}
