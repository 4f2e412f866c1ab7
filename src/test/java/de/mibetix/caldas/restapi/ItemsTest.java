/*
 * Runs the item endpoints of the started program: the catalogue, the rule set of which employees
 * may do which item in which saloon, the reference lists, and paging. A store, read, modify and
 * delete cycle is run on item 9101, addressed as "client;itemNo". The last checks show that an id
 * naming another client gives HTTP 400 on modify and HTTP 401 on read.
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
 * Items: the service catalogue, who may do which item, lookups and item rows (ids "client;itemNo").
 */
class ItemsTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	@Test
	void loadsCatalogueQualificationsAndReferences() throws Exception {
		Document catalogue = Program.call(token, "Items/load", "{\"clientNo\":1}");
		Document cut = catalogue.getList("data", Document.class).stream().filter(i -> i.getInteger("itemNo") == 1).findFirst().get();
		// In the catalogue, item ids take the form "i_", client number, "_" and item number.
		assertEquals("i_1_1", cut.getString("id"));
		assertEquals("#FF0000", cut.getString("itemColor"));
		assertEquals(1, catalogue.getList("saloons", Document.class).get(0).getInteger("saloonNo"));

		// The rule set lists, for item 2, the saloons where it is offered and the employees who
		// may do it.
		Document colouring = Demo.ok(token, "Items/loadRuleSet", "{\"clientNo\":1}").get("data", Document.class)
				.getList("employeeItems", Document.class).stream().filter(i -> i.getInteger("itemNo") == 2).findFirst().get();
		assertEquals(List.of(1), colouring.getList("saloons", Integer.class));
		assertEquals(1, colouring.getList("employees", Document.class).get(0).getInteger("employeeNo"));

		assertEquals(6, Program.call(token, "Items/getItemReferences", "{\"clientNo\":1}").getList("employeeTypes", Document.class).size());
		// Row 1 with one row per page returns a single row, while maxRows counts the whole
		// catalogue.
		Document page = Program.call(token, "Items/getItems", "{\"clientNo\":1,\"row\":1,\"rowsPerPage\":1}");
		assertEquals(1, page.getList("rows", Document.class).size());
		assertTrue(page.getInteger("maxRows") >= 3);
	}

	@Test
	void itemsAreStoredReadModifiedAndDeleted() throws Exception {
		// The colour is sent as itemColorHex and read back as itemColor.
		Demo.ok(token, "Items/storeItem", "{\"clientNo\":1,\"itemNo\":9101,\"itemShortcut\":\"IT\",\"itemNm\":\"Items test\",\"itemGroupNm\":\"Test\","
				+ "\"durationMillis\":600000,\"itemColorHex\":\"#112233\"}");
		Document item = Program.call(token, "Items/readItem", "{\"_id\":\"1;9101\"}");
		assertEquals("Items test", item.getString("itemNm"));
		assertEquals("#112233", item.getString("itemColor"));

		// modifyItem writes only the fields in setList, here the colour and a duration of 900000
		// ms (15 minutes).
		assertEquals("ok", Program.call(token, "Items/modifyItem",
				"{\"clientNo\":1,\"id\":\"1;9101\",\"setList\":{\"itemColorHex\":\"#445566\",\"durationMillis\":900000}}").getString("done"));
		item = Program.call(token, "Items/readItem", "{\"_id\":\"1;9101\"}");
		assertEquals("#445566", item.getString("itemColor"));
		assertEquals(900000, item.getInteger("durationMillis"));
		// the id must name the tenant of the request
		assertEquals(400, Program.post(token, "Items/modifyItem", "{\"clientNo\":1,\"id\":\"2;9101\",\"setList\":{}}").statusCode());

		// deleteItem echoes the deleted id; a read afterwards gives HTTP 400, and an id of client
		// 2 gives HTTP 401.
		assertEquals("1;9101", Program.call(token, "Items/deleteItem", "{\"_id\":\"1;9101\"}").getString("_id"));
		assertEquals(400, Program.post(token, "Items/readItem", "{\"_id\":\"1;9101\"}").statusCode());
		assertEquals(401, Program.post(token, "Items/readItem", "{\"_id\":\"2;1\"}").statusCode());
	}
}
