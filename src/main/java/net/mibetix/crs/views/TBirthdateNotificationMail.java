/*
 * Builds the birthday email for one customer of a saloon from cached rows, then hands the message
 * to TQueueMail's executeSQL for sending. The saloon supplies sender, reply-to, subject and HTML
 * template, and the customer and salutation supply the recipient and the name placeholders.
 * clientNo and customerId are inherited fields that must be set together with saloonNo.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

public class TBirthdateNotificationMail extends TQueueMail {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A single shared SimpleDateFormat is not thread-safe, so its use below is synchronized. The
	 * pattern gives the German weekday name followed by day.month.year.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("EEEEEEEEE, dd.MM.yyyy", Locale.GERMAN);
	
	private Integer saloonNo = null;
	private String onlineServiceUrl = null;
	private String onlineLogoutServiceUrl = null;
	
	public TBirthdateNotificationMail() {
		super.setCommit(false);
	}
	
	@Override
	public Serializable executeSQL(final Connection connection, final Cache cache) throws TransactException {
		Saloon saloon = new Saloon();
		saloon.setClientNo(this.clientNo);
		saloon.setSaloonNo(this.saloonNo);
		saloon = (Saloon)cache.getRow(Saloon.class.getName(), saloon.getKey());
		String customerEmail = null;
		String customerSalutation = null;
		String customerFirstNm = null;
		String customerLastNm = null;
		
		// If the saloon is not cached, no address, subject or body is set, yet the base class
		// still executes.
		if (saloon != null) {
			if (this.customerId != null) {
				Customer customer = new Customer();
				customer.setClientNo(this.clientNo);
				customer.setCustomerId(this.customerId);
				customer = (Customer)cache.getRow(Customer.class.getName(), customer.getKey());
				if (customer != null) {
					if (customer.getCustomerSalutationNo() != null) {
						// A failed salutation lookup is swallowed, and the salutation placeholder
						// then becomes empty.
						try {
							Salutation salutation = new Salutation();
							salutation.setClientNo(this.clientNo);
							salutation.setSalutationNo(customer.getCustomerSalutationNo());
							salutation = (Salutation)cache.getRow(Salutation.class.getName(), salutation.getKey());
							if (salutation != null) {
								customerSalutation = salutation.getSalutationValue();
							}
						} catch (Exception ignore) {
							/* ignore */
						} 
					}
					
					customerEmail = customer.getCustomerEmail();
					customerFirstNm = customer.getCustomerFirstNm();
					customerLastNm = customer.getCustomerLastNm();
				}
			}
			
			super.setFromAddr(saloon.getEmailReminderFrom());
			super.setReplyToAddr(saloon.getOnlineSaloonEmail());
			// customerEmail stays null when customerId is null or the customer is not cached, and
			// is passed on as it is.
			super.addToAddr(customerEmail);
			super.setSubject(saloon.getEmailBirthdateSubject());
			
			String body = saloon.getEmailBirthdateHtml();
			
			// A null template leaves the body null, and null is then set as the HTML body.
			if (body != null) {
				final LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
				// replace links
				body = super.replaceLinkPlaceholders(links, body);
				
				// replace saloon informations
				body = super.replaceSaloonPlaceholders(saloon, body);
				
				// replace salutation
				body = body.replace("%SALUTATION%", Utils.coalesce(customerSalutation, ""));
				// coalesce turns a missing value into an empty string, so the placeholder is
				// removed instead of left in the text.
				body = body.replace("%FIRST_NM%", Utils.coalesce(customerFirstNm, ""));
				body = body.replace("%LAST_NM%", Utils.coalesce(customerLastNm, ""));
				final String birthday;
				synchronized (SDF) {
					// The date is taken from the current clock, not from the customer's birthdate.
					birthday = SDF.format(new Date());
				}
				body = body.replace("%BIRTHDAY%", Utils.coalesce(birthday, ""));
				body = body.replace("%LINK%", new StringBuilder().append(this.onlineServiceUrl).toString());
				// The order of these two replacements doesn't matter, because "%LINK%" does not
				// occur inside "%LINK_PLATZHALTER%".
				body = body.replace("%LINK_PLATZHALTER%", new StringBuilder().append(this.onlineLogoutServiceUrl).toString());
				// A fresh random int, possibly negative, is inserted for each mail.
				body = body.replace("%RANDOM%", new StringBuilder().append(new Random().nextInt()).toString());
			}
			
			super.setBodyHtml(body);
		}
		
		return super.executeSQL(connection, cache);	
	}
	
	public void setSaloonNo(final Integer saloonNo) {
		this.saloonNo = saloonNo;
	}
	
	public Integer getSaloonNo() {
		return this.saloonNo;
	}
	
	public void setOnlineServiceUrl(final String onlineServiceUrl) {
		this.onlineServiceUrl = onlineServiceUrl;
	}
	
	public String getOnlineServiceUrl() {
		return this.onlineServiceUrl;
	}
	
	public void setOnlineLogoutServiceUrl(final String onlineLogoutServiceUrl) {
		this.onlineLogoutServiceUrl = onlineLogoutServiceUrl;
	}
	
	/**
	 * @return the onlineLogoutServiceUrl
	 */
	public String getOnlineLogoutServiceUrl() {
		return onlineLogoutServiceUrl;
	}
}
