/*
 * Reads the photo records of one client straight from the t_employee_photos table and streams each
 * row to a listener as an EmployeePhoto bean. Only executeSQL does any work; executeCache does
 * nothing, and clientNo must be set before execution or no query runs.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.EmployeePhoto;

public class TViewEmployeeOnlineNames extends AsyncTransaction
{
    private static final long   serialVersionUID = 1L;
    private Integer clientNo;

    public TViewEmployeeOnlineNames()
    {
        setClient(false);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l)
            throws TransactException
    {
        // Without a client number there is nothing to bind, so the view delivers no rows and
        // raises no error.
        if (clientNo == null)
            return;

        String sql = "select " +
                " employee_id, photo_use, photo_quality, photo_title" +
                " from t_employee_photos" +
                " where client_no = ? ";

        System.err.println(sql);
        PreparedStatement ps = null;
        ResultSet r = null;
        try
        {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, clientNo);
            r = ps.executeQuery();
            int rp = 1;
            while (r.next())
            {
                // The column index restarts at 1 for each row, so the four reads follow the order
                // of the select list: employee_id, photo_use, photo_quality, photo_title.
                rp = 1;
                EmployeePhoto ep = new EmployeePhoto();
                ep.setClientNo(clientNo);
                ep.setEmployeeId(r.getInt(rp++));
                ep.setPhotoUse(r.getInt(rp++));
                ep.setPhotoQuality(r.getInt(rp++));
                ep.setPhotoTitle(r.getString(rp++));
                // A true return from the listener stops delivery early; the finally block still
                // closes the result set and the statement.
                if (l.processResult(ep))
                    return;
            }
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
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

    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException
    {
    }
    public Integer getClientNo()
    {
        return clientNo;
    }
    public void setClientNo(Integer clientNo)
    {
        this.clientNo = clientNo;
    }
}
