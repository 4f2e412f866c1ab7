/*
 * Looks up a customer login by name alone, with no password check, among accounts that are not
 * locked, returning the loaded row or failing with error code 11 when none matches.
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
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.CustomerLogin;

/**
 * @see net.mibetix.crs.beans.CustomerLogin
 */
public class TOnlineValidateLogin extends TRead {

  private static final long serialVersionUID = 1L;

  public TOnlineValidateLogin() {
    super.setClient(false);
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {

    // A null key is rejected with code 14 before any statement is prepared, since the key's class
    // name picks the cache table.
    if (super.getKey() == null) {
      throw new TransactException(14, "cannot read null key");
    }

    CacheTable ct = cache.getCacheTable(((Object) super.getKey()).getClass().getName());
    PreparedStatement ps = null;
    ResultSet r = null;

    try {
      ps = con.prepareStatement(ct.getPopulateSQL()
                                + " AND UPPER(login_nm)=UPPER(?) and coalesce(account_locked, 0)=0");
      int pos = 1;

      CustomerLogin cl = (CustomerLogin) super.getKey();
      // The client number takes placeholder 1 only when it is set; otherwise the login name does,
      // so the populate query's own placeholders decide which case fits.
      if (cl.getClientNo() != null) {
        ps.setInt(pos++, cl.getClientNo());
      }
      ps.setString(pos++, cl.getLoginNm());

      r = ps.executeQuery();
      // Only the first row counts, so several unlocked logins whose names differ only in letter
      // case yield whichever row the database returns first.
      if (r.next()) {
        TRow row = new CustomerLogin();
        ct.getResult(row, r, 1);
        return row;
      }
      throw new TransactException(11, "not found");

    } catch (SQLException ex) {
      throw new TransactException("read failed", ex);
    } catch (SecurityException ex) {
      throw new TransactException("read failed", ex);
    } catch (IllegalArgumentException ex) {
      throw new TransactException("read failed", ex);
    } catch (NoSuchMethodException ex) {
      throw new TransactException("read failed", ex);
    } catch (IllegalAccessException ex) {
      throw new TransactException("read failed", ex);
    } catch (InvocationTargetException ex) {
      throw new TransactException("read failed", ex);
    } finally {
      // The result set is closed before its statement; close failures are ignored so they cannot
      // replace the result or the original error.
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

  }
}
