/*
 * An EmployeeItem with extra view fields: two flags, a saloon number and the resolved Item.
 * setEmployeeItemFields copies the stored fields onto another EmployeeItem.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.Item;

public class VREmployeeItem extends EmployeeItem {

    private static final long serialVersionUID = 1L;

    /**
     * The flags default to false; saloonNo and item stay null until they are set.
     */
    private boolean exists;
    private boolean portfolioMatch;
    private Integer saloonNo;
    private Item item;

    public Item getItem() {
        return this.item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean isExists() {
        return this.exists;
    }

    public void setExists(boolean b) {
        this.exists = b;
    }
    /**
     * Copies seven fields: client number, employee id, item number, duration, online, saloon and
     * count. The view fields here are not copied, and the target's other fields are left
     * untouched.
     */
    public void setEmployeeItemFields(EmployeeItem ei) {
        ei.setClientNo(this.getClientNo());
        ei.setEmployeeId(this.getEmployeeId());
        ei.setItemNo(this.getItemNo());
        ei.setDurationMillis(this.getDurationMillis());
        ei.setEmployeeOnline(this.getEmployeeOnline());
        ei.setEmployeeSaloon(this.getEmployeeSaloon());
        ei.setEmployeeCount(this.getEmployeeCount());
    }

    public boolean isPortfolioMatch() {
        return this.portfolioMatch;
    }

    public void setPortfolioMatch(boolean b) {
        this.portfolioMatch = b;
    }

    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    public void setSaloonNo(Integer i) {
        this.saloonNo = i;
    }
    
    
}
