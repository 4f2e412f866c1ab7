/*
 * Serves one page of a client's order feedbacks, together with the total number of matching rows
 * for pagination. executeSQL checks that the client and saloon exist (error code 11 otherwise) and
 * counts the matches with readTotalCount. It then runs a page query built from the same filters,
 * with a sort order from createSortPart and OFFSET/FETCH paging. The listener first receives a
 * VRPaginatedOrderFeedbacks header holding row, rowsPerPage and the total, then one
 * VROrderFeedback per row until it asks to stop. The filter clauses are built twice, here and in
 * readTotalCount, and must stay identical or the total will not agree with the pages.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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

public class TViewCalPaginatedOrderFeedbacks extends AsyncTransaction {

   private static final long serialVersionUID = 1L;

   private final Integer clientNo;

   private final Integer saloonNo;
   
   /**
    * Zero-based offset of the first row returned, with rowsPerPage as the page size; for example
    * row 20 and rowsPerPage 10 give the 21st to 30th rows in the sort order.
    */
   private final int row;
   
   private final int rowsPerPage;

   private final int points[];

   private final Date from;

   private final Date to;

   /**
    * Sort columns in priority order; the list may be empty but must not be null, because
    * createSortPart iterates it directly.
    */
   private final ArrayList<SortEntry> sort;

   public TViewCalPaginatedOrderFeedbacks(final Integer clientNo, final Integer saloonNo, final int points[], final Date from, final Date to, final int row,
         final int rowsPerPage, final ArrayList<SortEntry> sort) {
      super.setClient(false);
      this.clientNo = clientNo;
      this.saloonNo = saloonNo;
      this.row = row;
      this.rowsPerPage = rowsPerPage;
      this.points = points;
      this.from = from;
      this.to = to;
      this.sort = sort;
   }

   @Override
   public void executeSQL(final Connection connection, final Cache cache, final IAsyncResultListener listener) throws TransactException {
      // check if client exist and saloon
      Client client = readClient(connection, cache);
      if (client == null) {
         throw new TransactException(11, "client not exists.");
      }
      Saloon saloon = readSaloon(connection, cache);
      if (saloon == null) {
         throw new TransactException(11, "saloon not exists.");
      }
      // total number of matching rows, reported before the page rows
      int totalRow = readTotalCount(connection, cache);
      CacheTable ct = cache.getCacheTable(OrderFeedback.class.getName());
      PreparedStatement ps = null;
      ResultSet resultSet = null;
      try {
         String sql = ct.getPopulateSQL();
         // Every placeholder added here must be bound below in the same order: client, saloon,
         // from, to, then the two paging values.
         if (saloonNo != null) {
            sql += " AND saloon_no=?";
         }
         if (points != null) {
            String s = "";
            for (Integer p : points) {
               if (!s.isEmpty()) {
                  s += ", ";
               }
               s += p.toString();
            }
            // An empty points array becomes "1=0", since "IN ()" is not valid SQL, so the page is
            // empty; the count query does the same and reports 0.
            sql += s.isEmpty() ? " AND 1=0" : " AND feedback_points IN (" + s + ")";
         }
         if (from != null) {
            sql += " AND feedback_ts >= ?";
         }
         if (to != null) {
            sql += " AND feedback_ts <= ?";
         }
         String orderSortPart = createSortPart(sort);
         // OFFSET/FETCH pages only line up across requests when the ORDER BY fixes the row order,
         // which is why createSortPart always returns a column list.
         sql += " ORDER BY " + orderSortPart + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
         System.out.println(sql);
         ps = connection.prepareStatement(sql);
         int pos = 1;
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
         // The paging values are bound last because OFFSET and FETCH come at the end of the
         // statement.
         ps.setInt(pos++, row);
         ps.setInt(pos++, rowsPerPage);

         resultSet = ps.executeQuery();
         VRPaginatedOrderFeedbacks orderFeedbacks = new VRPaginatedOrderFeedbacks(row, rowsPerPage, totalRow);
         // The header is sent before any row; if the listener stops here, no feedback rows are
         // delivered.
         if (listener.processResult(orderFeedbacks)) {
            return;
         }

         while (resultSet.next()) {
            OrderFeedback orderFeedback = new OrderFeedback();
            ct.getResult(orderFeedback, resultSet, 1);
            VROrderFeedback vr = new VROrderFeedback();
            vr.setClient(client);
            vr.setSaloon(saloon);
            vr.setOrderFeedback(orderFeedback);
            // A true return from the listener ends delivery before the page is exhausted.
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
         // The result set is closed before its statement, and close errors are ignored; the
         // connection stays open for the caller.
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

   /**
    * Joins the entries into an ORDER BY list separated by a bare comma, for example "feedback_ts
    * DESC,feedback_points ASC". An entry whose order is neither SORT_ASC nor SORT_DESC gets no
    * keyword, so the database default applies. Column names are inserted exactly as given. An
    * empty list yields "feedback_id desc", highest id first.
    */
   private String createSortPart(final ArrayList<SortEntry> sortEntries) {
      String sortString = "";
      String sep = "";

      for (SortEntry se : sortEntries) {
         sortString += sep + se.getDbColumnNm() + (se.getSortOrder() == SortEntry.SORT_ASC ? " ASC" : "") + (se.getSortOrder() == SortEntry.SORT_DESC ? " DESC" : "");
         sep = ",";
      }
      if (sortString.trim().length() > 0) {
         return sortString;
      }
      return "feedback_id desc";
   }

   public void executeCache(final Cache cache, final IAsyncResultListener listener) throws TransactException {}

   /**
    * Returns null when no client has this number, which executeSQL turns into error code 11.
    */
   private Client readClient(final Connection connection, final Cache cache) throws TransactException {
      TRead read = new TRead();
      Client key = new Client();
      key.setClientNo(clientNo);
      read.setKey(key);
      Client client = new Client();
      read.setRow(client);
      read.setClient(false);
      client = (Client) read.executeSQL(connection, cache);
      return client;
   }

   /**
    * The lookup key carries both clientNo and saloonNo; a null result becomes error code 11 in
    * executeSQL.
    */
   private Saloon readSaloon(final Connection connection, final Cache cache) throws TransactException {
      TRead read = new TRead();
      Saloon key = new Saloon();
      key.setClientNo(clientNo);
      key.setSaloonNo(saloonNo);
      read.setKey(key);
      Saloon saloon = new Saloon();
      read.setRow(saloon);
      read.setClient(false);
      saloon = (Saloon) read.executeSQL(connection, cache);
      return saloon;
   }

   /**
    * Counts feedbacks with the same filters and the same bind order as the page query, but without
    * sorting or paging, so the result covers all pages. Returns 0 if the count query yields no
    * row.
    */
   private int readTotalCount(final Connection connection, final Cache cache) throws TransactException {
      PreparedStatement ps = null;
      ResultSet resultSet = null;
      try {
         // Names the table directly instead of using the cached populate SQL, so clientNo stays
         // the first placeholder, just as in the page query.
         String sql = "SELECT count(feedback_id) FROM t_order_feedbacks WHERE client_no=?";
         if (saloonNo != null) {
            sql += " AND saloon_no=?";
         }
         if (points != null) {
            String s = "";
            for (Integer p : points) {
               if (!s.isEmpty()) {
                  s += ", ";
               }
               s += p.toString();
            }
            sql += s.isEmpty() ? " AND 1=0" : " AND feedback_points IN (" + s + ")";
         }
         if (from != null) {
            sql += " AND feedback_ts >= ?";
         }
         if (to != null) {
            sql += " AND feedback_ts <= ?";
         }
         System.out.println(sql);
         ps = connection.prepareStatement(sql);
         int pos = 1;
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
         if ( !resultSet.next()) {
            return 0;
         } else {
            return resultSet.getInt(1);
         }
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
      finally {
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

}
