/*
 * Records one event as a TRow subclass: an event id, a queue name, the emailMessageId it concerns,
 * a timestamp and a text. Its key joins event id, queue name and message id with ';', so the same
 * event id under two queues or two messages yields different keys. isEqual and copy work over all
 * five fields in declaration order.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqEmailEvent extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private Long emailEventId;
	private String queueNm;
	private Long emailMessageId;
	/**
	 * emailEventTs and emailEventTxt are outside the key, so two rows with the same key may still
	 * fail isEqual.
	 */
	private java.util.Date emailEventTs;
	private String emailEventTxt;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getEmailEventId() {
		return this.emailEventId;
	}

	public void setEmailEventId(java.lang.Long newVal) {
		this.emailEventId = newVal;
	}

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

	public java.util.Date getEmailEventTs() {
		return this.emailEventTs;
	}

	public void setEmailEventTs(java.util.Date newVal) {
		this.emailEventTs = newVal;
	}

	public java.lang.String getEmailEventTxt() {
		return this.emailEventTxt;
	}

	public void setEmailEventTxt(java.lang.String newVal) {
		this.emailEventTxt = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns false at the first of the five fields that differ under Utils.equals; cmp is
	 * dereferenced without a null check.
	 */
	public boolean isEqual(MsqEmailEvent cmp) {
		if (!net.taldatec.util.Utils.equals(this.getEmailEventId(), cmp.getEmailEventId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getQueueNm(), cmp.getQueueNm())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailEventTs(), cmp.getEmailEventTs())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailEventTxt(), cmp.getEmailEventTxt())) {
			return false;
		}
		return true;
	}

	/**
	 * Copies all five fields from from into to, including the three key fields, so to then carries
	 * from's key.
	 */
	public void copy(MsqEmailEvent to, MsqEmailEvent from) {
		to.setEmailEventId(from.getEmailEventId());
		to.setQueueNm(from.getQueueNm());
		to.setEmailMessageId(from.getEmailMessageId());
		to.setEmailEventTs(from.getEmailEventTs());
		to.setEmailEventTxt(from.getEmailEventTxt());
	}

	/**
	 * Three parts are separated by ';' in the order emailEventId, queueNm, emailMessageId;
	 * changing that order changes every key string produced.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getEmailEventId());
		s += ";" + this.getKeyMember(this.getQueueNm());
		s += ";" + this.getKeyMember(this.getEmailMessageId());
		return s;
	}

}
