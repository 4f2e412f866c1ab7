/*
 * Holds one employee's state on one saloon day as a TRow, keyed by clientNo, saloonNo, dayTs and
 * histEmployeeId. Next to the key sit a report flag and two flag groups, closed with closedTs and
 * closedBy, and reported with reportedTs and reportedBy. Each setter changes only its own field,
 * so nothing here keeps a flag consistent with its timestamp and name. A caller that sets closed
 * must set closedTs and closedBy itself. isEqual and copy cover all eleven fields, while getKey
 * uses only the four key fields.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WorkDayEmployee
 */
public class WorkDayEmployee extends TRow {

  private static final long serialVersionUID = 1L;

  private Integer  clientNo;
  private Integer  saloonNo;
  private Date     dayTs;
  /**
   * Fourth and last key segment, after clientNo, saloonNo and dayTs.
   */
  private Integer  histEmployeeId;
  /**
   * Independent of reported: isEqual compares the two separately and copy transfers each on its
   * own.
   */
  private Boolean  report;
  private Boolean  closed;
  private Date     closedTs;
  private String   closedBy;
  private Boolean  reported;
  private Date     reportedTs;
  private String   reportedBy;

  public Integer getClientNo() {
    return this.clientNo;
  }
  
  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getSaloonNo() {
    return this.saloonNo;
  }
  
  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }
  
  public Date getDayTs() {
    return this.dayTs;
  }
  
  public void setDayTs(Date dayTs) {
    this.dayTs = dayTs;
  }
  
  public Integer getHistEmployeeId() {
    return this.histEmployeeId;
  }
  
  public void setHistEmployeeId(Integer histEmployeeId) {
    this.histEmployeeId = histEmployeeId;
  }
  
  public Boolean getReport() {
    return this.report;
  }
  
  public void setReport(Boolean report) {
    this.report = report;
  }
  
  public Boolean getClosed() {
    return this.closed;
  }
  
  public void setClosed(Boolean closed) {
    this.closed = closed;
  }
  
  public Date getClosedTs() {
    return this.closedTs;
  }
  
  public void setClosedTs(Date closedTs) {
    this.closedTs = closedTs;
  }
  
  public String getClosedBy() {
    return this.closedBy;
  }
  
  public void setClosedBy(String closedBy) {
    this.closedBy = closedBy;
  }
  
  public Boolean getReported() {
    return this.reported;
  }
  
  public void setReported(Boolean reported) {
    this.reported = reported;
  }
  
  public Date getReportedTs() {
    return this.reportedTs;
  }
  
  public void setReportedTs(Date reportedTs) {
    this.reportedTs = reportedTs;
  }
  
  public String getReportedBy() {
    return this.reportedBy;
  }
  
  public void setReportedBy(String reportedBy) {
    this.reportedBy = reportedBy;
  }
  

  /**
   * Delegates to TRow's clone, and the Object result needs a cast back to WorkDayEmployee.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Walks all eleven fields in declaration order and returns false at the first Utils.equals
   * mismatch, so two rows that differ only in closedBy or reportedTs are not equal. A null
   * argument throws at the first getter call.
   */
  public boolean isEqual(WorkDayEmployee that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getSaloonNo(), that.getSaloonNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getDayTs(), that.getDayTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getHistEmployeeId(), that.getHistEmployeeId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getReport(), that.getReport())  ) {
      return false;
    }
    if ( !Utils.equals(this.getClosed(), that.getClosed())  ) {
      return false;
    }
    if ( !Utils.equals(this.getClosedTs(), that.getClosedTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getClosedBy(), that.getClosedBy())  ) {
      return false;
    }
    if ( !Utils.equals(this.getReported(), that.getReported())  ) {
      return false;
    }
    if ( !Utils.equals(this.getReportedTs(), that.getReportedTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getReportedBy(), that.getReportedBy())  ) {
      return false;
    }

    return true;
  }

  /**
   * Transfers all eleven fields from from into to and ignores the instance it runs on. The dayTs,
   * closedTs and reportedTs Dates are shared by reference afterwards.
   */
  public void copy(WorkDayEmployee to, WorkDayEmployee from) {

    to.setClientNo( from.getClientNo());
    to.setSaloonNo( from.getSaloonNo());
    to.setDayTs( from.getDayTs());
    to.setHistEmployeeId( from.getHistEmployeeId());
    to.setReport( from.getReport());
    to.setClosed( from.getClosed());
    to.setClosedTs( from.getClosedTs());
    to.setClosedBy( from.getClosedBy());
    to.setReported( from.getReported());
    to.setReportedTs( from.getReportedTs());
    to.setReportedBy( from.getReportedBy());

  }

  /**
   * Builds four ';'-separated segments in the order clientNo, saloonNo, dayTs, histEmployeeId; for
   * example, members rendered as 1, 4, d and 9 give 1;4;d;9.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getSaloonNo());
    lKey += ";" + this.getKeyMember(this.getDayTs());
    lKey += ";" + this.getKeyMember(this.getHistEmployeeId());

    return lKey;
  }

}
