/*
 * Marks an employee's work days within a date range as reported for one client, recording the
 * current time and the session user's name. executeSQL rejects a missing employee, client or
 * either date with code 14 before touching the database. It then issues one UPDATE that reaches
 * the employee through the history table, since work days refer to a history record id and the
 * employee id lives only on that record.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TransactException;

public class TBulkWorkRecordEmployessReported extends TBulk {

    private static final long serialVersionUID = 1L;

    private Integer employeeId;
    private Integer clientNo;
    private Date dFrom;
    private Date dTo;

    public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {

        if (this.employeeId == null)
            throw new TransactException(14, "No employeeId");

        if (this.clientNo == null)
            throw new TransactException(14, "No clientNo");

        if (this.dFrom == null)
            throw new TransactException(14, "No from date");

        if (this.dTo == null)
            throw new TransactException(14, "No to date");

        this.reportedWorkDays(conn);

        return null;
    }

    /**
     * The placeholders are filled in the order the SQL text is built: user name, client, employee,
     * then the from and to dates. Both bounds are inclusive. Because executeSQL has already
     * checked both dates, both range clauses are always added here.
     */
    private void reportedWorkDays(Connection connection) throws TransactException {

        String sql = "UPDATE wde ";
        sql += " SET reported = 1 , reported_ts = CURRENT_TIMESTAMP, reported_by = ?";
        sql += " FROM t_work_day_employees wde ";
        sql += " , t_hist_employees he ";

        sql += " where wde.client_no = he.client_no ";
        sql += "     AND wde.hist_employee_id = he.hist_employee_id ";  
        sql += "  AND wde.client_no = ? ";
        sql += "  AND he.employee_id = ? ";

        if (this.dFrom != null) {
            sql += " AND wde.day_ts >= ? ";
        }
        if (this.dTo != null) {
            sql += " AND wde.day_ts <= ? ";
        }

        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setString(1, this.getSessionUserName());
            ps.setInt(2, this.clientNo);
            ps.setInt(3, this.employeeId);

            // Position of the next parameter. It moves forward only when the from date is bound,
            // which keeps the to date aligned with whichever clauses were appended.
            int index = 4;

            if (this.dFrom != null) {
                ps.setDate(index, new java.sql.Date(this.dFrom.getTime()));
                index++;
            }

            if (this.dTo != null) {
                ps.setDate(index, new java.sql.Date(this.dTo.getTime()));
            }

            ps.executeUpdate();

        } catch (SQLException ex) {
            // Database errors surface as code 8 carrying the original exception, so the caller
            // learns that the update failed.
            throw new TransactException(8, ex);
        } finally {
            try {
                ps.close();
            } catch (Exception ex) {
            };
        }
    }

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public Date getdFrom() {
        return dFrom;
    }

    public void setdFrom(Date dFrom) {
        this.dFrom = dFrom;
    }

    public Date getdTo() {
        return dTo;
    }

    public void setdTo(Date dTo) {
        this.dTo = dTo;
    }
}
