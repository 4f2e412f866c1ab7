/*
 * Streams a clone of every cached Order row to the listener, in the cache map's iteration order,
 * without any filtering. No database work is done; executeSQL is empty.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Order;

public class TViewOrder extends AsyncTransaction {

   private static final long serialVersionUID = 1L;
   
   /**
    * Marks the view as cache-based, in line with executeCache holding all the logic.
    */
   public TViewOrder() {
      super.setClient(true);
   }

   public void executeCache(Cache cache, IAsyncResultListener l)
         throws TransactException {
      // Every Order row is visited, so the listener sees all orders of all clients unless it stops
      // early.
      LinkedHashMap<String, TRow> rows = cache.getRows(Order.class.getName());
      Iterator<TRow> i = rows.values().iterator();
      while (i.hasNext()) {
         TRow row = i.next();
         try {
            // A true return ends the scan. Clone failures are printed and the loop continues;
            // an I/O failure is passed to the caller.
            if (!l.processResult((TRow)row.clone())) continue;
            return;
         }
         catch (IOException e) {
            throw new TransactException(e);
         }
         catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }
   }

   public void executeSQL(Connection connection, Cache cache,
         IAsyncResultListener l) throws TransactException {
   }
}
