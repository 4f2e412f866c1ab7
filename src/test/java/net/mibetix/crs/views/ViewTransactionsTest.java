/*
 * Tests view transactions directly, without the client fixture. Each test gets its own in-memory
 * H2 database in SQL Server mode, loaded from the schema and demo data scripts, plus a CrsCache
 * filled from it for client 1. Rows are inserted with a TInsert run against both the database and
 * the cache. Views are then run against either store, and a listener gathers their rows in
 * results.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.cache.CrsCache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.util.DateUtils;
import stubs.sqlserver.SqlServerDataSource;

/**
 * Rules of view transactions, run on the demo tenant in the SQL Server stand-in.
 */
public class ViewTransactionsTest {

	/**
	 * Gives each test a new database name. DB_CLOSE_DELAY=-1 keeps an in-memory H2 database alive
	 * between connections, so reusing a name would carry rows over into the next test.
	 */
	private static int databases = 0;

	private SqlServerDataSource dataSource;
	private CrsCache cache;
	private List<Serializable> results = new ArrayList<Serializable>();
	/**
	 * Collects every result row. ArrayList.add returns true, so the listener always hands back
	 * false.
	 */
	private IAsyncResultListener collect = r -> !results.add(r);

	@BeforeEach
	public void populate() throws Exception {
		dataSource = new SqlServerDataSource();
		dataSource.setUrl("jdbc:h2:mem:views" + (databases++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		dataSource.setScripts("crs-schema.sql,crs-demo-data.sql");
		cache = new CrsCache();
		try (Connection c = dataSource.getConnection()) {
			// Only client 1 is loaded, matching the client number of every row these tests insert.
			cache.populate(c, 1);
		}
	}

	private TRow insert(TRow row) throws Exception {
		TInsert t = new TInsert();
		t.setRow(row);
		try (Connection c = dataSource.getConnection()) {
			// The row goes to the database and then to the cache, so views run with executeCache
			// also see it.
			t.executeSQL(c, cache);
		}
		t.executeCache(cache);
		return row;
	}

	@Test
	public void salutationsComeInSortOrderWithMissingSortOrdersLast() throws Exception {
		// Salutation 4 has no sort order and 5 has 0. The demo rows 1 to 3 sit between them, with
		// 0 first and the null last.
		insert(salutation(4, null));
		insert(salutation(5, 0));

		new TViewSalutation().executeCache(cache, collect);

		List<Integer> numbers = new ArrayList<Integer>();
		for (Serializable r : results) {
			numbers.add(((VRSalutation) r).getSalutation().getSalutationNo());
		}
		assertEquals(Arrays.asList(5, 1, 2, 3, 4), numbers);
	}

	private Salutation salutation(int no, Integer sortOrder) {
		Salutation s = new Salutation();
		s.setClientNo(1);
		s.setSalutationNo(no);
		s.setSalutationNm("S" + no);
		s.setSalutationValue("S" + no);
		s.setSortOrder(sortOrder);
		return s;
	}

	@Test
	public void orders2FiltersByFlagsAndHalfOpenWindowAndSortsByBegin() throws Exception {
		// A day one week ahead, with its time stripped. Order a begins at 10:00, b at 10:00 the
		// next day (34 h), and c, which is done, at 12:00.
		Date day = DateUtils.stripTime(new Date(System.currentTimeMillis() + 7L * 86400000L));
		Integer a = order(false, new Date(day.getTime() + 10 * 3600000L));
		Integer b = order(false, new Date(day.getTime() + 34 * 3600000L));
		Integer c = order(true, new Date(day.getTime() + 12 * 3600000L));

		TViewOrders2 all = new TViewOrders2();
		all.setClientNo(1);
		try (Connection connection = dataSource.getConnection()) {
			// Without filters, the database view lists all three by begin: a, c, b.
			all.executeSQL(connection, cache, collect);
		}
		assertEquals(Arrays.asList(a, c, b), orderIds());

		// results is shared, so it is cleared before the second run.
		results.clear();
		TViewOrders2 open = new TViewOrders2();
		// Only orders that are not done, from day up to but not including 34 h later: c is done
		// and b begins exactly at the end, which leaves a.
		open.setOrderDoneFlag(false);
		open.setFrom(day);
		// The window excludes its end: b begins exactly at to.
		open.setTo(new Date(day.getTime() + 34 * 3600000L));
		open.executeCache(cache, collect);
		assertEquals(Arrays.asList(a), orderIds());
	}

	private List<Integer> orderIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Serializable r : results) {
			ids.add(((VROrder) r).getOrder().getOrderId());
		}
		return ids;
	}

	private Integer order(boolean done, Date begin) throws Exception {
		Order order = new Order();
		order.setClientNo(1);
		order.setSaloonNo(1);
		// The customer and the employee are whichever rows the cache iterates first.
		order.setCustomerId(((Customer) cache.getRows(Customer.class.getName()).values().iterator().next()).getCustomerId());
		order.setOrderDone(done);
		insert(order);
		OrderPosition position = new OrderPosition();
		position.setClientNo(1);
		position.setOrderId(order.getOrderId());
		position.setOrdinalPosition(1);
		position.setItemNo(1);
		position.setEmployeeId(((Employee) cache.getRows(Employee.class.getName()).values().iterator().next()).getEmployeeId());
		position.setBeginTs(begin);
		// Half an hour.
		position.setDurationMillis(1800000L);
		insert(position);
		return order.getOrderId();
	}
}
