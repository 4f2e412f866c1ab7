/*
 * Holds one day of one saloon for a client as a TRow, with a holyday flag and fromTs and toTs
 * Dates. The key is built from clientNo, saloonNo and dayTs, so rows for the same client, saloon
 * and day yield the same key. holyday, fromTs and toTs take part in isEqual and copy but never in
 * the key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WorkDay
 */
public class WorkDay extends TRow {

  private static final long serialVersionUID = 1L;

  private Integer  clientNo;
  private Integer  saloonNo;
  private Date     dayTs;
  private Boolean  holyday;
  private Date     fromTs;
  private Date     toTs;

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
  
  public Boolean getHolyday() {
    return this.holyday;
  }
  
  public void setHolyday(Boolean holyday) {
    this.holyday = holyday;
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
  

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Compares all six fields in declaration order and stops at the first mismatch; a null that
   * throws at its first getter call.
   */
  public boolean isEqual(WorkDay that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getSaloonNo(), that.getSaloonNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getDayTs(), that.getDayTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getHolyday(), that.getHolyday())  ) {
      return false;
    }
    if ( !Utils.equals(this.getFromTs(), that.getFromTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getToTs(), that.getToTs())  ) {
      return false;
    }

    return true;
  }

  /**
   * Writes all six fields of from into to. dayTs, fromTs and toTs are handed over by reference, so
   * both rows share those Date objects.
   */
  public void copy(WorkDay to, WorkDay from) {

    to.setClientNo( from.getClientNo());
    to.setSaloonNo( from.getSaloonNo());
    to.setDayTs( from.getDayTs());
    to.setHolyday( from.getHolyday());
    to.setFromTs( from.getFromTs());
    to.setToTs( from.getToTs());

  }

  /**
   * Appends clientNo, saloonNo and dayTs in that order with ';' between them, giving a
   * three-segment key. How much of the dayTs Date appears in the key depends on getKeyMember.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getSaloonNo());
    lKey += ";" + this.getKeyMember(this.getDayTs());

    return lKey;
  }

}
