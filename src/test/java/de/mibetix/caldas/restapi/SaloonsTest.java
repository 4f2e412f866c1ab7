/*
 * Checks the saloon endpoints of the demo tenant: the saloon list, a note's life cycle on one day,
 * the stored column order of the two employees in the calendar, and the status codes for another
 * tenant.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Saloons: the saloon list (also with no method named), day notes and the calendar's employee order.
 */
class SaloonsTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	@Test
	void loadsTheSaloonsWithOrWithoutAMethod() throws Exception {
		// Both paths give the same reply, a data.response list whose first entry is saloon 1.
		for (String path : List.of("Saloons/load", "Saloons")) {
			Document saloon = Demo.ok(token, path, "{\"clientNo\":1}").get("data", Document.class).getList("response", Document.class).get(0);
			assertEquals(1, saloon.getInteger("saloonNo"));
			assertEquals("Demo Salon", saloon.getString("saloonNm"));
		}
	}

	@Test
	void notesAreAddedLoadedUpdatedAndDeletedPerDay() throws Exception {
		// Shared start of the note request; each call appends a time of day and closes the JSON.
		String key = "{\"clientNo\":1,\"saloonNo\":1,\"date\":\"2037-04-02T";
		Demo.ok(token, "Saloons/addNote", key + "09:00:00.000Z\",\"message\":\"first\"}");
		// Notes are kept per day: added at 09:00, loaded at 15:00, and the date comes back as
		// midnight UTC.
		Document note = Demo.ok(token, "Saloons/loadNote", key + "15:00:00.000Z\"}").get("data", Document.class);
		assertEquals("first", note.getString("message"));
		assertEquals("2037-04-02T00:00:00.000Z", note.getString("date"));
		// An update at another time of the same day changes the same note and sets its read flag.
		Demo.ok(token, "Saloons/updateNote", key + "15:00:00.000Z\",\"message\":\"second\",\"read\":true}");
		assertTrue(Demo.ok(token, "Saloons/loadNote", key + "15:00:00.000Z\"}").get("data", Document.class).getBoolean("read"));
		Demo.ok(token, "Saloons/deleteNote", key + "15:00:00.000Z\"}");
		// After the delete, loading the day's note fails.
		assertEquals("error.saloons.loadNote.readFailed", Demo.error(token, "Saloons/loadNote", key + "15:00:00.000Z\"}"));
	}

	@Test
	void storesTheEmployeeOrderOfTheCalendar() throws Exception {
		// Runs twice with the employees swapped, so the second run must overwrite the first; 3 -
		// first gives the other employee, 2 to 1 and 1 to 2.
		for (int first : new int[] { 2, 1 }) {
			Demo.ok(token, "Saloons/storeSaloonCalendarEmplPositions", "{\"clientNo\":1,\"positionList\":[{\"saloonNo\":1,\"employeeId\":" + first
					+ ",\"ordinalPosition\":1},{\"saloonNo\":1,\"employeeId\":" + (3 - first) + ",\"ordinalPosition\":2}]}");
			assertEquals(1, TablesTest.rows(token, "SaloonCalendar", "employeeId", first).get(0).getInteger("ordinalPosition"));
			assertEquals(2, TablesTest.rows(token, "SaloonCalendar", "employeeId", 3 - first).get(0).getInteger("ordinalPosition"));
		}
		// An unknown saloon number fails with the readSaloon error.
		assertEquals("error.saloons.storeSaloonCalendarEmplPositions.readSaloon", Demo.error(token,
				"Saloons/storeSaloonCalendarEmplPositions", "{\"clientNo\":1,\"positionList\":[{\"saloonNo\":9,\"employeeId\":1,\"ordinalPosition\":1}]}"));
	}

	@Test
	void deniedAccessIsABadRequestButForLoadNote() throws Exception {
		// A request for client 2 gets 400 on both list paths but 401 on loadNote.
		assertEquals(400, Program.post(token, "Saloons/load", "{\"clientNo\":2}").statusCode());
		assertEquals(400, Program.post(token, "Saloons", "{\"clientNo\":2}").statusCode());
		assertEquals(401, Program.post(token, "Saloons/loadNote", "{\"clientNo\":2,\"saloonNo\":1}").statusCode());
	}
}
