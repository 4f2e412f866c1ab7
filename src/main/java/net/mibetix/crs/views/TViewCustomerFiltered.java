/*
 * Decides whether a Customer row passes a view filter. Archived customers are hidden unless
 * displaying them is switched on. A blank search term counts as no term, and with no term every
 * customer that is not hidden passes. With a term, the customer passes on a phone hit in any of
 * six phone fields, or on a substring hit in a lowercase "customerNo last first email" string.
 * matchesFilter also rewrites the searchTerm field, so getSearchTerm returns the cleared or
 * lowercased value after the first call.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.util.PhoneNumberUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;

public class TViewCustomerFiltered extends TView {

  private static final long serialVersionUID = 1L;

  private boolean displayArchivedCustomers;

  private String searchTerm;

  public TViewCustomerFiltered(String rowClassName) {
    super(rowClassName);
  }

  public void setDisplayArchivedCustomers(boolean displayArchivedCustomers) {
    this.displayArchivedCustomers = displayArchivedCustomers;
  }

  public String getSearchTerm() {
    return searchTerm;
  }

  public void setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
  }

  private boolean phoneIncluded(String match, String phone) {
    // Substring test; callers make sure the phone is non-null.
    return !(phone.indexOf(match) < 0);
  }

  public boolean matchesFilter(TRow vr) {
    Customer c = (Customer) vr;
    if (!this.displayArchivedCustomers) {
      if (Utils.isTrue(c.getArchived())) {
        return false;
      }
    }
    // A blank term is cleared on the field itself, so later calls and getSearchTerm see null.
    if (this.searchTerm != null && this.searchTerm.trim().isEmpty()) {
      searchTerm = null;
    }
    if (this.searchTerm != null) {

      // On the first call the phone check sees the term before it is lowercased.
      String pn = PhoneNumberUtils.cleanWhitespace(this.searchTerm);
      if (pn != null) {

        String phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone1());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }
        phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone2());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }
        phone = PhoneNumberUtils.cleanWhitespace(c.getCustomerPhone3());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }
        phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone1());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }
        phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone2());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }
        phone = PhoneNumberUtils.cleanWhitespace(c.getICustomerPhone3());
        if (phone != null && this.phoneIncluded(pn, phone)) {
          return true;
        }

      }
    }
    // With no term, every row passes that was not dropped for being archived.
    if (this.searchTerm == null) {
      return true;
    }

    // Example: customer number 42, last name "Meyer", no first name and email "a@b" give "42 meyer
    // a@b", which the term "42 m" matches. A null customer number turns into "null" through string
    // concatenation.
    String ph = (c.getCustomerNo() + " "
        + Utils.coalesce(c.getCustomerLastNm(), "")
        + " "
        + Utils.coalesce(c.getCustomerFirstNm(), "")
        + " "
        + Utils.coalesce(c.getCustomerEmail(), "")).trim().toLowerCase();

    // The field is overwritten with its lowercase form, so the contains check ignores case.
    searchTerm = this.searchTerm.toLowerCase();

    if (ph.contains(searchTerm)) {
      int offset = 0;
      int len = this.searchTerm.length();
      if (offset + len > ph.length()) {
        len = ph.length() - offset;
        if (len < 0)
          len = 0;
      }
      return true;
    } else {
      return false;
    }
  }

}
