/*
 * Checks the pause endpoints on employee 2 in April 2037 and reads the results back as generic
 * rows of EmployeeSaloonPauseTime. One test takes a pause through add, update, serial copies, the
 * conflict check, removal of the series and removal of the single pause. The other checks the
 * error keys for refused input.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Pauses of employee 2 (the history mode pauses: EmployeesTest): single and serial.
 */
class PausesTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/** The calendar ids of employee 2's pauses in the month, by begin time. */
	private static List<String> pauses(String month) throws Exception {
		// Filters by begin-time prefix, sorts the ISO strings, which sort by time as they share
		// one format, and turns each row key into a calendar id by prefixing espt_ and replacing
		// semicolons, e.g. key 1;2;1;5 becomes espt_1_2_1_5.
		return TablesTest.rows(token, "EmployeeSaloonPauseTime").stream().filter(p -> p.getString("beginTs").startsWith(month))
				.sorted((a, b) -> a.getString("beginTs").compareTo(b.getString("beginTs")))
				.map(p -> "espt_" + p.getString("_id").replace(';', '_')).collect(Collectors.toList());
	}

	@Test
	void pausesAreAddedUpdatedCopiedAsSeriesAndRemoved() throws Exception {
		Demo.ok(token, "Pauses/add", "{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"beginTs\":\"2037-04-01T12:00:00.000Z\",\"durationMillis\":1800000}");
		// The new pause is the only one in April 2037, so index 0 is its id.
		String id = pauses("2037-04").get(0);
		Demo.ok(token, "Pauses/update", "{\"clientNo\":1,\"id\":\"" + id + "\",\"beginTs\":\"2037-04-01T13:00:00.000Z\",\"durationMillis\":900000}");
		// The update moved the pause to 13:00 and shortened it to 900000 ms, 15 minutes.
		Document pause = TablesTest.rows(token, "EmployeeSaloonPauseTime", "beginTs", "2037-04-01T13:00:00.000Z").get(0);
		assertEquals(900000, pause.getInteger("durationMillis"));

		Demo.ok(token, "Pauses/addSerial", "{\"clientNo\":1,\"id\":\"" + id + "\",\"dates\":[{\"date\":\"2037-04-08T12:00:00.000Z\",\"store\":true},"
				+ "{\"date\":\"2037-04-15T12:00:00.000Z\",\"store\":true}]}");
		List<String> series = pauses("2037-04");
		// The original plus its two copies.
		assertEquals(3, series.size());
		// the copies take the time of day of the first pause
		assertEquals(1, TablesTest.rows(token, "EmployeeSaloonPauseTime", "beginTs", "2037-04-15T13:00:00.000Z").size());

		// a date that already holds a pause of the series conflicts, a free one does not
		List<Document> checked = Demo.ok(token, "Pauses/checkSerial", "{\"clientNo\":1,\"id\":\"" + id
				+ "\",\"dates\":[\"2037-04-08T12:00:00.000Z\",\"2037-04-22T12:00:00.000Z\"]}").get("data", Document.class).getList("data", Document.class);
		assertEquals("ConflictWithEmployeeSaloonPauseTime", checked.get(0).getString("msg"));
		assertNull(checked.get(1).getString("msg"));

		// Removing the series from 8 April drops the copies on or after that date and keeps the
		// original of 1 April.
		Demo.ok(token, "Pauses/remove", "{\"clientNo\":1,\"id\":\"" + series.get(1) + "\",\"removeSerial\":true,\"fromDate\":\"2037-04-08T00:00:00.000Z\"}");
		assertEquals(List.of(id), pauses("2037-04"));
		Demo.ok(token, "Pauses/remove", "{\"clientNo\":1,\"id\":\"" + id + "\"}");
		assertTrue(pauses("2037-04").isEmpty());
	}

	@Test
	void refusesWorkRecordUpdatesUnknownPausesAndMissingTimes() throws Exception {
		// The expected key ends with a space; an ewr_ id names a work record, which update
		// refuses.
		assertEquals("error.pauses.update.histIdIsNotSupported ", Demo.error(token, "Pauses/update",
				"{\"clientNo\":1,\"id\":\"ewr_1_0_1_1\",\"beginTs\":\"2037-04-01T13:00:00.000Z\",\"durationMillis\":900000}"));
		// A pause id whose key matches no row.
		assertEquals("error.pauses.remove.unknown", Demo.error(token, "Pauses/remove", "{\"clientNo\":1,\"id\":\"espt_1_2_1_987654\"}"));
		assertEquals("error.pauses.add.missingBeginTs", Demo.error(token, "Pauses/add",
				"{\"clientNo\":1,\"employeeId\":2,\"saloonNo\":1,\"durationMillis\":1800000}"));
	}
}
