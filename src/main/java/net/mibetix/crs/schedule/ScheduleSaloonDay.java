package net.mibetix.crs.schedule;

import java.util.Date;
import java.util.Vector;

/**
 * Class for a list for one saloon
 *
 */
public class ScheduleSaloonDay {

    private Vector<ScheduleSaloonEmployeeDay> employeeList; // items list of all employees
    private DateSpanAndUtilization saloonOpen; // saloon opening hours is set, for no saloon this may be null
    private DateSpanAndUtilization openEffective = null; // really first and last open hours for alle employees
    private String holydayNm = null;
    private String message;
    private Boolean readFlag;

    /**
     * Constructor for ScheduleSaloonDay
     * 
     */
    public ScheduleSaloonDay() {
    }

    public DateSpanAndUtilization getSaloonOpen() {
        return this.saloonOpen;
    }

    public void setSaloonOpen(DateSpanAndUtilization saloonOpen) {
        this.saloonOpen = saloonOpen;
    }

    public Vector<ScheduleSaloonEmployeeDay> getEmployeeList() {
        return this.employeeList;
    }

    public void setEmployeeList(Vector<ScheduleSaloonEmployeeDay> employeeList) {
        this.employeeList = employeeList;
    }

    /**
     * Computed once and cached. Later changes to saloonOpen or employeeList do not reset it. While
     * saloonOpen is null it stays null, so every call recomputes and returns null.
     */
    public DateSpanAndUtilization getOpenEffective() {
        if (this.openEffective == null) {
            this.calcOpenEffective();
        }
        return this.openEffective;
    }

    /**
     * Starts from the saloon hours and only ever widens them, never narrows. employeeList must be
     * non-null once saloonOpen is set. An employee with an empty available list adds nothing.
     */
    private void calcOpenEffective() {
        if (this.saloonOpen != null) {
            // A separate span, so widening it below never changes saloonOpen itself.
            this.openEffective = new DateSpanAndUtilization();
            this.openEffective.setFrom(this.saloonOpen.getFrom());
            this.openEffective.setTo(this.saloonOpen.getTo());
            for (ScheduleSaloonEmployeeDay ssed : this.employeeList) {
                Vector<DateSpanAndUtilization> v = ssed.getAvailable();
                // only the first available span of each employee is considered
                for (DateSpanAndUtilization dse : v) {
                    // Compares millisecond values. Example: saloon 9:00-18:00 and a first span of
                    // 8:30-17:00 gives 8:30-18:00.
                    if (dse.getFrom().getTime() < this.openEffective.getFrom().getTime()) {
                        this.openEffective.setFrom(dse.getFrom());
                    }
                    if (dse.getTo().getTime() > this.openEffective.getTo().getTime()) {
                        this.openEffective.setTo(dse.getTo());
                    }
                    break;
                }
            }
        }
    }

    /**
     * sets name for public holdays closing
     * 
     * @param holydayNm The holydayNm to set.
     */
    public void setHolydayNm(String holydayNm) {
        this.holydayNm = holydayNm;
    }

    /**
     * @return Holiday name if it is holiday or <code>null</code> if it is not holiday
     */
    public String getHolydayNm() {
        return this.holydayNm;
    }

    /**
     * Returns the average utilization for all available employees
     * 
     * @param startDate
     * @param unitsPerHour
     * @return average utilization
     */
    public Double getUtilization(Date startDate, int unitsPerHour) {
        int cnt = 0;
        double sum = 0;
        // Only employees with a non-null, available result count toward both sum and count.
        // Example: 0.5 and 1.0 available plus one unavailable gives 0.75.
        for (ScheduleSaloonEmployeeDay ssed : this.employeeList) {
            EmployeeUtilization eu = ssed.getUtilization(startDate, unitsPerHour);
            if (eu != null && eu.isAvailable()) {
                sum = sum + eu.getUtilization();
                cnt++;
            }
        }
        // No available employee gives 0 rather than the NaN of 0/0.
        return (cnt > 0 ? new Double(sum / (double) cnt) : new Double(0));
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * message and readFlag are always set together.
     */
    public void setMessage(String message, Boolean readFlag) {
        this.message = message;
        this.readFlag = readFlag;
    }

    public Boolean getReadFlag() {
        return this.readFlag;
    }

}
