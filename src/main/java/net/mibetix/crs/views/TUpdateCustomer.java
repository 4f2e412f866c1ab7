/*
 * Before a customer row is updated, stamps its update time and sets its update counter to one more
 * than the largest counter among the client's customers, then lets TUpdate write the row.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TUpdateCustomer extends TUpdate {

    private static final long serialVersionUID = 1L;

    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

	TRow row = getRow();
	// The row must be a Customer; any other row type fails this cast.
	Customer sc = (Customer) row;
	sc.setCustomerUpdateTs(new Date());

	try {
	    // The counter is per client, not per customer: if the client's highest value is 41, this
	    // customer gets 42.
	    sc.setCustomerUpdateCnt(getNextUpdateCnt(connection, "SELECT max (customer_update_cnt) FROM t_customers WHERE client_no = ? ", sc.getClientNo()));
	} catch (SQLException e) {
	    throw new TransactException(e);
	}

	return super.executeSQL(connection, cache);

    }

    private Long getNextUpdateCnt(Connection connection, String sql, Integer clientNo) throws SQLException {

	PreparedStatement ps = null;
	ResultSet r = null;

	Long nextId = null;

	try {
	    ps = connection.prepareStatement(sql);
	    ps.setInt(1, clientNo);

	    r = ps.executeQuery();
	    // A max over no rows returns NULL, which getLong reads as 0, giving 1. The preset 1 covers
	    // the case of no row at all.
	    nextId = new Long(1);
	    if (r.next()) {
		nextId = new Long(r.getLong(1) + 1);
	    }
	} finally {
	    close(r);
	    close(ps);
	}

	return nextId;
    }

    /**
     * Close failures are swallowed so that they don't hide the query's own result or exception.
     */
    protected void close(PreparedStatement ps) {
	if (ps != null) {
	    try {
		ps.close();
	    } catch (SQLException ex1) {
	    }
	}
    }

    protected void close(ResultSet r) {
	if (r != null) {
	    try {
		r.close();
	    } catch (SQLException ex2) {
	    }
	}
    }

}
