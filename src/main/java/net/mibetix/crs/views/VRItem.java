/*
 * Wraps an Item as a row, together with an optional rest item, an online group and an employee
 * type group. The key is the item's key. toString, toSortString and getRestItemName build
 * "group/name" labels.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;

public class VRItem extends TRow {

    private static final long serialVersionUID = 1L;

    private Item item;
    private Item restItem;

    /**
     * Starts as a new empty object, while itemEmployeeTypeGroup stays null until it is set.
     */
    private ItemOnlineGroup itemOnlineGroup = new ItemOnlineGroup();

    private ItemEmployeeTypeGroup itemEmployeeTypeGroup;

    public VRItem(Item dp) {
        super();
        item = dp;
    }

    public void setItem(Item dp) {
        item = dp;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public String getKey() {
        return item.getKey();
    }

    /**
     * Example: group "G" and name "N" give "G/N"; with no group the result is just "N".
     */
    @Override
    public String toString() {
        return Utils.coalesce(item.getItemGroupNm(),"") + (item.getItemGroupNm() == null ? "" : "/") + item.getItemNm();
    }

    /**
     * Adds "/" and the item number, so two items with the same group and name still get different
     * strings; for example, "G/N/5".
     */
    public String toSortString() {
        return Utils.coalesce(item.getItemGroupNm(),"") + (item.getItemGroupNm() == null ? "" : "/") + item.getItemNm() + "/" + item.getItemNo();
    }
    
    
    /**
     * Three cases: no rest item number gives null; a number without a loaded restItem gives the
     * number as text, for example "42"; otherwise the label comes from restItem. Nothing checks
     * that restItem matches the number.
     */
    public String getRestItemName() {
        if (item.getRestItemNo() == null) {
            return null;
        }
        if (restItem == null) {
            return "" + item.getRestItemNo();
        }
        return Utils.coalesce(restItem.getItemGroupNm(),"") + (restItem.getItemGroupNm() == null ? "" : "/") + restItem.getItemNm();
        
    }

    public ItemOnlineGroup getItemOnlineGroup() {
        return this.itemOnlineGroup;
    }

    public void setItemOnlineGroup(ItemOnlineGroup itemOnlineGroup) {
        this.itemOnlineGroup = itemOnlineGroup;
    }

    public Item getRestItem() {
        return restItem;
    }

    public void setRestItem(Item restItem) {
        this.restItem = restItem;
    }

    public ItemEmployeeTypeGroup getItemEmployeeTypeGroup() {
        return this.itemEmployeeTypeGroup;
    }

    public void setItemEmployeeTypeGroup(ItemEmployeeTypeGroup itemEmployeeTypeGroup) {
        this.itemEmployeeTypeGroup = itemEmployeeTypeGroup;
    }

}
