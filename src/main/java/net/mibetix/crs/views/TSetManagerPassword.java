/*
 * Changes the manager password fields of a client's ClientOption row by preparing the update for
 * the inherited TUpdate. The row is read with the cache table's populate SQL bound to the client
 * number, and a clone is kept as the old row. The new password and MD5 value are set on the read
 * row, and both rows are handed to TUpdate.executeSQL. If no row is read, error 11 is raised
 * before any update runs.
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
import net.mibetix.crs.beans.ClientOption;

public class TSetManagerPassword extends TUpdate {
  private static final long serialVersionUID = 1L;
  // Parameter:
  private Integer           clientNo;
  private String            password;
  private String            passwordMd5;

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
    CacheTable ct = cache.getCacheTable(ClientOption.class.getName());
    // Only the first parameter of the populate SQL is bound below, with the client number.
    String sql = ct.getPopulateSQL();
    PreparedStatement ps = null;
    ResultSet r = null;
    try {
      ps = con.prepareStatement(sql);
      // A null clientNo fails here on unboxing with NullPointerException.
      ps.setInt(1, this.clientNo);
      r = ps.executeQuery();
      // Only the first returned row is used.
      if (r.next()) {
        try {
          ClientOption co = new ClientOption();
          ct.getResult(co, r, 1);
          // The clone is taken before the new values are set, so the old row keeps the previous
          // password fields for the update.
          this.setOldRow((TRow) co.clone());
          co.setManagerPassword(this.password);
          co.setManagerPasswordMd5(this.passwordMd5);
          this.setRow(co);
        }
        catch (SecurityException ex) {
          throw new TransactException(ex);
        }
        catch (IllegalArgumentException ex) {
          throw new TransactException(ex);
        }
        catch (NoSuchMethodException ex) {
          throw new TransactException(ex);
        }
        catch (IllegalAccessException ex) {
          throw new TransactException(ex);
        }
        catch (InvocationTargetException ex) {
          throw new TransactException(ex);
        }
        catch (CloneNotSupportedException ex) {
          // A clone failure is only printed and setRow is skipped, so unless a row was set earlier
          // the check below raises error 11.
          ex.printStackTrace();
        }
      }
    }
    catch (SQLException ex) {
      throw new TransactException(ex);
    }
    finally {
      if (r != null) try {
        r.close();
      }
      catch (SQLException ex) {
      }
      if (ps != null) try {
        ps.close();
      }
      catch (SQLException ex) {
      }
    }
    // Raised after the statement is closed and before the inherited update runs.
    if (this.getRow() == null) throw new TransactException(11, "user salon");
    return super.executeSQL(con, cache);
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPasswordMd5(String passwordMd5) {
    this.passwordMd5 = passwordMd5;
  }

  public String getPasswordMd5() {
    return passwordMd5;
  }

}
