package net.mibetix.crs.views;

import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import com.google.gson.Gson;

import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.restapi.Main;
import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.Transaction;

/**
 * A client of the demo tenant's CRS server, logged in as the other CRS clients are (mode 2,
 * online/online, SchedCrsCacheFilter). The server starts once per test run as settings.json starts
 * it, with the SNS and sign-in stand-ins, on a free port and a database of its own.
 */
class CrsClient implements IObjEventListener {

	static final String DB = "jdbc:h2:mem:crs_views_test;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
	static String url;
	final HttpObjClient client = new HttpObjClient();
	private final LinkedBlockingQueue<ObjEvent> events = new LinkedBlockingQueue<>();

	private static synchronized void start() throws Exception {
		if (url != null) {
			return;
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Paths of its own: Tomcat names a context's JNDI environment by its path, and other tests
		// start /crs1 in the same JVM.
		String json = Files.readString(Path.of("settings.json")).replace("127.0.0.1:8090/", "127.0.0.1:" + port + "/views/")
				.replace("jdbc:h2:mem:crs1;", DB.substring(0, DB.indexOf(';') + 1));
		Main.Settings settings = new Gson().fromJson(json, Main.Settings.class);
		settings.port = port;
		settings.contexts.removeIf(c -> !List.of("/crs1", "/sns", "/signin").contains(c.path));
		settings.contexts.forEach(c -> c.path = "/views" + c.path);
		Main.start(settings);
		url = "http://127.0.0.1:" + port + "/views/crs1/servlet";
	}

	/** Logs in and waits for the client's cache. */
	CrsClient() throws Exception {
		start();
		client.login(this, url, 2, "online", "online", ".", false, "test", "net.mibetix.crs.cache.SchedCrsCacheFilter");
		awaitEvent(ObjEvent.POPULATE, t -> true);
	}

	public boolean hasInterestIn(ObjEvent e) {
		return e.getType() != ObjEvent.HEARTBEAT;
	}

	public void processObjEvent(ObjEvent e) {
		events.add(e);
	}

	/** Waits until the client has applied a modify event whose transaction passes the test. */
	void awaitModify(Predicate<Transaction> test) throws InterruptedException {
		awaitEvent(ObjEvent.MODIFY, test);
	}

	private void awaitEvent(int type, Predicate<Transaction> test) throws InterruptedException {
		while (true) {
			ObjEvent e = events.poll(30, TimeUnit.SECONDS);
			if (e == null) {
				throw new IllegalStateException("no event " + type);
			}
			if (e.getType() == type && test.test(e.getTransaction())) {
				return;
			}
		}
	}

	Serializable execute(Transaction t) throws Exception {
		return client.execute(url, t);
	}

	/** Inserts row and returns it, with its generated key, once the client's cache has it. */
	@SuppressWarnings("unchecked")
	<T extends TRow> T insert(T row) throws Exception {
		TInsert t = new TInsert();
		t.setRow(row);
		T inserted = (T) execute(t);
		awaitModify(m -> m instanceof TInsert i && i.getRow().getKey().equals(inserted.getKey()));
		return inserted;
	}

	/** The results an async transaction streams. */
	@SuppressWarnings("unchecked")
	<T> List<T> view(AsyncTransaction t) throws Exception {
		ArrayList<T> rows = new ArrayList<>();
		client.execute(url, t, r -> !rows.add((T) r));
		return rows;
	}

	void logout() {
		client.logout(url);
	}

	/** Parameterised SQL on the server's database; a query gives the first column of its rows. */
	static List<Object> sql(String sql, Object... params) throws Exception {
		ArrayList<Object> values = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(DB); PreparedStatement ps = c.prepareStatement(sql)) {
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
}
