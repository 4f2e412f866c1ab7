/*
 * Holds one message to a customer as a TRow: a message id, the target customer id, a creation
 * timestamp, subject and body, plus a mail timestamp and a mail result. The accessors only store
 * and return values. isEqual and copy cover all eight fields, and getKey identifies a message by
 * client number and message id.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerMsg extends TRow
{
  private static final long serialVersionUID = 1L;

  /* member variables */

  private Integer clientNo;
  private Integer customerMsgId;
  /**
   * The customer id is not part of the key, so several messages for one customer are told apart by
   * customerMsgId.
   */
  private Integer customerId;
  private Date customerMsgTs;
  private String customerMsgSubject;
  private String customerMsgBody;
  /**
   * The mail timestamp and mail result are separate from the creation timestamp and are set on
   * their own; nothing here fills them automatically.
   */
  private Date customerMsgMailTs;
  private String customerMsgMailResult;

  /* accessor methods */

  public Integer getClientNo()
  {
    return clientNo;
  }


  public void setClientNo(Integer clientNo)
  {
    this.clientNo = clientNo;
  }


  public Integer getCustomerMsgId()
  {
    return customerMsgId;
  }


  public void setCustomerMsgId(Integer customerMsgId)
  {
    this.customerMsgId = customerMsgId;
  }


  public Integer getCustomerId()
  {
    return customerId;
  }


  public void setCustomerId(Integer customerId)
  {
    this.customerId = customerId;
  }


  public Date getCustomerMsgTs()
  {
    return customerMsgTs;
  }


  public void setCustomerMsgTs(Date customerMsgTs)
  {
    this.customerMsgTs = customerMsgTs;
  }


  public String getCustomerMsgSubject()
  {
    return customerMsgSubject;
  }


  public void setCustomerMsgSubject(String customerMsgSubject)
  {
    this.customerMsgSubject = customerMsgSubject;
  }


  public String getCustomerMsgBody()
  {
    return customerMsgBody;
  }


  public void setCustomerMsgBody(String customerMsgBody)
  {
    this.customerMsgBody = customerMsgBody;
  }


  public Date getCustomerMsgMailTs()
  {
    return customerMsgMailTs;
  }


  public void setCustomerMsgMailTs(Date customerMsgMailTs)
  {
    this.customerMsgMailTs = customerMsgMailTs;
  }


  public String getCustomerMsgMailResult()
  {
    return customerMsgMailResult;
  }


  public void setCustomerMsgMailResult(String customerMsgMailResult)
  {
    this.customerMsgMailResult = customerMsgMailResult;
  }


  public Object clone () throws CloneNotSupportedException
  {
    return super.clone ();
  }


  /**
   * Compares all eight fields in declaration order, returns false at the first pair Utils.equals
   * rejects, and throws a NullPointerException when other is null.
   */
  public boolean isEqual (CustomerMsg other)
  {
    if (! Utils.equals (getClientNo (), other.getClientNo())) return false;
    if (! Utils.equals (getCustomerMsgId (), other.getCustomerMsgId())) return false;
    if (! Utils.equals (getCustomerId (), other.getCustomerId())) return false;
    if (! Utils.equals (getCustomerMsgTs (), other.getCustomerMsgTs())) return false;
    if (! Utils.equals (getCustomerMsgSubject (), other.getCustomerMsgSubject())) return false;
    if (! Utils.equals (getCustomerMsgBody (), other.getCustomerMsgBody())) return false;
    // Including the mail fields means that recording a mail time or result alone makes the message
    // differ from an earlier copy.
    if (! Utils.equals (getCustomerMsgMailTs (), other.getCustomerMsgMailTs())) return false;
    if (! Utils.equals (getCustomerMsgMailResult (), other.getCustomerMsgMailResult())) return false;
    return true;
  }


  /**
   * Copies from from into to regardless of the receiver. Both Date fields are copied by reference,
   * so the two messages then share the same timestamp objects.
   */
  public void copy (CustomerMsg to, CustomerMsg from)
  {
    to.setClientNo (from.getClientNo ());
    to.setCustomerMsgId (from.getCustomerMsgId ());
    to.setCustomerId (from.getCustomerId ());
    to.setCustomerMsgTs (from.getCustomerMsgTs ());
    to.setCustomerMsgSubject (from.getCustomerMsgSubject ());
    to.setCustomerMsgBody (from.getCustomerMsgBody ());
    to.setCustomerMsgMailTs (from.getCustomerMsgMailTs ());
    to.setCustomerMsgMailResult (from.getCustomerMsgMailResult ());
  }


  /**
   * Uses only clientNo and customerMsgId, joined by a semicolon. For example, client 1 and message
   * 40 give getKeyMember(1), a semicolon, then getKeyMember(40).
   */
  public String getKey ()
  {
    String s = "";

    s += getKeyMember (getClientNo ());
    s += ";" + getKeyMember (getCustomerMsgId ());
    return s;
  }



}
