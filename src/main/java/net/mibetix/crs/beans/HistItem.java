/*
 * Holds one item history row as a TRow subclass with eight boxed fields, keyed by clientNo and
 * histItemId. isEqual and copy each handle all eight fields in declaration order. getKey joins
 * only the two key members with a semicolon, so the other six fields matter only for equality and
 * copying.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class HistItem extends TRow {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer histItemId;
  private Integer itemNo;
  private String itemNm;
  private String itemShortcut;
  private String itemOnlineNm;
  /**
   * Color and its alpha are kept as two separate Integers. Neither setter checks a range, and
   * changing one leaves the other as it was.
   */
  private Integer itemColor;
  private Integer itemColorAlpha;

  public Integer getClientNo() {
    return clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getHistItemId() {
    return histItemId;
  }

  public void setHistItemId(Integer histItemId) {
    this.histItemId = histItemId;
  }

  public Integer getItemNo() {
    return itemNo;
  }

  public void setItemNo(Integer itemNo) {
    this.itemNo = itemNo;
  }

  public String getItemNm() {
    return itemNm;
  }

  public void setItemNm(String itemNm) {
    this.itemNm = itemNm;
  }

  public String getItemShortcut() {
    return itemShortcut;
  }

  public void setItemShortcut(String itemShortcut) {
    this.itemShortcut = itemShortcut;
  }

  public String getItemOnlineNm() {
    return itemOnlineNm;
  }

  public void setItemOnlineNm(String itemOnlineNm) {
    this.itemOnlineNm = itemOnlineNm;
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

  /**
   * Returns Object, so callers cast the result back to HistItem; how the copy is made is decided
   * by the inherited clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Stops at the first differing field. A null argument raises NullPointerException at the first
   * getter call.
   */
  public boolean isEqual(HistItem that) {
    if (!Utils.equals(this.getClientNo(), that.getClientNo())) {
      return (false);
    }
    if (!Utils.equals(this.getHistItemId(), that.getHistItemId())) {
      return (false);
    }
    if (!Utils.equals(this.getItemNo(), that.getItemNo())) {
      return (false);
    }
    if (!Utils.equals(this.getItemNm(), that.getItemNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemShortcut(), that.getItemShortcut())) {
      return (false);
    }
    if (!Utils.equals(this.getItemOnlineNm(), that.getItemOnlineNm())) {
      return (false);
    }
    if (!Utils.equals(this.getItemColor(), that.getItemColor())) {
      return (false);
    }
    if (!Utils.equals(this.getItemColorAlpha(), that.getItemColorAlpha())) {
      return (false);
    }
    return true;
  }

  /**
   * Touches only its two arguments, copying from the second into the first, and assigns each value
   * by reference; Integer and String are immutable, so the two rows do not affect each other
   * through shared values.
   */
  public void copy(HistItem to, HistItem from) {
    to.setClientNo(from.getClientNo());
    to.setHistItemId(from.getHistItemId());
    to.setItemNo(from.getItemNo());
    to.setItemNm(from.getItemNm());
    to.setItemShortcut(from.getItemShortcut());
    to.setItemOnlineNm(from.getItemOnlineNm());
    to.setItemColor(from.getItemColor());
    to.setItemColorAlpha(from.getItemColorAlpha());
  }

  /**
   * For example, rows with equal clientNo and histItemId but a different itemNm share a key, while
   * isEqual reports them as unequal.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getHistItemId());
    return key;
  }

}
