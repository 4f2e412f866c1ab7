/*
 * Named group of menu entries, both saloon packages and schedule items, held in one map sorted by
 * display name.
 */
package net.mibetix.crs.schedule;

import java.util.TreeMap;

public class ScheduleSaloonPackageGroup {

    private String groupDisplayName;
    /**
     * Keyed by display name, so adding an entry whose name matches an earlier one replaces it, and
     * a null name is rejected by the TreeMap.
     */
    private TreeMap<String, IMenuItem> saloonPackages;

    /**
     * Constructor for ScheduleSaloonPackageGroup
     */
    public ScheduleSaloonPackageGroup() {
        this.saloonPackages = new TreeMap<String, IMenuItem>();
    }

    public void addSaloonPackage(ScheduleSaloonPackage scheduleSaloonPackage) {
        this.saloonPackages.put(scheduleSaloonPackage.getDisplayName(), scheduleSaloonPackage);
    }

    public void addItem(ScheduleItem scheduleItem) {
        this.saloonPackages.put(scheduleItem.getDisplayName(), scheduleItem);
    }

    public void setGroupDisplayName(String groupDisplayName) {
        this.groupDisplayName = groupDisplayName;
    }

    public String getGroupDisplayName() {
        return this.groupDisplayName;
    }

    public TreeMap<String, IMenuItem> getSaloonPackages() {
        return this.saloonPackages;
    }

}
