/*
 * Carries one pause row as a TRow: nine nullable values with plain getters and setters, an
 * identity key, a field-by-field equality test and a field copy. getKey identifies the row by
 * clientNo, employeeId, saloonNo and pauseId only, while isEqual and copy cover all nine fields,
 * so two rows can share a key yet differ under isEqual. No setter validates or derives anything;
 * the bean holds whatever callers put in.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeSaloonPauseTime extends TRow {

  private static final long serialVersionUID = 1L;

  /**
   * Every field is a wrapper type, so null is a state distinct from 0 or false, and unboxing a
   * null getter result throws NullPointerException.
   */
  private Integer clientNo;
  private Integer employeeId;
  private Integer saloonNo;
  private Integer pauseId;
  private Integer parentPauseId;
  private Date beginTs;
  /**
   * Kept apart from beginTs and endTs: setting any of the three leaves the other two as they were,
   * so nothing here keeps endTs equal to beginTs plus this many milliseconds.
   */
  private Long durationMillis;
  private Date endTs;
  private Boolean splittable;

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

  public Integer getPauseId() {
    return this.pauseId;
  }

  public void setPauseId(final Integer pauseId) {
    this.pauseId = pauseId;
  }

  public Integer getParentPauseId() {
    return this.parentPauseId;
  }

  public void setParentPauseId(final Integer parentPauseId) {
    this.parentPauseId = parentPauseId;
  }

  public Date getBeginTs() {
    return this.beginTs;
  }

  public void setBeginTs(final Date beginTs) {
    this.beginTs = beginTs;
  }

  public Long getDurationMillis() {
    return this.durationMillis;
  }

  public void setDurationMillis(final Long durationMillis) {
    this.durationMillis = durationMillis;
  }

  public Date getEndTs() {
    return this.endTs;
  }

  public void setEndTs(final Date endTs) {
    this.endTs = endTs;
  }

  public Boolean getSplittable() {
    return this.splittable;
  }

  public void setSplittable(final Boolean splittable) {
    this.splittable = splittable;
  }
  
  /**
   * Delegates to TRow's clone and keeps the Object return type, so callers cast the result back;
   * how deep the copy goes depends on TRow.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Compares the fields that copy transfers. A null other throws NullPointerException.
   */
  public boolean isEqual(final EmployeeSaloonPauseTime other) {
    if (!Utils.equals(this.getClientNo(), other.getClientNo())) return false;
    if (!Utils.equals(this.getEmployeeId(), other.getEmployeeId())) return false;
    if (!Utils.equals(this.getSaloonNo(), other.getSaloonNo())) return false;
    if (!Utils.equals(this.getPauseId(), other.getPauseId())) return false;
    if (!Utils.equals(this.getParentPauseId(), other.getParentPauseId())) return false;
    if (!Utils.equals(this.getBeginTs(), other.getBeginTs())) return false;
    if (!Utils.equals(this.getDurationMillis(), other.getDurationMillis())) return false;
    if (!Utils.equals(this.getEndTs(), other.getEndTs())) return false;
    if (!Utils.equals(this.getSplittable(), other.getSplittable())) return false;
    return true;
  }

  /**
   * Uses neither this nor its own fields; it assigns each reference from from into to, so
   * afterwards the Date values are the same objects in both rows and a setTime on one shows in the
   * other.
   */
  public void copy(final EmployeeSaloonPauseTime to, final EmployeeSaloonPauseTime from) {
    to.setClientNo(from.getClientNo());
    to.setEmployeeId(from.getEmployeeId());
    to.setSaloonNo(from.getSaloonNo());
    to.setPauseId(from.getPauseId());
    to.setParentPauseId(from.getParentPauseId());
    to.setBeginTs(from.getBeginTs());
    to.setDurationMillis(from.getDurationMillis());
    to.setEndTs(from.getEndTs());
    to.setSplittable(from.getSplittable());
  }
		
  /**
   * Joins the four getKeyMember results with semicolons, so members rendered as a, b, c and d give
   * a;b;c;d; parentPauseId and the time fields play no part.
   */
  public String getKey() {
    String s = "";
    s += getKeyMember(getClientNo());
    s += ";" + getKeyMember(getEmployeeId());
    s += ";" + getKeyMember(getSaloonNo());
    s += ";" + getKeyMember(getPauseId());
    return s;
  }


}
