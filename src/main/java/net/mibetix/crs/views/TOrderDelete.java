/*
 * Copies an order, its customer's name fields and its positions into the absent tables with
 * order_deleted set to 1, replacing any earlier copy of the same order in one batch. The caller
 * sets the key and the delete type, reason and cancel type first; executeSQL writes them and
 * returns null, while executeCache only returns the key. These statements leave the rows in
 * t_orders and t_order_positions unchanged.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Order;

/**
 *  Kopiert den Auftrag samt Positionen nach t_absent_orders / t_absent_order_positions
 *  und setzt dort "order_deleted" auf 1.
 */
public class TOrderDelete extends Transaction {
  private static final long serialVersionUID = 1L;

  /**
   * Must be an Order, as both execute methods cast it; its client number and order id fill every
   * statement.
   */
  private TRow key;

  private int deleteType;
  private String deleteReason;
  private int cancelType;

  public void setDeleteType(int deleteType) {
    this.deleteType = deleteType;
  }

  public void setDeleteReason(String deleteReason) {
    this.deleteReason = deleteReason;
  }

  public void setCancelType(int cancelType) {
    this.cancelType = cancelType;
  }
  
  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {

    Order order = (Order)this.getKey();
    
    StringBuilder sql = new StringBuilder();
    sql.append("BEGIN\n");
    // The two deletes make a repeat run replace the snapshot instead of adding a second one.
    sql.append(" DELETE FROM t_absent_order_positions where client_no=? and order_id=?\n");
    sql.append(" DELETE FROM t_absent_orders where client_no=? and order_id=?\n");
    sql.append(" INSERT INTO t_absent_orders (client_no, order_id, customer_id,customer_salutation_no, customer_salutation, customer_title, customer_last_nm, customer_first_nm, saloon_no, comment_txt, order_done, reminder_email, reminder_sms, reminder_email_ts, reminder_sms_ts, order_deleted, order_online, order_online_type, order_online_ts, online_comment_txt, online_session_hash, online_employee_requested, online_info, parent_order_id, edited_by_employee_txt, order_deleted_type, cancel_delete_reason_txt, created_by, created_ts, modified_by, modified_ts, orig_order_id, orig_created_ts, order_canceled_type, begin_ts, end_ts, order_promo_code, pos_order_done, online_temp, online_temp_expiration, online_preauth, online_preauth_id, online_preauth_store, online_preauth_amount, online_preauth_method, online_preauth_currency, online_preauth_order_id, online_preauth_order_ts, online_preauth_cancel_id, online_preauth_cancel_ts, gclid)\n");
    // The literal 1 sets order_deleted, and the four placeholders feed order_deleted_type,
    // cancel_delete_reason_txt, modified_ts and order_canceled_type, which here sits before
    // begin_ts, so the column list and this select must change together.
    sql.append(" SELECT o.client_no,o.order_id,o.customer_id,c.customer_salutation_no,c.customer_salutation,c.customer_title,c.customer_last_nm,c.customer_first_nm,o.saloon_no,o.comment_txt,o.order_done,o.reminder_email,o.reminder_sms,o.reminder_email_ts,o.reminder_sms_ts,1,order_online,order_online_type,order_online_ts,online_comment_txt,online_session_hash,online_employee_requested,online_info,parent_order_id,edited_by_employee_txt,?,?,created_by,created_ts,modified_by,?,orig_order_id,orig_created_ts,?,begin_ts,end_ts,order_promo_code,pos_order_done,online_temp,online_temp_expiration,online_preauth,online_preauth_id,online_preauth_store,online_preauth_amount,online_preauth_method,online_preauth_currency,online_preauth_order_id,online_preauth_order_ts,online_preauth_cancel_id,online_preauth_cancel_ts,o.gclid FROM t_orders o");
    // A missing customer keeps the order but leaves the copied name columns null.
    sql.append(" left join t_customers c on c.client_no = o.client_no and c.customer_id=o.customer_id");
    sql.append(" where o.client_no=? and o.order_id=?\n");
    sql.append(" INSERT INTO t_absent_order_positions (client_no,order_id,order_position_id,ordinal_position,begin_ts,item_no,duration_millis,employee_id)\n");
    sql.append(" SELECT client_no,order_id,order_position_id,ordinal_position,begin_ts,item_no,duration_millis,employee_id FROM t_order_positions where client_no=? and order_id=?\n"); 
    sql.append(" END");
    PreparedStatement ps = null;

    try {
      System.err.println(sql.toString());
      ps = con.prepareStatement(sql.toString());
      // Binding order: two pairs of client and order id for the deletes, then deleteType,
      // deleteReason, the current time and cancelType, then one pair for the order copy and one
      // for the position copy, twelve in all.
      int pos = 1;
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());
      
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());
      
      // Unset type fields write 0, and an unset reason writes null.
      ps.setInt(pos++, this.deleteType);
      ps.setString(pos++, this.deleteReason);
      ps.setTimestamp(pos++, new Timestamp(new Date().getTime()));
      ps.setInt(pos++, this.cancelType);
      
      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());

      ps.setInt(pos++, order.getClientNo());
      ps.setInt(pos++, order.getOrderId());

      ps.executeUpdate();
   
    } catch (SQLException ex) {
      throw new TransactException(ex);
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex) {
        }
      }
    }

    // Set only when the batch succeeded; an SQLException leaves before this point.
    super.setNotify(true);
    return null;
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    // Returns the key order without touching the cache.
    Order order = (Order) this.getKey();

    super.setNotify(true);
    return order;
  }

  public TRow getKey() {
    return key;
  }

  public void setKey(TRow key) {
    this.key = key;
  }

}
