/*
 * Deletes every login row of one customer within one client through a parameterized JDBC
 * statement. It has no cache side, since executeCache does nothing and returns null. Both ids must
 * be set before execution.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TDeleteCustomerLoginByCustomerId extends Transaction {

   private static final long serialVersionUID = 1L;
   private Integer           customerId;
   private Integer           clientNo;

   public Serializable executeSQL(Connection conn, Cache cache) throws TransactException {
      // The BEGIN...END wrapper holds a single DELETE. The first placeholder is the client number
      // and the second is the customer id.
      String sql = "BEGIN\n" + " DELETE FROM t_customer_logins where client_no=? and customer_id=?; \n" + " END";

      PreparedStatement ps = null;
      try {
         System.err.println(sql);
         ps = conn.prepareStatement(sql);
         int pos = 1;
         // A null clientNo or customerId throws NullPointerException on unboxing, which the
         // SQLException handler does not catch.
         ps.setInt(pos++, this.clientNo);
         ps.setInt(pos++, this.customerId);
         ps.executeUpdate();
      }
      catch (SQLException ex) {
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
      // Returns null whether zero or many rows were removed.
      return null;
   }

   public Serializable executeCache(Cache c) throws TransactException {
      return null;
   }

   public Integer getCustomerId() {
      return this.customerId;
   }

   public void setCustomerId(Integer customerId) {
      this.customerId = customerId;
   }

   public Integer getClientNo() {
      return this.clientNo;
   }

   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }

}
