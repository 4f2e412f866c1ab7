/*
 * Extends a work day record with its saloon, flags for a closed day and for a conflict, and the
 * hours worked. A manually set corrected total overrides the computed one.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;

public class VRWorkDayEmployeeRecord extends WorkDayEmployeeRecord {
  private final static long serialVersionUID = 1L;

  private Saloon saloon = new Saloon();
  private Boolean dayClosed = false;

  private Double correctedTotal = null;

  private Boolean conflict = false;

  public Saloon getSaloon() {
    return this.saloon;
  }

  public void setSaloon(Saloon saloon) {
    this.saloon = saloon;
  }

  /**
   * Hours between fromTs and toTs, both of which are required. For example, 08:00 to 16:30 gives
   * 30600000 ms divided by 3600000, which is 8.5.
   */
  public Double getTotal() {
    return new Double(((double) (this.getToTs().getTime() - this.getFromTs().getTime())) / (double) (60L * 60L * 1000L));
  }

  public void setCorrectedTotal(Double correctedTotal) {
    this.correctedTotal = correctedTotal;
  }

  /**
   * Falls back to the computed total while no correction is set.
   */
  public Double getCorrectedTotal() {
    if (this.correctedTotal != null) {
      return this.correctedTotal;
    }
    return this.getTotal();
  }

  public Boolean getConflict() {
    return this.conflict;
  }

  public void setConflict(Boolean conflict) {
    this.conflict = conflict;
  }

  public Boolean getDayClosed() {
    return dayClosed;
  }

  public void setDayClosed(Boolean dayClosed) {
    this.dayClosed = dayClosed;
  }
}
