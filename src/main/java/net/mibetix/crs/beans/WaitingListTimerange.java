/*
 * Holds one time range of a waiting list order as a TRow, pairing fromTs and toTs Dates with the
 * client and order numbers. isEqual and copy cover all five fields. getKey uses only clientNo,
 * wlistOrderId and timerangeId, so changing the Dates never changes the key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WaitingListTimerange
 */
public class WaitingListTimerange extends TRow {

  private static final long serialVersionUID = 1L;

  private Integer  clientNo;
  private Integer  wlistOrderId;
  private Integer  timerangeId;
  private Date     fromTs;
  private Date     toTs;

  public Integer getClientNo() {
    return this.clientNo;
  }
  
  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getWlistOrderId() {
    return this.wlistOrderId;
  }
  
  public void setWlistOrderId(Integer wlistOrderId) {
    this.wlistOrderId = wlistOrderId;
  }
  
  public Integer getTimerangeId() {
    return this.timerangeId;
  }
  
  public void setTimerangeId(Integer timerangeId) {
    this.timerangeId = timerangeId;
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
   * Returns false at the first field Utils.equals rejects and true only after all five pass; a
   * null that fails at its first getter call.
   */
  public boolean isEqual(WaitingListTimerange that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getWlistOrderId(), that.getWlistOrderId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getTimerangeId(), that.getTimerangeId())  ) {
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
   * Copies all five fields from from into to, and fromTs and toTs end up as the same Date objects
   * in both instances.
   */
  public void copy(WaitingListTimerange to, WaitingListTimerange from) {

    to.setClientNo( from.getClientNo());
    to.setWlistOrderId( from.getWlistOrderId());
    to.setTimerangeId( from.getTimerangeId());
    to.setFromTs( from.getFromTs());
    to.setToTs( from.getToTs());

  }

  /**
   * Joins the three key members with ';', so client 1, order 7 and range 2, rendered by
   * getKeyMember as 1, 7 and 2, give 1;7;2.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getWlistOrderId());
    lKey += ";" + this.getKeyMember(this.getTimerangeId());

    return lKey;
  }

}
