package net.taldatec.transaction;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.taldatec.client.HttpObjClient;
import net.taldatec.client.ObjEvent;

/**
 * Server end of HttpObjClient for one tenant. Its settings are JNDI java:comp/env entries:
 * cacheClassName, clientNo, dataSourceName (java:comp/env/jdbc/&lt;name&gt;); the transactions
 * read the other entries through IPropertySource. The shared cache is loaded at start; every
 * step that touches it holds its monitor, so cache changes and modify events follow the commit
 * order.
 */
public class TransactionServlet extends HttpServlet implements IPropertySource {
	private static final long serialVersionUID = 1L;

	private static final String CONTENT_TYPE = HttpObjClient.CONTENT_TYPE;
	private static final long POLL_MILLIS = 20000;
	private static final long HEARTBEAT_MILLIS = 30000;
	private static final long SESSION_TIMEOUT_MILLIS = 120000;

	private static class ClientSession {
		private final Session session;
		private final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<>();
		private volatile long lastPoll = System.currentTimeMillis();

		private ClientSession(Session session) {
			this.session = session;
		}
	}

	private final ConcurrentHashMap<String, ClientSession> sessions = new ConcurrentHashMap<>();
	private Cache shared;
	private Integer clientNo;
	private DataSource dataSource;
	private Thread heartbeat;

	@Override
	public void init() throws ServletException {
		try {
			clientNo = Integer.valueOf(getProperty("clientNo"));
			dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + getProperty("dataSourceName"));
			shared = (Cache) Class.forName(getProperty("cacheClassName")).getDeclaredConstructor().newInstance();
			try (Connection con = dataSource.getConnection()) {
				shared.populate(con, clientNo);
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
		heartbeat = new Thread(this::beat, "heartbeat " + getServletContext().getContextPath());
		heartbeat.setDaemon(true);
		heartbeat.start();
	}

	/**
	 * Sends a heartbeat to every session and ends the sessions whose client stopped polling.
	 */
	private void beat() {
		try {
			while (true) {
				Thread.sleep(HEARTBEAT_MILLIS);
				long timeout = System.currentTimeMillis() - SESSION_TIMEOUT_MILLIS;
				byte[] event = toBytes(new ObjEvent(ObjEvent.HEARTBEAT, null, null));
				sessions.forEach((id, cs) -> {
					if (cs.lastPoll < timeout) {
						endSession(id);
					} else {
						cs.events.add(event);
					}
				});
			}
		} catch (InterruptedException e) {
			// destroy
		}
	}

	/**
	 * The disconnect also ends a poll that is waiting.
	 */
	private boolean endSession(String id) {
		ClientSession cs = sessions.remove(id);
		if (cs != null) {
			cs.events.add(toBytes(new ObjEvent(ObjEvent.DISCONNECT, null, null)));
		}
		return cs != null;
	}

	@Override
	public void destroy() {
		if (heartbeat != null) {
			heartbeat.interrupt();
		}
		sessions.keySet().forEach(this::endSession);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType(CONTENT_TYPE);
		Object reply;
		try {
			ObjectInputStream in = new ObjectInputStream(request.getInputStream());
			boolean[] known = { false };
			in.setObjectInputFilter(info -> known[0] || info.serialClass() == null || isPlain(info.serialClass())
					? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
			String command = (String) in.readObject();
			String id = (String) in.readObject();
			ClientSession cs = id == null ? null : sessions.get(id);
			// Only a known session may send classes outside java.lang.
			known[0] = cs != null;
			Object arg = cs != null || "login".equals(command) ? in.readObject() : null;
			if ("events".equals(command)) {
				reply = poll(cs);
			} else if ("login".equals(command)) {
				reply = login((Object[]) arg);
			} else if ("logout".equals(command)) {
				reply = endSession(id);
			} else if (cs == null) {
				throw new TransactException(14, "not logged in");
			} else if ("execute".equals(command)) {
				byte[] result = execute(cs.session, (Transaction) arg);
				response.getOutputStream().write(result);
				return;
			} else if ("async".equals(command)) {
				executeAsync(cs.session, (AsyncTransaction) arg, response);
				return;
			} else if ("download".equals(command)) {
				executeDownload(cs.session, (TDownload) arg, response);
				return;
			} else {
				throw new TransactException(14, "unknown command " + command);
			}
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			reply = e instanceof TransactException ? e : new TransactException(e);
		}
		write(response, reply);
	}

	/**
	 * Waits up to POLL_MILLIS for events. A session the server does not know (any more) gets a
	 * disconnect.
	 */
	private ArrayList<byte[]> poll(ClientSession cs) throws InterruptedException {
		ArrayList<byte[]> events = new ArrayList<>();
		if (cs == null) {
			events.add(toBytes(new ObjEvent(ObjEvent.DISCONNECT, null, null)));
			return events;
		}
		cs.lastPoll = System.currentTimeMillis();
		byte[] first = cs.events.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
		if (first != null) {
			events.add(first);
			cs.events.drainTo(events);
		}
		cs.lastPoll = System.currentTimeMillis();
		return events;
	}

	/**
	 * args: mode, user, password, computer, flag, appName, cache filter class name. The user must
	 * be the tenant's t_users row with user_type = mode and that login name and password. Replies
	 * the session id and the session.
	 */
	private Object[] login(Object[] args) throws Exception {
		Session session = new Session();
		try (Connection con = dataSource.getConnection();
				PreparedStatement ps = con.prepareStatement(
						"select user_id, user_nm from t_users where client_no=? and user_type=? and login_nm=? and login_pwd=?")) {
			ps.setInt(1, clientNo);
			ps.setInt(2, (Integer) args[0]);
			ps.setString(3, (String) args[1]);
			ps.setString(4, (String) args[2]);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new TransactException(11, "login refused");
				}
				session.setClientNo(clientNo);
				session.setUserId(rs.getInt(1));
				session.setUserName(rs.getString(2));
				session.setLoginNm((String) args[1]);
			}
		}
		ICacheFilter filter = (ICacheFilter) Class.forName((String) args[6]).getDeclaredConstructor().newInstance();
		String id = UUID.randomUUID().toString();
		ClientSession cs = new ClientSession(session);
		// Copy and registration under one lock: a change is either in the copy or in an event.
		synchronized (shared) {
			cs.events.add(toBytes(new ObjEvent(ObjEvent.POPULATE, filter.copy(shared), null)));
			sessions.put(id, cs);
		}
		return new Object[] { id, session };
	}

	/**
	 * executeSQL in one JDBC transaction, commit, then executeCache on the shared cache and, when
	 * the transaction notifies, a modify event to every session. Replies the cache result, else
	 * the SQL result.
	 */
	private byte[] execute(Session session, Transaction t) throws Exception {
		t.setSession(session);
		t.initProperties(this);
		synchronized (shared) {
			Serializable r1;
			try (Connection con = dataSource.getConnection()) {
				con.setAutoCommit(false);
				try {
					r1 = t.executeSQL(con, shared);
					con.commit();
				} catch (Exception e) {
					con.rollback();
					throw e;
				}
			}
			Serializable r2 = t.executeCache(shared);
			if (t.isNotify()) {
				byte[] event = toBytes(new ObjEvent(ObjEvent.MODIFY, null, t));
				for (ClientSession cs : sessions.values()) {
					cs.events.add(event);
				}
			}
			// Serialized under the lock: the result may be a row of the shared cache.
			return toBytes(r2 != null ? r2 : r1);
		}
	}

	/**
	 * Streams each result as it comes; an error ends the stream with the exception.
	 */
	private void executeAsync(Session session, AsyncTransaction t, HttpServletResponse response) throws IOException {
		t.setSession(session);
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(response.getOutputStream()));
		try {
			synchronized (shared) {
				try (Connection con = dataSource.getConnection()) {
					con.setAutoCommit(false);
					try {
						t.executeSQL(con, shared, r -> {
							out.writeObject(r);
							out.reset();
							return false;
						});
						con.commit();
					} catch (Exception e) {
						con.rollback();
						throw e;
					}
				}
			}
		} catch (Exception e) {
			out.writeObject(e instanceof TransactException ? e : new TransactException(e));
		}
		out.close();
	}

	/**
	 * Streams the download's bytes with its mime type. An error before any byte is sent is
	 * replied as the exception.
	 */
	private void executeDownload(Session session, TDownload t, HttpServletResponse response) throws Exception {
		t.setSession(session);
		t.initProperties(this);
		try (Connection con = dataSource.getConnection()) {
			con.setAutoCommit(false);
			t.prepareMetadata(con, shared);
			response.setContentType(t.getMimeType());
			t.executeDownload(con, shared, null, response.getOutputStream());
			con.commit();
		} catch (Exception e) {
			if (response.isCommitted()) {
				throw e;
			}
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType(CONTENT_TYPE);
			write(response, e instanceof TransactException ? e : new TransactException(e));
		}
	}

	private static boolean isPlain(Class<?> cl) {
		while (cl.isArray()) {
			cl = cl.getComponentType();
		}
		return cl.isPrimitive() || (cl.getPackage() != null && "java.lang".equals(cl.getPackage().getName()));
	}

	private static void write(HttpServletResponse response, Object reply) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(response.getOutputStream()))) {
			out.writeObject(reply);
		}
	}

	private static byte[] toBytes(Object o) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
			out.writeObject(o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return buf.toByteArray();
	}

	@Override
	public String getProperty(String name) {
		return getProperty(name, null);
	}

	@Override
	public String getProperty(String name, String defaultValue) {
		try {
			Object value = ((Context) new InitialContext().lookup("java:comp/env")).lookup(name);
			return value == null ? defaultValue : value.toString();
		} catch (NamingException e) {
			return defaultValue;
		}
	}
}
