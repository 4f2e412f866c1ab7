/*
 * Streams a client's past orders to a result listener, newest first, with optional filters on
 * customer, order id, saloon and whether the order has a parent order. executeSQL collects the
 * saloons open to a user from cached group rows and builds the order query from whichever filters
 * are set. For each order it then loads the positions with a second query and resolves each item
 * from the cache. Each delivered order carries its start and end time, saloon, customer, parent
 * order and online preauth id. Orders with a position lacking an item shortcut or cached item, or
 * outside the user's saloons, are dropped.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.GroupMember;
import net.mibetix.crs.beans.GroupSaloon;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class TViewOldOrder2 extends AsyncTransaction {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer customerId;
  /**
   * Maximum number of delivered orders; dropped orders are not counted.
   */
  private int results = 5;
  private Integer userId;
  /**
   * Null leaves parent orders unfiltered. True keeps only orders with a parent order id, and false
   * only those without one.
   */
  private Boolean serialOrders;
  private Integer orderId;
  private Integer saloonNo;

  public TViewOldOrder2() {
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resulListener) throws TransactException {

    // Only the client is required. Customer, order id and saloon may all be null, in which case
    // the query spans all of the client's orders.
    if (this.clientNo == null) {
      return;
    }

    // Falls der User eingeschraenkt sein sollte:
    Vector<Integer> saloons = new Vector<Integer>();
    // Without a user id the saloon list stays empty and is never consulted.
    if (this.userId != null) {
      Vector<Integer> groups = new Vector<Integer>();

      try {
        LinkedHashMap<String, TRow> rows = cache.getRows(GroupMember.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
          TRow row = rows.get(i.next());
          GroupMember gm = (GroupMember) row.clone();
          if (gm.getUserId().intValue() == this.userId.intValue() && !groups.contains(gm.getGroupId())) {
            groups.add(Integer.valueOf(gm.getGroupId().intValue()));
          }
        }
      } catch (Exception e) {
        throw new TransactException(e);
      }

      try {
        LinkedHashMap<String, TRow> rows = cache.getRows(GroupSaloon.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
          TRow row = rows.get(i.next());
          GroupSaloon gs = (GroupSaloon) row.clone();
          // add saloon to list if it belong to a group of the user
          if (groups.contains(gs.getGroupId()) && !saloons.contains(gs.getSaloonNo())) {
            saloons.add(Integer.valueOf(gs.getSaloonNo().intValue()));
          }
        }
      } catch (Exception e) {
        throw new TransactException(e);
      }

    }

    // Column 2 is the earliest and column 3 the latest position begin time of each order; they
    // become the order's begin and end timestamps.
    String sql = "select op.order_id, MIN(op.begin_ts), Max(op.begin_ts) from t_old_order_positions op left join t_old_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? ";
    if (this.serialOrders != null) {
      // This clause adds no placeholder, unlike the three filters below.
      sql += " and o.parent_order_id  ";
      if (this.serialOrders) {
        sql += "  IS NOT NULL";
      } else {
        sql += " IS NULL";
      }
    }
    // Placeholders are appended in the fixed order customer, order id, saloon, and the binding
    // below must follow that order.
    if (this.customerId != null) {
      sql += " and o.customer_id=? ";
    }
    if (this.orderId != null) {
      sql += " and o.order_id=? ";
    }
    if (this.saloonNo != null) {
      sql += " and o.saloon_no=? ";
    }
    sql += " group by op.order_id order by 2 desc";
    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection.prepareStatement(sql);
      // qp tracks the next placeholder index. Example: with customerId 7 and saloonNo 3 set and
      // orderId null, the client binds at 1, 7 at 2 and 3 at 3, matching the two appended clauses.
      int qp = 1;
      ps.setInt(qp++, this.clientNo);
      if (this.customerId != null) {
        ps.setInt(qp++, this.customerId);
      }
      if (this.orderId != null) {
        ps.setInt(qp++, this.orderId);
      }
      if (this.saloonNo != null) {
        ps.setInt(qp++, this.saloonNo);
      }

      int result = 0;
      rs = ps.executeQuery();
      // The cached item map is read once and reused for every order.
      LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());
      while (rs.next()) {
        VROrder vrOrder = new VROrder();
        vrOrder.getOrder().setClientNo(this.clientNo);
        vrOrder.getOrder().setOrderId(rs.getInt(1));
        vrOrder.setBeginTs(new java.util.Date(rs.getTimestamp(2).getTime()));
        vrOrder.setEndTs(new java.util.Date(rs.getTimestamp(3).getTime()));

        // Positions are ordered by begin time, so their ordinal numbers follow that order.
        // Order-level columns are repeated on every position row.
        String sql2 = "select op.begin_ts, op.item_no, i.item_shortcut, o.saloon_no, op.employee_id,  o.customer_id, o.parent_order_id , op.order_position_id, op.duration_millis,o.online_preauth_id   "
            + "from t_old_order_positions op left join t_items i on op.client_no=i.client_no and op.item_no=i.item_no "
            + "left join t_old_orders o on op.client_no=o.client_no and op.order_id=o.order_id "
            + "where op.client_no=? and op.order_id=? " + "order by 1";
        System.err.println(sql2);
        PreparedStatement ps2 = null;
        ResultSet rs2 = null;
        boolean skip = false;
        try {
          ps2 = connection.prepareStatement(sql2);
          ps2.setInt(1, this.clientNo);
          ps2.setInt(2, vrOrder.getOrder().getOrderId());
          int pos = 1;
          for (rs2 = ps2.executeQuery(); rs2.next();) {
            Date beginTs = new java.util.Date(rs2.getTimestamp(1).getTime());
            int itemNo = rs2.getInt(2);
            String itemShortcut = rs2.getString(3);
            // These locals shadow the saloonNo and customerId filter fields, so from here on the
            // names refer to the row's values.
            int saloonNo = rs2.getInt(4);
            int employeeId = rs2.getInt(5);
            int customerId = rs2.getInt(6);
            Integer parentOrderId = null;
            // getInt would report a NULL parent as 0, so the column is checked for null first to
            // keep a missing parent distinct from order 0.
            if (rs2.getObject(7) != null) {
              parentOrderId = rs2.getInt(7);
            }
            int orderPositionId = rs2.getInt(8);
            // getLong yields 0 for NULL, so the duration is 0 rather than null when the column is
            // empty.
            Long durationMillis = rs2.getLong(9);
            String preauthId = rs2.getString(10);
            // Order-level columns repeat on each position row, so each assignment stores the same
            // values again.
            vrOrder.getOrder().setSaloonNo(saloonNo);
            vrOrder.getOrder().setCustomerId(customerId);
            vrOrder.getOrder().setParentOrderId(parentOrderId);
            vrOrder.getOrder().setOnlinePreauthId(preauthId);

            // A null shortcut means the join found no item row. The rest of this order's positions
            // are not read.
            if (itemShortcut == null) {
              skip = true;
              break;
            }

            VROrderPosition vrOrderPosition = new VROrderPosition();

            OrderPosition ops = new OrderPosition();
            ops.setClientNo(this.clientNo);
            ops.setBeginTs(beginTs);
            ops.setOrderId(vrOrder.getOrder().getOrderId());
            ops.setOrderPositionId(orderPositionId);
            ops.setOrdinalPosition(pos);
            ops.setItemNo(itemNo);
            ops.setEmployeeId(employeeId);
            ops.setDurationMillis(durationMillis);

            Item item = new Item();
            item.setClientNo(this.clientNo);
            item.setItemNo(ops.getItemNo());
            // The temporary Item only supplies the key into the cached item map. No employee is
            // attached to positions in this view.
            Item item2 = (Item) itemRows.get(item.getKey());
            if (item2 == null) {
              skip = true;
              break;
            } else {
              try {
                vrOrderPosition.setItem((Item) item2.clone());
              } catch (CloneNotSupportedException e) {
                // A clone failure is printed, and the position is kept without an item.
                e.printStackTrace();
              }
            }

            vrOrderPosition.setOrderPosition(ops);
            vrOrder.addVROrderPosition(vrOrderPosition);
            pos++;
          }
        } catch (SQLException ex) {
          ex.printStackTrace();
          throw new TransactException(ex);
        } finally {
          if (rs2 != null) {
            try {
              rs2.close();
            } catch (SQLException ex1) {
              ;
            }
          }
          if (ps2 != null) {
            try {
              ps2.close();
            } catch (SQLException ex1) {
              ;
            }
          }
        }
        // With a user set, an order whose saloon was read as 0 from a NULL column passes only if 0
        // is among the user's saloons.
        if (skip || (this.userId != null && !saloons.contains(vrOrder.getOrder().getSaloonNo()))) {
          continue;
        }
        // A true return from the listener stops the query immediately.
        if (resulListener.processResult(vrOrder)) {
          return;
        }
        // Orders rejected by the saloon check do not count toward the limit. A limit of zero or
        // less never stops the loop.
        result++;
        if (result == this.results) {
          return;
        }
      }

    } catch (SQLException ex) {
      // SQL and I/O failures both reach the caller as TransactException.
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } finally {
      // Runs on every exit, including the early returns inside the loop.
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex1) {
          ;
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex1) {
          ;
        }
      }
    }
  }

  /**
   * Left empty, so results come only from executeSQL.
   */
  public void executeCache(Cache cache, IAsyncResultListener resulListener) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getCustomerId() {
    return this.customerId;
  }

  public void setResults(int results) {
    this.results = results;
  }

  public int getResults() {
    return this.results;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public Integer getUserId() {
    return this.userId;
  }

  /**
   * @return the serialOrders
   */
  public Boolean getSerialOrders() {
    return this.serialOrders;
  }

  /**
   * @param serialOrders
   *          the serialOrders to set
   */
  public void setSerialOrders(Boolean serialOrders) {
    // Takes effect on the next executeSQL, where null, true and false select all orders, those
    // with a parent order id, or those without one.
    this.serialOrders = serialOrders;
  }

  /**
   * @return the orderId
   */
  public Integer getOrderId() {
    return this.orderId;
  }

  /**
   * @param orderId
   *          the orderId to set
   */
  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

  /**
   * @return the saloonNo
   */
  public Integer getSaloonNo() {
    return this.saloonNo;
  }

  /**
   * @param saloonNo
   *          the saloonNo to set
   */
  public void setSaloonNo(Integer saloonNo) {
    this.saloonNo = saloonNo;
  }

}
