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
import net.mibetix.crs.beans.Employee;

/**
 * Delivers every cached employee as a VREmployee, ordered by employee number and then employee id.
 */
public class TViewEmployeeSorted extends AsyncTransaction {

    private static final long serialVersionUID = 1L;

    public TViewEmployeeSorted() {
        setClient(true);
    }

    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

        TreeMap<String, VREmployee> results = new TreeMap<String, VREmployee>();

        LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
        Iterator<String> rowKeys = rows.keySet().iterator();
        while (rowKeys.hasNext()) {
            TRow row = rows.get(rowKeys.next());

            try {
                // makeVR gets a clone, not the cached row. An overriding makeVR must still return
                // a VREmployee for the cast below.
                TRow vr = makeVR(cache, (TRow) row.clone());

                if (matchesFilter(vr)) {
                    VREmployee vrs = (VREmployee) vr;
                    // sort key: zero-padded employee number, then employee id
                    String key = String.format("%09d %09d", vrs.getEmployee().getEmployeeNo().intValue(), vrs.getEmployee().getEmployeeId().intValue());

                    // Number 42 with id 7 gives "000000042 000000007". The padding makes string order
                    // match numeric order up to nine digits. Both values must be non-null, and a
                    // repeated key replaces the earlier row.
                    results.put(key, vrs);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // pass the sorted results to the listener until it asks to stop
        try {
            Iterator<String> resultKeys = results.keySet().iterator();
            while (resultKeys.hasNext()) {
                VREmployee vr = results.get(resultKeys.next());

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
        return new VREmployee((Employee) row);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    }
}
