/*
 * Holds six day indexes of cache row keys for one employee in one saloon: employment ranges, rule
 * ranges, service-time days, pause days, order-position days and note days. Each add files a key
 * under its days, each remove drops it, and each getter builds a new set that the caller may
 * change. Employment and rule keys go through addRange, so a null end stays open for every later
 * day. The other four go through addDay and sit on one day only.
 */
package de.mibetix.caldas.index;

import java.util.Date;
import java.util.HashSet;

/**
 * Cache row keys of one employee in one saloon by integer day (yyyyMMdd). The "From" getters give
 * the keys not ended before the day, whatever their begin.
 */
public class CalEmployeeSaloonIndex {

   private final Integer employeeId;

   private final Integer saloonNo;

   /**
    * Employment ranges; a null beginDate counts from the earliest day, and a null endDate runs to
    * the latest.
    */
   private final CalDayKeys saloonEmployees = new CalDayKeys();

   private final CalDayKeys employeeSaloonRules = new CalDayKeys();

   private final CalDayKeys employeeSaloonServiceTimes = new CalDayKeys();

   /**
    * Pauses and order positions are filed under the day they begin.
    */
   private final CalDayKeys employeeSaloonPauseTimes = new CalDayKeys();

   private final CalDayKeys orderPositions = new CalDayKeys();

   private final CalDayKeys employeeSaloonNotes = new CalDayKeys();

   public CalEmployeeSaloonIndex(Integer employeeId, Integer saloonNo) {
      this.employeeId = employeeId;
      this.saloonNo = saloonNo;
   }

   public void addSaloonEmployeeKey(String key, Date beginDate, Date endDate) {
      saloonEmployees.addRange(key, beginDate, endDate);
   }

   public void removeSaloonEmployeeKey(String key) {
      saloonEmployees.remove(key);
   }

   public HashSet<String> getSaloonEmployeeKeys(Integer day) {
      return saloonEmployees.get(day);
   }

   /**
    * A null day gives all keys.
    */
   public HashSet<String> getSaloonEmployeeFromKeys(Integer day) {
      // Given entries covering 20240101 to 20240131 and 20240201 onward with no end, a day of
      // 20240215 returns only the second, because the first ended before it.
      return saloonEmployees.getFrom(day);
   }

   public void addEmployeeSaloonRuleKey(String key, Date fromDate, Date toDate) {
      employeeSaloonRules.addRange(key, fromDate, toDate);
   }

   public void removeEmployeeSaloonRuleKey(String key) {
      employeeSaloonRules.remove(key);
   }

   public HashSet<String> getEmployeeSaloonRuleKeys(Integer day) {
      return employeeSaloonRules.get(day);
   }

   public HashSet<String> getEmployeeSaloonRuleKeysFrom(Integer day) {
      return employeeSaloonRules.getFrom(day);
   }

   /**
    * A null day files the key so that no day lookup finds it, while a lookup from a null day still
    * returns it.
    */
   public void addEmployeeSaloonServiceTimeKey(String key, Integer day) {
      employeeSaloonServiceTimes.addDay(key, day);
   }

   public void removeEmployeeSaloonServiceTimeKey(String key) {
      employeeSaloonServiceTimes.remove(key);
   }

   public HashSet<String> getEmployeeSaloonServiceTimeKeys(Integer day) {
      return employeeSaloonServiceTimes.get(day);
   }

   /**
    * Service times on day or later.
    */
   public HashSet<String> getEmployeeSaloonServiceTimeFromDtKeys(Integer day) {
      // For a service time on 20240315, a day of 20240310 finds it and 20240316 does not, since a
      // single-day entry ends on that day.
      return employeeSaloonServiceTimes.getFrom(day);
   }

   public void addEmployeeSaloonPauseTimeKey(String key, Date beginTs, Long durationMillis) {
      // Only the calendar day of beginTs decides where the key is filed, so a pause that runs past
      // midnight is found only under its start day.
      employeeSaloonPauseTimes.addDay(key, beginTs);
   }

   public void removeEmployeeSaloonPauseTimeKey(String key) {
      employeeSaloonPauseTimes.remove(key);
   }

   public HashSet<String> getEmployeeSaloonPauseTimeKeys(Integer day) {
      return employeeSaloonPauseTimes.get(day);
   }

   public void addOrderPositionKey(String key, Date beginTs, Long durationMillis) {
      orderPositions.addDay(key, beginTs);
   }

   public void removeOrderPositionKey(String key) {
      orderPositions.remove(key);
   }

   public HashSet<String> getOrderPositionKeys(Integer day) {
      return orderPositions.get(day);
   }

   public void addEmployeeSaloonNoteKey(String key, Date beginTs) {
      employeeSaloonNotes.addDay(key, beginTs);
   }

   public void removeEmployeeSaloonNoteKey(String key) {
      employeeSaloonNotes.remove(key);
   }

   public HashSet<String> getEmployeeSaloonNoteKeys(Integer day) {
      return employeeSaloonNotes.get(day);
   }

}
