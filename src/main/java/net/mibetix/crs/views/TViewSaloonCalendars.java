/*
 * Delivers the saloon calendar entries of one client and saloon, ordered by sort key, each paired
 * with its cached employee, and drops entries whose employee is no longer assigned on the given
 * date. executeCache first computes the valid employee IDs from the Employee and SaloonEmployee
 * caches. It then runs each cached calendar row through makeVR and matchesFilter and collects the
 * survivors in a collator-ordered map. clientNo and saloonNo must be set before executeCache,
 * otherwise nothing is delivered; executeSQL does nothing.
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

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;

public class TViewSaloonCalendars extends TView {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;

	private Integer saloonNo;

	/**
	 * Reference date that decides which employee assignments still count.
	 */
	private final Date date;

	public TViewSaloonCalendars(Date pDate) {
		super(SaloonCalendar.class.getName());
		this.setClient(true);
		this.date = pDate;
	}

	/**
	 * Orders sort keys with the default locale's Collator; in executeCache, keys the collator
	 * treats as equal share one map entry, so the later entry replaces the earlier one.
	 */
	public static final Comparator LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR = new Comparator() {

		private Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return collator.compare(o1, o2);
		}
	};

	@Override
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		try {
			HashSet<Integer> ids = getValidEmployeeIds(cache, this.date);
			TreeMap<String, VRSaloonCalendar> results = new TreeMap<String, VRSaloonCalendar>(LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR);
			VRSaloonCalendar vr2;
			TRow row, vr;
			LinkedHashMap<String, TRow> rows = cache.getRows(SaloonCalendar.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				row = rows.get(i.next());
				try {
					vr = makeVR(cache, (TRow) row.clone());
					if (this.matchesFilter(vr)) {
						vr2 = (VRSaloonCalendar) vr;
						if (ids.contains(vr2.getEmployee().getEmployeeId())) {
							results.put(vr2.getSortKey(), (VRSaloonCalendar) vr);
						}
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

			i = results.keySet().iterator();
			while (i.hasNext()) {
				vr2 = results.get(i.next());
				if (l.processResult(vr2)) {
					break;
				}
			}
		} catch (IOException ex) {
			throw new TransactException("io", ex);
		}
	}

	/**
	 * Returns the employee IDs that have no SaloonEmployee row at all, or that have at least one
	 * assignment which begins on or after the date, has no end date, or ends on or after the date.
	 * Example with the date at day 10: an employee whose only assignment runs from day 1 to day 5
	 * is excluded, while one assigned from day 12, or from day 1 without an end, is kept. IDs are
	 * compared without clientNo.
	 */
	private HashSet<Integer> getValidEmployeeIds(Cache cache, Date date) throws TransactException {

		HashSet<Integer> existEmployeeIds = new HashSet<Integer>();
		LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
		Iterator<String> i2 = rows.keySet().iterator();
		TRow row;
		while (i2.hasNext()) {
			row = rows.get(i2.next());
			Employee e = (Employee) row;
			existEmployeeIds.add(e.getEmployeeId());
		}

		HashSet<Integer> validEmployeeIds = new HashSet<Integer>();
		rows = cache.getRows(SaloonEmployee.class.getName());
		Iterator<String> i = rows.keySet().iterator();
		while (i.hasNext()) {
			row = rows.get(i.next());
			SaloonEmployee se = (SaloonEmployee) row;

			// Removing every assigned ID leaves only employees with no assignment, and these are
			// added back as valid at the end.
			existEmployeeIds.remove(se.getEmployeeId());

			if (se.getBeginDate().getTime() >= date.getTime()) {
				if (!validEmployeeIds.contains(se.getEmployeeId())) {
					validEmployeeIds.add(se.getEmployeeId());
				}
			} else {
				if (se.getEndDate() == null) {
					if (!validEmployeeIds.contains(se.getEmployeeId())) {
						validEmployeeIds.add(se.getEmployeeId());
					}
				} else if (se.getEndDate().getTime() >= date.getTime()) {
					if (!validEmployeeIds.contains(se.getEmployeeId())) {
						validEmployeeIds.add(se.getEmployeeId());
					}
				}
			}
		}

		validEmployeeIds.addAll(existEmployeeIds);

		return validEmployeeIds;
	}

	@Override
	public boolean matchesFilter(TRow vr) {

		if (this.saloonNo == null) {
			return false;
		}

		if (this.clientNo == null) {
			return false;
		}

		VRSaloonCalendar saloonCalendar = (VRSaloonCalendar) vr;

		if (!Utils.equals(saloonCalendar.getSaloonCalendar().getSaloonNo(), this.saloonNo)) {
			return false;
		}

		if (!Utils.equals(saloonCalendar.getSaloonCalendar().getClientNo(), this.clientNo)) {
			return false;
		}
		return true;
	}

	@Override
	public TRow makeVR(Cache cache, TRow row) {
		VRSaloonCalendar vr = new VRSaloonCalendar((SaloonCalendar) row);
		Employee employee = new Employee();
		employee.setClientNo(vr.getSaloonCalendar().getClientNo());
		employee.setEmployeeId(vr.getSaloonCalendar().getEmployeeId());
		try {
			vr.setEmployee((Employee) cache.getRow(Employee.class.getName(), employee.getKey()).clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (TransactException e) {
			e.printStackTrace();
		}
		return vr;
	}

	@Override
	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resultListener) throws TransactException {

	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return this.saloonNo;
	}
}
