/*
 * Reads the work-day records of employees for one client, either for a single day or for a span of
 * days. Callers set clientNo and either day or both fromDt and toDt through the setters.
 * executeSQL then extends the WorkDayEmployee table's populate SQL with a matching day_ts filter,
 * binds the values and collects every result row. The result is a Vector that may be empty, so no
 * not-found error is raised. executeCache always returns null.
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
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.WorkDayEmployee;

public class TReadEmployeeWorkDayByDay extends TRead {

	private static final long serialVersionUID = 1L;
	/**
	 * day selects one exact day, while fromDt and toDt give an inclusive range of days and are
	 * only used while day is null.
	 */
	private java.util.Date day;
	private java.util.Date fromDt;
	private java.util.Date toDt;
	
	
	private Integer clientNo;

	public TReadEmployeeWorkDayByDay() {
		super();
		setClient(true);
	}

	@Override
	public Serializable executeSQL(Connection incon, Cache cache) throws TransactException {

		// Valid input is a day, or both range ends. When day is set it wins, even if a range is
		// also set.
		if (getDay() == null && (fromDt == null || toDt == null )) {
			throw new TransactException(14, "cannot read null day or timerange");
		}
		if (getClientNo() == null) {
			throw new TransactException(14, "cannot read null clientNo");
		}
		CacheTable ct = cache.getCacheTable(WorkDayEmployee.class.getName());
		PreparedStatement cs = null;
		ResultSet rs = null;
		try {
			String sql = ct.getPopulateSQL();
			if (day != null) {
				// This is an exact equality on day_ts. The half-open range reads up to, but not
				// including, the day after toDt.
				sql += " AND day_ts=? ";
			} else { // day_ts within the given range
				sql += " AND day_ts >= ? AND day_ts < ? ";
			}

			cs = incon.prepareStatement(sql);
			int pos = 1;

			// clientNo is already checked non-null above, so it always fills position 1. The
			// increment outside the if keeps the date parameters at positions 2 and 3.
			if (getClientNo() != null) {
				cs.setInt(pos, getClientNo());
			}
			pos++;

			if (day != null) {
				cs.setDate(pos++, new java.sql.Date(getDay().getTime()));
			} else {
				
				// Example: fromDt day 3 at 14:30 and toDt day 5 at 09:00 become day 3 00:00 and
				// day 6 00:00, so days 3, 4 and 5 are read. The normalised values are kept in
				// local variables; the fields keep the values as set.
				java.util.Date fromDay = DateUtils.stripTime(fromDt);
				java.util.Date toDay = DateUtils.addDays(DateUtils.stripTime(toDt), 1);
				
				cs.setDate(pos++, new java.sql.Date(fromDay.getTime()));
				cs.setDate(pos++, new java.sql.Date(toDay.getTime()));
			} 

			
			rs = cs.executeQuery();
			
			Vector<WorkDayEmployee> records = new Vector<WorkDayEmployee>();
			while (rs.next()) {
				TRow row = new WorkDayEmployee();
				ct.getResult(row, rs, 1);
				records.add((WorkDayEmployee) row);
			} 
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
		// All four parameters are printed, so an unset day or range end shows as null.
		return "Read WorkDayRecords " + getClientNo() + " " + getDay()+ " " + getFromDt() + " " + getToDt();
	}

	public java.util.Date getFromDt() {
		return fromDt;
	}

	public void setFromDt(java.util.Date fromDt) {
		this.fromDt = fromDt;
	}

	public java.util.Date getToDt() {
		return toDt;
	}

	public void setToDt(java.util.Date toDt) {
		this.toDt = toDt;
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
