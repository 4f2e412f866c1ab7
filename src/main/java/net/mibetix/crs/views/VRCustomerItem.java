/*
 * A CustomerItem with extra view fields: two flags, a saloon number and the resolved Item.
 * setCustomerItemFields copies the stored key and duration fields onto another CustomerItem.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.Item;

public class VRCustomerItem extends CustomerItem {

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
     * Copies only the client number, customer id, item number and duration. The view fields here
     * and the target's other fields are left untouched.
     */
    public void setCustomerItemFields(CustomerItem ei) {
        ei.setClientNo(this.getClientNo());
        ei.setCustomerId(this.getCustomerId());
        ei.setItemNo(this.getItemNo());
        ei.setDurationMillis(this.getDurationMillis());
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
