/*
 * Builds, for one client, a map from employee id to the latest day on which that employee has a
 * closed work-day record. executeSQL runs a fixed grouped query that joins work days to historical
 * employees and turns each result row into a Hashtable entry. executeCache always returns null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.WorkDayEmployee;

public class TReadEmployeesLatestCloseDay extends TRead {

	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;

	public TReadEmployeesLatestCloseDay() {
		super();
		setClient(true);
	}

	@Override
	public Serializable executeSQL(Connection incon, Cache cache) throws TransactException {

		Hashtable<Integer, Date> latestCloseDays = new Hashtable<Integer, Date>();   
		if (getClientNo() == null) {
			throw new TransactException(14, "cannot read null clientNo");
		}
		
		cache.getCacheTable(WorkDayEmployee.class.getName());
		PreparedStatement cs = null;
		ResultSet rs = null;
		try {
			// Work days link to employees through hist_employee_id within the same client. Only
			// rows whose closed flag is 1 count, and a null flag is treated as 0. MAX(day_ts) per
			// employee_id gives the latest closed day.
			String sql = " SELECT he.employee_id "
				  + " ,MAX(wde.day_ts) " 
				  + " FROM t_work_day_employees wde"
				  + " , t_hist_employees  he "
				  + "\tWHERE wde.client_no = he.client_no"
				  + " AND wde.client_no = ? "
				  + " AND  he.hist_employee_id = wde.hist_employee_id "
				  + " AND coalesce (wde.closed,0) = 1 "
				  + " GROUP BY he.employee_id ";

			cs = incon.prepareStatement(sql);
			int pos = 1;

			if (getClientNo() != null) {
				cs.setInt(pos++, getClientNo());
			}			
			rs = cs.executeQuery();

			// Each employee id appears once because of the GROUP BY, so no entry is overwritten. A
			// client without closed days yields an empty map.
			while (rs.next()) {
				latestCloseDays.put(new Integer(rs.getInt(1)), new Date(rs.getDate(2).getTime()));
			}

			return latestCloseDays;
			
			
		} catch (SQLException ex) {
			throw new TransactException("read failed", ex);
		} catch (SecurityException ex) {
			throw new TransactException("read failed", ex);
		} catch (IllegalArgumentException ex) {
			throw new TransactException("read failed", ex);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ign) {
				}
			}
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException ign) {
				}
			}
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	@Override
	public String toString() {
		return "Read employees latest closed day:" + getClientNo() ;
	}


	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

}
