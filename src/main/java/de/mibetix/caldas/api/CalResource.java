/*
 * Describes a calendar resource by an id and a name, which setCore sets together, with optional
 * named properties.
 */
package de.mibetix.caldas.api;

import java.util.HashMap;

public class CalResource {
	private String id;
	private String name;
	private HashMap<String, Object> properties;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCore(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The map is created on first use, so getProperties stays null until then.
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

}
