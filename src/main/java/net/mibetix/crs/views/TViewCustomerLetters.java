/*
 * Queries the customer letters table for one client and customer, left-joined to the salon of each
 * letter, and sends each row to the listener as a VRCustomerLetter. Both filter fields must be
 * set, or executeSQL returns without querying. executeCache has an empty body.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;

public class TViewCustomerLetters extends AsyncTransaction {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer customerId;

  public TViewCustomerLetters() {
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
   
    // A missing filter gives no results rather than an error.
    if (this.clientNo == null) return;
    if (this.customerId == null) return;

    // "order by 1 desc" sorts by salon number, highest first, not by send date; the left join
    // keeps letters that have no matching salon.
    String sql = "select sal.saloon_no, sal.saloon_nm, clt.inactivity_timeout_days, clt.letter_sent_ts from t_customer_letters clt"
        + " left join t_saloons sal on clt.client_no=sal.client_no and clt.saloon_no = sal.saloon_no"
        + " where clt.client_no = ? and clt.customer_id=?" + " order by 1 desc";

    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet r = null;

    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      ps.setInt(2, this.customerId);
      r = ps.executeQuery();
      while (r.next()) {
        VRCustomerLetter vr = new VRCustomerLetter();
        vr.setClientNo(clientNo);
        vr.setCustomerId(customerId);

        // getInt returns 0 for SQL NULL, so a letter without a joined salon gets salon number 0;
        // unlike column 3, this column has no wasNull check.
        vr.setSaloonNo(new Integer(r.getInt(1)));
        vr.setSaloonNm(r.getString(2));

        Integer i = null;
        int v = r.getInt(3);
        // wasNull tells a null timeout apart from a stored 0, so the field stays null instead of
        // becoming 0.
        if (!r.wasNull()) i = new Integer(v);
        vr.setInactivityTimeoutDays(i);

        Date d = null;
        Timestamp ts = r.getTimestamp(4);
        // A null timestamp leaves the date null.
        if (ts != null) d = new Date(ts.getTime());
        vr.setLetterSentTs(d);

        // A true return stops reading early; the finally block still closes the result set and the
        // statement.
        if (l.processResult(vr)) return;
      }
    } catch (SQLException ex) {
      // SQL errors are printed and rethrown; errors while closing in the finally block are
      // ignored.
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } finally {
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
