/*
 * Runs the employee endpoints of the started program, mostly through helpers that put "Employees/"
 * in front of the path. Times go over the wire as UTC ISO strings from the shared ISO formatter.
 * The history test first stores a work record directly on the CRS servlet with HttpObjClient. It
 * then adds and changes manual work times and pauses in history mode, checks them through the
 * table rows the calendar reads, and checks that an open calendar websocket is sent a
 * removeReference. Within each test, ids of rules, records and employees written by earlier steps
 * are read back and reused by later ones.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.CalDasWebsocketTest;
import de.mibetix.cal.das.Program;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.views.TBulkStoreWorkDayEmployee;
import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.util.DateUtils;

/**
 * Employees: availability, open orders, manual work times (also in history mode), notes, working
 * rules, login and master data.
 */
class EmployeesTest {

	/**
	 * Shared wire formatter; start sets it to UTC before any test uses it, so the literal 'Z' it
	 * prints matches the zone it formats in.
	 */
	private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private static String token;

	@BeforeAll
	static void start() throws Exception {
		// Without this, the formatter would use the JVM's default zone while still printing 'Z'.
		ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
		Program.start();
		token = Program.token("demo");
	}

	private static Document data(String path, String body) throws Exception {
		return Demo.ok(token, "Employees/" + path, body).get("data", Document.class);
	}

	private static String error(String path, String body) throws Exception {
		return Demo.error(token, "Employees/" + path, body);
	}

	@Test
	void loadsAvailableEmployeesAndTheirOpenOrders() throws Exception {
		// load needs dateFrom, and the missing-dateFrom error is checked at the end of this test.
		List<Document> employees = data("load", "{\"clientNo\":1,\"saloonNo\":1,\"dateFrom\":\"2037-02-01T00:00:00.000Z\"}")
				.getList("employees", Document.class);
		assertTrue(employees.stream().anyMatch(e -> "Ben".equals(e.getString("employeeNm"))));
		int orderId = CalendarRestRequestTest.book(token, 1, "2037-02-02T10:00:00.000Z");
		// The order just booked must be among the open orders of employee 2; the reply's "data" is
		// a list here.
		List<Document> open = Demo.ok(token, "Employees/loadOpenOrders", "{\"clientNo\":1,\"employeeId\":2}").getList("data", Document.class);
		assertTrue(open.stream().anyMatch(o -> o.getInteger("orderId") == orderId));
		assertEquals("error.employees.load.missingDateFrom", error("load", "{\"clientNo\":1,\"saloonNo\":1}"));
	}

	@Test
	void manualWorkTimeIsAddedUpdatedAndDeleted() throws Exception {
		// Left open after the date's "T" so that each call adds a time and its own closing fields.
		String day = "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"date\":\"2037-02-03T";
		assertEquals("error.employees.addManualWorkTime.missingDuration", error("addManualWorkTime", day + "08:00:00.000Z\"}"));
		// The reply names the day as one integer made of the year, month and day digits.
		assertEquals(20370203, data("addManualWorkTime", day + "08:00:00.000Z\",\"duration\":3600000,\"utilization\":80}").getInteger("day"));
		// Only the begin time and a 2-hour duration are sent; utilization 80 from the add step is
		// kept.
		Document updated = data("updateManualWorkTime", day + "09:00:00.000Z\",\"duration\":7200000}");
		assertEquals("2037-02-03T09:00:00.000Z", updated.getString("beginTs"));
		assertEquals(80, updated.getInteger("utilization"));
		data("deleteManualWorkTime", day + "09:00:00.000Z\"}");
		// Once deleted, the same day and time can no longer be read, so a second delete fails.
		assertEquals("error.employees.deleteManualWorkTime.readFailed", error("deleteManualWorkTime", day + "09:00:00.000Z\"}"));
	}

	/** The work records of the day, as "type from-to" in hours and minutes, and their ids as the calendar shows them. */
	private static List<Document> records(Date day) throws Exception {
		// Reads the WorkDayEmployeeRecord rows whose dayTs equals the day's ISO string.
		return TablesTest.rows(token, "WorkDayEmployeeRecord", "dayTs", ISO.format(day));
	}

	private static List<String> times(List<Document> records) {
		// Takes characters 11 to 16 of each ISO time, so "…T09:00:00.000Z" gives "09:00"; sorting
		// makes the list independent of row order, and pauses added through Pauses/add show as
		// type 1.
		return records.stream().map(r -> r.getInteger("recordType") + " " + r.getString("fromTs").substring(11, 16) + "-"
				+ r.getString("toTs").substring(11, 16)).sorted().collect(Collectors.toList());
	}

	private static String ewr(List<Document> records, String from) {
		// Finds the record starting at the given HH:mm and turns its "_id" into the "ewr_" form,
		// with underscores for semicolons, that updateManualWorkTime, Pauses/remove and the
		// calendar push use; get() throws if no record starts then.
		return "ewr_" + records.stream().filter(r -> r.getString("fromTs").substring(11, 16).equals(from)).findFirst().get()
				.getString("_id").replace(';', '_');
	}

	@Test
	void historyModeStoresWorkAndPauseRecordsOfTheDay() throws Exception {
		// at is the date plus "T", to which each call appends its time of day.
		Date day = DateUtils.stripTime(ISO.parse("2037-03-10T12:00:00.000Z"));
		String at = ISO.format(day).substring(0, 11);
		// Before the bulk store below, employee 1 has no history row for this day, so history mode
		// refuses the work time; this check has to come first.
		assertEquals("error.employees.addManualWorkTime.histEmployeeIdNotFound", error("addManualWorkTime",
				"{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"date\":\"" + at + "18:00:00.000Z\",\"duration\":3600000,\"historyMode\":true}"));
		// The saloon's work day, then the employee's first record of it as the employee app stores it
		// (its history row comes from the database's StoreHistEmployee).
		Demo.ok(token, "Tables/storeRow", "{\"clientNo\":1,\"scope\":\"WorkDay\",\"data\":{\"clientNo\":1,\"saloonNo\":1,\"dayTs\":\"" + ISO.format(day) + "\"}}");
		WorkDayEmployeeRecord work = new WorkDayEmployeeRecord();
		work.setClientNo(1);
		work.setSaloonNo(1);
		work.setDayTs(day);
		work.setRecordType(0);
		work.setFromTs(ISO.parse(at + "09:00:00.000Z"));
		work.setToTs(ISO.parse(at + "17:00:00.000Z"));
		TBulkStoreWorkDayEmployee store = new TBulkStoreWorkDayEmployee();
		store.getNewWorkDayEmployeeRecords().add(work);
		store.setClientNo(1);
		store.setEmployeeId(1);
		store.setDay(day);
		// The CRS servlet is addressed directly, beside the REST paths of the program.
		String crs = Program.base + "/crs1/servlet";
		HttpObjClient client = new HttpObjClient();
		// The listener ignores every event; the login serves only to execute the bulk store.
		client.login(new IObjEventListener() {
			public boolean hasInterestIn(ObjEvent e) {
				return false;
			}

			public void processObjEvent(ObjEvent e) {
			}
		}, crs, 2, "online", "online", ".", false, "employees test", "net.mibetix.crs.cache.SchedCrsCacheFilter");
		// logout runs in finally, so the session is closed even when execute throws.
		try {
			client.execute(crs, store);
		} finally {
			client.logout(crs);
		}

		// In history mode a 1-hour work time at 18:00 and a 30-minute pause at 12:00 join the
		// 09:00 to 17:00 record stored above.
		data("addManualWorkTime", "{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"date\":\"" + at + "18:00:00.000Z\",\"duration\":3600000,\"historyMode\":true}");
		Demo.ok(token, "Pauses/add", "{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"beginTs\":\"" + at + "12:00:00.000Z\",\"durationMillis\":1800000,\"historyMode\":true}");
		List<Document> records = records(day);
		assertEquals(List.of("0 09:00-17:00", "0 18:00-19:00", "1 12:00-12:30"), times(records));

		// The update names the record by its ewr id and moves it to 18:30, keeping one hour, so
		// 18:30 to 19:30.
		data("updateManualWorkTime", "{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"date\":\"" + at + "18:30:00.000Z\",\"duration\":3600000,"
				+ "\"historyMode\":true,\"employeeWorkRecordId\":\"" + ewr(records, "18:00") + "\"}");
		records = records(day);
		assertEquals(List.of("0 09:00-17:00", "0 18:30-19:30", "1 12:00-12:30"), times(records));
		// records is not read again after the pause is removed, so the 18:30 record's id below
		// still comes from the read just before.
		Demo.ok(token, "Pauses/remove", "{\"clientNo\":1,\"id\":\"" + ewr(records, "12:00") + "\"}");
		// a record of another employee than the one named is refused
		assertEquals("error.employees.deleteManualWorkTime.readFailed", error("deleteManualWorkTime", "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"date\":\""
				+ at + "18:30:00.000Z\",\"historyMode\":true,\"employeeWorkRecordId\":\"" + ewr(records, "18:30") + "\"}"));
		// The calendar client logs in before the delete, so it is connected when the removal is
		// pushed; try-with-resources closes it afterwards.
		try (CalDasWebsocketTest.Client calendar = new CalDasWebsocketTest.Client().login()) {
			data("deleteManualWorkTime", "{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"date\":\"" + at + "18:30:00.000Z\","
					+ "\"historyMode\":true,\"employeeWorkRecordId\":\"" + ewr(records, "18:30") + "\"}");
			// An open calendar is told.
			calendar.push("removeReference", "id", ewr(records, "18:30"));
		}
		// Only the record stored through the CRS servlet is left for the day.
		assertEquals(List.of("0 09:00-17:00"), times(records(day)));
	}

	@Test
	void notesAreAddedLoadedUpdatedAndDeletedPerDay() throws Exception {
		String key = "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"date\":\"2037-02-04T";
		// A note added at 10:00 comes back dated at midnight, and the load at 15:00 finds it, so
		// notes are kept per day and not per time.
		assertEquals("2037-02-04T00:00:00.000Z", data("addNote", key + "10:00:00.000Z\",\"message\":\"hello\"}").getString("date"));
		assertEquals("hello", data("loadNote", key + "15:00:00.000Z\"}").getString("message"));
		Document updated = data("updateNote", key + "15:00:00.000Z\",\"message\":\"bye\",\"read\":true}");
		assertEquals("bye", updated.getString("message"));
		assertTrue(updated.getBoolean("read"));
		data("deleteNote", key + "15:00:00.000Z\"}");
		assertEquals("error.employees.loadNote.readFailed", error("loadNote", key + "15:00:00.000Z\"}"));
	}

	@Test
	void saloonRulesAreAddedModifiedAndDeletedInOneBulk() throws Exception {
		// Times are hhmmss integers: 80000 is 08:00:00, 90000 is 09:00:00, 120000 is 12:00:00; the
		// rule object is left open so that ruleId and the times can follow.
		String rule = "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"ruleType\":1,\"fromDate\":\"2037-06-01T00:00:00.000Z\",\"weekdayPattern\":2";
		data("updateSaloonRules", "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"rules\":[{\"method\":\"add\",\"rule\":" + rule
				+ ",\"monFromHhmmss\":80000,\"monToHhmmss\":120000}}]}");
		// The new rule's ruleId is read back from the table rows, because the mod and del steps
		// need it.
		Document added = TablesTest.rows(token, "EmployeeSaloonRule", "fromDate", "2037-06-01T00:00:00.000Z").get(0);
		String ruleId = ",\"ruleId\":" + added.getInteger("ruleId");
		data("updateSaloonRules", "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"rules\":[{\"method\":\"mod\",\"rule\":" + rule + ruleId
				+ ",\"monFromHhmmss\":90000,\"monToHhmmss\":120000}}]}");
		assertEquals(90000, TablesTest.rows(token, "EmployeeSaloonRule", "fromDate", "2037-06-01T00:00:00.000Z").get(0).getInteger("monFromHhmmss"));
		// a rule of another employee than the one named is refused
		assertEquals("error.employees.updateSaloonRules.esr.employeeId", error("updateSaloonRules",
				"{\"clientNo\":1,\"employeeId\":1,\"saloonNo\":1,\"rules\":[{\"method\":\"del\",\"rule\":" + rule + ruleId + "}}]}"));
		// After the refused del under another employee, the same del under the rule's own employee
		// removes it.
		data("updateSaloonRules", "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"rules\":[{\"method\":\"del\",\"rule\":" + rule + ruleId + "}}]}");
		assertTrue(TablesTest.rows(token, "EmployeeSaloonRule", "fromDate", "2037-06-01T00:00:00.000Z").isEmpty());
	}

	@Test
	void masterDataLoginContractsAndDelete() throws Exception {
		// store without "_id" creates the employee with a saloon contract and replies with its
		// employeeId; store with "_id" "1;id" then updates the same employee.
		int id = data("store", "{\"clientNo\":1,\"employeeNm\":\"Cara\",\"onlineNm\":\"Cara Online\",\"employeeNo\":77,"
				+ "\"saloonEmployee\":{\"saloonNo\":1,\"beginDate\":\"2030-01-01T00:00:00.000Z\",\"employeeType\":2}}").getInteger("employeeId");
		data("store", "{\"clientNo\":1,\"_id\":\"1;" + id + "\",\"employeeNm\":\"Cara B\",\"onlineNm\":\"Cara Online\",\"employeeNo\":77}");
		Document cara = data("getEmployeeList", "{\"clientNo\":1}").getList("employees", Document.class).stream()
				.filter(e -> e.getString("_id").equals("1;" + id)).findFirst().get();
		assertEquals("Cara B", cara.getString("employeeNm"));
		assertEquals("Cara Online", cara.getString("onlineNm"));

		data("updateLogin", "{\"clientNo\":1,\"employeeId\":" + id + ",\"employeeLoginNm\":\"cara\",\"employeeLoginPwd\":\"secret\"}");
		Document employee = Program.call(token, "Tables/readRow", "{\"clientNo\":1,\"scope\":\"Employee\",\"_id\":\"1;" + id + "\"}");
		assertEquals("cara", employee.getString("employeeLoginNm"));
		// The stored login hash is the Base64 of the SHA-256 digest of the password's UTF-8 bytes.
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8))),
				employee.getString("employeeLoginPwdMd5"));

		// Ending the contracts sets endDate on the employee's SaloonEmployee row.
		data("endContracts", "{\"clientNo\":1,\"_id\":\"1;" + id + "\",\"endDate\":\"2036-12-31T00:00:00.000Z\"}");
		assertEquals("2036-12-31T00:00:00.000Z", TablesTest.rows(token, "SaloonEmployee", "employeeId", id).get(0).getString("endDate"));

		// TBulkDeleteEmployee deletes an employee with its rows (here a note, its saloon and the photo store wrote).
		String caraId = "1;" + id;
		data("addNote", "{\"clientNo\":1,\"employeeId\":" + id + ",\"saloonNo\":1,\"date\":\"2037-02-05T10:00:00.000Z\",\"message\":\"m\"}");
		data("delete", "{\"clientNo\":1,\"_id\":\"" + caraId + "\"}");
		// After the delete, readRow gives HTTP 400 and a second delete reports the employee
		// missing.
		assertEquals(400, Program.post(token, "Tables/readRow", "{\"clientNo\":1,\"scope\":\"Employee\",\"_id\":\"" + caraId + "\"}").statusCode());
		assertEquals("error.employees.delete.missingEmployee", error("delete", "{\"clientNo\":1,\"_id\":\"" + caraId + "\"}"));
		// An "_id" naming client 2 in a request for client 1 is refused with this error key,
		// spelled as the server sends it.
		assertEquals("error.empployees.storeEmployee.wrongClientNoInId", error("delete", "{\"clientNo\":1,\"_id\":\"2;" + id + "\"}"));
	}
}
