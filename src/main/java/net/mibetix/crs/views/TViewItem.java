/*
 * Delivers every cached Item to the listener, each wrapped in a VRItem, in the cache map's
 * iteration order; executeSQL does nothing here. executeCache clones each cached row before makeVR
 * wraps it. matchesFilter, which accepts everything in this class, decides which rows are
 * delivered.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Item;

public class TViewItem extends TView {

    private static final long serialVersionUID = 1L;

    private Integer           clientNo;

    public TViewItem() {
        super(VRItem.class.getName());
        setClient(true);
    }

    public boolean matchesFilter(TRow vr) {
        return true;
    }

    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
        LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
            TRow row = rows.get(i.next());
            try {
                TRow vr = makeVR(cache, (TRow) row.clone());
                if (this.matchesFilter(vr)) {
                    // Returns as soon as the listener answers true, so later items are not
                    // delivered.
                    if (l.processResult((VRItem) vr)) return;
                }
            } catch (IOException e) {
                // A listener IOException ends the delivery and is passed on to the caller.
                throw new TransactException(e);
            } catch (CloneNotSupportedException e) {
                // A row that cannot be cloned is printed and skipped, and delivery continues with
                // the next one.
                e.printStackTrace();
            }
        }
    }

    public TRow makeVR(Cache cache, TRow row) {
        return new VRItem((Item) row);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

}
