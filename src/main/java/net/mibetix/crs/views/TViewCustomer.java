/*
 * Lists non-archived customers from the cache, filtered by an optional search term and sorted by a
 * locale-sensitive key built from title, last name, first name and id. executeCache wraps a clone
 * of each cached Customer in a VRCustomer via makeVR and keeps those that matchesFilter accepts.
 * It can also put an edited customer in place of its cached copy, and the listener then receives
 * the results in key order. matchesFilter accepts a customer when the term is found in any of six
 * phone fields, or as a case-insensitive substring of the customer's search string, which it marks
 * for highlighting. executeSQL does nothing, so this view reads only cached data.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.PhoneNumberUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;

public class TViewCustomer extends TView {

   private static final long serialVersionUID = 1L;

   /**
    * The setter lowercases it; a blank value is set to null by the first matchesFilter call, after
    * which every non-archived customer matches.
    */
   private String searchTerm;

   private Integer clientNo;

   /**
    * Edited customer to show instead of its cached copy; the two are paired by customer id.
    */
   private Customer modifiedCustomer = null;

   public TViewCustomer() {
      super(VRCustomer.class.getName());
      setClient(true);
   }

   /**
    * Orders keys with the default-locale Collator rather than by char code. Because the Comparator
    * is raw, the keys it compares must be Strings.
    */
   public static final Comparator LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR = new Comparator() {
      private Collator collator = Collator.getInstance();

      @Override
      public int compare(final Object o1, final Object o2) {
         return collator.compare(o1, o2);
      }
   };

   @Override
   public void executeCache(final Cache cache, final IAsyncResultListener l) throws TransactException {
      // Maps a sort key to each row; the key orders by title first, then last name, first name and
      // id, and the id keeps customers with the same name from overwriting each other.
      TreeMap<String, VRCustomer> results = new TreeMap<String, VRCustomer>(LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR);
      long millis = System.currentTimeMillis();
      LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
      String modifiedKey = null;
      for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
         TRow row = rows.get(i.next());
         try {
            // The view wraps a clone, not the cached row itself.
            TRow vr = this.makeVR(cache, (TRow) row.clone());
            if (this.matchesFilter(vr)) {
               VRCustomer vrc = (VRCustomer) vr;
               String nm = "";
               // A null title or first name becomes an empty segment; for example no title, last
               // name "Smith", no first name and id 7 give the key ".Smith..7".
               if (vrc.getCustomer().getCustomerTitle() == null) {
                  nm += "";
               } else {
                  nm += vrc.getCustomer().getCustomerTitle();
               }
               nm += "." + vrc.getCustomer().getCustomerLastNm();
               if (vrc.getCustomer().getCustomerFirstNm() == null) {
                  nm += "." + "";
               } else {
                  nm += "." + vrc.getCustomer().getCustomerFirstNm();
               }
               nm += "." + vrc.getCustomer().getCustomerId();
               // Remembers the key of the edited customer's cached copy so that entry can be
               // replaced below.
               if (modifiedCustomer != null && Utils.equals(modifiedCustomer.getCustomerId(), vrc.getCustomer().getCustomerId())) {
                  modifiedKey = nm;
               }
               results.put(nm, vrc);
            }
         }
         catch (CloneNotSupportedException e1) {
            // A row that cannot be cloned is skipped with a stack trace instead of failing the
            // whole view.
            e1.printStackTrace();
         }
      }
      // The cached copy's entry is removed even if the edited version no longer passes the filter.
      // An edited customer that is not in the cache is added when it passes.
      if (modifiedCustomer != null) {
         try {
            TRow vr = this.makeVR(cache, (TRow) modifiedCustomer.clone());
            if (modifiedKey != null) {
               results.remove(modifiedKey);
            }
            if (this.matchesFilter(vr)) {
               VRCustomer vrc = (VRCustomer) vr;
               String nm = "";
               if (vrc.getCustomer().getCustomerTitle() == null) {
                  nm += "";
               } else {
                  nm += vrc.getCustomer().getCustomerTitle();
               }
               nm += "." + vrc.getCustomer().getCustomerLastNm();
               if (vrc.getCustomer().getCustomerFirstNm() == null) {
                  nm += "." + "";
               } else {
                  nm += "." + vrc.getCustomer().getCustomerFirstNm();
               }
               nm += "." + vrc.getCustomer().getCustomerId();
               results.put(nm, vrc);
            }
         }
         catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
         }
      }
      try {
         // Results reach the listener in collator order; a true return stops delivery.
         for (Iterator<String> i = results.keySet().iterator(); i.hasNext();) {
            VRCustomer vr = results.get(i.next());
            if (l.processResult(vr)) {
               break;
            }
         }
      }
      catch (IOException e) {
         throw new TransactException(e);
      }

      millis = System.currentTimeMillis();
   }

   private boolean phoneIncluded(String match, String phone) {
      if (phone.indexOf(match) < 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * The checks run in order: archived customers are rejected first, then a phone hit accepts at
    * once, and only then does the text search run.
    */
   public boolean matchesFilter(final TRow vr) {
      VRCustomer vrCustomer = (VRCustomer) vr;

      if (Utils.isTrue(vrCustomer.getCustomer().getArchived())) {
         return false;
      }

      if (searchTerm != null) {
         if (searchTerm.trim().isEmpty()) {
            // This changes the field itself, so the cleared term stays null for later calls too.
            searchTerm = null;
         }
      }

      if (searchTerm != null) {
         // The term and each phone number both pass through PhoneNumberUtils.cleanWhitespace
         // before the substring test; a phone hit returns true without setting a highlight.
         String cleanedTerm = PhoneNumberUtils.cleanWhitespace(searchTerm);
         if (cleanedTerm != null) {
            String phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getCustomerPhone1());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
            phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getCustomerPhone2());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
            phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getCustomerPhone3());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
            phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getICustomerPhone1());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
            phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getICustomerPhone2());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
            phone = PhoneNumberUtils.cleanWhitespace(vrCustomer.getCustomer().getICustomerPhone3());
            if (phone != null && phoneIncluded(cleanedTerm, phone)) {
               return true;
            }
         }
      }

      if (searchTerm == null) {
         return true;
      }

      // Both sides are lowercased so case is ignored; for example, if the search string is
      // "smith", the term "mit" gives offset 1 and length 3 for setHighLight.
      String searchable = vrCustomer.searchString().toLowerCase();
      searchTerm = searchTerm.toLowerCase();
      if (searchable.contains(searchTerm)) {
         int offset = searchable.indexOf(searchTerm);
         int len = searchTerm.length();
         if (offset + len > searchable.length()) {
            len = searchable.length() - offset;
            if (len < 0) {
               len = 0;
            }
         }
         vrCustomer.setHighLight(offset, len);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The row must be a Customer, or the cast throws.
    */
   public TRow makeVR(final Cache cache, final TRow row) {
      return new VRCustomer((Customer) row);
   }

   public void executeSQL(final Connection connection, final Cache cache, final IAsyncResultListener l) throws TransactException {}

   /**
    * The term is lowercased here and again in matchesFilter, so the text comparison ignores case.
    */
   public void setSearchTerm(final String searchTerm) {
      this.searchTerm = searchTerm;
      if (this.searchTerm != null) {
         this.searchTerm = this.searchTerm.toLowerCase();
      }
   }

   public void setClientNo(final Integer clientNo) {
      this.clientNo = clientNo;
   }

   public Integer getClientNo() {
      return clientNo;
   }

   public Customer getModifiedCustomer() {
      return modifiedCustomer;
   }

   public void setModifiedCustomer(Customer modifiedCustomer) {
      this.modifiedCustomer = modifiedCustomer;
   }

}
