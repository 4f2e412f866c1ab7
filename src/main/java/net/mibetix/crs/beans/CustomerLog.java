/*
 * Holds one customer-log entry as a TRow: client number, log id, customer id, a timestamp, and a
 * subject and body text. isEqual compares all six fields, and copy transfers them between two
 * rows. getKey uses only the client number and log id, so the customer, the time and the text
 * never affect the key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerLog extends TRow {

  private static final long serialVersionUID = 1L;

  public CustomerLog() {
  }

  private Integer clientNo;
  private Integer customerLogId;
  private Integer customerId;
  /**
   * Stored by reference: the getter hands out the same Date object, so a caller that changes it
   * changes this row.
   */
  private Date customerLogTs;
  private String customerLogSubject;
  private String customerLogBody;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getCustomerLogId() {
    return this.customerLogId;
  }

  public void setCustomerLogId(Integer customerLogId) {
    this.customerLogId = customerLogId;
  }

  public Integer getCustomerId() {
    return this.customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Date getCustomerLogTs() {
    return this.customerLogTs;
  }

  public void setCustomerLogTs(Date customerLogTs) {
    this.customerLogTs = customerLogTs;
  }

  public String getCustomerLogSubject() {
    return this.customerLogSubject;
  }

  public void setCustomerLogSubject(String customerLogSubject) {
    this.customerLogSubject = customerLogSubject;
  }

  public String getCustomerLogBody() {
    return this.customerLogBody;
  }

  public void setCustomerLogBody(String customerLogBody) {
    this.customerLogBody = customerLogBody;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Compares in declaration order and returns false at the first mismatch, so the body text is
   * compared only when every other field matches.
   */
  public boolean isEqual(CustomerLog pCustomerLog) {
    if (!Utils.equals(this.getClientNo(), pCustomerLog.getClientNo())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerLogId(), pCustomerLog.getCustomerLogId())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerId(), pCustomerLog.getCustomerId())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerLogTs(), pCustomerLog.getCustomerLogTs())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerLogSubject(), pCustomerLog.getCustomerLogSubject())) {
      return false;
    }
    if (!Utils.equals(this.getCustomerLogBody(), pCustomerLog.getCustomerLogBody())) {
      return false;
    }
    return true;
  }

  /**
   * Like the timestamp, the subject and body are passed as references; pFrom and pTo may be any
   * two rows, and this row is not touched unless it is one of them.
   */
  public void copy(CustomerLog pTo, CustomerLog pFrom) {
    pTo.setClientNo(pFrom.getClientNo());
    pTo.setCustomerLogId(pFrom.getCustomerLogId());
    pTo.setCustomerId(pFrom.getCustomerId());
    pTo.setCustomerLogTs(pFrom.getCustomerLogTs());
    pTo.setCustomerLogSubject(pFrom.getCustomerLogSubject());
    pTo.setCustomerLogBody(pFrom.getCustomerLogBody());
  }

  public String getKey() {
    String key = "";
    key += this.getKeyMember(this.getClientNo());
    key += ";" + this.getKeyMember(this.getCustomerLogId());
    return key;
  }

}
