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
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemOnlineGroupRule;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.views.VREmployee;
import net.mibetix.crs.views.VRItemEmployee;

public class Schedule {

  private LinkedHashMap<String, ScheduleOrder>                  scheduleOrders              = new LinkedHashMap<String, ScheduleOrder>();
  private LinkedHashMap<String, Item>                           items                       = new LinkedHashMap<String, Item>();
  private LinkedHashMap<String, ItemOnlineGroup>                itemOnlineGroups            = new LinkedHashMap<String, ItemOnlineGroup>();
  private LinkedHashMap<String, ItemOnlineGroupRule>            itemOnlineGroupRules        = new LinkedHashMap<String, ItemOnlineGroupRule>();
  private LinkedHashMap<String, ItemOnlineRule>                 itemOnlineRules             = new LinkedHashMap<String, ItemOnlineRule>();
  private LinkedHashMap<String, ItemEmployeeTypeGroup>          itemEmployeeTypeGroups      = new LinkedHashMap<String, ItemEmployeeTypeGroup>();

  private Integer                                               clientNo;

  public Vector<VRItemEmployee> getItems(Integer saloonNo, Date from, Date to, TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> mainItems, TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> optionalItems) {
    Vector<VRItemEmployee> res = new Vector<VRItemEmployee>();
    ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
    String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();

    LinkedHashMap<Integer, Vector<Integer>> itemRules = new LinkedHashMap<Integer, Vector<Integer>>();
    LinkedHashMap<Integer, Vector<Integer>> groupRules = new LinkedHashMap<Integer, Vector<Integer>>();
    LinkedHashMap<Integer, Vector<Integer>> groupMembers = new LinkedHashMap<Integer, Vector<Integer>>();

    // Rules are stored in both directions and without duplicates, so a rule between A and B
    // disables B for A and A for B.
    Iterator<String> groupRuleIt = this.itemOnlineGroupRules.keySet().iterator();
    while (groupRuleIt.hasNext()) {
      ItemOnlineGroupRule iogr = this.itemOnlineGroupRules.get(groupRuleIt.next());
      Vector<Integer> v = groupRules.get(iogr.getItemOnlineGroupId());
      if (v == null) {
        v = new Vector<Integer>();
        groupRules.put(iogr.getItemOnlineGroupId(), v);
      }
      if (!v.contains(iogr.getRefItemOnlineGroupId())) {
        v.add(iogr.getRefItemOnlineGroupId());
      }

      v = groupRules.get(iogr.getRefItemOnlineGroupId());
      if (v == null) {
        v = new Vector<Integer>();
        groupRules.put(iogr.getRefItemOnlineGroupId(), v);
      }
      if (!v.contains(iogr.getItemOnlineGroupId())) {
        v.add(iogr.getItemOnlineGroupId());
      }
    }

    Iterator<String> itemIt = this.items.keySet().iterator();
    while (itemIt.hasNext()) {
      Item item = this.items.get(itemIt.next());

      // Items with portfolio "z" are left out of group membership, so group rules never disable
      // them. They can still be listed below if their portfolio matches.
      if (item.getPortfolio() != null && item.getPortfolio().equalsIgnoreCase("z")) {
        continue;
      }

      Integer grpId = item.getItemOnlineGroupId();
      if (grpId != null) {

        Vector<Integer> v = groupMembers.get(grpId);
        if (v == null) {
          v = new Vector<Integer>();
          groupMembers.put(grpId, v);
        }
        v.add(item.getItemNo());
      }
    }

    // Item rules are stored symmetrically, the same way as group rules.
    Iterator<String> ruleIt = this.itemOnlineRules.keySet().iterator();
    while (ruleIt.hasNext()) {
      ItemOnlineRule ior = this.itemOnlineRules.get(ruleIt.next());
      Vector<Integer> v = itemRules.get(ior.getItemNo());
      if (v == null) {
        v = new Vector<Integer>();
        itemRules.put(ior.getItemNo(), v);
      }
      if (!v.contains(ior.getRefItemNo())) {
        v.add(ior.getRefItemNo());
      }

      v = itemRules.get(ior.getRefItemNo());
      if (v == null) {
        v = new Vector<Integer>();
        itemRules.put(ior.getRefItemNo(), v);
      }
      if (!v.contains(ior.getItemNo())) {
        v.add(ior.getItemNo());
      }

    }

    Iterator<String> portfolioItemIt = this.items.keySet().iterator();
    while (portfolioItemIt.hasNext()) {
      Item item = this.items.get(portfolioItemIt.next());

      if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
        Integer grpId = item.getItemOnlineGroupId();
        if (grpId != null) {
          ItemOnlineGroup iog = new ItemOnlineGroup();
          iog.setClientNo(this.clientNo);
          iog.setItemOnlineGroupId(grpId);

          iog = this.itemOnlineGroups.get(iog.getKey());

          if (iog != null) {

            // Keys sort by sortNm first. Without a sortNm the key starts with ".", which sorts
            // before digits and letters in the TreeMap, so unsorted groups come first.
            String grpKey = "." + iog.getGroupNm();
            if (iog.getSortNm() != null) {
              grpKey = iog.getSortNm() + "." + iog.getGroupNm();
            }

            String nm = item.getItemOnlineNm();

            if (nm != null) {
              String nmKey = "." + nm;
              if (item.getItemOnlineSort() != null) {
                nmKey = item.getItemOnlineSort() + "." + nm;
              }

              TreeMap<String, TreeMap<String, TreeMap<Integer, VRItemEmployee>>> t = null;
              // Optional items go into optionalItems and all others into mainItems, using the same
              // group and name key structure.
              if (Utils.isTrue(item.getItemOptional())) {
                t = optionalItems;
              }
              else {
                t = mainItems;
              }

              TreeMap<String, TreeMap<Integer, VRItemEmployee>> tg = t.get(grpKey);
              if (tg == null) {
                tg = new TreeMap<String, TreeMap<Integer, VRItemEmployee>>();
                t.put(grpKey, tg);
              }
              TreeMap<Integer, VRItemEmployee> tn = tg.get(nmKey);
              if (tn == null) {
                tn = new TreeMap<Integer, VRItemEmployee>();
                tg.put(nmKey, tn);
              }

              try {
                VRItemEmployee vrItemEmployee = new VRItemEmployee();
                vrItemEmployee.setItem((Item) item.clone());
                vrItemEmployee.setItemOnlineGroup((ItemOnlineGroup) iog.clone());

                // disables
                Vector<Integer> v = itemRules.get(item.getItemNo());
                if (v != null) {
                  Iterator<Integer> ii = v.iterator();
                  while (ii.hasNext()) {
                    vrItemEmployee.addDisableItemNo(ii.next());
                  }
                }
                // A group rule disables every member item of the referenced group, as collected
                // above.
                v = groupRules.get(iog.getItemOnlineGroupId());
                if (v != null) {
                  Iterator<Integer> ii = v.iterator();
                  while (ii.hasNext()) {
                    // group ids
                    Integer disableGroupId = ii.next();
                    // now get items

                    Vector<Integer> v2 = groupMembers.get(disableGroupId);
                    if (v2 != null) {
                      Iterator<Integer> ii2 = v2.iterator();
                      while (ii2.hasNext()) {
                        vrItemEmployee.addDisableItemNo(ii2.next());
                      }
                    }
                  }
                }
                // The same instance goes into the caller's tree and into the returned list.
                tn.put(vrItemEmployee.getItem().getItemNo(), vrItemEmployee);
                res.add(vrItemEmployee);

              }
              catch (CloneNotSupportedException e) {
                e.printStackTrace();
              }
            }
          }
        }

      }
    }

    return res;
  }

  /**
   * Collects the days of the given week (week 0 starting today) and returns
   * the requested items with their employees for these days.
   */
  public Vector<VRItemEmployee> getItemWithEmployeesLegacy(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    return getItemWithEmployeesLegacy(saloonNo, week, itemsRequested, online, false);
  }

  private Vector<VRItemEmployee> getItemWithEmployeesLegacy(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online,
      boolean ignoreRanking) throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        start = c.getTime();

        // Yesterday's DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so the count reaches through
        // the coming Sunday. For example, if today is Wednesday then yesterday is Tuesday=3,
        // numDays=5, and the days are Wednesday to Sunday.
        numDays = 7 - c.get(Calendar.DAY_OF_WEEK) + 1;
        // If yesterday was Saturday, today is Sunday and the count would be 1. The loop below
        // skips the increment when numDays is 1 and would return yesterday, so 8 is used instead:
        // this Sunday through next Sunday.
        if (numDays == 1) {
          numDays = 8;
        }
        break;
      default:
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
        break;

    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      // Only the single-day case uses start itself. Every other count adds one day before the
      // first use, so the days are start+1 to start+numDays.
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployeesSenzera(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    return getItemWithEmployeesSenzera(saloonNo, week, itemsRequested, online, false);
  }

  private Vector<VRItemEmployee> getItemWithEmployeesSenzera(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online,
      boolean ignoreRanking) throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        // Week 0 always covers six days counted from today, whatever the weekday. For example,
        // Wednesday gives Wednesday to Monday.
        numDays = 6;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        start = c.getTime();
        break;
      default:
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week);
        break;

    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online) throws Exception {
    return getItemWithEmployees(saloonNo, week, itemsRequested, online, false);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, int week, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    Date start = null;
    int numDays = 7;
    switch (week) {
      case 0:
        // With numDays 1 the loop does not advance, so only today is returned.
        numDays = 1;
        // 0 means: today, not whole week
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        start = c.getTime();

        break;
      // Week 1 starts at today's midnight, but the loop advances first, so the days run from
      // tomorrow to today+7 and today is left out.
      case 1:
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        start = c2.getTime();
        break;
      default:
        // Week numbers from 2 onward are passed on shifted down by one.
        start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week - 1);
        break;
    }

    Calendar cal = Calendar.getInstance();
    cal.setTime(start);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Vector<Date> days = new Vector<Date>();
    for (long j = 0; j < numDays; j++) {
      if (numDays != 1) {
        cal.add(Calendar.DAY_OF_YEAR, 1);
      }

      Date day = cal.getTime();
      days.add(day);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Date from, Date to, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    Vector<Date> days = new Vector<Date>();

    Calendar cal = Calendar.getInstance();
    cal.setTime(from);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    Calendar end = Calendar.getInstance();
    end.setTime(to);
    end.set(Calendar.HOUR_OF_DAY, 0);
    end.set(Calendar.MINUTE, 0);
    end.set(Calendar.SECOND, 0);
    end.set(Calendar.MILLISECOND, 0);
    // The end is moved to the day after 'to', so both 'from' and 'to' are included. For example,
    // 3rd 15:00 to 5th 09:00 gives the 3rd, 4th and 5th. If 'from' is later than 'to', the list is
    // empty.
    end.add(Calendar.DAY_OF_YEAR, 1);

    while (cal.before(end)) {
      Date date = cal.getTime();

      days.add(date);
      cal.add(Calendar.DAY_OF_YEAR, 1);
    }

    return getItemWithEmployees(saloonNo, days, itemsRequested, online, ignoreRanking);
  }

  public Vector<VRItemEmployee> getItemWithEmployees(Integer saloonNo, Vector<Date> days, Vector<Integer> itemsRequested, boolean online, boolean ignoreRanking)
      throws Exception {

    ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
    // A missing saloon aborts the whole call; a requested item number that is not known is skipped
    // quietly.
    if (scheduleSaloon == null) {
      throw new Exception("retry - saloon has been deleted meanwhile");
    }
    Vector<VRItemEmployee> res = new Vector<VRItemEmployee>();

    Hashtable<Integer, Vector<Integer>> groupItemIds = new Hashtable<Integer, Vector<Integer>>();

    Iterator<Integer> itemIt = itemsRequested.iterator();
    while (itemIt.hasNext()) {
      Integer itemNo = itemIt.next();
      Item item = new Item();
      item.setClientNo(this.clientNo);
      item.setItemNo(itemNo);

      item = this.items.get(item.getKey());

      if (item != null) {

        boolean personalizable = false;
        ItemEmployeeTypeGroup ietg = null;
        if (item.getItemEmployeeTypeGroupId() != null) {
          ItemEmployeeTypeGroup itemEmployeeTypeGroup = new ItemEmployeeTypeGroup();
          itemEmployeeTypeGroup.setClientNo(item.getClientNo());
          itemEmployeeTypeGroup.setItemEmployeeTypeGroupId(item.getItemEmployeeTypeGroupId());
          ietg = (ItemEmployeeTypeGroup) this.itemEmployeeTypeGroups.get(itemEmployeeTypeGroup.getKey()).clone();

          // Requested items are collected per employee-type group. An employee who may do any one
          // of them is then attached to every requested item of that group.
          Vector<Integer> vv = groupItemIds.get(item.getItemEmployeeTypeGroupId());
          if (vv == null) {
            vv = new Vector<Integer>();
            groupItemIds.put(item.getItemEmployeeTypeGroupId(), vv);
          }
          vv.add(item.getItemNo());
          // When the item has an employee-type group, the group's personalizable flag decides and
          // the item's own flag is ignored.
          personalizable = Utils.isTrue(ietg.getItemsPersonalizable());
        }
        else {
          personalizable = Utils.isTrue(item.getItemPersonalizable());
        }

        if (personalizable) {
          VRItemEmployee vr = new VRItemEmployee();

          try {
            vr.setItem((Item) item.clone());
            vr.setItemEmployeeTypeGroup(ietg);

            Integer grpId = item.getItemOnlineGroupId();

            // In online mode only items with an online group are returned. Otherwise every
            // personalizable item is returned.
            if (online) {
              if (grpId != null) {
                ItemOnlineGroup iog = new ItemOnlineGroup();
                iog.setClientNo(this.clientNo);
                iog.setItemOnlineGroupId(grpId);

                iog = this.itemOnlineGroups.get(iog.getKey());

                vr.setItemOnlineGroup((ItemOnlineGroup) iog.clone());

                res.add(vr);
              }
            }
            else {
              res.add(vr);
            }

          }
          catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // fill employees
    Iterator<VRItemEmployee> vrIt = res.iterator();
    while (vrIt.hasNext()) {
      VRItemEmployee vr = vrIt.next();

      // A missing bound defaults to 5. A group's bounds replace the item's bounds completely, each
      // defaulting to 5 on its own.
      Integer min = Utils.coalesce(vr.getItem().getEmployeeTypeMin(), new Integer(5));
      Integer max = Utils.coalesce(vr.getItem().getEmployeeTypeMax(), new Integer(5));

      if (vr.getItemEmployeeTypeGroup() != null) {
        min = Utils.coalesce(vr.getItemEmployeeTypeGroup().getEmployeeTypeMin(), new Integer(5));
        max = Utils.coalesce(vr.getItemEmployeeTypeGroup().getEmployeeTypeMax(), new Integer(5));
      }

      int minL, maxL;
      // Reversed bounds are swapped, so min 7 and max 3 scan types 3 to 7.
      if (min > max) {
        minL = max;
        maxL = min;
      }
      else {
        minL = min;
        maxL = max;
      }

      Iterator<Date> dayIt = days.iterator();
      while (dayIt.hasNext()) {
        Date dayL = dayIt.next();

        // Each day is truncated to midnight again, so callers may pass any time of day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dayL);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date day = cal.getTime();

        ScheduleSaloonDayWithQualification ssed = this.getEmployeeListWithQualification(scheduleSaloon.getSaloon().getSaloonNo(), day, ignoreRanking);

        TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> emlist = ssed.getEmployeeList();
        // Days without an employee list add nobody.
        if (emlist == null) {
          continue;
        }

        int type = minL;
        // Types are scanned in ascending order, and within a type the entries follow ascending
        // Double keys.
        while (type <= maxL) {

          Integer iType = new Integer(type);

          TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> te = emlist.get(iType);

          if (te != null) {
            Iterator<Double> jk = te.keySet().iterator();
            while (jk.hasNext()) {
              Vector<ScheduleSaloonEmployeeDay> ve = te.get(jk.next());

              Iterator<ScheduleSaloonEmployeeDay> k = ve.iterator();

              while (k.hasNext()) {
                ScheduleSaloonEmployeeDay sse = k.next();
                if (vr.getItem().getItemEmployeeTypeGroupId() != null) {
                  Vector<Integer> vi = groupItemIds.get(vr.getItem().getItemEmployeeTypeGroupId());
                  if (vi != null) {
                    Iterator<Integer> ii = vi.iterator();
                    while (ii.hasNext()) {
                      Integer itemNo2 = ii.next();

                      if (sse.getScheduleEmployee().isItemAllowed(itemNo2, online)) {

                        Employee em = sse.getScheduleEmployee().getEmployee();

                        // The key joins name and id, so an employee is added only once per item
                        // across all days and types. The first type met is the one kept.
                        String key = em.getEmployeeNm() + "." + em.getEmployeeId();

                        if (!vr.getEmployees().keySet().contains(key)) {
                          VREmployee vre = new VREmployee((Employee) em.clone());
                          vre.setEmployeeType(sse.getEmployeeType());
                          vr.getEmployees().put(key, vre);

                          // This ends the check of the group's items once the employee is added.
                          // If the employee was already present, the remaining items are still
                          // checked, with no effect.
                          break; // leave it with one...
                        }
                      }
                    }
                  }

                }
                else {
                  if (sse.getScheduleEmployee().isItemAllowed(vr.getItem().getItemNo(), online)) {

                    Employee em = sse.getScheduleEmployee().getEmployee();

                    String key = em.getEmployeeNm() + "." + em.getEmployeeId();

                    if (!vr.getEmployees().keySet().contains(key)) {
                      VREmployee vre = new VREmployee((Employee) em.clone());
                      vre.setEmployeeType(sse.getEmployeeType());
                      vr.getEmployees().put(key, vre);
                    }
                  }
                }
              }
            }
          }
          type++;
        }
      }
    }

    return res;
  }

  /**
   * all open dates for a customer in a saloon
   */
  public Vector<Date> getOpenOrders(Integer saloonNo, Integer customerId) {
    // One date is added per open order: the begin time of its first position. Orders with no
    // positions add nothing, and dates may repeat.
    Vector<Date> v = new Vector<Date>();

    Iterator<String> orderIt = this.scheduleOrders.keySet().iterator();
    while (orderIt.hasNext()) {
      ScheduleOrder so = this.scheduleOrders.get(orderIt.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo) && Utils.equals(so.getOrder().getCustomerId(), customerId)) {
        if (!Utils.isTrue(so.getOrder().getOrderDone())) {
          Vector<OrderPosition> vop = so.getFirstOrderPositions();
          if (vop != null && !vop.isEmpty()) {
            v.add(vop.elementAt(0).getBeginTs());
          }
        }
      }
    }

    return v;
  }
}
