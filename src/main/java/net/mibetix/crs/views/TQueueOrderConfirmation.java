/*
 * Builds an appointment confirmation email for the Order held by this update and queues it through
 * a TQueueMail before running the inherited update. executeSQL takes the saloon and customer from
 * the cache and collects the order's positions to find the earliest begin and latest end. It then
 * builds a comma-separated item list and fills placeholders in the saloon's subject, HTML body and
 * calendar text. An iCalendar attachment is added, and the mail runs on the same connection and
 * cache. Only after that is the order's confirmation timestamp set and super.executeSQL called.
 * The lookup helpers return clones of cached rows, not the cached instances.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.ICS;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

/**
 * getRow() must hold an Order, because executeSQL casts it without checking.
 */
public class TQueueOrderConfirmation extends TUpdate {
	private static final long serialVersionUID = 1L;

	/**
	 * Full weekday pattern used for %DAT% in the body and ICS text; no locale is given, so the JVM
	 * default locale decides the weekday name, unlike the German formatters inside executeSQL.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdfT = new SimpleDateFormat("HHmmss");

	/**
	 * Defaults to true, so the saloon's log BCC address is added to every confirmation unless
	 * setSendLogBCC switches it off.
	 */
	private Boolean sendLogBCC = Boolean.valueOf(true);

	/**
	 * Looks up the Item by the position's client and item number and attaches a clone to vop; a
	 * missing row and a failed clone both raise code 11 with the lookup key.
	 */
	private void addItem(Cache cache, VROrderPosition vop) throws TransactException {
		LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
		Item ik = new Item();
		ik.setClientNo(vop.getOrderPosition().getClientNo());
		ik.setItemNo(vop.getOrderPosition().getItemNo());
		Object o = rows.get(ik.getKey());

		if (o == null) {
			throw new TransactException(11, ik.getKey());
		}

		try {
			vop.setItem((Item) ((Item) o).clone());
		} catch (CloneNotSupportedException e) {
			throw new TransactException(11, ik.getKey());
		}
	}

	/**
	 * Same lookup as addItem but for the position's employee, attaching a clone of the cached
	 * Employee to vop.
	 */
	private void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {
		LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
		Employee ik = new Employee();
		ik.setClientNo(vop.getOrderPosition().getClientNo());
		ik.setEmployeeId(vop.getOrderPosition().getEmployeeId());
		Object o = rows.get(ik.getKey());

		if (o == null) {
			throw new TransactException(11, ik.getKey());
		}

		try {
			vop.setEmployee((Employee) ((Employee) o).clone());
		} catch (CloneNotSupportedException e) {
			throw new TransactException(11, ik.getKey());
		}
	}

	/**
	 * Returns a clone of the position's Item and throws instead of returning null when the cache
	 * lacks it, so one missing item aborts the whole confirmation.
	 */
	private Item getItem(Cache cache, OrderPosition op) throws TransactException {
		LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
		Item ik = new Item();
		ik.setClientNo(op.getClientNo());
		ik.setItemNo(op.getItemNo());
		Object o = rows.get(ik.getKey());

		if (o == null) {
			throw new TransactException(11, ik.getKey());
		}

		try {
			return (Item) ((Item) o).clone();
		} catch (CloneNotSupportedException e) {
			throw new TransactException(11, ik.getKey());
		}
	}

	/**
	 * Returns a clone of the position's Employee; a missing employee throws code 11 rather than
	 * yielding null.
	 */
	private Employee getEmployee(Cache cache, OrderPosition op) throws TransactException {
		LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
		Employee ik = new Employee();
		ik.setClientNo(op.getClientNo());
		ik.setEmployeeId(op.getEmployeeId());
		Object o = rows.get(ik.getKey());

		if (o == null) {
			throw new TransactException(11, ik.getKey());
		}

		try {
			return (Employee) ((Employee) o).clone();
		} catch (CloneNotSupportedException e) {
			throw new TransactException(11, ik.getKey());
		}
	}

	/**
	 * Unlike getItem, a missing saloon gives null here and the caller chooses the error; only a
	 * clone failure throws, with code 5.
	 */
	private Saloon getSaloon(Cache cache, Integer clientNo, Integer saloonNo) throws TransactException {
		Saloon saloonKey = new Saloon();
		saloonKey.setClientNo(clientNo);
		saloonKey.setSaloonNo(saloonNo);

		try {
			Saloon saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloonKey.getKey());
			return saloon == null ? null : (Saloon) saloon.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new TransactException(5, "clone");
		}
	}

	/**
	 * Customer lookup by client and customer id, with the same null-on-missing contract as
	 * getSaloon.
	 */
	private Customer getCustomer(Cache cache, Integer clientNo, Integer customerId) throws TransactException {
		Customer customerKey = new Customer();
		customerKey.setClientNo(clientNo);
		customerKey.setCustomerId(customerId);

		try {
			Customer customer = (Customer) cache.getRow(Customer.class.getName(), customerKey.getKey());
			return customer == null ? null : (Customer) customer.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new TransactException(5, "clone");
		}
	}

	/**
	 * Escapes the five markup characters and CR/LF as entities, e.g. "A&B" becomes "A&amp;B"; null
	 * gives null, and input needing no change is returned as the same instance.
	 */
	public static String quoteString(String s) {
		if (s == null) {
			return null;
		}

		StringBuffer result = null;
		int max = s.length();
		int delta = 0;

		for (int i = 0; i < max; i++) {
			char c = s.charAt(i);
			String replacement = null;

            // Characters are always read from the unchanged source s, so the "&" inside an
            // inserted entity is never escaped a second time.
            if (c == '&') {
                replacement = "&amp;";
            } else {
                if (c == '<') {
				replacement = "&lt;";
			} else {
				if (c == '\r') {
					replacement = "&#13;";
				} else {
					if (c == '\n') {
						replacement = "&#10;";
					} else {
						if (c == '>') {
							replacement = "&gt;";
						} else {
							if (c == '"') {
								replacement = "&quot;";
							} else {
								if (c == '\'') {
									replacement = "&apos;";
								}
							}
						}
					}
				}
			}
            }

            if (replacement != null) {
                // The buffer is made only on the first replacement, so strings without special
                // characters cost no copy.
                if (result == null) {
                    result = new StringBuffer(s);
                }
                // Each replacement makes the buffer longer, so source index i sits at i + delta in
                // the buffer. For "a<b", "<" becomes "&lt;" and delta goes to 3, so 'b' (i=2) is
                // found at buffer index 5.
                result.replace(i + delta, i + delta + 1, replacement);
                delta += replacement.length() - 1;
            }
		}

		if (result == null) {
			return s;
		}

		return result.toString();
	}

	/**
	 * Steps run in a fixed order: data lookups, timing, item text, mail checks, placeholder
	 * filling, queueing the mail, and only then the order update; any throw before the end leaves
	 * the order unstamped.
	 */
	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		// This same Order object is stamped with the confirmation time at the end and handed to
		// the inherited update.
		Order order = (Order) getRow();

		/** holt alle Verfuegbaren Objekte zusammen **/
		VROrderConfirmation vr = new VROrderConfirmation();
		vr.setOrder(order);

		/** Saloon holen **/
		Saloon saloon = getSaloon(cache, order.getClientNo(), order.getSaloonNo());

		// A missing saloon or customer aborts with code 3 before any position is read.
		if (saloon == null) {
			throw new TransactException(3, "No saloon");
		}

		vr.setSaloon(saloon);

		/** Customer holen **/
		Customer customer = getCustomer(cache, order.getClientNo(), order.getCustomerId());

		if (customer == null) {
			throw new TransactException(3, "No customer");
		}

		vr.setCustomer(customer);

		/** Alle OrderPosition holen, die zu dieser Order gehoeren **/
		LinkedHashMap<String, TRow> rows = cache.getRows(OrderPosition.class.getName());
		Iterator<String> i = rows.keySet().iterator();

		while (i.hasNext()) {
			OrderPosition orderPosition = (OrderPosition) rows.get(i.next());

			if (Utils.equals(vr.getOrder().getOrderId(), orderPosition.getOrderId())
					&& Utils.equals(vr.getOrder().getClientNo(), orderPosition.getClientNo())) {
				try {
					// If cloning fails, the stack trace is printed and that position is skipped
					// entirely, including its share of the begin and end times.
					vr.addOrderPosition((OrderPosition) orderPosition.clone());

					/** setze Anfang und Ende der Order **/
					if (vr.getBeginTs() == null) {
						vr.setBeginTs(orderPosition.getBeginTs());
					} else {
						if (orderPosition.getBeginTs().getTime() < vr.getBeginTs().getTime()) {
							vr.setBeginTs(orderPosition.getBeginTs());
						}
					}

					if (vr.getEndTs() == null) {
						vr.setEndTs(
								new Date(
										orderPosition.getBeginTs().getTime()
												+ Utils.coalesce(orderPosition.getDurationMillis(), Long.valueOf(0))
														.longValue()));
					} else {
						Date endTs = new Date(
								orderPosition.getBeginTs().getTime()
										+ Utils.coalesce(orderPosition.getDurationMillis(), Long.valueOf(0))
												.longValue());

						if (endTs.getTime() > vr.getEndTs().getTime()) {
							vr.setEndTs(endTs);
						}
					}
				} catch (CloneNotSupportedException e) {
						e.printStackTrace();
				}
			}
		}

		// sep is empty before the first item and ", " afterwards, so the list has no leading
		// separator.
		String sep = "";
		new SimpleDateFormat("E, dd.MM.yyyy HH:mm");
		// These formatters pin the German locale, so %WDAY%, %DATE%, %YEAR% and %TIME% do not
		// depend on the JVM default.
		SimpleDateFormat sdfOrderWDAY = new SimpleDateFormat("E", Locale.GERMAN);
		SimpleDateFormat sdfOrderDATE = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
		SimpleDateFormat sdfOrderYEAR = new SimpleDateFormat("yyyy", Locale.GERMAN);
		SimpleDateFormat sdfOrderTIME = new SimpleDateFormat("HH:mm", Locale.GERMAN);
		String dateTextWDAY = "";
		String dateTextDATE = "";
		String dateTextYEAR = "";
		String dateTextTIME = "";

		String orderText = "";
		String paymentText = "";
		String paymentAmountText = "";
		String paymentTransactionText = "";

		// Positions are walked through the groups of vr.getOrderPositions(), keyed by Date, so the
		// item text follows that map's order, not cache order.
		Iterator<Date> id = vr.getOrderPositions().keySet().iterator();

		while (id.hasNext()) {
			Vector<OrderPosition> v = vr.getOrderPositions().get(id.next());
			Iterator<OrderPosition> io = v.iterator();

			while (io.hasNext()) {
				OrderPosition op = io.next();

				// Positions hidden from the customer and items flagged as blockers are left out of
				// the text but still count for begin and end above.
				if (Utils.isTrue(op.getInvisibleToCustomer())) {
					continue;
				}

				Item item = getItem(cache, op);

				if (Utils.isTrue(item.getBlocker())) {
					continue;
				}

				// The online name wins; the internal item name is the fallback when it is null.
				String text = item.getItemOnlineNm();

				if (text == null) {
					text = item.getItemNm();
				}

				// Personalizable items get the employee appended, so an item "Cut" yields "Cut bei
				// " followed by the employee's name.
				if (Utils.isTrue(item.getItemPersonalizable())) {
					Employee employee = getEmployee(cache, op);

					if (employee != null) {
						String em = employee.getEmployeeNm();
						text += " bei " + em;
					}
				}

				orderText += sep + text;
				sep = ", ";
			}
		}

		vr.setOrderText(orderText);

		// These checks run after the item text is built, and any missing sender, reply-to,
		// recipient, subject or body aborts before a mail is queued.
		if (saloon.getOnlineConfirmFrom() == null) {
			throw new TransactException(3, "No from");
		}

		if (saloon.getOnlineConfirmReplyTo() == null) {
			throw new TransactException(3, "No replyTo");
		}

		if (customer.getCustomerEmail() == null) {
			throw new TransactException(3, "No recipient");
		}

		if (saloon.getOnlineConfirmSubject() == null) {
			throw new TransactException(3, "No subject");
		}

		if (saloon.getOnlineConfirmBodyHtml() == null) {
			throw new TransactException(3, "No body");
		}

		// The salutation is optional: no salutation number, no cached row, or any exception leaves
		// it null, which later becomes an empty %SALUTATION%.
		String cusSalutation = null;
        if (customer.getCustomerSalutationNo() != null) {
            try {
                Salutation salutation = new Salutation();
                salutation.setClientNo(customer.getClientNo());
                salutation.setSalutationNo(customer.getCustomerSalutationNo());
                salutation = (Salutation) cache.getRow(Salutation.class.getName(), salutation.getKey());

                if (salutation != null) {
                    cusSalutation = salutation.getSalutationValue();
                }

            } catch (Exception e) {
            }
        }
		// The mail shares this update's session.
		TQueueMail tqm = new TQueueMail();
		tqm.setSession(this.getSession());
		tqm.setFromAddr(saloon.getOnlineConfirmFrom());
		tqm.setReplyToAddr(saloon.getOnlineConfirmReplyTo());
		tqm.addToAddr(customer.getCustomerEmail());

		if (sendLogBCC) {
			tqm.addBccAddr(saloon.getOnlineConfirmLogBcc());
		}

		String subject = saloon.getOnlineConfirmSubject();
		// Subject replacement uses String.replace, a literal replacement, and handles only
		// %SALOON_NAME%.
		int i1 = subject.indexOf("%SALOON_NAME%");

        if (i1 >= 0) {
            subject = subject.replace("%SALOON_NAME%", saloon.getSaloonNm());
        }

		tqm.setSubject(subject);

		Date beginTs = vr.getBeginTs();
		dateTextWDAY = sdfOrderWDAY.format(beginTs);
		dateTextDATE = sdfOrderDATE.format(beginTs);
		dateTextYEAR = sdfOrderYEAR.format(beginTs);
		dateTextTIME = sdfOrderTIME.format(beginTs);

		// Placeholders in the body are replaced in this order, each only when present. Because
		// every name ends with "%", %DAT% does not match inside %DATE%, nor %PAYMENT% inside
		// %PAYMENT_AMOUNT%.
		String bodyHtml = saloon.getOnlineConfirmBodyHtml();

		i1 = bodyHtml.indexOf("%DAT%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%DAT%", sdf.format(beginTs));
        }

		i1 = bodyHtml.indexOf("%ITEMS%");

        if (i1 >= 0) {
            // The item text is HTML-escaped and then passed through quoteReplacement, so "&"
            // becomes "&amp;" and "$" or "\" are inserted literally.
            bodyHtml = bodyHtml.replaceAll("%ITEMS%", Matcher.quoteReplacement(quoteString(vr.getOrderText())));
        }

		i1 = bodyHtml.indexOf("%WDAY%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%WDAY%", dateTextWDAY);
        }

		i1 = bodyHtml.indexOf("%DATE%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%DATE%", dateTextDATE);
        }

		i1 = bodyHtml.indexOf("%YEAR%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%YEAR%", dateTextYEAR);
        }

		i1 = bodyHtml.indexOf("%TIME%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%TIME%", dateTextTIME);
        }

		// The three payment strings are never assigned after being set empty, so these
		// placeholders are removed from the body.
		i1 = bodyHtml.indexOf("%PAYMENT%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%PAYMENT%", paymentText);
        }

		i1 = bodyHtml.indexOf("%PAYMENT_AMOUNT%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%PAYMENT_AMOUNT%", paymentAmountText);
        }

		i1 = bodyHtml.indexOf("%PAYMENT_TRANSACTION%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%PAYMENT_TRANSACTION%", paymentTransactionText);
        }

		String orderPromoCode = vr.getOrder().getOrderPromoCode();
		i1 = bodyHtml.indexOf("%PROMO_CODE%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%PROMO_CODE%", Matcher.quoteReplacement(quoteString(Utils.coalesce(orderPromoCode, ""))));
        }

		// %SALOON_NAME% and %SALOON_PHONE% are already filled here, so replaceSaloonPlaceholders
		// below only finds them if the inserted values themselves contain the placeholders.
		i1 = bodyHtml.indexOf("%SALOON_NAME%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(saloon.getSaloonNm()));
        }

		i1 = bodyHtml.indexOf("%SALOON_PHONE%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
        }

		i1 = bodyHtml.indexOf("%FIRST_NM%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%FIRST_NM%", Matcher.quoteReplacement(quoteString(Utils.coalesce(customer.getCustomerFirstNm(), ""))));
        }

		i1 = bodyHtml.indexOf("%LAST_NM%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%LAST_NM%", Matcher.quoteReplacement(quoteString(Utils.coalesce(customer.getCustomerLastNm(), ""))));
        }

		i1 = bodyHtml.indexOf("%SALUTATION%");

        if (i1 >= 0) {
            bodyHtml = bodyHtml.replaceAll("%SALUTATION%", Matcher.quoteReplacement(Utils.coalesce(cusSalutation, "")));
        }

		// Link placeholders go first, then the remaining saloon placeholders such as logos, web
		// URL and contact.
		LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
		bodyHtml = replaceLinkPlaceholders(links, bodyHtml);

		bodyHtml = replaceSaloonPlaceholders(saloon, bodyHtml);

		tqm.setBodyHtml(bodyHtml);

		// Calendar text is optional; null is treated as empty, so the date is still prepended
		// below.
		String icsText = saloon.getOnlineConfirmBodyIcs();
		if (icsText == null) {
			icsText = "";
		}

		// With a %DAT% placeholder the date goes where it stands; without one, the date plus a
		// space is put in front of the text.
		i1 = icsText.indexOf("%DAT%");
		if (i1 >= 0) {
			icsText = icsText.replaceAll("%DAT%", sdf.format(vr.getBeginTs()));
		} else {
			// ohne Platzhalter wird das Datum vorangestellt
			icsText = sdf.format(vr.getBeginTs()) + " " + icsText;
		}
		
		i1 = icsText.indexOf("%ITEMS%");
		if (i1 >= 0) {
			// Unlike the body, item text in the calendar text is not HTML-escaped, since it is not
			// markup; quoteReplacement still keeps "$" literal.
			icsText = icsText.replaceAll("%ITEMS%", Matcher.quoteReplacement(vr.getOrderText()));
		}

		i1 = icsText.indexOf("%SALOON_NAME%");
		if (i1 >= 0) {
		    icsText = icsText.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(saloon.getSaloonNm()));
		}

		i1 = icsText.indexOf("%SALOON_PHONE%");
		if (i1 >= 0) {
		    icsText = icsText.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
		}
		
		// Location is "street, postal code city", with ", country" added only when a country code
		// is set.
		String loc = saloon.getStreet() + ", " + saloon.getPostalCd() + " " + saloon.getCity();
		if (saloon.getCountryCd() != null) {
			loc += ", " + saloon.getCountryCd();
		}
		// The UID depends only on client and order id, so every confirmation for the same order
		// carries the same UID. For example, client 3, order 42 gives "-mibetix-crs-3-42".
		ICS ics = new ICS("-mibetix-crs-" + vr.getOrder().getClientNo() + "-" + vr.getOrder().getOrderId(), vr.getBeginTs(), vr.getEndTs(), saloon.getOnlineConfirmSubject(), loc,
				icsText);
		// The mail carries the calendar as "Ihr Termin.ics", typed as UTF-8 text/calendar, with
		// content from ICS.toString().
		String attachmentFileName = "Ihr Termin.ics";
		String attachmentName = "Ihr Termin";
		String attachmentContentType = "text/calendar; charset=\"UTF-8\"";
		String attachmentContent = ics.toString();
		tqm.addAttachment(attachmentName, attachmentContentType, attachmentFileName, attachmentContent);
	    
		// Queue name, source tag and client, customer and order ids are stored on the mail. It is
		// set not to commit and runs on this connection before the order update.
		tqm.setQueueNm("hermes");
		tqm.setSource("crs-order-confirmation");
		tqm.setClientNo(vr.getOrder().getClientNo());
		tqm.setCustomerId(vr.getOrder().getCustomerId());
		tqm.setOrderId(vr.getOrder().getOrderId());
		tqm.setCommit(false);
		tqm.executeSQL(connection, cache);

		// The stamp is set only after the mail call returns, so super.executeSQL sees the order
		// with its confirmation time.
		order.setConfirmationEmailTs(new Date());
		return super.executeSQL(connection, cache);
	}

	/**
	 * Returns the Boolean field unboxed to a primitive boolean.
	 */
	public boolean getSendLogBCC() {
		return sendLogBCC;
	}

	public void setSendLogBCC(Boolean sendLogBCC) {
		this.sendLogBCC = sendLogBCC;
	}

	/**
	 * Replaces %SALOON_SOCIALMEDIA% with a one-row table, one centered icon cell per active Link
	 * in the map's iteration order. Other row types and inactive links are skipped, and with no
	 * active link the row is empty. Text without the placeholder is returned as is.
	 */
	public String replaceLinkPlaceholders(LinkedHashMap<String, TRow> links, String s) {
		// %SALOON_SOCIALMEDIA%
		if (s.indexOf("%SALOON_SOCIALMEDIA%") >= 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" style=\"border:0; text-align: center;\" role=\"presentation\">");
			sb.append("\t<tr>");
			for (TRow row : links.values()) {
				if (row instanceof Link) {
					Link link = (Link) row;
					if (Utils.isTrue(link.getLinkActive())) {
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

			// quoteReplacement keeps "$" and "\" in link URLs or names from being read as group
			// references.
			s = s.replaceAll("%SALOON_SOCIALMEDIA%", Matcher.quoteReplacement(sb.toString()));

			return s;
		}
		return s;
	}

	/**
	 * Fills the saloon placeholders that are present, one after another. Fields holding several
	 * semicolon-separated URLs use only the first, so "a;b" yields "a". A null field becomes an
	 * empty string.
	 */
	public String replaceSaloonPlaceholders(Saloon saloon, String s) {
		// %SALOON_NAME%
		if (s.indexOf("%SALOON_NAME%") >= 0) {
			s = s.replaceAll("%SALOON_NAME%", saloon.getSaloonNm());
		}
		// %SALOON_PHONE%
		if (s.indexOf("%SALOON_PHONE%") >= 0) {
			s = s.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
		}
		// %SALOON_LOGO%
		if (s.indexOf("%SALOON_LOGO%") >= 0) {
			String logoUrl = Utils.coalesce(saloon.getOnlineLogoUrl(), "");
			String[] parts = logoUrl.split(";"); // bei mehreren URLs nur die erste verwenden
			if (parts.length > 1) {
				logoUrl = parts[0];
			}
			s = s.replaceAll("%SALOON_LOGO%", logoUrl);
		}
		// %SALOON_LOGO_WHITE%
		if (s.indexOf("%SALOON_LOGO_WHITE%") >= 0) {
			String logoUrl = Utils.coalesce(saloon.getOnlineWhiteLogoUrl(), "");
			String[] parts = logoUrl.split(";"); // bei mehreren URLs nur die erste verwenden
			if (parts.length > 1) {
				logoUrl = parts[0];
			}
			s = s.replaceAll("%SALOON_LOGO_WHITE%", logoUrl);
		}
		// %SALOON_WEB_NAME%
		if (s.indexOf("%SALOON_WEB_NAME%") >= 0) {
			s = s.replaceAll("%SALOON_WEB_NAME%", Utils.coalesce(saloon.getOnlineSaloonNm(), ""));
		}
		// %SALOON_WEB_URL%
		if (s.indexOf("%SALOON_WEB_URL%") >= 0) {
			String saloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] parts = saloonUrl.split(";"); // bei mehreren URLs nur die erste verwenden
			if (parts.length > 1) {
				saloonUrl = parts[0];
			}
			// The URL is checked with java.net.URL; a malformed value becomes empty rather than
			// being inserted as written.
			if (saloonUrl.length() > 0) {
				try {
					URL url = new URL(saloonUrl);
					saloonUrl = url.toString();
				} catch (Exception e) {
					saloonUrl = "";
				}
			}

			s = s.replaceAll("%SALOON_WEB_URL%", saloonUrl);
		}
		// %SALOON_WEB_HOST%
		if (s.indexOf("%SALOON_WEB_HOST%") >= 0) {
			String saloonName = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] parts = saloonName.split(";"); // bei mehreren URLs nur die erste verwenden
			if (parts.length > 1) {
				saloonName = parts[0];
			}
			// Only the host part of the first URL is inserted; an unparsable URL gives an empty
			// string.
			if (saloonName.length() > 0) {
				try {
					URL url = new URL(saloonName);
					saloonName = url.getHost();
				} catch (Exception e) {
					saloonName = "";
				}
			}
			s = s.replaceAll("%SALOON_WEB_HOST%", saloonName);
		}
		// %SALOON_CONTACT%
		if (s.indexOf("%SALOON_CONTACT%") >= 0) {
			String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String saloonUrl = "";
			String saloonName = "";
			String[] parts = onlineSaloonUrl.split(";"); // bei mehreren URLs nur die erste verwenden
			if (parts.length > 1) {
				onlineSaloonUrl = parts[0];
			}

			if (onlineSaloonUrl.length() > 0) {
				try {
					URL url = new URL(onlineSaloonUrl);
					saloonUrl = url.toString();
					saloonName = url.getHost();
				} catch (Exception ex) {
					// Clearing onlineSaloonUrl on a parse failure sends the code to the phone-only
					// branch below.
					saloonUrl = "";
					saloonName = "";
					onlineSaloonUrl = "";
				}
			}

			StringBuilder sb = new StringBuilder();
			// wenn web-url und phone leer, dann leerer string
			if (onlineSaloonUrl.isEmpty()) {
				if (saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
				}
			} else {
				// wenn zumindest eins existiert, dann wird es angezeigt
				if (saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
					sb.append(" | ");
				}
				sb.append("<a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
			}

			s = s.replaceAll("%SALOON_CONTACT%", sb.toString());
		}

		// %SALOON_WEB%
        if (s.indexOf("%SALOON_WEB%") >= 0) {
            String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
            String saloonUrl = "";
            String saloonName = "";
            String[] parts = onlineSaloonUrl.split(";"); // bei mehreren URLs nur die erste verwenden
            if (parts.length > 1) {
                onlineSaloonUrl = parts[0];
            }

            if (onlineSaloonUrl.length() > 0) {
                try {
                    URL url = new URL(onlineSaloonUrl);
                    saloonUrl = url.toString();
                    saloonName = url.getHost();
                } catch (Exception e) {
                    saloonUrl = "";
                    saloonName = "";
                    onlineSaloonUrl = "";
                }
            }
            // wenn web-url leer, dann leerer string
            if (onlineSaloonUrl.isEmpty()) {
                s = s.replaceAll("%SALOON_WEB%", onlineSaloonUrl);
            } else {
                // sonst wird der Link angezeigt
                s = s.replaceAll("%SALOON_WEB%", "| <a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
            }
        }
		return s;
	}
}
