/*
 * Builds the list of a client's items that are not assigned to a given saloon, using only cached
 * rows. executeCache first collects the saloon's item numbers from the SaloonItem rows into
 * packageItems. It then wraps a clone of every cached Item through makeVR and keeps those that
 * pass matchesFilter. Matches are delivered to the listener in ascending item-number order.
 * clientNo and saloonNo must both be set before the call, or nothing is delivered.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.SaloonItem;

public class TViewOptionalItems extends AsyncTransaction {

   private static final long serialVersionUID = 1L;
   private Integer clientNo;
   private Integer saloonNo;
   /**
    * Item numbers linked to the current client and saloon; executeCache refills this list and
    * matchesFilter reads it, so it only holds meaningful data during and after an executeCache
    * call.
    */
   private Vector<Integer> packageItems = new Vector<Integer>();
   
   
   /**
    * In this document, classes that call setClient(true) do their work in executeCache and leave
    * executeSQL empty.
    */
   public TViewOptionalItems() {
      this.setClient(true);
   }
   
   public void executeCache(Cache cache, IAsyncResultListener l)
         throws TransactException {
  
      // Without both keys there is nothing to match against, so the listener receives no results
      // at all.
      if (clientNo == null) return;
      if (saloonNo == null) return;
      
      TreeMap<Integer, VRItem> results = new TreeMap<Integer, VRItem>();
      // Cleared so that saloon items from an earlier call with different keys do not exclude items
      // now.
      this.packageItems.clear();

      // Each SaloonItem row with the same client and saloon adds its item number; duplicate rows
      // add the number again, which does not change the contains check later.
      LinkedHashMap<String, TRow> rows1 = cache.getRows(SaloonItem.class.getName());
      Iterator<String> saloonItemKeys = rows1.keySet().iterator();      
      while (saloonItemKeys.hasNext()) {
         SaloonItem row = (SaloonItem) rows1.get(saloonItemKeys.next());
         if (!Utils.equals(row.getClientNo(), clientNo)) continue;
         if (!Utils.equals(row.getSaloonNo(), saloonNo)) continue;
         this.packageItems.add(row.getItemNo());
      }
            
      LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
      Iterator<String> itemKeys = rows.keySet().iterator();
      while (itemKeys.hasNext()) {
         TRow row = rows.get(itemKeys.next());
         try {
            // The clone is wrapped so that the listener never receives the cached Item instance
            // itself.
            TRow vr = this.makeVR(cache, (TRow) row.clone());
            if (this.matchesFilter(vr)) {
               VRItem vrs = (VRItem) vr; 
               // The TreeMap sorts results by item number, and a later row with an already seen
               // item number replaces the earlier one.
               results.put(vrs.getItem().getItemNo(), vrs);
            }
         }
         catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }      
      
      try {
         Iterator<Integer> resultKeys = results.keySet().iterator();
         while (resultKeys.hasNext()) { 
            VRItem vr = results.get(resultKeys.next());
            // Returning as soon as the listener answers true ends delivery; a false answer moves
            // on to the next item.
            if (!l.processResult(vr)) continue;
            return;
         }
      }
      catch (IOException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      
   }

   /**
    * Accepts an item only if it belongs to clientNo and its number is not in packageItems; for
    * example, with saloon items 4 and 7 and client items 2, 4 and 9, only 2 and 9 pass.
    */
   public boolean matchesFilter(TRow vr) {

      if (this.saloonNo == null) return false;
      if (this.clientNo == null) return false;
      
      VRItem vrItem = (VRItem) vr;
      
      if (!Utils.equals(vrItem.getItem().getClientNo(), this.clientNo)) return false;
      if (this.packageItems.contains(vrItem.getItem().getItemNo())) return false;
      return true;
      
   }

   /**
    * The cache argument is not used; the row must be an Item or the cast fails.
    */
   public TRow makeVR(Cache cache, TRow row) {
      return new VRItem((Item) row);

   }

   /**
    * Left empty because this view is answered from the cache alone.
    */
   public void executeSQL(Connection connection, Cache cache,
         IAsyncResultListener l) throws TransactException {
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
   
   
   
}
