/*
 * Deletes one statistic group together with everything that refers to it, inside a single bulk
 * transaction. executeSQL looks the group up in the cache by the key of the group passed to
 * setStg. It then collects the group's customer assignments and its tags by scanning cached rows
 * for a matching group number. It deletes the assignments, then the tags, and finally the group,
 * each through its own TDelete, and adds every executed delete to this bulk's transaction list.
 * executeCache delegates to TBulk and falls back to the message field when that returns null.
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
import net.mibetix.crs.beans.StatisticGroup;
import net.mibetix.crs.beans.StatisticGroupTag;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class TBulkDeleteStatisticGroup extends TBulk {

    private static final long serialVersionUID = 1L;

    /**
     * Group to delete; it must be set before executeSQL, which reads both its key and its group
     * number.
     */
    private StatisticGroup stg;

    private String message;

    public Serializable executeSQL( Connection connection, Cache cache ) throws TransactException {

        this.message = null;
        StatisticGroup stgExisting = null;

        // Only a row already present in the cache is deleted; if the key is not cached, nothing is
        // deleted and the method simply returns.
        stgExisting = (StatisticGroup) cache.getRow(StatisticGroup.class.getName(), this.stg.getKey());

        if (stgExisting != null) {
            // delete customer assignments of this statistic group
            List<StatisticGroupTagCustomer> stgtc = getStatisticGroupTagCustomers(cache, this.stg.getStatisticGroupNo());
            // Assignments are removed first and tags next, so the group row goes last, once
            // nothing of its own still refers to it.
            for(StatisticGroupTagCustomer c : stgtc ){
                TDelete td = new TDelete();
                td.setKey(c);
                // Each delete runs immediately on the connection and is then recorded with
                // addTransaction, so the bulk's list matches what was executed.
                td.executeSQL(connection, cache);
                this.addTransaction(td);
            }
            //delete all statistic group tags for this stat group
            List<StatisticGroupTag> tagsList = getStatisticGroupTags(cache, this.stg.getStatisticGroupNo());
            for(StatisticGroupTag c : tagsList ){
                TDelete td = new TDelete();
                td.setKey(c);
                td.executeSQL(connection, cache);
                this.addTransaction(td);
            }

            TDelete td = new TDelete();
            // The cached instance, not the caller's object, serves as the key of the final delete.
            td.setKey(stgExisting);
            td.executeSQL(connection, cache);
            this.addTransaction(td);
                        
        }

        // message is set to null at the start of each call and is not assigned anywhere else in
        // this class.
        return this.message;
    }
    
    /**
     * Returns cached tags whose group number equals stGrNo, in the cache map's iteration order; a
     * null stGrNo yields an empty list. For example, with cached tags of groups 7, 3 and 7 and
     * stGrNo 7, the first and third are returned.
     */
    private List<StatisticGroupTag> getStatisticGroupTags(Cache cache, Integer stGrNo) throws TransactException{
        
        LinkedHashMap<String, TRow> statisticGroupTags = cache.getRows(StatisticGroupTag.class.getName());
        List<StatisticGroupTag> stGrTags = new ArrayList<StatisticGroupTag>();
        Iterator<String> i;
        String key;
        TRow trow;
        if(stGrNo != null ){
            i = statisticGroupTags.keySet().iterator();
            while (i.hasNext()) {
                key = i.next();
                trow = statisticGroupTags.get(key);
                if( trow instanceof StatisticGroupTag ){
                    StatisticGroupTag entry = (StatisticGroupTag)trow;
                    // Numbers are compared by intValue because == on two Integer objects would
                    // compare references.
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
     * Same scan as getStatisticGroupTags, but over the cached customer assignments.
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
     * A non-null result from TBulk's executeCache takes priority over message.
     */
    public Serializable executeCache( Cache cache ) throws TransactException {
        Serializable ret = super.executeCache(cache);
        return ret == null ? message : ret;
    }

    
    public StatisticGroup getStg() {
        return this.stg;
    }

    
    public void setStg( StatisticGroup stg ) {
        this.stg = stg;
    }
}
