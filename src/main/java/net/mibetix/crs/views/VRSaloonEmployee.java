/*
 * Extends a saloon employee record with its saloon, which starts as an empty Saloon rather than
 * null.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;

public class VRSaloonEmployee extends SaloonEmployee {
	private final static long serialVersionUID = 1L;

	private Saloon saloon = new Saloon();

	public Saloon getSaloon() {
		return this.saloon;
	}

	public void setSaloon(Saloon saloon) {
		this.saloon = saloon;
	}
}
