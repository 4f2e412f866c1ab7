/*
 * Wraps one Order from a Schedule and keeps its order positions, keyed by each position's key.
 * Positions are filtered by saloon and day to fill employee-day views and employee key lists,
 * reduced to the earliest begin time, and rendered as an HTML summary. Customer queries look the
 * customer up in the owning Schedule by the order's customer id, and give null or false when no
 * customer is found. Order flags are read through Utils.isTrue.
 */
package net.mibetix.crs.schedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class ScheduleOrder {

	private Schedule schedule;
	private Order order;
	
	/**
	 * Iteration follows insertion order. Putting an existing key again replaces the value but
	 * keeps its original slot.
	 */
	private LinkedHashMap<String, OrderPosition> orderPositions = new LinkedHashMap<String, OrderPosition>();

	
	public ScheduleOrder(Schedule schedule, Order order) {
		this.schedule = schedule;
		this.order = order;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}

	public Order getOrder() {
		return order;
	}
	
	public Integer getSaloonNo() {
		return this.order.getSaloonNo();
	}

	public void addOrderPosition(OrderPosition orderPosition) {
		orderPositions.put(orderPosition.getKey(), orderPosition);
	}
	
	public void removeOrderPosition(OrderPosition orderPosition) {
		orderPositions.remove(orderPosition.getKey());
	}
	
	/**
	 * The old key is removed first, so a changed key leaves no stale entry. Even with an unchanged
	 * key, the remove-then-put moves the entry to the end of the iteration order.
	 */
	public void updateOrderPosition(OrderPosition oldOrderPosition, OrderPosition orderPosition) {
		orderPositions.remove(oldOrderPosition.getKey());
		orderPositions.put(orderPosition.getKey(), orderPosition);
	}
	
	
	
	/**
	 * Hands ssed only those positions that fall on day and belong to ssed's employee. This happens
	 * only when the order's saloon equals saloonNo; an order without a saloon adds nothing.
	 */
	public void addToEmployeeList(ScheduleSaloonEmployeeDay ssed, Integer saloonNo, Date day) {
		
		// This null check must come before the intValue comparison below.
		if (this.order.getSaloonNo() == null) return; 
		
		// Wenn OrderSafloon != day saloon -> Fehler, nicht sichtbar !
		if (this.order.getSaloonNo().intValue() != saloonNo.intValue()) {
			return;
		}
		
		for (Iterator<String> i = orderPositions.keySet().iterator(); i.hasNext();) {
			OrderPosition orderPosition = orderPositions.get(i.next());
			Date opDay = DateUtils.stripTime(orderPosition.getBeginTs());
			if (DateUtils.equalsDay(day, opDay)) {
				// Employee ids are compared through intValue, because == on two Integer objects
				// compares identity, not value.
				if (ssed.getScheduleEmployee().getEmployee().getEmployeeId().intValue() == orderPosition.getEmployeeId().intValue()) {
					ssed.addOrderPosition(orderPosition);
				}
			}
		}
	}

	
	/**
	 * Adds a "clientNo;employeeId" key for each position on day in the matching saloon. The
	 * contains check keeps the Vector free of duplicates, so it behaves like an ordered set.
	 */
	public void addEmployees(Vector<String> employeeKeysRequired, Integer saloonNo, Date day) {
		if (this.order.getSaloonNo() == null ||
				this.order.getSaloonNo().intValue() != saloonNo.intValue()) return;
		
		for (Iterator<String> i = orderPositions.keySet().iterator(); i.hasNext();) {
			OrderPosition orderPosition = orderPositions.get(i.next());
			Date opDay = DateUtils.stripTime(orderPosition.getBeginTs());
			if (DateUtils.equalsDay(day, opDay)) {
				// Example: clientNo 3 and employeeId 17 give "3;17". A null part becomes the text
				// "null" through string concatenation.
				String key = "";
				key += orderPosition.getClientNo();
				key += ";";
				key += orderPosition.getEmployeeId();
				if (!employeeKeysRequired.contains(key)) {
					employeeKeysRequired.add(key);
				}
			}
		}
		
	}
   
	
	
	public LinkedHashMap<String, OrderPosition> getOrderPositions() {
		return orderPositions;
	}

	
	/**
	 * Returns the earliest begin time, or null when there are no positions. A null begin on the
	 * first position is replaced by the next one, and later nulls are skipped. Example: begins
	 * 10:00, null, 09:30 give 09:30.
	 */
	public Date getBeginTs() {
		Date begin = null;
		for (Iterator<OrderPosition> i = this.orderPositions.values().iterator(); i.hasNext();) {
			OrderPosition orderPosition = i.next();
			
			if (begin == null) {
				begin = orderPosition.getBeginTs();
			} else {
				if (orderPosition.getBeginTs() != null) {
					if (begin.after(orderPosition.getBeginTs())) {
						begin = orderPosition.getBeginTs();
					}
				}
			}
		}
		return begin;
	}
	
	
	
	/**
	 * Groups positions by begin time in a TreeMap and returns the group with the smallest time.
	 * All positions sharing the earliest start come back together, in insertion order. Returns
	 * null when there are no positions.
	 */
	public Vector<OrderPosition> getFirstOrderPositions() {
		TreeMap<Date, Vector<OrderPosition>> map = new TreeMap<Date, Vector<OrderPosition>>();
		for (Iterator<String> i = orderPositions.keySet().iterator(); i.hasNext();) {
			OrderPosition orderPosition = orderPositions.get(i.next());
			Vector<OrderPosition> v = map.get(orderPosition.getBeginTs());
			if (v == null) {
				v = new Vector<OrderPosition>();
				map.put(orderPosition.getBeginTs(), v);
			}
			v.add(orderPosition);
		}
		if (map.size() > 0) {
			return map.get(map.firstKey());
		} else {
			return null;
		}
	}

	
	
	/**
	 * Delegates the check to the schedule. A null result can therefore mean either an unknown
	 * customer or whatever the schedule returns.
	 */
	public String isCustomerComplete() {
		Customer c = this.schedule.getCustomer(this.getOrder().getCustomerId());
		if (c != null) {
			return this.schedule.isCustomerComplete(c);
		} else {
			return null;
		}
	}

	/**
	 * Checks the customer's e-mail through Schedule's static helper, or gives null when the
	 * customer is unknown.
	 */
	public String getBadEmailAddressErrorMessage() {
		Customer c = this.schedule.getCustomer(this.getOrder().getCustomerId());
		if (c != null) {
			return Schedule.getBadEmailAddressErrorMessage(c.getCustomerEmail());
		} else {
			return null;
		}
	}
	
	
	public String getCustomerComment() {
		Customer c = this.schedule.getCustomer(this.getOrder().getCustomerId());
		if (c != null) {
			return this.schedule.getCustomerComment(c);
		} else {
			return null;
		}
	}

	
	public boolean getCustomerNew() {
		Customer c = this.schedule.getCustomer(this.getOrder().getCustomerId());
		if (c != null) {
			return Utils.isTrue(c.getCustomerNew());
		} else {
			return false;
		}
	}
	
	public boolean getCustomerSteady() {
		Customer c = this.schedule.getCustomer(this.getOrder().getCustomerId());
		if (c != null) {
			return Utils.isTrue(c.getCustomerSteady());
		} else {
			return false;
		}
	}
	
	public boolean isCustomerDataProtectionAccepted() {
		CustomerPolicyDataProtection c = this.schedule.getCustomerPolicyDataProtection(this.getOrder().getCustomerId());
		// Only the exact, case-sensitive value "ACCEPTED" counts. A missing policy or a null value
		// gives false.
		if (c != null && c.getAccepted() != null) {
			return Utils.isTrue(c.getAccepted().equals("ACCEPTED"));
		} else {
			return false;
		}
	}
	
	public boolean isOnlineTemp() {
		return Utils.isTrue(this.order.getOnlineTemp());
	}


	
	public boolean isOnlinePreauth() {
		return Utils.isTrue(this.order.getOnlinePreauth());
	}
	
	public boolean isOrderPayed() {
		return Utils.isTrue(this.order.getOrderPayed());
	}

	public Double getOrderPayedAmount() {
		return this.order.getOrderPayedAmount();
	}
	
	public String getOrderPayedTxt() {
		return this.order.getOrderPayedTxt();
	}
	
	public boolean isOrderPayedDone() {
		return Utils.isTrue(this.order.getOrderPayedDone());
	}

	public Double getOnlinePreauthAmount() {
		return this.order.getOnlinePreauthAmount();
	}
	
	public String getOnlinePreauthId() {
		return this.order.getOnlinePreauthId();
	}

	
	/**
	 * dd.MM.yyyy is used once for the header date and HH:mm for each position row. These
	 * formatters are shared by every getDescription call on this instance.
	 */
	private SimpleDateFormat sdfD = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");

	/**
	 * Builds an HTML table in this order: a header row with the earliest position's date and the
	 * customer name, up to three phone rows, one row per position in begin-time order, then
	 * optional customer and appointment comments. It dereferences the customer directly, so the
	 * schedule must know the order's customer.
	 */
	public String getDescription() {
		String text = "<html><table>";
		Customer cus = this.schedule.getCustomer(this.order.getCustomerId());
		// Example: title "Dr", last name "Meier" and no first name give "Dr Meier " trimmed to "Dr
		// Meier". With no title and no names, the result is "".
		String cusText = (((cus.getCustomerTitle() != null) ? cus.getCustomerTitle() + " " : "") + 
				Utils.coalesce(cus.getCustomerLastNm(), "") + " " + Utils.coalesce(cus.getCustomerFirstNm(), "")).trim();
		
		String dateText = null;
		// Positionen nach Beginnzeit sortieren
		TreeMap<Date, Vector<OrderPosition>> map = new TreeMap<Date, Vector<OrderPosition>>();
		for (Iterator<String> i = orderPositions.keySet().iterator(); i.hasNext();) {
			OrderPosition orderPosition = orderPositions.get(i.next());
			Vector<OrderPosition> v = map.get(orderPosition.getBeginTs());
			if (v == null) {
				v = new Vector<OrderPosition>();
				map.put(orderPosition.getBeginTs(), v);
			}
			v.add(orderPosition);
		}
		// Dates are walked in ascending order, and positions with equal begin times keep their
		// insertion order.
		for (Iterator<Date> i1 = map.keySet().iterator(); i1.hasNext();) {
			Vector<OrderPosition> v = map.get(i1.next());
			for (Iterator<OrderPosition> j = v.iterator(); j.hasNext();) {
				OrderPosition op = j.next();
				Date d = op.getBeginTs();
				// dateText is set only once, so the header and phone rows appear only before the
				// first, earliest position.
				if (dateText == null) {
					dateText = sdfD.format(d);
					text += "<tr><td>" + dateText + "</td><td><strong>" + cusText + "</strong></td></tr>";				
					if (cus.getCustomerPhone1() != null) {
						text += "<tr><td><strong>Privat</strong></td><td><strong>" + cus.getCustomerPhone1() + "</strong></td></tr>";				
					}
					if (cus.getCustomerPhone2() != null) {
						text += "<tr><td><strong>Geschäftlich</strong></td><td><strong>" + cus.getCustomerPhone2() + "</strong></td></tr>";				
					}
					if (cus.getCustomerPhone3() != null) {
						text += "<tr><td><strong>Mobil</strong></td><td><strong>" + cus.getCustomerPhone3() + "</strong></td></tr>";				
					}
				}
				String t = sdfT.format(d);
				int min = 0;
				Long dur = op.getDurationMillis();
				if (dur != null) {
					min = (int) (dur / 60000l);
				}
				Item item = schedule.getItem(op.getItemNo());
				String it = "";
				if (item != null) {
					it = item.getItemNm();
				}
				Employee employee = schedule.getEmployee(op.getEmployeeId());
				String et = "";
				if (employee != null) {
					et = employee.getEmployeeNm();
				}
				// Example row: 09:30 with item "Cut" and no known employee gives "Cut ()". With
				// neither item nor employee found, the cell reads " ()".
				String s = "<tr><td>" + t + "</td><td>" + it + " (" + et + ")" + "</td></tr>";
				text += s;
			}
		}
		if (cus.getCustomerCommentTxt() != null) {
			text += "<tr><td><strong>Kunden Kommentar:</strong></td></tr>";
			// After trimming, tabs, carriage returns and newlines are each replaced with char 0
			// rather than removed.
			text += "<tr><td>" + cus.getCustomerCommentTxt().trim().replace('\t', (char)0).replace('\r', (char)0).replace('\n', (char)0) + "</td></tr>";			
		}
		if (this.order.getCommentTxt() != null) {
			text += "<tr><td><strong>Termin Kommentar:</strong></td></tr>";
			text += "<tr><td>" + this.order.getCommentTxt().trim().replace('\t', (char)0).replace('\r', (char)0).replace('\n', (char)0) + "</td></tr>";			
		}
		text += "</table></html>";
		return text;
	}

	/**
	 * Compares startDate with the customer's birthdate through DateUtils.sameDayInYear. Gives
	 * false for an unknown customer.
	 */
	public boolean isCustomerBirthDay(Date startDate) {
		Customer c = this.schedule.getCustomer(this.order.getCustomerId());
		if (c != null) {
			return DateUtils.sameDayInYear(startDate, c.getCustomerBirthdate());
		} else {
			return false;
		}
	}

	/**
	 * Gives null when the schedule has no customer for the order's customer id.
	 */
	public Customer getCustomer() {
		return this.schedule.getCustomer(this.order.getCustomerId());
	}
}
