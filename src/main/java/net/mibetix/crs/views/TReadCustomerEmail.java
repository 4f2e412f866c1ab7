/*
 * Finds a customer whose email, last name and first name all match the key, each compared without
 * regard to case. executeSQL appends the three filters to the cached populate SQL. It binds the
 * key's client number when set, followed by email, last name and first name in that order, and
 * returns the first matching row as a new Customer. A null key, no match or a failed read raise
 * TransactException.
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

public class TReadCustomerEmail extends TRead {


	private static final long serialVersionUID = 1L;

	
	public TReadCustomerEmail() {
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
			// coalesce turns null into an empty string on both sides, so a key with no last name
			// matches rows whose last name is null or empty, and likewise for the first name. The
			// email has no coalesce, so a null email matches no row.
			cs = incon.prepareStatement(ct.getPopulateSQL() + " AND UPPER(customer_email)=UPPER(?) AND UPPER(coalesce(customer_last_nm,''))=UPPER(coalesce(?,'')) AND UPPER(coalesce(customer_first_nm,''))=UPPER(coalesce(?,''))");
			
			int pos = 1;
        	Customer cl = (Customer) getKey();
        	if (cl.getClientNo() != null) {
        		cs.setInt(pos++, cl.getClientNo());
        	}
        	// The bind order must follow the placeholders in the appended SQL: email, then last
        	// name, then first name.
        	cs.setString(pos++, cl.getCustomerEmail());
        	cs.setString(pos++, cl.getCustomerLastNm());
        	cs.setString(pos++, cl.getCustomerFirstNm());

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
