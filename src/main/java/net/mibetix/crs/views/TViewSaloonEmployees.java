/*
 * Answers a saloon-employee query from the client-side cache only. executeCache walks the cached
 * SaloonEmployee rows and turns a clone of each into a view row with its Saloon attached through
 * makeVR. Rows that pass matchesFilter go to the listener in cache order. All three filter fields
 * must be set before execution, otherwise nothing matches and the listener receives no rows.
 * executeSQL is empty, so results come only from the cache.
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
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;

public class TViewSaloonEmployees extends TView {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer saloonNo;
    private Integer employeeId;

    public TViewSaloonEmployees() {
        super(SaloonEmployee.class.getName());
        this.setClient(true);
    }
    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {


        try {
            LinkedHashMap<String, TRow> rows = cache.getRows(SaloonEmployee.class.getName());
            Iterator<String> rowKeys = rows.keySet().iterator();
            while (rowKeys.hasNext()) {

                TRow row = rows.get(rowKeys.next());

                try {
                    // makeVR works on a clone rather than on the cached row itself; if cloning
                    // fails the error is printed and that row is skipped.
                    TRow vr = makeVR(cache, (TRow) row.clone());
                    if (matchesFilter(vr)) {
                        // A true return from processResult ends the scan at once, and the
                        // remaining cached rows are not visited.
                        if (l.processResult(vr))
                            return;
                    }

                } catch (CloneNotSupportedException e) {

                    e.printStackTrace();
                }
            }

        } catch (IOException ex) {
            // An IOException raised during the scan is rethrown as a TransactException with the
            // message io.
            throw new TransactException("io", ex);
        }
    }

    /**
     * Matches only when employeeId, saloonNo and clientNo are all non-null and each equals the
     * row's value under Utils.equals; for example clientNo 1, saloonNo 2 and employeeId 5 accept
     * only rows carrying exactly those three numbers.
     */
    public boolean matchesFilter(TRow vr) {


        if (this.saloonNo == null)
            return false;
        if (this.clientNo == null)
            return false;
        if (this.employeeId == null)
            return false;
        
        SaloonEmployee saloonEmployee = (SaloonEmployee) vr;

        if (!Utils.equals(saloonEmployee.getEmployeeId(), this.employeeId))
            return false;

        if (!Utils.equals(saloonEmployee.getSaloonNo(), this.saloonNo))
            return false;


        if (!Utils.equals(saloonEmployee.getClientNo(), this.clientNo))
            return false;

        return true;
    }

    /**
     * Copies the employee row into a VRSaloonEmployee, then fetches the cached Saloon whose key is
     * built from a key-only Saloon with the same client and saloon numbers. If the lookup throws a
     * TransactException, the error is printed and the row is returned without a saloon.
     */
    public TRow makeVR(Cache cache, TRow row) {

        VRSaloonEmployee vr = new VRSaloonEmployee();

        vr.copy(vr, (SaloonEmployee) row);

        Saloon saloon = new Saloon();
        saloon.setClientNo(vr.getClientNo());
        saloon.setSaloonNo(vr.getSaloonNo());

        try {
            saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
            vr.setSaloon((Saloon) saloon.clone());
        } catch (TransactException e) {
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return vr;
    }

    /**
     * Empty: this view produces no rows from a database connection.
     */
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

    }

    /**
     * The filter setters take effect on the next execution; a null value makes matchesFilter
     * reject every row.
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

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public Integer getEmployeeId() {
        return this.employeeId;
    }
}
