/*
 * Marks an order done through the inherited row update, then snapshots the stored order and its
 * positions into the old-order tables in one batch, replacing any earlier snapshot. The flag is
 * set on the row before the update so the update carries it, and the copy runs afterwards so it
 * reads t_orders after that update on the same connection. The order returned by the update
 * supplies the keys and is also what the caller gets back.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Order;

/**
 * T_OLD_ORDERS aktualisieren
 * @see net.mibetix.crs.beans.Order
 */
public class TOrderDone extends TUpdate {

  private static final long serialVersionUID = 1L;

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {

    Order order = (Order) this.getRow();
    // Must come before super.executeSQL, which works on this row; setting it afterwards would
    // leave the flag out of the update.
    order.setOrderDone(new Boolean(true));

    order = (Order) super.executeSQL(con, cache);

    StringBuilder sql = new StringBuilder();
    sql.append("BEGIN\n");
    sql.append(" DELETE FROM t_old_order_positions where client_no=? and order_id=?\n");
    // Removing the old positions and order first lets the same order be marked done again without
    // duplicate snapshot rows.
    sql.append(" DELETE FROM t_old_orders where client_no=? and order_id=?\n");
    sql.append(" INSERT INTO t_old_orders (client_no,order_id,customer_id,saloon_no,comment_txt,order_done,reminder_email,reminder_sms,reminder_email_ts,reminder_sms_ts,order_online,order_online_type,order_online_ts,online_comment_txt,online_session_hash,online_employee_requested,online_info,parent_order_id,edited_by_employee_txt,created_by,created_ts,modified_by,modified_ts,orig_order_id, orig_created_ts, pos_order_done, begin_ts, end_ts, order_promo_code, online_temp, online_temp_expiration, online_preauth, online_preauth_id, online_preauth_store, online_preauth_amount, online_preauth_method, online_preauth_currency, online_preauth_order_id, online_preauth_order_ts, online_preauth_cancel_id, online_preauth_cancel_ts,gclid)\n");
    // Only modified_ts is a placeholder, set to now; every other column, order_done included,
    // comes from t_orders, and no customer or delete columns are copied.
    sql.append(" SELECT client_no,order_id,customer_id,saloon_no,comment_txt,order_done,reminder_email,reminder_sms,reminder_email_ts,reminder_sms_ts,order_online,order_online_type,order_online_ts,online_comment_txt,online_session_hash,online_employee_requested,online_info,parent_order_id,edited_by_employee_txt,created_by,created_ts,modified_by,?,orig_order_id, orig_created_ts, pos_order_done, begin_ts, end_ts, order_promo_code, online_temp, online_temp_expiration, online_preauth, online_preauth_id, online_preauth_store, online_preauth_amount, online_preauth_method, online_preauth_currency, online_preauth_order_id, online_preauth_order_ts, online_preauth_cancel_id, online_preauth_cancel_ts,gclid FROM t_orders where client_no=? and order_id=?\n");
    sql.append(" INSERT INTO t_old_order_positions (client_no,order_id,order_position_id,ordinal_position,begin_ts,item_no,duration_millis,employee_id)\n");
    sql.append(" SELECT client_no,order_id,order_position_id,ordinal_position,begin_ts,item_no,duration_millis,employee_id FROM t_order_positions where client_no=? and order_id=?\n"); 
    sql.append(" END");
    PreparedStatement ps = null;

    try {
      System.err.println(sql.toString());
      ps = con.prepareStatement(sql.toString());
      // Nine placeholders: two client and order id pairs for the deletes, the timestamp, then one
      // pair each for the order copy and the position copy.
      int pos = 1;
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());
      
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());
      
      ps.setTimestamp(pos++, new Timestamp(new Date().getTime()));
      
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());

      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());

      ps.executeUpdate();
   
    } catch (SQLException ex) {
      // Any SQLException is wrapped, and the statement is still closed in the finally block.
      throw new TransactException(ex);
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex) {
        }
      }
    }

    
    return order;
  }
}
