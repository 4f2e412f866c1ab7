/*
 * For each cached salon, sends every CustomerItem of the filtered client whose cached Item belongs
 * to that client and matches that salon's own portfolio, tagged with the salon number. The
 * saloonPortfolio field is reset per salon and read by makeVR and matchesItemFilter, so those
 * calls must stay inside the salon loop after the field is set. A customer item is sent once for
 * each salon it matches, each time as a new view row. executeSQL has an empty body.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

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
 * Sucht je Salon die Behandlungen (Customer <-> Item), deren Item mit dem
 * Portfolio des Salons uebereinstimmt, und stellt diese zusammen. Filter: clientNo.
 */

public class TViewCustomerItems2 extends TView {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer saloonNo;
  private String saloonPortfolio;

  public TViewCustomerItems2() {
    super(VRCustomerItem.class.getName());
    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    try {
      LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
      // All three row maps are fetched once; the inner loop walks all customer items again for
      // every salon.
      LinkedHashMap<String, TRow> emplyoyeeItemRows = cache.getRows(CustomerItem.class.getName());
      LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());

      Iterator<String> saloonIt = rows.keySet().iterator();

      // fuer jeden Salon...
      while (saloonIt.hasNext()) {

        TRow saloonRow = rows.get(saloonIt.next());
        Saloon saloon = (Saloon) saloonRow;
        // The field is reset per salon; a null or blank portfolio leaves it empty, and
        // isPortfolioMatch then treats every item as matching.
        saloonPortfolio = "";
        if (saloon.getPortfolio() != null && !saloon.getPortfolio().trim().isEmpty()) {
          saloonPortfolio = saloon.getPortfolio();
        }

        // ...alle Customer Items...
        Iterator<String> i = emplyoyeeItemRows.keySet().iterator();
        while (i.hasNext()) {
          TRow row = emplyoyeeItemRows.get(i.next());

          try {
            // The raw CustomerItem is filtered before cloning, so makeVR runs only for the
            // client's rows.
            if (matchesFilter(row)) {

              // ...suchen
              TRow vr = makeVR(cache, (TRow) row.clone());
              VRCustomerItem vr2 = (VRCustomerItem) vr;

              // item row zu diesem customer item suchen
              TRow itemRow = itemRows.get(getItemKey(vr2));

              if (itemRow != null && matchesItemFilter(itemRow)) {
                // ...uebermitteln!
                vr2.setSaloonNo(saloon.getSaloonNo());
                if (l.processResult(vr)) {
                  return;
                }
              }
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
   * For example, client 7 and item 12 give "7;12"; a null part appears as "null".
   */
  private String getItemKey(VRCustomerItem ei) {
    return ei.getClientNo() + ";" + ei.getItemNo();
  }

  /**
   * This method uses the saloonPortfolio of the salon currently being walked.
   */
  public boolean matchesItemFilter(TRow row) {

    // sichtbare item suchen
    Item item = (Item) row;
    if (!Utils.equals(item.getClientNo(), clientNo)) {
      return false;
    } else if (!isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
      return false;

    }

    return true;
  }

  /**
   * A null clientNo rejects every row, so the view then sends nothing.
   */
  public boolean matchesFilter(TRow row) {

    if (clientNo == null) {
      return false;
    }

    CustomerItem customerItem = (CustomerItem) row;
    if (!Utils.equals(customerItem.getClientNo(), clientNo)) {
      return false;
    }
    return true;

  }

  /**
   * No placeholder item is set, so the item and the portfolio flag are filled in only when the
   * cache lookup finds the Item.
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
    if (vr.getItem() != null) {
      vr.setPortfolioMatch(isPortfolioMatch(saloonPortfolio, vr.getItem().getPortfolio()));
    }
    return vr;
  }

  /**
   * Same tokenizing as in TViewCustomerItems: for example, "A;b" gives {"a", "b"}, and null or
   * blank input gives null.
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
   * Same rule as in TViewCustomerItems: an empty side matches, otherwise at least one shared token
   * is needed.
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
   * The body is empty; results come only from executeCache.
   */
  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return clientNo;
  }

}
