/*
 * Removes all push-event rows for one news page of one client with a plain JDBC statement. The ids
 * are written straight into the SQL text. Nothing is changed in the cache.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TDeleteNewsPagePushEvents extends Transaction {

   private static final long serialVersionUID = 1L;
   private Integer           clientNo;
   private Integer           newsPageId;

   /**
    * Every instance starts with notification turned off.
    */
   public TDeleteNewsPagePushEvents() {
      setNotify(false);
   }

   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }

   public void setNewsPageId(java.lang.Integer newsPageId) {
      this.newsPageId = newsPageId;
   }

   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {
      Statement statement = null;

      try {
         statement = conn.createStatement();
         // Both ids are appended as text, so a null id ends up as the word null in the WHERE
         // clause.
         String sql = new StringBuilder("delete from t_news_page_push_events where client_no=").append(this.clientNo).append("  and news_page_id = ")
               .append(this.newsPageId).toString();
         System.err.println(sql);
         statement.executeUpdate(sql);

      }
      catch (SQLException ex) {
         throw new TransactException(ex);
      }
      finally {
         if (statement != null) {
            try {
               statement.close();
            }
            catch (SQLException ex) {
            }
         }
      }

      // Always returns 0, not the affected row count.
      return new Integer(0);
   }

   public Serializable executeCache(Cache cache) throws TransactException {
      return null;
   }

}
