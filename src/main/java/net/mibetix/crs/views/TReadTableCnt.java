/*
 * Counts the rows of the table that the cache maps to a row class name. The count is limited to
 * the session's client when the table has a client id column, and further by an optional filter.
 * SQL text and bound parameters follow the same order: the client clause first, then the filter.
 * The count is stored in rowCnt, so executeCache returns the last result, and 0 before any SQL
 * run.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.FilterDefinition;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TReadTableCnt extends Transaction {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed by the constructor and used as the cache-table key.
     */
    protected String rowClassName;

    private FilterDefinition filter;

    /**
     * Holds the result for executeCache; starts at 0.
     */
    Integer rowCnt = 0;

    public TReadTableCnt(String rowClassName) {
        this.rowClassName = rowClassName;
    }

    public String getRowClassName() {
        return this.rowClassName;
    }

    public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
        // Reset before the query, so a run that throws leaves executeCache returning 0 rather than
        // an earlier count.
        rowCnt = new Integer(0);

        PreparedStatement ps = null;
        ResultSet r = null;

        try {
            CacheTable cacheTable = cache.getCacheTable(this.rowClassName);

            String sql = "SELECT count(*) FROM " + cacheTable.getTableName();
            if (cacheTable.getClientIdColumn() != null) {
                sql += " WHERE " + cacheTable.getClientIdColumn().getColumnName() + " = ? ";
            }

            if (this.filter != null) {
                // The connector depends on whether the client clause already opened the WHERE.
                // With both present the SQL reads "SELECT count(*) FROM t WHERE client_col = ?
                // AND <filter>".
                sql += (cacheTable.getClientIdColumn() != null ? "  AND " : " WHERE ")
                        + cacheTable.getFilterWhereSql(this.filter);
            }
            System.err.println("TReadTableCnt SQL : " + sql);

            ps = con.prepareStatement(sql);

            int posCnt = 1;
            if (cacheTable.getClientIdColumn() != null) {
                // The session's client number is unboxed, so it must be non-null whenever the
                // table has a client column.
                Integer clientId = this.getSession().getClientNo();
                ps.setInt(posCnt++, clientId);
            }

            if (this.filter != null) {
                // Filter parameters start right after the client parameter. The return value is
                // the next free position.
                posCnt = cacheTable.setFilterWhereParams(ps, posCnt, this.filter);
            }

            r = ps.executeQuery();

            // count(*) always yields one row; the guard only leaves rowCnt at 0 if none arrives.
            if (r.next()) {
                rowCnt = new Integer(r.getInt(1));
            }
        } catch (SQLException ex) {
            throw new TransactException("read failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("read failed", ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException("read failed", ex);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (SQLException e) {
                    // ignore
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    // ignore
                }
            }
        }
        return this.rowCnt;
    }

    public Serializable executeCache(Cache cache) throws TransactException {
        return rowCnt;
    }

    /**
     * @return the filter
     */
    public FilterDefinition getFilter() {
        return filter;
    }

    /**
     * @param filter
     *            the filter to set
     */
    public void setFilter(FilterDefinition filter) {
        this.filter = filter;
    }

}
