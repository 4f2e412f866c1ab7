/*
 * Loads one order, or the orders under a parent order, of one client from the database and hands
 * each to a result listener as a VROrder with cached customer, saloon, item and employee data
 * attached. executeSQL runs two queries built from the same filter fields, one for order rows and
 * one for their positions. It then walks the orders and calls addCustomer, addSaloonName and
 * addOrderPosition, which calls addItem and addEmployee for each position. The filter fields must
 * be set before executeSQL runs; executeCache does nothing.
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

public class TViewPrintOrder extends AsyncTransaction {

   /**
    * Required: executeSQL throws TransactException code 12 when it is null.
    */
   private Integer clientNo;
   /**
    * At least one of this and parentOrderId must be set; when both are set, both conditions are
    * ANDed into each query.
    */
   private Integer orderId;
   private Integer parentOrderId;
   /**
    * Optional exclusive lower bound on position begin_ts; when set, the order query joins the
    * position table so only orders with a later position are returned.
    */
   private Date minDate;

   private static final long serialVersionUID = 1L;


   public TViewPrintOrder() {

   }


   /**
    * Looks up the cached customer by the key of a probe Customer built from the order's clientNo
    * and customerId, and attaches a clone of it. A missing customer is only reported on stderr, so
    * the order is still delivered without a customer; a failed clone becomes TransactException
    * code 11.
    */
   private void addCustomer(final LinkedHashMap<String, TRow> customers, final VROrder vrOrder) throws TransactException {
      final Customer customer = new Customer();
      customer.setClientNo(vrOrder.getOrder().getClientNo());
      customer.setCustomerId(vrOrder.getOrder().getCustomerId());

      final TRow row = customers.get(customer.getKey());
      if (row == null) {
         System.err.println("Customer not found: " + vrOrder.getOrder().getCustomerId());
         return;
      }

      try {
         vrOrder.setCustomer((Customer) ((Customer) row).clone());
      } catch (final CloneNotSupportedException e) {
         throw new TransactException(11, customer.getKey());
      }

   }


   /**
    * Resolves the saloon name through the key of a probe Saloon built from the order's clientNo
    * and saloonNo. A missing saloon throws TransactException code 11, which executeSQL catches, so
    * that order is skipped rather than delivered.
    */
   private void addSaloonName(final LinkedHashMap<String, TRow> saloons, final VROrder vrOrder) throws TransactException {
      final Saloon saloon = new Saloon();
      saloon.setClientNo(vrOrder.getOrder().getClientNo());
      saloon.setSaloonNo(vrOrder.getOrder().getSaloonNo());

      final TRow row = saloons.get(saloon.getKey());
      if (row == null) {
         throw new TransactException(11, saloon.getKey());
      }

      vrOrder.setSaloonNm(((Saloon) row).getSaloonNm());

   }


   /**
    * Attaches a clone of every position whose orderId and clientNo match the order, each with its
    * item and, if there is one, its employee, and sets the order's beginTs to the earliest
    * position beginTs. An order with no matching position throws TransactException code 11, so
    * executeSQL skips it.
    */
   private void addOrderPosition(final LinkedHashMap<String, TRow> orderPositions, final LinkedHashMap<String, TRow> itemList,
      final LinkedHashMap<String, TRow> employeeList, final VROrder vrOrder) throws TransactException {
      final Iterator<TRow> it = orderPositions.values().iterator();
      boolean found = false;
      // Starts as the current time but is overwritten by each matching position, so after the loop
      // it holds the last match's beginTs.
      Date minFromPositions = new Date();
      while (it.hasNext()) {
         final OrderPosition orderPosition = (OrderPosition) it.next();
         if (orderPosition.getOrderId().equals(vrOrder.getOrder().getOrderId()) && orderPosition.getClientNo().equals(vrOrder.getOrder().getClientNo())) {
            found = true;
            try {
               final VROrderPosition vrOrderPosition = new VROrderPosition();
               vrOrderPosition.setOrderPosition((OrderPosition) orderPosition.clone());
               this.addItem(itemList, vrOrderPosition);
               this.addEmployee(employeeList, vrOrderPosition);
               vrOrder.addVROrderPosition(vrOrderPosition);

               // Keeps a running minimum: for positions beginning at 10:00, 09:00 and 11:00, the
               // order's beginTs becomes 10:00, then 09:00, and stays 09:00. A null beginTs on the
               // order is always replaced.
               minFromPositions = vrOrderPosition.getOrderPosition().getBeginTs();
               if (vrOrder.getBeginTs() == null || vrOrder.getBeginTs().after(minFromPositions)) {
                  vrOrder.setBeginTs(minFromPositions);
               }
            } catch (final CloneNotSupportedException e) {
               throw new TransactException(11, orderPosition.getKey());
            }
         }

      }
      if (!found) {
         throw new TransactException(11, "order position for Order: " + vrOrder.getOrder().getKey());
      }

      if (vrOrder.getBeginTs() == null || vrOrder.getBeginTs().after(minFromPositions)) {
         vrOrder.setBeginTs(minFromPositions);
      }

   }


   /**
    * Attaches a clone of the first item whose itemNo and clientNo match the position; later
    * matches are ignored. No match, or a failed clone, throws TransactException code 11, which
    * passes through addOrderPosition and makes executeSQL skip the whole order.
    */
   private void addItem(final LinkedHashMap<String, TRow> itemList, final VROrderPosition vrOrderPosition) throws TransactException {
      final Iterator<TRow> it = itemList.values().iterator();
      boolean found = false;
      while (it.hasNext()) {
         final Item item = (Item) it.next();
         if (item.getItemNo().equals(vrOrderPosition.getOrderPosition().getItemNo()) && item.getClientNo().equals(vrOrderPosition.getOrderPosition().getClientNo())) {
            found = true;
            try {
               vrOrderPosition.setItem((Item) item.clone());
            } catch (final CloneNotSupportedException e) {
               throw new TransactException(11, item.getKey());
            }
            break;
         }
      }
      if (!found) {
         throw new TransactException(11, "item for OrderPosition: " + vrOrderPosition.getOrderPosition().getKey());
      }
   }


   /**
    * Employees are optional: a position without an employeeId, or whose employeeId and clientNo
    * match no cached employee, is left without an employee and no error is raised. Only a failed
    * clone throws TransactException code 11.
    */
   private void addEmployee(final LinkedHashMap<String, TRow> employeeList, final VROrderPosition vrOrderPosition) throws TransactException {
      if (vrOrderPosition.getOrderPosition().getEmployeeId() != null) {
         final Iterator<TRow> it = employeeList.values().iterator();
         while (it.hasNext()) {
            final Employee employee = (Employee) it.next();
            if (employee.getEmployeeId().equals(vrOrderPosition.getOrderPosition().getEmployeeId()) && employee.getClientNo().equals(vrOrderPosition.getOrderPosition().getClientNo())) {
               try {
                  vrOrderPosition.setEmployee((Employee) employee.clone());
               } catch (final CloneNotSupportedException e) {
                  throw new TransactException(11, employee.getKey());
               }
               break;
            }
         }
      }
   }


   public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

   }


   /**
    * SQLException, ClassNotFoundException and InstantiationException become TransactException,
    * while the other reflective exceptions are only printed and the method returns normally. The
    * finally block closes whatever ResultSet and statement are still open.
    */
   public void executeSQL(Connection con, Cache cache, IAsyncResultListener l) throws TransactException {

      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {

         final CacheTable orderTable = cache.getCacheTable(Order.class.getName());
         final CacheTable positionTable = cache.getCacheTable(OrderPosition.class.getName());
         final LinkedHashMap<String, TRow> orders = new LinkedHashMap<String, TRow>();
         // The clause order must match the binding order below: client_no, order_id,
         // parent_order_id, then begin_ts. Example: clientNo 5, parentOrderId 42 and minDate set
         // bind 5 to parameter 1, 42 to parameter 2 and the timestamp to parameter 3.
         String sql = " SELECT " + orderTable.getColumnList("o") + " FROM " + orderTable.getTableName() + " o ";
         if (this.minDate != null) {
            // The join is needed only for the begin_ts filter; with it, an order matching several
            // positions comes back as several rows.
            sql += " JOIN " + positionTable.getTableName() + "  op ";
            sql += " ON  o.client_no = op.client_no AND o.order_id = op.order_id ";
         }
         sql += " WHERE o.client_no = ?  ";
         if (this.orderId != null) {
            sql += " AND o.order_id = ?  ";
         }
         if (this.parentOrderId != null) {
            sql += " AND o.parent_order_id = ?";
         }
         if (this.minDate != null) {
            sql += " AND op.begin_ts > ?  ";
         }
         System.out.println(sql);
         stmt = con.prepareStatement(sql);
         int cnt = 1;
         if (this.clientNo != null) {
            stmt.setInt(cnt++, this.clientNo.intValue());
         }
         else {
            throw new TransactException(12, "Cannot populate with clientId=null");
         }

         // Without either filter the query would select every order of the client.
         if (this.orderId == null && this.parentOrderId == null) {
            throw new TransactException(12, "Cannot populate either orderId or parentOrderId must be set");
         }

         if (this.orderId != null) {
            stmt.setInt(cnt++, this.orderId.intValue());
         }
         if (this.parentOrderId != null) {
            stmt.setInt(cnt++, this.parentOrderId.intValue());
         }
         if (this.minDate != null) {
            stmt.setTimestamp(cnt++, new java.sql.Timestamp(this.minDate.getTime()));
         }

         rs = stmt.executeQuery();
         Object instance;
         TRow row;
         // Rows are created reflectively and filled by the cache table starting at column 1.
         // Keying by getKey means rows with equal keys replace one another, so repeated join rows
         // for one order keep a single entry.
         Class<?> clazz = Class.forName(Order.class.getName());
         while (rs.next()) {
            instance = clazz.newInstance();
            if (instance instanceof TRow) {
               row = (TRow) instance;
               orderTable.getResult(row, rs, 1);
               orders.put(row.getKey(), row);
            }
         }
         // The first query's resources are closed and nulled before reuse, so the finally block
         // only closes those of the second query.
         try {
            rs.close();
         } catch (final SQLException ignore) {
         }
         try {
            stmt.close();
         } catch (final SQLException ignore) {
         }
         rs = null;
         stmt = null;
         final LinkedHashMap<String, TRow> orderPositions = new LinkedHashMap<String, TRow>();
         // Positions are always joined to orders so that the same client, order and parent filters
         // apply. With minDate set, only positions beginning after it are loaded, so the order's
         // beginTs is derived from those alone.
         sql = " SELECT " + positionTable.getColumnList("op") + " FROM " + orderTable.getTableName() + " o ";
         sql += " JOIN " + positionTable.getTableName() + "  op ";
         sql += " ON  o.client_no = op.client_no AND o.order_id = op.order_id ";
         sql += " WHERE o.client_no = ?  ";
         if (this.orderId != null) {
            sql += " AND o.order_id = ?  ";
         }
         if (this.parentOrderId != null) {
            sql += " AND o.parent_order_id = ?";
         }
         if (this.minDate != null) {
            sql += " AND op.begin_ts > ?  ";
         }
         System.out.println(sql);
         stmt = con.prepareStatement(sql);
         cnt = 1;
         if (this.clientNo != null) {
            stmt.setInt(cnt++, this.clientNo.intValue());
         }
         else {
            throw new TransactException(12, "Cannot populate with clientId=null");
         }
         if (this.orderId != null) {
            stmt.setInt(cnt++, this.orderId.intValue());
         }
         if (this.parentOrderId != null) {
            stmt.setInt(cnt++, this.parentOrderId.intValue());
         }
         if (this.minDate != null) {
            stmt.setTimestamp(cnt++, new java.sql.Timestamp(this.minDate.getTime()));
         }

         rs = stmt.executeQuery();
         clazz = Class.forName(OrderPosition.class.getName());
         while (rs.next()) {
            instance = clazz.newInstance();
            if (instance instanceof TRow) {
               row = (TRow) instance;
               positionTable.getResult(row, rs, 1);
               orderPositions.put(row.getKey(), row);
            }
         }
         final LinkedHashMap<String, TRow> saloons = cache.getRows(Saloon.class.getName());
         final LinkedHashMap<String, TRow> customers = cache.getRows(Customer.class.getName());
         final LinkedHashMap<String, TRow> employees = cache.getRows(Employee.class.getName());
         final LinkedHashMap<String, TRow> items = cache.getRows(Item.class.getName());

         boolean stop = false;
         final Iterator<TRow> it = orders.values().iterator();
         // A TransactException or NullPointerException while building or delivering one order is
         // printed and the loop moves on, so a missing saloon, position or item drops just that
         // order.
         while (!stop && it.hasNext()) {

            try {

               final VROrder vrOrder = new VROrder();
               vrOrder.setOrder((Order) it.next());

               this.addCustomer(customers, vrOrder);
               this.addSaloonName(saloons, vrOrder);
               this.addOrderPosition(orderPositions, items, employees, vrOrder);

               try {
                  // The listener returns true to stop delivery. An IOException is passed on.
                  stop = l.processResult(vrOrder);
                  if (stop) {
                     break;
                  }
               } catch (final IOException e) {
                  throw new RuntimeException(e);
               }
            } catch (final TransactException e) {
               e.printStackTrace();
            } catch (final NullPointerException e) {
               e.printStackTrace();
            }
         }
      } catch (final SQLException ex) {
         throw new TransactException("populate failed", ex);
      } catch (final ClassNotFoundException ex) {
         throw new TransactException("populate failed", ex);
      } catch (final InstantiationException ex) {
         throw new TransactException(ex);
      } catch (final IllegalAccessException e) {
         e.printStackTrace();
      } catch (final SecurityException e) {
         e.printStackTrace();
      } catch (final IllegalArgumentException e) {
         e.printStackTrace();
      } catch (final NoSuchMethodException e) {
         e.printStackTrace();
      } catch (final InvocationTargetException e) {
         e.printStackTrace();
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (final SQLException e) {
            }
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (final SQLException e) {
            }
         }

      }

   }


   /**
    * @return Returns the clientNo.
    */
   public Integer getClientNo() {
      return this.clientNo;
   }


   /**
    * @param clientNo
    *        The clientNo to set.
    */
   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }


   /**
    * @return Returns the orderId.
    */
   public Integer getOrderId() {
      return this.orderId;
   }


   /**
    * @param orderId
    *        The orderId to set.
    */
   public void setOrderId(final Integer orderId) {
      this.orderId = orderId;
   }


   /**
    * @return Returns the parentOrderId.
    */
   public Integer getParentOrderId() {
      return this.parentOrderId;
   }


   /**
    * @param parentOrderId
    *        The parentOrderId to set.
    */
   public void setParentOrderId(Integer parentOrderId) {
      this.parentOrderId = parentOrderId;
   }


   /**
    * @return Returns the minDate.
    */
   public Date getMinDate() {
      return this.minDate;
   }


   /**
    * @param minDate
    *        The minDate to set.
    */
   public void setMinDate(Date minDate) {
      this.minDate = minDate;
   }

}
