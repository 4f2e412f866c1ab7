/*
 * Exercises MsqEmailMessage.put and poke on a fresh in-memory H2 database in SQL Server mode for
 * each test, loaded from the queue schema script. put stores a mail with two recipients and one
 * attachment in the queue hermes and commits. poke hands the queued mail to a Handler, and the
 * tests read the event and queue tables to see whether the mail was routed or kept. Each test
 * opens its connection with auto-commit off beforehand and closes it afterwards.
 */
package de.mibetix.msq.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.mibetix.msq.beans.MsqEmail;
import de.mibetix.msq.beans.MsqEmailAttachment;
import de.mibetix.msq.beans.MsqEmailRecipient;
import de.mibetix.msq.beans.MsqQueueEmail;
import de.mibetix.msq.beans.cache.MsqCache;
import stubs.sqlserver.SqlServerDataSource;

/**
 * The mail queue library on the SQL Server stand-in with the queue schema, one database per test.
 */
class MsqEmailMessageTest {

	/**
	 * Static counter appended to the database name, so every test instance gets its own in-memory
	 * database; DB_CLOSE_DELAY=-1 keeps that database alive between connections.
	 */
	private static int databases = 0;

	/**
	 * Cache object handed to every put and poke call of this instance.
	 */
	private final MsqCache cache = new MsqCache();
	private final MsqEmailMessage queue = new MsqEmailMessage();
	private Connection c;

	MsqEmailMessageTest() throws Exception {
	}

	@BeforeEach
	void open() throws Exception {
		SqlServerDataSource dataSource = new SqlServerDataSource();
		dataSource.setUrl("jdbc:h2:mem:msq_test" + (databases++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		dataSource.setScripts("msq-schema.sql");
		c = dataSource.getConnection();
		// Auto-commit is off, so the rows written by put become durable only through its explicit
		// commit.
		c.setAutoCommit(false);
	}

	@AfterEach
	void close() throws Exception {
		c.close();
	}

	private Long put(String subject) throws Exception {
		MsqEmail mail = new MsqEmail();
		mail.setCreatorNm("test");
		mail.setMessageCreatedTs(new Date());
		mail.setFromAddr("salon@example.com");
		mail.setSubject(subject);
		mail.setBodyHtml("<p>" + subject + "</p>");
		Vector<MsqEmailRecipient> recipients = new Vector<>();
		for (String addr : new String[] { "erika@example.com", "bcc@example.com" }) {
			MsqEmailRecipient r = new MsqEmailRecipient();
			// Address types are 1 and 2 in list order, and the recipient query sorts by this
			// column.
			r.setEmailAddrType(recipients.size() + 1);
			r.setEmailAddr(addr);
			recipients.add(r);
		}
		MsqEmailAttachment a = new MsqEmailAttachment();
		a.setEmailAttachmentNo(1);
		a.setEmailAttachmentName("Termin");
		a.setEmailAttachmentFileName("termin.ics");
		a.setEmailAttachmentContentType("text/calendar");
		a.setEmailAttachmentContent("BEGIN:VCALENDAR");
		Vector<MsqEmailAttachment> attachments = new Vector<>();
		attachments.add(a);
		Long id = queue.put(c, cache, "hermes", null, mail, recipients, attachments);
		c.commit();
		return id;
	}

	/**
	 * Reads the first column of every row for the given message id as strings, in the order the
	 * query returns them.
	 */
	private List<String> column(String sql, Long id) throws Exception {
		List<String> values = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setLong(1, id);
			try (ResultSet r = ps.executeQuery()) {
				while (r.next()) {
					values.add(r.getString(1));
				}
			}
		}
		return values;
	}

	private List<String> events(Long id) throws Exception {
		return column("SELECT email_event_txt FROM t_msq_email_events WHERE email_message_id=? ORDER BY email_event_id", id);
	}

	private List<String> queued(Long id) throws Exception {
		return column("SELECT queue_nm FROM t_msq_queues WHERE email_message_id=?", id);
	}

	/** Prints and records what it is given; answers with the next of its results (an IOException is thrown). */
	private static class Handler implements IMsqEmailMessageHandler {
		/**
		 * One line per call with the queue, subject, recipient count and first attachment content;
		 * its size also selects the answer from results.
		 */
		final List<String> given = new ArrayList<>();
		final Object[] results;

		Handler(Object... results) {
			this.results = results;
		}

		public String processMsqEmailMessage(MsqQueueEmail emq, MsqEmail emm, Vector<MsqEmailRecipient> recipients,
				Vector<MsqEmailAttachment> attachments) throws IOException {
			given.add(emq.getQueueNm() + " " + emm.getSubject() + " " + recipients.size() + " " + attachments.get(0).getEmailAttachmentContent());
			// The n-th call answers with results[n-1], so more calls than results end in an index
			// error.
			Object result = results[given.size() - 1];
			// An IOException result is thrown instead of returned, so poke sees a failed handler.
			if (result instanceof IOException e) {
				throw e;
			}
			return (String) result;
		}

		public String getDestination() {
			return "smtp";
		}
	}

	@Test
	void putQueuesAMailOnceAndPokeRoutesIt() throws Exception {
		Long id = put("Ihr Termin");
		// A second put of the same mail returns the same id and logs a discarded duplicate event
		// instead of storing a second message.
		assertEquals(id, put("Ihr Termin"));
		assertEquals(List.of("erika@example.com", "bcc@example.com"),
				column("SELECT email_addr FROM t_msq_email_recipients WHERE email_message_id=? ORDER BY email_addr_type", id));
		assertEquals(List.of("queued", "discarded duplicate message "), events(id));
		assertEquals(List.of("hermes"), queued(id));

		Handler handler = new Handler("250 ok");
		// After routing, poke returns 0, and the third event joins getDestination with the
		// handler's answer.
		assertEquals(0, queue.poke(c, cache, "hermes", handler));
		assertEquals(List.of("hermes Ihr Termin 2 BEGIN:VCALENDAR"), handler.given);
		assertEquals("routed to smtp: 250 ok", events(id).get(2));
		assertEquals(List.of(), queued(id));
	}

	@Test
	void pokeKeepsAMailQueuedOnAnIOExceptionOrNoId() throws Exception {
		Long id = put("Erinnerung");
		// An IOException makes poke return 30 and a null answer makes it return 0, yet neither
		// adds an event or removes the mail from hermes, so the final poke can still deliver it.
		assertEquals(30, queue.poke(c, cache, "hermes", new Handler(new IOException("smtp down"))));
		assertEquals(0, queue.poke(c, cache, "hermes", new Handler((String) null)));
		assertEquals(List.of("queued"), events(id));
		assertEquals(List.of("hermes"), queued(id));

		assertEquals(0, queue.poke(c, cache, "hermes", new Handler("250 ok")));
		assertEquals(List.of(), queued(id));
	}
}
