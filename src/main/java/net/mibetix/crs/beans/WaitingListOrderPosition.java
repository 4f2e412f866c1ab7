/*
 * Holds one position of a waiting list order as a TRow, with ten nullable fields behind plain
 * getters and setters. isEqual compares all ten fields and copy transfers all ten. getKey builds
 * an identity string from only clientNo, wlistOrderId and wlistOrderPositionId. Two rows can
 * therefore share a key yet differ, for example in ordinalPosition or beginTs. A new field has to
 * be added to isEqual and copy by hand, and to getKey only if it belongs to the identity.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Bean for WaitingListOrderPosition
 */
public class WaitingListOrderPosition extends TRow {

  private static final long serialVersionUID = 1L;

  private Integer  clientNo;
  private Integer  wlistOrderId;
  private Integer  wlistOrderPositionId;
  private Integer  ordinalPosition;
  private Date     beginTs;
  private Integer  itemNo;
  private Long  durationMillis;
  private Integer  employeeId;
  private String   onlineEmployeeNm;
  private Boolean  invisibleToCustomer;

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
  
  public Integer getWlistOrderPositionId() {
    return this.wlistOrderPositionId;
  }
  
  public void setWlistOrderPositionId(Integer wlistOrderPositionId) {
    this.wlistOrderPositionId = wlistOrderPositionId;
  }
  
  public Integer getOrdinalPosition() {
    return this.ordinalPosition;
  }
  
  public void setOrdinalPosition(Integer ordinalPosition) {
    this.ordinalPosition = ordinalPosition;
  }
  
  public Date getBeginTs() {
    return this.beginTs;
  }
  
  public void setBeginTs(Date beginTs) {
    this.beginTs = beginTs;
  }
  
  public Integer getItemNo() {
    return this.itemNo;
  }
  
  public void setItemNo(Integer itemNo) {
    this.itemNo = itemNo;
  }
  
  public Long getDurationMillis() {
    return this.durationMillis;
  }
  
  public void setDurationMillis(Long durationMillis) {
    this.durationMillis = durationMillis;
  }
  
  public Integer getEmployeeId() {
    return this.employeeId;
  }
  
  public void setEmployeeId(Integer employeeId) {
    this.employeeId = employeeId;
  }
  
  public String getOnlineEmployeeNm() {
    return this.onlineEmployeeNm;
  }
  
  public void setOnlineEmployeeNm(String onlineEmployeeNm) {
    this.onlineEmployeeNm = onlineEmployeeNm;
  }
  
  public Boolean getInvisibleToCustomer() {
    return this.invisibleToCustomer;
  }
  
  public void setInvisibleToCustomer(Boolean invisibleToCustomer) {
    this.invisibleToCustomer = invisibleToCustomer;
  }
  

  /**
   * Delegates entirely to TRow's clone without copying anything itself, and callers must cast the
   * Object result back to WaitingListOrderPosition.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Checks the fields in declaration order and returns false at the first one Utils.equals
   * rejects, and true only when all ten pass. Each check calls a getter on that, so a null
   * argument throws NullPointerException at the first check.
   */
  public boolean isEqual(WaitingListOrderPosition that) {
    
    if ( !Utils.equals(this.getClientNo(), that.getClientNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getWlistOrderId(), that.getWlistOrderId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getWlistOrderPositionId(), that.getWlistOrderPositionId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getOrdinalPosition(), that.getOrdinalPosition())  ) {
      return false;
    }
    if ( !Utils.equals(this.getBeginTs(), that.getBeginTs())  ) {
      return false;
    }
    if ( !Utils.equals(this.getItemNo(), that.getItemNo())  ) {
      return false;
    }
    if ( !Utils.equals(this.getDurationMillis(), that.getDurationMillis())  ) {
      return false;
    }
    if ( !Utils.equals(this.getEmployeeId(), that.getEmployeeId())  ) {
      return false;
    }
    if ( !Utils.equals(this.getOnlineEmployeeNm(), that.getOnlineEmployeeNm())  ) {
      return false;
    }
    if ( !Utils.equals(this.getInvisibleToCustomer(), that.getInvisibleToCustomer())  ) {
      return false;
    }

    return true;
  }

  /**
   * Ignores the instance it is called on and writes each field of from into to, so afterwards to
   * matches from in all ten fields. The getter and setter pass beginTs by reference, so both
   * objects then hold the same Date, and a change made to it through one shows in the other.
   */
  public void copy(WaitingListOrderPosition to, WaitingListOrderPosition from) {

    to.setClientNo( from.getClientNo());
    to.setWlistOrderId( from.getWlistOrderId());
    to.setWlistOrderPositionId( from.getWlistOrderPositionId());
    to.setOrdinalPosition( from.getOrdinalPosition());
    to.setBeginTs( from.getBeginTs());
    to.setItemNo( from.getItemNo());
    to.setDurationMillis( from.getDurationMillis());
    to.setEmployeeId( from.getEmployeeId());
    to.setOnlineEmployeeNm( from.getOnlineEmployeeNm());
    to.setInvisibleToCustomer( from.getInvisibleToCustomer());

  }

  /**
   * Starts from an empty string and appends getKeyMember of clientNo, then ';' with wlistOrderId,
   * then ';' with wlistOrderPositionId, which gives three segments. For example, if those members
   * render as 1, 7 and 3, the key is 1;7;3. Changing the order or the separator changes every key
   * this class produces.
   */
  public String getKey() {
    String lKey = "";

    lKey += this.getKeyMember(this.getClientNo());
    lKey += ";" + this.getKeyMember(this.getWlistOrderId());
    lKey += ";" + this.getKeyMember(this.getWlistOrderPositionId());

    return lKey;
  }

}
