/*
 * For one client, finds the orders that need an SMS reminder: not done, reminder_sms set to 1, a
 * position starting between now and now plus the saloon's sms_reminder_advance_millis, and no row
 * yet in t_order_sms_reminders. For each such order it runs TOrderReminderSms on the same
 * connection. Afterwards it inserts a t_order_sms_reminders row with the outcome. Because that row
 * exists whether sending worked or failed, the query never selects the order again. SQL errors are
 * printed and rethrown as TransactException.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * This Transaction creates reminder-sms for all orders, which are active in the near future
 */
public class TSendSmsOrderReminders extends Transaction {
  private static final long serialVersionUID = 1L;
  private Integer           clientNo;

  public TSendSmsOrderReminders() {
    super.setClient(false);
    super.setNotify(false);
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
    if (this.clientNo == null) { throw new TransactException(14, "client_no "); }

    // One timestamp is taken for the whole run and written as both queue_ts and processed_ts of
    // every inserted row.
    final Date now = new Date();
    PreparedStatement ps1 = null;
    PreparedStatement ps2 = null;
    ResultSet r = null;
    // Distinct removes duplicates when an order has several positions in the window. With no
    // matching enabled saloon the advance becomes 0 and the window is empty. Example: with
    // 86,400,000 ms a position starting in 10 hours qualifies, one starting in 30 hours does not.
    final String sql1 = "select distinct o.order_id, cu.customer_id from t_order_positions op"
        + " left join t_orders o on op.client_no=o.client_no and op.order_id=o.order_id"
        + " left join t_saloons sl on o.client_no=sl.client_no and o.saloon_no=sl.saloon_no and coalesce(sl.disable_sms_service,0)=0"
        + " left join t_customers cu on o.client_no=cu.client_no and o.customer_id=cu.customer_id and o.reminder_sms_ts is null"
        + " where coalesce(o.order_done,0)=0 and coalesce(o.reminder_sms,0)=1 and op.begin_ts > CURRENT_TIMESTAMP"
        + " and op.begin_ts < dateadd(MILLISECOND, coalesce(sl.sms_reminder_advance_millis,0), CURRENT_TIMESTAMP)"
        + " and 1 not in (select 1 from t_order_sms_reminders os where os.client_no=o.client_no and os.order_id=o.order_id)"
        + " and o.client_no=? order by 1";
    final String sql2 = "INSERT INTO t_order_sms_reminders(client_no, order_id, queue_ts, processed_ts, process_id) values (?,?,?,?,?)";
    try {
      ps1 = con.prepareStatement(sql1);
      ps1.setInt(1, this.clientNo);
      r = ps1.executeQuery();
      while (r.next()) {
        Integer orderId = new Integer(r.getInt(1));
        // getInt returns 0 for SQL NULL, so the customer id becomes 0 when the customer join found
        // no row, e.g. once reminder_sms_ts is set.
        Integer customerId = new Integer(r.getInt(2));
        TOrderReminderSms tQueueSms = new TOrderReminderSms();
        tQueueSms.setClientNo(this.clientNo);
        tQueueSms.setOrderId(orderId);
        tQueueSms.setCustomerId(customerId);
        // Overwritten with the exception message if the reminder fails.
        String processId = "successful";
        try {
          tQueueSms.executeSQL(con, cache);
        }
        catch (TransactException tex) {
          tex.printStackTrace();
          // getMessage can be null; the insert then stores "error" instead.
          processId = tex.getMessage();
        }
        finally {
          // release the statement of the previous order before preparing a new one
          if (ps2 != null) ps2.close();
          // Prepared inside finally so a row is written for failed reminders too; an SQLException
          // here goes to the outer handler and ends the loop.
          ps2 = con.prepareStatement(sql2);
          int pos = 1;
          ps2.setInt(pos++, this.clientNo);
          ps2.setInt(pos++, orderId);
          ps2.setTimestamp(pos++, new java.sql.Timestamp(now.getTime()));
          ps2.setTimestamp(pos++, new java.sql.Timestamp(now.getTime()));
          ps2.setString(pos++, processId == null ? "error" : processId);
          ps2.executeUpdate();
        }
      }
    }
    catch (SQLException ex) {
      // Printed and wrapped; statements opened so far are closed in the finally below.
      ex.printStackTrace();
      throw new TransactException(ex);
    }
    finally {
      if (r != null) try {
        r.close();
      }
      catch (SQLException ex) {
      }
      if (ps2 != null) try {
        ps2.close();
      }
      catch (SQLException ex) {
      }
      if (ps1 != null) try {
        ps1.close();
      }
      catch (SQLException ex) {
      }
    }
    return null;
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    // No cache state depends on the reminder table, so nothing is done here.
    return null;
  }

}
