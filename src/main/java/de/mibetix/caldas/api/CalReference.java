/*
 * Holds one reference attached to a calendar day: an id, a type string, a date, a calendar number
 * and a property map. The map exists from construction, so unlike in the other api classes
 * getProperties never returns null.
 */
package de.mibetix.caldas.api;

import java.util.Date;
import java.util.HashMap;

public class CalReference {
	private String id = null;
	private String referenceType = null;
	private Date date;
	private Integer calNo;
	private final HashMap<String, Object> properties = new HashMap<>();

	public CalReference() {
	}

	public CalReference(String id) {
		this.id = id;
	}

	public void setCore(String id, String referenceType) {
		this.id = id;
		this.referenceType = referenceType;
	}

	public String getReferenceType() {
		return this.referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	/**
	 * Returns this so several properties can be chained in one expression. A repeated name
	 * replaces the earlier value.
	 */
	public CalReference addProperty(String name, Object data) {
		this.properties.put(name, data);
		return this;
	}

	public HashMap<String, Object> getProperties() {
		return this.properties;
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getCalNo() {
		return calNo;
	}

	public void setCalNo(Integer calNo) {
		this.calNo = calNo;
	}
}
