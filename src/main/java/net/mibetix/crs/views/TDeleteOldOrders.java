/*
 * Purges old orders for one client in two steps inside one BEGIN...END block. First it deletes
 * position rows that begin before the cutoff date. Then it deletes that client's order rows that
 * no longer have any position row. Client number and cutoff date must be set first. The cache is
 * left untouched.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TDeleteOldOrders extends Transaction {

   private static final long serialVersionUID = 1L;
   private Date              deleteBeforeDate;

   private Integer           clientNo;

   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {

      // The order matters here. The second DELETE's NOT IN subquery reads the positions that
      // remain after the first DELETE. It therefore also removes any order of the client that had
      // no positions at all, whatever its age.
      String sql = "BEGIN\n" + " DELETE FROM t_old_order_positions WHERE client_no=? AND begin_ts < ?\n"
            + " DELETE FROM t_old_orders WHERE client_no=? AND order_id NOT IN " + "(SELECT order_id FROM t_old_order_positions WHERE client_no = ?)\n"
            + " END";

      PreparedStatement ps = null;
      try {
         System.err.println(sql);
         ps = conn.prepareStatement(sql);
         int pos = 1;
         // The placeholders bind client number, cutoff date, client number and client number,
         // matching the four ? in order.
         ps.setInt(pos++, this.getClientNo());
         // The cutoff is passed as a java.sql.Date built from the Date's milliseconds. A null date
         // throws NullPointerException here.
         ps.setDate(pos++, new java.sql.Date(this.getDeleteBeforeDate().getTime()));
         ps.setInt(pos++, this.getClientNo());
         ps.setInt(pos++, this.getClientNo());
         ps.executeUpdate();
      }
      catch (SQLException ex) {
         ex.printStackTrace();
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
      // Returns null regardless of how many rows were deleted.
      return null;
   }

   public Date getDeleteBeforeDate() {
      return this.deleteBeforeDate;
   }

   public void setDeleteBeforeDate(Date deleteBeforeDate) {
      this.deleteBeforeDate = deleteBeforeDate;
   }

   public Serializable executeCache(Cache c) throws TransactException {
      return null;
   }

   public Integer getClientNo() {
      return this.clientNo;
   }

   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }

}
