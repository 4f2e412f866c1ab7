/*
 * Picks the price list of a client that is in force now and returns it together with its item
 * prices. Price lists are read in ascending valid_from order. The scan keeps the last one that has
 * started and not yet ended, and stops at the first one that starts in the future. Item prices are
 * then read for the client and that list's valid_from. Both a missing list and a list without item
 * prices end in code 11, and executeCache returns null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.ItemPrice;
import net.mibetix.crs.beans.Pricelist;

public class TReadPricelist extends TRead {

    private static final long serialVersionUID = 1L;

    /**
     * Unboxed into both queries without a null check, so it must be set before executeSQL.
     */
    private Integer clientNo;

    public TReadPricelist() {
        setClient(false);
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        CacheTable sp = cache.getCacheTable(Pricelist.class.getName());
        CacheTable sip = cache.getCacheTable(ItemPrice.class.getName());

        sp.initializeStatements();
        sip.initializeStatements();

        PreparedStatement ps = null;
        ResultSet r = null;
        PreparedStatement ps2 = null;
        ResultSet r2 = null;
        try {
            // The ORDER BY is appended after the populate SQL, which binds only the client number
            // at position 1.
            String sql = sp.getPopulateSQL() + " order by valid_from";
            System.err.println(sql);
            ps = connection.prepareStatement(sql);

            int pos = 1;
            ps.setInt(pos++, clientNo);

            Pricelist valid = null;
            r = ps.executeQuery();
            Date now = new Date();
            while (r.next()) {
                Pricelist saloonPricelist = new Pricelist();

                sp.getResult(saloonPricelist, r, 1);

                // Rows come in ascending valid_from order, so once one starts after now, every
                // later row does too. The scan can stop there.
                if (saloonPricelist.getValidFrom().getTime() > now.getTime()) {
                    // it isnt valid yet :-(
                    break;
                }
                // Say list A ended last month, list B started last week with no end, and list C
                // starts next month. A is skipped, B is kept, and C ends the loop. When two open
                // lists have both started, the later one overwrites valid.
                if (saloonPricelist.getValidTo() != null && saloonPricelist.getValidTo().getTime() < now.getTime()) {
                    // no longer valid :-(
                } else
                    // still valid,
                    valid = saloonPricelist;
                // maybe there are others coming up later...
            }
            if (valid != null) {
                // Appending " and valid_from=?" needs the item-price populate SQL to end in a
                // WHERE condition.
                sql = sip.getPopulateSQL() + " and valid_from=?";
                System.err.println(sql);
                ps2 = connection.prepareStatement(sql);
                pos = 1;
                ps2.setInt(pos++, clientNo);
                // Item prices are matched on the exact valid_from instant of the chosen list.
                ps2.setTimestamp(pos++, new Timestamp(valid.getValidFrom().getTime()));

                VRPricelist vr = new VRPricelist();
                vr.setPricelist(valid);
                r2 = ps2.executeQuery();
                while (r2.next()) {
                    ItemPrice saloonItemPrice = new ItemPrice();
                    sip.getResult(saloonItemPrice, r2, 1);
                    vr.addItemPrice(saloonItemPrice);
                }
                // A list with no item prices falls through to the same not-found error as no list
                // at all.
                if (vr.getItemPrices().size() > 0)
                    return vr;
            }
            throw new TransactException(11, "not found");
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
            if (r != null)
                try {
                    r.close();
                } catch (SQLException e) {
                    /* ignore */
                }
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    /* ignore */
                }
            // r2 and ps2 stay null when no valid list was found. Each resource is checked and
            // closed on its own, so a failed close does not skip the rest.
            if (r2 != null)
                try {
                    r2.close();
                } catch (SQLException e) {
                    /* ignore */
                }
            if (ps2 != null)
                try {
                    ps2.close();
                } catch (SQLException e) {
                    /* ignore */
                }
        }
    }

    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

}
