/*
 * Reads one customer by customer number, either from the database or from the in-memory cache.
 * executeSQL appends a customer_no filter to the cached populate SQL and maps the first result row
 * into a new Customer. executeCache scans the cached Customer rows for the same client and
 * customer number. Both reject a null key with code 14 and signal no match with code 11. toString
 * names the customer number being read.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;

public class TReadCustomerNo extends TRead {


	private static final long serialVersionUID = 1L;


	public TReadCustomerNo() {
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
			cs = incon.prepareStatement(ct.getPopulateSQL() + " AND customer_no=?");
			
			int pos = 1;
        	Customer cl = (Customer) getKey();
        	if (cl.getClientNo() != null) {
        		cs.setInt(pos++, cl.getClientNo());
        	}
        	// With a client number set, the client number fills position 1 and the customer number
        	// position 2; otherwise the customer number is the only value bound.
        	cs.setInt(pos++, cl.getCustomerNo());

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
	public Serializable executeCache(Cache cache) throws TransactException {

		if (getKey() == null) {
         throw new TransactException(14, "cannot read null key");
      }

      CacheTable table = cache.getCacheTable(getKey().getClass().getName());
      // When the customer table is not held in the cache, the method returns null rather than
      // searching or throwing.
      if (!table.isCached()) {
         return null;
      }

      Customer k = (Customer) getKey();

      // This is a linear scan over all cached rows. A row matches only when both client number and
      // customer number compare equal through Utils.equals, and the first match in the map's
      // insertion order wins.
      LinkedHashMap<String, TRow> rows = cache.getRows(getKey().getClass().getName());
      Iterator<String> i = rows.keySet().iterator();
      while (i.hasNext()) {
      	Customer c = (Customer) rows.get(i.next());
    		if (Utils.equals(c.getClientNo(), k.getClientNo()) && 
    		    Utils.equals(c.getCustomerNo(), k.getCustomerNo())) {
              try {
                // A clone is returned instead of the cached instance, and a clone failure becomes
                // code 17.
                return (TRow) c.clone();
              } catch (CloneNotSupportedException ex) {
                throw new TransactException(17, "not found");
              }
    		}
      }   
      // Reaching here means no cached row matched, which is reported with the same code 11 as a
      // database miss.
      throw new TransactException(11, "not found");
	}

	@Override
	public String toString() {
		Customer cl= (Customer) getKey();
		return "Read Customer " + cl.getCustomerNo();
	}	
	
}
