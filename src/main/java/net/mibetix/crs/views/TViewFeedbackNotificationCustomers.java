/*
 * Streams the customers of one client who have an email address and whose feedback mail flag is 1,
 * reading them directly from the database. executeSQL builds its own SELECT from the customer
 * cache table's column list, fills one Customer per row and hands each to the listener until the
 * listener asks to stop.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TViewFeedbackNotificationCustomers extends AsyncTransaction {

    private static final long serialVersionUID = 1L;
    private Integer           clientNo = null;

    public TViewFeedbackNotificationCustomers() {
        super.setClient(false);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

        // Without a clientNo the method returns silently and the listener receives nothing; it
        // does not throw.
        if (this.clientNo == null) {
            return;
        }

        CacheTable cacheTable = cache.getCacheTable(Customer.class.getName());

        // COALESCE treats a null customer_feedback_mail as 0, so only rows with the flag
        // explicitly set to 1 qualify. DISTINCT over the full column list removes identical rows.
        // The column list is requested with alias c to match the FROM clause.
        String sql = "SELECT distinct " + cacheTable.getColumnList("c") + " FROM t_customers c"
                + " WHERE c.client_no = ? AND c.customer_email IS NOT NULL and COALESCE(c.customer_feedback_mail,0)=1";

        System.out.println(sql);

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, this.clientNo);
            rs = ps.executeQuery();
            while (rs.next()) {
                Customer cus = new Customer();
                // Fills the new Customer from the result columns starting at column 1, which line
                // up with the column list used in the SELECT.
                cacheTable.getResult(cus, rs, 1);
                // A true answer from the listener stops reading further rows; the finally block
                // still closes the result set and the statement.
                if (l.processResult(cus)) {
                    break;
                }
            }
        } catch (SQLException e) {
            // Every failure, including an IOException from the listener and reflection errors from
            // getResult, is printed and rethrown wrapped in TransactException.
            e.printStackTrace();
            throw new TransactException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new TransactException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

}
