/*
 * Holds one customer-group row as a TRow: a client number, a group number and a name, each read
 * and written through plain accessors. isEqual compares all three fields, copy moves them from one
 * row to another, and getKey builds an identity string from the client and group numbers only. As
 * a result, two rows that differ only by name share a key but are not equal.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerGroup extends TRow {

  private static final long serialVersionUID = 1L;

  public CustomerGroup() {
  }

  private Integer clientNo;
  private Integer customerGroupNo;
  private String customerGroupNm;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getCustomerGroupNo() {
    return this.customerGroupNo;
  }

  public void setCustomerGroupNo(Integer customerGroupNo) {
    this.customerGroupNo = customerGroupNo;
  }

  public String getCustomerGroupNm() {
    return this.customerGroupNm;
  }

  public void setCustomerGroupNm(String customerGroupNm) {
    this.customerGroupNm = customerGroupNm;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Checks the fields in declaration order and returns false at the first mismatch; a null
   * argument throws NullPointerException at its first getter call.
   */
  public boolean isEqual(CustomerGroup pCustomerGroup) {
    if (!Utils.equals(this.getClientNo(), pCustomerGroup.getClientNo())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerGroupNo(), pCustomerGroup.getCustomerGroupNo())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerGroupNm(), pCustomerGroup.getCustomerGroupNm())) {
      return false;
    }
    return true;
  }

  public void copy(CustomerGroup pTo, CustomerGroup pFrom) {
    pTo.setClientNo(pFrom.getClientNo());
    pTo.setCustomerGroupNo(pFrom.getCustomerGroupNo());
    pTo.setCustomerGroupNm(pFrom.getCustomerGroupNm());
  }

  public String getKey() {
    String key = "";
    key += this.getKeyMember(this.getClientNo());
    key += ";" + this.getKeyMember(this.getCustomerGroupNo());
    return key;
  }

}
