/*
 * Extends the inherited cache read of a saloon with the saloon rule that is in effect now. The
 * saloon from the parent read is cloned into a VRSaloon. Then the cached SaloonRule rows of that
 * saloon that have a start date are sorted by start date, and each one active at the current time
 * is set on the view in turn. Any exception is printed and swallowed, so the caller gets null or a
 * partly built view instead of an error.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonRule;

public class TReadSaloonEx extends TRead {

    private static final long serialVersionUID = 1L;

    public TReadSaloonEx() {
    }

    public Serializable executeCache(Cache cache) throws TransactException {
    	VRSaloon vrSaloon = null;
        try {
        	Date now = new Date();
            Saloon saloon = (Saloon) super.executeCache(cache);
            if (saloon != null) {
            	Saloon s = (Saloon) saloon.clone();
            	vrSaloon = new VRSaloon(s);
            	
                LinkedHashMap<String, TRow> rows = cache.getRows(SaloonRule.class.getName());
                TreeMap<Date, SaloonRule> sort = new TreeMap<Date, SaloonRule>();
                
                Iterator<String> i = rows.keySet().iterator();
                while (i.hasNext()) {
                    TRow row = rows.get(i.next());
                    SaloonRule sr = (SaloonRule) row; 
                	if(Utils.equals(sr.getSaloonNo(), saloon.getSaloonNo()) && sr.getFromDate() != null) {
                		// Keyed by start date, so of two rules of this saloon that start at the
                		// same instant, only the one put last is kept.
                		sort.put(sr.getFromDate(), sr);
                	}
                }
                
                // rules in ascending start order; the last currently active one wins
                Iterator<Date> i1 = sort.keySet().iterator();
                while (i1.hasNext()) {
                	SaloonRule sr = sort.get(i1.next()); 
                	// Active means it started at or before now and is either open-ended or ends
                	// after now. For example, a rule from last month with no end and one from last
                	// week that ends next week are both active, and the one from last week is set
                	// last.
                	if(sr.getFromDate().getTime() <= now.getTime() && (sr.getToDate() == null || sr.getToDate().getTime() > now.getTime())){
                		SaloonRule sar = sr;
                		try {
							// If cloning fails, the cached rule itself is set on the view.
							sar = (SaloonRule) sr.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
                		vrSaloon.setSaloonRule(sar);
                	}
                }
             }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // null when the parent read finds no saloon.
        return vrSaloon;

    }

}
