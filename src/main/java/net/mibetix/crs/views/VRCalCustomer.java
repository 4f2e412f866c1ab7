/*
 * Holds a customer together with its marketing policy, data-protection policy and marketing
 * request as one read-only row. All four values are fixed in the constructor, and the row's key is
 * the customer's key.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.MarketingRequest;

public class VRCalCustomer extends TRow {

	private static final long serialVersionUID = 1L;
	private final Customer customer;
	private final CustomerPolicyMarketing customerPolicyMarketing;
	private final CustomerPolicyDataProtection customerPolicyDataProtection;
	private final MarketingRequest marketingRequest;

	/**
	 * None of the arguments are checked. A null customer is accepted here but makes getKey throw
	 * NullPointerException.
	 */
	public VRCalCustomer(Customer customer, CustomerPolicyMarketing customerPolicyMarketing,
			CustomerPolicyDataProtection customerPolicyDataProtection, MarketingRequest marketingRequest) {
		super();
		this.customer = customer;
		this.customerPolicyMarketing = customerPolicyMarketing;
		this.customerPolicyDataProtection = customerPolicyDataProtection;
		this.marketingRequest = marketingRequest;
	}

	public Customer getCustomer() {
		return this.customer;
	}

	public CustomerPolicyMarketing getCustomerPolicyMarketing() {
		return this.customerPolicyMarketing;
	}

	public CustomerPolicyDataProtection getCustomerPolicyDataProtection() {
		return this.customerPolicyDataProtection;
	}

	public MarketingRequest getMarketingRequest() {
		return this.marketingRequest;
	}

	/**
	 * Two rows for the same customer get the same key, even when their policy or request objects
	 * differ.
	 */
	@Override
	public String getKey() {
		return customer.getKey();
	}

}
