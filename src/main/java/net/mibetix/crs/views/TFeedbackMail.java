/*
 * Records a customer's star rating as an OrderFeedback row and queues a notification email about
 * it. Salon, customer and order are fetched from the cache by the inherited client number,
 * customer id and order id plus the set salon number. The subject and HTML body are built only
 * when the salon is cached. The feedback row is inserted whether or not the salon is found. After
 * the insert, super.executeSQL performs the queue step.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;

public class TFeedbackMail extends TQueueMail {

   private static final long serialVersionUID = 1L;

   private Integer           saloonNo;
   private int               points;
   private String            customerEmail;
   private String            orderDayString;
   private String            message;
   private Date              feedbackTs;

   public TFeedbackMail() {
      super.setCommit(false);
   }

   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {

      CacheTable orderFeedbackTable = cache.getCacheTable(net.mibetix.crs.beans.OrderFeedback.class.getName());

      net.mibetix.crs.beans.Saloon saloon = new net.mibetix.crs.beans.Saloon();
      saloon.setClientNo(clientNo);
      saloon.setSaloonNo(saloonNo);
      saloon = (net.mibetix.crs.beans.Saloon) cache.getRow(net.mibetix.crs.beans.Saloon.class.getName(), saloon.getKey());

      net.mibetix.crs.beans.Customer customer = new net.mibetix.crs.beans.Customer();
      customer.setClientNo(clientNo);
      customer.setCustomerId(customerId);
      customer = (net.mibetix.crs.beans.Customer) cache.getRow(net.mibetix.crs.beans.Customer.class.getName(), customer.getKey());

      net.mibetix.crs.beans.Order order = new net.mibetix.crs.beans.Order();
      order.setClientNo(clientNo);
      order.setOrderId(orderId);
      order = (net.mibetix.crs.beans.Order) cache.getRow(net.mibetix.crs.beans.Order.class.getName(), order.getKey());

      // Feedback-Zeile fuer das Insert aufbauen
      net.mibetix.crs.beans.OrderFeedback orderFeedback = new net.mibetix.crs.beans.OrderFeedback();
      orderFeedback.setClientNo(clientNo);
      orderFeedback.setSaloonNo(saloonNo);
      orderFeedback.setCustomerId(customerId);
      orderFeedback.setOrderId(orderId);
      orderFeedback.setFeedbackTs(feedbackTs);
      orderFeedback.setFeedbackPoints(new Integer(this.points));

      // With no cached salon, no subject or body is set and the feedback body stays unset. The row
      // is still inserted.
      if (saloon != null) {
         String subject = saloon.getEmailFeedbackSubject();
         if (subject == null) {
            // The fallback subject already contains the score. For example, 4 points gives "... –
            // 4 Sterne".
            subject = "Neue Bewertung \u00fcber Salon-App \u2013 " + this.points + " Sterne";
         }
         // The subject is plain text, so no value placed in it is HTML-escaped.
         subject = subject.replace("%saloon_nm%", Utils.coalesce(saloon.getOnlineSaloonNm(), "") + "");

         String customerSalutation = null;

         // Without a cached customer, the customer placeholders stay in the subject and body as
         // literal tokens.
         if (customer != null) {

            if (customer.getCustomerSalutationNo() != null) {
               // Any exception during the salutation lookup is swallowed, and customerSalutation
               // stays null, which becomes empty text below.
               try {
                  net.mibetix.crs.beans.Salutation salutation = new net.mibetix.crs.beans.Salutation();
                  salutation.setClientNo(customer.getClientNo());
                  salutation.setSalutationNo(customer.getCustomerSalutationNo());
                  salutation = (net.mibetix.crs.beans.Salutation) cache.getRow(net.mibetix.crs.beans.Salutation.class.getName(), salutation.getKey());
                  if (salutation != null) {
                     customerSalutation = salutation.getSalutationValue();
                  }
               }
               catch (Exception e) {
               }
            }

            subject = subject.replace("%customer_title%", Utils.coalesce(customer.getCustomerTitle(), ""));
            subject = subject.replace("%customer_salutation%", Utils.coalesce(customerSalutation, ""));
            subject = subject.replace("%customer_last_nm%", Utils.coalesce(customer.getCustomerLastNm(), ""));
            subject = subject.replace("%customer_first_nm%", Utils.coalesce(customer.getCustomerFirstNm(), ""));
            subject = subject.replace("%customer_mobile%", Utils.coalesce(customer.getCustomerPhone3(), ""));

         }
         // The email address comes from the caller's field, not from the customer record. The row
         // below stores the record's address instead.
         subject = subject.replace("%customer_email%", Utils.coalesce(this.customerEmail, ""));
         subject = subject.replace("%points%", this.points + "");
         subject = subject.replace("%order_day%", Utils.coalesce(this.orderDayString, ""));
         subject = subject.replace("%message%", Utils.coalesce(this.message, ""));

         super.setSubject(subject);

         /* Body */

         String logoUrl = "https://www.salon-portal.example/mailing/logo.png";

         // Only the part before the first semicolon is used. For example, "a.png;b.png" gives
         // "a.png".
         if (saloon.getOnlineLogoUrl() != null) {

            // nur die erste Logo-URL verwenden
            logoUrl = saloon.getOnlineLogoUrl().split(";")[0];
         }

         String pointsUrl = null;

         // Scores from 0 to 5 pick an image. Any other score leaves pointsUrl null, and it becomes
         // empty text in the body.
         switch (this.points) {
         case 0:
            pointsUrl = "https://www.salon-portal.example/beacon/0Sterne.jpg";
            break;
         case 1:
            pointsUrl = "https://www.salon-portal.example/beacon/1Stern.jpg";
            break;
         case 2:
            pointsUrl = "https://www.salon-portal.example/beacon/2Sterne.jpg";
            break;
         case 3:
            pointsUrl = "https://www.salon-portal.example/beacon/3Sterne.jpg";
            break;
         case 4:
            pointsUrl = "https://www.salon-portal.example/beacon/4Sterne.jpg";
            break;
         case 5:

            pointsUrl = "https://www.salon-portal.example/beacon/5Sterne.jpg";
            break;
         }

         String body = Utils.coalesce(saloon.getEmailFeedbackBodyHtml(), "");
         // The salon name goes into the body without escaping. The customer and caller values
         // below are escaped.
         body = body.replace("%saloon_nm%", Utils.coalesce(saloon.getOnlineSaloonNm(), "") + "");

         if (customer != null) {
            body = body.replace("%customer_title%", escapeHtml(Utils.coalesce(customer.getCustomerTitle(), "")));
            body = body.replace("%customer_salutation%", escapeHtml(Utils.coalesce(customerSalutation, "")));
            body = body.replace("%customer_last_nm%", escapeHtml(Utils.coalesce(customer.getCustomerLastNm(), "")));
            body = body.replace("%customer_first_nm%", escapeHtml(Utils.coalesce(customer.getCustomerFirstNm(), "")));
            body = body.replace("%customer_mobile%", escapeHtml(Utils.coalesce(customer.getCustomerPhone3(), "")));
         }
         body = body.replace("%customer_email%", escapeHtml(Utils.coalesce(this.customerEmail, "")));
         body = body.replace("%points%", this.points + "");
         body = body.replace("%order_day%", escapeHtml(Utils.coalesce(this.orderDayString, "")));
         body = body.replace("%message%", escapeHtml(Utils.coalesce(this.message, "")));
         body = body.replace("%logo_url%", Utils.coalesce(logoUrl, ""));
         body = body.replace("%points_url%", Utils.coalesce(pointsUrl, ""));

         super.setBodyHtml(body);

         // The stored text is the caller's message, unescaped, or an empty string when it is null.
         orderFeedback.setFeedbackBody(Utils.coalesce(this.message, ""));
      }

      if (customer != null) {
         orderFeedback.setCustomerLastNm(customer.getCustomerLastNm());
         orderFeedback.setCustomerFirstNm(customer.getCustomerFirstNm());
         orderFeedback.setCustomerEmail(customer.getCustomerEmail());
      }

      // The row is written on this connection before super.executeSQL runs. A failing insert
      // therefore stops the method before the mail is queued.
      orderFeedbackTable.insert(conn, orderFeedback, false);

      return super.executeSQL(conn, cache);
   }

   /**
    * Replaces the five HTML-special characters with entities and leaves all others as they are. It
    * needs a non-null input. Every call here passes a value through Utils.coalesce with an
    * empty-string fallback first.
    */
   private static String escapeHtml(String s) {
      StringBuilder sb = new StringBuilder(s.length());
      for (char c : s.toCharArray()) {
         switch (c) {
         case '&':
            sb.append("&amp;");
            break;
         case '<':
            sb.append("&lt;");
            break;
         case '>':
            sb.append("&gt;");
            break;
         case '"':
            sb.append("&quot;");
            break;
         case '\'':
            sb.append("&#39;");
            break;
         default:
            sb.append(c);
         }
      }
      return sb.toString();
   }

   public void setSaloonNo(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

   public void setPoints(int points) {
      this.points = points;
   }

   public void setCustomerEmail(String customerEmail) {
      this.customerEmail = customerEmail;
   }

   public void setOrderDayString(String orderDayString) {
      this.orderDayString = orderDayString;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setFeedbackTs(Date feedbackTs) {
      this.feedbackTs = feedbackTs;
   }

}
