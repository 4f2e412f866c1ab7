/*
 * Adds a single undeleteable flag to Customer, which callers set and read; it is false until set.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.Customer;

public class VRMergeCustomer extends Customer {

	private static final long	serialVersionUID	= 1L;
	private boolean undeleteable;
	
	public boolean isUndeleteable() {
		return undeleteable;
	}
	
	public void setUndeleteable(boolean undeleteable) {
		this.undeleteable = undeleteable;
	}
	
}
