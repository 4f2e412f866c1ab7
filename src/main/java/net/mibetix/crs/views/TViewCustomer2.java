/*
 * Filters the cached customer rows against one lowercase search term and sends each match to an
 * async listener as a VRCustomer row, sometimes with a highlight span. Callers set the term, and
 * optionally a modified customer, before executeCache runs. That modified customer stands in for
 * the cached row with the same key. matchesFilter drops archived customers and accepts every other
 * customer when no term is set. Otherwise it accepts a customer on a phone hit in any of six phone
 * fields, or on a substring hit in a "last first email" string, and only that string hit carries a
 * highlight position. executeSQL does nothing, so results come only from the cache.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.PhoneNumberUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;

public class TViewCustomer2 extends TView {

  private static final long serialVersionUID = 1L;

  private String searchTerm;

  /**
   * When set, this customer is filtered and returned in place of the cached row whose key equals
   * its key, so edits not yet in the cache are searched and shown.
   */
  private Customer modifiedCustomer = null;

  public TViewCustomer2() {
    super(VRCustomer.class.getName());

    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    System.currentTimeMillis();

    // The loop visits rows in the map's iteration order, and the listener receives matches in that
    // order.
    LinkedHashMap<String, TRow> c = cache.getRows(Customer.class.getName());
    TRow row = null;

    for (String key : c.keySet()) {
      row = c.get(key);
      Customer customer = (Customer) row;
      
      if (this.modifiedCustomer != null && this.modifiedCustomer.getKey().equals(customer.getKey())) {
        customer = this.modifiedCustomer;
      }
      HighLight highLight;
      // A null result excludes the customer. A non-null HighLight with valid false includes it
      // without a highlight span.
      if ((highLight = matchesFilter(customer)) != null) {
        try {
          // The view row is built from the clone and not from the cached instance. If cloning
          // fails, the trace is printed and only this customer is skipped.
          customer = (Customer) customer.clone();
          VRCustomer vr = new VRCustomer(customer);
          if (highLight.isValid()) vr.setHighLight(highLight.getOffset(), highLight.getLen());
          // A true answer from the listener ends the scan, so later rows are never tested.
          if (l.processResult(vr) == true) {
            break;
          }
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        } catch (IOException e) {
          throw new TransactException(e);
        }
      }
    }
  }

  /**
   * This is a plain substring test on strings already passed through cleanWhitespace. Callers must
   * pass a non-null phone, and they check for that first.
   */
  private boolean phoneIncluded(String match, String phone) {
    if (phone.indexOf(match) < 0) {
      return false;
    }
    return true;
  }

  /**
   * Holds the offset and length of the term inside the "last first email" search string, which the
   * view row uses to highlight the match.
   */
  private class HighLight {
    int offset;

    int len;

    boolean valid = false;

    public HighLight(int offset, int len, boolean valid) {
      this.offset = offset;
      this.len = len;
      this.valid = valid;
    }

    public int getOffset() {
      return offset;
    }

    public int getLen() {
      return len;
    }

    public boolean isValid() {
      return valid;
    }
  }

  public HighLight matchesFilter(Customer customer) {
    if (Utils.isTrue(customer.getArchived())) {
      return null;
    }

    // Shared "included, nothing to highlight" result, returned when no term is set or when the
    // term matched a phone field.
    HighLight foundElsewhere = new HighLight(0, 0, false);

    if (this.searchTerm == null) {
      return foundElsewhere;
    }

    // Both the term and each phone value pass through the same cleanWhitespace call. The phone
    // checks run only when that call gives a non-null term.
    String pn = PhoneNumberUtils.cleanWhitespace(this.searchTerm);
    if (pn != null) {

      String phone = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone1());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }
      phone = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone2());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }
      phone = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone3());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }
      phone = PhoneNumberUtils.cleanWhitespace(customer.getICustomerPhone1());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }
      phone = PhoneNumberUtils.cleanWhitespace(customer.getICustomerPhone2());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }
      phone = PhoneNumberUtils.cleanWhitespace(customer.getICustomerPhone3());
      if (phone != null && phoneIncluded(pn, phone)) {
        return foundElsewhere;
      }

    }

    // Example: last name "Meyer", first name "Anna" and no email build "meyer anna ". The term "er
    // an" is then found at offset 3, which gives HighLight(3, 5, true).
    StringBuffer buf = new StringBuffer();
    if (customer.getCustomerLastNm() != null) {
      buf.append(customer.getCustomerLastNm().toLowerCase());
    }
    buf.append(" ");
    if (customer.getCustomerFirstNm() != null) {
      buf.append(customer.getCustomerFirstNm().toLowerCase());
    }
    buf.append(" ");
    if (customer.getCustomerEmail() != null) {
      buf.append(customer.getCustomerEmail().toLowerCase());
    }
    String searchString = buf.toString();
    // setSearchTerm has already lowercased the term, so the match ignores case. The single spaces
    // let one term span the last and first name.
    int offset = searchString.indexOf(this.searchTerm);
    if (offset < 0) {
      return null;
    }
    return new HighLight(offset, this.searchTerm.length(), true);
  }

  /**
   * Wraps the row as it is, with no filtering and no clone.
   */
  public TRow makeVR(Cache cache, TRow row) {
    return new VRCustomer((Customer) row);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  /**
   * Lowercases the term and turns a blank one into null, which means "accept every non-archived
   * customer". The trim is used only for the blank test, so a stored term such as " anna" keeps
   * its leading space.
   */
  public void setSearchTerm(String searchTerm) {
    if (searchTerm != null) {
      searchTerm = searchTerm.toLowerCase();
      if (searchTerm.trim().isEmpty()) {
        searchTerm = null;
      }
    }
    this.searchTerm = searchTerm;
  }

  private Integer clientNo;

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;

  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  public Customer getModifiedCustomer() {
    return modifiedCustomer;
  }

  public void setModifiedCustomer(Customer modifiedCustomer) {
    this.modifiedCustomer = modifiedCustomer;
  }

}
