package net.taldatec.util;

public class PhoneNumberUtils {

	/**
	 * Removes all whitespace: "+49 171 23 45" gives "+491712345". null stays null.
	 */
	public static String cleanWhitespace(String s) {
		if (s == null)
			return null;
		return s.replaceAll("\\s+", "");
	}

}
