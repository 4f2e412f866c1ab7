/*
 * Tests the generic row endpoints on ItemGroup and provides the two static row helpers that the
 * pause and saloon tests also use. One test stores a row, reads a page, then reads, modifies and
 * deletes it. The other checks the status codes for another tenant and an unknown scope.
 */
package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.cal.das.Program;

/**
 * Tables: generic rows of any CRS bean, keyed by the CrsCache column metadata.
 */
class TablesTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/** All rows of a scope through Tables/getRows (no row given: every row). */
	static List<Document> rows(String token, String scope) throws Exception {
		// The reply of Tables/getRows carries the list under rows at its top level.
		return Demo.ok(token, "Tables/getRows", "{\"clientNo\":1,\"scope\":\"" + scope + "\"}").getList("rows", Document.class);
	}

	/** The rows of a scope whose field has the value. */
	static List<Document> rows(String token, String scope, String field, Object value) throws Exception {
		// Filters in the client with value.equals, which also compares types, so an int value only
		// matches fields that parse as Integer.
		return rows(token, scope).stream().filter(d -> value.equals(d.get(field))).collect(Collectors.toList());
	}

	@Test
	void rowsAreStoredReadModifiedAndDeleted() throws Exception {
		Demo.ok(token, "Tables/storeRow", "{\"clientNo\":1,\"scope\":\"ItemGroup\",\"data\":{\"clientNo\":1,\"groupNm\":\"tables test\"}}");
		// The new row's _id is found by its name.
		String id = rows(token, "ItemGroup", "groupNm", "tables test").get(0).getString("_id");
		// A page of one row starting at row 0; maxRows is the total row count.
		Document page = Demo.ok(token, "Tables/getRows", "{\"clientNo\":1,\"scope\":\"ItemGroup\",\"row\":0,\"rowsPerPage\":1}");
		assertEquals(1, page.getList("rows", Document.class).size());
		assertTrue(page.getInteger("maxRows") >= 1);

		String key = "{\"clientNo\":1,\"scope\":\"ItemGroup\",\"_id\":\"" + id + "\"}";
		assertEquals("tables test", Program.call(token, "Tables/readRow", key).getString("groupNm"));
		// modifyRow takes the key as id, not _id, and answers with done set to ok.
		assertEquals("ok", Program.call(token, "Tables/modifyRow",
				"{\"clientNo\":1,\"scope\":\"ItemGroup\",\"id\":\"" + id + "\",\"setList\":{\"groupNm\":\"tables test 2\"}}").getString("done"));
		assertEquals("tables test 2", Program.call(token, "Tables/readRow", key).getString("groupNm"));
		// deleteRow returns the deleted _id; reading that row afterwards gives a 400.
		assertEquals(id, Program.call(token, "Tables/deleteRow", key).getString("_id"));
		assertEquals(400, Program.post(token, "Tables/readRow", key).statusCode());
	}

	@Test
	void refusesAForeignTenantAndAnUnknownScope() throws Exception {
		// Client 2 is another tenant, refused with 401 on read and on list.
		var foreign = Program.post(token, "Tables/readRow", "{\"clientNo\":2,\"scope\":\"Item\",\"_id\":\"2;1\"}");
		assertEquals(401, foreign.statusCode());
		assertEquals(401, Program.post(token, "Tables/getRows", "{\"clientNo\":2,\"scope\":\"Item\"}").statusCode());
		// An unknown scope gives a 500.
		assertEquals(500, Program.post(token, "Tables/storeRow", "{\"clientNo\":1,\"scope\":\"NoSuchBean\",\"data\":{}}").statusCode());
	}
}
