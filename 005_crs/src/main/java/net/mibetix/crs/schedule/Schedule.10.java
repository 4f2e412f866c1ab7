package net.mibetix.crs.schedule;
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
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

public class Schedule {

    private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();

    private ClientOption clientOption;

    private boolean    xschedulePerSlot      = false;
    private boolean    xavoidEmptyCells      = false;
    private int        xnumCellsEmpty        = 1;

    @Deprecated
    public Vector<VROrder> getSuggestions___ALTE_VERSION(VROrder vrOrder, Vector<String> debug, final int filterLevel, Vector<Date> dayList, boolean online) throws Exception {

        // These are instance fields, so they are reset on every call to keep options from an
        // earlier call or client from carrying over.
        this.xavoidEmptyCells = false;
        this.xnumCellsEmpty = 1;
        this.xschedulePerSlot = false;

        if (this.clientOption != null) {
            if (this.clientOption.getNumSlotsEmpty() != null) {
                this.xnumCellsEmpty = this.clientOption.getNumSlotsEmpty();
                // Clamps the configured empty-slot count to the range 1..20, so 0 becomes 1 and 35
                // becomes 20.
                if (this.xnumCellsEmpty < 1)
                    this.xnumCellsEmpty = 1;
                if (this.xnumCellsEmpty > 20)
                    this.xnumCellsEmpty = 20;
            }
            this.xavoidEmptyCells = Utils.isTrue(this.clientOption.getAvoidEmptySlots());
            this.xschedulePerSlot = Utils.isTrue(this.clientOption.getScheduleSlotwise());
        }

        System.currentTimeMillis();

        int dbgstep = 0;

        long unitsPerHour = this.getUnitsPerHour();

        TreeMap<Double, TreeMap<Date, VROrder>> sortlist = new TreeMap<Double, TreeMap<Date, VROrder>>();
        int totalSuggestions = 0;

        XPackages xPackages = new XPackages();

        // All "retry -" exceptions mean master data vanished between loading and scheduling, and
        // the caller may simply try again.
        ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(vrOrder.getOrder().getSaloonNo());
        if (scheduleSaloon == null) {
            throw new Exception("retry - saloon has been deleted meanwhile");
        }
        LinkedHashMap<String, SaloonPackage> saloonPackages = scheduleSaloon.getPackages();
        Iterator<String> saloonPackageKeys = saloonPackages.keySet().iterator();
        while (saloonPackageKeys.hasNext()) {
            SaloonPackage saloonPackage = saloonPackages.get(saloonPackageKeys.next());
            // Only packages flagged to use the package sort order take part in package matching; a
            // null flag counts as false.
            if (!Utils.coalesce(saloonPackage.getUsePackageSortOrder(), new Boolean(false))) {
                continue;
            }
            xPackages.addSaloonPackage(saloonPackage);
        }
        LinkedHashMap<String, SaloonItem> saloonItems = scheduleSaloon.getPackageItems();
        Iterator<String> saloonItemKeys = saloonItems.keySet().iterator();
        while (saloonItemKeys.hasNext()) {
            SaloonItem saloonItem = saloonItems.get(saloonItemKeys.next());
            xPackages.addSaloonPackageItem(saloonItem);
        }

        XTask t = new XTask(vrOrder.getOrder());

        Vector<Integer> mainPackageItems = new Vector<Integer>();
        Vector<Integer> optionalPackageItems = new Vector<Integer>();
        Vector<VROrderPosition> mainPackageItemsVR = new Vector<VROrderPosition>();
        Vector<VROrderPosition> optionalPackageItemsVR = new Vector<VROrderPosition>();

        TreeMap<Date, Long> existingOrders = new TreeMap<Date, Long>();
        {
            Iterator<String> keys = this.scheduleOrders.keySet().iterator();
            while (keys.hasNext()) {
                ScheduleOrder so = this.scheduleOrders.get(keys.next());
                // Only the same customer's other orders are collected, so a suggestion may not
                // overlap that customer's existing appointments.
                if (!Utils.equals(so.getOrder().getCustomerId(), vrOrder.getOrder().getCustomerId())) {
                    continue;
                }

                TreeMap<Date, Long> existingOrderPositions = new TreeMap<Date, Long>();
                TreeMap<Date, OrderPosition> existingOrderP = new TreeMap<Date, OrderPosition>();
                Iterator<String> keys2 = so.getOrderPositions().keySet().iterator();
                while (keys2.hasNext()) {
                    OrderPosition op = (OrderPosition) so.getOrderPositions().get(keys2.next());

                    // When several positions share a begin time, only the longest duration is kept
                    // for that time.
                    Long l = existingOrderPositions.get(op.getBeginTs());
                    if (l == null) {
                        existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
                        existingOrderP.put(op.getBeginTs(), op);
                    } else {
                        if (l < op.getDurationMillis()) {
                            existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
                            existingOrderP.put(op.getBeginTs(), op);
                        }
                    }

                }
                if (existingOrderPositions.size() > 0) {
                    Date first = existingOrderPositions.firstKey();
                    Date last = existingOrderPositions.lastKey();
                    if (last != null) {
                        Long dur = existingOrderPositions.get(last);

                        // The span runs from the earliest begin to the latest begin plus the
                        // longest duration at that latest begin. Example: 10:00 for 30 min and
                        // 10:30 for 45 min give 75 min from 10:00.
                        long l = last.getTime() - first.getTime();

                        l = l + dur.longValue();

                        // Two orders that start at the same instant collapse into one entry
                        // holding the longer span.
                        Long l2 = existingOrders.get(first);
                        if (l2 == null) {
                            existingOrders.put(first, new Long(l));
                        } else {
                            if (l2 < l) {
                                existingOrders.put(first, new Long(l));
                            }
                        }
                    }
                }
            }
        }

        Vector<VROrderPosition> mainItems = new Vector<VROrderPosition>();
        Iterator<Integer> keys = vrOrder.getVROrderPositions().keySet().iterator();
        while (keys.hasNext()) {
            VROrderPosition vrOrderPosition = (VROrderPosition) vrOrder.getVROrderPositions().get(keys.next());
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
                throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
                restItem = this.getItem(item.getRestItemNo());
            }
            vrOrderPosition.setItem(item);

            // Mandatory items and exclusive optional items are scheduled as main items. Other
            // optional items are added via addOther. An item's rest item always follows it
            // directly as an invisible position.
            if (!Utils.isTrue(item.getItemOptional())) {
                mainItems.add(vrOrderPosition);
            } else if (Utils.isTrue(item.getItemExclusive())) {
                mainItems.add(vrOrderPosition);
            } else {
                optionalPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
                optionalPackageItemsVR.add(vrOrderPosition);
                if (restItem != null) {
                    VROrderPosition vrop = new VROrderPosition();
                    vrop.setItem(restItem);
                    OrderPosition op = new OrderPosition();
                    op.setInvisibleToCustomer(new Boolean(true));
                    op.setClientNo(restItem.getClientNo());
                    op.setItemNo(restItem.getItemNo());
                    vrop.setOrderPosition(op);
                    optionalPackageItems.add(vrop.getOrderPosition().getItemNo());
                    optionalPackageItemsVR.add(vrop);
                }
            }
        }

        // Items with no group sort name are appended after all sorted items, in their original
        // order.
        Vector<VROrderPosition> unsortable = new Vector<VROrderPosition>();
        TreeMap<String, Vector<VROrderPosition>> sorted = new TreeMap<String, Vector<VROrderPosition>>();
        Iterator<VROrderPosition> iter = mainItems.iterator();
        while (iter.hasNext()) {
            VROrderPosition vrOrderPosition = iter.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item.getItemGroupSortNm() == null) {
                unsortable.add(vrOrderPosition);
            } else {
                // The key is the group sort name followed directly by the item sort name and the
                // item number. TreeMap orders these as strings, so item number "10" sorts before
                // "9".
                String key = item.getItemGroupSortNm() == null ? "" : item.getItemGroupSortNm();
                key = key
                                + (new StringBuilder(".").append(item.getItemSortNm()).toString() == null ? "" : item
                                                .getItemSortNm());
                key = key
                                + (new StringBuilder(".").append(item.getItemNo()).toString() == null ? "" : new StringBuilder()
                                                .append(item.getItemNo()).toString());
                Vector<VROrderPosition> v = sorted.get(key);
                if (v == null) {
                    v = new Vector<VROrderPosition>();
                    sorted.put(key, v);
                }
                v.add(vrOrderPosition);
            }
        }

        {
            Iterator<String> keys2 = sorted.keySet().iterator();
            while (keys2.hasNext()) {
                Vector<VROrderPosition> v = sorted.get(keys2.next());
                Iterator<VROrderPosition> iter2 = v.iterator();
                while (iter2.hasNext()) {
                    VROrderPosition vrOrderPosition = iter2.next();
                    Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
                    if (item == null) {
                        throw new Exception("retry - item has been deleted meanwhile");
                    }
                    Item restItem = null;
                    if (item.getRestItemNo() != null) {
                        restItem = this.getItem(item.getRestItemNo());
                    }
                    vrOrderPosition.setItem(item);
                    mainPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
                    mainPackageItemsVR.add(vrOrderPosition);
                    if (restItem != null) {
                        VROrderPosition vrop = new VROrderPosition();
                        vrop.setItem(restItem);
                        OrderPosition op = new OrderPosition();
                        op.setInvisibleToCustomer(new Boolean(true));
                        op.setClientNo(restItem.getClientNo());
                        op.setItemNo(restItem.getItemNo());
                        vrop.setOrderPosition(op);
                        mainPackageItems.add(vrop.getOrderPosition().getItemNo());
                        mainPackageItemsVR.add(vrop);
                    }
                }
            }
        }
        Iterator<VROrderPosition> iter2 = unsortable.iterator();
        while (iter2.hasNext()) {
            VROrderPosition vrOrderPosition = iter2.next();
            Item item = this.getItem(vrOrderPosition.getOrderPosition().getItemNo());
            if (item == null) {
                throw new Exception("retry - item has been deleted meanwhile");
            }
            Item restItem = null;
            if (item.getRestItemNo() != null) {
                restItem = this.getItem(item.getRestItemNo());
            }
            vrOrderPosition.setItem(item);
            mainPackageItems.add(vrOrderPosition.getOrderPosition().getItemNo());
            mainPackageItemsVR.add(vrOrderPosition);
            if (restItem != null) {
                VROrderPosition vrop = new VROrderPosition();
                vrop.setItem(restItem);
                OrderPosition op = new OrderPosition();
                op.setInvisibleToCustomer(new Boolean(true));
                op.setClientNo(restItem.getClientNo());
                op.setItemNo(restItem.getItemNo());
                vrop.setOrderPosition(op);
                mainPackageItems.add(vrop.getOrderPosition().getItemNo());
                mainPackageItemsVR.add(vrop);
            }
        }

        // The first package, in insertion order, whose matches() accepts the ordered main item
        // numbers decides the layout. If none matches, the items are chained sequentially.
        XPackages.XPackage xp = null;
        {
            Iterator<String> keys2 = xPackages.packages.keySet().iterator();
            while (keys2.hasNext()) {
                XPackages.XPackage candidate = (XPackages.XPackage) xPackages.packages.get(keys2.next());
                if (candidate.matches(mainPackageItems)) {
                    xp = candidate;
                    break;
                }
            }
        }
        if (xp == null) {
            Iterator<VROrderPosition> iter3 = mainPackageItemsVR.iterator();
            while (iter3.hasNext()) {
                VROrderPosition vr = iter3.next();
                t.addSequential(vr);
            }
        } else {
            xp.add(t, mainPackageItemsVR);
        }

        {
            Iterator<VROrderPosition> iter3 = optionalPackageItemsVR.iterator();
            while (iter3.hasNext()) {
                VROrderPosition vr = iter3.next();
                // Exclusive items were already routed to the main list, so this test only filters
                // out rest items that are themselves exclusive.
                if (!Utils.isTrue(vr.getItem().getItemExclusive())) {
                    t.addOther(vr);
                }
            }
        }

        Vector<Date> days = new Vector<Date>();

        {

            Iterator<Date> iter3 = dayList.iterator();
            while (iter3.hasNext()) {
                Date dayL = iter3.next();
                // Each day is truncated to local midnight so that the hour and minute set below
                // give exact cell starts.
                Calendar c = Calendar.getInstance();
                c.setTime(dayL);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date day = c.getTime();

                days.add(day);
            }

        }

        // There is a single bucket with key 0, so days are tried in the order of dayList.
        TreeMap<Double, Vector<Date>> sortedDays = new TreeMap<Double, Vector<Date>>();
        sortedDays.put(new Double(0), days);

        Hashtable<Date, ScheduleSaloonDayWithQualification> sseds = new Hashtable<Date, ScheduleSaloonDayWithQualification>();

        Date now = new Date();

        // minutesPerCell must be positive, or the minute loop below never ends. Without per-slot
        // scheduling, cells start at :00 and :30.
        int minutesPerCell = (this.xschedulePerSlot ? this.getMinutesPerCell() : 30);

        {
            Iterator<Double> iter3 = sortedDays.keySet().iterator();
            while (iter3.hasNext()) {
                Vector<Date> pDays = sortedDays.get(iter3.next());

                for (int dt1Index = 0; dt1Index < pDays.size(); dt1Index++) {
                    Date day = pDays.elementAt(dt1Index);

                    // Holidays produce no suggestions and no entry in sseds.
                    if (scheduleSaloon.isHolyday(day)) {
                        continue;
                    }

                    {

                        ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon()
                                        .getSaloonNo(), day);
                        // sseds is kept per day for qualifySlots further down.
                        sseds.put(day, ssed);

                        Double q = this.getUtilizationPercent(day, vrOrder.getOrder().getSaloonNo(), this.getUnitsPerHour());

                        // Start hours 0 through 22 are tried; a start in hour 23 is never
                        // generated.
                        for (int i = 0; i < 23; i++) {
                            // Each hour starts from a fresh copy of the template task, and that
                            // copy is reused for every minute cell within the hour.
                            XTask testTask = new XTask(t);

                            for (int j = 0; j < 60; j = j + minutesPerCell) {

                                Calendar c = Calendar.getInstance();
                                c.setTime(day);
                                c.set(Calendar.HOUR_OF_DAY, i);
                                c.set(Calendar.MINUTE, j);
                                // Cells that already lie in the past are skipped without a debug
                                // entry.
                                if (c.getTime().getTime() < now.getTime()) {
                                    continue;
                                }

                                try {

                                    // Any failure from here on drops only this cell and is logged
                                    // to debug. This includes generate rejecting the slot, a
                                    // conflict, and firstKey on an order without positions.
                                    testTask.generate(debug, vrOrder.getOrder().getCustomerId(), ssed, c, unitsPerHour, online);
                                    VROrder newVRorder = testTask.makeVROrder(vrOrder);

                                    TreeMap<Date, Long> newOrderPositions = new TreeMap<Date, Long>();
                                    Iterator<Integer> keys2 = newVRorder.getOrderPositions().keySet().iterator();
                                    while (keys2.hasNext()) {
                                        VROrderPosition op = (VROrderPosition) newVRorder.getOrderPositions().get(keys2.next());

                                        Long l = newOrderPositions.get(op.getOrderPosition().getBeginTs());
                                        if (l == null) {
                                            newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition()
                                                            .getDurationMillis());
                                        } else {
                                            if (l < op.getOrderPosition().getDurationMillis()) {
                                                newOrderPositions.put(op.getOrderPosition().getBeginTs(), op.getOrderPosition()
                                                                .getDurationMillis());
                                            }
                                        }

                                    }
                                    Date first = newOrderPositions.firstKey();
                                    Date last = newOrderPositions.lastKey();
                                    // A non-empty TreeMap never returns a null lastKey, so this is
                                    // always true here.
                                    if (last != null) {
                                        Long dur = newOrderPositions.get(last);

                                        long l = last.getTime() - first.getTime();

                                        l = l + dur.longValue();

                                        Date beginOfNewOrder = first;
                                        Date endOfNewOrder = new Date(first.getTime() + l);
                                        Iterator<Date> keys3 = existingOrders.keySet().iterator();
                                        while (keys3.hasNext()) {
                                            Date beginOfExistingOrder = keys3.next();
                                            Date endOfExistingOrder = new Date(beginOfExistingOrder.getTime()
                                                            + existingOrders.get(beginOfExistingOrder).longValue());

                                            // Intervals are half-open: a new order may start
                                            // exactly when an existing one ends, or end exactly
                                            // when it begins. Example: existing 10:00-11:15, new
                                            // from 11:15 is accepted.
                                            if (beginOfNewOrder.getTime() >= endOfExistingOrder.getTime()) {
                                                // okay
                                            } else if (endOfNewOrder.getTime() <= beginOfExistingOrder.getTime()) {
                                                // okay

                                            } else {
                                                throw new Exception("does conflict with existing order");
                                            }
                                        }

                                    }

                                    // Suggestions are grouped by the day's utilization, so days
                                    // with lower utilization come first. Days with equal
                                    // utilization share a bucket ordered by begin time.
                                    TreeMap<Date, VROrder> tr = sortlist.get(q);
                                    if (tr == null) {
                                        tr = new TreeMap<Date, VROrder>();
                                        sortlist.put(q, tr);
                                    }

                                    // A later candidate with the same begin time replaces the
                                    // earlier one, yet totalSuggestions still counts both.
                                    tr.put(testTask.getBegin(), newVRorder);

                                    totalSuggestions++;
                                } catch (Exception ex) {
                                    debug.add(c.getTime() + " " + ex.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }

        // workflags is shared across all candidates and filled in sortlist order. Earlier, less
        // utilized suggestions therefore shape the flags seen by later ones.
        if (this.xavoidEmptyCells) {
            Hashtable<Date, Hashtable<Integer, short[]>> workflags = new Hashtable<Date, Hashtable<Integer, short[]>>();
            {
                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        vr.qualifySlots(this, sseds, workflags, (int) unitsPerHour, minutesPerCell, this.xnumCellsEmpty);
                    }
                }
            }
        }

        Vector<VROrder> ordersToRemove = new Vector<VROrder>();
        // Per day and hour only one suggestion survives. It is the one with the fewest single
        // slots; ties go to lower utilization, then earlier begin, which is the order of
        // insertion.
        if (this.xschedulePerSlot) {

            // sortliste scannen und alle vorschlaege in einen baum nach tag/stunde einteilen
            // jeweils den mit der besten auslastung am ersten platz
            // alle anderen raus
            // ergebnis ist dann nur einer pro stunde
            // dann in einem sub tree die liste nach den freien cells sortieren, die mit dem wenigsten freien zum ersten

            LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>> spareOrdersByHour = new LinkedHashMap<Date, LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>>();
            {

                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        Date day = DateUtils.stripTime(vr.getBeginTs());

                        Calendar c = Calendar.getInstance();
                        c.setTime(vr.getBeginTs());
                        Integer hour = c.get(Calendar.HOUR_OF_DAY);

                        LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> ordersByHour = spareOrdersByHour.get(day);
                        if (ordersByHour == null) {
                            ordersByHour = new LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>>();
                            spareOrdersByHour.put(day, ordersByHour);
                        }
                        TreeMap<Integer, Vector<VROrder>> orders = ordersByHour.get(hour);
                        if (orders == null) {
                            orders = new TreeMap<Integer, Vector<VROrder>>();
                            ordersByHour.put(hour, orders);
                        }

                        // Within an hour, candidates are bucketed by single-slot count; TreeMap
                        // keeps the smallest count first.
                        Integer cnt = new Integer(vr.getSingleSlotsCount());
                        Vector<VROrder> v = orders.get(cnt);
                        if (v == null) {
                            v = new Vector<VROrder>();
                            orders.put(new Integer(vr.getSingleSlotsCount()), v);
                        }
                        v.add(vr);
                    }
                }
            }
            {
                Iterator<Date> iter3 = spareOrdersByHour.keySet().iterator();
                while (iter3.hasNext()) {
                    LinkedHashMap<Integer, TreeMap<Integer, Vector<VROrder>>> m2 = spareOrdersByHour.get(iter3.next());
                    Iterator<Integer> iter4 = m2.keySet().iterator();
                    while (iter4.hasNext()) {
                        TreeMap<Integer, Vector<VROrder>> m3 = m2.get(iter4.next());

                        boolean gotOne = false;

                        Iterator<Integer> iter5 = m3.keySet().iterator();
                        while (iter5.hasNext()) {
                            Vector<VROrder> v = m3.get(iter5.next());
                            for (int i = 0; i < v.size(); i++) {
                                // Every entry past the first in a count bucket is dropped. So is
                                // the first entry of every bucket after the first in that hour.
                                if (i > 0) {
                                    // andere wegwerfen
                                    ordersToRemove.add(v.get(i));
                                } else {
                                    if (gotOne) {
                                        // mehr vorschlaege dieser stunde wegwerfen
                                        ordersToRemove.add(v.get(i));
                                    } else {
                                        gotOne = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        Vector<VROrder> suggestions = new Vector<VROrder>();
        {
            switch (filterLevel) {
            case 0:
            case 1: {
                Vector<VROrder> left = new Vector<VROrder>();
                Vector<VROrder> right = new Vector<VROrder>();
                {
                    // Removed suggestions do not advance cnt, but the split point is based on
                    // totalSuggestions counted before removal. The two halves can therefore be
                    // uneven. Example: totalSuggestions 10 puts the first six kept entries (cnt
                    // 0..5) left and the rest right.
                    int cnt = 0;
                    Iterator<Double> iter3 = sortlist.keySet().iterator();
                    while (iter3.hasNext()) {
                        Double ut = iter3.next();
                        TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                        Iterator<Date> iter4 = l3.keySet().iterator();
                        while (iter4.hasNext()) {
                            Date dt = iter4.next();
                            VROrder vr = l3.get(dt);
                            if (ordersToRemove.contains(vr)) {
                                continue;
                            }
                            if (cnt > totalSuggestions / 2) {
                                right.add(vr);
                            } else {
                                left.add(vr);
                            }
                            cnt++;
                        }
                    }
                }
                if (filterLevel == 0) {
                    suggestions = left;
                } else {
                    suggestions = right;
                }
                break;
            }
            case 2:
            case 3:
            case 4: {
                Iterator<Double> iter3 = sortlist.keySet().iterator();
                while (iter3.hasNext()) {
                    Double ut = iter3.next();
                    TreeMap<Date, VROrder> l3 = sortlist.get(ut);
                    Iterator<Date> iter4 = l3.keySet().iterator();
                    while (iter4.hasNext()) {
                        Date dt = iter4.next();
                        VROrder vr = l3.get(dt);
                        if (ordersToRemove.contains(vr)) {
                            continue;
                        }
                        suggestions.add(vr);
                    }
                }
                break;
            }
            default: {

            }
            }

        }
        // The result is also printed to standard output on every call.
        System.out.println(suggestions);

        return suggestions;

    }

}
