package de.mibetix.cal.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CalDas's websocket /ws as the calendar UI uses it: login, subscription, day requests and the pushes
 * that follow a change through REST.
 */
public class CalDasWebsocketTest {

	private static String token;

	@BeforeAll
	static void start() throws Exception {
		Program.start();
		token = Program.token("demo");
	}

	/** One websocket connection; every text message and the close land in messages. */
	public static class Client extends Endpoint implements AutoCloseable {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		final Session session;

		public Client() throws Exception {
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			container.setDefaultMaxTextMessageBufferSize(1 << 22);
			session = container.connectToServer(this, ClientEndpointConfig.Builder.create().build(),
					URI.create(Program.base.replace("http:", "ws:") + "/caldas/ws"));
			assertEquals("?", next());
		}

		@Override
		public void onOpen(Session s, EndpointConfig config) {
			s.addMessageHandler(String.class, messages::add);
		}

		@Override
		public void onClose(Session s, CloseReason reason) {
			messages.add("<close>");
		}

		String next() throws InterruptedException {
			String m = messages.poll(30, TimeUnit.SECONDS);
			assertNotNull(m, "no message");
			return m;
		}

		/** The next message that is not a push. */
		String signal() throws InterruptedException {
			String m = next();
			return m.startsWith("{") ? signal() : m;
		}

		/** Sends and gives the next reply that is not a push. */
		String send(String message) throws Exception {
			session.getBasicRemote().sendText(message);
			return signal();
		}

		/** Logs in to tenant 1 and subscribes. */
		public Client login() throws Exception {
			assertEquals("!", send("{\"jwt\":\"" + Program.token("demo") + "\",\"clientNo\":1}"));
			assertEquals(".", signal());
			assertEquals("subscribed", send("{\"type\":\"cal\",\"domainNm\":\"test\",\"clientNo\":1}"));
			assertEquals(".", signal());
			return this;
		}

		/** The next message of this type; with a key, the next whose data holds the value there. */
		Document next(String messageType, String key, String value) throws InterruptedException {
			while (true) {
				String m = next();
				Document d = m.startsWith("{") ? Document.parse(m) : new Document();
				if (messageType.equals(d.getString("messageType")) && (key == null || value.equals(d.get("data", Document.class).get(key)))) {
					return d;
				}
			}
		}

		/** The data of the next push of this type whose data holds the value under the key. */
		public Document push(String messageType, String key, String value) throws InterruptedException {
			return next(messageType, key, value).get("data", Document.class);
		}

		/** Sends a request and gives the days of its initCal reply (pushes may come in between). */
		List<Document> days(String request) throws Exception {
			session.getBasicRemote().sendText("%{\"messageType\":\"initCal\",\"saloonNo\":1," + request + "}");
			return next("initCal", null, null).getList("data", Document.class);
		}

		@Override
		public void close() throws Exception {
			session.close();
		}
	}

	@Test
	void initCalAnswersTheDaysOfTheSaloon() throws Exception {
		try (Client c = new Client().login()) {
			String orderId = Program.call(token, "Orders/add", "{\"clientNo\":1,\"saloonNo\":1,\"customerId\":1,\"editedByEmployeeTxt\":\"ws\","
					+ "\"positions\":[{\"beginTs\":\"2037-09-14T10:00:00.000Z\",\"itemNo\":1,\"employeeId\":1,\"durationMillis\":1800000}]}")
					.get("data", Document.class).getString("id");
			Program.call(token, "Saloons/addNote", "{\"clientNo\":1,\"saloonNo\":1,\"date\":\"2037-09-14T00:00:00.000Z\",\"message\":\"ws day\"}");
			// CalDas's cache holds both changes once the note's push (the later one) is out
			c.push("addReference", "date", "2037-09-14T00:00:00.000Z");
			List<Document> days = c.days("\"days\":[\"2037-09-14\"]");
			Document references = days.get(0).get("references", Document.class);
			assertEquals("ws day", references.get("saloonNote", Document.class).get("properties", Document.class).getString("commentTxt"));
			assertFalse(references.getList("saloonRule", Document.class).isEmpty());
			assertEquals(List.of(orderId), references.getList("orders", Document.class).stream().map(o -> o.getString("id")).toList());
			assertEquals(List.of("e_1_1"), days.get(0).getList("entries", Document.class).stream().map(e -> e.getString("ressourceId")).toList());
			assertTrue(days.get(0).getList("resources", Document.class).stream().anyMatch(r -> r.getString("id").equals("e_1_1")));
			List<Document> range = c.days("\"day\":\"2037-09-14\",\"toDay\":\"2037-09-15\"");
			assertEquals(List.of("2037-09-14T00:00:00.000Z", "2037-09-15T00:00:00.000Z"), range.stream().map(d -> d.getString("day")).toList());
		}
	}

	@Test
	void aPauseAddedAndDeletedThroughRestIsPushedToEverySession() throws Exception {
		try (Client a = new Client().login(); Client b = new Client().login()) {
			Program.call(token, "Pauses/add", "{\"clientNo\":1,\"saloonNo\":1,\"employeeId\":2,\"beginTs\":\"2037-10-05T10:00:00.000Z\",\"durationMillis\":1800000}");
			String id = a.push("addEntry", "date", "2037-10-05T10:00:00.000Z").getString("id");
			assertEquals("e_1_2", b.push("addEntry", "id", id).getString("ressourceId"));
			Program.call(token, "CalendarRestRequest/deleteEntry", "{\"clientNo\":1,\"id\":\"" + id + "\"}");
			a.push("removeEntry", "id", id);
			b.push("removeEntry", "id", id);
		}
	}

	@Test
	void aBadTokenOrATenantOutsideTheAclIsClosed() throws Exception {
		for (String jwt : new String[] { "e30.e30.e30", Program.token("nobody") }) {
			try (Client c = new Client()) {
				assertEquals("closed", c.send("{\"jwt\":\"" + jwt + "\",\"clientNo\":1}"));
				assertEquals("<close>", c.next());
			}
		}
	}
}
