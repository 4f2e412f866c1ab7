/*
 * Looks up the history-employee id that an employee had on one calendar day for a client, by
 * joining the history table with the work-day rows that point at it. Callers set clientNo,
 * employeeId and day before executeSQL runs. The id found is kept in a field, so executeCache
 * returns it later without a query.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

public class TReadHistEmployeeIdByEmployeeId  extends TRead {

    private static final long serialVersionUID = 1L;

    // Result
    private Integer histEmployeeId;

    // Params
    private Integer employeeId;
    
    // Params
    private Date day;

    /**
     * Bound as the first query parameter and unboxed to int, so it must be set before executeSQL.
     */
    private Integer clientNo;


    public TReadHistEmployeeIdByEmployeeId() {
        setClient(false);
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        String sql = "";
        sql += "SELECT ";
        sql += "\t\the.hist_employee_id ";
		sql += " FROM \tt_hist_employees he ";
		sql += " join \tt_work_day_employees  wde ";
		sql += " on \the.client_no = wde.client_no ";
		sql += "\tAND he.hist_employee_id = wde.hist_employee_id ";
		sql += "WHERE \the.client_no = ? ";
		sql += "\tAND\the.employee_id = ? ";
		// The cast drops the time part of day_ts, so a work-day row at any time on that date
		// matches. GROUP BY folds several work-day rows for the same history id into one result
		// row.
		sql += "\tAND cast(wde.day_ts as Date) = ? ";
		sql += "GROUP BY he.hist_employee_id ";
		
        PreparedStatement ps = null;
        ResultSet r = null;

        try {
            ps = connection.prepareStatement(sql);
            int pos = 1;
            // A null clientNo or employeeId fails when unboxed, and a null day fails on getTime().
            // The NullPointerException that results is not among the exceptions caught below.
            ps.setInt(pos++, clientNo);
            ps.setInt(pos++, employeeId);
            ps.setDate(pos++, new java.sql.Date(day.getTime()));

            r = ps.executeQuery();

            // Only the first row is used. If the employee had more than one history id on that
            // day, the query has no ORDER BY, so which one comes first is not fixed.
            if (r.next()) {
                histEmployeeId = r.getInt(1);
               return histEmployeeId;
            } else {
                // No match is reported as code 11 rather than as a null result.
                throw new TransactException(11, "not found");
            }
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

    /**
     * Returns null until executeSQL has succeeded on this instance.
     */
    public Serializable executeCache(Cache cache) {
        return histEmployeeId;
    }

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}
	
	
	


}
