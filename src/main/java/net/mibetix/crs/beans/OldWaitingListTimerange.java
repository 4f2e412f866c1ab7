/*
 * Holds one time range attached to a waiting-list order as a TRow subclass, keyed by clientNo,
 * wlistOrderId and timerangeId. All five fields are nullable and have plain accessors, and
 * isEqual, copy and getKey handle them the same way as the sibling order beans do. Nothing here
 * requires fromTs to come before toTs, or either bound to be set.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OldWaitingListTimerange extends TRow {

	private static final long serialVersionUID = 1L;
	

// =====================================================
// Business Keys
// =====================================================

	private Integer clientNo;
	private Integer wlistOrderId;
	private Integer timerangeId;
  
// =====================================================
// Constructors
// =====================================================

/** 
* Konstruktor für OldWaitingListTimerange
*/ 
    public OldWaitingListTimerange() {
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
  public Integer getTimerangeId() {
      return this.timerangeId;
  }
  public void setTimerangeId( Integer timerangeId ) {
      this.timerangeId = timerangeId;
  }

	private Date fromTs;
  public Date getFromTs() {
      return this.fromTs;
  }
  public void setFromTs( Date fromTs ) {
      this.fromTs = fromTs;
  }

	/**
	 * Stored by reference like fromTs, so a caller that mutates a Date taken from either getter
	 * changes this row, and after copy both rows share both Date objects.
	 */
	private Date toTs;
  public Date getToTs() {
      return this.toTs;
  }
  public void setToTs( Date toTs ) {
      this.toTs = toTs;
  }

// =====================================================
// Clone / Compare / Copy / Key
// =====================================================

  public Object clone() throws CloneNotSupportedException {
      return (OldWaitingListTimerange) super.clone();
  }

  /**
   * Compares the three key members first and then the two bounds, returning false at the first
   * difference; a null argument throws NullPointerException.
   */
  public boolean isEqual( OldWaitingListTimerange from ) {
      
      if ( !Utils.equals( this.getClientNo(), from.getClientNo() ) )
        return false;                
      if ( !Utils.equals( this.getWlistOrderId(), from.getWlistOrderId() ) )
        return false;                
      if ( !Utils.equals( this.getTimerangeId(), from.getTimerangeId() ) )
        return false;                
      if ( !Utils.equals( this.getFromTs(), from.getFromTs() ) )
        return false;                
      if ( !Utils.equals( this.getToTs(), from.getToTs() ) )
        return false;                
        
      return true;
  }

  
  public void copy( OldWaitingListTimerange to, OldWaitingListTimerange from ) {        
      
      to.setClientNo(from.getClientNo());
	  to.setWlistOrderId(from.getWlistOrderId());
	  to.setTimerangeId(from.getTimerangeId());
	  to.setFromTs(from.getFromTs());
	  to.setToTs(from.getToTs());
        
  }


  /**
   * Produces A;B;C from the three key members, so the ranges of one order differ only in the last
   * part.
   */
  public String getKey() {
      String key = "";
	  key += this.getKeyMember( getClientNo() );
	  key += ";" + this.getKeyMember( getWlistOrderId() );
	  key += ";" + this.getKeyMember( getTimerangeId() );
      return key;
  }
}
