/*
 * Adds customers over REST, then polls the search endpoints until the new rows appear, because the
 * add returns before the search side has seen the change. Each test makes its last name unique
 * with System.nanoTime, so rows from earlier runs or from the other test cannot match. The first
 * test checks matching word by word. The second checks the total count and the page contents.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Full-text customer search through SNS and the search stand-in, which searches the customers of its own CRS
 * login (FulltextCrsCacheFilter), kept current by modify events.
 */
class CustomersSearchTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/**
	 * The absence of an error key is asserted before the data is returned, so a failing search
	 * stops the test instead of passing off as an empty result.
	 */
	private static List<Document> search(String searchText) throws Exception {
		Document reply = Program.call(token, "Customers/search", "{\"clientNo\":1,\"searchText\":\"" + searchText + "\"}");
		assertNull(reply.get("error"));
		return reply.getList("data", Document.class);
	}

	@Test
	void searchFindsANewCustomerByEveryWord() throws Exception {
		String lastNm = "Volltext" + System.nanoTime();
		Integer customerId = Program.call(token, "Customers/add", "{\"clientNo\":1,\"saloonNo\":1,\"salutationNo\":1,\"firstNm\":\"Hedwig\",\"lastNm\":\""
				+ lastNm + "\",\"email\":\"hedwig@example.org\"}").get("data", Document.class).getInteger("customerId");
		// The last name is sent upper-cased and after the first name, so a match shows that case
		// and word order do not matter.
		List<Document> found = search("hedwig " + lastNm.toUpperCase());
		// Up to 50 retries, 100 ms apart, which is about five seconds, for the new customer to
		// become searchable.
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			Thread.sleep(100);
			found = search("hedwig " + lastNm.toUpperCase());
		}
		assertEquals(1, found.size());
		assertEquals(customerId, found.get(0).getInteger("customerId"));
		// A customer added without a data-protection answer is reported as OPEN.
		assertEquals("OPEN", found.get(0).getString("acceptDataProtection"));
		// One word that matches nothing empties the result, so every word must match.
		assertTrue(search("example.org " + lastNm + " nomatch").isEmpty());
	}

	@Test
	void searchPaginatedCustomerPagesTheMatches() throws Exception {
		String lastNm = "Seite" + System.nanoTime();
		for (String firstNm : new String[] { "Berta", "Anton", "Cora" }) {
			Program.call(token, "Customers/add",
					"{\"clientNo\":1,\"saloonNo\":1,\"salutationNo\":1,\"firstNm\":\"" + firstNm + "\",\"lastNm\":\"" + lastNm + "\"}");
		}
		// row 1 with rowsPerPage 1 asks for a one-row page. totalRows still counts all the
		// matches.
		String body = "{\"clientNo\":1,\"searchText\":\"" + lastNm + "\",\"row\":1,\"rowsPerPage\":1}";
		Document page = Program.call(token, "Customers/searchPaginatedCustomer", body);
		// The loop polls until all three added customers are counted.
		for (int i = 0; i < 50 && page.getInteger("totalRows") < 3; i++) {
			Thread.sleep(100);
			page = Program.call(token, "Customers/searchPaginatedCustomer", body);
		}
		assertNull(page.get("error"));
		assertEquals(3, page.getInteger("totalRows"));
		assertEquals(1, page.getInteger("rowsPerPage"));
		List<Document> data = page.getList("data", Document.class);
		assertEquals(1, data.size());
		// The page holds Berta, the first one added, and not Anton, the first by name, so the
		// matches are not ordered by first name.
		assertEquals("Berta", data.get(0).getString("firstNm"));
	}
}
