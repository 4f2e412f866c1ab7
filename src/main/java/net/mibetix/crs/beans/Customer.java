/*
 * Holds one customer record as a TRow subclass: nullable boxed fields for identity, name, address,
 * phones, email, consent and reminder flags, a second group of i-prefixed fields, and update
 * metadata, each exposed through a plain getter and setter that store and return the reference as
 * given. Integer constants give the codes for origin, the call, SMS and email permissions, and the
 * order notification settings, but no setter checks values against them. isEqual compares all
 * sixty-two declared fields pairwise in declaration order through Utils.equals and stops at the
 * first difference. copy moves the same fields, in the same order, from one instance into another
 * through the setters. getKey builds an identifying string from only clientNo and customerId, with
 * getKeyMember from the superclass formatting each part.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;

/**
 * Extends TRow, which supplies the superclass clone used below and getKeyMember used by getKey;
 * inherited state is not compared by isEqual or transferred by copy, since both touch only the
 * fields declared here.
 */
public class Customer extends TRow {

  /**
   * If instances go through Java serialization, keeping this value fixed lets previously
   * serialized forms still be read back; changing it makes the runtime reject them with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Origin codes 0, 1 and 2; setCustomerOrigin stores any Integer, including null or values
   * outside this set, without checking, so callers must keep to these codes themselves.
   */
  public static final int ORIGIN_INPUT = 0;
  public static final int ORIGIN_ONLINE = 1;
  public static final int ORIGIN_EXCHANGE = 2;

  /**
   * The call, SMS and email permission constants reuse the same two values, 1 and 2, so a bare
   * value such as 2 matches ALLOW_SALES_CALL, ALLOW_SALES_SMS and ALLOW_SALES_EMAIL alike; the
   * meaning comes from where the value is used, not from the number.
   */
  public static final int ALLOW_CONFIRMATION_CALL = 1;
  public static final int ALLOW_SALES_CALL = 2;

  /**
   * Same values as the call constants above; the distinct names exist only so code reads by
   * channel.
   */
  public static final int ALLOW_CONFIRMATION_SMS = 1;
  public static final int ALLOW_SALES_SMS = 2;

  /**
   * Third pair with the values 1 and 2; comparing against the wrong channel's constant still
   * compiles and still matches, because the numbers are identical.
   */
  public static final int ALLOW_CONFIRMATION_EMAIL = 1;
  public static final int ALLOW_SALES_EMAIL = 2;

  /**
   * For no order notification
   */
  public static final int ORDER_NOTIFICATION_DISABLED = 0;

  /**
   * Week-related numbers for order notification.
   */
  public static final int ORDER_NOTIFICATION_WEEKS_1 = 1;
  /**
   * The week constants run consecutively from 1 to 15 with each value equal to its suffix, so
   * WEEKS_4 is 4 and arithmetic on the stored number gives the week count directly; anything above
   * 15 or below 0 has no constant here but is still accepted by setOrderNotificationAccepted.
   */
  public static final int ORDER_NOTIFICATION_WEEKS_2 = 2;
  public static final int ORDER_NOTIFICATION_WEEKS_3 = 3;
  public static final int ORDER_NOTIFICATION_WEEKS_4 = 4;
  public static final int ORDER_NOTIFICATION_WEEKS_5 = 5;
  public static final int ORDER_NOTIFICATION_WEEKS_6 = 6;
  public static final int ORDER_NOTIFICATION_WEEKS_7 = 7;
  public static final int ORDER_NOTIFICATION_WEEKS_8 = 8;
  public static final int ORDER_NOTIFICATION_WEEKS_9 = 9;
  public static final int ORDER_NOTIFICATION_WEEKS_10 = 10;
  public static final int ORDER_NOTIFICATION_WEEKS_11 = 11;
  public static final int ORDER_NOTIFICATION_WEEKS_12 = 12;
  public static final int ORDER_NOTIFICATION_WEEKS_13 = 13;
  public static final int ORDER_NOTIFICATION_WEEKS_14 = 14;
  public static final int ORDER_NOTIFICATION_WEEKS_15 = 15;

  /**
   * All fields use boxed types, so a fresh instance holds null everywhere rather than 0 or false;
   * callers that unbox, for example using getCustomerNewsletter() directly in an if, get a
   * NullPointerException when the field was never set.
   */
  private Integer clientNo;
  private Integer customerId;
  private Integer customerOrigin;
  private Integer customerNo;
  private String customerSalutation;
  private Integer customerSalutationNo;
  private String customerTitle;
  private String customerLastNm;
  private String customerFirstNm;
  private String customerStreet;
  private String customerCountryCd;
  private String customerPostalCd;
  private String customerCity;
  private String customerCityDistrict;
  private String customerState;
  private String customerCounty;
  private String customerPhone1;
  private String customerPhone2;
  private String customerPhone3;
  /**
   * The three SMS flags pair by number with customerPhone1 to customerPhone3, but they are
   * independent fields: clearing a phone number leaves its flag as it was.
   */
  private Boolean customerPhone1Sms;
  private Boolean customerPhone2Sms;
  private Boolean customerPhone3Sms;
  private String customerEmail;
  private Boolean customerChild;
  private Integer customerGroupNo;
  /**
   * Stored as a java.util.Date reference; the getter and setter neither copy nor adjust it, so
   * time-of-day parts are kept exactly as supplied.
   */
  private java.util.Date customerBirthdate;
  private Boolean customerNewsletter;
  private Boolean customerReminderPhone;
  private Boolean customerReminderEmail;
  private Boolean customerReminderSms;
  private Boolean customerAbsent;
  private String customerCommentTxt;
  private Boolean customerNew;
  private Boolean customerSteady;
  private Boolean archived;
  private Boolean customerAcceptedNewsletter;
  /**
   * The i-prefixed group repeats a subset of the unprefixed fields: salutation, title, names,
   * street, country, postal code, city, state, the three phones with their SMS flags, and the
   * email and SMS reminder flags. It has no district, county, email or phone reminder counterpart,
   * and nothing in this class copies values between the two groups, so each must be set on its
   * own.
   */
  private Integer iCustomerSalutationNo;
  private String iCustomerSalutation;
  private String iCustomerTitle;
  private String iCustomerLastNm;
  private String iCustomerFirstNm;
  private String iCustomerStreet;
  private String iCustomerCountryCd;
  private String iCustomerPostalCd;
  private String iCustomerCity;
  private String iCustomerState;
  private String iCustomerPhone1;
  private String iCustomerPhone2;
  private String iCustomerPhone3;
  private Boolean iCustomerPhone1Sms;
  private Boolean iCustomerPhone2Sms;
  private Boolean iCustomerPhone3Sms;
  private Boolean iCustomerReminderEmail;
  private Boolean iCustomerReminderSms;
  /**
   * Update timestamp and counter are ordinary data in this class; nothing here sets or increments
   * them, yet isEqual includes both.
   */
  private java.util.Date customerUpdateTs;
  private Long customerUpdateCnt;
  private Boolean customerWarning;
  private Integer firstCompanyNo;
  private Integer firstDepartmentNo;
  /**
   * Held as an Integer so it can carry ORDER_NOTIFICATION_DISABLED, one of the week constants, or
   * null when never set; the three cases must be told apart by callers.
   */
  private Integer orderNotificationAccepted;
  private Boolean customerBirthdateMail;
  private Boolean customerFeedbackMail;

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

  public Integer getCustomerOrigin() {
    return this.customerOrigin;
  }

  /**
   * No validation: setCustomerOrigin(7) stores 7 even though no origin constant has that value.
   */
  public void setCustomerOrigin(Integer customerOrigin) {
    this.customerOrigin = customerOrigin;
  }

  public Integer getCustomerNo() {
    return this.customerNo;
  }

  public void setCustomerNo(Integer customerNo) {
    this.customerNo = customerNo;
  }

  public String getCustomerSalutation() {
    return this.customerSalutation;
  }

  public void setCustomerSalutation(String customerSalutation) {
    this.customerSalutation = customerSalutation;
  }

  public Integer getCustomerSalutationNo() {
    return this.customerSalutationNo;
  }

  public void setCustomerSalutationNo(Integer customerSalutationNo) {
    this.customerSalutationNo = customerSalutationNo;
  }

  public String getCustomerTitle() {
    return this.customerTitle;
  }

  public void setCustomerTitle(String customerTitle) {
    this.customerTitle = customerTitle;
  }

  public String getCustomerLastNm() {
    return this.customerLastNm;
  }

  public void setCustomerLastNm(String customerLastNm) {
    this.customerLastNm = customerLastNm;
  }

  public String getCustomerFirstNm() {
    return this.customerFirstNm;
  }

  public void setCustomerFirstNm(String customerFirstNm) {
    this.customerFirstNm = customerFirstNm;
  }

  public String getCustomerStreet() {
    return this.customerStreet;
  }

  public void setCustomerStreet(String customerStreet) {
    this.customerStreet = customerStreet;
  }

  public String getCustomerCountryCd() {
    return this.customerCountryCd;
  }

  public void setCustomerCountryCd(String customerCountryCd) {
    this.customerCountryCd = customerCountryCd;
  }

  public String getCustomerPostalCd() {
    return this.customerPostalCd;
  }

  public void setCustomerPostalCd(String customerPostalCd) {
    this.customerPostalCd = customerPostalCd;
  }

  public String getCustomerCity() {
    return this.customerCity;
  }

  public void setCustomerCity(String customerCity) {
    this.customerCity = customerCity;
  }

  public String getCustomerCityDistrict() {
    return this.customerCityDistrict;
  }

  public void setCustomerCityDistrict(String customerCityDistrict) {
    this.customerCityDistrict = customerCityDistrict;
  }

  public String getCustomerState() {
    return this.customerState;
  }

  public void setCustomerState(String customerState) {
    this.customerState = customerState;
  }

  public String getCustomerCounty() {
    return this.customerCounty;
  }

  public void setCustomerCounty(String customerCounty) {
    this.customerCounty = customerCounty;
  }

  public String getCustomerPhone1() {
    return this.customerPhone1;
  }

  public void setCustomerPhone1(String customerPhone1) {
    this.customerPhone1 = customerPhone1;
  }

  public String getCustomerPhone2() {
    return this.customerPhone2;
  }

  public void setCustomerPhone2(String customerPhone2) {
    this.customerPhone2 = customerPhone2;
  }

  public String getCustomerPhone3() {
    return this.customerPhone3;
  }

  public void setCustomerPhone3(String customerPhone3) {
    this.customerPhone3 = customerPhone3;
  }

  /**
   * Returns the boxed Boolean as stored, so three states are possible: true, false, or null when
   * the flag was never set.
   */
  public Boolean getCustomerPhone1Sms() {
    return this.customerPhone1Sms;
  }

  public void setCustomerPhone1Sms(Boolean customerPhone1Sms) {
    this.customerPhone1Sms = customerPhone1Sms;
  }

  public Boolean getCustomerPhone2Sms() {
    return this.customerPhone2Sms;
  }

  public void setCustomerPhone2Sms(Boolean customerPhone2Sms) {
    this.customerPhone2Sms = customerPhone2Sms;
  }

  public Boolean getCustomerPhone3Sms() {
    return this.customerPhone3Sms;
  }

  public void setCustomerPhone3Sms(Boolean customerPhone3Sms) {
    this.customerPhone3Sms = customerPhone3Sms;
  }

  public String getCustomerEmail() {
    return this.customerEmail;
  }

  public void setCustomerEmail(String customerEmail) {
    this.customerEmail = customerEmail;
  }

  public Boolean getCustomerChild() {
    return this.customerChild;
  }

  public void setCustomerChild(Boolean customerChild) {
    this.customerChild = customerChild;
  }

  public Integer getCustomerGroupNo() {
    return this.customerGroupNo;
  }

  public void setCustomerGroupNo(Integer customerGroupNo) {
    this.customerGroupNo = customerGroupNo;
  }

  /**
   * Returns the stored Date itself, so a caller calling setTime on the result changes this
   * record's birthdate too.
   */
  public java.util.Date getCustomerBirthdate() {
    return this.customerBirthdate;
  }

  /**
   * Keeps the caller's Date reference; later changes the caller makes to that Date object show up
   * in this record.
   */
  public void setCustomerBirthdate(java.util.Date customerBirthdate) {
    this.customerBirthdate = customerBirthdate;
  }

  public Boolean getCustomerNewsletter() {
    return this.customerNewsletter;
  }

  public void setCustomerNewsletter(Boolean customerNewsletter) {
    this.customerNewsletter = customerNewsletter;
  }

  public Boolean getCustomerReminderPhone() {
    return this.customerReminderPhone;
  }

  public void setCustomerReminderPhone(Boolean customerReminderPhone) {
    this.customerReminderPhone = customerReminderPhone;
  }

  public Boolean getCustomerReminderEmail() {
    return this.customerReminderEmail;
  }

  public void setCustomerReminderEmail(Boolean customerReminderEmail) {
    this.customerReminderEmail = customerReminderEmail;
  }

  public Boolean getCustomerReminderSms() {
    return this.customerReminderSms;
  }

  public void setCustomerReminderSms(Boolean customerReminderSms) {
    this.customerReminderSms = customerReminderSms;
  }

  public Boolean getCustomerAbsent() {
    return this.customerAbsent;
  }

  public void setCustomerAbsent(Boolean customerAbsent) {
    this.customerAbsent = customerAbsent;
  }

  public String getCustomerCommentTxt() {
    return this.customerCommentTxt;
  }

  public void setCustomerCommentTxt(String customerCommentTxt) {
    this.customerCommentTxt = customerCommentTxt;
  }

  public Boolean getCustomerNew() {
    return this.customerNew;
  }

  public void setCustomerNew(Boolean customerNew) {
    this.customerNew = customerNew;
  }

  public Boolean getCustomerSteady() {
    return this.customerSteady;
  }

  public void setCustomerSteady(Boolean customerSteady) {
    this.customerSteady = customerSteady;
  }

  public Boolean getArchived() {
    return this.archived;
  }

  public void setArchived(Boolean archived) {
    this.archived = archived;
  }

  public Boolean getCustomerAcceptedNewsletter() {
    return this.customerAcceptedNewsletter;
  }

  public void setCustomerAcceptedNewsletter(Boolean customerAcceptedNewsletter) {
    this.customerAcceptedNewsletter = customerAcceptedNewsletter;
  }

  public Integer getICustomerSalutationNo() {
    return this.iCustomerSalutationNo;
  }

  public void setICustomerSalutationNo(Integer iCustomerSalutationNo) {
    this.iCustomerSalutationNo = iCustomerSalutationNo;
  }

  public String getICustomerSalutation() {
    return this.iCustomerSalutation;
  }

  public void setICustomerSalutation(String iCustomerSalutation) {
    this.iCustomerSalutation = iCustomerSalutation;
  }

  public String getICustomerTitle() {
    return this.iCustomerTitle;
  }

  public void setICustomerTitle(String iCustomerTitle) {
    this.iCustomerTitle = iCustomerTitle;
  }

  public String getICustomerLastNm() {
    return this.iCustomerLastNm;
  }

  public void setICustomerLastNm(String iCustomerLastNm) {
    this.iCustomerLastNm = iCustomerLastNm;
  }

  public String getICustomerFirstNm() {
    return this.iCustomerFirstNm;
  }

  public void setICustomerFirstNm(String iCustomerFirstNm) {
    this.iCustomerFirstNm = iCustomerFirstNm;
  }

  public String getICustomerStreet() {
    return this.iCustomerStreet;
  }

  public void setICustomerStreet(String iCustomerStreet) {
    this.iCustomerStreet = iCustomerStreet;
  }

  public String getICustomerCountryCd() {
    return this.iCustomerCountryCd;
  }

  public void setICustomerCountryCd(String iCustomerCountryCd) {
    this.iCustomerCountryCd = iCustomerCountryCd;
  }

  public String getICustomerPostalCd() {
    return this.iCustomerPostalCd;
  }

  public void setICustomerPostalCd(String iCustomerPostalCd) {
    this.iCustomerPostalCd = iCustomerPostalCd;
  }

  public String getICustomerCity() {
    return this.iCustomerCity;
  }

  public void setICustomerCity(String iCustomerCity) {
    this.iCustomerCity = iCustomerCity;
  }

  public String getICustomerState() {
    return this.iCustomerState;
  }

  public void setICustomerState(String iCustomerState) {
    this.iCustomerState = iCustomerState;
  }

  public String getICustomerPhone1() {
    return this.iCustomerPhone1;
  }

  public void setICustomerPhone1(String iCustomerPhone1) {
    this.iCustomerPhone1 = iCustomerPhone1;
  }

  public String getICustomerPhone2() {
    return this.iCustomerPhone2;
  }

  public void setICustomerPhone2(String iCustomerPhone2) {
    this.iCustomerPhone2 = iCustomerPhone2;
  }

  public String getICustomerPhone3() {
    return this.iCustomerPhone3;
  }

  public void setICustomerPhone3(String iCustomerPhone3) {
    this.iCustomerPhone3 = iCustomerPhone3;
  }

  public Boolean getICustomerPhone1Sms() {
    return this.iCustomerPhone1Sms;
  }

  public void setICustomerPhone1Sms(Boolean iCustomerPhone1Sms) {
    this.iCustomerPhone1Sms = iCustomerPhone1Sms;
  }

  public Boolean getICustomerPhone2Sms() {
    return this.iCustomerPhone2Sms;
  }

  public void setICustomerPhone2Sms(Boolean iCustomerPhone2Sms) {
    this.iCustomerPhone2Sms = iCustomerPhone2Sms;
  }

  public Boolean getICustomerPhone3Sms() {
    return this.iCustomerPhone3Sms;
  }

  public void setICustomerPhone3Sms(Boolean iCustomerPhone3Sms) {
    this.iCustomerPhone3Sms = iCustomerPhone3Sms;
  }

  public Boolean getICustomerReminderEmail() {
    return this.iCustomerReminderEmail;
  }

  public void setICustomerReminderEmail(Boolean iCustomerReminderEmail) {
    this.iCustomerReminderEmail = iCustomerReminderEmail;
  }

  public Boolean getICustomerReminderSms() {
    return this.iCustomerReminderSms;
  }

  public void setICustomerReminderSms(Boolean iCustomerReminderSms) {
    this.iCustomerReminderSms = iCustomerReminderSms;
  }

  /**
   * Like the birthdate getter, hands out the internal Date reference rather than a copy.
   */
  public java.util.Date getCustomerUpdateTs() {
    return this.customerUpdateTs;
  }

  public void setCustomerUpdateTs(java.util.Date customerUpdateTs) {
    this.customerUpdateTs = customerUpdateTs;
  }

  public Long getCustomerUpdateCnt() {
    return this.customerUpdateCnt;
  }

  public void setCustomerUpdateCnt(Long customerUpdateCnt) {
    this.customerUpdateCnt = customerUpdateCnt;
  }

  public Boolean getCustomerWarning() {
    return this.customerWarning;
  }

  public void setCustomerWarning(Boolean customerWarning) {
    this.customerWarning = customerWarning;
  }

  public Integer getFirstCompanyNo() {
    return this.firstCompanyNo;
  }

  public void setFirstCompanyNo(Integer firstCompanyNo) {
    this.firstCompanyNo = firstCompanyNo;
  }

  public Integer getFirstDepartmentNo() {
    return this.firstDepartmentNo;
  }

  public void setFirstDepartmentNo(Integer firstDepartmentNo) {
    this.firstDepartmentNo = firstDepartmentNo;
  }

  public Integer getOrderNotificationAccepted() {
    return this.orderNotificationAccepted;
  }

  /**
   * Accepts any Integer, for example 20 or -1, although the constants cover only 0 to 15.
   */
  public void setOrderNotificationAccepted(Integer orderNotificationAccepted) {
    this.orderNotificationAccepted = orderNotificationAccepted;
  }

  public Boolean getCustomerBirthdateMail() {
    return customerBirthdateMail;
  }

  public void setCustomerBirthdateMail(Boolean customerBirthdateMail) {
    this.customerBirthdateMail = customerBirthdateMail;
  }

  public Boolean getCustomerFeedbackMail() {
    return customerFeedbackMail;
  }

  public void setCustomerFeedbackMail(Boolean customerFeedbackMail) {
    this.customerFeedbackMail = customerFeedbackMail;
  }

  /**
   * Returns whatever the superclass clone produces, typed as Object, so callers must cast to
   * Customer; a CloneNotSupportedException from the superclass passes straight through. Being
   * public, it can be called from any package, unlike the protected Object.clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Compares every field declared in this class with the same field of cust, in declaration order,
   * returning false at the first mismatch and true only when all sixty-two match; it is not an
   * override of equals, so collections and equals callers do not use it.
   */
  public boolean isEqual(Customer cust) {
    // cust is dereferenced here first, so passing null throws a NullPointerException before any
    // comparison result is produced.
    if (!net.taldatec.util.Utils.equals(this.getClientNo(), cust.getClientNo())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerId(), cust.getCustomerId())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerOrigin(), cust.getCustomerOrigin())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerNo(), cust.getCustomerNo())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerSalutation(), cust.getCustomerSalutation())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerSalutationNo(), cust.getCustomerSalutationNo())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerTitle(), cust.getCustomerTitle())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerLastNm(), cust.getCustomerLastNm())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerFirstNm(), cust.getCustomerFirstNm())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerStreet(), cust.getCustomerStreet())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerCountryCd(), cust.getCustomerCountryCd())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPostalCd(), cust.getCustomerPostalCd())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerCity(), cust.getCustomerCity())) {
      return false;
    }
    // District and county take part here even though the i-prefixed group has no counterpart for
    // them.
    if (!net.taldatec.util.Utils.equals(this.getCustomerCityDistrict(), cust.getCustomerCityDistrict())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerState(), cust.getCustomerState())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerCounty(), cust.getCustomerCounty())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone1(), cust.getCustomerPhone1())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone2(), cust.getCustomerPhone2())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone3(), cust.getCustomerPhone3())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone1Sms(), cust.getCustomerPhone1Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone2Sms(), cust.getCustomerPhone2Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerPhone3Sms(), cust.getCustomerPhone3Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerEmail(), cust.getCustomerEmail())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerChild(), cust.getCustomerChild())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerGroupNo(), cust.getCustomerGroupNo())) {
      return false;
    }
    // Birthdate comparison goes through Utils.equals like every other field, so its handling of
    // nulls and of Date values is whatever that helper does.
    if (!net.taldatec.util.Utils.equals(this.getCustomerBirthdate(), cust.getCustomerBirthdate())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerNewsletter(), cust.getCustomerNewsletter())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerReminderPhone(), cust.getCustomerReminderPhone())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerReminderEmail(), cust.getCustomerReminderEmail())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerReminderSms(), cust.getCustomerReminderSms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerAbsent(), cust.getCustomerAbsent())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerCommentTxt(), cust.getCustomerCommentTxt())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerNew(), cust.getCustomerNew())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerSteady(), cust.getCustomerSteady())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getArchived(), cust.getArchived())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerAcceptedNewsletter(), cust.getCustomerAcceptedNewsletter())) {
      return false;
    }
    // From here the i-prefixed fields are compared independently of their unprefixed counterparts;
    // a record whose customerLastNm matches but whose iCustomerLastNm differs still returns false.
    if (!net.taldatec.util.Utils.equals(this.getICustomerSalutationNo(), cust.getICustomerSalutationNo())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerSalutation(), cust.getICustomerSalutation())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerTitle(), cust.getICustomerTitle())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerLastNm(), cust.getICustomerLastNm())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerFirstNm(), cust.getICustomerFirstNm())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerStreet(), cust.getICustomerStreet())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerCountryCd(), cust.getICustomerCountryCd())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPostalCd(), cust.getICustomerPostalCd())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerCity(), cust.getICustomerCity())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerState(), cust.getICustomerState())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone1(), cust.getICustomerPhone1())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone2(), cust.getICustomerPhone2())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone3(), cust.getICustomerPhone3())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone1Sms(), cust.getICustomerPhone1Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone2Sms(), cust.getICustomerPhone2Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerPhone3Sms(), cust.getICustomerPhone3Sms())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerReminderEmail(), cust.getICustomerReminderEmail())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getICustomerReminderSms(), cust.getICustomerReminderSms())) {
      return false;
    }
    // Update metadata counts as well, so two records with identical customer data but counters 3
    // and 4 compare unequal at the counter check right after this one.
    if (!net.taldatec.util.Utils.equals(this.getCustomerUpdateTs(), cust.getCustomerUpdateTs())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerUpdateCnt(), cust.getCustomerUpdateCnt())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerWarning(), cust.getCustomerWarning())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getFirstCompanyNo(), cust.getFirstCompanyNo())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getFirstDepartmentNo(), cust.getFirstDepartmentNo())) {
      return false;
    }
    // Compares the raw notification number, so 0 and null count as different values only if
    // Utils.equals treats them so; no mapping to the constants happens.
    if (!net.taldatec.util.Utils.equals(this.getOrderNotificationAccepted(), cust.getOrderNotificationAccepted())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerBirthdateMail(), cust.getCustomerBirthdateMail())) {
      return false;
    }
    if (!net.taldatec.util.Utils.equals(this.getCustomerFeedbackMail(), cust.getCustomerFeedbackMail())) {
      return false;
    }
    // Reached only after all sixty-two checks above passed; an added field must get its own check
    // before this line or it will be ignored by the comparison.
    return true;
  }

  /**
   * Reads only from 'from' and writes only into 'to'; the instance the method is called on plays
   * no part unless it is passed as one of the two arguments. Passing the same object for both
   * leaves every field unchanged. A null 'to' or 'from' throws a NullPointerException at the first
   * line, before any field is written.
   */
  public void copy(Customer to, Customer from) {
    // Order matches isEqual, so after copy(a, b) the call a.isEqual(b) compares the same values
    // that were just assigned, field for field.
    to.setClientNo(from.getClientNo());
    to.setCustomerId(from.getCustomerId());
    to.setCustomerOrigin(from.getCustomerOrigin());
    to.setCustomerNo(from.getCustomerNo());
    to.setCustomerSalutation(from.getCustomerSalutation());
    to.setCustomerSalutationNo(from.getCustomerSalutationNo());
    to.setCustomerTitle(from.getCustomerTitle());
    to.setCustomerLastNm(from.getCustomerLastNm());
    to.setCustomerFirstNm(from.getCustomerFirstNm());
    to.setCustomerStreet(from.getCustomerStreet());
    to.setCustomerCountryCd(from.getCustomerCountryCd());
    to.setCustomerPostalCd(from.getCustomerPostalCd());
    to.setCustomerCity(from.getCustomerCity());
    to.setCustomerCityDistrict(from.getCustomerCityDistrict());
    to.setCustomerState(from.getCustomerState());
    to.setCustomerCounty(from.getCustomerCounty());
    to.setCustomerPhone1(from.getCustomerPhone1());
    to.setCustomerPhone2(from.getCustomerPhone2());
    to.setCustomerPhone3(from.getCustomerPhone3());
    to.setCustomerPhone1Sms(from.getCustomerPhone1Sms());
    to.setCustomerPhone2Sms(from.getCustomerPhone2Sms());
    to.setCustomerPhone3Sms(from.getCustomerPhone3Sms());
    to.setCustomerEmail(from.getCustomerEmail());
    to.setCustomerChild(from.getCustomerChild());
    to.setCustomerGroupNo(from.getCustomerGroupNo());
    // The setter receives the same Date reference the getter returned, so afterwards both records
    // share one birthdate object and mutating it through either record changes both.
    to.setCustomerBirthdate(from.getCustomerBirthdate());
    to.setCustomerNewsletter(from.getCustomerNewsletter());
    to.setCustomerReminderPhone(from.getCustomerReminderPhone());
    to.setCustomerReminderEmail(from.getCustomerReminderEmail());
    to.setCustomerReminderSms(from.getCustomerReminderSms());
    to.setCustomerAbsent(from.getCustomerAbsent());
    to.setCustomerCommentTxt(from.getCustomerCommentTxt());
    to.setCustomerNew(from.getCustomerNew());
    to.setCustomerSteady(from.getCustomerSteady());
    to.setArchived(from.getArchived());
    to.setCustomerAcceptedNewsletter(from.getCustomerAcceptedNewsletter());
    // The i-prefixed group is copied field by field like the rest; it is not derived from the
    // unprefixed values just copied above.
    to.setICustomerSalutationNo(from.getICustomerSalutationNo());
    to.setICustomerSalutation(from.getICustomerSalutation());
    to.setICustomerTitle(from.getICustomerTitle());
    to.setICustomerLastNm(from.getICustomerLastNm());
    to.setICustomerFirstNm(from.getICustomerFirstNm());
    to.setICustomerStreet(from.getICustomerStreet());
    to.setICustomerCountryCd(from.getICustomerCountryCd());
    to.setICustomerPostalCd(from.getICustomerPostalCd());
    to.setICustomerCity(from.getICustomerCity());
    to.setICustomerState(from.getICustomerState());
    to.setICustomerPhone1(from.getICustomerPhone1());
    to.setICustomerPhone2(from.getICustomerPhone2());
    to.setICustomerPhone3(from.getICustomerPhone3());
    to.setICustomerPhone1Sms(from.getICustomerPhone1Sms());
    to.setICustomerPhone2Sms(from.getICustomerPhone2Sms());
    to.setICustomerPhone3Sms(from.getICustomerPhone3Sms());
    to.setICustomerReminderEmail(from.getICustomerReminderEmail());
    to.setICustomerReminderSms(from.getICustomerReminderSms());
    // Same sharing as the birthdate: the timestamp Date is one object held by both records after
    // this line.
    to.setCustomerUpdateTs(from.getCustomerUpdateTs());
    to.setCustomerUpdateCnt(from.getCustomerUpdateCnt());
    to.setCustomerWarning(from.getCustomerWarning());
    to.setFirstCompanyNo(from.getFirstCompanyNo());
    to.setFirstDepartmentNo(from.getFirstDepartmentNo());
    to.setOrderNotificationAccepted(from.getOrderNotificationAccepted());
    to.setCustomerBirthdateMail(from.getCustomerBirthdateMail());
    // Last field copied; a field added to the class must also be added here, or copy leaves its
    // old value in 'to' while isEqual may then still report a difference.
    to.setCustomerFeedbackMail(from.getCustomerFeedbackMail());
  }

  /**
   * Builds the key from clientNo and customerId only, so two records with the same pair give the
   * same key even when isEqual returns false because some other field differs.
   */
  public String getKey() {
    String key = "";
    // The first part is appended with no separator in front, so the key never begins with ';' from
    // this method itself.
    key = key + getKeyMember(getClientNo());
    // A single ';' separates the two parts, giving the shape A;B where A and B are what
    // getKeyMember returns for clientNo and customerId; the exact text of each part, including for
    // null, depends on that inherited method.
    key = key + ";" + getKeyMember(getCustomerId());

    // The result is rebuilt on every call, not cached, so it reflects the current clientNo and
    // customerId even after a setter changes them.
    return key;
  }
}
