/*
 * Row that pairs a saloon calendar entry with its employee. It is shown as employee number and
 * name and sorted by calendar position.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.SaloonCalendar;

public class VRSaloonCalendar extends TRow {
  private final static long serialVersionUID = 1L;

  private SaloonCalendar saloonCalendar;
  private Employee employee;

  public VRSaloonCalendar(SaloonCalendar saloonCalendar) {
    this.saloonCalendar = saloonCalendar;
  }

  public Employee getEmployee() {
    return this.employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public SaloonCalendar getSaloonCalendar() {
    return this.saloonCalendar;
  }

  public void setSaloonCalendar(SaloonCalendar saloonCalendar) {
    this.saloonCalendar = saloonCalendar;
  }

  public String getKey() {
    return this.saloonCalendar.getKey();
  }

  /**
   * The employee must be set before the row is displayed or sorted, since both read the employee's
   * number and name.
   */
  public String toString() {
     return String.format("%d-%s",
      this.employee.getEmployeeNo().intValue(), this.employee.getEmployeeNm());
  }

  /**
   * Numbers are zero-padded to ten digits so that string order matches numeric order, and a
   * missing position counts as 99999999. For example, position 3 with employee number 12 starts
   * "0000000003 0000000012".
   */
  public String getSortKey() {
    return String.format("%010d %010d %s %d", 
        Utils.coalesce(this.saloonCalendar.getOrdinalPosition(),new Integer(99999999)).intValue(),  this.employee.getEmployeeNo().intValue(), this.employee.getEmployeeNm(), this.employee.getEmployeeId().intValue());
  }

}
