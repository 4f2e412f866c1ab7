/*
 * Fills the TQueueMail base with a marketing invitation or reminder for one customer of a saloon,
 * and lets the base store it. The constructor fixes the ids, confirm link, queue and invite flag,
 * and calls setCommit(false) on the base. The setters supply fallback contact data. executeSQL
 * loads the saloon and resolves the e-mail and names from the cached customer, with the fallbacks
 * filling gaps. It then picks the invitation or reminder template, replaces its placeholders, sets
 * the base fields and returns what super.executeSQL returns.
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

/**
 * Transaction to create a e-mail.
 * 
 */
public class TQueuedMarketingMail extends TQueueMail {

	private static final long serialVersionUID = 1L;

	private final Integer clientNo;
	private final Integer saloonNo;
	private final Integer customerId;
	private final String confirmUrl;
	private final String queueNm;
	private final boolean invite;

	/**
	 * Optional values from the caller; they apply when the customer is not cached or when a cached
	 * field is null.
	 */
	private String customerEmail = null;
	private String customerSalutation = null;
	private String customerFirstNm = null;
	private String customerLastNm = null;

	public TQueuedMarketingMail(final Integer clientNo, final Integer saloonNo, final Integer customerId, final String confirmUrl,
			final String queueNm, final boolean invite) {
		this.clientNo = clientNo;
		this.saloonNo = saloonNo;
		this.customerId = customerId;
		this.confirmUrl = confirmUrl;
		this.queueNm = queueNm;
		this.invite = invite;
		super.setCommit(false);
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public void setCustomerSalutation(String customerSalutation) {
		this.customerSalutation = customerSalutation;
	}

	public void setCustomerFirstNm(String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public void setCustomerLastNm(String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

		Saloon saloon = new Saloon();
		saloon.setClientNo(this.clientNo);
		saloon.setSaloonNo(this.saloonNo);
		saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
		if (saloon != null) {

			String sendCustomerEmail = null;
			String sendCustomerSalutation = null;
			String sendCustomerFirstNm = null;
			String sendCustomerLastNm = null;

			Customer customer = new Customer();
			customer.setClientNo(this.clientNo);
			customer.setCustomerId(this.customerId);
			customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
			// An uncached customer leaves the caller's values as the only source.
			if (customer == null) {
				sendCustomerEmail = this.customerEmail;
				sendCustomerSalutation = this.customerSalutation;
				sendCustomerFirstNm = this.customerFirstNm;
				sendCustomerLastNm = this.customerLastNm;
			} else {
				String customerSalutation = null;
				// The salutation comes from the cached Salutation row for the customer's
				// salutation number; any lookup error is ignored and leaves it null.
				if (customer.getCustomerSalutationNo() != null) {
					try {
						Salutation salutation = new Salutation();
						salutation.setClientNo(customer.getClientNo());
						salutation.setSalutationNo(customer.getCustomerSalutationNo());
						salutation = (Salutation) cache.getRow(Salutation.class.getName(), salutation.getKey());
						if (salutation != null) {
							customerSalutation = salutation.getSalutationValue();
						}
					} catch (Exception ex) {
					}
				}
				sendCustomerEmail = customer.getCustomerEmail();
				sendCustomerSalutation = customerSalutation;
				sendCustomerFirstNm = customer.getCustomerFirstNm();
				sendCustomerLastNm = customer.getCustomerLastNm();
			}

			// fall back to the values set by the caller
			if (sendCustomerEmail == null) {
				// Each field falls back on its own, so a cached e-mail can go out with a first
				// name set by the caller.
				sendCustomerEmail = this.customerEmail;
			}
			if (sendCustomerSalutation == null) {
				sendCustomerSalutation = this.customerSalutation;
			}
			if (sendCustomerFirstNm == null) {
				sendCustomerFirstNm = this.customerFirstNm;
			}
			if (sendCustomerLastNm == null) {
				sendCustomerLastNm = this.customerLastNm;
			}
			customer = null;

			// Without any e-mail the call fails with code 11 before any base field is set.
			if (sendCustomerEmail == null) {
				throw new TransactException(11, "customer email can not null");
			}

			String mailSubject = null;
			String mailMessage = null;
			// The invite flag picks the invitation subject and body, otherwise the reminder ones.
			if (this.invite) {
				mailSubject = saloon.getMarketingInvEmailSubject();
				mailMessage = saloon.getMarketingInvEmailBodyHtml();
			} else {
				mailSubject = saloon.getMarketingRemEmailSubject();
				mailMessage = saloon.getMarketingRemEmailBodyHtml();
			}

			super.setClientNo(this.clientNo);
			super.setCustomerId(this.customerId);
			super.setFromAddr(saloon.getEmailReminderFrom());
			super.setReplyToAddr(saloon.getOnlineSaloonEmail());
			super.addToAddr(sendCustomerEmail);
			super.setSubject(mailSubject);
			String body = mailMessage;
			if (body != null) {
				LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
				body = super.replaceLinkPlaceholders(links, body);
				body = super.replaceSaloonPlaceholders(saloon, body);
				body = body.replace("%SALUTATION%", escapeHtml(Utils.coalesce(sendCustomerSalutation, "")));
				body = body.replace("%FIRST_NM%", escapeHtml(Utils.coalesce(sendCustomerFirstNm, "")));
				body = body.replace("%LAST_NM%", escapeHtml(Utils.coalesce(sendCustomerLastNm, "")));
				// %LINK% gets the confirm URL, or an empty string when it is null.
				body = body.replace("%LINK%", Utils.coalesce(this.confirmUrl, ""));
				// All %RANDOM% occurrences get the same number, drawn once per call.
				body = body.replace("%RANDOM%", "" + new Random().nextInt());
			}
			super.setBodyHtml(body);
			super.setQueueNm(this.queueNm);
			super.setSource("crs-marketing");

			return super.executeSQL(connection, cache);
		}

		// A missing saloon yields null and stores nothing.
		return null;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	/**
	 * Escapes & < > " and ' one character at a time, so entities already in the input are escaped
	 * again: &lt; becomes &amp;lt;. The value must not be null; callers coalesce to an empty
	 * string.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
