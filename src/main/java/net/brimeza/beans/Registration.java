/*
 * Mutable bean gathering one record's id, credentials, title, names, address, two phone numbers,
 * registration and confirmation timestamps, confirmation code and AccessLog. Every field has a
 * plain getter and setter that store and return references directly, with no validation or
 * copying. toString renders most of these fields for display.
 */
package net.brimeza.beans;

import java.util.Date;

import net.brisarex.beans.Address;
import net.brisarex.beans.PhoneNumber;
import net.service.beans.AccessLog;

import org.bson.types.ObjectId;

public class Registration {

	private ObjectId id;
	private Credentials credentials;
	private String title;
	private String lastNm;
	private String firstNm;
	private Address address;
	private PhoneNumber mobilePh;
	private PhoneNumber linePh;
	/**
	 * Date is mutable and is held by reference, so a caller changing the Date it passed in or got
	 * back also changes this record.
	 */
	private Date registrationTs;
	private String confirmCd;
	/**
	 * Written and read separately from confirmCd; nothing in this class links the two or sets
	 * either one.
	 */
	private Date confirmTs;
	
	private AccessLog accessLog;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getLastNm() {
		return lastNm;
	}

	public void setLastNm(String lastNm) {
		this.lastNm = lastNm;
	}

	public String getFirstNm() {
		return firstNm;
	}

	public void setFirstNm(String firstNm) {
		this.firstNm = firstNm;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public PhoneNumber getMobilePh() {
		return mobilePh;
	}

	public void setMobilePh(PhoneNumber mobilePh) {
		this.mobilePh = mobilePh;
	}

	public PhoneNumber getLinePh() {
		return linePh;
	}

	public void setLinePh(PhoneNumber linePh) {
		this.linePh = linePh;
	}



	public String getConfirmCd() {
		return confirmCd;
	}

	public void setConfirmCd(String confirmCd) {
		this.confirmCd = confirmCd;
	}

	public Date getRegistrationTs() {
		return registrationTs;
	}

	public void setRegistrationTs(Date registrationTs) {
		this.registrationTs = registrationTs;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Fields are appended as name=value pairs in declaration order, ending after confirmCd, so
		// confirmTs and accessLog never appear in the output. A null field prints as the text
		// null, and object fields use their own toString; a fresh instance gives "Registration
		// [id=null, credentials=null, ... confirmCd=null]".
		StringBuilder builder = new StringBuilder();
		builder.append("Registration [id=");
		builder.append(id);
		builder.append(", credentials=");
		builder.append(credentials);
		builder.append(", title=");
		builder.append(title);
		builder.append(", lastNm=");
		builder.append(lastNm);
		builder.append(", firstNm=");
		builder.append(firstNm);
		builder.append(", address=");
		builder.append(address);
		builder.append(", mobilePh=");
		builder.append(mobilePh);
		builder.append(", linePh=");
		builder.append(linePh);
		builder.append(", registrationTs=");
		builder.append(registrationTs);
		builder.append(", confirmCd=");
		builder.append(confirmCd);
		builder.append("]");
		return builder.toString();
	}



	/**
	 * Returns the stored Date itself, so mutating it alters this object.
	 */
	public Date getConfirmTs() {
		return confirmTs;
	}

	public void setConfirmTs(Date confirmTs) {
		this.confirmTs = confirmTs;
	}

	/**
	 * The AccessLog is held by reference and is not included in toString.
	 */
	public AccessLog getAccessLog() {
		return accessLog;
	}

	public void setAccessLog(AccessLog accessLog) {
		this.accessLog = accessLog;
	}

}
