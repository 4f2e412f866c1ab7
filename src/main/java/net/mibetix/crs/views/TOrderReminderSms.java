/*
 * Builds an SMS reminder for one order and hands it to the queue-SMS base class. executeSQL checks
 * the order, saloon and customer from the cache and picks the customer's first SMS-enabled phone
 * number. It reads the order positions from the database to find the earliest start and fills the
 * saloon's SMS template with it. It then splits the number into a country code and national digits
 * before setting the base fields and returning the base executeSQL result.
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
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

public class TOrderReminderSms extends TQueueSms {

  private static final long serialVersionUID = 1L;

  /**
   * Formats the appointment start for %DAT%: the full weekday name, then dd.MM.yyyy and HH:mm, in
   * the default locale and time zone.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");

  /**
   * Clears the base client, notify and commit flags when the object is built, before any
   * executeSQL call.
   */
  public TOrderReminderSms() {
    super.setClient(false);
    super.setNotify(false);
    super.setCommit(false);
  }

  /**
   * Each failed check throws a TransactException with a numeric code and a message, and the base
   * fields stay unset until every check has passed.
   */
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    CacheTable ct = cache.getCacheTable(OrderPosition.class.getName());

    Order order = new Order();
    order.setClientNo(this.clientNo);
    order.setOrderId(this.orderId);
    order = (Order) cache.getRow(Order.class.getName(), order.getKey());
    if (order == null) {
      throw new TransactException(14, "order is null");
    }
    // Rejects an order whose customer differs from the given customerId, so the text never goes to
    // another customer's phone.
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
    // Only the body template is required here; the sender and service are read later and are
    // passed on even when null.
    if (Utils.isTrue(saloon.getDisableSmsService())) {
      throw new TransactException(14, "Sms are disabled");
    }
    if (saloon.getSmsReminderBody() == null) {
      throw new TransactException(11, "sms_reminder_body not found in saloons");
    }


    Customer customer = new Customer();
    customer.setClientNo(this.clientNo);
    customer.setCustomerId(this.customerId);
    customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
    if (customer == null) {
      throw new TransactException(14, "customer is null");
    }
    // Tries six numbers in a fixed order: phone 1 to 3, then the I-prefixed phone 1 to 3. It takes
    // the first one whose SMS flag is true and whose value is not null. A missing or blank result
    // throws.
    String number = null;
    if (Utils.isTrue(customer.getCustomerPhone1Sms()) && customer.getCustomerPhone1() != null) {
      number = customer.getCustomerPhone1();
    }
    if (number == null) {
      if (Utils.isTrue(customer.getCustomerPhone2Sms()) && customer.getCustomerPhone2() != null) {
        number = customer.getCustomerPhone2();
      }
    }
    if (number == null) {
      if (Utils.isTrue(customer.getCustomerPhone3Sms()) && customer.getCustomerPhone3() != null) {
        number = customer.getCustomerPhone3();
      }
    }
    if (number == null) {
      if (Utils.isTrue(customer.getICustomerPhone1Sms()) && customer.getICustomerPhone1() != null) {
        number = customer.getICustomerPhone1();
      }
    }
    if (number == null) {
      if (Utils.isTrue(customer.getICustomerPhone2Sms()) && customer.getICustomerPhone2() != null) {
        number = customer.getICustomerPhone2();
      }
    }
    if (number == null) {
      if (Utils.isTrue(customer.getICustomerPhone3Sms()) && customer.getICustomerPhone3() != null) {
        number = customer.getICustomerPhone3();
      }
    }

    if (number == null) {
      throw new TransactException(11, "number not found in customers");
    }
    if (number.trim().isEmpty()) {
      throw new TransactException(11, "number not found in customers");
    }
    List<OrderPosition> orderPositions = new ArrayList<OrderPosition>();
    Date beginTs = null;
    Date endTs = null;
    // The appended filter is the second bind parameter, after clientNo. The loop keeps the
    // earliest beginTs as the appointment time and, as in the mail reminder, counts a null
    // duration as zero for endTs.
    String sql = ct.getPopulateSQL() + " and order_id=?";
    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet r = null;
    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      ps.setInt(2, order.getOrderId());
      r = ps.executeQuery();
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

    // With no positions there is no start time to print, so the job fails here instead of
    // formatting null.
    if (beginTs == null) {
      throw new TransactException(14, "no order positions found");
    }
    // A template without %DAT% gets the formatted start and a space put in front, so "Termin bei
    // uns" becomes the weekday, the date and time, then that text.
    String text = saloon.getSmsReminderBody();
    int i = text.indexOf("%DAT%");
    if (i >= 0) {
      text = text.replaceAll("%DAT%", this.sdf.format(beginTs));
    } else {
      text = this.sdf.format(beginTs) + " " + text;
    }  
    i = text.indexOf("%SALOON_NAME%");
    if (i >= 0) {
      text = text.replace("%SALOON_NAME%", Utils.coalesce(saloon.getSaloonNm(), ""));
    }
    i = text.indexOf("%SALOON_PHONE%");
    if (i >= 0) {
      text = text.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
    }


    // The default country code comes from the saloon phone's prefix, falling back to 49. It only
    // counts when the customer number has no international prefix of its own.
    String saloonPhone = Utils.coalesce(saloon.getOnlineSaloonPhone(), "");
    String country = "49";
    if (saloonPhone.startsWith("+41")) {
      country = "41";
    } else if (saloonPhone.startsWith("+42")) {
      country = "42";
    } else if (saloonPhone.startsWith("+43")) {
      country = "43";
    }


    // A leading 00 becomes +. A known + prefix is then cut off and sets the country code, with
    // +420 tested before +42 so the longer prefix wins, and any other + prefix throws. Example:
    // "0043 660 123" becomes "+43 660 123", then " 660 123" with country 43.
    if (number.startsWith("00")) {
      if (number.length() > 2) {
        number = "+" + number.substring(2);
      } else {
        throw new TransactException(14, "Bad Number");
      }
    }
    if (number.startsWith("+49")) {
      number = number.substring(3);
    } else if (number.startsWith("+41")) {
      number = number.substring(3);
      country = "41";
    } else if (number.startsWith("+43")) {
      number = number.substring(3);
      country = "43";
    } else if (number.startsWith("+420")) {
      number = number.substring(4);
      country = "420";
    } else if (number.startsWith("+42")) {
      number = number.substring(3);
      country = "42";
    } else if (number.startsWith("+352")) {
      number = number.substring(4);
      country = "352";
    } else if (number.startsWith("+")) {
      throw new TransactException(14, "Unsupported Country " + number);
    }
    // One leading national 0 is dropped, so "0171 123" with a saloon phone starting +41 leaves
    // "171 123" and country 41.
    if (number.startsWith("0")) {
      number = number.substring(1);
    }

    // Any country code other than 49 forces a fixed service name; only for 49 does the saloon's
    // configured service apply.
    String service = saloon.getSmsReminderService();
    if (!country.equals("49")) {
      service = "dimoco";
    }

    // Keeps only the digits, so spaces, slashes and dashes vanish; " 660 123" becomes "660123".
    // When nothing remains, the job fails.
    StringBuffer b = new StringBuffer();
    for (int y = 0; y < number.length(); y++) {
      char c = number.charAt(y);
      if (Character.isDigit(c)) {
        b.append(c);
      }
    }
    number = b.toString();

    if (number.isEmpty()) {
      throw new TransactException(14, "No correct Number");
    }

    // The base fields are set only after every check; the base executeSQL then does its own work
    // and supplies the return value.
    super.setService(service);
    super.setSender(saloon.getSmsReminderFrom());
    super.setCountry(country);
    super.setRecipient(number);
    super.setBody(text);
    super.setQueueNm("hermes");
    super.setSource("crs-sms-order-reminder");
    return super.executeSQL(connection, cache);
  }

  /**
   * Escapes &, <, >, quotes, CR and LF into HTML entities. Null gives null, and a string without
   * these characters comes back as the same instance. Otherwise delta tracks how far the copy has
   * grown past each source index.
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
