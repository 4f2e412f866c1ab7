/*
 * Rebuilds a customer's past orders in one saloon from the old-order tables over JDBC rather than
 * from the cache. executeSQL first queries each order id with its earliest position start, newest
 * first. For each order it then runs a second query for the positions and attaches cached Item and
 * Employee rows to each one. An order is dropped whole if any position lacks an item shortcut or a
 * cached Item. Finished orders go to the listener one at a time until it returns true. clientNo,
 * saloonNo and customerId must all be set; executeCache does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class TViewSaloonOldOrder extends AsyncTransaction {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer saloonNo;
    private Integer customerId;

    public TViewSaloonOldOrder() {
        super();
        super.setClient(false);
    }

    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

        // Any null filter ends the call with no results; without these checks setInt would have to
        // unbox a null Integer.
        if (this.clientNo == null)
            return;
        if (this.saloonNo == null)
            return;
        if (this.customerId == null)
            return;

        // Groups positions by order and takes MIN(begin_ts) as the order's start; order by 2 desc
        // lists the most recent order first. The where clause tests columns of o, so only
        // positions that join to an old order are counted.
        String sql = "select op.order_id, MIN(op.begin_ts) from t_old_order_positions op left join t_old_orders o on o.client_no=op.client_no and o.order_id = op.order_id where o.client_no = ? and o.saloon_no=? and o.customer_id=? group by op.order_id order by 2 desc";

        System.err.println(sql);

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection.prepareStatement(sql);
            ps.setInt(1, this.clientNo);
            ps.setInt(2, this.saloonNo);
            ps.setInt(3, this.customerId);
            rs = ps.executeQuery();
            while (rs.next()) {

                // pos numbers this order's positions from 1 in begin_ts order and starts again for
                // each order.
                int pos = 1;

                VROrder vrOrder = new VROrder();
                vrOrder.getOrder().setClientNo(this.clientNo);
                vrOrder.getOrder().setOrderId(new Integer(rs.getInt(1)));
                // The order's start is the earliest position start from column 2 of the outer
                // query.
                vrOrder.setBeginTs(new Date(rs.getTimestamp(2).getTime()));

                boolean skip = false;

                // The cached Item and Employee maps are fetched once per order, and positions are
                // resolved against them by key.
                LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());
                LinkedHashMap<String, TRow> employeeRows = cache.getRows(Employee.class.getName());

                // Loads every position of one order in start order, together with the item
                // shortcut from t_items, the order's saloon and the position's employee; the
                // shortcut is null when no item row joins.
                String sql2 = "select op.begin_ts, op.item_no, i.item_shortcut, o.saloon_no, op.employee_id  from t_old_order_positions op left join t_items i on op.client_no=i.client_no and op.item_no=i.item_no left join t_old_orders o on op.client_no=o.client_no and op.order_id=o.order_id where op.client_no=? and op.order_id=? order by 1";

                System.err.println(sql2);

                PreparedStatement ps2 = null;
                ResultSet rs2 = null;

                try {
                    ps2 = connection.prepareStatement(sql2);
                    ps2.setInt(1, this.clientNo);
                    ps2.setInt(2, vrOrder.getOrder().getOrderId());
                    rs2 = ps2.executeQuery();

                    while (rs2.next()) {

                        int itemNo = rs2.getInt(2);
                        String itemShortcut = rs2.getString(3);
                        int saloonNo = rs2.getInt(4);
                        // getInt returns 0 for SQL NULL, so a position with no employee_id is
                        // looked up as employee 0.
                        int employeeId = rs2.getInt(5);

                        // Set on every position row, so the order keeps the saloon number from the
                        // last row read.
                        vrOrder.getOrder().setSaloonNo(new Integer(saloonNo));

                        // A position without an item shortcut marks the whole order to be skipped,
                        // and break leaves its remaining positions unread.
                        if (itemShortcut == null) {
                            skip = true;
                            break;
                        }

                        VROrderPosition vrOrderPosition = new VROrderPosition();
                        OrderPosition ops = new OrderPosition();
                        ops.setOrdinalPosition(new Integer(pos));
                        ops.setItemNo(new Integer(itemNo));
                        ops.setEmployeeId(new Integer(employeeId));

                        // A key-only Item with the client and item numbers supplies the lookup
                        // key; an item missing from the cache also drops the whole order.
                        Item item = new Item();
                        item.setClientNo(this.clientNo);
                        item.setItemNo(ops.getItemNo());

                        Item item2 = (Item) itemRows.get(item.getKey());
                        if (item2 == null) {
                            skip = true;
                            break;
                        }
                        try {
                            vrOrderPosition.setItem((Item) item2.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // Employees are optional: a position whose employee is not cached is kept
                        // without one.
                        Employee employee = new Employee();
                        employee.setClientNo(this.clientNo);
                        employee.setEmployeeId(ops.getEmployeeId());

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
                    if (rs2 != null)
                        try {
                            rs2.close();
                        } catch (SQLException sqlEx) {
                        }
                    if (ps2 != null)
                        try {
                            ps2.close();
                        } catch (SQLException sqlEx) {
                        }
                }

                // Skipped orders are never reported; a true return from processResult ends the
                // outer loop, and the finally block below still closes the outer statement.
                if (!skip) {
                    if (l.processResult(vrOrder))
                        break;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new TransactException(ex);
        } catch (IOException ex) {
            throw new TransactException(ex);
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException sqlEx) {
                }
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException sqlEx) {
                }
        }
    }

    /**
     * Empty: old orders are read only through executeSQL.
     */
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getCustomerId() {
        return this.customerId;
    }

}
