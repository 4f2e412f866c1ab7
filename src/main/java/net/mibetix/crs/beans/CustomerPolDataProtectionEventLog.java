/*
 * Holds one event log record for a customer's data protection policy as a TRow, with seven
 * nullable fields and string constants for event types. getKey joins client number, customer id
 * and event id with semicolons, so those three fields identify a record and the others are
 * payload. isEqual checks all seven fields through Utils.equals, copy moves the same seven fields
 * between two instances, and clone defers to TRow.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Row bean for an event log entry of a customer's data protection policy.
 */
public class CustomerPolDataProtectionEventLog extends TRow {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Event type values offered for eventType; setEventType stores any string without checking it
	 * against these.
	 */
	public static final String ONLINE_ACCEPTED = "ONLINE_ACCEPTED";
	public static final String SALOON_ACCEPTED = "SALOON_ACCEPTED";
	public static final String APP_ACCEPTED = "APP_ACCEPTED";
	public static final String ONLINE_NOT_ACCEPTED = "ONLINE_NOT_ACCEPTED";
	public static final String SALOON_NOT_ACCEPTED = "SALOON_NOT_ACCEPTED";
	public static final String APP_NOT_ACCEPTED = "APP_NOT_ACCEPTED";
	public static final String EMAIL_SENT = "EMAIL_SENT";
	public static final String OPEN = "OPEN";

	// ---------------------------------------------------------------------
	// private variables
	// ---------------------------------------------------------------------
	private Integer clientNo;
	/**
	 * customerId and eventId join clientNo as the parts of getKey, so changing any of them changes
	 * the row's key.
	 */
	private Integer customerId;
	private Integer eventId;
	private String eventType;
	/**
	 * The getter and setter pass the Date object itself, so mutating a returned Date changes this
	 * bean's timestamp as well.
	 */
	private Date eventTs;
	private String emailAddress;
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

 	public Integer getEventId() {
		return this.eventId;
	}

    public void setEventId (Integer value) {
		this.eventId = value;
    }

 	public String getEventType() {
		return this.eventType;
	}

    public void setEventType (String value) {
		this.eventType = value;
    }

 	public Date getEventTs() {
		return this.eventTs;
	}

    public void setEventTs (Date value) {
		this.eventTs = value;
    }

 	public String getEmailAddress() {
		return this.emailAddress;
	}

    public void setEmailAddress (String value) {
		this.emailAddress = value;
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
		// Adds no copying of its own; the result is whatever TRow's clone produces.
		return super.clone();
	}
	
	/**
	  * compare
	  * return true if all members of the given object are equal to this one
	  */
	public boolean isEqual (CustomerPolDataProtectionEventLog obj) {
		// obj is dereferenced without a null check, so it must not be null; the method returns
		// false at the first differing field and true only after all seven match.
		if (!Utils.equals(getClientNo(), obj.getClientNo())) return false;
		if (!Utils.equals(getCustomerId(), obj.getCustomerId())) return false;
		if (!Utils.equals(getEventId(), obj.getEventId())) return false;
		if (!Utils.equals(getEventType(), obj.getEventType())) return false;
		if (!Utils.equals(getEventTs(), obj.getEventTs())) return false;
		if (!Utils.equals(getEmailAddress(), obj.getEmailAddress())) return false;
		if (!Utils.equals(getActivityTxt(), obj.getActivityTxt())) return false;
		return true;
	}

	/**
	 * copy
	 * copies all members from 'from' to 'to'
	 */
	public void copy(CustomerPolDataProtectionEventLog to, CustomerPolDataProtectionEventLog from) {
		// Reads and writes only the two arguments, never this instance; to must not be null.
		// Values are assigned as they are, so both beans afterwards hold the same Date object for
		// eventTs.
		to.setClientNo(from.getClientNo());
		to.setCustomerId(from.getCustomerId());
		to.setEventId(from.getEventId());
		to.setEventType(from.getEventType());
		to.setEventTs(from.getEventTs());
		to.setEmailAddress(from.getEmailAddress());
		to.setActivityTxt(from.getActivityTxt());
	}

	/**
	  * return the database key
	  *
	  */
	@Override
	public String getKey() {
		// Segments come from getKeyMember in the order client number, customer id, event id,
		// joined by ';'; if these render as 1, 42 and 7 the key is "1;42;7". Fields outside the
		// key, such as eventType, leave it unchanged.
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getCustomerId());
		key += ";" + getKeyMember(getEventId());
		return key;
	}
}
