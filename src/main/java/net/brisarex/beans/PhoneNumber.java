/*
 * Mutable bean that keeps a phone number as three unvalidated strings (country, prefix and local
 * number), with a plain getter and setter for each.
 */
package net.brisarex.beans;

public class PhoneNumber {

	private String countryNb;

	private String prefixNb;

	private String phoneNb;

	public String getCountryNb() {
		return countryNb;
	}

	public void setCountryNb(String countryNb) {
		this.countryNb = countryNb;
	}

	public String getPrefixNb() {
		return prefixNb;
	}

	public void setPrefixNb(String prefixNb) {
		this.prefixNb = prefixNb;
	}

	public String getPhoneNb() {
		return phoneNb;
	}

	public void setPhoneNb(String phoneNumber) {
		this.phoneNb = phoneNumber;
	}

	@Override
	public String toString() {
		// A field that is still unset shows up as the text "null" in the result.
		StringBuilder phoneNbStr = new StringBuilder("PhoneNumber [countryNb=")
				.append(countryNb).append(", prefixNb=").append(prefixNb)
				.append(", phoneNb=").append(phoneNb).append("]");
		return phoneNbStr.toString();
	}

}
