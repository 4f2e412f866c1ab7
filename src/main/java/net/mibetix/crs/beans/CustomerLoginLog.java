/*
 * Holds one login-log entry as a TRow: a client number, log id, login name, timestamp and info
 * text. Plain accessors fill and read the entry, isEqual and copy cover all five fields, and
 * getKey identifies the entry by client number and log id.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerLoginLog extends TRow
{
  private static final long serialVersionUID = 1L;

  /* member variables */

  private Integer clientNo;
  private Integer logId;
  private String loginNm;
  private Date logTs;
  private String logInfo;

  /* accessor methods */

  public Integer getClientNo()
  {
    return clientNo;
  }


  public void setClientNo(Integer clientNo)
  {
    this.clientNo = clientNo;
  }


  public Integer getLogId()
  {
    return logId;
  }


  public void setLogId(Integer logId)
  {
    this.logId = logId;
  }


  public String getLoginNm()
  {
    return loginNm;
  }


  public void setLoginNm(String loginNm)
  {
    this.loginNm = loginNm;
  }


  public Date getLogTs()
  {
    return logTs;
  }


  public void setLogTs(Date logTs)
  {
    this.logTs = logTs;
  }


  public String getLogInfo()
  {
    return logInfo;
  }


  public void setLogInfo(String logInfo)
  {
    this.logInfo = logInfo;
  }


  public Object clone () throws CloneNotSupportedException
  {
    return super.clone ();
  }


  /**
   * Checks all five fields in order and stops at the first mismatch; a null other throws a
   * NullPointerException.
   */
  public boolean isEqual (CustomerLoginLog other)
  {
    if (! Utils.equals (getClientNo (), other.getClientNo())) return false;
    if (! Utils.equals (getLogId (), other.getLogId())) return false;
    if (! Utils.equals (getLoginNm (), other.getLoginNm())) return false;
    if (! Utils.equals (getLogTs (), other.getLogTs())) return false;
    if (! Utils.equals (getLogInfo (), other.getLogInfo())) return false;
    return true;
  }


  public void copy (CustomerLoginLog to, CustomerLoginLog from)
  {
    to.setClientNo (from.getClientNo ());
    to.setLogId (from.getLogId ());
    to.setLoginNm (from.getLoginNm ());
    // The timestamp Date is shared by reference between the two entries, not duplicated.
    to.setLogTs (from.getLogTs ());
    to.setLogInfo (from.getLogInfo ());
  }


  /**
   * Entries are keyed by client number and log id, so the login name, time and info never affect
   * the identity.
   */
  public String getKey ()
  {
    String s = "";

    s += getKeyMember (getClientNo ());
    s += ";" + getKeyMember (getLogId ());
    return s;
  }



}
