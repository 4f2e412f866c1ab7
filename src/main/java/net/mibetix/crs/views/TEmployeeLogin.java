/*
 * Reads an employee's id and name when the client number, login name and stored password hash all
 * match. The Employee held as this read's key supplies them. A match returns a new Employee with
 * only those two fields set. No match, or a null key, raises a TransactException.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Employee;

public class TEmployeeLogin extends TRead {

   private static final long serialVersionUID = 1L;

   public TEmployeeLogin() {
      this.setClient(false);
   }

   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

      // The check runs before any statement is prepared. A key that is not an Employee throws
      // ClassCastException, which none of the handlers below catch.
      if (this.getKey() == null) {
         throw new TransactException(14, "cannot read null key");
      }

      PreparedStatement ps = null;
      ResultSet rs = null;

      try {
         Employee key = (Employee) this.getKey();

         ps = connection
               .prepareStatement("select employee_id, employee_nm from t_employees where client_no=? and employee_login_nm=? and employee_login_pwd_md5=?");
         ps.setInt(1, key.getClientNo());
         ps.setString(2, key.getEmployeeLoginNm());
         // The key's getEmployeeLoginPwdMd5 value is compared as stored. This method does no
         // hashing itself.
         ps.setString(3, key.getEmployeeLoginPwdMd5());
         rs = ps.executeQuery();

         // Only the first matching row is used. Any further rows are ignored.
         if (rs.next()) {
            Employee row = new Employee();

            row.setEmployeeId(new Integer(rs.getInt(1)));
            row.setEmployeeNm(rs.getString(2));

            return row;
         }

         // This TransactException is not one of the caught types, so it leaves the method
         // unwrapped. The finally block still closes the result set and the statement.
         throw new TransactException(11, "not found");
      }
      catch (java.sql.SQLException ex) {
         // SQL, security and argument failures are each wrapped as "read failed" with the cause
         // kept.
         throw new TransactException("read failed", ex);
      }
      catch (SecurityException ex) {
         throw new TransactException("read failed", ex);
      }
      catch (IllegalArgumentException ex) {
         throw new TransactException("read failed", ex);
      }
      finally {
         if (rs != null) {
            try {
               rs.close();
            }
            catch (SQLException ex) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException ex) {
            }
         }
      }
   }
}
