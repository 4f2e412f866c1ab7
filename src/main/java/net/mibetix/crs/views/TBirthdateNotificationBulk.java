/*
 * Records delivery of a birthday email for one customer. On execution it reads any existing
 * BirthdateNotification row for the client and customer, then queues either an update of its
 * delivered timestamp or an insert of a new row. It finally lets the TBulk base execute what was
 * queued. clientNo, customerId and deliveredTs must be set before executeSQL is called.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.BirthdateNotification;

/**
 * confirm deliverance of birthday email
 */
public class TBirthdateNotificationBulk extends TBulk {

	private static final long serialVersionUID = 1L;

	private Integer clientNo = null;
	private Integer customerId = null;
	private Date deliveredTs = null;

	
	public TBirthdateNotificationBulk() {
		super.setClient(false);
	}

	@Override
	public Serializable executeSQL(final Connection connection, final Cache cache) throws TransactException {
		final CacheTable ct = cache.getCacheTable(BirthdateNotification.class.getName());
		
		PreparedStatement ps = null;
		ResultSet r = null;
		
		try {
			// The first placeholder is bound to clientNo, so the populate SQL must take the client
			// number as its only parameter and end in a WHERE clause that AND can extend.
			final String sql = ct.getPopulateSQL() + " AND customer_id=?";
			System.out.println(sql);
			ps = connection.prepareStatement(sql);
			int pos = 1;
			// A null clientNo or customerId fails here with a NullPointerException, which none of
			// the catch blocks below handle.
			ps.setInt(pos++, this.clientNo.intValue()); 
			ps.setInt(pos++, this.customerId.intValue());
			
			
			r = ps.executeQuery();
			// Only the first matching row is updated, and any further rows are ignored.
			if (r.next()) {
				final BirthdateNotification birthdateNotification = new BirthdateNotification();
				ct.getResult(birthdateNotification, r, 1);
				
				// create update transaction for delivered timestamp, only for the first entry
				final TUpdate transaction = new TUpdate();
				// The old row is cloned before the timestamp changes, so the update carries both
				// the before and the after state.
				transaction.setOldRow((BirthdateNotification)birthdateNotification.clone());
				birthdateNotification.setDeliveredTs(this.deliveredTs);
				transaction.setRow(birthdateNotification);
				
				super.addTransaction(transaction);
			} else {
				// if no result set, we must create an insert
				final BirthdateNotification birthdateNotification = new BirthdateNotification();
				// Only client, customer and timestamp are set, and all other columns of the new
				// row keep their defaults.
				birthdateNotification.setClientNo(this.clientNo);
				birthdateNotification.setCustomerId(this.customerId);
				birthdateNotification.setDeliveredTs(this.deliveredTs);

				final TInsert transaction = new TInsert();
				transaction.setRow(birthdateNotification);
				super.addTransaction(transaction);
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
		} catch (CloneNotSupportedException ex) {
			// The reflection and clone exceptions come from reading the row through the cache
			// table and from cloning it. Each is wrapped so callers see only TransactException.
			throw new TransactException(ex, "read failed");
		} finally {
			if (r != null) try {
				r.close();
			} catch (SQLException ignore) {
				/* ignore */
			}
			if (ps != null) try {
				ps.close();
			} catch (SQLException ignore) {
				/* ignore */
			}
		}
		
		// The queued update or insert runs in the base class, and its result is returned.
		return super.executeSQL(connection, cache);
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	
	public Integer getClientNo() {
		return this.clientNo;
	}

	
	public void setCustomerId(final Integer customerId) {
		this.customerId = customerId;
	}
	
	public Integer getCustomerId() {
		return this.customerId;
	}
	
	public void setDeliveredTs(final Date deliveredTs) {
		this.deliveredTs = deliveredTs;
	}
	
	public Date getDeliveredTs() {
		return this.deliveredTs;
	}

}
