/*
 * Carries one position of a waiting-list order as a TRow subclass, keyed by clientNo, wlistOrderId
 * and wlistOrderPositionId. Each column is a nullable boxed field with a plain getter and setter,
 * and isEqual and copy visit all twelve instance fields in declared order. getKey joins the three
 * key members with semicolons, so positions that share the first two members differ only in the
 * last part. Nothing here checks that ordinalPosition, beginTs and durationMillis agree with one
 * another.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OldWaitingListOrderPosition extends TRow {

	private static final long serialVersionUID = 1L;
	

// =====================================================
// Business Keys
// =====================================================

	private Integer clientNo;
	private Integer wlistOrderId;
	/**
	 * Third key member, appended last by getKey; the first two carry the same names as the key
	 * fields of the order bean.
	 */
	private Integer wlistOrderPositionId;
  
// =====================================================
// Constructors
// =====================================================

/** 
* Konstruktor für OldWaitingListOrderPosition
*/ 
    public OldWaitingListOrderPosition() {
    }

// =====================================================
// Getter / Setter
// =====================================================

  public Integer getClientNo() {
      return this.clientNo;
  }
  public void setClientNo( Integer clientNo ) {
      this.clientNo = clientNo;
  }
  public Integer getWlistOrderId() {
      return this.wlistOrderId;
  }
  public void setWlistOrderId( Integer wlistOrderId ) {
      this.wlistOrderId = wlistOrderId;
  }
  public Integer getWlistOrderPositionId() {
      return this.wlistOrderPositionId;
  }
  public void setWlistOrderPositionId( Integer wlistOrderPositionId ) {
      this.wlistOrderPositionId = wlistOrderPositionId;
  }

	/**
	 * Accepts any Integer or null; no code here keeps it unique or gap-free among the positions of
	 * one order.
	 */
	private Integer ordinalPosition;
  public Integer getOrdinalPosition() {
      return this.ordinalPosition;
  }
  public void setOrdinalPosition( Integer ordinalPosition ) {
      this.ordinalPosition = ordinalPosition;
  }

	private Date beginTs;
  public Date getBeginTs() {
      return this.beginTs;
  }
  public void setBeginTs( Date beginTs ) {
      this.beginTs = beginTs;
  }

	private Integer histItemId;
  public Integer getHistItemId() {
      return this.histItemId;
  }
  public void setHistItemId( Integer histItemId ) {
      this.histItemId = histItemId;
  }

	private Integer itemNo;
  public Integer getItemNo() {
      return this.itemNo;
  }
  public void setItemNo( Integer itemNo ) {
      this.itemNo = itemNo;
  }

	/**
	 * Stored exactly as given; nothing in this class derives it from beginTs or checks that it is
	 * non-negative.
	 */
	private Long durationMillis;
  public Long getDurationMillis() {
      return this.durationMillis;
  }
  public void setDurationMillis( Long durationMillis ) {
      this.durationMillis = durationMillis;
  }

	private Integer histEmployeeId;
  public Integer getHistEmployeeId() {
      return this.histEmployeeId;
  }
  public void setHistEmployeeId( Integer histEmployeeId ) {
      this.histEmployeeId = histEmployeeId;
  }

	private Integer employeeId;
  public Integer getEmployeeId() {
      return this.employeeId;
  }
  public void setEmployeeId( Integer employeeId ) {
      this.employeeId = employeeId;
  }

	private String onlineEmployeeNm;
  public String getOnlineEmployeeNm() {
      return this.onlineEmployeeNm;
  }
  public void setOnlineEmployeeNm( String onlineEmployeeNm ) {
      this.onlineEmployeeNm = onlineEmployeeNm;
  }

	/**
	 * A Boolean with three states; unboxing it in a condition throws NullPointerException when it
	 * was never set.
	 */
	private Boolean invisibleToCustomer;
  public Boolean getInvisibleToCustomer() {
      return this.invisibleToCustomer;
  }
  public void setInvisibleToCustomer( Boolean invisibleToCustomer ) {
      this.invisibleToCustomer = invisibleToCustomer;
  }

// =====================================================
// Clone / Compare / Copy / Key
// =====================================================

  public Object clone() throws CloneNotSupportedException {
      // The run-time cast throws ClassCastException if the superclass clone returns another class.
      return (OldWaitingListOrderPosition) super.clone();
  }

  /**
   * Walks all twelve fields in declared order with Utils.equals and stops at the first difference.
   * A null argument throws NullPointerException, and rows with the same three key members can
   * still differ here in any other column.
   */
  public boolean isEqual( OldWaitingListOrderPosition from ) {
      
      if ( !Utils.equals( this.getClientNo(), from.getClientNo() ) )
        return false;                
      if ( !Utils.equals( this.getWlistOrderId(), from.getWlistOrderId() ) )
        return false;                
      if ( !Utils.equals( this.getWlistOrderPositionId(), from.getWlistOrderPositionId() ) )
        return false;                
      if ( !Utils.equals( this.getOrdinalPosition(), from.getOrdinalPosition() ) )
        return false;                
      if ( !Utils.equals( this.getBeginTs(), from.getBeginTs() ) )
        return false;                
      if ( !Utils.equals( this.getHistItemId(), from.getHistItemId() ) )
        return false;                
      if ( !Utils.equals( this.getItemNo(), from.getItemNo() ) )
        return false;                
      if ( !Utils.equals( this.getDurationMillis(), from.getDurationMillis() ) )
        return false;                
      if ( !Utils.equals( this.getHistEmployeeId(), from.getHistEmployeeId() ) )
        return false;                
      if ( !Utils.equals( this.getEmployeeId(), from.getEmployeeId() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineEmployeeNm(), from.getOnlineEmployeeNm() ) )
        return false;                
      if ( !Utils.equals( this.getInvisibleToCustomer(), from.getInvisibleToCustomer() ) )
        return false;                
        
      return true;
  }

  
  /**
   * Ignores the receiver and overwrites every field of to with the matching value from from, key
   * members included, so to takes on from's identity in getKey.
   */
  public void copy( OldWaitingListOrderPosition to, OldWaitingListOrderPosition from ) {        
      
      to.setClientNo(from.getClientNo());
	  to.setWlistOrderId(from.getWlistOrderId());
	  to.setWlistOrderPositionId(from.getWlistOrderPositionId());
	  to.setOrdinalPosition(from.getOrdinalPosition());
	  // The Date reference itself is passed on, so both rows then share one beginTs object and a
	  // mutation through either one shows in both.
	  to.setBeginTs(from.getBeginTs());
	  to.setHistItemId(from.getHistItemId());
	  to.setItemNo(from.getItemNo());
	  to.setDurationMillis(from.getDurationMillis());
	  to.setHistEmployeeId(from.getHistEmployeeId());
	  to.setEmployeeId(from.getEmployeeId());
	  to.setOnlineEmployeeNm(from.getOnlineEmployeeNm());
	  to.setInvisibleToCustomer(from.getInvisibleToCustomer());
        
  }


  /**
   * Joins the three key members with semicolons in key order: if getKeyMember renders them as A, B
   * and C, the key is A;B;C, with exactly two separators.
   */
  public String getKey() {
      String key = "";
	  key += this.getKeyMember( getClientNo() );
	  key += ";" + this.getKeyMember( getWlistOrderId() );
	  key += ";" + this.getKeyMember( getWlistOrderPositionId() );
      return key;
  }
}
