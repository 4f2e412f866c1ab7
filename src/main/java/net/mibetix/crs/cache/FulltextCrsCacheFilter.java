/*
 * Builds a new CrsCache holding clones of the customer-related rows of a source cache: customers,
 * marketing requests, both customer policy kinds and statistic group tags per customer. Each class
 * is copied whole by a shared helper, and every other class stays empty in the result.
 */
package net.mibetix.crs.cache;

import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICacheFilter;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.MarketingRequest;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class FulltextCrsCacheFilter implements ICacheFilter {

    /**
     * Puts a clone of each source row into the sink's map for that class, keeping the keys; a
     * clone failure aborts the copy with TransactException code 2.
     */
    private void copy(Cache source, Cache sink, String beanClassNm) throws TransactException {
        LinkedHashMap<String, TRow> sourceRows = source.getRows(beanClassNm);
        LinkedHashMap<String, TRow> sinkRows = sink.getRows(beanClassNm);
        for (String key : sourceRows.keySet()) {
            TRow row = sourceRows.get(key);
            try {
                sinkRows.put(key, (TRow) row.clone());
            }
            catch (CloneNotSupportedException e) {
                throw new TransactException(2, e);
            }
        }
        System.err.println("SINK " + beanClassNm + " " + sinkRows.size());
    }

    public Cache copy(Cache source) throws TransactException {
        Cache sink = new CrsCache();
        // Each call touches a different class map, so the order of these calls only changes the
        // order of the log lines.
        copy(source, sink, Customer.class.getName());
        copy(source, sink, MarketingRequest.class.getName());
        copy(source, sink, CustomerPolicyMarketing.class.getName());
        copy(source, sink, CustomerPolicyDataProtection.class.getName());
        copy(source, sink, StatisticGroupTagCustomer.class.getName());
        
        return sink;
        
    }

}
