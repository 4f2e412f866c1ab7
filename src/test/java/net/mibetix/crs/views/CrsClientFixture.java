package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;

import com.google.gson.Gson;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.restapi.Main;
import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.Transaction;

/**
 * The CRS server as settings.json starts it, with the SNS and sign-in stand-ins (on a free port,
 * with a database of the test class's own), and one HttpObjClient logged in as online/online in
 * mode 2, as another CRS client (desktop, admin, batch, reports or portal) logs in.
 */
public abstract class CrsClientFixture {

	protected static final String FILTER = "net.mibetix.crs.cache.SchedCrsCacheFilter";
	static Tomcat tomcat;
	protected static String url;
	static String db;
	static HttpObjClient client;
	static Cache cache;
	static Transaction notified;
	private static final LinkedBlockingQueue<ObjEvent> events = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start(TestInfo info) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String json = Files.readString(Path.of("settings.json")).replace("127.0.0.1:8090/", "127.0.0.1:" + port + "/");
		Main.Settings settings = new Gson().fromJson(json, Main.Settings.class);
		db = "jdbc:h2:mem:" + info.getTestClass().get().getSimpleName() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
		settings.port = port;
		settings.contexts.removeIf(c -> !List.of("/crs1", "/sns", "/signin").contains(c.path));
		settings.contexts.get(0).resources.get(0).properties.put("url", db);
		tomcat = Main.start(settings);
		url = "http://127.0.0.1:" + port + "/crs1/servlet";
		client = new HttpObjClient();
		events.clear();
		client.login(new IObjEventListener() {
			public boolean hasInterestIn(ObjEvent e) {
				return e.getType() != ObjEvent.HEARTBEAT;
			}

			public void processObjEvent(ObjEvent e) {
				events.add(e);
			}
		}, url, 2, "online", "online", ".", false, "test", FILTER);
		cache = await(ObjEvent.POPULATE).getCache();
	}

	@AfterAll
	static void stop() throws Exception {
		client.logout(url);
		tomcat.stop();
		tomcat.destroy();
	}

	/** The next event of type; events of other types before it are passed over. */
	static ObjEvent await(int type) throws InterruptedException {
		while (true) {
			ObjEvent e = events.poll(30, TimeUnit.SECONDS);
			assertNotNull(e, "no event " + type);
			if (e.getType() == type) {
				return e;
			}
		}
	}

	/**
	 * Executes t and waits for its modify event, so that the client's cache holds the change; the
	 * transaction the event carried is in notified.
	 */
	static Serializable executeNotifying(Transaction t) throws Exception {
		Serializable r = client.execute(url, t);
		do {
			notified = await(ObjEvent.MODIFY).getTransaction();
		} while (notified.getClass() != t.getClass());
		return r;
	}

	/** Inserts row and returns it, with its generated key, once the client's cache has it. */
	@SuppressWarnings("unchecked")
	static <T extends TRow> T insert(T row) throws Exception {
		TInsert t = new TInsert();
		t.setRow(row);
		return (T) executeNotifying(t);
	}

	static Customer customer(String lastNm) {
		Customer c = new Customer();
		c.setClientNo(1);
		c.setCustomerLastNm(lastNm);
		return c;
	}

	/** An order of the customer with one position of item for employee 1 at begin. */
	static VROrder order(Customer customer, int itemNo, Date begin) throws Exception {
		Order o = new Order();
		o.setClientNo(1);
		o.setSaloonNo(1);
		o.setCustomerId(customer.getCustomerId());
		o = insert(o);
		OrderPosition p = new OrderPosition();
		p.setClientNo(1);
		p.setOrderId(o.getOrderId());
		p.setOrdinalPosition(1);
		p.setItemNo(itemNo);
		p.setEmployeeId(1);
		p.setBeginTs(begin);
		p.setDurationMillis(1800000L);
		VROrderPosition vp = new VROrderPosition();
		vp.setOrderPosition(insert(p));
		VROrder vr = new VROrder();
		vr.setOrder(o);
		vr.addVROrderPosition(vp);
		return vr;
	}

	static TRow cached(TRow key) throws Exception {
		return cache.getRow(key.getClass().getName(), key.getKey());
	}

	static Serializable execute(Transaction t) throws Exception {
		return client.execute(url, t);
	}

	/** The results an async transaction streams. */
	@SuppressWarnings("unchecked")
	static <T> List<T> list(AsyncTransaction t) throws Exception {
		List<T> rows = new ArrayList<>();
		client.execute(url, t, r -> !rows.add((T) r));
		return rows;
	}

	/** Parameterised SQL straight on the server's database; a query gives the first column of its rows. */
	protected static List<Object> sql(String sql, Object... params) throws Exception {
		List<Object> values = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(db); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					while (rs.next()) {
						values.add(rs.getObject(1));
					}
				}
			}
		}
		return values;
	}

	/** Midnight, days from today. */
	static Date day(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	static Date at(Date day, int hour) {
		return new Date(day.getTime() + hour * 3600000L);
	}
}
