/*
 * Holds one customer-item row as a TRow with client, customer and item numbers plus a duration in
 * milliseconds. isEqual compares all four fields, and copy moves them from one row to another.
 * getKey joins the three numbers with semicolons and leaves the duration out, so rows with
 * different durations still share one key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerItem extends TRow {

  private static final long serialVersionUID = 1L;

  public CustomerItem() {
  }

  private Integer clientNo;
  private Integer customerId;
  private Integer itemNo;
  private Long durationMillis;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getCustomerId() {
    return this.customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getItemNo() {
    return this.itemNo;
  }

  public void setItemNo(Integer itemNo) {
    this.itemNo = itemNo;
  }

  public Long getDurationMillis() {
    return this.durationMillis;
  }

  public void setDurationMillis(Long durationMillis) {
    this.durationMillis = durationMillis;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public boolean isEqual(CustomerItem pCustomerItem) {
    if (!Utils.equals(this.getClientNo(), pCustomerItem.getClientNo())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerId(), pCustomerItem.getCustomerId())) {
      return false;
    }
    if (!Utils.equals(this.getItemNo(), pCustomerItem.getItemNo())) {
      return false;
    }
    if (!Utils.equals(this.getDurationMillis(), pCustomerItem.getDurationMillis())) {
      return false;
    }
    return true;
  }

  /**
   * Works only on its two arguments and never reads or writes this row; pTo must not be null, and
   * passing the same row as both arguments leaves it unchanged.
   */
  public void copy(CustomerItem pTo, CustomerItem pFrom) {
    pTo.setClientNo(pFrom.getClientNo());
    pTo.setCustomerId(pFrom.getCustomerId());
    pTo.setItemNo(pFrom.getItemNo());
    pTo.setDurationMillis(pFrom.getDurationMillis());
  }

  /**
   * Each part comes from getKeyMember, so client 1, customer 7 and item 3 give getKeyMember(1) +
   * ";" + getKeyMember(7) + ";" + getKeyMember(3).
   */
  public String getKey() {
    String key = "";
    key += this.getKeyMember(this.getClientNo());
    key += ";" + this.getKeyMember(this.getCustomerId());
    key += ";" + this.getKeyMember(this.getItemNo());
    return key;
  }

}
