/*
 * Streams every customer of one client who has an email address and a birthday mail flag of 1 to
 * an asynchronous listener, one Customer per row. The column list in the query and the mapping of
 * result columns onto Customer both come from the Customer cache table. A listener returning true
 * ends the stream. executeCache is empty.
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

public class TViewBirthdateNotificationCustomers extends AsyncTransaction {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Must be set; a null makes executeSQL return without any results.
	 */
	private Integer clientNo = null;

	public TViewBirthdateNotificationCustomers() {
		super.setClient(false);
	}


	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		if(this.clientNo==null) {
			return;
		}

		CacheTable cacheTable = cache.getCacheTable(Customer.class.getName());

		// COALESCE counts a NULL birthday mail flag as 0, so those customers are left out;
		// distinct drops duplicate rows.
		String sql = "SELECT distinct " + cacheTable.getColumnList("c") + " FROM t_customers c WHERE c.client_no = ? AND c.customer_email IS NOT NULL and COALESCE(c.customer_birthdate_mail,0)=1";
		System.out.println(sql);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setInt(1, this.clientNo);
			rs = ps.executeQuery();
			while (rs.next()) {
				Customer cus = new Customer();
				// Fills cus from the current row starting at column 1, where the generated column
				// list begins.
				cacheTable.getResult(cus, rs, 1);
				// A true return stops reading further customers.
				if (l.processResult(cus)){
					break;
				} 
			}
			
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (SecurityException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			throw new TransactException(e1);
		} finally {
			// The result set is closed before its statement, and close errors are ignored.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e1) {}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e1) {}
			}
		}
	}

	/* (non-Javadoc)
	 * @see net.taldatec.transaction.AsyncTransaction#executeCache(net.taldatec.transaction.Cache, net.taldatec.transaction.IAsyncResultListener)
	 */
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}
}
