package net.taldatec.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.IInputStreamProcessor;
import net.taldatec.transaction.Session;
import net.taldatec.transaction.TDownload;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Client end of a transaction server (TransactionServlet). Every call is one HTTP POST of Java
 * serialized objects: the command, the session id and the argument. Events come by long poll
 * from a receiver thread this client owns; populate gives the client its own cache, and modify
 * events apply their transaction to it before the listener sees them.
 */
public class HttpObjClient {

	/** The content type of the requests and replies of both ends. */
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	private volatile String sessionId;
	private volatile Cache localCache;
	private volatile Session session;

	public HttpObjClient() {
	}

	/**
	 * Returns once the server accepted the login; the cache arrives later as a populate event.
	 */
	public synchronized void login(IObjEventListener l, String url, int mode, String user, String password, String computer,
			boolean flag, String appName, String cacheFilterClassName) throws TransactException {
		logout(url);
		try {
			Object[] reply = (Object[]) readReply(post(url, "login", null,
					new Object[] { mode, user, password, computer, flag, appName, cacheFilterClassName }));
			String id = (String) reply[0];
			session = (Session) reply[1];
			sessionId = id;
			Thread receiver = new Thread(() -> receive(l, url, id), "HttpObjClient events " + url);
			receiver.setDaemon(true);
			receiver.start();
		} catch (TransactException e) {
			throw e;
		} catch (Exception e) {
			throw new TransactException(e);
		}
	}

	/**
	 * Safe when not logged in and when called again; the receiver thread stops.
	 */
	public synchronized void logout(String url) {
		String id = sessionId;
		sessionId = null;
		if (id != null) {
			try {
				readReply(post(url, "logout", id, null));
			} catch (Exception e) {
				// The server has ended the session already.
			}
		}
	}

	public Serializable execute(String url, Transaction t) throws Exception {
		if (t.isClient()) {
			Cache cache = getPopulatedCache();
			synchronized (cache) {
				return t.executeCache(cache);
			}
		}
		return (Serializable) readReply(post(url, "execute", sessionId, t));
	}

	/**
	 * Hands each streamed result to l until the stream ends or l returns true.
	 */
	public void execute(String url, AsyncTransaction t, IAsyncResultListener l) throws Exception {
		if (t.isClient()) {
			Cache cache = getPopulatedCache();
			t.setSession(session);
			synchronized (cache) {
				t.executeCache(cache, l);
			}
			return;
		}
		HttpURLConnection c = post(url, "async", sessionId, t);
		try (ObjectInputStream in = open(c)) {
			while (true) {
				Object r;
				try {
					r = in.readObject();
				} catch (EOFException end) {
					return;
				}
				if (l.processResult((Serializable) check(r))) {
					c.disconnect();
					return;
				}
			}
		}
	}

	public void executeDownload(String url, TDownload t, IInputStreamProcessor p) throws Exception {
		HttpURLConnection c = post(url, "download", sessionId, t);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			readReply(c);
		}
		try (InputStream in = c.getInputStream()) {
			p.process(in);
		}
	}

	private Cache getPopulatedCache() throws TransactException {
		Cache cache = localCache;
		if (cache == null) {
			throw new TransactException(14, "no cache populated");
		}
		return cache;
	}

	/**
	 * Polls for events while the session it was started for is current. A disconnect ends the
	 * session; an unreachable server is polled again until the caller logs out.
	 */
	@SuppressWarnings("unchecked")
	private void receive(IObjEventListener l, String url, String id) {
		while (id.equals(sessionId)) {
			ArrayList<byte[]> events;
			try {
				events = (ArrayList<byte[]>) readReply(post(url, "events", id, null));
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return;
				}
				continue;
			}
			for (byte[] bytes : events) {
				try {
					ObjEvent e = (ObjEvent) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
					synchronized (this) {
						if (!id.equals(sessionId)) {
							return;
						}
						if (e.getType() == ObjEvent.DISCONNECT) {
							sessionId = null;
						}
					}
					if (e.getType() == ObjEvent.POPULATE) {
						localCache = e.getCache();
					} else if (e.getType() == ObjEvent.MODIFY) {
						Cache cache = localCache;
						if (cache != null) {
							synchronized (cache) {
								e.getTransaction().executeCache(cache);
							}
						}
						e = new ObjEvent(ObjEvent.MODIFY, cache, e.getTransaction());
					}
					if (l.hasInterestIn(e)) {
						l.processObjEvent(e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static HttpURLConnection post(String url, String command, String id, Object arg) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
			out.writeObject(command);
			out.writeObject(id);
			out.writeObject(arg);
		}
		HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setConnectTimeout(10000);
		c.setRequestProperty("Content-Type", CONTENT_TYPE);
		c.setFixedLengthStreamingMode(buf.size());
		try (OutputStream o = c.getOutputStream()) {
			buf.writeTo(o);
		}
		return c;
	}

	private static ObjectInputStream open(HttpURLConnection c) throws IOException {
		InputStream s = c.getResponseCode() == HttpURLConnection.HTTP_OK ? c.getInputStream() : c.getErrorStream();
		if (s == null || !CONTENT_TYPE.equals(c.getContentType())) {
			throw new IOException("HTTP " + c.getResponseCode() + " from " + c.getURL());
		}
		return new ObjectInputStream(new BufferedInputStream(s));
	}

	private static Object readReply(HttpURLConnection c) throws Exception {
		try (ObjectInputStream in = open(c)) {
			return check(in.readObject());
		}
	}

	/**
	 * An exception the server sent back is thrown here, a TransactException as it is.
	 */
	private static Object check(Object r) throws Exception {
		if (r instanceof Exception e) {
			throw e;
		}
		if (r instanceof Throwable t) {
			throw new Exception(t);
		}
		return r;
	}
}
