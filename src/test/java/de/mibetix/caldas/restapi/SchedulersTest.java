package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Free-slot suggestions through SNS and the scheduler stand-in, which runs the project's scheduling engine on
 * its own CRS login. Each test has its own day; the demo saloon opens every day, Anna (employee 1) works
 * 09:00-18:00 and Ben (employee 2) 10:00-17:00.
 */
class SchedulersTest {

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/** A time of a day, local to the program, as CalDas writes dates. */
	private static String at(LocalDate day, int hour, int minute) {
		return ISO.format(day.atTime(hour, minute).atZone(ZoneId.systemDefault()));
	}

	private static String ranges(LocalDate day) {
		return "[{\"from\":\"" + at(day, 0, 0) + "\",\"to\":\"" + at(day, 23, 0) + "\"}]";
	}

	private static String firstSuggestion(LocalDate day) throws Exception {
		Document reply = Program.call(token, "Schedulers/suggestionList", "{\"clientNo\":1,\"saloonNo\":1,\"level\":4,\"dateRanges\":"
				+ ranges(day) + ",\"positionsList\":[{\"itemNo\":1,\"employeeId\":1}]}");
		assertNull(reply.get("error"));
		List<Document> suggestions = reply.get("data", Document.class).getList("suggestionList", Document.class);
		for (Document s : suggestions) {
			assertEquals(1, s.getList("positions", Document.class).get(0).getInteger("employeeId"));
			// The haircut's 30 minutes.
			assertEquals(ISO.format(Instant.from(ISO.parse(s.getString("beginTs"))).plusSeconds(1800)), s.getString("endTs"));
		}
		return suggestions.get(0).getString("beginTs");
	}

	@Test
	void suggestionListFollowsABooking() throws Exception {
		LocalDate day = LocalDate.now().plusDays(173);
		assertEquals(at(day, 9, 0), firstSuggestion(day));

		Document customer = Program.call(token, "Customers/add",
				"{\"clientNo\":1,\"saloonNo\":1,\"salutationNo\":1,\"firstNm\":\"Slot\",\"lastNm\":\"Sucher\"}").get("data", Document.class);
		Document order = Program.call(token, "Orders/add", "{\"clientNo\":1,\"saloonNo\":1,\"customerId\":" + customer.getInteger("customerId")
				+ ",\"editedByEmployeeTxt\":\"test\",\"positions\":[{\"beginTs\":\"" + at(day, 9, 0)
				+ "\",\"itemNo\":1,\"employeeId\":1,\"durationMillis\":1800000}]}");
		assertNull(order.get("error"));
		// The scheduler hears of the booking by its CRS login's modify event.
		String first = firstSuggestion(day);
		for (int i = 0; i < 50 && first.equals(at(day, 9, 0)); i++) {
			Thread.sleep(100);
			first = firstSuggestion(day);
		}
		assertEquals(at(day, 9, 30), first);
	}

	@Test
	void getSuggestionsRelaysTheSchedulerReply() throws Exception {
		LocalDate day = LocalDate.now().plusDays(174);
		Document reply = Program.call(token, "Schedulers/getSuggestions",
				"{\"clientNo\":1,\"saloonNo\":1,\"filterLevel\":4,\"dateRanges\":" + ranges(day) + ",\"positions\":[{\"itemNo\":3,\"employeeId\":2}]}");
		List<Document> suggestions = reply.getList("suggestions", Document.class);
		assertEquals(at(day, 10, 0), suggestions.get(0).getString("beginTs"));
		// Ben's 45 minute manicure, in half hour steps, ends by 17:00.
		assertEquals(at(day, 16, 0), suggestions.get(suggestions.size() - 1).getString("beginTs"));
	}
}
