/*
 * Delivers from the cache the saloon rules of one employee of one client, each wrapped in a
 * VREmployeeSaloonRule that carries a clone of its saloon. executeCache clones every cached rule,
 * turns it into a view row with makeVR, and hands it to the listener when matchesFilter accepts
 * it. executeSQL does nothing.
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
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.Saloon;

public class TViewEmployeeSaloonRules extends TView
{

    private static final long serialVersionUID = 1L;
    private Integer           clientNo;
    private Integer           employeeId;

    public TViewEmployeeSaloonRules()
    {
        super(EmployeeSaloonRule.class.getName());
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
            LinkedHashMap<String, TRow> rows = cache.getRows(EmployeeSaloonRule.class.getName());
            Iterator<String> i = rows.keySet().iterator();
            while (i.hasNext())
            {
                TRow row = rows.get(i.next());
                try
                {
                    // makeVR runs before the filter, so every cached rule costs a saloon lookup
                    // even when the filter then rejects it.
                    TRow vr = makeVR(cache, (TRow) row.clone());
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
            // I/O failures from the listener are wrapped with the message "io"; clone failures
            // only skip the row.
            throw new TransactException("io", ex);
        }
    }

    public TRow makeVR(Cache cache, TRow row)
    {
        VREmployeeSaloonRule vr = new VREmployeeSaloonRule();
        vr.copy(vr, (EmployeeSaloonRule) row);
        // A Saloon carrying only the client and saloon numbers is built just to produce the lookup
        // key for the cached saloon row.
        Saloon saloon = new Saloon();
        saloon.setClientNo(vr.getClientNo());
        saloon.setSaloonNo(vr.getSaloonNo());
        try
        {
            saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
            vr.setSaloon((Saloon) saloon.clone());
        }
        catch (TransactException ex)
        {
            // If the saloon lookup or the clone fails, the error is printed and the rule is still
            // returned, but without a saloon.
            ex.printStackTrace();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return vr;
    }

    public boolean matchesFilter(TRow vr)
    {
        // A null employeeId or clientNo rejects every rule, so an unconfigured view delivers
        // nothing.
        if (employeeId == null)
            return false;
        if (clientNo == null)
            return false;
        // The filter works on the view row built by makeVR and reads its employee id and client
        // number.
        EmployeeSaloonRule employeeRule = (EmployeeSaloonRule) vr;

        if (Utils.equals(employeeRule.getEmployeeId(), employeeId) == false)
            return false;
        if (Utils.equals(employeeRule.getClientNo(), clientNo) == false)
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
