/*
 * Reads a single customer by its customer_id, using a Customer as key. executeSQL extends the
 * cached table's populate SQL with an id filter and binds the key's client number if set, then its
 * id. It copies the first result row into a fresh Customer. No row gives TransactException code 11
 * and a null key gives code 14. toString labels the read with the key's customer number.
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

public class TReadCustomerById extends TRead {


	private static final long serialVersionUID = 1L;


	public TReadCustomerById() {
		super();
      setClient(true);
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
			// No ORDER BY is added, so if the filter matched more than one row, only the first row
			// returned by the database is used.
			cs = incon.prepareStatement(ct.getPopulateSQL() + " AND customer_id=?");
			
	    	int pos = 1;
        	Customer cl = (Customer) getKey();
        	if (cl.getClientNo() != null) {
        		cs.setInt(pos++, cl.getClientNo());
        	}
        	cs.setInt(pos++, cl.getCustomerId());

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

	@Override
	public String toString() {
		Customer cl= (Customer) getKey();
		return "Read Customer " + cl.getCustomerNo();
	}	
	
}
