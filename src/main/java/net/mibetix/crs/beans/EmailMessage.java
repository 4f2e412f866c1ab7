/*
 * Holds one e-mail message row as a TRow: sender, recipient, reply-to and log BCC addresses, a
 * subject, three body variants (plain, HTML and ICS), a send flag with its timestamp, and creation
 * data, plus links to an order, a saloon and a customer. Only client number and message id form
 * the key; the order, saloon and customer links are ordinary fields that do not affect it. isEqual
 * compares all eighteen fields in declaration order, copy moves the same eighteen fields between
 * two instances, and clone is left to TRow.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Row bean for an e-mail message.
 */
public class EmailMessage extends TRow {
	
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------
	// private variables
	// ---------------------------------------------------------------------
	private Integer clientNo;
	/**
	 * Together with clientNo, the only field in the key; two rows for different orders or
	 * customers still collide if these two match.
	 */
	private Integer messageId;
	/**
	 * orderId, saloonNo and customerId are reference fields outside the key and may be null, since
	 * nothing here sets them.
	 */
	private Integer orderId;
	private Integer saloonNo;
	private Integer customerId;
	/**
	 * A nullable Long holding a duration in milliseconds, going by the name; no unit check or
	 * range check is applied by the setter.
	 */
	private Long emailAdvanceMillis;
	private String emailFrom;
	private String emailTo;
	private String emailReplyTo;
	/**
	 * Stored as a single string, so any splitting into several addresses is left to whatever reads
	 * it.
	 */
	private String emailLogBcc;
	private String emailSubject;
	private String emailBody;
	/**
	 * emailBody, emailBodyHtml and emailBodyIcs are independent fields; setting one does not clear
	 * or derive another, so a message can carry any combination of the three.
	 */
	private String emailBodyHtml;
	private String emailBodyIcs;
	/**
	 * Nullable Boolean, so the flag can be true, false or unset; emailSendTs is a separate field
	 * that the setter here does not keep in step with it.
	 */
	private Boolean emailSend;
	/**
	 * Date fields are handed in and out by reference, so a caller that mutates a returned Date
	 * changes this message's timestamp.
	 */
	private Date emailSendTs;
	/**
	 * createdTs and createdBy are plain fields filled by the caller; nothing in this class sets
	 * them automatically.
	 */
	private Date createdTs;
	private String createdBy;
	
	// ---------------------------------------------------------------------
	// getter / setter methods
	// ---------------------------------------------------------------------

 	public Integer getClientNo() {
		return this.clientNo;
	}

    public void setClientNo (Integer value) {
		this.clientNo = value;
    }

 	public Integer getMessageId() {
		return this.messageId;
	}

    public void setMessageId (Integer value) {
		this.messageId = value;
    }

 	public Integer getOrderId() {
		return this.orderId;
	}

    public void setOrderId (Integer value) {
		this.orderId = value;
    }

 	public Integer getSaloonNo() {
		return this.saloonNo;
	}

    public void setSaloonNo (Integer value) {
		this.saloonNo = value;
    }

 	public Integer getCustomerId() {
		return this.customerId;
	}

    public void setCustomerId (Integer value) {
		this.customerId = value;
    }

 	public Long getEmailAdvanceMillis() {
		return this.emailAdvanceMillis;
	}

    public void setEmailAdvanceMillis (Long value) {
		this.emailAdvanceMillis = value;
    }

 	public String getEmailFrom() {
		return this.emailFrom;
	}

    public void setEmailFrom (String value) {
		this.emailFrom = value;
    }

 	public String getEmailTo() {
		return this.emailTo;
	}

    public void setEmailTo (String value) {
		this.emailTo = value;
    }

 	public String getEmailReplyTo() {
		return this.emailReplyTo;
	}

    public void setEmailReplyTo (String value) {
		this.emailReplyTo = value;
    }

 	public String getEmailLogBcc() {
		return this.emailLogBcc;
	}

    public void setEmailLogBcc (String value) {
		this.emailLogBcc = value;
    }

 	public String getEmailSubject() {
		return this.emailSubject;
	}

    public void setEmailSubject (String value) {
		this.emailSubject = value;
    }

 	public String getEmailBody() {
		return this.emailBody;
	}

    public void setEmailBody (String value) {
		this.emailBody = value;
    }

 	public String getEmailBodyHtml() {
		return this.emailBodyHtml;
	}

    public void setEmailBodyHtml (String value) {
		this.emailBodyHtml = value;
    }

 	public String getEmailBodyIcs() {
		return this.emailBodyIcs;
	}

    public void setEmailBodyIcs (String value) {
		this.emailBodyIcs = value;
    }

 	public Boolean getEmailSend() {
		return this.emailSend;
	}

    public void setEmailSend (Boolean value) {
		this.emailSend = value;
    }

 	public Date getEmailSendTs() {
		return this.emailSendTs;
	}

    public void setEmailSendTs (Date value) {
		this.emailSendTs = value;
    }

 	public Date getCreatedTs() {
		return this.createdTs;
	}

    public void setCreatedTs (Date value) {
		this.createdTs = value;
    }

 	public String getCreatedBy() {
		return this.createdBy;
	}

    public void setCreatedBy (String value) {
		this.createdBy = value;
    }


	/**
	 * clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Adds nothing to TRow's clone; the resulting copy is exactly what TRow produces.
		return super.clone();
	}
	
	/**
	  * compare
	  * return true if all members of the given object are equal to this one
	  */
	public boolean isEqual (EmailMessage obj) {
		// obj must not be null, as its getters are called directly. The eighteen comparisons run
		// in declaration order and the first mismatch returns false, so two messages with the same
		// key but different bodies or send state are reported as different.
		if (!Utils.equals(getClientNo(), obj.getClientNo())) return false;
		if (!Utils.equals(getMessageId(), obj.getMessageId())) return false;
		if (!Utils.equals(getOrderId(), obj.getOrderId())) return false;
		if (!Utils.equals(getSaloonNo(), obj.getSaloonNo())) return false;
		if (!Utils.equals(getCustomerId(), obj.getCustomerId())) return false;
		if (!Utils.equals(getEmailAdvanceMillis(), obj.getEmailAdvanceMillis())) return false;
		if (!Utils.equals(getEmailFrom(), obj.getEmailFrom())) return false;
		if (!Utils.equals(getEmailTo(), obj.getEmailTo())) return false;
		if (!Utils.equals(getEmailReplyTo(), obj.getEmailReplyTo())) return false;
		if (!Utils.equals(getEmailLogBcc(), obj.getEmailLogBcc())) return false;
		if (!Utils.equals(getEmailSubject(), obj.getEmailSubject())) return false;
		if (!Utils.equals(getEmailBody(), obj.getEmailBody())) return false;
		if (!Utils.equals(getEmailBodyHtml(), obj.getEmailBodyHtml())) return false;
		if (!Utils.equals(getEmailBodyIcs(), obj.getEmailBodyIcs())) return false;
		if (!Utils.equals(getEmailSend(), obj.getEmailSend())) return false;
		if (!Utils.equals(getEmailSendTs(), obj.getEmailSendTs())) return false;
		if (!Utils.equals(getCreatedTs(), obj.getCreatedTs())) return false;
		if (!Utils.equals(getCreatedBy(), obj.getCreatedBy())) return false;
		return true;
	}

	/**
	 * copy
	 * copies all members from 'from' to 'to'
	 */
	public void copy(EmailMessage to, EmailMessage from) {
		// Operates only on the two arguments; this instance is not used. Every field, including
		// both timestamps, is assigned as is, so the Date objects are shared between 'from' and
		// 'to' afterwards.
		to.setClientNo(from.getClientNo());
		to.setMessageId(from.getMessageId());
		to.setOrderId(from.getOrderId());
		to.setSaloonNo(from.getSaloonNo());
		to.setCustomerId(from.getCustomerId());
		to.setEmailAdvanceMillis(from.getEmailAdvanceMillis());
		to.setEmailFrom(from.getEmailFrom());
		to.setEmailTo(from.getEmailTo());
		to.setEmailReplyTo(from.getEmailReplyTo());
		to.setEmailLogBcc(from.getEmailLogBcc());
		to.setEmailSubject(from.getEmailSubject());
		to.setEmailBody(from.getEmailBody());
		to.setEmailBodyHtml(from.getEmailBodyHtml());
		to.setEmailBodyIcs(from.getEmailBodyIcs());
		to.setEmailSend(from.getEmailSend());
		to.setEmailSendTs(from.getEmailSendTs());
		to.setCreatedTs(from.getCreatedTs());
		to.setCreatedBy(from.getCreatedBy());
	}

	/**
	  * return the database key
	  *
	  */
	@Override
	public String getKey() {
		String key = "";
		// Two segments joined by ';': with client number 1 and message id 5001 rendered by
		// getKeyMember, the key is "1;5001". No other field contributes, so changing subject,
		// recipients or send state never changes the key.
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getMessageId());
		return key;
	}
}
