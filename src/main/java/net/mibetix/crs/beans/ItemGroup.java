/*
 * Holds one item group row as a TRow subclass: a client number and group id that form its key,
 * plus a sort name and a display name. isEqual compares every field, copy transfers every field
 * between two rows, and getKey builds a string from the two key fields only.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemGroup extends TRow {
  
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  private Integer itemGroupId;
  private String sortNm;
  private String groupNm;
  
  public ItemGroup() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getItemGroupId() {
    return this.itemGroupId;
  }

  public void setItemGroupId(Integer itemGroupId) {
    this.itemGroupId = itemGroupId;
  }
  
  public String getSortNm() {
    return this.sortNm;
  }

  public void setSortNm(String sortNm) {
    this.sortNm = sortNm;
  }
  
  public String getGroupNm() {
    return this.groupNm;
  }

  public void setGroupNm(String groupNm) {
    this.groupNm = groupNm;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Compares clientNo, itemGroupId, sortNm and groupNm in that order and stops at the first
   * mismatch. A null rec throws NullPointerException.
   */
  public boolean isEqual(ItemGroup rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getItemGroupId(), rec.getItemGroupId()))
      return false;
    if (!Utils.equals(this.getSortNm(), rec.getSortNm()))
      return false;
    if (!Utils.equals(this.getGroupNm(), rec.getGroupNm()))
      return false;
    return true;
  }
  
  /**
   * Writes into to from from without touching this, so the receiver only supplies access to the
   * method.
   */
  public void copy(ItemGroup to, ItemGroup from) {
    to.setClientNo(from.getClientNo());
    to.setItemGroupId(from.getItemGroupId());
    to.setSortNm(from.getSortNm());
    to.setGroupNm(from.getGroupNm());
  }
  
  /**
   * Joins the two key members with a semicolon. Renaming a group changes sortNm or groupNm but not
   * this key.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemGroupId());
    return key;
  }

}
