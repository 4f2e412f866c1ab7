/*
 * Composes a data-protection notice email from cached salon, customer and salutation rows and
 * hands it to the mail queue base class. The caller sets the salon number, the recipient address
 * and, if it wants, salutation and names. The inherited client number and customer id locate the
 * cached rows. The salon's HTML template is filled in three passes: link placeholders, salon
 * placeholders, then this class's own placeholders, which include a generated privacy-page URL.
 * The queue step in super.executeSQL always runs, even when the salon is not in the cache.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;

public class TDataProtectionMail extends TQueueMail {

   private static final long serialVersionUID = 1L;

   private Integer           saloonNo;
   private String            email;
   /**
    * A salutation found in the cache overwrites any value set by the caller. The first and last
    * name fields are filled only while they are still null.
    */
   private String            customerSalutation;
   private String            customerFirstNm;
   private String            customerLastNm;

   public TDataProtectionMail() {
      super.setCommit(false);
   }

   /**
    * Looks up rows only through the cache and writes no SQL of its own. Every mail field it sets
    * comes from the salon row, so a missing salon leaves subject, addresses and body unset.
    */
   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {

      net.mibetix.crs.beans.Saloon saloon = new net.mibetix.crs.beans.Saloon();
      saloon.setClientNo(clientNo);
      saloon.setSaloonNo(saloonNo);

      saloon = (net.mibetix.crs.beans.Saloon) cache.getRow(net.mibetix.crs.beans.Saloon.class.getName(), saloon.getKey());

      if (saloon != null) {

         if (customerId != null) {
            net.mibetix.crs.beans.Customer customer = new net.mibetix.crs.beans.Customer();
            customer.setClientNo(clientNo);
            customer.setCustomerId(customerId);
            customer = (net.mibetix.crs.beans.Customer) cache.getRow(net.mibetix.crs.beans.Customer.class.getName(), customer.getKey());

            if (customer != null) {

               if (customer.getCustomerSalutationNo() != null) {
                  // Any exception during the salutation lookup is swallowed. customerSalutation
                  // then keeps whatever value it had, and the mail is still built.
                  try {
                     net.mibetix.crs.beans.Salutation salutation = new net.mibetix.crs.beans.Salutation();
                     salutation.setClientNo(customer.getClientNo());
                     salutation.setSalutationNo(customer.getCustomerSalutationNo());
                     salutation = (net.mibetix.crs.beans.Salutation) cache.getRow(net.mibetix.crs.beans.Salutation.class.getName(), salutation
                           .getKey());
                     if (salutation != null && salutation.getSalutationValue() != null) {
                        this.customerSalutation = salutation.getSalutationValue();
                     }
                  }
                  catch (Exception e) {
                  }
               }

               // Values set by the caller win over the customer record. For example, a caller-set
               // first name "Anna" stays even if the cached customer has another name.
               if (this.customerFirstNm == null) {
                  this.customerFirstNm = customer.getCustomerFirstNm();
               }
               if (this.customerLastNm == null) {
                  this.customerLastNm = customer.getCustomerLastNm();
               }

            }
         }

         // The sender comes from the salon's reminder-from address and replies go to its online
         // salon address. The only recipient added is the email field, which may be null.
         super.setFromAddr(saloon.getEmailReminderFrom());
         super.setReplyToAddr(saloon.getOnlineSaloonEmail());
         super.addToAddr(this.email);
         super.setSubject(saloon.getEmailPolicyDataProtectionSubject());

         /* Body */
         String body = saloon.getEmailPolicyDataProtectionHtml();
         // A null template skips all replacement, and setBodyHtml then receives null.
         if (body != null) {
            LinkedHashMap links = cache.getRows(net.mibetix.crs.beans.Link.class.getName());
            // The shared link and salon replacements run before the customer placeholders. If a
            // substituted value itself contained a %...% token, a later pass could replace it.
            body = super.replaceLinkPlaceholders(links, body);
            body = super.replaceSaloonPlaceholders(saloon, body);

            // Customer values are HTML-escaped and a null value becomes an empty string. The URL
            // and the random number below are inserted as they are.
            body = body.replace("%SALUTATION%", escapeHtml(Utils.coalesce(this.customerSalutation, "")));
            body = body.replace("%FIRST_NM%", escapeHtml(Utils.coalesce(this.customerFirstNm, "")));
            body = body.replace("%LAST_NM%", escapeHtml(Utils.coalesce(this.customerLastNm, "")));
            // When any of client number, salon number or email is null, this becomes an empty
            // string.
            body = body.replace("%DATAPROTECTION_URL%", this.getDataProtectionUrl() + "");
            // Holds a fresh random int on each run. It can be negative.
            body = body.replace("%RANDOM%", new java.util.Random().nextInt() + "");
         }

         super.setBodyHtml(body);
      }

      return super.executeSQL(conn, cache);
   }

   /**
    * Returns "" unless client number, salon number and email are all set. Salon number and email
    * only gate the result and do not appear in it. The instance part is the client number, with a
    * suffix for numbers from 30 up.
    */
   private String getDataProtectionUrl() {

      if (super.clientNo != null && this.saloonNo != null && email != null) {

         int tenantNo = super.clientNo;
         String protocol = "https";
         String hostname = "www.salon-portal.example";
         String prefix = "";
         String suffix = "";

         // Worked example: tenant 37 gives last digit 7, suffix 9 - 7 = "2", instance "372".
         // Tenant 12 gets no suffix, so the instance is "12".
         if (tenantNo >= 30) {
            // Instanz-Suffix aus der letzten Ziffer der Mandantennummer ableiten
            int lastDigit = tenantNo % 10;
            suffix = new StringBuilder().append(9 - lastDigit).toString();
         }

         String instance = new StringBuilder(prefix).append(tenantNo).append(suffix).toString();

         // Tenants 2 to 9 use the backend host. Tenants 0, 1 and 10 and up keep the default host.
         if (tenantNo > 1 && tenantNo < 10) {
            hostname = "backend.salon-portal.example";
         }

         return new StringBuilder(protocol).append("://").append(hostname).append("/crs-online-").append(instance).append("/service?privacy=1")
               .toString();

      }

      return "";
   }

   /**
    * Replaces the five HTML-special characters with entities and copies every other char. The
    * input must not be null, because s.length() is called first. Example: "Tom & 'Jo'" becomes
    * "Tom &amp; &#39;Jo&#39;".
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

   public Integer getSaloonNo() {
      return this.saloonNo;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getEmail() {
      return this.email;
   }

   public void setCustomerSalutation(String customerSalutation) {
      this.customerSalutation = customerSalutation;
   }

   public String getCustomerSalutation() {
      return this.customerSalutation;
   }

   public void setCustomerFirstNm(String customerFirstNm) {
      this.customerFirstNm = customerFirstNm;
   }

   public String getCustomerFirstNm() {
      return this.customerFirstNm;
   }

   public void setCustomerLastNm(String customerLastNm) {
      this.customerLastNm = customerLastNm;
   }

   public String getCustomerLastNm() {
      return this.customerLastNm;
   }

}
