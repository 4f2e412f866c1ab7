/*
 * Pairs an emailMessageId with a String hash as a TRow subclass. The key comes from the id alone,
 * while isEqual also compares the hash and copy moves both fields.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqEmailHash extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private Long emailMessageId;
	/**
	 * This field is not part of getKey, so a row with the same id but a different hash has the
	 * same key yet fails isEqual.
	 */
	private String emailHash;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getEmailMessageId() {
		return this.emailMessageId;
	}

	public void setEmailMessageId(java.lang.Long newVal) {
		this.emailMessageId = newVal;
	}

	public java.lang.String getEmailHash() {
		return this.emailHash;
	}

	public void setEmailHash(java.lang.String newVal) {
		this.emailHash = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares the id first, then the hash, and returns false at the first difference; cmp must be
	 * non-null.
	 */
	public boolean isEqual(MsqEmailHash cmp) {
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailHash(), cmp.getEmailHash())) {
			return false;
		}
		return true;
	}

	/**
	 * Moves both values from from into to, so to also takes over from's key.
	 */
	public void copy(MsqEmailHash to, MsqEmailHash from) {
		to.setEmailMessageId(from.getEmailMessageId());
		to.setEmailHash(from.getEmailHash());
	}

	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getEmailMessageId());
		return s;
	}

}
