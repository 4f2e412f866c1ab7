/*
 * Builds a reminder email for one order and hands it to the queue-mail base class. executeSQL
 * first loads the order, its saloon and its customer from the cache. It checks that they belong
 * together and that the saloon has its reminder mail settings. It then reads the order positions
 * straight from the database to find the appointment's earliest start and latest end. Those values
 * fill the saloon's subject and HTML body templates and an iCalendar attachment, and the method
 * ends by setting the queue fields and returning the base executeSQL result.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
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
 * Each instance carries the inherited clientNo, orderId and customerId that pick the order;
 * executeSQL both checks these values and uses them to fill the mail before it delegates to the
 * base class.
 */
public class TOrderReminderMail extends TQueueMail {

  private static final long serialVersionUID = 1L;

  /**
   * Formats the appointment start for %DAT%: four or more E letters print the full weekday name in
   * the default locale, followed by day.month.year and hour:minute in the default time zone.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");
  /**
   * sdfD and sdfT split the current time into date digits and time digits for the CREATED line,
   * using the JVM default time zone, unlike the UTC formatter built inside executeSQL.
   */
  private SimpleDateFormat sdfD = new SimpleDateFormat("yyyyMMdd");
  private SimpleDateFormat sdfT = new SimpleDateFormat("HHmmss");

  /**
   * Clears the base client, notify and commit flags when the object is built, before any
   * executeSQL call.
   */
  public TOrderReminderMail() {
    super.setClient(false);
    super.setNotify(false);
    super.setCommit(false);
  }

  /**
   * Every failed check throws a TransactException with a numeric code and a message before any
   * mail field is set on the base. The mail is only queued when the customer address contains both
   * '@' and '.'.
   */
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    // The OrderPosition cache table supplies both the base SELECT text and the column mapping used
    // to turn result rows into OrderPosition objects below.
    CacheTable ct = cache.getCacheTable(OrderPosition.class.getName());

    Order order = new Order();
    order.setClientNo(this.clientNo);
    order.setOrderId(this.orderId);
    // The probe object only carries the key; the cache result replaces it, and a miss yields null.
    order = (Order) cache.getRow(Order.class.getName(), order.getKey());
    if (order == null) {
      throw new TransactException(14, "order is null");
    }
    // Rejects an order whose customer differs from the customerId given to this object, so the
    // reminder cannot go to another customer's address.
    if (order.getCustomerId().intValue() != this.customerId.intValue()) {
      throw new TransactException(14, "customer_id from order not equals from customer");
    }

    Saloon saloon = new Saloon();
    saloon.setClientNo(this.clientNo);
    saloon.setSaloonNo(order.getSaloonNo());
    saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
    if (saloon == null) {
      throw new TransactException(14, "saloon is null");
    }
    // A saloon with email switched off, or without a from address, reply-to address, subject or
    // HTML body, ends the job here; the BCC address and the ICS body are optional.
    if (Utils.isTrue(saloon.getDisableEmailService())) {
      throw new TransactException(14, "Email are disabled");
    }
    if (saloon.getEmailReminderFrom() == null) {
      throw new TransactException(11, "email_reminder_from not found in saloons");
    }
    if (saloon.getEmailReminderReplyTo() == null) {
      throw new TransactException(11, "email_reminder_reply_to not found in saloons");
    }
    if (saloon.getEmailReminderSubject() == null) {
      throw new TransactException(11, "email_reminder_subject not found in saloons");
    }
    if (saloon.getEmailReminderBodyHtml() == null) {
      throw new TransactException(11, "email_reminder_body_html not found in saloons");
    }

    Customer customer = new Customer();
    customer.setClientNo(this.clientNo);
    customer.setCustomerId(this.customerId);
    customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
    if (customer == null) {
      throw new TransactException(14, "customer is null");
    }
    if (customer.getCustomerEmail() == null) {
      throw new TransactException(11, "customer_email not found in customers");
    }
    // A loose address test: the string only needs an '@' and a '.' somewhere, so "a.b@c" passes.
    // Anything else falls to the else branch and throws.
    if (customer.getCustomerEmail().contains("@") && customer.getCustomerEmail().contains(".")) {
      List<OrderPosition> orderPositions = new ArrayList<OrderPosition>();
      Date beginTs = null;
      Date endTs = null;
      // The appended filter becomes the second bind parameter; the first one is filled with
      // clientNo.
      String sql = ct.getPopulateSQL() + " and order_id=?";
      System.err.println(sql);
      PreparedStatement ps = null;
      ResultSet r = null;
      try {
        ps = connection.prepareStatement(sql);
        ps.setInt(1, this.clientNo);
        ps.setInt(2, order.getOrderId());
        r = ps.executeQuery();
        // Scans each position once. It keeps the earliest beginTs as the appointment start and the
        // latest beginTs plus duration as its end, with a null duration counted as zero. For
        // example, positions at 10:00 for 30 minutes and at 10:15 for 45 minutes give a start of
        // 10:00 and an end of 11:00.
        while (r.next()) {
          OrderPosition op = new OrderPosition();
          ct.getResult(op, r, 1);
          if (beginTs == null) {
            beginTs = op.getBeginTs();
          } else {
            if (op.getBeginTs().getTime() < beginTs.getTime()) {
              beginTs = op.getBeginTs();
            }
          }
          if (endTs == null) {
            endTs = new Date(op.getBeginTs().getTime() + Utils.coalesce(op.getDurationMillis(), (long)0).longValue());
          } else {
            Date ts = new Date(op.getBeginTs().getTime() + Utils.coalesce(op.getDurationMillis(), (long)0).longValue());
            if (ts.getTime() > endTs.getTime()) {
              endTs = ts;
            }
          }
          orderPositions.add(op);
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
        throw new TransactException(ex);
      } catch (SecurityException ex) {
        throw new TransactException(ex);
      } catch (IllegalArgumentException ex) {
        throw new TransactException(ex);
      } catch (NoSuchMethodException ex) {
        throw new TransactException(ex);
      } catch (IllegalAccessException ex) {
        throw new TransactException(ex);
      } catch (InvocationTargetException ex) {
        throw new TransactException(ex);
      } finally {
        if (r != null) {
          try {
            r.close();
          } catch (SQLException ignore) {
          }
        }
        if (ps != null) {
          try {
            ps.close();
          } catch (SQLException ignore) {
          }
        }
      }

      // The salutation is optional: a missing number, a missing row or any exception during the
      // lookup leaves it null, and the template later receives an empty string.
      String customerSalutation = null;
      if (customer.getCustomerSalutationNo() != null) {
        try {
          Salutation salutation = new Salutation();
          salutation.setClientNo(customer.getClientNo());
          salutation.setSalutationNo(customer.getCustomerSalutationNo());
          salutation = (Salutation) cache.getRow(Salutation.class.getName(), salutation.getKey());
          if (salutation != null) {
            customerSalutation = salutation.getSalutationValue();
          }
        } catch (Exception ignore) {
        }
      }

      // Joins the item names of positions not marked invisible, in query order, with ", ". The
      // online name is used before the plain name, and a personalizable item gets " bei " plus the
      // employee name when the employee row exists.
      String orderText = "";
      String sep = "";
      for (OrderPosition op: orderPositions) {
        if (Utils.isTrue(op.getInvisibleToCustomer())) {
          continue;
        }
        Item item = new Item();
        item.setClientNo(this.clientNo);
        item.setItemNo(op.getItemNo());
        item = (Item) cache.getRow(Item.class.getName(), item.getKey());
        String text = item.getItemOnlineNm();
        if (text == null) {
          text = item.getItemNm();
        }
        if (Utils.isTrue(item.getItemPersonalizable())) {
          Employee employee = new Employee();
          employee.setClientNo(this.clientNo);
          employee.setEmployeeId(op.getEmployeeId());
          employee = (Employee) cache.getRow(Employee.class.getName(), employee.getKey());
          if (employee != null) {
            String em = employee.getEmployeeNm();
            text = text + " bei " + em;
          }
        }
        orderText = orderText + sep + text;
        sep = ", ";
      }

      // The base mail fields are filled only from here on, after every check has passed.
      super.setFromAddr(saloon.getEmailReminderFrom());
      super.setReplyToAddr(saloon.getEmailReminderReplyTo());
      super.addToAddr(customer.getCustomerEmail());
      super.addBccAddr(saloon.getEmailReminderLogBcc());
      String subject = saloon.getEmailReminderSubject();
      // Each placeholder is replaced only when it occurs. Customer names and the item list go
      // through quoteString for HTML, while the saloon name, phone and salutation are inserted as
      // stored.
      int i = subject.indexOf("%SALOON_NAME%");
      if (i >= 0) {
        subject = subject.replace("%SALOON_NAME%", saloon.getSaloonNm());
      }
      super.setSubject(subject);
      String bodyHtml = saloon.getEmailReminderBodyHtml();
      i = bodyHtml.indexOf("%DAT%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replaceAll("%DAT%", this.sdf.format(beginTs));
      }
      i = bodyHtml.indexOf("%ITEMS%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%ITEMS%", this.quoteString(orderText));
      }
      i = bodyHtml.indexOf("%SALOON_NAME%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%SALOON_NAME%", saloon.getSaloonNm());
      }
      i = bodyHtml.indexOf("%SALOON_PHONE%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
      }
      i = bodyHtml.indexOf("%FIRST_NM%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%FIRST_NM%", this.quoteString(Utils.coalesce(customer.getCustomerFirstNm(), "")));
      }
      i = bodyHtml.indexOf("%LAST_NM%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%LAST_NM%", this.quoteString(Utils.coalesce(customer.getCustomerLastNm(), "")));
      }
      i = bodyHtml.indexOf("%SALUTATION%");
      if (i >= 0) {
        bodyHtml = bodyHtml.replace("%SALUTATION%", Utils.coalesce(customerSalutation, ""));
      }
      // After the fixed placeholders, the base class resolves link placeholders from all cached
      // Link rows and then saloon placeholders, so these see the already filled text.
      LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
      bodyHtml = super.replaceLinkPlaceholders(links, bodyHtml);
      bodyHtml = super.replaceSaloonPlaceholders(saloon, bodyHtml);
      super.setBodyHtml(bodyHtml);

      String attachmentFileName = "Ihr Termin.ics";
      String attachmentName = "Ihr Termin";
      String attachmentContentType = "text/calendar; charset=\"UTF-8\"";

      // Writes an iCalendar object with a fixed VTIMEZONE block and one VEVENT for the order. The
      // block switches to daylight time on the last Sunday of March and back to standard time on
      // the last Sunday of October. Every line ends in a bare \n.
      StringBuffer buf = new StringBuffer();
      Date now = new Date();
      buf.append("BEGIN:VCALENDAR\n");
      buf.append("PRODID:-//ExampleCorp//CRS//EN\n");
      buf.append("VERSION:2.0\n");
      buf.append("METHOD:PUBLISH\n");
      buf.append("BEGIN:VTIMEZONE\n");
      buf.append("TZID:Europe/Berlin\n");
      buf.append("X-LIC-LOCATION:Europe/Berlin\n");
      buf.append("BEGIN:DAYLIGHT\n");
      buf.append("TZOFFSETFROM:+0100\n");
      buf.append("TZOFFSETTO:+0200\n");
      buf.append("TZNAME:CEST\n");
      buf.append("DTSTART:19700329T020000\n");
      buf.append("RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=-1SU;BYMONTH=3\n");
      buf.append("END:DAYLIGHT\n");
      buf.append("BEGIN:STANDARD\n");
      buf.append("TZOFFSETFROM:+0200\n");
      buf.append("TZOFFSETTO:+0100\n");
      buf.append("TZNAME:CET\n");
      buf.append("DTSTART:19701025T030000\n");
      buf.append("RRULE:FREQ=YEARLY;INTERVAL=1;BYDAY=-1SU;BYMONTH=10\n");
      buf.append("END:STANDARD\n");
      buf.append("END:VTIMEZONE\n");
      buf.append("BEGIN:VEVENT\n");
      // The UID is built from client number and order id, so every reminder for the same order
      // carries the same event identity.
      buf.append("UID:-examplecorp-crs-").append(order.getClientNo()).append("-").append(order.getOrderId()).append("\n");
      // DTSTART, DTSTAMP and DTEND are written in UTC with a trailing Z, so they are independent
      // of the server's default time zone.
      SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
      sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
      buf.append("DTSTART:").append(sdfUTC.format(beginTs)).append("\n");
      buf.append("DTSTAMP:").append(sdfUTC.format(now)).append("\n");
      buf.append("LOCATION:");
      buf.append(saloon.getStreet()).append(", ").append(saloon.getPostalCd()).append(" ").append(saloon.getCity());
      if (saloon.getCountryCd() != null) {
        buf.append(" , ").append(saloon.getCountryCd());
      }
      buf.append("\n");
      buf.append("SUMMARY:").append(subject).append("\n");
      // The calendar description comes from the optional ICS template. Unlike the HTML body, a
      // template without %DAT% gets the formatted start, a space and then its own text. The item
      // list goes in unescaped here because this text is plain, not HTML.
      String icsText = saloon.getEmailReminderBodyIcs();
      if (icsText == null) {
        icsText = "";
      }
      i = icsText.indexOf("%DAT%");
      if (i >= 0) {
        icsText = icsText.replaceAll("%DAT%", this.sdf.format(beginTs));
      } else {
        icsText = this.sdf.format(beginTs) + " " + icsText;
      }
      i = icsText.indexOf("%ITEMS%");
      if (i >= 0) {
        icsText = icsText.replace("%ITEMS%", orderText);
      }
      i = icsText.indexOf("%SALOON_NAME%");
      if (i >= 0) {
        icsText = icsText.replace("%SALOON_NAME%", saloon.getSaloonNm());
      }
      i = icsText.indexOf("%SALOON_PHONE%");
      if (i >= 0) {
        icsText = icsText.replace("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
      }
      // Escapes the description by iCalendar TEXT rules. The backslash goes first, so the
      // backslashes added for ';' and ',' are not doubled. Then CRLF, a lone CR and a lone LF each
      // become a literal \n.
      buf.append("DESCRIPTION:").append(icsText.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n")).append("\n");
      // CREATED joins the default-time-zone date and time digits with a T and no Z, so unlike the
      // other stamps it is a local time.
      buf.append("CREATED:").append(this.sdfD.format(now)).append("T").append(this.sdfT.format(now)).append("\n");
      buf.append("DTEND:").append(sdfUTC.format(endTs)).append("\n");
      buf.append("END:VEVENT\n");
      buf.append("END:VCALENDAR\n");
      String attachmentContent = buf.toString();

      // Attaches the finished calendar text, sets the queue name and a source tag, and lets the
      // base executeSQL do its own work and supply the return value.
      super.addAttachment(attachmentName, attachmentContentType, attachmentFileName, attachmentContent);
      super.setQueueNm("hermes");
      super.setSource("crs-order-reminder");
      return super.executeSQL(connection, cache);

    } else {
      throw new TransactException(11, "customer_email is not correct in customers");
    }
  }

  /**
   * Escapes text for HTML: &, <, >, both quote kinds, CR and LF become entities. Null gives null,
   * and a string without any of these comes back as the same instance. The copy is only made when
   * the first special character is found.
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

      if (c == '&') {
        replacement = "&amp;";
      } else if (c == '<') {
        replacement = "&lt;";
      } else if (c == '\r') {
        replacement = "&#13;";
      } else if (c == '\n') {
        replacement = "&#10;";
      } else if (c == '>') {
        replacement = "&gt;";
      } else if (c == '"') {
        replacement = "&quot;";
      } else if (c == '\'') {
        replacement = "&apos;";
      }

      if (replacement != null) {
        if (result == null) {
          result = new StringBuffer(s);
        }
        // delta is how far the copy has grown ahead of the source. For "<a>", '<' becomes "&lt;"
        // (delta 3), so '>' at source index 2 is replaced at copy index 5.
        result.replace(i + delta, i + delta + 1, replacement);
        delta += replacement.length() - 1;
      }
    }

    if (result == null) {
      return s;
    }

    return result.toString();
  }

}
