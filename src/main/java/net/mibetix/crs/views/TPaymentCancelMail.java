/*
 * Builds an HTML mail telling a customer that an online payment was cancelled, then hands it to
 * the queueing superclass. executeSQL first looks up the saloon in the cache. Only when the saloon
 * is found does it load the customer and salutation, read the order positions over JDBC, build the
 * item list and the earliest start date, and fill the saloon's template placeholders. Whether or
 * not the saloon was found, it then calls TQueueMail.executeSQL. The inherited clientNo,
 * customerId and orderId, plus saloonNo, transactionId and transactionAmount, must be set before
 * execution.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

public class TPaymentCancelMail extends TQueueMail {
	private static final long serialVersionUID = 1L;		
	
	/**
	 * Formatters split the first appointment start into weekday, day and month, year, and time
	 * parts. SimpleDateFormat is not thread-safe, so one instance must not format from several
	 * threads at once.
	 */
	private final SimpleDateFormat sdfOrderWDAY = new SimpleDateFormat("E", Locale.GERMAN);
	private final SimpleDateFormat sdfOrderDATE = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
	private final SimpleDateFormat sdfOrderYEAR = new SimpleDateFormat("yyyy", Locale.GERMAN);
	private final SimpleDateFormat sdfOrderTIME = new SimpleDateFormat("HH:mm", Locale.GERMAN);
	
	private Integer saloonNo = null;
	private String transactionId = null;
	private Double transactionAmount = null;
	
	public TPaymentCancelMail() {
		// Starts with the inherited commit flag false, unlike TQueue's default of true.
		super.setCommit(false);
	}	

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {		
		Saloon s = new Saloon();
		s.setClientNo(this.clientNo);
		s.setSaloonNo(this.saloonNo);
		// The cache key comes from clientNo and saloonNo. A null result skips all mail setup, but
		// super.executeSQL at the end still runs.
		s = (Saloon) cache.getRow(Saloon.class.getName(), s.getKey());
		String customerEmail = null;
		String customerSalutation = null;
		String customerFirstNm = null;
		String customerLastNm = null;
		if (s != null) {
			if (this.customerId != null) {
				Customer c = new Customer();
				c.setClientNo(this.clientNo);
				c.setCustomerId(this.customerId);
				c = (Customer) cache.getRow(Customer.class.getName(), c.getKey());
				
				if (c != null) {
					if (c.getCustomerSalutationNo() != null) {
						// A salutation lookup failure is only printed, so the mail still goes out
						// with an empty salutation.
						try {
							Salutation sal = new Salutation();
							sal.setClientNo(c.getClientNo());
							sal.setSalutationNo(c.getCustomerSalutationNo());
	
							sal = (Salutation) cache.getRow(Salutation.class.getName(), sal.getKey());
							if (sal != null) customerSalutation = sal.getSalutationValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					customerEmail = c.getCustomerEmail();
					customerFirstNm = c.getCustomerFirstNm();
					customerLastNm = c.getCustomerLastNm();
				}
			}
			
			// The TreeSet keeps start times sorted, so first() yields the earliest one, and equal
			// times collapse into one entry.
			TreeSet<Date> dates = new TreeSet();
			class Position {
				Integer positionId; 
				Integer employeeId;
				Integer itemNo;
				Date beginTs;
			}
			// Insertion order follows the query's ordinal_position ordering. A repeated position
			// id replaces the value but keeps its first slot.
			LinkedHashMap<Integer, Position> positions = new LinkedHashMap();
			if (this.orderId != null) {
				String sql = "SELECT order_position_id, employee_id, item_no, begin_ts FROM t_absent_order_positions WHERE client_no=? AND order_id=? ORDER BY ordinal_position";
				System.out.println(sql);
				PreparedStatement p = null;
				ResultSet r = null;
				try {
					p = connection.prepareStatement(sql);
					int n = 1;
					p.setInt(n++, this.clientNo);
					p.setInt(n++, this.orderId);
					r = p.executeQuery();
					// getInt returns 0 for SQL NULL, so these fields are never null here.
					while (r.next()) {
						n = 1;
						Position posInfo = new Position();
						posInfo.positionId = r.getInt(n++);
						posInfo.employeeId = r.getInt(n++);
						posInfo.itemNo = r.getInt(n++);
						posInfo.beginTs = r.getTimestamp(n++);
						positions.put(posInfo.positionId, posInfo);
						dates.add(posInfo.beginTs);
					}					
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (r != null) try { r.close(); } catch (SQLException ignore) {}
					if (p != null) try { p.close(); } catch (SQLException ignore) {}
				}
			}
			String orderText = "";			
			if (positions.size() > 0) {
				String sep = "";
				// Positions are skipped when their item or employee is missing from the cache, or
				// when the item is a blocker. For example, a personalizable "Cut" and a plain
				// "Blow-dry" give "Cut  bei <employee name>, Blow-dry".
				for (Position posInfo: positions.values()) {
					Item it = new Item();
					it.setClientNo(this.clientNo);
					it.setItemNo(posInfo.itemNo);
					it = (Item) cache.getRow(Item.class.getName(), it.getKey());
					if (it != null) {
						Employee e = new Employee();
						e.setClientNo(this.clientNo);
						e.setEmployeeId(posInfo.employeeId);
						e = (Employee) cache.getRow(Employee.class.getName(), e.getKey());
						if (e == null) continue;
						if (Utils.isTrue(it.getBlocker())) continue;
						// The online name is preferred, with the plain item name as the fallback.
						String text = it.getItemOnlineNm();
						if (text == null) text = it.getItemNm();
						if (Utils.isTrue(it.getItemPersonalizable()) && e != null) {
							String em = e.getEmployeeNm();
							text = text + "  bei " + em;
						}
						// sep stays empty until the first item is appended, so skipped positions
						// never leave a leading comma.
						orderText += sep;
						orderText += text;
						sep = ", ";
					}
				}				
			}
			
			String dateTextWDAY = "";
			String dateTextDATE = "";
			String dateTextYEAR = "";
			String dateTextTIME = "";
			if (dates.size() > 0) {
				Date beginTs = dates.first();
				dateTextWDAY = sdfOrderWDAY.format(beginTs);
				dateTextDATE = sdfOrderDATE.format(beginTs);
				dateTextYEAR = sdfOrderYEAR.format(beginTs);
				dateTextTIME = sdfOrderTIME.format(beginTs);
			}

			// Sender, reply-to and subject come from saloon settings. customerEmail is still null
			// here if no customer was found.
			super.setFromAddr(s.getEmailReminderFrom());
			super.setReplyToAddr(s.getOnlineSaloonEmail());
			super.addToAddr(customerEmail);
			super.setSubject(s.getEmailPaymentCancelSubject());
			String body = s.getEmailPaymentCancelHtml();
			if (body != null) {
				// Link and saloon placeholders are replaced before the customer and order ones.
				LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
				body = super.replaceLinkPlaceholders(links, body);
				body = super.replaceSaloonPlaceholders(s, body);				
				// Customer and transaction values are HTML-escaped, and nulls become "".
				body = body.replace("%SALUTATION%", escapeHtml(Utils.coalesce(customerSalutation, "")));
				body = body.replace("%FIRST_NM%", escapeHtml(Utils.coalesce(customerFirstNm, "")));
				body = body.replace("%LAST_NM%", escapeHtml(Utils.coalesce(customerLastNm, "")));
				body = body.replace("%TRANSACTION_ID%", escapeHtml(Utils.coalesce(transactionId, "")));
				// String.format uses the default locale, so any comma is swapped back to a dot.
				// For example, 12.5 gives "12.50", and a null amount gives "0.00".
				body = body.replace("%TRANSACTION_AMOUNT%", String.format("%.2f", Utils.coalesce(transactionAmount, 0.0)).replace(",", "."));
				body = body.replace("%TRANSACTION_CURRENCY%", Utils.coalesce(s.getOnlinePreauthCurrencyCd(), ""));	
				// This is the reverse conversion, giving a German decimal comma. For example, 12.5
				// with currency "EUR" gives "Geleistete Anzahlung: 12,50 EUR".
				body = body.replace("%PAYMENT_AMOUNT%", "Geleistete Anzahlung: " + String.format("%.2f", Utils.coalesce(transactionAmount, 0.0)).replace(".", ",") + " " + Utils.coalesce(s.getOnlinePreauthCurrencyCd(), ""));	
				body = body.replace("%PAYMENT_TRANSACTION%", "TransaktionsID: " + escapeHtml(Utils.coalesce(transactionId, "")));
				body = body.replace("%WDAY%", dateTextWDAY);	
				body = body.replace("%DATE%", dateTextDATE);	
				body = body.replace("%YEAR%", dateTextYEAR);	
				body = body.replace("%TIME%", dateTextTIME);
				body = body.replace("%ITEMS%", orderText);
				// Each execution inserts a new random integer, which may be negative.
				body = body.replace("%RANDOM%", "" + new Random().nextInt());
				// Runs after all other substitutions, so euro signs in the inserted values become
				// the entity too.
				body = body.replace("\u20ac", "&euro;");
			}
			// The body is null when the saloon has no payment-cancel template.
			super.setBodyHtml(body);	
		}
		
		// Queueing itself is done by TQueueMail using the addresses, subject and body set above.
		return super.executeSQL(connection, cache);
	}

	/**
	 * Escapes the five HTML-significant characters, e.g. "A&B" -> "A&amp;B". Null input returns
	 * null, which is why callers coalesce to "" first.
	 */
	private static String escapeHtml(String v) {
		if (v == null) return null;
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char ch = v.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Selects the saloon row whose addresses and templates are used. When it is null, the cache
	 * key is built with a null saloon number.
	 */
	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}	

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}
	
	/**
	 * A null amount is rendered as 0.00 in both amount placeholders.
	 */
	public void setTransactionAmount (Double transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	
	public Double getTransactionAmount() {
		return transactionAmount;
	}
}
