/*
 * Holds one order record as a row object built on TRow. Its nullable boxed fields cover identity,
 * status flags, reminder and confirmation delivery, online booking, pre-authorisation and payment
 * data, each with a plain getter and setter. isEqual walks the fields in declaration order and
 * stops at the first mismatch, copy moves the same fields from one instance to another through the
 * setters, and clone delegates to the superclass. getKey joins only clientNo and orderId, so it
 * names a row while isEqual compares its whole content. No method here validates, defaults or
 * cross-checks a value.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Every field is an object type and none is initialised here, so a freshly constructed Order holds
 * null in each field until a caller sets it; every setter overwrites its field directly, with no
 * check.
 */
public class Order extends TRow
{

  private static final long serialVersionUID = 1L;

  /**
   * clientNo and orderId are the only fields that feed getKey; changing either gives the row a
   * different key string.
   */
  private Integer clientNo;

  private Integer orderId;

  private Integer parentOrderId;

  private Integer customerId;

  private Integer saloonNo;

  private String commentTxt;

  /**
   * The Boolean wrapper allows null as a third state beside true and false; an unboxing test such
   * as if (order.getOrderDone()) throws NullPointerException when it is null, so comparing with
   * Boolean.TRUE avoids that. The same holds for every Boolean field below.
   */
  private Boolean orderDone;

  private Boolean orderCanceled;

  /**
   * Each flag and its timestamp are set independently, and nothing here keeps them consistent, so
   * a true flag with a null time, or a time with a false flag, is stored as given; the same holds
   * for the SMS and confirmation pairs.
   */
  private Boolean reminderEmail;

  private Date reminderEmailTs;

  private Boolean reminderSms;

  private Date reminderSmsTs;

  private Boolean confirmationEmail;

  private Date confirmationEmailTs;

  private Boolean confirmationSms;

  private Date confirmationSmsTs;

  private Boolean orderOnline;

  private Integer orderOnlineType;

  private Date orderOnlineTs;

  private String onlineCommentTxt;

  private Boolean onlineEmployeeRequested;

  private String onlineInfo;

  private String onlineSessionHash;

  private String editedByEmployeeTxt;

  private String createdBy;

  private Date createdTs;

  private String modifiedBy;

  private Date modifiedTs;

  private Integer origOrderId;

  private Date origCreatedTs;

  private Boolean posOrderDone;

  /**
   * beginTs and endTs are not checked against each other, so an end earlier than the begin is
   * stored unchanged.
   */
  private Date beginTs;

  private Date endTs;

  private Boolean onlineTemp;

  /**
   * The expiration is independent of onlineTemp; setting one does not touch the other.
   */
  private Date onlineTempExpiration;

  private Boolean onlinePreauth;

  private String onlinePreauthId;

  private String onlinePreauthStore;

  /**
   * A Double is a binary floating value, so an amount such as 0.10 is not held exactly; the
   * currency is kept apart as free text in onlinePreauthCurrency.
   */
  private Double onlinePreauthAmount;

  private String onlinePreauthMethod;

  private String onlinePreauthCurrency;

  private String onlinePreauthOrderId;

  private Date onlinePreauthOrderTs;

  private String onlinePreauthCancelId;
  
  private Date onlinePreauthCancelTs;

  /**
   * orderPayed and orderPayedDone are separate nullable flags; no code here derives one from the
   * other or from orderPayedAmount.
   */
  private Boolean orderPayed;

  private Boolean orderPayedDone;

  /**
   * orderPayedAmount and onlinePreauthAmount are unrelated fields, and nothing here compares or
   * reconciles them.
   */
  private Double orderPayedAmount;

  private String orderPayedTxt;

  private String orderPromoCode;
  
  private String gclid;


  public Integer getClientNo()
  {
    return this.clientNo;
  }


  /**
   * Changing clientNo alters what getKey returns, so a key computed before this call no longer
   * matches the row.
   */
  public void setClientNo(Integer clientNo)
  {
    this.clientNo = clientNo;
  }


  public Integer getOrderId()
  {
    return this.orderId;
  }


  /**
   * Like setClientNo, this changes the second part of getKey.
   */
  public void setOrderId(Integer orderId)
  {
    this.orderId = orderId;
  }


  public Integer getParentOrderId()
  {
    return this.parentOrderId;
  }


  public void setParentOrderId(Integer parentOrderId)
  {
    this.parentOrderId = parentOrderId;
  }


  public Integer getCustomerId()
  {
    return this.customerId;
  }


  public void setCustomerId(Integer customerId)
  {
    this.customerId = customerId;
  }


  public Integer getSaloonNo()
  {
    return this.saloonNo;
  }


  public void setSaloonNo(Integer saloonNo)
  {
    this.saloonNo = saloonNo;
  }


  public String getCommentTxt()
  {
    return this.commentTxt;
  }


  public void setCommentTxt(String commentTxt)
  {
    this.commentTxt = commentTxt;
  }


  /**
   * Returns the wrapper as stored, null included; see the unboxing note on the field.
   */
  public Boolean getOrderDone()
  {
    return this.orderDone;
  }


  public void setOrderDone(Boolean orderDone)
  {
    this.orderDone = orderDone;
  }


  public Boolean getOrderCanceled()
  {
    return this.orderCanceled;
  }


  public void setOrderCanceled(Boolean orderCanceled)
  {
    this.orderCanceled = orderCanceled;
  }


  public Boolean getReminderEmail()
  {
    return this.reminderEmail;
  }


  public void setReminderEmail(Boolean reminderEmail)
  {
    this.reminderEmail = reminderEmail;
  }


  /**
   * Returns the stored Date reference itself rather than a copy, so mutating the result changes
   * this order's timestamp too; each Date setter likewise keeps the caller's instance. This holds
   * for every Date accessor here.
   */
  public Date getReminderEmailTs()
  {
    return this.reminderEmailTs;
  }


  public void setReminderEmailTs(Date reminderEmailTs)
  {
    this.reminderEmailTs = reminderEmailTs;
  }


  public Boolean getReminderSms()
  {
    return this.reminderSms;
  }


  public void setReminderSms(Boolean reminderSms)
  {
    this.reminderSms = reminderSms;
  }


  public Date getReminderSmsTs()
  {
    return this.reminderSmsTs;
  }


  public void setReminderSmsTs(Date reminderSmsTs)
  {
    this.reminderSmsTs = reminderSmsTs;
  }


  public Boolean getConfirmationEmail()
  {
    return this.confirmationEmail;
  }


  public void setConfirmationEmail(Boolean confirmationEmail)
  {
    this.confirmationEmail = confirmationEmail;
  }


  public Date getConfirmationEmailTs()
  {
    return this.confirmationEmailTs;
  }


  public void setConfirmationEmailTs(Date confirmationEmailTs)
  {
    this.confirmationEmailTs = confirmationEmailTs;
  }


  public Boolean getConfirmationSms()
  {
    return this.confirmationSms;
  }


  public void setConfirmationSms(Boolean confirmationSms)
  {
    this.confirmationSms = confirmationSms;
  }


  public Date getConfirmationSmsTs()
  {
    return this.confirmationSmsTs;
  }


  public void setConfirmationSmsTs(Date confirmationSmsTs)
  {
    this.confirmationSmsTs = confirmationSmsTs;
  }


  public Boolean getOrderOnline()
  {
    return this.orderOnline;
  }


  public void setOrderOnline(Boolean orderOnline)
  {
    this.orderOnline = orderOnline;
  }


  public Integer getOrderOnlineType()
  {
    return this.orderOnlineType;
  }


  public void setOrderOnlineType(Integer orderOnlineType)
  {
    this.orderOnlineType = orderOnlineType;
  }


  public Date getOrderOnlineTs()
  {
    return this.orderOnlineTs;
  }


  public void setOrderOnlineTs(Date orderOnlineTs)
  {
    this.orderOnlineTs = orderOnlineTs;
  }


  public String getOnlineCommentTxt()
  {
    return this.onlineCommentTxt;
  }


  public void setOnlineCommentTxt(String onlineCommentTxt)
  {
    this.onlineCommentTxt = onlineCommentTxt;
  }


  public Boolean getOnlineEmployeeRequested()
  {
    return this.onlineEmployeeRequested;
  }


  public void setOnlineEmployeeRequested(Boolean onlineEmployeeRequested)
  {
    this.onlineEmployeeRequested = onlineEmployeeRequested;
  }


  public String getOnlineInfo()
  {
    return this.onlineInfo;
  }


  public void setOnlineInfo(String onlineInfo)
  {
    this.onlineInfo = onlineInfo;
  }


  public String getOnlineSessionHash()
  {
    return this.onlineSessionHash;
  }


  public void setOnlineSessionHash(String onlineSessionHash)
  {
    this.onlineSessionHash = onlineSessionHash;
  }


  public String getEditedByEmployeeTxt()
  {
    return this.editedByEmployeeTxt;
  }


  public void setEditedByEmployeeTxt(String editedByEmployeeTxt)
  {
    this.editedByEmployeeTxt = editedByEmployeeTxt;
  }


  public String getCreatedBy()
  {
    return this.createdBy;
  }


  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }


  public Date getCreatedTs()
  {
    return this.createdTs;
  }


  public void setCreatedTs(Date createdTs)
  {
    this.createdTs = createdTs;
  }


  public String getModifiedBy()
  {
    return this.modifiedBy;
  }


  public void setModifiedBy(String modifiedBy)
  {
    this.modifiedBy = modifiedBy;
  }


  public Date getModifiedTs()
  {
    return this.modifiedTs;
  }


  public void setModifiedTs(Date modifiedTs)
  {
    this.modifiedTs = modifiedTs;
  }


  public Integer getOrigOrderId()
  {
    return this.origOrderId;
  }


  public void setOrigOrderId(Integer origOrderId)
  {
    this.origOrderId = origOrderId;
  }


  public Date getOrigCreatedTs()
  {
    return this.origCreatedTs;
  }


  public void setOrigCreatedTs(Date origCreatedTs)
  {
    this.origCreatedTs = origCreatedTs;
  }


  public Boolean getPosOrderDone()
  {
    return this.posOrderDone;
  }


  public void setPosOrderDone(Boolean posOrderDone)
  {
    this.posOrderDone = posOrderDone;
  }


  public Date getBeginTs()
  {
    return this.beginTs;
  }


  public void setBeginTs(Date beginTs)
  {
    this.beginTs = beginTs;
  }


  public Date getEndTs()
  {
    return this.endTs;
  }


  public void setEndTs(Date endTs)
  {
    this.endTs = endTs;
  }


  public Boolean getOnlineTemp()
  {
    return this.onlineTemp;
  }


  public void setOnlineTemp(Boolean onlineTemp)
  {
    this.onlineTemp = onlineTemp;
  }


  public Date getOnlineTempExpiration()
  {
    return this.onlineTempExpiration;
  }


  public void setOnlineTempExpiration(Date onlineTempExpiration)
  {
    this.onlineTempExpiration = onlineTempExpiration;
  }


  public Boolean getOnlinePreauth()
  {
    return this.onlinePreauth;
  }


  public void setOnlinePreauth(Boolean onlinePreauth)
  {
    this.onlinePreauth = onlinePreauth;
  }


  public String getOnlinePreauthId()
  {
    return this.onlinePreauthId;
  }


  public void setOnlinePreauthId(String onlinePreauthId)
  {
    this.onlinePreauthId = onlinePreauthId;
  }


  public String getOnlinePreauthStore()
  {
    return this.onlinePreauthStore;
  }


  public void setOnlinePreauthStore(String onlinePreauthStore)
  {
    this.onlinePreauthStore = onlinePreauthStore;
  }


  public Double getOnlinePreauthAmount()
  {
    return this.onlinePreauthAmount;
  }


  /**
   * Stores the Double as given, with no rounding, sign or currency check, so negative or NaN
   * values are accepted.
   */
  public void setOnlinePreauthAmount(Double onlinePreauthAmount)
  {
    this.onlinePreauthAmount = onlinePreauthAmount;
  }


  public String getOnlinePreauthMethod()
  {
    return this.onlinePreauthMethod;
  }


  public void setOnlinePreauthMethod(String onlinePreauthMethod)
  {
    this.onlinePreauthMethod = onlinePreauthMethod;
  }


  public String getOnlinePreauthCurrency()
  {
    return this.onlinePreauthCurrency;
  }


  public void setOnlinePreauthCurrency(String onlinePreauthCurrency)
  {
    this.onlinePreauthCurrency = onlinePreauthCurrency;
  }


  public String getOnlinePreauthOrderId()
  {
    return this.onlinePreauthOrderId;
  }


  public void setOnlinePreauthOrderId(String onlinePreauthOrderId)
  {
    this.onlinePreauthOrderId = onlinePreauthOrderId;
  }


  public Date getOnlinePreauthOrderTs()
  {
    return this.onlinePreauthOrderTs;
  }


  public void setOnlinePreauthOrderTs(Date onlinePreauthOrderTs)
  {
    this.onlinePreauthOrderTs = onlinePreauthOrderTs;
  }


  public String getOnlinePreauthCancelId()
  {
    return this.onlinePreauthCancelId;
  }


  public void setOnlinePreauthCancelId(String onlinePreauthCancelId)
  {
    this.onlinePreauthCancelId = onlinePreauthCancelId;
  }
  
  
  public Date getOnlinePreauthCancelTs()
  {
    return this.onlinePreauthCancelTs;
  }


  public void setOnlinePreauthCancelTs(Date onlinePreauthCancelTs)
  {
    this.onlinePreauthCancelTs = onlinePreauthCancelTs;
  }


  public Boolean getOrderPayed()
  {
    return this.orderPayed;
  }


  public void setOrderPayed(Boolean orderPayed)
  {
    this.orderPayed = orderPayed;
  }


  public Boolean getOrderPayedDone()
  {
    return this.orderPayedDone;
  }


  public void setOrderPayedDone(Boolean orderPayedDone)
  {
    this.orderPayedDone = orderPayedDone;
  }


  public Double getOrderPayedAmount()
  {
    return this.orderPayedAmount;
  }


  public void setOrderPayedAmount(Double orderPayedAmount)
  {
    this.orderPayedAmount = orderPayedAmount;
  }


  public String getOrderPayedTxt()
  {
    return this.orderPayedTxt;
  }


  public void setOrderPayedTxt(String orderPayedTxt)
  {
    this.orderPayedTxt = orderPayedTxt;
  }


  public String getOrderPromoCode()
  {
    return this.orderPromoCode;
  }


  public void setOrderPromoCode(String orderPromoCode)
  {
    this.orderPromoCode = orderPromoCode;
  }


  public String getGclid()
  {
    return this.gclid;
  }


  public void setGclid(String gclid)
  {
    this.gclid = gclid;
  }

  
  /**
   * Returns the superclass clone typed as Object, so callers cast it to Order and must handle the
   * declared CloneNotSupportedException.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }


  /**
   * Compares two orders field by field through Utils.equals in declaration order and returns false
   * at the first difference, so later fields are not read. For example, two orders alike except in
   * gclid pass every earlier check and fail only at the last one. A null src throws
   * NullPointerException at the first getter call.
   */
  public boolean isEqual(Order src)
  {
    // Checking the key fields first rejects rows that belong to different keys after at most two
    // comparisons.
    if (!Utils.equals(this.getClientNo(), src.getClientNo()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderId(), src.getOrderId()))
    {
      return false;
    }
    if (!Utils.equals(this.getParentOrderId(), src.getParentOrderId()))
    {
      return false;
    }
    if (!Utils.equals(this.getCustomerId(), src.getCustomerId()))
    {
      return false;
    }
    if (!Utils.equals(this.getSaloonNo(), src.getSaloonNo()))
    {
      return false;
    }
    if (!Utils.equals(this.getCommentTxt(), src.getCommentTxt()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderDone(), src.getOrderDone()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderCanceled(), src.getOrderCanceled()))
    {
      return false;
    }
    if (!Utils.equals(this.getReminderEmail(), src.getReminderEmail()))
    {
      return false;
    }
    if (!Utils.equals(this.getReminderEmailTs(), src.getReminderEmailTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getReminderSms(), src.getReminderSms()))
    {
      return false;
    }
    if (!Utils.equals(this.getReminderSmsTs(), src.getReminderSmsTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getConfirmationEmail(), src.getConfirmationEmail()))
    {
      return false;
    }
    if (!Utils.equals(this.getConfirmationEmailTs(), src.getConfirmationEmailTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getConfirmationSms(), src.getConfirmationSms()))
    {
      return false;
    }
    if (!Utils.equals(this.getConfirmationSmsTs(), src.getConfirmationSmsTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderOnline(), src.getOrderOnline()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderOnlineType(), src.getOrderOnlineType()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderOnlineTs(), src.getOrderOnlineTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineCommentTxt(), src.getOnlineCommentTxt()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineEmployeeRequested(), src.getOnlineEmployeeRequested()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineInfo(), src.getOnlineInfo()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineSessionHash(), src.getOnlineSessionHash()))
    {
      return false;
    }
    if (!Utils.equals(this.getEditedByEmployeeTxt(), src.getEditedByEmployeeTxt()))
    {
      return false;
    }
    if (!Utils.equals(this.getCreatedBy(), src.getCreatedBy()))
    {
      return false;
    }
    if (!Utils.equals(this.getCreatedTs(), src.getCreatedTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getModifiedBy(), src.getModifiedBy()))
    {
      return false;
    }
    if (!Utils.equals(this.getModifiedTs(), src.getModifiedTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrigOrderId(), src.getOrigOrderId()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrigCreatedTs(), src.getOrigCreatedTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getPosOrderDone(), src.getPosOrderDone()))
    {
      return false;
    }
    if (!Utils.equals(this.getBeginTs(), src.getBeginTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getEndTs(), src.getEndTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineTemp(), src.getOnlineTemp()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlineTempExpiration(), src.getOnlineTempExpiration()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauth(), src.getOnlinePreauth()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthId(), src.getOnlinePreauthId()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthStore(), src.getOnlinePreauthStore()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthAmount(), src.getOnlinePreauthAmount()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthMethod(), src.getOnlinePreauthMethod()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthCurrency(), src.getOnlinePreauthCurrency()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthOrderId(), src.getOnlinePreauthOrderId()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthOrderTs(), src.getOnlinePreauthOrderTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthCancelId(), src.getOnlinePreauthCancelId()))
    {
      return false;
    }
    if (!Utils.equals(this.getOnlinePreauthCancelTs(), src.getOnlinePreauthCancelTs()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderPayed(), src.getOrderPayed()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderPayedDone(), src.getOrderPayedDone()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderPayedAmount(), src.getOrderPayedAmount()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderPayedTxt(), src.getOrderPayedTxt()))
    {
      return false;
    }
    if (!Utils.equals(this.getOrderPromoCode(), src.getOrderPromoCode()))
    {
      return false;
    }
    // gclid is the last field checked; a field added to the class needs its own check here and a
    // line in copy, or both methods leave it out.
    if (!Utils.equals(this.getGclid(), src.getGclid()))
    {
      return false;
    }
    
    // Reached only when every comparison above found its pair equal.
    return true;
  }


  /**
   * Copies each field declared in Order from src to dst through the setters. The receiver itself
   * is never read, so the call gives the same result on any instance. Date and other object values
   * are passed by reference, so dst and src then share the same Date objects. Passing one object
   * as both dst and src leaves it unchanged. A null dst or src throws NullPointerException on the
   * first line.
   */
  public void copy(Order dst, Order src)
  {
    dst.setClientNo(src.getClientNo());
    dst.setOrderId(src.getOrderId());
    dst.setParentOrderId(src.getParentOrderId());
    dst.setCustomerId(src.getCustomerId());
    dst.setSaloonNo(src.getSaloonNo());
    dst.setCommentTxt(src.getCommentTxt());
    dst.setOrderDone(src.getOrderDone());
    dst.setOrderCanceled(src.getOrderCanceled());
    dst.setReminderEmail(src.getReminderEmail());
    dst.setReminderEmailTs(src.getReminderEmailTs());
    dst.setReminderSms(src.getReminderSms());
    dst.setReminderSmsTs(src.getReminderSmsTs());
    dst.setConfirmationEmail(src.getConfirmationEmail());
    dst.setConfirmationEmailTs(src.getConfirmationEmailTs());
    dst.setConfirmationSms(src.getConfirmationSms());
    dst.setConfirmationSmsTs(src.getConfirmationSmsTs());
    dst.setOrderOnline(src.getOrderOnline());
    dst.setOrderOnlineType(src.getOrderOnlineType());
    dst.setOrderOnlineTs(src.getOrderOnlineTs());
    dst.setOnlineCommentTxt(src.getOnlineCommentTxt());
    dst.setOnlineEmployeeRequested(src.getOnlineEmployeeRequested());
    dst.setOnlineInfo(src.getOnlineInfo());
    dst.setOnlineSessionHash(src.getOnlineSessionHash());
    dst.setEditedByEmployeeTxt(src.getEditedByEmployeeTxt());
    dst.setCreatedBy(src.getCreatedBy());
    dst.setCreatedTs(src.getCreatedTs());
    dst.setModifiedBy(src.getModifiedBy());
    dst.setModifiedTs(src.getModifiedTs());
    dst.setOrigOrderId(src.getOrigOrderId());
    dst.setOrigCreatedTs(src.getOrigCreatedTs());
    dst.setPosOrderDone(src.getPosOrderDone());
    dst.setBeginTs(src.getBeginTs());
    dst.setEndTs(src.getEndTs());
    dst.setOnlineTemp(src.getOnlineTemp());
    dst.setOnlineTempExpiration(src.getOnlineTempExpiration());
    dst.setOnlinePreauth(src.getOnlinePreauth());
    dst.setOnlinePreauthId(src.getOnlinePreauthId());
    dst.setOnlinePreauthStore(src.getOnlinePreauthStore());
    dst.setOnlinePreauthAmount(src.getOnlinePreauthAmount());
    dst.setOnlinePreauthMethod(src.getOnlinePreauthMethod());
    dst.setOnlinePreauthCurrency(src.getOnlinePreauthCurrency());
    dst.setOnlinePreauthOrderId(src.getOnlinePreauthOrderId());
    dst.setOnlinePreauthOrderTs(src.getOnlinePreauthOrderTs());
    dst.setOnlinePreauthCancelId(src.getOnlinePreauthCancelId());
    dst.setOnlinePreauthCancelTs(src.getOnlinePreauthCancelTs());
    dst.setOrderPayed(src.getOrderPayed());
    dst.setOrderPayedDone(src.getOrderPayedDone());
    dst.setOrderPayedAmount(src.getOrderPayedAmount());
    dst.setOrderPayedTxt(src.getOrderPayedTxt());
    dst.setOrderPromoCode(src.getOrderPromoCode());
    // The last copied field; this list mirrors the checks in isEqual so both methods cover the
    // same fields.
    dst.setGclid(src.getGclid());
    
  }


  /**
   * Builds the row key from clientNo, then orderId, each passed through the inherited getKeyMember
   * and joined by one semicolon. All other fields are ignored, so two orders that differ only in
   * status flags share a key while isEqual reports them different.
   */
  public String getKey()
  {
    // Starting from an empty string lets the first part be appended with no leading separator;
    // only the second part gets the semicolon prefix.
    String key = "";
    key += this.getKeyMember(this.getClientNo());
    // The separator keeps the parts apart: if getKeyMember gave "1" and "23", the key reads
    // "1;23", distinct from "12;3", where plain concatenation would give "123" for both.
    key += ";" + this.getKeyMember(this.getOrderId());
    return key;
  }

}
