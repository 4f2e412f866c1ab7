package net.mibetix.crs.schedule;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.OrderPosition;

public class Schedule {

    // Helper Classes
    public static class ConflictEntry {
        /**
         * Describes one interval for one employee, handed to the conflict checks as a
         * single-element list.
         */
        public Integer employeeId; 
        public Date beginTs;
        public Long durationMillis;
    }
    
    // calc valid FlexPause
    private Map<Date, Long> calcFlexPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration, List<OrderPosition> virtuals) {
        // Returns one entry mapping the earliest usable pause start to the pause duration, or an
        // empty map when none fits. A window no longer than the duration leaves no room to move
        // the pause, so the result is empty.
        long sbode = espt.getBeginTs().getTime();
        long sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
        if (sbode < sbodeplus) {
            TreeMap<Date, Long> tmap = new TreeMap<Date, Long>();
            sbodeplus = espt.getEndTs().getTime();
            int i = -1;
            // One slot per minute of the whole window. Example: 12:00-13:00 gives 60 slots. Both
            // loops index these arrays from the window begin.
            int num = (int) ((sbodeplus / 60000) - (sbode / 60000));
            Boolean[] d1 = new Boolean[num];
            Boolean[] conflict = new Boolean[num];
            // The first pass builds two per-minute flags. conflict marks minutes covered by the
            // new position or by this employee's virtual positions. d1 marks minutes for which
            // none of the four checks reports a conflict.
            for (long xTime = sbode; xTime < sbodeplus; xTime = xTime + 60000) {
                i++;
                d1[i] = false;
                conflict[i] = false;
                Date checkTime = new Date(xTime);
                
                // mark minutes covered by the new position
                if (newBegin != null && newDuration != null) {
                    if (checkTime.getTime() >= newBegin.getTime() && checkTime.getTime() < (new Date(newBegin.getTime() + newDuration)).getTime()) {
                        conflict[i] = true;
                    }
                }

                // mark minutes covered by virtual positions of this employee
                if (virtuals != null) {
                    for (OrderPosition vop : virtuals) {
                        if (vop.getEmployeeId() != null && vop.getEmployeeId().intValue() == espt.getEmployeeId()) {
                            if (checkTime.getTime() >= vop.getBeginTs().getTime() && checkTime.getTime() < (new Date(vop.getBeginTs().getTime() + vop.getDurationMillis())).getTime()) {
                                conflict[i] = true;
                            }
                        }
                    }
                }

                ConflictEntry xentry = new ConflictEntry();
                xentry.beginTs = checkTime;
                xentry.durationMillis = (long) 60000;
                xentry.employeeId = espt.getEmployeeId();
                List<ConflictEntry> xlist = Arrays.asList(xentry);
                boolean isConflict = false;
                // The checks run in this order and stop at the first one that reports a conflict.
                if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                    isConflict = true;
                }
                if (!isConflict) {
                    d1[i] = true;
                }
            }

            sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
            i = -1;
            // Candidate starts run from beginTs through endTs minus the duration, so a pause may
            // end exactly at endTs. Example: a 30-minute pause in 12:00-13:00 gives 31 candidates.
            for (long xTime = sbode; xTime <= sbodeplus; xTime = xTime + 60000) {
                i++;
                Date checkTime = new Date(xTime);
                if (tmap.size() == 0) {
                    if (!Utils.isTrue(conflict[i])) {
                        ConflictEntry xentry = new ConflictEntry();
                        xentry.beginTs = checkTime;
                        xentry.durationMillis = espt.getDurationMillis();
                        xentry.employeeId = espt.getEmployeeId();
                        List<ConflictEntry> xlist = Arrays.asList(xentry);
                        boolean isConflict = false;
                        if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                            isConflict = true;
                        }
                        if (!isConflict) {
                            int delta = (int) (xentry.durationMillis / 60000);
                            boolean ok = true;
                            // Bounds are safe because candidates stop at endTs minus the duration.
                            // With a 60-minute window and a 30-minute pause, the last candidate
                            // i=30 reads conflict[30..59], which is the last slot.
                            for (int j = i; j < delta + i; j++) {
                                if (Utils.isTrue(conflict[j])) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (ok) {
                                tmap.put(checkTime, xentry.durationMillis);
                                // The first start that passes is kept, so the result is the
                                // earliest fit.
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }

            if (tmap.size() == 1) {
                boolean skip = false;
                if (skip == false && newBegin != null && newDuration != null) {
                    Date b = newBegin;
                    Date e = new Date(newBegin.getTime() + newDuration);
                    long d0 = espt.getDurationMillis() / 60000;
                    long d1x = (b.getTime() - espt.getBeginTs().getTime()) / 60000;
                    long d2x = (espt.getEndTs().getTime() - e.getTime()) / 60000;
                    // The pause must fit entirely before the new position or entirely after it
                    // inside the window. Example: window 12:00-13:00, pause 30 min, new position
                    // 12:20-12:50 gives d1x=20 and d2x=10, so neither side fits and the result is
                    // empty.
                    if (d1x >= d0) {
                        skip = false;
                    } else if (d2x >= d0) {
                        skip = false;
                    } else {
                        skip = true;
                    }
                }
                // The width check runs only when a new position or at least one virtual position
                // is given.
                if (skip == false && ((newBegin != null && newDuration != null) || (virtuals != null && virtuals.size() > 0))) {
                    // check width
                    long d0 = espt.getDurationMillis() / 60000;
                    // Minutes taken by the new or virtual positions are cleared from the free
                    // flags. A run of d0 consecutive free minutes must remain, otherwise the found
                    // start is dropped. The run counter stops at d0, so reaching it means success.
                    for (int k = 0; k < num; k++) {
                        if (Utils.isTrue(conflict[k])) {
                            d1[k] = false;
                        }
                    }
                    int countTrue = 0;
                    for (int k = 0; k < num; k++) {
                        if (!Utils.isTrue(d1[k])) {
                            countTrue = 0;
                        } else {
                            countTrue++;
                            if (countTrue == d0) {
                                break;
                            }
                        }
                    }
                    if (countTrue != d0) {
                        skip = true;
                    }
                }
                if (!skip) {
                    return tmap;
                }
            }
        }
        // An empty map means no valid pause placement exists for this window.
        HashMap<Date, Long> cx = new HashMap<Date, Long>();
        return cx;
    }

    // calc valid SplittPause
    private Map<Date, Long> calcSplittPause(EmployeeSaloonPauseTime espt, Date newBegin, Long newDuration, List<OrderPosition> virtuals) {
        // Splitting needs the splittable flag and an even number of minutes, so both halves are
        // whole minutes. Example: 30 min gives two 15-minute parts, while 25 min gives an empty
        // result.
        long pdu = espt.getDurationMillis() / 60000;
        if (!Utils.isTrue(espt.getSplittable()) || (pdu % 2) != 0) {
        } else {
            long sbode = espt.getBeginTs().getTime();
            long sbodeplus = espt.getEndTs().getTime() - espt.getDurationMillis();
            // The window must still be longer than the full duration, even though each part is
            // only half of it.
            if (sbode < sbodeplus) {
                TreeMap<Date, Long> tmap = new TreeMap<Date, Long>();
                sbodeplus = espt.getEndTs().getTime();
                int i = -1;
                int num = (int) ((sbodeplus / 60000) - (sbode / 60000));
                Boolean[] d1 = new Boolean[num];
                Boolean[] conflict = new Boolean[num];
                for (long xTime = sbode; xTime < sbodeplus; xTime = xTime + 60000) {
                    i++;
                    d1[i] = false;
                    conflict[i] = false;
                    Date checkTime = new Date(xTime);

                    // mark minutes covered by the new position
                    if (newBegin != null && newDuration != null) {
                        if (checkTime.getTime() >= newBegin.getTime() && checkTime.getTime() < (new Date(newBegin.getTime() + newDuration)).getTime()) {
                            conflict[i] = true;
                        }
                    }

                    // mark minutes covered by virtual positions of this employee
                    if (virtuals != null) {
                        for (OrderPosition vop : virtuals) {
                            if (vop.getEmployeeId() != null && vop.getEmployeeId().intValue() == espt.getEmployeeId()) {
                                if (checkTime.getTime() >= vop.getBeginTs().getTime() && checkTime.getTime() < (new Date(vop.getBeginTs().getTime() + vop.getDurationMillis())).getTime()) {
                                    conflict[i] = true;
                                }
                            }
                        }
                    }

                    ConflictEntry xentry = new ConflictEntry();
                    xentry.beginTs = checkTime;
                    xentry.durationMillis = (long) 60000;
                    xentry.employeeId = espt.getEmployeeId();
                    List<ConflictEntry> xlist = Arrays.asList(xentry);
                    boolean isConflict = false;
                    if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                        isConflict = true;
                    }
                    if (!isConflict) {
                        d1[i] = true;
                    }
                }

                // Each half may start as late as endTs minus half the duration.
                sbodeplus = espt.getEndTs().getTime() - (espt.getDurationMillis() / 2);
                i = -1;
                for (long xTime = sbode; xTime <= sbodeplus; xTime = xTime + 60000) {
                    i++;
                    Date checkTime = new Date(xTime);
                    if (tmap.size() == 0) {
                        if (!Utils.isTrue(conflict[i])) {
                            ConflictEntry xentry = new ConflictEntry();
                            xentry.beginTs = checkTime;
                            xentry.durationMillis = espt.getDurationMillis() / 2;
                            xentry.employeeId = espt.getEmployeeId();
                            List<ConflictEntry> xlist = Arrays.asList(xentry);
                            boolean isConflict = false;
                            if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                isConflict = true;
                            }
                            if (!isConflict) {
                                int delta = (int) (xentry.durationMillis / 60000);
                                boolean ok = true;
                                for (int j = i; j < delta + i; j++) {
                                    if (Utils.isTrue(conflict[j])) {
                                        ok = false;
                                        break;
                                    }
                                }
                                // No break here. Scanning continues to look for the second half in
                                // the same pass.
                                if (ok) {
                                    tmap.put(checkTime, xentry.durationMillis);
                                }
                            }
                        }
                    } else if (tmap.size() == 1) {
                        if (!Utils.isTrue(conflict[i])) {
                            Date saveBegin = tmap.firstKey();
                            Long saveDuration = tmap.get(saveBegin);
                            // Starts inside the first half are skipped. Because the scan only
                            // moves forward, the second half begins at or after the end of the
                            // first, and the two may be adjacent.
                            if (saveBegin != null && saveDuration != null && checkTime.getTime() >= saveBegin.getTime() && checkTime.getTime() < (new Date(saveBegin.getTime() + saveDuration)).getTime()) {
                            } else {
                                ConflictEntry xentry = new ConflictEntry();
                                xentry.beginTs = checkTime;
                                xentry.durationMillis = espt.getDurationMillis() / 2;
                                xentry.employeeId = espt.getEmployeeId();
                                List<ConflictEntry> xlist = Arrays.asList(xentry);
                                boolean isConflict = false;
                                if (checkPauseConflict(null, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkOrderConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkAbsentConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                } else if (checkHolidayConflict(xlist, espt.getClientNo(), espt.getSaloonNo(), espt.getBeginTs())) {
                                    isConflict = true;
                                }
                                if (!isConflict) {
                                    int delta = (int) (xentry.durationMillis / 60000);
                                    boolean ok = true;
                                    for (int j = i; j < delta + i; j++) {
                                        if (Utils.isTrue(conflict[j])) {
                                            ok = false;
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        Date saveBegin1 = checkTime;
                                        tmap.put(saveBegin1, xentry.durationMillis);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }

                // Both halves must be found, and the map holds them ordered by start time.
                if (tmap.size() == 2) {
                    boolean skip = false;
                    if (skip == false && newBegin != null && newDuration != null) {
                        Date b = newBegin;
                        Date e = new Date(newBegin.getTime() + newDuration);
                        // The same fit-before-or-after rule applies as for the flex pause, but
                        // with half the duration.
                        long d0 = espt.getDurationMillis() / 60000 / 2;
                        long d1x = (b.getTime() - espt.getBeginTs().getTime()) / 60000;
                        long d2x = (espt.getEndTs().getTime() - e.getTime()) / 60000;
                        if (d1x >= d0) {
                            skip = false;
                        } else if (d2x >= d0) {
                            skip = false;
                        } else {
                            skip = true;
                        }
                    }
                    if (skip == false && ((newBegin != null && newDuration != null) || (virtuals != null && virtuals.size() > 0))) {
                        // check width
                        long d0 = espt.getDurationMillis() / 60000 / 2;
                        for (int k = 0; k < num; k++) {
                            if (Utils.isTrue(conflict[k])) {
                                d1[k] = false;
                            }
                        }
                        // Two separate runs of d0 free minutes are needed. The first completed run
                        // is counted and the counter restarts, so a 30-minute free run with d0=15
                        // counts as both runs. The loop breaks when the second run reaches d0.
                        int countTrue = 0;
                        int countgTrue = 0;
                        for (int k = 0; k < num; k++) {
                            if (!Utils.isTrue(d1[k])) {
                                countTrue = 0;
                            } else {
                                countTrue++;
                                if (countTrue == d0) {
                                    if (countgTrue != 0) {
                                        break;
                                    }
                                    countgTrue++;
                                    countTrue = 0;
                                }
                            }
                        }
                        // The result is dropped if no run was found, or if the second run did not
                        // reach d0.
                        if (countgTrue == 0) {
                            skip = true;
                        } else if (countTrue != d0) {
                            skip = true;
                        }
                    }
                    if (!skip) {
                        return tmap;
                    }
                }
            }
        }
        HashMap<Date, Long> cx = new HashMap<Date, Long>();
        return cx;
    }

}
