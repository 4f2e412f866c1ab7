/*
 * Checks slot suggestions and conflict detection of ScheduleSynchronizer for client 1. Before each
 * test a fresh H2 database is built from schema and demo data, a CrsCache is populated from it,
 * and the synchronizer is populated from that cache. execute then applies a transaction to the
 * database, the cache and the synchronizer in that order, keeping all three in step. Suggestions
 * are asked for item 1 with one demo employee on a single day a week ahead.
 */
package net.mibetix.crs.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.cache.CrsCache;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.util.DateUtils;
import stubs.sqlserver.SqlServerDataSource;

/**
 * The scheduling engine on the demo tenant: a ScheduleSynchronizer populated from a CrsCache read
 * from the SQL Server stand-in, kept current by the transactions it is handed.
 */
public class ScheduleSynchronizerTest {

	/**
	 * Static counter giving every test its own in-memory database name.
	 */
	private static int databases = 0;

	private SqlServerDataSource dataSource;
	private CrsCache cache;
	private ScheduleSynchronizer schedule;
	private Integer annaId;
	private Integer customerId;
	/** A day a week ahead: the demo saloon and its employees work every day. */
	private Date day;

	@BeforeEach
	public void populate() throws Exception {
		dataSource = new SqlServerDataSource();
		dataSource.setUrl("jdbc:h2:mem:schedule" + (databases++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		dataSource.setScripts("crs-schema.sql,crs-demo-data.sql");
		cache = new CrsCache();
		try (Connection c = dataSource.getConnection()) {
			// The cache is filled for client 1 over a connection closed right after; the lookups
			// below read from the cache.
			cache.populate(c, 1);
		}
		schedule = new ScheduleSynchronizer(1);
		schedule.populate(cache);
		// Picks the demo employee by name; if none matches, annaId stays null.
		for (TRow row : cache.getRows(Employee.class.getName()).values()) {
			if ("Anna".equals(((Employee) row).getEmployeeNm())) {
				annaId = ((Employee) row).getEmployeeId();
			}
		}
		// Any customer serves, so the first one the cache's row map yields is taken.
		customerId = ((Customer) cache.getRows(Customer.class.getName()).values().iterator().next()).getCustomerId();
		// Seven days of 86400000 ms each ahead of now, passed through DateUtils.stripTime.
		day = DateUtils.stripTime(new Date(System.currentTimeMillis() + 7L * 86400000L));
	}

	private void execute(TInsert t) throws Exception {
		try (Connection c = dataSource.getConnection()) {
			// SQL first over its own connection, then the cache, then modify, which is handed the
			// already updated cache.
			t.executeSQL(c, cache);
		}
		t.executeCache(cache);
		schedule.modify(cache, t);
	}

	private Vector<VROrder> suggestHaircutWithAnna() throws Exception {
		Order order = new Order();
		order.setClientNo(1);
		order.setSaloonNo(1);
		order.setCustomerId(customerId);
		OrderPosition position = new OrderPosition();
		position.setClientNo(1);
		position.setOrdinalPosition(1);
		position.setItemNo(1);
		position.setEmployeeId(annaId);
		VROrderPosition vrPosition = new VROrderPosition();
		vrPosition.setOrderPosition(position);
		VROrder vrOrder = new VROrder();
		vrOrder.setOrder(order);
		vrOrder.addVROrderPosition(vrPosition);
		// Asks for suggestions with an empty string filter list, FILTERLEVEL_ALL and only the
		// chosen day.
		return schedule.getSuggestions(vrOrder, new Vector<String>(), Schedule.FILTERLEVEL_ALL, new Vector<Date>(Arrays.asList(day)), false);
	}

	@Test
	public void suggestsFreeSlotsOfTheEmployeeOnAWorkingDay() throws Exception {
		Vector<VROrder> suggestions = suggestHaircutWithAnna();

		assertFalse(suggestions.isEmpty());
		for (VROrder suggestion : suggestions) {
			// Only the first position of each suggestion is checked.
			VROrderPosition position = suggestion.getVROrderPositions().values().iterator().next();
			assertEquals(annaId, position.getOrderPosition().getEmployeeId());
			assertEquals(Integer.valueOf(1), position.getOrderPosition().getItemNo());
			assertEquals(day, DateUtils.stripTime(suggestion.getBeginTs()));
			// Anna works 09:00-18:00; a 30 minute haircut begins at 17:30 at the latest.
			assertTrue(suggestion.getBeginTs().getTime() >= day.getTime() + 9 * 3600000L);
			assertTrue(suggestion.getBeginTs().getTime() <= day.getTime() + 17 * 3600000L + 1800000L);
		}
	}

	@Test
	public void suggestsNothingOnASaloonHoliday() throws Exception {
		SaloonHolyday holiday = new SaloonHolyday();
		holiday.setClientNo(1);
		holiday.setSaloonNo(1);
		holiday.setHolydayDate(day);
		holiday.setHolydayNm("Betriebsferien");
		TInsert insert = new TInsert();
		insert.setRow(holiday);
		// The holiday goes through execute so that the synchronizer learns of it through modify,
		// not only the database.
		execute(insert);

		assertTrue(suggestHaircutWithAnna().isEmpty());
	}

	@Test
	public void conflictCheckFindsAnOverlappingOrderPosition() throws Exception {
		Order order = new Order();
		order.setClientNo(1);
		order.setSaloonNo(1);
		order.setCustomerId(customerId);
		TInsert insertOrder = new TInsert();
		insertOrder.setRow(order);
		// The order is executed first, and its id is read afterwards for the position that refers
		// to it.
		execute(insertOrder);
		OrderPosition position = new OrderPosition();
		position.setClientNo(1);
		position.setOrderId(order.getOrderId());
		position.setOrdinalPosition(1);
		position.setItemNo(1);
		position.setEmployeeId(annaId);
		// Booked at 10:00 for 30 minutes, 1800000 ms.
		position.setBeginTs(new Date(day.getTime() + 10 * 3600000L));
		position.setDurationMillis(1800000L);
		TInsert insertPosition = new TInsert();
		insertPosition.setRow(position);
		execute(insertPosition);

		// 10:15-10:45 overlaps the booked 10:00-10:30; 10:30-11:00 only touches it.
		assertTrue(schedule.checkOrderConflict(entry(annaId, 10 * 60 + 15), 1, 1, day));
		assertFalse(schedule.checkOrderConflict(entry(annaId, 10 * 60 + 30), 1, 1, day));
	}

	/**
	 * Builds a single 30-minute conflict candidate beginning minuteOfDay minutes after the day
	 * start; for example, 10 * 60 + 15 gives 615 minutes, which is 10:15.
	 */
	private List<Schedule.ConflictEntry> entry(Integer employeeId, int minuteOfDay) {
		Schedule.ConflictEntry entry = new Schedule.ConflictEntry();
		entry.employeeId = employeeId;
		entry.beginTs = new Date(day.getTime() + minuteOfDay * 60000L);
		entry.durationMillis = 1800000L;
		return Arrays.asList(entry);
	}
}
