/*
 * Holds one record linking clientNo, employeeId and saloonNo with an ordinalPosition, all nullable
 * Integers with plain getters and setters. isEqual and copy cover all four fields, while getKey
 * joins only the first three with ';', so ordinalPosition can change without changing the key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;

public class SaloonCalendar extends TRow {
	private static final long serialVersionUID = 1L;

	private Integer clientNo;

	private Integer employeeId;

	private Integer saloonNo;

	private Integer ordinalPosition;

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

	public Integer getSaloonNo() {
		return (saloonNo);
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getOrdinalPosition() {
		return (ordinalPosition);
	}

	public void setOrdinalPosition(Integer ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns false at the first differing field and true only when all four match. A null elem
	 * throws NullPointerException on the first check.
	 */
	public boolean isEqual(SaloonCalendar elem) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), elem.getClientNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getEmployeeId(), elem.getEmployeeId()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getSaloonNo(), elem.getSaloonNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getOrdinalPosition(), elem.getOrdinalPosition()))
			return (false);
		return (true);
	}

	/**
	 * Kopiert die Werte von elem nach me
	 */
	public void copy(SaloonCalendar me, SaloonCalendar elem) {
		// Copies from elem into me without reading this. Integer values are immutable, so the two
		// objects share nothing that either side could later alter.
		me.setClientNo(elem.getClientNo());
		me.setEmployeeId(elem.getEmployeeId());
		me.setSaloonNo(elem.getSaloonNo());
		me.setOrdinalPosition(elem.getOrdinalPosition());
	}

	/**
	 * Example: two records with the same client, employee and saloon but ordinalPosition 1 and 2
	 * produce the same key, while isEqual on them returns false.
	 */
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getEmployeeId());
		key += ";" + getKeyMember(getSaloonNo());
		return (key);
	}
}
