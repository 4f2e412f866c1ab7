/*
 * Fetches the absent orders of one client whose online_preauth is 1 from t_absent_orders and
 * passes each to the listener. The select list and the row mapping both come from the AbsentOrder
 * cache table, so the columns line up with what getResult reads. A null client number yields no
 * rows and no query. executeCache does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.AbsentOrder;

/**
 * The Class TViewPaymentAbsentOrder.
 */
public class TViewPaymentAbsentOrder extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  /** The client no. */
  private final Integer clientNo;

  /**
   * Instantiates a new t view payment absent order.
   *
   * @param clientNo the client no
   */
  public TViewPaymentAbsentOrder(final Integer clientNo) {
    super();
    super.setClient(false);
    this.clientNo = clientNo;
  }

  @Override
  public void executeSQL(final Connection connection, final Cache cache, final IAsyncResultListener l) throws TransactException {
    // Without a client number no query is run and the listener gets nothing.
    if (this.clientNo == null) {
      return;
    }
    CacheTable cacheTable = cache.getCacheTable(AbsentOrder.class.getName());
    String sql = "select ";
    // The column list must match the column order that getResult reads from index 1.
    sql += cacheTable.getColumnList(null);
    // coalesce counts a null online_preauth as 0, so those rows are excluded.
    sql += " from t_absent_orders where coalesce(online_preauth,0)=1 and client_no=?";
    System.out.println(sql);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, clientNo);
      rs = ps.executeQuery();
      while (rs.next()) {
        AbsentOrder absentOrder = new AbsentOrder();
        cacheTable.getResult(absentOrder, rs, 1);
        // A true result from the listener stops reading further rows.
        if (l.processResult(absentOrder)) {
          return;
        }
      }
    } catch (final SQLException ex) {
      // SQL failures also print their trace before being wrapped; the other exceptions are only
      // wrapped.
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } catch (SecurityException ex) {
      throw new TransactException(ex);
    } catch (IllegalArgumentException ex) {
      throw new TransactException(ex);
    } catch (NoSuchMethodException ex) {
      throw new TransactException(ex);
    } catch (IllegalAccessException ex) {
      throw new TransactException(ex);
    } catch (InvocationTargetException ex) {
      throw new TransactException(ex);
    } finally {
      // The result set and statement are closed on every exit path, and close failures are
      // ignored.
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex2) {
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex2) {
        }
      }
    }
  }

  @Override
  public void executeCache(final Cache cache, final IAsyncResultListener l) throws TransactException {}

}
