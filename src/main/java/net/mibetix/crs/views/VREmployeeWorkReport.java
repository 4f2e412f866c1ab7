/*
 * Collects the work days of one employee and keeps a running total and an open/closed flag. Each
 * addWorkDay call appends the day, adds its total time to totalTime and clears closed when the day
 * is open.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Vector;

public class VREmployeeWorkReport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The sum of the totals of all days added through addWorkDay.
	 */
	private Double totalTime = 0.0;
	private String histEmployeeName;
	
	private Vector<VRWorkDayEmployee> workDays = new Vector<VRWorkDayEmployee>();

	/**
	 * True until a day that is not closed is added; addWorkDay never sets it back to true.
	 */
	private boolean closed = true;

	public VREmployeeWorkReport() {
		super();
	}

	public Double getTotalTime() {
		return this.totalTime;
	}

	public void setTotalTime(Double totalTime) {
		this.totalTime = totalTime;
	}

	public Vector<VRWorkDayEmployee> getWorkDays() {
		return this.workDays;
	}

	public void addWorkDay(VRWorkDayEmployee entry) {
		this.workDays.add(entry);
		// A day whose closed flag is null is set to false on the entry itself, so it counts as
		// open.
		if (entry.getClosed() == null) {
			entry.setClosed(new Boolean(false));
		}
		if (!entry.getClosed()) {
			this.setClosed(false);
		}
		// Example: adding days of 7.5 and 8.0 gives 15.5. An entry with a null total throws
		// NullPointerException here, after the day has already been added.
		this.totalTime = this.totalTime + entry.getTotalTime();
	}

	/**
	 * Replaces the list without recomputing totalTime or closed.
	 */
	public void setWorkDays(Vector<VRWorkDayEmployee> workDays) {
		this.workDays = workDays;
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getHistEmployeeName() {
		return histEmployeeName;
	}

	public void setHistEmployeeName(String histEmployeeName) {
		this.histEmployeeName = histEmployeeName;
	}

	
}
