package net.mibetix.crs.views;

import java.util.Vector;

import net.mibetix.crs.beans.WorkDayEmployee;

/**
 * One employee's work day with its records and the day's total time in hours.
 */
public class VRWorkDayEmployee extends WorkDayEmployee {
  private final static long serialVersionUID = 1L;

  private Vector<VRWorkDayEmployeeRecord> records = new Vector<VRWorkDayEmployeeRecord>();

  private Double totalTime = 0.0;

  public void addRecord(VRWorkDayEmployeeRecord record) {
    this.records.add(record);
  }

  public Vector<VRWorkDayEmployeeRecord> getRecords() {
    return this.records;
  }

  public Double getTotalTime() {
    return this.totalTime;
  }

  public void setTotalTime(Double totalTime) {
    this.totalTime = totalTime;
  }
}
