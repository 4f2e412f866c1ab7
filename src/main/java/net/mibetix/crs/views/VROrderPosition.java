/*
 * Wraps an order position with its item and employee, both to label it for customers and to score
 * where it sits in an employee's day. toString and getDescription2 build the labels and return
 * empty text for hidden positions or positions without an item. qualifySlots looks up the
 * employee's cell flags for the position's day and caches them in the shared workFlags table. It
 * then counts, on the given VROrder, the leftover single free slots and the busy neighbours around
 * the position.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.schedule.DateSpanAndUtilization;
import net.mibetix.crs.schedule.Schedule;
import net.mibetix.crs.schedule.ScheduleSaloonDayWithQualification;
import net.mibetix.crs.schedule.ScheduleSaloonEmployeeDay;

public class VROrderPosition implements Serializable {
  private final static long serialVersionUID = 1L;

  /**
   * Must be set before toString, getDescription2 or qualifySlots is called, since each of them
   * reads it first.
   */
  private OrderPosition orderPosition;
  private Item item;
  private Employee employee;

  public OrderPosition getOrderPosition() {
    return this.orderPosition;
  }

  public void setOrderPosition(OrderPosition orderPosition) {
    this.orderPosition = orderPosition;
  }

  public Item getItem() {
    return this.item;
  }

  public void setItem(Item item) {
    this.item = item;
  }

  public Employee getEmployee() {
    return this.employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  /**
   * Uses the online name and falls back to the plain item name. For a personalizable item with an
   * employee set, it appends two spaces, "bei" and the employee name.
   */
  public String toString() {
    if (Utils.isTrue(this.orderPosition.getInvisibleToCustomer())) {
      return "";
    }
    if (this.item == null) {
      return "";
    }
    String text = this.item.getItemOnlineNm();
    if (text == null) text = this.item.getItemNm();
    if (Utils.isTrue(this.item.getItemPersonalizable()) && this.employee != null) {
      String em = this.employee.getEmployeeNm();
      text = text + "  bei " + em;
    }
    return text;
  }

  /**
   * Shorter label that uses the item shortcut, or else the item name. For a personalizable item
   * with an employee set, the employee name follows in parentheses.
   */
  public String getDescription2() {
    if (Utils.isTrue(this.orderPosition.getInvisibleToCustomer())) {
      return "";
    }
    if (this.item == null) {
      return "";
    }
    String text = this.item.getItemShortcut();
    if (text == null) text = this.item.getItemNm();
    if (Utils.isTrue(this.item.getItemPersonalizable()) && this.employee != null) {
      String em = this.employee.getEmployeeNm();
      text = text + " (" + em + ")";
    }
    return text;
  }

  /**
   * Qualifiziert bezüglich ihrer Plazierung im Kalender;
   * zählt singleSlots bzw busy vor und nach der Position im vrOrder hoch
   */
  public void qualifySlots(Schedule schedule, VROrder vrOrder, Hashtable<Date, ScheduleSaloonDayWithQualification> sseds, Hashtable<Date, Hashtable<Integer, short[]>> workFlags,
      int unitsPerHour, int minutesPerCell, int numCellsEmpty) {
    // The day key is the begin date without its time, so every position starting that day shares
    // one workFlags entry and one sseds lookup.
    Date day = DateUtils.stripTime(this.orderPosition.getBeginTs());
    Hashtable<Integer, short[]> df = workFlags.get(day);
    if (df == null) {
      df = new Hashtable<Integer, short[]>();
      workFlags.put(day, df);
    }
    // Flags are built once per day and employee and then cached in workFlags, so later positions
    // reuse them. On a cache miss, sseds must hold an entry for the day.
    short[] ws = df.get(this.orderPosition.getEmployeeId());
    if (ws == null) {
      ScheduleSaloonDayWithQualification ssed = sseds.get(day);
      ScheduleSaloonEmployeeDay sse = ssed.getEmployees().get(this.orderPosition.getEmployeeId());
      if (sse != null) {
        ws = sse.getWorkFlags(day, unitsPerHour);
        df.put(this.orderPosition.getEmployeeId(), ws);
      }
    }

    // If the employee has no schedule entry for that day, there is nothing to count.
    if (ws == null) return;

    long begin = this.orderPosition.getBeginTs().getTime();
    // A missing duration makes the position zero length, so begin and end fall into the same cell.
    long end = this.orderPosition.getBeginTs().getTime() + (this.orderPosition.getDurationMillis() == null ? 0 : this.orderPosition.getDurationMillis().longValue());

    // mitternachtsüberlauf berücksichtigen
    if (begin < day.getTime()) begin = day.getTime();
    // Clamping keeps a position that runs past midnight inside this day's flag array.
    if (end >= day.getTime() + 86400000) end = day.getTime() + (86400000 - 1);

    DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));

    // m1 is the cell where the position starts and m2 the cell where it ends, each taken as
    // minutes divided by minutesPerCell.
    int m1 = DateUtils.getMinutes(ds.getFrom()) / minutesPerCell;
    int m2 = DateUtils.getMinutes(ds.getTo()) / minutesPerCell;
    // numCellsEmpty vor und nach möglichem Behandlungsbeginn?
    int[] tb = new int[numCellsEmpty + 1]; // Zellen vor dem Behandlungsbeginn; wir nehmen eine Zelle mehr um zu schauen ob busy
    int[] ta = new int[numCellsEmpty + 1]; // Zellen nach dem Behandlungsende; wir nehmen eine Zelle mehr um zu schauen ob busy
    // Example with numCellsEmpty 2, m1 40 and m2 44: tb becomes 39, 38, 37 and ta becomes 44, 45,
    // 46. The last entry of each array is the extra cell that is only checked for busy.
    for (int i = 0; i < numCellsEmpty + 1; i++) {
      tb[i] = m1 - (i + 1);
      ta[i] = m2 + i;
    }
    int empty = 0;
    // Counts free cells just before the start, skipping any index below zero.
    for (int i = 0; i < numCellsEmpty; i++) {
      if (tb[i] >= 0) {
        if (ScheduleSaloonEmployeeDay.isAvailable(ws[tb[i]])) empty++;
      }
    }
    // A gap counts as a single slot when it is only partly free, as when just one of cells 39 and
    // 38 is free in the example. It also counts when the gap is fully free but bounded by a busy
    // cell right beyond it, cell 37 in the example.
    if (empty < numCellsEmpty && empty > 0) vrOrder.incSingleSlotsBefore();
    if (empty == numCellsEmpty && tb[numCellsEmpty] >= 0 && ScheduleSaloonEmployeeDay.isBusy(ws[tb[numCellsEmpty]])) vrOrder.incSingleSlotsBefore();
    // The busy-neighbour counts look only at the cell directly before m1 and at cell m2 itself.
    if (m1 - 1 >= 0) {
      if (ScheduleSaloonEmployeeDay.isBusy(ws[m1 - 1])) vrOrder.incBusyBefore();
    }
    if (m2 < ws.length) {
      if (ScheduleSaloonEmployeeDay.isBusy(ws[m2])) vrOrder.incBusyAfter();
    }
    empty = 0;
    // Same count after the end, skipping indexes past the array. ta starts at m2 itself, whereas
    // tb starts one cell below m1.
    for (int i = 0; i < numCellsEmpty; i++) {
      if (ta[i] < ws.length) {
        if (ScheduleSaloonEmployeeDay.isAvailable(ws[ta[i]])) empty++;
      }
    }
    if (empty < numCellsEmpty && empty > 0) vrOrder.incSingleSlotsAfter();
    if (empty == numCellsEmpty && ta[numCellsEmpty] < ws.length && ScheduleSaloonEmployeeDay.isBusy(ws[ta[numCellsEmpty]])) vrOrder.incSingleSlotsAfter();

  }

}
