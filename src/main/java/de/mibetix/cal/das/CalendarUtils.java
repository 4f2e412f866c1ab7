package de.mibetix.cal.das;

import java.util.Calendar;
import java.util.Date;

import net.taldatec.util.DateUtils;

/**
 * Day and time helpers of the calendar, in the JVM default zone. A day is the integer yyyyMMdd
 * (20240315) and a time the integer HHmmss (143000 = 14:30:00), as in net.taldatec.util.DateUtils.
 * A null argument gives null.
 */
public class CalendarUtils {

    public static Integer getIntegerDay(Date d) {
        return DateUtils.getIntegerDay(d);
    }

    /**
     * 00:00:00.000 of the day.
     */
    public static Calendar getCalendarByInteger(Integer day) {
        if (day == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(day / 10000, (day / 100) % 100 - 1, day % 100);
        return c;
    }

    public static Date getDateByInteger(Integer day) {
        return day == null ? null : getCalendarByInteger(day).getTime();
    }

    /**
     * The day at the time hhmmss.
     */
    public static Date getDateByInteger(Integer day, Integer hhmmss) {
        if (day == null || hhmmss == null) {
            return null;
        }
        Calendar c = getCalendarByInteger(day);
        c.set(Calendar.HOUR_OF_DAY, hhmmss / 10000);
        c.set(Calendar.MINUTE, (hhmmss / 100) % 100);
        c.set(Calendar.SECOND, hhmmss % 100);
        return c.getTime();
    }

    /**
     * Start of d's day; equals getDateByInteger(getIntegerDay(d)).
     */
    public static Date getDay(Date d) {
        return DateUtils.stripTime(d);
    }

    public static Date add(Date d, Long ms) {
        return d == null ? null : DateUtils.addMillis(d, ms);
    }

    public static long atStartOfDay(long millis) {
        return DateUtils.stripTime(new Date(millis)).getTime();
    }

    /**
     * 23:59:59.999 of the day.
     */
    public static long atEndOfDay(long millis) {
        return DateUtils.addDays(new Date(atStartOfDay(millis)), 1).getTime() - 1;
    }

}
