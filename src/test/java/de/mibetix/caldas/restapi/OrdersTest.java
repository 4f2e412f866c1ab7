/*
 * Drives the order endpoints end to end through the Demo helpers, one test per life cycle:
 * booking, changing, listing and closing; serial appointments; cancelling with mail and undoing
 * it; no-shows; confirmation, payment and print tokens; and refused input. Setup logs in once and
 * creates the customer that every booking is made for. Results are checked both in the API replies
 * and by reading the database tables directly with Demo.rows, including the mail queue tables for
 * outgoing messages.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Orders as the calendar UI runs them: CalDas, the CRS server and the stand-in database of the
 * demo tenant, for a customer of this test's own on days of 2041 that no other test uses.
 */
class OrdersTest {

	private static String token;
	/**
	 * Customer created once in setup; every booking of this class is made for it, and the no-show
	 * test checks its warning flag.
	 */
	private static int customerId;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
		customerId = Demo.newCustomer(token, "Ordertest", "ordertest@example.com");
	}

	/**
	 * Calls an endpoint through Demo.ok and returns its data object.
	 */
	private static Document data(String path, String body) throws Exception {
		return Demo.ok(token, path, body).get("data", Document.class);
	}

	/**
	 * Like data, for endpoints whose data is a list.
	 */
	private static List<Document> list(String path, String body) throws Exception {
		return Demo.ok(token, path, body).getList("data", Document.class);
	}

	/**
	 * Books item 1 at the given time for this class's customer; the first test shows that item 1
	 * takes 30 minutes.
	 */
	private static Document book(String beginTs) throws Exception {
		return Demo.book(token, customerId, beginTs, 1);
	}

	/**
	 * Reads queued mails by creator name and order id, joined with their recipient and queue rows,
	 * so there is one row per recipient and queue entry.
	 */
	private static List<Map<String, Object>> mails(String creator, int orderId) throws Exception {
		return Demo.rows("SELECT e.subject, e.body_html, r.email_addr, q.queue_nm FROM t_msq_emails e"
				+ " JOIN t_msq_email_recipients r ON r.email_message_id = e.email_message_id"
				+ " JOIN t_msq_queues q ON q.email_message_id = e.email_message_id WHERE e.creator_nm = ? AND e.order_id = ?", creator, orderId);
	}

	/**
	 * Converts a timestamp column value to an Instant so it can be compared with Instant.parse
	 * values.
	 */
	private static Instant at(Object timestamp) {
		return ((Timestamp) timestamp).toInstant();
	}

	@Test
	void booksChangesListsAndCloses() throws Exception {
		Document order = book("2041-01-07T09:00");
		String id = order.getString("id");
		// The 09:00 booking ends at 09:30 UTC, the 30 minutes of item 1.
		assertEquals("2041-01-07T09:30:00.000Z", order.getString("endTs"));

		// Replaces the positions; the order keeps its id while its span becomes the earliest begin
		// to the latest end.
		Document changed = data("Orders/update", """
				{"clientNo":1,"id":"%s","editedByEmployeeTxt":"Ben","commentTxt":"moved","positions":[
				{"beginTs":"2041-01-07T11:00:00.000Z","itemNo":2,"employeeId":1,"durationMillis":3600000},
				{"beginTs":"2041-01-07T12:00:00.000Z","itemNo":1,"employeeId":2,"durationMillis":1800000}]}""".formatted(id));
		assertEquals(id, changed.getString("id"));
		// Begin is the 11:00 position; end is the 12:00 position plus 30 minutes, 12:30.
		assertEquals("2041-01-07T11:00:00.000Z", changed.getString("beginTs"));
		assertEquals("2041-01-07T12:30:00.000Z", changed.getString("endTs"));

		String open = """
				{"clientNo":1,"customerId":%d,"type":"open","id":"%s"}""".formatted(customerId, id);
		List<Document> listed = list("Orders/load", open);
		// Loaded positions carry item names: item 2 is Faerben and item 1 is Haarschnitt in the
		// demo data.
		assertEquals(List.of("Faerben", "Haarschnitt"),
				listed.get(0).getList("positions", Document.class).stream().map(p -> p.getString("itemNm")).collect(Collectors.toList()));

		// setOrderDone answers with a top-level status field rather than a data object, so it goes
		// through Program.call.
		assertEquals("ok", Program.call(token, "CalendarRestRequest/setOrderDone", """
				{"clientNo":1,"orderId":%d}""".formatted(order.getInteger("orderId"))).getString("status"));
		// A closed order leaves the open list and is found again when the type is closed.
		assertEquals(List.of(), list("Orders/load", open));
		assertEquals(id, list("Orders/load", open.replace("open", "closed")).get(0).getString("id"));
	}

	@Test
	void checksAndAddsSerialAppointmentsAndRemovesTheSeries() throws Exception {
		Document order = book("2041-02-04T10:00");
		int orderId = order.getInteger("orderId");
		// A second booking at 10:15 on 11 Feb overlaps the series slot of 10:00 to 10:30 on that
		// day, to force a conflict.
		book("2041-02-11T10:15");

		// checkSerial takes the dates at midnight and returns one entry per date in the same
		// order, nested as data.data.
		List<Document> checked = data("Orders/checkSerial", """
				{"clientNo":1,"id":"%s","dates":["2041-02-11T00:00:00.000Z","2041-02-18T00:00:00.000Z"]}"""
				.formatted(order.getString("id"))).getList("data", Document.class);
		// 11 Feb conflicts with the 10:15 booking; 18 Feb is free, so it has no msg.
		assertEquals("ConflictWithOrderPosition", checked.get(0).getString("msg"));
		assertNull(checked.get(1).get("msg"));

		// Each date has a storeType; the checks below show that 1 gives a child order, 2 a
		// waiting-list entry and 3 an absent order with the reason Serien Termin.
		data("Orders/addSerial", """
				{"clientNo":1,"id":"%s","dates":[{"date":"2041-02-18T10:00:00.000Z","storeType":"1"},
				{"date":"2041-02-25T10:00:00.000Z","storeType":"2"},{"date":"2041-03-04T10:00:00.000Z","storeType":"3"}]}"""
				.formatted(order.getString("id")));
		// Only the storeType 1 date became a child order of the parent.
		List<Map<String, Object>> serial = Demo.rows("SELECT order_id, begin_ts FROM t_orders WHERE parent_order_id = ?", orderId);
		assertEquals(1, serial.size());
		assertEquals(Instant.parse("2041-02-18T10:00:00Z"), at(serial.get(0).get("begin_ts")));
		assertEquals(Instant.parse("2041-02-25T10:00:00Z"), at(Demo.rows("SELECT p.begin_ts FROM t_waitinglist_orders o JOIN "
				+ "t_waitinglist_order_positions p ON p.wlist_order_id = o.wlist_order_id WHERE o.customer_id = ?", customerId).get(0).get("begin_ts")));
		assertEquals("Serien Termin", Demo.rows("SELECT cancel_delete_reason_txt FROM t_absent_orders WHERE parent_order_id = ?", orderId)
				.get(0).get("cancel_delete_reason_txt"));

		// The parent is refused as no serial order, so the series is removed through its child.
		assertEquals("error.orders.delete.noSerialOrder", Demo.error(token, "Orders/delete", """
				{"clientNo":1,"id":"%s","cancelType":3,"removeSerial":true}""".formatted(order.getString("id"))));
		// Order ids take the form o_, client number, underscore, order id, so the child is
		// addressed by its raw order id.
		data("Orders/delete", """
				{"clientNo":1,"id":"o_1_%s","cancelType":3,"deleteReason":"Serie beendet","removeSerial":true}"""
				.formatted(serial.get(0).get("order_id")));
		assertEquals(List.of(), Demo.rows("SELECT order_id FROM t_orders WHERE parent_order_id = ?", orderId));
	}

	@Test
	void cancelsWithMailListsDeletedOrdersAndRestoresOne() throws Exception {
		Document order = book("2041-04-02T09:00");
		int orderId = order.getInteger("orderId");
		// cancelType 4 with sendMail queues a cancellation mail to the customer's address.
		data("Orders/delete", """
				{"clientNo":1,"id":"%s","cancelType":4,"deleteReason":"krank","sendMail":true}""".formatted(order.getString("id")));

		List<Map<String, Object>> mails = mails("crs-cancel-reservation", orderId);
		assertEquals(1, mails.size());
		assertEquals("ordertest@example.com", mails.get(0).get("email_addr"));
		assertEquals("Storno Demo Salon", mails.get(0).get("subject"));
		String body = (String) mails.get(0).get("body_html");
		// The body names salutation and last name, gives the date as dd.MM.yyyy and ends with the
		// cancelled item.
		assertTrue(body.contains("Frau Ordertest: ") && body.contains("02.04.2041") && body.endsWith("Haarschnitt storniert</p>"), body);

		// A cancelled order is listed under an ao_ id with the same number.
		String aoId = "ao_1_" + orderId;
		// The day's list may hold other entries, so this order is picked by its id.
		Document deleted = list("Orders/loadDeletedOrders", """
				{"clientNo":1,"saloonNo":1,"day":"2041-04-02T00:00:00.000Z"}""").stream()
				.filter(d -> aoId.equals(d.getString("id"))).findFirst().orElseThrow();
		assertEquals("krank", deleted.getString("deleteReason"));
		assertEquals(4, deleted.getInteger("orderCanceledType"));
		assertEquals(1, data("Orders/loadDeletedOrder", """
				{"clientNo":1,"id":"%s"}""".formatted(aoId)).getList("positions", Document.class).get(0)
				.get("item", Document.class).getInteger("itemNo"));

		// undoDelete brings the order back: its absent row is gone and its position at 09:00 UTC
		// is in t_orders again.
		data("Orders/undoDelete", """
				{"clientNo":1,"id":"%s"}""".formatted(aoId));
		assertEquals(List.of(), Demo.rows("SELECT order_id FROM t_absent_orders WHERE order_id = ?", orderId));
		assertEquals(1, Demo.rows("SELECT o.order_id FROM t_orders o JOIN t_order_positions p ON p.order_id = o.order_id"
				+ " WHERE o.customer_id = ? AND p.begin_ts = ?", customerId, Timestamp.from(Instant.parse("2041-04-02T09:00:00Z"))).size());
	}

	@Test
	void cancelsWithMailForASaloonNameWithADollarSign() throws Exception {
		// Row change of saloon 1;1 with the name filled in; the name is set back to Demo Salon
		// after the cancellation so later tests see the usual name.
		String name = """
				{"clientNo":1,"scope":"Saloon","id":"1;1","setList":{"saloonNm":"%s"},"unsetList":[]}""";
		Demo.ok(token, "Tables/modifyRow", name.formatted("Salon $1"));
		Document order = book("2041-04-03T09:00");
		data("Orders/delete", """
				{"clientNo":1,"id":"%s","cancelType":4,"deleteReason":"krank","sendMail":true}""".formatted(order.getString("id")));
		Demo.ok(token, "Tables/modifyRow", name.formatted("Demo Salon"));
		// The subject must keep the literal $1, which Java regex replacement strings would treat
		// as a group reference.
		assertEquals("Storno Salon $1", mails("crs-cancel-reservation", order.getInteger("orderId")).get(0).get("subject"));
	}

	@Test
	void marksNoShowsAndKeepsThemWhenTheAbsenceMailCannotBeQueued() throws Exception {
		// Row change of the saloon: the first argument fills setList, the second unsetList.
		String sender = """
				{"clientNo":1,"scope":"Saloon","id":"1;1","setList":{%s},"unsetList":[%s]}""";
		// Unsets the absence mail sender, so the first no-show cannot queue its mail; the second
		// runs after the sender is set again.
		Demo.ok(token, "Tables/modifyRow", sender.formatted("", "\"emailAbsentFrom\""));
		int unsent = absent(book("2041-05-05T10:00"));
		Demo.ok(token, "Tables/modifyRow", sender.formatted("\"emailAbsentFrom\":\"salon@example.com\"", ""));
		int sent = absent(book("2041-05-06T10:00"));

		// Either way each no-show moves from t_orders to t_absent_orders with type 4 and the given
		// reason.
		for (int orderId : new int[] { unsent, sent }) {
			assertEquals(List.of(Map.of("order_deleted_type", 4, "cancel_delete_reason_txt", "nicht erschienen")), Demo.rows(
					"SELECT order_deleted_type, cancel_delete_reason_txt FROM t_absent_orders WHERE order_id = ?", orderId));
			assertEquals(List.of(), Demo.rows("SELECT order_id FROM t_orders WHERE order_id = ?", orderId));
		}
		assertEquals(List.of(), mails("crs-absent", unsent));
		assertEquals("Verpasst", mails("crs-absent", sent).get(0).get("subject"));
		// markCustomerAsWarned set the customer's warning flag.
		assertEquals(true, list("Customers/search2", """
				{"clientNo":1,"customerId":%d}""".formatted(customerId)).get(0).getBoolean("isWarning"));
	}

	/**
	 * Marks the order as a no-show with mail and customer warning and returns its order id.
	 */
	private static int absent(Document order) throws Exception {
		data("Orders/customerBeingAbsent", """
				{"clientNo":1,"id":"%s","absentReason":"nicht erschienen","sendMail":true,"markCustomerAsWarned":true}"""
				.formatted(order.getString("id")));
		return order.getInteger("orderId");
	}

	@Test
	void confirmsTakesAndResetsAPaymentAndGivesAPrintToken() throws Exception {
		Document order = book("2041-06-03T09:00");
		int orderId = order.getInteger("orderId");
		// A confirmation mail is queued with a text/calendar attachment.
		data("Orders/sendConfirmation", """
				{"clientNo":1,"orderId":%d}""".formatted(orderId));
		assertEquals("Ihr Termin", mails("crs-order-confirmation", orderId).get(0).get("subject"));
		assertEquals("text/calendar; charset=\"UTF-8\"", Demo.rows("SELECT a.email_attachment_content_type FROM t_msq_emails e JOIN "
				+ "t_msq_email_attachments a ON a.email_message_id = e.email_message_id WHERE e.order_id = ?", orderId).get(0)
				.get("email_attachment_content_type"));

		String payment = "SELECT order_payed_done, order_payed_amount, order_payed_txt FROM t_orders WHERE order_id = ?";
		data("Orders/addPayment", """
				{"clientNo":1,"id":"%s","orderPayedAmount":25.5,"orderPayedTxt":"bar","editedByEmployeeTxt":"Anna"}"""
				.formatted(order.getString("id")));
		Map<String, Object> paid = Demo.rows(payment, orderId).get(0);
		assertEquals(true, paid.get("order_payed_done"));
		// compareTo ignores scale, so 25.5 matches the column's value whatever scale it comes back
		// with.
		assertEquals(0, new BigDecimal("25.5").compareTo((BigDecimal) paid.get("order_payed_amount")));
		// Resetting clears both the done flag and the amount.
		data("Orders/resetPayment", """
				{"clientNo":1,"id":"%s","editedByEmployeeTxt":"Ben"}""".formatted(order.getString("id")));
		paid = Demo.rows(payment, orderId).get(0);
		assertEquals(false, paid.get("order_payed_done"));
		assertNull(paid.get("order_payed_amount"));

		// The token is URL-safe Base64 JSON followed by a dot and more; only the part before the
		// dot is decoded and checked.
		String orderToken = Demo.ok(token, "Orders/createToken", """
				{"clientNo":1,"orderId":%d,"isSerial":true}""".formatted(orderId)).getString("orderToken");
		Document decoded = Document.parse(new String(Base64.getUrlDecoder().decode(orderToken.substring(0, orderToken.indexOf('.'))), StandardCharsets.UTF_8));
		assertEquals(orderId, decoded.getInteger("orderId"));
		assertEquals(1, decoded.getInteger("clientNo"));
		assertEquals(true, decoded.getBoolean("isSerial"));
	}

	@Test
	void refusesUnknownCustomersOrdersAndIdsAndBadValues() throws Exception {
		// Position fragment with the duration filled in per case.
		String position = """
				"positions":[{"beginTs":"2041-07-01T09:00:00.000Z","itemNo":1,"employeeId":1,"durationMillis":%d}]""";
		assertEquals("error.orders.add.unknownCustomer", Demo.error(token, "Orders/add", """
				{"clientNo":1,"saloonNo":1,"customerId":999999,"editedByEmployeeTxt":"A",%s}""".formatted(position.formatted(1800000))));
		// A duration of zero is refused.
		assertEquals("error.orders.add.positions.invalidDurationMillis", Demo.error(token, "Orders/add", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"editedByEmployeeTxt":"A",%s}""".formatted(customerId, position.formatted(0))));
		assertEquals("error.orders.update.unknownId", Demo.error(token, "Orders/update", """
				{"clientNo":1,"id":"op_1_1"}"""));
		assertEquals("error.orders.delete.unknownOrder", Demo.error(token, "Orders/delete", """
				{"clientNo":1,"id":"o_1_999999","cancelType":3}"""));
		// cancelType 1 is refused, while 3 and 4 are accepted in the tests above.
		assertEquals("error.orders.delete.invalidCancelType", Demo.error(token, "Orders/delete", """
				{"clientNo":1,"id":"%s","cancelType":1}""".formatted(book("2041-07-01T12:00").getString("id"))));
		// An o_ id names no deleted order.
		assertEquals("error.orders.loadDeletedOrder.unknownId", Demo.error(token, "Orders/loadDeletedOrder", """
				{"clientNo":1,"id":"o_1_1"}"""));
		assertEquals("error.orders.print.unknownOrder", Demo.error(token, "Orders/createToken", """
				{"clientNo":1,"orderId":999999}"""));
	}
}
