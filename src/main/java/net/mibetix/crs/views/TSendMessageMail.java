/*
 * Looks up the saloon for the inherited clientNo and the given saloonNo in the cache and refuses
 * with error 14 if the saloon has email disabled. It then fills the inherited mail fields: the
 * saloon's message sender, the saloon's online address as reply-to, the single recipient and the
 * subject. The HTML body comes from the saloon's template. Link and saloon placeholders are filled
 * by inherited helpers, then the message and the optional customer's salutation and names. The
 * filled mail is handed to TQueueMail.executeSQL, whose result is returned.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

/**
 * This Transaction queues a message mail of a saloon to the given recipient address
 */
public class TSendMessageMail extends TQueueMail {
  private static final long   serialVersionUID = 1L;
  // parameters:
  private Integer             saloonNo;
  /**
   * Passed as the only recipient through addToAddr; mailMessage may be null and then fills %MSG%
   * with an empty string.
   */
  private String              recipientEmail;
  private String              mailSubject;
  private String              mailMessage;

  public TSendMessageMail() {
    super.setCommit(false);
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
    Saloon saloon = new Saloon();
    saloon.setClientNo(clientNo);
    saloon.setSaloonNo(this.saloonNo);
    // getRow returns the cached row for the key, or null when the saloon is not cached, in which
    // case the key bean is dropped.
    saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
    final String toEmailAddr = this.recipientEmail;
    // When the saloon is missing, no mail field is set here, yet super.executeSQL at the end still
    // runs with whatever the superclass already holds.
    if (saloon != null) {
      // Thrown before any mail field is set, so nothing is passed on for a saloon with the email
      // service disabled.
      if (Utils.isTrue(saloon.getDisableEmailService())) { throw new TransactException(14, "Email are disabled"); }

      // look up the customer, if given
      Customer customer = null;
      // customerId is inherited; when it is null or not cached, customer stays null and the
      // customer placeholders are blanked below.
      if (customerId != null) {
        customer = new Customer();
        customer.setClientNo(clientNo);
        customer.setCustomerId(customerId);
        customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
      }

      super.setFromAddr(saloon.getEmailMsgFrom());
      super.setReplyToAddr(saloon.getOnlineSaloonEmail());
      super.addToAddr(toEmailAddr);
      super.setSubject(this.mailSubject);

      // prepare mail-body
      String mailBodyHtml = saloon.getEmailMsgBodyHtml();
      // A saloon without a template leaves mailBodyHtml null, and that null is passed to
      // setBodyHtml.
      if (mailBodyHtml != null) {
        LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
        mailBodyHtml = super.replaceLinkPlaceholders(links, mailBodyHtml);
        mailBodyHtml = super.replaceSaloonPlaceholders(saloon, mailBodyHtml);

        // fill-in user-message
        mailBodyHtml = mailBodyHtml.replace("%MSG%", Utils.coalesce(this.mailMessage, ""));

        // fill-in customer-data
        if (customer != null) {
          String customerSalutation = null;
          // The salutation key uses the customer's own clientNo, and a missing number or uncached
          // salutation leaves customerSalutation null.
          if (customer.getCustomerSalutationNo() != null) {
            Salutation salutation = new Salutation();
            salutation.setClientNo(customer.getClientNo());
            salutation.setSalutationNo(customer.getCustomerSalutationNo());
            salutation = (Salutation) cache.getRow(Salutation.class.getName(), salutation.getKey());
            if (salutation != null) {
              customerSalutation = salutation.getSalutationValue();
            }
          }
          // Null values become empty strings, e.g. a customer with no first name and last name
          // Miller turns %FIRST_NM% into "" and %LAST_NM% into "Miller".
          mailBodyHtml = mailBodyHtml.replace("%SALUTATION%", Utils.coalesce(customerSalutation, ""));
          mailBodyHtml = mailBodyHtml.replace("%FIRST_NM%", Utils.coalesce(customer.getCustomerFirstNm(), ""));
          mailBodyHtml = mailBodyHtml.replace("%LAST_NM%", Utils.coalesce(customer.getCustomerLastNm(), ""));
        }
        else {
          // Without a customer all three tokens are still removed, so no raw placeholder reaches
          // the recipient.
          mailBodyHtml = mailBodyHtml.replace("%SALUTATION%", "");
          mailBodyHtml = mailBodyHtml.replace("%FIRST_NM%", "");
          mailBodyHtml = mailBodyHtml.replace("%LAST_NM%", "");
        }
      }
      super.setBodyHtml(mailBodyHtml);
    }
    return super.executeSQL(con, cache);
  }

  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

  public Integer getSaloonNo() {
    return this.saloonNo;
  }

  public String getRecipientEmail() {
    return recipientEmail;
  }

  public void setRecipientEmail(String recipientEmail) {
    this.recipientEmail = recipientEmail;
  }

  public String getMailSubject() {
    return mailSubject;
  }

  public void setMailSubject(String mailSubject) {
    this.mailSubject = mailSubject;
  }

  public String getMailMessage() {
    return mailMessage;
  }

  public void setMailMessage(String mailMessage) {
    this.mailMessage = mailMessage;
  }

}
