/*
 * Holds a time span with its utilization value and extra scheduling attributes (contract bounds, a
 * school flag, an employee type), all set through plain accessors; the derived hour figures come
 * from the span ends in the default time zone.
 */
package net.mibetix.crs.schedule;

import java.util.Calendar;
import java.util.Date;

public class DateSpanAndUtilization {

	private Date from;

	private Date to;

	private Date contractFrom;

	private Date contractTo;

	private Double utilization;

	private boolean school;

	private Integer employeeType;

	/**
	 * Sets only the span; utilization, contract dates and employee type stay null and school stays
	 * false.
	 */
	public DateSpanAndUtilization(Date from, Date to) {
		super();
		this.from = from;
		this.to = to;
	}


	public DateSpanAndUtilization() {
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getFrom() {
		return from;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public Date getTo() {
		return to;
	}

    public int getStartHour() {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Counts clock hours inclusively and ignores minutes: 09:15 to 17:45 gives 17 - 9 + 1 = 9.
     * Both from and to must be non-null, or Calendar.setTime throws NullPointerException.
     */
    public int getHours() {
        Calendar c = Calendar.getInstance();
        c.setTime(to);
        return (c.get(Calendar.HOUR_OF_DAY) - this.getStartHour()) + 1;
        
    }

    public void setUtilization(Double utilization) {
        this.utilization = utilization;
    }

    public Double getUtilization() {
        return utilization;
    }
    
    public String toString() {
    		return " >> "  + from + " " + to;
    }


    public boolean isSchool() {
		return school;
	}


	public void setSchool(boolean school) {
		this.school = school;
	}


	public Integer getEmployeeType() {
		return employeeType;
	}


	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}


	public Date getContractFrom() {
		return contractFrom;
	}


	public void setContractFrom(Date contractFrom) {
		this.contractFrom = contractFrom;
	}


	public Date getContractTo() {
		return contractTo;
	}


	public void setContractTo(Date contractTo) {
		this.contractTo = contractTo;
	}
}
