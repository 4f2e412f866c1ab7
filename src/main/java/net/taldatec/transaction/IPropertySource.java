/*
 * TransactionServlet answers from JNDI entries, giving defaultValue when a name is missing.
 */
package net.taldatec.transaction;

public interface IPropertySource {
	String getProperty(String name);

	String getProperty(String name, String defaultValue);
}
