/*
 * Holds one calendar day for one calendar number: the resources and entries added to it, plus a
 * name-to-object map of extra references. Both lists only grow, because the shown code offers no
 * way to remove items.
 */
package de.mibetix.caldas.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CalDay {
	private final ArrayList<CalResource> resources = new ArrayList<>();
	private final ArrayList<CalEntry> entries = new ArrayList<>();
	private HashMap<String, Object> references;
	private Date day;
	private Integer calNo;

	public void addResource(CalResource calResource) {
		this.resources.add(calResource);
	}

	public void addEntry(CalEntry calEntry) {
		this.entries.add(calEntry);
	}

	/**
	 * The map is created on the first call, so getReferences returns null until a reference is
	 * added. A repeated name replaces the earlier object.
	 */
	public void addReferences(String name, Object data) {
		if (this.references == null) {
			this.references = new HashMap<>();
		}
		this.references.put(name, data);
	}

	public HashMap<String, Object> getReferences() {
		return this.references;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public Integer getCalNo() {
		return calNo;
	}

	public void setCalNo(Integer calNo) {
		this.calNo = calNo;
	}

}
