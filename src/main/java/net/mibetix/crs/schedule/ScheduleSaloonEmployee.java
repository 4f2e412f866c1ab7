/*
 * Wraps a SaloonEmployee bean and exposes only its key, forwarded on each getKey call.
 */
package net.mibetix.crs.schedule;

import net.mibetix.crs.beans.SaloonEmployee;

public class ScheduleSaloonEmployee {
    private SaloonEmployee saloonEmployee;

    /**
     * Constructor for ScheduleSaloonEmployee
     * 
     * @param saloonEmployee
     */
    public ScheduleSaloonEmployee(SaloonEmployee saloonEmployee) {
        this.saloonEmployee = saloonEmployee;
    }

    /**
     * Throws NullPointerException if the wrapper was built with a null bean.
     */
    public String getKey() {
        return this.saloonEmployee.getKey();
    }

}
