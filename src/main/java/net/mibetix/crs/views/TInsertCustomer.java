/*
 * Inserts a Customer after stamping it with the current time and the client's next update counter,
 * then hands off to the inherited insert. The counter comes from a query for the highest
 * customer_update_cnt under the row's client number.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TInsertCustomer extends TInsert {

	private static final long serialVersionUID = 1L;

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		TRow row = this.getRow();
		Customer sc = (Customer) row;
		// Both stamps must be set before super.executeSQL writes the row.
		sc.setCustomerUpdateTs(new Date());
		try {
			// A query failure is wrapped, so the row is never inserted without a counter.
			sc.setCustomerUpdateCnt(getNextUpdateCnt(connection, "SELECT max (customer_update_cnt) FROM t_customers WHERE client_no = ? ", sc.getClientNo()));
		}
		catch (SQLException e) {
			throw new TransactException (e);
		}
		return super.executeSQL(connection, cache);
	}

	private Long getNextUpdateCnt(Connection connection, String sql, Integer clientNo) throws SQLException {
		PreparedStatement ps = null;
		ResultSet r = null;
		try {
			ps = connection.prepareStatement(sql);
			// setInt unboxes clientNo, so a null client number throws NullPointerException.
			ps.setInt(1, clientNo);
			r = ps.executeQuery();
			Long nextId = new Long(1);
			// MAX yields one row; with no rows for the client it is SQL NULL, getLong returns 0,
			// and the counter starts at 1. With a maximum of 41 the next value is 42.
			if (r.next()) nextId = new Long(r.getLong(1)+1);
			return (nextId);
		}
		finally {
			// Closed in finally so the statement is released even when the query throws.
			close(r);
			close(ps);
		}
	}

	protected void close(PreparedStatement ps) {
		if (ps!=null) {
			try {ps.close();} catch (SQLException e){}
		}
	}

	protected void close(ResultSet r) {
		if (r!=null) {
			try {r.close();} catch (SQLException e){}
		}
	}

}
