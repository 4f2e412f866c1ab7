/*
 * Holds one employee's day in a salon schedule and answers questions about it: which time slots
 * are free, scheduled, paused, out of service or booked, how busy the employee is, and whether a
 * new order position fits. Callers fill it through the setters and addOrderPosition with
 * availability windows, out-of-service times, pauses and booked positions. getWorkFlags,
 * getUtilization and isAvailable then lay these out over, or test them against, a day split into
 * slots of 60/unitsPerHour minutes. The per-position display helpers look up the position's order,
 * customer and item through the owning ScheduleEmployee's Schedule. employeeOutOfServiceTimes must
 * be set before the slot and availability methods run, because they iterate it without a null
 * check.
 */
package net.mibetix.crs.schedule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class ScheduleSaloonEmployeeDay {

	/**
	 * Back-reference used to reach the shared Schedule (items, orders, customers, strictness) and
	 * the per-item skill lookups.
	 */
	private ScheduleEmployee scheduleEmployee;

	/**
	 * Planned working window; only element 0 is read, and a school entry adds FLAG_SCHOOL to its
	 * slots in getWorkFlags.
	 */
	private Vector<DateSpanAndUtilization> scheduledAvailable;
	/**
	 * Actual availability window; only element 0 is read, and a school entry makes getUtilization
	 * and isAvailable treat the day as not available.
	 */
	private Vector<DateSpanAndUtilization> available;
	/**
	 * Absences; every entry is tested for overlap with the day, and in getWorkFlags its oosType
	 * picks the flag it sets.
	 */
	private Vector<EmployeeOutOfServiceTime> employeeOutOfServiceTimes;


    /**
     * Booked positions keyed first by begin timestamp, so iteration runs in chronological order,
     * then by order position id in insertion order; positions that share a start time sit in one
     * inner map.
     */
    private TreeMap<Date, LinkedHashMap<Integer, OrderPosition>> orderPositions = new TreeMap<Date, LinkedHashMap<Integer, OrderPosition>>();

    /**
     * Pauses grouped by date; null means the employee has no pauses, and every pause check is then
     * skipped.
     */
    private TreeMap<Date, Vector<EmployeeSaloonPauseTime>> pauses = null;
    
    private boolean noContract = false;
    
    private Integer employeeType;
    
	/**
	 * Bit flags that getWorkFlags combines per slot; one slot can carry several at once, e.g.
	 * FLAG_SCHEDULED|FLAG_AVAILABLE|FLAG_WORKING = 11.
	 */
	public static final int FLAG_SCHEDULED = 1;
	public static final int FLAG_AVAILABLE = 2;
	public static final int FLAG_SCHOOL = 4;
	public static final int FLAG_WORKING = 8;
	public static final int FLAG_PAUSE = 16;
	public static final int FLAG_OTHER = 32;
	public static final int FLAG_ILL = 64;
	public static final int FLAG_HOLYDAY = 128;
	public static final int FLAG_BLOCKER = 256;
	
	/**
	 * Every flag except FLAG_AVAILABLE and FLAG_BLOCKER; any of these bits makes an available slot
	 * count as busy, while a blocker alone does not.
	 */
	private static final int workMask = FLAG_SCHEDULED|FLAG_SCHOOL|FLAG_WORKING|FLAG_PAUSE|FLAG_OTHER|FLAG_ILL|FLAG_HOLYDAY;

	/**
	 * Results of isAvailable(...). getUtilization also reuses them as slot states:
	 * PARTIAL_AVAILABLE marks a free available slot and FULLY_AVAILABLE a booked one.
	 */
	public static final int PARTIAL_AVAILABLE = 1;
	public static final int FULLY_AVAILABLE = 2;
	public static final int UNAVAILABLE = 0;
	
	private String message;
	private Boolean readFlag;
	
	public Integer getEmployeeType() {
		return this.employeeType;
	}
	
	public void setAvailable(Vector<DateSpanAndUtilization> available) {
		this.available = available;
	}

	public void setScheduledAvailable(Vector<DateSpanAndUtilization> scheduledAvailable) {
		this.scheduledAvailable = scheduledAvailable;
	}

	public Vector<DateSpanAndUtilization> getAvailable() {
		return this.available;
	}
	
	public Vector<DateSpanAndUtilization> getScheduledAvailable() {
		return this.scheduledAvailable;
	}
	
	public void setScheduleEmployee(ScheduleEmployee scheduleEmployee) {
		this.scheduleEmployee = scheduleEmployee;
	}

	public ScheduleEmployee getScheduleEmployee() {
		return this.scheduleEmployee;
	}
	
	public void setEmployeeOutOfServiceTimes(Vector<EmployeeOutOfServiceTime> employeeOutOfServiceTimes) {
		this.employeeOutOfServiceTimes = employeeOutOfServiceTimes;
	}
	
	public Vector<EmployeeOutOfServiceTime> getEmployeeOutOfServiceTimes() {
		return this.employeeOutOfServiceTimes;
	}

	
	/**
	 * Sums, over every held order position whose item is known, the item's
	 * EstimatedSalesGrossPrice, falling back to EstimatedSalesGrossPriceD when the first is null;
	 * positions with neither price are skipped. Example: prices 30 and 45 add 30 here and 45 in
	 * getMaxSales, while an item with only 45 adds 45 to both.
	 */
	public double getMinSales(Date date) {
		double sales = 0;

		Schedule schedule = this.scheduleEmployee.getSchedule();
		Iterator<Date> i = this.orderPositions.keySet().iterator();
		while (i.hasNext()) {

			LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
			Iterator<Integer> j = v.keySet().iterator();
			while (j.hasNext()) {
				OrderPosition op = v.get(j.next());
				
				Item item = schedule.getItem(op.getItemNo());
				if (item == null) {
					continue;
				}
				
				Double min = item.getEstimatedSalesGrossPrice();
				Double max = item.getEstimatedSalesGrossPriceD();
				
				if (min == null && max == null) {
					continue;
				} else if (min == null) {
					sales += max;
				} else {
					sales += min;
				}
				
			}
		}
		
		return sales;
		
	}

	
	/**
	 * Mirror of getMinSales that prefers EstimatedSalesGrossPriceD and falls back to
	 * EstimatedSalesGrossPrice.
	 */
	public double getMaxSales(Date date) {
		double sales = 0;

		Schedule schedule = this.scheduleEmployee.getSchedule();
		Iterator<Date> i = this.orderPositions.keySet().iterator();
		while (i.hasNext()) {

			LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
			Iterator<Integer> j = v.keySet().iterator();
			while (j.hasNext()) {
				OrderPosition op = v.get(j.next());
				
				Item item = schedule.getItem(op.getItemNo());
				if (item == null) {
					continue;
				}
				
				Double min = item.getEstimatedSalesGrossPrice();
				Double max = item.getEstimatedSalesGrossPriceD();
				
				if (min == null && max == null) {
					continue;
				} else if (max == null) {
					sales += min;
				} else {
					sales += max;
				}
				
			}
		}
		
		return sales;
		
	}
	
	
	/**
	 * Computes the share of available slots that are booked. Slots start unavailable; the
	 * availability window marks them available, absences and pauses clear them, and booked
	 * positions are applied last, so the order of the passes decides which state wins. Example
	 * with unitsPerHour 4 (15-minute slots, 96 per day): availability 09:00-17:00 gives 32 slots,
	 * and one 60-minute booking covers 4 of them, so utilization is 4/32 = 0.125.
	 */
	public EmployeeUtilization getUtilization(Date day, int unitsPerHour) {
		
		// unitsPerHour must be positive, since 0 throws ArithmeticException; values that don't
		// divide 60 give truncated slot lengths, e.g. 7 gives 8-minute slots and 180 slots.
		int resolutionMinutes = 60 / unitsPerHour;
		int cnt = 24 * 60 / resolutionMinutes;

		int flags[] = new int[cnt];
		EmployeeUtilization utilization = new EmployeeUtilization();
		
		for (int i = 0; i < cnt; i++) {
			flags[i] = UNAVAILABLE;
		}
		
		if (this.available != null && this.available.size() > 0) {
			DateSpanAndUtilization ds = this.available.elementAt(0);
			if (!ds.isSchool()) {
				int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
				int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 
				for (int i = m1; i < m2 && i < cnt; i++) {
					flags[i] = PARTIAL_AVAILABLE;
				}
				// A null utilization on the window sets the target to 1.
				utilization.setTargetUtilization(ds.getUtilization() == null ? 1 : ds.getUtilization().doubleValue());
			}
		}

		for (Iterator<EmployeeOutOfServiceTime> i = this.employeeOutOfServiceTimes.iterator(); i.hasNext();) {
			EmployeeOutOfServiceTime eoos = i.next();
			// Skips absences that end at or before the day's midnight or begin at or after the
			// next midnight, 86400000 ms later.
			if (day.getTime() >= eoos.getToTs().getTime() || day.getTime() + 86400000L <= eoos.getFromTs().getTime()) {
				continue;
			}
			
			long begin = eoos.getFromTs().getTime();
			long end = eoos.getToTs().getTime();
			// Clamps the span to this day so the end's minute value stays within it; an end on the
			// next day would otherwise give a small minute count and an empty loop.
			if (begin < day.getTime()) { begin = day.getTime(); }
			if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
			DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
			int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
			int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 

			for (int j = m1; j < m2 && j < cnt; j++) {
				flags[j] = UNAVAILABLE;
			}
		}
		
		// Each pause runs from its begin for its duration, and overlapping slots are cleared just
		// like absences.
		if (this.pauses != null) {
			
			for (Iterator<Date> i = this.pauses.keySet().iterator(); i.hasNext();) {

				Vector<EmployeeSaloonPauseTime> v = this.pauses.get(i.next());
				for (Iterator<EmployeeSaloonPauseTime> j = v.iterator(); j.hasNext();) {

					EmployeeSaloonPauseTime op = j.next();
					long begin = op.getBeginTs().getTime();
					long end = op.getBeginTs().getTime() + op.getDurationMillis();

					if (day.getTime() >= end || day.getTime() + 86400000L <= begin) {
						continue;
					}
					
					if (begin < day.getTime()) { begin = day.getTime(); }
					if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
					DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
					int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
					int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 

					for (int k = m1; k < m2 && k < cnt; k++) {
						flags[k] = UNAVAILABLE;
					}
				}
			}
		}
		

		for (Iterator<Date> i = this.orderPositions.keySet().iterator(); i.hasNext();) {

			LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
			for (Iterator<Integer> j = v.keySet().iterator(); j.hasNext();) {

				OrderPosition op = v.get(j.next());
				long begin = op.getBeginTs().getTime();
				// A null duration gives a zero-length span, which marks no slot.
				long end = op.getBeginTs().getTime() + (op.getDurationMillis() == null ? 0 : op.getDurationMillis().longValue());

				if (begin < day.getTime()) { begin = day.getTime(); }
				if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
				
				DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
				int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
				int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 
				for (int k = m1; k < m2 && k < cnt; k++) {
					// Bookings overwrite any earlier state, so a booked slot counts as both
					// working and available even inside a pause or outside the window.
					flags[k] = FULLY_AVAILABLE;
				}
				
			}
		}
		
		double av = 0;
		double wrk = 0;
		for (int i = 0; i < cnt; i++) {
			if (flags[i] == PARTIAL_AVAILABLE) {
				av++;
			} else if (flags[i] == FULLY_AVAILABLE) {
				wrk++;
				av++;
			}
		}
		
		// With no available slot, the result keeps its defaults and is not marked available.
		if (av > 0) {
			utilization.setUtilization(wrk / av);
			utilization.setAvailable(true);
		}
		
		return utilization;
	}

	/**
	 * Any workMask bit makes the slot unavailable, but FLAG_BLOCKER is not in workMask, so a slot
	 * carrying only a blocker plus FLAG_AVAILABLE still counts as free.
	 */
	public static boolean isAvailable(int f) {
		// minute is fully available
		if ((f&FLAG_AVAILABLE) == FLAG_AVAILABLE && (f & workMask) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Exact negation of isAvailable(int): a slot is busy when FLAG_AVAILABLE is missing or any
	 * workMask bit is set. Example: 2 is free, 2|8 = 10 is busy, and 8 alone is busy.
	 */
	public static boolean isBusy(final int f) {
		// minute is not available or already occupied
		if ((f&FLAG_AVAILABLE) == FLAG_AVAILABLE) {
			if ((f & workMask) > 0) {
				return true;
			}
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Runs without blocker handling, so positions whose item is a blocker are marked FLAG_WORKING.
	 */
	public short[] getWorkFlags(Date day, int unitsPerHour) {
		return getWorkFlags(day, unitsPerHour, false);
	}
	
	/**
	 * Returns one short of flag bits per slot of the day, built in passes: scheduled window,
	 * availability window, absences, pauses, then booked positions. Every pass after the first ORs
	 * its bit in, so overlapping sources add up rather than replace one another.
	 */
	public short[] getWorkFlags(Date day, int unitsPerHour, boolean blockerHandling) {
		
		int resolutionMinutes = 60 / unitsPerHour;
		int cnt = 24 * 60 / resolutionMinutes;

		short workflags[] = new short[cnt];
		for (int i = 0; i < cnt; i++) {
			workflags[i] = 0;
		}
		
		if (this.scheduledAvailable != null && this.scheduledAvailable.size() > 0) {
			
			DateSpanAndUtilization ds = this.scheduledAvailable.elementAt(0);
			int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
			int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 
			for (int i = m1; i < m2 && i < cnt; i++) {
				if (ds.isSchool()) {
					// Plain assignment works here because the array is still all zeros when this
					// pass runs.
					workflags[i] = FLAG_SCHOOL|FLAG_SCHEDULED;
				} else {
					workflags[i] = FLAG_SCHEDULED;
				}
			}
		}
		
		// Adds FLAG_AVAILABLE on top of the scheduled bits; unlike getUtilization, this pass also
		// marks a school window as available.
		if (this.available != null && this.available.size() > 0) {
			DateSpanAndUtilization ds = this.available.elementAt(0);
			int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
			int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 
			for (int i = m1; i < m2 && i < cnt; i++) {
				workflags[i] |= FLAG_AVAILABLE;
			}
		}

		for (Iterator<EmployeeOutOfServiceTime> i = this.employeeOutOfServiceTimes.iterator(); i.hasNext();) {
			EmployeeOutOfServiceTime eoos = i.next();
			if (day.getTime() >= eoos.getToTs().getTime() || day.getTime() + 86400000L <= eoos.getFromTs().getTime()) {
				continue;
			}
			
			long begin = eoos.getFromTs().getTime();
			long end = eoos.getToTs().getTime();
			if (begin < day.getTime()) { begin = day.getTime(); }
			if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
			DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
			int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
			int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 

			// oosType 2 maps to FLAG_ILL and 3 to FLAG_HOLYDAY; null, 1 and any other value give
			// FLAG_OTHER.
			short value = FLAG_OTHER;
			
			if (eoos.getOosType() != null) {
				switch (eoos.getOosType().intValue()) {
				case 1: value = FLAG_OTHER; break;
				case 2: value = FLAG_ILL; break;
				case 3: value = FLAG_HOLYDAY; break;
				default: value = FLAG_OTHER; break;
				}
			}
			
			for (int j = m1; j < m2 && j < cnt; j++) {
				workflags[j] |= value;
			}
		}
		
		if (this.pauses != null) {
			
			for (Iterator<Date> i = this.pauses.keySet().iterator(); i.hasNext();) {

				Vector<EmployeeSaloonPauseTime> v = this.pauses.get(i.next());
				for (Iterator<EmployeeSaloonPauseTime> j = v.iterator(); j.hasNext();) {

					EmployeeSaloonPauseTime op = j.next();
					long begin = op.getBeginTs().getTime();
					long end = op.getBeginTs().getTime() + op.getDurationMillis();

					if (day.getTime() >= end || day.getTime() + 86400000L <= begin) {
						continue;
					}
					
					if (begin < day.getTime()) { begin = day.getTime(); }
					if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
					DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
					int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
					int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 

					for (int k = m1; k < m2 && k < cnt; k++) {
						workflags[k] |= FLAG_PAUSE;
					}
				}
			}
		}
		
		// Booked positions come last, and every slot they touch gets a work bit.
		for (Iterator<Date> i = this.orderPositions.keySet().iterator(); i.hasNext();) {

			LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
			for (Iterator<Integer> j = v.keySet().iterator(); j.hasNext();) {

				OrderPosition op = v.get(j.next());
				long begin = op.getBeginTs().getTime();
				long end = op.getBeginTs().getTime() + (op.getDurationMillis() == null ? 0 : op.getDurationMillis().longValue());

				if (begin < day.getTime()) { begin = day.getTime(); }
				if (end >= day.getTime() + 86400000L) { end = day.getTime() + 86399999L; }
				
				DateSpanAndUtilization ds = new DateSpanAndUtilization(new Date(begin), new Date(end));
				int m1 = DateUtils.getMinutes(ds.getFrom()) / resolutionMinutes;
				int m2 = DateUtils.getMinutes(ds.getTo()) / resolutionMinutes; 

				Schedule schedule = this.scheduleEmployee.getSchedule();
				Item item = schedule.getItem(op.getItemNo());
				
				for (int k = m1; k < m2 && k < cnt; k++) {
					
					// With blocker handling, positions whose item has Blocker set to true get
					// FLAG_BLOCKER, which isAvailable(int) treats as free; positions with an
					// unknown item fall back to FLAG_WORKING and are reported on stderr.
					if (blockerHandling) {
						
						if (item != null) {
							if (item.getBlocker() != null && item.getBlocker()) {
								workflags[k] |= FLAG_BLOCKER;
							} else {
								workflags[k] |= FLAG_WORKING;
							}
						} else {
							workflags[k] |= FLAG_WORKING;
							System.err.println("Item is null for itemNo: " + op.getItemNo());
						}
						
					} else {
						workflags[k] |= FLAG_WORKING;
					}
				}
			}
		}
		
		return workflags;
	}

	/**
	 * Files the position under its begin timestamp and then its id. A second add with the same
	 * timestamp and id is reported on stderr and replaces the first.
	 */
	public void addOrderPosition(OrderPosition orderPosition) {
		LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(orderPosition.getBeginTs());
		if (v == null) {
			v = new LinkedHashMap<Integer, OrderPosition>();
			this.orderPositions.put(orderPosition.getBeginTs(), v);
		}
		if (v.get(orderPosition.getOrderPositionId()) != null) {
			System.err.println("DUP " + orderPosition.getOrderPositionId());
		}
		v.put(orderPosition.getOrderPositionId(), orderPosition);
	}
	
	/**
	 * Returns the field itself, so changes made by callers affect every computation in this class.
	 */
	public TreeMap<Date, LinkedHashMap<Integer, OrderPosition>> getOrderPositions() {
		return this.orderPositions;
	}
	
	/**
	 * Builds an HTML table label with the customer's last and first name and the item shortcut,
	 * passing '?' to Utils.coalesce as the shortcut fallback; returns an empty string when the
	 * order, customer or item can't be found.
	 */
	public String getText1(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		String desc = "";
		if (scheduleOrder != null) {
			Customer customer = schedule.getCustomer(scheduleOrder.getOrder().getCustomerId());
			Item item = schedule.getItem(op.getItemNo());
			if (item != null && customer != null) {
				desc += "<html><table><tr><td valign=\"top\"><span style=\"font-size:10;font-weight:bold\">" + Utils.coalesce(customer.getCustomerLastNm(), "") + " " + Utils.coalesce(customer.getCustomerFirstNm(), "") + 
					"</span></td><td width=30 valign=\"TOP\" nowrap=\"1\"><span style=\"font-size:10;font-weight:bold\">" + Utils.coalesce(item.getItemShortcut() , "?") + "</span></td></tr></table></html>";
			}
		}
		return desc;
	}

	/**
	 * Returns the order's comment text, or null when the order is unknown or has no comment.
	 */
	public String getTooltip1(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null && scheduleOrder.getOrder().getCommentTxt() != null) {
			return scheduleOrder.getOrder().getCommentTxt();
		} else {
			return null;
		}
	}

	/**
	 * True only when the order is known and its done flag is Boolean true; null counts as false.
	 */
	public boolean isDone(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null && scheduleOrder.getOrder().getOrderDone() != null && scheduleOrder.getOrder().getOrderDone()) {
			return true;
		} else {
			return false;
		}
	}

	public Integer getParentOrderId(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null) {
			return scheduleOrder.getOrder().getParentOrderId();
		} else {
			return null;
		}
	}

	/**
	 * Same null-as-false rule as isDone, applied to the online flag.
	 */
	public boolean isOnline(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null && scheduleOrder.getOrder().getOrderOnline() != null && scheduleOrder.getOrder().getOrderOnline()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same null-as-false rule as isDone, applied to the canceled flag.
	 */
	public boolean isCanceled(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null && scheduleOrder.getOrder().getOrderCanceled() != null && scheduleOrder.getOrder().getOrderCanceled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Done and canceled orders share one bisque tint, with alpha 160 in version2Style and 200
	 * otherwise. Other known orders use the item's RGB color, with the item's own alpha if it has
	 * one. An unknown order, or an item without a color, falls back to silver at alpha 200.
	 */
	public Color getColor(OrderPosition op, boolean version2Style) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		if (scheduleOrder != null) {
			if (scheduleOrder.getOrder().getOrderDone() != null && scheduleOrder.getOrder().getOrderDone()) {
				if (version2Style) {
					return ColorFactory.createAlpha(NetscapeColor.BISQUE, 160);
				} else {
					return ColorFactory.createAlpha(NetscapeColor.BISQUE, 200);
				}
			} else if (scheduleOrder.getOrder().getOrderCanceled() != null && scheduleOrder.getOrder().getOrderCanceled()) {
				if (version2Style) {
					return ColorFactory.createAlpha(NetscapeColor.BISQUE, 160);
				} else {
					return ColorFactory.createAlpha(NetscapeColor.BISQUE, 200);
				}
			} else {
				Item item = schedule.getItem(op.getItemNo());
				if (item != null && item.getItemColor() != null) {
					Color color = new Color(item.getItemColor().intValue());
					if (item.getItemColorAlpha() != null) {
						color = ColorFactory.createAlpha(color, item.getItemColorAlpha());
					}
					return color;
				}
			}
		}
		return ColorFactory.createAlpha(NetscapeColor.SILVER, 200);
	}

	/**
	 * Returns the customer's last name, or an empty string when the order or customer is unknown.
	 */
	public String getCustomerShortDesc1(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		String desc = "";
		String sep = "";
		if (scheduleOrder != null) {
			Customer customer = schedule.getCustomer(scheduleOrder.getOrder().getCustomerId());
			if (customer != null) {
				desc += sep + customer.getCustomerLastNm();
			}
		}
		desc = desc + "";
		return desc;
	}

	/**
	 * Returns the customer's first name, or an empty string when the order or customer is unknown.
	 */
	public String getCustomerShortDesc2(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		String desc = "";
		String sep = "";
		if (scheduleOrder != null) {
			Customer customer = schedule.getCustomer(scheduleOrder.getOrder().getCustomerId());
			if (customer != null) {
				desc += sep + customer.getCustomerFirstNm();
			}
		}
		desc = desc + "";
		return desc;
	}

	/**
	 * Returns the item shortcut, or an empty string when the order or item is unknown.
	 */
	public String getCustomerShortDesc3(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		String desc = "";
		String sep = "";
		if (scheduleOrder != null) {
			Item item = schedule.getItem(op.getItemNo());
			if (item != null) {
				desc += sep + item.getItemShortcut();
				sep = " ";
			}
		}
		desc = desc + "";
		return desc;
	}

	public Long getItemDuration(Integer itemNo) {
		return this.scheduleEmployee.getItemDuration(itemNo);
	}

	/**
	 * A null item number gives true without asking the employee.
	 */
	public boolean getEmployeeSaloon(Integer itemNo) {
		if (itemNo != null) {
			return this.scheduleEmployee.getEmployeeSaloon(itemNo);
		}
		return true;
	}
	
	/**
	 * -1 signals a null item number.
	 */
	public int getEmployeeCount(Integer itemNo) {
		if (itemNo != null) {
			return this.scheduleEmployee.getEmployeeCount(itemNo);
		}
		return -1;
	}
	
	/**
	 * Convenience form that passes an empty list of virtual positions to the pause calculation.
	 */
	public int isAvailable(Date day, final OrderPosition opOld, final Item item, final Date date, long duration, int unitsPerHour, final Integer ignoreOrderId, final Integer saloonItemNo, final boolean online) {
		
	    ArrayList<OrderPosition> virtuals = new ArrayList<OrderPosition>();
		return isAvailable(day, opOld, item, date, duration, unitsPerHour, ignoreOrderId, saloonItemNo, online, virtuals);
	}
	

	/**
	 * Tests whether a new position of duration ms starting at date fits this employee, returning
	 * UNAVAILABLE, PARTIAL_AVAILABLE (it fits but overlaps another booking) or FULLY_AVAILABLE.
	 * The checks run in order, and each later check runs only while the result isn't yet
	 * UNAVAILABLE: skill for saloonItemNo, same day, inside the availability window, no absence
	 * overlap, no clash with bookings, no blocking pause, then the overlap downgrade.
	 */
	public int isAvailable(Date day, final OrderPosition opOld, final Item item, final Date date, long duration, int unitsPerHour, final Integer ignoreOrderId, final Integer saloonItemNo, final boolean online, final List<OrderPosition> virtuals) {

		Schedule schedule = this.scheduleEmployee.getSchedule();
		
		boolean isMainItem = false;
		if (item != null) {
			// Items not flagged optional count as main items; only main items face the strict
			// border check.
			isMainItem = !Utils.isTrue(item.getItemOptional());
		}
		
		// MA erbringt diese Production?
		if (saloonItemNo != null) {
			// Online bookings need the online skill and salon bookings the salon skill, both
			// looked up for saloonItemNo.
			if (online) {
				if (!this.scheduleEmployee.getEmployeeOnline(saloonItemNo)) {
					return UNAVAILABLE;
				}
			} else {
				if (!this.scheduleEmployee.getEmployeeSaloon(saloonItemNo)) {
					return UNAVAILABLE;
				}
			}
		}
		
		// A null day skips the same-day check.
		if (day != null) {
			if (!DateUtils.equalsDay(day, date)) {
				return UNAVAILABLE;
			}
		}

		// Starts unavailable; only the window check below can raise it.
		int iAvailable = UNAVAILABLE;
		
		// Exclusive end of the requested span, in epoch milliseconds.
		long end = date.getTime() + duration;
		
		if (this.available != null && this.available.size() > 0) {
				
			DateSpanAndUtilization ds = this.available.elementAt(0);
			// The whole span must lie in the first availability window: it starts in [from, to)
			// and ends at or before to. A school window never qualifies.
			if (!ds.isSchool() 
					&& date.getTime() >= ds.getFrom().getTime() 
					&& date.getTime() < ds.getTo().getTime() 
					&& end <= ds.getTo().getTime()) {
				
				iAvailable = FULLY_AVAILABLE;
			}
		}
		
		if (iAvailable != UNAVAILABLE) {
			for (Iterator<EmployeeOutOfServiceTime> i = this.employeeOutOfServiceTimes.iterator(); i.hasNext();) {
				EmployeeOutOfServiceTime eoos = i.next();
				// Half-open overlap test: an absence that ends exactly at date, or starts exactly
				// at end, does not block.
				if (date.getTime() < eoos.getToTs().getTime() && end > eoos.getFromTs().getTime()) {
					iAvailable = UNAVAILABLE;
					break;
				}
			}
		}

		if (iAvailable != UNAVAILABLE) {
			
			// Outside strict mode, overlapping bookings are not rejected in this pass; they only
			// lower the result to PARTIAL_AVAILABLE in the last pass.
			boolean isStrict = schedule.isStrictPositionBorders();

			for (Iterator<Date> i = this.orderPositions.keySet().iterator(); i.hasNext();) {

				LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
				for (Iterator<Integer> j = v.keySet().iterator(); j.hasNext();) {
					OrderPosition op = v.get(j.next());

					// Skips the position being rebooked, matched by key.
					if (opOld != null && opOld.getKey().equals(op.getKey())) {
						continue;
					}
					
					if (ignoreOrderId != null) {
						if (Utils.equals(op.getOrderId(), ignoreOrderId)) {
							continue;
						}
					}
					
					long opBegin = op.getBeginTs().getTime();
					// Two positions may never share a start timestamp, whatever the strictness.
					if (date.getTime() == opBegin) {
						
						// case, the booked operation would match exact the same begin timestamp as an existing operation
						
						iAvailable = UNAVAILABLE;
						break;
						
					} else if (isStrict && isMainItem) {
						
						// In strict mode, two main items may overlap by at most one slot (3600000
						// / unitsPerHour ms). Example with unitsPerHour 4 and an existing 10:00
						// booking of 60 minutes: a new start at 10:45 is allowed but 10:30 is not,
						// and a new 60-minute booking may start at 09:15 but not at 09:30.
						Item itemTar = schedule.getItem(op.getItemNo());
						if (itemTar != null && !Utils.isTrue(itemTar.getItemOptional())) {
							
							if (op.getBeginTs().getTime() < date.getTime()) {
								
								// case, the new booked operation gets backshifted

								long opEnd = op.getBeginTs().getTime() + op.getDurationMillis() - 3600000 / unitsPerHour;
								if (date.getTime() >= opEnd) {
									continue;
								}
								
							} else {

								// case, the new booked operation gets forwardshifted
								
								long opEnd = end - 3600000 / unitsPerHour;
								if (op.getBeginTs().getTime() >= opEnd) {
									continue;
								}
							}
							
							iAvailable = UNAVAILABLE;
							break;
						}
					}
				}
			}
		}

		if (iAvailable != UNAVAILABLE && this.pauses != null) {
			
			for (Iterator<Date> i = this.pauses.keySet().iterator(); i.hasNext();) {

				Vector<EmployeeSaloonPauseTime> v = this.pauses.get(i.next());
				for (Iterator<EmployeeSaloonPauseTime> j = v.iterator(); j.hasNext();) {
					EmployeeSaloonPauseTime op = j.next();

					// For pauses with an end timestamp, an overlap is handed to Schedule.calcPause
					// with the span and the virtual positions, and only an empty result blocks the
					// booking.
					if (op.getEndTs() != null) {
						
						if (date.getTime() < op.getEndTs().getTime() && end > op.getBeginTs().getTime()) {
							
							Map<Date, Long> map = schedule.calcPause(op, date, duration, virtuals);
							if (map.isEmpty()) {
								iAvailable = UNAVAILABLE;
								break;
							}
						}
						
					} else {
						
						// Pauses without an end block on any overlap with begin plus duration,
						// with a null duration counting as zero.
						long opEnd = op.getBeginTs().getTime();
						if (op.getDurationMillis() != null) {
							opEnd += op.getDurationMillis();
						}
						if (date.getTime() < opEnd && end > op.getBeginTs().getTime()) {
							iAvailable = UNAVAILABLE;
							break;
						}
					}
				}
			}
		}
		
		
		// Any remaining overlap with a booking outside ignoreOrderId lowers the result to
		// PARTIAL_AVAILABLE; the loop doesn't stop early, but the result is the same.
		if (iAvailable != UNAVAILABLE) {

			for (Iterator<Date> i = this.orderPositions.keySet().iterator(); i.hasNext();) {

				LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(i.next());
				for (Iterator<Integer> j = v.keySet().iterator(); j.hasNext();) {
					OrderPosition op = v.get(j.next());

					if (ignoreOrderId != null) {
						if (Utils.equals(op.getOrderId(), ignoreOrderId)) {
							continue;
						}
					}
					
					long opEnd = op.getBeginTs().getTime();
					if (op.getDurationMillis() != null) {
						opEnd += op.getDurationMillis();
					}
					if (date.getTime() >= opEnd || end <= op.getBeginTs().getTime()) {
					} else {
						iAvailable = PARTIAL_AVAILABLE;
					}
				}
			}
			
		}
		
		return iAvailable;
	    	
	}
	

	public double getUtilizationPercent() {
		return 0;
	}

	/**
	 * Returns the position covering date. Because keys are sorted, the scan stops at the first
	 * begin after date, and among covering positions the last one visited wins, which is the one
	 * with the latest start. Example: bookings at 10:00 for 60 minutes and 10:30 for 30 minutes
	 * give the 10:30 one for 10:45, and null for 11:00.
	 */
	public OrderPosition getOrderPositionAt(Date date) {

		OrderPosition lastMatch = null;
		
		Iterator<Date> i = this.orderPositions.keySet().iterator();
		while (i.hasNext()) {

			Date key = i.next();
			if (key.getTime() > date.getTime()) {
				break;
			}
			
			LinkedHashMap<Integer, OrderPosition> v = this.orderPositions.get(key);
			
			Iterator<Integer> j = v.keySet().iterator();
			while (j.hasNext()) {
				OrderPosition op = v.get(j.next());
				Date end = DateUtils.addMillis(key, op.getDurationMillis());
				if (date.getTime() < end.getTime()) {
					lastMatch = op;
				}
			}
		}
		
		return lastMatch;
	}

	public void setPauses(TreeMap<Date, Vector<EmployeeSaloonPauseTime>> pauses) {
		this.pauses = pauses;
	}

	public TreeMap<Date, Vector<EmployeeSaloonPauseTime>> getPauses() {
		return this.pauses;
	}

	/**
	 * These order-level accessors read the ScheduleOrder without a null check, so the position's
	 * order must be known to the schedule.
	 */
	public String getCustomerComplete(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.isCustomerComplete();
	}

	public String getValidEmail(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getBadEmailAddressErrorMessage();
	}

	
	public String getCustomerComment(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getCustomerComment();
	}

	public boolean getCustomerNew(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getCustomerNew();
	}

	public boolean getCustomerSteady(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getCustomerSteady();
	}

	public String getOnlineComment(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getOrder().getOnlineCommentTxt();
	}

	public String getOnlineInfo(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getOrder().getOnlineInfo();
	}

	public String getEditedByEmployeeTxt(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getOrder().getEditedByEmployeeTxt();
	}

	public Date getOnlineDate(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getOrder().getOrderOnlineTs();
	}

	public boolean isNoContract() {
		return noContract;
	}

	public void setNoContract(boolean noContract) {
		this.noContract = noContract;
	}

	
	/**
	 * Message and read flag are always replaced together.
	 */
	public void setMessage(String message, Boolean readFlag) {
		this.message = message;
		this.readFlag = readFlag;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public Boolean getReadFlag() {
		return this.readFlag;
	}
	
	public Boolean getConfirmOrder(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.getOrder().getConfirmationEmail();
	}
	
	public boolean isCustomerBirthDay(OrderPosition op) {
		Schedule schedule = this.scheduleEmployee.getSchedule();
		ScheduleOrder scheduleOrder = schedule.getScheduleOrder(op.getOrderId()); 
		return scheduleOrder.isCustomerBirthDay(op.getBeginTs());
	}

	public void setEmployeeType(Integer employeeType) {
		this.employeeType = employeeType;
	}

	
}
