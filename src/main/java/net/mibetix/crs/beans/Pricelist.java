/*
 * Holds one price list record of seven values for a client on top of the TRow base. Accessors
 * store and return references unchanged, isEqual compares all seven values in declaration order,
 * copy moves them between instances, and getKey identifies the row by client number and start
 * date.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class Pricelist extends TRow {

	private static final long serialVersionUID = 1L;

	private java.lang.Integer clientNo;
	/**
	 * Part of the key; nothing here checks that validFrom is set or that it comes before validTo,
	 * and both dates are shared by reference with callers.
	 */
	private java.util.Date validFrom;
	private java.util.Date validTo;
	private java.lang.String priceListNm;
	private java.lang.String taxInfo;
	private java.lang.String priceTitle2;
	private java.lang.String priceTitle1;

	public Pricelist() {
	}

	public java.lang.Integer getClientNo() {
	   return clientNo;
	}

	public void setClientNo(java.lang.Integer clientNo) {
	   this.clientNo = clientNo;
	}

	public java.util.Date getValidFrom() {
	   return validFrom;
	}

	public void setValidFrom(java.util.Date validFrom) {
	   this.validFrom = validFrom;
	}

	public java.util.Date getValidTo() {
	   return validTo;
	}

	public void setValidTo(java.util.Date validTo) {
	   this.validTo = validTo;
	}

	public java.lang.String getPriceListNm() {
	   return priceListNm;
	}

	public void setPriceListNm(java.lang.String priceListNm) {
	   this.priceListNm = priceListNm;
	}

	public java.lang.String getTaxInfo() {
	   return taxInfo;
	}

	public void setTaxInfo(java.lang.String taxInfo) {
	   this.taxInfo = taxInfo;
	}

	public java.lang.String getPriceTitle2() {
	   return priceTitle2;
	}

	public void setPriceTitle2(java.lang.String priceTitle2) {
	   this.priceTitle2 = priceTitle2;
	}

	public java.lang.String getPriceTitle1() {
	   return priceTitle1;
	}

	public void setPriceTitle1(java.lang.String priceTitle1) {
	   this.priceTitle1 = priceTitle1;
	}

	/**
	 * Returns the base clone narrowed to this type; the cast throws ClassCastException if the base
	 * returns another class.
	 */
	public Object clone() throws CloneNotSupportedException {
	   return (Pricelist)super.clone();
	}

	/**
	 * Stops at the first of the seven values that differs and returns true only when all match.
	 * compare must be non-null.
	 */
	public boolean isEqual(Pricelist compare) {
	   if (!Utils.equals(this.getClientNo(), compare.getClientNo())) return false;
	   if (!Utils.equals(this.getValidFrom(), compare.getValidFrom())) return false;
	   if (!Utils.equals(this.getValidTo(), compare.getValidTo())) return false;
	   if (!Utils.equals(this.getPriceListNm(), compare.getPriceListNm())) return false;
	   if (!Utils.equals(this.getTaxInfo(), compare.getTaxInfo())) return false;
	   if (!Utils.equals(this.getPriceTitle2(), compare.getPriceTitle2())) return false;
	   if (!Utils.equals(this.getPriceTitle1(), compare.getPriceTitle1())) return false;

	   return true;
	}

	/**
	 * Ignores the instance it is called on and assigns all seven values from source to dest, so
	 * both share the same Date objects afterwards.
	 */
	public void copy(Pricelist dest, Pricelist source) {
	   dest.setClientNo(source.getClientNo());
	   dest.setValidFrom(source.getValidFrom());
	   dest.setValidTo(source.getValidTo());
	   dest.setPriceListNm(source.getPriceListNm());
	   dest.setTaxInfo(source.getTaxInfo());
	   dest.setPriceTitle2(source.getPriceTitle2());
	   dest.setPriceTitle1(source.getPriceTitle1());
	}

	/**
	 * Key is client number, a semicolon, then the start date, each rendered by getKeyMember. Two
	 * price lists for the same client starting on the same date get the same key even when validTo
	 * or the name differs.
	 */
	public String getKey() {
	   String s = "";
		  s += getKeyMember(this.getClientNo());
		  s += ";" + getKeyMember(this.getValidFrom());
	   return s;
	}

}
