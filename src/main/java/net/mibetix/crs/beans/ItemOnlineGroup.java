/*
 * Holds one item online group row as a TRow subclass: a client number and group id that form its
 * key, plus a sort name, group name and description. Callers set fields individually. isEqual
 * compares all five, copy transfers all five from one row to another, and getKey concatenates the
 * two key fields.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemOnlineGroup extends TRow {
  
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  private Integer itemOnlineGroupId;
  private String sortNm;
  private String groupNm;
  private String groupDesc;
  
  public ItemOnlineGroup() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getItemOnlineGroupId() {
    return this.itemOnlineGroupId;
  }

  public void setItemOnlineGroupId(Integer itemOnlineGroupId) {
    this.itemOnlineGroupId = itemOnlineGroupId;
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
  
  public String getGroupDesc() {
    return this.groupDesc;
  }

  public void setGroupDesc(String groupDesc) {
    this.groupDesc = groupDesc;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * All five fields must match, checked in declaration order with an early false on the first
   * difference. Passing null for rec throws NullPointerException at the first getter call.
   */
  public boolean isEqual(ItemOnlineGroup rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getItemOnlineGroupId(), rec.getItemOnlineGroupId()))
      return false;
    if (!Utils.equals(this.getSortNm(), rec.getSortNm()))
      return false;
    if (!Utils.equals(this.getGroupNm(), rec.getGroupNm()))
      return false;
    if (!Utils.equals(this.getGroupDesc(), rec.getGroupDesc()))
      return false;
    return true;
  }
  
  /**
   * Static in effect: it reads from and writes to, and the receiving instance plays no part. A
   * later change made to from is not reflected in to.
   */
  public void copy(ItemOnlineGroup to, ItemOnlineGroup from) {
    to.setClientNo(from.getClientNo());
    to.setItemOnlineGroupId(from.getItemOnlineGroupId());
    to.setSortNm(from.getSortNm());
    to.setGroupNm(from.getGroupNm());
    to.setGroupDesc(from.getGroupDesc());
  }
  
  /**
   * Only clientNo and itemOnlineGroupId form the key. Rows differing just in groupDesc share a key
   * but fail isEqual.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemOnlineGroupId());
    return key;
  }

}
