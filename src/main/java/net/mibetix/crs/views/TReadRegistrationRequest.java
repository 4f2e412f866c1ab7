/*
 * Reads one registration request from the database by client number and confirmation code. Both
 * values come from the RegistrationRequest set as this transaction's key. The cache table is
 * chosen by the key's runtime class, and its populate SQL is extended with a confirm_code
 * condition. The first matching row is filled into a new RegistrationRequest and returned, and no
 * match gives code 11.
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
import net.mibetix.crs.beans.RegistrationRequest;

public class TReadRegistrationRequest extends TRead {

    private static final long serialVersionUID = 1L;

    public TReadRegistrationRequest() {
        setClient(false);
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        // A null key fails with code 14 before the cache lookup.
        if (this.getKey() == null) {
            throw new TransactException(14, "cannot read null key");
        }

        CacheTable ct = cache.getCacheTable(((Object) this.getKey()).getClass().getName());

        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            // Appending " AND confirm_code=?" needs the populate SQL to end in a WHERE condition.
            ps = connection.prepareStatement(ct.getPopulateSQL() + " AND confirm_code=?");
            int pos = 1;

            // The key must be a RegistrationRequest; it is cast without a check.
            RegistrationRequest cl = (RegistrationRequest) this.getKey();

            // When the client number is null it is not bound, and the confirm code then takes
            // position 1 instead of 2.
            if (cl.getClientNo() != null)
                ps.setInt(pos++, cl.getClientNo().intValue());

            ps.setString(pos++, cl.getConfirmCode());

            r = ps.executeQuery();

            // Only the first matching row is read. Its columns are filled into the new bean
            // starting at column 1.
            if (r.next()) {
                TRow row = new RegistrationRequest();
                ct.getResult(row, r, 1);
                return row;
            } else {
                throw new TransactException(11, "not found");
            }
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
            if (r != null)
                try {
                    r.close();
                } catch (SQLException e) {
                    /* ignore */
                }
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    /* ignore */
                }
        }
    }

}
