/*
 * Row wrapper for a salutation whose key and display text come from the wrapped salutation, so it
 * must not be null when either is requested.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Salutation;

public class VRSalutation extends TRow {
	private final static long serialVersionUID = 1L;

	private Salutation salutation;

	/**
	 * Creates a new VRSalutation object.
	 */
	public VRSalutation(Salutation salutation) {
		this.salutation = salutation;
	}

	public void setSalutation(Salutation salutation) {
		this.salutation = salutation;
	}

	public Salutation getSalutation() {
		return this.salutation;
	}

	public String getKey() {
		return this.salutation.getKey();
	}

	public String toString() {
		return this.salutation.getSalutationNm();
	}

}
