/*
 * Lists the holidays of one saloon from the client-side cache. executeCache iterates the cached
 * SaloonHolyday rows and passes a clone of each through makeVR and matchesFilter. Matches go to
 * the listener in cache order until it asks to stop. clientNo and saloonNo must both be set first;
 * if either is null, no row matches. executeSQL is empty, so there is no database path.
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
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.SaloonHolyday;

public class TViewSaloonHolydays extends TView {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer saloonNo;

    public TViewSaloonHolydays() {
        super(SaloonHolyday.class.getName());
        this.setClient(true);
    }
    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {


        try {
            LinkedHashMap<String, TRow> rows = cache.getRows(SaloonHolyday.class.getName());
            Iterator<String> rowKeys = rows.keySet().iterator();
            while (rowKeys.hasNext()) {

                TRow row = rows.get(rowKeys.next());

                try {
                    // makeVR here only casts, so the clone itself becomes the result row handed to
                    // the listener; a clone failure is printed and the row is skipped.
                    TRow vr = makeVR(cache, (TRow) row.clone());
                    if (matchesFilter(vr)) {
                        // true from processResult stops the iteration immediately.
                        if (l.processResult(vr))
                            return;
                    }

                } catch (CloneNotSupportedException e) {

                    e.printStackTrace();
                }
            }

        } catch (IOException ex) {
            // An IOException raised inside the scan is rethrown as a TransactException with the
            // message io.
            throw new TransactException("io", ex);
        }
    }

    /**
     * Rejects everything while either filter value is null; otherwise the row's saloon and client
     * numbers must equal the set values under Utils.equals.
     */
    public boolean matchesFilter(TRow vr) {

        if (this.saloonNo == null)
            return false;
        if (this.clientNo == null)
            return false;

        SaloonHolyday saloonHolyday = (SaloonHolyday) vr;

        if (!Utils.equals(saloonHolyday.getSaloonNo(), this.saloonNo))
            return false;

        if (!Utils.equals(saloonHolyday.getClientNo(), this.clientNo))
            return false;

        return true;
    }

    /**
     * No extra cache rows are joined in; the result is the holiday row itself.
     */
    public TRow makeVR(Cache cache, TRow row) {
        return (SaloonHolyday) row;
    }

    /**
     * Empty: holidays are read only from the cache.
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
