package net.taldatec.util;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the JVM's default time zone. An integer day is yyyyMMdd (20240315), an integer
 * time is HHmmss (143000 is 14:30:00); both keep the order of the dates they stand for.
 */
public class DateUtils {

	private static Calendar calendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * 00:00:00.000 of d's day; null stays null.
	 */
	public static Date stripTime(Date d) {
		if (d == null)
			return null;
		Calendar c = calendar(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Calendar days, so the start of a day gives the start of another day across a DST change.
	 */
	public static Date addDays(Date d, int days) {
		Calendar c = calendar(d);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	/**
	 * A null ms adds nothing.
	 */
	public static Date addMillis(Date d, Long ms) {
		return new Date(d.getTime() + (ms == null ? 0L : ms.longValue()));
	}

	public static Date addSeconds(Date d, int s) {
		return new Date(d.getTime() + s * 1000L);
	}

	/**
	 * Same calendar day; false if either is null.
	 */
	public static boolean sameDay(Date a, Date b) {
		return a != null && b != null && getIntegerDay(a).equals(getIntegerDay(b));
	}

	public static boolean equalsDay(Date a, Date b) {
		return sameDay(a, b);
	}

	/**
	 * Same month and day, the year ignored (birthdays); false if either is null.
	 */
	public static boolean sameDayInYear(Date a, Date b) {
		return a != null && b != null && getIntegerDay(a) % 10000 == getIntegerDay(b) % 10000;
	}

	/**
	 * yyyyMMdd of d; null stays null.
	 */
	public static Integer getIntegerDay(Date d) {
		if (d == null)
			return null;
		Calendar c = calendar(d);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * HHmmss of d; null stays null.
	 */
	public static Integer getIntegerTime(Date d) {
		if (d == null)
			return null;
		Calendar c = calendar(d);
		return c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	}

	/**
	 * The date of day (yyyyMMdd) at time (HHmmss); null if either is null or not a valid day or
	 * time.
	 */
	public static Date getDate(Integer day, Integer time) {
		if (day == null || time == null)
			return null;
		try {
			LocalDateTime t = LocalDateTime.of(day / 10000, day / 100 % 100, day % 100, time / 10000, time / 100 % 100, time % 100);
			return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeException e) {
			return null;
		}
	}

	/**
	 * Minutes since midnight, 0..1439: 9:00 gives 540.
	 */
	public static int getMinutes(Date d) {
		Calendar c = calendar(d);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * The Sunday on or before day, plus week weeks, at 00:00. Callers take the seven days after
	 * it, so week 1 is the Monday to Sunday after the current week.
	 */
	public static Date getWeekStart(Date day, int week) {
		Calendar c = calendar(stripTime(day));
		c.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK) + 7 * week);
		return c.getTime();
	}

}
