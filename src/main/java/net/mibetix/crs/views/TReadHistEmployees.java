/*
 * Loads every history-employee row of one client straight from the database and returns them as a
 * Vector. The SQL is the populate SQL of the cache table registered for HistEmployee, with the
 * client number bound at position 1. executeCache returns null, so the rows are only available
 * from executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.HistEmployee;

public class TReadHistEmployees extends TRead {

    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    public TReadHistEmployees() {
        setClient(true);
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        // The check comes before the cache lookup, so a missing client number fails with code 14
        // before any statement is prepared.
        if (this.getClientNo() == null) {
            throw new TransactException(14, "cannot read null clientNo");
        }

        CacheTable ct = cache.getCacheTable(HistEmployee.class.getName());

        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            ps = connection.prepareStatement(ct.getPopulateSQL());
            int pos = 1;
            // After the check above this guard always holds, so the client number is always bound
            // at position 1.
            if (this.getClientNo() != null)
                ps.setInt(pos++, this.getClientNo());

            r = ps.executeQuery();
            Vector<HistEmployee> records = new Vector<HistEmployee>();
            // Each row fills a fresh HistEmployee through the cache table, starting at column 1.
            // The reflection exceptions caught below come from that fill.
            while (r.next()) {
                TRow row = new HistEmployee();
                ct.getResult(row, r, 1);
                records.add((HistEmployee) row);
            }
            // A client with no rows gets an empty Vector, not an error.
            return records;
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
        } finally {
            if (r != null)
                try {
                    r.close();
                } catch (SQLException e) {
                    /* ignore */
                }
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    /* ignore */
                }
        }
    }

    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

    /**
     * Shows the client number, which is the only parameter of this read.
     */
    public String toString() {
        return "Read HistEmployee " + this.getClientNo();
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

}
