/*
 * Carries one rule row as a TRow: four identifying numbers, a rule type, a date range, a weekday
 * pattern and, for each of the seven days from Sunday to Saturday, a from time, a to time, a
 * utilization, an online flag and a school flag. Plain getters and setters move the values without
 * checks or conversion. getKey identifies the row by clientNo, employeeId, saloonNo and ruleId
 * alone, while isEqual and copy walk all 43 fields in declaration order, so rows with one key can
 * still differ under isEqual. When a field is added, isEqual and copy both need a matching line,
 * or copy leaves it at its old value in the target and isEqual ignores it.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeSaloonRule extends TRow {

  /**
   * Fixed at 1 so Java serialization does not compute a new id when fields change; it only matters
   * if TRow makes the class serializable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Only ruleType value this class names; the field is a plain Integer and its setter accepts any
   * other number or null as well.
   */
  public static final int RULE_TYPE_WEEKDAY = 1;

  /**
   * The four values 1 to 4 are distinct, so a stored number outside that range matches none of
   * them; comparing any of them with a null Integer via == unboxes it and throws
   * NullPointerException.
   */
  public static final int ONLINE_DIRECTOR = 4;
  public static final int ONLINE_MASTER_STYLIST = 3;
  public static final int ONLINE_TOP_STYLIST = 2;
  public static final int ONLINE_STYLIST = 1;

  /**
   * Each field is a wrapper, so null marks an unset value apart from 0 or false, and reading a
   * null one into an int or boolean throws NullPointerException.
   */
  private Integer clientNo;
  private Integer employeeId;
  private Integer saloonNo;
  /**
   * Last of the four key parts used by getKey; ruleType and every field below it are left out of
   * the key.
   */
  private Integer ruleId;
  private Integer ruleType;
  /**
   * fromDate and toDate are stored as given; nothing here checks that fromDate is not after toDate
   * or that either is set.
   */
  private Date fromDate;
  private Date toDate;
  /**
   * Stored without interpretation; no method here derives anything from it beyond comparing and
   * copying it.
   */
  private Integer weekdayPattern;
  /**
   * Sunday opens seven same-shaped blocks, one per day through Saturday, each holding from, to,
   * utilization, online and school; isEqual and copy process them in this order.
   */
  private Integer sunFromHhmmss;
  /**
   * The to value is not checked against the from value, so a block with to earlier than from, or
   * with only one end set, is stored unchanged.
   */
  private Integer sunToHhmmss;
  /**
   * Utilization is an Integer with no enforced range; negative values or values of any size are
   * kept as set.
   */
  private Integer sunUtilization;
  /**
   * Boolean wrapper, so online has three states, null, true and false, and callers testing it in
   * an if must handle null first.
   */
  private Boolean sunOnline;
  /**
   * The school flag is independent of online; no code here ties one to the other or to the times.
   */
  private Boolean sunSchool;
  /**
   * Monday block; its five fields sit between Sunday's and Tuesday's at the matching positions in
   * isEqual and copy.
   */
  private Integer monFromHhmmss;
  private Integer monToHhmmss;
  private Integer monUtilization;
  private Boolean monOnline;
  private Boolean monSchool;
  private Integer tueFromHhmmss;
  private Integer tueToHhmmss;
  private Integer tueUtilization;
  private Boolean tueOnline;
  private Boolean tueSchool;
  private Integer wedFromHhmmss;
  private Integer wedToHhmmss;
  private Integer wedUtilization;
  private Boolean wedOnline;
  private Boolean wedSchool;
  private Integer thuFromHhmmss;
  private Integer thuToHhmmss;
  private Integer thuUtilization;
  private Boolean thuOnline;
  private Boolean thuSchool;
  private Integer friFromHhmmss;
  private Integer friToHhmmss;
  private Integer friUtilization;
  private Boolean friOnline;
  private Boolean friSchool;
  /**
   * Saturday closes the day blocks and is the last group compared by isEqual and copied by copy.
   */
  private Integer satFromHhmmss;
  private Integer satToHhmmss;
  private Integer satUtilization;
  private Boolean satOnline;
  private Boolean satSchool;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(final Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getEmployeeId() {
    return this.employeeId;
  }

  public void setEmployeeId(final Integer employeeId) {
    this.employeeId = employeeId;
  }

  public Integer getSaloonNo() {
    return this.saloonNo;
  }

  public void setSaloonNo(final Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

  public Integer getRuleId() {
    return this.ruleId;
  }

  public void setRuleId(final Integer ruleId) {
    this.ruleId = ruleId;
  }

  public Integer getRuleType() {
    return this.ruleType;
  }

  public void setRuleType(final Integer ruleType) {
    this.ruleType = ruleType;
  }

  public Date getFromDate() {
    return this.fromDate;
  }

  public void setFromDate(final Date fromDate) {
    this.fromDate = fromDate;
  }

  public Date getToDate() {
    return this.toDate;
  }

  public void setToDate(final Date toDate) {
    this.toDate = toDate;
  }

  public Integer getWeekdayPattern() {
    return this.weekdayPattern;
  }

  public void setWeekdayPattern(final Integer weekdayPattern) {
    this.weekdayPattern = weekdayPattern;
  }

  /**
   * Returns the stored reference as is; a day block not filled in gives null, not 0.
   */
  public Integer getSunFromHhmmss() {
    return this.sunFromHhmmss;
  }

  /**
   * Like every setter here it overwrites without validation and does not touch the matching to
   * value.
   */
  public void setSunFromHhmmss(final Integer sunFromHhmmss) {
    this.sunFromHhmmss = sunFromHhmmss;
  }

  public Integer getSunToHhmmss() {
    return this.sunToHhmmss;
  }

  public void setSunToHhmmss(final Integer sunToHhmmss) {
    this.sunToHhmmss = sunToHhmmss;
  }

  public Integer getSunUtilization() {
    return this.sunUtilization;
  }

  public void setSunUtilization(final Integer sunUtilization) {
    this.sunUtilization = sunUtilization;
  }

  public Boolean getSunOnline() {
    return this.sunOnline;
  }

  public void setSunOnline(final Boolean sunOnline) {
    this.sunOnline = sunOnline;
  }

  public Boolean getSunSchool() {
    return this.sunSchool;
  }

  public void setSunSchool(final Boolean sunSchool) {
    this.sunSchool = sunSchool;
  }

  public Integer getMonFromHhmmss() {
    return this.monFromHhmmss;
  }

  public void setMonFromHhmmss(final Integer monFromHhmmss) {
    this.monFromHhmmss = monFromHhmmss;
  }

  public Integer getMonToHhmmss() {
    return this.monToHhmmss;
  }

  public void setMonToHhmmss(final Integer monToHhmmss) {
    this.monToHhmmss = monToHhmmss;
  }

  public Integer getMonUtilization() {
    return this.monUtilization;
  }

  public void setMonUtilization(final Integer monUtilization) {
    this.monUtilization = monUtilization;
  }

  public Boolean getMonOnline() {
    return this.monOnline;
  }

  public void setMonOnline(final Boolean monOnline) {
    this.monOnline = monOnline;
  }

  public Boolean getMonSchool() {
    return this.monSchool;
  }

  public void setMonSchool(final Boolean monSchool) {
    this.monSchool = monSchool;
  }

  public Integer getTueFromHhmmss() {
    return this.tueFromHhmmss;
  }

  public void setTueFromHhmmss(final Integer tueFromHhmmss) {
    this.tueFromHhmmss = tueFromHhmmss;
  }

  public Integer getTueToHhmmss() {
    return this.tueToHhmmss;
  }

  public void setTueToHhmmss(final Integer tueToHhmmss) {
    this.tueToHhmmss = tueToHhmmss;
  }

  public Integer getTueUtilization() {
    return this.tueUtilization;
  }

  public void setTueUtilization(final Integer tueUtilization) {
    this.tueUtilization = tueUtilization;
  }

  public Boolean getTueOnline() {
    return this.tueOnline;
  }

  public void setTueOnline(final Boolean tueOnline) {
    this.tueOnline = tueOnline;
  }

  public Boolean getTueSchool() {
    return this.tueSchool;
  }

  public void setTueSchool(final Boolean tueSchool) {
    this.tueSchool = tueSchool;
  }

  public Integer getWedFromHhmmss() {
    return this.wedFromHhmmss;
  }

  public void setWedFromHhmmss(final Integer wedFromHhmmss) {
    this.wedFromHhmmss = wedFromHhmmss;
  }

  public Integer getWedToHhmmss() {
    return this.wedToHhmmss;
  }

  public void setWedToHhmmss(final Integer wedToHhmmss) {
    this.wedToHhmmss = wedToHhmmss;
  }

  public Integer getWedUtilization() {
    return this.wedUtilization;
  }

  public void setWedUtilization(final Integer wedUtilization) {
    this.wedUtilization = wedUtilization;
  }

  public Boolean getWedOnline() {
    return this.wedOnline;
  }

  public void setWedOnline(final Boolean wedOnline) {
    this.wedOnline = wedOnline;
  }

  public Boolean getWedSchool() {
    return this.wedSchool;
  }

  public void setWedSchool(final Boolean wedSchool) {
    this.wedSchool = wedSchool;
  }

  public Integer getThuFromHhmmss() {
    return this.thuFromHhmmss;
  }

  public void setThuFromHhmmss(final Integer thuFromHhmmss) {
    this.thuFromHhmmss = thuFromHhmmss;
  }

  public Integer getThuToHhmmss() {
    return this.thuToHhmmss;
  }

  public void setThuToHhmmss(final Integer thuToHhmmss) {
    this.thuToHhmmss = thuToHhmmss;
  }

  public Integer getThuUtilization() {
    return this.thuUtilization;
  }

  public void setThuUtilization(final Integer thuUtilization) {
    this.thuUtilization = thuUtilization;
  }

  public Boolean getThuOnline() {
    return this.thuOnline;
  }

  public void setThuOnline(final Boolean thuOnline) {
    this.thuOnline = thuOnline;
  }

  public Boolean getThuSchool() {
    return this.thuSchool;
  }

  public void setThuSchool(final Boolean thuSchool) {
    this.thuSchool = thuSchool;
  }

  public Integer getFriFromHhmmss() {
    return this.friFromHhmmss;
  }

  public void setFriFromHhmmss(final Integer friFromHhmmss) {
    this.friFromHhmmss = friFromHhmmss;
  }

  public Integer getFriToHhmmss() {
    return this.friToHhmmss;
  }

  public void setFriToHhmmss(final Integer friToHhmmss) {
    this.friToHhmmss = friToHhmmss;
  }

  public Integer getFriUtilization() {
    return this.friUtilization;
  }

  public void setFriUtilization(final Integer friUtilization) {
    this.friUtilization = friUtilization;
  }

  public Boolean getFriOnline() {
    return this.friOnline;
  }

  public void setFriOnline(final Boolean friOnline) {
    this.friOnline = friOnline;
  }

  public Boolean getFriSchool() {
    return this.friSchool;
  }

  public void setFriSchool(final Boolean friSchool) {
    this.friSchool = friSchool;
  }

  public Integer getSatFromHhmmss() {
    return this.satFromHhmmss;
  }

  public void setSatFromHhmmss(final Integer satFromHhmmss) {
    this.satFromHhmmss = satFromHhmmss;
  }

  public Integer getSatToHhmmss() {
    return this.satToHhmmss;
  }

  public void setSatToHhmmss(final Integer satToHhmmss) {
    this.satToHhmmss = satToHhmmss;
  }

  public Integer getSatUtilization() {
    return this.satUtilization;
  }

  public void setSatUtilization(final Integer satUtilization) {
    this.satUtilization = satUtilization;
  }

  public Boolean getSatOnline() {
    return this.satOnline;
  }

  public void setSatOnline(final Boolean satOnline) {
    this.satOnline = satOnline;
  }

  public Boolean getSatSchool() {
    return this.satSchool;
  }

  public void setSatSchool(final Boolean satSchool) {
    this.satSchool = satSchool;
  }
  
  /**
   * Delegates to TRow's clone and keeps the Object return type, so callers cast the result back to
   * EmployeeSaloonRule; how deep the copy goes depends on TRow.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Walks all 43 fields in declaration order and returns false at the first pair Utils.equals
   * rejects, so later fields are not read; true needs every pair to match. A null other throws
   * NullPointerException on the first getter called on it.
   */
  public boolean isEqual(final EmployeeSaloonRule other) {
    if (!Utils.equals(this.getClientNo(), other.getClientNo())) return false;
    if (!Utils.equals(this.getEmployeeId(), other.getEmployeeId())) return false;
    if (!Utils.equals(this.getSaloonNo(), other.getSaloonNo())) return false;
    if (!Utils.equals(this.getRuleId(), other.getRuleId())) return false;
    if (!Utils.equals(this.getRuleType(), other.getRuleType())) return false;
    if (!Utils.equals(this.getFromDate(), other.getFromDate())) return false;
    if (!Utils.equals(this.getToDate(), other.getToDate())) return false;
    if (!Utils.equals(this.getWeekdayPattern(), other.getWeekdayPattern())) return false;
    // From here the seven day blocks are checked in Sunday to Saturday order, five fields each.
    if (!Utils.equals(this.getSunFromHhmmss(), other.getSunFromHhmmss())) return false;
    if (!Utils.equals(this.getSunToHhmmss(), other.getSunToHhmmss())) return false;
    if (!Utils.equals(this.getSunUtilization(), other.getSunUtilization())) return false;
    if (!Utils.equals(this.getSunOnline(), other.getSunOnline())) return false;
    if (!Utils.equals(this.getSunSchool(), other.getSunSchool())) return false;
    if (!Utils.equals(this.getMonFromHhmmss(), other.getMonFromHhmmss())) return false;
    if (!Utils.equals(this.getMonToHhmmss(), other.getMonToHhmmss())) return false;
    if (!Utils.equals(this.getMonUtilization(), other.getMonUtilization())) return false;
    if (!Utils.equals(this.getMonOnline(), other.getMonOnline())) return false;
    if (!Utils.equals(this.getMonSchool(), other.getMonSchool())) return false;
    if (!Utils.equals(this.getTueFromHhmmss(), other.getTueFromHhmmss())) return false;
    if (!Utils.equals(this.getTueToHhmmss(), other.getTueToHhmmss())) return false;
    if (!Utils.equals(this.getTueUtilization(), other.getTueUtilization())) return false;
    if (!Utils.equals(this.getTueOnline(), other.getTueOnline())) return false;
    if (!Utils.equals(this.getTueSchool(), other.getTueSchool())) return false;
    if (!Utils.equals(this.getWedFromHhmmss(), other.getWedFromHhmmss())) return false;
    if (!Utils.equals(this.getWedToHhmmss(), other.getWedToHhmmss())) return false;
    if (!Utils.equals(this.getWedUtilization(), other.getWedUtilization())) return false;
    if (!Utils.equals(this.getWedOnline(), other.getWedOnline())) return false;
    if (!Utils.equals(this.getWedSchool(), other.getWedSchool())) return false;
    if (!Utils.equals(this.getThuFromHhmmss(), other.getThuFromHhmmss())) return false;
    if (!Utils.equals(this.getThuToHhmmss(), other.getThuToHhmmss())) return false;
    if (!Utils.equals(this.getThuUtilization(), other.getThuUtilization())) return false;
    if (!Utils.equals(this.getThuOnline(), other.getThuOnline())) return false;
    if (!Utils.equals(this.getThuSchool(), other.getThuSchool())) return false;
    if (!Utils.equals(this.getFriFromHhmmss(), other.getFriFromHhmmss())) return false;
    if (!Utils.equals(this.getFriToHhmmss(), other.getFriToHhmmss())) return false;
    if (!Utils.equals(this.getFriUtilization(), other.getFriUtilization())) return false;
    if (!Utils.equals(this.getFriOnline(), other.getFriOnline())) return false;
    if (!Utils.equals(this.getFriSchool(), other.getFriSchool())) return false;
    if (!Utils.equals(this.getSatFromHhmmss(), other.getSatFromHhmmss())) return false;
    if (!Utils.equals(this.getSatToHhmmss(), other.getSatToHhmmss())) return false;
    if (!Utils.equals(this.getSatUtilization(), other.getSatUtilization())) return false;
    if (!Utils.equals(this.getSatOnline(), other.getSatOnline())) return false;
    if (!Utils.equals(this.getSatSchool(), other.getSatSchool())) return false;
    // Reached only when all 43 comparisons passed, key and non-key fields alike.
    return true;
  }

  /**
   * Instance method that ignores this: it sets each of the 43 fields of to from the same field of
   * from, so passing this as to copies into the receiver. Dates are handed over as the same
   * objects, so a later setTime on one row's fromDate also changes the other's; a null to or from
   * throws NullPointerException.
   */
  public void copy(final EmployeeSaloonRule to, final EmployeeSaloonRule from) {
    to.setClientNo(from.getClientNo());
    to.setEmployeeId(from.getEmployeeId());
    to.setSaloonNo(from.getSaloonNo());
    to.setRuleId(from.getRuleId());
    to.setRuleType(from.getRuleType());
    to.setFromDate(from.getFromDate());
    to.setToDate(from.getToDate());
    to.setWeekdayPattern(from.getWeekdayPattern());
    // Day fields follow in the same Sunday to Saturday order as isEqual, which makes a missed
    // field easy to spot by lining the two methods up.
    to.setSunFromHhmmss(from.getSunFromHhmmss());
    to.setSunToHhmmss(from.getSunToHhmmss());
    to.setSunUtilization(from.getSunUtilization());
    to.setSunOnline(from.getSunOnline());
    to.setSunSchool(from.getSunSchool());
    to.setMonFromHhmmss(from.getMonFromHhmmss());
    to.setMonToHhmmss(from.getMonToHhmmss());
    to.setMonUtilization(from.getMonUtilization());
    to.setMonOnline(from.getMonOnline());
    to.setMonSchool(from.getMonSchool());
    to.setTueFromHhmmss(from.getTueFromHhmmss());
    to.setTueToHhmmss(from.getTueToHhmmss());
    to.setTueUtilization(from.getTueUtilization());
    to.setTueOnline(from.getTueOnline());
    to.setTueSchool(from.getTueSchool());
    to.setWedFromHhmmss(from.getWedFromHhmmss());
    to.setWedToHhmmss(from.getWedToHhmmss());
    to.setWedUtilization(from.getWedUtilization());
    to.setWedOnline(from.getWedOnline());
    to.setWedSchool(from.getWedSchool());
    to.setThuFromHhmmss(from.getThuFromHhmmss());
    to.setThuToHhmmss(from.getThuToHhmmss());
    to.setThuUtilization(from.getThuUtilization());
    to.setThuOnline(from.getThuOnline());
    to.setThuSchool(from.getThuSchool());
    to.setFriFromHhmmss(from.getFriFromHhmmss());
    to.setFriToHhmmss(from.getFriToHhmmss());
    to.setFriUtilization(from.getFriUtilization());
    to.setFriOnline(from.getFriOnline());
    to.setFriSchool(from.getFriSchool());
    to.setSatFromHhmmss(from.getSatFromHhmmss());
    to.setSatToHhmmss(from.getSatToHhmmss());
    to.setSatUtilization(from.getSatUtilization());
    to.setSatOnline(from.getSatOnline());
    to.setSatSchool(from.getSatSchool());
  }
		
  /**
   * Concatenates getKeyMember of clientNo, employeeId, saloonNo and ruleId with a semicolon
   * between each, so a row whose members render as a, b, c and d gets a;b;c;d; rules differing
   * only in dates or day times share one key.
   */
  public String getKey() {
    String s = "";
    s += getKeyMember(getClientNo());
    s += ";" + getKeyMember(getEmployeeId());
    s += ";" + getKeyMember(getSaloonNo());
    s += ";" + getKeyMember(getRuleId());
    return s;
  }


}
