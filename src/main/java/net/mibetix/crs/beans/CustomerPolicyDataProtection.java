/*
 * Keeps the current data protection state of one customer as a TRow: the acceptance state as a
 * string, whether a mail was sent, and an activity text. The key consists of client number and
 * customer id only, so each customer within a client maps to one key and the other three fields
 * are payload. isEqual, copy and the key all walk the fields in the same fixed order, and clone
 * delegates to TRow.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Row bean for a customer's data protection policy state.
 */
public class CustomerPolicyDataProtection extends TRow {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Values offered for accepted; setAccepted takes any string, so these are a convention the
	 * setter does not enforce.
	 */
	public static final String DATA_PROTECTION_NOT_ACCEPTED = "NOT_ACCEPTED";
	public static final String DATA_PROTECTION_ACCEPTED = "ACCEPTED";
	public static final String DATA_PROTECTION_OPEN = "OPEN";

	// ---------------------------------------------------------------------
	// private variables
	// ---------------------------------------------------------------------
	private Integer clientNo;
	private Integer customerId;
	/**
	 * A string rather than a Boolean, which lets it hold a third state such as
	 * DATA_PROTECTION_OPEN besides accepted and not accepted.
	 */
	private String accepted;
	/**
	 * A Boolean object, so it may be null as well as true or false; callers unboxing it must allow
	 * for null.
	 */
	private Boolean mailSent;
	private String activityTxt;
	
	// ---------------------------------------------------------------------
	// getter / setter methods
	// ---------------------------------------------------------------------

 	public Integer getClientNo() {
		return this.clientNo;
	}

    public void setClientNo (Integer value) {
		this.clientNo = value;
    }

 	public Integer getCustomerId() {
		return this.customerId;
	}

    public void setCustomerId (Integer value) {
		this.customerId = value;
    }

 	public String getAccepted() {
		return this.accepted;
	}

    public void setAccepted (String value) {
		this.accepted = value;
    }

 	public Boolean getMailSent() {
		return this.mailSent;
	}

    public void setMailSent (Boolean value) {
		this.mailSent = value;
    }

 	public String getActivityTxt() {
		return this.activityTxt;
	}

    public void setActivityTxt (String value) {
		this.activityTxt = value;
    }


	/**
	 * clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	  * compare
	  * return true if all members of the given object are equal to this one
	  */
	public boolean isEqual (CustomerPolicyDataProtection obj) {
		// obj must not be null because its getters are called without a check; the first differing
		// field of the five ends the comparison with false.
		if (!Utils.equals(getClientNo(), obj.getClientNo())) return false;
		if (!Utils.equals(getCustomerId(), obj.getCustomerId())) return false;
		if (!Utils.equals(getAccepted(), obj.getAccepted())) return false;
		if (!Utils.equals(getMailSent(), obj.getMailSent())) return false;
		if (!Utils.equals(getActivityTxt(), obj.getActivityTxt())) return false;
		return true;
	}

	/**
	 * copy
	 * copies all members from 'from' to 'to'
	 */
	public void copy(CustomerPolicyDataProtection to, CustomerPolicyDataProtection from) {
		// Uses only the two arguments; this instance is neither read nor changed, and 'to' must be
		// non-null.
		to.setClientNo(from.getClientNo());
		to.setCustomerId(from.getCustomerId());
		to.setAccepted(from.getAccepted());
		to.setMailSent(from.getMailSent());
		to.setActivityTxt(from.getActivityTxt());
	}

	/**
	  * return the database key
	  *
	  */
	@Override
	public String getKey() {
		String key = "";
		// Two segments joined by ';': with client number 5 and customer id 900 rendered as such by
		// getKeyMember, the key is "5;900". A change to accepted or mailSent leaves the key
		// untouched.
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getCustomerId());
		return key;
	}
}
