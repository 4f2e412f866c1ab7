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
import net.mibetix.crs.beans.OrderFeedback;

/**
 * Reads a client's order feedback rows straight from the database and streams them to the listener
 * in feedback_id order. executeSQL starts from the cache table's populate SQL and appends an AND
 * clause for each optional filter that is set: order, saloon or customer. It binds the parameters
 * in the same order. executeCache is empty, matching the setClient(false) call in the constructor.
 */
public class TViewOrderFeedbacks extends AsyncTransaction {

   private static final long serialVersionUID = 1L;
   /**
    * Optional filters; a null value leaves that column unrestricted.
    */
   private Integer orderId = null;
   private Integer saloonNo = null;
   private Integer customerId = null;
   /**
    * Always bound as the first parameter, so it has to be supplied at construction.
    */
   private final Integer clientNo;
   
   
   public TViewOrderFeedbacks(Integer clientNo) {
      super.setClient(false);
      this.clientNo = clientNo;
   }

   public void executeSQL(Connection connection, Cache cache,
         IAsyncResultListener listener) throws TransactException {
      CacheTable ct = cache.getCacheTable(OrderFeedback.class.getName());

      PreparedStatement ps = null;
      ResultSet r = null;
      
      try {
         // The code appends AND clauses and binds clientNo first, so it relies on the populate SQL
         // ending in a condition with exactly one placeholder, for the client.
         String sql = ct.getPopulateSQL();
         if (this.orderId != null) sql += " AND order_id=?";
         if (this.saloonNo != null) sql += " AND saloon_no=?";
         if (this.customerId != null) sql += " AND customer_id=?";
         sql += " ORDER BY feedback_id";
         System.out.println(sql);
         ps = connection.prepareStatement(sql);
         // Parameters are bound in the order the clauses were appended; with orderId and
         // customerId set, position 1 is clientNo, 2 is orderId and 3 is customerId.
         int pos = 1;
         ps.setInt(pos++, this.clientNo);
         if (this.orderId != null) ps.setInt(pos++, this.orderId);
         if (this.saloonNo != null) ps.setInt(pos++, this.saloonNo);
         if (this.customerId != null) ps.setInt(pos++, this.customerId);
         r = ps.executeQuery();
         while (r.next()) {
            OrderFeedback feedback = new OrderFeedback();
            // Each row fills a new OrderFeedback, with the columns read starting at index 1.
            ct.getResult(feedback, r, 1);
            // Returning true from the listener stops reading; remaining rows are not fetched.
            if (!listener.processResult(feedback)) continue;
            break;
         }
      }
      catch (IOException e) {
         // Every failure, whether from I/O, SQL or reflective reading of the result, is rethrown
         // as a TransactException with the same message.
         throw new TransactException("read failed", e);        
      }
      catch (SQLException e) {
         throw new TransactException("read failed", e);
      }
      catch (SecurityException e) {
         throw new TransactException("read failed", e);        
      }
      catch (IllegalArgumentException e) {
         throw new TransactException("read failed", e);        
      }
      catch (NoSuchMethodException e) {
         throw new TransactException("read failed", e);        
      }
      catch (IllegalAccessException e) {
         throw new TransactException("read failed", e);        
      }
      catch (InvocationTargetException e) {
         throw new TransactException("read failed", e);        
      }
      finally {
         // Closes the result set before the statement, ignoring close errors; the connection is
         // left for the caller to manage.
         if (r != null) {
            try {
               r.close();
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

   public void executeCache(Cache cache, IAsyncResultListener listener)
         throws TransactException {
   }
   
   public void setOrderId(Integer orderId) {
      this.orderId = orderId;
   }

   public Integer getOrderId() {
      return this.orderId;
   }
   
   public void setSaloonNo(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

   public Integer getSaloonNo() {
      return this.saloonNo;
   }

   public void setCustomerId(Integer customerId) {
      this.customerId = customerId;
   }

   public Integer getCustomerId() {
      return this.customerId;
   }   
}
