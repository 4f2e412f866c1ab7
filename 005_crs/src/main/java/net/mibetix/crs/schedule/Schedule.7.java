package net.mibetix.crs.schedule;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.OrderPosition;

public class Schedule {

  private LinkedHashMap<String, ItemEmployeeTypeGroup> itemEmployeeTypeGroups = new LinkedHashMap<String, ItemEmployeeTypeGroup>();



  /**
   * A task whose sequential subtasks are placed one after another from one begin. Its other
   * subtasks are then fitted anywhere inside the time span the sequential ones cover.
   */
  private class XTask {
    private Vector<XSubTask> sequential = new Vector<XSubTask>();
    private Vector<XSubTask> other = new Vector<XSubTask>();
    private Date begin;

    /**
     * Per-run state of one employee-type group, holding the employee fixed once constancy applies.
     */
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

    /**
     * Places every subtask, writing employee, begin, duration and assigned into each one. Throws
     * when any subtask finds no employee.
     */
    public Double generate(Vector<String> debug, Integer customerId, ScheduleSaloonDayWithQualification ssd, Calendar c, long unitsPerHour, boolean online,
        ArrayList<OrderPosition> virtuals) throws Exception {

      begin = c.getTime();
      Date nextBegin = begin;
      long totalDuration = 0;

      TreeMap<Integer, TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>>> employeeList = ssd.getEmployeeList();
      Hashtable<Integer, XTaskGroup> taskGroups = new Hashtable<Integer, XTaskGroup>();

      for (Iterator<String> groupKeyIterator = itemEmployeeTypeGroups.keySet().iterator(); groupKeyIterator.hasNext();) {
        // Groups are cloned and wrapped freshly on each call, so a constant employee chosen in one
        // run never leaks into the next. Hashtable rejects null keys, so every group needs an id.
        ItemEmployeeTypeGroup itemGroup = (ItemEmployeeTypeGroup) itemEmployeeTypeGroups.get(groupKeyIterator.next()).clone();
        XTaskGroup taskGroup = new XTaskGroup(itemGroup);
        taskGroups.put(itemGroup.getItemEmployeeTypeGroupId(), taskGroup);
      }

      Date saveNextBegin = null;
      long parallelDuration = 0;
      boolean preserveRestDuration = false;
      for (Iterator<XSubTask> sequentialIterator = sequential.iterator(); sequentialIterator.hasNext();) {
        XSubTask subTask = sequentialIterator.next();
        // Cleared before the search, so when no employee is found this subtask stays unassigned.
        subTask.assigned = false;
        subTask.employee = null;

        // employee
        XTaskGroup taskGroup = null;
        if (subTask.item.getItemEmployeeTypeGroupId() != null) {
          taskGroup = taskGroups.get(subTask.item.getItemEmployeeTypeGroupId());
        }
        // A subtask without a group, or whose group is not in the map, gets a throwaway group from
        // its own item types. Since it is not stored, no constant employee carries over from it.
        if (taskGroup == null) {
          // no group: use the employee types of the item itself
          taskGroup = new XTaskGroup(new ItemEmployeeTypeGroup());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMin(subTask.item.getEmployeeTypeMin());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMax(subTask.item.getEmployeeTypeMax());
        }

        // Unset type bounds default to 5, so an item without any types searches type 5 only. The
        // loop runs from the first value to the second, downward or upward as the test below
        // decides, both ends included.
        Integer minType = (Integer) Utils.coalesce(taskGroup.itemEmployeeTypeGroup.getEmployeeTypeMax(), new Integer(5));
        Integer maxType = (Integer) Utils.coalesce(taskGroup.itemEmployeeTypeGroup.getEmployeeTypeMin(), new Integer(5));

        ScheduleSaloonEmployeeDay ssedSet = null;
        long duration = 0;
        if (minType.intValue() > maxType.intValue()) {
          for (int type = minType.intValue(); type >= maxType.intValue(); type--) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  // Once a group has a constant employee, every other candidate is skipped. The
                  // exception is a known constant employee who is not enabled for this item in the
                  // current mode (online or saloon); then any candidate may take it. An unknown
                  // constant employee id still restricts the search to that id.
                  if (taskGroup.constantEmployeeId != null) {
                    boolean constant = true;
                    ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          constant = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          constant = false;
                      }
                    }
                    if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                      continue;
                    }
                  }

                  // maxNumberOfEmployees
                  if (subTask.getItem().getItemNo() != null) {
                    int max = ssed.getEmployeeCount(subTask.getItem().getItemNo());
                    // A negative count means no limit. Otherwise positions of the same item
                    // already booked on this employee's day, at any time, are counted. Example: a
                    // limit of 2 with two such positions makes this employee skip.
                    if (max >= 0) {
                      // is this max-employee-count reached ?
                      int count = 0;
                      for (Iterator<Date> times = ssed.getOrderPositions().keySet().iterator(); times.hasNext();) {
                        for (Iterator<OrderPosition> opIterator = ((Collection<OrderPosition>) ((LinkedHashMap) ssed.getOrderPositions().get(times.next())).values()).iterator(); opIterator.hasNext();) {
                          OrderPosition op = opIterator.next();
                          if (op.getItemNo() != null && op.getItemNo().intValue() == subTask.getItem().getItemNo().intValue()) {
                            count++;
                          }
                        }
                      }
                      if (count >= max) {
                        continue;
                      }
                    }
                  }

                  // position employeeId
                  if (subTask.getOrderPosition().getEmployeeId() != null) {
                    boolean able = true;
                    ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          able = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          able = false;
                      }
                    }
                    if (able) {
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                        continue;
                      }
                    }
                  }

                  // Duration precedence, highest first: order position, customer item, employee's
                  // own item duration, item default. A customer item with no duration falls
                  // through to the item default.
                  Integer itemNo = subTask.getItem().getItemNo();
                  Long durationMs = ssed.getScheduleEmployee().getItemDuration(itemNo);
                  if (customerId != null) {
                    CustomerItem customerItem = getCustomerItem(customerId, itemNo);
                    if (customerItem != null) {
                      durationMs = customerItem.getDurationMillis(); // primary
                    }
                  }
                  if (durationMs == null) {
                    durationMs = subTask.getItem().getDurationMillis(); // secondary
                  }
                  if (subTask.getOrderPosition().getDurationMillis() != null) {
                    durationMs = subTask.getOrderPosition().getDurationMillis(); // alternative
                  }
                  // Inside a parallel section the subtask takes the preceding subtask's duration.
                  // It must also not collide with subtasks already assigned to this employee.
                  if (parallelDuration > 0) {
                    durationMs = new Long(parallelDuration);
                    if (hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, durationMs.longValue())) {
                      continue;
                    }
                  }
                  // Only a result of 2 accepts the candidate; any other value moves on to the next
                  // one.
                  if (2 == ssed.isAvailable(nextBegin, null, null, nextBegin, durationMs.longValue(), (int)unitsPerHour, null, subTask.getItem().getItemNo(), online, virtuals)) {
                    ssedSet = ssed;
                    duration = durationMs.longValue();
                    break;
                  }
                }
              }
            }
          }
        } else {
          for (int type = minType.intValue(); type <= maxType.intValue(); type++) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  if (taskGroup.constantEmployeeId != null) {
                    boolean constant = true;
                    ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          constant = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          constant = false;
                      }
                    }
                    if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                      continue;
                    }
                  }

                  // position employeeId
                  if (subTask.getOrderPosition().getEmployeeId() != null) {
                    boolean able = true;
                    ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                    if (se != null) {
                      if (online) {
                        if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                          able = false;
                      } else {
                        if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                          able = false;
                      }
                    }
                    if (able) {
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                        continue;
                      }
                    }
                  }

                  Integer itemNo = subTask.getItem().getItemNo();
                  Long durationMs = ssed.getScheduleEmployee().getItemDuration(itemNo);
                  if (customerId != null) {
                    CustomerItem customerItem = getCustomerItem(customerId, itemNo);
                    if (customerItem != null) {
                      durationMs = customerItem.getDurationMillis(); // primary
                    }
                  }
                  if (durationMs == null) {
                    durationMs = subTask.getItem().getDurationMillis(); // secondary
                  }
                  if (subTask.getOrderPosition().getDurationMillis() != null) {
                    durationMs = subTask.getOrderPosition().getDurationMillis(); // alternative
                  }
                  if (parallelDuration > 0) {
                    // With preserve-rest-duration the subtask keeps its own duration, and that
                    // duration is what gets checked for conflicts.
                    if (!preserveRestDuration)
                      durationMs = new Long(parallelDuration);
                    if (hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, durationMs.longValue())) {
                      continue;
                    }
                  }
                  if (2 == ssed.isAvailable(nextBegin, null, null, nextBegin, durationMs.longValue(), (int)unitsPerHour, null, subTask.getItem().getItemNo(), online, virtuals)) {
                    ssedSet = ssed;
                    duration = durationMs.longValue();
                    break;
                  }
                }
              }
            }
          }
        }
        // One unplaceable sequential subtask aborts the whole run. Subtasks placed before it keep
        // their assignments.
        if (ssedSet == null) {
          throw new Exception("no employee");
        }
        // The subtask holds a clone, so later changes to it do not reach the schedule's employee.
        subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
        // With employee constancy, the first employee assigned in a group is fixed for the
        // remaining subtasks of that group during this call.
        if (Utils.isTrue(taskGroup.itemEmployeeTypeGroup.getEmployeeConstancy()) && taskGroup.constantEmployeeId == null) {
          taskGroup.constantEmployeeId = subTask.employee.getEmployeeId();
        }
        subTask.begin = nextBegin;
        subTask.duration = duration;
        System.err.println(subTask.item.getItemNm() + "  " + subTask.employee.getEmployeeNm() + " " + "subtask.begin: " + subTask.begin + " duration: "
            + subTask.duration);

        long add = 0;
        Long restDuration = subTask.getItem().getRestDurationMillis();
        if (restDuration != null) {
          add = ((Long) restDuration).longValue();
          // A negative rest time is treated as none, so it can never pull nextBegin backwards.
          if (add < 0) {
            add = 0;
          }
        }
        // parallelDuration is 0 outside parallel mode, so this normally adds the full duration.
        // For a parallel rest item forced to the preceding duration it adds nothing. When
        // preserved, only the overhang is added, e.g. 45 min against 30 min adds 15 min.
        if (preserveRestDuration == false) {
          totalDuration += duration - parallelDuration;
        } else {
          if (duration > parallelDuration) { // parallel
            totalDuration += duration - parallelDuration;
          }
        }
        totalDuration += add;
        subTask.assigned = true;
        ssedSet = null;

        // Parallel mode: after a subtask whose item has a rest item and rest-parallel set, the
        // next subtask starts at that subtask's own begin, and saveNextBegin holds where the
        // sequence resumes afterwards. Example: A at 10:00 for 30 min, no rest time, so
        // saveNextBegin is 10:30 and the rest item also starts at 10:00. After it, nextBegin goes
        // back to 10:30, or to 10:45 if preserved and it runs 45 min.
        nextBegin = new Date(nextBegin.getTime() + duration + add);
        if (saveNextBegin != null) { // revert restTimes-parallel-mode

          if (preserveRestDuration == false) {
            nextBegin = saveNextBegin;
          } else {
            if (duration > parallelDuration) { // parallel
              nextBegin = new Date(saveNextBegin.getTime() + (duration - parallelDuration));
            } else {
              nextBegin = saveNextBegin;
            }
          }
          saveNextBegin = null;
          parallelDuration = 0;
          preserveRestDuration = false;
        } else {
          saveNextBegin = null;
          preserveRestDuration = false;
          parallelDuration = 0;
          if (subTask.getItem().getRestItemNo() != null && Utils.isTrue(subTask.item.getRestParallel())) { // parallel-entry-node
            preserveRestDuration = Utils.isTrue(subTask.getItem().getPreserveRestDuration());
            saveNextBegin = nextBegin;
            nextBegin = subTask.begin;
            // use duration of preceding subtask
            parallelDuration = subTask.duration;
          }
        }
      }

      // Despite its name this holds milliseconds per unit: 4 units per hour gives 900000 ms, which
      // is 15 min. unitsPerHour must not be 0.
      long minutes = 1000 * 60 * 60 / unitsPerHour;
      long otherDuration = 0;
      for (Iterator<XSubTask> otherIterator = other.iterator(); otherIterator.hasNext();) {
        XSubTask subTask = otherIterator.next();
        // Every other subtask's item needs a duration, and it also counts towards the window they
        // are placed in.
        long d = subTask.item.getDurationMillis().longValue();
        otherDuration += d;
      }
      totalDuration += otherDuration;

      // The window in units is truncated, then one more is added. Example: 100 min at 4 per hour
      // gives 6.67, truncated to 6, so maxUnits is 7 and offsets 1 to 6 are tried (15 to 90 min
      // after begin).
      long maxUnits = (long) (totalDuration / (60 * 60 * 1000.0) * unitsPerHour);
      maxUnits++;
      long start = 1;
      // a single unit: only the begin itself is tried
      if (maxUnits == 1)
        start = 0;

      for (Iterator<XSubTask> otherAssignIterator = other.iterator(); otherAssignIterator.hasNext();) {
        XSubTask subTask = otherAssignIterator.next();
        subTask.assigned = false;
        subTask.employee = null;

        // employee
        XTaskGroup taskGroup = null;
        if (subTask.item.getItemEmployeeTypeGroupId() != null) {
          taskGroup = taskGroups.get(subTask.item.getItemEmployeeTypeGroupId());
        }
        if (taskGroup == null) {
          // no group: use the employee types of the item itself
          taskGroup = new XTaskGroup(new ItemEmployeeTypeGroup());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMin(subTask.item.getEmployeeTypeMin());
          taskGroup.getItemEmployeeTypeGroup().setEmployeeTypeMax(subTask.item.getEmployeeTypeMax());
        }

        // For other subtasks the type range comes from the item itself; the task group only
        // supplies the constant employee.
        Integer minType = (Integer) Utils.coalesce(subTask.item.getEmployeeTypeMax(), new Integer(5));
        Integer maxType = (Integer) Utils.coalesce(subTask.item.getEmployeeTypeMin(), new Integer(5));

        ScheduleSaloonEmployeeDay ssedSet = null;
        long duration = 0;
        boolean assigned = false;
        if (minType.intValue() > maxType.intValue()) {
          for (int type = minType.intValue(); type >= maxType.intValue(); type--) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  // The unit loop stops on the first fitting slot and leaves nextBegin there,
                  // which is the begin assigned below. Only the item duration is used here;
                  // customer and position durations do not apply.
                  nextBegin = begin;
                  for (long unit = start; unit < maxUnits; unit++) {
                    nextBegin = new Date(begin.getTime() + unit * minutes);

                    if (taskGroup.constantEmployeeId != null) {
                      boolean constant = true;
                      ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            constant = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            constant = false;
                        }
                      }
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                        continue;
                      }
                    }

                    // position employeeId
                    if (subTask.getOrderPosition().getEmployeeId() != null) {
                      boolean able = true;
                      ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            able = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            able = false;
                        }
                      }
                      if (able) {
                        if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                          continue;
                        }
                      }
                    }

                    if (2 != ssed.isAvailable(nextBegin, null, null, nextBegin, subTask.getItem().getDurationMillis().longValue(), 6, null,
                        subTask.getItem().getItemNo(), online, virtuals)
                        || hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, subTask.getItem().getDurationMillis()
                            .longValue())) {
                      continue;
                    }
                    ssedSet = ssed;
                    duration = subTask.getItem().getDurationMillis().longValue();
                    break;
                  }
                  if (ssedSet != null) {
                    subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
                    subTask.begin = nextBegin;
                    subTask.duration = duration;
                    subTask.assigned = true;
                    ssedSet = null;
                    assigned = true;
                    break;
                  }
                }
              }
            }
          }
        } else {
          for (int type = minType.intValue(); type <= maxType.intValue(); type++) {
            TreeMap<Double, Vector<ScheduleSaloonEmployeeDay>> typeEmployees = employeeList.get(new Integer(type));
            if (typeEmployees != null) {
              for (Iterator<Double> employeeKeyIterator = typeEmployees.keySet().iterator(); employeeKeyIterator.hasNext();) {
                Vector<ScheduleSaloonEmployeeDay> ssedList = typeEmployees.get(employeeKeyIterator.next());
                for (Iterator<ScheduleSaloonEmployeeDay> ssedIterator = ssedList.iterator(); ssedIterator.hasNext();) {
                  ScheduleSaloonEmployeeDay ssed = ssedIterator.next();

                  nextBegin = begin;
                  for (long unit = start; unit < maxUnits; unit++) {
                    nextBegin = new Date(begin.getTime() + unit * minutes);

                    if (taskGroup.constantEmployeeId != null) {
                      boolean constant = true;
                      ScheduleEmployee se = getScheduleEmployee(taskGroup.constantEmployeeId);
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            constant = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            constant = false;
                        }
                      }
                      if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), taskGroup.constantEmployeeId) && constant) {
                        continue;
                      }
                    }

                    // position employeeId
                    if (subTask.getOrderPosition().getEmployeeId() != null) {
                      boolean able = true;
                      ScheduleEmployee se = getScheduleEmployee(subTask.getOrderPosition().getEmployeeId());
                      if (se != null) {
                        if (online) {
                          if (!se.getEmployeeOnline(subTask.getItem().getItemNo()))
                            able = false;
                        } else {
                          if (!se.getEmployeeSaloon(subTask.getItem().getItemNo()))
                            able = false;
                        }
                      }
                      if (able) {
                        if (!Utils.equals(ssed.getScheduleEmployee().getEmployee().getEmployeeId(), subTask.getOrderPosition().getEmployeeId())) {
                          continue;
                        }
                      }
                    }

                    if (2 != ssed.isAvailable(nextBegin, null, null, nextBegin, subTask.getItem().getDurationMillis().longValue(), 6, null,
                        subTask.getItem().getItemNo(), online, virtuals)
                        || hasConflictWithAssigndSubTask(debug, ssed.getScheduleEmployee().getEmployee(), nextBegin, subTask.getItem().getDurationMillis()
                            .longValue())) {
                      continue;
                    }
                    ssedSet = ssed;
                    duration = subTask.getItem().getDurationMillis().longValue();
                    break;
                  }

                  if (ssedSet == null) {
                    System.err.println("    ssedSet == null");
                    continue;
                  }

                  subTask.employee = (Employee) ssedSet.getScheduleEmployee().getEmployee().clone();
                  subTask.begin = nextBegin;
                  subTask.duration = duration;
                  subTask.assigned = true;
                  assigned = true;
                  ssedSet = null;
                  break;
                }
              }
            }
          }
        }
        // Every other subtask must be placed, or the whole run fails.
        if (assigned == false) {
          throw new Exception("no employee for opt item");
        }
      }
      // Always 1.0; failure is signalled only by the exceptions above.
      return new Double(1.0);
    }
  }
}
