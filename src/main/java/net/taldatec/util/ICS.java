/*
 * Builds the text of an iCalendar holding one event. The constructor only stores the six values.
 * toString formats the start and end in UTC, stamps both DTSTAMP and CREATED with the moment it
 * runs, and passes the three free-text fields through text. It can be called more than once, and
 * each call gives a new stamp.
 */
package net.taldatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One appointment as an iCalendar (VCALENDAR with one VEVENT); toString gives the text. Times are
 * written in UTC.
 */
public class ICS {

	private final String uid;
	private final Date start;
	private final Date end;
	private final String summary;
	private final String location;
	private final String description;

	public ICS(String uid, Date start, Date end, String summary, String location, String description) {
		this.uid = uid;
		this.start = start;
		this.end = end;
		this.summary = summary;
		this.location = location;
		this.description = description;
	}

	/**
	 * Backslash, semicolon, comma and line breaks escaped as iCalendar text needs them.
	 */
	private static String text(String s) {
		// A null field still writes its line, with an empty value.
		if (s == null)
			return "";
		// Backslash is escaped first, because escaping it later would double the backslashes that
		// the other replacements add. CRLF is replaced before a bare LF, so the pair becomes one
		// \n and no CR is left behind.
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
	}

	@Override
	public String toString() {
		// SimpleDateFormat is not thread-safe, so a local instance keeps concurrent toString calls
		// apart. The UTC zone set next makes the literal Z suffix correct.
		SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Taken once, so DTSTAMP and CREATED carry the same instant.
		String now = sdfUTC.format(new Date());
		StringBuilder buf = new StringBuilder();
		buf.append("BEGIN:VCALENDAR\n");
		buf.append("PRODID:-//ExampleCorp//CRS//EN\n");
		buf.append("VERSION:2.0\n");
		buf.append("METHOD:PUBLISH\n");
		buf.append("BEGIN:VEVENT\n");
		buf.append("UID:").append(uid).append("\n");
		buf.append("DTSTART:").append(sdfUTC.format(start)).append("\n");
		buf.append("DTEND:").append(sdfUTC.format(end)).append("\n");
		buf.append("DTSTAMP:").append(now).append("\n");
		buf.append("CREATED:").append(now).append("\n");
		buf.append("LOCATION:").append(text(location)).append("\n");
		buf.append("SUMMARY:").append(text(summary)).append("\n");
		buf.append("DESCRIPTION:").append(text(description)).append("\n");
		buf.append("END:VEVENT\n");
		buf.append("END:VCALENDAR\n");
		return buf.toString();
	}

}
