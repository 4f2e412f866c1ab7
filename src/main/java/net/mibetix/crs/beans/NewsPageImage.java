/*
 * Carries one row of four nullable values on top of TRow. isEqual compares it field by field, copy
 * transfers it, and getKey keys it on client number and page id, the same key fields NewsPage
 * uses.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class NewsPageImage extends TRow {

	private static final long serialVersionUID = 1L;

	private java.lang.Integer clientNo;
	private java.lang.Integer newsPageId;
	private java.lang.String imageBase64;
	private java.lang.String mimeType;


	public java.lang.Integer getClientNo() {
		return this.clientNo;
	}

	public void setClientNo(java.lang.Integer input) {
		clientNo = input; 
	}

	public java.lang.Integer getNewsPageId() {
		return this.newsPageId;
	}

	public void setNewsPageId(java.lang.Integer input) {
		newsPageId = input; 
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


	public Object clone() throws java.lang.CloneNotSupportedException{			
		return super.clone();
	}
	
	/**
	 * Returns false at the first differing field. obj must not be null, as its getters are called
	 * unchecked.
	 */
	public boolean isEqual(NewsPageImage obj)  {
		if (!(Utils.equals(this.getClientNo(), obj.getClientNo()))) return false;
		if (!(Utils.equals(this.getNewsPageId(), obj.getNewsPageId()))) return false;
		if (!(Utils.equals(this.getImageBase64(), obj.getImageBase64()))) return false;
		if (!(Utils.equals(this.getMimeType(), obj.getMimeType()))) return false;

		return true;
	}

	/**
	 * Writes all four fields of dst from src and leaves this untouched.
	 */
	public void copy(NewsPageImage dst, NewsPageImage src) {
		dst.setClientNo(src.getClientNo()); 
		dst.setNewsPageId(src.getNewsPageId()); 
		dst.setImageBase64(src.getImageBase64()); 
		dst.setMimeType(src.getMimeType()); 
	}

	/**
	 * The key is the client part, a semicolon, then the page-id part. imageBase64 and mimeType
	 * never affect it.
	 */
	public String getKey() {
		String key = ""; 
		key += this.getKeyMember(this.getClientNo());
		key += ";" + this.getKeyMember(this.getNewsPageId());

		return key;  
	}

}
