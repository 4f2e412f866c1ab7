/*
 * Holds an employee's current and target utilization and an availability flag, and ranks the
 * employee by the gap between the two values.
 */
package net.mibetix.crs.schedule;

public class EmployeeUtilization {

    private double utilization;

    private double targetUtilization;
    
    private boolean available;

    public void setUtilization(double workload) {
        this.utilization = workload;
    }

    public double getUtilization() {
        return utilization;
    }

    public void setTargetUtilization(double workload) {
        this.targetUtilization = workload;
    }

    public double getTargetUtilization() {
        return targetUtilization;
    }

	/**
	 * A positive result means below target: a target of 0.8 and a utilization of 0.5 give 0.3.
	 */
	public double getRanking() {
		return  (this.targetUtilization - this.utilization);
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

}
