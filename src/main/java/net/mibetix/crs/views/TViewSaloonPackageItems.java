/*
 * Lists the items of one saloon package from the client-side cache, in locale-aware alphabetical
 * order of each row's sort key. executeCache turns a clone of each cached SaloonItem into a
 * VRSaloonPackageItem with its Item attached. It keeps the rows that match the client, saloon and
 * package filters in a TreeMap, then reports them in key order until the listener returns true.
 * All three filter values must be set for any row to match, and executeSQL is empty.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.SaloonItem;

public class TViewSaloonPackageItems extends TView {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer saloonNo;
    private Integer packageNo;

    public TViewSaloonPackageItems() {
        super(SaloonItem.class.getName());
        this.setClient(true);
    }

    /**
     * Compares through a Collator for the default locale, so keys follow language rules rather
     * than raw char codes; for example "apple" sorts before "Banana", while a plain String
     * comparison puts "Banana" first. One Collator instance serves every use of this static
     * comparator.
     */
    public static final Comparator LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR = new Comparator() {

        private Collator collator = Collator.getInstance();

        public int compare(Object o1, Object o2) {
            return this.collator.compare(o1, o2);
        }
    };

    
    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
        try {
            // Items whose sort keys compare equal under the collator overwrite each other, so only
            // the last of them is reported.
            TreeMap<String, VRSaloonPackageItem> results = new TreeMap<String, VRSaloonPackageItem>(LEXCICAL_LOCALE_SENSISTIVE_COMPARATOR);
            LinkedHashMap<String, TRow> rows = cache.getRows(SaloonItem.class.getName());
            Iterator<String> rowKeys = rows.keySet().iterator();
            while (rowKeys.hasNext()) {

                TRow row = rows.get(rowKeys.next());

                try {
                    TRow vr = makeVR(cache, (TRow) row.clone());
                    if (matchesFilter(vr)) {
                        VRSaloonPackageItem vr2 = (VRSaloonPackageItem) vr;
                        results.put(vr2.getSortKey(), vr2);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            // Reporting starts only after the full scan, so the listener sees rows in sorted
            // order; true from processResult ends it early.
            Iterator<String> resultKeys = results.keySet().iterator();
            while (resultKeys.hasNext()) {
                VRSaloonPackageItem vr = results.get(resultKeys.next());
                if (l.processResult(vr))
                    return;
            }

        } catch (IOException ex) {
            // An IOException from the scan or the listener is rethrown as a TransactException with
            // the message io.
            throw new TransactException("io", ex);
        }
    }

    /**
     * Rejects every row while any of saloonNo, clientNo or packageNo is null; otherwise the saloon
     * item must match all three under Utils.equals.
     */
    public boolean matchesFilter(TRow vr) {

        if (this.saloonNo == null)
            return false;
        if (this.clientNo == null)
            return false;
        if (this.packageNo == null)
            return false;

        VRSaloonPackageItem saloonItem = (VRSaloonPackageItem) vr;

        if (!Utils.equals(saloonItem.getSaloonItem().getSaloonNo(), this.saloonNo))
            return false;
        if (!Utils.equals(saloonItem.getSaloonItem().getPackageNo(), this.packageNo))
            return false;
        if (!Utils.equals(saloonItem.getSaloonItem().getClientNo(), this.clientNo))
            return false;
        return true;
    }

    /**
     * Builds a key-only Item from the saloon item's client and item numbers to fetch the cached
     * Item. A TransactException or a clone failure is printed, and the row is returned without an
     * item.
     */
    public TRow makeVR(Cache cache, TRow row) {

        VRSaloonPackageItem vr = new VRSaloonPackageItem((SaloonItem) row);

        Item item = new Item();
        item.setClientNo(vr.getSaloonItem().getClientNo());
        item.setItemNo(vr.getSaloonItem().getItemNo());
        try {
            vr.setItem((Item) cache.getRow(Item.class.getName(), item.getKey()).clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (TransactException e) {
            e.printStackTrace();
        }

        return vr;
    }

    /**
     * Empty: package items are read only from the cache.
     */
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    public Integer getPackageNo() {
        return this.packageNo;
    }

    /**
     * packageNo selects the package whose items are listed, and it must be non-null for any row to
     * match.
     */
    public void setPackageNo(Integer packageNo) {
        this.packageNo = packageNo;
    }

}
