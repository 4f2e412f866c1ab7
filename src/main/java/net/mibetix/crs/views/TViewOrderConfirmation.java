/*
 * Assembles confirmation records for open orders that still need a confirmation email, using only
 * cached rows. executeCache first picks qualifying Orders into a map by key, then attaches their
 * OrderPositions while widening each record's begin and end time. In a last pass it adds the
 * Saloon and the Customer and builds a readable order text from Item and Employee rows. It hands
 * each complete record to the listener. Records with no positions, saloon or customer are dropped
 * silently, while a missing Item or Employee aborts the whole call with a TransactException.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

public class TViewOrderConfirmation extends AsyncTransaction {

   private static final long serialVersionUID = 1L;

   public TViewOrderConfirmation() {
      super.setClient(true);
   }
   
   private void addItem(Cache cache, VROrderPosition vop) throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
      Item ik = new Item();
      ik.setClientNo(vop.getOrderPosition().getClientNo());
      ik.setItemNo(vop.getOrderPosition().getItemNo());
      Object o = rows.get(ik.getKey());

      if (o == null) throw new TransactException(11, ik.getKey());
      try {
         vop.setItem((Item)((Item) o).clone());
      }
      catch (CloneNotSupportedException e) {
         // gar nicht moeglich
         throw new TransactException(11, ik.getKey());
      }

   }

   private void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
      Employee ik = new Employee();
      ik.setClientNo(vop.getOrderPosition().getClientNo());
      ik.setEmployeeId(vop.getOrderPosition().getEmployeeId());
      Object o = rows.get(ik.getKey());

      if (o == null) throw new TransactException(11, ik.getKey());
      try {
         vop.setEmployee((Employee)((Employee) o).clone());
      }
      catch (CloneNotSupportedException e) {
         // gar nicht moeglich
         throw new TransactException(11, ik.getKey());
      }
      
   }

   private void addCustomer(Cache cache, VROrder vo) throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Customer.class.getName());
      Customer ik = new Customer();
      ik.setClientNo(vo.getOrder().getClientNo());
      ik.setCustomerId(vo.getOrder().getCustomerId());
      Object o = rows.get(ik.getKey());

      if (o == null) throw new TransactException(11, ik.getKey());
      try {
         vo.setCustomer((Customer)((Customer) o).clone());
      }
      catch (CloneNotSupportedException e) {
         // gar nicht moeglich
         throw new TransactException(11, ik.getKey());
      }
      
   }

   /**
    * Looks up a position's Item by a probe Item carrying the same client and item number. It
    * returns a clone, so later changes cannot touch the cache. A missing row throws
    * TransactException code 11 with the probe key.
    */
   private Item getItem(Cache cache, OrderPosition op) throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Item.class.getName());
      Item ik = new Item();
      ik.setClientNo(op.getClientNo());
      ik.setItemNo(op.getItemNo());
      Object o = rows.get(ik.getKey());

      if (o == null) throw new TransactException(11, ik.getKey());
      try {
         return (Item)((Item) o).clone();
      }
      catch (CloneNotSupportedException e) {
         // gar nicht moeglich
         throw new TransactException(11, ik.getKey());
      }

   }

   /**
    * Same lookup as getItem, keyed by client and employee id; it either returns a clone or throws,
    * so it never returns null.
    */
   private Employee getEmployee(Cache cache, OrderPosition op) throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Employee.class.getName());
      Employee ik = new Employee();
      ik.setClientNo(op.getClientNo());
      ik.setEmployeeId(op.getEmployeeId());
      Object o = rows.get(ik.getKey());

      if (o == null) throw new TransactException(11, ik.getKey());
      try {
         return (Employee)((Employee) o).clone();
      }
      catch (CloneNotSupportedException e) {
         // gar nicht moeglich
         throw new TransactException(11, ik.getKey());
      }
      
   }

   /**
    * All three passes depend on the order map built in the first pass; positions and enrichment
    * are only applied to orders that qualified there.
    */
   public void executeCache(Cache cache, IAsyncResultListener l)
         throws TransactException {

      LinkedHashMap<String, TRow> rows = cache.getRows(Order.class
            .getName());
      Hashtable<String, VROrderConfirmation> orderConfirmations = new Hashtable<String, VROrderConfirmation>();
      
      System.err.println("so far "+orderConfirmations.size()+" OrderCnf");
      
      Iterator<String> i = rows.keySet().iterator();
      while (i.hasNext()) {
         Order o = (Order) rows.get(i.next());

         try {
            // An order qualifies only if it is not done, asks for a confirmation email and has no
            // confirmation timestamp yet, which keeps an already confirmed order from being picked
            // again.
            if (Utils.isTrue(o.getOrderDone())) continue;
            if (!Utils.isTrue(o.getConfirmationEmail())) continue;
            if (o.getConfirmationEmailTs() != null) continue;
            // The order is cloned before it is wrapped, so the record does not hold the cached
            // instance.
            Order n = (Order) o.clone();
            VROrderConfirmation vr = new VROrderConfirmation();
            vr.setOrder(n);
            orderConfirmations.put(vr.getOrder().getKey(), vr);
         }
         catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }
      
      System.err.println("2 so far "+orderConfirmations.size()+" OrderCnf");

      rows = cache.getRows(OrderPosition.class.getName());
      
      i = rows.keySet().iterator();
      while (i.hasNext()) {
         OrderPosition op = (OrderPosition) rows.get(i.next());
         
         // The key is built as client number, a semicolon and order id, for example "3;17". A
         // position is only attached when this string equals the key an order produced above, so
         // the two formats must stay in step.
         String s = "";
         s += op.getClientNo();
         s += ";";
         s += op.getOrderId();
         
         VROrderConfirmation vr = orderConfirmations.get(s);
         
         if (vr != null) {
            
            try {
               vr.addOrderPosition((OrderPosition) op.clone());
               // The earliest position start becomes the record's begin time; for starts at 10:15
               // and 10:00, the record ends with 10:00.
               if (vr.getBeginTs() == null) {
                  vr.setBeginTs(op.getBeginTs());
               }
               else if (op.getBeginTs().getTime() < vr.getBeginTs()
                     .getTime()) {
                  vr.setBeginTs(op.getBeginTs());                  
               }
               
               // The end is the latest start plus duration, with a missing duration counted as
               // zero; 10:00 with 30 minutes and 10:15 with 45 minutes give 11:00.
               if (vr.getEndTs() == null) {
                  vr.setEndTs(new java.util.Date(op.getBeginTs().getTime()+Utils.coalesce(op.getDurationMillis(), new Long(0)).longValue()));
               }
               else {
                  Date t = new java.util.Date(op.getBeginTs().getTime()+Utils.coalesce(op.getDurationMillis(), new Long(0)).longValue());
                  if (t.getTime() > vr.getEndTs().getTime()) vr.setEndTs(t);
               }
               
            }
            catch (CloneNotSupportedException e) {
               e.printStackTrace();
            }
            
         }
      }
      
      // Anreichern mit Saloon und Customer und Item und Employee
      
      LinkedHashMap<String, TRow> saloonRows = cache.getRows(Saloon.class.getName());
      LinkedHashMap<String, TRow> customerRows = cache.getRows(Customer.class.getName());
      
      System.err.println(" "+orderConfirmations.size()+" OrderCnf");
      
      // Hashtable iteration has no defined order, so the listener may receive records in any
      // order.
      i = orderConfirmations.keySet().iterator();
      while (i.hasNext()) {
         VROrderConfirmation vr = orderConfirmations.get(i.next());
         // A null begin time means no position was attached, so the order is skipped without
         // enrichment.
         if (vr.getBeginTs() == null) continue;
         try {
            Saloon saloon = new Saloon();
            saloon.setClientNo(vr.getOrder().getClientNo());
            saloon.setSaloonNo(vr.getOrder().getSaloonNo());
            // The probe object is replaced by the cached row, or by null when the saloon is
            // missing, which skips the order.
            saloon = (Saloon)saloonRows.get(saloon.getKey());
            if (saloon == null) continue;
            vr.setSaloon((Saloon)saloon.clone());

            Customer customer = new Customer();
            customer.setClientNo(vr.getOrder().getClientNo());
            customer.setCustomerId(vr.getOrder().getCustomerId());
            customer = (Customer)customerRows.get(customer.getKey());
            if (customer == null) continue;
            vr.setCustomer((Customer)customer.clone());            

            // orderText aus den sichtbaren Positionen zusammenbauen
            
            String sep = "";
            String orderText = "";
            // Positions are read grouped by their Date keys, so the text follows the iteration
            // order of that map.
            Iterator<Date> ticks = vr.getOrderPositions().keySet().iterator();
            while (ticks.hasNext()) { 
               Vector<OrderPosition> ops = vr.getOrderPositions().get(ticks.next());
               Iterator<OrderPosition> opi = ops.iterator();
               while (opi.hasNext()) { 
                  OrderPosition op = opi.next();
                  // Positions hidden from the customer add nothing to the text.
                  if (Utils.isTrue(op.getInvisibleToCustomer())) continue;
                  
                  // Item suchen
                  Item item = this.getItem(cache, op);
                  // The online name is preferred, with the plain item name as the fallback.
                  String text = item.getItemOnlineNm();
                  if (text == null) text = item.getItemNm();
                  // For personalizable items the employee's name is appended after " bei ".
                  if (Utils.isTrue(item.getItemPersonalizable())) {
                     Employee employee = this.getEmployee(cache, op);
                     if (employee != null) {
                        String em = employee.getEmployeeNm();
                        text = text + " bei " + em; 
                     }
                  }
                  
                  // Parts are joined with ", "; the separator is empty before the first part, so
                  // two visible positions A and B give "A, B".
                  orderText += sep + text;
                  sep = ", ";
               }
            }
            vr.setOrderText(orderText);
            
            try {
               // A true return stops delivery. An I/O error is passed on to the caller.
               if (!l.processResult(vr)) continue;
               
               return;
            }
            catch (IOException e) {
               throw new TransactException(e);
            }
         }
         catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
         
      }
      
   }

   public void executeSQL(Connection connection, Cache cache,
         IAsyncResultListener l) throws TransactException {
   }
}
