/*
 * Looks up one customer by email address, ignoring case, and returns it as a new Customer row.
 * executeSQL takes the Customer set as key and appends an email filter to the cached table's
 * populate SQL. It binds the key's client number when present, then the email, and fills the first
 * result row through the cache table. A missing key, no matching row, and any SQL or reflective
 * failure each end in a TransactException.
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
import net.mibetix.crs.beans.Customer;

public class TReadCustomerByEmail extends TRead {

	private static final long serialVersionUID = 1L;


	public TReadCustomerByEmail() {
		super();
		setClient(false);
	}


	@Override
	public Serializable executeSQL(Connection incon, Cache cache)
			   throws TransactException {
      
		if (getKey() == null) {
         throw new TransactException(14, "cannot read null key");
      }

		CacheTable ct = cache.getCacheTable(getKey().getClass().getName());
        PreparedStatement cs = null;
        ResultSet rs = null;
        try {
			// UPPER on both sides makes the match case-insensitive. Ordering by customer_id means
			// that when several customers share an email, the one with the lowest id is returned.
			cs = incon.prepareStatement(ct.getPopulateSQL() + " AND UPPER(customer_email)=UPPER(?) order by customer_id");
			
			int pos = 1;
        	Customer cl = (Customer) getKey();
        	// Parameters are numbered by pos, so the email lands at position 2 when a client
        	// number is bound and at position 1 when it is null.
        	if (cl.getClientNo() != null) {
        		cs.setInt(pos++, cl.getClientNo());
        	}
        	cs.setString(pos++, cl.getCustomerEmail());

         rs = cs.executeQuery();
            if (rs.next()) {
               TRow row = new Customer();
               ct.getResult(row, rs, 1);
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
         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException ign) {
            }
         }
         if (cs != null) {
            try {
               cs.close();
            } catch (SQLException ign) {
            }
         }
      }
	}
}
