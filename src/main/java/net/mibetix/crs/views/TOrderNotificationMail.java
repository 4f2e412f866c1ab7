/*
 * Fills in a queued order-notification mail from cached saloon, customer and salutation rows
 * before handing it to the inherited queue-mail executeSQL. The saloon is looked up by the
 * inherited client number and this saloonNo. If the saloon is found, it sets the sender, reply-to,
 * recipient, subject and HTML body, replacing placeholders in the saloon's template. If it is not
 * found, nothing is set and the parent call runs with whatever was configured before.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Random;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

public class TOrderNotificationMail extends TQueueMail {

   private static final long serialVersionUID        = 1L;

   private Integer           saloonNo                = null;
   /**
    * Value inserted for the weeks-since-appointment placeholder.
    */
   private Integer           weeks                   = null;
   /**
    * The two URLs are inserted for the link placeholders; neither is checked.
    */
   private String            onlineServiceUrl        = null;
   private String            onlineLogoutServiceUrl  = null;

   public TOrderNotificationMail() {
      super();
      super.setCommit(false);
   }

   @Override
   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

      Saloon saloon = new Saloon();
      saloon.setClientNo(clientNo);
      saloon.setSaloonNo(saloonNo);
      saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());

      String customerEmail = null;
      String customerSalutation = null;
      String customerFirstNm = null;
      String customerLastNm = null;

      if (saloon != null) {
         // The customer and salutation are looked up only when a customer id is set; otherwise the
         // name and salutation stay null and the recipient added below is null.
         if (customerId != null) {
            Customer customer = new Customer();
            customer.setClientNo(clientNo);
            customer.setCustomerId(customerId);
            customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
            if (customer != null) {
               if (customer.getCustomerSalutationNo() != null) {
                  // Any failure in the salutation lookup is swallowed, so a missing salutation
                  // only leaves that placeholder blank and never stops the mail.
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
               customerEmail = customer.getCustomerEmail();
               customerFirstNm = customer.getCustomerFirstNm();
               customerLastNm = customer.getCustomerLastNm();
            }
         }
         super.setFromAddr(saloon.getEmailReminderFrom());
         super.setReplyToAddr(saloon.getOnlineSaloonEmail());
         // The recipient is added even when it is null, because customerEmail stays null if the
         // customer is missing.
         super.addToAddr(customerEmail);

         super.setSubject(saloon.getEmailOrderNotificationSubject());

         String body = saloon.getEmailOrderNotificationHtml();
         // When the saloon has no template, replacement is skipped and a null body is set.
         if (body != null) {
            LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
            // Link and saloon placeholders are replaced by the inherited helpers before the
            // customer-specific ones.
            body = super.replaceLinkPlaceholders(links, body);
            body = super.replaceSaloonPlaceholders(saloon, body);
            // Customer fields go through Utils.coalesce with an empty default, but weeks and both
            // URLs are joined with "" by concatenation, so an unset value appears literally as
            // null.
            body = body.replace("%SALUTATION%", Utils.coalesce(customerSalutation, ""));
            body = body.replace("%FIRST_NM%", Utils.coalesce(customerFirstNm, ""));
            body = body.replace("%LAST_NM%", Utils.coalesce(customerLastNm, ""));
            body = body.replace("%WEEKS-SINCE-APPOINTMENT%", weeks + "");
            body = body.replace("%LINK%", onlineServiceUrl + "");
            // %LINK% cannot match inside %LINK_PLATZHALTER% because its closing % must follow LINK
            // directly, so the order of these two replacements does not matter.
            body = body.replace("%LINK_PLATZHALTER%", onlineLogoutServiceUrl + "");

            // One random int, possibly negative, is drawn per call, and replace puts that same
            // value at every %RANDOM% occurrence.
            body = body.replace("%RANDOM%", new Random().nextInt() + "");
         }
         super.setBodyHtml(body);

      }

      return super.executeSQL(connection, cache);
   }

   public void setSaloonNo(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

   public Integer getSaloonNo() {
      return saloonNo;
   }

   public void setWeeks(Integer weeks) {
      this.weeks = weeks;
   }

   public Integer getWeeks() {
      return weeks;
   }

   public void setOnlineServiceUrl(String onlineServiceUrl) {
      this.onlineServiceUrl = onlineServiceUrl;
   }

   public String getOnlineServiceUrl() {
      return onlineServiceUrl;
   }

   public void setOnlineLogoutServiceUrl(String onlineLogoutServiceUrl) {
      this.onlineLogoutServiceUrl = onlineLogoutServiceUrl;
   }

   public String getOnlineLogoutServiceUrl() {
      return onlineLogoutServiceUrl;
   }

}
