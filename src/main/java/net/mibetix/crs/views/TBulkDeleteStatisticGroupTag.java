/*
 * Deletes one statistic group tag and the customer assignments that use it. executeSQL finds the
 * cached tag by the key of the tag given to setStatisticGroupTag. It collects all cached customer
 * assignments of the tag's group and keeps those whose tag number matches the cached tag. It
 * deletes them before the tag itself, running each delete at once and adding it to the bulk's
 * transaction list.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.StatisticGroupTag;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class TBulkDeleteStatisticGroupTag extends TBulk {

    private static final long serialVersionUID = 1L;

    private StatisticGroupTag statisticGroupTag;

    private String message;

    public Serializable executeSQL( Connection connection, Cache cache ) throws TransactException {

        this.message = null;
        StatisticGroupTag stgExisting = null;

        // If the tag is not in the cache, nothing is deleted.
        stgExisting = (StatisticGroupTag) cache.getRow(StatisticGroupTag.class.getName(), this.statisticGroupTag.getKey());

        if (stgExisting != null) {
            // delete customer assignments of this statistic group tag
            List<StatisticGroupTagCustomer> stgtc = getStatisticGroupTagCustomers(cache, this.statisticGroupTag.getStatisticGroupNo());
            for(StatisticGroupTagCustomer c : stgtc ){
                // Example: for group 7, tag 2, assignments for group 7 tag 2, group 7 tag 5 and
                // group 3 tag 2 produce a delete for the first one only.
                if(stgExisting.getStatisticGroupTagNo().intValue() == c.getStatisticGroupTagNo().intValue()){
                TDelete td = new TDelete();
                td.setKey(c);
                td.executeSQL(connection, cache);
                this.addTransaction(td);
                }
            }
            
            // The tag is deleted only after its assignments.
            TDelete td = new TDelete();
            td.setKey(stgExisting);
            td.executeSQL(connection, cache);
            this.addTransaction(td);
                        
        }

        return this.message;
    }
    
    
    /**
     * Returns cached assignments with group number stGrNo in map order, or an empty list when
     * stGrNo is null.
     */
    private List<StatisticGroupTagCustomer> getStatisticGroupTagCustomers(Cache cache, Integer stGrNo) throws TransactException{
        
        LinkedHashMap<String, TRow> statisticGroupTags = cache.getRows(StatisticGroupTagCustomer.class.getName());
        List<StatisticGroupTagCustomer> stGrTags = new ArrayList<StatisticGroupTagCustomer>();
        Iterator<String> i;
        String key;
        TRow trow;
        if(stGrNo != null ){
            i = statisticGroupTags.keySet().iterator();
            while (i.hasNext()) {
                key = i.next();
                trow = statisticGroupTags.get(key);
                if( trow instanceof StatisticGroupTagCustomer ){
                    StatisticGroupTagCustomer entry = (StatisticGroupTagCustomer)trow;
                    if(entry.getStatisticGroupNo().intValue() == stGrNo.intValue()){
                        stGrTags.add(entry);
                    }
                }
            }
            return stGrTags;
        }else{
            return stGrTags;
        }
    }
    

    /**
     * Falls back to message, which executeSQL resets to null, when TBulk's executeCache returns
     * null.
     */
    public Serializable executeCache( Cache cache ) throws TransactException {
        Serializable ret = super.executeCache(cache);
        return ret == null ? message : ret;
    }

    
    public StatisticGroupTag getStatisticGroupTag() {
        return statisticGroupTag;
    }

    
    public void setStatisticGroupTag( StatisticGroupTag stg ) {
        this.statisticGroupTag = stg;
    }
}
