/*
 * Holds one entry of an employee's day as a TRow: a span from fromTs to toTs, a recordType and a
 * comment, under client, day, employee and record ids. recordType is a plain Integer, and the
 * constants WORK through ABSENT name the values 0 to 6. The key is clientNo, dayTs, histEmployeeId
 * and workRecordId. saloonNo is therefore compared and copied but is not part of the identity.
 * Several records of one employee on one day are told apart only by workRecordId.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WorkDayEmployeeRecord
 */
public class WorkDayEmployeeRecord extends TRow {

  private static final long serialVersionUID = 1L;

  
  private Integer  clientNo;
  private Date     dayTs;
  private Integer  histEmployeeId;
  private Integer  workRecordId;
  private Integer  saloonNo;
  /**
   * A comparison such as recordType == WORK unboxes this Integer and throws NullPointerException
   * when it is null. setRecordType accepts any Integer, including values outside 0 to 6.
   */
  private Integer  recordType;
  private Date     fromTs;
  private Date     toTs;
  private String   commentTxt;

  // values for recordType
  public static final  int WORK =     0;
  public static final  int PAUSE =    1;
  public static final  int HOLYDAY =  2;
  public static final  int SICK =     3;
  public static final  int SCHOOL =   4;
  public static final  int OTHER =    5;
  public static final  int ABSENT =   6;
    
  public Integer getClientNo() {
    return this.clientNo;
  }
  
  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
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
  
  public Integer getWorkRecordId() {
    return this.workRecordId;
  }
  
  public void setWorkRecordId(Integer workRecordId) {
    this.workRecordId = workRecordId;
  }
  
  public Integer getSaloonNo() {
    return this.saloonNo;
  }
  
  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }
  
  public Integer getRecordType() {
    return this.recordType;
  }
  
  public void setRecordType(Integer recordType) {
    this.recordType = recordType;
  }
  
  public Date getFromTs() {
    return this.fromTs;
  }
  
  public void setFromTs(Date fromTs) {
    this.fromTs = fromTs;
  }
  
  public Date getToTs() {
    return this.toTs;
  }
  
  public void setToTs(Date toTs) {
    this.toTs = toTs;
  }
  
  public String getCommentTxt() {
    return this.commentTxt;
  }
  
  public void setCommentTxt(String commentTxt) {
    this.commentTxt = commentTxt;
  }
  

  /**
   * Delegates to TRow's clone; callers cast the Object result back to WorkDayEmployeeRecord.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Compares all nine fields in declaration order and returns false at the first mismatch, so a
   * changed commentTxt alone makes two records unequal. A null argument throws at the first getter
   * call.
   */
  public boolean isEqual(WorkDayEmployeeRecord that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getDayTs(), that.getDayTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getHistEmployeeId(), that.getHistEmployeeId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getWorkRecordId(), that.getWorkRecordId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getSaloonNo(), that.getSaloonNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getRecordType(), that.getRecordType())  ) {
      return false;
    }
    if ( !Utils.equals(this.getFromTs(), that.getFromTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getToTs(), that.getToTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getCommentTxt(), that.getCommentTxt())  ) {
      return false;
    }

    return true;
  }

  /**
   * Copies all nine fields from from into to, with dayTs, fromTs and toTs shared by reference.
   */
  public void copy(WorkDayEmployeeRecord to, WorkDayEmployeeRecord from) {

    to.setClientNo( from.getClientNo());
    to.setDayTs( from.getDayTs());
    to.setHistEmployeeId( from.getHistEmployeeId());
    to.setWorkRecordId( from.getWorkRecordId());
    to.setSaloonNo( from.getSaloonNo());
    to.setRecordType( from.getRecordType());
    to.setFromTs( from.getFromTs());
    to.setToTs( from.getToTs());
    to.setCommentTxt( from.getCommentTxt());

  }

  /**
   * Orders the segments clientNo, dayTs, histEmployeeId, workRecordId. This leaves out saloonNo,
   * unlike WorkDayEmployee's key, so a record's key cannot be formed by appending workRecordId to
   * its work day employee's key.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getDayTs());
    lKey += ";" + this.getKeyMember(this.getHistEmployeeId());
    lKey += ";" + this.getKeyMember(this.getWorkRecordId());

    return lKey;
  }

}
