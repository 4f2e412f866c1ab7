/*
 * Row that pairs a saloon item with its item, shown as item number and name and sorted by the
 * saloon's ordinal position.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.SaloonItem;

public class VRSaloonPackageItem extends TRow {
  private final static long serialVersionUID = 1L;

  private SaloonItem saloonItem;
  private Item item;

  public VRSaloonPackageItem(SaloonItem saloonItem) {
    this.saloonItem = saloonItem;
  }

  public Item getItem() {
    return this.item;
  }

  public void setItem(Item item) {
    this.item = item;
  }

  public SaloonItem getSaloonItem() {
    return this.saloonItem;
  }

  public void setSaloonItem(SaloonItem saloonItem) {
    this.saloonItem = saloonItem;
  }

  public String getKey() {
    return this.saloonItem.getKey();
  }

  /**
   * The item must be set before the row is displayed or sorted, since both read its number and
   * name.
   */
  public String toString() {
     return String.format("%d-%s",
      this.item.getItemNo().intValue(), this.item.getItemNm());
  }

  /**
   * Sorts first by ordinal position, with a missing one treated as 99999999, then by item number.
   * Both are zero-padded to ten digits so string comparison follows numeric order.
   */
  public String getSortKey() {
    return String.format("%010d %010d %s", 
        Utils.coalesce(this.saloonItem.getOrdinalPosition(),new Integer(99999999)).intValue(),  this.item.getItemNo().intValue(), this.item.getItemNm());
  }
}
