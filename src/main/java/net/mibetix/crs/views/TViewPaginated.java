/*
 * Reads rows of the table named by the row class given at construction straight from the database
 * and passes one page of them to the listener. The query is the cache table's populate SQL, with
 * the filter's clause appended when a filter is set. Paging is done while reading: every result
 * row is read and counted, and only positions inside [start, start + rows per page) are turned
 * into row objects. executeCache does nothing, and makeVR and matchesFilter are pass-through
 * hooks.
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
import net.taldatec.transaction.FilterDefinition;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

public class TViewPaginated extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  /**
   * Used both as the cache table key and for reflective instantiation, so the class needs a public
   * no-argument constructor.
   */
  protected String rowClassName;

  /**
   * Zero-based index of the first row delivered.
   */
  private Integer paginateStartRow = 0;

  private FilterDefinition filter;

  private Integer paginateRowsPerPage = 500;


  public TViewPaginated(String rowClassName) {
    super();
    this.rowClassName = rowClassName;
  }

  public String getRowClassName() {
    return rowClassName;
  }

  @Override
  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    PreparedStatement ps = null;
    ResultSet r = null;
    try {

      CacheTable cacheTable = cache.getCacheTable(this.rowClassName);

      Class<?> cls = Class.forName(this.getRowClassName());

      String whereSql = "";

      if (filter != null) {
        // The clause is appended with a leading AND, so the populate SQL must already end inside a
        // WHERE clause.
        whereSql += "  AND " + cacheTable.getFilterWhereSql(filter);
      }

      System.err.println("TViewPaginated SQL : " + cacheTable.getPopulateSQL() + whereSql);

      ps = connection.prepareStatement(cacheTable.getPopulateSQL() + whereSql);

      // Parameters are bound in placeholder order: the client number first when the table has a
      // client column, then the filter values.
      int posCnt = 1;

      // Setting the client No.
      if (cacheTable.getClientIdColumn() != null) {
        Integer clientId = this.getSession().getClientNo();
        ps.setInt(posCnt++, clientId);
      }

      if (filter != null) {
        // setFilterWhereParams returns the next free index after binding the filter values.
        posCnt = cacheTable.setFilterWhereParams(ps, posCnt, filter);
      }

      r = ps.executeQuery();

      int cnt = 0;

      int cntFrom = paginateStartRow;

      // Example: start 1000 with 500 per page delivers result rows 1000 to 1499 counted from zero.
      int cntTo = cntFrom + paginateRowsPerPage;

      while (r.next()) {

        // Rows outside the window are only counted and never instantiated.
        if (cnt >= cntFrom && cnt < cntTo) {

          TRow row = (TRow) cls.newInstance();

          // Fills the row's fields from the result set, starting at column 1.
          cacheTable.getResult(row, r, 1);

          // A true result from the listener stops delivery at once.
          if (l.processResult(row)) {
            return;
          }
        }

        cnt++;
      }

    } catch (SQLException ex) {
      throw new TransactException("read failed", ex);
    } catch (SecurityException ex) {
      throw new TransactException("read failed", ex);
    } catch (IllegalArgumentException ex) {
      throw new TransactException("read failed", ex);
    } catch (NoSuchMethodException ex) {
      throw new TransactException("read failed", ex);
    } catch (IllegalAccessException ex) {
      throw new TransactException("read failed", ex);
    } catch (InvocationTargetException ex) {
      throw new TransactException("read failed", ex);
    } catch (IOException ex) {
      throw new TransactException("read failed", ex);
    } catch (ClassNotFoundException ex) {
      throw new TransactException("read failed", ex);
    } catch (InstantiationException ex) {
      throw new TransactException(ex);
    } finally {
      // Closing runs on every exit path; close failures are ignored.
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

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public FilterDefinition getFilter() {
    return filter;
  }

  public void setFilter(FilterDefinition filter) {
    this.filter = filter;
  }

  /**
   * executeSQL here calls neither makeVR, which returns the row unchanged, nor matchesFilter,
   * which accepts every row.
   */
  public TRow makeVR(Cache cache, TRow row) {
    return row;
  }

  public boolean matchesFilter(TRow vr) {
    return true;
  }

  public Integer getPaginateRowsPerPage() {
    return paginateRowsPerPage;
  }

  public void setPaginateRowsPerPage(Integer paginateRowsPerPage) {
    this.paginateRowsPerPage = paginateRowsPerPage;
  }

  public Integer getPaginateStartRow() {
    return paginateStartRow;
  }

  public void setPaginateStartRow(Integer paginateStartRow) {
    this.paginateStartRow = paginateStartRow;
  }



}
