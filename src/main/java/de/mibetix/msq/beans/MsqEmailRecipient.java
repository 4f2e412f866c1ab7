/*
 * Stores one recipient of an email as a TRow subclass: the emailMessageId, an address type and the
 * address. The type uses the constants TO, CC and BCC, valued 1 to 3, though setEmailAddrType
 * stores any Integer unchecked. All three fields form the key, so the same address listed as TO
 * and as CC gives two distinct keys.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqEmailRecipient extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	/**
	 * These are plain int values for emailAddrType. Comparing one of them with getEmailAddrType()
	 * using == unboxes the Integer, which throws NullPointerException when the type is null.
	 */
	public static final int TO = 1;

	public static final int CC = 2;

	public static final int BCC = 3;

	private Long emailMessageId;
	private Integer emailAddrType;
	private String emailAddr;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getEmailMessageId() {
		return this.emailMessageId;
	}

	public void setEmailMessageId(java.lang.Long newVal) {
		this.emailMessageId = newVal;
	}

	public java.lang.Integer getEmailAddrType() {
		return this.emailAddrType;
	}

	public void setEmailAddrType(java.lang.Integer newVal) {
		this.emailAddrType = newVal;
	}

	public java.lang.String getEmailAddr() {
		return this.emailAddr;
	}

	public void setEmailAddr(java.lang.String newVal) {
		this.emailAddr = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares id, type and address in that order and stops at the first mismatch; cmp must not be
	 * null.
	 */
	public boolean isEqual(MsqEmailRecipient cmp) {
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAddrType(), cmp.getEmailAddrType())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAddr(), cmp.getEmailAddr())) {
			return false;
		}
		return true;
	}

	public void copy(MsqEmailRecipient to, MsqEmailRecipient from) {
		to.setEmailMessageId(from.getEmailMessageId());
		to.setEmailAddrType(from.getEmailAddrType());
		to.setEmailAddr(from.getEmailAddr());
	}

	/**
	 * Joins id, type and address with ';'. Example: message 7 with type CC gives getKeyMember(7),
	 * then getKeyMember(2), then the address part.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getEmailMessageId());
		s += ";" + this.getKeyMember(this.getEmailAddrType());
		s += ";" + this.getKeyMember(this.getEmailAddr());
		return s;
	}

}
