/*
 * Holds one holydayDate with its holydayNm for a saloonNo within a clientNo, as four nullable
 * fields with plain getters and setters. isEqual and copy cover all four fields. getKey joins
 * clientNo, saloonNo and holydayDate with ';', so renaming a holyday changes the isEqual result
 * but not the key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class SaloonHolyday extends TRow {
	private static final long serialVersionUID = 1L;

	private Integer clientNo;

	private Integer saloonNo;

	private Date holydayDate;

	private String holydayNm;

	public Integer getClientNo() {
		return (clientNo);
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getSaloonNo() {
		return (saloonNo);
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	/**
	 * Returns the stored Date itself, so mutating it changes this record's date and therefore its
	 * key.
	 */
	public Date getHolydayDate() {
		return (holydayDate);
	}

	public void setHolydayDate(Date holydayDate) {
		this.holydayDate = holydayDate;
	}

	public String getHolydayNm() {
		return (holydayNm);
	}

	public void setHolydayNm(String holydayNm) {
		this.holydayNm = holydayNm;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns false at the first differing field; a null elem throws NullPointerException.
	 */
	public boolean isEqual(SaloonHolyday elem) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), elem.getClientNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getSaloonNo(), elem.getSaloonNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getHolydayDate(), elem.getHolydayDate()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getHolydayNm(), elem.getHolydayNm()))
			return (false);
		return (true);
	}

	/**
	 * Kopiert die Werte von elem nach me
	 */
	public void copy(SaloonHolyday me, SaloonHolyday elem) {
		// me and elem end up sharing the same holydayDate object.
		me.setClientNo(elem.getClientNo());
		me.setSaloonNo(elem.getSaloonNo());
		me.setHolydayDate(elem.getHolydayDate());
		me.setHolydayNm(elem.getHolydayNm());
	}

	/**
	 * Builds getKeyMember(clientNo) + ";" + getKeyMember(saloonNo) + ";" +
	 * getKeyMember(holydayDate), with no leading separator; holydayNm is left out.
	 */
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getSaloonNo());
		key += ";" + getKeyMember(getHolydayDate());
		return (key);
	}
}
