/*
 * Streams one client's order-feedback rows to a listener, and wraps each row with that client's
 * record and saloon record. executeSQL first reads the client and the saloon by key and stops with
 * error code 11 if either is missing. It then adds optional saloon, points and time-range filters
 * to the cached table's populate SQL and binds the parameters in the order the clauses were added.
 * Each result row goes to the listener until the listener asks to stop. executeCache does nothing,
 * so results come only from the database.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.OrderFeedback;
import net.mibetix.crs.beans.Saloon;

public class TViewCalOrderFeedbacks extends AsyncTransaction {

   private static final long serialVersionUID = 1L;

   /**
    * Bound as the first query parameter by unboxing, so it must not be null.
    */
   private final Integer clientNo;

   /**
    * Optional saloon filter; null leaves out the saloon_no clause.
    */
   private final Integer saloonNo;

   /**
    * Accepted feedback point values; null applies no points filter, and an empty array matches no
    * rows.
    */
   private final int points[];

   /**
    * Inclusive lower bound on feedback_ts; null leaves the range open at this end.
    */
   private final Date from;

   /**
    * Inclusive upper bound on feedback_ts; null leaves the range open at this end.
    */
   private final Date to;

   public TViewCalOrderFeedbacks(final Integer clientNo, final Integer saloonNo, final int points[], final Date from, final Date to) {
      super.setClient(false);
      this.clientNo = clientNo;
      this.saloonNo = saloonNo;
      this.points = points;
      this.from = from;
      this.to = to;
   }

   public void executeSQL(final Connection connection, final Cache cache, final IAsyncResultListener listener) throws TransactException {
      // Check if clientNo exists
      TRead read = new TRead();
      Client key = new Client();
      key.setClientNo(clientNo);
      read.setKey(key);
      Client client = new Client();
      read.setRow(client);
      read.setClient(false);
      client = (Client) read.executeSQL(connection, cache);
      // A null row from the keyed read means the client is absent, and the transaction ends before
      // any feedback query runs.
      if (client == null) {
         throw new TransactException(11, "client not exists.");
      }
      TRead saloonRead = new TRead();
      Saloon saloonKey = new Saloon();
      saloonKey.setClientNo(clientNo);
      saloonKey.setSaloonNo(saloonNo);
      saloonRead.setKey(saloonKey);
      Saloon saloon = new Saloon();
      saloonRead.setRow(saloon);
      saloonRead.setClient(false);
      saloon = (Saloon) saloonRead.executeSQL(connection, cache);
      if (saloon == null) {
         throw new TransactException(11, "saloon not exists.");
      }
      CacheTable ct = cache.getCacheTable(OrderFeedback.class.getName());
      PreparedStatement ps = null;
      ResultSet resultSet = null;
      try {
         String sql = ct.getPopulateSQL();
         // Each clause below is appended with AND to the populate SQL, and its placeholder must be
         // bound later in the same order: client, saloon, from, to.
         if (saloonNo != null) {
            sql += " AND saloon_no=?";
         }
         if (points != null) {
            String s = "";
            // Point values are written into the SQL as literals, not placeholders, so they use no
            // bind position; for example {4, 5} yields " AND feedback_points IN (4, 5)".
            for (Integer p : points) {
               if (!s.isEmpty()) {
                  s += ", ";
               }
               s += p.toString();
            }
            // An empty array becomes "1=0" because "IN ()" is not valid SQL, so the query then
            // returns no rows.
            sql += s.isEmpty() ? " AND 1=0" : " AND feedback_points IN (" + s + ")";
         }
         if (from != null) {
            sql += " AND feedback_ts >= ?";
         }
         if (to != null) {
            sql += " AND feedback_ts <= ?";
         }
         sql += " ORDER BY feedback_id";
         System.out.println(sql);
         ps = connection.prepareStatement(sql);
         int pos = 1;
         // clientNo fills the first placeholder, which already sits in the populate SQL ahead of
         // the appended clauses.
         ps.setInt(pos++, clientNo);
         if (saloonNo != null) {
            ps.setInt(pos++, saloonNo);
         }
         if (from != null) {
            ps.setDate(pos++, new java.sql.Date(from.getTime()));
         }
         if (to != null) {
            ps.setDate(pos++, new java.sql.Date(to.getTime()));
         }
         resultSet = ps.executeQuery();
         while (resultSet.next()) {
            OrderFeedback orderFeedback = new OrderFeedback();
            // Fills the bean from the current row, starting at column 1; reflection errors reach
            // the catch blocks below.
            ct.getResult(orderFeedback, resultSet, 1);
            VROrderFeedback vr = new VROrderFeedback();
            vr.setClient(client);
            vr.setSaloon(saloon);
            vr.setOrderFeedback(orderFeedback);
            // A true return from the listener means it wants no more rows.
            if (listener.processResult(vr)) {
               break;
            }
         }
      }
      catch (IOException e) {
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
         // The result set is closed before its statement, and close errors are swallowed so they
         // cannot replace an exception already in flight; the connection belongs to the caller and
         // stays open.
         if (resultSet != null) {
            try {
               resultSet.close();
            }
            catch (SQLException ignore) {}
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException ignore) {}
         }
      }
   }

   public void executeCache(final Cache cache, final IAsyncResultListener listener) throws TransactException {}
}
