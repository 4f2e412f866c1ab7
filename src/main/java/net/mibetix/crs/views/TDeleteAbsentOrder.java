/*
 * Deletes one absent order and its position rows in a single JDBC batch. The order is identified
 * by the client number and order id of the AbsentOrder held as this delete's key. The key object
 * is returned unchanged.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.AbsentOrder;

public class TDeleteAbsentOrder extends TDelete {

   private static final long serialVersionUID = 1L;

   /**
    * Delegates to the three-argument form with a null log.
    */
   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {
      return this.executeSQL(conn, cache, null);
   }

   public Serializable executeSQL(Connection conn, Cache cache, ILog log) throws TransactException {
      // The key must be an AbsentOrder, or the cast throws ClassCastException. A null client
      // number or order id throws NullPointerException when it is unboxed for setInt.
      AbsentOrder absentOrder = (AbsentOrder) this.getKey();
      // The positions are deleted before the order row inside one BEGIN...END block. The four
      // placeholders take client number and order id twice, in that order.
      String sql = "BEGIN\n" + " DELETE FROM t_absent_order_positions where client_no=? and order_id=?\n"
            + " DELETE FROM t_absent_orders where client_no=? and order_id=?\n" + " END";

      PreparedStatement ps = null;
      try {
         System.err.println(sql);
         ps = conn.prepareStatement(sql);
         int pos = 1;
         ps.setInt(pos++, absentOrder.getClientNo());
         ps.setInt(pos++, absentOrder.getOrderId());
         ps.setInt(pos++, absentOrder.getClientNo());
         ps.setInt(pos++, absentOrder.getOrderId());
         ps.executeUpdate();
      }
      catch (SQLException ex) {
         ex.printStackTrace();
         // The stack trace is printed, then the SQLException is wrapped in a TransactException.
         // Closing the statement in finally still runs.
         throw new TransactException(ex);
      }
      finally {
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException ex) {
            }
         }
      }

      return absentOrder;
   }

}
