/*
 * Represents one department of a company as a TRow, with client number, company number, department
 * number and a department name. The three numbers form the semicolon-separated key, so the name
 * can change without changing the key. isEqual checks all four fields, copy transfers all four,
 * and clone defers to TRow.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Row bean for a department of a company.
 */
public class Department extends TRow {
	
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------
	// private variables
	// ---------------------------------------------------------------------
	private Integer clientNo;
	private Integer companyNo;
	/**
	 * Third key part: it is unique only together with clientNo and companyNo, so the same
	 * department number can appear under different companies.
	 */
	private Integer departmentNo;
	/**
	 * The one field outside the key; renaming a department changes isEqual's result but not
	 * getKey.
	 */
	private String departmentNm;
	
	// ---------------------------------------------------------------------
	// getter / setter methods
	// ---------------------------------------------------------------------

 	public Integer getClientNo() {
		return this.clientNo;
	}

    public void setClientNo (Integer value) {
		this.clientNo = value;
    }

 	public Integer getCompanyNo() {
		return this.companyNo;
	}

    public void setCompanyNo (Integer value) {
		this.companyNo = value;
    }

 	public Integer getDepartmentNo() {
		return this.departmentNo;
	}

    public void setDepartmentNo (Integer value) {
		this.departmentNo = value;
    }

 	public String getDepartmentNm() {
		return this.departmentNm;
	}

    public void setDepartmentNm (String value) {
		this.departmentNm = value;
    }


	/**
	 * clone
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	  * compare
	  * return true if all members of the given object are equal to this one
	  */
	public boolean isEqual (Department obj) {
		// obj must be non-null; each Utils.equals call can end the comparison early with false.
		if (!Utils.equals(getClientNo(), obj.getClientNo())) return false;
		if (!Utils.equals(getCompanyNo(), obj.getCompanyNo())) return false;
		if (!Utils.equals(getDepartmentNo(), obj.getDepartmentNo())) return false;
		if (!Utils.equals(getDepartmentNm(), obj.getDepartmentNm())) return false;
		return true;
	}

	/**
	 * copy
	 * copies all members from 'from' to 'to'
	 */
	public void copy(Department to, Department from) {
		// Writes into 'to' only and leaves this instance alone; 'to' must not be null.
		to.setClientNo(from.getClientNo());
		to.setCompanyNo(from.getCompanyNo());
		to.setDepartmentNo(from.getDepartmentNo());
		to.setDepartmentNm(from.getDepartmentNm());
	}

	/**
	  * return the database key
	  *
	  */
	@Override
	public String getKey() {
		String key = "";
		// Segments in order client, company, department; with getKeyMember results 1, 4 and 12 the
		// key is "1;4;12".
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getCompanyNo());
		key += ";" + getKeyMember(getDepartmentNo());
		return key;
	}
}
