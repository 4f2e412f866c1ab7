/*
 * Holds a registration's postal address as four strings, with plain accessors and a readable
 * toString.
 */
package net.brisarex.beans;

/**
 * Postal address of a registration. Setters store any string, including null, unchecked.
 */
public class Address {

	/**
	 * No format is enforced; postal and country codes stay strings, so leading zeros are kept.
	 */
	private String street;

	private String postalCd;

	private String city;

	private String countryCd;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostalCd() {
		return postalCd;
	}

	public void setPostalCd(String postalCd) {
		this.postalCd = postalCd;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCd() {
		return countryCd;
	}

	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}

	/**
	 * Null fields appear as the text null, e.g. Address [street=null, postalCd=12345, city=null,
	 * countryCd=DE].
	 */
	@Override
	public String toString() {
		StringBuilder addressStr = new StringBuilder("Address [street=")
				.append(street).append(", postalCd=").append(postalCd)
				.append(", city=").append(city)
				.append(", countryCd=").append(countryCd).append("]");
		return addressStr.toString();
	}

}
