/*
 * Drives the waiting list REST endpoints through the Demo helpers against a running Program:
 * entries are added, loaded, changed and deleted, then booked into orders, and bad requests are
 * checked for their error keys. One token is fetched before all tests and shared by every request.
 * The helpers data, add and load wrap Demo.ok so that callers see only the data part of an answer.
 * Results are checked through the API and also, via Demo.rows, directly in the waiting list
 * tables.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * The waiting list as the calendar UI runs it, and the two ways an entry leaves it when an order
 * is booked, on customers of this test's own.
 */
class WaitinglistsTest {

	/**
	 * Login token for the demo account, set once in start and used by every request helper.
	 */
	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		// Fetched only after Program.start has run, since the token comes from the started
		// program.
		token = Program.token("demo");
	}

	private static Document data(String path, String body) throws Exception {
		// Unwraps the data sub-document of a successful answer; callers read fields such as id
		// from it.
		return Demo.ok(token, path, body).get("data", Document.class);
	}

	private static String add(int customerId, String day) throws Exception {
		// Adds an entry with two positions, items 1 and 3, where only the first is bound to
		// employee 1, and one 08:00 to 12:00 range on the given day; %2$s reuses the day argument
		// for both timestamps, and the new entry's id is returned.
		return data("Waitinglists/add", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"commentTxt":"vormittags","positions":[{"itemNo":1,"employeeId":1},{"itemNo":3}],
				"timeranges":[{"beginTs":"%2$sT08:00:00.000Z","toTs":"%2$sT12:00:00.000Z"}]}""".formatted(customerId, day)).getString("id");
	}

	private static Document load(String id) throws Exception {
		// A load by id answers a list and only its first element is returned, so an id that loads
		// nothing fails here with an index error.
		return Demo.ok(token, "Waitinglists/load", "{\"clientNo\":1,\"id\":\"" + id + "\"}").getList("data", Document.class).get(0);
	}

	private static List<Object> values(Document entry, String list, String key) {
		// Collects one value per element of the named list; a dotted key such as item.itemNo reads
		// itemNo from each element's nested item document, and only the first two segments of the
		// key are used.
		return entry.getList(list, Document.class).stream().map(d -> key.contains(".") ? d.get(key.split("\\.")[0], Document.class)
				.get(key.split("\\.")[1]) : d.get(key)).collect(Collectors.toList());
	}

	@Test
	void addsLoadsChangesAndDeletesAnEntry() throws Exception {
		int customerId = Demo.newCustomer(token, "Wartetest", "warte@example.com");
		String id = add(customerId, "2042-01-05");
		Document entry = load(id);
		assertEquals("vormittags", entry.getString("commentTxt"));
		assertEquals(List.of(1, 3), values(entry, "positions", "item.itemNo"));

		data("Waitinglists/updateTimerange", """
				{"clientNo":1,"id":"%s","timeranges":[{"beginTs":"2042-01-06T08:00:00.000Z","toTs":"2042-01-06T10:00:00.000Z"},
				{"beginTs":"2042-01-07T14:00:00.000Z","toTs":"2042-01-07T18:00:00.000Z"}]}""".formatted(id));
		// Two replacement ranges are sent; only their begin timestamps are compared, in the order
		// they were sent.
		assertEquals(List.of("2042-01-06T08:00:00.000Z", "2042-01-07T14:00:00.000Z"), values(load(id), "timeranges", "beginTs"));

		// The id returned by update is used from here on as changed, because the old id no longer
		// loads afterwards.
		String changed = data("Waitinglists/update", """
				{"clientNo":1,"id":"%s","commentTxt":"nachmittags","customerCommentTxt":"flexibel","positions":[{"itemNo":2,"employeeId":1}],
				"timeranges":[{"beginTs":"2042-01-08T13:00:00.000Z","toTs":"2042-01-08T17:00:00.000Z"}]}""".formatted(id)).getString("id");
		// The entry is accepted through Demo.awaitRead with a check on the customer comment, the
		// field update fills from customerCommentTxt.
		entry = Demo.awaitRead(() -> load(changed), e -> "flexibel".equals(e.get("customer", Document.class).getString("commentTxt")));
		assertEquals(List.of("nachmittags", "flexibel"), List.of(entry.getString("commentTxt"), entry.get("customer", Document.class).getString("commentTxt")));
		assertEquals(List.of(2), values(entry, "positions", "item.itemNo"));
		assertEquals("error.waitinglists.load.unknownWaitinglistOrder", Demo.error(token, "Waitinglists/load", "{\"clientNo\":1,\"id\":\"" + id + "\"}"));
		// A load by saloon, without an id, must list the changed entry exactly once.
		assertEquals(1, Demo.ok(token, "Waitinglists/load", "{\"clientNo\":1,\"saloonNo\":1}").getList("data", Document.class).stream()
				.filter(d -> changed.equals(d.getString("id"))).count());

		// Deletes with status 1; the entry then no longer loads, and its row in
		// t_old_waitinglist_orders carries order_status 1.
		data("Waitinglists/delete", "{\"clientNo\":1,\"id\":\"" + changed + "\",\"status\":1}");
		assertEquals("error.waitinglists.load.unknownWaitinglistOrder", Demo.error(token, "Waitinglists/load", "{\"clientNo\":1,\"id\":\"" + changed + "\"}"));
		// substring(6) drops the first six characters of the API id, and the remainder is the key
		// looked up in the table.
		assertEquals(1, Demo.rows("SELECT order_status FROM t_old_waitinglist_orders WHERE wlist_order_id = ?", changed.substring(6)).get(0).get("order_status"));
	}

	@Test
	void anEntryIsLinkedToItsOrderOrRemovedWhenANewCustomerBooks() throws Exception {
		int customerId = Demo.newCustomer(token, "Umbuchtest", "umbuch@example.com");
		String linked = add(customerId, "2042-02-03");
		// Booking with waitinglistOrderId keeps the entry and links it, so that its row's
		// alternativ_order_id becomes the new order's id.
		int orderId = data("Orders/add", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"editedByEmployeeTxt":"Anna","waitinglistOrderId":"%s",
				"positions":[{"beginTs":"2042-02-03T09:00:00.000Z","itemNo":1,"employeeId":1,"durationMillis":1800000}]}"""
				.formatted(customerId, linked)).getInteger("orderId");
		assertEquals(orderId, Demo.rows("SELECT alternativ_order_id FROM t_waitinglist_orders WHERE wlist_order_id = ?", linked.substring(6))
				.get(0).get("alternativ_order_id"));

		String removed = add(customerId, "2042-02-10");
		// Booking with waitingListId2Delete and an inline new customer creates that customer, and
		// the entry moves to the old table with order_status 2 rather than the 1 of an explicit
		// delete.
		int newCustomer = data("Orders/add", """
				{"clientNo":1,"saloonNo":1,"editedByEmployeeTxt":"Anna","waitingListId2Delete":%s,
				"customer":{"salutationNo":1,"firstNm":"Nina","lastNm":"Neukundetest","email":"nina@example.com","acceptDataProtection":true},
				"positions":[{"beginTs":"2042-02-10T09:00:00.000Z","itemNo":1,"employeeId":1,"durationMillis":1800000}]}"""
				.formatted(removed.substring(6))).getInteger("customerId");
		assertEquals("Neukundetest", Demo.ok(token, "Customers/search2", "{\"clientNo\":1,\"customerId\":" + newCustomer + "}")
				.getList("data", Document.class).get(0).getString("lastNm"));
		assertEquals(2, Demo.rows("SELECT order_status FROM t_old_waitinglist_orders WHERE wlist_order_id = ?", removed.substring(6)).get(0).get("order_status"));
	}

	@Test
	void refusesIncompleteEntriesAndUnknownIds() throws Exception {
		// Base request without time ranges; each check below derives its variant from it by string
		// replacement.
		String noTimes = """
				{"clientNo":1,"saloonNo":1,"customerId":1,"positions":[{"itemNo":1}]}""";
		assertEquals("error.waitinglists.add.emptyTimeranges", Demo.error(token, "Waitinglists/add", noTimes));
		// Removing the only position leaves both positions and time ranges missing, and
		// missingPositions is reported, so that check comes first.
		assertEquals("error.waitinglists.add.missingPositions", Demo.error(token, "Waitinglists/add", noTimes.replace("{\"itemNo\":1}", "")));
		// Customer 999999 with the time ranges still missing yields unknownCustomer, so the
		// customer check precedes the time range check.
		assertEquals("error.waitinglists.add.unknownCustomer", Demo.error(token, "Waitinglists/add", noTimes.replace("\"customerId\":1", "\"customerId\":999999")));
		assertEquals("error.waitinglists.delete.missingstatus", Demo.error(token, "Waitinglists/delete", "{\"clientNo\":1,\"id\":\"wlo_1_1\"}"));
		// Updating an id with no entry is refused with unknownWaitinglistOrder.
		assertEquals("error.waitinglists.update.unknownWaitinglistOrder", Demo.error(token, "Waitinglists/update", "{\"clientNo\":1,\"id\":\"wlo_1_999999\"}"));
	}
}
