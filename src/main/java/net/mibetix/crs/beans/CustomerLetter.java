/*
 * Holds one customer-letter row as a TRow: client, saloon and customer numbers, a letter type, an
 * inactivity timeout in days and a sent timestamp. isEqual compares all six fields, copy transfers
 * them between two rows, and getKey joins the first four with semicolons.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerLetter extends TRow {

  private static final long serialVersionUID = 1L;

  public CustomerLetter() {
  }

  private Integer clientNo;
  private Integer saloonNo;
  private Integer customerId;
  private Integer customerLetterType;
  private Integer inactivityTimeoutDays;
  /**
   * The setter stores this Date and the getter returns the same object, so changing the returned
   * Date changes this row.
   */
  private Date letterSentTs;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getSaloonNo() {
    return this.saloonNo;
  }

  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

  public Integer getCustomerId() {
    return this.customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getCustomerLetterType() {
    return this.customerLetterType;
  }

  public void setCustomerLetterType(Integer customerLetterType) {
    this.customerLetterType = customerLetterType;
  }

  public Integer getInactivityTimeoutDays() {
    return this.inactivityTimeoutDays;
  }

  public void setInactivityTimeoutDays(Integer inactivityTimeoutDays) {
    this.inactivityTimeoutDays = inactivityTimeoutDays;
  }

  public Date getLetterSentTs() {
    return this.letterSentTs;
  }

  public void setLetterSentTs(Date letterSentTs) {
    this.letterSentTs = letterSentTs;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Returns false at the first differing field in declaration order, so letterSentTs is compared
   * last; a null argument throws NullPointerException at the first getter.
   */
  public boolean isEqual(CustomerLetter pCustomerLetter) {
    if (!Utils.equals(this.getClientNo(), pCustomerLetter.getClientNo())) {
      return false;
    }
    if (!Utils.equals(this.getSaloonNo(), pCustomerLetter.getSaloonNo())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerId(), pCustomerLetter.getCustomerId())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerLetterType(), pCustomerLetter.getCustomerLetterType())) {
      return false;
    }
    if (!Utils.equals(this.getInactivityTimeoutDays(), pCustomerLetter.getInactivityTimeoutDays())) {
      return false;
    }
    if (!Utils.equals(this.getLetterSentTs(), pCustomerLetter.getLetterSentTs())) {
      return false;
    }
    return true;
  }

  /**
   * Passes the Date reference rather than a new Date, so afterwards both rows hold one timestamp
   * object and a change made through either shows in both.
   */
  public void copy(CustomerLetter pTo, CustomerLetter pFrom) {
    pTo.setClientNo(pFrom.getClientNo());
    pTo.setSaloonNo(pFrom.getSaloonNo());
    pTo.setCustomerId(pFrom.getCustomerId());
    pTo.setCustomerLetterType(pFrom.getCustomerLetterType());
    pTo.setInactivityTimeoutDays(pFrom.getInactivityTimeoutDays());
    pTo.setLetterSentTs(pFrom.getLetterSentTs());
  }

  /**
   * The timeout and the sent timestamp stay out of the key, so two letters with the same client,
   * saloon, customer and type share a key whenever they were sent, while isEqual still tells them
   * apart.
   */
  public String getKey() {
    String key = "";
    key += this.getKeyMember(this.getClientNo());
    key += ";" + this.getKeyMember(this.getSaloonNo());
    key += ";" + this.getKeyMember(this.getCustomerId());
    key += ";" + this.getKeyMember(this.getCustomerLetterType());
    return key;
  }

}
