package net.taldatec.util;

import java.util.Date;

public class Utils {

	/**
	 * Null-safe equality of wrapper values: two nulls are equal, one null is not. Dates compare
	 * by their time, so a JDBC Timestamp equals a Date of the same millisecond.
	 */
	public static boolean equals(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a instanceof Date && b instanceof Date)
			return ((Date) a).getTime() == ((Date) b).getTime();
		return a.equals(b);
	}

	/**
	 * value, or fallback when value is null.
	 */
	public static <T> T coalesce(T value, T fallback) {
		return value != null ? value : fallback;
	}

	/**
	 * True only for a non-null TRUE.
	 */
	public static boolean isTrue(Boolean b) {
		return b != null && b.booleanValue();
	}

	/**
	 * True for null and for an empty string.
	 */
	public static boolean isEmptyOrNull(Object o) {
		return o == null || (o instanceof String && ((String) o).isEmpty());
	}

	/**
	 * Escapes &, <, >, ", ', CR and LF as XML entities. null gives null, and text with nothing to
	 * escape comes back as the same instance.
	 */
	public static String quoteString(String s) {
		if (s == null)
			return null;
		StringBuilder sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String r = null;
			switch (c) {
			case '&': r = "&amp;"; break;
			case '<': r = "&lt;"; break;
			case '>': r = "&gt;"; break;
			case '"': r = "&quot;"; break;
			case '\'': r = "&apos;"; break;
			case '\r': r = "&#13;"; break;
			case '\n': r = "&#10;"; break;
			}
			if (r != null && sb == null)
				sb = new StringBuilder(s.substring(0, i));
			if (sb != null)
				sb.append(r != null ? r : String.valueOf(c));
		}
		return sb == null ? s : sb.toString();
	}

}
