/*
 * Lists the packages of one saloon from the client-side cache, sorted by package number.
 * executeCache wraps a clone of each cached SaloonPackage row in a VRSaloonPackage. Those that
 * pass matchesFilter are kept in a TreeMap keyed by package number, and only then reported in
 * ascending order. clientNo and saloonNo must both be set, otherwise nothing is reported.
 * executeSQL is empty.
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
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.SaloonPackage;

public class TViewSaloonPackage extends AsyncTransaction {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer saloonNo;

    public TViewSaloonPackage() {
        super();
        this.setClient(true);
    }

    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

        // Keyed by package number, so when two matching packages share a number only the later one
        // is kept; TreeMap with natural ordering throws on a null key.
        TreeMap<Integer, VRSaloonPackage> results = new TreeMap<Integer, VRSaloonPackage>();
        {
            LinkedHashMap<String, TRow> rows = cache.getRows(SaloonPackage.class.getName());
            Iterator<String> rowKeys = rows.keySet().iterator();
            while (rowKeys.hasNext()) {

                TRow row = rows.get(rowKeys.next());

                try {
                    // The wrapped row is a clone, not the cached instance; a clone failure is
                    // printed and that package is left out.
                    TRow vr = makeVR(cache, (TRow) row.clone());
                    if (matchesFilter(vr)) {
                        VRSaloonPackage vrs = (VRSaloonPackage) vr;
                        results.put(vrs.getSaloonPackage().getPackageNo(), vrs);
                    }

                } catch (CloneNotSupportedException e) {

                    e.printStackTrace();
                }
            }

        }

        // Results are reported only after the full scan; true from processResult stops early, and
        // an IOException is printed and passed to the caller.
        try {
            Iterator<Integer> resultKeys = results.keySet().iterator();
            while (resultKeys.hasNext()) {
                VRSaloonPackage vr = results.get(resultKeys.next());
                if (l.processResult(vr))
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransactException(e);
        }
    }

    /**
     * Rejects all rows while either filter value is null; otherwise the wrapped package's saloon
     * and client numbers must equal the filter values.
     */
    public boolean matchesFilter(TRow vr) {

        if (this.saloonNo == null)
            return false;
        if (this.clientNo == null)
            return false;

        VRSaloonPackage vrSaloonPackage = (VRSaloonPackage) vr;

        if (!Utils.equals(vrSaloonPackage.getSaloonPackage().getSaloonNo(), this.saloonNo))
            return false;

        if (!Utils.equals(vrSaloonPackage.getSaloonPackage().getClientNo(), this.clientNo))
            return false;

        return true;
    }

    /**
     * Only wraps the row; no other cache rows are looked up.
     */
    public TRow makeVR(Cache cache, TRow row) {
        return new VRSaloonPackage((SaloonPackage) row);
    }

    /**
     * Empty: packages are read only from the cache.
     */
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

    }

    /**
     * The setters fill the two filter values that matchesFilter requires to be non-null.
     */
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

}
