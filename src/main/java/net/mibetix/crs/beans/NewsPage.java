/*
 * Carries one row of sixteen nullable values (numbers, texts and three Boolean flags) on top of
 * TRow. isEqual compares all of them, and copy transfers all of them from one row to another.
 * getKey identifies the row by client number and page id, the same two fields in the same order
 * that NewsPageImage.getKey uses.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class NewsPage extends TRow {

	private static final long serialVersionUID = 1L;

	private java.lang.Integer clientNo;
	private java.lang.Integer newsPageId;
	private java.lang.Integer resolutionX;
	private java.lang.Integer resolutionY;
	private java.lang.String photoTitle;
	/**
	 * The same two field names appear in NewsPageImage, which is keyed on the same two fields.
	 * Nothing in either class keeps the two copies in step.
	 */
	private java.lang.String imageBase64;
	private java.lang.String mimeType;
	/**
	 * The flags are Boolean objects, so each may be null as well as true or false. Unboxing a null
	 * one to boolean throws a NullPointerException.
	 */
	private java.lang.Boolean publish;
	private java.lang.Boolean closed;
	private java.lang.String sortNm;
	private java.lang.Integer sortNo;
	private java.lang.String pushTitle;
	private java.lang.String beaconTitle;
	private java.lang.String subjectHtml;
	private java.lang.String bodyHtml;
	private java.lang.Boolean isBeacon;


	public java.lang.Integer getClientNo() {
		return this.clientNo;
	}

	/**
	 * Setters assign without checks, so any value, null included, is accepted. Setting clientNo or
	 * newsPageId changes what getKey returns.
	 */
	public void setClientNo(java.lang.Integer input) {
		clientNo = input; 
	}

	public java.lang.Integer getNewsPageId() {
		return this.newsPageId;
	}

	public void setNewsPageId(java.lang.Integer input) {
		newsPageId = input; 
	}

	public java.lang.Integer getResolutionX() {
		return this.resolutionX;
	}

	public void setResolutionX(java.lang.Integer input) {
		resolutionX = input; 
	}

	public java.lang.Integer getResolutionY() {
		return this.resolutionY;
	}

	public void setResolutionY(java.lang.Integer input) {
		resolutionY = input; 
	}

	public java.lang.String getPhotoTitle() {
		return this.photoTitle;
	}

	public void setPhotoTitle(java.lang.String input) {
		photoTitle = input; 
	}

	public java.lang.String getImageBase64() {
		return this.imageBase64;
	}

	public void setImageBase64(java.lang.String input) {
		imageBase64 = input; 
	}

	public java.lang.String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(java.lang.String input) {
		mimeType = input; 
	}

	public java.lang.Boolean getPublish() {
		return this.publish;
	}

	public void setPublish(java.lang.Boolean input) {
		publish = input; 
	}

	public java.lang.Boolean getClosed() {
		return this.closed;
	}

	public void setClosed(java.lang.Boolean input) {
		closed = input; 
	}

	public java.lang.String getSortNm() {
		return this.sortNm;
	}

	public void setSortNm(java.lang.String input) {
		sortNm = input; 
	}

	public java.lang.Integer getSortNo() {
		return this.sortNo;
	}

	public void setSortNo(java.lang.Integer input) {
		sortNo = input; 
	}

	public java.lang.String getPushTitle() {
		return this.pushTitle;
	}

	public void setPushTitle(java.lang.String input) {
		pushTitle = input; 
	}

	public java.lang.String getBeaconTitle() {
		return this.beaconTitle;
	}

	public void setBeaconTitle(java.lang.String input) {
		beaconTitle = input; 
	}

	public java.lang.String getSubjectHtml() {
		return this.subjectHtml;
	}

	public void setSubjectHtml(java.lang.String input) {
		subjectHtml = input; 
	}

	public java.lang.String getBodyHtml() {
		return this.bodyHtml;
	}

	public void setBodyHtml(java.lang.String input) {
		bodyHtml = input; 
	}

	public java.lang.Boolean getIsBeacon() {
		return this.isBeacon;
	}

	public void setIsBeacon(java.lang.Boolean input) {
		isBeacon = input; 
	}


	/**
	 * Delegates to the inherited clone and returns Object, so callers must cast the result and
	 * handle the checked CloneNotSupportedException.
	 */
	public Object clone() throws java.lang.CloneNotSupportedException{			
		return super.clone();
	}
	
	/**
	 * Checks all sixteen fields in declaration order and returns false at the first mismatch. Two
	 * rows sharing a key can therefore still be unequal here. obj must not be null, since its
	 * getters are called without a check.
	 */
	public boolean isEqual(NewsPage obj)  {
		if (!(Utils.equals(this.getClientNo(), obj.getClientNo()))) return false;
		if (!(Utils.equals(this.getNewsPageId(), obj.getNewsPageId()))) return false;
		if (!(Utils.equals(this.getResolutionX(), obj.getResolutionX()))) return false;
		if (!(Utils.equals(this.getResolutionY(), obj.getResolutionY()))) return false;
		if (!(Utils.equals(this.getPhotoTitle(), obj.getPhotoTitle()))) return false;
		if (!(Utils.equals(this.getImageBase64(), obj.getImageBase64()))) return false;
		if (!(Utils.equals(this.getMimeType(), obj.getMimeType()))) return false;
		if (!(Utils.equals(this.getPublish(), obj.getPublish()))) return false;
		if (!(Utils.equals(this.getClosed(), obj.getClosed()))) return false;
		if (!(Utils.equals(this.getSortNm(), obj.getSortNm()))) return false;
		if (!(Utils.equals(this.getSortNo(), obj.getSortNo()))) return false;
		if (!(Utils.equals(this.getPushTitle(), obj.getPushTitle()))) return false;
		if (!(Utils.equals(this.getBeaconTitle(), obj.getBeaconTitle()))) return false;
		if (!(Utils.equals(this.getSubjectHtml(), obj.getSubjectHtml()))) return false;
		if (!(Utils.equals(this.getBodyHtml(), obj.getBodyHtml()))) return false;
		if (!(Utils.equals(this.getIsBeacon(), obj.getIsBeacon()))) return false;

		return true;
	}

	/**
	 * Copies all sixteen fields from src to dst without touching this. A field added to the class
	 * must also be added here and in isEqual, or copies and comparisons leave it out.
	 */
	public void copy(NewsPage dst, NewsPage src) {
		dst.setClientNo(src.getClientNo()); 
		dst.setNewsPageId(src.getNewsPageId()); 
		dst.setResolutionX(src.getResolutionX()); 
		dst.setResolutionY(src.getResolutionY()); 
		dst.setPhotoTitle(src.getPhotoTitle()); 
		dst.setImageBase64(src.getImageBase64()); 
		dst.setMimeType(src.getMimeType()); 
		dst.setPublish(src.getPublish()); 
		dst.setClosed(src.getClosed()); 
		dst.setSortNm(src.getSortNm()); 
		dst.setSortNo(src.getSortNo()); 
		dst.setPushTitle(src.getPushTitle()); 
		dst.setBeaconTitle(src.getBeaconTitle()); 
		dst.setSubjectHtml(src.getSubjectHtml()); 
		dst.setBodyHtml(src.getBodyHtml()); 
		dst.setIsBeacon(src.getIsBeacon()); 
	}

	/**
	 * Builds the client part, a semicolon, then the page-id part. Resolution, texts and flags play
	 * no part, so changing them never changes the key.
	 */
	public String getKey() {
		String key = ""; 
		key += this.getKeyMember(this.getClientNo());
		key += ";" + this.getKeyMember(this.getNewsPageId());

		return key;  
	}

}
