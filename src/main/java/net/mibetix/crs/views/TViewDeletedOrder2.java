/*
 * Reads, for one client and one calendar day, the orders whose positions start on that day and
 * whose online_preauth is 1 or whose online_preauth_id is NULL, and hands them to a result
 * listener. A grouped query first yields each order id with its earliest position start, newest
 * first. A second prepared statement, reused per id, loads customer name, salutation text,
 * deletion and cancellation data and the saloon name into a VROrder. clientNo and day are
 * required; saloonNo and ignoreDeletedOrders add filters. executeCache is empty, so only the
 * database path delivers rows.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TViewDeletedOrder2 extends AsyncTransaction {

                               private static final long serialVersionUID = 1L;
                               private Integer           clientNo;
                               /**
                                * Defaults to false and is unboxed in executeSQL, so a null value
                                * must not be set.
                                */
                               private Boolean           ignoreDeletedOrders = new Boolean(false);
							   private Date              day;
                         	   /**
                         	    * Null means no saloon restriction; otherwise it becomes parameter
                         	    * 2 of the first query.
                         	    */
                         	   private Integer           saloonNo;

    public Date getDay() {
        return this.day;
    }

    public void setDay(Date date) {
        this.day = date;
    }

    public TViewDeletedOrder2() {
        super();
        this.setClient(false);
    }

    public void executeSQL(Connection con, Cache cache, IAsyncResultListener l) throws TransactException {

        if (this.clientNo == null)
            return;

        // A missing client or day ends the call silently with no listener callbacks.
        if (this.day == null)
            return;

        // Uses the default time zone; MONTH is zero based, so December gives 11 and the query
        // receives 12.
        Calendar c = Calendar.getInstance();
        c.setTime(day);

        // The OR is parenthesised so that it stays joined by AND with the client test and the
        // filters appended below.
        String sql = "select op.order_id, MIN(op.begin_ts) from t_absent_order_positions op left join t_absent_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? AND (coalesce(o.online_preauth,0)=1 OR o.online_preauth_id is null)";

        
        if(this.saloonNo!=null){
        	// Must remain the only placeholder after the client one, matching the conditional
        	// setInt(2) below.
        	sql+=" AND saloon_no = ? ";
        }
        // ignore deleted ones?
        if (this.ignoreDeletedOrders) {
            sql += " AND coalesce(o.order_deleted,0)=0 ";
        }
        // right day
        sql += " and datepart(year, op.begin_ts)=" + c.get(Calendar.YEAR) + " and datepart(month, op.begin_ts)=" + (c.get(Calendar.MONTH) + 1)
                + " and datepart(day, op.begin_ts)=" + c.get(Calendar.DAY_OF_MONTH);

        // The second column is MIN(begin_ts), so the order with the latest first position comes
        // first.
        sql += " group by op.order_id order by 2 desc";

        System.err.println(sql);
        // Reads customer_salutation as text here, and the left join to t_saloons leaves saloon_nm
        // NULL when no saloon row matches.
        String sql2 = "select o.customer_salutation, o.customer_title, o.customer_last_nm, o.customer_first_nm, o.order_deleted, o.order_deleted_type, o.order_canceled_type, o.cancel_delete_reason_txt,o.saloon_no , sl.saloon_nm " +
        		"from t_absent_orders o left join t_saloons sl on o.client_no=sl.client_no and o.saloon_no=sl.saloon_no " +
        		"where o.client_no=? and o.order_id=?";
        
        System.err.println(sql2);

        PreparedStatement ps = null;
        ResultSet r = null;
        PreparedStatement ps2 = null;
        ResultSet r2 = null;

        try {
            ps = con.prepareStatement(sql);
            // Prepared once outside the loop and rebound for each order id.
            ps2 = con.prepareStatement(sql2);
            
            ps.setInt(1, this.clientNo);
            if(this.saloonNo!=null)
                ps.setInt(2, this.saloonNo);
            
            
            r = ps.executeQuery();
            while (r.next()) {
                VROrder vrOrder = new VROrder();
                vrOrder.getOrder().setClientNo(clientNo);
                vrOrder.getOrder().setOrderId(new Integer(r.getInt(1)));
                // Never NULL: only positions whose begin_ts falls on the day survive the filter,
                // so MIN has a value.
                vrOrder.setBeginTs(new Date(r.getTimestamp(2).getTime()));

                // load order details now
                vrOrder.setCustomer(new Customer());

                // Clears the previous order's bindings before the next id is set.
                ps2.clearParameters();
                ps2.setInt(1, this.clientNo);
                ps2.setInt(2, vrOrder.getOrder().getOrderId());
                r2 = ps2.executeQuery();
                // When no detail row exists, the order is still delivered with a blank Customer.
                if (r2.next()) {
                    vrOrder.getCustomer().setCustomerSalutation(r2.getString(1));
                    vrOrder.getCustomer().setCustomerTitle(r2.getString(2));
                    vrOrder.getCustomer().setCustomerLastNm(r2.getString(3));
                    vrOrder.getCustomer().setCustomerFirstNm(r2.getString(4));
                    // Only the value 1 sets true; any other value, NULL included, leaves null.
                    vrOrder.setOrderDeleted(r2.getInt(5) == 1 ? new Boolean(true) : null);
                    vrOrder.setOrderDeletedType(r2.getInt(6));
                    vrOrder.setOrderCanceledType(r2.getInt(7));
                    vrOrder.setReason(r2.getString(8));
                    vrOrder.getOrder().setSaloonNo(r2.getInt(9));
                    vrOrder.setSaloonNm(r2.getString(10));
                }
                // Closing per order and nulling the variable keeps the finally block from closing
                // it again.
                r2.close();
                r2 = null;

                // The listener returning true stops the iteration; statements are still released
                // in finally.
                boolean doBreak = l.processResult(vrOrder);
                if (doBreak)
                    return;
            }

        }
        catch (SQLException ex) {
            ex.printStackTrace();
            throw new TransactException(ex);
        }
        catch (IOException ex) {
            throw new TransactException(ex);
        }
        finally {
            // Close errors are swallowed one resource at a time so every close is attempted.
            if (r != null)
                try {
                    r.close();
                }
                catch (SQLException ex1) {}
            if (ps != null)
                try {
                    ps.close();
                }
                catch (SQLException ex1) {}
            if (r2 != null)
                try {
                    r2.close();
                }
                catch (SQLException ex1) {}
	        if (ps2 != null)
	            try {
	                ps2.close();
	            }
	            catch (SQLException ex1) {}
        }

    }

    /**
     * No cache path; results come only from executeSQL.
     */
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    }

    /**
     * @param clientNo
     *            The clientNo to set.
     */
    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    /**
     * @return Returns the client.
     */
    public Integer getClientNo() {
        return clientNo;
    }

    public Boolean getIgnoreDeletedOrders() {
        return ignoreDeletedOrders;
    }

    public void setIgnoreDeletedOrders(Boolean ignoreDeletedOrders) {
        this.ignoreDeletedOrders = ignoreDeletedOrders;
    }
    
    public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

}
