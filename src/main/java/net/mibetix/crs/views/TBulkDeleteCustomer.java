/*
 * Deletes a customer together with the customer's letters. First, the rows in t_customer_letters
 * for the key's client number and customer id are removed with direct SQL. Then a TDelete for the
 * key is queued and control passes to TBulk's own executeSQL. An SQL failure throws before the
 * customer delete is queued, the statement is closed in every case, and key must be set
 * beforehand.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TBulkDeleteCustomer extends TBulk {
    
    private static final long serialVersionUID = 1L;
    private Customer key;

    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

        PreparedStatement ps = null;
        try {
            String sql = "delete from t_customer_letters where client_no=? and customer_id=?";
            System.err.println(sql);
            ps = connection.prepareStatement(sql);
            int pos = 1;
            ps.setInt(pos++, this.key.getClientNo());
            ps.setInt(pos++, this.key.getCustomerId());
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new TransactException("merge failed", ex);
        } finally {
            if (ps != null) {
                try { ps.close(); } catch (SQLException ex) {}
            }
        }
        TDelete del = new TDelete();
        del.setKey(this.key);
        addTransaction(del);
        return super.executeSQL(connection, cache);
    }

    
    public Customer getKey() {
        return key;
    }

    
    public void setKey(Customer key) {
        this.key = key;
    }

    
    
}
