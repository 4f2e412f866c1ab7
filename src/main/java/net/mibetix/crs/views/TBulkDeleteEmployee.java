/*
 * Deletes one employee along with the rows in the transaction cache that belong to it. executeSQL
 * first refuses the delete if any cached order position has the same client number and employee
 * id. It then scans eight cached row types and queues a TDelete for each matching row, adds a
 * delete for one photo key built from the employee, and adds the employee's own delete last before
 * calling the inherited executeSQL. executeDelete is a separate entry point: it runs a
 * caller-supplied SQL statement and queues only the employee delete.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;

public class TBulkDeleteEmployee extends TBulk {

	private static final long serialVersionUID = 1L;
	/**
	 * Employee whose client number and employee id select every row this bulk deletes. It must be
	 * set before executeSQL or executeDelete runs, because both dereference it without a null
	 * check.
	 */
	private Employee key;
	private boolean admin;

	/**
	 * Runs sqlString with its single placeholder bound to the key's client number, then queues the
	 * employee delete and runs the bulk. Unlike executeSQL, it queues no dependent rows and checks
	 * for no orders, so the statement itself is the only cleanup. An SQLException from preparing
	 * or running the statement is rethrown as a TransactException, and then nothing is queued.
	 */
	public Serializable executeDelete(Connection connection, Cache trxCache, String sqlString) throws TransactException {

		{
			PreparedStatement statement = null;
			try {
				System.err.println(sqlString);
				statement = connection.prepareStatement(sqlString);
				int pos = 1;
				statement.setInt(pos++, this.key.getClientNo());
				statement.executeUpdate();
			} catch (SQLException ex) {
				throw new TransactException("merge failed", ex);
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		// The employee delete is queued only after the statement has succeeded.
		TDelete del = new TDelete();
		del.setKey(this.key);
		this.addTransaction(del);
		return super.executeSQL(connection, trxCache);
	}

	/**
	 * The steps run in order: check, queue, delegate. Because the order check comes first, a
	 * refusal throws before this call adds any TDelete.
	 */
	@Override
	public Serializable executeSQL(final Connection connection, final Cache trxCache) throws TransactException {
		Date now = new Date();
		Set<Integer> empIdSet = new HashSet<Integer>();

		// Only order positions already in the transaction cache are checked. Any cached position
		// with the same client number and employee id aborts the whole delete with error code 18.
		LinkedHashMap<String, TRow> orderPositions = trxCache.getRows(OrderPosition.class.getName());
		for (Iterator<String> tRowIt = orderPositions.keySet().iterator(); tRowIt.hasNext();) {
			String id = tRowIt.next();
			// The cast assumes that every row stored under OrderPosition's class name is an
			// OrderPosition; each scan below makes the same assumption for its own type.
			OrderPosition orderPosition = (OrderPosition) orderPositions.get(id);
			if (Utils.equals(orderPosition.getClientNo(), this.key.getClientNo()) && Utils.equals(orderPosition.getEmployeeId(), this.key.getEmployeeId())) {
				throw new TransactException(18, "employee_has_orders");
			}
		}
		{
			// Each block below follows one pattern for its row type: scan the cached rows, match
			// on client number and employee id, and queue a TDelete whose key is a clone of the
			// matching row.
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeItem.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeItem employeeItem = (EmployeeItem) tRows.get(id);
				if (Utils.equals(employeeItem.getClientNo(), this.key.getClientNo()) && Utils.equals(employeeItem.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						// The key is a clone, not the cached row itself. If cloning fails, the
						// stack trace is printed, this row gets no delete, and the scan continues
						// with the next row.
						tdel.setKey((EmployeeItem) employeeItem.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeOutOfServiceTime.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeOutOfServiceTime outOfServiceTime = (EmployeeOutOfServiceTime) tRows.get(id);
				if (Utils.equals(outOfServiceTime.getClientNo(), this.key.getClientNo()) && Utils.equals(outOfServiceTime.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeOutOfServiceTime) outOfServiceTime.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(SaloonCalendar.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				SaloonCalendar saloonCalendar = (SaloonCalendar) tRows.get(id);
				if (Utils.equals(saloonCalendar.getClientNo(), this.key.getClientNo()) && Utils.equals(saloonCalendar.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((SaloonCalendar) saloonCalendar.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(SaloonEmployee.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				SaloonEmployee saloonEmployee = (SaloonEmployee) tRows.get(id);
				if (Utils.equals(saloonEmployee.getClientNo(), this.key.getClientNo()) && Utils.equals(saloonEmployee.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((SaloonEmployee) saloonEmployee.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeSaloonPauseTime.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeSaloonPauseTime empSaloonPauseTime = (EmployeeSaloonPauseTime) tRows.get(id);
				if (Utils.equals(empSaloonPauseTime.getClientNo(), this.key.getClientNo()) && Utils.equals(empSaloonPauseTime.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeSaloonPauseTime) empSaloonPauseTime.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeSaloonServiceTime.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeSaloonServiceTime empSaloonServiceTime = (EmployeeSaloonServiceTime) tRows.get(id);
				if (Utils.equals(empSaloonServiceTime.getClientNo(), this.key.getClientNo())
						&& Utils.equals(empSaloonServiceTime.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeSaloonServiceTime) empSaloonServiceTime.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{

			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeSaloonRule.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeSaloonRule employeeSaloonRule = (EmployeeSaloonRule) tRows.get(id);
				if (Utils.equals(employeeSaloonRule.getClientNo(), this.key.getClientNo()) && Utils.equals(employeeSaloonRule.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeSaloonRule) employeeSaloonRule.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeSaloonNote.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeSaloonNote employeeSaloonNote = (EmployeeSaloonNote) tRows.get(id);
				if (Utils.equals(employeeSaloonNote.getClientNo(), this.key.getClientNo()) && Utils.equals(employeeSaloonNote.getEmployeeId(), this.key.getEmployeeId())) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeSaloonNote) employeeSaloonNote.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		{
			// The photo TBulkStoreEmployee writes is not cached, so it is queued by its key.
			EmployeePhoto photo = new EmployeePhoto();
			// This key sets only client number, employee id, photo quality and photo use, so the
			// delete targets the low-resolution web-app variant of the photo.
			photo.setClientNo(this.key.getClientNo());
			photo.setEmployeeId(this.key.getEmployeeId());
			photo.setPhotoQuality(EmployeePhoto.PHOTO_QUALITY_LOW_RES);
			photo.setPhotoUse(EmployeePhoto.PHOTO_USE_WEBAPP);
			TDelete tdel = new TDelete();
			tdel.setKey(photo);
			this.addTransaction(tdel);
		}
		// The employee's own delete is added after every dependent delete and the photo delete
		// from this call.
		TDelete del = new TDelete();
		del.setKey(this.key);
		this.addTransaction(del);
		return super.executeSQL(connection, trxCache);
	}

	public Employee getKey() {
		return this.key;
	}

	public void setKey(Employee key) {
		this.key = key;
	}

	public boolean isAdmin() {
		return this.admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
}
