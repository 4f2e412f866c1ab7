/*
 * Holds short string prefixes, one per kind of source record, which callers join to a record key
 * to form calendar entry ids. Its helper methods build keys of the form prefix, underscore and
 * key, with every ";" in the key replaced by "_". Both service-time constants hold "esst", so ids
 * built from either of them are identical.
 */
package de.mibetix.caldas.crs;

/**
 * Type prefixes and key helpers used to build calendar entry ids.
 */
public class CrsMapper {

  public final static String TYPE_SALOON                 = "s";
  public final static String TYPE_SALOON_RULE            = "sr";
  public final static String TYPE_SALOON_NOTE            = "sn";
  public final static String TYPE_SALOON_HOLYDAY         = "sh";
  public final static String TYPE_SALOON_EMPLOYEE        = "se";  

  public final static String TYPE_EMPLOYEE_SALOON_NOTE   = "esn";
  public final static String TYPE_EMPLOYEE_SALOON_RULE   = "esr";
  /**
   * Shares the value "esst" with TYPE_EMPLOYEE_SALOON_SERVICE_TIME below.
   */
  public final static String TYPE_EMPLOYEE_SALOON_SEVICE_TIME   = "esst";

  public final static String TYPE_CUSTOMER               = "c";
  public final static String TYPE_ITEM                   = "i";
  public final static String TYPE_EMPLOYEE               = "e";
  public final static String TYPE_HIST_EMPLOYEE          = "he";
  
  public final static String TYPE_ORDER                  = "o";  
  public final static String TYPE_ORDER_POSITION         = "op";  
  public final static String TYPE_EMPLOYEE_OUT_OF_SERVICE_TIME   = "eoost";
  public final static String TYPE_EMPLOYEE_SALOON_PAUSE_TIME   = "espt";
  /**
   * Used by CrsEntryMapper to build work-record ids.
   */
  public static final String TYPE_EMPLOYEE_WORK_RECORD = "ewr";
  public final static String TYPE_WAITINGLIST_ORDER = "wlo";
  public final static String TYPE_WAITINGLIST_ORDER_POSITION = "wlop";
  public final static String TYPE_ABSENT_ORDER = "ao";
  public final static String TYPE_EMPLOYEE_SALOON_SERVICE_TIME = "esst";

  
  /**
   * Example: "7;3" gives "wlo_7_3". A null key throws NullPointerException.
   */
  public static String getWaitinglistOrderKey (String greOrderKey) {
    return TYPE_WAITINGLIST_ORDER + "_" + greOrderKey.replace(";", "_");
  }

  /**
   * Uses the "wlop" prefix, so ids for waiting-list positions never collide with waiting-list
   * order ids.
   */
  public static String getWaitinglistOrderPositionKey (String orderPositionKey) {
    return TYPE_WAITINGLIST_ORDER_POSITION + "_" + orderPositionKey.replace(";", "_");
  }
  
  /**
   * Example: "7;3" gives "ao_7_3".
   */
  public static String getAbsentOrderKey(String greOrderKey) {
    return TYPE_ABSENT_ORDER + "_" + greOrderKey.replace(";", "_");
  }
  
}
