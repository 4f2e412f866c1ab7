/*
 * Carries one row of four nullable values on top of TRow. isEqual compares all four, copy
 * transfers all four, and getKey identifies the row by client number and login name alone.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class MarketingRequest extends TRow {

	private static final long serialVersionUID = 1L;

	private java.lang.Integer clientNo;
	private java.lang.String loginNm;
	private java.util.Date confirmTs;
	private java.lang.String confirmCode;


	public java.lang.Integer getClientNo() {
		return this.clientNo;
	}

	public void setClientNo(java.lang.Integer input) {
		clientNo = input; 
	}

	public java.lang.String getLoginNm() {
		return this.loginNm;
	}

	public void setLoginNm(java.lang.String input) {
		loginNm = input; 
	}

	public java.util.Date getConfirmTs() {
		return this.confirmTs;
	}

	public void setConfirmTs(java.util.Date input) {
		confirmTs = input; 
	}

	public java.lang.String getConfirmCode() {
		return this.confirmCode;
	}

	public void setConfirmCode(java.lang.String input) {
		confirmCode = input; 
	}


	public Object clone() throws java.lang.CloneNotSupportedException{			
		return super.clone();
	}
	
	/**
	 * Stops at the first field that differs. obj must not be null, because its getters are called
	 * without a check.
	 */
	public boolean isEqual(MarketingRequest obj)  {
		if (!(Utils.equals(this.getClientNo(), obj.getClientNo()))) return false;
		if (!(Utils.equals(this.getLoginNm(), obj.getLoginNm()))) return false;
		if (!(Utils.equals(this.getConfirmTs(), obj.getConfirmTs()))) return false;
		if (!(Utils.equals(this.getConfirmCode(), obj.getConfirmCode()))) return false;

		return true;
	}

	/**
	 * Touches only dst and src, never this. It hands over references, so both rows then share the
	 * same Date object.
	 */
	public void copy(MarketingRequest dst, MarketingRequest src) {
		dst.setClientNo(src.getClientNo()); 
		dst.setLoginNm(src.getLoginNm()); 
		dst.setConfirmTs(src.getConfirmTs()); 
		dst.setConfirmCode(src.getConfirmCode()); 
	}

	/**
	 * The key is the client part, a semicolon, then the login part. Two rows with equal keys can
	 * still differ in confirmTs and confirmCode.
	 */
	public String getKey() {
		String key = ""; 
		key += this.getKeyMember(this.getClientNo());
		key += ";" + this.getKeyMember(this.getLoginNm());

		return key;  
	}

}
