/*
 * For one item, collects the employees who can provide it and a set of item numbers to disable,
 * plus the item's online and employee-type groups. Employees are kept in a TreeMap keyed by name
 * and id, so iteration follows that key text.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.HashSet;
import java.util.TreeMap;

import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;

public class VRItemEmployee implements Serializable {
    private static final long serialVersionUID = 1L;

    private Item item;
    private ItemOnlineGroup itemOnlineGroup;
    /**
     * Keys are name + "." + id; for example, "Ann" with id 7 gives "Ann.7". The keys sort as
     * strings, and the id keeps two employees with the same name apart.
     */
    private TreeMap<String, VREmployee> employees = new TreeMap<String, VREmployee>();
    private HashSet<Integer> disableItemNos = new HashSet<Integer>();
    private ItemEmployeeTypeGroup itemEmployeeTypeGroup;

    public VRItemEmployee() {
        super();
    }

    public Item getItem() {
        return this.item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * Returns the live map, not a copy.
     */
    public TreeMap<String, VREmployee> getEmployees() {
        return this.employees;
    }

    /**
     * Adding an employee whose name and id are already present replaces the earlier entry.
     */
    public void addEmployee(VREmployee vr) {
        this.employees.put(vr.getEmployee().getEmployeeNm() + "." + vr.getEmployee().getEmployeeId(), vr);
    }

    /**
     * Returns the live set, which has no defined order.
     */
    public HashSet<Integer> getDisableItemNos() {
        return this.disableItemNos;
    }

    /**
     * Each number is stored at most once.
     */
    public void addDisableItemNo(Integer disableItemNo) {
        if (!this.disableItemNos.contains(disableItemNo)) {
            this.disableItemNos.add(disableItemNo);
        }
    }

    public ItemOnlineGroup getItemOnlineGroup() {
        return this.itemOnlineGroup;
    }

    public void setItemOnlineGroup(ItemOnlineGroup itemOnlineGroup) {
        this.itemOnlineGroup = itemOnlineGroup;
    }

    public ItemEmployeeTypeGroup getItemEmployeeTypeGroup() {
        return this.itemEmployeeTypeGroup;
    }

    public void setItemEmployeeTypeGroup(ItemEmployeeTypeGroup itemEmployeeTypeGroup) {
        this.itemEmployeeTypeGroup = itemEmployeeTypeGroup;
    }
}
