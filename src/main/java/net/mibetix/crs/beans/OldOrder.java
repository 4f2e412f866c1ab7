/*
 * Holds one order row as a TRow whose identity is the client number plus the order id, with the
 * other columns as nullable boxed values, strings and dates. getKey builds the row key from those
 * two fields alone, isEqual checks every field pair with Utils.equals, and copy transfers every
 * field from a source bean to a target bean. A bean can therefore share its key with another bean
 * while isEqual still reports a difference. Setters store values unchecked, and date fields are
 * kept by reference, not copied.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class OldOrder extends TRow {
    /**
    * Creates an OldOrder.
    **/
    public OldOrder() {
    }

    /**
     * Under Java serialization, changing this value makes instances written with the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * First key member; getKey places it before the semicolon.
     */
    private Integer clientNo;

    public Integer getClientNo() {
        return clientNo;
    }

    /**
     * Setting it changes what getKey returns for this same bean.
     */
    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    /**
     * Second key member, placed after the semicolon in getKey.
     */
    private Integer orderId;

    public Integer getOrderId() {
        return orderId;
    }

    /**
     * Like setClientNo, this changes the bean's key.
     */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
    /**
     * Not part of the key; like every non-key field, within this class it matters only to isEqual
     * and copy.
     */
    private Integer parentOrderId;

    public Integer getParentOrderId() {
        return parentOrderId;
    }

    public void setParentOrderId(Integer parentOrderId) {
        this.parentOrderId = parentOrderId;
    }
    private Integer histCustomerId;

    public Integer getHistCustomerId() {
        return histCustomerId;
    }

    public void setHistCustomerId(Integer histCustomerId) {
        this.histCustomerId = histCustomerId;
    }
    /**
     * Held apart from histCustomerId; setting one never changes the other.
     */
    private Integer customerId;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
    private Integer saloonNo;

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }
    private String commentTxt;

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }
    /**
     * Boolean rather than boolean, so it has three states; code that unboxes a null value, as in
     * if (order.getOrderDone()), throws NullPointerException.
     */
    private Boolean orderDone;

    public Boolean getOrderDone() {
        return orderDone;
    }

    public void setOrderDone(Boolean orderDone) {
        this.orderDone = orderDone;
    }
    /**
     * reminderEmail and reminderSms are independent flags, each with its own timestamp field;
     * setting one leaves the other flag and both timestamps untouched.
     */
    private Boolean reminderEmail;

    public Boolean getReminderEmail() {
        return reminderEmail;
    }

    public void setReminderEmail(Boolean reminderEmail) {
        this.reminderEmail = reminderEmail;
    }
    private Boolean reminderSms;

    public Boolean getReminderSms() {
        return reminderSms;
    }

    public void setReminderSms(Boolean reminderSms) {
        this.reminderSms = reminderSms;
    }
    /**
     * Getters of Date fields return the stored instance itself, so changing the returned Date
     * changes this bean too.
     */
    private Date reminderEmailTs;

    public Date getReminderEmailTs() {
        return reminderEmailTs;
    }

    /**
     * Stores the caller's Date without copying it, so later changes to that Date show up in this
     * bean.
     */
    public void setReminderEmailTs(Date reminderEmailTs) {
        this.reminderEmailTs = reminderEmailTs;
    }
    private Date reminderSmsTs;

    public Date getReminderSmsTs() {
        return reminderSmsTs;
    }

    public void setReminderSmsTs(Date reminderSmsTs) {
        this.reminderSmsTs = reminderSmsTs;
    }
    /**
     * orderOnline, orderOnlineType and orderOnlineTs are set separately, and no setter keeps them
     * consistent: a null flag with a set timestamp is accepted.
     */
    private Boolean orderOnline;

    public Boolean getOrderOnline() {
        return orderOnline;
    }

    public void setOrderOnline(Boolean orderOnline) {
        this.orderOnline = orderOnline;
    }
    /**
     * Any Integer is accepted, including null; no range or code check happens here.
     */
    private Integer orderOnlineType;

    public Integer getOrderOnlineType() {
        return orderOnlineType;
    }

    public void setOrderOnlineType(Integer orderOnlineType) {
        this.orderOnlineType = orderOnlineType;
    }
    private Date orderOnlineTs;

    public Date getOrderOnlineTs() {
        return orderOnlineTs;
    }

    public void setOrderOnlineTs(Date orderOnlineTs) {
        this.orderOnlineTs = orderOnlineTs;
    }
    /**
     * Kept apart from commentTxt; neither setter touches the other field.
     */
    private String onlineCommentTxt;

    public String getOnlineCommentTxt() {
        return onlineCommentTxt;
    }

    public void setOnlineCommentTxt(String onlineCommentTxt) {
        this.onlineCommentTxt = onlineCommentTxt;
    }
    private Boolean onlineEmployeeRequested;

    public Boolean getOnlineEmployeeRequested() {
        return onlineEmployeeRequested;
    }

    public void setOnlineEmployeeRequested(Boolean onlineEmployeeRequested) {
        this.onlineEmployeeRequested = onlineEmployeeRequested;
    }
    private String onlineInfo;

    public String getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(String onlineInfo) {
        this.onlineInfo = onlineInfo;
    }
    private String onlineSessionHash;

    public String getOnlineSessionHash() {
        return onlineSessionHash;
    }

    public void setOnlineSessionHash(String onlineSessionHash) {
        this.onlineSessionHash = onlineSessionHash;
    }
    private String editedByEmployeeTxt;

    public String getEditedByEmployeeTxt() {
        return editedByEmployeeTxt;
    }

    public void setEditedByEmployeeTxt(String editedByEmployeeTxt) {
        this.editedByEmployeeTxt = editedByEmployeeTxt;
    }
    /**
     * createdBy, createdTs, modifiedBy and modifiedTs are plain fields: no setter here stamps
     * them, and copy takes them from the source like any other field.
     */
    private String createdBy;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
    private Date createdTs;

    public Date getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Date createdTs) {
        this.createdTs = createdTs;
    }
    private String modifiedBy;

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
    private Date modifiedTs;

    public Date getModifiedTs() {
        return modifiedTs;
    }

    public void setModifiedTs(Date modifiedTs) {
        this.modifiedTs = modifiedTs;
    }
    /**
     * Not part of the key, even though it holds an order id; only orderId enters getKey.
     */
    private Integer origOrderId;

    public Integer getOrigOrderId() {
        return origOrderId;
    }

    public void setOrigOrderId(Integer origOrderId) {
        this.origOrderId = origOrderId;
    }
    private Date origCreatedTs;

    public Date getOrigCreatedTs() {
        return origCreatedTs;
    }

    public void setOrigCreatedTs(Date origCreatedTs) {
        this.origCreatedTs = origCreatedTs;
    }
    /**
     * A flag separate from orderDone; copy and isEqual handle the two independently.
     */
    private Boolean posOrderDone;

    public Boolean getPosOrderDone() {
        return posOrderDone;
    }

    public void setPosOrderDone(Boolean posOrderDone) {
        this.posOrderDone = posOrderDone;
    }
    /**
     * The setters do not check that endTs lies after beginTs, and either one may be null.
     */
    private Date beginTs;

    public Date getBeginTs() {
        return beginTs;
    }

    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
    }
    private Date endTs;

    public Date getEndTs() {
        return endTs;
    }

    public void setEndTs(Date endTs) {
        this.endTs = endTs;
    }
    /**
     * onlineTemp and onlineTempExpiration are set independently, so a true flag with a null
     * expiration is stored as given.
     */
    private Boolean onlineTemp;

    public Boolean getOnlineTemp() {
        return onlineTemp;
    }

    public void setOnlineTemp(Boolean onlineTemp) {
        this.onlineTemp = onlineTemp;
    }
    private Date onlineTempExpiration;

    public Date getOnlineTempExpiration() {
        return onlineTempExpiration;
    }

    public void setOnlineTempExpiration(Date onlineTempExpiration) {
        this.onlineTempExpiration = onlineTempExpiration;
    }
    /**
     * Each preauth field from here to onlinePreauthCancelTs is set on its own; no setter clears or
     * fills the others.
     */
    private Boolean onlinePreauth;

    public Boolean getOnlinePreauth() {
        return onlinePreauth;
    }

    public void setOnlinePreauth(Boolean onlinePreauth) {
        this.onlinePreauth = onlinePreauth;
    }
    private String onlinePreauthId;

    public String getOnlinePreauthId() {
        return onlinePreauthId;
    }

    public void setOnlinePreauthId(String onlinePreauthId) {
        this.onlinePreauthId = onlinePreauthId;
    }
    private String onlinePreauthStore;

    public String getOnlinePreauthStore() {
        return onlinePreauthStore;
    }

    public void setOnlinePreauthStore(String onlinePreauthStore) {
        this.onlinePreauthStore = onlinePreauthStore;
    }
    /**
     * A Double is binary floating point, so an amount such as 0.1 is held only approximately, and
     * isEqual passes the stored Doubles to Utils.equals without rounding.
     */
    private Double onlinePreauthAmount;

    public Double getOnlinePreauthAmount() {
        return onlinePreauthAmount;
    }

    public void setOnlinePreauthAmount(Double onlinePreauthAmount) {
        this.onlinePreauthAmount = onlinePreauthAmount;
    }
    private String onlinePreauthMethod;

    public String getOnlinePreauthMethod() {
        return onlinePreauthMethod;
    }

    public void setOnlinePreauthMethod(String onlinePreauthMethod) {
        this.onlinePreauthMethod = onlinePreauthMethod;
    }
    /**
     * A free string with no currency check; onlinePreauthAmount carries no unit of its own.
     */
    private String onlinePreauthCurrency;

    public String getOnlinePreauthCurrency() {
        return onlinePreauthCurrency;
    }

    public void setOnlinePreauthCurrency(String onlinePreauthCurrency) {
        this.onlinePreauthCurrency = onlinePreauthCurrency;
    }
    private String onlinePreauthOrderId;

    public String getOnlinePreauthOrderId() {
        return onlinePreauthOrderId;
    }

    public void setOnlinePreauthOrderId(String onlinePreauthOrderId) {
        this.onlinePreauthOrderId = onlinePreauthOrderId;
    }
    private Date onlinePreauthOrderTs;

    public Date getOnlinePreauthOrderTs() {
        return onlinePreauthOrderTs;
    }

    public void setOnlinePreauthOrderTs(Date onlinePreauthOrderTs) {
        this.onlinePreauthOrderTs = onlinePreauthOrderTs;
    }
    private String onlinePreauthCancelId;

    public String getOnlinePreauthCancelId() {
        return onlinePreauthCancelId;
    }

    public void setOnlinePreauthCancelId(String onlinePreauthCancelId) {
        this.onlinePreauthCancelId = onlinePreauthCancelId;
    }
    private Date onlinePreauthCancelTs;

    public Date getOnlinePreauthCancelTs() {
        return onlinePreauthCancelTs;
    }

    public void setOnlinePreauthCancelTs(Date onlinePreauthCancelTs) {
        this.onlinePreauthCancelTs = onlinePreauthCancelTs;
    }
    /**
     * Kept exactly as given, with case and surrounding spaces untouched.
     */
    private String orderPromoCode;

    public String getOrderPromoCode() {
        return orderPromoCode;
    }

    public void setOrderPromoCode(String orderPromoCode) {
        this.orderPromoCode = orderPromoCode;
    }
    /**
     * The last field: isEqual checks it last and copy copies it last, so a new field must be added
     * to both methods as well, or they will pass over it.
     */
    private String gclid;

    public String getGclid() {
        return gclid;
    }

    public void setGclid(String gclid) {
        this.gclid = gclid;
    }

    /**
     * Delegates entirely to TRow's clone; this class adds no deeper copying of its Date fields.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(OldOrder aBean) {
        // aBean must not be null, since its getters are called directly. Fields are checked in
        // declaration order, and the method returns false at the first pair that Utils.equals
        // rejects, so later fields are not looked at.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        // The key fields go through the same check as all the others, so a matching key alone does
        // not decide the result.
        if (!Utils.equals(getOrderId(), aBean.getOrderId())) {
            return false;
        }
        if (!Utils.equals(getParentOrderId(), aBean.getParentOrderId())) {
            return false;
        }
        if (!Utils.equals(getHistCustomerId(), aBean.getHistCustomerId())) {
            return false;
        }
        if (!Utils.equals(getCustomerId(), aBean.getCustomerId())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getCommentTxt(), aBean.getCommentTxt())) {
            return false;
        }
        if (!Utils.equals(getOrderDone(), aBean.getOrderDone())) {
            return false;
        }
        if (!Utils.equals(getReminderEmail(), aBean.getReminderEmail())) {
            return false;
        }
        if (!Utils.equals(getReminderSms(), aBean.getReminderSms())) {
            return false;
        }
        if (!Utils.equals(getReminderEmailTs(), aBean.getReminderEmailTs())) {
            return false;
        }
        if (!Utils.equals(getReminderSmsTs(), aBean.getReminderSmsTs())) {
            return false;
        }
        if (!Utils.equals(getOrderOnline(), aBean.getOrderOnline())) {
            return false;
        }
        if (!Utils.equals(getOrderOnlineType(), aBean.getOrderOnlineType())) {
            return false;
        }
        if (!Utils.equals(getOrderOnlineTs(), aBean.getOrderOnlineTs())) {
            return false;
        }
        if (!Utils.equals(getOnlineCommentTxt(), aBean.getOnlineCommentTxt())) {
            return false;
        }
        if (!Utils.equals(getOnlineEmployeeRequested(), aBean.getOnlineEmployeeRequested())) {
            return false;
        }
        if (!Utils.equals(getOnlineInfo(), aBean.getOnlineInfo())) {
            return false;
        }
        if (!Utils.equals(getOnlineSessionHash(), aBean.getOnlineSessionHash())) {
            return false;
        }
        if (!Utils.equals(getEditedByEmployeeTxt(), aBean.getEditedByEmployeeTxt())) {
            return false;
        }
        if (!Utils.equals(getCreatedBy(), aBean.getCreatedBy())) {
            return false;
        }
        if (!Utils.equals(getCreatedTs(), aBean.getCreatedTs())) {
            return false;
        }
        if (!Utils.equals(getModifiedBy(), aBean.getModifiedBy())) {
            return false;
        }
        if (!Utils.equals(getModifiedTs(), aBean.getModifiedTs())) {
            return false;
        }
        if (!Utils.equals(getOrigOrderId(), aBean.getOrigOrderId())) {
            return false;
        }
        if (!Utils.equals(getOrigCreatedTs(), aBean.getOrigCreatedTs())) {
            return false;
        }
        if (!Utils.equals(getPosOrderDone(), aBean.getPosOrderDone())) {
            return false;
        }
        if (!Utils.equals(getBeginTs(), aBean.getBeginTs())) {
            return false;
        }
        if (!Utils.equals(getEndTs(), aBean.getEndTs())) {
            return false;
        }
        if (!Utils.equals(getOnlineTemp(), aBean.getOnlineTemp())) {
            return false;
        }
        if (!Utils.equals(getOnlineTempExpiration(), aBean.getOnlineTempExpiration())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauth(), aBean.getOnlinePreauth())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthId(), aBean.getOnlinePreauthId())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthStore(), aBean.getOnlinePreauthStore())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthAmount(), aBean.getOnlinePreauthAmount())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthMethod(), aBean.getOnlinePreauthMethod())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCurrency(), aBean.getOnlinePreauthCurrency())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthOrderId(), aBean.getOnlinePreauthOrderId())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthOrderTs(), aBean.getOnlinePreauthOrderTs())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCancelId(), aBean.getOnlinePreauthCancelId())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCancelTs(), aBean.getOnlinePreauthCancelTs())) {
            return false;
        }
        if (!Utils.equals(getOrderPromoCode(), aBean.getOrderPromoCode())) {
            return false;
        }
        if (!Utils.equals(getGclid(), aBean.getGclid())) {
            return false;
        }
        // Reached only when Utils.equals accepted every field pair.
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(OldOrder aTargetBean, OldOrder aSourceBean) {
        // Reads only the two arguments; the bean it is called on is neither read nor changed
        // unless it is one of them. Both must be non-null. Values are copied by reference, so
        // afterwards both beans hold the same Date instances.
        aTargetBean.setClientNo(aSourceBean.getClientNo());
        // Because the key fields are copied as well, the target takes on the source's key.
        aTargetBean.setOrderId(aSourceBean.getOrderId());
        aTargetBean.setParentOrderId(aSourceBean.getParentOrderId());
        aTargetBean.setHistCustomerId(aSourceBean.getHistCustomerId());
        aTargetBean.setCustomerId(aSourceBean.getCustomerId());
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo());
        aTargetBean.setCommentTxt(aSourceBean.getCommentTxt());
        aTargetBean.setOrderDone(aSourceBean.getOrderDone());
        aTargetBean.setReminderEmail(aSourceBean.getReminderEmail());
        aTargetBean.setReminderSms(aSourceBean.getReminderSms());
        aTargetBean.setReminderEmailTs(aSourceBean.getReminderEmailTs());
        aTargetBean.setReminderSmsTs(aSourceBean.getReminderSmsTs());
        aTargetBean.setOrderOnline(aSourceBean.getOrderOnline());
        aTargetBean.setOrderOnlineType(aSourceBean.getOrderOnlineType());
        aTargetBean.setOrderOnlineTs(aSourceBean.getOrderOnlineTs());
        aTargetBean.setOnlineCommentTxt(aSourceBean.getOnlineCommentTxt());
        aTargetBean.setOnlineEmployeeRequested(aSourceBean.getOnlineEmployeeRequested());
        aTargetBean.setOnlineInfo(aSourceBean.getOnlineInfo());
        aTargetBean.setOnlineSessionHash(aSourceBean.getOnlineSessionHash());
        aTargetBean.setEditedByEmployeeTxt(aSourceBean.getEditedByEmployeeTxt());
        aTargetBean.setCreatedBy(aSourceBean.getCreatedBy());
        aTargetBean.setCreatedTs(aSourceBean.getCreatedTs());
        aTargetBean.setModifiedBy(aSourceBean.getModifiedBy());
        aTargetBean.setModifiedTs(aSourceBean.getModifiedTs());
        aTargetBean.setOrigOrderId(aSourceBean.getOrigOrderId());
        aTargetBean.setOrigCreatedTs(aSourceBean.getOrigCreatedTs());
        aTargetBean.setPosOrderDone(aSourceBean.getPosOrderDone());
        aTargetBean.setBeginTs(aSourceBean.getBeginTs());
        aTargetBean.setEndTs(aSourceBean.getEndTs());
        aTargetBean.setOnlineTemp(aSourceBean.getOnlineTemp());
        aTargetBean.setOnlineTempExpiration(aSourceBean.getOnlineTempExpiration());
        aTargetBean.setOnlinePreauth(aSourceBean.getOnlinePreauth());
        aTargetBean.setOnlinePreauthId(aSourceBean.getOnlinePreauthId());
        aTargetBean.setOnlinePreauthStore(aSourceBean.getOnlinePreauthStore());
        aTargetBean.setOnlinePreauthAmount(aSourceBean.getOnlinePreauthAmount());
        aTargetBean.setOnlinePreauthMethod(aSourceBean.getOnlinePreauthMethod());
        aTargetBean.setOnlinePreauthCurrency(aSourceBean.getOnlinePreauthCurrency());
        aTargetBean.setOnlinePreauthOrderId(aSourceBean.getOnlinePreauthOrderId());
        aTargetBean.setOnlinePreauthOrderTs(aSourceBean.getOnlinePreauthOrderTs());
        aTargetBean.setOnlinePreauthCancelId(aSourceBean.getOnlinePreauthCancelId());
        aTargetBean.setOnlinePreauthCancelTs(aSourceBean.getOnlinePreauthCancelTs());
        aTargetBean.setOrderPromoCode(aSourceBean.getOrderPromoCode());
        // Ends with gclid, matching the last check in isEqual; every field compared there is also
        // copied here.
        aTargetBean.setGclid(aSourceBean.getGclid());
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        String key = "";
        // The key is getKeyMember(clientNo), a semicolon, then getKeyMember(orderId); no other
        // field enters it, so editing any other field leaves the key unchanged.
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getOrderId());
        return key;
    }
}
