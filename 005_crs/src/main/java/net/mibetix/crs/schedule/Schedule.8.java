package net.mibetix.crs.schedule;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

public class Schedule {
	
	private boolean xschedulePerSlot = false;

	private class XTask {

		private Vector<XSubTask> sequential = new Vector<XSubTask>();
		private Vector<XSubTask> other = new Vector<XSubTask>();
		private Date begin;

		public Date getBegin() {
			return begin;
		}

		/**
		 * Positions are numbered from 1 with one counter: sequential subtasks first, then the
		 * others.
		 */
		public VROrder makeVROrder(VROrder vrOrder) {
			VROrder bo = new VROrder();
			bo.setBeginTs(this.begin);
			bo.setCustomer(vrOrder.getCustomer());
			bo.setOrder(vrOrder.getOrder());

			int pos = 1;
			for (Iterator<XSubTask> i = this.sequential.iterator(); i.hasNext();)
				bo.addVROrderPosition(i.next().makeVROrderPosition(pos++));
			for (Iterator<XSubTask> i = this.other.iterator(); i.hasNext();)
				bo.addVROrderPosition(i.next().makeVROrderPosition(pos++));
			return bo;
		}
	}

	private DecimalFormat df = new DecimalFormat("00000000");
	public static final int FILTERLEVEL_WEEK1 = 0;
	public static final int FILTERLEVEL_WEEK2 = 1;
	public static final int FILTERLEVEL_WEEKDAY = 2;
	public static final int FILTERLEVEL_EMPLOYEE = 3;
	public static final int FILTERLEVEL_ALL = 4;

	private class XPackages {

		private class XPackage {
			
			SaloonPackage saloonPackage;
			
			public XPackage(SaloonPackage saloonPackage) {
				this.saloonPackage = saloonPackage;
			}

			private class XPackageItem {

				private SaloonItem saloonItem;
				private Item item;

				public XPackageItem(SaloonItem saloonItem) {
					this.saloonItem = saloonItem;
				}
			}

			private TreeMap<String, XPackageItem> packageItems = new TreeMap<String, XPackageItem>();
			private Vector<Integer> itemNos = new Vector<Integer>();

			public void addSaloonPackageItem(SaloonItem saloonItem, Item restItem) {
				String key = this.makeKey(saloonItem.getOrdinalPosition(), saloonItem.getItemNo());
				this.packageItems.put(key, new XPackageItem(saloonItem));
				
				itemNos.add(saloonItem.getItemNo());

				if (restItem != null) { // the "R" key suffix sorts the rest item right after its main item
					SaloonItem restSaloonItem = new SaloonItem();
					restSaloonItem.setClientNo(restItem.getClientNo());
					restSaloonItem.setItemNo(restItem.getItemNo());
					restSaloonItem.setPackageNo(saloonItem.getPackageNo());
					restSaloonItem.setSaloonNo(saloonItem.getSaloonNo());
					restSaloonItem.setOrdinalPosition(saloonItem.getOrdinalPosition());

					this.packageItems.put(key + "R", new XPackageItem(restSaloonItem));
					itemNos.add(restItem.getItemNo());
				}
			}

			/**
			 * The 8-digit zero padding makes the TreeMap's string order follow the ordinal
			 * position. For example, position 3 and item 42 give "00000003.42". A null position
			 * counts as 0 and sorts first. At equal positions, item numbers compare as text, so
			 * "10" comes before "9". itemNo must not be null.
			 */
			public String makeKey(Integer ordinalPosition, Integer itemNo) {
				int o = 0;
				if (ordinalPosition != null)
					o = ordinalPosition.intValue();
				return df.format(o) + "." + itemNo.intValue();
			}

			/**
			 * The size counts rest items as well. Order does not matter, and each given number
			 * only has to appear somewhere in itemNos.
			 */
			public boolean matches(Vector<Integer> mainItems) {
				
				if (this.packageItems.size() != mainItems.size())
					return false;

				for (Iterator<Integer> i = mainItems.iterator(); i.hasNext();) {
					Integer itemNo = i.next();
					if (!itemNos.contains(itemNo)) {
						return false;
					}
				}
				return true;
			}

			/**
			 * Goes through package items in key order and moves the first position with the same
			 * item number into the task's sequential list. Positions that match nothing stay in v.
			 */
			public void add(XTask task, Vector<VROrderPosition> v) {

				PackageItem: 
					for (Iterator<String> i = this.packageItems.keySet().iterator(); i.hasNext();) {
					XPackageItem pi = this.packageItems.get(i.next());

					for (Iterator<VROrderPosition> j = v.iterator(); j.hasNext();) {
						VROrderPosition vr = j.next();
						if (Utils.equals(pi.saloonItem.getItemNo(), vr.getItem().getItemNo())) { // Vorerst
																									// ordinalPosition
																									// ignoriert
							task.addSequential(vr);
							// The labelled continue leaves loop j right after this removal.
							// Calling j.next() after it would throw
							// ConcurrentModificationException.
							v.remove(vr);
							continue PackageItem;
						}
					}
				}
			}
			
			@Override
			public String toString() {
				return saloonPackage.getPackageNm() + " " + saloonPackage.getPackageOnlineNm();
			}

		}

		private LinkedHashMap<String, XPackage> packages = new LinkedHashMap<String, XPackage>();

		public void addSaloonPackage(SaloonPackage saloonPackage) {
			packages.put(saloonPackage.getKey(), new XPackage(saloonPackage));
		}

		public void addSaloonPackageItem(SaloonItem saloonItem) {
			SaloonPackage saloonPackage = new SaloonPackage();
			saloonPackage.setClientNo(saloonItem.getClientNo());
			saloonPackage.setSaloonNo(saloonItem.getSaloonNo());
			saloonPackage.setPackageNo(saloonItem.getPackageNo());
			// The temporary package exists only to build the same key that addSaloonPackage used.
			// Items whose package was not added first are dropped.
			XPackage xPackage = packages.get(saloonPackage.getKey());
			if (xPackage != null) {

				Item restItem = null;
				Item item = getItem(saloonItem.getItemNo());
				// With no item or no rest item number, the package item is added without a rest
				// item.
				if (item != null && item.getRestItemNo() != null) {
					restItem = getItem(item.getRestItemNo());
				}

				xPackage.addSaloonPackageItem(saloonItem, restItem);
			}
		}
	}


	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel,
			ArrayList<DateRange> dateRanges, int week, Integer weekDay, boolean online) throws Exception {

		// A null or empty range list falls back to the week-based lookup.
		if (dateRanges != null && !dateRanges.isEmpty()) {
			return getSuggestionsByDateRanges(vrOrder, debug, filterLevel, dateRanges, online);
			
		} else {
			return getSuggestions(vrOrder, debug, filterLevel, week, weekDay, online);
		}
	}

	public Vector<VROrder> getSuggestionsLegacy(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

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
			// Yesterday's DAY_OF_WEEK (Sunday=1 … Saturday=7) sets how many days run through the
			// coming Sunday. For example, if yesterday was Wednesday (4), numDays is 4, giving
			// Thursday to Sunday.
			numDays = 7 - c.get(Calendar.DAY_OF_WEEK) + 1;
			// If yesterday was Saturday, numDays would be 1, and the loop below would then not
			// advance and would return yesterday. With 8 it returns today, Sunday, plus the whole
			// next week.
			if (numDays == 1)
				numDays = 8;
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

		for (long i = 0; i < numDays; i++) {

			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	public Vector<VROrder> getSuggestionsSenzera(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

		switch (week) {
		case 0:
			// Starting from yesterday, six days gives today plus the next five days.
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

		for (long i = 0; i < numDays; i++) {

			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, int week,
			Integer weekDay, boolean online) throws Exception {
		int numDays = 7;

		Vector<Date> days = new Vector<Date>();
		Date start = null;

		switch (week) {
		case 1:
			// ab heute
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			start = c.getTime();
			break;

		// Both 0 and -1 give today only.
		case 0:
		case -1:
			// Heute
			numDays = 1;
			c = Calendar.getInstance();
			c.setTime(new Date());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			start = c.getTime();
			break;

		default:
			// Returns the seven days after the date returned for week - 1.
			start = DateUtils.getWeekStart(DateUtils.stripTime(new Date()), week - 1);
			break;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		for (long i = 0; i < numDays; i++) {

			// The calendar advances before each day is read, so the days start the day after
			// `start`. Only when numDays is 1 is `start` itself the one day returned.
			if (numDays != 1)
				cal.add(Calendar.DAY_OF_YEAR, 1);

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				// DAY_OF_WEEK counts 1=Sunday to 7=Saturday, so weekDay counts from 0=Sunday. Days
				// that don't match are skipped rather than replaced, so fewer than numDays may
				// come back.
				if (c.get(Calendar.DAY_OF_WEEK) != weekDay.intValue() + 1) {
					continue;
				}
			}
			days.add(d);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, Date from, Date to,
			Integer weekDay, boolean online) throws Exception {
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
		// Moving the end one day forward makes `to` inclusive. If `from` is after `to`, no days
		// are produced.
		end.add(Calendar.DAY_OF_YEAR, 1);

		while (cal.before(end)) {

			Date d = cal.getTime();

			if (weekDay != null) { // dann nur bestimmte Tage liefern
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (c.get(Calendar.DAY_OF_WEEK) == weekDay.intValue() + 1) {
					days.add(d);
				}
			} else {
				days.add(d);
			}
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		return this.getSuggestions(vrOrder, debug, filterLevel, days, online);
	}

	public Vector<VROrder> getSuggestions(VROrder vrOrder, Vector<String> debug, int filterLevel, Vector<Date> dayList,
			boolean online) throws Exception {
		ArrayList<DateRange> dateRanges = new ArrayList<DateRange>();
		
		// Without per-slot scheduling, a cell is 30 minutes. Then the range ends at 86400 - 1800 =
		// 84600 s, which is 23:30.
		int minutesPerCell = xschedulePerSlot ? getMinutesPerCell() : 30;
		int secondsPerCell = minutesPerCell * 60;
		
		for (Date day : dayList) {
			Date dt = DateUtils.stripTime(day);
			DateRange dateRange = new DateRange();
			dateRange.setFrom(dt);
			// range ends at the start of the day's last cell
			dateRange.setTo(DateUtils.addSeconds(dt, 86400 - secondsPerCell));
			dateRanges.add(dateRange);
		}

		return getSuggestionsByDateRanges(vrOrder, debug, filterLevel, dateRanges, online);

	}
}
