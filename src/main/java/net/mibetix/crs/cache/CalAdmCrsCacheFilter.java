/*
 * Implements the cache filter by handing back a fresh, empty CrsCache; the source cache passed in
 * is not read.
 */
package net.mibetix.crs.cache;

import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICacheFilter;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

public class CalAdmCrsCacheFilter implements ICacheFilter {

    /**
     * Clones every row of one bean class from source into sink under the same key, replacing any
     * existing entry there; a clone failure becomes TransactException code 2.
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
        return new CrsCache();
        
    }

}
