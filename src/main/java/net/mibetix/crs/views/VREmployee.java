/*
 * Wraps an Employee as a row, together with an employee type that is kept separately. The key
 * comes from the employee, and toString returns the employee's name.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Employee;

public class VREmployee extends TRow {

    private static final long serialVersionUID = 1L;

    private Employee employee;
    /**
     * Not taken from the Employee; it stays null until setEmployeeType is called.
     */
    private Integer employeeType;

    public VREmployee(Employee pg) {
        super();
        employee = pg;
    }

    public void setEmployee(Employee pg) {
        employee = pg;
    }

    public Employee getEmployee() {
        return employee;
    }

    /**
     * Read from the current employee on each call, so setEmployee changes the key.
     */
    @Override
    public String getKey() {
        return employee.getKey();
    }

    @Override
    public String toString() {
        return employee.getEmployeeNm();
    }

    public Integer getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(Integer employeeType) {
        this.employeeType = employeeType;
    }

}
