/*
 * Sends due order reminder mails for one client and logs each attempt. executeSQL selects the
 * distinct open orders that want an email reminder, have a customer email, have no reminder
 * timestamp, have no row yet in t_order_email_reminders, and have a position starting within the
 * saloon's reminder advance window. For each such order it runs TOrderReminderMail.executeSQL on
 * the same connection, then inserts a row with the outcome into t_order_email_reminders. That row
 * is what keeps the order out of later runs.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

public class TSendMailOrderReminders extends Transaction {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;

    public TSendMailOrderReminders() {
        super.setClient(false);
        super.setNotify(false);
    }

    public void setClientNo(Integer clientNo) {
	this.clientNo = clientNo;
    }
    
    public Integer getClientNo() {
        return this.clientNo;
    }

    @Override
    public Serializable executeSQL(Connection cnn, Cache cache) throws TransactException {
        // clientNo is required; the query and every log row are limited to it.
        if (clientNo == null) throw new TransactException(14, "client_no ");
        // now is read once, so all log rows of one run share the same queue and processed
        // timestamps.
        Date now = new Date();
        // The email-disable test sits in the left join, so a saloon with email disabled yields
        // null columns and the advance defaults to 0. begin_ts can then never be both after and
        // before now, so such orders drop out. Example: with an advance of 86400000 ms, a position
        // starting in 3 hours qualifies and one starting in 2 days does not.
        String sql = "select distinct "
		+ " o.order_id,"
		+ " cu.customer_id"
        	+ " from t_order_positions op"
        	+ " left join t_orders o on op.client_no=o.client_no and op.order_id=o.order_id"
        	+ " left join t_saloons sl on o.client_no=sl.client_no and o.saloon_no=sl.saloon_no and coalesce(sl.disable_email_service,0)=0"
        	+ " left join t_customers cu on o.client_no=cu.client_no and o.customer_id=cu.customer_id"
        	+ " where coalesce(o.order_done,0)=0 and coalesce(o.reminder_email,0)=1"
        	+ " and op.begin_ts > CURRENT_TIMESTAMP and op.begin_ts < dateadd(MILLISECOND, coalesce(sl.email_reminder_advance_millis, 0), CURRENT_TIMESTAMP)"
        	+ " and 1 not in (select 1 from t_order_email_reminders os where os.client_no=o.client_no and os.order_id=o.order_id)"
        	+ " and o.reminder_email_ts is null and cu.customer_email is not NULL "
        	+ " and o.client_no=?"
        	+ " order by 1";
        String insertSql = "INSERT INTO t_order_email_reminders(client_no, order_id, queue_ts, processed_ts, process_id) " +
        	"values (?,?,?,?,?)";
        PreparedStatement ps = null;
        PreparedStatement insptm = null;
        ResultSet rs = null;

        try {
            ps = cnn.prepareStatement(sql);
            ps.setInt(1, clientNo);
            rs = ps.executeQuery();
            while (rs.next()) {
                Integer orderId = new Integer(rs.getInt(1));
                Integer customerId = new Integer(rs.getInt(2));

                TOrderReminderMail tQueueMail = new TOrderReminderMail();
                tQueueMail.setClientNo(clientNo);
                tQueueMail.setOrderId(orderId);
                tQueueMail.setCustomerId(customerId);

                String procId = "successful";
                // A mail failure is caught per order so the loop goes on; its message becomes the
                // process_id.
                try {
                	tQueueMail.executeSQL(cnn, cache);
                } catch (TransactException tex) {
                	tex.printStackTrace();
                	procId = tex.getMessage();
                } finally {
                	// close the statement of the previous order before preparing a new one
                	if (insptm != null) insptm.close();
                	// The insert runs in finally, so an order is logged, and therefore not picked
                	// again, whether its mail succeeded or threw a TransactException.
                	insptm = cnn.prepareStatement(insertSql);
                	int i = 1;
                	insptm.setInt(i++, this.clientNo);
                	insptm.setInt(i++, orderId);
                	insptm.setTimestamp(i++, new Timestamp(now.getTime()));
                	insptm.setTimestamp(i++, new Timestamp(now.getTime()));
                	// A failure whose exception has no message is logged as error.
                	insptm.setString(i++, procId != null ? procId : "error");
                	insptm.executeUpdate();
                }
            }
            return null;
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new TransactException(ex);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                }
            }
            if (insptm != null) {
        	try {
        	    insptm.close();
        	} catch (SQLException ex) {
        	}
            }
            if (ps != null) {
        	try {
        	    ps.close();
        	} catch (SQLException ex) {
        	}
            }
        }

    }

    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

}
