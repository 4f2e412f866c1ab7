/*
 * Holds a display name and a set of menu items kept sorted by item display name.
 */
package net.mibetix.crs.schedule;

import java.util.TreeMap;

public class ScheduleItemGroup {
	private String groupDisplayName;
	private TreeMap<String, IMenuItem> items = new TreeMap<String, IMenuItem>();
	
	public ScheduleItemGroup() {
	}
	
	public void addItem(ScheduleItem scheduleOptionalItem) {
		// The item's display name is the key, so adding a second item with the same name replaces
		// the first.
		this.items.put(scheduleOptionalItem.getDisplayName(), scheduleOptionalItem);
	}
	
	
	public void setGroupDisplayName(String groupDisplayName) {
		this.groupDisplayName = groupDisplayName;
	}
	public String getGroupDisplayName() {
		return groupDisplayName;
	}
	public TreeMap<String, IMenuItem> getItems() {
		return this.items;
	}
}
