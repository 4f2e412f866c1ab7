/*
 * Queues one SMS: the message row, its identity read on the same connection, a "queued" event and
 * a queue entry sharing one timestamp, and a billing entry of 1.0 unit "sms" under item code 1001.
 * These are committed or rolled back together when commit is set; any failure is rethrown as
 * TransactException "queue failed".
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;

public class TQueueSms extends TQueue {

	private static final long serialVersionUID = 1L;

	private String service;

	private String sender;

	private String country;

	private String recipient;

	private String body;

	@Override
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		// Unlike the mail queue no field is checked before the inserts; id stays 0 only if the
		// identity query yields no row.
		long id = 0L;
		PreparedStatement psS = null;
		PreparedStatement psI = null;
		ResultSet rI = null;
		PreparedStatement psE = null;
		PreparedStatement psQ = null;
		PreparedStatement psB = null;
		try {
			// Parameters follow this column list, so recipient goes to to_number, country to
			// to_country and sender to from_number.
			psS = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_smss (client_no, customer_id, order_id, creator_nm, message_created_ts, best_before_ts, to_service, to_country, to_number, from_number, body_sms) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			psI = con.prepareStatement("SELECT @@IDENTITY");
			psE = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_sms_events (queue_nm, sms_message_id, sms_event_ts, sms_event_txt) VALUES (?, ?, ?, ?)");
			psQ = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_queue_smss (queue_nm, sms_message_id, message_queued_ts) VALUES (?, ?, ?)");
			// The billing table has no database prefix, so it lands in the connection's current
			// database.
			psB = con.prepareStatement("INSERT INTO t_billing_entries (client_no, billing_entry_ts, billing_entry_item, billing_entry_service, billing_entry_text, billing_entry_via, billing_entry_amount, billing_entry_unit) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

			int pos = 1;
			set(psS, pos++, clientNo);
			set(psS, pos++, customerId);
			set(psS, pos++, orderId);
			set(psS, pos++, source);
			set(psS, pos++, new Date());
			set(psS, pos++, bestBeforeTs);
			set(psS, pos++, service);
			set(psS, pos++, country);
			set(psS, pos++, recipient);
			set(psS, pos++, sender);
			set(psS, pos++, body);
			psS.executeUpdate();
			rI = psI.executeQuery();
			if (rI.next()) {
				id = rI.getLong(1);
			}
			rI.close();
			rI = null;

			Date queuedTs = new Date();

			pos = 1;
			set(psE, pos++, queueNm);
			set(psE, pos++, id);
			set(psE, pos++, queuedTs);
			set(psE, pos++, "queued");
			psE.executeUpdate();

			pos = 1;
			set(psQ, pos++, queueNm);
			set(psQ, pos++, id);
			set(psQ, pos++, queuedTs);
			psQ.executeUpdate();

			// Billing text is country and number joined by a space, so "49" and "1234" give "49
			// 1234"; string concatenation turns a null part into "null", as "" + body does for the
			// body.
			pos = 1;
			set(psB, pos++, clientNo);
			set(psB, pos++, queuedTs);
			set(psB, pos++, 1001);
			set(psB, pos++, service);
			set(psB, pos++, country + " " + recipient);
			set(psB, pos++, "" + body);
			set(psB, pos++, 1.0);
			set(psB, pos++, "sms");
			psB.executeUpdate();

			// Without commit the caller decides whether the message and its billing entry stay.
			if (commit)
				con.commit();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (commit) {
				try {
					con.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			throw new TransactException("queue failed", ex);
		} finally {
			close(rI);
			close(psS);
			close(psE);
			close(psQ);
			close(psB);
			close(psI);

		}
		// The message id comes back boxed as a Long.
		return new Long(id);
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
