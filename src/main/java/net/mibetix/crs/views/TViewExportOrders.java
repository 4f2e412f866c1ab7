/*
 * Exports open orders for one client and date window as VROrder objects and streams them one at a
 * time to an IAsyncResultListener. executeSQL runs two queries. The first loads orders that have
 * at least one unfinished position inside the window, optionally narrowed by employee, customer
 * and saloon. The second loads the order positions in the same window. Each order is then enriched
 * with its customer and saloon name from the cache, and with its matching positions, whose item
 * and employee are also resolved from cached rows. The filter fields must be set through the
 * setters before executeSQL runs.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

public class TViewExportOrders extends AsyncTransaction {

    /**
     * Start and end of the begin_ts window; both bounds are exclusive and both are required by
     * executeSQL.
     */
    private Date     fromDate;
    private Date     toDate;
    /**
     * Required: executeSQL throws TransactException 12 when it is null. The other three Integer
     * filters are optional, and each adds a condition and a bound parameter only when it is
     * non-null.
     */
    private Integer  clientNo;
    private Integer  saloonNo;
    private Integer  customerId;
    private Integer  employeeId;

    private static final long serialVersionUID = 1L;

    public TViewExportOrders() {
    }

    /**
     * Looks up the order's customer in the cached map by building a Customer from the order's
     * client number and customer id and using its key. A missing customer is only reported on
     * standard error, so the order is still exported without one. A found customer is attached as
     * a clone rather than as the cached instance.
     */
    private void addCustomer(LinkedHashMap<String, TRow> customerList, VROrder vo) throws TransactException {

        // mit customer verknuepfen
        Customer c = new Customer();
        c.setClientNo(vo.getOrder().getClientNo());
        c.setCustomerId(vo.getOrder().getCustomerId());
        Customer dbCust = (Customer) customerList.get(c.getKey());
        if (dbCust == null) {
            System.err.println("Customer not found: " + vo.getOrder().getCustomerId());
        } else {
            try {
                Customer _c = (Customer) dbCust.clone();
                vo.setCustomer(_c);
            } catch (CloneNotSupportedException e) {
                // geht nicht
                throw new TransactException(11, c.getKey());
            }
        }
    }

    /**
     * Copies only the saloon name onto the order. Unlike a missing customer, a missing saloon
     * throws TransactException 11, which makes executeSQL skip the whole order.
     */
    private void addSaloonName(LinkedHashMap<String, TRow> saloonList, VROrder vo) throws TransactException {
        Saloon saloon = new Saloon();
        saloon.setClientNo(vo.getOrder().getClientNo());
        saloon.setSaloonNo(vo.getOrder().getSaloonNo());
        Object o = saloonList.get(saloon.getKey());
        if (o == null) {
            throw new TransactException(11, saloon.getKey());
        }
        vo.setSaloonNm(((Saloon) o).getSaloonNm());

    }

    /**
     * Scans every loaded position and attaches each one whose order id and client number match the
     * order, with its item and employee resolved. The scan is linear, so the export makes orders
     * times positions comparisons. A failing item lookup propagates and drops the order.
     */
    private void addOrderPosition(LinkedHashMap<String, TRow> orderPositionList, LinkedHashMap<String, TRow> itemList, LinkedHashMap<String, TRow> employeeList, VROrder vo) throws TransactException {

        // alle Orderpositionen raussuchen
        Iterator<TRow> i = orderPositionList.values().iterator();
        // Placeholder value only: if no position matches, the method throws before storing it, and
        // every match overwrites it, so the current time is never what gets stored.
        Date beginTs = new java.util.Date();
        boolean found = false;
        while (i.hasNext()) {
            OrderPosition op = (OrderPosition) i.next();

            if (op.getOrderId().equals(vo.getOrder().getOrderId()) && op.getClientNo().equals(vo.getOrder().getClientNo())) {
                found = true;
                try {
                    VROrderPosition vrWlOp = new VROrderPosition();

                    vrWlOp.setOrderPosition((OrderPosition) op.clone());
                    addItem(itemList, vrWlOp);
                    addEmployee(employeeList, vrWlOp);

                    vo.addVROrderPosition(vrWlOp);
                    // Each match overwrites the value, so the order ends up with the begin time of
                    // the last matching position in map order, which follows the order the second
                    // query returned the rows.
                    beginTs = vrWlOp.getOrderPosition().getBeginTs();
                } catch (CloneNotSupportedException e) {
                    // geht nicht
                    throw new TransactException(11, op.getKey());
                }
            }
        }
        // An order with no matching position in the loaded set throws here; executeSQL catches
        // this and skips the order.
        if (!found) {
            throw new TransactException(11, "order position for Order: " + vo.getOrder().getKey());
        }
        vo.setBeginTs(beginTs);
    }

    /**
     * Attaches a clone of the first cached item with the position's item number and client number;
     * the break stops at that first match. No match throws TransactException 11, which in
     * executeSQL drops the whole order.
     */
    private void addItem(LinkedHashMap<String, TRow> itemList, VROrderPosition vop) throws TransactException {

        boolean found = false;
        Iterator<TRow> i = itemList.values().iterator();
        while (i.hasNext()) {

            Item item = (Item) i.next();
            if (item.getItemNo().equals(vop.getOrderPosition().getItemNo()) && item.getClientNo().equals(vop.getOrderPosition().getClientNo())) {
                found = true;
                try {
                    vop.setItem((Item) item.clone());
                } catch (CloneNotSupportedException e) {
                    // geht nicht
                    throw new TransactException(11, item.getKey());
                }
                break;
            }
        }
        if (!found) {
            throw new TransactException(11, "item for OrderPosition: " + vop.getOrderPosition().getKey());
        }
    }

    /**
     * Attaches a clone of the first cached employee that matches the position's employee id and
     * client number. A position without an employee id, or whose employee is not cached, is left
     * without one and does not fail.
     */
    private void addEmployee(LinkedHashMap<String, TRow> employeeList, VROrderPosition vop) throws TransactException {

        // employee
        if (vop.getOrderPosition().getEmployeeId() != null) {
            Iterator<TRow> i = employeeList.values().iterator();
            while (i.hasNext()) {

                Employee employee = (Employee) i.next();
                if (employee.getEmployeeId().equals(vop.getOrderPosition().getEmployeeId()) && employee.getClientNo().equals(vop.getOrderPosition().getClientNo())) {
                    try {
                        vop.setEmployee((Employee) employee.clone());
                    } catch (CloneNotSupportedException e) {
                        // geht nicht
                        throw new TransactException(11, employee.getKey());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds and runs both queries, then enriches and delivers the orders one by one. A per-order
     * failure (TransactException or NullPointerException from the add methods) is printed and that
     * order is skipped. SQL and reflection failures end the whole run as TransactException.
     */
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

        PreparedStatement s = null;
        ResultSet r = null;
        try {

            CacheTable ct = cache.getCacheTable(Order.class.getName());
            LinkedHashMap<String, TRow> orderList = new LinkedHashMap<String, TRow>();
            String sql = ct.getPopulateSQL();
            // The subquery keeps only orders with at least one position that is not done
            // (order_done null or 0) and begins strictly inside the window; with employeeId set,
            // that position must also belong to the employee. The appended text has one
            // placeholder fewer than the bindings below, so position 1 belongs to the populate SQL
            // itself.
            sql += " AND order_id IN (SELECT order_id FROM t_order_positions WHERE (order_done is null or order_done=0) AND client_no =? AND begin_ts > ? AND begin_ts < ? ";
            if (this.employeeId != null) {
                sql += " AND employee_id = ?  ";

            }
            // The Group by closes the subquery, so the customer and saloon conditions that follow
            // apply to the outer order query, not to the positions.
            sql += " Group by order_id ) ";
            if (this.customerId != null) {
                sql += " AND customer_id = ?";
            }
            if (this.saloonNo != null) {
                sql += " AND saloon_no = ?";
            }
            System.out.println(sql);
            s = connection.prepareStatement(sql);
            // These checks run after prepareStatement. A missing value still throws before any
            // query runs, and the finally block closes the prepared statement.
            if (this.clientNo == null) {
                throw new TransactException(12, "Cannot populate with clientId=null");
            }
            if (this.fromDate == null) {
                throw new TransactException(12, "Cannot populate with fromDate=null");
            }
            if (this.toDate == null) {
                throw new TransactException(12, "Cannot populate with toDate=null");
            }

            // Placeholders are bound in the order their text was appended. Example with only
            // employeeId set: positions 1 and 2 get clientNo, 3 gets fromDate, 4 gets toDate and 5
            // gets employeeId. If customerId and saloonNo are also set, they take positions 6 and
            // 7.
            int cnt = 1;
            s.setInt(cnt++, this.clientNo);
            s.setInt(cnt++, this.clientNo);
            // Bound as SQL DATE values built from the millisecond time of the java.util.Date.
            s.setDate(cnt++, new java.sql.Date(this.fromDate.getTime()));
            s.setDate(cnt++, new java.sql.Date(this.toDate.getTime()));
            if (this.employeeId != null) {
                s.setInt(cnt++, this.employeeId);
            }
            if (this.customerId != null) {
                s.setInt(cnt++, this.customerId);
            }
            if (this.saloonNo != null) {
                s.setInt(cnt++, this.saloonNo);
            }

            r = s.executeQuery();
            // Rows are created reflectively, and a created object that is not a TRow is skipped.
            // ct.getResult fills each row from the result columns starting at column 1. Rows are
            // keyed by getKey, so a repeated key replaces the earlier order while keeping its
            // place in the map.
            Class<?> cls = Class.forName(Order.class.getName());
            while (r.next()) {
                Object o = cls.newInstance();
                if (o instanceof TRow) {
                    TRow row = (TRow) o;
                    ct.getResult(row, r, 1);
                    orderList.put(row.getKey(), row);
                }
            }
            // The first result set and statement are closed here because r and s are reassigned
            // for the second query; the finally block only sees the second pair.
            try {
                r.close();
            } catch (SQLException x) {
            }
            try {
                s.close();
            } catch (SQLException x) {
            }

            ct = cache.getCacheTable(OrderPosition.class.getName());
            LinkedHashMap<String, TRow> orderPositionList = new LinkedHashMap<String, TRow>();
            sql = ct.getPopulateSQL();
            // Positions are limited to the same exclusive window but not by order_done or
            // employee. An order therefore receives all its positions in the window, including
            // finished ones and those of other employees.
            sql += " AND begin_ts > ? AND begin_ts < ? ";
            System.out.println(sql);
            s = connection.prepareStatement(sql);
            // Only clientNo is checked again; fromDate and toDate were already checked before the
            // first query.
            if (this.clientNo == null) {
                throw new TransactException(12, "Cannot populate with clientId=null");
            }

            s.setInt(1, this.clientNo);
            s.setDate(2, new java.sql.Date(this.fromDate.getTime()));
            s.setDate(3, new java.sql.Date(this.toDate.getTime()));

            r = s.executeQuery();
            cls = Class.forName(OrderPosition.class.getName());
            while (r.next()) {
                Object o = cls.newInstance();
                if (o instanceof TRow) {
                    TRow row = (TRow) o;
                    ct.getResult(row, r, 1);
                    orderPositionList.put(row.getKey(), row);
                }
            }
            // These lookup maps come from the cache, not the database, so they reflect whatever
            // the cache holds at this moment.
            LinkedHashMap<String, TRow> saloonList = cache.getRows(Saloon.class.getName());
            LinkedHashMap<String, TRow> customerList = cache.getRows(Customer.class.getName());
            LinkedHashMap<String, TRow> employeeList = cache.getRows(Employee.class.getName());
            LinkedHashMap<String, TRow> itemList = cache.getRows(Item.class.getName());

            Iterator<TRow> i = orderList.values().iterator();
            while (i.hasNext()) {
                try {
                    VROrder vo = new VROrder();
                    vo.setOrder((Order) i.next());
                    // The enrichment order only decides which failure skips the order: the
                    // customer step never throws, while the saloon and position steps can.
                    addCustomer(customerList, vo);
                    addSaloonName(saloonList, vo);
                    addOrderPosition(orderPositionList, itemList, employeeList, vo);

                    // Der Listener kann dem Streamer sagen, dass er keine
                    // lust mehr hat
                    try {
                        // A true result from the listener ends the export early; an IOException is
                        // passed on to the caller. Orders already delivered stay delivered.
                        if (l.processResult(vo)) {
                            break;
                        }
                    } catch (IOException e) {
                        // RuntimeException is not among the exceptions caught below, so it leaves
                        // executeSQL without being wrapped in TransactException, after the finally
                        // block has closed the statement.
                        throw new RuntimeException(e);
                    }
                } catch (TransactException ex) {
                    ex.printStackTrace();
                    continue;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException x) {
            throw new TransactException("populate failed", x);
        } catch (ClassNotFoundException x) {
            throw new TransactException("populate failed", x);
        } catch (InstantiationException e) {
            throw new TransactException(e);
        } catch (IllegalAccessException e) {
            throw new TransactException(e);
        } catch (SecurityException e) {
            throw new TransactException(e);
        } catch (IllegalArgumentException e) {
            throw new TransactException(e);
        } catch (NoSuchMethodException e) {
            throw new TransactException(e);
        } catch (InvocationTargetException e) {
            throw new TransactException(e);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (SQLException x) {
                }
            }
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException x) {
                }
            }
        }

    }

    /**
     * Has no cache path; this transaction produces results only through executeSQL.
     */
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    }

    /**
     * @return the fromDate
     */
    public Date getFromDate() {
        return this.fromDate;
    }

    /**
     * @param fromDate
     *            the fromDate to set
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * @return the toDate
     */
    public Date getToDate() {
        return this.toDate;
    }

    /**
     * @param toDate
     *            the toDate to set
     */
    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * @return the clientNo
     */
    public Integer getClientNo() {
        return this.clientNo;
    }

    /**
     * @param clientNo
     *            the clientNo to set
     */
    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    /**
     * @return the customerId
     */
    public Integer getCustomerId() {
        return this.customerId;
    }

    /**
     * @param customerId
     *            the customerId to set
     */
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * @return the employeeId
     */
    public Integer getEmployeeId() {
        return this.employeeId;
    }

    /**
     * @param employeeId
     *            the employeeId to set
     */
    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * @return the saloonNo
     */
    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    /**
     * @param saloonNo
     *            the saloonNo to set
     */
    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

}
