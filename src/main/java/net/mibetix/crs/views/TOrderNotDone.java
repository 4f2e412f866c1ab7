/*
 * Clears an order's done marker, passes the changed row through the inherited update logic, and
 * then removes that order and its positions from the old-order tables in one SQL batch. The row
 * returned by the parent's executeSQL supplies the client number and order id for the deletes, so
 * the inherited step must run first.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Order;

public class TOrderNotDone extends TUpdate {
   private static final long serialVersionUID = 1L;

   @Override
   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
      Order row = (Order) getRow();
      // The done value is cleared before calling the parent, so that call receives the row without
      // it.
      row.setOrderDone(null);

      row = (Order) super.executeSQL(connection, cache);

      // The batch deletes positions before their order row, and each DELETE has its own pair of
      // placeholders.
      String sql = "BEGIN\n" +
            " DELETE FROM t_old_order_positions where client_no=? and order_id=?\n" +
            " DELETE FROM t_old_orders where client_no=? and order_id=?\n" +
            " END";
      PreparedStatement ps = null;

      try {
         System.err.println(sql);
         ps = connection.prepareStatement(sql);
         // The key pair is bound twice, client number then order id, because the batch has four
         // placeholders.
         int pos = 1;
         ps.setInt(pos++, row.getClientNo());
         ps.setInt(pos++, row.getOrderId());
         ps.setInt(pos++, row.getClientNo());
         ps.setInt(pos++, row.getOrderId());
         ps.executeUpdate();

      } catch (SQLException ex) {
         ex.printStackTrace();
         throw new TransactException(ex);
      } finally {
         // A failure while closing is ignored so it cannot replace the returned row or the
         // exception already being thrown.
         if (ps != null) {
            try {
               ps.close();
            } catch (SQLException ignore) {
            }
         }
      }
      return row;
   }

}
