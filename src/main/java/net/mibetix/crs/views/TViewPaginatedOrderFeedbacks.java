/*
 * Reads one page of order feedback rows for a client from the database and passes them to the
 * listener. Optional equality filters on order, saloon and customer are appended to the cache
 * table's populate SQL, followed by ordering on feedback_id and an OFFSET/FETCH page window.
 * Client, page and page size are fixed at construction, and the filter setters must be called
 * before executeSQL. executeCache does nothing.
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
import net.mibetix.crs.beans.OrderFeedback;

public class TViewPaginatedOrderFeedbacks extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  private final Integer clientNo;

  /**
   * Zero-based page number; example: page 2 with 20 rows skips 40 rows and returns up to 20.
   */
  private final int page;

  private final int rows;

  /**
   * A null value in these filter fields leaves the matching clause and parameter out.
   */
  private Integer orderId = null;

  private Integer saloonNo = null;

  private Integer customerId = null;

  public TViewPaginatedOrderFeedbacks(Integer clientNo, int page, int rows) {
    super();
    super.setClient(false);
    this.clientNo = clientNo;
    this.page = page;
    this.rows = rows;
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener listener) throws TransactException {
    CacheTable ct = cache.getCacheTable(OrderFeedback.class.getName());
    PreparedStatement ps = null;
    ResultSet r = null;
    try {
      // clientNo is always bound at index 1, so the populate SQL must hold exactly one
      // placeholder, for the client number, before the appended clauses.
      String sql = ct.getPopulateSQL();
      if (orderId != null) {
        sql += " AND order_id=?";
      }
      if (saloonNo != null) {
        sql += " AND saloon_no=?";
      }
      if (customerId != null) {
        sql += " AND customer_id=?";
      }

      sql += " ORDER BY feedback_id OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
      System.out.println(sql);
      ps = connection.prepareStatement(sql);
      // Binding follows the same order and conditions as the clauses appended above, so the
      // placeholders and values stay aligned.
      int pos = 1;
      ps.setInt(pos++, clientNo);
      if (orderId != null) {
        ps.setInt(pos++, orderId);
      }
      if (saloonNo != null) {
        ps.setInt(pos++, saloonNo);
      }
      if (customerId != null) {
        ps.setInt(pos++, customerId);
      }
      // The offset is page × rows, and rows is also the fetch size.
      ps.setInt(pos++, this.page * this.rows);
      ps.setInt(pos++, this.rows);
      r = ps.executeQuery();
      while (r.next()) {
        OrderFeedback n = new OrderFeedback();
        ct.getResult(n, r, 1);
        // A true result from the listener ends the read early.
        if (listener.processResult(n)) {
          return;
        }
      }
    } catch (IOException e) {
      throw new TransactException("read failed", e);
    } catch (SQLException e) {
      throw new TransactException("read failed", e);
    } catch (SecurityException e) {
      throw new TransactException("read failed", e);
    } catch (IllegalArgumentException e) {
      throw new TransactException("read failed", e);
    } catch (NoSuchMethodException e) {
      throw new TransactException("read failed", e);
    } catch (IllegalAccessException e) {
      throw new TransactException("read failed", e);
    } catch (InvocationTargetException e) {
      throw new TransactException("read failed", e);
    } finally {
      // The result set and statement are closed on every exit path, and close failures are
      // ignored.
      if (r != null) {
        try {
          r.close();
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

  public void executeCache(Cache cache, IAsyncResultListener listener) throws TransactException {
  }

  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

  public Integer getOrderId() {
    return orderId;
  }

  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

  public Integer getSaloonNo() {
    return saloonNo;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getCustomerId() {
    return customerId;
  }
}
