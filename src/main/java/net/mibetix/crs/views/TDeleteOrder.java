/*
 * Rewrites a bulk transaction so that orders lose their positions before the order rows go. Orders
 * named by TDelete or TOrderDelete entries are collected. Direct TDelete entries for orders and
 * order positions are dropped. For each collected order, fresh TDelete entries are appended: one
 * per cached position, then one for the order. The rebuilt list runs through TBulk's executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TDeleteOrder extends TBulk {

   private static final long serialVersionUID = 1L;

   /**
    * Scans every cached OrderPosition row and keeps those whose order id equals the given one by
    * int value. The result is never null and is empty when nothing matches. A position with a null
    * order id throws NullPointerException.
    */
   private Vector getPositions(Cache cache, Integer orderId) throws TransactException {
      LinkedHashMap orderPositions = cache.getRows(net.mibetix.crs.beans.OrderPosition.class.getName());
      Vector positions = new Vector();
      Iterator j = orderPositions.keySet().iterator();
      while (j.hasNext()) {
         net.mibetix.crs.beans.OrderPosition op = (net.mibetix.crs.beans.OrderPosition) orderPositions.get(j.next());
         if (op.getOrderId().intValue() == orderId.intValue()) {
            positions.add(op);
         }
      }
      return positions;
   }

   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {
      Vector transactionsTmp = new Vector();
      HashMap ordersWithPositionsToDeleteMap = new HashMap();

      System.err.println("super.getTransactions() " + super.getTransactions().size());
      // Collects orders keyed by their getKey() value, so the same order named twice is handled
      // once.
      for (Transaction t : super.getTransactions()) {
         if (t instanceof TDelete) {
            if (((TDelete) t).getKey() instanceof net.mibetix.crs.beans.Order) {
               net.mibetix.crs.beans.Order o = (net.mibetix.crs.beans.Order) ((TDelete) t).getKey();
               ordersWithPositionsToDeleteMap.put(o.getKey(), o);
            }
         }
         else if (t instanceof TOrderDelete) {
            if (((TOrderDelete) t).getKey() instanceof net.mibetix.crs.beans.Order) {
               net.mibetix.crs.beans.Order o = (net.mibetix.crs.beans.Order) ((TOrderDelete) t).getKey();
               ordersWithPositionsToDeleteMap.put(o.getKey(), o);
            }
         }
         // TDelete entries whose key is an OrderPosition or an Order are left out through these
         // empty branches. Every other transaction, including TOrderDelete, is kept in its
         // original order.
         if (t instanceof TDelete && ((TDelete) t).getKey() instanceof net.mibetix.crs.beans.OrderPosition) {

         }
         else if (t instanceof TDelete && ((TDelete) t).getKey() instanceof net.mibetix.crs.beans.Order) {

         }
         else {
            transactionsTmp.add(t);
         }
      }

      // The base list is cleared and refilled with the kept transactions. The generated deletes
      // are then appended after them.
      super.getTransactions().clear();

      for (Transaction t : (Vector<Transaction>) transactionsTmp) {
         super.addTransaction(t);
      }

      // je Order zuerst alle Positionen, danach die Order selbst loeschen
      for (String orderKey : (Set<String>) ordersWithPositionsToDeleteMap.keySet()) {
         net.mibetix.crs.beans.Order order = (net.mibetix.crs.beans.Order) ordersWithPositionsToDeleteMap.get(orderKey);
         Vector<net.mibetix.crs.beans.OrderPosition> positions = getPositions(cache, order.getOrderId());
         if (positions != null) {
            for (net.mibetix.crs.beans.OrderPosition op : positions) {
               TDelete tDelete = new TDelete();
               tDelete.setKey(op);
               super.addTransaction(tDelete);
            }

            TDelete tDelete = new TDelete();
            tDelete.setKey(order);
            super.addTransaction(tDelete);
         }
      }

      transactionsTmp.clear();
      ordersWithPositionsToDeleteMap.clear();

      // Notification is switched on before the bulk runs, whatever it was set to earlier.
      setNotify(true);

      return super.executeSQL(conn, cache);
   }

   public Serializable executeCache(Cache cache) throws TransactException {
      return super.executeCache(cache);
   }

}
