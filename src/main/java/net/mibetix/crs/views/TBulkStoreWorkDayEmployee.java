/*
 * Rewrites one employee's time records for one day as a bulk of queued transactions. executeSQL
 * rejects closed days, reads the stored rows, picks the history employee id, checks the day
 * against the latest closed day and, in mode 0, merges stored records into the new ones.
 * createTransactions sorts records into start-ordered maps by type and saloon, clamps them to a
 * 24-hour window, trims overlaps and crops pauses, then queues deletes of stored rows and inserts
 * of the results. getInsertTransaction does the same normalization without database access and
 * returns only inserts. Both entry points set from, to and histEmployeeId, which the helpers read.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.WorkDayEmployee;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;

/**
 * Bulk to update a WorkDayEmployee-Record.<br>
 * Mode creates the logic how bulk is working on the database table
 * WORK_DAY_EMPLOYEE_RECORDS:<br>
 * <ul>
 * <li>insertTable: existing records of the data base will be added to
 * newWorkDayEmployeeRecords.</li>
 * <li>unchanged: does nothing ...</li>
 * </ul>
 */
public class TBulkStoreWorkDayEmployee extends TBulk {

   private static final long serialVersionUID = 1L;

   /**
    * Mode value under which executeSQL clones the day's stored records into
    * newWorkDayEmployeeRecords before normalizing, so they are written back together with the new
    * ones; toBeDeleted, when set, names the one stored record that is left out.
    */
   public static final int ADD_TABLE_DATA_TO_NEW_WORKDAYEMPLOYEEREOCORDS = 0;

   /**
    * Default mode: only the records in newWorkDayEmployeeRecords are inserted, while executeSQL
    * still queues deletes for all stored records of the day.
    */
   public static final int UNCHANGE_NEW_WORKDAYEMPLOYEEREOCORDS = 1;

   /**
    * Required by both entry points; the queries use it to find, through t_hist_employees, every
    * history id whose rows belong to this employee.
    */
   private Integer employeeId;

   /**
    * Stamped on every inserted row. executeSQL takes it from the first stored WorkDayEmployee row
    * of the day or, if there is none, from the StoreHistEmployee procedure; getInsertTransaction
    * takes it from its argument.
    */
   private Integer histEmployeeId = null;

   private Integer clientNo;

   private Integer saloonNo;

   /**
    * Day being rewritten: the start of the window and the day_ts value bound in the queries and
    * written into each new WorkDayEmployee row.
    */
   private java.util.Date day;

   /**
    * Start of the window that addRecord clamps records into; both entry points set it to day
    * before createTransactions runs.
    */
   private java.util.Date from;

   /**
    * End of the window, 24 hours after from; a record starting at or after it is dropped by
    * addRecord.
    */
   private java.util.Date to;

   /**
    * executeSQL merges stored records only when Utils.equals finds this equal to 0.
    */
   private Integer mode = UNCHANGE_NEW_WORKDAYEMPLOYEEREOCORDS;

   /**
    * Stored record to leave out during the mode-0 merge; it is matched by day, client, history
    * employee, record type and work record id, not by identity. Null keeps every stored record.
    */
   private WorkDayEmployeeRecord toBeDeleted = null;

   /**
    * Input records. addRecord, walkRecords and restrictPauseByWorkRecords change the times of
    * these objects in place, and in mode 0 this vector also receives clones of the stored records.
    */
   private Vector<WorkDayEmployeeRecord> newWorkDayEmployeeRecords = new Vector<WorkDayEmployeeRecord>();

   /**
    * Distinct saloon numbers met by addRecord, null included, in first-seen order; drives pause
    * cropping and the extra WorkDayEmployee inserts.
    */
   private Vector<Integer> saloons = new Vector<Integer>();

   /**
    * Adds WorkDayEmployeeRecord to map. This methode also reads the from and
    * and to time and sets it if it is not set. It instruments about found
    * saloons.
    *
    * @param map : Collection, used to collect records.
    * @param r : Record, to be added.
    */
   private void addRecord(TreeMap<java.util.Date, WorkDayEmployeeRecord> map, WorkDayEmployeeRecord r) {
      // Missing times default to the window bounds, so a record with neither time covers the whole
      // day.
      if (r.getFromTs() == null) r.setFromTs(from);
      if (r.getToTs() == null) r.setToTs(to);

      // Zero-length records are dropped before anything else and never register their saloon.
      if (r.getFromTs().getTime() == r.getToTs().getTime()) return;

      // Reversed records are swapped rather than rejected, e.g. 10:00–08:00 becomes 08:00–10:00.
      if (r.getFromTs().getTime() > r.getToTs().getTime()) {
         Date d = r.getToTs();
         r.setToTs(r.getFromTs());
         r.setFromTs(d);
      }

      // Clamps into [from, to): with the window 00:00–24:00, a record 22:00–02:00 of the next day
      // becomes 22:00–24:00, while a record wholly before from or starting at or after to leaves
      // through one of the two return checks.
      if (r.getFromTs().getTime() < from.getTime()) r.setFromTs(from);
      if (r.getFromTs().getTime() >= to.getTime()) return;

      if (r.getToTs().getTime() > to.getTime()) r.setToTs(to);
      if (r.getToTs().getTime() <= from.getTime()) return;

      // Saloons are registered only for records that survive clamping, so a saloon whose records
      // all fall outside the window gets no WorkDayEmployee row through this list.
      if (!saloons.contains(r.getSaloonNo())) {
         saloons.add(r.getSaloonNo());
      }

      // Keyed by start time: a second record with the same start is merged by keeping the later
      // end, e.g. 08:00–10:00 then 08:00–12:00 leaves one entry 08:00–12:00; the second object
      // itself is not stored, and a shorter duplicate changes nothing.
      WorkDayEmployeeRecord er = map.get(r.getFromTs());
      if (er == null) {
         map.put(r.getFromTs(), r);
      } else if (er.getToTs().getTime() < r.getToTs().getTime()) {
         er.setToTs(r.getToTs());
      }
   }

   /**
    * Create Insert Transactions for WorkDayEmployee table.
    * @param oldWorkDayEmployee
    */
   private void createEmployeeWorkDayInsertTransactions(Vector<WorkDayEmployee> oldWorkDayEmployee) {

      // Saloons already given an insert in this call, so each saloon gets at most one
      // WorkDayEmployee row.
      Hashtable<Integer, Integer> existingSaloons = new Hashtable<Integer, Integer>();

      // First one row per distinct saloon of the stored rows, so a saloon that had a work day
      // keeps it even when no new record names it.
      Iterator i = oldWorkDayEmployee.iterator();
      while (i.hasNext()) {
         WorkDayEmployee oldWde = (WorkDayEmployee) i.next();

         // A fresh row is built because the stored row is the key of a queued delete; only its
         // saloon is carried over, while client, day and history id come from this bulk.
         WorkDayEmployee wde = new WorkDayEmployee();
         wde.setClientNo(this.clientNo);
         wde.setDayTs(new java.sql.Date(day.getTime()));
         wde.setHistEmployeeId(histEmployeeId);
         wde.setSaloonNo(oldWde.getSaloonNo());
         if (!existingSaloons.containsKey(oldWde.getSaloonNo())) {
            existingSaloons.put(oldWde.getSaloonNo(), oldWde.getSaloonNo());
            TInsert t = new TInsert();
            t.setRow(wde);
            this.getTransactions().add(t);
         }
      }

      // Then saloons met only in the new records; null saloons are skipped here although addRecord
      // may have collected them.
      Iterator it = this.saloons.iterator();
      while (it.hasNext()) {
         Integer saloon = (Integer) it.next();
         if (saloon != null && !existingSaloons.containsKey(saloon)) {
            existingSaloons.put(saloon, saloon);
            WorkDayEmployee wde = new WorkDayEmployee();
            wde.setClientNo(this.clientNo);
            wde.setDayTs(new java.sql.Date(day.getTime()));
            wde.setHistEmployeeId(histEmployeeId);
            wde.setSaloonNo(saloon);
            TInsert t = new TInsert();
            t.setRow(wde);
            this.getTransactions().add(t);
         }
      }
   }

   /**
    * Create insert transactions for a bunch of WorkDayEmployeeRecords. Elements 
    * in map will be changed with this methode.
    * 
    * @param map
    */
   private void createInsertTransactions(TreeMap<java.util.Date, WorkDayEmployeeRecord> map) {

      // Iteration follows start-time order, so inserts are queued chronologically within a map;
      // every record gets the current histEmployeeId, overwriting what a cloned stored record
      // carried.
      Iterator<java.util.Date> i = map.keySet().iterator();
      while (i.hasNext()) {
         WorkDayEmployeeRecord r = map.get(i.next());
         r.setHistEmployeeId(this.histEmployeeId);
         TInsert t = new TInsert();
         t.setRow(r);
         this.getTransactions().add(t);
      }
   }

   /**
    * Resolves overlaps within one start-ordered map by cutting each record to end where the next
    * begins, so the later-starting record wins. For example 08:00–12:00 and 10:00–14:00 become
    * 08:00–10:00 and 10:00–14:00, and 08:00–12:00 with 09:00–10:00 become 08:00–09:00 and
    * 09:00–10:00. Only neighbouring pairs are compared.
    */
   private void walkRecords(TreeMap<java.util.Date, WorkDayEmployeeRecord> map) {

      // Keys are collected and removed after the loop because removing from the TreeMap while
      // iterating its key set this way would throw ConcurrentModificationException.
      Vector<java.util.Date> keysToRemove = new Vector<java.util.Date>();

      WorkDayEmployeeRecord previous = null;
      Iterator<java.util.Date> i = map.keySet().iterator();
      while (i.hasNext()) {

         WorkDayEmployeeRecord r = map.get(i.next());

         if (previous != null) {
            // Strictly greater, so records that only touch, one ending when the next starts, are
            // left unchanged.
            if (previous.getToTs().getTime() > r.getFromTs().getTime()) {
               previous.setToTs(r.getFromTs());

               // A predecessor cut to zero or negative length is marked by its start time, which
               // is its map key since addRecord stored it under that value.
               if ((previous.getToTs().getTime() - previous.getFromTs().getTime()) <= 0) keysToRemove.add(previous.getFromTs());
            }
         }
         previous = r;

      }

      Iterator<java.util.Date> i1 = keysToRemove.iterator();
      while (i1.hasNext()) {
         java.util.Date d = i1.next();
         if (map.containsKey(d)) map.remove(d);
      }

   }

   /**
    * Removes empty records from given map. Modifies map.
    * @param map
    */
   private void removeEmptyRecords(TreeMap<java.util.Date, WorkDayEmployeeRecord> map) {
      // Uses the same deferred removal as walkRecords; the key taken is the record's current
      // start, and the containsKey check skips keys no longer present.
      Vector<java.util.Date> keysToRemove = new Vector<java.util.Date>();

      Iterator<java.util.Date> i = map.keySet().iterator();
      while (i.hasNext()) {
         java.util.Date date = i.next();
         WorkDayEmployeeRecord r = map.get(date);

         // A record whose end is not after its start, e.g. 09:00–09:00, is removed.
         if ((r.getToTs().getTime() - r.getFromTs().getTime()) <= 0) keysToRemove.add(r.getFromTs());
      }

      Iterator<java.util.Date> i1 = keysToRemove.iterator();
      while (i1.hasNext()) {
         java.util.Date d = i1.next();
         if (map.containsKey(d)) map.remove(d);
      }

   }

   /**
    * Restrict Pause records by work times. 
    * 
    * @param work
    * @param pause
    * @return new restricted pause records
    */
   private TreeMap<java.util.Date, WorkDayEmployeeRecord> restrictPauseByWorkRecords(TreeMap<java.util.Date, WorkDayEmployeeRecord> work, TreeMap<java.util.Date, WorkDayEmployeeRecord> pause) {
      // Pauses overlapping an interval are clipped to it in place and gathered into a new map
      // keyed by their clipped start; a pause overlapping no interval is not added and so never
      // gets an insert. Null work or pause yields an empty map.
      TreeMap<java.util.Date, WorkDayEmployeeRecord> pause2 = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
      if (work != null) {
         Iterator<java.util.Date> j = work.keySet().iterator();
         while (j.hasNext()) {
            WorkDayEmployeeRecord wr = work.get(j.next());

            if (pause != null) {
               Iterator<java.util.Date> i = pause.keySet().iterator();
               while (i.hasNext()) {
                  WorkDayEmployeeRecord pr = pause.get(i.next());
                  // Pauses wholly outside this interval are left as they are and not added to
                  // pause2 for it (another work interval of the saloon may hold them).
                  if (pr.getFromTs().getTime() > wr.getToTs().getTime()) {
                     continue; // outside ...
                  } else if (pr.getToTs().getTime() < wr.getFromTs().getTime()) {
                     continue; // outside ...
                  } else if (pr.getFromTs().getTime() > wr.getFromTs().getTime()) {
                     if (pr.getToTs().getTime() > wr.getToTs().getTime()) pr.setToTs(wr.getToTs());
                     pause2.put(pr.getFromTs(), pr);
                  } else {
                     // Pause starts at or before the interval: its start moves to the interval
                     // start, and if it also overruns the end it becomes the interval itself;
                     // against 08:00–12:00, 07:00–13:00 becomes 08:00–12:00 and 07:30–09:00
                     // becomes 08:00–09:00.
                     if (pr.getToTs().getTime() > wr.getToTs().getTime()) {
                        pr.setFromTs(wr.getFromTs());
                        pr.setToTs(wr.getToTs());
                     } else {
                        pr.setFromTs(wr.getFromTs());
                     }
                     pause2.put(pr.getFromTs(), pr);
                  }
               }
            }
         }
      }
      return pause2;
   }

   /**
    * Builds the whole transaction list from newWorkDayEmployeeRecords in fixed stages: classify
    * into maps, trim overlaps, drop empties, crop pauses, queue deletes unless isAgentService,
    * then queue inserts. The stored rows serve only as delete keys and as a saloon source; with
    * isAgentService true both vectors are ignored.
    */
   private void createTransactions(Vector<WorkDayEmployeeRecord> oldWorkDayEmployeeRecords, Vector<WorkDayEmployee> oldWorkDayEmployee, boolean isAgentService) {

      // Work, pause and school records are kept per saloon, so trimming and pause cropping stay
      // within one saloon; the other maps are shared by all saloons, so overlapping sick or
      // holyday records of two saloons trim each other.
      HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> work = new HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>>();
      HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> pause = new HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>>();
      TreeMap<java.util.Date, WorkDayEmployeeRecord> other = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
      TreeMap<java.util.Date, WorkDayEmployeeRecord> sick = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
      TreeMap<java.util.Date, WorkDayEmployeeRecord> holyday = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
      TreeMap<java.util.Date, WorkDayEmployeeRecord> absent = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
      HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> school = new HashMap<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>>();

      Iterator<WorkDayEmployeeRecord> i = this.newWorkDayEmployeeRecords.iterator();
      while (i.hasNext()) {
         WorkDayEmployeeRecord r = i.next();

         TreeMap<java.util.Date, WorkDayEmployeeRecord> w;
         TreeMap<java.util.Date, WorkDayEmployeeRecord> p;
         TreeMap<java.util.Date, WorkDayEmployeeRecord> s;

         // Type 0 goes to work, 1 to pause, 2 to holyday, 3 to sick, 4 to school and 6 to absent;
         // every other type, 5 included, is pooled in other.
         switch (r.getRecordType()) {
            case 0:
               w = work.get(r.getSaloonNo());
               if (w == null) {
                  w = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
                  work.put(r.getSaloonNo(), w);
               }
               addRecord(w, r);
               break;
            case 1:
               p = pause.get(r.getSaloonNo());
               if (p == null) {
                  p = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
                  pause.put(r.getSaloonNo(), p);
               }
               addRecord(p, r);
               break;
            case 2:
               addRecord(holyday, r);
               break;
            case 3:
               addRecord(sick, r);
               break;
            case 4:
               s = school.get(r.getSaloonNo());
               if (s == null) {
                  s = new TreeMap<java.util.Date, WorkDayEmployeeRecord>();
                  school.put(r.getSaloonNo(), s);
               }
               addRecord(s, r);
               break;
            case 6:
               addRecord(absent, r);
               break;
            default:
               addRecord(other, r);
         }
      }

      // Trimming runs per map, so records of different categories may still overlap afterwards;
      // only pauses are later aligned, and only to work or school time.
      Iterator<Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>>> it = work.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();

         walkRecords(me.getValue());
      }

      it = pause.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         walkRecords(me.getValue());
      }

      walkRecords(sick);
      walkRecords(holyday);

      it = school.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         walkRecords(me.getValue());

      }

      walkRecords(absent);
      walkRecords(other);

      /*
       * remove empty records
       */

      it = work.entrySet().iterator();
      // A second pass over every map drops any record whose end is still not after its start.
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         removeEmptyRecords(me.getValue());
      }

      it = pause.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         removeEmptyRecords(me.getValue());
      }

      it = school.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<Date, WorkDayEmployeeRecord>> me = it.next();
         removeEmptyRecords(me.getValue());
      }

      removeEmptyRecords(sick);
      removeEmptyRecords(other);
      removeEmptyRecords(holyday);
      removeEmptyRecords(absent);

      /*
       * Crop the times of the pausetimes by working times
       */
      Iterator<Integer> j = this.saloons.iterator();
      // Each saloon's pauses are cropped to its school intervals when it has any, else to its work
      // intervals; a saloon with neither loses all its pauses. School takes precedence even when
      // work records exist, so pauses inside work time but outside school time are dropped.
      while (j.hasNext()) {
         Integer saloon = j.next();

         if (school.containsKey(saloon)) {
            TreeMap<java.util.Date, WorkDayEmployeeRecord> pause2 = restrictPauseByWorkRecords(school.get(saloon), pause.get(saloon));
            // The cropped map replaces the saloon's pause map, so only pauses gathered by
            // restrictPauseByWorkRecords reach the inserts.
            pause.remove(saloon);
            pause.put(saloon, pause2);
         } else if (work.containsKey(saloon)) {
            TreeMap<java.util.Date, WorkDayEmployeeRecord> pause2 = restrictPauseByWorkRecords(work.get(saloon), pause.get(saloon));
            pause.remove(saloon);
            pause.put(saloon, pause2);
         } else {
            pause.remove(saloon);
         }
      }

      if (work.isEmpty()) {
      }

      /* delete records and insert new ... */

      if (!isAgentService) {
         // Every stored record of the day is deleted with the record itself as key, including
         // those the mode-0 merge re-added as clones, so they return only through the inserts
         // below.
         Iterator<WorkDayEmployeeRecord> i1 = oldWorkDayEmployeeRecords.iterator();
         while (i1.hasNext()) {
            WorkDayEmployeeRecord r = i1.next();
            TDelete t = new TDelete();
            t.setKey(r);
            this.getTransactions().add(t);
         }

         /*
          * Now Delete WorkDayEmployee table entries
          */
         Iterator<WorkDayEmployee> i2 = oldWorkDayEmployee.iterator();
         // The day's WorkDayEmployee rows are deleted as well and rebuilt by
         // createEmployeeWorkDayInsertTransactions, all queued before any record insert.
         while (i2.hasNext()) {
            WorkDayEmployee r = i2.next();
            TDelete t = new TDelete();
            t.setKey(r);
            this.getTransactions().add(t);
         }

         createEmployeeWorkDayInsertTransactions(oldWorkDayEmployee);
      }

      // Record inserts follow all deletes in the list; HashMap gives no fixed saloon order, but
      // within a saloon the TreeMap keeps start order.
      it = work.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         createInsertTransactions(me.getValue());
      }
      it = pause.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         createInsertTransactions(me.getValue());
      }
      it = school.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<Integer, TreeMap<java.util.Date, WorkDayEmployeeRecord>> me = it.next();
         createInsertTransactions(me.getValue());
      }
      createInsertTransactions(sick);
      createInsertTransactions(other);
      createInsertTransactions(holyday);
      createInsertTransactions(absent);

   }

   /**
    * Runs the normalization without the database: no closed-day or close-date check, no reads, no
    * deletes and no WorkDayEmployee inserts, only record inserts stamped with histEmplId. The
    * queued transactions are returned, not executed, and mode and toBeDeleted play no part.
    */
   public Vector<Transaction> getInsertTransaction(Integer histEmplId) throws TransactException {
      // The three required fields are checked in the same order and with the same code as in
      // executeSQL.
      if (this.clientNo == null) {
         throw new TransactException(14, "clientNo is null");
      }
      if (this.employeeId == null) {
         throw new TransactException(14, "employeeId is null");
      }
      if (this.day == null) {
         throw new TransactException(14, "day is null");
      }

      // Must be set before createTransactions, which copies it into each inserted record.
      this.histEmployeeId = histEmplId;
      this.from = this.day;
      // to is from plus 24 hours, e.g. day at 00:00 gives a window ending at 00:00 of the next
      // day.
      Calendar c = Calendar.getInstance();
      c.setTime(this.from);
      c.add(Calendar.HOUR_OF_DAY, 24);
      this.to = c.getTime();

      this.createTransactions(new Vector<WorkDayEmployeeRecord>(), new Vector<WorkDayEmployee>(), true);

      return this.getTransactions();
   }

   /**
    * Entry point when the bulk runs: validates, refuses closed days, reads stored rows, settles
    * the history id, checks the close date, queues deletes and inserts, then calls the base class
    * executeSQL with the same connection and cache.
    */
   @Override
   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
      if (this.clientNo == null) {
         throw new TransactException(14, "clientNo is null");
      }
      if (this.employeeId == null) {
         throw new TransactException(14, "employeeId is null");
      }
      if (this.day == null) {
         throw new TransactException(14, "day is null");
      }

      // Window computed as in getInsertTransaction because addRecord needs from and to.
      this.from = this.day;
      Calendar c = Calendar.getInstance();
      c.setTime(this.from);
      c.add(Calendar.HOUR_OF_DAY, 24);
      this.to = c.getTime();

      // A day with any closed row for this employee is rejected before anything is read or queued;
      // the exception carries the message key day_is_closed.
      boolean closed = isDayClosed(connection);
      if (!closed) {

         Vector<WorkDayEmployee> oldWorkDayEmployee = readWorkDayEmployee(connection, cache);
         // An existing work day fixes the history id, so rewritten rows keep the id of the stored
         // ones; with several rows only the first is used.
         if (oldWorkDayEmployee.size() > 0) {
            histEmployeeId = oldWorkDayEmployee.elementAt(0).getHistEmployeeId();
         }

         // Without a stored work day the id comes from StoreHistEmployee; an SQL failure here
         // aborts the bulk as a TransactException.
         if (this.histEmployeeId == null) {
            try {
               this.histEmployeeId = new Integer(histEmployee(connection, this.clientNo.intValue(), this.employeeId.intValue()));
            } catch (SQLException e) {
               throw new TransactException("could not get histEmployeeId ", e);
            }
         }

         // Covers all the employee's days, not only this one; null when none is closed.
         Date latestCloseDay = getLatestClosedDate(connection, this.employeeId);

         // checkUpdatesAllowed either throws or returns true, so the transactions are built
         // whenever it returns.
         if (checkUpdatesAllowed(latestCloseDay, oldWorkDayEmployee)) {

            Vector<WorkDayEmployeeRecord> oldWorkDayEmployeeRecords = readWorkDayEmployeeRecords(connection, cache);

            // Mode 0 merges stored records into the new ones before normalization, so they compete
            // in overlap trimming; the merged list stays in newWorkDayEmployeeRecords.
            if (Utils.equals(this.mode, 0)) updateNewRecords(oldWorkDayEmployeeRecords);

            this.createTransactions(oldWorkDayEmployeeRecords, oldWorkDayEmployee, false);
         }

         return super.executeSQL(connection, cache);

      } else {
         TransactException tex = new TransactException(-1, "Day has allready been closed");
         tex.message = "day_is_closed";
         throw tex;
      }
   }

   /**
    * Checks that there is no invalid worday. Day has to be newer than latest
    * close. If work day has been found this is ok.
    * @param latestCloseDay
    * @param oldWorkDayEmployee
    * @return
    * @throws TransactException
    */
   private boolean checkUpdatesAllowed(Date latestCloseDay, Vector<WorkDayEmployee> oldWorkDayEmployee) throws TransactException {
      // Only a day before the latest closed day is restricted, since after() is strict: then a
      // work day must already exist and each new record's saloon must be one of its saloons, a
      // null saloon passing whenever any stored row exists. Example: stored saloons {3}, a record
      // for saloon 3 passes and one for saloon 5 throws.
      if (latestCloseDay != null && latestCloseDay.after(this.day)) {
         if (oldWorkDayEmployee.isEmpty()) { throw new TransactException(-1, "could not add new work day for day: " + this.day + " this day is older than latest close day: "
               + latestCloseDay); }
         Iterator iterator = newWorkDayEmployeeRecords.iterator();
         while (iterator.hasNext()) {
            WorkDayEmployeeRecord wder = (WorkDayEmployeeRecord) iterator.next();

            // check if for this Saloon is any valid workDay
            boolean found = false;
            if (wder.getSaloonNo() != null) {
               Iterator iterator2 = oldWorkDayEmployee.iterator();
               while (iterator2.hasNext()) {
                  WorkDayEmployee workDayEmployee2 = (WorkDayEmployee) iterator2.next();
                  if (wder.getSaloonNo().equals(workDayEmployee2.getSaloonNo())) {
                     found = true;
                     break;
                  }
               }
            }
            else {
               if(oldWorkDayEmployee.size() > 0) {
                  found = true;
               }
            }

            if (!found) {
               throw new TransactException(-1, "could not add new work day record. No work day for given saloon: " + wder + " This day is older than latest close day: "
                     + latestCloseDay);
            }
         }
      }
      return true;
   }

   private void updateNewRecords(Vector<WorkDayEmployeeRecord> oldWorkDayEmployeeRecords) {
      // Clones are appended rather than the stored objects, because the stored ones are later used
      // as delete keys while addRecord and walkRecords change the new records' times in place.
      Iterator<WorkDayEmployeeRecord> i = oldWorkDayEmployeeRecords.iterator();
      while (i.hasNext()) {
         WorkDayEmployeeRecord r = i.next();

         if (toBeDeleted == null) {
            try {
               this.newWorkDayEmployeeRecords.add((WorkDayEmployeeRecord) r.clone());
            } catch (CloneNotSupportedException e) {
               // A record whose clone fails is left out of the merge after the trace is printed;
               // no exception reaches the caller.
               e.printStackTrace();
            }
         } else {
            // A stored record is skipped when day, client, history employee, record type and work
            // record id all match toBeDeleted; its delete is still queued, so it is gone after the
            // bulk.
            if (!(Utils.equals(r.getDayTs(), this.toBeDeleted.getDayTs()) && Utils.equals(r.getClientNo(), this.toBeDeleted.getClientNo()) && Utils.equals(r.getHistEmployeeId(), this.toBeDeleted.getHistEmployeeId())
                  && Utils.equals(r.getRecordType(), this.toBeDeleted.getRecordType()) && Utils.equals(r.getWorkRecordId(), this.toBeDeleted.getWorkRecordId()))) {
               try {
                  this.newWorkDayEmployeeRecords.add((WorkDayEmployeeRecord) r.clone());
               } catch (CloneNotSupportedException e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   /**
    * Loads all records of day for every history id of the employee in this client, using the cache
    * table's populate SQL as base and mapping each row reflectively.
    */
   public Vector<WorkDayEmployeeRecord> readWorkDayEmployeeRecords(Connection connection, Cache cache) throws TransactException {

      Vector<WorkDayEmployeeRecord> v = new Vector<WorkDayEmployeeRecord>();
      PreparedStatement ps = null;
      ResultSet r = null;

      try {

         CacheTable cacheTable = cache.getCacheTable(WorkDayEmployeeRecord.class.getName());
         Class<?> cls = Class.forName(WorkDayEmployeeRecord.class.getName());

         // The appended conditions begin with AND, so the populate SQL must already hold a WHERE
         // clause for the statement to be valid.
         String sql = cacheTable.getPopulateSQL() + " AND day_ts=?"
               + " AND hist_employee_id IN (SELECT he.hist_employee_id FROM t_hist_employees he WHERE he.employee_id = ? AND he.client_no = ?)";

         ps = connection.prepareStatement(sql);

         Integer clientId = clientNo;

         int index = 1;
         // Bind order follows the SQL text: the client id first only when the cache table reports
         // a client id column, then day as a timestamp, then employee and client for the subquery.
         if (cacheTable.getClientIdColumn() != null) ps.setInt(index++, clientId.intValue());
         ps.setTimestamp(index++, new java.sql.Timestamp(day.getTime()));
         ps.setInt(index++, employeeId.intValue());
         ps.setInt(index, clientId.intValue());

         r = ps.executeQuery();

         TRow row;

         while (r.next()) {
            row = (TRow) cls.newInstance();
            // Columns are read from index 1 into a fresh instance created through the class
            // object.
            cacheTable.getResult(row, r, 1);
            v.add((WorkDayEmployeeRecord) row);
         }

      } catch (SQLException ex) {
         // Every SQL or reflective failure becomes a TransactException.
         throw new TransactException("read failed", ex);
      } catch (SecurityException ex) {
         throw new TransactException("read failed", ex);
      } catch (IllegalArgumentException ex) {
         throw new TransactException("read failed", ex);
      } catch (NoSuchMethodException ex) {
         throw new TransactException("read failed", ex);
      } catch (IllegalAccessException ex) {
         throw new TransactException("read failed", ex);
      } catch (InvocationTargetException ex) {
         throw new TransactException("read failed", ex);
      } catch (ClassNotFoundException ex) {
         throw new TransactException("read failed", ex);
      } catch (InstantiationException ex) {
         throw new TransactException(ex);
      } finally {
         // Close failures are ignored so they cannot replace the result or the exception already
         // thrown.
         if (r != null) {
            try {
               r.close();
            } catch (java.sql.SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            } catch (java.sql.SQLException e) {
            }
         }
      }

      return v;
   }

   /**
    * Calls the StoreHistEmployee procedure with tenantNo and employeeId and returns its integer
    * OUT parameter; per JDBC, an SQL NULL comes back from getInt as 0. SQLException propagates to
    * the caller.
    */
   public int histEmployee(Connection connection, int tenantNo, int employeeId) throws java.sql.SQLException {

      CallableStatement ps = null;
      ResultSet r = null;
      try {
         ps = connection.prepareCall("{call StoreHistEmployee(?,?,?)}");
         ps.setInt(1, tenantNo);
         ps.setInt(2, employeeId);

         ps.registerOutParameter(3, java.sql.Types.INTEGER);

         ps.execute();

         return ps.getInt(3);
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (java.sql.SQLException e) {
            }
         }

         if (ps != null) {
            try {
               ps.close();
            } catch (java.sql.SQLException e) {
            }
         }
      }
   }

   /**
    * Loads the day's WorkDayEmployee rows for all history ids of the employee; bind order is the
    * optional client id, then client and employee for the subquery, then day as a java.sql.Date.
    */
   private Vector<WorkDayEmployee> readWorkDayEmployee(Connection connection, Cache cache) throws TransactException {

      Vector<WorkDayEmployee> vWorkDayEmployee = new Vector<WorkDayEmployee>();
      // Besorge alle WorkDayEmployee Zeilen für den Tag.
      CacheTable cacheTable = cache.getCacheTable(WorkDayEmployee.class.getName());

      String sqlWDE = cacheTable.getPopulateSQL();
      sqlWDE += " AND hist_employee_id "
            + "IN ( SELECT he.hist_employee_id "
            + "FROM t_hist_employees he "
            + "WHERE he.client_no = ? AND he.employee_id = ? " + ")";

      sqlWDE += " AND day_ts = ? ";

      PreparedStatement ps1 = null;
      ResultSet r1 = null;
      try {
         ps1 = connection.prepareStatement(sqlWDE);

         int index = 1;
         if (cacheTable.getClientIdColumn() != null) ps1.setInt(index++, clientNo.intValue());

         ps1.setInt(index++, clientNo.intValue());
         ps1.setInt(index++, employeeId.intValue());

         ps1.setDate(index++, new java.sql.Date(day.getTime()));

         r1 = ps1.executeQuery();

         Class<?> cls = Class.forName(WorkDayEmployee.class.getName());
         WorkDayEmployee wde;
         TRow row;

         /*
          * Aufbau und Fuellen der Schicht
          */

         while (r1.next()) {
            row = (TRow) cls.newInstance();
            cacheTable.getResult(row, r1, 1);
            wde = (WorkDayEmployee) row;
            vWorkDayEmployee.add(wde);
         }

      } catch (SQLException ex) {
         // The SQL error is printed and rethrown; any other failure, unchecked ones included, is
         // wrapped by the final catch.
         ex.printStackTrace();
         throw new TransactException(ex);
      } catch (ClassNotFoundException e) {
         throw new TransactException("read failed", e);
      } catch (InstantiationException e) {
         throw new TransactException("read failed", e);
      } catch (IllegalAccessException e) {
         throw new TransactException("read failed", e);
      } catch (SecurityException e) {
         throw new TransactException("read failed", e);
      } catch (IllegalArgumentException e) {
         throw new TransactException("read failed", e);
      } catch (NoSuchMethodException e) {
         throw new TransactException("read failed", e);
      } catch (InvocationTargetException e) {
         throw new TransactException("read failed", e);
      } catch (Exception e) {
         throw new TransactException("read failed", e);
      } finally {
         if (r1 != null) {
            try {
               r1.close();
            } catch (java.sql.SQLException e) {
            }
         }
         if (ps1 != null) {
            try {
               ps1.close();
            } catch (java.sql.SQLException e) {
            }
         }
      }

      return vWorkDayEmployee;
   }

   /**
    * Check if there has been some days closed in late times. Late means there
    * has been some days closed later than given day.
    * @param connection
    * @param employeeId
    * @return Date with latest close date or <code>null</code> if there was no close date found.
    */
   private Date getLatestClosedDate(Connection connection, Integer employeeId) {
      // Returns the largest day_ts among the employee's rows with closed = 1, a NULL closed
      // counting as 0. MAX yields one row even when nothing matches, and its NULL leaves date
      // null. SQL errors are rethrown as RuntimeException, not TransactException.
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

      Date date = null;

      PreparedStatement ps = null;
      ResultSet r = null;
      try {
         String sql = "SELECT MAX (wde.day_ts) " + "     FROM t_work_day_employees wde " + "        , t_hist_employees he " + "    WHERE he.client_no = wde.client_no "
               + "      AND he.hist_employee_id = wde.hist_employee_id " + "      AND wde.client_no = ? " + "      AND he.employee_id = ? "
               + "      AND coalesce(wde.closed, 0) = 1";

         sdf.parse("01.01.2015");

         ps = connection.prepareStatement(sql);

         ps.setInt(1, this.clientNo.intValue());
         ps.setInt(2, employeeId.intValue());

         r = ps.executeQuery();

         if (r.next()) {
            if (r.getDate(1) != null) {
               date = new Date(r.getDate(1).getTime());
            }
         }

      } catch (ParseException e) {
         e.printStackTrace();
      } catch (SQLException e) {
         e.printStackTrace();
         throw new RuntimeException("could not read latest closed day", e);
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (java.sql.SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            } catch (java.sql.SQLException e) {
            }
         }
      }
      return date;
   }

   private boolean isDayClosed(Connection connection) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

      Date date = null;

      PreparedStatement ps = null;
      ResultSet r = null;
      try {
         // True only when the largest closed flag of the employee's rows on this day is exactly 1;
         // with no rows the maximum is NULL, which getInt reads as 0, so such a day counts as
         // open.
         String sql = "SELECT MAX (coalesce(wde.closed, 0)) " + "     FROM t_work_day_employees wde " + "        , t_hist_employees he " + "    WHERE he.client_no = wde.client_no "
               + "      AND he.hist_employee_id = wde.hist_employee_id " + "      AND wde.client_no = ? " + "      AND wde.day_ts = ? " + "      AND he.employee_id = ? ";

         ps = connection.prepareStatement(sql);

         ps.setInt(1, this.clientNo.intValue());
         ps.setDate(2, new java.sql.Date(this.day.getTime()));
         ps.setInt(3, employeeId.intValue());

         r = ps.executeQuery();

         if (r.next()) {
            if (r.getInt(1) == 1) {
               return true;
            }
         }

      } catch (SQLException e) {
         e.printStackTrace();
         throw new RuntimeException("could not check closed day", e);
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (java.sql.SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            } catch (java.sql.SQLException e) {
            }
         }
      }
      return false;
   }

   /**
    * @return Returns the clientNo.
    */
   public Integer getClientNo() {
      return clientNo;
   }

   /**
    * @param clientNo
    *           The clientNo to set.
    */
   public void setClientNo(Integer clientNo) {
      this.clientNo = clientNo;
   }

   public Integer getEmployeeId() {
      return employeeId;
   }

   public void setEmployeeId(Integer employeeId) {
      this.employeeId = employeeId;
   }

   public java.util.Date getDay() {
      return day;
   }

   public void setDay(java.util.Date day) {
      this.day = day;
   }

   /**
    * Returns the live vector, so after a run its records carry the normalized times and, in mode
    * 0, the merged clones.
    */
   public Vector<WorkDayEmployeeRecord> getNewWorkDayEmployeeRecords() {
      return newWorkDayEmployeeRecords;
   }

   /**
    * Replaces the input; set it before executeSQL or getInsertTransaction.
    */
   public void setNewWorkDayEmployeeRecords(Vector<WorkDayEmployeeRecord> newWorkDayEmployeeRecords) {
      this.newWorkDayEmployeeRecords = newWorkDayEmployeeRecords;
   }

   public Integer getMode() {
      return mode;
   }

   public void setMode(Integer mode) {
      this.mode = mode;
   }

   public WorkDayEmployeeRecord getToBeDeleted() {
      return toBeDeleted;
   }

   /**
    * Read only by the mode-0 merge in executeSQL.
    */
   public void setToBeDeleted(WorkDayEmployeeRecord toBeDeleted) {
      this.toBeDeleted = toBeDeleted;
   }

   public Integer getSaloonNo() {
      return this.saloonNo;
   }

   public void setSaloonNo(Integer saloonNo) {
      this.saloonNo = saloonNo;
   }

}
