/*
 * Queries the log entries of one client and customer, newest first, and sends each one to the
 * listener as a CustomerLog carrying only its timestamp and body. Both filter fields must be set,
 * or executeSQL returns without querying. executeCache has an empty body.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.CustomerLog;

public class TViewCustomerLogs extends AsyncTransaction {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer customerId;

  public TViewCustomerLogs() {
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
   
    // A missing filter gives no results rather than an error.
    if (this.clientNo == null) return;
    if (this.customerId == null) return;

    // "order by 1 desc" sorts on the log timestamp, so the newest entry comes first.
    String sql = "select clg.customer_log_ts, customer_log_body from t_customer_logs clg"
        + " where clg.client_no = ? and clg.customer_id=?" + " order by 1 desc";

    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet r = null;

    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      ps.setInt(2, this.customerId);
      r = ps.executeQuery();
      while (r.next()) {
        CustomerLog cl = new CustomerLog();
        // The SQL timestamp is converted to a java.util.Date through its millisecond value.
        cl.setCustomerLogTs(new Date(r.getTimestamp(1).getTime()));
        cl.setCustomerLogBody(r.getString(2));
        // The client and customer numbers are not set on the bean; a true return stops reading
        // early.
        if (l.processResult(cl)) return;
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } finally {
      // The result set is closed before its statement; this also runs after an early return or an
      // exception, and close errors are ignored.
      if (r != null) {
        try {
          r.close();
        } catch (SQLException e) {
        }

      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException e) {
        }

      }
    }
  }

  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
  
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return clientNo;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getCustomerId() {
    return customerId;
  }

}
