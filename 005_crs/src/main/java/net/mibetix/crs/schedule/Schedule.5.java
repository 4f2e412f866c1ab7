package net.mibetix.crs.schedule;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonNote;

public class Schedule {

    /**
     * All maps are keyed by the bean's getKey(). Insertion order is kept and decides how ties are
     * ordered in the lists built from them.
     */
    private LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new LinkedHashMap<String, ScheduleSaloon>();
    private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();
    private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();
    private LinkedHashMap<String, Customer> customers = new LinkedHashMap<String, Customer>();
    private LinkedHashMap<String, CustomerItem> customerItems = new LinkedHashMap<String, CustomerItem>();
    private LinkedHashMap<String, CustomerPolicyDataProtection> customerPolicyDataProtections = new LinkedHashMap<String, CustomerPolicyDataProtection>();
    private LinkedHashMap<String, CustomerPolicyMarketing> customerPolicyMarketings = new LinkedHashMap<String, CustomerPolicyMarketing>();
    private LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
    private Integer clientNo;
    private ClientOption clientOption;

    /**
     * Keyed by saloon number, so the result is ascending by number. Two loaded saloons with the
     * same number collapse into one entry, and the later one in load order wins.
     */
    public TreeMap<Integer, ScheduleSaloon> getSaloonList() {
	TreeMap<Integer, ScheduleSaloon> v = new TreeMap<Integer, ScheduleSaloon>();
	Iterator<String> i = scheduleSaloons.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleSaloon ss = scheduleSaloons.get(i.next());
	    if (hasAccess(ss.getSaloon().getSaloonNo())) {
		v.put(ss.getSaloon().getSaloonNo(), ss);
	    }
	}
	return v;
    }

    public boolean hasAccess(Integer saloonNo) {

	return true;
    }

    /**
     * Rows are ordered by bucket, then by key. Bucket -1 holds employees needed by orders but not
     * available here. Then come ordinal positions, and 99999999 holds employees without a
     * position. Inside a bucket the key "%010d name id" sorts by zero-padded employee number; 42
     * becomes "0000000042", so 9 sorts before 42.
     */
    public ScheduleSaloonDay getEmployeeList(Integer saloonNo, Date date) {
	long ms1 = System.currentTimeMillis();
	TreeMap<Integer, TreeMap<String, ScheduleSaloonEmployeeDay>> tt = new TreeMap<Integer, TreeMap<String, ScheduleSaloonEmployeeDay>>();

	Vector<String> employeeIdsRequired = new Vector<String>();

	Vector<String> orderKeys = this.getOrderKeys(date);
	Iterator<String> j = orderKeys.iterator();
	while (j.hasNext()) {
	    String key = j.next();
	    ScheduleOrder so = this.scheduleOrders.get(key);
	    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		// Collects the employees referenced by this saloon's orders on the date. Available
		// employees are removed from it below. Whatever stays is looked up in scheduleEmployees by
		// the same "clientNo;employeeId" string, so both must use that form.
		so.addEmployees(employeeIdsRequired, saloonNo, date);
	    }
	}

	Iterator<String> i = this.scheduleEmployees.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleEmployee ss = this.scheduleEmployees.get(i.next());
	    SaloonEmployee saloonEmployee = ss.availableAt(saloonNo, date);
	    if (saloonEmployee != null) {
		String key = "";
		key += saloonEmployee.getClientNo();
		key += ";" + saloonEmployee.getEmployeeId();
		// Vector.remove drops only the first matching entry.
		employeeIdsRequired.remove(key);

		ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
		EmployeeSaloonNote sn = ss.getNote(date);
		if (sn != null) {
		    ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
		}
		ssed.setScheduleEmployee(ss);
		ssed.setScheduledAvailable(ss.rulesEffective(saloonNo, date, true));
		ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
		ssed.setPauses(ss.pausesEffective(saloonNo, date));
		ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));

		Iterator<String> j1 = orderKeys.iterator();
		while (j1.hasNext()) {
		    key = j1.next();
		    ScheduleOrder so = this.scheduleOrders.get(key);
		    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
			so.addToEmployeeList(ssed, saloonNo, date);
		    }
		}

		// Assumes the saloon is loaded for this schedule's clientNo; getScheduleSaloon returns
		// null otherwise.
		ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
		Integer pos = scheduleSaloon.getOrdinalPosition(ss);
		String employeeKey = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
		if (pos == null) {
		    // Employees with no ordinal position at this saloon go after every positioned one.
		    pos = new Integer(99999999);
		}
		TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(pos);
		if (ts == null) {
		    ts = new TreeMap<String, ScheduleSaloonEmployeeDay>();
		    tt.put(pos, ts);
		}
		String key2 = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
		// Name and id are part of the key, so two employees with the same employee number do not
		// overwrite each other.
		ts.put(key2, ssed);
	    }
	}

	Iterator<String> i1 = employeeIdsRequired.iterator();
	while (i1.hasNext()) {
	    String key = i1.next();
	    // Relies on every remaining key being present in scheduleEmployees.
	    ScheduleEmployee ss = this.scheduleEmployees.get(key);
	    ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
	    EmployeeSaloonNote sn = ss.getNote(date);
	    if (sn != null) {
		ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
	    }
	    // These rows get only the non-scheduled availability; scheduledAvailable is left unset.
	    ssed.setNoContract(true);
	    ssed.setScheduleEmployee(ss);
	    ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
	    ssed.setPauses(ss.pausesEffective(saloonNo, date));
	    ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));
	    Iterator<String> j1 = orderKeys.iterator();
	    while (j1.hasNext()) {
		key = j1.next();
		ScheduleOrder so = this.scheduleOrders.get(key);
		if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		    so.addToEmployeeList(ssed, saloonNo, date);
		}
	    }
	    // -1 sorts ahead of 0 and of every positive ordinal position.
	    Integer pos = new Integer(-1);
	    TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(pos);
	    if (ts == null) {
		ts = new TreeMap<String, ScheduleSaloonEmployeeDay>();
		tt.put(pos, ts);
	    }
	    String key2 = String.format("%010d %s %d", ss.getEmployee().getEmployeeNo().intValue(), ss.getEmployee().getEmployeeNm(), ss.getEmployee().getEmployeeId().intValue());
	    ts.put(key2, ssed);

	}
	ScheduleSaloonDay scheduleSaloonDay = new ScheduleSaloonDay();
	ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
	scheduleSaloonDay.setHolydayNm(scheduleSaloon.getHolydayNm(date));
	SaloonNote sn = scheduleSaloon.getNote(date);
	if (sn != null) {
	    scheduleSaloonDay.setMessage(sn.getCommentTxt(), sn.getReadFlag());
	}

	Vector<DateSpanAndUtilization> v1 = scheduleSaloon.rulesEffective(date);
	if (v1.size() > 0) {
	    // Only the first effective rule is used as the opening span.
	    DateSpanAndUtilization dsu = v1.elementAt(0);
	    scheduleSaloonDay.setSaloonOpen(dsu);
	}

	Vector<ScheduleSaloonEmployeeDay> v = new Vector<ScheduleSaloonEmployeeDay>();
	Iterator<Integer> i11 = tt.keySet().iterator();
	while (i11.hasNext()) {
	    TreeMap<String, ScheduleSaloonEmployeeDay> ts = tt.get(i11.next());
	    Iterator<String> i2 = ts.keySet().iterator();
	    while (i2.hasNext()) {
		ScheduleSaloonEmployeeDay ssed = ts.get(i2.next());
		v.add(ssed);
	    }
	}
	scheduleSaloonDay.setEmployeeList(v);
	long ms2 = System.currentTimeMillis();
	return scheduleSaloonDay;
    }

    public ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date) {
	return this.getEmployeeListWithQualification(saloonNo, date, false);
    }

    public ScheduleSaloonDayWithQualification getEmployeeListWithQualification(Integer saloonNo, Date date, boolean ignoreRanking) {
	long ms1 = System.currentTimeMillis();
	// Nested as employee type, then ranking, then the employees with that ranking.
	TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> v = new TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>>();

	Vector<String> employeeIdsRequired = new Vector<String>();

	Vector<String> orderKeys = this.getOrderKeys(date);
	Iterator<String> j = orderKeys.iterator();
	while (j.hasNext()) {
	    String key = j.next();
	    ScheduleOrder so = this.scheduleOrders.get(key);
	    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
		so.addEmployees(employeeIdsRequired, saloonNo, date);
	    }
	}

	Iterator<String> i = this.scheduleEmployees.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleEmployee ss = this.scheduleEmployees.get(i.next());
	    SaloonEmployee saloonEmployee = ss.availableAt(saloonNo, date);
	    if (saloonEmployee != null) {
		String key = "";
		key += saloonEmployee.getClientNo();
		key += ";" + saloonEmployee.getEmployeeId();
		employeeIdsRequired.remove(key);

		ScheduleSaloonEmployeeDay ssed = new ScheduleSaloonEmployeeDay();
		EmployeeSaloonNote sn = ss.getNote(date);
		if (sn != null) {
		    ssed.setMessage(sn.getCommentTxt(), sn.getReadFlag());
		}
		ssed.setScheduleEmployee(ss);
		ssed.setAvailable(ss.rulesEffective(saloonNo, date, false));
		ssed.setPauses(ss.pausesEffective(saloonNo, date));
		ssed.setEmployeeOutOfServiceTimes(ss.getEmployeeOutOfServiceTimes(date));

		Iterator<String> j1 = orderKeys.iterator();
		while (j1.hasNext()) {
		    key = j1.next();
		    ScheduleOrder so = this.scheduleOrders.get(key);
		    if (so != null && Utils.equals(so.getOrder().getSaloonNo(), saloonNo)) {
			so.addToEmployeeList(ssed, saloonNo, date);
		    }
		}

		ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
		// An employee type of null is grouped as 5. The outer TreeMap returns lower type numbers
		// first.
		Integer keyQuali = Utils.coalesce(saloonEmployee.getEmployeeType(), new Integer(5));
		ssed.setEmployeeType(keyQuali);
		Double keyUtil = new Double(1.0);

		int unitsPerHour = getUnitsPerHour();
		EmployeeUtilization eu = ssed.getUtilization(date, unitsPerHour);
		// With ignoreRanking every available employee is kept. Otherwise only a ranking above zero
		// passes; written as !(r <= 0.0), so a NaN ranking is also kept.
		if (ignoreRanking ? eu.isAvailable() : !(eu.getRanking() <= 0.0)) {
		    // Within one type, employees are ordered by ascending ranking. Equal rankings share
		    // one Vector in scheduleEmployees order.
		    keyUtil = new Double(eu.getRanking());
		    TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> t2 = v.get(keyQuali);
		    if (t2 == null) {
			t2 = new TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>();
			v.put(keyQuali, t2);
		    }
		    Vector<ScheduleSaloonEmployeeDay> v2 = t2.get(keyUtil);
		    if (v2 == null) {
			v2 = new Vector<ScheduleSaloonEmployeeDay>();
			t2.put(keyUtil, v2);
		    }
		    v2.add(ssed);
		}
	    }
	}

	ScheduleSaloonDayWithQualification scheduleSaloonDay = new ScheduleSaloonDayWithQualification();
	ScheduleSaloon scheduleSaloon = this.getScheduleSaloon(saloonNo);
	scheduleSaloonDay.setHolydayNm(scheduleSaloon.getHolydayNm(date));
	Vector<DateSpanAndUtilization> v1 = scheduleSaloon.rulesEffective(date);
	if (v1.size() > 0) {
	    DateSpanAndUtilization dsu = v1.elementAt(0);
	    scheduleSaloonDay.setSaloonOpen(dsu);
	}
	// On a named holiday the employee list is never set, even though the opening span above is.
	if (scheduleSaloonDay.getHolydayNm() == null) {
	    scheduleSaloonDay.setEmployeeList(v);
	}
	long ms2 = System.currentTimeMillis();
	return scheduleSaloonDay;
    }

    /**
     * Accepts minutesPerCell from 3 to 60 that divides 60 evenly. For example, 15 gives 4 and 7 is
     * rejected (60 % 7 = 4). Otherwise the result is 6, which matches the default of 10 in
     * getMinutesPerCell.
     */
    public int getUnitsPerHour() {
	int unitsPerHour = 6;
	if (this.clientOption != null
		&& this.clientOption.getMinutesPerCell() != null
		&&
		this.clientOption.getMinutesPerCell() >= 3
		&&
		this.clientOption.getMinutesPerCell() <= 60
		&&
		60 % this.clientOption.getMinutesPerCell() == 0
		) {
	    unitsPerHour = 60 / this.clientOption.getMinutesPerCell();
	}
	return unitsPerHour;
    }

    
    /**
     * Same validation as getUnitsPerHour, so the two results always multiply to 60.
     */
    public int getMinutesPerCell() {
	int minutesPerCell = 10;
	if (this.clientOption != null
		&& this.clientOption.getMinutesPerCell() != null
		&&
		this.clientOption.getMinutesPerCell() >= 3
		&&
		this.clientOption.getMinutesPerCell() <= 60
		&&
		60 % this.clientOption.getMinutesPerCell() == 0
		) {
	    minutesPerCell = this.clientOption.getMinutesPerCell();
	}
	return minutesPerCell;
    }

    /**
     * Each option flag is false when no clientOption is set.
     */
    public boolean isStrictPositionBorders() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getAppOptionStrictPositionBorders());
	} else {
	    return false;
	}
    }

    public boolean isPauseAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getPauseAsManager());
	} else {
	    return false;
	}
    }

    public boolean isServiceTimeAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getServiceTimeAsManager());
	} else {
	    return false;
	}
    }

    public boolean isMoveAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getMoveAsManager());
	} else {
	    return false;
	}
    }

    public boolean isDeleteAsManager() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getDeleteAsManager());
	} else {
	    return false;
	}
    }

    public boolean isDisableDataProtection() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getDisableDataProtection());
	} else {
	    return false;
	}
    }

    public boolean isEnableMarketing() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getEnableMarketing());
	} else {
	    return false;
	}
    }

    public boolean isPosOrderDoneBlocking() {
	if (this.clientOption != null) {
	    return Utils.isTrue(this.clientOption.getPosOrderDoneBlocking());
	} else {
	    return false;
	}
    }

    /**
     * A throwaway bean is built only to produce the map key, so lookups always use this schedule's
     * clientNo. The getters below follow the same pattern.
     */
    public ScheduleSaloon getScheduleSaloon(Integer saloonNo) {
	Saloon saloon = new Saloon();
	saloon.setClientNo(this.clientNo);
	saloon.setSaloonNo(saloonNo);
	return this.scheduleSaloons.get(saloon.getKey());
    }

    public ScheduleOrder getScheduleOrder(Integer orderId) {
	Order order = new Order();
	order.setClientNo(this.clientNo);
	order.setOrderId(orderId);
	return this.scheduleOrders.get(order.getKey());
    }

    public Customer getCustomer(Integer customerId) {
	Customer key = new Customer();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customers.get(key.getKey());
    }

    public CustomerItem getCustomerItem(Integer customerId, Integer itemNo) {
	CustomerItem key = new CustomerItem();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	key.setItemNo(itemNo);
	return this.customerItems.get(key.getKey());
    }

    public CustomerPolicyDataProtection getCustomerPolicyDataProtection(Integer customerId) {
	CustomerPolicyDataProtection key = new CustomerPolicyDataProtection();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customerPolicyDataProtections.get(key.getKey());
    }

    public CustomerPolicyMarketing getCustomerPolicyMarketing(Integer customerId) {
	CustomerPolicyMarketing key = new CustomerPolicyMarketing();
	key.setClientNo(this.clientNo);
	key.setCustomerId(customerId);
	return this.customerPolicyMarketings.get(key.getKey());
    }

    public Item getItem(Integer itemNo) {
	Item key = new Item();
	key.setClientNo(this.clientNo);
	key.setItemNo(itemNo);
	return this.items.get(key.getKey());
    }

    /**
     * Takes the customer's open orders and reduces each to its earliest position. If the previous
     * result has a begin time, the first order starting strictly later is returned. Otherwise the
     * overall earliest is returned. Returns null when nothing qualifies.
     */
    public SearchCustomerResult searchNextOrder(SearchCustomerResult previousResult) {
	TreeMap<Date, Vector<SearchCustomerResult>> orders = new TreeMap<Date, Vector<SearchCustomerResult>>();
	Iterator<String> i = this.scheduleOrders.keySet().iterator();
	while (i.hasNext()) {
	    ScheduleOrder so = this.scheduleOrders.get(i.next());
	    if (Utils.equals(so.getOrder().getClientNo(), previousResult.getClientNo())
		    && Utils.equals(so.getOrder().getCustomerId(), previousResult.getCustomerId())
		    && !Utils.isTrue(so.getOrder().getOrderDone())
		    ) {

		Date firstDate = null;
		Integer firstId = null;
		Iterator<String> j = so.getOrderPositions().keySet().iterator();
		while (j.hasNext()) {
		    OrderPosition op = (OrderPosition) so.getOrderPositions().get(j.next());
		    if (firstDate == null) {
			firstDate = op.getBeginTs();
			firstId = op.getOrderPositionId();
		    } else {
			// Strict comparison keeps the first encountered position when two start at the same
			// time.
			if (firstDate.getTime() > op.getBeginTs().getTime()) {
			    firstDate = op.getBeginTs();
			    firstId = op.getOrderPositionId();
			}
		    }
		}
		// Orders without any positions are skipped.
		if (firstId != null) {
		    SearchCustomerResult r = new SearchCustomerResult();
		    r.setClientNo(so.getOrder().getClientNo());
		    r.setCustomerId(so.getOrder().getCustomerId());
		    r.setOrderId(so.getOrder().getOrderId());
		    r.setOrderPositionId(firstId);
		    r.setBeginTs(firstDate);
		    r.setSaloonNo(so.getOrder().getSaloonNo());
		    Vector<SearchCustomerResult> v = orders.get(r.getBeginTs());
		    if (v == null) {
			v = new Vector<SearchCustomerResult>();
			orders.put(r.getBeginTs(), v);
		    }
		    v.add(r);
		}
	    }
	}
	if (previousResult.getBeginTs() != null) {
	    Iterator<Date> i1 = orders.keySet().iterator();
	    while (i1.hasNext()) {
		Vector<SearchCustomerResult> v = orders.get(i1.next());
		Iterator<SearchCustomerResult> j = v.iterator();
		while (j.hasNext()) {
		    SearchCustomerResult sr = j.next();
		    // Strictly later, so another order at exactly the previous begin time is passed over.
		    if (previousResult.getBeginTs().getTime() < sr.getBeginTs().getTime()) {
			return sr;
		    }
		}
	    }
	    return null;
	} else {
	    if (!orders.isEmpty()) {
		Date d = orders.firstKey();
		Vector<SearchCustomerResult> v = orders.get(d);
		// Among orders with the same earliest time, the one found first in scheduleOrders order is
		// returned.
		SearchCustomerResult result = v.firstElement();
		return result;
	    } else {
		return null;
	    }
	}
    }

    /**
     * A null saloonNo or an unknown saloon passes a null portfolio to isPortfolioMatch. Groups
     * come back sorted by name.
     */
    public TreeMap<String, ScheduleItemGroup> getOptionalItems(boolean online, Integer saloonNo) {
        String saloonPortfolio = null;
        if (saloonNo != null) {
            ScheduleSaloon scheduleSaloon = getScheduleSaloon(saloonNo);
            if (scheduleSaloon != null) {
                saloonPortfolio = scheduleSaloon.getSaloon().getPortfolio();
            }
        }
        TreeMap<String, ScheduleItemGroup> groups = new TreeMap<String, ScheduleItemGroup>();
        Iterator<String> i = this.items.keySet().iterator();
        while (i.hasNext()) {
            Item item = this.items.get(i.next());
            if (isPortfolioMatch(saloonPortfolio, item.getPortfolio())) {
                if (Utils.isTrue(item.getItemOptional())) {
                    // Items without a group name are collected under "-".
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
                    // The online name replaces the regular name only when it is set.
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
}
