/*
 * Covers time tracking from start to end. A saloon work day is inserted, an employee's records for
 * it are stored in one bulk transaction, and a report view sums the hours. Bulk transactions then
 * mark a range reported or closed. After a close, the tests show that storing on the closed day or
 * on an earlier day is refused. Results are checked through the report bean and by direct sql
 * queries on the tables.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.WorkDay;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.beans.WorkShift;
import net.taldatec.transaction.TransactException;

/**
 * Time tracking: work days of an employee stored through TBulkStoreWorkDayEmployee (the employee
 * app's job), then reported, closed and listed.
 */
class TimeTrackingTransactionsTest extends CrsClientFixture {

	/** Stores the employee's records of day, each {type, from hour, to hour}, in saloon 1. */
	static void store(int employeeId, Date day, int[]... records) throws Exception {
		// All records go into the transaction's list of new records and are sent in a single
		// executeNotifying call.
		TBulkStoreWorkDayEmployee t = new TBulkStoreWorkDayEmployee();
		t.setClientNo(1);
		t.setEmployeeId(employeeId);
		t.setDay(day);
		for (int[] r : records) {
			WorkDayEmployeeRecord record = new WorkDayEmployeeRecord();
			record.setClientNo(1);
			record.setSaloonNo(1);
			record.setDayTs(day);
			record.setRecordType(r[0]);
			// from and to are hours of the day, turned into timestamps by the fixture's at.
			record.setFromTs(at(day, r[1]));
			record.setToTs(at(day, r[2]));
			t.getNewWorkDayEmployeeRecords().add(record);
		}
		executeNotifying(t);
	}

	static void workDay(Date day) throws Exception {
		WorkDay wd = new WorkDay();
		wd.setClientNo(1);
		wd.setSaloonNo(1);
		wd.setDayTs(day);
		insert(wd);
	}

	@Test
	void workDaysAreStoredReportedClosedAndListed() throws Exception {
		Date first = day(-30);
		Date second = day(-29);
		workDay(first);
		workDay(second);
		// First day: work from 8 to 17 with a type 1 record from 12 to 13. Second day: work from 9
		// to 15.
		store(1, first, new int[] { 0, 8, 17 }, new int[] { 1, 12, 13 });
		store(1, second, new int[] { 0, 9, 15 });

		TViewWorkDayEmployeeRecords view = new TViewWorkDayEmployeeRecords();
		view.setClientNo(1);
		view.setEmployeeId(1);
		view.setdFrom(first);
		view.setdTo(second);
		VREmployeeWorkReport report = (VREmployeeWorkReport) list(view).get(0);
		// The historical name joins the employee number and name.
		assertEquals("1 Anna", report.getHistEmployeeName());
		assertEquals(2, report.getWorkDays().size());
		// The pause is taken off the work it lies in: 9 h - 1 h, then 6 h.
		assertEquals(8.0, report.getWorkDays().get(0).getTotalTime());
		// The total is 8 h plus 6 h.
		assertEquals(14.0, report.getTotalTime());

		TBulkWorkRecordEmployessReported reported = new TBulkWorkRecordEmployessReported();
		reported.setClientNo(1);
		reported.setEmployeeId(1);
		reported.setdFrom(first);
		reported.setdTo(second);
		execute(reported);
		// Reporting covers the whole range from first to second, so both rows read true.
		assertEquals(List.of(true, true), sql("select reported from t_work_day_employees where day_ts between ? and ?", first, second));

		TReadEmployeesLatestCloseDay latest = new TReadEmployeesLatestCloseDay();
		latest.setClientNo(1);
		latest.setClient(false);
		// Before any close, employee 1 has no entry in the latest-close table.
		assertNull(((Hashtable<?, ?>) execute(latest)).get(1));
		TBulkWorkRecordEmployessClosed closed = new TBulkWorkRecordEmployessClosed();
		closed.setClientNo(1);
		closed.setEmployeeId(1);
		closed.setdFrom(first);
		// Only the first day is closed, so only one row is closed, and closed_by holds the
		// session's user name.
		closed.setdTo(first);
		execute(closed);
		assertEquals(List.of("online"), sql("select closed_by from t_work_day_employees where closed=1 and day_ts between ? and ?", first, second));
		assertEquals(first, ((Hashtable<?, ?>) execute(latest)).get(1));
		// The report narrowed to the closed day says it is closed.
		view.setdTo(first);
		assertTrue(((VREmployeeWorkReport) list(view).get(0)).isClosed());
	}

	@Test
	void anAbsenceIsTakenOffEachWorkRecordOnlyWhereItOverlapsIt() throws Exception {
		Date day = day(-20);
		workDay(day);
		// Work runs from 8 to 12 and from 13 to 17, with a type 2 record from 11 to 14. The hour
		// from 11 to 12 comes off the first record and 13 to 14 off the second, while 12 to 13
		// lies in neither.
		store(1, day, new int[] { 0, 8, 12 }, new int[] { 0, 13, 17 }, new int[] { 2, 11, 14 });
		TViewWorkDayEmployeeRecords view = new TViewWorkDayEmployeeRecords();
		view.setClientNo(1);
		view.setEmployeeId(1);
		view.setdFrom(day);
		view.setdTo(day);
		// 1 h of the absence lies in each work record: 3 h + 3 h.
		assertEquals(6.0, ((VREmployeeWorkReport) list(view).get(0)).getTotalTime());
	}

	@Test
	void aClosedDayAndNewDaysBeforeTheLatestCloseAreRefused() throws Exception {
		Date closedDay = day(-60);
		workDay(closedDay);
		store(2, closedDay, new int[] { 0, 10, 12 });
		TBulkWorkRecordEmployessClosed closed = new TBulkWorkRecordEmployessClosed();
		closed.setClientNo(1);
		closed.setEmployeeId(2);
		closed.setdFrom(closedDay);
		closed.setdTo(closedDay);
		execute(closed);

		// Storing again on the closed day fails with the message day_is_closed.
		TransactException e = assertThrows(TransactException.class, () -> store(2, closedDay, new int[] { 0, 12, 14 }));
		assertEquals("day_is_closed", e.getMessage());
		Date before = day(-61);
		workDay(before);
		// A day before the latest close is refused with code -1, and employee 2 still has only the
		// one record stored before closing.
		e = assertThrows(TransactException.class, () -> store(2, before, new int[] { 0, 10, 12 }));
		assertEquals(-1, e.getCode());
		assertEquals(List.of(1L), sql("select count(*) from t_work_day_employee_records r join t_hist_employees h"
				+ " on h.hist_employee_id=r.hist_employee_id where h.employee_id=2"));
	}

	@Test
	void workShiftsAreFilteredAndSortedOnTheClient() throws Exception {
		for (String name : new String[] { "Spaet", "Frueh" }) {
			WorkShift shift = new WorkShift();
			shift.setClientNo(1);
			shift.setShiftNm(name);
			insert(shift);
		}
		// The filter is built from the WorkShift class name, and the search term FRU finds Frueh
		// despite the different letter case.
		TViewWorkShiftFiltered filtered = new TViewWorkShiftFiltered(WorkShift.class.getName());
		filtered.setSearchTerm("FRU");
		List<Object> found = list(filtered);
		assertEquals(1, found.size());
		assertEquals("Frueh", ((WorkShift) found.get(0)).getShiftNm());
		// Spaet comes before Frueh, so this order is not ascending by name.
		List<Object> sorted = list(new TViewWorkShiftSorted());
		assertEquals(List.of("Spaet", "Frueh"), sorted.stream().map(s -> ((VRWorkShift) s).getWorkShift().getShiftNm()).toList());
	}
}
