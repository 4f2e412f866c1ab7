package net.mibetix.crs.schedule;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.VROrderPosition;

public class Schedule {

	private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();

	private LinkedHashMap<String, CustomerPolicyMarketing> customerPolicyMarketings = new LinkedHashMap<String, CustomerPolicyMarketing>();

	private LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();

	private Utilization utilizationCache = new Utilization();

	private ClientOption clientOption;

	public TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online) {
		return getOptionalItems(online, null);
	}

	public TreeMap<String, ScheduleItemGroup> getMainItems(boolean online) {
		return getMainItems(online, null);
	}

	/**
	 * With no saloon number, or a saloon that is not found, the portfolio passed on is null. Only
	 * non-optional items are listed.
	 */
	public TreeMap<String, ScheduleItemGroup> getMainItems(boolean online, Integer saloonNo) {
		String saloonPortfolio = null;
		if (saloonNo != null) {
			ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
			if (scheduleSaloon != null) {
				saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
			}
		}
		TreeMap<String, ScheduleItemGroup> groups = new TreeMap<String, ScheduleItemGroup>();
		Iterator<String> i = items.keySet().iterator();
		while (i.hasNext()) {
			Item item = items.get(i.next());
			if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
				if (!Utils.isTrue(item.getItemOptional())) {
					// Items without a group name are collected under "-". The TreeMap keeps the
					// groups sorted by name.
					String grp = "-";
					if (online) {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					} else {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					}
					ScheduleItemGroup sgrp = groups.get(grp);
					if (sgrp == null) {
						sgrp = new ScheduleItemGroup();
						sgrp.setGroupDisplayName(grp);
						groups.put(grp, sgrp);
					}
					ScheduleItem sitem = new ScheduleItem();
					sitem.setItem(item);
					String itm = sitem.getItem().getItemNm();
					if (online) {
						if (sitem.getItem().getItemOnlineNm() != null) {
							itm = sitem.getItem().getItemOnlineNm();
						}
					}
					sitem.setItemDisplayName(itm);
					sgrp.addItem(sitem);
				}
			}
		}
		return groups;
	}

	/**
	 * The saloon must exist, because its portfolio is read without a null check.
	 */
	public TreeMap<String, ScheduleSaloonPackageGroup> getSaloonPackageGroups(Integer saloonNo, boolean online) {
		TreeMap<String, ScheduleSaloonPackageGroup> groups = new TreeMap<String, ScheduleSaloonPackageGroup>();
		ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
		String saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
		LinkedHashMap<String, SaloonPackage> packages = scheduleSaloon.getPackages();
		Iterator<String> i = packages.keySet().iterator();
		while (i.hasNext()) {
			SaloonPackage saloonPackage = packages.get(i.next());
			String grp = "-";
			if (online) {
				if (saloonPackage.getOnlineGroupNm() != null) {
					grp = saloonPackage.getOnlineGroupNm();
				}
			} else {
				if (saloonPackage.getGroupNm() != null) {
					grp = saloonPackage.getGroupNm();
				}
			}
			ScheduleSaloonPackageGroup sgrp = groups.get(grp);
			if (sgrp == null) {
				sgrp = new ScheduleSaloonPackageGroup();
				sgrp.setGroupDisplayName(grp);
				groups.put(grp, sgrp);
			}
			ScheduleSaloonPackage spackage = new ScheduleSaloonPackage();
			spackage.setSaloonPackage(saloonPackage);
			String itm = spackage.getSaloonPackage().getPackageNm();
			if (online) {
				if (spackage.getSaloonPackage().getPackageOnlineNm() != null) {
					itm = spackage.getSaloonPackage().getPackageOnlineNm();
				}
			}
			spackage.setSaloonPackageDisplayName(itm);
			sgrp.addSaloonPackage(spackage);
		}
		// Items go into the same map as the packages, so an item group with the same name as a
		// package group is merged into it.
		Iterator<String> i1 = items.keySet().iterator();
		while (i1.hasNext()) {
			Item item = items.get(i1.next());
			if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
				if (!Utils.isTrue(item.getItemOptional())) {
					String grp = "-";
					if (online) {
						if (item.getItemOnlineNm() != null) {
							grp = item.getItemOnlineNm();
						}
					} else {
						if (item.getItemGroupNm() != null) {
							grp = item.getItemGroupNm();
						}
					}
					ScheduleSaloonPackageGroup sgrp = groups.get(grp);
					if (sgrp == null) {
						sgrp = new ScheduleSaloonPackageGroup();
						sgrp.setGroupDisplayName(grp);
						groups.put(grp, sgrp);
					}
					ScheduleItem sitem = new ScheduleItem();
					sitem.setItem(item);
					String itm = sitem.getItem().getItemNm();
					if (online) {
						if (sitem.getItem().getItemOnlineNm() != null) {
							itm = sitem.getItem().getItemOnlineNm();
						}
					}
					sitem.setItemDisplayName(itm);
					sgrp.addItem(sitem);
				}
			}
		}
		return groups;
	}

	public Item getItem(String key) {
		return items.get(key);
	}

	public LinkedHashMap<String, Item> getItems() {
		return items;
	}

	/**
	 * Returns null when the saloon is unknown or has no package under this key.
	 */
	public SaloonPackage getSaloonPackage(Integer saloonNo, String key) {
		ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
		if (scheduleSaloon != null) {
			return scheduleSaloon.getPackages().get(key);
		}
		return null;
	}

	public Vector<OrderPosition> getFirstOrderPositions(Integer orderId) {
		ScheduleOrder so = getScheduleOrder(orderId);
		if (so != null) {
			return so.getFirstOrderPositions();
		}
		return null;
	}

	public static String getBadEmailAddressErrorMessage(String email) {
		if (email != null) {
			boolean dot = false;
			boolean at = false;
			for (int i = 0; i < email.length(); i++) {
				char c = email.charAt(i);
				if (c == '@') {
					if (at) {
						return "Fehlerhafte E-Mail-Adresse: " + email;
					} else {
						at = true;
					}
				} else if (c == '.') {
					if (at) {
						dot = true;
					}
				}
			}
			if (!dot) {
				return "Fehlerhafte E-Mail-Adresse: " + email;
			}
			if (!at) {
				return "Fehlerhafte E-Mail-Adresse: " + email;
			}
		} else {
			return "Keine E-Mail-Adresse vorhanden";
		}
		return null;
	}

	/**
	 * Returns null when nothing is missing. Otherwise it returns every problem found, each ending
	 * in "<br>".
	 */
	public String isCustomerComplete(Customer customer) {
		String reason = null;
		if (Utils.isTrue(customer.getCustomerReminderSms())) {
			boolean sms = false;
			if (Utils.isTrue(customer.getCustomerPhone1Sms()) && customer.getCustomerPhone1() != null) {
				sms = true;
			}
			if (!sms) {
				if (Utils.isTrue(customer.getCustomerPhone2Sms()) && customer.getCustomerPhone2() != null) {
					sms = true;
				}
			}
			if (!sms) {
				if (Utils.isTrue(customer.getCustomerPhone3Sms()) && customer.getCustomerPhone3() != null) {
					sms = true;
				}
			}
			if (!(sms)) {
				if (reason == null) {
					reason = "";
				}
				reason += "Keine SMS-fähige Telefonnummer vorhanden<br>";
			}
		}
		if (Utils.isTrue(customer.getCustomerReminderEmail())) {
			if (customer.getCustomerEmail() == null) {
				if (reason == null) {
					reason = "";
				}
				reason += "Email-Adresse fehlt<br>";
			} else {
				String pattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(customer.getCustomerEmail());
				if (!(m.matches())) {
					if (reason == null) {
						reason = "";
					}
					reason += "Email-Adresse ist nicht korrekt<br>";
				}
			}
		}
		if (customer.getCustomerPhone1() == null && customer.getCustomerPhone2() == null && customer.getCustomerPhone3() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Telefonnummer fehlt<br>";
		}
		// Only one name message is added, even when both names are missing.
		if (customer.getCustomerLastNm() == null && customer.getCustomerFirstNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Vorname und Nachname unvollständig<br>";
		} else if (customer.getCustomerLastNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Nachname unvollständig<br>";
		} else if (customer.getCustomerFirstNm() == null) {
			if (reason == null) {
				reason = "";
			}
			reason += "Vorname unvollständig<br>";
		}
		// The marketing policy is looked up by the key built from the client number and the
		// customer id alone.
		if (this.isEnableMarketing()) {
			CustomerPolicyMarketing marketing = new CustomerPolicyMarketing();
			marketing.setClientNo(customer.getClientNo());
			marketing.setCustomerId(customer.getCustomerId());
			if (!customerPolicyMarketings.containsKey(marketing.getKey())) {
				if (reason == null) {
					reason = "";
				}
				reason += "Marketing ausstehend<br>";
			}
		}
		return reason;
	}

	public String getCustomerComment(Customer c) {
		if (c != null) {
			return c.getCustomerCommentTxt();
		}
		return null;
	}

	private class SaloonUtilizationDay {
		private Double utilization;

		public SaloonUtilizationDay(Double utilization) {
			setUtilization(utilization);
		}

		public Double getUtilization() {
			return utilization;
		}

		public void setUtilization(Double utilization) {
			this.utilization = utilization;
		}
	}

	private class SaloonUtilization {

		public Integer saloonNo;

		private Hashtable<Date, SaloonUtilizationDay> saloonUtilizationDays = new Hashtable<Date, SaloonUtilizationDay>();

		public SaloonUtilization(Integer saloonNo) {
			this.saloonNo = saloonNo;
		}

		/**
		 * Day keys must already have the time stripped, as callers do, or the same day would be
		 * cached more than once. A null result is also cached, so a day without an employee list
		 * is not looked up again until it is removed.
		 */
		public Double getUtilization(Date day, int unitsPerHour) {
			SaloonUtilizationDay saloonUtilizationDay = saloonUtilizationDays.get(day);
			if (saloonUtilizationDay == null) {
				ScheduleSaloonDay ssd = getEmployeeList(saloonNo, day);
				Double utilization = null;
				if (ssd != null) {
					utilization = ssd.getUtilization(DateUtils.stripTime(day), unitsPerHour);
				}
				saloonUtilizationDay = new SaloonUtilizationDay(utilization);
				saloonUtilizationDays.put(day, saloonUtilizationDay);
			}
			return saloonUtilizationDay.getUtilization();
		}

		public void removeDay(Date day) {
			if (saloonUtilizationDays != null && saloonUtilizationDays.containsKey(day)) {
				saloonUtilizationDays.remove(day);
			}
		}

		/**
		 * Both ends of the range are inclusive. Keys are collected first and removed afterwards,
		 * so the key set is not changed while it is being iterated.
		 */
		public void removeDay(Date from, Date to) {
			Vector<Date> daysToRemove = new Vector<Date>();
			Iterator<Date> i = saloonUtilizationDays.keySet().iterator();
			while (i.hasNext()) {
				Date key = i.next();
				if (key.getTime() >= from.getTime() && key.getTime() <= to.getTime()) {
					daysToRemove.add(key);
				}
			}
			Iterator<Date> i1 = daysToRemove.iterator();
			while (i1.hasNext()) {
				Date key = i1.next();
				saloonUtilizationDays.remove(key);
			}
		}
	}

	private class Utilization {

		int unitsPerHour = -1;

		private Hashtable<Integer, SaloonUtilization> saloonUtilizations = new Hashtable<Integer, SaloonUtilization>();

		/**
		 * The cache holds values for one unitsPerHour at a time. A call with a different value
		 * drops every saloon's cached days before the lookup.
		 */
		public Double getUtilization(Date day, Integer saloonNo, int unitsPerHour) {
			// Cache löschen, wenn ein neuer unitsPerHour kommt
			if (this.unitsPerHour != unitsPerHour) {
				saloonUtilizations.clear();
			}
			this.unitsPerHour = unitsPerHour;
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization == null) {
				saloonUtilization = new SaloonUtilization(saloonNo);
				saloonUtilizations.put(saloonNo, saloonUtilization);
			}
			return saloonUtilization.getUtilization(day, unitsPerHour);
		}

		/**
		 * The day is stripped of its time here so that it matches the keys built by
		 * getUtilizationPercent.
		 */
		public void removeSaloonDay(Integer saloonNo, Date day) {
			if (saloonNo == null) {
				return;
			}
			if (this.saloonUtilizations == null) {
				return;
			}
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization != null) {
				saloonUtilization.removeDay(DateUtils.stripTime(day));
			}
		}

		public void removeSaloonDay(Integer saloonNo, Date from, Date to) {
			SaloonUtilization saloonUtilization = saloonUtilizations.get(saloonNo);
			if (saloonUtilization != null) {
				saloonUtilization.removeDay(DateUtils.stripTime(from), DateUtils.stripTime(to));
			}
		}

		public void removeSaloon(Integer saloonNo) {
			if (saloonUtilizations.containsKey(saloonNo)) {
				saloonUtilizations.remove(saloonNo);
			}
		}

		public void clear() {
			saloonUtilizations.clear();
		}
	}

	public boolean isDisableBirthdateNotification() {
		return Utils.isTrue(clientOption.getDisableBirthdateNotification());
	}

	public boolean isAbsentOrderCancel() {
		return Utils.isTrue(clientOption.getAbsentOrderCancel());
	}

	/**
	 * The time of day is ignored, so any timestamp on the same date hits the same cache entry.
	 */
	public Double getUtilizationPercent(Date day, Integer saloonNo, int unitsPerHour) {
		return utilizationCache.getUtilization(DateUtils.stripTime(day), saloonNo, unitsPerHour);
	}

	private class XSubTask {

		private OrderPosition orderPosition;

		private Item item;

		private Date begin;

		private long duration;

		private Employee employee;

		private Customer customer;

		private boolean assigned;

		/**
		 * The position and the item are cloned, so later changes to a sub task never reach the
		 * caller's objects. The online employee name is set only when the employee is found in
		 * scheduleEmployees.
		 */
		public XSubTask(OrderPosition orderPosition, Item item) {
			try {
				this.orderPosition = (OrderPosition) orderPosition.clone();
				if (this.orderPosition.getEmployeeId() != null) {
					Employee em = new Employee();
					em.setClientNo(this.orderPosition.getClientNo());
					em.setEmployeeId(this.orderPosition.getEmployeeId());
					ScheduleEmployee sem = scheduleEmployees.get(em.getKey());
					if (sem != null) {
						String s = "";
						s += item.getItemOnlineNm() + " bei " + sem.getEmployee().getEmployeeNm();
						this.orderPosition.setOnlineEmployeeNm(s);
					}
				}
				this.item = (Item) item.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only the position and the item are copied. The begin, duration, employee and assigned
		 * state start empty again in the copy.
		 */
		public XSubTask(XSubTask subTask) {
			this(subTask.getOrderPosition(), subTask.getItem());
		}

		public OrderPosition getOrderPosition() {
			return orderPosition;
		}

		public Item getItem() {
			return item;
		}

		public String toString() {
			return "" + item.getItemNo();
		}

		/**
		 * This must be called only after an employee has been assigned, because the employee is
		 * dereferenced. A new OrderPosition is built instead of changing the stored one.
		 */
		public VROrderPosition makeVROrderPosition(int pos) {
			OrderPosition op = new OrderPosition();
			op.setClientNo(orderPosition.getClientNo());
			op.setOrdinalPosition(new Integer(pos));
			op.setEmployeeId(employee.getEmployeeId());
			op.setItemNo(item.getItemNo());
			op.setBeginTs(begin);
			op.setDurationMillis(new Long(duration));
			op.setOnlineEmployeeNm(orderPosition.getOnlineEmployeeNm());
			op.setInvisibleToCustomer(orderPosition.getInvisibleToCustomer());
			VROrderPosition vro = new VROrderPosition();
			vro.setEmployee(employee);
			vro.setItem(item);
			vro.setOrderPosition(op);
			return vro;
		}
	}

	private class XEmployee {
	}

	private class XTask {

		private Vector<XSubTask> sequential = new Vector<XSubTask>();

		private Vector<XSubTask> other = new Vector<XSubTask>();

		private Order order;

		private Date begin;

		public XTask(Order order) {
			try {
				this.order = (Order) order.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The sub tasks are copied one by one, so the copy can be scheduled without touching this
		 * task. Every copied sub task starts unassigned.
		 */
		public XTask(XTask task) {
			this(task.getOrder());
			Iterator<XSubTask> i = task.sequential.iterator();
			while (i.hasNext()) {
				XSubTask st = new XSubTask(i.next());
				sequential.add(st);
			}
			Iterator<XSubTask> i1 = task.other.iterator();
			while (i1.hasNext()) {
				XSubTask st = new XSubTask(i1.next());
				other.add(st);
			}
		}

		private boolean hasEmployeeConstancy() {
			return false;
		}

		public Order getOrder() {
			return order;
		}

		public XSubTask addSequential(VROrderPosition orderPosition) {
			XSubTask subTask = new XSubTask(orderPosition.getOrderPosition(), orderPosition.getItem());
			sequential.add(subTask);
			return subTask;
		}

		public XSubTask addOther(VROrderPosition orderPosition) {
			XSubTask subTask = new XSubTask(orderPosition.getOrderPosition(), orderPosition.getItem());
			other.add(subTask);
			return subTask;
		}

		public String toString() {
			return "Task Seq = " + sequential + " Other " + other;
		}

		/**
		 * Intervals are half-open, so touching slots do not clash. A slot from 10:00 lasting 30
		 * minutes ends at 10:30 and does not conflict with an assigned sub task that begins at
		 * 10:30.
		 */
		private boolean hasConflictWithAssigndSubTask(Vector<String> debug, Employee employee, Date tBegin, long dur) {
			long beg = tBegin.getTime();
			long end = beg + dur;
			Iterator<XSubTask> i = sequential.iterator();
			while (i.hasNext()) {
				XSubTask subTask = i.next();
				// An assigned exclusive sequential item blocks the time for every employee. Other
				// sequential items block it only for the same employee.
				if (subTask.assigned) {
					if (Utils.isTrue(subTask.item.getItemExclusive())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					} else if (Utils.equals(subTask.employee.getEmployeeId(), employee.getEmployeeId())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					}
				}
			}
			// Sub tasks in the other list conflict only when they have the same employee, whether
			// or not their item is exclusive.
			Iterator<XSubTask> i1 = other.iterator();
			while (i1.hasNext()) {
				XSubTask subTask = i1.next();
				if (subTask.assigned) {
					boolean exc = Utils.isTrue(subTask.item.getItemExclusive());
					if (Utils.equals(subTask.employee.getEmployeeId(), employee.getEmployeeId())) {
						long beg1 = subTask.begin.getTime();
						long dur1 = subTask.duration;
						long end1 = beg1 + dur1;
						if (end > beg1 && beg < end1) {
							// Konflikt
							return true;
						}
					}
				}
			}
			return false;
		}

		private class XTaskGroup {

			private ItemEmployeeTypeGroup itemEmployeeTypeGroup;

			private Integer constantEmployeeId;

			public XTaskGroup(ItemEmployeeTypeGroup itemEmployeeTypeGroup) {
				this.itemEmployeeTypeGroup = itemEmployeeTypeGroup;
			}

			public ItemEmployeeTypeGroup getItemEmployeeTypeGroup() {
				return itemEmployeeTypeGroup;
			}
		}

		public Double generate(Vector<String> debug, Integer customerId, ScheduleSaloonDayWithQualification ssd, Calendar c, long unitsPerHour, boolean online)
				throws Exception {
			return Schedule.this.generate(debug, customerId, ssd, c, unitsPerHour, online, null);
		}
	}
}
