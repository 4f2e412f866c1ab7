package de.mibetix.caldas.index;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import de.mibetix.cal.das.CalendarUtils;

/**
 * Row keys with the first and last integer day (yyyyMMdd) they cover, in insertion order. Re-adding
 * a key replaces its days. A missing begin counts as open, a missing end as open for ranges.
 */
class CalDayKeys {

   private final LinkedHashMap<String, int[]> days = new LinkedHashMap<String, int[]>();

   /**
    * Covers day(from) to day(to); a null to is open.
    */
   void addRange(String key, Date from, Date to) {
      add(key, from == null ? null : CalendarUtils.getIntegerDay(from), to == null ? Integer.MAX_VALUE : CalendarUtils.getIntegerDay(to));
   }

   /**
    * Covers the single day of date; a null date covers no day.
    */
   void addDay(String key, Date date) {
      addDay(key, date == null ? null : CalendarUtils.getIntegerDay(date));
   }

   void addDay(String key, Integer day) {
      if (day == null) {
         add(key, Integer.MAX_VALUE, Integer.MIN_VALUE);
      } else {
         add(key, day, day);
      }
   }

   private void add(String key, Integer fromDay, int toDay) {
      days.remove(key);
      days.put(key, new int[] { fromDay == null ? Integer.MIN_VALUE : fromDay, toDay });
   }

   void remove(String key) {
      days.remove(key);
   }

   /**
    * Keys covering day.
    */
   HashSet<String> get(Integer day) {
      HashSet<String> keys = new LinkedHashSet<String>();
      if (day == null) {
         return keys;
      }
      for (Map.Entry<String, int[]> e : days.entrySet()) {
         if (e.getValue()[0] <= day && day <= e.getValue()[1]) {
            keys.add(e.getKey());
         }
      }
      return keys;
   }

   /**
    * Keys not ended before day, whatever their begin; all keys for a null day.
    */
   HashSet<String> getFrom(Integer day) {
      HashSet<String> keys = new LinkedHashSet<String>();
      for (Map.Entry<String, int[]> e : days.entrySet()) {
         if (day == null || e.getValue()[1] >= day) {
            keys.add(e.getKey());
         }
      }
      return keys;
   }

}
