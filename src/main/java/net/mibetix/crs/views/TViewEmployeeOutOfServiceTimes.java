/*
 * Delivers from the cache the out-of-service time rows that belong to one employee of one client.
 * executeCache clones each cached row, passes it through makeVR and hands it to the listener when
 * matchesFilter accepts it. executeSQL does nothing.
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
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;

public class TViewEmployeeOutOfServiceTimes extends TView
{

    private static final long serialVersionUID = 1L;

    
    private Integer           clientNo;
    private Integer           employeeId;

    public TViewEmployeeOutOfServiceTimes()
    {
        super(EmployeeOutOfServiceTime.class.getName());
        setClient(true);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException
    {
    }
    
    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException
    {
        try
        {
            LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeOutOfServiceTime.class.getName());
            Iterator<String> i = rows.keySet().iterator();
            while (i.hasNext())
            {
                TRow row = rows.get(i.next());
                try
                {
                    // A row that cannot be cloned is printed and skipped, and the scan goes on.
                    TRow vr = makeVR(cache, (TRow) row.clone());
                    // A true return from the listener stops the scan.
                    if (matchesFilter(vr) && l.processResult(vr))
                        return;
                }
                catch (CloneNotSupportedException cnsex)
                {
                    cnsex.printStackTrace();
                }
            }
        }
        catch (IOException ex)
        {
            // I/O failures from the listener are wrapped with the message "io".
            throw new TransactException("io", ex);
        }
    }

    public TRow makeVR(Cache cache, TRow row)
    {
        // The cast only asserts the row type; no extra data is attached to the row.
        return (EmployeeOutOfServiceTime) row;
    }

    public boolean matchesFilter(TRow vr)
    {
        // A null employeeId or clientNo makes every row fail the filter, so an unconfigured view
        // delivers nothing rather than raising an error.
        if (employeeId == null)
            return false;
        if (clientNo == null)
            return false;
        EmployeeOutOfServiceTime employeeOutOfServiceTime = (EmployeeOutOfServiceTime) vr;      
        // Both the employee id and the client number must match the configured values for a row to
        // pass.
        if (Utils.equals(employeeOutOfServiceTime.getEmployeeId(), employeeId) == false)
            return false;
        if (Utils.equals(employeeOutOfServiceTime.getClientNo(), clientNo) == false)
            return false;           
        return true;
    }

    public void setClientNo(Integer clientNo)
    {
        this.clientNo = clientNo;
    }

    public Integer getClientNo()
    {
        return clientNo;
    }

    public void setEmployeeId(Integer employeeId)
    {
        this.employeeId = employeeId;
    }

    public Integer getEmployeeId()
    {
        return employeeId;
    }
}
