/*
 * Holds one row keyed by client, employee, saloon and day, with absence, begin time, duration and
 * utilization as further values, on the TRow base. getKey builds the row's identity from the four
 * key fields only, while isEqual and copy walk all eight fields in declaration order. So two rows
 * can share a key yet still differ under isEqual.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeSaloonServiceTime extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are boxed, so each may be null; only the first four feed getKey.
	 */
	private Integer clientNo;
	private Integer employeeId;
	private Integer saloonNo;
	private Integer day;
	private Boolean absent;
	private Date beginTs;
	private Long durationMillis;
	private Integer utilization;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public Boolean getAbsent() {
		return absent;
	}

	public void setAbsent(Boolean absent) {
		this.absent = absent;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public void setBeginTs(Date beginTs) {
		this.beginTs = beginTs;
	}

	public Long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(Long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public Integer getUtilization() {
		return utilization;
	}

	public void setUtilization(Integer utilization) {
		this.utilization = utilization;
	}

	/**
	 * Clone this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compare all properties of this instance with another.
	 */
	public boolean isEqual(EmployeeSaloonServiceTime other) {
		// Stops at the first differing field; other must not be null, since each check calls a
		// getter on it.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getEmployeeId(), other.getEmployeeId()))) {
			return false;
		}
		if (!(Utils.equals(this.getSaloonNo(), other.getSaloonNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getDay(), other.getDay()))) {
			return false;
		}
		if (!(Utils.equals(this.getAbsent(), other.getAbsent()))) {
			return false;
		}
		if (!(Utils.equals(this.getBeginTs(), other.getBeginTs()))) {
			return false;
		}
		if (!(Utils.equals(this.getDurationMillis(), other.getDurationMillis()))) {
			return false;
		}
		if (!(Utils.equals(this.getUtilization(), other.getUtilization()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(EmployeeSaloonServiceTime to, EmployeeSaloonServiceTime from) {
		// Uses neither this nor its fields, so any instance can copy between two others; the Date
		// is passed by reference, so to and from then share one beginTs object and a change to it
		// shows in both.
		to.setClientNo(from.getClientNo());
		to.setEmployeeId(from.getEmployeeId());
		to.setSaloonNo(from.getSaloonNo());
		to.setDay(from.getDay());
		to.setAbsent(from.getAbsent());
		to.setBeginTs(from.getBeginTs());
		to.setDurationMillis(from.getDurationMillis());
		to.setUtilization(from.getUtilization());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		// Joins four parts with three semicolons, client first and day last; changing this order
		// changes every key produced.
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getEmployeeId());
		k += ";" + getKeyMember(this.getSaloonNo());
		k += ";" + getKeyMember(this.getDay());
		return k;
	}

}
