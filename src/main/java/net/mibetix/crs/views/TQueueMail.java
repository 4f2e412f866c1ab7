/*
 * Holds one email's sender, reply-to, subject, HTML body, recipient lists and named attachments,
 * filled through setters and add methods, and writes them into the mail queue tables when
 * executeSQL runs. The generated message id links every later row to the message, so the message
 * insert and the identity query must come first. Recipient rows carry type code 1, 2 or 3 for to,
 * cc and bcc. Attachments are numbered from 1 in the order they were added. Two further methods
 * fill template placeholders from link rows and saloon data and do not touch the database.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Matcher;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;

/**
 * Queues one email: the message row, then its recipients, attachments, a "queued" event and a
 * queue entry. All of this is committed or rolled back together when commit is set; a failed
 * insert is passed on as a TransactException.
 */
public class TQueueMail extends TQueue {

	private static final long serialVersionUID = 1L;

	private String fromAddr;

	private String replyToAddr;

	/**
	 * Only non-null strings containing "@" get here, through addToAddr; duplicates are kept and
	 * each gets its own recipient row.
	 */
	private Vector<String> toAddr = new Vector<String>();

	private Vector<String> ccAddr = new Vector<String>();

	private Vector<String> bccAddr = new Vector<String>();

	private String subject;

	private String bodyHtml;

	/**
	 * Keyed by attachment name, each value holding "content-type", "file-name" and "content". The
	 * insertion order fixes the attachment numbers; adding an existing name again replaces its
	 * values but keeps its first position.
	 */
	private LinkedHashMap<String, Hashtable<String, String>> atts = new LinkedHashMap<String, Hashtable<String, String>>();

	@Override
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		// Stays 0 when the mail has no sender or the identity query yields no row; it is also the
		// value returned.
		long id = 0L;
		PreparedStatement psM = null;
		PreparedStatement psI = null;
		ResultSet rI = null;
		PreparedStatement psR = null;
		PreparedStatement psA = null;
		PreparedStatement psE = null;
		PreparedStatement psQ = null;
		// A mail without a sender is not queued: the message row needs one.
		if (fromAddr == null) {
			return new Long(id);
		}
		try {
			psM = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_emails (client_no, customer_id, order_id, creator_nm, message_created_ts, best_before_ts, from_addr, reply_to_addr, subject, body_html) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// Returns the identity value last generated on this connection, so it runs directly
			// after the message insert and before any child insert.
			psI = con.prepareStatement("SELECT @@IDENTITY");
			psR = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_email_recipients (email_message_id, email_addr_type, email_addr) VALUES (?, ?, ?)");
			psA = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_email_attachments (email_message_id, email_attachment_no, email_attachment_name, email_attachment_content_type, email_attachment_file_name, email_attachment_content) VALUES (?, ?, ?, ?, ?, ?)");
			psE = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_email_events (queue_nm, email_message_id, email_event_ts, email_event_txt) VALUES (?, ?, ?, ?)");
			psQ = con.prepareStatement("INSERT INTO db_msq_email.dbo.t_msq_queues (queue_nm, email_message_id, message_queued_ts) VALUES (?, ?, ?)");

			// pos walks the placeholders 1 to 10 in the INSERT's column order; a new column needs
			// its set call at the matching position.
			int pos = 1;
			set(psM, pos++, clientNo);
			set(psM, pos++, customerId);
			set(psM, pos++, orderId);
			set(psM, pos++, source);
			set(psM, pos++, new Date());
			set(psM, pos++, bestBeforeTs);
			set(psM, pos++, fromAddr);
			set(psM, pos++, replyToAddr);
			set(psM, pos++, subject);
			set(psM, pos++, bodyHtml);
			psM.executeUpdate();
			rI = psI.executeQuery();
			if (rI.next()) {
				id = rI.getLong(1);
			}
			// Closed and cleared at once, so the finally step later gets null instead of this
			// result set.
			rI.close();
			rI = null;
			for (String to : toAddr) {
				// Parameters from the previous recipient are cleared before the statement is
				// reused; type 1 marks a to address.
				psR.clearParameters();
				pos = 1;
				set(psR, pos++, id);
				set(psR, pos++, 1);
				set(psR, pos++, to);
				psR.executeUpdate();
			}
			for (String cc : ccAddr) {
				// Type 2 marks a cc address.
				psR.clearParameters();
				pos = 1;
				set(psR, pos++, id);
				set(psR, pos++, 2);
				set(psR, pos++, cc);
				psR.executeUpdate();
			}
			for (String bcc : bccAddr) {
				// Type 3 marks a bcc address.
				psR.clearParameters();
				pos = 1;
				set(psR, pos++, id);
				set(psR, pos++, 3);
				set(psR, pos++, bcc);
				psR.executeUpdate();
			}
			// The first attachment added gets number 1, the second 2, and so on, following the
			// map's insertion order.
			int attachmentNo = 1;
			for (String an : atts.keySet()) {
				Hashtable<String, String> ac = atts.get(an);
				psA.clearParameters();
				pos = 1;
				set(psA, pos++, id);
				set(psA, pos++, attachmentNo++);
				set(psA, pos++, an);
				set(psA, pos++, ac.get("content-type"));
				set(psA, pos++, ac.get("file-name"));
				set(psA, pos++, ac.get("content"));
				psA.executeUpdate();
			}

			// One timestamp serves both the event and the queue row, so both record the same
			// queued moment.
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

			// When commit is not set, the caller owns the transaction and decides whether these
			// inserts stay.
			if (commit)
				con.commit();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Rollback happens only when this object owns the transaction; if the rollback fails,
			// that error is printed and the original one is still wrapped and thrown.
			if (commit) {
				try {
					con.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			throw new TransactException("queue failed", ex);
		} finally {
			// Runs after success and failure alike, releasing the result set and all six
			// statements.
			close(rI);
			close(psM);
			close(psR);
			close(psA);
			close(psE);
			close(psQ);
			close(psI);

		}
		return new Long(id);
	}

	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public void setReplyToAddr(String replyToAddr) {
		this.replyToAddr = replyToAddr;
	}

	public void addToAddr(String toAdd) {
		// Null or an address without "@" is dropped without notice; the same rule holds for cc and
		// bcc below.
		if (toAdd != null && toAdd.contains("@")) {
			this.toAddr.add(toAdd);
		}
	}

	public void addBccAddr(String bccAdd) {
		if (bccAdd != null && bccAdd.contains("@")) {
			this.bccAddr.add(bccAdd);
		}
	}

	public void addCcAddr(String ccAdd) {
		if (ccAdd != null && ccAdd.contains("@")) {
			this.ccAddr.add(ccAdd);
		}
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBodyHtml(String bodyHtml) {
		this.bodyHtml = bodyHtml;
	}

	public void addAttachment(String name, String contentType, String fileName, String content) {
		// Hashtable refuses null values, so a null contentType, fileName or content throws
		// NullPointerException here.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("content-type", contentType);
		ht.put("file-name", fileName);
		ht.put("content", content);
		this.atts.put(name, ht);
	}
	
	/**
	 * Replaces every %SALOON_SOCIALMEDIA% token with a one-row HTML table holding a cell per
	 * active Link in the map's order; other TRow types are skipped. Without the token the string
	 * comes back unchanged. With two active links the row has two cells, each an image link 50
	 * pixels wide whose alt text is the link name.
	 */
	public String replaceLinkPlaceholders(LinkedHashMap<String, TRow> links, String s) {
		
		if (s.indexOf("%SALOON_SOCIALMEDIA%") >= 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" style=\"border:0; text-align: center;\" role=\"presentation\">");
			sb.append("\t<tr>");
		
			for (TRow row : links.values()) {
				if (row instanceof Link) {
					Link link = (Link) row;
					// Only links whose getLinkActive value passes Utils.isTrue get a cell.
					if(Utils.isTrue(link.getLinkActive())) { 
						String linkName = link.getLinkNm();
						String linkUrl = link.getLinkUrl();
						String imageUrl = link.getImageUrl();
	
						sb.append("\t\t<td style=\"text-align: center;\">");
						sb.append("\t\t\t<a href=\"" + linkUrl + "\"><img src=\"" + imageUrl + "\" style=\"color: #000000; font-size: 16px;\" width=\"50\" alt=\"" + linkName + "\"></a>");
						sb.append("\t\t</td>");
					}
				}
			}
		
			sb.append("\t</tr>");
			sb.append("</table>");
		
		   // quoteReplacement keeps "$" and "\" in URLs literal; replaceAll would otherwise read
		   // them as group references.
		   s = s.replaceAll("%SALOON_SOCIALMEDIA%", Matcher.quoteReplacement(sb.toString()));

		   return s;
	    }

		return s;
		
	}

	/**
	 * Each placeholder is replaced only when present, with null saloon values turned into ""
	 * through Utils.coalesce. Because every token ends in "%", %SALOON_LOGO% never matches inside
	 * %SALOON_LOGO_WHITE% and %SALOON_WEB% never matches inside %SALOON_WEB_URL%, so the order of
	 * the blocks does not matter.
	 */
	public String replaceSaloonPlaceholders(Saloon saloon, String s) {
		if (s.indexOf("%SALOON_NAME%") >= 0) {
			s = s.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(Utils.coalesce(saloon.getSaloonNm(), "")));
		}
		
		if (s.indexOf("%SALOON_PHONE%") >= 0) {
			s = s.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
		}

		if (s.indexOf("%SALOON_LOGO%") >= 0) {
			String logoUrl = Utils.coalesce(saloon.getOnlineLogoUrl(), "");
			// Only the part before the first ";" is used: "a.png;b.png" yields "a.png", while a
			// value without ";" is kept whole.
			String[] parts = logoUrl.split(";");
			if (parts.length > 1) {
				logoUrl = parts[0];
			}
			s = s.replaceAll("%SALOON_LOGO%", logoUrl);
		}

		if (s.indexOf("%SALOON_LOGO_WHITE%") >= 0) {
			String logoUrl = Utils.coalesce(saloon.getOnlineWhiteLogoUrl(), "");
			String[] parts = logoUrl.split(";");
			if (parts.length > 1) {
				logoUrl = parts[0];
			}
			s = s.replaceAll("%SALOON_LOGO_WHITE%", logoUrl);
		}

		if (s.indexOf("%SALOON_WEB_NAME%") >= 0) {
			s = s.replaceAll("%SALOON_WEB_NAME%", Utils.coalesce(saloon.getOnlineSaloonNm(), ""));
		}

		if (s.indexOf("%SALOON_WEB_URL%") >= 0) {
			String saloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] parts = saloonUrl.split(";");
			if (parts.length > 1) {
				saloonUrl = parts[0];
			}
			if(saloonUrl.length() > 0) {
				try {
					URL url = new URL(saloonUrl);
					saloonUrl = url.toString();
				}catch(Exception e) {
					saloonUrl = "";
				}
			}
			s = s.replaceAll("%SALOON_WEB_URL%", saloonUrl);
		}

		if (s.indexOf("%SALOON_WEB_HOST%") >= 0) {
			String saloonName = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] parts = saloonName.split(";");
			if (parts.length > 1) {
				saloonName = parts[0];
			}
			if(saloonName.length() > 0) {
				try {
					URL url = new URL(saloonName);
					saloonName = url.getHost();
				}catch(Exception e) {
					saloonName = "";
				}
			}
			s = s.replaceAll("%SALOON_WEB_HOST%", saloonName);
		}

		if (s.indexOf("%SALOON_CONTACT%") >= 0) {
			String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String saloonUrl = "";
			String saloonName = "";
			
			String[] parts = onlineSaloonUrl.split(";");
			if (parts.length > 1) {
				onlineSaloonUrl = parts[0];
			}
			if(onlineSaloonUrl.length() > 0) {
				try {
					URL url = new URL(onlineSaloonUrl);
					saloonUrl = url.toString();
					saloonName = url.getHost();
				}catch(Exception e) {
					// Clearing onlineSaloonUrl sends the code below into the phone-only branch.
					onlineSaloonUrl = "";
					saloonUrl = "";
					saloonName = "";
				}
			}
			
			StringBuilder sb = new StringBuilder();
			if(onlineSaloonUrl.isEmpty()) {
				if(saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
				}
			}
			else {
				if(saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), "")).append(" | ");
				}
				sb.append("<a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
			}

			s = s.replaceAll("%SALOON_CONTACT%", sb.toString());
		}

		// Yields "" when no usable URL exists, otherwise the link prefixed by "| " so it can
		// follow other text.
		if (s.indexOf("%SALOON_WEB%") >= 0) {
			String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String saloonUrl = "";
			String saloonName = "";
			
			String[] parts = onlineSaloonUrl.split(";");
			if (parts.length > 1) {
				onlineSaloonUrl = parts[0];
			}
			if(onlineSaloonUrl.length() > 0) {
				try {
					URL url = new URL(onlineSaloonUrl);
					saloonUrl = url.toString();
					saloonName = url.getHost();
				}catch(Exception e) {
					onlineSaloonUrl = "";
					saloonUrl = "";
					saloonName = "";
				}
			}
			if(onlineSaloonUrl.isEmpty()) {
				s = s.replaceAll("%SALOON_WEB%", onlineSaloonUrl);
			}
			else {
				s = s.replaceAll("%SALOON_WEB%", "| <a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
			}
		}

		return s;
	}

}
