/*
 * A mutable row bean for one order record, built on TRow, that carries the order's identity, a
 * snapshot of customer name fields, saloon number, reminder flags, deletion and cancellation
 * markers, online-booking and preauthorization details, and audit fields. Values enter and leave
 * only through the plain getters and setters. isEqual compares two instances field by field, copy
 * transfers every field from one instance to another, and getKey derives a text key from clientNo
 * and orderId alone. Any new field has to be added in all three places to stay consistent.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Every field is a wrapper or reference type, so each starts as null and can be reset to null.
 * Nothing here validates a value or ties one field to another: a row may have orderDeleted false
 * and still hold an orderDeletedType.
 */
public class AbsentOrder extends TRow {

	/**
	 * Pinned at 1 so that, under Java serialization, forms written earlier still read back after
	 * fields are added. Changing it makes previously serialized rows fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Code values 1 to 4 meant for orderDeletedType. No setter checks that the stored Integer is
	 * one of them, so any number or null is accepted.
	 */
	public static final int ORDER_DELETED_TYPE_WEB = 1;
	public static final int ORDER_DELETED_TYPE_APP = 2;
	public static final int ORDER_DELETED_TYPE_SALOON = 3;
	public static final int ORDER_DELETED_TYPE_NO_APPEARED = 4;

	/**
	 * Code values 1 to 6 meant for orderCanceledType. They reuse the numbers of the deletion
	 * codes: 1 stands for both ORDER_CANCELED_TYPE_WEB and ORDER_DELETED_TYPE_WEB. A bare number
	 * therefore means something only together with the field it was read from.
	 */
	public static final int ORDER_CANCELED_TYPE_WEB = 1;
	public static final int ORDER_CANCELED_TYPE_APP = 2;
	public static final int ORDER_CANCELED_TYPE_SALOON_EMPLOYEE = 3;
	public static final int ORDER_CANCELED_TYPE_SALOON_CUSTOMER = 4;
	public static final int ORDER_CANCELED_TYPE_SALOON_REBOOKING = 5;
	public static final int ORDER_CANCELED_TYPE_SALOON_SERIAL = 6;

	/**
	 * clientNo and orderId are the only fields getKey uses, so they must be set before a key is
	 * built. If they change afterwards, a key taken earlier no longer matches this row.
	 */
	private Integer clientNo;
	private Integer orderId;
	private Integer parentOrderId;
	private Integer histCustomerId;
	private Integer customerId;
	private Integer customerSalutationNo;
	private String customerSalutation;
	private String customerTitle;
	private String customerLastNm;
	private String customerFirstNm;
	private Integer saloonNo;
	private String commentTxt;
	/**
	 * Boolean flags are three-valued: null, true or false. Code that unboxes one into a primitive
	 * boolean, for example in an if condition, throws NullPointerException while the field is
	 * still null.
	 */
	private Boolean orderDone;
	private Boolean reminderEmail;
	private Boolean reminderSms;
	/**
	 * The Date setters store the caller's object itself and the getters hand that same object out.
	 * A later setTime on either side changes this row's value, and through isEqual it also changes
	 * comparisons.
	 */
	private Date reminderEmailTs;
	private Date reminderSmsTs;
	private Boolean orderDeleted;
	/**
	 * Holds one of the ORDER_DELETED_TYPE_* codes when it is used as intended. The class itself
	 * does not enforce this.
	 */
	private Integer orderDeletedType;
	private Boolean orderOnline;
	private Integer orderOnlineType;
	private Date orderOnlineTs;
	private String onlineCommentTxt;
	private Boolean onlineEmployeeRequested;
	private String onlineInfo;
	private String onlineSessionHash;
	private String editedByEmployeeTxt;
	private String cancelDeleteReasonTxt;
	private String createdBy;
	private Date createdTs;
	private String modifiedBy;
	private Date modifiedTs;
	private Integer origOrderId;
	private Date origCreatedTs;
	/**
	 * Holds one of the ORDER_CANCELED_TYPE_* codes when it is used as intended. These numbers
	 * overlap with the deletion codes stored in orderDeletedType.
	 */
	private Integer orderCanceledType;
	private Boolean posOrderDone;
	private Date beginTs;
	private Date endTs;
	private Boolean onlineTemp;
	private Date onlineTempExpiration;
	private Boolean onlinePreauth;
	private String onlinePreauthId;
	private String onlinePreauthStore;
	/**
	 * Stored as a nullable Double. isEqual compares it through Utils.equals like every other
	 * field, so its handling of null and of equal amounts is whatever that helper does.
	 */
	private Double onlinePreauthAmount;
	private String onlinePreauthMethod;
	private String onlinePreauthCurrency;
	private String onlinePreauthOrderId;
	private Date onlinePreauthOrderTs;
	private String onlinePreauthCancelId;
	private Date onlinePreauthCancelTs;
	private String orderPromoCode;
	private String gclid;

	/**
	 * Getters return the field as stored and setters assign the argument unchanged. None of them
	 * copies, trims or converts a value.
	 */
	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getParentOrderId() {
		return parentOrderId;
	}

	public void setParentOrderId(Integer parentOrderId) {
		this.parentOrderId = parentOrderId;
	}

	public Integer getHistCustomerId() {
		return histCustomerId;
	}

	public void setHistCustomerId(Integer histCustomerId) {
		this.histCustomerId = histCustomerId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerSalutationNo() {
		return customerSalutationNo;
	}

	public void setCustomerSalutationNo(Integer customerSalutationNo) {
		this.customerSalutationNo = customerSalutationNo;
	}

	public String getCustomerSalutation() {
		return customerSalutation;
	}

	public void setCustomerSalutation(String customerSalutation) {
		this.customerSalutation = customerSalutation;
	}

	public String getCustomerTitle() {
		return customerTitle;
	}

	public void setCustomerTitle(String customerTitle) {
		this.customerTitle = customerTitle;
	}

	public String getCustomerLastNm() {
		return customerLastNm;
	}

	public void setCustomerLastNm(String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}

	public String getCustomerFirstNm() {
		return customerFirstNm;
	}

	public void setCustomerFirstNm(String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public String getCommentTxt() {
		return commentTxt;
	}

	public void setCommentTxt(String commentTxt) {
		this.commentTxt = commentTxt;
	}

	public Boolean getOrderDone() {
		return orderDone;
	}

	public void setOrderDone(Boolean orderDone) {
		this.orderDone = orderDone;
	}

	public Boolean getReminderEmail() {
		return reminderEmail;
	}

	public void setReminderEmail(Boolean reminderEmail) {
		this.reminderEmail = reminderEmail;
	}

	public Boolean getReminderSms() {
		return reminderSms;
	}

	public void setReminderSms(Boolean reminderSms) {
		this.reminderSms = reminderSms;
	}

	public Date getReminderEmailTs() {
		return reminderEmailTs;
	}

	public void setReminderEmailTs(Date reminderEmailTs) {
		this.reminderEmailTs = reminderEmailTs;
	}

	public Date getReminderSmsTs() {
		return reminderSmsTs;
	}

	public void setReminderSmsTs(Date reminderSmsTs) {
		this.reminderSmsTs = reminderSmsTs;
	}

	public Boolean getOrderDeleted() {
		return orderDeleted;
	}

	/**
	 * Setting orderDeleted leaves orderDeletedType and cancelDeleteReasonTxt as they are. Callers
	 * that mark a deletion have to set those fields themselves.
	 */
	public void setOrderDeleted(Boolean orderDeleted) {
		this.orderDeleted = orderDeleted;
	}

	public Integer getOrderDeletedType() {
		return orderDeletedType;
	}

	public void setOrderDeletedType(Integer orderDeletedType) {
		this.orderDeletedType = orderDeletedType;
	}

	public Boolean getOrderOnline() {
		return orderOnline;
	}

	public void setOrderOnline(Boolean orderOnline) {
		this.orderOnline = orderOnline;
	}

	public Integer getOrderOnlineType() {
		return orderOnlineType;
	}

	public void setOrderOnlineType(Integer orderOnlineType) {
		this.orderOnlineType = orderOnlineType;
	}

	public Date getOrderOnlineTs() {
		return orderOnlineTs;
	}

	public void setOrderOnlineTs(Date orderOnlineTs) {
		this.orderOnlineTs = orderOnlineTs;
	}

	public String getOnlineCommentTxt() {
		return onlineCommentTxt;
	}

	public void setOnlineCommentTxt(String onlineCommentTxt) {
		this.onlineCommentTxt = onlineCommentTxt;
	}

	public Boolean getOnlineEmployeeRequested() {
		return onlineEmployeeRequested;
	}

	public void setOnlineEmployeeRequested(Boolean onlineEmployeeRequested) {
		this.onlineEmployeeRequested = onlineEmployeeRequested;
	}

	public String getOnlineInfo() {
		return onlineInfo;
	}

	public void setOnlineInfo(String onlineInfo) {
		this.onlineInfo = onlineInfo;
	}

	public String getOnlineSessionHash() {
		return onlineSessionHash;
	}

	public void setOnlineSessionHash(String onlineSessionHash) {
		this.onlineSessionHash = onlineSessionHash;
	}

	public String getEditedByEmployeeTxt() {
		return editedByEmployeeTxt;
	}

	public void setEditedByEmployeeTxt(String editedByEmployeeTxt) {
		this.editedByEmployeeTxt = editedByEmployeeTxt;
	}

	public String getCancelDeleteReasonTxt() {
		return cancelDeleteReasonTxt;
	}

	public void setCancelDeleteReasonTxt(String cancelDeleteReasonTxt) {
		this.cancelDeleteReasonTxt = cancelDeleteReasonTxt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedTs() {
		return createdTs;
	}

	public void setCreatedTs(Date createdTs) {
		this.createdTs = createdTs;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Date getModifiedTs() {
		return modifiedTs;
	}

	public void setModifiedTs(Date modifiedTs) {
		this.modifiedTs = modifiedTs;
	}

	public Integer getOrigOrderId() {
		return origOrderId;
	}

	public void setOrigOrderId(Integer origOrderId) {
		this.origOrderId = origOrderId;
	}

	public Date getOrigCreatedTs() {
		return origCreatedTs;
	}

	public void setOrigCreatedTs(Date origCreatedTs) {
		this.origCreatedTs = origCreatedTs;
	}

	public Integer getOrderCanceledType() {
		return orderCanceledType;
	}

	public void setOrderCanceledType(Integer orderCanceledType) {
		this.orderCanceledType = orderCanceledType;
	}

	public Boolean getPosOrderDone() {
		return posOrderDone;
	}

	public void setPosOrderDone(Boolean posOrderDone) {
		this.posOrderDone = posOrderDone;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public void setBeginTs(Date beginTs) {
		this.beginTs = beginTs;
	}

	public Date getEndTs() {
		return endTs;
	}

	public void setEndTs(Date endTs) {
		this.endTs = endTs;
	}

	public Boolean getOnlineTemp() {
		return onlineTemp;
	}

	public void setOnlineTemp(Boolean onlineTemp) {
		this.onlineTemp = onlineTemp;
	}

	public Date getOnlineTempExpiration() {
		return onlineTempExpiration;
	}

	public void setOnlineTempExpiration(Date onlineTempExpiration) {
		this.onlineTempExpiration = onlineTempExpiration;
	}

	public Boolean getOnlinePreauth() {
		return onlinePreauth;
	}

	public void setOnlinePreauth(Boolean onlinePreauth) {
		this.onlinePreauth = onlinePreauth;
	}

	public String getOnlinePreauthId() {
		return onlinePreauthId;
	}

	public void setOnlinePreauthId(String onlinePreauthId) {
		this.onlinePreauthId = onlinePreauthId;
	}

	public String getOnlinePreauthStore() {
		return onlinePreauthStore;
	}

	public void setOnlinePreauthStore(String onlinePreauthStore) {
		this.onlinePreauthStore = onlinePreauthStore;
	}

	public Double getOnlinePreauthAmount() {
		return onlinePreauthAmount;
	}

	public void setOnlinePreauthAmount(Double onlinePreauthAmount) {
		this.onlinePreauthAmount = onlinePreauthAmount;
	}

	public String getOnlinePreauthMethod() {
		return onlinePreauthMethod;
	}

	public void setOnlinePreauthMethod(String onlinePreauthMethod) {
		this.onlinePreauthMethod = onlinePreauthMethod;
	}

	public String getOnlinePreauthCurrency() {
		return onlinePreauthCurrency;
	}

	public void setOnlinePreauthCurrency(String onlinePreauthCurrency) {
		this.onlinePreauthCurrency = onlinePreauthCurrency;
	}

	public String getOnlinePreauthOrderId() {
		return onlinePreauthOrderId;
	}

	public void setOnlinePreauthOrderId(String onlinePreauthOrderId) {
		this.onlinePreauthOrderId = onlinePreauthOrderId;
	}

	public Date getOnlinePreauthOrderTs() {
		return onlinePreauthOrderTs;
	}

	public void setOnlinePreauthOrderTs(Date onlinePreauthOrderTs) {
		this.onlinePreauthOrderTs = onlinePreauthOrderTs;
	}

	public String getOnlinePreauthCancelId() {
		return onlinePreauthCancelId;
	}

	public void setOnlinePreauthCancelId(String onlinePreauthCancelId) {
		this.onlinePreauthCancelId = onlinePreauthCancelId;
	}

	public Date getOnlinePreauthCancelTs() {
		return onlinePreauthCancelTs;
	}

	public void setOnlinePreauthCancelTs(Date onlinePreauthCancelTs) {
		this.onlinePreauthCancelTs = onlinePreauthCancelTs;
	}

	public String getOrderPromoCode() {
		return orderPromoCode;
	}

	public void setOrderPromoCode(String orderPromoCode) {
		this.orderPromoCode = orderPromoCode;
	}
	
	public String getGclid() {
		return gclid;
	}

	public void setGclid(String gclid) {
		this.gclid = gclid;
	}
	
	
	/**
	 * Widens clone to public and returns whatever super.clone produces. If the chain reaches
	 * Object.clone, the copy is shallow: its Date fields point to the same objects as the
	 * original. A CloneNotSupportedException from the superclass reaches the caller.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares 53 fields through Utils.equals in declaration order and returns false at the first
	 * field that differs. Two rows that differ only in gclid pass every check up to the last one
	 * and then return false. A null other throws NullPointerException at the first getter call.
	 * This method does not override equals, so hashCode and collections are unaffected by it.
	 */
	public boolean isEqual(AbsentOrder other) {
		// clientNo and orderId are checked first. For rows with different keys, the method usually
		// stops here without looking at the other fields.
		if (!Utils.equals(this.getClientNo(), other.getClientNo()))
			return false;
		if (!Utils.equals(this.getOrderId(), other.getOrderId()))
			return false;
		if (!Utils.equals(this.getParentOrderId(), other.getParentOrderId()))
			return false;
		if (!Utils.equals(this.getHistCustomerId(), other.getHistCustomerId()))
			return false;
		if (!Utils.equals(this.getCustomerId(), other.getCustomerId()))
			return false;
		if (!Utils.equals(this.getCustomerSalutationNo(), other.getCustomerSalutationNo()))
			return false;
		if (!Utils.equals(this.getCustomerSalutation(), other.getCustomerSalutation()))
			return false;
		if (!Utils.equals(this.getCustomerTitle(), other.getCustomerTitle()))
			return false;
		if (!Utils.equals(this.getCustomerLastNm(), other.getCustomerLastNm()))
			return false;
		if (!Utils.equals(this.getCustomerFirstNm(), other.getCustomerFirstNm()))
			return false;
		if (!Utils.equals(this.getSaloonNo(), other.getSaloonNo()))
			return false;
		if (!Utils.equals(this.getCommentTxt(), other.getCommentTxt()))
			return false;
		if (!Utils.equals(this.getOrderDone(), other.getOrderDone()))
			return false;
		if (!Utils.equals(this.getReminderEmail(), other.getReminderEmail()))
			return false;
		if (!Utils.equals(this.getReminderSms(), other.getReminderSms()))
			return false;
		// Date fields are compared with Utils.equals, not by reference. Two separate Date objects
		// can therefore count as equal here when the helper compares their values.
		if (!Utils.equals(this.getReminderEmailTs(), other.getReminderEmailTs()))
			return false;
		if (!Utils.equals(this.getReminderSmsTs(), other.getReminderSmsTs()))
			return false;
		if (!Utils.equals(this.getOrderDeleted(), other.getOrderDeleted()))
			return false;
		if (!Utils.equals(this.getOrderDeletedType(), other.getOrderDeletedType()))
			return false;
		if (!Utils.equals(this.getOrderOnline(), other.getOrderOnline()))
			return false;
		if (!Utils.equals(this.getOrderOnlineType(), other.getOrderOnlineType()))
			return false;
		if (!Utils.equals(this.getOrderOnlineTs(), other.getOrderOnlineTs()))
			return false;
		if (!Utils.equals(this.getOnlineCommentTxt(), other.getOnlineCommentTxt()))
			return false;
		if (!Utils.equals(this.getOnlineEmployeeRequested(), other.getOnlineEmployeeRequested()))
			return false;
		if (!Utils.equals(this.getOnlineInfo(), other.getOnlineInfo()))
			return false;
		if (!Utils.equals(this.getOnlineSessionHash(), other.getOnlineSessionHash()))
			return false;
		if (!Utils.equals(this.getEditedByEmployeeTxt(), other.getEditedByEmployeeTxt()))
			return false;
		if (!Utils.equals(this.getCancelDeleteReasonTxt(), other.getCancelDeleteReasonTxt()))
			return false;
		if (!Utils.equals(this.getCreatedBy(), other.getCreatedBy()))
			return false;
		if (!Utils.equals(this.getCreatedTs(), other.getCreatedTs()))
			return false;
		if (!Utils.equals(this.getModifiedBy(), other.getModifiedBy()))
			return false;
		if (!Utils.equals(this.getModifiedTs(), other.getModifiedTs()))
			return false;
		if (!Utils.equals(this.getOrigOrderId(), other.getOrigOrderId()))
			return false;
		if (!Utils.equals(this.getOrigCreatedTs(), other.getOrigCreatedTs()))
			return false;
		if (!Utils.equals(this.getOrderCanceledType(), other.getOrderCanceledType()))
			return false;
		if (!Utils.equals(this.getPosOrderDone(), other.getPosOrderDone()))
			return false;
		if (!Utils.equals(this.getBeginTs(), other.getBeginTs()))
			return false;
		if (!Utils.equals(this.getEndTs(), other.getEndTs()))
			return false;
		if (!Utils.equals(this.getOnlineTemp(), other.getOnlineTemp()))
			return false;
		if (!Utils.equals(this.getOnlineTempExpiration(), other.getOnlineTempExpiration()))
			return false;
		if (!Utils.equals(this.getOnlinePreauth(), other.getOnlinePreauth()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthId(), other.getOnlinePreauthId()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthStore(), other.getOnlinePreauthStore()))
			return false;
		// The preauthorization fields are compared one by one. A row whose preauth id is set on
		// one side and null on the other is unequal here, unless Utils.equals treats null
		// specially.
		if (!Utils.equals(this.getOnlinePreauthAmount(), other.getOnlinePreauthAmount()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthMethod(), other.getOnlinePreauthMethod()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthCurrency(), other.getOnlinePreauthCurrency()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthOrderId(), other.getOnlinePreauthOrderId()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthOrderTs(), other.getOnlinePreauthOrderTs()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthCancelId(), other.getOnlinePreauthCancelId()))
			return false;
		if (!Utils.equals(this.getOnlinePreauthCancelTs(), other.getOnlinePreauthCancelTs()))
			return false;
		if (!Utils.equals(this.getOrderPromoCode(), other.getOrderPromoCode()))
			return false;
		if (!Utils.equals(this.getGclid(), other.getGclid()))
			return false;
		// Reached only when all 53 comparisons have passed. Inherited TRow state and the static
		// code constants are not part of the result.
		return true;
	}

	/**
	 * Ignores this entirely: it reads every field of from and writes it into to through the
	 * setters, in the same order that isEqual compares them. Calling a.copy(b, c) changes b, not
	 * a. A null to or from throws NullPointerException on the first line, which leaves to
	 * untouched. An error in a later setter would leave to partly updated.
	 */
	public void copy(AbsentOrder to, AbsentOrder from) {
		// Key fields are copied first, so afterwards to.getKey() builds its key from from's
		// clientNo and orderId.
		to.setClientNo(from.getClientNo());
		to.setOrderId(from.getOrderId());
		to.setParentOrderId(from.getParentOrderId());
		to.setHistCustomerId(from.getHistCustomerId());
		to.setCustomerId(from.getCustomerId());
		to.setCustomerSalutationNo(from.getCustomerSalutationNo());
		to.setCustomerSalutation(from.getCustomerSalutation());
		to.setCustomerTitle(from.getCustomerTitle());
		to.setCustomerLastNm(from.getCustomerLastNm());
		to.setCustomerFirstNm(from.getCustomerFirstNm());
		to.setSaloonNo(from.getSaloonNo());
		to.setCommentTxt(from.getCommentTxt());
		to.setOrderDone(from.getOrderDone());
		to.setReminderEmail(from.getReminderEmail());
		to.setReminderSms(from.getReminderSms());
		// Each Date is passed by reference, so to and from then share those Date objects. Mutating
		// one afterwards shows up in both.
		to.setReminderEmailTs(from.getReminderEmailTs());
		to.setReminderSmsTs(from.getReminderSmsTs());
		to.setOrderDeleted(from.getOrderDeleted());
		to.setOrderDeletedType(from.getOrderDeletedType());
		to.setOrderOnline(from.getOrderOnline());
		to.setOrderOnlineType(from.getOrderOnlineType());
		to.setOrderOnlineTs(from.getOrderOnlineTs());
		to.setOnlineCommentTxt(from.getOnlineCommentTxt());
		to.setOnlineEmployeeRequested(from.getOnlineEmployeeRequested());
		to.setOnlineInfo(from.getOnlineInfo());
		to.setOnlineSessionHash(from.getOnlineSessionHash());
		to.setEditedByEmployeeTxt(from.getEditedByEmployeeTxt());
		to.setCancelDeleteReasonTxt(from.getCancelDeleteReasonTxt());
		to.setCreatedBy(from.getCreatedBy());
		to.setCreatedTs(from.getCreatedTs());
		to.setModifiedBy(from.getModifiedBy());
		to.setModifiedTs(from.getModifiedTs());
		to.setOrigOrderId(from.getOrigOrderId());
		to.setOrigCreatedTs(from.getOrigCreatedTs());
		to.setOrderCanceledType(from.getOrderCanceledType());
		to.setPosOrderDone(from.getPosOrderDone());
		to.setBeginTs(from.getBeginTs());
		to.setEndTs(from.getEndTs());
		to.setOnlineTemp(from.getOnlineTemp());
		to.setOnlineTempExpiration(from.getOnlineTempExpiration());
		to.setOnlinePreauth(from.getOnlinePreauth());
		to.setOnlinePreauthId(from.getOnlinePreauthId());
		to.setOnlinePreauthStore(from.getOnlinePreauthStore());
		// Copies the boxed amount reference. Double is immutable, so the sharing has no effect.
		to.setOnlinePreauthAmount(from.getOnlinePreauthAmount());
		to.setOnlinePreauthMethod(from.getOnlinePreauthMethod());
		to.setOnlinePreauthCurrency(from.getOnlinePreauthCurrency());
		to.setOnlinePreauthOrderId(from.getOnlinePreauthOrderId());
		to.setOnlinePreauthOrderTs(from.getOnlinePreauthOrderTs());
		to.setOnlinePreauthCancelId(from.getOnlinePreauthCancelId());
		to.setOnlinePreauthCancelTs(from.getOnlinePreauthCancelTs());
		to.setOrderPromoCode(from.getOrderPromoCode());
		// Once this last setter has run, to.isEqual(from) is expected to return true, as long as
		// Utils.equals treats each value as equal to itself.
		to.setGclid(from.getGclid());
	}

	/**
	 * Builds the key from two inherited getKeyMember results joined by one semicolon, giving the
	 * form A;B with A from clientNo and B from orderId. The separator keeps client 1 with order 23
	 * apart from client 12 with order 3, as long as neither member string contains a semicolon.
	 */
	public String getKey() {
		String s = "";
		s += getKeyMember(this.getClientNo());
		// The semicolon is added only before the second member, so the key has exactly one
		// separator and none at its start or end.
		s += ";" + getKeyMember(this.getOrderId());
		return s;
	}
}
