/*
 * Builds an Item bean from a BSON Document by reading each field by its key with the typed getters
 * inherited from CrsBeanBsonMap and handing the value to the matching setter. Nearly every field
 * is copied as read. The exception is the colour, which the document holds as a hex string and
 * which is decoded to an Integer before it is set.
 */
package de.mibetix.caldas.crs;

import net.mibetix.crs.beans.Item;

import org.bson.Document;

public class CrsBeanMapper extends CrsBeanBsonMap {

  public static Item mapItem(Document doc){
    Item item = new Item();
    
    // The colour is decoded before any setter runs. A malformed string makes Integer.decode throw
    // NumberFormatException, so no Item is returned at all.
    String itemColorHex = getString(doc, "itemColorHex");
    Integer itemColor = null;
    // Integer.decode accepts a "0x", "0X" or "#" prefix, or plain decimal, so "#FF8000" becomes
    // 16744448. A null string skips decoding and leaves the colour null.
    if(itemColorHex != null){
      itemColor = Integer.decode(itemColorHex);
    }

    item.setClientNo(getInteger(doc, "clientNo"));
    item.setItemNo(getInteger(doc,"itemNo"));
    item.setItemShortcut(getString(doc,"itemShortcut"));
    item.setItemGroupNm(getString(doc,"itemGroupNm"));
    item.setItemNm(getString(doc,"itemNm"));
    item.setItemGroupSortNm(getString(doc,"itemGroupSortNm"));
    item.setItemSortNm(getString(doc,"itemSortNm"));
    item.setItemOnlineGroupId(getInteger(doc,"itemOnlineGroupId"));
    item.setItemOnlineGroupSort(getString(doc,"itemOnlineGroupSort"));
    item.setItemOnlineGroupNm(getString(doc,"itemOnlineGroupNm"));
    item.setItemOnlineSort(getString(doc,"itemOnlineSort"));
    item.setItemOnlineNm(getString(doc,"itemOnlineNm"));
    item.setItemOnlineTooltip(getString(doc,"itemOnlineTooltip"));
    item.setDurationMillis(getLong(doc,"durationMillis"));
    item.setItemExclusive(getBoolean(doc,"itemExclusive"));
    item.setRestDurationMillis(getLong(doc,"restDurationMillis"));
    item.setRestExclusive(getBoolean(doc,"restExclusive"));
    item.setRestItemNo(getInteger(doc,"restItemNo"));
    item.setRestParallel(getBoolean(doc,"restParallel"));
    item.setRestPreferredParallel(getBoolean(doc,"restPreferredParallel"));
    item.setPreserveRestDuration(getBoolean(doc,"preserveRestDuration"));
    item.setItemAddon(getBoolean(doc,"itemAddon"));
    item.setItemOptional(getBoolean(doc,"itemOptional"));
    item.setItemOptionalType(getInteger(doc,"itemOptionalType"));
    item.setCustomerGroupNo(getInteger(doc,"customerGroupNo"));
    // The colour is set from the decoded value, not read again from the document.
    item.setItemColor(itemColor);
    item.setItemColorAlpha(getInteger(doc,"itemColorAlpha"));
    item.setItemEmployeeTypeGroupId(getInteger(doc,"itemEmployeeTypeGroupId"));
    item.setEmployeeTypeMin(getInteger(doc,"employeeTypeMin"));
    item.setEmployeeTypeMax(getInteger(doc,"employeeTypeMax"));
    item.setItemPersonalizable(getBoolean(doc,"itemPersonalizable"));
    item.setTitleGrossPrice1(getString(doc,"titleGrossPrice1"));
    item.setEstimatedSalesGrossPrice(getDouble(doc,"estimatedSalesGrossPrice"));
    item.setEstimatedSalesGrossPrice1(getString(doc,"estimatedSalesGrossPrice1"));
    item.setTitleGrossPrice2(getString(doc,"titleGrossPrice2"));
    item.setEstimatedSalesGrossPriceD(getDouble(doc,"estimatedSalesGrossPriceD"));
    item.setEstimatedSalesGrossPrice2(getString(doc,"estimatedSalesGrossPrice2"));
    item.setBlocker(getBoolean(doc,"blocker"));
    item.setPortfolio(getString(doc,"portfolio"));
    return item;
  }

}
