/*
 * Carries one waiting-list order row as a TRow subclass, with every column held in a nullable
 * boxed field behind a plain getter and setter. Two of those columns, clientNo and wlistOrderId,
 * form the composite key that getKey builds. isEqual and copy walk all twenty instance fields in
 * the same declared order. clone delegates to the superclass and narrows the result, and copy can
 * be called on any instance to move values from one row into another. No setter validates its
 * input, so keeping the status, online and audit columns consistent is left to the callers.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OldWaitingListOrder extends TRow {

	/**
	 * Java serialization checks this fixed value for compatibility, so adding or removing fields
	 * without changing it still lets either layout's streams deserialize: unknown fields are
	 * dropped and missing ones are left null.
	 */
	private static final long serialVersionUID = 1L;
	
// =====================================================
// Constants
// =====================================================

	public static final int ORDER_NOT_SERVERD = 0;
	/**
	 * With the zero code just above, these are three distinct int codes, 0, 1 and 2.
	 * setOrderStatus accepts any Integer, so nothing here keeps orderStatus within them, and
	 * comparing a null orderStatus against them with an int operator throws NullPointerException
	 * on unboxing.
	 */
	public static final int ORDER_DELETED = 1;
	public static final int ORDER_SERVERD = 2;


// =====================================================
// Business Keys
// =====================================================

	private Integer clientNo;
	/**
	 * Together with clientNo above, this identifies the row in getKey. The setter still accepts
	 * null, and a null value is handed to getKeyMember unchanged.
	 */
	private Integer wlistOrderId;
  
// =====================================================
// Constructors
// =====================================================

/** 
* Konstruktor für OldWaitingListOrder
*/ 
    public OldWaitingListOrder() {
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

	private Integer alternativOrderId;
  public Integer getAlternativOrderId() {
      return this.alternativOrderId;
  }
  public void setAlternativOrderId( Integer alternativOrderId ) {
      this.alternativOrderId = alternativOrderId;
  }

	private Integer histCustomerId;
  public Integer getHistCustomerId() {
      return this.histCustomerId;
  }
  public void setHistCustomerId( Integer histCustomerId ) {
      this.histCustomerId = histCustomerId;
  }

	private Integer customerId;
  public Integer getCustomerId() {
      return this.customerId;
  }
  public void setCustomerId( Integer customerId ) {
      this.customerId = customerId;
  }

	private Integer saloonNo;
  public Integer getSaloonNo() {
      return this.saloonNo;
  }
  public void setSaloonNo( Integer saloonNo ) {
      this.saloonNo = saloonNo;
  }

	private String commentTxt;
  public String getCommentTxt() {
      return this.commentTxt;
  }
  public void setCommentTxt( String commentTxt ) {
      this.commentTxt = commentTxt;
  }

	private Integer orderStatus;
  public Integer getOrderStatus() {
      return this.orderStatus;
  }
  public void setOrderStatus( Integer orderStatus ) {
      this.orderStatus = orderStatus;
  }

	/**
	 * Declared as Boolean rather than boolean, so it has three states; code such as if
	 * (getOrderOnline()) throws NullPointerException for a row where this was never set.
	 */
	private Boolean orderOnline;
  public Boolean getOrderOnline() {
      return this.orderOnline;
  }
  public void setOrderOnline( Boolean orderOnline ) {
      this.orderOnline = orderOnline;
  }

	private Integer orderOnlineType;
  public Integer getOrderOnlineType() {
      return this.orderOnlineType;
  }
  public void setOrderOnlineType( Integer orderOnlineType ) {
      this.orderOnlineType = orderOnlineType;
  }

	/**
	 * The setter keeps the given Date reference and the getter returns that same reference, so
	 * mutating a returned Date also changes this row.
	 */
	private Date orderOnlineTs;
  public Date getOrderOnlineTs() {
      return this.orderOnlineTs;
  }
  public void setOrderOnlineTs( Date orderOnlineTs ) {
      this.orderOnlineTs = orderOnlineTs;
  }

	private String onlineCommentTxt;
  public String getOnlineCommentTxt() {
      return this.onlineCommentTxt;
  }
  public void setOnlineCommentTxt( String onlineCommentTxt ) {
      this.onlineCommentTxt = onlineCommentTxt;
  }

	private Boolean onlineEmployeeRequested;
  public Boolean getOnlineEmployeeRequested() {
      return this.onlineEmployeeRequested;
  }
  public void setOnlineEmployeeRequested( Boolean onlineEmployeeRequested ) {
      this.onlineEmployeeRequested = onlineEmployeeRequested;
  }

	private String onlineInfo;
  public String getOnlineInfo() {
      return this.onlineInfo;
  }
  public void setOnlineInfo( String onlineInfo ) {
      this.onlineInfo = onlineInfo;
  }

	private String onlineSessionHash;
  public String getOnlineSessionHash() {
      return this.onlineSessionHash;
  }
  public void setOnlineSessionHash( String onlineSessionHash ) {
      this.onlineSessionHash = onlineSessionHash;
  }

	private String editedByEmployeeTxt;
  public String getEditedByEmployeeTxt() {
      return this.editedByEmployeeTxt;
  }
  public void setEditedByEmployeeTxt( String editedByEmployeeTxt ) {
      this.editedByEmployeeTxt = editedByEmployeeTxt;
  }

// =====================================================
// Normal Columns
// =====================================================

    private String createdBy;
    public String getCreatedBy() {
        return createdBy;
    }
    public void setCreatedBy( String createdBy ) {
        this.createdBy = createdBy;
    }
    
    private Date createdTs;
    public Date getCreatedTs() {
        return createdTs;
    }
    public void setCreatedTs( Date createdTs ) {
        this.createdTs = createdTs;
    }
    
    private String modifiedBy;
    public String getModifiedBy() {
        return modifiedBy;
    }
    public void setModifiedBy( String modifiedBy ) {
        this.modifiedBy = modifiedBy;
    }

    private Date modifiedTs;
    public Date getModifiedTs() {
        return modifiedTs;
    }
    public void setModifiedTs( Date modifiedTs ) {
        this.modifiedTs = modifiedTs;
    }
    
// =====================================================
// Clone / Compare / Copy / Key
// =====================================================

  public Object clone() throws CloneNotSupportedException {
      // The cast is checked at run time, so if the superclass clone returned an object of another
      // class this line would throw ClassCastException; callers must still handle the declared
      // CloneNotSupportedException.
      return (OldWaitingListOrder) super.clone();
  }

  /**
   * Compares fields one by one with Utils.equals and returns false at the first mismatch; a null
   * argument throws NullPointerException on the first getter call. Unlike getKey it covers every
   * field, so two rows with the same clientNo and wlistOrderId but a different commentTxt share a
   * key yet are not equal.
   */
  public boolean isEqual( OldWaitingListOrder from ) {
      
      if ( !Utils.equals( this.getClientNo(), from.getClientNo() ) )
        return false;                
      if ( !Utils.equals( this.getWlistOrderId(), from.getWlistOrderId() ) )
        return false;                
      if ( !Utils.equals( this.getAlternativOrderId(), from.getAlternativOrderId() ) )
        return false;                
      if ( !Utils.equals( this.getHistCustomerId(), from.getHistCustomerId() ) )
        return false;                
      if ( !Utils.equals( this.getCustomerId(), from.getCustomerId() ) )
        return false;                
      if ( !Utils.equals( this.getSaloonNo(), from.getSaloonNo() ) )
        return false;                
      if ( !Utils.equals( this.getCommentTxt(), from.getCommentTxt() ) )
        return false;                
      if ( !Utils.equals( this.getOrderStatus(), from.getOrderStatus() ) )
        return false;                
      if ( !Utils.equals( this.getOrderOnline(), from.getOrderOnline() ) )
        return false;                
      if ( !Utils.equals( this.getOrderOnlineType(), from.getOrderOnlineType() ) )
        return false;                
      if ( !Utils.equals( this.getOrderOnlineTs(), from.getOrderOnlineTs() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineCommentTxt(), from.getOnlineCommentTxt() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineEmployeeRequested(), from.getOnlineEmployeeRequested() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineInfo(), from.getOnlineInfo() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineSessionHash(), from.getOnlineSessionHash() ) )
        return false;                
      if ( !Utils.equals( this.getEditedByEmployeeTxt(), from.getEditedByEmployeeTxt() ) )
        return false;                
      // The audit columns are compared too, so two rows with identical order data but different
      // modifiedTs values count as different.
      if ( !Utils.equals( this.getCreatedBy(), from.getCreatedBy() ) )
        return false;
      if ( !Utils.equals( this.getCreatedTs(), from.getCreatedTs() ) )
        return false;  
      if ( !Utils.equals( this.getModifiedBy(), from.getModifiedBy() ) )
        return false;

      if ( !Utils.equals( this.getModifiedTs(), from.getModifiedTs() ) )
        return false;
        
      return true;
  }

  
  /**
   * Ignores the instance it is called on and writes every field of from into to, overwriting all
   * twenty values including the key and audit columns. Passing the same object as both arguments
   * leaves it unchanged, because each setter stores the value its getter just returned.
   */
  public void copy( OldWaitingListOrder to, OldWaitingListOrder from ) {        
      
      to.setClientNo(from.getClientNo());
	  to.setWlistOrderId(from.getWlistOrderId());
	  to.setAlternativOrderId(from.getAlternativOrderId());
	  to.setHistCustomerId(from.getHistCustomerId());
	  to.setCustomerId(from.getCustomerId());
	  to.setSaloonNo(from.getSaloonNo());
	  to.setCommentTxt(from.getCommentTxt());
	  to.setOrderStatus(from.getOrderStatus());
	  to.setOrderOnline(from.getOrderOnline());
	  to.setOrderOnlineType(from.getOrderOnlineType());
	  // Dates pass by reference through the getter and setter, so afterwards both rows hold the
	  // same Date object and a mutation through one shows in the other.
	  to.setOrderOnlineTs(from.getOrderOnlineTs());
	  to.setOnlineCommentTxt(from.getOnlineCommentTxt());
	  to.setOnlineEmployeeRequested(from.getOnlineEmployeeRequested());
	  to.setOnlineInfo(from.getOnlineInfo());
	  to.setOnlineSessionHash(from.getOnlineSessionHash());
	  to.setEditedByEmployeeTxt(from.getEditedByEmployeeTxt());
	  to.setCreatedBy(from.getCreatedBy());
      to.setCreatedTs(from.getCreatedTs());
      to.setModifiedBy(from.getModifiedBy());
      to.setModifiedTs(from.getModifiedTs());
        
  }


  /**
   * Builds the key from clientNo and then wlistOrderId, joined by a single semicolon: if
   * getKeyMember renders them as A and B, the result is A;B. The order of the two calls decides
   * which part comes first.
   */
  public String getKey() {
      String key = "";
	  key += this.getKeyMember( getClientNo() );
	  key += ";" + this.getKeyMember( getWlistOrderId() );
      return key;
  }
}
