/*
 * Callback that receives one text message per call for processing.
 */
package de.mibetix.cal.das;

public interface IDataListener {
	
	public void processMessage(String message);

}
