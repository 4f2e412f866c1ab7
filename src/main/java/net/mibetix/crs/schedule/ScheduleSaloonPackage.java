/*
 * Menu entry for a saloon package, combining a separately set display name with the package bean,
 * whose key forms the action command.
 */
package net.mibetix.crs.schedule;

import net.mibetix.crs.beans.SaloonPackage;

public class ScheduleSaloonPackage implements IMenuItem {

    private String saloonPackageDisplayName;
    private SaloonPackage saloonPackage;

    public void setSaloonPackageDisplayName(String saloonPackageDisplayName) {
        this.saloonPackageDisplayName = saloonPackageDisplayName;
    }

    public String getDisplayName() {
        return this.saloonPackageDisplayName;
    }

    public void setSaloonPackage(SaloonPackage saloonPackage) {
        this.saloonPackage = saloonPackage;
    }

    public SaloonPackage getSaloonPackage() {
        return this.saloonPackage;
    }

    /**
     * Fixed prefix, a tab, then the package key; setSaloonPackage must be called first or this
     * throws NullPointerException.
     */
    public String getActionCommand() {
        return "menu_saloon_package\t" + this.saloonPackage.getKey();
    }

}
