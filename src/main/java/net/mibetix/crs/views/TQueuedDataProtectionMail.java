/*
 * Builds one data-protection e-mail for a saloon and stores it as a QueuedMessage row through
 * TInsert on the caller's connection. executeSQL first loads the saloon from the cache; when the
 * saloon is missing it writes nothing and returns null. When a customer id is set, any salutation
 * and names the caller left null are filled from the cached customer and its salutation. The body
 * is the saloon's data-protection HTML. In it, link placeholders, saloon placeholders, the escaped
 * customer values and a random number are replaced in that order. The two public replace methods
 * only read their arguments and return the rewritten text.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Random;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.QueuedMessage;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;

public class TQueuedDataProtectionMail extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer saloonNo;
	private Integer customerId;
	private Integer orderId;
	private String email;
	private String customerSalutation;
	private String customerFirstNm;
	private String customerLastNm;
	private String queueNm;
	private String source;
	private Date sendTs;

	/**
	 * Switches off the base transaction's client and notify flags for every instance.
	 */
	public TQueuedDataProtectionMail() {
		super.setClient(false);
		super.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

		Saloon saloon = new Saloon();
		saloon.setClientNo(this.clientNo);
		saloon.setSaloonNo(this.saloonNo);
		// The probe object only carries the key; getRow returns the cached row for that key, or
		// null.
		saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());

		if (saloon != null) {

			// Without a customer id, or when the customer is not cached, the caller's values are
			// used unchanged, including nulls.
			if (this.customerId != null) {
				Customer customer = new Customer();
				customer.setClientNo(this.clientNo);
				customer.setCustomerId(this.customerId);

				customer = (Customer) cache.getRow(Customer.class.getName(), customer.getKey());
				if (customer != null) {

					// Only a salutation the caller left null is looked up; any lookup error is
					// ignored and leaves it null. The local variable shadows the field until it is
					// written back below.
					if (customerSalutation == null) {
						String customerSalutation = null;
						if (customer.getCustomerSalutationNo() != null) {
							try {
								Salutation salutation = new Salutation();
								salutation.setClientNo(customer.getClientNo());
								salutation.setSalutationNo(customer.getCustomerSalutationNo());
								salutation = (Salutation) cache.getRow(Salutation.class.getName(),
										salutation.getKey());
								if (salutation != null) {
									customerSalutation = salutation.getSalutationValue();
								}
							} catch (Exception ex) {
							}
						}
						this.customerSalutation = customerSalutation;
					}
					// Names from the customer row fill only the gaps, so values set by the caller
					// take precedence.
					if (this.customerFirstNm == null) {
						this.customerFirstNm = customer.getCustomerFirstNm();
					}
					if (this.customerLastNm == null) {
						this.customerLastNm = customer.getCustomerLastNm();
					}
				}
			}

			QueuedMessage qm = new QueuedMessage();
			qm.setClientNo(this.clientNo);
			qm.setMessageId(null);
			qm.setSaloonNo(this.saloonNo);
			// The sender comes from the saloon's reminder address, and replies go to the saloon's
			// online address.
			qm.setFromAddr(saloon.getEmailReminderFrom());
			qm.setReplyToAddr(saloon.getOnlineSaloonEmail());
			qm.setRecipient(this.email);
			qm.setSendTs(this.sendTs);
			qm.setSubject(saloon.getEmailPolicyDataProtectionSubject());
			String body = saloon.getEmailPolicyDataProtectionHtml();
			// A null template skips all replacement, and the message is stored with a null body.
			if (body != null) {
				LinkedHashMap<String, TRow> links = cache.getRows(Link.class.getName());
				body = replaceLinkPlaceholders(links, body);
				body = replaceSaloonPlaceholders(saloon, body);
				// Customer values go in after the link and saloon steps, so placeholder-like text
				// inside a name is not expanded by those steps. They are escaped because the body
				// is HTML.
				body = body.replace("%SALUTATION%", escapeHtml(Utils.coalesce(this.customerSalutation, "")));
				body = body.replace("%FIRST_NM%", escapeHtml(Utils.coalesce(this.customerFirstNm, "")));
				body = body.replace("%LAST_NM%", escapeHtml(Utils.coalesce(this.customerLastNm, "")));
				// One number is drawn per call, so every %RANDOM% in the body gets the same value.
				body = body.replace("%RANDOM%", "" + new Random().nextInt());
			}
			qm.setBodyHtml(body);
			qm.setQueueNm(this.queueNm);
			qm.setCreatorNm(this.source);

			TInsert insert = new TInsert();
			insert.setRow(qm);
			// The result of the insert is returned as it is.
			return insert.executeSQL(connection, cache);
		}

		return null;
	}

	/**
	 * No cache update is made for the queued message, so this step returns null.
	 */
	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	/**
	 * Escapes & < > " and '. The value must not be null; callers coalesce to "". Example: O'Neil &
	 * Co gives O&#39;Neil &amp; Co.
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

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return this.saloonNo;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerId() {
		return this.customerId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderId() {
		return this.orderId;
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

	public void setQueueNm(String queueNm) {
		this.queueNm = queueNm;
	}

	public String getQueueNm() {
		return this.queueNm;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
	}

	public void setSendTs(Date sendTs) {
		this.sendTs = sendTs;
	}

	public Date getSendTs() {
		return this.sendTs;
	}

	/**
	 * Replaces every %SALOON_SOCIALMEDIA% with a one-row HTML table holding one centred icon link
	 * per active Link, in the map's iteration order. Rows that are not Link objects are skipped,
	 * and with no active link the row stays empty. Text without the placeholder is returned
	 * unchanged. The text must not be null.
	 */
	public String replaceLinkPlaceholders(LinkedHashMap<String, TRow> links, String text) {
		// save effort
		if (text.indexOf("%SALOON_SOCIALMEDIA%") >= 0) {
			StringBuilder sb = new StringBuilder();
			// collect all active links
			sb.append(
					"<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" style=\"border:0; text-align: center;\" role=\"presentation\">");
			sb.append("\t<tr>");
			for (TRow row : links.values()) {
				if (row instanceof Link) {
					Link link = (Link) row;
					// Only links whose active flag Utils.isTrue accepts are shown; the link name
					// becomes the image's alt text.
					if (Utils.isTrue(link.getLinkActive())) {
						String linkName = link.getLinkNm();
						String linkUrl = link.getLinkUrl();
						String imageUrl = link.getImageUrl();
						sb.append("\t\t<td style=\"text-align: center;\">");
						sb.append("\t\t\t<a href=\"" + linkUrl + "\"><img src=\"" + imageUrl
								+ "\" style=\"color: #000000; font-size: 16px;\" width=\"50\" alt=\"" + linkName
								+ "\"></a>");
						sb.append("\t\t</td>");
					}
				}
			}
			sb.append("\t</tr>");
			sb.append("</table>");
			text = text.replace("%SALOON_SOCIALMEDIA%", sb.toString());
		}
		return text;
	}

	/**
	 * Each placeholder is checked before it is replaced, and every occurrence is replaced. The
	 * trailing % keeps names like %SALOON_WEB% and %SALOON_WEB_URL% distinct, so their order does
	 * not matter. Saloon values are used as they are, apart from the URL fields, which are parsed
	 * first.
	 */
	public String replaceSaloonPlaceholders(Saloon saloon, String emailContent) {

		// save effort
		if (emailContent.indexOf("%SALOON_NAME%") >= 0) {
			// The saloon name is not coalesced, so it must be non-null when the template uses this
			// placeholder; String.replace throws NullPointerException for a null replacement.
			emailContent = emailContent.replace("%SALOON_NAME%", saloon.getSaloonNm());
		}
		if (emailContent.indexOf("%SALOON_PHONE%") >= 0) {
			emailContent = emailContent.replace("%SALOON_PHONE%",
					Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
		}
		if (emailContent.indexOf("%SALOON_LOGO%") >= 0) {
			String logo = Utils.coalesce(saloon.getOnlineLogoUrl(), "");
			// The field may hold several values separated by ';', and only the first is used: a;b
			// gives a. A value without ';' is kept whole.
			String[] split = logo.split(";");
			if (split.length > 1) {
				logo = split[0];
			}
			emailContent = emailContent.replace("%SALOON_LOGO%", logo);
		}
		if (emailContent.indexOf("%SALOON_LOGO_WHITE%") >= 0) {
			String logo = Utils.coalesce(saloon.getOnlineWhiteLogoUrl(), "");
			String[] split = logo.split(";");
			if (split.length > 1) {
				logo = split[0];
			}
			emailContent = emailContent.replace("%SALOON_LOGO_WHITE%", logo);
		}
		if (emailContent.indexOf("%SALOON_WEB_NAME%") >= 0) {
			emailContent = emailContent.replace("%SALOON_WEB_NAME%", Utils.coalesce(saloon.getOnlineSaloonNm(), ""));
		}
		if (emailContent.indexOf("%SALOON_WEB_URL%") >= 0) {
			String url = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] split = url.split(";");
			if (split.length > 1) {
				url = split[0];
			}
			// A value java.net.URL cannot parse is replaced by an empty string; an empty value is
			// left empty without parsing.
			if (url.length() > 0) {
				try {
					url = new URL(url).toString();
				} catch (Exception e) {
					url = "";
				}
			}
			emailContent = emailContent.replace("%SALOON_WEB_URL%", url);
		}
		if (emailContent.indexOf("%SALOON_WEB_HOST%") >= 0) {
			String saloonHost = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String[] split = saloonHost.split(";");
			if (split.length > 1) {
				saloonHost = split[0];
			}
			if (saloonHost.length() > 0) {
				try {
					// Only the host part of the first URL is kept, without scheme, port or path; a
					// malformed URL gives an empty string.
					saloonHost = new URL(saloonHost).getHost();
				} catch (Exception e) {
					saloonHost = "";
				}
			}
			emailContent = emailContent.replace("%SALOON_WEB_HOST%", saloonHost);
		}
		// Builds the contact line. With a usable web URL it is the phone, a ' | ' separator and a
		// link whose text is the host, or just the link when there is no phone. Without a usable
		// URL it is the phone alone, or empty.
		if (emailContent.indexOf("%SALOON_CONTACT%") >= 0) {

			String saloonWebUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String cleanUrl = "";
			String url = "";
			String[] split = saloonWebUrl.split(";");
			if (split.length > 1) {
				saloonWebUrl = split[0];
			}
			if (saloonWebUrl.length() > 0) {
				try {
					URL urlObj = new URL(saloonWebUrl);
					cleanUrl = urlObj.toString();
					url = urlObj.getHost();
				} catch (Exception e) {
					cleanUrl = "";
					url = "";
					// Clearing the URL on a parse failure sends it down the phone-only branch
					// below.
					saloonWebUrl = "";
				}
			}
			StringBuilder sb = new StringBuilder();
			if (saloonWebUrl.isEmpty()) {
				if (saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
				}
			} else {
				if (saloon.getOnlineSaloonPhone() != null) {
					sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
					sb.append(" | ");
				}
				sb.append("<a href=\"" + cleanUrl + "\">" + url + "</a>");
			}
			String placeholder = sb.toString();
			emailContent = emailContent.replace("%SALOON_CONTACT%", placeholder);
		}
		// An empty or unparsable URL removes the placeholder. Otherwise the placeholder becomes '|
		// ' followed by a link to the URL showing its host, so the bar separates it from whatever
		// precedes it in the template.
		if (emailContent.indexOf("%SALOON_WEB%") >= 0) {

			String saloonWebUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(), "");
			String cleanUrl = "";
			String url = "";
			String[] split = saloonWebUrl.split(";");
			if (split.length > 1) {
				saloonWebUrl = split[0];
			}
			if (saloonWebUrl.length() > 0) {
				try {
					URL urlObj = new URL(saloonWebUrl);
					cleanUrl = urlObj.toString();
					url = urlObj.getHost();
				} catch (Exception e) {
					cleanUrl = "";
					url = "";
					saloonWebUrl = "";
				}
			}
			if (saloonWebUrl.isEmpty()) {
				emailContent = emailContent.replace("%SALOON_WEB%", saloonWebUrl);
			} else {
				emailContent = emailContent.replace("%SALOON_WEB%",
						"| <a href=\"" + cleanUrl + "\">" + url + "</a>");
			}
		}

		return emailContent;
	}

}
