/*
 * Tests HttpObjClient against the fixture's CRS server over HTTP. Each test logs in one or two
 * clients through login, which waits for the populate event and returns the cache it carries. The
 * tests then run transactions with execute and check the returned rows, the events other clients
 * receive and the database afterwards. Events queues every event except heartbeats, and next takes
 * them in arrival order, so a test must ask for events in the order the server sends them.
 */
package net.taldatec.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.ItemGroup;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.User;
import net.mibetix.crs.views.CrsClientFixture;
import net.mibetix.crs.views.TPdfDownload;
import net.mibetix.crs.views.TViewOrders2;
import net.mibetix.crs.views.VROrder;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

/**
 * The CRS server of the fixture, used through HttpObjClient over HTTP by clients of the test's own.
 */
class HttpObjClientTest extends CrsClientFixture {

	/** Keeps the events of one client. */
	private static class Events implements IObjEventListener {
		/**
		 * A blocking queue, so next can wait for an event that arrives after the test has started
		 * waiting.
		 */
		private final LinkedBlockingQueue<ObjEvent> events = new LinkedBlockingQueue<>();

		/**
		 * Heartbeats are dropped here, so they can never show up in next between the events a test
		 * expects.
		 */
		public boolean hasInterestIn(ObjEvent e) {
			return e.getType() != ObjEvent.HEARTBEAT;
		}

		public void processObjEvent(ObjEvent e) {
			events.add(e);
		}

		/**
		 * Waits up to 30 seconds and fails if nothing comes; an event of another type also fails,
		 * with the expected type in the message.
		 */
		ObjEvent next(int type) throws InterruptedException {
			ObjEvent e = events.poll(30, TimeUnit.SECONDS);
			assertNotNull(e, "no event " + type);
			assertEquals(type, e.getType());
			return e;
		}
	}

	/**
	 * The login call returns no cache itself, so this takes it from the first event, which must be
	 * POPULATE.
	 */
	private static Cache login(HttpObjClient client, Events events) throws Exception {
		client.login(events, url, 2, "online", "online", ".", false, "test", FILTER);
		return events.next(ObjEvent.POPULATE).getCache();
	}

	@Test
	void loginPopulatesTheFilteredCacheAndRefusesAWrongPassword() throws Exception {
		HttpObjClient client = new HttpObjClient();
		Cache cache = login(client, new Events());
		// Employee rows pass FILTER, so the populated cache is not empty.
		assertFalse(cache.getRows(Employee.class.getName()).isEmpty());
		// t_users is cached on the server, but the filter does not copy it.
		assertTrue(cache.getRows(User.class.getName()).isEmpty());
		client.logout(url);
		// A download after logout gets the server's refusal, not the refusal as its bytes.
		assertEquals(14, assertThrows(TransactException.class,
				() -> client.executeDownload(url, new TPdfDownload(), in -> fail(in.readAllBytes().length + " bytes streamed"))).getCode());

		// With the wrong password, login itself throws; no event has to be awaited.
		assertThrows(TransactException.class,
				() -> new HttpObjClient().login(new Events(), url, 2, "online", "wrong", ".", false, "test", FILTER));
	}

	@Test
	void insertReturnsTheKeyAndReachesTheOtherClientsCache() throws Exception {
		HttpObjClient a = new HttpObjClient();
		HttpObjClient b = new HttpObjClient();
		Events eventsA = new Events();
		Events eventsB = new Events();
		login(a, eventsA);
		// Both clients are logged in before the insert, so both receive its MODIFY event.
		Cache cacheB = login(b, eventsB);

		ItemGroup group = new ItemGroup();
		group.setClientNo(1);
		group.setGroupNm("client test");
		TInsert insert = new TInsert();
		insert.setRow(group);
		// execute returns the inserted row with the key the server generated.
		ItemGroup inserted = (ItemGroup) a.execute(url, insert);
		assertNotNull(inserted.getItemGroupId());

		// The event's cache is the object from b's login, and it already holds the new row, as the
		// next lines check.
		ObjEvent modify = eventsB.next(ObjEvent.MODIFY);
		assertSame(cacheB, modify.getCache());
		assertEquals(inserted.getKey(), ((TInsert) modify.getTransaction()).getRow().getKey());
		assertEquals("client test", ((ItemGroup) cacheB.getRow(ItemGroup.class.getName(), inserted.getKey())).getGroupNm());
		// Client a gets its own MODIFY event for its insert too.
		eventsA.next(ObjEvent.MODIFY);

		// A client transaction runs on the client's own copy.
		TRead read = new TRead();
		read.setClient(true);
		read.setKey(inserted);
		assertEquals("client test", ((ItemGroup) b.execute(url, read)).getGroupNm());
		a.logout(url);
		b.logout(url);
	}

	@Test
	void asyncTransactionStreamsItsRows() throws Exception {
		HttpObjClient client = new HttpObjClient();
		login(client, new Events());
		Order order = new Order();
		order.setClientNo(1);
		order.setSaloonNo(1);
		order.setCustomerId(1);
		TInsert insertOrder = new TInsert();
		insertOrder.setRow(order);
		Integer orderId = ((Order) client.execute(url, insertOrder)).getOrderId();
		OrderPosition position = new OrderPosition();
		position.setClientNo(1);
		position.setOrderId(orderId);
		position.setOrdinalPosition(1);
		position.setItemNo(1);
		position.setEmployeeId(1);
		// The position begins 86400000 ms (24 hours) from now and lasts 1800000 ms (30 minutes).
		position.setBeginTs(new Date(System.currentTimeMillis() + 86400000L));
		position.setDurationMillis(1800000L);
		TInsert insertPosition = new TInsert();
		insertPosition.setRow(position);
		client.execute(url, insertPosition);

		ArrayList<VROrder> orders = new ArrayList<>();
		// The callback receives each row the server streams for the view; the test expects one row
		// for the new order.
		client.execute(url, new TViewOrders2(), r -> {
			orders.add((VROrder) r);
			return false;
		});
		assertEquals(1, orders.size());
		assertEquals(orderId, orders.get(0).getOrder().getOrderId());
		// Customer 1 of the demo data has the last name Muster.
		assertEquals("Muster", orders.get(0).getCustomer().getCustomerLastNm());
		assertEquals(1, orders.get(0).getVROrderPositions().size());
		client.logout(url);
	}

	@Test
	void failingSqlReachesTheCallerAndRollsBack() throws Exception {
		HttpObjClient client = new HttpObjClient();
		login(client, new Events());
		// The row count before the bulk, read through the fixture's sql helper.
		List<Object> before = sql("select count(*) from t_item_groups");
		ItemGroup group = new ItemGroup();
		group.setClientNo(1);
		TInsert good = new TInsert();
		good.setRow(group);
		Salutation salutation = new Salutation();
		salutation.setClientNo(1);
		salutation.setSalutationNo(99);
		TInsert bad = new TInsert();
		bad.setRow(salutation); // salutation_nm is NOT NULL
		TBulk bulk = new TBulk();
		bulk.addTransaction(good);
		bulk.addTransaction(bad);
		// The good insert runs first and the bad one fails, so the whole bulk throws.
		assertThrows(TransactException.class, () -> client.execute(url, bulk));
		// An unchanged count shows that the good insert was rolled back along with the failing
		// one.
		assertEquals(before, sql("select count(*) from t_item_groups"));
		client.logout(url);
	}
}
