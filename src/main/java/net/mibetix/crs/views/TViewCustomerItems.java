/*
 * Streams one customer's treatment rows from the cache, then adds synthetic rows for the client's
 * remaining items whose portfolio matches the salons. executeCache first joins all salon
 * portfolios into the comma-separated saloonPortfolio field, which makeVR and the item pass both
 * read, so that step must come first. It then sends each CustomerItem that matches customerId and
 * clientNo and records its item number. Finally it sends each unrecorded item of the client as a
 * row with exists false. executeSQL only delegates to the cache path.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;

/**
 * Sucht die Behandlungen (Customer <-> Item) des Kunden und ergaenzt sie um die
 * uebrigen Items, die mit dem Salon-Portfolio uebereinstimmen.
 * 
 * Voraussetzung: es MUSS ein Filter fuer customer_id und client_no mit im
 * Transfer-Objekt stehen.
 * 
 * Die Zeilen mit 'exists' bedeuten, dass dieser Datensatz wirklich so in der
 * DB steht. Die Zeilen mit 'exists' = false, sind nur synthetische Zeilen fuer
 * die uebrigen sichtbaren Items, zu denen noch kein CustomerItem existiert.
 */

public class TViewCustomerItems extends TView {

  private static final long serialVersionUID = 1L;
  /**
   * clientNo and customerId are the filter values; if either is null, matchesFilter rejects every
   * cached CustomerItem.
   */
  private Integer clientNo;
  private Integer customerId;
  private String saloonPortfolio;

  @SuppressWarnings("unchecked")
  public TViewCustomerItems() {
    super(VRCustomerItem.class.getName());
    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    try {

      // Portfolio des Salons bestimmen und in Suchstring wandeln
      LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
      // The field is reset on each call so that a portfolio from an earlier run is not carried
      // over.
      saloonPortfolio = "";
      {
        String sep = "";
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
          TRow row = rows.get(i.next());
          Saloon saloon = (Saloon) row;
          // Null or blank portfolios are skipped, so the separator appears only between real
          // entries; for example, salons with "hair", null and "nails" give "hair,nails".
          if (saloon.getPortfolio() != null && !saloon.getPortfolio().trim().isEmpty()) {
            saloonPortfolio += sep + saloon.getPortfolio();
            sep = ",";
          }
        }
      }

      // customerItems suchen und gleich senden

      Vector<Integer> itemNos = new Vector<Integer>();

      // itemNos collects the item numbers already sent so that the later item pass skips them;
      // Vector.contains is a linear scan.
      rows = cache.getRows(CustomerItem.class.getName());
      Iterator<String> customerItemIt = rows.keySet().iterator();
      while (customerItemIt.hasNext()) {
        TRow row = rows.get(customerItemIt.next());

        try {
          TRow vr = makeVR(cache, (TRow) row.clone());
          if (matchesFilter(vr)) {
            VRCustomerItem vr2 = (VRCustomerItem) vr;
            // makeVR always sets an item, either the cached clone or a placeholder with the same
            // item number, so getItem is not null here.
            itemNos.add(vr2.getItem().getItemNo());
            // A true return from the listener ends the whole view, so the synthetic item pass is
            // skipped too.
            if (l.processResult(vr)) {
              return;
            }
          }
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }

      }

      // fehlende item suchen
      rows = cache.getRows(Item.class.getName());
      Iterator<String> itemIt = rows.keySet().iterator();
      while (itemIt.hasNext()) {
        TRow row = rows.get(itemIt.next());
        Item item = (Item) row;
        // Only items of the filtered client whose portfolio shares a token with the joined salon
        // portfolio are considered; the itemNos check keeps items that already have a customer row
        // from being sent twice.
        if (Utils.equals(item.getClientNo(), clientNo) && isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
          if (itemNos.contains(item.getItemNo()))
            continue;
          try {
            VRCustomerItem vr = new VRCustomerItem();
            vr.setClientNo(clientNo);
            vr.setCustomerId(customerId);
            vr.setItemNo(item.getItemNo());
            vr.setExists(false);
            // The flag is set to true directly because the condition above has already checked the
            // portfolio.
            vr.setPortfolioMatch(true);
            vr.setItem((Item) item.clone());
            if (l.processResult(vr)) {
              return;
            }
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (IOException ex) {
      throw new TransactException("io", ex);
    }
  }

  /**
   * The view row is checked, not the raw CustomerItem, because makeVR runs first.
   */
  public boolean matchesFilter(TRow row) {

    if (this.customerId == null)
      return false;

    if (this.clientNo == null)
      return false;

    VRCustomerItem customerItem = (VRCustomerItem) row;

    if (!Utils.equals(customerItem.getCustomerId(), customerId))
      return false;

    if (!Utils.equals(customerItem.getClientNo(), clientNo))
      return false;

    return true;

  }

  /**
   * Builds a row with exists true and a placeholder Item carrying the client and item number. The
   * placeholder is replaced by a clone of the cached Item when one is found under the
   * placeholder's key. Lookup and clone errors are printed, and in that case the placeholder
   * stays.
   */
  public TRow makeVR(Cache cache, TRow row) {
    CustomerItem ei = (CustomerItem) row;
    VRCustomerItem vr = new VRCustomerItem();
    vr.setClientNo(ei.getClientNo());
    vr.setCustomerId(ei.getCustomerId());
    vr.setDurationMillis(ei.getDurationMillis());
    vr.setItemNo(ei.getItemNo());
    vr.setExists(true);
    Item item = new Item();
    item.setClientNo(ei.getClientNo());
    item.setItemNo(ei.getItemNo());
    vr.setItem(item);
    try {
      item = (Item) cache.getRow(Item.class.getName(), item.getKey());
      if (item != null) {
        vr.setItem((Item) item.clone());
      }
    } catch (TransactException e) {
      e.printStackTrace();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    // This line reads saloonPortfolio, so it depends on executeCache having built that field
    // first.
    vr.setPortfolioMatch(isPortfolioMatch(saloonPortfolio, vr.getItem().getPortfolio()));
    return vr;
  }

  /**
   * Lower-cases the input and splits it on commas, periods and semicolons by first replacing each
   * with the marker "/t" and then splitting on that marker. Null or blank input gives null. For
   * example, "Hair, Nails.Color" gives {"hair", "nails", "color"}.
   */
  public static HashSet<String> getTokens(String s) {
    if (s != null) {
      s = s.toLowerCase().trim();
      s = s.replace(",", "/t");
      s = s.replace(".", "/t");
      s = s.replace(";", "/t");
      if (!s.isEmpty()) {
        String[] as = s.split("/t");
        HashSet<String> hs = new HashSet<String>();
        for (int i = 0; i < as.length; i++) {
          hs.add(as[i].trim());
        }
        return hs;
      }
    }
    return null;
  }

  /**
   * A missing or blank portfolio on either side counts as a match; otherwise the result is true
   * when any item token appears among the salon tokens. For example, salon "hair,nails" with item
   * "nails;spa" matches, but item "spa" does not.
   */
  public static boolean isPortfolioMatch(String saloonPortfolio, String itemPortfolio) {
    HashSet<String> sh = getTokens(saloonPortfolio);
    if (sh == null)
      return true;
    if (sh.isEmpty())
      return true;

    HashSet<String> ih = getTokens(itemPortfolio);
    if (ih == null)
      return true;
    if (ih.isEmpty())
      return true;

    for (String t : ih) {
      if (sh.contains(t))
        return true;
    }
    return false;
  }

  /**
   * The connection is ignored; the results come from the same cache walk.
   */
  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    executeCache(cache, l);
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return clientNo;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getCustomerId() {
    return customerId;
  }

}
