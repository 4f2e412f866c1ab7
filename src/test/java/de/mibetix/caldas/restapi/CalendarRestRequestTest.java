/*
 * Calls the CalendarRestRequest actions with a demo token and checks their effects by reading the
 * rows back through TablesTest and Tables/readRow. Entries are created by type, then deleted by a
 * calendar id that is built from the row id. An order is booked, marked done, then undone. Last,
 * the failure statuses are checked. All the tests share the one running program, so each one uses
 * its own times, comment text or fresh customer to find its rows.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * CalendarRestRequest: calendar entries by id, orders done and undone, the tenant's options.
 */
class CalendarRestRequestTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/**
	 * Prefixes the controller, so tests pass only the action and body.
	 */
	private static Document call(String path, String body) throws Exception {
		return Program.call(token, "CalendarRestRequest/" + path, body);
	}

	/** Books an order of customer with one position per begin time (item 1, employee 2); gives its orderId. */
	static int book(String token, int customerId, String... beginTs) throws Exception {
		// The positions are joined into a JSON array. Passing no begin times sends an empty array.
		StringBuilder positions = new StringBuilder();
		for (String ts : beginTs) {
			positions.append(positions.length() > 0 ? "," : "")
					.append("{\"beginTs\":\"" + ts + "\",\"itemNo\":1,\"employeeId\":2,\"durationMillis\":1800000}");
		}
		// getInteger gives an Integer, and unboxing it to int throws if the reply has no orderId.
		return Demo.ok(token, "Orders/add", "{\"clientNo\":1,\"saloonNo\":1,\"customerId\":" + customerId
				+ ",\"editedByEmployeeTxt\":\"test\",\"positions\":[" + positions + "]}").get("data", Document.class).getInteger("orderId");
	}

	@Test
	void entriesAreAddedAndDeletedByTheirCalendarIds() throws Exception {
		assertEquals("ok", call("addEntry", "{\"clientNo\":1,\"type\":\"espt\",\"saloonNo\":1,\"employeeId\":2,"
				+ "\"beginTs\":\"2037-01-05T10:00:00.000Z\",\"durationMillis\":900000}").getString("status"));
		// The pause is found by its begin time. Its calendar id is espt_ plus the row id with each
		// ';' turned into '_', so an _id of 1;7 would give espt_1_7.
		String pause = TablesTest.rows(token, "EmployeeSaloonPauseTime", "beginTs", "2037-01-05T10:00:00.000Z").get(0).getString("_id");
		assertEquals("ok", call("deleteEntry", "{\"clientNo\":1,\"id\":\"espt_" + pause.replace(';', '_') + "\"}").getString("status"));
		assertTrue(TablesTest.rows(token, "EmployeeSaloonPauseTime", "beginTs", "2037-01-05T10:00:00.000Z").isEmpty());

		assertEquals("ok", call("addEntry", "{\"clientNo\":1,\"type\":\"eoost\",\"employeeId\":2,\"oosType\":1,\"commentTxt\":\"calendar test\","
				+ "\"fromTs\":\"2037-01-06T10:00:00.000Z\",\"toTs\":\"2037-01-06T12:00:00.000Z\"}").getString("status"));
		// The out-of-service row is found by its unique comment. Its id follows the same rule with
		// the eoost_ prefix.
		String oos = TablesTest.rows(token, "EmployeeOutOfServiceTime", "commentTxt", "calendar test").get(0).getString("_id");
		assertEquals("ok", call("deleteEntry", "{\"clientNo\":1,\"id\":\"eoost_" + oos.replace(';', '_') + "\"}").getString("status"));
		assertTrue(TablesTest.rows(token, "EmployeeOutOfServiceTime", "commentTxt", "calendar test").isEmpty());

		int orderId = book(token, 1, "2037-01-07T10:00:00.000Z", "2037-01-07T10:30:00.000Z");
		Document position = TablesTest.rows(token, "OrderPosition", "orderId", orderId).get(0);
		// The position id is op_, then 1, the order id and the position id. The order was booked
		// with two positions, and deleting one must leave exactly the other.
		assertEquals("ok", call("deleteEntry", "{\"clientNo\":1,\"id\":\"op_1_" + orderId + "_" + position.getInteger("orderPositionId") + "\"}")
				.getString("status"));
		assertEquals(1, TablesTest.rows(token, "OrderPosition", "orderId", orderId).size());
	}

	@Test
	void orderDoneArchivesTheOrderAndNotDoneUndoesIt() throws Exception {
		// Created with isNew true so that the check below can see setOrderDone clear customerNew.
		int customerId = Demo.ok(token, "Customers/add", "{\"clientNo\":1,\"saloonNo\":1,\"salutationNo\":1,\"firstNm\":\"Nina\",\"lastNm\":\"Done\",\"isNew\":true}")
				.get("data", Document.class).getInteger("customerId");
		int orderId = book(token, customerId, "2037-01-08T10:00:00.000Z");
		// Tables/readRow takes a row id of the form clientNo;orderId. OldOrder is read with the
		// same key.
		String order = "{\"clientNo\":1,\"scope\":\"Order\",\"_id\":\"1;" + orderId + "\"}";
		String oldOrder = "{\"clientNo\":1,\"scope\":\"OldOrder\",\"_id\":\"1;" + orderId + "\"}";

		assertEquals("ok", call("setOrderDone", "{\"clientNo\":1,\"orderId\":" + orderId + "}").getString("status"));
		assertTrue(Program.call(token, "Tables/readRow", order).getBoolean("orderDone"));
		// Only the status is checked here. A 200 shows that the done order has an OldOrder row,
		// and after setOrderNotDone the same read answers 400.
		assertEquals(200, Program.post(token, "Tables/readRow", oldOrder).statusCode());
		assertFalse(Program.call(token, "Tables/readRow", "{\"clientNo\":1,\"scope\":\"Customer\",\"_id\":\"1;" + customerId + "\"}")
				.getBoolean("customerNew"));

		assertEquals("ok", call("setOrderNotDone", "{\"clientNo\":1,\"orderId\":" + orderId + "}").getString("status"));
		// Undoing removes orderDone instead of setting it false, so get gives null.
		assertNull(Program.call(token, "Tables/readRow", order).get("orderDone"));
		assertEquals(400, Program.post(token, "Tables/readRow", oldOrder).statusCode());
	}

	@Test
	void optionsManagerPasswordAndTenantList() throws Exception {
		Document options = call("loadClientOptions", "{\"clientNo\":1}");
		assertEquals("ok", options.getString("status"));
		// The demo tenant is expected to use 15-minute cells with history mode off.
		assertEquals(15, options.getInteger("minutesPerCell"));
		assertFalse(options.getBoolean("historyMode"));
		// compared without case, as the code does
		assertTrue(call("checkManagerPwd", "{\"clientNo\":1,\"managerPwd\":\"MANAGER\"}").getBoolean("validPwd"));
		assertFalse(call("checkManagerPwd", "{\"clientNo\":1,\"managerPwd\":\"wrong\"}").getBoolean("validPwd"));
		// This action takes no clientNo and answers "done" rather than "ok".
		assertEquals("done", call("updateClientNoList", "{}").getString("status"));
	}

	@Test
	void refusesForeignTenantsMissingTypesUnknownIdsAndOrders() throws Exception {
		// Tenant 2 lies outside the demo token's access. That refusal is a 401 with an error key,
		// while the malformed requests below each get a 400.
		var foreign = Program.post(token, "CalendarRestRequest/loadClientOptions", "{\"clientNo\":2}");
		assertEquals(401, foreign.statusCode());
		assertEquals("error.noAccess", Document.parse(foreign.body()).getString("error"));
		assertEquals(400, Program.post(token, "CalendarRestRequest/addEntry", "{\"clientNo\":1}").statusCode());
		// xx is not one of the entry prefixes used above.
		assertEquals(400, Program.post(token, "CalendarRestRequest/deleteEntry", "{\"clientNo\":1,\"id\":\"xx_1_1\"}").statusCode());
		assertEquals(400, Program.post(token, "CalendarRestRequest/updateEntry", "{\"clientNo\":1}").statusCode());
		// A controller path with no action.
		assertEquals(400, Program.post(token, "Calendars", "{\"clientNo\":1}").statusCode());
		// An order id that was never booked.
		assertEquals(400, Program.post(token, "CalendarRestRequest/setOrderDone", "{\"clientNo\":1,\"orderId\":987654}").statusCode());
	}
}
