/*
 * Holds one attachment of an email as a TRow subclass, identified by the pair emailMessageId and
 * emailAttachmentNo, with a name, content type, file name and content kept as Strings. isEqual
 * compares all six fields and copy transfers them through the setters. getKey joins the two
 * identifying values with ';', so several attachments under one emailMessageId differ only by
 * their number.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;

public class MsqEmailAttachment extends TRow {

// ///////////////////////////////////////////////////////////////////////////////////
// / Attribute
// ///////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private Long emailMessageId;
	/**
	 * This is the second key part. Nothing here assigns or checks it, so attachments of one
	 * message need distinct numbers, or their keys collide.
	 */
	private Integer emailAttachmentNo;
	private String emailAttachmentName;
	private String emailAttachmentContentType;
	private String emailAttachmentFileName;
	private String emailAttachmentContent;

// ///////////////////////////////////////////////////////////////////////////////////
// / Getter/Setter
// ///////////////////////////////////////////////////////////////////////////////////

	public java.lang.Long getEmailMessageId() {
		return this.emailMessageId;
	}

	public void setEmailMessageId(java.lang.Long newVal) {
		this.emailMessageId = newVal;
	}

	public java.lang.Integer getEmailAttachmentNo() {
		return this.emailAttachmentNo;
	}

	public void setEmailAttachmentNo(java.lang.Integer newVal) {
		this.emailAttachmentNo = newVal;
	}

	public java.lang.String getEmailAttachmentName() {
		return this.emailAttachmentName;
	}

	public void setEmailAttachmentName(java.lang.String newVal) {
		this.emailAttachmentName = newVal;
	}

	public java.lang.String getEmailAttachmentContentType() {
		return this.emailAttachmentContentType;
	}

	public void setEmailAttachmentContentType(java.lang.String newVal) {
		this.emailAttachmentContentType = newVal;
	}

	public java.lang.String getEmailAttachmentFileName() {
		return this.emailAttachmentFileName;
	}

	public void setEmailAttachmentFileName(java.lang.String newVal) {
		this.emailAttachmentFileName = newVal;
	}

	public java.lang.String getEmailAttachmentContent() {
		return this.emailAttachmentContent;
	}

	public void setEmailAttachmentContent(java.lang.String newVal) {
		this.emailAttachmentContent = newVal;
	}

// ///////////////////////////////////////////////////////////////////////////////////
// / Methods
// ///////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns whatever TRow's clone produces, typed as Object, so callers must cast it back to
		// MsqEmailAttachment.
		return super.clone();
	}

	/**
	 * Checks the six fields in declaration order and stops at the first difference; a null cmp
	 * throws NullPointerException at its first getter call.
	 */
	public boolean isEqual(MsqEmailAttachment cmp) {
		if (!net.taldatec.util.Utils.equals(this.getEmailMessageId(), cmp.getEmailMessageId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAttachmentNo(), cmp.getEmailAttachmentNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAttachmentName(), cmp.getEmailAttachmentName())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAttachmentContentType(), cmp.getEmailAttachmentContentType())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAttachmentFileName(), cmp.getEmailAttachmentFileName())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getEmailAttachmentContent(), cmp.getEmailAttachmentContent())) {
			return false;
		}
		return true;
	}

	/**
	 * Copies all six values from from into to, including both key fields; the receiving instance
	 * is untouched unless it is one of the arguments.
	 */
	public void copy(MsqEmailAttachment to, MsqEmailAttachment from) {
		to.setEmailMessageId(from.getEmailMessageId());
		to.setEmailAttachmentNo(from.getEmailAttachmentNo());
		to.setEmailAttachmentName(from.getEmailAttachmentName());
		to.setEmailAttachmentContentType(from.getEmailAttachmentContentType());
		to.setEmailAttachmentFileName(from.getEmailAttachmentFileName());
		to.setEmailAttachmentContent(from.getEmailAttachmentContent());
	}

	/**
	 * Example: message id 42 with attachment number 3 yields getKeyMember(42), then ";", then
	 * getKeyMember(3). The exact text of each part is whatever the inherited getKeyMember returns.
	 */
	public String getKey() {
		String s = "";
		s += this.getKeyMember(this.getEmailMessageId());
		s += ";" + this.getKeyMember(this.getEmailAttachmentNo());
		return s;
	}

}
