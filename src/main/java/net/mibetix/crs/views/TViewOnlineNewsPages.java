/*
 * Lists a client's online news pages in one of three states: draft, published or closed.
 * executeSQL extends the cache table's populate query with a state condition and binds the client
 * number. Each row is filled into a bean through the cache table and passed to the listener.
 * matchesFilter applies the same state rules to a single in-memory row.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.OnlineNewsPage;

public class TViewOnlineNewsPages extends TView {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  public static final int DRAFT = 0;
  public static final int PUBLISHED = 1;
  public static final int CLOSED = 2;
  /**
   * Defaults to 0, the draft state. Any value other than PUBLISHED or CLOSED is handled as draft.
   */
  private int state;

  public TViewOnlineNewsPages() {
    super(OnlineNewsPage.class.getName());
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resultListener) throws TransactException {
    if (this.clientNo == null) {
      return;
    }
    CacheTable ct = cache.getCacheTable(OnlineNewsPage.class.getName());
    // The appended text begins with AND, so the populate query must already end in a condition.
    // Its first placeholder receives the client number below.
    String sql = ct.getPopulateSQL();
    switch (this.state) {
    case PUBLISHED:
      sql += " AND coalesce(publish, 0)=1 AND coalesce(closed, 0)=0 ORDER BY sort_no ASC";
      break;
    case CLOSED:
      sql += " AND coalesce(closed, 0)=1 ORDER BY sort_no ASC";
      break;
    // Drafts are neither published nor closed. They get no ORDER BY, so their order is left to the
    // database.
    default:
      sql += " AND coalesce(publish, 0)=0 AND coalesce(closed, 0)=0";
      break;
    }
    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      rs = ps.executeQuery();
      while (rs.next()) {
        OnlineNewsPage p = new OnlineNewsPage();
        try {
          // Maps the row into the bean starting at column 1. A reflection failure is printed and
          // that row is skipped, since the listener call comes after the mapping.
          ct.getResult(p, rs, 1);
          if (resultListener.processResult(p)) {
            // A true return from the listener ends reading, and the finally block still closes the
            // result set and statement.
            return;
          }
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex1) {
          ;
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex1) {
          ;
        }
      }
    }
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener resultListener) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  /**
   * @return the state
   */
  public int getState() {
    return this.state;
  }

  /**
   * @param state
   *          the state to set
   */
  public void setState(int state) {
    this.state = state;
  }

  public boolean matchesFilter(TRow vr) {
    OnlineNewsPage np = (OnlineNewsPage) vr;
    // A closed page counts as closed whether published or not. A page with both publish and closed
    // set passes for CLOSED but fails for PUBLISHED and draft.
    switch (this.state) {
    case PUBLISHED:
      if (Utils.isTrue(np.getPublish()) == false)
        return false;
      if (Utils.isTrue(np.getClosed()) == true)
        return false;
      break;
    case CLOSED:
      if (Utils.isTrue(np.getClosed()) == false)
        return false;
      break;
    default:
      if (Utils.isTrue(np.getClosed()) == true)
        return false;
      if (Utils.isTrue(np.getPublish()) == true)
        return false;
      break;
    }
    return true;
  }

}
