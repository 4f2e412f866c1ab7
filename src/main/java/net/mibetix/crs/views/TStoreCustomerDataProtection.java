/*
 * Runs an insert or update of a customer data protection row and then records an event log row for
 * it. When the row's accepted value is "NOT_ACCEPTED", it also queues a task. The event type and
 * the wrapped transaction are checked before any SQL runs. The wrapped transaction executes first,
 * then the log insert, then the task, all on the same connection. executeCache forwards only to
 * the wrapped transaction.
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
import net.mibetix.crs.beans.CustomerPolDataProtectionEventLog;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;

public class TStoreCustomerDataProtection extends Transaction {

  /**
   * Must be a TUpdate or TInsert holding a CustomerPolicyDataProtection row. Anything else,
   * including null, ends in error 14 before any write.
   */
  private Transaction dataProtectionTransaction;
  private String eventType;
  private String emailAddress;
  private String taskComment;

  private static final long serialVersionUID = 1L;

  public Serializable executeSQL(Connection cn, Cache cache) throws TransactException {
    setNotify(true);
    // Validation comes first, so a missing event type writes nothing.
    if (eventType == null) {
      throw new TransactException(14, "no eventType given");
    }
    TInsert ti = new TInsert();
    CustomerPolDataProtectionEventLog eventLog = new CustomerPolDataProtectionEventLog();
    CustomerPolicyDataProtection customerDataProtection = getCustomerDataProtectionRow();
    if (customerDataProtection == null) {
      throw new TransactException(14, "no customerDataProtection given");
    }
    // The wrapped insert or update runs before the log row, and its return value is ignored.
    dataProtectionTransaction.executeSQL(cn, cache);
    eventLog.setClientNo(customerDataProtection.getClientNo());
    eventLog.setCustomerId(customerDataProtection.getCustomerId());
    eventLog.setEmailAddress(emailAddress);
    // The event time is the server clock at execution, not a time taken from the row.
    eventLog.setEventTs(new Date());
    eventLog.setEventType(eventType);
    eventLog.setActivityTxt(customerDataProtection.getActivityTxt());
    ti.setRow(eventLog);
    ti.executeSQL(cn, cache);
    // Putting the constant first makes a null accepted value count as not matching, so no task is
    // queued for it.
    if ("NOT_ACCEPTED".equals(customerDataProtection.getAccepted())) {
      TQueueTask tQueueTask = new TQueueTask();
      tQueueTask.setClientNo(customerDataProtection.getClientNo());
      tQueueTask.setCustomerId(customerDataProtection.getCustomerId());
      tQueueTask.setCustomerLogin(emailAddress);
      tQueueTask.setTaskComment(taskComment);
      // The task goes to the "task" queue with type NOT_ACCEPTED, carrying the email address as
      // customer login.
      tQueueTask.setQueueNm("task");
      tQueueTask.setTaskType("NOT_ACCEPTED");
      tQueueTask.executeSQL(cn, cache);
    }
    return null;
  }

  public String getEmailAddress() {
    return this.emailAddress;
  }

  public String getTaskComment() {
    return this.taskComment;
  }

  public void setTaskComment(String taskComment) {
    this.taskComment = taskComment;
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
   * Reads the row from the wrapped transaction without running it. The cast fails if that row is
   * of another bean type.
   */
  private CustomerPolicyDataProtection getCustomerDataProtectionRow() {
    if (dataProtectionTransaction instanceof TUpdate) {
      return (CustomerPolicyDataProtection) ((TUpdate) dataProtectionTransaction).getRow();
    } else if (dataProtectionTransaction instanceof TInsert) {
      return (CustomerPolicyDataProtection) ((TInsert) dataProtectionTransaction).getRow();
    } else {
      return null;
    }
  }

  /**
   * Only the wrapped transaction updates the cache; the log row and the queued task are not passed
   * to it.
   */
  public Serializable executeCache(Cache cache) throws TransactException {
    dataProtectionTransaction.executeCache(cache);
    return null;
  }

  public Transaction getDataProtectionTransaction() {
    return dataProtectionTransaction;
  }

  public void setDataProtectionTransaction(Transaction dataProtectionTransaction) {
    this.dataProtectionTransaction = dataProtectionTransaction;
  }

}
