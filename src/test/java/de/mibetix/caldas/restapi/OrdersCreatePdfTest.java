/*
 * Boots the program once, books one order for a new customer about half a year ahead, then drives
 * the order PDF endpoint over raw HTTP without a login. The login token and order id are static
 * and are filled in setup before any test runs. The first test gets a signed order token from
 * Orders/createToken and checks the streamed PDF. The second builds tokens by hand and expects a
 * JSON error instead.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * The order PDF: Orders/createToken, then OrdersCreatePdf/orderPdf (no login) with that token, which runs
 * TPdfDownload on the CRS server against the renderer stand-in.
 */
class OrdersCreatePdfTest {

	/**
	 * Login token of the demo tenant, used for every authenticated call; the PDF request itself
	 * sends none.
	 */
	private static String token;
	/**
	 * Id of the order booked in setup, read by both tests.
	 */
	private static int orderId;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
		Integer customerId = Program.call(token, "Customers/add",
				"{\"clientNo\":1,\"saloonNo\":1,\"salutationNo\":1,\"firstNm\":\"Paula\",\"lastNm\":\"Druck\"}").get("data", Document.class)
				.getInteger("customerId");
		// Begin time 181 days ahead at 11:00 local time, written in UTC with milliseconds and a
		// literal Z; e.g. with a system zone of UTC+1 the slot is written as 10:00:00.000Z.
		String beginTs = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
				.format(LocalDate.now().plusDays(181).atTime(11, 0).atZone(ZoneId.systemDefault()));
		// Books one 30-minute position (1800000 ms) of item 1 with employee 1 and keeps the order
		// id from the reply.
		orderId = Program.call(token, "Orders/add", "{\"clientNo\":1,\"saloonNo\":1,\"customerId\":" + customerId
				+ ",\"editedByEmployeeTxt\":\"test\",\"positions\":[{\"beginTs\":\"" + beginTs + "\",\"itemNo\":1,\"employeeId\":1,\"durationMillis\":1800000}]}")
				.get("data", Document.class).getInteger("orderId");
	}

	/**
	 * Sends the token as a form-style body and keeps the raw bytes, since a good reply is a binary
	 * PDF while a refusal is JSON.
	 */
	private static HttpResponse<byte[]> orderPdf(String orderToken) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Program.base + "/caldas/api/OrdersCreatePdf/orderPdf"))
				.POST(HttpRequest.BodyPublishers.ofString("orderToken=" + orderToken)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * Builds an unsigned token: the JSON as URL-safe Base64 without padding, the form of the part
	 * before the dot in a token from Orders/createToken.
	 */
	private static String token(String json) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void orderPdfStreamsTheRenderedReportOfTheToken() throws Exception {
		// The order reaches CalDas's cache by the CRS modify event.
		Document reply = Program.call(token, "Orders/createToken", "{\"clientNo\":1,\"orderId\":" + orderId + "}");
		// Retries up to 50 times at 100 ms, about five seconds, while createToken still answers
		// with an error; if it never succeeds the assertions below fail.
		for (int i = 0; i < 50 && reply.get("error") != null; i++) {
			Thread.sleep(100);
			reply = Program.call(token, "Orders/createToken", "{\"clientNo\":1,\"orderId\":" + orderId + "}");
		}
		HttpResponse<byte[]> pdf = orderPdf(reply.getString("orderToken"));

		assertEquals(200, pdf.statusCode());
		assertEquals("attachment;filename=Termin.pdf", pdf.headers().firstValue("Content-Disposition").orElse(null));
		// ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text without
		// decoding errors.
		String text = new String(pdf.body(), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
		// PDF string literals escape parentheses with a backslash, so the report line appears with
		// \( and \) in the file.
		assertTrue(text.contains("(Report print-order \\(print-order.xsl\\))"));
		assertTrue(text.contains("(orderId: " + orderId + ")"));
	}

	@Test
	void orderPdfRefusesATamperedOrIncompleteToken() throws Exception {
		// A token made by the caller, not by Orders/createToken, opens no order, not even an existing one.
		HttpResponse<byte[]> tampered = orderPdf(token("{\"orderId\": " + orderId + ", \"clientNo\": 1, \"isSerial\": false}"));
		// A refused token still gets HTTP 200; the refusal is the error field of the JSON body.
		assertEquals(200, tampered.statusCode());
		assertEquals("error.jsonInvalid", Document.parse(new String(tampered.body(), StandardCharsets.UTF_8)).getString("error"));

		// A token without orderId is refused with the same error key as the forged one.
		HttpResponse<byte[]> noOrder = orderPdf(token("{\"clientNo\": 1, \"isSerial\": false}"));
		assertEquals("error.jsonInvalid", Document.parse(new String(noOrder.body(), StandardCharsets.UTF_8)).getString("error"));
	}
}
