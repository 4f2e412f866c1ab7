/*
 * Runs the mail queue once, end to end, against an in-memory H2 database in SQL Server
 * compatibility mode, with the schema loaded from msq-schema.sql. One connection serves the whole
 * run with auto-commit off, so both put calls land in one transaction that is committed before
 * poke runs. put and poke share the cache and the queue name "hermes", which is how poke finds the
 * mail queued here. The handler given to poke prints the queue, message, first recipient and first
 * attachment, and returns a string built from the message id.
 */
package de.mibetix.msq.examples;

import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import de.mibetix.msq.beans.MsqEmail;
import de.mibetix.msq.beans.MsqEmailAttachment;
import de.mibetix.msq.beans.MsqEmailRecipient;
import de.mibetix.msq.beans.MsqQueueEmail;
import de.mibetix.msq.beans.cache.MsqCache;
import de.mibetix.msq.mail.IMsqEmailMessageHandler;
import de.mibetix.msq.mail.MsqEmailMessage;
import stubs.sqlserver.SqlServerDataSource;

/**
 * The mail queue library on the SQL Server stand-in with the queue schema: put queues a mail with a recipient
 * and an attachment (a second put of the same content is a repeat), then poke hands it to a handler that
 * prints what it is given.
 */
public class MsqExample {

	public static void main(String[] args) throws Exception {
		SqlServerDataSource dataSource = new SqlServerDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, and
		// MODE=MSSQLServer makes H2 accept SQL Server syntax.
		dataSource.setUrl("jdbc:h2:mem:msq;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		dataSource.setScripts("msq-schema.sql");
		MsqCache cache = new MsqCache();
		MsqEmailMessage queue = new MsqEmailMessage();
		try (Connection c = dataSource.getConnection()) {
			// Groups both put calls into one transaction, which the commit below ends.
			c.setAutoCommit(false);
			MsqEmail mail = new MsqEmail();
			mail.setCreatorNm("example");
			mail.setMessageCreatedTs(new Date());
			mail.setFromAddr("salon@example.com");
			mail.setSubject("Ihr Termin");
			mail.setBodyHtml("<p>Bis bald!</p>");
			MsqEmailRecipient to = new MsqEmailRecipient();
			to.setEmailAddrType(MsqEmailRecipient.TO);
			to.setEmailAddr("erika.muster@example.com");
			MsqEmailAttachment ics = new MsqEmailAttachment();
			ics.setEmailAttachmentNo(1);
			ics.setEmailAttachmentName("Termin");
			ics.setEmailAttachmentFileName("termin.ics");
			ics.setEmailAttachmentContentType("text/calendar");
			ics.setEmailAttachmentContent("BEGIN:VCALENDAR\nEND:VCALENDAR");
			Vector<MsqEmailRecipient> recipients = new Vector<>();
			recipients.add(to);
			Vector<MsqEmailAttachment> attachments = new Vector<>();
			attachments.add(ics);
			Long id = queue.put(c, cache, "hermes", null, mail, recipients, attachments);
			// Passes the very same mail, recipient and attachment objects as the first call, so
			// the content is identical.
			Long repeat = queue.put(c, cache, "hermes", null, mail, recipients, attachments);
			c.commit();
			System.out.println("queued " + id + ", repeat recognised as " + repeat);

			int retrySeconds = queue.poke(c, cache, "hermes", new IMsqEmailMessageHandler() {
				public String processMsqEmailMessage(MsqQueueEmail emq, MsqEmail emm, Vector<MsqEmailRecipient> recipients,
						Vector<MsqEmailAttachment> attachments) {
					// get(0) relies on the one recipient and one attachment added above; an empty
					// list would throw IndexOutOfBoundsException.
					System.out.println(emq.getQueueNm() + " #" + emm.getEmailMessageId() + " from " + emm.getFromAddr() + " to "
							+ recipients.get(0).getEmailAddr() + ": " + emm.getSubject() + ", attachment "
							+ attachments.get(0).getEmailAttachmentFileName());
					// For message id 5 this returns "printed-5".
					return "printed-" + emm.getEmailMessageId();
				}

				public String getDestination() {
					return "stdout";
				}
			});
			// The int that poke returns is printed as a number of seconds.
			System.out.println("poke done, retry in " + retrySeconds + " s");
		}
	}
}
