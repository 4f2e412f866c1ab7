/*
 * Links a client number and customer id to a master code string as a TRow. isEqual and copy cover
 * all three fields, and getKey uses the first two.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerMaster extends TRow
{
  private static final long serialVersionUID = 1L;

  /* member variables */

  private Integer clientNo;
  private Integer customerId;
  private String masterCd;

  /* accessor methods */

  public Integer getClientNo()
  {
    return clientNo;
  }


  public void setClientNo(Integer clientNo)
  {
    this.clientNo = clientNo;
  }


  public Integer getCustomerId()
  {
    return customerId;
  }


  public void setCustomerId(Integer customerId)
  {
    this.customerId = customerId;
  }


  public String getMasterCd()
  {
    return masterCd;
  }


  public void setMasterCd(String masterCd)
  {
    this.masterCd = masterCd;
  }


  public Object clone () throws CloneNotSupportedException
  {
    return super.clone ();
  }


  /**
   * Unlike getKey, this comparison also includes masterCd, so two rows with the same key but
   * different codes count as unequal.
   */
  public boolean isEqual (CustomerMaster other)
  {
    if (! Utils.equals (getClientNo (), other.getClientNo())) return false;
    if (! Utils.equals (getCustomerId (), other.getCustomerId())) return false;
    if (! Utils.equals (getMasterCd (), other.getMasterCd())) return false;
    return true;
  }


  public void copy (CustomerMaster to, CustomerMaster from)
  {
    to.setClientNo (from.getClientNo ());
    to.setCustomerId (from.getCustomerId ());
    to.setMasterCd (from.getMasterCd ());
  }


  /**
   * The key leaves out masterCd, so changing the code keeps the row's identity. For example,
   * client 2 and customer 7 give getKeyMember(2), a semicolon, then getKeyMember(7).
   */
  public String getKey ()
  {
    String s = "";

    s += getKeyMember (getClientNo ());
    s += ";" + getKeyMember (getCustomerId ());
    return s;
  }



}
