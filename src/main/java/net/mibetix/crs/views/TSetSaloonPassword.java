/*
 * Loads the client's user whose login name is "salon" through the User cache table's populate
 * query, replaces its password and MD5 password with the values given, and lets TUpdate write the
 * change. A clone of the loaded row is stored as the old row before the password fields change,
 * and the modified user becomes the new row. If no such user is loaded, error 11 is raised and
 * nothing is updated.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.User;

public class TSetSaloonPassword extends TUpdate {

  private static final long serialVersionUID = 1L;

  private Integer clientNo;
  /**
   * Both password fields are stored exactly as set; no hashing happens in this class.
   */
  private String password;
  private String passwordMd5;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Serializable executeSQL(Connection cn, Cache cache) throws TransactException {
    CacheTable table = cache.getCacheTable(User.class.getName());
    // The populate query must take the client number as its first parameter, because the login
    // name is bound as the second.
    String sql = table.getPopulateSQL() + " AND login_nm=?";
    PreparedStatement ps = null;
    ResultSet r = null;
    try {
      ps = cn.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      ps.setString(2, "salon");
      r = ps.executeQuery();
      // Only the first matching row is used.
      if (r.next()) {
        try {
          User user = new User();
          table.getResult(user, r, 1);
          // Cloning before the setters keeps the stored passwords in the old row.
          setOldRow((TRow) user.clone());
          user.setLoginPwd(password);
          user.setLoginPwdMd5(passwordMd5);
          setRow(user);
        } catch (SecurityException ex) {
          throw new TransactException(ex);
        } catch (IllegalArgumentException ex) {
          throw new TransactException(ex);
        } catch (NoSuchMethodException ex) {
          throw new TransactException(ex);
        } catch (IllegalAccessException ex) {
          throw new TransactException(ex);
        } catch (InvocationTargetException ex) {
          throw new TransactException(ex);
        }
        catch (CloneNotSupportedException ex) {
          // A failed clone is only printed; setRow is then skipped, so the check below raises
          // error 11.
          ex.printStackTrace();
        }
      }
    } catch (SQLException ex) {
      throw new TransactException(ex);
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (SQLException ex) {
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex) {
        }
      }
    }
    // This runs after the result set and statement are closed, and it stops the update when no
    // salon user was found.
    if (getRow() == null) {
      throw new TransactException(11, "user salon");
    }
    return super.executeSQL(cn, cache);
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPasswordMd5(String passwordMd5) {
    this.passwordMd5 = passwordMd5;
  }

  public String getPasswordMd5() {
    return this.passwordMd5;
  }

}
