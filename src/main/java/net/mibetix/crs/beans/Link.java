/*
 * Holds one link row as a TRow subclass: a client number, an integer link type, a name, a title
 * and URL, an image title and URL, and an active flag. The class also declares three integer
 * constants for link types. The key joins the client number, the type and the name. isEqual
 * compares all eight fields, and copy transfers them between rows.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class Link extends TRow {
	
	/**
	 * Fixed serialization version; altering it makes Link rows serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Link to Shop
	 */
	public static final int LINK_SHOP = 1;

	/**
	 * Link to social media
	 */
	public static final int LINK_SOCIAL_MEDIA = 2;

	/**
	 * Link to feedback evaluation
	 */
	public static final int LINK_FEEDBACK_EVALUATION = 3;

	
	private Integer clientNo;
	/**
	 * Declared as Integer, and setLinkType accepts any value, including null or a number other
	 * than the three LINK_ constants above.
	 */
	private Integer linkType;
	private String linkNm;
	private String linkTitle;
	private String linkUrl;
	private String imageTitle;
	private String imageUrl;
	private Boolean linkActive;
	
	public Link() {
	}
	
	public Integer getClientNo() {
		return this.clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}
	
	public Integer getLinkType() {
		return this.linkType;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}
	
	public String getLinkNm() {
		return this.linkNm;
	}

	public void setLinkNm(String linkNm) {
		this.linkNm = linkNm;
	}
	
	public String getLinkTitle() {
		return this.linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}
	
	public String getLinkUrl() {
		return this.linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public String getImageTitle() {
		return this.imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public Boolean getLinkActive() {
		return this.linkActive;
	}

	public void setLinkActive(Boolean linkActive) {
		this.linkActive = linkActive;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Checks the eight fields in declaration order and returns false at the first difference, so a
	 * change only to linkActive is found last. A null rec throws NullPointerException.
	 */
	public boolean isEqual(Link rec) {
		
		if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
			return false;
		if (!Utils.equals(this.getLinkType(), rec.getLinkType()))
			return false;
		if (!Utils.equals(this.getLinkNm(), rec.getLinkNm()))
			return false;
		if (!Utils.equals(this.getLinkTitle(), rec.getLinkTitle()))
			return false;
		if (!Utils.equals(this.getLinkUrl(), rec.getLinkUrl()))
			return false;
		if (!Utils.equals(this.getImageTitle(), rec.getImageTitle()))
			return false;
		if (!Utils.equals(this.getImageUrl(), rec.getImageUrl()))
			return false;
		if (!Utils.equals(this.getLinkActive(), rec.getLinkActive()))
			return false;
		return true;
	}
	
	/**
	 * Transfers all eight fields from from into to; the receiver is not read or written.
	 */
	public void copy(Link to, Link from) {
		to.setClientNo(from.getClientNo());
		to.setLinkType(from.getLinkType());
		to.setLinkNm(from.getLinkNm());
		to.setLinkTitle(from.getLinkTitle());
		to.setLinkUrl(from.getLinkUrl());
		to.setImageTitle(from.getImageTitle());
		to.setImageUrl(from.getImageUrl());
		to.setLinkActive(from.getLinkActive());
	}
	
	/**
	 * The key is client, type and name joined by semicolons. A client can thus hold a social media
	 * link and a shop link under the same linkNm with distinct keys, because linkType differs.
	 * Changing the URL or the active flag leaves the key unchanged.
	 */
	public String getKey() {
		String key = "";
		key += getKeyMember(this.getClientNo());
		key += ";" + getKeyMember(this.getLinkType());
		key += ";" + getKeyMember(this.getLinkNm());
		return key;
	}

}
