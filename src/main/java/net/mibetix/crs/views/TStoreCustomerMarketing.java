/*
 * Runs an insert or update of a customer marketing row, then inserts a marketing event log row
 * built from that row, the email address, the event type and the current time. The event type and
 * the wrapped transaction are checked before any SQL runs, so a failed check writes nothing.
 * executeCache forwards only to the wrapped transaction.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.CustomerPolMarketingEventLog;
import net.mibetix.crs.beans.CustomerPolicyMarketing;

public class TStoreCustomerMarketing extends Transaction {

  /**
   * Must be a TUpdate or TInsert holding a CustomerPolicyMarketing row; otherwise, or when null,
   * error 14 is raised.
   */
  private Transaction marketingTransaction;
  private String eventType;
  private String emailAddress;

  private static final long serialVersionUID = 1L;

  public Serializable executeSQL(Connection cn, Cache cache) throws TransactException {
    setNotify(true);
    if (eventType == null) {
      throw new TransactException(14, "no eventType given");
    }
    TInsert ti = new TInsert();
    CustomerPolMarketingEventLog eventLog = new CustomerPolMarketingEventLog();
    CustomerPolicyMarketing customerMarketing = getCustomerMarketingRow();
    if (customerMarketing == null) {
      throw new TransactException(14, "no customerMarketing given");
    }
    // The wrapped transaction runs before the log insert, on the same connection, and its result
    // is ignored.
    marketingTransaction.executeSQL(cn, cache);
    eventLog.setClientNo(customerMarketing.getClientNo());
    eventLog.setCustomerId(customerMarketing.getCustomerId());
    eventLog.setEmailAddress(emailAddress);
    eventLog.setEventTs(new Date());
    eventLog.setEventType(eventType);
    eventLog.setActivityTxt(customerMarketing.getActivityTxt());
    ti.setRow(eventLog);
    ti.executeSQL(cn, cache);
    return null;
  }

  public String getEmailAddress() {
    return this.emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getEventType() {
    return this.eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  /**
   * Public, so callers can inspect the row before execution. It returns null for a wrapped
   * transaction of any other type.
   */
  public CustomerPolicyMarketing getCustomerMarketingRow() {
    if (marketingTransaction instanceof TUpdate) {
      return (CustomerPolicyMarketing) ((TUpdate) marketingTransaction).getRow();
    } else if (marketingTransaction instanceof TInsert) {
      return (CustomerPolicyMarketing) ((TInsert) marketingTransaction).getRow();
    } else {
      return null;
    }

  }

  /**
   * The log row is not passed to the cache; only the wrapped transaction is.
   */
  public Serializable executeCache(Cache cache) throws TransactException {
    marketingTransaction.executeCache(cache);
    return null;
  }

  public Transaction getMarketingTransaction() {
    return marketingTransaction;
  }

  public void setMarketingTransaction(Transaction marketingTransaction) {
    this.marketingTransaction = marketingTransaction;
  }

}
