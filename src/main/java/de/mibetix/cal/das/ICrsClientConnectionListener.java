/*
 * Callback told a client number whose backend session has ended.
 */
package de.mibetix.cal.das;

public interface ICrsClientConnectionListener {

	public void onCrsClientLogout(Integer clientNo);
	
}
