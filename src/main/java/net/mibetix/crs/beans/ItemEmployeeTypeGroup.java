/*
 * Holds one item employee type group row as a TRow subclass: a client number and group id that
 * form its key, a name, a minimum and maximum, and two Boolean flags. Callers fill it through the
 * setters. isEqual compares two rows field by field, copy moves every field from one row into
 * another, and getKey joins the two key fields into one string. No method checks or relates the
 * values, so nulls, or a minimum above the maximum, are stored as given.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemEmployeeTypeGroup extends TRow {
  
  /**
   * Fixed version for Java serialization; changing it makes rows serialized under the old value
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  private Integer itemEmployeeTypeGroupId;
  private String employeeTypeGroupNm;
  private Integer employeeTypeMin;
  private Integer employeeTypeMax;
  private Boolean employeeConstancy;
  private Boolean itemsPersonalizable;
  
  public ItemEmployeeTypeGroup() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getItemEmployeeTypeGroupId() {
    return this.itemEmployeeTypeGroupId;
  }

  public void setItemEmployeeTypeGroupId(Integer itemEmployeeTypeGroupId) {
    this.itemEmployeeTypeGroupId = itemEmployeeTypeGroupId;
  }
  
  public String getEmployeeTypeGroupNm() {
    return this.employeeTypeGroupNm;
  }

  public void setEmployeeTypeGroupNm(String employeeTypeGroupNm) {
    this.employeeTypeGroupNm = employeeTypeGroupNm;
  }
  
  public Integer getEmployeeTypeMin() {
    return this.employeeTypeMin;
  }

  public void setEmployeeTypeMin(Integer employeeTypeMin) {
    this.employeeTypeMin = employeeTypeMin;
  }
  
  public Integer getEmployeeTypeMax() {
    return this.employeeTypeMax;
  }

  public void setEmployeeTypeMax(Integer employeeTypeMax) {
    this.employeeTypeMax = employeeTypeMax;
  }
  
  public Boolean getEmployeeConstancy() {
    return this.employeeConstancy;
  }

  public void setEmployeeConstancy(Boolean employeeConstancy) {
    this.employeeConstancy = employeeConstancy;
  }
  
  public Boolean getItemsPersonalizable() {
    return this.itemsPersonalizable;
  }

  public void setItemsPersonalizable(Boolean itemsPersonalizable) {
    this.itemsPersonalizable = itemsPersonalizable;
  }
  
  /**
   * Overridden with public access so code outside the class hierarchy can call it; the copy itself
   * is made by the superclass clone.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Checks the seven fields in declaration order and returns false at the first difference, so
   * later getters are not reached. A null rec throws NullPointerException at the first check.
   */
  public boolean isEqual(ItemEmployeeTypeGroup rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getItemEmployeeTypeGroupId(), rec.getItemEmployeeTypeGroupId()))
      return false;
    if (!Utils.equals(this.getEmployeeTypeGroupNm(), rec.getEmployeeTypeGroupNm()))
      return false;
    if (!Utils.equals(this.getEmployeeTypeMin(), rec.getEmployeeTypeMin()))
      return false;
    if (!Utils.equals(this.getEmployeeTypeMax(), rec.getEmployeeTypeMax()))
      return false;
    if (!Utils.equals(this.getEmployeeConstancy(), rec.getEmployeeConstancy()))
      return false;
    if (!Utils.equals(this.getItemsPersonalizable(), rec.getItemsPersonalizable()))
      return false;
    return true;
  }
  
  /**
   * Uses neither this nor its own fields: it reads each getter of from and writes the matching
   * setter of to. So any instance, even an unrelated one, can serve as the receiver.
   */
  public void copy(ItemEmployeeTypeGroup to, ItemEmployeeTypeGroup from) {
    to.setClientNo(from.getClientNo());
    to.setItemEmployeeTypeGroupId(from.getItemEmployeeTypeGroupId());
    to.setEmployeeTypeGroupNm(from.getEmployeeTypeGroupNm());
    to.setEmployeeTypeMin(from.getEmployeeTypeMin());
    to.setEmployeeTypeMax(from.getEmployeeTypeMax());
    to.setEmployeeConstancy(from.getEmployeeConstancy());
    to.setItemsPersonalizable(from.getItemsPersonalizable());
  }
  
  /**
   * Built only from clientNo and itemEmployeeTypeGroupId with a semicolon between them. Two rows
   * with the same pair but different names or limits share one key, while isEqual reports them as
   * different.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemEmployeeTypeGroupId());
    return key;
  }

}
