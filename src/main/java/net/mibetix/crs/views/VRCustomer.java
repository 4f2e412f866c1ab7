/*
 * Wraps a copy of a Customer for display and searching in lists. The constructor builds a sort
 * text once from title, name, phones and email, and toString returns that text. toHtmlString
 * renders the name, with an optional bold range set through setHighLight, followed by the contact
 * details. searchString returns the name and email text.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Customer;

public class VRCustomer extends TRow {

	private static final long serialVersionUID = 1L;

	private Customer customer;

	/**
	 * An offset of -1 and a length of 0 mean no highlight. toHtmlString adds bold only when length
	 * > 0 and offset >= 0.
	 */
	private int offset = -1;
	private int length = 0;

	private String sortString;

	public VRCustomer(Customer customer) {
		super();

		// Cloning keeps later edits to the caller's Customer out of this row. If cloning is not
		// supported, the row falls back to the original object.
		Customer c = customer;
		try {
			c = (Customer) customer.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.customer = c;

		this.sortString = "";

		// The sort text is built from the argument once and is not rebuilt later. Example: title
		// "Dr", last name "A", no first name, phone1 "1" gives "Dr A 1". A customer without an id
		// sorts as "-".
		if (customer.getCustomerId() == null) {
			this.sortString = "-";
		} else {
			String res1 = "";
			res1 += (customer.getCustomerTitle() != null) ? (customer.getCustomerTitle() + " ") : "";
			res1 += (customer.getCustomerLastNm() + " " + coalesce(customer.getCustomerFirstNm(), "")).trim();
			res1 += (customer.getCustomerPhone1() != null) ? (" " + customer.getCustomerPhone1()) : "";
			res1 += (customer.getCustomerPhone2() != null) ? (" " + customer.getCustomerPhone2()) : "";
			res1 += (customer.getCustomerPhone3() != null) ? (" " + customer.getCustomerPhone3()) : "";
			res1 += (customer.getCustomerEmail() != null) ? (" " + customer.getCustomerEmail()) : "";
			this.sortString = res1.trim();
		}
	}

	public Customer getCustomer() {
		return this.customer;
	}

	@Override
	public String getKey() {
		return customer.getKey();
	}

	private String coalesce(String s, String d) {
		if (s == null) {
			return d;
		}
		return s;
	}

	public String toHtmlString() {

		if (customer.getCustomerId() == null) {
			return ("-");
		}

		// The highlight offsets index into this "last first" string, trimmed; offset + length must
		// not exceed its length, or substring throws.
		String res = (customer.getCustomerLastNm() + " " + coalesce(customer.getCustomerFirstNm(), "")).trim();

		// Example: with name "Abc Def", offset 4 and length 3, part1 is "Abc ", part3 is null and
		// the result is "Abc <b>Def</b>".
		if (this.length > 0 && this.offset >= 0) {
			String part1 = null;
			if (this.offset > 0) {
				part1 = res.substring(0, this.offset);
			}
			String part2 = res.substring(this.offset, this.offset + this.length);
			String part3 = null;
			if (this.offset + this.length < res.length()) {
				part3 = res.substring(this.offset + this.length);
			}

			res = "";
			if (part1 != null) {
				res += part1;
			}
			res += ("<b>");
			res += part2;
			res += ("</b>");
			if (part3 != null) {
				res += part3;
			}
		}

		// Phones and email are joined with spaces after the name. With no contact details, the
		// output ends in a single space before </html>.
		String res1 = "";
		res1 += (customer.getCustomerPhone1() != null) ? (" " + customer.getCustomerPhone1()) : "";
		res1 += (customer.getCustomerPhone2() != null) ? (" " + customer.getCustomerPhone2()) : "";
		res1 += (customer.getCustomerPhone3() != null) ? (" " + customer.getCustomerPhone3()) : "";
		res1 += (customer.getCustomerEmail() != null) ? (" " + customer.getCustomerEmail()) : "";

		return ("<html>" + res + " " + res1.trim() + "</html>");
	}

	@Override
	public String toString() {
		return this.sortString;
	}

	/**
	 * The range stays in effect for every later toHtmlString call until it is set again.
	 */
	public void setHighLight(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Unlike toString, this text has no title or phones. A missing first name or email leaves two
	 * spaces inside the string, because only the ends are trimmed.
	 */
	public String searchString() {
		return (customer.getCustomerLastNm() + " " + coalesce(customer.getCustomerFirstNm(), "") + " " + coalesce(customer.getCustomerEmail(), ""))
				.trim();
	}

}
