/*
 * Wraps an item with a display name as a menu entry; its action command is a tab-separated tag,
 * optional_item or main_item by the item's optional flag, followed by the item key.
 */
package net.mibetix.crs.schedule;

import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;

public class ScheduleItem implements IMenuItem
{
	private String itemDisplayName;
	private Item item;

	public void setItemDisplayName(String itemDisplayName)
	{
		this.itemDisplayName = itemDisplayName;
	}

	@Override
	public String getDisplayName()
	{
		return this.itemDisplayName;
	}

	public void setItem(Item item)
	{
		this.item = item;
	}

	public Item getItem()
	{
		return this.item;
	}

	@Override
	public String getActionCommand()
	{
		// An item must be set first, since its flag and key are read directly.
		if (Utils.isTrue(this.item.getItemOptional())) return new StringBuilder("optional_item\t").append(this.item.getKey()).toString();
		else return new StringBuilder("main_item\t").append(this.item.getKey()).toString();
	}
}
