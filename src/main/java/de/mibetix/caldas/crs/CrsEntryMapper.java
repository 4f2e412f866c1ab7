/*
 * Fills a calendar entry supplied by the caller from one of four source beans: an order position,
 * an out-of-service time, a pause time or a work-day record. Each overload builds an id from a
 * type prefix defined in CrsMapper, an underscore and the bean key with every ";" replaced by "_".
 * It passes that id, the start time, a duration and the calendar number to setCore, then adds
 * type-specific properties. The same entry object is changed in place and returned, so callers can
 * chain the call.
 */
package de.mibetix.caldas.crs;

import de.mibetix.caldas.api.CalEntry;

import java.util.Date;

import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;

public class CrsEntryMapper extends CrsMapper {


  /**
   * Example: key "12;34" gives "ewr_12_34". A null key throws NullPointerException from replace.
   */
  public static String getEmployeeWorkRecordKeyKey(String workRecordKey) {
    return TYPE_EMPLOYEE_WORK_RECORD + "_" + workRecordKey.replace(";", "_");
  }
  
  
  /**
   * Only a null op is checked explicitly. The order and item are dereferenced as well, so a null
   * in either also fails with NullPointerException.
   */
  public static CalEntry map (CalEntry calEntry, String calNo, String orderId, OrderPosition op, Order order, Item item) {
    if(op == null){
      throw new NullPointerException();
    }
    
    String opId = TYPE_ORDER_POSITION + "_" + op.getKey().replace(";", "_"); 
    calEntry.setCore(opId, op.getBeginTs(), op.getDurationMillis(), calNo);
    calEntry.addProperty("type", TYPE_ORDER_POSITION);
    calEntry.addProperty("id", opId); // object key is used as entry id
    calEntry.addProperty("orderId", orderId);
    // The "calNo" property takes the order's saloon number, which can differ from the calNo passed
    // to setCore.
    calEntry.addProperty("calNo", order.getSaloonNo());
    // The mask keeps the low 24 bits, so alpha or sign bits are dropped. 0xFF112233 gives
    // "#112233", and a null colour gives "#000000".
    CalItem calItem = new CalItem(op.getItemNo(), item.getItemNm(), item.getItemShortcut(), 
        String.format("#%06X", 0xFFFFFF & (item.getItemColor() != null ? item.getItemColor(): 0)), 
        item.getDurationMillis(),
        item.getEstimatedSalesGrossPrice(),
        item.getEstimatedSalesGrossPriceD(),
        item.getEstimatedSalesGrossPrice1(),
        item.getEstimatedSalesGrossPrice2());
    calEntry.addProperty("item", calItem);
    // The position property holds the order position id together with its ordinal.
    calEntry.addProperty("position", new CalOrderPosition(op.getOrderPositionId(), op.getOrdinalPosition()));
    return calEntry;
  }
  
  public static CalEntry map (CalEntry calEntry, String calNo, EmployeeOutOfServiceTime eoost) {
    if (eoost == null) {
      throw new NullPointerException();
    }
    String eoostId = TYPE_EMPLOYEE_OUT_OF_SERVICE_TIME + "_" + eoost.getKey().replace(";", "_");
    
    Date start = eoost.getFromTs();
    Date end   = eoost.getToTs();
    // With no end time the duration stays null. A start after the end clamps it to 0 rather than
    // going negative. From 10:00 to 11:30 it gives 5,400,000 ms. If an end is present, start must
    // be non-null.
    Long duration = null;
    if(end != null){
      if(start.getTime() > end.getTime()){
        duration = 0l;
      } else {
        duration = end.getTime() - start.getTime();
      }
    }
    
    calEntry.setCore(eoostId, eoost.getFromTs(), duration, calNo);
    
    calEntry.addProperty("eoostType", eoost.getOosType());
    calEntry.addProperty("eoostCommentTxt", eoost.getCommentTxt());
    
    calEntry.addProperty("type",TYPE_EMPLOYEE_OUT_OF_SERVICE_TIME);
    calEntry.addProperty("id", eoostId);
    return calEntry;
  }
  
  public static CalEntry map (CalEntry calEntry, String calNo, EmployeeSaloonPauseTime espt) {
    if (espt == null) {
      throw new NullPointerException();
    }
    String esptKey = TYPE_EMPLOYEE_SALOON_PAUSE_TIME + "_" + espt.getKey().replace(";", "_");
    
    System.err.println("EmployeeSaloonPauseTime espt.getBeginTs(): " + espt.getBeginTs());
    calEntry.setCore(esptKey, espt.getBeginTs(), espt.getDurationMillis(), calNo);
    
    calEntry.addProperty("type", TYPE_EMPLOYEE_SALOON_PAUSE_TIME);
    calEntry.addProperty("id", esptKey);
    calEntry.addProperty("calNo", espt.getSaloonNo());
    // A pause counts as serial exactly when it has a parent pause id.
    Boolean isSerial = espt.getParentPauseId() != null ? Boolean.valueOf(true) : Boolean.valueOf(false);
    calEntry.addProperty("isSerial", isSerial);
    if (espt.getParentPauseId() != null ) {
      calEntry.addProperty("parentPauseId", espt.getParentPauseId());
    }
    if (espt.getEndTs() != null) {
      calEntry.addProperty("endTs", espt.getEndTs());
    }
    // A null splittable flag is stored as false, under the key spelled "splitable".
    calEntry.addProperty("splitable", espt.getSplittable() == null ? Boolean.valueOf(false) : espt.getSplittable());
    
    return calEntry;
  }
  
  
  
  public static CalEntry map (CalEntry calEntry, String calNo, WorkDayEmployeeRecord wder){
    if (wder == null) {
      throw new NullPointerException();
    }
    String wderKey = getEmployeeWorkRecordKeyKey(wder.getKey());
    Date start = wder.getFromTs();
    Date end   = wder.getToTs();
    Long duration = null;
    
    // Same duration rule as for out-of-service times: null without an end, 0 when start is after
    // end.
    if(end != null){
      if(start.getTime() > end.getTime()){
        duration = 0l;
      } else {
        duration = end.getTime() - start.getTime();
      }
    }
    
    calEntry.setCore(wderKey, start, duration, calNo);
    
    // Record type 1 is shown as a non-serial pause. Unboxing a null record type throws
    // NullPointerException.
    if (wder.getRecordType().intValue() == 1) {
      calEntry.addProperty("type", TYPE_EMPLOYEE_SALOON_PAUSE_TIME);
      calEntry.addProperty("isSerial", false);
    }
    else if (isEmployeeOutOfServiceEntry(wder)) {
      calEntry.addProperty("eoostType", mapOosTpye(wder.getRecordType()));
      calEntry.addProperty("eoostCommentTxt", wder.getCommentTxt());
      calEntry.addProperty("type", TYPE_EMPLOYEE_OUT_OF_SERVICE_TIME);
    }
    else if (isSchool(wder)) {
      calEntry.addProperty("eoostType", -1);
      calEntry.addProperty("type", TYPE_EMPLOYEE_OUT_OF_SERVICE_TIME);
    }
    
    calEntry.addProperty("id", wderKey);
    calEntry.addProperty("calNo", wder.getSaloonNo());
    // Every work-record entry is flagged as history mode and carries the historical employee id.
    calEntry.addProperty("isHistoryMode", true);
    calEntry.addProperty("histEmployeeId", wder.getHistEmployeeId());
    return calEntry;
  }



  private static boolean isEmployeeOutOfServiceEntry(WorkDayEmployeeRecord wder) {
    switch (wder.getRecordType()) {
      case 2:
      case 3:
      case 5:
      case 6:
        return true;
      default:
        return false;
    }
  }
  
  
  
  private static boolean isSchool(WorkDayEmployeeRecord wder) {
    switch (wder.getRecordType()) {
      case 4:
        return true;
      default:
        return false;
    }
  }



  // maps a work record type to the matching out-of-service type
  private static int mapOosTpye(int esstRecordType) {
    // Types 2 and 3 swap values, 5 maps to 4 and 6 maps to 1.
    switch (esstRecordType) {
      case 2:
        return 3;
      case 3:
        return 2;
      case 5:
        return 4;
      case 6:
        return 1;
    }
    // Any other value falls back to 4, the same result as type 5.
    return 4;
  }



}
