/*
 * Files the cache row keys of one saloon's rules, holydays, notes and order positions under
 * integer days, and hands back, for a given day, the keys that may apply to it.
 */
package de.mibetix.caldas.index;

import java.util.Date;
import java.util.HashSet;

/**
 * Cache row keys of one saloon by integer day (yyyyMMdd). Callers load each row and re-check it.
 */
public class CalSaloonIndex {

   private final Integer saloonNo;

   private final CalDayKeys saloonRules = new CalDayKeys();

   private final CalDayKeys saloonHolydays = new CalDayKeys();

   private final CalDayKeys saloonNotes = new CalDayKeys();

   /**
    * Filed under the day the position begins.
    */
   private final CalDayKeys orderPositions = new CalDayKeys();

   public CalSaloonIndex(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

   public void addSaloonRuleKey(String key, Date fromDate, Date toDate) {
      // A rule from 20240301 with no toDate is returned for every day from 20240301 on; with no
      // fromDate it also covers every earlier day.
      saloonRules.addRange(key, fromDate, toDate);
   }

   public void removeSaloonRuleKey(String key) {
      saloonRules.remove(key);
   }

   public HashSet<String> getSaloonRuleKeys(Integer day) {
      return saloonRules.get(day);
   }

   public void addSaloonHolydayKey(String key, Date holydayDate) {
      // A null holydayDate files the key under no day, so getSaloonHolydayKeys never returns it.
      saloonHolydays.addDay(key, holydayDate);
   }

   public void removeSaloonHolydayKey(String key) {
      saloonHolydays.remove(key);
   }

   public HashSet<String> getSaloonHolydayKeys(Integer day) {
      return saloonHolydays.get(day);
   }

   public void addSaloonNoteKey(String key, Date beginTs) {
      saloonNotes.addDay(key, beginTs);
   }

   public void removeSaloonNoteKey(String key) {
      saloonNotes.remove(key);
   }

   public void addOrderPositionKey(String key, Date beginTs, Long durationMillis) {
      // Only the day of beginTs is used, so the position is found under that day alone.
      orderPositions.addDay(key, beginTs);
   }

   public void removeOrderPositionKey(String key) {
      orderPositions.remove(key);
   }

   public HashSet<String> getOrderPositionKeys(Integer day) {
      return orderPositions.get(day);
   }

}
