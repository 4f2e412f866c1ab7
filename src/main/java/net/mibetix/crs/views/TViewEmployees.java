/*
 * Streams the cached employee rows to a listener, optionally keeping only employees whose saloon
 * assignments count as current. executeCache builds a set of valid employee ids from the cached
 * employee and saloon-employee tables as of the present moment. It then clones each employee row,
 * passes it through makeVR and matchesFilter, and delivers it unless its id is missing from that
 * set. When displayOldContracts is true the set is null, and every row that passes the filter is
 * delivered.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.SaloonEmployee;

public class TViewEmployees extends TView {

    private static final long serialVersionUID = 1L;

    /**
     * When true, getValidEmployeeIds returns null and no contract check is applied.
     */
    private boolean displayOldContracts = false;

    public boolean isDisplayOldContracts() {
        return displayOldContracts;
    }

    public void setDisplayOldContracts(boolean displayOldContracts) {
        this.displayOldContracts = displayOldContracts;
    }

    public TViewEmployees() {
        super(Employee.class.getName());
        setClient(true);
    }

    /**
     * Returns null when old contracts are shown. Otherwise it returns the ids of employees with no
     * saloon assignment, plus those with at least one assignment that counts as current at date.
     */
    private HashSet<Integer> getValidEmployeeIds(Cache cache, Date date) throws TransactException {
        if (displayOldContracts)
            return null;

        HashSet<Integer> existEmployeeIds = new HashSet<Integer>();

        LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
        Iterator<String> rowKeys = rows.keySet().iterator();
        while (rowKeys.hasNext()) {
            TRow row = rows.get(rowKeys.next());
            Employee e = (Employee) row;
            existEmployeeIds.add(e.getEmployeeId());
        }

        HashSet<Integer> validEmployeeIds = new HashSet<Integer>();
        rows = cache.getRows(SaloonEmployee.class.getName());
        Iterator<String> saloonEmployeeKeys = rows.keySet().iterator();
        while (saloonEmployeeKeys.hasNext()) {
            TRow row = rows.get(saloonEmployeeKeys.next());
            SaloonEmployee se = (SaloonEmployee) row;

            // Any employee with an assignment loses its automatic validity here, so it stays valid
            // only if one of its assignments passes the checks below.
            existEmployeeIds.remove(se.getEmployeeId());

            // An assignment counts if it begins at or after date, has no end date, or ends at or
            // after date. For example, one that began last year and ended yesterday does not
            // count, while one with no end date does.
            if (se.getBeginDate().getTime() >= date.getTime()) {
                if (!validEmployeeIds.contains(se.getEmployeeId()))
                    validEmployeeIds.add(se.getEmployeeId());
            } else {
                if (se.getEndDate() == null) {
                    if (!validEmployeeIds.contains(se.getEmployeeId()))
                        validEmployeeIds.add(se.getEmployeeId());
                } else {
                    if (se.getEndDate().getTime() >= date.getTime()) {
                        if (!validEmployeeIds.contains(se.getEmployeeId()))
                            validEmployeeIds.add(se.getEmployeeId());
                    }
                }
            }
        }
        
        // employees without any saloon assignment are always valid
        validEmployeeIds.addAll(existEmployeeIds);

        return validEmployeeIds;
    }

    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
        // Computed once per call, using the current time.
        HashSet<Integer> validEmployeeIds = getValidEmployeeIds(cache, new Date());
        LinkedHashMap<String, TRow> rows = cache.getRows(getRowClassName());
        Iterator<String> rowKeys = rows.keySet().iterator();
        while (rowKeys.hasNext()) {
            TRow row = rows.get(rowKeys.next());
            try {
                // Rows are cloned before delivery; a row that cannot be cloned is printed and
                // skipped.
                TRow vr = makeVR(cache, (TRow) row.clone());
                if (!matchesFilter(vr))
                    continue;

                // A null set means no contract filtering.
                if (validEmployeeIds != null) {
                    Employee e = (Employee) vr;
                    if (!validEmployeeIds.contains(e.getEmployeeId()))
                        continue;

                    // A true return from the listener stops the scan.
                    if (l.processResult(vr))
                        break;
                } else {
                    if (l.processResult(vr))
                        break;
                }
            } catch (IOException e) {
                // A delivery failure ends the whole call as a TransactException.
                throw new TransactException(e);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

    }

    public TRow makeVR(Cache cache, TRow row) {
        return row;
    }

    public boolean matchesFilter(TRow vr) {
        return true;
    }

}
