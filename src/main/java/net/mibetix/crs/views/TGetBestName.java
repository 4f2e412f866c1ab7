/*
 * Finds a customer's display name from a phone number using only cached Customer rows; executeSQL
 * returns null, so any result comes from executeCache. The input is normalized first: a null or
 * blank number gives null, whitespace is cleaned, and one leading country prefix or a single
 * leading zero is cut off, so the rest can match numbers stored in national or international form.
 * The cached customers are then scanned in map order, skipping archived ones. The first customer
 * with any of six phone fields containing the rest supplies "last first" as the name.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.PhoneNumberUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;

public class TGetBestName extends TRead {

	private static final long serialVersionUID = 1L;

	private String phoneNumber;
	private Integer clientNo;

	public TGetBestName() {
		setClient(true);
	}

	/**
	 * This tests containment, not equality: the normalized search only has to occur somewhere in
	 * the cleaned stored number, so a short input can match many customers.
	 */
	private boolean phoneIncluded(String search, String phone) {
		if (phone.indexOf(search)<0) {
			return false;
		}
		return true;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// Works on a local copy so the phoneNumber field keeps the caller's value.
		String pn = phoneNumber;
		// A blank number is treated like null, which skips the search and returns null at the end.
		if (pn!=null && pn.trim().isEmpty()) {
			pn = null;
		}

		if (pn!=null) {
			pn = PhoneNumberUtils.cleanWhitespace(phoneNumber);
		}
		
		// strip country prefix or leading zero
		if (pn!=null) {
			// The longer prefixes must be tested before the bare "0" case, or "0049..." would lose
			// only its first digit. Example: "+491701234" becomes "1701234", which is contained in
			// a stored "01701234".
			if (pn.startsWith("+49")) {
				pn = pn.substring(3);
			} else if (pn.startsWith("0049")) {
				pn = pn.substring(4);
			} else if (pn.startsWith("+43")) {
				pn = pn.substring(3);
			} else if (pn.startsWith("0043")) {
				pn = pn.substring(4);
			} else if (pn.startsWith("+41")) {
				pn = pn.substring(3);
			} else if (pn.startsWith("0041")) {
				pn = pn.substring(4);
			} else if (pn.startsWith("0")) {
				pn = pn.substring(1);
			}
		}
		
		if (pn!=null) {
			// Rows sit in a LinkedHashMap, so when several customers match, the first in its
			// iteration order wins.
			LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
			Iterator<String> i = rows.keySet().iterator();
			while (i.hasNext()) {
				TRow row = rows.get(i.next());
				Customer c = (Customer) row;
				if (Utils.isTrue(c.getArchived())) {
					continue;
				}

				// Each stored number goes through cleanWhitespace like the input, but no prefix is
				// stripped from it; a null result skips that field.
				String phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone1());
				if (phone!=null && phoneIncluded(pn, phone)) {
					// Missing name parts become empty strings and trim drops the joining space, so
					// a customer with only a last name yields just that name.
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

				phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone2());
				if (phone!=null && phoneIncluded(pn, phone)) {
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

				phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone3());
				if (phone!=null && phoneIncluded(pn, phone)) {
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

				// The getICustomerPhone1 to 3 fields are tried after the three getCustomerPhone
				// fields, with the same rule.
				phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone1());
				if (phone!=null && phoneIncluded(pn, phone)) {
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

				phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone2());
				if (phone!=null && phoneIncluded(pn, phone)) {
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

				phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone3());
				if (phone!=null && phoneIncluded(pn, phone)) {
					return (Utils.coalesce(c.getCustomerLastNm(),"")
							+" "
							+Utils.coalesce(c.getCustomerFirstNm(),"")).trim();
				}

			}
			// No non-archived customer matched.
			return null;
		}

		return null;
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		return null;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

}
