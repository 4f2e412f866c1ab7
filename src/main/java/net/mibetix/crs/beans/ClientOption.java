/*
 * Holds one client's option settings as 52 nullable wrapper fields, each read and written only
 * through its plain getter and setter. isEqual compares every field through those getters, and
 * copy transfers every field from one instance to another, both going in declaration order. getKey
 * builds the row key from clientNo alone, and clone hands off to TRow. A field added here is
 * ignored by isEqual and copy until matching lines are added to both, so the four places (field,
 * accessors, isEqual, copy) have to change together.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * A TRow whose identity for getKey is clientNo only, so two instances with the same clientNo share
 * a key even when every other option differs; isEqual is what tells such instances apart field by
 * field.
 */
public class ClientOption extends TRow {

  /**
   * Java serialization checks this value against the one in a serialized stream, so changing it
   * makes instances written under the old value fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Sole input to getKey; isEqual and copy also treat it like any other field, so copy overwrites
   * the target's key along with its options.
   */
  private Integer clientNo;
  /**
   * Every Boolean field here is a wrapper, so it has three states: TRUE, FALSE and null. A caller
   * that unboxes one directly, as in an if condition, throws NullPointerException when the option
   * was never set.
   */
  private Boolean appOptionDisplayEmployee;
  /**
   * Stored as a Long with no unit conversion or range check in this class; whatever a setter
   * receives is kept and compared as is.
   */
  private Long deleteDoneOrdersMillis;
  /**
   * The five registration email strings are stored verbatim; no formatting, trimming or address
   * checking happens in this class, and an empty string and null remain distinct values.
   */
  private String registrationEmailFrom;
  private String registrationEmailReplyTo;
  private String registrationEmailSubject;
  private String registrationEmailBody;
  private String registrationEmailLogBcc;
  /**
   * Mirrors the five registration email fields one for one; isEqual and copy handle both groups in
   * the same order, so a new field in one group needs its counterpart added in the same places.
   */
  private String forgotPasswordEmailFrom;
  private String forgotPasswordEmailReplyTo;
  private String forgotPasswordEmailSubject;
  private String forgotPasswordEmailBody;
  private String forgotPasswordEmailLogBcc;
  /**
   * managerPassword and managerPasswordMd5 are independent fields: nothing here derives one from
   * the other, so they stay consistent only if callers set both.
   */
  private String managerPassword;
  private String managerPasswordMd5;
  /**
   * minutesPerCell and pixelsPerCell are separate Integers with no link enforced here; either may
   * be null, zero or negative, and no division or conversion between them happens in this class.
   */
  private Integer minutesPerCell;
  private Integer pixelsPerCell;
  private Boolean appOptionAllowSuggestions;
  /**
   * Kept as a single String; no splitting or parsing into numbers happens in this class, so its
   * format is whatever callers store.
   */
  private String pauseDurationsMinutes;
  private Boolean appOptionStrictPositionBorders;
  private Integer additionalOnlineOrders;
  private Boolean mergeCustomersByEmail;
  private Boolean serialOrders;
  private Integer onlineMaxWeeks;
  private Boolean listOldOrders;
  private Boolean suggestOrders;
  private Boolean scheduleSlotwise;
  private Boolean avoidEmptySlots;
  /**
   * An Integer that stands on its own beside avoidEmptySlots; no code here checks one against the
   * other, so a count can be set while the flag is FALSE or null.
   */
  private Integer numSlotsEmpty;
  private Boolean useEmployeeConstancy;
  private Boolean multipleOfSlot;
  private Boolean moveAsManager;
  private Boolean pauseAsManager;
  private Boolean deleteAsManager;
  private Boolean changeItemAsAdmin;
  private Boolean serviceTimeAsManager;
  /**
   * An Integer held like every other option; nothing in this class reads it to change behaviour.
   */
  private Integer uiVersion;
  private Boolean historyMode;
  private Boolean orderDescReverse;
  private Boolean enableSalonConfirmationBCC;
  private Boolean enableSalonConfirmation;
  private Boolean disableOptionalItemPopup;
  private Boolean disableDataProtection;
  private Boolean enableMarketing;
  private Boolean employeeApp;
  /**
   * A second Long field; like deleteDoneOrdersMillis, it is compared and copied but never
   * interpreted here.
   */
  private Long dataProtectionMailMillis;
  private Boolean posOrderDoneBlocking;
  private Boolean onlineAlternativeSuggestions;
  private Boolean orderPayable;
  private Boolean absentOrderCancel;
  private Boolean disableCustomerExport;
  private Boolean disableBirthdateNotification;

  public Integer getClientNo() {
    return clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Boolean getAppOptionDisplayEmployee() {
    return appOptionDisplayEmployee;
  }

  public void setAppOptionDisplayEmployee(Boolean appOptionDisplayEmployee) {
    this.appOptionDisplayEmployee = appOptionDisplayEmployee;
  }

  public Long getDeleteDoneOrdersMillis() {
    return deleteDoneOrdersMillis;
  }

  public void setDeleteDoneOrdersMillis(Long deleteDoneOrdersMillis) {
    this.deleteDoneOrdersMillis = deleteDoneOrdersMillis;
  }

  public String getRegistrationEmailFrom() {
    return registrationEmailFrom;
  }

  public void setRegistrationEmailFrom(String registrationEmailFrom) {
    this.registrationEmailFrom = registrationEmailFrom;
  }

  public String getRegistrationEmailReplyTo() {
    return registrationEmailReplyTo;
  }

  public void setRegistrationEmailReplyTo(String registrationEmailReplyTo) {
    this.registrationEmailReplyTo = registrationEmailReplyTo;
  }

  public String getRegistrationEmailSubject() {
    return registrationEmailSubject;
  }

  public void setRegistrationEmailSubject(String registrationEmailSubject) {
    this.registrationEmailSubject = registrationEmailSubject;
  }

  public String getRegistrationEmailBody() {
    return registrationEmailBody;
  }

  public void setRegistrationEmailBody(String registrationEmailBody) {
    this.registrationEmailBody = registrationEmailBody;
  }

  public String getRegistrationEmailLogBcc() {
    return registrationEmailLogBcc;
  }

  public void setRegistrationEmailLogBcc(String registrationEmailLogBcc) {
    this.registrationEmailLogBcc = registrationEmailLogBcc;
  }

  public String getForgotPasswordEmailFrom() {
    return forgotPasswordEmailFrom;
  }

  public void setForgotPasswordEmailFrom(String forgotPasswordEmailFrom) {
    this.forgotPasswordEmailFrom = forgotPasswordEmailFrom;
  }

  public String getForgotPasswordEmailReplyTo() {
    return forgotPasswordEmailReplyTo;
  }

  public void setForgotPasswordEmailReplyTo(String forgotPasswordEmailReplyTo) {
    this.forgotPasswordEmailReplyTo = forgotPasswordEmailReplyTo;
  }

  public String getForgotPasswordEmailSubject() {
    return forgotPasswordEmailSubject;
  }

  public void setForgotPasswordEmailSubject(String forgotPasswordEmailSubject) {
    this.forgotPasswordEmailSubject = forgotPasswordEmailSubject;
  }

  public String getForgotPasswordEmailBody() {
    return forgotPasswordEmailBody;
  }

  public void setForgotPasswordEmailBody(String forgotPasswordEmailBody) {
    this.forgotPasswordEmailBody = forgotPasswordEmailBody;
  }

  public String getForgotPasswordEmailLogBcc() {
    return forgotPasswordEmailLogBcc;
  }

  public void setForgotPasswordEmailLogBcc(String forgotPasswordEmailLogBcc) {
    this.forgotPasswordEmailLogBcc = forgotPasswordEmailLogBcc;
  }

  public String getManagerPassword() {
    return managerPassword;
  }

  /**
   * Does not touch managerPasswordMd5; after this call the two password fields can disagree until
   * setManagerPasswordMd5 is also called.
   */
  public void setManagerPassword(String managerPassword) {
    this.managerPassword = managerPassword;
  }

  public String getManagerPasswordMd5() {
    return managerPasswordMd5;
  }

  public void setManagerPasswordMd5(String managerPasswordMd5) {
    this.managerPasswordMd5 = managerPasswordMd5;
  }

  public Integer getMinutesPerCell() {
    return minutesPerCell;
  }

  /**
   * Setters here accept any value, including null, without validation or side effects; each one
   * assigns only its own field.
   */
  public void setMinutesPerCell(Integer minutesPerCell) {
    this.minutesPerCell = minutesPerCell;
  }

  public Integer getPixelsPerCell() {
    return pixelsPerCell;
  }

  public void setPixelsPerCell(Integer pixelsPerCell) {
    this.pixelsPerCell = pixelsPerCell;
  }

  public Boolean getAppOptionAllowSuggestions() {
    return appOptionAllowSuggestions;
  }

  public void setAppOptionAllowSuggestions(Boolean appOptionAllowSuggestions) {
    this.appOptionAllowSuggestions = appOptionAllowSuggestions;
  }

  public String getPauseDurationsMinutes() {
    return pauseDurationsMinutes;
  }

  public void setPauseDurationsMinutes(String pauseDurationsMinutes) {
    this.pauseDurationsMinutes = pauseDurationsMinutes;
  }

  public Boolean getAppOptionStrictPositionBorders() {
    return appOptionStrictPositionBorders;
  }

  public void setAppOptionStrictPositionBorders(Boolean appOptionStrictPositionBorders) {
    this.appOptionStrictPositionBorders = appOptionStrictPositionBorders;
  }

  public Integer getAdditionalOnlineOrders() {
    return additionalOnlineOrders;
  }

  public void setAdditionalOnlineOrders(Integer additionalOnlineOrders) {
    this.additionalOnlineOrders = additionalOnlineOrders;
  }

  public Boolean getMergeCustomersByEmail() {
    return mergeCustomersByEmail;
  }

  public void setMergeCustomersByEmail(Boolean mergeCustomersByEmail) {
    this.mergeCustomersByEmail = mergeCustomersByEmail;
  }

  public Boolean getSerialOrders() {
    return serialOrders;
  }

  public void setSerialOrders(Boolean serialOrders) {
    this.serialOrders = serialOrders;
  }

  public Integer getOnlineMaxWeeks() {
    return onlineMaxWeeks;
  }

  public void setOnlineMaxWeeks(Integer onlineMaxWeeks) {
    this.onlineMaxWeeks = onlineMaxWeeks;
  }

  public Boolean getListOldOrders() {
    return listOldOrders;
  }

  public void setListOldOrders(Boolean listOldOrders) {
    this.listOldOrders = listOldOrders;
  }

  public Boolean getSuggestOrders() {
    return suggestOrders;
  }

  public void setSuggestOrders(Boolean suggestOrders) {
    this.suggestOrders = suggestOrders;
  }

  public Boolean getScheduleSlotwise() {
    return scheduleSlotwise;
  }

  public void setScheduleSlotwise(Boolean scheduleSlotwise) {
    this.scheduleSlotwise = scheduleSlotwise;
  }

  public Boolean getAvoidEmptySlots() {
    return avoidEmptySlots;
  }

  public void setAvoidEmptySlots(Boolean avoidEmptySlots) {
    this.avoidEmptySlots = avoidEmptySlots;
  }

  public Integer getNumSlotsEmpty() {
    return numSlotsEmpty;
  }

  public void setNumSlotsEmpty(Integer numSlotsEmpty) {
    this.numSlotsEmpty = numSlotsEmpty;
  }

  public Boolean getUseEmployeeConstancy() {
    return useEmployeeConstancy;
  }

  public void setUseEmployeeConstancy(Boolean useEmployeeConstancy) {
    this.useEmployeeConstancy = useEmployeeConstancy;
  }

  public Boolean getMultipleOfSlot() {
    return multipleOfSlot;
  }

  public void setMultipleOfSlot(Boolean multipleOfSlot) {
    this.multipleOfSlot = multipleOfSlot;
  }

  public Boolean getMoveAsManager() {
    return moveAsManager;
  }

  public void setMoveAsManager(Boolean moveAsManager) {
    this.moveAsManager = moveAsManager;
  }

  public Boolean getPauseAsManager() {
    return pauseAsManager;
  }

  public void setPauseAsManager(Boolean pauseAsManager) {
    this.pauseAsManager = pauseAsManager;
  }

  public Boolean getDeleteAsManager() {
    return deleteAsManager;
  }

  public void setDeleteAsManager(Boolean deleteAsManager) {
    this.deleteAsManager = deleteAsManager;
  }

  public Boolean getChangeItemAsAdmin() {
    return changeItemAsAdmin;
  }

  public void setChangeItemAsAdmin(Boolean changeItemAsAdmin) {
    this.changeItemAsAdmin = changeItemAsAdmin;
  }

  public Boolean getServiceTimeAsManager() {
    return serviceTimeAsManager;
  }

  public void setServiceTimeAsManager(Boolean serviceTimeAsManager) {
    this.serviceTimeAsManager = serviceTimeAsManager;
  }

  public Integer getUiVersion() {
    return uiVersion;
  }

  public void setUiVersion(Integer uiVersion) {
    this.uiVersion = uiVersion;
  }

  public Boolean getHistoryMode() {
    return historyMode;
  }

  public void setHistoryMode(Boolean historyMode) {
    this.historyMode = historyMode;
  }

  public Boolean getOrderDescReverse() {
    return orderDescReverse;
  }

  public void setOrderDescReverse(Boolean orderDescReverse) {
    this.orderDescReverse = orderDescReverse;
  }

  public Boolean getEnableSalonConfirmationBCC() {
    return enableSalonConfirmationBCC;
  }

  public void setEnableSalonConfirmationBCC(Boolean enableSalonConfirmationBCC) {
    this.enableSalonConfirmationBCC = enableSalonConfirmationBCC;
  }

  public Boolean getEnableSalonConfirmation() {
    return enableSalonConfirmation;
  }

  public void setEnableSalonConfirmation(Boolean enableSalonConfirmation) {
    this.enableSalonConfirmation = enableSalonConfirmation;
  }

  public Boolean getDisableOptionalItemPopup() {
    return disableOptionalItemPopup;
  }

  public void setDisableOptionalItemPopup(Boolean disableOptionalItemPopup) {
    this.disableOptionalItemPopup = disableOptionalItemPopup;
  }

  public Boolean getDisableDataProtection() {
    return disableDataProtection;
  }

  public void setDisableDataProtection(Boolean disableDataProtection) {
    this.disableDataProtection = disableDataProtection;
  }

  public Boolean getEnableMarketing() {
    return enableMarketing;
  }

  public void setEnableMarketing(Boolean enableMarketing) {
    this.enableMarketing = enableMarketing;
  }

  public Boolean getEmployeeApp() {
    return employeeApp;
  }

  public void setEmployeeApp(Boolean employeeApp) {
    this.employeeApp = employeeApp;
  }

  public Long getDataProtectionMailMillis() {
    return dataProtectionMailMillis;
  }

  public void setDataProtectionMailMillis(Long dataProtectionMailMillis) {
    this.dataProtectionMailMillis = dataProtectionMailMillis;
  }

  public Boolean getPosOrderDoneBlocking() {
    return posOrderDoneBlocking;
  }

  public void setPosOrderDoneBlocking(Boolean posOrderDoneBlocking) {
    this.posOrderDoneBlocking = posOrderDoneBlocking;
  }

  public Boolean getOnlineAlternativeSuggestions() {
    return onlineAlternativeSuggestions;
  }

  public void setOnlineAlternativeSuggestions(Boolean onlineAlternativeSuggestions) {
    this.onlineAlternativeSuggestions = onlineAlternativeSuggestions;
  }

  public Boolean getOrderPayable() {
    return orderPayable;
  }

  public void setOrderPayable(Boolean orderPayable) {
    this.orderPayable = orderPayable;
  }

  public Boolean getAbsentOrderCancel() {
    return absentOrderCancel;
  }

  public void setAbsentOrderCancel(Boolean absentOrderCancel) {
    this.absentOrderCancel = absentOrderCancel;
  }

  public Boolean getDisableCustomerExport() {
    return disableCustomerExport;
  }

  public void setDisableCustomerExport(Boolean disableCustomerExport) {
    this.disableCustomerExport = disableCustomerExport;
  }

  public Boolean getDisableBirthdateNotification() {
    return disableBirthdateNotification;
  }

  public void setDisableBirthdateNotification(Boolean disableBirthdateNotification) {
    this.disableBirthdateNotification = disableBirthdateNotification;
  }

  /**
   * Public so callers can clone through a ClientOption reference; the result is typed Object and
   * has to be cast back. All fields are Strings or boxed primitives, which are immutable, so
   * sharing them between original and clone cannot let one change the other.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Reads both sides through their getters, so an overriding getter in a subclass takes part in
   * the comparison. The first field that Utils.equals reports as different ends the method with
   * false. For example, two instances that differ only in uiVersion pass the first 36 checks and
   * return false at the 37th, leaving the remaining 15 unchecked. The order of the checks affects
   * only where the method stops, never its result.
   */
  public boolean isEqual(ClientOption other) {
    // other must be non-null: a null argument throws NullPointerException here, on the first call
    // through it.
    if (!Utils.equals(getClientNo(), other.getClientNo()))
      return false;
    if (!Utils.equals(getAppOptionDisplayEmployee(), other.getAppOptionDisplayEmployee()))
      return false;
    if (!Utils.equals(getDeleteDoneOrdersMillis(), other.getDeleteDoneOrdersMillis()))
      return false;
    if (!Utils.equals(getRegistrationEmailFrom(), other.getRegistrationEmailFrom()))
      return false;
    if (!Utils.equals(getRegistrationEmailReplyTo(), other.getRegistrationEmailReplyTo()))
      return false;
    if (!Utils.equals(getRegistrationEmailSubject(), other.getRegistrationEmailSubject()))
      return false;
    if (!Utils.equals(getRegistrationEmailBody(), other.getRegistrationEmailBody()))
      return false;
    if (!Utils.equals(getRegistrationEmailLogBcc(), other.getRegistrationEmailLogBcc()))
      return false;
    if (!Utils.equals(getForgotPasswordEmailFrom(), other.getForgotPasswordEmailFrom()))
      return false;
    if (!Utils.equals(getForgotPasswordEmailReplyTo(), other.getForgotPasswordEmailReplyTo()))
      return false;
    if (!Utils.equals(getForgotPasswordEmailSubject(), other.getForgotPasswordEmailSubject()))
      return false;
    if (!Utils.equals(getForgotPasswordEmailBody(), other.getForgotPasswordEmailBody()))
      return false;
    if (!Utils.equals(getForgotPasswordEmailLogBcc(), other.getForgotPasswordEmailLogBcc()))
      return false;
    // Both password fields take part in the comparison, so instances that differ only in a stored
    // password are not equal.
    if (!Utils.equals(getManagerPassword(), other.getManagerPassword()))
      return false;
    if (!Utils.equals(getManagerPasswordMd5(), other.getManagerPasswordMd5()))
      return false;
    if (!Utils.equals(getMinutesPerCell(), other.getMinutesPerCell()))
      return false;
    if (!Utils.equals(getPixelsPerCell(), other.getPixelsPerCell()))
      return false;
    if (!Utils.equals(getAppOptionAllowSuggestions(), other.getAppOptionAllowSuggestions()))
      return false;
    if (!Utils.equals(getPauseDurationsMinutes(), other.getPauseDurationsMinutes()))
      return false;
    if (!Utils.equals(getAppOptionStrictPositionBorders(), other.getAppOptionStrictPositionBorders()))
      return false;
    if (!Utils.equals(getAdditionalOnlineOrders(), other.getAdditionalOnlineOrders()))
      return false;
    if (!Utils.equals(getMergeCustomersByEmail(), other.getMergeCustomersByEmail()))
      return false;
    if (!Utils.equals(getSerialOrders(), other.getSerialOrders()))
      return false;
    if (!Utils.equals(getOnlineMaxWeeks(), other.getOnlineMaxWeeks()))
      return false;
    if (!Utils.equals(getListOldOrders(), other.getListOldOrders()))
      return false;
    if (!Utils.equals(getSuggestOrders(), other.getSuggestOrders()))
      return false;
    if (!Utils.equals(getScheduleSlotwise(), other.getScheduleSlotwise()))
      return false;
    if (!Utils.equals(getAvoidEmptySlots(), other.getAvoidEmptySlots()))
      return false;
    if (!Utils.equals(getNumSlotsEmpty(), other.getNumSlotsEmpty()))
      return false;
    if (!Utils.equals(getUseEmployeeConstancy(), other.getUseEmployeeConstancy()))
      return false;
    if (!Utils.equals(getMultipleOfSlot(), other.getMultipleOfSlot()))
      return false;
    if (!Utils.equals(getMoveAsManager(), other.getMoveAsManager()))
      return false;
    if (!Utils.equals(getPauseAsManager(), other.getPauseAsManager()))
      return false;
    if (!Utils.equals(getDeleteAsManager(), other.getDeleteAsManager()))
      return false;
    if (!Utils.equals(getChangeItemAsAdmin(), other.getChangeItemAsAdmin()))
      return false;
    if (!Utils.equals(getServiceTimeAsManager(), other.getServiceTimeAsManager()))
      return false;
    if (!Utils.equals(getUiVersion(), other.getUiVersion()))
      return false;
    if (!Utils.equals(getHistoryMode(), other.getHistoryMode()))
      return false;
    if (!Utils.equals(getOrderDescReverse(), other.getOrderDescReverse()))
      return false;
    if (!Utils.equals(getEnableSalonConfirmationBCC(), other.getEnableSalonConfirmationBCC()))
      return false;
    if (!Utils.equals(getEnableSalonConfirmation(), other.getEnableSalonConfirmation()))
      return false;
    if (!Utils.equals(getDisableOptionalItemPopup(), other.getDisableOptionalItemPopup()))
      return false;
    if (!Utils.equals(getDisableDataProtection(), other.getDisableDataProtection()))
      return false;
    if (!Utils.equals(getEnableMarketing(), other.getEnableMarketing()))
      return false;

    // The blank line above only separates groups visually; these eight checks run exactly like the
    // 44 before them.
    if (!Utils.equals(getEmployeeApp(), other.getEmployeeApp()))
      return false;
    if (!Utils.equals(getDataProtectionMailMillis(), other.getDataProtectionMailMillis()))
      return false;
    if (!Utils.equals(getPosOrderDoneBlocking(), other.getPosOrderDoneBlocking()))
      return false;
    if (!Utils.equals(getOnlineAlternativeSuggestions(), other.getOnlineAlternativeSuggestions()))
      return false;
    if (!Utils.equals(getOrderPayable(), other.getOrderPayable()))
      return false;
    if (!Utils.equals(getAbsentOrderCancel(), other.getAbsentOrderCancel()))
      return false;
    if (!Utils.equals(getDisableCustomerExport(), other.getDisableCustomerExport()))
      return false;
    if (!Utils.equals(getDisableBirthdateNotification(), other.getDisableBirthdateNotification()))
      return false;

    // Reached only after all 52 field comparisons have passed.
    return true;
  }

  /**
   * Ignores the instance it is called on and works only on its two arguments, so any ClientOption
   * can serve as the receiver. Passing the same object as to and from is harmless, because each
   * setter writes back the value just read. A null to or from throws NullPointerException at the
   * first line. Only the 52 fields declared here are transferred; state held by TRow stays as it
   * was in to.
   */
  public void copy(ClientOption to, ClientOption from) {
    // Steps run in the same order as the fields and the isEqual checks, which makes it easy to
    // check line by line that no field is missing from one method or the other.
    to.setClientNo(from.getClientNo());
    to.setAppOptionDisplayEmployee(from.getAppOptionDisplayEmployee());
    to.setDeleteDoneOrdersMillis(from.getDeleteDoneOrdersMillis());
    to.setRegistrationEmailFrom(from.getRegistrationEmailFrom());
    to.setRegistrationEmailReplyTo(from.getRegistrationEmailReplyTo());
    to.setRegistrationEmailSubject(from.getRegistrationEmailSubject());
    to.setRegistrationEmailBody(from.getRegistrationEmailBody());
    to.setRegistrationEmailLogBcc(from.getRegistrationEmailLogBcc());
    to.setForgotPasswordEmailFrom(from.getForgotPasswordEmailFrom());
    to.setForgotPasswordEmailReplyTo(from.getForgotPasswordEmailReplyTo());
    to.setForgotPasswordEmailSubject(from.getForgotPasswordEmailSubject());
    to.setForgotPasswordEmailBody(from.getForgotPasswordEmailBody());
    to.setForgotPasswordEmailLogBcc(from.getForgotPasswordEmailLogBcc());
    // Both password fields are copied as they are, so any mismatch between them in from carries
    // over into to.
    to.setManagerPassword(from.getManagerPassword());
    to.setManagerPasswordMd5(from.getManagerPasswordMd5());
    to.setMinutesPerCell(from.getMinutesPerCell());
    to.setPixelsPerCell(from.getPixelsPerCell());
    to.setAppOptionAllowSuggestions(from.getAppOptionAllowSuggestions());
    to.setPauseDurationsMinutes(from.getPauseDurationsMinutes());
    to.setAppOptionStrictPositionBorders(from.getAppOptionStrictPositionBorders());
    to.setAdditionalOnlineOrders(from.getAdditionalOnlineOrders());
    to.setMergeCustomersByEmail(from.getMergeCustomersByEmail());
    to.setSerialOrders(from.getSerialOrders());
    to.setOnlineMaxWeeks(from.getOnlineMaxWeeks());
    to.setListOldOrders(from.getListOldOrders());
    to.setSuggestOrders(from.getSuggestOrders());
    to.setScheduleSlotwise(from.getScheduleSlotwise());
    to.setAvoidEmptySlots(from.getAvoidEmptySlots());
    to.setNumSlotsEmpty(from.getNumSlotsEmpty());
    to.setUseEmployeeConstancy(from.getUseEmployeeConstancy());
    to.setMultipleOfSlot(from.getMultipleOfSlot());
    to.setMoveAsManager(from.getMoveAsManager());
    to.setPauseAsManager(from.getPauseAsManager());
    to.setDeleteAsManager(from.getDeleteAsManager());
    to.setChangeItemAsAdmin(from.getChangeItemAsAdmin());
    to.setServiceTimeAsManager(from.getServiceTimeAsManager());
    to.setUiVersion(from.getUiVersion());
    to.setHistoryMode(from.getHistoryMode());
    to.setOrderDescReverse(from.getOrderDescReverse());
    to.setEnableSalonConfirmationBCC(from.getEnableSalonConfirmationBCC());
    to.setEnableSalonConfirmation(from.getEnableSalonConfirmation());
    to.setDisableOptionalItemPopup(from.getDisableOptionalItemPopup());
    to.setDisableDataProtection(from.getDisableDataProtection());
    to.setEnableMarketing(from.getEnableMarketing());
    to.setEmployeeApp(from.getEmployeeApp());
    to.setDataProtectionMailMillis(from.getDataProtectionMailMillis());
    to.setPosOrderDoneBlocking(from.getPosOrderDoneBlocking());
    to.setOnlineAlternativeSuggestions(from.getOnlineAlternativeSuggestions());
    to.setOrderPayable(from.getOrderPayable());
    to.setAbsentOrderCancel(from.getAbsentOrderCancel());
    to.setDisableCustomerExport(from.getDisableCustomerExport());
    // Last of the 52 assignments; a new field's copy line belongs after it, matching the order of
    // the field list.
    to.setDisableBirthdateNotification(from.getDisableBirthdateNotification());
  }

  /**
   * Overrides the TRow key with a string built only from clientNo, so any change to the clientNo
   * value changes the key.
   */
  @Override
  public String getKey() {
    // Starts from an empty string so that further getKeyMember results can be appended in order;
    // the order of the calls decides the order of the parts in the final key.
    String s = "";
    // clientNo is the only key member, so the key is exactly what getKeyMember gives for it,
    // appended to the empty string.
    s += getKeyMember(getClientNo());
    return s;
  }

}
