/*
 * Finds the latest begin timestamp among the pause-time rows of one client and saloon that share a
 * parent pause id. The table name comes from the cache table registered for
 * EmployeeSaloonPauseTime. All three parameters are checked before any SQL is built, and the
 * result is returned as a Date or null. Nothing is stored on the instance, and executeCache
 * returns null, so the value is only available from executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;

public class TReadLatestSerialPauseDate extends TRead {

    private static final long serialVersionUID = 1L;

    // Parameter
    private Integer clientNo;
    /**
     * Bound at position 2, between the client number and the parent pause id.
     */
    private Integer saloonNo;

    // Parameter
    private Integer parentSerialPauseId;

    public TReadLatestSerialPauseDate() {
        setClient(false);
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        // Each missing parameter fails with code 14 before the cache or the connection is touched.
        if (this.getClientNo() == null) {
            throw new TransactException(14, "cannot read null clientNo");
        }
        if (this.getSaloonNo() == null) {
            throw new TransactException(14, "cannot read null saloonNo");
        }
        if (this.getParentSerialPauseId() == null) {
            throw new TransactException(14, "cannot read null parentSerialPauseId");
        }

        CacheTable ct = cache.getCacheTable(EmployeeSaloonPauseTime.class.getName());

        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            // MAX over no matching rows still yields one row whose value is SQL NULL. An empty
            // match therefore returns null rather than raising an error.
            String sql = " SELECT MAX(begin_ts) ";
            sql += " FROM " + ct.getTableName();
            sql += " WHERE client_no = ? AND saloon_no = ? AND parent_pause_id = ? ";

            ps = connection.prepareStatement(sql);
            // These guards always hold after the checks above. The positions are fixed at 1, 2 and
            // 3 to match the three placeholders in order.
            if (clientNo != null)
                ps.setInt(1, clientNo);
            if (saloonNo != null)
                ps.setInt(2, saloonNo);
            if (parentSerialPauseId != null)
                ps.setInt(3, parentSerialPauseId);
            r = ps.executeQuery();
            Date ld = null;
            if (r.next()) {
                // A Timestamp is a java.util.Date, so it is returned as it is. ld stays null only
                // if the cursor yields no row.
                ld = r.getTimestamp(1);
            }
            return ld;
        } catch (SQLException ex) {
            throw new TransactException("read failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("read failed", ex);
        } catch (IllegalArgumentException ex) {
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
     * The saloon number is not part of this text.
     */
    public String toString() {
        return "Read latest serial pause date:" + this.getClientNo() + " " + this.getParentSerialPauseId();
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getParentSerialPauseId() {
        return parentSerialPauseId;
    }

    public void setParentSerialPauseId(Integer parentSerialPauseId) {
        this.parentSerialPauseId = parentSerialPauseId;
    }

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

}
