/*
 * Describes one calendar booking by id, start date, duration and the id of the resource it
 * occupies, plus optional named properties. The four core fields are set either by the
 * four-argument constructor or, after the empty constructor, by setCore, which overwrites all four
 * together.
 */
package de.mibetix.caldas.api;

import java.util.Date;
import java.util.HashMap;

public class CalEntry {
	private String id;
	private Date date;
	private Long duration;
	private String ressourceId;
	private HashMap<String, Object> properties;

	public CalEntry(String id, Date date, Long duration, String ressourceId) {
		this.id = id;
		this.date = date;
		this.duration = duration;
		this.ressourceId = ressourceId;
	}

	public CalEntry() {
	}

	public void setCore(String id, Date date, Long duration, String ressourceId) {
		this.id = id;
		this.date = date;
		this.duration = duration;
		this.ressourceId = ressourceId;
	}

	/**
	 * The map is created lazily, so getProperties returns null before the first property is added.
	 * Adding an existing name overwrites its value.
	 */
	public void addProperty(String name, Object data) {
		if (this.properties == null) {
			this.properties = new HashMap<>();
		}
		this.properties.put(name, data);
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

	public Long getDuration() {
		return duration;
	}

	public String getRessourceId() {
		return ressourceId;
	}
}
