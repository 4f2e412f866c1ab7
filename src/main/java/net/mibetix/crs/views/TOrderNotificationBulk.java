/*
 * Creates or refreshes the notification row for one client, saloon and customer, stamping it with
 * a delivered timestamp. executeSQL first queries the notification cache table with the three key
 * fields. It then queues one sub-transaction on the bulk: an update when a row exists, an insert
 * otherwise. Finally it passes control to the inherited bulk executeSQL with the same connection
 * and cache. All four fields must be set through their setters before execution.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.OrderNotification;

public class TOrderNotificationBulk extends TBulk {

   private static final long   serialVersionUID = 1L;

   /**
    * The three Integer keys are unboxed when bound, so leaving any of them null causes a
    * NullPointerException that none of the catch blocks handle.
    */
   private Integer             clientNo         = null;
   private Integer             saloonNo         = null;
   private Integer             customerId       = null;
   /**
    * This is the timestamp written to the notification row in both the update and the insert case.
    */
   private Date                deliveredTs      = null;

   public TOrderNotificationBulk() {
      super();
      // The flag is set at construction, before any execution can read it.
      super.setClient(false);
   }

   @Override
   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

      CacheTable ct = cache.getCacheTable(OrderNotification.class.getName());

      PreparedStatement ps = null;
      ResultSet r = null;

      String sql;

      try {

         // The appended text starts with AND, so the populate SQL must already end in a condition
         // whose single placeholder takes the client number. For example, clientNo 1, saloonNo 2
         // and customerId 3 are bound as parameters 1, 2 and 3 in that order.
         sql = ct.getPopulateSQL() + " AND saloon_no=? AND customer_id=?";
         System.out.println(sql);

         ps = connection.prepareStatement(sql);
         int pos = 1;
         ps.setInt(pos++, clientNo);
         ps.setInt(pos++, saloonNo);
         ps.setInt(pos++, customerId);

         r = ps.executeQuery();

         // Only the first matching row is used; any further matches are not read.
         if (r.next()) {
            OrderNotification on = new OrderNotification();
            // Copies the current result row into the bean starting at column 1; the reflection
            // exceptions caught below come from this path.
            ct.getResult(on, r, 1);
            TUpdate transaction = new TUpdate();
            // The old row is cloned before the timestamp changes, so it keeps the stored value
            // while the new row carries the new one.
            transaction.setOldRow((OrderNotification) on.clone());
            on.setDeliveredTs(deliveredTs);
            transaction.setRow(on);
            super.addTransaction(transaction);
         } else {
            // When no row matches, a fresh bean is filled with the three keys and the timestamp
            // and queued for insert.
            OrderNotification on = new OrderNotification();
            on.setClientNo(clientNo);
            on.setSaloonNo(saloonNo);
            on.setCustomerId(customerId);
            on.setDeliveredTs(deliveredTs);
            TInsert transaction = new TInsert();
            transaction.setRow(on);
            super.addTransaction(transaction);
         }

      } catch (SQLException ex) {
         throw new TransactException("read failed", ex);
      } catch (SecurityException ex) {
         throw new TransactException("read failed", ex);
      } catch (IllegalArgumentException ex) {
         throw new TransactException("read failed", ex);
      } catch (NoSuchMethodException ex) {
         throw new TransactException("read failed", ex);
      } catch (IllegalAccessException ex) {
         throw new TransactException("read failed", ex);
      } catch (InvocationTargetException ex) {
         throw new TransactException("read failed", ex);
      } catch (CloneNotSupportedException ex) {
         throw new TransactException(ex, "read failed");
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (SQLException ignore) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            } catch (SQLException ignore) {
            }
         }
      }

      // The result set and statement are already closed in finally at this point, so the queued
      // sub-transaction runs after the read has finished.
      return super.executeSQL(connection, cache);
   }

   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }

   public Integer getClientNo() {
      return clientNo;
   }

   public void setSaloonNo(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

   public Integer getSaloonNo() {
      return saloonNo;
   }

   public void setCustomerId(Integer customerId) {
      this.customerId = customerId;
   }

   public Integer getCustomerId() {
      return customerId;
   }

   public void setDeliveredTs(Date deliveredTs) {
      this.deliveredTs = deliveredTs;
   }

   public Date getDeliveredTs() {
      return deliveredTs;
   }

}
