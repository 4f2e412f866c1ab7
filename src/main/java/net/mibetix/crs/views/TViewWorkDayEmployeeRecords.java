/*
 * Builds a per-day work report for one employee over a date range directly from SQL; the cache
 * query path is left empty. getReport first finds every historical employee id the employee had on
 * work days in the range. It then loads the work-day rows keyed by day and the records for those
 * ids, attaching each record, with its saloon from the cache, to its day. Each day is totalled by
 * calculate, which relies on calculateEOOSTimes, and checked for overlapping work records before
 * it is added to the report. All four filter fields must be set before executeSQL is called, or no
 * report is produced.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WorkDayEmployee;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;

public class TViewWorkDayEmployeeRecords extends TView {

  private static final long serialVersionUID = 1L;

  /**
   * Client number bound as the first parameter of every query here; the report is skipped while it
   * is null.
   */
  private Integer clientNo;
  /**
   * Selects the employee whose historical ids getHistEmployees looks up; while it is null no
   * report is built.
   */
  private Integer employeeId;
  /**
   * Inclusive lower bound on day_ts in all three queries; getReport returns null while it is
   * unset.
   */
  private Date dFrom;
  /**
   * Inclusive upper bound on day_ts in all three queries; getReport returns null while it is
   * unset.
   */
  private Date dTo;

  public TViewWorkDayEmployeeRecords() {
    super(WorkDayEmployeeRecord.class.getName());
    this.setClient(false);
  }

  /** Ausfhren eines Cache Querys */
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
  }

  /** Prueft die Zugeordnete View ob die Row in den Filter passt */
  public boolean matchesFilter(TRow vr) {
    // Accepts every row, so this view filters nothing on the cache side.
    return true;
  }

  /** Erzeugt eine View Row aus einer Cache Row */
  public TRow makeVR(Cache cache, TRow row) {
    // Copies the record's fields into a view row; the saloon lookup below needs its client and
    // saloon numbers.
    VRWorkDayEmployeeRecord vr = new VRWorkDayEmployeeRecord();
    vr.copy(vr, (WorkDayEmployeeRecord) row);

    // Saloon
    if (vr.getSaloonNo() != null) {
      Saloon saloon = new Saloon();
      saloon.setClientNo(vr.getClientNo());
      saloon.setSaloonNo(vr.getSaloonNo());
      try {
        // Builds a key from the client and saloon numbers and replaces the probe object with the
        // cached row, which is then cloned for the view row; lookup or clone failures are only
        // printed and leave the saloon unset.
        saloon = (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey());
        vr.setSaloon((Saloon) saloon.clone());
      } catch (TransactException e) {
        e.printStackTrace();
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    return vr;
  }

  /** Ausfhren eines SQL Query */
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    // Synchronous variant: returns null when a filter is missing, so callers must handle a null
    // result.
    return this.getReport(connection, cache);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l)
      throws TransactException {
    VREmployeeWorkReport report = this.getReport(connection, cache);
    // A null report, from a missing filter or a swallowed error, is not passed on, so the listener
    // receives nothing.
    if (report != null) {
      try {
        l.processResult(report);
      } catch (IOException e) {
        e.printStackTrace();
        // Listener I/O failures are wrapped so callers see a single exception type.
        throw new TransactException(e);
      }
    }

  }

  private VREmployeeWorkReport getReport(Connection connection, Cache cache)
      throws TransactException {
    // Any missing filter yields null rather than an error, and executeSQL passes this null on.
    if (employeeId == null) {
      return null;
    }
    if (clientNo == null) {
      return null;
    }
    if (dFrom == null) {
      return null;
    }
    if (dTo == null) {
      return null;
    }

    VREmployeeWorkReport report = null;
    HistIdEntries histIdEntries = this.getHistEmployees(connection);
    if (histIdEntries == null || histIdEntries.getHistIds() == null
        || histIdEntries.getHistIds().size() < 1) {
      // An employee without historical ids in the range is an error with code 11. This also covers
      // getHistEmployees returning null after a swallowed non-SQL error.
      throw new TransactException(11, "No histEmployeeIds found!");
    } else {

      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
      // Days are loaded first so that each record below can be attached to its day by the same
      // dd.MM.yyyy key.
      LinkedHashMap<String, VRWorkDayEmployee> workDayEmployees = this.getWorkDayEmployees(
          connection, cache, histIdEntries.getHistIds());
      CacheTable cacheTable2 = cache.getCacheTable(WorkDayEmployeeRecord.class.getName());
      // Appends one placeholder per historical id to the table's populate SQL; for three ids the
      // clause reads IN ( ? , ? , ? ).
      String sqlRecords = cacheTable2.getPopulateSQL() + " AND hist_employee_id IN ( ";
      String sep = ",";
      for (int i = 0; i < histIdEntries.getHistIds().size(); i++) {
        if (i > 0) {
          sqlRecords += sep;
        }
        sqlRecords += " ? ";
      }
      sqlRecords += " ) ";

      if (this.dFrom != null) {
        sqlRecords += " AND day_ts >= ? ";
      }
      if (this.dTo != null) {
        sqlRecords += " AND day_ts <= ? ";
      }
      // Sorts by day, then saloon with missing saloons last via 999999, then record type with type
      // 4 sorted as if it were 0, then start time, so within a saloon types 0 and 4 come ahead of
      // types 1 to 5.
      sqlRecords += " ORDER BY day_ts, coalesce(saloon_no, 999999) ,(CASE  record_type  WHEN "
          + 4 + " THEN 0  ELSE record_type END ),from_ts ";
      System.err.println(sqlRecords);
      PreparedStatement ps = null;
      ResultSet r = null;

      try {
        ps = connection.prepareStatement(sqlRecords);
        // Parameter 1 is the client number. The historical ids follow from index 2, then the
        // optional date bounds, in the same order the placeholders were appended.
        if (cacheTable2.getClientIdColumn() != null) {
          ps.setInt(1, clientNo.intValue());
        }
        int index = 2;
        for (int i = 0; i < histIdEntries.getHistIds().size(); i++) {
          ps.setInt(index, histIdEntries.getHistIds().get(i).intValue());
          index++;
        }
        if (dFrom != null) {
          ps.setDate(index, new java.sql.Date(dFrom.getTime()));
          index++;
        }

        if (dTo != null) {
          ps.setDate(index, new java.sql.Date(dTo.getTime()));
        }

        r = ps.executeQuery();
        Class<?> cls;
        cls = Class.forName(WorkDayEmployeeRecord.class.getName());
        while (r.next()) {

          // A fresh row is created by reflection and filled from the result set, starting at
          // column 1, by the cache table's own mapping.
          TRow row = (TRow) cls.newInstance();
          cacheTable2.getResult(row, r, 1);

          WorkDayEmployeeRecord wder = (WorkDayEmployeeRecord) row;

          VRWorkDayEmployeeRecord vrWorkDayRecord = new VRWorkDayEmployeeRecord();
          vrWorkDayRecord.copy(vrWorkDayRecord, (WorkDayEmployeeRecord) wder.clone());

          // The record's day is found by formatting its day_ts with the same pattern used as the
          // key in getWorkDayEmployees.
          VRWorkDayEmployee saloonWorkDay = workDayEmployees.get(sdf.format(vrWorkDayRecord
              .getDayTs()));
          // makeVR attaches the saloon and returns a new view row, so the closed flag is set on
          // that returned row, not on the earlier copy.
          vrWorkDayRecord = (VRWorkDayEmployeeRecord) this.makeVR(cache,
              (TRow) vrWorkDayRecord.clone());
          // Each record takes over the day's closed flag, which is true if any work-day row of
          // that day was closed.
          vrWorkDayRecord.setDayClosed(saloonWorkDay.getClosed());

          saloonWorkDay.addRecord(vrWorkDayRecord);
        }

        Set<String> keyMap = workDayEmployees.keySet();
        report = new VREmployeeWorkReport();
        report.setHistEmployeeName(histIdEntries.getHistEmployeeName());
        // Days come out in insertion order, which follows day_ts from the work-day query, so the
        // report lists days chronologically.
        Iterator iterator = keyMap.iterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          VRWorkDayEmployee workDay = workDayEmployees.get(key);
          // Totals are computed before conflicts are marked; calculate does not read the conflict
          // flag and the conflict check does not read totals.
          this.calculate(workDay);
          this.checkWorkForConflicts(workDay);
          report.addWorkDay(workDay);
        }
      } catch (SQLException ex) {
        ex.printStackTrace();
        // Only SQL failures reach the caller. Every other exception is printed, and the method
        // returns whatever report was built, which is null if the failure came before the report
        // was created.
        throw new TransactException(ex);
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The result set and statement are closed in that order, and close failures are ignored.
        if (r != null) {
          try {
            r.close();
          } catch (SQLException ex) {
          }
        }
        if (ps != null) {
          try {
            ps.close();
          } catch (SQLException ex) {
          }
        }
      }
    }
    return report;
  }

  private LinkedHashMap<String, VRWorkDayEmployee> getWorkDayEmployees(Connection connection,
      Cache cache, List<Integer> histEmployeeIds) throws TransactException {

    // Keyed by day formatted as dd.MM.yyyy; insertion order is kept, so the days stay in the
    // query's day_ts order.
    LinkedHashMap<String, VRWorkDayEmployee> workDayEmployees = new LinkedHashMap<String, VRWorkDayEmployee>();
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    CacheTable cacheTable = cache.getCacheTable(WorkDayEmployee.class.getName());
    String sqlWDE = cacheTable.getPopulateSQL() + " AND hist_employee_id IN ( ";
    String sep = ",";
    for (int i = 0; i < histEmployeeIds.size(); i++) {
      if (i > 0) {
        sqlWDE += sep;
      }
      sqlWDE += " ? ";
    }
    sqlWDE += " ) ";

    if (this.dFrom != null) {
      sqlWDE += " AND day_ts >= ? ";
    }
    if (this.dTo != null) {
      sqlWDE += " AND day_ts <= ? ";
    }
    // Ordering by saloon number decides which row of a day comes first and is kept below.
    sqlWDE += " ORDER BY day_ts, saloon_no ASC";
    System.err.println(sqlWDE);
    PreparedStatement ps1 = null;
    ResultSet r1 = null;
    try {
      ps1 = connection.prepareStatement(sqlWDE);
      if (cacheTable.getClientIdColumn() != null) {
        ps1.setInt(1, clientNo.intValue());
      }
      int index = 2;
      for (int i = 0; i < histEmployeeIds.size(); i++) {
        ps1.setInt(index, histEmployeeIds.get(i).intValue());
        index++;
      }
      if (dFrom != null) {
        ps1.setDate(index, new java.sql.Date(dFrom.getTime()));
        index++;
      }

      if (dTo != null) {
        ps1.setDate(index, new java.sql.Date(dTo.getTime()));
      }

      r1 = ps1.executeQuery();
      Class<?> cls;
      cls = Class.forName(WorkDayEmployee.class.getName());
      while (r1.next()) {

        TRow row = (TRow) cls.newInstance();
        cacheTable.getResult(row, r1, 1);

        WorkDayEmployee wde = (WorkDayEmployee) row;

        VRWorkDayEmployee vrWde = new VRWorkDayEmployee();
        vrWde.copy(vrWde, (WorkDayEmployee) wde.clone());
        String key = sdf.format(vrWde.getDayTs());
        // A missing closed flag counts as open, so the merge below never reads null.
        if (vrWde.getClosed() == null) {
          vrWde.setClosed(new Boolean(false));
        }
        // Only the first row of a day is stored. Later rows of that day contribute just their
        // closed flag, so the day is closed if any of its rows is: open then closed gives closed,
        // and closed then open stays closed.
        if (!workDayEmployees.containsKey(key)) {
          workDayEmployees.put(key, vrWde);
        } else {
          VRWorkDayEmployee vr = workDayEmployees.get(key);
          if (!vr.getClosed().booleanValue()) {
            vr.setClosed(vrWde.getClosed());
          }
        }

      }
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (Exception e) {
      // As in getReport, only SQL errors propagate; other errors are printed and the map is
      // returned as far as it was filled.
      e.printStackTrace();
    } finally {
      if (r1 != null) {
        try {
          r1.close();
        } catch (SQLException e) {
        }
      }
      if (ps1 != null) {
        try {
          ps1.close();
        } catch (SQLException e) {
        }
      }
    }
    return workDayEmployees;
  }

  private HistIdEntries getHistEmployees(Connection connection) throws TransactException {

    HistIdEntries histIdEnties = null;
    StringBuilder sql = new StringBuilder();
    // Joins historical employees to their work days, so only ids with work days for this client
    // and employee are returned. The GROUP BY reduces the result to one row per id, with the
    // newest id first.
    sql.append("SELECT he.employee_no as emlopyeeNo ")
    .append("   ,he.employee_nm as employeeNm ")
    .append("   ,he.hist_employee_id as histEmployeeId ")
        .append(" FROM ").append("   t_hist_employees he ")
        .append("   ,t_work_day_employees wde ").append(" WHERE he.client_no = wde.client_no ")
        .append("   AND   he.hist_employee_id = wde.hist_employee_id ")
        .append("   AND   wde.client_no = ? ").append("   AND he.employee_id = ? ");
    if (dFrom != null) {
      sql.append("   AND wde.day_ts >= ? ");
    }
    if (dTo != null) {
      sql.append("   AND wde.day_ts <= ? ");
    }
    sql.append("GROUP BY he.employee_no,he.employee_nm, he.hist_employee_id ").append("ORDER BY  histEmployeeId  DESC ");
    String sqlWDE = sql.toString();
    System.err.println(sqlWDE);
    PreparedStatement ps1 = null;
    ResultSet r1 = null;
    try {
      ps1 = connection.prepareStatement(sqlWDE);
      // Client and employee are bound to parameters 1 and 2, and the optional day bounds follow
      // from 3.
      ps1.setInt(1, clientNo.intValue());
      ps1.setInt(2, employeeId.intValue());

      int index = 3;
      if (dFrom != null) {
        ps1.setDate(index, new java.sql.Date(dFrom.getTime()));
        index++;
      }

      if (dTo != null) {
        ps1.setDate(index, new java.sql.Date(dTo.getTime()));
      }

      r1 = ps1.executeQuery();
      int cnt = 0;
      String employeeName = null;
      List<Integer> histIds = new ArrayList<Integer>();
      while (r1.next()) {
        // The display name comes only from the first row, the highest id, as employee number and
        // name joined by a space.
        if (cnt == 0) {
          employeeName = r1.getString(1) + " " + r1.getString(2);
        }
        histIds.add(new Integer(r1.getInt(3)));
        cnt++;
      }
      // An empty result still yields an entry, with an empty id list and a null name, which
      // getReport treats as an error.
      histIdEnties = new HistIdEntries();
      histIdEnties.setHistEmployeeName(employeeName);
      histIdEnties.setHistIds(histIds);
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (Exception e) {
      // Non-SQL errors are printed and leave the result null.
      e.printStackTrace();
    } finally {
      if (r1 != null) {
        try {
          r1.close();
        } catch (SQLException e) {
        }
      }
      if (ps1 != null) {
        try {
          ps1.close();
        } catch (SQLException e) {
        }
      }
    }
    return histIdEnties;
  }

  /**
   * Modell zum Mappen der histEmployeIds bzw. des Namens von histEmployed
   */
  private class HistIdEntries {
    /**
     * Historical ids in descending order, as the query sorted them; getReport binds them in this
     * order.
     */
    private List<Integer> histIds;
    private String histEmployeeName;

    /**
     * @return the histIds
     */
    public List<Integer> getHistIds() {
      return histIds;
    }

    /**
     * @param histIds
     *          the histIds to set
     */
    public void setHistIds(List<Integer> histIds) {
      this.histIds = histIds;
    }

    /**
     * @return the histEmployeeName
     */
    public String getHistEmployeeName() {
      return histEmployeeName;
    }

    /**
     * @param histEmployeeName
     *          the histEmployeeName to set
     */
    public void setHistEmployeeName(String histEmployeeName) {
      this.histEmployeeName = histEmployeeName;
    }

  }

  /**
   * Marks overlapping work records of one day. Only types 0 and 4 take part, and each is compared
   * with all earlier ones in list order. Both records get the conflict flag when the earlier one
   * starts inside, ends inside, or encloses the current span. Bounds are inclusive, so 08:00-12:00
   * followed by 12:00-14:00 counts as a conflict.
   */
  private void checkWorkForConflicts(VRWorkDayEmployee workDay) {
    TreeMap<Date, VRWorkDayEmployeeRecord> map = new TreeMap<Date, VRWorkDayEmployeeRecord>();
    for (int i = 0; i < workDay.getRecords().size(); i++) {
      VRWorkDayEmployeeRecord record = workDay.getRecords().get(i);

      if (Utils.equals(record.getRecordType(), Integer.valueOf(0))
          || Utils.equals(record.getRecordType(), Integer.valueOf(4))) {

        Iterator<Date> j = map.keySet().iterator();
        while (j.hasNext()) {
          VRWorkDayEmployeeRecord r = map.get(j.next());
          if (r.getFromTs().getTime() >= record.getFromTs().getTime()
              && r.getFromTs().getTime() <= record.getToTs().getTime()) {

            r.setConflict(new Boolean(true));
            record.setConflict(new Boolean(true));
          } else if (r.getToTs().getTime() >= record.getFromTs().getTime()
              && r.getToTs().getTime() <= record.getToTs().getTime()) {
            r.setConflict(new Boolean(true));
            record.setConflict(new Boolean(true));
          } else if (r.getFromTs().getTime() <= record.getFromTs().getTime()
              && r.getToTs().getTime() >= record.getToTs().getTime()) {
            r.setConflict(new Boolean(true));
            record.setConflict(new Boolean(true));
          }
        }
        // Records are keyed by start time. A later record with the same start replaces the earlier
        // one for further comparisons, after the two were already compared with each other.
        map.put(record.getFromTs(), record);
      }
    }
  }

  /**
   * For each record of type 2, 3 or 5, sums the hours it overlaps all type 0 and 4 records of the
   * day and stores that sum as its corrected total, replacing any earlier value. For example, a
   * type 2 record from 10:00 to 11:30 against a type 0 record from 09:00 to 11:00 overlaps from
   * 10:00 to 11:00, giving 1.0.
   */
  private VRWorkDayEmployee calculateEOOSTimes(VRWorkDayEmployee wde) {
    for (int i = 0; i < wde.getRecords().size(); i++) {
      VRWorkDayEmployeeRecord rowEoos = wde.getRecords().get(i);
      if (Utils.equals(rowEoos.getRecordType(), Integer.valueOf(2))
          || Utils.equals(rowEoos.getRecordType(),
              Integer.valueOf(5))
          || Utils.equals(rowEoos.getRecordType(), Integer.valueOf(3))) {
        double total = 0d;
        for (int j = 0; j < wde.getRecords().size(); j++) {
          VRWorkDayEmployeeRecord rowWorkSchool = wde.getRecords()
              .get(j);
          if (Utils.equals(rowWorkSchool.getRecordType(), Integer.valueOf(0))
              || Utils.equals(rowWorkSchool.getRecordType(), Integer.valueOf(4))) {
            Date maxBegin = rowEoos.getFromTs();
            if (maxBegin.before(rowWorkSchool.getFromTs())) {
              maxBegin = rowWorkSchool.getFromTs();
            }
            Date minEnd = rowEoos.getToTs();
            if (minEnd.after(rowWorkSchool.getToTs())) {
              minEnd = rowWorkSchool.getToTs();
            }
            // Wenn minEnd grsser als maxBegin, dann berlappen sich die
            // Abschitte
            if (minEnd.after(maxBegin)) {
              // The overlap in milliseconds is turned into hours by dividing by 3,600,000.
              total += new Double((minEnd.getTime() - maxBegin.getTime()) / (1000.0 * 60 * 60));

            }
          }
        }
        rowEoos.setCorrectedTotal(total);
      }
    }
    return wde;
  }

  /**
   * Reduces the corrected total of each type 0 or 4 record by the totals of type 1 records of the
   * same saloon that start within it, and by the hours it overlaps any type 2, 3 or 5 record. It
   * then sums the reduced type 0 and 4 totals into the day's total time. The reductions start from
   * the corrected total the record already carries.
   */
  private void calculate(VRWorkDayEmployee wde) {
    wde = this.calculateEOOSTimes(wde);
    double total = 0d;
    for (int i = 0; i < wde.getRecords().size(); i++) {
      VRWorkDayEmployeeRecord rowWorkSchool = wde.getRecords().get(i);
      if (Utils.equals(rowWorkSchool.getRecordType(), Integer.valueOf(0))
          || Utils
              .equals(rowWorkSchool.getRecordType(), Integer.valueOf(4))) {

        for (int j = 0; j < wde.getRecords().size(); j++) {
          VRWorkDayEmployeeRecord rowAtJ = wde.getRecords().get(j);
          if (Utils.equals(rowAtJ.getSaloonNo(), rowWorkSchool.getSaloonNo())
              && Utils.equals(rowAtJ.getRecordType(), Integer.valueOf(1))
              && rowAtJ.getFromTs().getTime() >= rowWorkSchool.getFromTs().getTime()
              && rowAtJ.getFromTs().getTime() < rowWorkSchool.getToTs().getTime()) {
            // A type 1 record counts when it starts in the range [from, to), so one starting
            // exactly at the work end is not subtracted. Example: a work record 08:00-16:00
            // carrying 8.0, minus a type 1 record at 12:00 with total 0.5, gives 7.5.
            rowWorkSchool.setCorrectedTotal(rowWorkSchool.getCorrectedTotal() - rowAtJ.getTotal());

          }

          if (Utils.equals(rowAtJ.getRecordType(), Integer.valueOf(2))
              || Utils.equals(rowAtJ.getRecordType(), Integer.valueOf(3))
              || Utils.equals(rowAtJ.getRecordType(), Integer.valueOf(5))) {
            Date maxBegin = rowAtJ.getFromTs();
            if (maxBegin.before(rowWorkSchool.getFromTs())) {
              maxBegin = rowWorkSchool.getFromTs();
            }
            Date minEnd = rowAtJ.getToTs();
            if (minEnd.after(rowWorkSchool.getToTs())) {
              minEnd = rowWorkSchool.getToTs();
            }
            // Wenn minEnd grsser als maxBegin, dann berlappen sich die
            // Abschitte
            if (minEnd.after(maxBegin)) {
              // Continuing the example, a type 2 record from 15:00 to 17:00 overlaps the
              // 08:00-16:00 work record by one hour, leaving 6.5.
              rowWorkSchool.setCorrectedTotal(rowWorkSchool.getCorrectedTotal()
                  - (minEnd.getTime() - maxBegin.getTime()) / (1000.0 * 60 * 60));
            }

          }
        }
      }

      if (Utils.equals(rowWorkSchool.getRecordType(), Integer.valueOf(0))
          || Utils
              .equals(rowWorkSchool.getRecordType(), Integer.valueOf(4))) {
        // Only the reduced type 0 and 4 totals enter the day total; the overlap totals from
        // calculateEOOSTimes are not added.
        total += rowWorkSchool.getCorrectedTotal();
      }

    }
    wde.setTotalTime(new Double(total));
  }

  /**
   * @param clientNo
   *          the clientNo to set
   */
  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  /**
   * @return the clientNo
   */
  public Integer getClientNo() {
    return clientNo;
  }

  /**
   * @param employeeId
   *          the employeeId to set
   */
  public void setEmployeeId(Integer employeeId) {
    this.employeeId = employeeId;
  }

  /**
   * @return the employeeId
   */
  public Integer getEmployeeId() {
    return employeeId;
  }

  /**
   * @return the dFrom
   */
  public Date getdFrom() {
    return dFrom;
  }

  /**
   * @param dFrom
   *          the dFrom to set
   */
  public void setdFrom(Date dFrom) {
    this.dFrom = dFrom;
  }

  /**
   * @return the dTo
   */
  public Date getdTo() {
    return dTo;
  }

  /**
   * @param dTo
   *          the dTo to set
   */
  public void setdTo(Date dTo) {
    this.dTo = dTo;
  }

}
