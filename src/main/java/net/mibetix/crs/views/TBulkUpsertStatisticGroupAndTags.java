/*
 * Saves a statistic group together with its complete tag list in one bulk transaction, and records
 * every insert, update and delete it runs as a child transaction through addTransaction.
 * executeSQL picks the path. A group without a number is numbered and inserted with all its tags
 * through insertGroupAndTag, and so is a numbered group that the cache does not hold. A cached
 * group is updated instead, and its tags are reconciled against the cached tags of that group. The
 * two lookup helpers read only from the cache, while both getNextNo overloads ask the database for
 * new numbers. Both stg and stgtList must be set before executeSQL runs.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.StatisticGroup;
import net.mibetix.crs.beans.StatisticGroupTag;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class TBulkUpsertStatisticGroupAndTags extends TBulk {

    private static final long serialVersionUID = 1L;

    /**
     * The group to save. Whether its statistic group number is null decides the path, and its
     * client and group numbers scope every new tag number.
     */
    private StatisticGroup stg;
    /**
     * The complete desired tag set for the group. On the reconcile path, any cached tag of the
     * group whose number is missing here is deleted.
     */
    private List<StatisticGroupTag> stgtList;

    private String message;

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        this.message = null;
        // A numbered group can still be new to the cache, so the lookup by key below decides
        // between an insert and an update.
        if (this.stg.getStatisticGroupNo() != null) {
            StatisticGroup stgExisting = null;
            stgExisting = (StatisticGroup) cache.getRow(StatisticGroup.class.getName(), stg.getKey());
            if (stgExisting == null) {
                insertGroupAndTag(connection, cache, stg, stgtList);
                return this.message;
            } else {
                TUpdate tu = new TUpdate();
                tu.setOldRow(stgExisting);
                tu.setRow(stg);
                tu.executeSQL(connection, cache);
                addTransaction(tu);
            }

            /*
             * group exists, check if existing tags are
             * kept or deleted, also update all tags
             */
            HashMap<Integer, StatisticGroupTag> existingsStatisticGroupTags = this.getStatisticGroupTags(cache, stg.getStatisticGroupNo());
            // Incoming tags that already carry a number, keyed by that number. If two incoming
            // tags share a number, only the later one is kept.
            HashMap<Integer, StatisticGroupTag> newStatisticGroupTags = new HashMap<Integer, StatisticGroupTag>();
            // Incoming tags without a number. They are always inserted with a freshly computed
            // number.
            List<StatisticGroupTag> newTags = new ArrayList<StatisticGroupTag>();

            for (StatisticGroupTag tag : stgtList) {
                if (tag.getStatisticGroupTagNo() != null) {
                    newStatisticGroupTags.put(tag.getStatisticGroupTagNo(), tag);
                } else {
                    newTags.add(tag);
                }
            }

            /*
             * Delete
             */
            HashSet<Integer> tagIdsToDelete = new HashSet<Integer>();
            // Set difference: a cached tag number with no incoming counterpart marks that tag for
            // deletion.
            for (Integer tagNo : existingsStatisticGroupTags.keySet()) {
                if (!newStatisticGroupTags.containsKey(tagNo)) {
                    tagIdsToDelete.add(tagNo);
                }
            }

            // Customer links that belong to the deleted tags are removed before the tags
            // themselves, so no link row is left referring to a tag that is already gone.
            List<StatisticGroupTagCustomer> stgtc = getStatisticGroupTagCustomers(cache, stg.getStatisticGroupNo());
            for (StatisticGroupTagCustomer c : stgtc) {
                if (tagIdsToDelete.contains(c.getStatisticGroupTagNo())) {
                    TDelete td = new TDelete();
                    td.setKey(c);
                    td.executeSQL(connection, cache);
                    addTransaction(td);
                }
            }

            for (Integer tagNo : tagIdsToDelete) {
                TDelete td = new TDelete();
                td.setKey(existingsStatisticGroupTags.get(tagNo));
                td.executeSQL(connection, cache);
                addTransaction(td);
            }

            /*
             * insert or update
             */
            for (Integer tagNo : newStatisticGroupTags.keySet()) {
                // A numbered tag that is not in the cache is treated as new, and the number it
                // came with is replaced by the next free one.
                if (existingsStatisticGroupTags.containsKey(tagNo)) {
                    TUpdate tu = new TUpdate();
                    tu.setOldRow(existingsStatisticGroupTags.get(tagNo));
                    tu.setRow(newStatisticGroupTags.get(tagNo));
                    tu.executeSQL(connection, cache);
                    addTransaction(tu);
                } else {
                    TInsert tiTag = new TInsert();
                    StatisticGroupTag tag = newStatisticGroupTags.get(tagNo);
                    tag.setStatisticGroupTagNo(this.getNextNo(connection, "Select max(statistic_group_tag_no) FROM t_statistic_group_tags WHERE client_no = ? " + " and statistic_group_no = ? ", stg.getClientNo(), stg.getStatisticGroupNo()));
                    tiTag.setRow(tag);
                    tiTag.setNotify(true);
                    tiTag.executeSQL(connection, cache);
                    addTransaction(tiTag);
                }
            }

            /*
             * new tags
             */
            for (StatisticGroupTag tag : newTags) {
                TInsert tiTag = new TInsert();
                // Each insert runs before the next number is read on the same connection, so
                // consecutive new tags get consecutive numbers; for example, with a current
                // maximum of 3, two new tags become 4 and 5.
                tag.setStatisticGroupTagNo(this.getNextNo(connection, "Select max(statistic_group_tag_no) FROM t_statistic_group_tags WHERE client_no = ? " + " and statistic_group_no = ? ", stg.getClientNo(), stg.getStatisticGroupNo()));
                tiTag.setRow(tag);
                tiTag.setNotify(true);
                tiTag.executeSQL(connection, cache);
                addTransaction(tiTag);
            }

        } else {
            // get next id
            this.stg.setStatisticGroupNo(this.getNextNo(connection, "Select max(statistic_group_no) FROM t_statistic_groups WHERE client_no = ? ", this.stg.getClientNo()));

            insertGroupAndTag(connection, cache, this.stg, this.stgtList);
        }

        return this.message;
    }

    /**
     * Scans all cached customer links and keeps those whose statistic group number equals stGrNo,
     * comparing int values rather than Integer references. A null stGrNo yields an empty list.
     */
    private List<StatisticGroupTagCustomer> getStatisticGroupTagCustomers(Cache cache, Integer stGrNo) throws TransactException {
        LinkedHashMap<String, TRow> statisticGroupTags = cache.getRows(StatisticGroupTagCustomer.class.getName());
        List<StatisticGroupTagCustomer> stGrTags = new ArrayList<StatisticGroupTagCustomer>();
        if (stGrNo != null) {
            for (String key : statisticGroupTags.keySet()) {
                TRow trow = statisticGroupTags.get(key);
                if (trow instanceof StatisticGroupTagCustomer) {
                    StatisticGroupTagCustomer entry = (StatisticGroupTagCustomer) trow;
                    if (entry.getStatisticGroupNo().intValue() == stGrNo.intValue()) {
                        stGrTags.add(entry);
                    }
                }
            }
            return (stGrTags);
        } else {
            return stGrTags;
        }
    }

    /**
     * Builds a map from tag number to cached tag for each cached tag of group stGrNo, again
     * comparing int values. A null stGrNo yields an empty map, which means every incoming numbered
     * tag counts as new.
     */
    private HashMap<Integer, StatisticGroupTag> getStatisticGroupTags(Cache cache, Integer stGrNo) throws TransactException {
        LinkedHashMap<String, TRow> statisticGroupTags = cache.getRows(StatisticGroupTag.class.getName());
        HashMap<Integer, StatisticGroupTag> stGrTags = new HashMap<Integer, StatisticGroupTag>();
        if (stGrNo != null) {
            for (String key : statisticGroupTags.keySet()) {
                TRow trow = statisticGroupTags.get(key);
                if (trow instanceof StatisticGroupTag) {
                    StatisticGroupTag entry = (StatisticGroupTag) trow;
                    if (entry.getStatisticGroupNo().intValue() == stGrNo.intValue()) {
                        stGrTags.put(entry.getStatisticGroupTagNo(), entry);
                    }
                }
            }
            return (stGrTags);
        } else {
            return stGrTags;
        }
    }

    /**
     * Inserts the group row first and then each tag. Every tag is stamped with the group's number
     * and the next free tag number, so the group exists before its tags and each number query sees
     * the previous tag's insert.
     */
    private void insertGroupAndTag(Connection connection, Cache cache, StatisticGroup stg, List<StatisticGroupTag> stgtList) throws TransactException {
        TInsert ti = new TInsert();
        ti.setRow(stg);
        ti.setNotify(true);
        ti.executeSQL(connection, cache);
        this.addTransaction(ti);

        for (StatisticGroupTag stgt : stgtList) {
            TInsert tiTag = new TInsert();
            stgt.setStatisticGroupNo(stg.getStatisticGroupNo());

            stgt.setStatisticGroupTagNo(this.getNextNo(connection, "Select max(statistic_group_tag_no) FROM t_statistic_group_tags WHERE client_no = ? " + " and statistic_group_no = ? ", stg.getClientNo(), stg.getStatisticGroupNo()));

            tiTag.setRow(stgt);
            tiTag.setNotify(true);
            tiTag.executeSQL(connection, cache);
            this.addTransaction(tiTag);
        }
    }

    /**
     * Returns the maximum from the given client-scoped query plus one, so a maximum of 7 gives 8.
     * When the client has no rows, MAX yields SQL NULL, getInt reads it as 0 and the result is 1.
     * A SQLException is printed and also leads to 1.
     */
    private Integer getNextNo(Connection connection, String sql, Integer clientNo) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, clientNo);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1) + 1;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                ps.close();
            } catch (Exception ex) {
            }
        }
        return 1;
    }

    /**
     * Works like the client-only overload but binds groupNo as the second parameter, so tag
     * numbers start again at 1 within each group of a client.
     */
    private Integer getNextNo(Connection connection, String sql, Integer clientNo, Integer groupNo) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, clientNo);
            ps.setInt(2, groupNo);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1) + 1;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                ps.close();
            } catch (Exception ex) {
            }
        }
        return 1;
    }

    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
        Serializable ret = super.executeCache(cache);
        // Falls back to the message field when the inherited cache step returns nothing.
        return ret == null ? this.message : ret;

    }

    public StatisticGroup getStg() {
        return stg;
    }

    public void setStg(StatisticGroup stg) {
        this.stg = stg;
    }

    public List<StatisticGroupTag> getStgtList() {
        return stgtList;
    }

    public void setStgtList(List<StatisticGroupTag> stgtList) {
        this.stgtList = stgtList;
    }

}
