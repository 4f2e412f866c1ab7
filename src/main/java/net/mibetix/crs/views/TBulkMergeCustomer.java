/*
 * Merges one customer into a leading customer of the session's client as a single bulk
 * transaction. executeSQL refuses to run while the merged customer has a login row in the cache.
 * Otherwise it queues child updates, inserts and deletes through addTransaction: orders, absent
 * orders and old orders are moved to the leading id, master codes, statistic groups and
 * data-protection event logs are reconciled, a log entry is written, and the merged customer row
 * is deleted. Only the move of existing t_customer_logs rows runs at once on the connection;
 * everything else runs when super.executeSQL is called at the end. Callers must set
 * customerToMerge and customerId before execution.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerLog;
import net.mibetix.crs.beans.CustomerLogin;
import net.mibetix.crs.beans.CustomerMaster;
import net.mibetix.crs.beans.CustomerPolDataProtectionEventLog;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.OldOrder;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

/**
 * Bulk transaction whose children are all built inside executeSQL, in the order they are added.
 */
public class TBulkMergeCustomer extends TBulk {

  private static final long   serialVersionUID = 1L;

  /**
   * Customer whose data is moved away and whose row is deleted; its client number and id drive
   * every lookup on the merged side.
   */
  private Customer            customerToMerge;
  /**
   * Id of the surviving customer; it is paired with the session's client number, not with
   * customerToMerge's, to find the leading row.
   */
  private Integer             customerId;

  public Customer getCustomerToMerge() {
    return customerToMerge;
  }

  public void setCustomerToMerge(Customer customerToMerge) {
    this.customerToMerge = customerToMerge;
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
    // The key is built from the session client and customerId; two clones follow so the cached row
    // is never changed: leading keeps the unchanged state used as old row of the final update,
    // uleading collects the taken-over values.
    Customer leading = new Customer();
    Customer uleading = new Customer();
    leading.setClientNo(this.getSession().getClientNo());
    leading.setCustomerId(this.customerId);
    try {
      leading = (Customer) cache.getRow(Customer.class.getName(), leading.getKey()).clone();
      uleading = (Customer) leading.clone();
    } catch (CloneNotSupportedException e1) {
      e1.printStackTrace();
      throw new TransactException(e1, "Customer");
    }

    // check, ob jemand an der webseite ist
    LinkedHashMap<String, TRow> rows = cache.getRows(CustomerLogin.class.getName());
    // Runs before any child is queued, so a refusal with code 18 leaves the bulk empty.
    Iterator<String> keys = rows.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      CustomerLogin cl = (CustomerLogin) rows.get(key);
      if (Utils.equals(cl.getClientNo(), this.customerToMerge.getClientNo()) && Utils.equals(cl.getCustomerId(), this.customerToMerge.getCustomerId())) {
        // customer ist online
        throw new TransactException(18, "customer to merge is online");
      }
    }

    // alle orders
    rows = cache.getRows(Order.class.getName());
    // Orders come from the cache, not the database; each match becomes a TUpdate whose old row is
    // an unchanged clone and whose new row carries the leading id. A clone failure only skips that
    // one order.
    keys = rows.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      Order order = (Order) rows.get(key);
      if (Utils.equals(order.getClientNo(), this.customerToMerge.getClientNo()) && Utils.equals(order.getCustomerId(), this.customerToMerge.getCustomerId())) {
        TUpdate upd = new TUpdate();
        try {
          upd.setOldRow((Order) order.clone());
          Order newRow = (Order) order.clone();
          newRow.setCustomerId(this.customerId);
          upd.setRow(newRow);
          this.addTransaction(upd);
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
      }
    }

    // alle absent orders
    CacheTable table = cache.getCacheTable(AbsentOrder.class.getName());
    // Absent orders are read from the database: the table's populate SQL is extended with a
    // customer_id condition, and the bindings need that SQL to hold exactly one earlier
    // placeholder, which takes the client number.
    table.initializeStatements();
    PreparedStatement st = null;
    ResultSet rs = null;
    try {
      String sql = table.getPopulateSQL() + " and customer_id=?";
      System.err.println(sql);
      st = con.prepareStatement(sql);
      int pos = 1;
      st.setInt(pos++, this.customerToMerge.getClientNo());
      st.setInt(pos++, this.customerToMerge.getCustomerId());
      rs = st.executeQuery();
      while (rs.next()) {
        AbsentOrder absentOrder = new AbsentOrder();
        // Fills the bean from the current row, starting at column 1.
        table.getResult(absentOrder, rs, 1);
        TUpdate upd = new TUpdate();
        try {
          upd.setOldRow((AbsentOrder) absentOrder.clone());
          AbsentOrder newRow = (AbsentOrder) absentOrder.clone();
          newRow.setCustomerId(this.customerId);
          upd.setRow(newRow);
          this.addTransaction(upd);
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
      }
    } catch (SQLException ex) {
      throw new TransactException("merge failed", ex);
    } catch (SecurityException ex) {
      throw new TransactException("merge failed", ex);
    } catch (IllegalArgumentException ex) {
      throw new TransactException("merge failed", ex);
    } catch (NoSuchMethodException ex) {
      throw new TransactException("merge failed", ex);
    } catch (IllegalAccessException ex) {
      throw new TransactException("merge failed", ex);
    } catch (InvocationTargetException ex) {
      throw new TransactException("merge failed", ex);
    } finally {
      // Close errors are swallowed so they cannot replace an exception already in flight.
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex) {
        }
      }
      if (st != null) {
        try {
          st.close();
        } catch (SQLException ex) {
        }
      }
    }

    // alle alten orders
    table = cache.getCacheTable(OldOrder.class.getName());
    // st and rs are reset so the following finally only closes objects of this block.
    table.initializeStatements();
    st = null;
    rs = null;
    try {
      String sql = table.getPopulateSQL() + " and customer_id=?";
      System.err.println(sql);
      st = con.prepareStatement(sql);
      int pos = 1;
      st.setInt(pos++, this.customerToMerge.getClientNo());
      st.setInt(pos++, this.customerToMerge.getCustomerId());
      rs = st.executeQuery();
      while (rs.next()) {
        OldOrder oldOrder = new OldOrder();
        table.getResult(oldOrder, rs, 1);
        TUpdate upd = new TUpdate();
        try {
          upd.setOldRow((OldOrder) oldOrder.clone());
          OldOrder newRow = (OldOrder) oldOrder.clone();
          newRow.setCustomerId(this.customerId);
          upd.setRow(newRow);
          this.addTransaction(upd);
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
      }
    } catch (SQLException ex) {
      throw new TransactException("merge failed", ex);
    } catch (SecurityException ex) {
      throw new TransactException("merge failed", ex);
    } catch (IllegalArgumentException ex) {
      throw new TransactException("merge failed", ex);
    } catch (NoSuchMethodException ex) {
      throw new TransactException("merge failed", ex);
    } catch (IllegalAccessException ex) {
      throw new TransactException("merge failed", ex);
    } catch (InvocationTargetException ex) {
      throw new TransactException("merge failed", ex);
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex) {
        }
      }
      if (st != null) {
        try {
          st.close();
        } catch (SQLException ex) {
        }
      }
    }

    // prüfe, ob die benutzer den gleichen masterCd Code haben
    LinkedHashMap<String, TRow> customerMasterRows = cache.getRows(CustomerMaster.class.getName());
    CacheTable custMasterCt = cache.getCacheTable(CustomerMaster.class.getName());
    CustomerMaster customerMasterToDelete = null;
    CustomerMaster customerMasterLeading = null;
    keys = customerMasterRows.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      CustomerMaster customerMaster = (CustomerMaster) customerMasterRows.get(key);
      if (Utils.equals(customerMaster.getClientNo(), leading.getClientNo()) && Utils.equals(customerMaster.getCustomerId(), leading.getCustomerId())) {
        customerMasterLeading = new CustomerMaster();
        custMasterCt.copyTo(customerMaster, customerMasterLeading);
      }
      if (Utils.equals(customerMaster.getClientNo(), this.customerToMerge.getClientNo()) && Utils.equals(customerMaster.getCustomerId(), this.customerToMerge.getCustomerId())) {
        customerMasterToDelete = new CustomerMaster();
        custMasterCt.copyTo(customerMaster, customerMasterToDelete);
      }
    }
    // Text for the log body, set only when both customers have master rows and the codes differ.
    String masterCdDiff = null;

    // Leading has no master row but the merged one has: the code moves to a new row for the
    // leading id and the old row is deleted. If neither has a row, nothing is queued.
    if (customerMasterLeading == null) {
      if (customerMasterToDelete != null) {
        customerMasterLeading = new CustomerMaster();
        customerMasterLeading.setClientNo(leading.getClientNo());
        customerMasterLeading.setCustomerId(leading.getCustomerId());
        customerMasterLeading.setMasterCd(customerMasterToDelete.getMasterCd());
        TInsert ins = new TInsert();
        ins.setRow(customerMasterLeading);
        this.addTransaction(ins);

        TDelete del = new TDelete();
        del.setKey(customerMasterToDelete);
        this.addTransaction(del);
      }
    } else if (customerMasterToDelete != null) {
      // Example: leading "A", merged "B" gives "MasterCd: B"; a null merged code never produces a
      // note, and the merged row is deleted in both cases.
      if (customerMasterToDelete.getMasterCd() != null && !customerMasterToDelete.getMasterCd().equals(customerMasterLeading.getMasterCd())) {
        masterCdDiff = "MasterCd: " + customerMasterToDelete.getMasterCd();
      }
      TDelete del = new TDelete();
      del.setKey(customerMasterToDelete);
      this.addTransaction(del);
    }

    // überprüfe, ob die benutzer in den selben sondersuchgruppen sind
    LinkedHashMap<String, TRow> statisticGroupTagCustomerRows = cache.getRows(StatisticGroupTagCustomer.class.getName());
    CacheTable statisticGroupTagCustomerCt = cache.getCacheTable(StatisticGroupTagCustomer.class.getName());

    HashMap<Integer, StatisticGroupTagCustomer> statisticGroupTagCustomerToDelete = new HashMap<Integer, StatisticGroupTagCustomer>();
    HashMap<Integer, StatisticGroupTagCustomer> statisticGroupTagCustomerLeading = new HashMap<Integer, StatisticGroupTagCustomer>();

    keys = statisticGroupTagCustomerRows.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      StatisticGroupTagCustomer statisticGroupTagCustomer = (StatisticGroupTagCustomer) statisticGroupTagCustomerRows.get(key);
      if (Utils.equals(statisticGroupTagCustomer.getClientNo(), leading.getClientNo()) && Utils.equals(statisticGroupTagCustomer.getStatisticGroupTagCustomerId(), leading.getCustomerId())) {
        StatisticGroupTagCustomer copy = new StatisticGroupTagCustomer();
        statisticGroupTagCustomerCt.copyTo(statisticGroupTagCustomer, copy);
        statisticGroupTagCustomerLeading.put(copy.getStatisticGroupNo(), copy);
      }
      if (Utils.equals(statisticGroupTagCustomer.getClientNo(), this.customerToMerge.getClientNo()) && Utils.equals(statisticGroupTagCustomer.getStatisticGroupTagCustomerId(), this.customerToMerge.getCustomerId())) {
        StatisticGroupTagCustomer copy = new StatisticGroupTagCustomer();
        statisticGroupTagCustomerCt.copyTo(statisticGroupTagCustomer, copy);
        statisticGroupTagCustomerToDelete.put(copy.getStatisticGroupNo(), copy);
      }
    }

    // Example: leading in groups {1,2}, merged in {2,3}: group 3 is inserted for the leading id,
    // and the merged rows of groups 2 and 3 are both deleted.
    Iterator<Integer> iter = statisticGroupTagCustomerToDelete.keySet().iterator();
    while (iter.hasNext()) {
      Integer groupNo = iter.next();
      StatisticGroupTagCustomer sgtcToDelete = statisticGroupTagCustomerToDelete.get(groupNo);
      StatisticGroupTagCustomer sgtc = statisticGroupTagCustomerLeading.get(groupNo);
      if (sgtc == null) {
        // gruppe war bislang noch nicht zugewiesen
        StatisticGroupTagCustomer sgtcLeadingNew = new StatisticGroupTagCustomer();
        statisticGroupTagCustomerCt.copyTo(sgtcToDelete, sgtcLeadingNew);
        sgtcLeadingNew.setStatisticGroupTagCustomerId(leading.getCustomerId());
        TInsert ins = new TInsert();
        ins.setRow(sgtcLeadingNew);
        this.addTransaction(ins);
      }
      TDelete del = new TDelete();
      del.setKey(sgtcToDelete);
      this.addTransaction(del);
    }

    // The copy made through the Customer table serves every later read of the merged side and the
    // final delete key.
    Customer customerToDelete = new Customer();
    CacheTable cust = cache.getCacheTable(Customer.class.getName());
    cust.copyTo(this.customerToMerge, customerToDelete);

    // alle cpdal_log für alte customerId
    CustomerPolicyDataProtection customerPolicyDataProtection = new CustomerPolicyDataProtection();
    customerPolicyDataProtection.setClientNo(customerToDelete.getClientNo());
    customerPolicyDataProtection.setCustomerId(customerToDelete.getCustomerId());
    // The probe is replaced by the cache result; when that is null, the event-log and
    // data-protection steps are skipped.
    customerPolicyDataProtection = (CustomerPolicyDataProtection) cache.getRow(CustomerPolicyDataProtection.class.getName(), customerPolicyDataProtection.getKey());
    if (customerPolicyDataProtection != null) {

      // log-einträge weitergeben und löschen
      table = cache.getCacheTable(CustomerPolDataProtectionEventLog.class.getName());
      table.initializeStatements();
      st = null;
      rs = null;
      try {
        String sql = table.getPopulateSQL() + " and customer_id=?";
        System.err.println(sql);
        st = con.prepareStatement(sql);
        int pos = 1;
        st.setInt(pos++, customerPolicyDataProtection.getClientNo());
        st.setInt(pos++, customerPolicyDataProtection.getCustomerId());
        rs = st.executeQuery();
        while (rs.next()) {
          CustomerPolDataProtectionEventLog eventLog = new CustomerPolDataProtectionEventLog();
          table.getResult(eventLog, rs, 1);
          try {
            TInsert insert = new TInsert();
            // Insert and delete each take their own clone, so setting the leading id on the
            // inserted row cannot change the delete key.
            CustomerPolDataProtectionEventLog newRow = (CustomerPolDataProtectionEventLog) eventLog.clone();
            // Reads the field customerId, the same leading id as this.customerId.
            newRow.setCustomerId(customerId);
            insert.setRow(newRow);
            this.addTransaction(insert);
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
          try {
            TDelete delete = new TDelete();
            CustomerPolDataProtectionEventLog newRow = (CustomerPolDataProtectionEventLog) eventLog.clone();
            delete.setKey(newRow);
            this.addTransaction(delete);
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        }
      } catch (SQLException ex) {
        throw new TransactException("merge failed", ex);
      } catch (SecurityException ex) {
        throw new TransactException("merge failed", ex);
      } catch (IllegalArgumentException ex) {
        throw new TransactException("merge failed", ex);
      } catch (NoSuchMethodException ex) {
        throw new TransactException("merge failed", ex);
      } catch (IllegalAccessException ex) {
        throw new TransactException("merge failed", ex);
      } catch (InvocationTargetException ex) {
        throw new TransactException("merge failed", ex);
      } finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException ex) {
          }
        }
        if (st != null) {
          try {
            st.close();
          } catch (SQLException ex) {
          }
        }
      }

      // After its event logs are moved, the merged customer's data-protection row is deleted; the
      // leading customer's own row is not touched.
      TDelete del = new TDelete();
      del.setKey(customerPolicyDataProtection);
      this.addTransaction(del);
    }

    {
      // The log entry belongs to the leading id, takes the merged customer's client number and
      // gets the current time with a fixed subject.
      CustomerLog customerLog = new CustomerLog();
      customerLog.setClientNo(customerToDelete.getClientNo());
      customerLog.setCustomerId(this.customerId);
      customerLog.setCustomerLogTs(new Date());
      customerLog.setCustomerLogSubject("Kundenzusammenführung");

      // update marks changes to uleading and alone decides whether the final TUpdate is queued;
      // sep stays empty until the first body entry.
      boolean update = false;
      String sep = "";
      StringBuffer body = new StringBuffer();
      // Merged comments go into uleading, not the body. Example: leading "x", merged "y" gives "x;
      // y"; a null leading comment gives "; y".
      if (customerToDelete.getCustomerCommentTxt() != null && !Utils.equals(customerToDelete.getCustomerCommentTxt(), leading.getCustomerCommentTxt())) {
        String cmt = Utils.coalesce(leading.getCustomerCommentTxt(), "") + "; " + customerToDelete.getCustomerCommentTxt();
        uleading.setCustomerCommentTxt(cmt);
        update = true;
      }
      // Flags are only noted in the body when the merged customer has them and the leading one
      // does not; they are never copied to the leading row.
      if (Utils.isTrue(customerToDelete.getCustomerAbsent()) && !Utils.isTrue(leading.getCustomerAbsent())) {
        body.append(sep + "Sperrmarke");
        sep = "; ";
      }
      if (Utils.isTrue(customerToDelete.getCustomerReminderEmail()) && !Utils.isTrue(leading.getCustomerReminderEmail())) {
        body.append(sep + "EMail-Erinnerung");
        sep = "; ";
      }
      if (Utils.isTrue(customerToDelete.getCustomerReminderSms()) && !Utils.isTrue(leading.getCustomerReminderSms())) {
        body.append(sep + "SMS-Erinnerung");
        sep = "; ";
      }
      if (masterCdDiff != null) {
        body.append(sep + masterCdDiff);
        sep = "; ";
      }

      // Parts are joined with spaces in street, country, postal code, city order and trimmed.
      // Example: null street, "DE", "12345", "Town" gives "DE 12345 Town"; all empty adds nothing.
      String adr = "";
      adr += Utils.coalesce(customerToDelete.getCustomerStreet(), "");
      adr += " " + Utils.coalesce(customerToDelete.getCustomerCountryCd(), "");
      adr += " " + Utils.coalesce(customerToDelete.getCustomerPostalCd(), "");
      adr += " " + Utils.coalesce(customerToDelete.getCustomerCity(), "");
      adr = adr.trim();
      if (adr.length() > 0) {
        body.append(sep + adr);
        sep = "; ";
      }
      // All three calls work on the same uleading, so a number placed in slot 1 by the first call
      // counts as taken for the later ones.
      if (this.processPhone(uleading, body, customerToDelete.getCustomerPhone1(), customerToDelete.getCustomerPhone1Sms()))
        update = true;
      if (this.processPhone(uleading, body, customerToDelete.getCustomerPhone2(), customerToDelete.getCustomerPhone2Sms()))
        update = true;
      if (this.processPhone(uleading, body, customerToDelete.getCustomerPhone3(), customerToDelete.getCustomerPhone3Sms()))
        update = true;
      // The address is only taken over when the leading customer has none; see processAddress.
      if (this.processAddress(uleading, customerToDelete))
        update = true;

      // Set after the processPhone calls because they can append numbers that found no free slot.
      customerLog.setCustomerLogBody(body.toString());

      TInsert ins = new TInsert();
      ins.setRow(customerLog);
      this.addTransaction(ins);

      // now delete the old customer entry
      TDelete del = new TDelete();
      // Uses the copied merged customer as the key, queued after the log insert.
      del.setKey(customerToDelete);
      this.addTransaction(del);

      // update customer_logs to the new id
      st = null;
      rs = null;
      try {
        // Runs immediately on the connection, before any queued child, and moves all existing log
        // rows of the merged customer to the leading id; the new log entry already carries the
        // leading id.
        String sql = "update t_customer_logs set customer_id=? where client_no=? and customer_id=?";
        System.err.println(sql);
        st = con.prepareStatement(sql);
        int pos = 1;
        st.setInt(pos++, this.customerId);
        st.setInt(pos++, this.customerToMerge.getClientNo());
        st.setInt(pos++, this.customerToMerge.getCustomerId());
        st.executeUpdate();
      } catch (SQLException ex) {
        // Failing here aborts the merge before the bulk runs; only a statement is open, so only it
        // is closed.
        throw new TransactException("merge failed", ex);
      } catch (SecurityException ex) {
        throw new TransactException("merge failed", ex);
      } catch (IllegalArgumentException ex) {
        throw new TransactException("merge failed", ex);
      } finally {
        if (st != null) {
          try {
            st.close();
          } catch (SQLException ex) {
          }
        }
      }

      if (update) {
        TUpdate tu = new TUpdate();
        // leading is still the untouched clone, so old and new rows differ only by the taken-over
        // comment, phones and address.
        tu.setOldRow(leading);
        tu.setRow(uleading);
        this.addTransaction(tu);
      }
    }
    // Runs every child queued above, in the order they were added.
    return super.executeSQL(con, cache);
  }

  /**
   * Copies the whole address or nothing. Only street, city and postal code decide emptiness;
   * country is copied along with them. Example: leading all blank, merged "Main 1", "Town", "123",
   * "DE": the leading customer gets all four trimmed values and the result is true.
   */
  private boolean processAddress(Customer leading, Customer toDelete) {
    String ustreet = Utils.coalesce(leading.getCustomerStreet(), "").trim();
    String ucity = Utils.coalesce(leading.getCustomerCity(), "").trim();
    String upostalcd = Utils.coalesce(leading.getCustomerPostalCd(), "").trim();
    Utils.coalesce(leading.getCustomerCountryCd(), "").trim();

    String street = Utils.coalesce(toDelete.getCustomerStreet(), "").trim();
    String city = Utils.coalesce(toDelete.getCustomerCity(), "").trim();
    String postalcd = Utils.coalesce(toDelete.getCustomerPostalCd(), "").trim();
    String countrycd = Utils.coalesce(toDelete.getCustomerCountryCd(), "").trim();

    // Nothing to take over when the merged customer has no street, city or postal code.
    if ((street + city + postalcd).isEmpty()) {
      return false;
    }

    // The leading address is replaced only when all three of its fields are blank, so a partial
    // leading address is never mixed with the merged one.
    if ((ustreet + ucity + upostalcd).isEmpty()) {
      leading.setCustomerStreet(street);
      leading.setCustomerCity(city);
      leading.setCustomerPostalCd(postalcd);
      leading.setCustomerCountryCd(countrycd);
      return true;
    }

    return false;
  }

  /**
   * Returns true only when the number was written into a slot of leading. Blank numbers and
   * numbers already in any slot (compared after trimming) are ignored. Otherwise the first empty
   * slot gets the trimmed number with its SMS flag. Example: leading "111", "", "" with merged "
   * 222 " puts "222" into slot 2.
   */
  private boolean processPhone(Customer leading, StringBuffer body, String customerPhone, Boolean customerPhoneSms) {
    String phone = Utils.coalesce(customerPhone, "").trim();
    if (phone.isEmpty()) {
      return false;
    }
    String phone1 = Utils.coalesce(leading.getCustomerPhone1(), "").trim();
    String phone2 = Utils.coalesce(leading.getCustomerPhone2(), "").trim();
    String phone3 = Utils.coalesce(leading.getCustomerPhone3(), "").trim();
    if (phone.equals(phone1)) {
      return false;
    }
    if (phone.equals(phone2)) {
      return false;
    }
    if (phone.equals(phone3)) {
      return false;
    }
    if (phone1.isEmpty()) {
      leading.setCustomerPhone1(phone);
      leading.setCustomerPhone1Sms(customerPhoneSms);
      return true;
    }
    if (phone2.isEmpty()) {
      leading.setCustomerPhone2(phone);
      leading.setCustomerPhone2Sms(customerPhoneSms);
      return true;
    }
    if (phone3.isEmpty()) {
      leading.setCustomerPhone3(phone);
      leading.setCustomerPhone3Sms(customerPhoneSms);
      return true;
    }
    // All three slots are full: the untrimmed number goes to the log body with a fixed "; "
    // prefix, independent of the caller's sep, and leading stays unchanged.
    body.append("; " + customerPhone);
    return false;
  }

  public Integer getCustomerId() {
    return customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }
}
