/*
 * Loads the photo records of one employee of one client from the database and streams them to a
 * listener, ordered by photo use and then by quality. It reuses the populate query of the
 * EmployeePhoto cache table and adds an employee condition. Only executeSQL does work;
 * executeCache does nothing, and both clientNo and employeeId must be set or no query runs.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.EmployeePhoto;

public class TViewEmployeePhotos extends TView
{
    private static final long   serialVersionUID    = 1L;


    private Integer clientNo;
    private Integer employeeId;
    
    public TViewEmployeePhotos()
    {
        super(EmployeePhoto.class.getName());
        setClient(false);
    }
      
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l)
            throws TransactException
    {
        if (clientNo == null)
            return;
        if (employeeId == null)
            return;
        
        CacheTable ct = cache.getCacheTable(EmployeePhoto.class.getName());
        String sql = ct.getPopulateSQL();
        // The appended condition begins with "and", so it relies on the populate SQL ending in a
        // where clause. Its placeholder becomes parameter 2, after the client number bound as
        // parameter 1.
        sql += " and employee_id=? order by photo_use, photo_quality";
        
        System.err.println(sql);
        PreparedStatement ps = null;
        ResultSet r = null;
        try
        {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, clientNo);
            ps.setInt(2, employeeId);
            r = ps.executeQuery();
            while (r.next())
            {
                EmployeePhoto p = new EmployeePhoto();
                try
                {
	                // If mapping one row fails with any of the reflection exceptions below, the
	                // error is printed and that row is skipped; later rows are still read.
	                ct.getResult(p, r, 1);
	                // A true return from the listener stops reading; the finally block closes the
	                // result set and the statement either way.
	                if (l.processResult(p))
	                    return;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
            // SQL errors are printed and rethrown wrapped; close errors in the finally block are
            // ignored so they cannot replace the original exception.
            throw new TransactException(ex);
        }
        catch (IOException ex)
        {
            throw new TransactException(ex);
        }
        finally
        {
            if (r != null) try { r.close(); } catch (SQLException x) {}
            if (ps != null) try { ps.close(); } catch (SQLException x) {}
        }
    }

    @Override
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException
    {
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
