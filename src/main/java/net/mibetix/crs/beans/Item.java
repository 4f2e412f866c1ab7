/*
 * Holds one item row as a TRow subclass. Its fields cover identity (clientNo, itemNo), names and
 * sort names, a separate set of online display fields, durations and rest settings, staffing
 * limits, color, price titles and values, and several Boolean flags. Every field is boxed, so null
 * stands for an unset value rather than zero or false. isEqual and copy each cover all 39 fields
 * in the same declaration order, while getKey uses only clientNo and itemNo. A new field needs a
 * matching line in both isEqual and copy, or equality checks and copies will skip it.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class Item extends TRow {

  /**
   * Kept at 1 while fields change, so under Java serialization, data written before a field was
   * added still reads back, with the new field left null.
   */
  private static final long serialVersionUID = 1L;
  /**
   * clientNo and itemNo are the only fields that reach getKey, so changing either one changes the
   * row's key.
   */
  private Integer clientNo;
  private Integer itemNo;
  /**
   * The group and item names each have a sort counterpart (itemGroupSortNm, itemSortNm) held as an
   * independent String. Nothing here derives one from the other, so callers must set both.
   */
  private String itemShortcut;
  private String itemGroupNm;
  private String itemNm;
  private String itemGroupSortNm;
  private String itemSortNm;
  /**
   * The online group id and the online sort, name and tooltip strings form a second, separate set
   * of display fields; setting itemNm does not fill itemOnlineNm.
   */
  private Integer itemOnlineGroupId;
  private String itemOnlineGroupSort;
  private String itemOnlineGroupNm;
  private String itemOnlineSort;
  private String itemOnlineNm;
  private String itemOnlineTooltip;
  /**
   * Durations are Long rather than Integer, and the setters accept any value, including null and
   * negative numbers.
   */
  private Long durationMillis;
  private Boolean itemExclusive;
  /**
   * The rest fields (duration, exclusivity, linked item number, the parallel and
   * preferred-parallel flags, and the preserve flag) are stored apart from durationMillis and
   * itemExclusive. restItemNo is a number separate from itemNo and is not part of the key.
   */
  private Long restDurationMillis;
  private Boolean restExclusive;
  private Integer restItemNo;
  private Boolean restParallel;
  private Boolean restPreferredParallel;
  private Boolean preserveRestDuration;
  /**
   * itemAddon, itemOptional and itemOptionalType are independent. The type is kept even when
   * itemOptional is false or null, because no setter clears it.
   */
  private Boolean itemAddon;
  private Boolean itemOptional;
  private Integer itemOptionalType;
  private Integer customerGroupNo;
  /**
   * Color and alpha are two independent Integers: changing one leaves the other untouched, and
   * isEqual compares them one after the other.
   */
  private Integer itemColor;
  private Integer itemColorAlpha;
  /**
   * employeeTypeMin and employeeTypeMax are stored as given. No setter keeps min at or below max,
   * so any such rule belongs to callers.
   */
  private Integer itemEmployeeTypeGroupId;
  private Integer employeeTypeMin;
  private Integer employeeTypeMax;
  private Boolean itemPersonalizable;
  /**
   * Price data comes in two parallel sets, each with a title, a Double value and a String. The
   * Double and the String are not kept in step, so setting estimatedSalesGrossPrice leaves
   * estimatedSalesGrossPrice1 unchanged. In the second set the Double is
   * estimatedSalesGrossPriceD, not a field ending in 2.
   */
  private String titleGrossPrice1;
  private Double estimatedSalesGrossPrice;
  private String estimatedSalesGrossPrice1;
  private String titleGrossPrice2;
  private Double estimatedSalesGrossPriceD;
  private String estimatedSalesGrossPrice2;
  /**
   * blocker and portfolio close the field list and the matching steps in isEqual and copy; adding
   * new fields after them keeps all three lists in the same order.
   */
  private Boolean blocker;
  private String portfolio;

  public Integer getClientNo() {
    return clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getItemNo() {
    return itemNo;
  }

  public void setItemNo(Integer itemNo) {
    this.itemNo = itemNo;
  }

  public String getItemShortcut() {
    return itemShortcut;
  }

  public void setItemShortcut(String itemShortcut) {
    this.itemShortcut = itemShortcut;
  }

  public String getItemGroupNm() {
    return itemGroupNm;
  }

  public void setItemGroupNm(String itemGroupNm) {
    this.itemGroupNm = itemGroupNm;
  }

  public String getItemNm() {
    return itemNm;
  }

  public void setItemNm(String itemNm) {
    this.itemNm = itemNm;
  }

  public String getItemGroupSortNm() {
    return itemGroupSortNm;
  }

  public void setItemGroupSortNm(String itemGroupSortNm) {
    this.itemGroupSortNm = itemGroupSortNm;
  }

  public String getItemSortNm() {
    return itemSortNm;
  }

  public void setItemSortNm(String itemSortNm) {
    this.itemSortNm = itemSortNm;
  }

  public Integer getItemOnlineGroupId() {
    return itemOnlineGroupId;
  }

  public void setItemOnlineGroupId(Integer itemOnlineGroupId) {
    this.itemOnlineGroupId = itemOnlineGroupId;
  }

  public String getItemOnlineGroupSort() {
    return itemOnlineGroupSort;
  }

  public void setItemOnlineGroupSort(String itemOnlineGroupSort) {
    this.itemOnlineGroupSort = itemOnlineGroupSort;
  }

  public String getItemOnlineGroupNm() {
    return itemOnlineGroupNm;
  }

  public void setItemOnlineGroupNm(String itemOnlineGroupNm) {
    this.itemOnlineGroupNm = itemOnlineGroupNm;
  }

  public String getItemOnlineSort() {
    return itemOnlineSort;
  }

  public void setItemOnlineSort(String itemOnlineSort) {
    this.itemOnlineSort = itemOnlineSort;
  }

  public String getItemOnlineNm() {
    return itemOnlineNm;
  }

  public void setItemOnlineNm(String itemOnlineNm) {
    this.itemOnlineNm = itemOnlineNm;
  }

  public String getItemOnlineTooltip() {
    return itemOnlineTooltip;
  }

  public void setItemOnlineTooltip(String itemOnlineTooltip) {
    this.itemOnlineTooltip = itemOnlineTooltip;
  }

  public Long getDurationMillis() {
    return durationMillis;
  }

  public void setDurationMillis(Long durationMillis) {
    this.durationMillis = durationMillis;
  }

  public Boolean getItemExclusive() {
    return itemExclusive;
  }

  public void setItemExclusive(Boolean itemExclusive) {
    this.itemExclusive = itemExclusive;
  }

  public Long getRestDurationMillis() {
    return restDurationMillis;
  }

  public void setRestDurationMillis(Long restDurationMillis) {
    this.restDurationMillis = restDurationMillis;
  }

  public Boolean getRestExclusive() {
    return restExclusive;
  }

  public void setRestExclusive(Boolean restExclusive) {
    this.restExclusive = restExclusive;
  }

  public Integer getRestItemNo() {
    return restItemNo;
  }

  public void setRestItemNo(Integer restItemNo) {
    this.restItemNo = restItemNo;
  }

  public Boolean getRestParallel() {
    return restParallel;
  }

  public void setRestParallel(Boolean restParallel) {
    this.restParallel = restParallel;
  }

  public Boolean getRestPreferredParallel() {
    return restPreferredParallel;
  }

  public void setRestPreferredParallel(Boolean restPreferredParallel) {
    this.restPreferredParallel = restPreferredParallel;
  }

  public Boolean getPreserveRestDuration() {
    return preserveRestDuration;
  }

  public void setPreserveRestDuration(Boolean preserveRestDuration) {
    this.preserveRestDuration = preserveRestDuration;
  }

  public Boolean getItemAddon() {
    return itemAddon;
  }

  public void setItemAddon(Boolean itemAddon) {
    this.itemAddon = itemAddon;
  }

  public Boolean getItemOptional() {
    return itemOptional;
  }

  public void setItemOptional(Boolean itemOptional) {
    this.itemOptional = itemOptional;
  }

  public Integer getItemOptionalType() {
    return itemOptionalType;
  }

  public void setItemOptionalType(Integer itemOptionalType) {
    this.itemOptionalType = itemOptionalType;
  }

  public Integer getCustomerGroupNo() {
    return customerGroupNo;
  }

  public void setCustomerGroupNo(Integer customerGroupNo) {
    this.customerGroupNo = customerGroupNo;
  }

  public Integer getItemColor() {
    return itemColor;
  }

  public void setItemColor(Integer itemColor) {
    this.itemColor = itemColor;
  }

  public Integer getItemColorAlpha() {
    return itemColorAlpha;
  }

  public void setItemColorAlpha(Integer itemColorAlpha) {
    this.itemColorAlpha = itemColorAlpha;
  }

  public Integer getItemEmployeeTypeGroupId() {
    return itemEmployeeTypeGroupId;
  }

  public void setItemEmployeeTypeGroupId(Integer itemEmployeeTypeGroupId) {
    this.itemEmployeeTypeGroupId = itemEmployeeTypeGroupId;
  }

  public Integer getEmployeeTypeMin() {
    return employeeTypeMin;
  }

  public void setEmployeeTypeMin(Integer employeeTypeMin) {
    this.employeeTypeMin = employeeTypeMin;
  }

  public Integer getEmployeeTypeMax() {
    return employeeTypeMax;
  }

  public void setEmployeeTypeMax(Integer employeeTypeMax) {
    this.employeeTypeMax = employeeTypeMax;
  }

  public Boolean getItemPersonalizable() {
    return itemPersonalizable;
  }

  public void setItemPersonalizable(Boolean itemPersonalizable) {
    this.itemPersonalizable = itemPersonalizable;
  }

  public String getTitleGrossPrice1() {
    return titleGrossPrice1;
  }

  public void setTitleGrossPrice1(String titleGrossPrice1) {
    this.titleGrossPrice1 = titleGrossPrice1;
  }

  public Double getEstimatedSalesGrossPrice() {
    return estimatedSalesGrossPrice;
  }

  public void setEstimatedSalesGrossPrice(Double estimatedSalesGrossPrice) {
    this.estimatedSalesGrossPrice = estimatedSalesGrossPrice;
  }

  public String getEstimatedSalesGrossPrice1() {
    return estimatedSalesGrossPrice1;
  }

  public void setEstimatedSalesGrossPrice1(String estimatedSalesGrossPrice1) {
    this.estimatedSalesGrossPrice1 = estimatedSalesGrossPrice1;
  }

  public String getTitleGrossPrice2() {
    return titleGrossPrice2;
  }

  public void setTitleGrossPrice2(String titleGrossPrice2) {
    this.titleGrossPrice2 = titleGrossPrice2;
  }

  public Double getEstimatedSalesGrossPriceD() {
    return estimatedSalesGrossPriceD;
  }

  public void setEstimatedSalesGrossPriceD(Double estimatedSalesGrossPriceD) {
    this.estimatedSalesGrossPriceD = estimatedSalesGrossPriceD;
  }

  public String getEstimatedSalesGrossPrice2() {
    return estimatedSalesGrossPrice2;
  }

  public void setEstimatedSalesGrossPrice2(String estimatedSalesGrossPrice2) {
    this.estimatedSalesGrossPrice2 = estimatedSalesGrossPrice2;
  }

  public Boolean getBlocker() {
    return blocker;
  }

  public void setBlocker(Boolean blocker) {
    this.blocker = blocker;
  }

  public String getPortfolio() {
    return portfolio;
  }

  public void setPortfolio(String portfolio) {
    this.portfolio = portfolio;
  }



  /**
   * Public override that returns Object, so callers cast to Item; what is copied, and how deeply,
   * is decided by the inherited clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Compares all 39 fields in declaration order and returns false at the first difference, so two
   * rows with the same key can still differ here. The argument must not be null, because its
   * getters are called without a guard.
   */
  public boolean isEqual(Item that) {
    if (!Utils.equals(this.getClientNo(), that.getClientNo())) {
      return (false);
    }
    if (!Utils.equals(this.getItemNo(), that.getItemNo())) {
      return (false);
    }
    if (!Utils.equals(this.getItemShortcut(), that.getItemShortcut())) {
      return (false);
    }
    if (!Utils.equals(this.getItemGroupNm(), that.getItemGroupNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemNm(), that.getItemNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemGroupSortNm(), that.getItemGroupSortNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemSortNm(), that.getItemSortNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineGroupId(), that.getItemOnlineGroupId())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineGroupSort(), that.getItemOnlineGroupSort())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineGroupNm(), that.getItemOnlineGroupNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineSort(), that.getItemOnlineSort())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineNm(), that.getItemOnlineNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineTooltip(), that.getItemOnlineTooltip())) {
      return (false);
    }
    // Each Boolean flag from here on is compared as a boxed value, so whether null matches false
    // is left to Utils.equals.
    if (!Utils.equals(this.getDurationMillis(), that.getDurationMillis())) {
      return (false);
    }
    if (!Utils.equals(this.getItemExclusive(), that.getItemExclusive())) {
      return (false);
    }
    if (!Utils.equals(this.getRestDurationMillis(), that.getRestDurationMillis())) {
      return (false);
    }
    if (!Utils.equals(this.getRestExclusive(), that.getRestExclusive())) {
      return (false);
    }
    if (!Utils.equals(this.getRestItemNo(), that.getRestItemNo())) {
      return (false);
    }
    if (!Utils.equals(this.getRestParallel(), that.getRestParallel())) {
      return (false);
    }
    if (!Utils.equals(this.getRestPreferredParallel(), that.getRestPreferredParallel())) {
      return (false);
    }
    if (!Utils.equals(this.getPreserveRestDuration(), that.getPreserveRestDuration())) {
      return (false);
    }
    if (!Utils.equals(this.getItemAddon(), that.getItemAddon())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOptional(), that.getItemOptional())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOptionalType(), that.getItemOptionalType())) {
      return (false);
    }
    if (!Utils.equals(this.getCustomerGroupNo(), that.getCustomerGroupNo())) {
      return (false);
    }
    if (!Utils.equals(this.getItemColor(), that.getItemColor())) {
      return (false);
    }
    if (!Utils.equals(this.getItemColorAlpha(), that.getItemColorAlpha())) {
      return (false);
    }
    if (!Utils.equals(this.getItemEmployeeTypeGroupId(), that.getItemEmployeeTypeGroupId())) {
      return (false);
    }
    if (!Utils.equals(this.getEmployeeTypeMin(), that.getEmployeeTypeMin())) {
      return (false);
    }
    if (!Utils.equals(this.getEmployeeTypeMax(), that.getEmployeeTypeMax())) {
      return (false);
    }
    if (!Utils.equals(this.getItemPersonalizable(), that.getItemPersonalizable())) {
      return (false);
    }
    // Price titles, both Double prices and both String prices are compared one by one, so rows
    // whose Double matches but whose String differs are unequal.
    if (!Utils.equals(this.getTitleGrossPrice1(), that.getTitleGrossPrice1())) {
      return (false);
    }
    if (!Utils.equals(this.getEstimatedSalesGrossPrice(), that.getEstimatedSalesGrossPrice())) {
      return (false);
    }
    if (!Utils.equals(this.getEstimatedSalesGrossPrice1(), that.getEstimatedSalesGrossPrice1())) {
      return (false);
    }
    if (!Utils.equals(this.getTitleGrossPrice2(), that.getTitleGrossPrice2())) {
      return (false);
    }
    if (!Utils.equals(this.getEstimatedSalesGrossPriceD(), that.getEstimatedSalesGrossPriceD())) {
      return (false);
    }
    if (!Utils.equals(this.getEstimatedSalesGrossPrice2(), that.getEstimatedSalesGrossPrice2())) {
      return (false);
    }
    if (!Utils.equals(this.getBlocker(), that.getBlocker())) {
      return (false);
    }
    if (!Utils.equals(this.getPortfolio(), that.getPortfolio())) {
      return (false);
    }
    return true;
  }

  /**
   * Uses only its arguments, never the receiver, and writes each of the 39 fields from the second
   * argument into the first through the setters. Values are assigned by reference; Integer, Long,
   * Double, Boolean and String are immutable, so the two rows cannot affect each other through
   * shared values.
   */
  public void copy(Item to, Item from) {
    to.setClientNo(from.getClientNo());
    to.setItemNo(from.getItemNo());
    to.setItemShortcut(from.getItemShortcut());
    to.setItemGroupNm(from.getItemGroupNm());
    to.setItemNm(from.getItemNm());
    to.setItemGroupSortNm(from.getItemGroupSortNm());
    to.setItemSortNm(from.getItemSortNm());
    to.setItemOnlineGroupId(from.getItemOnlineGroupId());
    to.setItemOnlineGroupSort(from.getItemOnlineGroupSort());
    to.setItemOnlineGroupNm(from.getItemOnlineGroupNm());
    to.setItemOnlineSort(from.getItemOnlineSort());
    to.setItemOnlineNm(from.getItemOnlineNm());
    to.setItemOnlineTooltip(from.getItemOnlineTooltip());
    // Timing and rest fields are copied as a group. None of them is recomputed from another, so
    // the copy matches the source even if its values disagree with each other.
    to.setDurationMillis(from.getDurationMillis());
    to.setItemExclusive(from.getItemExclusive());
    to.setRestDurationMillis(from.getRestDurationMillis());
    to.setRestExclusive(from.getRestExclusive());
    to.setRestItemNo(from.getRestItemNo());
    to.setRestParallel(from.getRestParallel());
    to.setRestPreferredParallel(from.getRestPreferredParallel());
    to.setPreserveRestDuration(from.getPreserveRestDuration());
    to.setItemAddon(from.getItemAddon());
    to.setItemOptional(from.getItemOptional());
    to.setItemOptionalType(from.getItemOptionalType());
    to.setCustomerGroupNo(from.getCustomerGroupNo());
    to.setItemColor(from.getItemColor());
    to.setItemColorAlpha(from.getItemColorAlpha());
    to.setItemEmployeeTypeGroupId(from.getItemEmployeeTypeGroupId());
    to.setEmployeeTypeMin(from.getEmployeeTypeMin());
    to.setEmployeeTypeMax(from.getEmployeeTypeMax());
    to.setItemPersonalizable(from.getItemPersonalizable());
    // Both price sets are copied field by field, so any mismatch between a Double and its String
    // carries over from the source as it was.
    to.setTitleGrossPrice1(from.getTitleGrossPrice1());
    to.setEstimatedSalesGrossPrice(from.getEstimatedSalesGrossPrice());
    to.setEstimatedSalesGrossPrice1(from.getEstimatedSalesGrossPrice1());
    to.setTitleGrossPrice2(from.getTitleGrossPrice2());
    to.setEstimatedSalesGrossPriceD(from.getEstimatedSalesGrossPriceD());
    to.setEstimatedSalesGrossPrice2(from.getEstimatedSalesGrossPrice2());
    to.setBlocker(from.getBlocker());
    to.setPortfolio(from.getPortfolio());
  }

  /**
   * Builds the member for clientNo, then a semicolon, then the member for itemNo, each through the
   * inherited getKeyMember. For example, two Items with clientNo 3 and itemNo 17 get the same key
   * whatever their other 37 fields hold, so isEqual is needed to tell them apart.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemNo());
    return key;
  }

}
