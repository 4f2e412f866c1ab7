/*
 * Ends an employee's contracts for one client at a given date. executeSQL scans the cached
 * SaloonEmployee rows for that client and employee. For each such row that is still open or ends
 * later than endDate, it queues a TUpdate that sets the end date to endDate; TBulk's executeSQL
 * then runs the queued updates. clientNo, employeeId and endDate must be set beforehand.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.SaloonEmployee;

public class TBulkEndEmployeeContracts extends TBulk {

    private static final long serialVersionUID = 1L;

    private Integer employeeId;

    private Integer clientNo;

    private Date endDate;


    public Serializable executeSQL( Connection connection, Cache cache ) throws TransactException {

        LinkedHashMap<String, TRow> rows = cache.getRows(SaloonEmployee.class.getName());

        try {
            for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
                String iK = i.next();
                SaloonEmployee d = (SaloonEmployee) rows.get(iK);
                if (Utils.equals(d.getClientNo(), this.clientNo) && //
                        Utils.equals(d.getEmployeeId(), this.employeeId)) {

                    // Rows that already end on or before endDate are left alone: with endDate on
                    // day 10, a row ending on day 20 or with no end date is set to day 10, while
                    // one ending on day 5 stays as it is.
                    if (d.getEndDate() == null || d.getEndDate().after(this.endDate)) {
                        // Both the new row and the old row are clones, so the cached instance d
                        // itself is not changed here.
                        SaloonEmployee se = (SaloonEmployee) d.clone();
                        se.setEndDate(this.endDate);

                        TUpdate tu = new TUpdate();
                        tu.setOldRow((SaloonEmployee) d.clone());
                        tu.setRow(se);

                        // Updates are only collected here; they run in the call to
                        // super.executeSQL at the end.
                        addTransaction(tu);
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // A failed clone aborts the whole bulk with error code 14 before any update has run.
            throw new TransactException(14, "could not update SaloonEmployee for employeeId "
                    + this.employeeId, e);
        }

        return super.executeSQL(connection, cache);
    }

    
    public Integer getEmployeeId() {
        return this.employeeId;
    }

    
    public void setEmployeeId( Integer employeeId ) {
        this.employeeId = employeeId;
    }

    
    public Integer getClientNo() {
        return this.clientNo;
    }

    
    public void setClientNo( Integer clientNo ) {
        this.clientNo = clientNo;
    }

    
    public Date getEndDate() {
        return this.endDate;
    }

    
    public void setEndDate( Date endDate ) {
        this.endDate = endDate;
    }

}
