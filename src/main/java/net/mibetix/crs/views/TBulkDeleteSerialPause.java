/*
 * Deletes the pause times of a pause series from a given date on. executeSQL selects the pauses of
 * one client and saloon whose parent pause id matches and whose begin_ts is on or after
 * deleteFrom. It queues a TDelete keyed by each row's four key columns, then runs the inherited
 * executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;

public class TBulkDeleteSerialPause extends TBulk {

	private static final long serialVersionUID = 1L;
	private Integer clientNo;
	private Integer saloonNo;
	private Integer parentPauseId;
	private Date deleteFrom;
	
	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache trxCache) throws TransactException {
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			// If any of the four inputs is null, the method returns null without querying or
			// running the bulk.
			if (this.clientNo == null) {
				return null;
			}
			if (this.saloonNo == null) {
				return null;
			}
			if (this.parentPauseId == null) {
				return null;
			}
			if (this.deleteFrom == null) {
				return null;
			}
			
			ps = connection.prepareStatement("SELECT client_no,saloon_no,employee_id, pause_id FROM t_employee_saloon_pause_times WHERE client_no= ? AND saloon_no = ? AND parent_pause_id= ? AND begin_ts >= ?");
			
			ps.setInt(1, this.clientNo);
			ps.setInt(2, this.saloonNo);
			ps.setInt(3, this.parentPauseId);
			ps.setDate(4, new java.sql.Date(this.deleteFrom.getTime()));
			
			resultSet = ps.executeQuery();

			while (resultSet.next()) {
				// Each key comes from the row's client number, saloon number, employee id and
				// pause id. The query has no employee filter, so it deletes matching pauses for
				// every employee in the series.
				TDelete td = new TDelete();
				EmployeeSaloonPauseTime esap = new EmployeeSaloonPauseTime();
				esap.setClientNo(new Integer(resultSet.getInt(1)));
				esap.setSaloonNo(new Integer(resultSet.getInt(2)));
				esap.setEmployeeId(new Integer(resultSet.getInt(3)));
				esap.setPauseId(new Integer(resultSet.getInt(4)));
				
				td.setKey(esap);
				this.addTransaction(td);
			}
			
		} catch (SQLException ex) {
			// A SQL error is rethrown with code 8 and the bulk is not executed. The result set and
			// statement are closed in finally in both cases.
			throw new TransactException(8, ex);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
		return super.executeSQL(connection, trxCache);
	
	}

	public Integer getParentPauseId() {
		return parentPauseId;
	}

	public void setParentPauseId(Integer parentPauseId) {
		this.parentPauseId = parentPauseId;
	}

	public Date getDeleteFrom() {
		return deleteFrom;
	}

	public void setDeleteFrom(Date deleteFrom) {
		this.deleteFrom = deleteFrom;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}
}
