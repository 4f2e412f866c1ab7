/*
 * An EmployeeSaloonRule that also carries the Saloon it refers to, for display.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.Saloon;

public class VREmployeeSaloonRule extends EmployeeSaloonRule {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty Saloon, so getSaloon returns null only after setSaloon(null).
     */
    private Saloon saloon = new Saloon();

    public Saloon getSaloon() {
        return this.saloon;
    }

    public void setSaloon(Saloon saloon) {
        this.saloon = saloon;
    }

}
