package de.mibetix.caldas.restapi;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.bson.Document;

import de.mibetix.cal.das.Program;

/**
 * What the orders, customers and waiting-list tests share: calls to CalDas that must succeed, a
 * customer of their own and a read of the stand-in database that Program starts.
 */
final class Demo {

	private static final String DB = "jdbc:h2:mem:crs1_program;MODE=MSSQLServer";

	private Demo() {
	}

	/** The reply of a 200 without an "error". */
	static Document ok(String token, String path, String body) throws Exception {
		Document reply = Program.call(token, path, body);
		assertNull(reply.get("error"), path + " " + reply.toJson());
		return reply;
	}

	/** The "error" key of a 200 reply. */
	static String error(String token, String path, String body) throws Exception {
		return Program.call(token, path, body).getString("error");
	}

	/** A new customer of saloon 1 through Customers/add; gives its customerId. */
	static int newCustomer(String token, String lastNm, String email) throws Exception {
		return ok(token, "Customers/add", """
				{"clientNo":1,"saloonNo":1,"salutationNo":1,"firstNm":"Eva","lastNm":"%s","email":"%s","acceptDataProtection":true}"""
				.formatted(lastNm, email)).get("data", Document.class).getInteger("customerId");
	}

	/**
	 * Books a haircut (30 minutes) at a UTC time ("2041-01-07T09:00") and waits until CalDas's
	 * replicated cache holds the order, as the calendar shows it before anyone acts on it.
	 */
	static Document book(String token, int customerId, String beginTs, int employeeId) throws Exception {
		Document order = ok(token, "Orders/add", """
				{"clientNo":1,"saloonNo":1,"customerId":%d,"editedByEmployeeTxt":"Anna",
				"positions":[{"beginTs":"%s:00.000Z","itemNo":1,"employeeId":%d,"durationMillis":1800000}]}"""
				.formatted(customerId, beginTs, employeeId)).get("data", Document.class);
		String cached = "{\"clientNo\":1,\"orderId\":" + order.getInteger("orderId") + "}";
		awaitRead(() -> error(token, "Orders/createToken", cached), e -> e == null);
		return order;
	}

	/**
	 * Reads until done holds, at most 10 s, and gives the last read: CalDas's replicated cache
	 * follows the CRS server's modify events a moment after a job has answered.
	 */
	static <T> T awaitRead(Callable<T> read, Predicate<T> done) throws Exception {
		T value = read.call();
		for (int i = 0; i < 100 && !done.test(value); i++) {
			Thread.sleep(100);
			value = read.call();
		}
		return value;
	}

	/** Rows of a parameterised query on the stand-in database, column names in lower case. */
	static List<Map<String, Object>> rows(String sql, Object... params) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet r = ps.executeQuery()) {
				ResultSetMetaData md = r.getMetaData();
				while (r.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i).toLowerCase(), r.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}
}
