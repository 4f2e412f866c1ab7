/*
 * Holds one Saloon's schedule data: holidays and notes keyed by date, rules by rule id, orders by
 * order id, packages and package items by key, and calendars by employee id. The add, remove and
 * update methods mirror changes into these maps. Each update removes the old object's key before
 * putting the new one, so a changed key leaves no stale entry. rulesEffective turns the active
 * weekday rules into an opening span for a given day. The other lookups read the maps directly.
 */
package net.mibetix.crs.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;

public class ScheduleSaloon {

	private Schedule schedule;
	private Saloon saloon;

	/**
	 * Holidays and notes are keyed by Date, so lookups match only an exactly equal timestamp, to
	 * the millisecond.
	 */
	private LinkedHashMap<Date, SaloonHolyday> holydays  = new LinkedHashMap<Date, SaloonHolyday>();
	private LinkedHashMap<Date, SaloonNote> notes  = new LinkedHashMap<Date, SaloonNote>();
	private LinkedHashMap<Integer, SaloonRule> rules = new LinkedHashMap<Integer, SaloonRule>();
	private LinkedHashMap<Integer, ScheduleOrder> scheduleOrders = new LinkedHashMap<Integer, ScheduleOrder>();
	private LinkedHashMap<String, SaloonPackage> packages = new LinkedHashMap<String, SaloonPackage>();
	private LinkedHashMap<String, SaloonItem> packageItems = new LinkedHashMap<String, SaloonItem>();
	/**
	 * There is one calendar per employee id. Adding another one for the same employee replaces the
	 * earlier one.
	 */
	private LinkedHashMap<Integer, SaloonCalendar> calendars = new LinkedHashMap<Integer, SaloonCalendar>();

	
	public ScheduleSaloon(Schedule schedule, Saloon saloon) {
		this.schedule = schedule;
		this.saloon = saloon;
	}
	
	
	public void addSaloonRule(SaloonRule saloonRule) {
		rules.put(saloonRule.getRuleId(), saloonRule);
	}
	
	public void removeSaloonRule(SaloonRule saloonRule) {
		rules.remove(saloonRule.getRuleId());
	}
	
	public void updateSaloonRule(SaloonRule oldSaloonRule, SaloonRule saloonRule) {
		rules.remove(oldSaloonRule.getRuleId());
		rules.put(saloonRule.getRuleId(), saloonRule);
	}

	
	public void addSaloonPackage(SaloonPackage saloonPackage) {
		packages.put(saloonPackage.getKey(), saloonPackage);
	}
	
	public void removeSaloonPackage(SaloonPackage saloonPackage) {
		packages.remove(saloonPackage.getKey());
	}
	
	public void updateSaloonPackage(SaloonPackage oldSaloonPackage, SaloonPackage saloonPackage) {
		packages.remove(oldSaloonPackage.getKey());
		packages.put(saloonPackage.getKey(), saloonPackage);
	}
	
	
	public void addSaloonItem(SaloonItem saloonItem) {
		packageItems.put(saloonItem.getKey(), saloonItem);
	}
	
	public void removeSaloonItem(SaloonItem saloonItem) {
		packageItems.remove(saloonItem.getKey());
	}
	
	public void updateSaloonItem(SaloonItem oldSaloonItem, SaloonItem saloonItem) {
		packageItems.remove(oldSaloonItem.getKey());
		packageItems.put(saloonItem.getKey(), saloonItem);
	}
	
	
	
	public void addSaloonCalendar(SaloonCalendar saloonCalendar) {
		calendars.put(saloonCalendar.getEmployeeId(), saloonCalendar);
	}
	
	public void removeSaloonCalendar(SaloonCalendar saloonCalendar) {
		calendars.remove(saloonCalendar.getEmployeeId());
	}
	
	public void updateSaloonCalendar(SaloonCalendar oldSaloonCalendar, SaloonCalendar saloonCalendar) {
		calendars.remove(oldSaloonCalendar.getEmployeeId());
		calendars.put(saloonCalendar.getEmployeeId(), saloonCalendar);
	}

	
	public void addSaloonHolyday(SaloonHolyday saloonHolyday) {
		holydays.put(saloonHolyday.getHolydayDate(), saloonHolyday);
	}
	
	public void removeSaloonHolyday(SaloonHolyday saloonHolyday) {
		holydays.remove(saloonHolyday.getHolydayDate());
	}
	
	public void updateSaloonHolyday(SaloonHolyday oldSaloonHolyday, SaloonHolyday saloonHolyday) {
		holydays.remove(oldSaloonHolyday.getHolydayDate());
		holydays.put(saloonHolyday.getHolydayDate(), saloonHolyday);
	}
	
	
	public void addSaloonNote(SaloonNote saloonNote) {
		notes.put(saloonNote.getBeginTs(), saloonNote);
	}

	
	public void removeSaloonNote(SaloonNote saloonNote) {
		notes.remove(saloonNote.getBeginTs());
	}
	
	
	public void updateSaloonNote(SaloonNote oldSaloonNote, SaloonNote saloonNote) {
		notes.remove(oldSaloonNote.getBeginTs());
		notes.put(saloonNote.getBeginTs(), saloonNote);
	}

	
	/**
	 * Wraps the order in a new ScheduleOrder with no positions. An existing entry for the same
	 * order id is replaced, and its positions go with it.
	 */
	public void addOrder(Order order) {
		ScheduleOrder scheduleOrder = new ScheduleOrder(schedule, order);
		scheduleOrders.put(order.getOrderId(), scheduleOrder);
	}
	
	public void removeOrder(Order order) {
		scheduleOrders.remove(order.getOrderId());
	}

	public ScheduleOrder getScheduleOrder(Order order) {
		return scheduleOrders.get(order.getOrderId());

	}

	/**
	 * Unlike addOrder, this keeps the positions already held by the given ScheduleOrder.
	 */
	public void addScheduleOrder(ScheduleOrder scheduleOrder) {
		scheduleOrders.put(scheduleOrder.getOrder().getOrderId(), scheduleOrder);
	}
	
	
	/**
	 * Keeps the existing ScheduleOrder and its positions and only swaps the Order inside it. The
	 * map entry stays under the old order's id. Nothing happens if the old order is not present.
	 */
	public void updateOrder(Order oldOrder, Order order) {
		ScheduleOrder scheduleOrder = scheduleOrders.get(oldOrder.getOrderId());
		if (scheduleOrder != null) {
			scheduleOrder.setOrder(order);
		}
	}

	
	public void setSaloon(Saloon saloon) {
		this.saloon = saloon;
	}
	
	public Saloon getSaloon() {
		return this.saloon;
	}

	/**
	 * @return true, if all the following is true: DISABLE_SMS_SERVICE != 1 && ENABLE_MANUAL_SMS_OLD_CAL == 1
	 */
	public boolean isManualSmsEnabled() {
		if (this.saloon != null) {
			if (Utils.coalesce(saloon.getDisableSmsService(), false)) return false; 
			return Utils.coalesce(saloon.getEnableManualSmsOldCal(), false);     
		} else {
			return false;
		}		
	}
	
	/**
	 * @return true, if all the following is true: DISABLE_EMAIL_SERVICE != 1 && ENABLE_MANUAL_EMAIL == 1
	 */
	public boolean isManualEmailEnabled() {
		if (this.saloon != null) {
			if (Utils.coalesce(saloon.getDisableEmailService(), false)) return false; 
			return Utils.coalesce(saloon.getEnableManualEmail(), false);     
		} else {
			return false;
		}		
	}
	

	/**
	 * Rules are filtered by id, from date and to date, then grouped by from date and rule id, both
	 * ascending. For the first rule whose weekday pattern covers day, at most one span is built
	 * from that weekday's times and returned at once. An empty Vector means no rule matched.
	 */
	public Vector<DateSpanAndUtilization> rulesEffective(Date day) {
		Vector<DateSpanAndUtilization> v = new Vector<DateSpanAndUtilization>();
		
		TreeMap<Date, TreeMap<Integer, SaloonRule>> map = new TreeMap<Date, TreeMap<Integer, SaloonRule>>();
		for (Iterator<SaloonRule> i = rules.values().iterator(); i.hasNext();) {
			SaloonRule saloonRule = i.next();
			
			if (saloonRule == null) continue;
			if (saloonRule.getRuleId() == null) continue;
			if (saloonRule.getFromDate() == null) continue;
			// The from date is compared with its time stripped, so a rule starting later on the
			// same calendar day as day still counts.
			if (DateUtils.stripTime(saloonRule.getFromDate()).getTime() > day.getTime()) continue;
			if (saloonRule.getToDate() != null && saloonRule.getToDate().getTime() < day.getTime()) continue;
			
			if (!map.containsKey(saloonRule.getFromDate())) {
				map.put(saloonRule.getFromDate(), new TreeMap<Integer, SaloonRule>());
			}
			// Rules are already unique by id in the rules map, so each inner map holds distinct
			// rules.
			map.get(saloonRule.getFromDate()).put(saloonRule.getRuleId(), saloonRule);
		}
		
		for (Iterator<Date> i = map.keySet().iterator(); i.hasNext();) {
			Date fromDate = i.next();
			Date d1 = DateUtils.stripTime(fromDate);

			for (Iterator<SaloonRule> j = map.get(fromDate).values().iterator(); j.hasNext();) {
				SaloonRule saloonRule = j.next();
				if (saloonRule.getRuleType() == null) {
					continue;
				} 
				
				if (d1.getTime() > day.getTime()) {
					continue;
				} else if (saloonRule.getToDate() != null) {
					Date d2 = DateUtils.stripTime(saloonRule.getToDate());
					if (d2.getTime() < day.getTime()) {
						continue;
					}
				}

				Calendar c = Calendar.getInstance();
				c.setTime(DateUtils.stripTime(day));
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which maps to pattern
				// bits 0 to 6. Example: pattern 0x3E sets bits 1 to 5. For a Wednesday, dayOfWeek
				// 4 shifts by 3, the bit is set, and the rule applies.
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				
				// Only RULE_TYPE_WEEKDAY produces a span. Other rule types fall through without
				// adding anything.
				switch (saloonRule.getRuleType().intValue()) {
				case SaloonRule.RULE_TYPE_WEEKDAY:
					if (saloonRule.getWeekdayPattern() == null) {
						// Inside the switch, continue skips to the next rule in the inner loop.
						continue;
					} else if (((saloonRule.getWeekdayPattern().intValue() >> (dayOfWeek - 1)) & 0x01) == 0x01) {
						// Heute ist eine Arbeitszeit
						// dayOfWeek sind die ENUM aus Calendar, 1 -> sonntag = 0x01, 2 -> montag = 0x02, usw. 
						
						Integer fromHhmmss = null;
						Integer toHhmmss = null;
						switch (dayOfWeek - 1) {
						case 0:
							fromHhmmss = saloonRule.getSunFromHhmmss();
							toHhmmss = saloonRule.getSunToHhmmss();
							break;
						case 1:
							fromHhmmss = saloonRule.getMonFromHhmmss();
							toHhmmss = saloonRule.getMonToHhmmss();
							break;
						case 2:
							fromHhmmss = saloonRule.getTueFromHhmmss();
							toHhmmss = saloonRule.getTueToHhmmss();
							break;
						case 3:
							fromHhmmss = saloonRule.getWedFromHhmmss();
							toHhmmss = saloonRule.getWedToHhmmss();
							break;
						case 4:
							fromHhmmss = saloonRule.getThuFromHhmmss();
							toHhmmss = saloonRule.getThuToHhmmss();
							break;
						case 5:
							fromHhmmss = saloonRule.getFriFromHhmmss();
							toHhmmss = saloonRule.getFriToHhmmss();
							break;
						case 6:
							fromHhmmss = saloonRule.getSatFromHhmmss();
							toHhmmss = saloonRule.getSatToHhmmss();
							break;
						}
						// Times are stored as HHMMSS integers. Example: 93000 gives hour
						// 93000/10000 = 9, minute 930 % 100 = 30, second 0; 183000 gives 18:30:00.
						if (fromHhmmss != null && toHhmmss != null) {
							int from = fromHhmmss.intValue();
							int to = toHhmmss.intValue();
							DateSpanAndUtilization dateSpan = new DateSpanAndUtilization();
							c.set(Calendar.HOUR_OF_DAY, from / 10000);
							c.set(Calendar.MINUTE, (from / 100) % 100);
							c.set(Calendar.SECOND, from % 100);
							dateSpan.setFrom(c.getTime());
							c.set(Calendar.HOUR_OF_DAY, to / 10000);
							c.set(Calendar.MINUTE, (to / 100) % 100);
							c.set(Calendar.SECOND, to % 100);
							dateSpan.setTo(c.getTime());
							
							v.add(dateSpan);
						}
						// The method returns as soon as the weekday bit matches. If that weekday
						// has no from or to time, the search still ends and the Vector stays
						// empty.
						return v;
					}
					// This break is reached only when the bit is not set. It leaves the switch,
					// and the loop goes on to the next rule.
					break;
				}
			}
		}
		
		return v;
	}	

	
	
	/**
	 * Gives the holiday name only for an exact date key match, otherwise null.
	 */
	public String getHolydayNm(Date day) {
		String holydayNm = null;
		SaloonHolyday saloonHolyday = holydays.get(day);
		if (saloonHolyday != null) {
			holydayNm = saloonHolyday.getHolydayNm();
		}
		return holydayNm;
	}
	
	
	
	public LinkedHashMap<String, SaloonPackage> getPackages() {
		return this.packages;
	}
	
	public LinkedHashMap<String, SaloonItem> getPackageItems() {
		return this.packageItems;
	}
	
	
	/**
	 * Gives the employee's ordinal position from their saloon calendar, or null when the employee
	 * has no calendar here.
	 */
	public Integer getOrdinalPosition(ScheduleEmployee ss) {
		SaloonCalendar sc = calendars.get(ss.getEmployee().getEmployeeId());
		if (sc != null) {
			return sc.getOrdinalPosition();
		} else {
			return null;
		}
	}
	
	
	public Integer getOrdinalPosition(Integer employeeId) {
		SaloonCalendar sc = calendars.get(employeeId);
		if (sc != null) {
			return sc.getOrdinalPosition();
		} else {
			return null;
		}
	}

	/**
	 * True only when a holiday is stored under exactly this date.
	 */
	public boolean isHolyday(Date day) {
		SaloonHolyday holyday = holydays.get(day);
		if (holyday != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Gives the note only if date equals a note's begin timestamp exactly, otherwise null.
	 */
	public SaloonNote getNote(Date date) {
		return notes.get(date);
	}

}
