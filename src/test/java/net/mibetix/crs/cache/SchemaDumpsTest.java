/*
 * Runs the main methods of CrsCache, MsqCache and RestServlet with standard output captured. It
 * then compares the printed lines with counts taken from each cache's tables, indexes and foreign
 * keys.
 */
package net.mibetix.crs.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.mibetix.msq.beans.cache.MsqCache;
import net.taldatec.restapi.RestServlet;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;

/**
 * The schema dumps print one DDL statement for every table, index and foreign key of their cache;
 * RestServlet.main prints its document.
 */
class SchemaDumpsTest {

	interface Main {
		void run() throws Throwable;
	}

	/**
	 * Swaps System.out for a UTF-8 buffer, restores it in finally even when main throws, and
	 * splits the output into lines on LF or CRLF.
	 */
	static List<String> out(Main main) throws Throwable {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(stdout);
		}
		return Arrays.asList(bytes.toString(StandardCharsets.UTF_8).split("\r?\n"));
	}

	/** Statements of the dump: tables, then indexes, then foreign keys, as many as the cache has. */
	static void assertDump(Cache cache, List<String> dump) {
		int tables = cache.getCacheTables().size();
		int indexes = 0;
		int keys = 0;
		for (CacheTable t : cache.getCacheTables().values()) {
			indexes += t.getIndices().size();
			keys += t.getForeignKeys().size();
		}
		// The total must equal the sum; for example, 3 tables, 2 indexes and 1 key mean 6 lines,
		// positions 0 to 2 CREATE TABLE, 3 and 4 indexes, and 5 the key.
		assertEquals(tables + indexes + keys, dump.size());
		// Table statements are expected to start with a double quote.
		assertEquals(tables, dump.subList(0, tables).stream().filter(l -> l.startsWith("\"CREATE TABLE ")).count());
		assertEquals(indexes, dump.subList(tables, tables + indexes).stream().filter(l -> l.matches("CREATE (UNIQUE )?INDEX .*")).count());
		assertEquals(keys, dump.subList(tables + indexes, dump.size()).stream().filter(l -> l.matches("ALTER TABLE .* FOREIGN KEY .*")).count());
	}

	@Test
	void dumpsPrintEveryTableIndexAndForeignKey() throws Throwable {
		assertDump(new CrsCache(), out(() -> CrsCache.main(new String[0])));
		assertDump(new MsqCache(), out(() -> MsqCache.main(new String[0])));
		// RestServlet prints one JSON line holding Integer.MAX_VALUE and Long.MAX_VALUE, the long
		// in extended JSON $numberLong form.
		assertEquals(List.of("{\"b\": false, \"i\": 2147483647, \"l\": {\"$numberLong\": \"9223372036854775807\"}}"), out(() -> RestServlet.main(new String[0])));
	}

}
