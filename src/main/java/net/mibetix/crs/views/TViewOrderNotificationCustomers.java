package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

/**
 * Finds, in the database, the distinct customers who accepted order notifications, have an email
 * address and own a done order at a given saloon. Only orders with a position beginning later than
 * CURRENT_TIMESTAMP-180 count. Each matching customer row is mapped into a Customer and streamed
 * to the listener until it answers true. Both clientNo and saloonNo must be set; executeCache does
 * nothing.
 */
public class TViewOrderNotificationCustomers extends AsyncTransaction {

   private static final long serialVersionUID = 1L;
   private Integer clientNo = null;
   private Integer saloonNo = null;
   
   /**
    * In this document, setClient(false) goes with executeSQL doing the work and an empty
    * executeCache.
    */
   public TViewOrderNotificationCustomers() {
      super.setClient(false);
   }

   public void executeSQL(Connection connection, Cache cache,
         IAsyncResultListener l) throws TransactException {

      // Without both keys the query is not run and the listener receives nothing.
      if (clientNo == null) return;
      if (saloonNo == null) return;
      
      CacheTable cacheTable = cache.getCacheTable(Customer.class.getName());
      // The column list is taken from the Customer cache table with alias c, so the SELECT matches
      // what getResult reads back. DISTINCT keeps a customer with several matching positions from
      // appearing more than once.
      String sql = "SELECT distinct "+cacheTable.getColumnList("c")
            + " FROM t_saloons s, t_customers c, t_old_orders o, t_old_order_positions op"
            + " WHERE op.client_no = ?"
            + " AND o.saloon_no = ?"
            + " AND o.order_id=op.order_id"
            + " AND o.order_done = 1"
            + " AND o.customer_id = c.customer_id"
            + " AND o.saloon_no = s.saloon_no"
            + " AND c.order_notification_accepted > 0"
            + " AND op.begin_ts > CURRENT_TIMESTAMP-180"
            + " AND c.customer_email IS NOT NULL";
      System.out.println(sql);

      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
         ps = connection.prepareStatement(sql);
         // The client number filters order positions, and the saloon number filters orders.
         ps.setInt(1, clientNo);
         ps.setInt(2, saloonNo);
         rs = ps.executeQuery();
         while (rs.next()) {
            Customer cus = new Customer();
            // Columns are mapped starting at index 1, the first selected customer column.
            cacheTable.getResult(cus, rs, 1);
            // A true return from the listener stops reading further rows.
            if (!l.processResult(cus)) continue;
            break;
         }
      }
      catch (SQLException e) {
         // Each failure is printed and then rethrown as a TransactException, so the caller still
         // sees it.
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (IOException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (SecurityException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (IllegalArgumentException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (NoSuchMethodException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (IllegalAccessException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      catch (InvocationTargetException e) {
         e.printStackTrace();
         throw new TransactException(e);
      }
      finally {
         // Result set and statement are closed here with close errors ignored; the connection
         // stays open for the caller.
         if (rs != null) {
            try {
               rs.close();
            }
            catch (SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException e) {
            }
         }
      }

   }

   public void executeCache(Cache cache, IAsyncResultListener l)
         throws TransactException {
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
