/*
 * Loads the work-day records of one client for one selected day straight from the database, not
 * from the cache. executeSQL checks both parameters, adds a day condition to the cache table's
 * populate SQL, and maps each result row onto a new WorkDayEmployeeRecord through the table's
 * getResult. The records are returned in a Vector. executeCache returns null, so callers must set
 * day and clientNo and use the SQL path.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;

/**
 * Liefert die Arbeitszeit-Datensaetze der Mitarbeiter eines Mandanten am selektierten Tag
 */
public class TReadWorkDayRecordsByDay extends TRead {

    private static final long serialVersionUID = 1L;

    private java.util.Date day;

    private Integer clientNo;

    public TReadWorkDayRecordsByDay() {
        super.setClient(true);
    }

    @Override
    public Serializable executeSQL(Connection cnn, Cache cache) throws TransactException {
        // Both parameters are mandatory; a missing one raises code 14 before any statement is
        // prepared.
        if (this.getDay() == null) throw new TransactException(14, "cannot read null day");
        if (this.getClientNo() == null) throw new TransactException(14, "cannot read null clientNo");

        CacheTable ct = cache.getCacheTable(WorkDayEmployeeRecord.class.getName());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The client number is bound at position 1 and the day at position 2. The populate SQL
            // is therefore expected to end in a WHERE clause whose only placeholder is the client
            // number.
            ps = cnn.prepareStatement(ct.getPopulateSQL() + " AND day_ts=?");
            int pos = 1;
            if (this.getClientNo() != null) ps.setInt(pos++, this.getClientNo());
            // The day is bound as a java.sql.Date, so it is sent to the driver as an SQL DATE
            // value.
            ps.setDate(pos++, new java.sql.Date(this.getDay().getTime()));

            rs = ps.executeQuery();
            Vector<WorkDayEmployeeRecord> v = new Vector<WorkDayEmployeeRecord>();
            while (rs.next()) {
                TRow r = new WorkDayEmployeeRecord();
                ct.getResult(r, rs, 1); // execute query 1:1 in obj schreiben
                v.add((WorkDayEmployeeRecord) r);
            }
            return v;
        } catch (SQLException ex) {
            // Every failure, including the reflection exceptions that getResult can raise, is
            // wrapped as a TransactException with the same message.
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
            // Close failures are ignored so they cannot replace the result or the original
            // exception.
            if (rs != null) try {
                rs.close();
            } catch (SQLException ex) {
            }
            if (ps != null) try {
                ps.close();
            } catch (SQLException ex) {
            }
        }

    }

    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

    @Override
    public String toString() {
        return "Read WorkDayRecords " + this.getClientNo() + " " + this.getDay();
    }

    public java.util.Date getDay() {
        return day;
    }

    public void setDay(java.util.Date day) {
        this.day = day;
    }

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

}
