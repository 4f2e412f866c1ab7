package net.mibetix.crs.schedule;

import java.util.Date;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Class that holds a List of employees for a saloon and a day, sorted by rank and by price within.
 *
 */
public class ScheduleSaloonDayWithQualification {


    /**
     * Index by employee id, filled only by setEmployeeList. It is never cleared, so entries from
     * an earlier list remain unless the same id is put again.
     */
    private Hashtable<Integer, ScheduleSaloonEmployeeDay> employees = new Hashtable<Integer, ScheduleSaloonEmployeeDay>();

    // The actual employeeList is a
    // Integer - the ranking,
    // Double - the average fees
    // Vector - The list of emplyees, containing the employees with the same ranking and fees.
    // e.g. for three employees with same fees (10), one with Ranking 1 and two with Ranking 2:
    // 1->{10->{"EmployeeId1"}}
    // 2{10->{"EmployeeId2", EmployeeId3}}

    private TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> employeeList;

    private DateSpanAndUtilization saloonOpen; // saloon opening hours is set, for no saloon this may be null
    private DateSpanAndUtilization openEffective = null; // really first and last open hours for alle employees
    private String holydayNm = null;

    /**
     * Constructor for ScheduleSaloonDayWithQualification
     * 
     */
    public ScheduleSaloonDayWithQualification() {
    }

    public Hashtable<Integer, ScheduleSaloonEmployeeDay> getEmployees() {
        return this.employees;
    }

    public DateSpanAndUtilization getSaloonOpen() {
        return this.saloonOpen;
    }

    public void setSaloonOpen(DateSpanAndUtilization saloonOpen) {
        this.saloonOpen = saloonOpen;
    }

    public TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> getEmployeeList() {
        return this.employeeList;
    }

    /**
     * employeeList must not be null. Buckets are visited in ascending rank, then ascending fee. If
     * one employee sits in several buckets, the index keeps the last visited one.
     */
    public void setEmployeeList(TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> employeeList) {
        this.employeeList = employeeList;

        for (Integer i : employeeList.keySet()) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> te = employeeList.get(i);
            for (Double d : te.keySet()) {
                Vector<ScheduleSaloonEmployeeDay> ve = te.get(d);
                for (ScheduleSaloonEmployeeDay ssed : ve) {
                    // Every link in this chain must be non-null, and Hashtable throws
                    // NullPointerException on a null key or value.
                    this.employees.put(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), ssed);
                }
            }
        }
    }

    /**
     * Cached after the first computation, as in ScheduleSaloonDay. It stays null while saloonOpen
     * is null.
     */
    public DateSpanAndUtilization getOpenEffective() {
        if (this.openEffective == null) {
            this.calcOpenEffective();
        }
        return this.openEffective;
    }

    /**
     * Same widening as in ScheduleSaloonDay, over every bucket. The visiting order does not affect
     * the resulting earliest and latest times. employeeList must be set whenever saloonOpen is
     * set.
     */
    private void calcOpenEffective() {
        if (this.saloonOpen != null) {
            this.openEffective = new DateSpanAndUtilization();
            this.openEffective.setFrom(this.saloonOpen.getFrom());
            this.openEffective.setTo(this.saloonOpen.getTo());
            for (Integer i : this.employeeList.keySet()) {
                TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> te = this.employeeList.get(i);
                for (Double d : te.keySet()) {
                    Vector<ScheduleSaloonEmployeeDay> ve = te.get(d);
                    for (ScheduleSaloonEmployeeDay ssed : ve) {
                        Vector<DateSpanAndUtilization> v = ssed.getAvailable();
                        // only the first available span of each employee is considered
                        for (DateSpanAndUtilization dse : v) {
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
        // Averages over every bucket entry. An employee listed in more than one bucket is counted
        // once per bucket. employeeList must not be null.
        int cnt = 0;
        double sum = 0;
        for (Integer i : this.employeeList.keySet()) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> te = this.employeeList.get(i);
            for (Double d : te.keySet()) {
                Vector<ScheduleSaloonEmployeeDay> ve = te.get(d);
                for (ScheduleSaloonEmployeeDay ssed : ve) {
                    EmployeeUtilization eu = ssed.getUtilization(startDate, unitsPerHour);
                    if (eu != null && eu.isAvailable()) {
                        sum = sum + eu.getUtilization();
                        cnt++;
                    }
                }
            }
        }
        // Returns 0 when no one is available, so callers never get NaN.
        return (cnt > 0 ? new Double(sum / (double) cnt) : new Double(0));
    }

}
