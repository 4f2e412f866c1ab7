/*
 * Runs the customer endpoints of the started program over HTTP with one demo token and checks each
 * answer twice: in the JSON reply and, through Demo.rows, in the database tables behind it. Each
 * test creates its own customers under a last name used nowhere else, so a search by that name
 * matches exactly one row. Some reads go through a replicated cache that lags the write, so those
 * reads are polled with Demo.awaitRead until the expected value appears. Inside a test the steps
 * depend on each other, because later calls reuse the customer ids, tag numbers and group numbers
 * that earlier calls returned.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Customers as the calendar UI runs them (CRS search, paging, row writes, item durations,
 * statistic tags, history, messages) and the legacy CustomerRestRequest/addCustomer, each on
 * customers of this test's own.
 */
class CustomersTest {

	/**
	 * Login token set once in start and passed to every call of every test in this class.
	 */
	private static String token;

	@BeforeAll
	static void start() throws Exception {
		// The program must be running before a token can be requested from it.
		Program.start();
		token = Program.token("demo");
	}

	/**
	 * Unwraps the "data" document of a reply that Demo.ok has already checked for an "error" key;
	 * if the reply has no "data", this gives null and the caller's next getter fails.
	 */
	private static Document data(String path, String body) throws Exception {
		return Demo.ok(token, path, body).get("data", Document.class);
	}

	private static Document found(String search) throws Exception {
		// search2 answers with a list under "data"; the search body is passed as the assertion
		// message, so a failure shows which query matched zero customers or more than one.
		List<Document> found = Demo.ok(token, "Customers/search2", search).getList("data", Document.class);
		assertEquals(1, found.size(), search);
		return found.get(0);
	}

	@Test
	void createsUpdatesSearchesAndPages() throws Exception {
		// Both accept flags are set, so the add step also queues one mail for data protection and
		// one for marketing.
		Document created = data("Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":2,"firstNm":"Paul","lastNm":"Kundentest","email":"paul.kundentest@example.com",
				"phone1":"+49 151 5550101","isPhone1Sms":true,"acceptDataProtection":true,"acceptMarketing":true}""");
		int id = created.getInteger("customerId");
		// The composite id is "c_", the client number, "_" and the customerId, so customerId 42 of
		// client 1 gives "c_1_42".
		assertEquals("c_1_" + id, created.getString("id"));
		// The boolean true sent in the request comes back as the text "ACCEPTED".
		assertEquals("ACCEPTED", created.getString("acceptDataProtection"));
		// Each accepted flag queues one mail, found through its recipient row; ORDER BY message id
		// also checks that the data-protection mail is queued before the newsletter mail.
		assertEquals(List.of(Map.of("creator_nm", "crs-dataprotection-customer", "subject", "Datenschutz"),
				Map.of("creator_nm", "crs-marketing", "subject", "Newsletter")), Demo.rows("SELECT e.creator_nm, e.subject FROM t_msq_emails e"
				+ " JOIN t_msq_email_recipients r ON r.email_message_id = e.email_message_id WHERE r.email_addr = ? ORDER BY e.email_message_id",
				"paul.kundentest@example.com"));

		// A JSON body without a charset is UTF-8. The update is written once, after the data-protection step.
		long lastCnt = ((Number) Demo.rows("SELECT max(customer_update_cnt) AS m FROM t_customers WHERE client_no = 1").get(0).get("m")).longValue();
		// The umlaut in the reply's city shows the body was read as UTF-8.
		assertEquals("Köln", data("Customers/update", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"city":"Köln","commentTxt":"VIP"}""".formatted(id)).getString("city"));
		// The expected counter is the client-wide maximum read before the update plus one; a
		// maximum of 17 must become 18 on this customer's row.
		assertEquals(lastCnt + 1, ((Number) Demo.rows("SELECT customer_update_cnt FROM t_customers WHERE customer_id = ?", id).get(0)
				.get("customer_update_cnt")).longValue());
		// The same customer is found three ways: by last name, by the start of the email address,
		// and by customerId, which also returns the commentTxt written by the update.
		assertEquals(id, found("{\"clientNo\":1,\"name\":\"Kundentest\"}").getInteger("customerId"));
		assertEquals(id, found("{\"clientNo\":1,\"email\":\"paul.kundentest@\"}").getInteger("customerId"));
		assertEquals("VIP", found("{\"clientNo\":1,\"customerId\":" + id + "}").getString("commentTxt"));

		// Without paging fields, getCustomers returns every row, and maxRows equals the number of
		// rows returned.
		Document all = Demo.ok(token, "Customers/getCustomers", "{\"clientNo\":1}");
		List<Document> rows = all.getList("rows", Document.class);
		assertEquals(all.getInteger("maxRows"), rows.size());
		assertEquals("Köln", rows.stream().filter(r -> r.getInteger("customerId") == id).findFirst().orElseThrow().getString("customerCity"));
		// Row 1 with one row per page must give the second row of the full list, so row is a
		// zero-based offset and paging keeps the unpaged order; for rows a, b, c it gives b.
		Document page = Demo.ok(token, "Customers/getCustomer", "{\"clientNo\":1,\"row\":1,\"rowsPerPage\":1}");
		assertEquals(List.of(rows.get(1).getInteger("customerId")),
				page.getList("rows", Document.class).stream().map(r -> r.getInteger("customerId")).collect(Collectors.toList()));
	}

	@Test
	void anUpdateWithoutTheMailFlagsKeepsThem() throws Exception {
		// Both mail flags start as true; the update below leaves them out of its body, and the
		// search afterwards must still show them as true.
		int id = data("Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"Uta","lastNm":"Flaggentest","customerBirthdayMail":true,"customerFeedbackMail":true}""")
				.getInteger("customerId");
		data("Customers/update", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"city":"Bonn"}""".formatted(id));
		Document customer = found("{\"clientNo\":1,\"customerId\":" + id + "}");
		assertEquals(List.of(true, true), List.of(customer.getBoolean("customerBirthdayMail"), customer.getBoolean("customerFeedbackMail")));
	}

	@Test
	void writesRowsAndReadsTheOnlineAccount() throws Exception {
		// insertCustomer is a row-style write that answers only "done", so the new id is recovered
		// by searching for its unique last name.
		assertEquals("ok", Demo.ok(token, "Customers/insertCustomer", """
				{"clientNo":1,"customerLastNm":"Zeilentest","customerFirstNm":"Rita","customerSalutationNo":1}""").getString("done"));
		int id = found("{\"clientNo\":1,\"name\":\"Zeilentest\"}").getInteger("customerId");
		// Program.call is used instead of Demo.ok because an error is expected: inserting a row
		// with an existing customerId returns this error text, spelled as the server sends it.
		assertEquals("rowKey allready exists", Program.call(token, "Customers/insertCustomer", """
				{"clientNo":1,"customerId":%d,"customerLastNm":"Zeilentest"}""".formatted(id)).getString("error"));

		// The id is "client;customerId"; setList fields are written and unsetList fields are
		// cleared, and the fields starting with "i" reach the online account read below.
		String modify = """
				{"clientNo":1,"id":"%d;%d","setList":{"customerCity":"Hamburg","iCustomerLastNm":"Online","iCustomerPhone1Sms":true},
				"unsetList":["customerFirstNm"]}""";
		// An id naming client 2 in a request for client 1 is refused with HTTP 400 before anything
		// is written; the same body with client 1 then succeeds.
		assertEquals(400, Program.post(token, "Customers/modifyCustomer", modify.formatted(2, id)).statusCode());
		assertEquals("ok", Demo.ok(token, "Customers/modifyCustomer", modify.formatted(1, id)).getString("done"));
		Document customer = found("{\"clientNo\":1,\"customerId\":" + id + "}");
		assertEquals("Hamburg", customer.getString("city"));
		// Clearing firstNm through unsetList leaves it null in the search result.
		assertNull(customer.getString("firstNm"));

		// The online account is read from the replicated cache, so the read is repeated until the
		// new last name shows; awaitRead returns its last read even on timeout, so the assertions
		// below are still needed.
		Document online = Demo.awaitRead(() -> data("Customers/readOnlineAccount", "{\"clientNo\":1,\"customerId\":" + id + "}"),
				d -> "Online".equals(d.getString("lastNm")));
		assertEquals("Online", online.getString("lastNm"));
		assertEquals(true, online.getBoolean("isPhone1Sms"));
	}

	@Test
	void keepsItemDurationsAndStatisticTags() throws Exception {
		// Durations are in milliseconds: 2400000 is 40 minutes, and the second upsert with 2100000
		// (35 minutes) replaces it for the same customer and item.
		int id = Demo.newCustomer(token, "Tagtest", "tagtest@example.com");
		String upsert = """
				{"clientNo":1,"customerId":%d,"itemNo":1,"duration":%d}""";
		assertEquals(true, data("Customers/upsertCustomerItem", upsert.formatted(id, 2400000)).getBoolean("stored"));
		data("Customers/upsertCustomerItem", upsert.formatted(id, 2100000));
		// loadItemDurations maps the item number, as the string key "1", to the customer's millis;
		// the value is compared as a Long because it is read back as a long.
		assertEquals(2100000L, Demo.awaitRead(() -> data("Customers/loadItemDurations", "{\"clientNo\":1,\"customerId\":" + id + "}")
				.get("customerItems", Document.class).get("1"), d -> Long.valueOf(2100000L).equals(d)));
		// loadCustomerItems shows the catalogue duration of item 1 (1800000, 30 minutes) next to
		// the customer's own 2100000.
		Document haircut = data("Customers/loadCustomerItems", "{\"clientNo\":1,\"customerId\":" + id + "}")
				.getList("customerItems", Document.class).stream().filter(i -> i.getInteger("itemNo") == 1).findFirst().orElseThrow();
		assertEquals(List.of(1800000L, 2100000L), List.of(haircut.get("durationMillis"), haircut.get("customerDurationMillis")));

		// Both tag names end in this customer's id, so tag() finds only this test's tags; %1$d
		// inserts the one argument twice.
		data("Customers/upsertStatisticGroupAndTags", """
				{"clientNo":1,"statisticGroupNm":"Haartyp","statisticGroupColor":"#ff0000",
				"statisticGroupTags":[{"statisticGroupTagNm":"lockig-%1$d"},{"statisticGroupTagNm":"glatt-%1$d"}]}""".formatted(id));
		// The tag appears only once the cache has caught up; its group number and tag number are
		// used for the assignment and the deletes.
		Document curly = Demo.awaitRead(() -> tag("lockig-" + id), t -> t != null);
		int group = curly.getInteger("statisticGroupNo");
		assertEquals("#ff0000", curly.getString("statisticGroupColor"));
		// Assigning the tag through a customer update writes a row keyed by the customer id into
		// the tag-assignment table.
		data("Customers/update", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"customerStatisticTags":[{"statisticGroupNo":%d,"statisticGroupTagNo":%d}]}"""
				.formatted(id, group, curly.getInteger("statisticGroupTagNo")));
		String assigned = "SELECT statistic_group_tag_no FROM t_statistic_group_tag_customers WHERE statistic_group_tag_customer_id = ?";
		assertEquals(curly.getInteger("statisticGroupTagNo"), Demo.rows(assigned, id).get(0).get("statistic_group_tag_no"));

		// Deleting the tag must also remove its assignment at once, which is checked directly in
		// the table, while the tag's disappearance from the cached list is polled.
		data("Customers/deleteStatisticGroupTag", """
				{"clientNo":1,"statisticGroupNo":%d,"statisticGroupTagNo":%d}""".formatted(group, curly.getInteger("statisticGroupTagNo")));
		assertEquals(List.of(), Demo.rows(assigned, id));
		assertNull(Demo.awaitRead(() -> tag("lockig-" + id), t -> t == null));
		// Deleting the group must also take away the remaining tag, which was never deleted on its
		// own.
		data("Customers/deleteStatisticGroup", "{\"clientNo\":1,\"statisticGroupNo\":" + group + "}");
		assertNull(Demo.awaitRead(() -> tag("glatt-" + id), t -> t == null));
	}

	/**
	 * Looks a tag up by name in the client's tag list and gives null when it is absent, which is
	 * what the await predicates test for after a delete.
	 */
	private static Document tag(String name) throws Exception {
		return data("Customers/loadStatisticTags", "{\"clientNo\":1}").getList("tagList", Document.class).stream()
				.filter(t -> name.equals(t.getString("statisticGroupTagNm"))).findFirst().orElse(null);
	}

	@Test
	void sendsSmsAndMailThroughTheQueues() throws Exception {
		// This customer has a mobile number with the SMS flag set, which sendSms needs; the
		// bad-input test shows a customer without one is refused.
		int id = data("Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"Ida","lastNm":"Nachrichtentest","email":"ida@example.com",
				"phone1":"0171 5550202","isPhone1Sms":true}""").getInteger("customerId");
		// The text contains the customer id, so the billing entry can be found by its text alone.
		String text = "Bis morgen, Ida " + id;
		data("Customers/sendSms", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"message":"%s"}""".formatted(id, text));
		// Demo.rows keeps columns in SELECT order, so values() lines up with the expected list; a
		// national number with a leading 0 and a space is stored as country 49 plus the digits
		// without that 0.
		Map<String, Object> sms = Demo.rows("SELECT s.to_service, s.to_country, s.to_number, s.from_number, s.body_sms, q.queue_nm"
				+ " FROM t_msq_smss s JOIN t_msq_queue_smss q ON q.sms_message_id = s.sms_message_id WHERE s.customer_id = ?", id).get(0);
		assertEquals(List.of("sms77", "49", "1715550202", "DemoSalon", text, "hermes"), List.copyOf(sms.values()));
		// Each SMS also writes a billing entry with item 1001, unit "sms" and the text "country
		// number".
		Map<String, Object> billing = Demo.rows("SELECT billing_entry_item, billing_entry_text, billing_entry_unit FROM t_billing_entries"
				+ " WHERE billing_entry_via = ?", text).get(0);
		assertEquals(List.of(1001, "49 1715550202", "sms"), List.copyOf(billing.values()));

		// The escaped \\n becomes a newline in the JSON; the HTML body turns it into <br> and
		// starts with a paragraph holding the customer's last name.
		data("Customers/sendEmail", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"subject":"Hallo","message":"Zeile 1\\nZeile 2"}""".formatted(id));
		Map<String, Object> mail = Demo.rows("SELECT e.subject, e.body_html, r.email_addr FROM t_msq_emails e JOIN t_msq_email_recipients r"
				+ " ON r.email_message_id = e.email_message_id WHERE e.creator_nm = 'crs-message' AND e.customer_id = ?", id).get(0);
		assertEquals(List.of("Hallo", "<p>Nachrichtentest</p>Zeile 1<br>Zeile 2", "ida@example.com"), List.copyOf(mail.values()));

		// A sender longer than the mail queue's column: the mail is not queued, and the reply says so.
		String from = """
				{"clientNo":1,"scope":"Saloon","id":"1;1","setList":{"emailMsgFrom":"%s"},"unsetList":[]}""";
		// 130 characters plus the domain are longer than the mail queue's sender column; the
		// saloon row is changed through Tables/modifyRow with id "1;1".
		Demo.ok(token, "Tables/modifyRow", from.formatted("x".repeat(130) + "@example.com"));
		String error = Demo.error(token, "Customers/sendEmail", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"subject":"Zu lang","message":"x"}""".formatted(id));
		// The sender is restored before the assertion, so a failing check does not leave the long
		// sender in place for other tests.
		Demo.ok(token, "Tables/modifyRow", from.formatted("salon@example.com"));
		assertEquals("error.customers.sendEmail.failed", error);
	}

	@Test
	void givesTheHistoryOfOpenClosedAndMissedOrders() throws Exception {
		// Three orders on consecutive mornings for employee 2; each order should end up in exactly
		// one list of the history.
		int id = Demo.newCustomer(token, "Historietest", "historie@example.com");
		String[] orders = new String[3];
		for (int i = 0; i < 3; i++) {
			orders[i] = Demo.book(token, id, "2043-01-0" + (i + 1) + "T09:00", 2).getString("id");
		}
		// Drops the four-character prefix of the composite order id, leaving the numeric orderId
		// that setOrderDone takes.
		Program.call(token, "CalendarRestRequest/setOrderDone", "{\"clientNo\":1,\"orderId\":" + orders[1].substring(4) + "}");
		data("Orders/customerBeingAbsent", """
				{"clientNo":1,"id":"%s","absentReason":"nicht da"}""".formatted(orders[2]));

		Document history = data("Customers/historicalData", "{\"clientNo\":1,\"customerId\":" + id + "}");
		// Open, done and absent orders must each appear only in their own list: openOrders,
		// oldOrders and absentOrders.
		for (String[] part : new String[][] { { "openOrders", orders[0] }, { "oldOrders", orders[1] }, { "absentOrders", orders[2] } }) {
			assertEquals(List.of(part[1]), history.getList(part[0], Document.class).stream().map(o -> o.getString("id")).collect(Collectors.toList()));
		}
	}

	@Test
	void addsACustomerTheLegacyWay() throws Exception {
		// The legacy endpoint answers with "status" and a top-level customerId instead of a "data"
		// document.
		Document added = Program.call(token, "CustomerRestRequest/addCustomer", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"Lena","lastNm":"Legacytest","email":"lena@example.com","acceptDataProtection":true}""");
		assertEquals("ok", added.getString("status"));
		Document customer = found("{\"clientNo\":1,\"customerId\":" + added.getInteger("customerId") + "}");
		assertEquals("Legacytest", customer.getString("lastNm"));
		assertEquals("ACCEPTED", customer.getString("acceptDataProtection"));
	}

	@Test
	void refusesBadInputAndUnknownCustomers() throws Exception {
		assertEquals("error.customers.add.invalidEmail", Demo.error(token, "Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"a","lastNm":"b","email":"no-mail"}"""));
		assertEquals("error.customers.add.missingLastNm", Demo.error(token, "Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"a"}"""));
		assertEquals("error.customers.update.readCustomer", Demo.error(token, "Customers/update", """
				{"clientNo":1,"saloonNo":1,"customerId":999999}"""));
		// A search body with no criterion besides clientNo is refused.
		assertEquals("error.customers.search.missingParameter", Demo.error(token, "Customers/search2", "{\"clientNo\":1}"));
		// Demo.newCustomer stores no phone number, so this customer cannot receive an SMS.
		int noSms = Demo.newCustomer(token, "Ohnesmstest", "ohnesms@example.com");
		assertEquals("error.customers.sendSms.invalidPhoneNumber", Demo.error(token, "Customers/sendSms", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"message":"x"}""".formatted(noSms)));
		// Without a subject, sendEmail is refused before the message is looked at.
		assertEquals("error.customers.sendEmail.emptySubject", Demo.error(token, "Customers/sendEmail", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"message":"x"}""".formatted(noSms)));
		// Only the ending of the error key is checked.
		assertTrue(Demo.error(token, "Customers/historicalData", "{\"clientNo\":1,\"customerId\":999999}").endsWith("unknownCustomer"));
	}
}
