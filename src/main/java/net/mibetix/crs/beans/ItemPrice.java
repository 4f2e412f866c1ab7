/*
 * Holds one item price row as a TRow subclass: a client number, a validity start date and a saloon
 * price id that form its key, the group and item names with their sort names, two titled prices
 * and a currency code. isEqual compares all twelve fields, copy transfers all twelve between rows,
 * and getKey joins the three key fields. No relation between the prices, titles or currency is
 * enforced.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemPrice extends TRow {
  
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  /**
   * Stored and returned as the same Date object the caller passed, so changing that Date
   * afterwards, for example with setTime, changes this row's value and its key.
   */
  private Date validFrom;
  private Integer saloonPriceId;
  private String itemGroupSortNm;
  private String itemGroupNm;
  private String itemSortNm;
  private String itemNm;
  private String itemPriceTitle1;
  /**
   * Paired with itemPriceTitle1 by name only; nothing here links a title to its price or checks
   * the sign or scale of the amount.
   */
  private Double itemPrice;
  private String itemPriceTitle2;
  private Double itemPrice2;
  private String itemCurrencyCd;
  
  public ItemPrice() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Date getValidFrom() {
    return this.validFrom;
  }

  /**
   * Keeps the caller's reference rather than a copy, so two rows given the same Date instance
   * share it.
   */
  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }
  
  public Integer getSaloonPriceId() {
    return this.saloonPriceId;
  }

  public void setSaloonPriceId(Integer saloonPriceId) {
    this.saloonPriceId = saloonPriceId;
  }
  
  public String getItemGroupSortNm() {
    return this.itemGroupSortNm;
  }

  public void setItemGroupSortNm(String itemGroupSortNm) {
    this.itemGroupSortNm = itemGroupSortNm;
  }
  
  public String getItemGroupNm() {
    return this.itemGroupNm;
  }

  public void setItemGroupNm(String itemGroupNm) {
    this.itemGroupNm = itemGroupNm;
  }
  
  public String getItemSortNm() {
    return this.itemSortNm;
  }

  public void setItemSortNm(String itemSortNm) {
    this.itemSortNm = itemSortNm;
  }
  
  public String getItemNm() {
    return this.itemNm;
  }

  public void setItemNm(String itemNm) {
    this.itemNm = itemNm;
  }
  
  public String getItemPriceTitle1() {
    return this.itemPriceTitle1;
  }

  public void setItemPriceTitle1(String itemPriceTitle1) {
    this.itemPriceTitle1 = itemPriceTitle1;
  }
  
  public Double getItemPrice() {
    return this.itemPrice;
  }

  public void setItemPrice(Double itemPrice) {
    this.itemPrice = itemPrice;
  }
  
  public String getItemPriceTitle2() {
    return this.itemPriceTitle2;
  }

  public void setItemPriceTitle2(String itemPriceTitle2) {
    this.itemPriceTitle2 = itemPriceTitle2;
  }
  
  public Double getItemPrice2() {
    return this.itemPrice2;
  }

  public void setItemPrice2(Double itemPrice2) {
    this.itemPrice2 = itemPrice2;
  }
  
  public String getItemCurrencyCd() {
    return this.itemCurrencyCd;
  }

  public void setItemCurrencyCd(String itemCurrencyCd) {
    this.itemCurrencyCd = itemCurrencyCd;
  }
  
  /**
   * Made public so rows can be cloned from outside the hierarchy; the work is done by the
   * superclass clone.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Walks all twelve fields in declaration order and returns false at the first difference, so a
   * row that differs only in itemCurrencyCd runs every earlier check before failing. A null rec
   * throws NullPointerException.
   */
  public boolean isEqual(ItemPrice rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getValidFrom(), rec.getValidFrom()))
      return false;
    if (!Utils.equals(this.getSaloonPriceId(), rec.getSaloonPriceId()))
      return false;
    if (!Utils.equals(this.getItemGroupSortNm(), rec.getItemGroupSortNm()))
      return false;
    if (!Utils.equals(this.getItemGroupNm(), rec.getItemGroupNm()))
      return false;
    if (!Utils.equals(this.getItemSortNm(), rec.getItemSortNm()))
      return false;
    if (!Utils.equals(this.getItemNm(), rec.getItemNm()))
      return false;
    if (!Utils.equals(this.getItemPriceTitle1(), rec.getItemPriceTitle1()))
      return false;
    if (!Utils.equals(this.getItemPrice(), rec.getItemPrice()))
      return false;
    if (!Utils.equals(this.getItemPriceTitle2(), rec.getItemPriceTitle2()))
      return false;
    if (!Utils.equals(this.getItemPrice2(), rec.getItemPrice2()))
      return false;
    if (!Utils.equals(this.getItemCurrencyCd(), rec.getItemCurrencyCd()))
      return false;
    return true;
  }
  
  /**
   * Moves each value across by reference. After copy, to and from hold the same validFrom Date
   * object, so a mutation of that Date through either row is seen by both.
   */
  public void copy(ItemPrice to, ItemPrice from) {
    to.setClientNo(from.getClientNo());
    to.setValidFrom(from.getValidFrom());
    to.setSaloonPriceId(from.getSaloonPriceId());
    to.setItemGroupSortNm(from.getItemGroupSortNm());
    to.setItemGroupNm(from.getItemGroupNm());
    to.setItemSortNm(from.getItemSortNm());
    to.setItemNm(from.getItemNm());
    to.setItemPriceTitle1(from.getItemPriceTitle1());
    to.setItemPrice(from.getItemPrice());
    to.setItemPriceTitle2(from.getItemPriceTitle2());
    to.setItemPrice2(from.getItemPrice2());
    to.setItemCurrencyCd(from.getItemCurrencyCd());
  }
  
  /**
   * Uses clientNo, validFrom and saloonPriceId joined by semicolons. Two rows with equal values
   * for these three but different itemNm or prices get the same key, though isEqual returns false
   * at the first of those differing fields.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getValidFrom());
    key += ";" + getKeyMember(this.getSaloonPriceId());
    return key;
  }

}
