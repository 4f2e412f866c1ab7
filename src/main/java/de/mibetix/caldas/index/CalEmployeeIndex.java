package de.mibetix.caldas.index;

import java.util.Date;
import java.util.HashSet;

/**
 * Cache row keys of one employee, across saloons, by integer day (yyyyMMdd).
 */
public class CalEmployeeIndex {

   private final Integer employeeId;

   /**
    * Filed under every day from the first to the last timestamp; an open end covers all later days.
    */
   private final CalDayKeys employeeOutOfServiceTimes = new CalDayKeys();

   public CalEmployeeIndex(Integer employeeId) {
      this.employeeId = employeeId;
   }

   public void addEmployeeOutOfServiceTimeKey(String key, Date fromTs, Date toTs) {
      employeeOutOfServiceTimes.addRange(key, fromTs, toTs);
   }

   public void removeEmployeeOutOfServiceTimeKey(String key) {
      employeeOutOfServiceTimes.remove(key);
   }

   public HashSet<String> getEmployeeOutOfServiceTimeKeys(Integer day) {
      return employeeOutOfServiceTimes.get(day);
   }

}
