/*
 * Lists, from cached rows, the employees who are not yet on a given saloon's calendar, each
 * wrapped as a VRSaloonCalendar carrying a new SaloonCalendar for that client and saloon.
 * executeCache collects the employee ids already on the saloon's calendar, builds a row for every
 * other employee that passes matchesFilter and is valid for the constructor's date, and hands the
 * rows to the listener in locale collation order of their sort keys. clientNo and saloonNo must
 * both be set, or matchesFilter rejects every row; executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;

public class TViewNotSaloonCalendars extends TView {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer saloonNo;

	private final Date date;

	public TViewNotSaloonCalendars(Date dateInInterval) {
		super(VRSaloonCalendar.class.getName());
		setClient(true);
		date = dateInInterval;
	}

	/**
	 * Orders keys by the default locale's Collator, whose compare casts both arguments to String.
	 * Keys that collate as equal make the TreeMap keep only the later row.
	 */
	public static final Comparator LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR = new Comparator() {
		private Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return collator.compare(o1, o2);
		}
	};

	public void executeCache(Cache cache, IAsyncResultListener pl)
			throws TransactException {

		try {

			HashSet<Integer> ids = getValidEmployeeIds(cache, this.date);

			TreeMap<String, VRSaloonCalendar> results = new TreeMap<String, VRSaloonCalendar>(
					LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR);
			LinkedHashMap<String, TRow> rows = cache
					.getRows(SaloonCalendar.class.getName());
			Vector<Integer> employeeIds = new Vector<Integer>();
			TRow row;

			Iterator<String> iter = rows.keySet().iterator();
			while (iter.hasNext()) {

				row = rows.get(iter.next());
				SaloonCalendar saloonMember = (SaloonCalendar) row;

				// Calendar rows are matched here by saloon number alone, whatever their client
				// number.
				if (Utils.equals(saloonMember.getSaloonNo(), saloonNo)) {
					employeeIds.add(saloonMember.getEmployeeId());
				}
			}

			rows = cache.getRows(Employee.class.getName());
			Iterator<String> iter1 = rows.keySet().iterator();
			while (iter1.hasNext()) {

				row = rows.get(iter1.next());

				Employee employee = (Employee) row;

				if (!employeeIds.contains(employee.getEmployeeId())) {
					TRow vr = null;
					try {
						// The view row is built from a clone of the cached employee; if cloning
						// fails the error is printed and that employee is skipped.
						vr = makeVR(cache, (TRow) row.clone());
						if (matchesFilter(vr)) {
							VRSaloonCalendar vr2 = (VRSaloonCalendar) vr;
							if (ids.contains(((VRSaloonCalendar) vr)
									.getEmployee().getEmployeeId()))
								results.put(vr2.getSortKey(), vr2);
						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

				}
			}

			Iterator<String> iter2 = results.keySet().iterator();
			VRSaloonCalendar vr;
			while (iter2.hasNext()) {
				vr = results.get(iter2.next());
				boolean stop = pl.processResult(vr);
				if (stop) {
					break;
				}
			}
		} catch (IOException ex) {
			throw new TransactException("io", ex);
		}
	}

	/**
	 * Returns every employee with no SaloonEmployee rows, plus each employee with at least one row
	 * that begins on or after date, has no end, or ends on or after date. For date June 10, a row
	 * from June 1 to June 5 does not qualify, while June 1 with no end, or any row beginning June
	 * 10 or later, does.
	 */
	private HashSet<Integer> getValidEmployeeIds(Cache cache, Date date)
			throws TransactException {
		HashSet<Integer> existEmployeeIds = new HashSet<Integer>();
		LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class
				.getName());
		Iterator<String> iter = rows.keySet().iterator();
		while (iter.hasNext()) {
			TRow row = rows.get(iter.next());
			Employee e = (Employee) row;
			existEmployeeIds.add(e.getEmployeeId());
		}

		HashSet<Integer> validEmployeeIds = new HashSet<Integer>();
		rows = cache.getRows(SaloonEmployee.class.getName());
		Iterator<String> iter1 = rows.keySet().iterator();
		while (iter1.hasNext()) {
			TRow row = rows.get(iter1.next());
			SaloonEmployee se = (SaloonEmployee) row;
			// An employee seen here loses the automatic pass and must qualify through one of its
			// rows.
			existEmployeeIds.remove(se.getEmployeeId());
			if (se.getBeginDate().getTime() >= date.getTime()) {
				if (!validEmployeeIds.contains(se.getEmployeeId())) {
					validEmployeeIds.add(se.getEmployeeId());
				}
				continue;
			}
			if (se.getEndDate() == null) {
				if (!validEmployeeIds.contains(se.getEmployeeId())) {
					validEmployeeIds.add(se.getEmployeeId());
				}
				continue;
			}
			if (se.getEndDate().getTime() >= date.getTime()) {
				if (!validEmployeeIds.contains(se.getEmployeeId())) {
					validEmployeeIds.add(se.getEmployeeId());
				}
			}
		}

		validEmployeeIds.addAll(existEmployeeIds);

		return validEmployeeIds;
	}

	public boolean matchesFilter(TRow vr) {
		// makeVR fills the saloon and client numbers from these same fields, so for rows it built
		// the comparisons below compare each field with itself.
		if (saloonNo == null) {
			return false;
		}
		if (clientNo == null) {
			return false;
		}

		VRSaloonCalendar saloonCalendar = (VRSaloonCalendar) vr;
		if (!Utils.equals(saloonCalendar.getSaloonCalendar().getSaloonNo(),
				saloonNo)) {
			return false;
		}
		if (!Utils.equals(saloonCalendar.getSaloonCalendar().getClientNo(),
				clientNo)) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the calendar entry in memory only; makeVR does not read or change the cache.
	 */
	public TRow makeVR(Cache cache, TRow row) {
		Employee employee = (Employee) row;
		SaloonCalendar saloonCalendar = new SaloonCalendar();
		saloonCalendar.setClientNo(clientNo);
		saloonCalendar.setSaloonNo(saloonNo);
		saloonCalendar.setEmployeeId(employee.getEmployeeId());
		VRSaloonCalendar vr = new VRSaloonCalendar(saloonCalendar);
		vr.setEmployee(employee);
		return vr;
	}

	public void executeSQL(Connection pconn, Cache cache, IAsyncResultListener pl)
			throws TransactException {
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}
}
