/*
 * Stores three feedbacks for one customer number before the tests, then checks that they are all
 * loaded and that a paged load applies a time range, a point filter and a sort. It also checks
 * that a foreign client is refused and that an unknown saloon is answered with an error key.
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
 * Feedbacks of a customer of its own (they come from the online portal; here through Tables/storeRow).
 */
class FeedbacksTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
		// Each points value also sets the day of the month, so the three feedbacks have different
		// times within the range used below.
		for (int points : new int[] { 5, 3, 4 }) {
			Demo.ok(token, "Tables/storeRow", "{\"clientNo\":1,\"scope\":\"OrderFeedback\",\"data\":{\"clientNo\":1,\"saloonNo\":1,\"customerId\":970001,"
					+ "\"feedbackTs\":\"2037-05-0" + points + "T10:00:00.000Z\",\"feedbackPoints\":" + points + ",\"feedbackBody\":\"fb" + points + "\"}}");
		}
	}

	private static List<Integer> points(List<Document> feedbacks) {
		return feedbacks.stream().map(f -> f.getInteger("feedbackPoints")).collect(Collectors.toList());
	}

	@Test
	void loadsTheFeedbacksOfACustomerAndPagesThemNewestFirst() throws Exception {
		List<Document> all = Demo.ok(token, "Feedbacks/load", "{\"clientNo\":1,\"saloonNo\":1,\"customerId\":970001}")
				.get("data", Document.class).getList("response", Document.class);
		// The plain load returns all three feedbacks in the order they were stored.
		assertEquals(List.of(5, 3, 4), points(all));

		String range = "{\"clientNo\":1,\"saloonNo\":1,\"from\":\"2037-05-01T00:00:00.000Z\",\"to\":\"2037-05-31T00:00:00.000Z\",";
		// With two rows per page, totalRows still counts all three matching feedbacks.
		Document page = Demo.ok(token, "Feedbacks/loadPaginated", range + "\"row\":0,\"rowsPerPage\":2}").get("data", Document.class);
		assertEquals(List.of(4, 3), points(page.getList("data", Document.class)));
		assertEquals(3, page.getInteger("totalRows"));
		// Filtering to 4 and 5 points and sorting by points ascending gives 4 then 5, and
		// totalRows counts only the two matches.
		page = Demo.ok(token, "Feedbacks/loadPaginated", range + "\"row\":0,\"rowsPerPage\":5,\"points\":[4,5],"
				+ "\"sortBy\":[{\"columnNm\":\"feedbackPoints\",\"sort\":\"asc\"}]}").get("data", Document.class);
		assertEquals(List.of(4, 5), points(page.getList("data", Document.class)));
		assertEquals(2, page.getInteger("totalRows"));
	}

	@Test
	void deniedAccessAndAnUnknownSaloonAreAnswered() throws Exception {
		// A client the demo token may not use is refused with HTTP 400, while an unknown saloon
		// gets a 200 reply with an error key.
		assertEquals(400, Program.post(token, "Feedbacks/load", "{\"clientNo\":2,\"saloonNo\":1}").statusCode());
		assertEquals("error.feedback.load.unknownSaloon", Demo.error(token, "Feedbacks/loadPaginated", "{\"clientNo\":1,\"saloonNo\":9}"));
	}
}
