/*
 * Holds a named shift for a client as a TRow, with its bounds in fromHhmmss and toHhmmss stored as
 * Integers rather than Dates, so no calendar day is attached. The key is only clientNo and
 * shiftId, while shiftNm and both bounds are compared by isEqual and copied by copy. Nothing here
 * checks how fromHhmmss relates to toHhmmss or limits either to a range.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WorkShift
 */
public class WorkShift extends TRow {

  private static final long serialVersionUID = 1L;

  private Integer  clientNo;
  private Integer  shiftId;
  private String   shiftNm;
  private Integer  fromHhmmss;
  private Integer  toHhmmss;

  public Integer getClientNo() {
    return this.clientNo;
  }
  
  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getShiftId() {
    return this.shiftId;
  }
  
  public void setShiftId(Integer shiftId) {
    this.shiftId = shiftId;
  }
  
  public String getShiftNm() {
    return this.shiftNm;
  }
  
  public void setShiftNm(String shiftNm) {
    this.shiftNm = shiftNm;
  }
  
  public Integer getFromHhmmss() {
    return this.fromHhmmss;
  }
  
  public void setFromHhmmss(Integer fromHhmmss) {
    this.fromHhmmss = fromHhmmss;
  }
  
  public Integer getToHhmmss() {
    return this.toHhmmss;
  }
  
  public void setToHhmmss(Integer toHhmmss) {
    this.toHhmmss = toHhmmss;
  }
  

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Returns false at the first of the five fields that Utils.equals rejects; a null that throws at
   * its first getter call.
   */
  public boolean isEqual(WorkShift that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getShiftId(), that.getShiftId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getShiftNm(), that.getShiftNm())  ) {
      return false;
    }
    if ( !Utils.equals(this.getFromHhmmss(), that.getFromHhmmss())  ) {
      return false;
    }
    if ( !Utils.equals(this.getToHhmmss(), that.getToHhmmss())  ) {
      return false;
    }

    return true;
  }

  /**
   * Transfers all five fields from from into to. They are Integer and String values, which are
   * immutable, so the two shifts share no state that could change afterwards.
   */
  public void copy(WorkShift to, WorkShift from) {

    to.setClientNo( from.getClientNo());
    to.setShiftId( from.getShiftId());
    to.setShiftNm( from.getShiftNm());
    to.setFromHhmmss( from.getFromHhmmss());
    to.setToHhmmss( from.getToHhmmss());

  }

  /**
   * Two segments, clientNo then shiftId, joined by a single ';'; renaming a shift or moving its
   * bounds leaves the key unchanged.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getShiftId());

    return lKey;
  }

}
