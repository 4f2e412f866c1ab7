/*
 * Carries one employee history row as a TRow subclass, with five boxed fields set and read through
 * accessors. isEqual compares the fields one by one, copy moves them between two instances, and
 * getKey builds a key from clientNo and histEmployeeId only. Any field added here also needs a
 * line in isEqual and in copy, or both of them will skip it.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class HistEmployee extends TRow {

  private static final long serialVersionUID = 1L;
  /**
   * clientNo and histEmployeeId are the only fields that reach getKey; employeeId, employeeNo and
   * employeeNm are carried data and do not change the key.
   */
  private Integer clientNo;
  private Integer histEmployeeId;
  private Integer employeeId;
  private Integer employeeNo;
  private String employeeNm;

  public Integer getClientNo() {
    return clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getHistEmployeeId() {
    return histEmployeeId;
  }

  public void setHistEmployeeId(Integer histEmployeeId) {
    this.histEmployeeId = histEmployeeId;
  }

  public Integer getEmployeeId() {
    return employeeId;
  }

  public void setEmployeeId(Integer employeeId) {
    this.employeeId = employeeId;
  }

  public Integer getEmployeeNo() {
    return employeeNo;
  }

  public void setEmployeeNo(Integer employeeNo) {
    this.employeeNo = employeeNo;
  }

  public String getEmployeeNm() {
    return employeeNm;
  }

  public void setEmployeeNm(String employeeNm) {
    this.employeeNm = employeeNm;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Checks the fields in declaration order and returns false at the first mismatch. The argument
   * must not be null, because its getters are called without a guard.
   */
  public boolean isEqual(HistEmployee that) {
    if (!Utils.equals(this.getClientNo(), that.getClientNo())) {
      return (false);
    }
    if (!Utils.equals(this.getHistEmployeeId(), that.getHistEmployeeId())) {
      return (false);
    }
    if (!Utils.equals(this.getEmployeeId(), that.getEmployeeId())) {
      return (false);
    }
    if (!Utils.equals(this.getEmployeeNo(), that.getEmployeeNo())) {
      return (false);
    }
    if (!Utils.equals(this.getEmployeeNm(), that.getEmployeeNm())) {
      return (false);
    }
    return true;
  }

  /**
   * Does not use the receiver: values flow from the second argument into the first, so swapping
   * the arguments overwrites the source row instead.
   */
  public void copy(HistEmployee to, HistEmployee from) {
    to.setClientNo(from.getClientNo());
    to.setHistEmployeeId(from.getHistEmployeeId());
    to.setEmployeeId(from.getEmployeeId());
    to.setEmployeeNo(from.getEmployeeNo());
    to.setEmployeeNm(from.getEmployeeNm());
  }

  /**
   * Two rows that differ only in employeeNo or employeeNm get the same key, yet isEqual reports
   * them as unequal.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getHistEmployeeId());
    return key;
  }

}
