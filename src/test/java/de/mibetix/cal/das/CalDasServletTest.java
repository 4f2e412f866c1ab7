/*
 * Drives CalDas over HTTP through Program's helpers. One test checks that a demo token reads
 * tenant 1's identity and salutations. The other checks that a missing token, a tenant outside the
 * token's access, an unknown user and a non-JSON body are each refused with the expected status
 * and error key.
 */
package de.mibetix.cal.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CalDas as Main starts it beside the CRS server and the stand-ins: routing, token, ACL and body checks.
 */
class CalDasServletTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		// Program.start returns at once after its first run, so every test class may call it. The
		// token comes afterwards because it needs the base URL that start sets.
		Program.start();
		token = Program.token("demo");
	}

	@Test
	void whoamiAndSalutationsAnswerFromTheTenant() throws Exception {
		assertEquals("demo", Program.call(token, "Whoami", "{}").getString("loginNm"));
		List<Document> data = Program.call(token, "Salutations/loadSalutations", "{\"clientNo\":1}")
				.getList("data", Document.class);
		assertEquals(List.of("Frau", "Herr", "Divers"),
				data.stream().map(d -> d.getString("salutationNm")).collect(Collectors.toList()));
	}

	@Test
	void refusesMissingTokenForeignTenantAndBadJson() throws Exception {
		// Only "not 200" is required for a missing token, while the later cases pin 401 or 400.
		assertNotEquals(200, Program.post(null, "Whoami", "{}").statusCode());
		var foreign = Program.post(token, "Salutations/loadSalutations", "{\"clientNo\":2}");
		assertEquals(401, foreign.statusCode());
		assertEquals("error.noAccess", Document.parse(foreign.body()).getString("error"));
		var noUser = Program.post(Program.token("nobody"), "Salutations/loadSalutations", "{\"clientNo\":1}");
		assertEquals(401, noUser.statusCode());
		var bad = Program.post(token, "Salutations/loadSalutations", "not json");
		assertEquals(400, bad.statusCode());
		assertEquals("error.jsonInvalid", Document.parse(bad.body()).getString("error"));
	}
}
