/*
 * Wraps a CustomerGroup as a row; both the key and the display text come from the wrapped group.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.CustomerGroup;

public class VRCustomerGroup extends TRow {

    private static final long serialVersionUID = 1L;

    private CustomerGroup customerGroup;

    public VRCustomerGroup(CustomerGroup customerGroup) {
	super();
	this.customerGroup = customerGroup;
    }

    /**
     * Key and toString read the field on every call, so replacing the group changes both.
     */
    public void setCustomerGroup(CustomerGroup pg) {
	this.customerGroup = pg;
    }

    public CustomerGroup getCustomerGroup() {
	return this.customerGroup;
    }

    @Override
    public String getKey() {
	return customerGroup.getKey();
    }

    /**
     * Returns the group name as is, which may be null.
     */
    @Override
    public String toString() {
	return customerGroup.getCustomerGroupNm();
    }
}
