/*
 * Holds one employee assignment record: clientNo, employeeId, a beginDate and endDate, saloonNo,
 * employeeType, ordinalPosition and a comment text. The EMPLOYEE_TYPE constants give the codes 0
 * to 5 for employeeType, but setEmployeeType stores any Integer or null unchecked. isEqual and
 * copy cover all eight fields in declaration order. getKey uses clientNo, employeeId and
 * beginDate, so one employee can appear in records that differ only by beginDate and still have
 * distinct keys.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class SaloonEmployee extends TRow {
	private static final long serialVersionUID = 1L;

	/**
	 * The six codes run consecutively from 0 through 5. Comparing getEmployeeType() with them as
	 * ints unboxes the Integer, which throws NullPointerException when no type is set.
	 */
	public static final int EMPLOYEE_TYPE_DIRECTOR = 0;

	public static final int EMPLOYEE_TYPE_MASTER_STYLIST = 1;

	public static final int EMPLOYEE_TYPE_TOP_STYLIST = 2;

	public static final int EMPLOYEE_TYPE_STYLIST = 3;

	public static final int EMPLOYEE_TYPE_JUNIOR_STYLIST = 4;

	public static final int EMPLOYEE_TYPE_OTHER = 5;

	private Integer clientNo;

	private Integer employeeId;

	private Date beginDate;

	/**
	 * endDate is independent of beginDate here; nothing checks that it is present or later than
	 * beginDate.
	 */
	private Date endDate;

	private Integer saloonNo;

	private Integer employeeType;

	private Integer ordinalPosition;

	private String commentTxt;

	public Integer getClientNo() {
		return (clientNo);
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getEmployeeId() {
		return (employeeId);
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	/**
	 * Returns the stored Date reference, as getEndDate does. Mutating a returned beginDate alters
	 * this record and, because getKey reads beginDate, also its key.
	 */
	public Date getBeginDate() {
		return (beginDate);
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return (endDate);
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getSaloonNo() {
		return (saloonNo);
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getEmployeeType() {
		return (employeeType);
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	public Integer getOrdinalPosition() {
		return (ordinalPosition);
	}

	public void setOrdinalPosition(Integer ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public String getCommentTxt() {
		return (commentTxt);
	}

	public void setCommentTxt(String commentTxt) {
		this.commentTxt = commentTxt;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Stops at the first mismatch and returns false; true means all eight fields match. A null
	 * elem throws NullPointerException.
	 */
	public boolean isEqual(SaloonEmployee elem) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), elem.getClientNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getEmployeeId(), elem.getEmployeeId()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getBeginDate(), elem.getBeginDate()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getEndDate(), elem.getEndDate()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getSaloonNo(), elem.getSaloonNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getEmployeeType(), elem.getEmployeeType()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getOrdinalPosition(), elem.getOrdinalPosition()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCommentTxt(), elem.getCommentTxt()))
			return (false);
		return (true);
	}

	/**
	 * Kopiert die Werte von elem nach me
	 */
	public void copy(SaloonEmployee me, SaloonEmployee elem) {
		// me and elem end up sharing the same beginDate and endDate objects, so later mutation of
		// one Date shows in both.
		me.setClientNo(elem.getClientNo());
		me.setEmployeeId(elem.getEmployeeId());
		me.setBeginDate(elem.getBeginDate());
		me.setEndDate(elem.getEndDate());
		me.setSaloonNo(elem.getSaloonNo());
		me.setEmployeeType(elem.getEmployeeType());
		me.setOrdinalPosition(elem.getOrdinalPosition());
		me.setCommentTxt(elem.getCommentTxt());
	}

	/**
	 * endDate, saloonNo, employeeType, ordinalPosition and commentTxt are not part of the key, so
	 * changing them keeps the key while isEqual reports a difference.
	 */
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getEmployeeId());
		key += ";" + getKeyMember(getBeginDate());
		return (key);
	}
}
