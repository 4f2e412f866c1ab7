/*
 * Holds one customer's login record as a TRow: the login name and account-lock value, the password
 * in two forms, the customer's contact and address data, and the first client, saloon, company,
 * department, reservation and order-time values. Every field is filled and read through plain
 * setters and getters. isEqual compares all thirty-eight fields, and copy transfers the same
 * fields between two instances. getKey builds the row's identity from the client number and login
 * name alone.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class CustomerLogin extends TRow
{
  /**
   * The serialization version stays fixed at 1, so Java treats serialized forms as compatible even
   * after fields are added or removed; change it when a field change must break old serialized
   * data.
   */
  private static final long serialVersionUID = 1L;

  /* member variables */

  private Integer clientNo;
  /**
   * Together with clientNo, this name forms the row key returned by getKey, so changing either one
   * changes the row's identity.
   */
  private String loginNm;
  /**
   * Kept as an Integer rather than a Boolean; this class never interprets the value, and it stays
   * null until set.
   */
  private Integer accountLocked;
  private Integer customerId;
  /**
   * The plain and the MD5-named password fields are stored, compared and copied independently;
   * setting one never updates the other.
   */
  private String  loginPwd;
  private String  loginPwdMd5;
  private String customerSalutation;
  private Integer customerSalutationNo;
  private String customerTitle;
  private String customerLastNm;
  private String customerFirstNm;
  private String customerStreet;
  private String customerCountryCdm;
  private String customerPostalCd;
  private String customerCity;
  private String customerCityDistrict;
  private String customerState;
  private String customerCounty;
  /**
   * Each of the four phone strings has a matching Use integer; nothing in this class ties a phone
   * to its Use value, so callers must set both.
   */
  private String customerPhone1;
  private Integer customerPhone1Use;
  private String customerPhone2;
  private Integer customerPhone2Use;
  private String customerPhone3;
  private Integer customerPhone3Use;
  private String customerPhone4;
  private Integer customerPhone4Use;
  /**
   * The email has its own Use integer, handled the same way as the phone pairs.
   */
  private String customerEmail;
  private Integer customerEmailUse;
  private Integer customerGroupNo;
  /**
   * Spelled out as java.util.Date, this is the same type as the imported Date used for
   * firstOrderTs.
   */
  private java.util.Date customerBirthdate; 
  /**
   * Boolean wrappers give three states, null, true and false, and like every field here they start
   * as null until a setter runs.
   */
  private Boolean customerNew;
  private Boolean icustomerUpdateRequired;
  /**
   * Each of the first-named fields is set separately; nothing here derives one from another or
   * from the current customer fields.
   */
  private Integer firstClientNo;
  private Integer firstSaloonNo;
  private Integer firstCompanyNo;
  private Integer firstDepartmentNo;
  private String firstReservation;
  private Date firstOrderTs;

  /* accessor methods */

  public Integer getClientNo()
  {
    return clientNo;
  }


  public void setClientNo(Integer clientNo)
  {
    this.clientNo = clientNo;
  }


  public String getLoginNm()
  {
    return loginNm;
  }


  public void setLoginNm(String loginNm)
  {
    this.loginNm = loginNm;
  }


  public Integer getAccountLocked()
  {
    return accountLocked;
  }


  public void setAccountLocked(Integer accountLocked)
  {
    this.accountLocked = accountLocked;
  }


  public Integer getCustomerId()
  {
    return customerId;
  }


  public void setCustomerId(Integer customerId)
  {
    this.customerId = customerId;
  }


  public String getLoginPwd()
  {
    return loginPwd;
  }


  public void setLoginPwd(String loginPwd)
  {
    this.loginPwd = loginPwd;
  }


  public String getLoginPwdMd5()
  {
    return loginPwdMd5;
  }


  public void setLoginPwdMd5(String loginPwdMd5)
  {
    this.loginPwdMd5 = loginPwdMd5;
  }


  public String getCustomerSalutation()
  {
    return customerSalutation;
  }


  public void setCustomerSalutation(String customerSalutation)
  {
    this.customerSalutation = customerSalutation;
  }


  public Integer getCustomerSalutationNo()
  {
    return customerSalutationNo;
  }


  public void setCustomerSalutationNo(Integer customerSalutationNo)
  {
    this.customerSalutationNo = customerSalutationNo;
  }


  public String getCustomerTitle()
  {
    return customerTitle;
  }


  public void setCustomerTitle(String customerTitle)
  {
    this.customerTitle = customerTitle;
  }


  public String getCustomerLastNm()
  {
    return customerLastNm;
  }


  public void setCustomerLastNm(String customerLastNm)
  {
    this.customerLastNm = customerLastNm;
  }


  public String getCustomerFirstNm()
  {
    return customerFirstNm;
  }


  public void setCustomerFirstNm(String customerFirstNm)
  {
    this.customerFirstNm = customerFirstNm;
  }


  public String getCustomerStreet()
  {
    return customerStreet;
  }


  public void setCustomerStreet(String customerStreet)
  {
    this.customerStreet = customerStreet;
  }


  public String getCustomerCountryCdm()
  {
    return customerCountryCdm;
  }


  public void setCustomerCountryCdm(String customerCountryCdm)
  {
    this.customerCountryCdm = customerCountryCdm;
  }


  public String getCustomerPostalCd()
  {
    return customerPostalCd;
  }


  public void setCustomerPostalCd(String customerPostalCd)
  {
    this.customerPostalCd = customerPostalCd;
  }


  public String getCustomerCity()
  {
    return customerCity;
  }


  public void setCustomerCity(String customerCity)
  {
    this.customerCity = customerCity;
  }


  public String getCustomerCityDistrict()
  {
    return customerCityDistrict;
  }


  public void setCustomerCityDistrict(String customerCityDistrict)
  {
    this.customerCityDistrict = customerCityDistrict;
  }


  public String getCustomerState()
  {
    return customerState;
  }


  public void setCustomerState(String customerState)
  {
    this.customerState = customerState;
  }


  public String getCustomerCounty()
  {
    return customerCounty;
  }


  public void setCustomerCounty(String customerCounty)
  {
    this.customerCounty = customerCounty;
  }


  public String getCustomerPhone1()
  {
    return customerPhone1;
  }


  public void setCustomerPhone1(String customerPhone1)
  {
    this.customerPhone1 = customerPhone1;
  }


  public Integer getCustomerPhone1Use()
  {
    return customerPhone1Use;
  }


  public void setCustomerPhone1Use(Integer customerPhone1Use)
  {
    this.customerPhone1Use = customerPhone1Use;
  }


  public String getCustomerPhone2()
  {
    return customerPhone2;
  }


  public void setCustomerPhone2(String customerPhone2)
  {
    this.customerPhone2 = customerPhone2;
  }


  public Integer getCustomerPhone2Use()
  {
    return customerPhone2Use;
  }


  public void setCustomerPhone2Use(Integer customerPhone2Use)
  {
    this.customerPhone2Use = customerPhone2Use;
  }


  public String getCustomerPhone3()
  {
    return customerPhone3;
  }


  public void setCustomerPhone3(String customerPhone3)
  {
    this.customerPhone3 = customerPhone3;
  }


  public Integer getCustomerPhone3Use()
  {
    return customerPhone3Use;
  }


  public void setCustomerPhone3Use(Integer customerPhone3Use)
  {
    this.customerPhone3Use = customerPhone3Use;
  }


  public String getCustomerPhone4()
  {
    return customerPhone4;
  }


  public void setCustomerPhone4(String customerPhone4)
  {
    this.customerPhone4 = customerPhone4;
  }


  public Integer getCustomerPhone4Use()
  {
    return customerPhone4Use;
  }


  public void setCustomerPhone4Use(Integer customerPhone4Use)
  {
    this.customerPhone4Use = customerPhone4Use;
  }


  public String getCustomerEmail()
  {
    return customerEmail;
  }


  public void setCustomerEmail(String customerEmail)
  {
    this.customerEmail = customerEmail;
  }


  public Integer getCustomerEmailUse()
  {
    return customerEmailUse;
  }


  public void setCustomerEmailUse(Integer customerEmailUse)
  {
    this.customerEmailUse = customerEmailUse;
  }


  public Integer getCustomerGroupNo()
  {
    return customerGroupNo;
  }


  public void setCustomerGroupNo(Integer customerGroupNo)
  {
    this.customerGroupNo = customerGroupNo;
  }


  public java.util.Date getCustomerBirthdate()
  {
    // Returns the stored Date instance itself, so a caller that mutates it changes this row's
    // birthdate as well.
    return customerBirthdate;
  }


  public void setCustomerBirthdate(java.util.Date customerBirthdate)
  {
    this.customerBirthdate = customerBirthdate;
  }


  public Boolean getCustomerNew()
  {
    return customerNew;
  }


  public void setCustomerNew(Boolean customerNew)
  {
    this.customerNew = customerNew;
  }


  public Boolean getIcustomerUpdateRequired()
  {
    return icustomerUpdateRequired;
  }


  public void setIcustomerUpdateRequired(Boolean icustomerUpdateRequired)
  {
    this.icustomerUpdateRequired = icustomerUpdateRequired;
  }


  public Integer getFirstClientNo()
  {
    return firstClientNo;
  }


  public void setFirstClientNo(Integer firstClientNo)
  {
    this.firstClientNo = firstClientNo;
  }


  public Integer getFirstSaloonNo()
  {
    return firstSaloonNo;
  }


  public void setFirstSaloonNo(Integer firstSaloonNo)
  {
    this.firstSaloonNo = firstSaloonNo;
  }


  public Integer getFirstCompanyNo()
  {
    return firstCompanyNo;
  }


  public void setFirstCompanyNo(Integer firstCompanyNo)
  {
    this.firstCompanyNo = firstCompanyNo;
  }


  public Integer getFirstDepartmentNo()
  {
    return firstDepartmentNo;
  }


  public void setFirstDepartmentNo(Integer firstDepartmentNo)
  {
    this.firstDepartmentNo = firstDepartmentNo;
  }


  public String getFirstReservation()
  {
    return firstReservation;
  }


  public void setFirstReservation(String firstReservation)
  {
    this.firstReservation = firstReservation;
  }


  public Date getFirstOrderTs()
  {
    return firstOrderTs;
  }


  public void setFirstOrderTs(Date firstOrderTs)
  {
    this.firstOrderTs = firstOrderTs;
  }


  /**
   * Returns the superclass clone typed as Object, so callers must cast it back to CustomerLogin;
   * how deeply fields are duplicated depends on that superclass.
   */
  public Object clone () throws CloneNotSupportedException
  {
    return super.clone ();
  }


  /**
   * Compares every data field, not just the key fields, so two rows with the same getKey result
   * can still be unequal. Passing a null other throws a NullPointerException at the first getter
   * call.
   */
  public boolean isEqual (CustomerLogin other)
  {
    // The checks run in declaration order and return false at the first field pair that
    // Utils.equals rejects, so the fields after it are never read.
    if (! Utils.equals (getClientNo (), other.getClientNo())) return false;
    if (! Utils.equals (getLoginNm (), other.getLoginNm())) return false;
    if (! Utils.equals (getAccountLocked (), other.getAccountLocked())) return false;
    if (! Utils.equals (getCustomerId (), other.getCustomerId())) return false;
    // Both password forms take part in the comparison, so a row that differs only in a password
    // counts as changed.
    if (! Utils.equals (getLoginPwd (), other.getLoginPwd())) return false;
    if (! Utils.equals (getLoginPwdMd5 (), other.getLoginPwdMd5())) return false;
    if (! Utils.equals (getCustomerSalutation (), other.getCustomerSalutation())) return false;
    if (! Utils.equals (getCustomerSalutationNo (), other.getCustomerSalutationNo())) return false;
    if (! Utils.equals (getCustomerTitle (), other.getCustomerTitle())) return false;
    if (! Utils.equals (getCustomerLastNm (), other.getCustomerLastNm())) return false;
    if (! Utils.equals (getCustomerFirstNm (), other.getCustomerFirstNm())) return false;
    if (! Utils.equals (getCustomerStreet (), other.getCustomerStreet())) return false;
    if (! Utils.equals (getCustomerCountryCdm (), other.getCustomerCountryCdm())) return false;
    if (! Utils.equals (getCustomerPostalCd (), other.getCustomerPostalCd())) return false;
    if (! Utils.equals (getCustomerCity (), other.getCustomerCity())) return false;
    if (! Utils.equals (getCustomerCityDistrict (), other.getCustomerCityDistrict())) return false;
    if (! Utils.equals (getCustomerState (), other.getCustomerState())) return false;
    if (! Utils.equals (getCustomerCounty (), other.getCustomerCounty())) return false;
    if (! Utils.equals (getCustomerPhone1 (), other.getCustomerPhone1())) return false;
    if (! Utils.equals (getCustomerPhone1Use (), other.getCustomerPhone1Use())) return false;
    if (! Utils.equals (getCustomerPhone2 (), other.getCustomerPhone2())) return false;
    if (! Utils.equals (getCustomerPhone2Use (), other.getCustomerPhone2Use())) return false;
    if (! Utils.equals (getCustomerPhone3 (), other.getCustomerPhone3())) return false;
    if (! Utils.equals (getCustomerPhone3Use (), other.getCustomerPhone3Use())) return false;
    if (! Utils.equals (getCustomerPhone4 (), other.getCustomerPhone4())) return false;
    if (! Utils.equals (getCustomerPhone4Use (), other.getCustomerPhone4Use())) return false;
    if (! Utils.equals (getCustomerEmail (), other.getCustomerEmail())) return false;
    if (! Utils.equals (getCustomerEmailUse (), other.getCustomerEmailUse())) return false;
    if (! Utils.equals (getCustomerGroupNo (), other.getCustomerGroupNo())) return false;
    if (! Utils.equals (getCustomerBirthdate (), other.getCustomerBirthdate())) return false;
    if (! Utils.equals (getCustomerNew (), other.getCustomerNew())) return false;
    if (! Utils.equals (getIcustomerUpdateRequired (), other.getIcustomerUpdateRequired())) return false;
    if (! Utils.equals (getFirstClientNo (), other.getFirstClientNo())) return false;
    if (! Utils.equals (getFirstSaloonNo (), other.getFirstSaloonNo())) return false;
    if (! Utils.equals (getFirstCompanyNo (), other.getFirstCompanyNo())) return false;
    if (! Utils.equals (getFirstDepartmentNo (), other.getFirstDepartmentNo())) return false;
    if (! Utils.equals (getFirstReservation (), other.getFirstReservation())) return false;
    if (! Utils.equals (getFirstOrderTs (), other.getFirstOrderTs())) return false;
    // Reached only when all thirty-eight field pairs passed.
    return true;
  }


  /**
   * Ignores the instance it is called on and copies field by field from from into to, so any
   * CustomerLogin can serve as the receiver. With to and from the same object, each field is
   * reassigned to itself.
   */
  public void copy (CustomerLogin to, CustomerLogin from)
  {
    // The key fields clientNo and loginNm are copied first, so after the call to.getKey() matches
    // from.getKey().
    to.setClientNo (from.getClientNo ());
    to.setLoginNm (from.getLoginNm ());
    to.setAccountLocked (from.getAccountLocked ());
    to.setCustomerId (from.getCustomerId ());
    to.setLoginPwd (from.getLoginPwd ());
    to.setLoginPwdMd5 (from.getLoginPwdMd5 ());
    to.setCustomerSalutation (from.getCustomerSalutation ());
    to.setCustomerSalutationNo (from.getCustomerSalutationNo ());
    to.setCustomerTitle (from.getCustomerTitle ());
    to.setCustomerLastNm (from.getCustomerLastNm ());
    to.setCustomerFirstNm (from.getCustomerFirstNm ());
    to.setCustomerStreet (from.getCustomerStreet ());
    to.setCustomerCountryCdm (from.getCustomerCountryCdm ());
    to.setCustomerPostalCd (from.getCustomerPostalCd ());
    to.setCustomerCity (from.getCustomerCity ());
    to.setCustomerCityDistrict (from.getCustomerCityDistrict ());
    to.setCustomerState (from.getCustomerState ());
    to.setCustomerCounty (from.getCustomerCounty ());
    to.setCustomerPhone1 (from.getCustomerPhone1 ());
    to.setCustomerPhone1Use (from.getCustomerPhone1Use ());
    to.setCustomerPhone2 (from.getCustomerPhone2 ());
    to.setCustomerPhone2Use (from.getCustomerPhone2Use ());
    to.setCustomerPhone3 (from.getCustomerPhone3 ());
    to.setCustomerPhone3Use (from.getCustomerPhone3Use ());
    to.setCustomerPhone4 (from.getCustomerPhone4 ());
    to.setCustomerPhone4Use (from.getCustomerPhone4Use ());
    to.setCustomerEmail (from.getCustomerEmail ());
    to.setCustomerEmailUse (from.getCustomerEmailUse ());
    to.setCustomerGroupNo (from.getCustomerGroupNo ());
    // The setter stores the reference the getter returns, so after the copy both rows share the
    // same Date objects for birthdate and firstOrderTs.
    to.setCustomerBirthdate (from.getCustomerBirthdate ());
    to.setCustomerNew (from.getCustomerNew ());
    to.setIcustomerUpdateRequired (from.getIcustomerUpdateRequired ());
    to.setFirstClientNo (from.getFirstClientNo ());
    to.setFirstSaloonNo (from.getFirstSaloonNo ());
    to.setFirstCompanyNo (from.getFirstCompanyNo ());
    to.setFirstDepartmentNo (from.getFirstDepartmentNo ());
    to.setFirstReservation (from.getFirstReservation ());
    // Fields are copied by reference, so mutable values end up shared between the two rows rather
    // than duplicated.
    to.setFirstOrderTs (from.getFirstOrderTs ());
  }


  /**
   * Builds the row's identity from clientNo and loginNm only. For example, client number 3 and
   * login name anna give getKeyMember(3), then a semicolon, then getKeyMember("anna").
   */
  public String getKey ()
  {
    String s = "";

    // The client number comes first, with no leading separator.
    s += getKeyMember (getClientNo ());
    // The semicolon separates the two key parts, so the key always holds exactly one semicolon
    // added here, plus any that getKeyMember itself returns.
    s += ";" + getKeyMember (getLoginNm ());
    return s;
  }



}
