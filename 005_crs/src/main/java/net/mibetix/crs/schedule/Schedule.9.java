package net.mibetix.crs.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

/**
 * Builds appointment suggestions for an order from the saloon's packages, items and existing
 * orders, using the client options for slot handling.
 */
public class Schedule {
   
   private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();

   private ClientOption clientOption;
   
   private boolean xschedulePerSlot = false;
   private boolean xavoidEmptyCells = false;
   private int xnumCellsEmpty = 1;

   /**
    * Builds suggested orders for the given date ranges and filters them by level.
    */
   public Vector<VROrder> getSuggestionsByDateRanges(VROrder vrOrder, Vector<String> debug, int filterLevel, ArrayList<DateRange> dateRanges, boolean online) throws Exception {

      
      // These fields are reset on every call so options from an earlier call do not carry over.
      // The empty-slot count is clamped to 1..20, so 0 becomes 1 and 35 becomes 20.
      this.xavoidEmptyCells = false;
      this.xnumCellsEmpty = 1;
      this.xschedulePerSlot = false;
      if (this.clientOption != null) {
         if (this.clientOption.getNumSlotsEmpty() != null) {
            this.xnumCellsEmpty = this.clientOption.getNumSlotsEmpty();
            if (this.xnumCellsEmpty < 1) {
               this.xnumCellsEmpty = 1;
            }
            if (this.xnumCellsEmpty > 20) {
               this.xnumCellsEmpty = 20;
            }
         }
         this.xavoidEmptyCells = Utils.isTrue(this.clientOption.getAvoidEmptySlots());

         this.xschedulePerSlot = Utils.isTrue(this.clientOption.getScheduleSlotwise());
      }
      
      Vector<VROrder> suggestions = new Vector<VROrder>();
      System.currentTimeMillis();

      int dbgstep = 0;
      long unitsPerHour = this.getUnitsPerHour();

      TreeMap<Double, TreeMap<Date, VROrder>> sortlist = new TreeMap<Double, TreeMap<Date, VROrder>>();
      
      int totalSuggestions = 0;
 
      // package construction phase
      XPackages xPackages = new XPackages();
      // The "retry" message marks a saloon that no longer exists, so the call can be repeated.
      ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(vrOrder.getOrder().getSaloonNo());
      if (scheduleSaloon == null) {
         throw new Exception("retry - saloon has been deleted meanwhile");
      }
      String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
      
      LinkedHashMap<String, SaloonPackage> saloonPackages = scheduleSaloon.getPackages();
      Iterator<String> packageKeys = saloonPackages.keySet().iterator();
      while (packageKeys.hasNext()) {
         SaloonPackage saloonPackage = saloonPackages.get(packageKeys.next());
         // Only packages flagged to use their sort order are matched, and a null flag counts as
         // false.
         if (!Utils.coalesce(saloonPackage.getUsePackageSortOrder(), new Boolean(false))) {
            continue;
         }
         xPackages.addSaloonPackage(saloonPackage);
      }
      LinkedHashMap<String, SaloonItem> saloonItems = scheduleSaloon.getPackageItems();
      Iterator<String> itemKeys = saloonItems.keySet().iterator();
      while (itemKeys.hasNext()) {
         SaloonItem saloonItem = saloonItems.get(itemKeys.next());
         xPackages.addSaloonPackageItem(saloonItem);
      }      
         
      // build task for product
      XTask task = new XTask (vrOrder.getOrder());
      
      Vector<Integer> mainItems = new Vector<Integer>();
      Vector<Integer> optionalItems = new Vector<Integer>();
      Vector<VROrderPosition> mainPositions = new Vector<VROrderPosition>();
      Vector<VROrderPosition> optionalPositions = new Vector<VROrderPosition>();

      // Spans of this customer's existing orders, keyed by their earliest begin. The length runs
      // from the earliest begin to the end of the position that begins last. For example, 10:00
      // for 30 min plus 10:30 for 45 min gives 10:00 with 75 min (4,500,000 ms). When two orders
      // begin at the same instant, the longer span wins.
      TreeMap<Date, Long> existingOrders = new TreeMap<Date, Long>();
      Iterator<String> orderKeys = this.scheduleOrders.keySet().iterator();
      while (orderKeys.hasNext()) {  
         ScheduleOrder so = this.scheduleOrders.get(orderKeys.next());
         if (!Utils.equals(so.getOrder().getCustomerId(), vrOrder.getOrder().getCustomerId())) {
            continue;
         }
         TreeMap<Date, Long> existingOrderPositions = new TreeMap<Date, Long>();
         TreeMap<Date, OrderPosition> existingOrderP = new TreeMap<Date, OrderPosition>();
         Iterator<String> positionKeysOfOrder = so.getOrderPositions().keySet().iterator();
         while (positionKeysOfOrder.hasNext()) {
            OrderPosition op = (OrderPosition)so.getOrderPositions().get(positionKeysOfOrder.next());
            // For several positions with the same begin, only the longest duration is kept.
            Long dur = existingOrderPositions.get(op.getBeginTs());
            if (dur == null) {
               existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
               existingOrderP.put(op.getBeginTs(), op);
            }
            else if (dur < op.getDurationMillis()) {
               existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
               existingOrderP.put(op.getBeginTs(), op);
            }               
         }
         if (existingOrderPositions.size() > 0) {
            Date first = existingOrderPositions.firstKey();
            Date last = existingOrderPositions.lastKey();
            if (last != null) {
               Long dur = existingOrderPositions.get(last);
               long l = last.getTime() - first.getTime();
               l += dur;
               dur = existingOrders.get(first);
               if (dur == null) {
                  existingOrders.put(first, new Long (l));
               }
               else {
                  if (dur < l) {
                     existingOrders.put(first, new Long (l));  
                  }
               }
            }
         }
      }

      // build item database with groups and restitems
      Vector<VROrderPosition> expandableMainItems = new Vector<VROrderPosition>();
      Iterator<Integer> positionKeys = vrOrder.getVROrderPositions().keySet().iterator();
      while (positionKeys.hasNext()) {
         VROrderPosition vrOrderPosition = (VROrderPosition)vrOrder.getVROrderPositions().get(positionKeys.next());
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         if (item == null) {
            throw new Exception("retry - item has been deleted meanwhile");
         }
         Employee employee = this.getEmployee(vrOrderPosition.getOrderPosition().getEmployeeId()); 
         
         // A single position outside the saloon portfolio makes the whole request return no
         // suggestions.
         if (!isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
            return suggestions; // product portfolio must match saloon portfolio
         }
         
         Item restItem = null;
         if (item.getRestItemNo() != null) {
            restItem = this.getItem(item.getRestItemNo());            
         }
         
         vrOrderPosition.setItem(item);
         vrOrderPosition.setEmployee(employee);
         
         // Only items flagged optional without a rest item count as optional. Everything else, and
         // exclusive optional items too, is ordered as a main item below.
         boolean optional = Utils.isTrue(item.getItemOptional()) && item.getRestItemNo() == null;
         if (!optional) {
            expandableMainItems.add(vrOrderPosition); // must be build afterwards
            continue;
         }
         
         if (Utils.isTrue(item.getItemExclusive())) {
            expandableMainItems.add(vrOrderPosition); // must be build afterwards
            continue;
         }
         
         optionalItems.add(vrOrderPosition.getOrderPosition().getItemNo());
         optionalPositions.add(vrOrderPosition);
         // OPTIONAL MAIN ITEM has child
         if (restItem != null) {
            VROrderPosition vrop = new VROrderPosition();
            vrop.setItem(restItem);
            
            OrderPosition op = new OrderPosition();
            op.setInvisibleToCustomer(new Boolean (true));
            op.setClientNo(restItem.getClientNo());
            op.setItemNo(restItem.getItemNo());
            vrop.setOrderPosition(op);

            optionalItems.add(vrop.getOrderPosition().getItemNo());
            optionalPositions.add(vrop);
         }
      }

      // build the groups
      
      Vector<VROrderPosition> unsortable = new Vector<VROrderPosition>();
      
      // The key joins the group sort name, item sort name and item number with no separators, and
      // it is compared as text. For example, "AB12" sorts before "AB3". Positions with an equal
      // key keep their input order.
      TreeMap<String, Vector<VROrderPosition>> sorted = new TreeMap<String, Vector<VROrderPosition>>();
      Iterator<VROrderPosition> expandableIterator = expandableMainItems.iterator();
      while (expandableIterator.hasNext()) {
         VROrderPosition vrOrderPosition = expandableIterator.next();
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         
         // Items without a group sort name are placed after all sorted ones, in input order.
         if (item.getItemGroupSortNm() == null) {
            unsortable.add(vrOrderPosition); // must be handled at the end
            continue; // no sort parameter
         }
 
         String key = item.getItemGroupSortNm() == null ? "" : item.getItemGroupSortNm();
         key = key + (new StringBuilder (".").append(item.getItemSortNm()).toString() == null ? "" : item.getItemSortNm());
         key = key + (new StringBuilder (".").append(item.getItemNo()).toString() == null ? "" : new StringBuilder ().append(item.getItemNo()).toString());
         
         Vector<VROrderPosition> v = sorted.get(key);
         if (v == null) {
            v = new Vector<VROrderPosition>();
            sorted.put(key, v);
         }
         
         v.add(vrOrderPosition);
         
      }

      // first the sortable (only itemGroup or item sort)
      Iterator<String> sortedKeys = sorted.keySet().iterator();
      while (sortedKeys.hasNext()) {
         Vector<VROrderPosition> v = sorted.get(sortedKeys.next());
         Iterator<VROrderPosition> groupIterator = v.iterator();
         while (groupIterator.hasNext()) {       
            VROrderPosition vrOrderPosition = groupIterator.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
               throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
               restItem = this.getItem(item.getRestItemNo());            
            }
            
            vrOrderPosition.setItem(item);
            mainItems.add(vrOrderPosition.getOrderPosition().getItemNo());
            mainPositions.add(vrOrderPosition);
            
            // rest items must not be sorted
            if (restItem != null) {
               VROrderPosition vrop = new VROrderPosition();
               vrop.setItem(restItem);
               
               OrderPosition op = new OrderPosition();
               op.setInvisibleToCustomer(new Boolean (true));
               op.setClientNo(restItem.getClientNo());
               op.setItemNo(restItem.getItemNo());
               vrop.setOrderPosition(op);
   
               mainItems.add(vrop.getOrderPosition().getItemNo());
               mainPositions.add(vrop);
            }
            
         }
      }

      // unsortable at the end
      Iterator<VROrderPosition> unsortableIterator = unsortable.iterator();
      while (unsortableIterator.hasNext()) {
         
         VROrderPosition vrOrderPosition = unsortableIterator.next();
         
         Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
         if (item == null) {
            throw new Exception("retry - item has been deleted meanwhile");
         }
         Item restItem = null;
         if (item.getRestItemNo() != null) {
            restItem = this.getItem(item.getRestItemNo());            
         }
         
         vrOrderPosition.setItem(item);
         mainItems.add(vrOrderPosition.getOrderPosition().getItemNo());
         mainPositions.add(vrOrderPosition);
         
         // rest items must not be sorted
         if (restItem != null) {
            VROrderPosition vrop = new VROrderPosition();
            vrop.setItem(restItem);
            
            OrderPosition op = new OrderPosition();
            op.setInvisibleToCustomer(new Boolean (true));
            op.setClientNo(restItem.getClientNo());
            op.setItemNo(restItem.getItemNo());
            vrop.setOrderPosition(op);

            mainItems.add(vrop.getOrderPosition().getItemNo());
            mainPositions.add(vrop);
         }
         
      }

      // create the sequential object
      
      XPackages.XPackage matchingPackage = null;
      // The first package, in xPackages order, that matches the main item list decides the layout.
      // Without a match the main positions run one after another in the order built above.
      Iterator<String> packageNames = xPackages.packages.keySet().iterator();
      while (packageNames.hasNext()) {
         XPackages.XPackage xPackage = xPackages.packages.get(packageNames.next());
         if (xPackage.matches(mainItems)) {
            matchingPackage = xPackage;
            break;
         }
      }
      
      if (matchingPackage == null) {
         // no match
         Iterator<VROrderPosition> sequentialIterator = mainPositions.iterator();
         while (sequentialIterator.hasNext()) {
            task.addSequential(sequentialIterator.next());
         }
      }
      else {
         matchingPackage.add(task, mainPositions);
      }
      
      // create the other (optional) objects
      
      Iterator<VROrderPosition> optionalIterator = optionalPositions.iterator();
      while (optionalIterator.hasNext()) {
         VROrderPosition vr = optionalIterator.next();
         if (!Utils.isTrue(vr.getItem().getItemExclusive())) {
            task.addOther(vr);
         }
      }

      Hashtable<Date, ScheduleSaloonDayWithQualification> sseds = new Hashtable<Date, ScheduleSaloonDayWithQualification>();
      
      Date now = new Date();
      Date today = DateUtils.stripTime(now);
      
      // The cell width is 30 minutes unless slot-wise scheduling is on, in which case the
      // configured minutes per cell are used.
      int minutesPerCell = 30;
      if (this.xschedulePerSlot) {
         minutesPerCell = this.getMinutesPerCell();
      }
      
      Iterator<DateRange> dateRangeIter = dateRanges.iterator();
      while (dateRangeIter.hasNext()) {
         DateRange dateRange = dateRangeIter.next();
         Date dayFrom = DateUtils.stripTime(dateRange.getFrom());
         // Only ranges that start today or later, begin and end on the same calendar day, and do
         // not fall on a saloon holiday are searched.
         if (dayFrom.before(today)) {
            continue;
         }
         
         Date dayTo = DateUtils.stripTime(dateRange.getTo());
         if (!dayFrom.equals(dayTo)) {
            continue;
         }
         if (scheduleSaloon.isHolyday(dayFrom)) {
            continue;
         }

         System.err.println("date range "+dateRange.getFrom()+" "+dateRange.getTo());

         ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon().getSaloonNo(), dayFrom);
         sseds.put(dayFrom, ssed);

         // The day's utilization is the outer key of sortlist, so candidates come out ordered by
         // ascending utilization first and by begin time second. Every candidate of one day shares
         // that key, and days with equal utilization share one bucket.
         Double quality = this.getUtilizationPercent(dayFrom, vrOrder.getOrder().getSaloonNo(), this.getUnitsPerHour());
         
         long from = dateRange.getFrom().getTime();
         long to = dateRange.getTo().getTime();

         long milliSecondsPerCell = minutesPerCell*60l*1000l;
         
         // Candidate starts step one cell at a time and include both ends. For example, 9:00 to
         // 10:00 with 30-minute cells gives 9:00, 9:30 and 10:00. Starts already in the past are
         // skipped.
         for (long t1 = from; t1 <= to; t1 += milliSecondsPerCell) {
            XTask testTask = new XTask (task);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(t1));
            System.err.println("new Date(t) "+new Date(t1));
            if (c.getTime().getTime() < now.getTime()) {
               continue;
            }
            // Any exception for a single start time, such as no availability, a clash with an
            // existing order or an empty result, is only written to debug and stderr, and the
            // search goes on with the next cell.
            try {
               // process first time to check availability
               testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online);
               // now instantiate order
               VROrder newVROrder = testTask.makeVROrder(vrOrder);
               // now record all positions and process again
               ArrayList<OrderPosition> virtuals = new ArrayList<OrderPosition>();
               Iterator<VROrderPosition> vropsIter = newVROrder.getOrderPositions().values().iterator(); 
               while (vropsIter.hasNext()) {
                  VROrderPosition vop = vropsIter.next();
                  OrderPosition op = vop.getOrderPosition();
                  virtuals.add(op);
               }               
               testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online, virtuals);
               newVROrder = testTask.makeVROrder(vrOrder);
               TreeMap<Date, Long> newOrderPositions = new TreeMap<Date, Long>();
               Iterator<Integer> newPositionKeys = newVROrder.getOrderPositions().keySet().iterator();
               while (newPositionKeys.hasNext()) {
                  VROrderPosition op = (VROrderPosition)newVROrder.getOrderPositions().get(newPositionKeys.next());
                  Long dur = newOrderPositions.get(op.getOrderPosition().getBeginTs());
                  if (dur == null) {
                     newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition().getDurationMillis());
                  }
                  else if (dur < op.getOrderPosition().getDurationMillis()) {
                     newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition().getDurationMillis());  
                  }               
               }
               // firstKey throws on an empty map, which the catch below turns into a skipped start
               // time.
               Date first = newOrderPositions.firstKey();
               Date last = newOrderPositions.lastKey();
               if (last != null) {
                  Long dur = newOrderPositions.get(last);
                  long l = last.getTime() - first.getTime();
                  l += dur;
                  Date beginOfNewOrder = first;
                  Date endOfNewOrder = new Date (first.getTime()+l);
                  
                  Iterator<Date> existingDateIterator = existingOrders.keySet().iterator();
                  while (existingDateIterator.hasNext()) {
                     Date beginOfExistingOrder = existingDateIterator.next();
                     Date endOfExistingOrder = new Date (beginOfExistingOrder.getTime()+existingOrders.get(beginOfExistingOrder));
                     // The overlap test uses strict bounds, so touching intervals do not clash.
                     // For example, an existing span of 10:00 to 11:15 still allows a new order
                     // that begins at 11:15.
                     if (beginOfNewOrder.getTime() < endOfExistingOrder.getTime() && endOfNewOrder.getTime() > beginOfExistingOrder.getTime()) {                     
                        throw new Exception ("does conflict with existing order");
                     }
                  }
               }
               TreeMap<Date, VROrder> tr = sortlist.get(quality);
               if (tr == null) {
                  tr = new TreeMap<Date, VROrder> ();
                  sortlist.put(quality, tr);
               }
               // Within one utilization bucket, a later candidate with the same begin replaces the
               // earlier one.
               tr.put(testTask.getBegin(), newVROrder);
               totalSuggestions++;
            }
            catch (Exception ex) {
               debug.add(c.getTime()+" "+ex.getMessage());
               System.err.println("Exc: "+c.getTime()+" "+ex.getMessage());
            }
         }
      }
      
      // qualifySlots runs over all candidates in sort order and shares one workflags table, so
      // earlier candidates can affect later ones.
      if (this.xavoidEmptyCells) {
         Hashtable<Date, Hashtable<Integer, short[]>> workflags = new Hashtable<Date, Hashtable<Integer, short[]>>();
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
                              
               vr.qualifySlots(this, sseds, workflags, (int)unitsPerHour, minutesPerCell, this.xnumCellsEmpty);
               
            }
         }
      }

      Vector<VROrder> ordersToRemove = new Vector<VROrder>();
      
      // Slot-wise mode keeps one order per day and hour of its begin (HOUR_OF_DAY in the default
      // time zone). That is the one with the lowest single-slot count, and among equal counts the
      // first in utilization-then-time order.
      if (this.xschedulePerSlot) {
         
         LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>> spareOrdersByHour = new LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>>();
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
   
               Date day = DateUtils.stripTime(vr.getBeginTs());
               Calendar c = Calendar.getInstance();
               c.setTime(vr.getBeginTs());
               Integer hour = c.get(Calendar.HOUR_OF_DAY);
               LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> ordersByHour = spareOrdersByHour.get(day);
               if (ordersByHour == null)  {
                  ordersByHour = new LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>();
                  spareOrdersByHour.put(day, ordersByHour);
               }
               TreeMap<Integer, Vector<VROrder>> orders = ordersByHour.get(hour);
               if (orders == null)  {
                  orders = new TreeMap<Integer, Vector<VROrder>>();
                  ordersByHour.put(hour, orders);
               }
   
               Integer cnt = new Integer(vr.getSingleSlotsCount());
               Vector<VROrder> v = orders.get(cnt);
               if (v == null) {
                  v = new Vector<VROrder>();
                  orders.put(new Integer(vr.getSingleSlotsCount()), v);
               }
               v.add(vr);
            }
         }
         
         // keep only the first (minimum slot count) order per day + hour
         Iterator<Date> spareDayIterator = spareOrdersByHour.keySet().iterator();
         while (spareDayIterator.hasNext()) {
            LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> hourOrders = spareOrdersByHour.get(spareDayIterator.next());
            Iterator<Integer> spareHourIterator = hourOrders.keySet().iterator();
            while (spareHourIterator.hasNext()) {
               TreeMap<Integer, Vector<VROrder>> countOrders = hourOrders.get(spareHourIterator.next());
               boolean gotOne = false;
               Iterator<Integer> spareCountIterator = countOrders.keySet().iterator();
               while (spareCountIterator.hasNext()) {
                  Vector<VROrder> v = countOrders.get(spareCountIterator.next());
                  // Every entry after the first in a count group is dropped. The first one is kept
                  // only if no lower count already supplied the order for this hour.
                  for (int slotIndex=0; slotIndex < v.size(); slotIndex++) {
                     if (slotIndex > 0) {
                        ordersToRemove.add(v.get(slotIndex));
                     }
                     else {
                        if (gotOne) { 
                           ordersToRemove.add(v.get(slotIndex));
                        }
                        else {
                           gotOne = true;
                        }
                     }
                  }
               }
            }
         }
      }
      
      // filterLevel 0 returns the first half of the ordered suggestions, 1 the second half, and 2
      // to 4 all of them. Any other value returns an empty vector.
      switch (filterLevel) {
      
      case 0:
      case 1:
         {
            Vector<VROrder> left = new Vector<VROrder>();
            Vector<VROrder> right = new Vector<VROrder>();
            int cnt = 0;
            Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
            while (sortedUtilIterator.hasNext()) {
               Double ut = sortedUtilIterator.next();
               TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
               Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
               while (dateIterator.hasNext()) {
                  Date dt = dateIterator.next();
                  VROrder vr = sortedOrders.get(dt);
                  
                  // Suggestions removed by the slot-wise filter are skipped and not counted in
                  // cnt.
                  if (ordersToRemove.contains(vr)) {
                     continue;
                  }
                  
                  // The threshold counts every stored suggestion, including those marked for
                  // removal, while cnt counts only kept ones. For example, with totalSuggestions 5
                  // the threshold is 2, so kept orders 0, 1 and 2 go left and the rest go right.
                  if (cnt > totalSuggestions/2) {
                     right.add(vr);
                  }
                  else {
                     left.add(vr);
                  }
                  cnt++;
               }
            }
            if (filterLevel == 0) {
               suggestions = left;
            }
            else {
               suggestions = right;
            }
            break;
         }
      
      case 2:
      case 3:
      case 4:
         Iterator<Double> sortedUtilIterator = sortlist.keySet().iterator();
         while (sortedUtilIterator.hasNext()) {
            Double ut = sortedUtilIterator.next();
            TreeMap<Date, VROrder> sortedOrders = sortlist.get(ut);
            Iterator<Date> dateIterator = sortedOrders.keySet().iterator();
            while (dateIterator.hasNext()) {
               Date dt = dateIterator.next();
               VROrder vr = sortedOrders.get(dt);
               
               if (ordersToRemove.contains(vr)) {
                  continue;
               }
               
               suggestions.add(vr);
            }
         }
         break;
         
      default:
         break;
      }
      
      System.out.println(suggestions);
      
      return suggestions;
   }
   
   
}
