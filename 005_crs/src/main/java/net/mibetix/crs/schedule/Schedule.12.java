package net.mibetix.crs.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.views.TBulkAddSerialOrder;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

public class Schedule {
  /**
   * Keys are the getKey() values of the beans, so lookups build a temporary bean with client
   * number and id set.
   */
  private LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new LinkedHashMap<String, ScheduleSaloon>();
  private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();
  private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();
  private Integer clientNo;

  /**
   * This maps a day without time to a table whose values are order ids. checkOrderConflictX reads
   * only the values.
   */
  private TreeMap<Date, Hashtable<Integer, Integer>> orderDayIndex = new TreeMap<Date, Hashtable<Integer, Integer>>();

  /**
   * This returns done orders of the salon and customer whose first position starts on day. The day
   * comes from element 0 of getFirstOrderPositions, and orders without positions are skipped.
   */
  public Vector<ScheduleOrder> getDoneOrders(Integer saloonNo, Integer customerId, Date day) {
    Vector<ScheduleOrder> v = new Vector<ScheduleOrder>();
    Iterator<String> j = this.scheduleOrders.keySet().iterator();
    while (j.hasNext()) {
      ScheduleOrder so = (ScheduleOrder) this.scheduleOrders.get(j.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo)
          && Utils.equals(so.getOrder().getCustomerId(), customerId) && Utils.isTrue(so.getOrder().getOrderDone())) {
        Vector<OrderPosition> vop = so.getFirstOrderPositions();
        if (vop != null && !vop.isEmpty() && DateUtils.sameDay(day, vop.elementAt(0).getBeginTs())) {
          v.add(so);
        }
      }
    }
    return v;
  }

  public String getSaloonNm(Integer saloonNo) {
    Saloon saloon = new Saloon();
    saloon.setClientNo(this.clientNo);
    saloon.setSaloonNo(saloonNo);
    // The salon must be loaded. An unknown saloonNo throws a NullPointerException here.
    ScheduleSaloon scheduleSaloon = (ScheduleSaloon) this.scheduleSaloons.get(saloon.getKey());
    return scheduleSaloon.getSaloon().getSaloonNm();
  }

  public TBulkAddSerialOrder addSerialOrder(Integer orderId, int weeks) {
    TBulkAddSerialOrder tBulkAddSerialOrder = new TBulkAddSerialOrder();
    return tBulkAddSerialOrder;
  }

  public String getOrderDescription(Integer orderId) {
    ScheduleOrder so = this.getScheduleOrder(orderId);
    if (so != null) {
      return so.getDescription();
    }
    return null;
  }


  public Employee getEmployee(Integer employeeId) {
    Employee e = new Employee();
    e.setClientNo(this.clientNo);
    e.setEmployeeId(employeeId);
    ScheduleEmployee se = (ScheduleEmployee) this.scheduleEmployees.get(e.getKey());
    if (se != null) {
      return se.getEmployee();
    }
    return null;
  }

  public ScheduleEmployee getScheduleEmployee(Integer employeeId) {
    Employee e = new Employee();
    e.setClientNo(this.clientNo);
    e.setEmployeeId(employeeId);
    return this.scheduleEmployees.get(e.getKey());
  }


  public static HashSet<String> getTokens(String s) {
    if (s != null) {
      // Commas, periods and semicolons all become the literal two-character separator "/t", which
      // is not a tab, so a "/t" already in the text also splits. Tokens are not trimmed: "a, b"
      // yields "a" and " b".
      s = s.toLowerCase().trim().replace(",", "/t").replace(".", "/t").replace(";", "/t");
      if (!s.isEmpty()) {
        // split drops trailing empty strings, so input made only of separators, such as ",", gives
        // an empty set rather than null. "a,,b" keeps an empty token.
        String[] as = s.split("/t");
        HashSet<String> hs = new HashSet<String>();
        for (int i = 0; i < as.length; i++) {
          hs.add(as[i]);
        }
        return hs;
      }
    }
    // Null or blank input gives null, not an empty set.
    return null;
  }

  /**
   * A missing or empty portfolio on either side matches everything. Otherwise one shared token is
   * enough: "cut,color" and "color" match, while "cut" and "color" do not.
   */
  public static boolean isPortfolioMatch(String saloonPortfolio, String itemPortfolio) {
    HashSet<String> sh = getTokens(saloonPortfolio);
    if (sh == null) {
      return true;
    }
    if (sh.isEmpty()) {
      return true;
    }
    HashSet<String> ih = getTokens(itemPortfolio);
    if (ih == null) {
      return true;
    }
    if (ih.isEmpty()) {
      return true;
    }
    for (String t : ih) {
      if (sh.contains(t)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The result is keyed and sorted by orderId and uses the same day rule as getDoneOrders.
   */
  public TreeMap<Integer, ScheduleOrder> getSaloonOrderList(Integer saloonNo, Date day) {
    TreeMap<Integer, ScheduleOrder> vo = new TreeMap<Integer, ScheduleOrder>();
    Iterator<String> j = this.scheduleOrders.keySet().iterator();
    while (j.hasNext()) {
      ScheduleOrder so = (ScheduleOrder) this.scheduleOrders.get(j.next());
      if (Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
        Vector<OrderPosition> vop = so.getFirstOrderPositions();
        if (vop != null && !vop.isEmpty() && DateUtils.sameDay(day, vop.elementAt(0).getBeginTs())) {
          vo.put(so.getOrder().getOrderId(), so);
        }
      }
    }
    return vo;
  }

  /**
   * An entry is one requested position. Only the time of day of beginTs is used, because the
   * checks supply the day.
   */
  public static class ConflictEntry {
    public Integer employeeId;
    public Date beginTs;
    public Long durationMillis;
  }

  /**
   * This wrapper times the check and prints the duration to standard output when it takes more
   * than one millisecond. The result is passed through unchanged, and the other check wrappers do
   * the same.
   */
  public boolean checkPauseConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkPauseConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkPauseConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  public boolean checkPauseConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        // Each entry is moved onto date: the day comes from date and the time of day from beginTs.
        // An entry at 10:30 on any day is tested at 10:30 on date. Any part that cannot be
        // converted counts as a conflict.
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);
      }
    }
    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      // The lookup uses the clientNo argument, not this.clientNo. An employee who is not loaded
      // into this schedule is a conflict.
      ScheduleEmployee scheduleEmployee = (ScheduleEmployee) this.scheduleEmployees.get(employee.getKey());
      if (scheduleEmployee == null) {
        return true;
      }

      Vector<EmployeeSaloonPauseTime> pauses = scheduleEmployee.pausesList(saloonNo, date);
      for (EmployeeSaloonPauseTime espt : pauses) {
        // Pause rows without an employee are ignored.
        if (espt.getEmployeeId() == null) {
          continue;
        }
        Date pauseEnd = espt.getEndTs();
        // For a flexible pause, every new position of the employee is tried together with all of
        // that employee's new positions. If calcPause finds no slot for any one of them, that is a
        // conflict.
        if (pauseEnd != null) {
          // flexible pause: conflict if no place for the pause can be found
          for (OrderPosition op : map.get(employeeId)) {
            Map<Date, Long> check = this.calcPause(espt, op.getBeginTs(), op.getDurationMillis(), map.get(employeeId));
            if (check.isEmpty()) {
              return true;
            }
          }
          continue;
        }

        Date pauseBegin = espt.getBeginTs();
        // For a fixed pause, durations are unboxed here, so pause and position durations must not
        // be null.
        Date pauseExpires = new Date(pauseBegin.getTime() + espt.getDurationMillis());
        for (OrderPosition op : map.get(employeeId)) {
          Date posBegin = op.getBeginTs();
          Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

          // Together the three tests catch every overlap of non-empty spans. Spans that only touch
          // do not conflict, for example pause 12:00-12:30 and order 12:30-13:00.
          if (pauseBegin.getTime() == posBegin.getTime() || pauseExpires.getTime() == posExpires.getTime()) {
            // start und end stimmen ueberein muss Konflikt sein
            return true;
          } else if (pauseBegin.getTime() > posBegin.getTime() && pauseBegin.getTime() < posExpires.getTime()) {
            // pause start liegt im bereich einer order
            return true;
          } else if (pauseBegin.getTime() < posBegin.getTime() && pauseExpires.getTime() > posBegin.getTime()) {
            // pause start liegt vor einer order und überschneidet sich
            return true;
          }
        }
      }

    }
    return false;
  }



  public boolean checkOrderConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkOrderConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkOrderConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  public boolean checkOrderConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    // Here an unusable date is a conflict even when ref is empty. The other checks convert the
    // date only inside the loop.
    Integer day = DateUtils.getIntegerDay(date);
    if (day == null) {
      return true;
    }
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);
      }
    }

    HashMap<Integer, ArrayList<OrderPosition>> exists = new HashMap<Integer, ArrayList<OrderPosition>>();
    // The index is keyed by the date without time. Only the values of the per-day table are read,
    // and they are used as order ids.
    Hashtable<Integer, Integer> perDay = this.orderDayIndex.get(DateUtils.stripTime(date));
    if (perDay != null) {
      Iterator<Integer> orderIds = perDay.values().iterator();
      while (orderIds.hasNext()) {
        Integer orderId = orderIds.next();
        Order order = new Order();
        order.setClientNo(clientNo);
        order.setOrderId(orderId);
        ScheduleOrder scheduleOrder = (ScheduleOrder) scheduleOrders.get(order.getKey());
        if (scheduleOrder != null) {
          Iterator<OrderPosition> j = scheduleOrder.getOrderPositions().values().iterator();
          while (j.hasNext()) {
            OrderPosition op = j.next();
            // An indexed order may have positions on other days, so only positions on the checked
            // day are collected.
            Integer day2 = DateUtils.getIntegerDay(op.getBeginTs());
            if (day2 == null || day2.intValue() != day.intValue()) {
              continue;
            }
            if (!exists.containsKey(op.getEmployeeId())) {
              exists.put(op.getEmployeeId(), new ArrayList<OrderPosition>());
            }
            ArrayList<OrderPosition> v = exists.get(op.getEmployeeId());
            v.add(op);
          }
        }
      }
    }



    // Only employees named in ref are checked, so existing orders of other employees never
    // conflict.
    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      ScheduleEmployee scheduleEmployee = (ScheduleEmployee) this.scheduleEmployees.get(employee.getKey());
      // An unknown employee is a conflict even when there are no existing orders for that day.
      if (scheduleEmployee == null) {
        return true;
      }

      if (exists.containsKey(employeeId)) {
        for (OrderPosition span : exists.get(employeeId)) {
          Date pauseBegin = span.getBeginTs();
          Date pauseExpires = new Date(pauseBegin.getTime() + span.getDurationMillis());
          if (map.containsKey(employeeId)) {
            for (OrderPosition op : map.get(employeeId)) {
              Date posBegin = op.getBeginTs();
              Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

              // This is the same overlap rule as in the fixed pause check, with an existing
              // position in place of the pause.
              if (pauseBegin.getTime() == posBegin.getTime() || pauseExpires.getTime() == posExpires.getTime()) {
                // start und end stimmen ueberein muss Konflikt sein
                return true;
              } else if (pauseBegin.getTime() > posBegin.getTime() && pauseBegin.getTime() < posExpires.getTime()) {
                // bestehende order beginnt im bereich einer order
                return true;
              } else if (pauseBegin.getTime() < posBegin.getTime() && pauseExpires.getTime() > posBegin.getTime()) {
                // bestehende order liegt vor einer order und überschneidet sich
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }


  public boolean checkSalonConflict(VROrder ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkSalonConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkSalonConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  public boolean checkSalonConflictX(VROrder ref, Integer clientNo, Integer saloonNo, Date date) {
    ArrayList<OrderPosition> list = new ArrayList<OrderPosition>();
    if (ref != null) {
      // Positions of ref are moved onto date in the same way as ConflictEntry items.
      Iterator<VROrderPosition> i = ref.getOrderPositions().values().iterator();
      while (i.hasNext()) {
        VROrderPosition vrPosition = i.next();
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(vrPosition.getOrderPosition().getBeginTs());
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = vrPosition.getOrderPosition().getDurationMillis();
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        list.add(position);
      }
    }

    Saloon saloon = new Saloon();
    saloon.setClientNo(clientNo);
    saloon.setSaloonNo(saloonNo);
    ScheduleSaloon scheduleSaloon = (ScheduleSaloon) this.scheduleSaloons.get(saloon.getKey());
    if (scheduleSaloon == null) {
      return true;
    }

    Date day = DateUtils.stripTime(date);
    Vector<DateSpanAndUtilization> rules = scheduleSaloon.rulesEffective(day);
    // No effective rule for the day means the salon is closed, so any request conflicts, even one
    // without positions.
    if (rules.isEmpty()) {
      // salon geschlossen
      return true;
    }
    Iterator<DateSpanAndUtilization> k = rules.iterator();
    while (k.hasNext()) {
      DateSpanAndUtilization rule = k.next();
      Date pauseBegin = rule.getFrom();
      Date pauseExpires = rule.getTo();

      Iterator<OrderPosition> j = list.iterator();
      while (j.hasNext()) {
        OrderPosition op = j.next();
        Date posBegin = op.getBeginTs();
        Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

        // Each position is tested against every rule span. It may start exactly at the span start
        // and end exactly at the span end, but not reach outside it. With a rule of 09:00-18:00,
        // an order at 17:30 for 45 minutes ends at 18:15 and conflicts.
        if (posExpires.getTime() > pauseExpires.getTime()) {
          // auftrag endet nach der regel
          return true;
        } else if (pauseBegin.getTime() > posBegin.getTime()) {
          // auftrag beginnt vor der regel
          return true;
        }

      }
    }
    return false;
  }


  public boolean checkAbsentConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkAbsentConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkAbsentConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  public boolean checkAbsentConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    HashMap<Integer, ArrayList<OrderPosition>> map = new HashMap<Integer, ArrayList<OrderPosition>>();
    if (ref != null) {
      for (ConflictEntry r : ref) {
        Integer day = DateUtils.getIntegerDay(date);
        if (day == null) {
          return true;
        }
        Integer time = DateUtils.getIntegerTime(r.beginTs);
        if (time == null) {
          return true;
        }
        Date beginTs = DateUtils.getDate(day, time);
        if (beginTs == null) {
          return true;
        }
        Long durationMillis = r.durationMillis;
        OrderPosition position = new OrderPosition();
        position.setBeginTs(beginTs);
        position.setDurationMillis(durationMillis);
        if (!map.containsKey(r.employeeId)) {
          map.put(r.employeeId, new ArrayList<OrderPosition>());
        }
        ArrayList<OrderPosition> v = map.get(r.employeeId);
        v.add(position);

      }
    }

    Iterator<Integer> i = map.keySet().iterator();
    while (i.hasNext()) {
      Integer employeeId = i.next();
      Employee employee = new Employee();
      employee.setClientNo(clientNo);
      employee.setEmployeeId(employeeId);
      ScheduleEmployee scheduleEmployee = (ScheduleEmployee) this.scheduleEmployees.get(employee.getKey());
      if (scheduleEmployee == null) {
        return true;
      }
      Date day = DateUtils.stripTime(date);
      Vector<DateSpanAndUtilization> rules = scheduleEmployee.rulesEffective(saloonNo, day, false);
      // With no working span in this salon for the day, the employee is absent and every entry
      // conflicts.
      if (rules.isEmpty()) {
        // absent
        return true;
      }
      for (DateSpanAndUtilization rule : rules) {
        Date pauseBegin = rule.getFrom();
        Date pauseExpires = rule.getTo();

        // This uses the same containment rule as the salon check, applied to the employee's spans.
        for (OrderPosition op : map.get(employeeId)) {
          Date posBegin = op.getBeginTs();
          Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

          if (posExpires.getTime() > pauseExpires.getTime()) {
            // auftrag endet nach der regel
            return true;
          } else if (pauseBegin.getTime() > posBegin.getTime()) {
            // auftrag beginnt vor der regel
            return true;
          }

        }

      }

    }
    return false;
  }

  public boolean checkHolidayConflict(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    long time = System.currentTimeMillis();
    boolean x = this.checkHolidayConflictX(ref, clientNo, saloonNo, date);
    if (System.currentTimeMillis() - time > 1) {
      System.out.println("checkHolidayConflict " + (System.currentTimeMillis() - time));
    }
    return x;
  }

  /**
   * Only salon and date matter here; ref is not read. An unknown salon counts as a conflict.
   */
  public boolean checkHolidayConflictX(List<ConflictEntry> ref, Integer clientNo, Integer saloonNo, Date date) {
    Saloon saloon = new Saloon();
    saloon.setClientNo(clientNo);
    saloon.setSaloonNo(saloonNo);
    ScheduleSaloon scheduleSaloon = (ScheduleSaloon) this.scheduleSaloons.get(saloon.getKey());
    if (scheduleSaloon == null) {
      return true;
    }

    Date day = DateUtils.stripTime(date);
    if (scheduleSaloon.isHolyday(day)) {
      return true;
    }
    return false;
  }

  /**
   * berechnet die pause unter berücksichtigung der neuen position und der virtuellen positionen. ist keine
   * flexible pause moeglich und die pause teilbar, wird eine geteilte pause berechnet. ohne spanne ergibt sich eine
   * leere map.
   */
  public Map<Date, Long> calcPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration,
      List<OrderPosition> virtuals) {
    // Only a pause with an end, meaning a span to place it in, is flexible. A fixed pause always
    // yields an empty map.
    if (espt.getEndTs() != null) {
      // flexibler Pausen terminierung basierend auf einer spanne
      Map<Date, Long> flex = calcFlexPause(espt, newBegin, newDuration, virtuals);
      // The split variant is tried only when no flexible placement exists and the pause is marked
      // splittable. Otherwise the empty map is returned, which callers read as a conflict.
      if (flex.isEmpty()) {
        // wenn keine flexible pause gefunden wurde, kann als fallback gesplittet werden
        if (Utils.isTrue(espt.getSplittable())) {
          Map<Date, Long> splitt = calcSplittPause(espt, newBegin, newDuration, virtuals);
          return splitt;
        }
      }
      return flex;
    }
    return new HashMap<Date, Long>();
  }



}
