/*
 * Keeps one employee's scheduling data in keyed maps: availability periods, notes, out-of-service
 * times, item settings, and per-saloon pause times, service times and rules. Each add puts an
 * entry under its key, each remove deletes by that key, and each update removes under the old
 * object's key before putting the new one, so a changed key moves the entry. The query methods
 * read these maps for a given saloon and day. rulesEffective turns the rules into working spans,
 * checks the shared Schedule for holidays and lets a per-day service time override the result.
 */
package net.mibetix.crs.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.SaloonEmployee;

public class ScheduleEmployee {
    private Schedule                                             schedule;
    private Employee                                             employee;
    /**
     * Sorted by begin date, so availableAt sees periods in ascending order and can stop early. A
     * second period with the same begin date replaces the first, even when it belongs to another
     * saloon.
     */
    private TreeMap<Date, SaloonEmployee>                        availability         = new TreeMap<Date, SaloonEmployee>();
    /**
     * Keyed by the exact begin timestamp, which getNote must match to the millisecond.
     */
    private LinkedHashMap<Date, EmployeeSaloonNote>              notes                = new LinkedHashMap<Date, EmployeeSaloonNote>();
    private LinkedHashMap<Integer, EmployeeOutOfServiceTime>     outOfServiceTimes    = new LinkedHashMap<Integer, EmployeeOutOfServiceTime>();
    private LinkedHashMap<Integer, EmployeeItem>                 employeeItems        = new LinkedHashMap<Integer, EmployeeItem>();
    /**
     * Outer key is the saloon number, inner key the pause id. Inner maps are created on the first
     * pause for a saloon and are kept after they become empty.
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, EmployeeSaloonPauseTime>>   saloonPauseTimes    = new LinkedHashMap<Integer, LinkedHashMap<Integer, EmployeeSaloonPauseTime>>();
    /**
     * Outer key is the saloon number, inner key the day value from getDay, so each saloon and day
     * holds one service time; a later add for the same day replaces it.
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, EmployeeSaloonServiceTime>> saloonServiceTimes = new LinkedHashMap<Integer, LinkedHashMap<Integer, EmployeeSaloonServiceTime>>();
    /**
     * Rules keyed by their string key, across all saloons; rulesEffective filters by saloon
     * itself.
     */
    private LinkedHashMap<String, EmployeeSaloonRule>            saloonRules          = new LinkedHashMap<String, EmployeeSaloonRule>();

    public ScheduleEmployee(Schedule schedule, Employee employee) {
        this.schedule = schedule;
        this.employee = employee;
    }

    public String getKey() {
        return this.employee.getKey();
    }

    /**
     * @param employee The employee to set.
     */
    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public void addSaloonEmployee(SaloonEmployee saloonEmployee) {
        this.availability.put(saloonEmployee.getBeginDate(), saloonEmployee);
    }

    public void removeSaloonEmployee(SaloonEmployee saloonEmployee) {
        this.availability.remove(saloonEmployee.getBeginDate());
    }

    /**
     * Removing under the old begin date first lets an update change the begin date; if both dates
     * are equal, the net effect is a plain replace.
     */
    public void updateSaloonEmployee(SaloonEmployee oldSaloonEmployee, SaloonEmployee saloonEmployee) {
        this.availability.remove(oldSaloonEmployee.getBeginDate());
        this.availability.put(saloonEmployee.getBeginDate(), saloonEmployee);
    }

    public void addEmployeeSaloonRule(EmployeeSaloonRule employeeSaloonRule) {
        this.saloonRules.put(employeeSaloonRule.getKey(), employeeSaloonRule);
    }

    public void removeEmployeeSaloonRule(EmployeeSaloonRule employeeSaloonRule) {
        this.saloonRules.remove(employeeSaloonRule.getKey());
    }

    public void updateEmployeeSaloonRule(EmployeeSaloonRule oldEmployeeSaloonRule, EmployeeSaloonRule employeeSaloonRule) {
        this.saloonRules.remove(oldEmployeeSaloonRule.getKey());
        this.saloonRules.put(employeeSaloonRule.getKey(), employeeSaloonRule);
    }

    public void addEmployeeItem(EmployeeItem employeeItem) {
        this.employeeItems.put(employeeItem.getItemNo(), employeeItem);
    }

    public void removeEmployeeItem(EmployeeItem employeeItem) {
        this.employeeItems.remove(employeeItem.getItemNo());
    }

    public void updateEmployeeItem(EmployeeItem oldEmployeeItem, EmployeeItem employeeItem) {
        this.employeeItems.remove(oldEmployeeItem.getItemNo());
        this.employeeItems.put(employeeItem.getItemNo(), employeeItem);
    }

    public void addEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
        this.outOfServiceTimes.put(employeeOutOfServiceTime.getOosId(), employeeOutOfServiceTime);
    }

    public void removeEmployeeOutOfServiceTime(EmployeeOutOfServiceTime employeeOutOfServiceTime) {
        this.outOfServiceTimes.remove(employeeOutOfServiceTime.getOosId());
    }

    public void updateEmployeeOutOfServiceTime(EmployeeOutOfServiceTime oldEmployeeOutOfServiceTime, EmployeeOutOfServiceTime employeeOutOfServiceTime) {
        this.outOfServiceTimes.remove(oldEmployeeOutOfServiceTime.getOosId());
        this.outOfServiceTimes.put(employeeOutOfServiceTime.getOosId(), employeeOutOfServiceTime);
    }

    /**
     * The inner map for the saloon is created lazily here, so no pause needs its saloon registered
     * in advance.
     */
    public void addEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        LinkedHashMap<Integer, EmployeeSaloonPauseTime> lh = this.saloonPauseTimes.get(employeeSaloonPauseTime.getSaloonNo());
        if (lh == null) {
            lh = new LinkedHashMap<Integer, EmployeeSaloonPauseTime>();
            this.saloonPauseTimes.put(employeeSaloonPauseTime.getSaloonNo(), lh);
        }
        lh.put(employeeSaloonPauseTime.getPauseId(), employeeSaloonPauseTime);
    }

    /**
     * Returns the removed pause, or null when the saloon has no pauses or the pause id is not
     * stored.
     */
    public EmployeeSaloonPauseTime removeEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        LinkedHashMap<Integer, EmployeeSaloonPauseTime> lh = this.saloonPauseTimes.get(employeeSaloonPauseTime.getSaloonNo());
        if (lh != null) {
            return lh.remove(employeeSaloonPauseTime.getPauseId());
        }
        return null;
    }

    public void updateEmployeeSaloonPauseTime(EmployeeSaloonPauseTime oldEmployeeSaloonPauseTime, EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        this.removeEmployeeSaloonPauseTime(oldEmployeeSaloonPauseTime);
        this.addEmployeeSaloonPauseTime(employeeSaloonPauseTime);
    }

    /**
     * Returns null when the saloon has no service times or none is stored for that day.
     */
    public EmployeeSaloonServiceTime getEmployeeSaloonServiceTime(Integer saloonNo, Integer day) {
        LinkedHashMap<Integer, EmployeeSaloonServiceTime> lh = this.saloonServiceTimes.get(saloonNo);
        if (lh != null) {
            return lh.get(day);
        } else {
            return null;
        }
    }

    public void addEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        LinkedHashMap<Integer, EmployeeSaloonServiceTime> lh = this.saloonServiceTimes.get(employeeSaloonServiceTime.getSaloonNo());
        if (lh == null) {
            lh = new LinkedHashMap<Integer, EmployeeSaloonServiceTime>();
            this.saloonServiceTimes.put(employeeSaloonServiceTime.getSaloonNo(), lh);
        }
        lh.put(employeeSaloonServiceTime.getDay(), employeeSaloonServiceTime);
    }

    public void removeEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        LinkedHashMap<Integer, EmployeeSaloonServiceTime> lh = this.saloonServiceTimes.get(employeeSaloonServiceTime.getSaloonNo());
        if (lh != null) {
            lh.remove(employeeSaloonServiceTime.getDay());
        }
    }

    public void updateEmployeeSaloonServiceTime(EmployeeSaloonServiceTime oldEmployeeSaloonServiceTime, EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        this.removeEmployeeSaloonServiceTime(oldEmployeeSaloonServiceTime);
        this.addEmployeeSaloonServiceTime(employeeSaloonServiceTime);
    }

    /**
     * Walks periods in ascending begin order, skipping other saloons; begin and end are compared
     * as day-only values against day as given. The first same-saloon period that begins after day
     * ends the search with null, because every later period begins later still. An open end or an
     * end on or after day returns that period. Example: period 1 to 10 March, day 10 March 00:00:
     * the stripped end equals day, so it is returned; for 11 March the loop moves on.
     */
    public SaloonEmployee availableAt(Integer saloonNo, Date day) {
        for (Iterator<Date> i = this.availability.keySet().iterator(); i.hasNext();) {
            SaloonEmployee saloonEmployee = this.availability.get(i.next());
            if (saloonNo.intValue() != saloonEmployee.getSaloonNo().intValue()) {
                continue;
            }
            Date d1 = DateUtils.stripTime(saloonEmployee.getBeginDate());
            if (d1.getTime() > day.getTime()) {
                return null;
            }
            if (saloonEmployee.getEndDate() == null) return saloonEmployee;
            Date d2 = DateUtils.stripTime(saloonEmployee.getEndDate());
            if (d2.getTime() >= day.getTime()) return saloonEmployee;
        }
        return null;
    }

    /**
     * Yields false when no settings exist for the item.
     */
    public boolean getEmployeeSaloon(Integer itemNo) {
        EmployeeItem ei = this.employeeItems.get(itemNo);
        if (ei != null) {
            return Utils.isTrue(ei.getEmployeeSaloon());
        } else {
            return false;
        }
    }

    public boolean getEmployeeOnline(Integer itemNo) {
        EmployeeItem ei = this.employeeItems.get(itemNo);
        if (ei != null) {
            return Utils.isTrue(ei.getEmployeeOnline());
        } else {
            return false;
        }
    }

    /**
     * 
     * @param itemNo
     * @return >= 0 means limited count, = -1 means unlimited
     */
    public int getEmployeeCount(Integer itemNo) {
        // A missing item or a missing count means unlimited, and a stored negative such as -5 is
        // also reported as -1.
        EmployeeItem ei = this.employeeItems.get(itemNo);
        if (ei != null) {
            if (ei.getEmployeeCount() == null || ei.getEmployeeCount().intValue() < 0) return -1;
            return ei.getEmployeeCount();
        } else {
            return -1;
        }
    }

    /**
     * Collects clones of out-of-service entries that overlap the day window from the stripped day
     * start to 86,400,000 ms later. Entries lacking a from or to timestamp are skipped. Grouping
     * by from timestamp in a TreeMap makes the flattened result ascend by start, and entries with
     * an equal start keep their insertion order.
     */
    public Vector<EmployeeOutOfServiceTime> getEmployeeOutOfServiceTimes(Date day) {
        Date dayF = DateUtils.stripTime(day);
        TreeMap<Date, Vector<EmployeeOutOfServiceTime>> result = new TreeMap<Date, Vector<EmployeeOutOfServiceTime>>();
        for (Iterator<Integer> i = this.outOfServiceTimes.keySet().iterator(); i.hasNext();) {
            EmployeeOutOfServiceTime employeeOutOfServiceTime = this.outOfServiceTimes.get(i.next());
            if (employeeOutOfServiceTime.getFromTs() == null) continue;
            if (employeeOutOfServiceTime.getToTs() == null) continue;
            // The to end is inclusive and the from end exclusive. Example, day 5 May: an entry
            // from 4 May 22:00 to 5 May 00:00 is included, because to equals the day start; one
            // starting at 6 May 00:00 is not.
            if (employeeOutOfServiceTime.getToTs().getTime() >= dayF.getTime() && employeeOutOfServiceTime.getFromTs().getTime() < dayF.getTime() + (86400 * 1000)) {
                Vector<EmployeeOutOfServiceTime> v = result.get(employeeOutOfServiceTime.getFromTs());
                if (v == null) {
                    v = new Vector<EmployeeOutOfServiceTime>();
                    result.put(employeeOutOfServiceTime.getFromTs(), v);
                }
                // Callers receive copies, so changing them leaves the stored entries as they are;
                // an entry whose clone fails is printed and left out.
                try {
                    v.add((EmployeeOutOfServiceTime) employeeOutOfServiceTime.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        Vector<EmployeeOutOfServiceTime> w = new Vector<EmployeeOutOfServiceTime>();
        for (Iterator<Date> i = result.keySet().iterator(); i.hasNext();) {
            Vector<EmployeeOutOfServiceTime> v = result.get(i.next());
            w.addAll(v);
        }
        return w;
    }

    /**
     * Builds the working spans of this employee at a saloon on a day. The base rule is the last
     * valid weekday-type rule, and rule types 2 to 4 with the same from day fill the other weeks
     * of a four-week cycle. The week since the rule's start picks a slot, and the day's hours come
     * from that rule if its weekday pattern includes the day. Unless ignoreServiceTimes is set, a
     * service time for the day then overrides the result. A holiday always gives an empty result,
     * before service times are consulted.
     */
    public Vector<DateSpanAndUtilization> rulesEffective(Integer saloonNo, Date day, boolean ignoreServiceTimes) {
        ScheduleSaloon ss = this.schedule.getScheduleSaloon(saloonNo);
        EmployeeSaloonRule validRule = null;
        Vector<DateSpanAndUtilization> v = new Vector<DateSpanAndUtilization>();
        // if its a holyday, then it is not valid for any EmployeeSaloonRule
        if (ss.getHolydayNm(day) != null) {
            return v;
        }
        // Candidate rules grouped by their full from timestamp, then by rule id, so both loops
        // below visit dates in ascending order and the rules of one date in ascending id order.
        TreeMap<Date, TreeMap<Integer, EmployeeSaloonRule>> map = new TreeMap<Date, TreeMap<Integer, EmployeeSaloonRule>>();
        for (EmployeeSaloonRule employeeSaloonRule : this.saloonRules.values()) {
            if (employeeSaloonRule == null) continue;
            if (!Utils.equals(saloonNo, employeeSaloonRule.getSaloonNo())) continue;
            if (employeeSaloonRule.getRuleId() == null) continue;
            if (employeeSaloonRule.getFromDate() == null) continue;
            // The from date is compared day-stripped, the to date as a full timestamp. Both are
            // checked again below against day-stripped values.
            if (DateUtils.stripTime(employeeSaloonRule.getFromDate()).getTime() > day.getTime()) continue;
            if (employeeSaloonRule.getToDate() != null && employeeSaloonRule.getToDate().getTime() < day.getTime()) continue;
            if (!map.containsKey(employeeSaloonRule.getFromDate())) {
                map.put(employeeSaloonRule.getFromDate(), new TreeMap<Integer, EmployeeSaloonRule>());
            }
            map.get(employeeSaloonRule.getFromDate()).put(employeeSaloonRule.getRuleId(), employeeSaloonRule);
        }
        // Day value used later to look up the service time for this day.
        Integer iDay = DateUtils.getIntegerDay(day);
        // One slot per week of the four-week cycle; slot n is meant for rule type n+1, and all
        // four start with the weekday rule.
        EmployeeSaloonRule[] validRules = new EmployeeSaloonRule[4];
        Date validFrom = null;
        // search the ruletype == 1 set
        for (Date fromDate : map.keySet()) {
            // always work with day only values, no time
            Date d1 = DateUtils.stripTime(fromDate);
            // Each match overwrites the previous one, so the rule kept has the latest from date
            // and, within that date, the highest rule id; validFrom becomes its day-only start.
            for (EmployeeSaloonRule employeeSaloonRule : map.get(fromDate).values()) {
                if (employeeSaloonRule.getRuleType() == null) continue;
                // we want the 1st weekpattern type only
                if (employeeSaloonRule.getRuleType() != EmployeeSaloonRule.RULE_TYPE_WEEKDAY) continue;
                if (d1.getTime() > day.getTime()) continue;
                if (employeeSaloonRule.getToDate() != null) {
                    Date d2 = DateUtils.stripTime(employeeSaloonRule.getToDate());
                    if (d2.getTime() < day.getTime()) continue;
                }
                validRules[0] = employeeSaloonRule;
                validRules[1] = employeeSaloonRule;
                validRules[2] = employeeSaloonRule;
                validRules[3] = employeeSaloonRule;
                validFrom = d1;
            }
        }
        // compute pattern relevant rule now, but only if we found a ruletype == 1
        if (validFrom != null) {
            for (Date fromDate : map.keySet()) {
                // always work with day only values, no time
                Date d1 = DateUtils.stripTime(fromDate);
                for (EmployeeSaloonRule employeeSaloonRule : map.get(fromDate).values()) {
                    if (employeeSaloonRule.getRuleType() == null) continue;
                    // we want the 2-4th weekpattern type only, 1 is explicitly handled before
                    // !!! 1,2,3,4 are the only currently supported types !!
                    if (employeeSaloonRule.getRuleType() <= 1) continue;
                    if (employeeSaloonRule.getRuleType() >= 5) continue;
                    // it is important to have the same from-date, an then enumerate the 4 weekpatterns
                    if (d1.getTime() != validFrom.getTime()) continue;
                    if (employeeSaloonRule.getToDate() != null) {
                        Date d2 = DateUtils.stripTime(employeeSaloonRule.getToDate());
                        if (d2.getTime() < day.getTime()) continue;
                    }
                    validRules[employeeSaloonRule.getRuleType() - 1] = employeeSaloonRule;
                }
            }
            Calendar c1 = new GregorianCalendar();
            c1.setTimeInMillis(DateUtils.stripTime(day).getTime());
            c1.setTimeInMillis(day.getTime());
            // Zeroing the time fields makes l1 the local midnight of day.
            c1.set(Calendar.HOUR_OF_DAY, 0);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MILLISECOND, 0);
            final long l1 = c1.getTimeInMillis();
            // Adding each calendar's zone and daylight offsets turns both midnights into local-day
            // counts, so a daylight-saving change between the two dates does not shift the day
            // difference.
            final long o1 = c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
            Calendar c2 = new GregorianCalendar();
            c2.setTimeInMillis(DateUtils.stripTime(validFrom).getTime());
            final long l2 = c2.getTimeInMillis();
            final long o2 = c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
            // Example: validFrom is Monday 1 January and day is Wednesday 17 January. diff is 16,
            // weeks 2 and index 2, so validRules[2] applies. On day 29 January weeks is 4 and
            // index 0, and the cycle starts over.
            long diffa = (l1 + o1) - (l2 + o2);
            long diff = diffa / (86400 * 1000);
            long weeks = diff / 7;
            long index = weeks % 4;
            validRule = validRules[(int) index];
        }

        if (validRule != null) {
            // c starts at the day-only value of day and is reused below to build the span times on
            // that date.
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.stripTime(day));
            // 1 == Sunday, 2 == Monday, and so on
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // bit 0 of the pattern is Sunday, bit 6 is Saturday
            if (validRule.getWeekdayPattern() != null && (((validRule.getWeekdayPattern() >> (dayOfWeek - 1)) & 1) == 1)) {
                // Times are stored as hhmmss integers, and all three values stay null for a day
                // whose pattern bit is clear.
                Integer fromHhmmss = null;
                Integer toHhmmss = null;
                Integer util = null;
                boolean school = false;
                switch (dayOfWeek - 1) {
                case 0:
                    school = Utils.isTrue(validRule.getSunSchool());
                    fromHhmmss = validRule.getSunFromHhmmss();
                    toHhmmss = validRule.getSunToHhmmss();
                    util = validRule.getSunUtilization();
                    break;
                case 1:
                    school = Utils.isTrue(validRule.getMonSchool());
                    fromHhmmss = validRule.getMonFromHhmmss();
                    toHhmmss = validRule.getMonToHhmmss();
                    util = validRule.getMonUtilization();
                    break;
                case 2:
                    school = Utils.isTrue(validRule.getTueSchool());
                    fromHhmmss = validRule.getTueFromHhmmss();
                    toHhmmss = validRule.getTueToHhmmss();
                    util = validRule.getTueUtilization();
                    break;
                case 3:
                    school = Utils.isTrue(validRule.getWedSchool());
                    fromHhmmss = validRule.getWedFromHhmmss();
                    toHhmmss = validRule.getWedToHhmmss();
                    util = validRule.getWedUtilization();
                    break;
                case 4:
                    school = Utils.isTrue(validRule.getThuSchool());
                    fromHhmmss = validRule.getThuFromHhmmss();
                    toHhmmss = validRule.getThuToHhmmss();
                    util = validRule.getThuUtilization();
                    break;
                case 5:
                    school = Utils.isTrue(validRule.getFriSchool());
                    fromHhmmss = validRule.getFriFromHhmmss();
                    toHhmmss = validRule.getFriToHhmmss();
                    util = validRule.getFriUtilization();
                    break;
                case 6:
                    school = Utils.isTrue(validRule.getSatSchool());
                    fromHhmmss = validRule.getSatFromHhmmss();
                    toHhmmss = validRule.getSatToHhmmss();
                    util = validRule.getSatUtilization();
                    break;
                }
                // A missing start or end gives no span for the day; whether to lies after from is
                // not checked.
                if (fromHhmmss != null && toHhmmss != null) {
                    int from = fromHhmmss.intValue();
                    int to = toHhmmss.intValue();
                    DateSpanAndUtilization dateSpan = new DateSpanAndUtilization();
                    // Decodes hhmmss. Example: 93000 gives hour 9, minute 30 and second 0, and
                    // 173045 gives 17:30:45. The contract times start equal to the span times.
                    c.set(Calendar.HOUR_OF_DAY, from / 10000);
                    c.set(Calendar.MINUTE, (from / 100) % 100);
                    c.set(Calendar.SECOND, from % 100);
                    dateSpan.setFrom(c.getTime());
                    dateSpan.setContractFrom(c.getTime());
                    c.set(Calendar.HOUR_OF_DAY, to / 10000);
                    c.set(Calendar.MINUTE, (to / 100) % 100);
                    c.set(Calendar.SECOND, to % 100);
                    dateSpan.setTo(c.getTime());
                    dateSpan.setContractTo(c.getTime());
                    Double utilization = null;
                    if (util != null) {
                        // Converts a percent into a fraction: 80 becomes 0.8. A null percent
                        // leaves the utilization null.
                        utilization = new Double(util.intValue() / 100.0);
                    }
                    dateSpan.setUtilization(utilization);
                    dateSpan.setSchool(school);
                    v.add(dateSpan);
                }
            }
        }
        // A service time for this saloon and day overrides the rule result. An absent flag
        // discards any rule span, and a begin with a duration replaces the span's times. If the
        // begin or the duration is missing, the rule spans are returned unchanged.
        if (!ignoreServiceTimes) {
            EmployeeSaloonServiceTime esst = this.getEmployeeSaloonServiceTime(saloonNo, iDay);
            if (esst != null) {
                if (Utils.isTrue(esst.getAbsent())) {
                    return new Vector<DateSpanAndUtilization>();
                } else {
                    if (esst.getBeginTs() != null) {
                        DateSpanAndUtilization ds = new DateSpanAndUtilization();
                        ds.setSchool(false);
                        if (esst.getUtilization() != null) {
                            ds.setUtilization(new Double(esst.getUtilization().doubleValue() / 100.0));
                        }
                        ds.setFrom(esst.getBeginTs());
                        if (esst.getDurationMillis() != null) {
                            ds.setTo(new Date(esst.getBeginTs().getTime() + esst.getDurationMillis().longValue()));
                            // v holds at most one span here, because the rule step adds at most
                            // one. That span takes the service time's times and school flag; its
                            // utilization changes only when the service time has one.
                            if (v.size() > 0) {
                                DateSpanAndUtilization existingDs = v.elementAt(0);
                                existingDs.setSchool(ds.isSchool());
                                existingDs.setFrom(ds.getFrom());
                                existingDs.setTo(ds.getTo());
                                if (ds.getUtilization() != null) {
                                    existingDs.setUtilization(ds.getUtilization());
                                }
                            } else {
                                v.add(ds);
                            }
                            return v;
                        }
                    }
                }
            }
        }
        return v;
    }

    public Employee getEmployee() {
        return this.employee;
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    /**
     * 
     * @param itemNo
     * @return returns the duration in millis, or null if none is set
     */
    public Long getItemDuration(Integer itemNo) {
        // Returns null when the item has no settings or no duration.
        EmployeeItem employeeItem = this.employeeItems.get(itemNo);
        if (employeeItem != null) {
            if (employeeItem.getDurationMillis() != null) {
                return employeeItem.getDurationMillis();
            }
        }
        return null;
    }

    /**
     * Groups the saloon's pauses whose begin falls on the same day value as date, keyed by exact
     * begin timestamp. Pauses are therefore sorted by start, and pauses starting at the same
     * instant share one vector. An unknown saloon gives an empty map.
     */
    public TreeMap<Date, Vector<EmployeeSaloonPauseTime>> pausesEffective(Integer saloonNo, Date date) {
        Integer day = DateUtils.getIntegerDay(date);
        TreeMap<Date, Vector<EmployeeSaloonPauseTime>> pauses = new TreeMap<Date, Vector<EmployeeSaloonPauseTime>>();
        LinkedHashMap<Integer, EmployeeSaloonPauseTime> lh = this.saloonPauseTimes.get(saloonNo);
        if (lh != null) {
            for (Iterator<Integer> i = lh.keySet().iterator(); i.hasNext();) {
                EmployeeSaloonPauseTime p = lh.get(i.next());
                Integer pDay = DateUtils.getIntegerDay(p.getBeginTs());
                if (pDay.intValue() != day.intValue()) {
                    continue;
                }
                Vector<EmployeeSaloonPauseTime> v = pauses.get(p.getBeginTs());
                if (v == null) {
                    v = new Vector<EmployeeSaloonPauseTime>();
                    pauses.put(p.getBeginTs(), v);
                }
                v.add(p);
            }
            return pauses;
        } else {
            return pauses;
        }
    }

    /**
     * Same day filter as pausesEffective, but the result is a flat list in insertion order, and
     * pauses whose begin yields no day value are skipped.
     */
    public Vector<EmployeeSaloonPauseTime> pausesList(Integer saloonNo, Date date) {
        Integer day = DateUtils.getIntegerDay(date);
        Vector<EmployeeSaloonPauseTime> pauses = new Vector<EmployeeSaloonPauseTime>();
        LinkedHashMap<Integer, EmployeeSaloonPauseTime> lh = this.saloonPauseTimes.get(saloonNo);
        if (lh != null) {
            for (Iterator<Integer> i = lh.keySet().iterator(); i.hasNext();) {
                EmployeeSaloonPauseTime p = lh.get(i.next());
                Integer pDay = DateUtils.getIntegerDay(p.getBeginTs());
                if (pDay == null || pDay.intValue() != day.intValue()) {
                    continue;
                }
                pauses.add(p);
            }
            return pauses;
        } else {
            return pauses;
        }
    }

    /**
     * Matches the stored day field against date's day value; an unknown saloon gives an empty
     * list.
     */
    public Vector<EmployeeSaloonServiceTime> servicesList(Integer saloonNo, Date date) {
        Integer day = DateUtils.getIntegerDay(date);
        Vector<EmployeeSaloonServiceTime> services = new Vector<EmployeeSaloonServiceTime>();
        LinkedHashMap<Integer, EmployeeSaloonServiceTime> lh = this.saloonServiceTimes.get(saloonNo);
        if (lh != null) {
            for (Iterator<Integer> i = lh.keySet().iterator(); i.hasNext();) {
                EmployeeSaloonServiceTime p = lh.get(i.next());
                Integer pDay = p.getDay();
                if (pDay == null || pDay.intValue() != day.intValue()) {
                    continue;
                }
                services.add(p);
            }
            return services;
        } else {
            return services;
        }
    }

    /**
     * 
     * @param itemNo
     * @param online - true == online, false == saloon
     */
    public boolean isItemAllowed(Integer itemNo, boolean online) {
        // An item without settings is refused on both channels.
        EmployeeItem ei = this.employeeItems.get(itemNo);
        if (ei == null) {
            return false;
        }
        if (online) {
            return Utils.isTrue(ei.getEmployeeOnline());
        } else {
            return Utils.isTrue(ei.getEmployeeSaloon());
        }
    }

    /**
     * Keyed by begin timestamp, so a second note with the same begin replaces the first.
     */
    public void addEmployeeSaloonNote(EmployeeSaloonNote employeeSaloonNote) {
        this.notes.put(employeeSaloonNote.getBeginTs(), employeeSaloonNote);
    }

    public void removeEmployeeSaloonNote(EmployeeSaloonNote employeeSaloonNote) {
        this.notes.remove(employeeSaloonNote.getBeginTs());
    }

    public void updateEmployeeSaloonNote(EmployeeSaloonNote oldEmployeeSaloonNote, EmployeeSaloonNote employeeSaloonNote) {
        this.notes.remove(oldEmployeeSaloonNote.getBeginTs());
        this.notes.put(employeeSaloonNote.getBeginTs(), employeeSaloonNote);
    }

    /**
     * Exact timestamp lookup: a Date on the same day but at another time finds nothing.
     */
    public EmployeeSaloonNote getNote(Date date) {
        return this.notes.get(date);
    }

}
