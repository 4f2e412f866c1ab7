/*
 * Carries one online news page row as a TRow subclass, keyed by clientNo and onlineNewsPageId.
 * Besides the key it holds an image string in imageBase64 with its mimeType and two resolution
 * values, a photo title, publish and closed flags, two sort columns, a push title, and subject and
 * body strings. isEqual and copy visit all fourteen instance fields in declared order, and getKey
 * joins the two key members with one semicolon. No field is validated, so a row can, for example,
 * hold an image string with no mimeType, or a null publish flag.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OnlineNewsPage extends TRow {

	private static final long serialVersionUID = 1L;
	

// =====================================================
// Business Keys
// =====================================================

	private Integer clientNo;
	private Integer onlineNewsPageId;
  
// =====================================================
// Constructors
// =====================================================

/** 
* Konstruktor für OnlineNewsPage
*/ 
    public OnlineNewsPage() {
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
  public Integer getOnlineNewsPageId() {
      return this.onlineNewsPageId;
  }
  public void setOnlineNewsPageId( Integer onlineNewsPageId ) {
      this.onlineNewsPageId = onlineNewsPageId;
  }

	/**
	 * Stored as given; nothing here ties resolutionX and resolutionY to the content of
	 * imageBase64, so the values can disagree with the image itself.
	 */
	private Integer resolutionX;
  public Integer getResolutionX() {
      return this.resolutionX;
  }
  public void setResolutionX( Integer resolutionX ) {
      this.resolutionX = resolutionX;
  }

	private Integer resolutionY;
  public Integer getResolutionY() {
      return this.resolutionY;
  }
  public void setResolutionY( Integer resolutionY ) {
      this.resolutionY = resolutionY;
  }

	private String photoTitle;
  public String getPhotoTitle() {
      return this.photoTitle;
  }
  public void setPhotoTitle( String photoTitle ) {
      this.photoTitle = photoTitle;
  }

	/**
	 * The whole image string lives in this one field. copy passes on the same String reference,
	 * and because String is immutable neither row can change the other's image text through it.
	 */
	private String imageBase64;
  public String getImageBase64() {
      return this.imageBase64;
  }
  public void setImageBase64( String imageBase64 ) {
      this.imageBase64 = imageBase64;
  }

	private String mimeType;
  public String getMimeType() {
      return this.mimeType;
  }
  public void setMimeType( String mimeType ) {
      this.mimeType = mimeType;
  }

	/**
	 * publish and closed are Booleans with three states each; unboxing either one in a condition
	 * throws NullPointerException on a row where it was never set.
	 */
	private Boolean publish;
  public Boolean getPublish() {
      return this.publish;
  }
  public void setPublish( Boolean publish ) {
      this.publish = publish;
  }

	private Boolean closed;
  public Boolean getClosed() {
      return this.closed;
  }
  public void setClosed( Boolean closed ) {
      this.closed = closed;
  }

	private String sortNm;
  public String getSortNm() {
      return this.sortNm;
  }
  public void setSortNm( String sortNm ) {
      this.sortNm = sortNm;
  }

	/**
	 * sortNm and sortNo are independent columns: this class neither derives one from the other nor
	 * defines any ordering over them.
	 */
	private Integer sortNo;
  public Integer getSortNo() {
      return this.sortNo;
  }
  public void setSortNo( Integer sortNo ) {
      this.sortNo = sortNo;
  }

	private String pushTitle;
  public String getPushTitle() {
      return this.pushTitle;
  }
  public void setPushTitle( String pushTitle ) {
      this.pushTitle = pushTitle;
  }

	private String subjectHtml;
  public String getSubjectHtml() {
      return this.subjectHtml;
  }
  public void setSubjectHtml( String subjectHtml ) {
      this.subjectHtml = subjectHtml;
  }

	private String bodyHtml;
  public String getBodyHtml() {
      return this.bodyHtml;
  }
  public void setBodyHtml( String bodyHtml ) {
      this.bodyHtml = bodyHtml;
  }

// =====================================================
// Clone / Compare / Copy / Key
// =====================================================

  public Object clone() throws CloneNotSupportedException {
      return (OnlineNewsPage) super.clone();
  }

  /**
   * Compares fields in declared order with Utils.equals and returns false at the first difference,
   * so rows that differ only in bodyHtml pass thirteen checks before failing on the last. A null
   * argument throws NullPointerException.
   */
  public boolean isEqual( OnlineNewsPage from ) {
      
      if ( !Utils.equals( this.getClientNo(), from.getClientNo() ) )
        return false;                
      if ( !Utils.equals( this.getOnlineNewsPageId(), from.getOnlineNewsPageId() ) )
        return false;                
      if ( !Utils.equals( this.getResolutionX(), from.getResolutionX() ) )
        return false;                
      if ( !Utils.equals( this.getResolutionY(), from.getResolutionY() ) )
        return false;                
      if ( !Utils.equals( this.getPhotoTitle(), from.getPhotoTitle() ) )
        return false;                
      if ( !Utils.equals( this.getImageBase64(), from.getImageBase64() ) )
        return false;                
      if ( !Utils.equals( this.getMimeType(), from.getMimeType() ) )
        return false;                
      if ( !Utils.equals( this.getPublish(), from.getPublish() ) )
        return false;                
      if ( !Utils.equals( this.getClosed(), from.getClosed() ) )
        return false;                
      if ( !Utils.equals( this.getSortNm(), from.getSortNm() ) )
        return false;                
      if ( !Utils.equals( this.getSortNo(), from.getSortNo() ) )
        return false;                
      if ( !Utils.equals( this.getPushTitle(), from.getPushTitle() ) )
        return false;                
      if ( !Utils.equals( this.getSubjectHtml(), from.getSubjectHtml() ) )
        return false;                
      if ( !Utils.equals( this.getBodyHtml(), from.getBodyHtml() ) )
        return false;                
        
      return true;
  }

  
  /**
   * Ignores the receiver and overwrites all fourteen fields of to with the values from from, key
   * members included, so afterwards both rows produce the same getKey.
   */
  public void copy( OnlineNewsPage to, OnlineNewsPage from ) {        
      
      to.setClientNo(from.getClientNo());
	  to.setOnlineNewsPageId(from.getOnlineNewsPageId());
	  to.setResolutionX(from.getResolutionX());
	  to.setResolutionY(from.getResolutionY());
	  to.setPhotoTitle(from.getPhotoTitle());
	  to.setImageBase64(from.getImageBase64());
	  to.setMimeType(from.getMimeType());
	  to.setPublish(from.getPublish());
	  to.setClosed(from.getClosed());
	  to.setSortNm(from.getSortNm());
	  to.setSortNo(from.getSortNo());
	  to.setPushTitle(from.getPushTitle());
	  to.setSubjectHtml(from.getSubjectHtml());
	  to.setBodyHtml(from.getBodyHtml());
        
  }


  /**
   * Builds clientNo and then onlineNewsPageId into a key of the form A;B, with a single semicolon
   * between the two getKeyMember results.
   */
  public String getKey() {
      String key = "";
	  key += this.getKeyMember( getClientNo() );
	  key += ";" + this.getKeyMember( getOnlineNewsPageId() );
      return key;
  }
}
