/*
 * Delivers the cached ItemEmployeeTypeGroup rows to the listener sorted by employee type group
 * name, each cloned and wrapped in a VRItemEmployeeTypeGroup. executeCache first collects all
 * accepted rows in a TreeMap keyed by that name. Only then does it start delivery, so the listener
 * sees nothing until the whole cache has been read.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;

public class TViewItemEmployeeTypeGroup extends AsyncTransaction {

    private static final long serialVersionUID = 1L;

    public TViewItemEmployeeTypeGroup() {
        setClient(true);
    }

    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
        TreeMap<String, VRItemEmployeeTypeGroup> results = new TreeMap<String, VRItemEmployeeTypeGroup>();
        LinkedHashMap<String, TRow> rows = cache.getRows(ItemEmployeeTypeGroup.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
            TRow row = rows.get(i.next());
            try {
                TRow vr = makeVR(cache, (TRow) row.clone());
                if (this.matchesFilter(vr)) {
                    VRItemEmployeeTypeGroup vrs = (VRItemEmployeeTypeGroup) vr;
                    // fuer die korrekte Ordnung
                    String key = vrs.getItemEmployeeTypeGroup().getEmployeeTypeGroupNm();
                    results.put(key, vrs);
                }

            } catch (CloneNotSupportedException e) {
                // A row that cannot be cloned is printed and left out of the results.
                e.printStackTrace();
            }
        }
        try {
            Iterator<String> i3 = results.keySet().iterator();
            while (i3.hasNext()) {
                VRItemEmployeeTypeGroup vr = results.get(i3.next());
                // A true answer stops delivery of the remaining names.
                if (l.processResult(vr)) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new TransactException(e);
        }
    }

    public boolean matchesFilter(TRow vr) {
        return true;
    }

    public TRow makeVR(Cache cache, TRow row) {
        return new VRItemEmployeeTypeGroup((ItemEmployeeTypeGroup) row);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    }

}
