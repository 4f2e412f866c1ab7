/*
 * Streams a customer's past orders to a result listener, newest first, and stops after a set
 * number of delivered orders. executeSQL first reads cached group rows to collect the saloons a
 * given user may see. It then runs one query for order ids with their earliest position time and,
 * for each order, a second query for its positions. Items and employees are resolved from cached
 * rows. An order is dropped if any position lacks an item shortcut or a cached item, or if its
 * saloon is outside the user's set. Both clientNo and customerId must be set, or nothing is
 * produced.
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
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.GroupMember;
import net.mibetix.crs.beans.GroupSaloon;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class TViewOldOrder extends AsyncTransaction {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer customerId;
  /**
   * Upper bound on orders handed to the listener. Orders dropped for a missing item are not
   * counted either, since they are skipped before the counter.
   */
  private int results = 5;
  /**
   * When null, no saloon restriction applies and the group rows in the cache are not read.
   */
  private Integer userId;
  /**
   * Copied unchanged onto every VROrder built here.
   */
  private Boolean showDateInOldOrdersList;

  public TViewOldOrder() {
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resulListener) throws TransactException {

    // Without a client or customer the method returns silently and the listener receives nothing.
    if (this.clientNo == null) {
      return;
    }

    if (this.customerId == null) {
      return;
    }

    // Falls der User eingeschraenkt sein sollte:
    Vector<Integer> saloons = new Vector<Integer>();
    // Collects the saloons reachable through the user's group memberships. Cache errors are
    // reported. With a user set and an empty list, every order is filtered out.
    if (this.userId != null) {
      Vector<Integer> groups = new Vector<Integer>();

      try {
        LinkedHashMap<String, TRow> rows = cache.getRows(GroupMember.class.getName());
        Iterator<String> i = rows.keySet().iterator();
        while (i.hasNext()) {
          TRow row = rows.get(i.next());
          GroupMember gm = (GroupMember) row.clone();
          // Only memberships of this user are kept, and each group id is stored once.
          if (gm.getUserId().intValue() == this.userId.intValue() && !groups.contains(gm.getGroupId())) {
            groups.add(new Integer(gm.getGroupId().intValue()));
          }
        }
      } catch (Exception e) {
        // Any failure while reading or cloning cached rows aborts the whole view as a
        // TransactException.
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
            saloons.add(new Integer(gs.getSaloonNo().intValue()));
          }
        }
      } catch (Exception e) {
        throw new TransactException(e);
      }

    }

    // MIN(begin_ts) is the order's start time, and sorting on column 2 descending puts the newest
    // order first. Rows come from the positions table grouped by order id, so every listed order
    // has at least one position.
    String sql = "select op.order_id, MIN(op.begin_ts) from t_old_order_positions op left join t_old_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? and o.customer_id=? "
        + "group by op.order_id order by 2 desc";
    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      ps.setInt(2, this.customerId);
      int result = 0;
      // Orders are built one at a time, and each can reach the listener before later rows are
      // read.
      for (rs = ps.executeQuery(); rs.next();) {
        VROrder vrOrder = new VROrder();
        vrOrder.setShowDateInOldOrdersList(this.showDateInOldOrdersList);
        vrOrder.getOrder().setClientNo(this.clientNo);
        vrOrder.getOrder().setOrderId(new Integer(rs.getInt(1)));
        vrOrder.setBeginTs(new java.util.Date(rs.getTimestamp(2).getTime()));
        LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());
        LinkedHashMap<String, TRow> employeeRows = cache.getRows(Employee.class.getName());

        // Positions come back in begin time order, which fixes their ordinal numbers: three
        // positions starting at 9:00, 9:30 and 10:00 become 1, 2 and 3. The left join to t_items
        // gives a null shortcut when the item row is absent.
        String sql2 = "select op.begin_ts, op.item_no, i.item_shortcut, o.saloon_no, op.employee_id  "
            + "from t_old_order_positions op left join t_items i on op.client_no=i.client_no and op.item_no=i.item_no "
            + "left join t_old_orders o on op.client_no=o.client_no and op.order_id=o.order_id " + "where op.client_no=? and op.order_id=? "
            + "order by 1";
        System.err.println(sql2);
        PreparedStatement ps2 = null;
        ResultSet rs2 = null;
        // Set when the order must be dropped. The loop breaks at the first bad position, so the
        // order stays partly filled but is never delivered.
        boolean skip = false;
        try {
          ps2 = connection.prepareStatement(sql2);
          ps2.setInt(1, this.clientNo);
          ps2.setInt(2, vrOrder.getOrder().getOrderId());
          int pos = 1;
          for (rs2 = ps2.executeQuery(); rs2.next();) {
            int itemNo = rs2.getInt(2);
            String itemShortcut = rs2.getString(3);
            // getInt returns 0 for a NULL column, so an order without a saloon gets saloon 0. With
            // a user set, that order is kept only if 0 is in the saloon list.
            int saloonNo = rs2.getInt(4);
            int employeeId = rs2.getInt(5);
            // Every row of one order joins the same t_old_orders row, so repeated assignment
            // leaves a single value.
            vrOrder.getOrder().setSaloonNo(new Integer(saloonNo));
            if (itemShortcut == null) {
              skip = true;
              break;
            }

            VROrderPosition vrOrderPosition = new VROrderPosition();
            OrderPosition ops = new OrderPosition();
            ops.setOrdinalPosition(new Integer(pos));
            ops.setItemNo(new Integer(itemNo));
            ops.setEmployeeId(new Integer(employeeId));

            Item item = new Item();
            item.setClientNo(this.clientNo);
            item.setItemNo(ops.getItemNo());
            // A temporary Item holding client and item number supplies the key into the cached
            // item map. An item missing from the cache drops the whole order.
            Item item2 = (Item) itemRows.get(item.getKey());
            if (item2 == null) {
              skip = true;
              break;
            } else {
              try {
                vrOrderPosition.setItem((Item) item2.clone());
              } catch (CloneNotSupportedException e) {
                // A clone failure is only printed, and the position is still added without an
                // item.
                e.printStackTrace();
              }
            }

            Employee employee = new Employee();
            employee.setClientNo(this.clientNo);
            employee.setEmployeeId(ops.getEmployeeId());
            // A missing employee does not drop the order; the position is kept without an
            // employee.
            Employee employee2 = (Employee) employeeRows.get(employee.getKey());
            if (employee2 != null) {
              try {
                vrOrderPosition.setEmployee((Employee) employee2.clone());
              } catch (CloneNotSupportedException e) {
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
        // Both reasons to drop an order are checked here, after the position query has been
        // closed.
        if (skip || (this.userId != null && !saloons.contains(vrOrder.getOrder().getSaloonNo()))) {
          continue;
        }
        // A true return from the listener ends the whole query at once.
        if (resulListener.processResult(vrOrder)) {
          return;
        }
        // Orders filtered out by saloon do not count toward the limit.
        result++;
        // The count is raised before the comparison, so with the default of 5 the fifth delivered
        // order ends the method. A limit of zero or less is never reached.
        if (result == this.results) {
          return;
        }
      }

    } catch (SQLException ex) {
      // SQL and I/O failures both reach the caller as TransactException; only the SQL one is also
      // printed.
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
   * Left empty, so this view yields results only through executeSQL.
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

  /**
   * Sets the maximum number of delivered orders, counted as described in executeSQL.
   */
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

  public Boolean getShowDateInOldOrdersList() {
    return showDateInOldOrdersList;
  }

  public void setShowDateInOldOrdersList(Boolean showDateInOldOrdersList) {
    this.showDateInOldOrdersList = showDateInOldOrdersList;
  }

}
