/*
 * Tests DateUtils: days as yyyymmdd integers, times as hhmmss integers, minutes of the day,
 * stripping the time, and the start of a week. The date helper builds each date in the default
 * time zone, so every expected value is local time.
 */
package net.taldatec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	/**
	 * Takes the month from 1 to 12 and turns it into Calendar's month from 0 to 11.
	 */
	static Date date(int y, int m, int d, int h, int min, int s, int ms) {
		Calendar c = new GregorianCalendar(y, m - 1, d, h, min, s);
		c.set(Calendar.MILLISECOND, ms);
		return c.getTime();
	}

	@Test
	void dayAndTimeEncodingsRoundTrip() {
		Date t = date(2024, 3, 15, 14, 30, 5, 0);
		assertEquals(20240315, DateUtils.getIntegerDay(t));
		// 14:30:05 gives 143005.
		assertEquals(143005, DateUtils.getIntegerTime(t));
		assertEquals(t, DateUtils.getDate(20240315, 143005));
		assertEquals(DateUtils.getDate(20240315, 0), DateUtils.stripTime(t));
		// 14 × 60 + 30 = 870; seconds are not counted, so 23:59:59.999 below gives 1439.
		assertEquals(870, DateUtils.getMinutes(t));
		assertEquals(1439, DateUtils.getMinutes(date(2024, 3, 15, 23, 59, 59, 999)));
		// yyyymmdd integers keep date order across a year boundary: 20231231 < 20240101.
		assertTrue(DateUtils.getIntegerDay(date(2023, 12, 31, 23, 0, 0, 0)) < DateUtils.getIntegerDay(date(2024, 1, 1, 0, 0, 0, 0)));
	}

	@Test
	void unconvertibleOrNullPartsGiveNull() {
		assertNull(DateUtils.getDate(null, 0));
		assertNull(DateUtils.getDate(20240315, null));
		// Month 13 and time 246000 cannot be converted, so both give null.
		assertNull(DateUtils.getDate(20241332, 0));
		assertNull(DateUtils.getDate(20240315, 246000));
		assertNull(DateUtils.getIntegerDay(null));
		assertNull(DateUtils.getIntegerTime(null));
		assertNull(DateUtils.stripTime(null));
	}

	@Test
	void weekStartIsTheSundayBeforeTheRequestedWeek() {
		// Wednesday 13 March 2024: week 1 runs Mon 18 to Sun 24, so it starts after Sun 17.
		assertEquals(date(2024, 3, 17, 0, 0, 0, 0), DateUtils.getWeekStart(date(2024, 3, 13, 10, 0, 0, 0), 1));
		// Week 2 starts seven days after week 1; the time of the given day (10:00 above, 0:00
		// here) does not change the result.
		assertEquals(date(2024, 3, 24, 0, 0, 0, 0), DateUtils.getWeekStart(date(2024, 3, 13, 0, 0, 0, 0), 2));
		// On a Sunday the week before it ends that day, so week 1 starts a week later.
		assertEquals(date(2024, 3, 24, 0, 0, 0, 0), DateUtils.getWeekStart(date(2024, 3, 17, 0, 0, 0, 0), 1));
	}

}
