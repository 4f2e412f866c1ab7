/*
 * Checks login credentials against t_users. The key User supplies the client number, user type,
 * login name and password, which are bound into a parameterized query. The matching user's id and
 * name are returned as a new User. The cache is used here only for its column binders.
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
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.User;

public class TUserLogin extends TRead {

	private static final long	serialVersionUID	= 1L;

	public TUserLogin() {
		super.setClient(false);
	}
	
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

		// A key must be set before executeSQL runs; without one it fails with code 14.
		if (super.getKey() == null) {
			throw new TransactException(14, "cannot read null key");
		}

		CacheTable ct = cache.getCacheTable(User.class.getName());

		PreparedStatement ps = null;
		ResultSet r = null;
		try {
			User user = (User) super.getKey();
			String sql = "select user_id, user_nm from t_users where client_no=? and user_type=? and login_nm=? and login_pwd=?";
			ps = connection.prepareStatement(sql);
			// pos counts up from 1, so each column binder fills the placeholder in the same order
			// as the question marks in sql.
			int pos = 1;
			ct.getCacheTableColumn("client_no").setStatement(ps, pos++, user);
			ct.getCacheTableColumn("user_type").setStatement(ps, pos++, user);
			ct.getCacheTableColumn("login_nm").setStatement(ps, pos++, user);
			ct.getCacheTableColumn("login_pwd").setStatement(ps, pos++, user);
			r = ps.executeQuery();
			// Only the first matching row is read, and the returned User holds just user_id and
			// user_nm, not the other fields of the key.
			if (r.next()) {
				User row = new User();
				row.setUserId(new Integer(r.getInt(1)));
				row.setUserNm(r.getString(2));
				return row;
			} else {
				// Wrong credentials and unknown users both end here with code 11.
				throw new TransactException(11, "not found");
			}

		} catch (SQLException ex) {
			// SQL failures and reflection failures from the column binders are all wrapped with
			// the same message.
			throw new TransactException("read failed", ex);
		} catch (SecurityException ex) {
			throw new TransactException("read failed", ex);
		} catch (IllegalArgumentException ex) {
			throw new TransactException("read failed", ex);
		} catch (InvocationTargetException ex) {
			throw new TransactException("read failed", ex);
		} catch (IllegalAccessException ex) {
			throw new TransactException("read failed", ex);
		} catch (NoSuchMethodException ex) {
			throw new TransactException("read failed", ex);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (SQLException ex1) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ex1) {
				}
			}
		}

	}


}
