/*
 * Checks a reports login. It looks in t_users for a user of type 1 whose client number, login name
 * and MD5 password hash all equal those on the User key. On a match it returns a new User holding
 * only the user's id and name. A missing key raises code 14, no matching row raises code 11, and
 * SQL errors are wrapped.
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
import net.mibetix.crs.beans.User;

/**
 * Holt den User, wenn Login-Name und md5-Hash des Passworts uebereinstimmen
 */
public class TReportsLogin extends TRead {

    private static final long serialVersionUID = 1L;

    public TReportsLogin() {
        super.setClient(false);
    }

    @Override
    public Serializable executeSQL(Connection cnn, Cache cache) throws TransactException {
        if (this.getKey() == null) {
            throw new TransactException(14, "cannot read null key");
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            User key = (User) this.getKey();
            ps = cnn.prepareStatement("select user_id, user_nm from t_users where client_no=? and user_type=? and login_nm=? and login_pwd_md5=?");
            ps.setInt(1, key.getClientNo());
            // Only users whose user_type is 1 can log in here. The hash is compared exactly as
            // given, so the caller must supply it already computed.
            ps.setInt(2, 1);
            ps.setString(3, key.getLoginNm());
            ps.setString(4, key.getLoginPwdMd5());

            rs = ps.executeQuery();
            // Only the first matching row is used; any further rows are ignored.
            if (false == rs.next()) throw new TransactException(11, "not found");
            User user = new User();
            user.setUserId(new Integer(rs.getInt(1)));
            user.setUserNm(rs.getString(2));

            return user;
        } catch (SQLException ex) {
            throw new TransactException("read failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("read failed", ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException("read failed", ex);
        } finally {
            if (rs != null) try {
                rs.close();
            } catch (SQLException ex) {
            }
            if (ps != null) try {
                ps.close();
            } catch (SQLException ex) {
            }
        }
    }
}
