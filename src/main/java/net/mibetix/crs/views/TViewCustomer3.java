/*
 * Ranks cached customers against separate criteria (customer id, phone, email and name), then
 * loads the matching ones from the database. The load joins each customer with its marketing
 * policy, data-protection policy and marketing request rows, and delivers the results with exact
 * matches first. executeSQL works in three passes. The first pass scans the cache and maps each
 * matching customer id to a rank, where 1 means exact and 0 means partial. The second pass runs
 * one joined query limited to clientNo and those ids, and groups the resulting view rows by rank.
 * The third pass emits the groups from the highest rank down. The search fields, clientNo and
 * customerId must be set before executeSQL, and executeCache does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.PhoneNumberUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.MarketingRequest;

public class TViewCustomer3 extends AsyncTransaction {
  private static final long serialVersionUID = 1L;
  
  public TViewCustomer3() {
    super.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {

    
    // The cache is used only to choose and rank customer ids. The rows sent to the listener come
    // from the query below.
    LinkedHashMap<String, TRow> c = cache.getRows(Customer.class.getName());
    TRow row = null;
    // Maps customer id to rank. A repeated id keeps the rank it was given last.
    HashMap<Integer, Integer> sort = new HashMap<Integer, Integer>();

    for (String key : c.keySet()) {
      row = c.get(key);
      Customer customer = (Customer) row;
      int index;
      if ((index = matchesFilter(customer)) != -1) {
        sort.put(customer.getCustomerId(), index);
      }
    }

    // results grouped by match rank, emitted in descending rank order
    TreeMap<Integer, ArrayList<VRCalCustomer>> results = new TreeMap<Integer, ArrayList<VRCalCustomer>>();

    if (sort.size() > 0) {

      // Builds the id list for the IN clause; for example, ids 7 and 12 become "7,12". The order
      // does not matter to the query.
      StringBuilder sb = new StringBuilder();
      String sem = "";

      for (Integer customerId : sort.keySet()) {
        sb.append(sem);
        sb.append(customerId);
        sem = ",";
      }

      CacheTable ctCustomer = cache.getCacheTable(Customer.class.getName());
      CacheTable ctCustomerPolicyMarketing = cache.getCacheTable(CustomerPolicyMarketing.class.getName());
      CacheTable ctCustomerPolicyDataProtection = cache.getCacheTable(CustomerPolicyDataProtection.class.getName());
      CacheTable ctMarketingRequest = cache.getCacheTable(MarketingRequest.class.getName());
      // The column lists are built in the order c, cpm, cpdp, mr. The getResult calls below must
      // read them in that same order, since each call returns the position of the next unread
      // column.
      String sql = "SELECT " 
          + ctCustomer.getColumnList("c") + ", "
          + ctCustomerPolicyMarketing.getColumnList("cpm") + ", " 
          + ctCustomerPolicyDataProtection.getColumnList("cpdp") + ", " 
          + ctMarketingRequest.getColumnList("mr");
      // LEFT JOINs keep a customer even when it has no policy or request rows. A customer with
      // several matching rows in a joined table produces several result rows, and each becomes its
      // own view row.
      sql += " FROM t_customers c";
      sql += " LEFT JOIN t_customer_policy_marketing cpm";
      sql += "   ON c.client_no = cpm.client_no";
      sql += "   AND c.customer_id = cpm.customer_id";
      sql += " LEFT JOIN t_cus_pol_data_protection cpdp";
      sql += "   ON c.client_no = cpdp.client_no";
      sql += "   AND c.customer_id = cpdp.customer_id";
      sql += " LEFT JOIN t_marketing_requests mr";
      sql += "   ON c.client_no = mr.client_no";
      sql += "   AND c.customer_email = mr.login_nm";
      sql += " WHERE c.client_no = ? AND c.customer_id in (" + sb.toString() + ")";
      
      System.err.println(sql);

      PreparedStatement ps = null;
      ResultSet rs = null;
      try {
        ps = connection.prepareStatement(sql);
        // clientNo is unboxed here, so it must be set before executeSQL runs.
        ps.setInt(1, this.clientNo);
        rs = ps.executeQuery();
        while (rs.next()) {
          Customer customer = new Customer();
          CustomerPolicyMarketing customerPolicyMarketing = new CustomerPolicyMarketing();
          CustomerPolicyDataProtection customerPolicyDataProtection = new CustomerPolicyDataProtection();
          MarketingRequest marketingRequest = new MarketingRequest();
          // JDBC columns are numbered from 1.
          int pos = 1;
          try {
            pos = ctCustomer.getResult(customer, rs, pos);
            pos = ctCustomerPolicyMarketing.getResult(customerPolicyMarketing, rs, pos);
            pos = ctCustomerPolicyDataProtection.getResult(customerPolicyDataProtection, rs, pos);
            pos = ctMarketingRequest.getResult(marketingRequest, rs, pos);
            VRCalCustomer vr = new VRCalCustomer(customer, customerPolicyMarketing, customerPolicyDataProtection, marketingRequest);
            // Only ids ranked in the first pass are kept, and each view row goes into its rank's
            // list.
            if (sort.containsKey(customer.getCustomerId())) {
              Integer index = sort.get(customer.getCustomerId());
              if (!results.containsKey(index)) {
                results.put(index, new ArrayList<VRCalCustomer>());
              }
              results.get(index).add(vr);
            }

          } catch (SecurityException e) {
            e.printStackTrace();
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          }
        }
      } catch (SQLException e) {
        e.printStackTrace();
        throw new TransactException(e);
      } finally {
        if (rs != null) {
          try {
            rs.close();
          } catch (SQLException e) {
          }
        }
        if (ps != null) {
          try {
            ps.close();
          } catch (SQLException e) {
          }
        }
      }
    }

    // Descending key order sends rank 1 before rank 0. Within a rank, rows keep the order the
    // query returned them in.
    for (Integer index : results.descendingKeySet()) {
      for (VRCalCustomer result : results.get(index)) {
        try {
          // A true answer stops delivery. A listener IOException is passed on to the caller.
          if (l.processResult(result) == true) {
            return;
          }
        } catch (IOException e) {
          throw new TransactException(e);
        }
      }
    }
  }

  // returns -1 for no match, 0 for a partial match and 1 for an exact match
  private int matchesFilter(Customer customer) {
    // An archived customer never matches, whatever the other criteria say.
    if (Utils.isTrue(customer.getArchived())) {
      return -1;
    }

    // An exact id match gives rank 1 and is checked before phone, email and name.
    // customer.getCustomerId() is unboxed here.
    if (this.customerId != null && this.customerId.intValue() == customer.getCustomerId().intValue()) {
      return 1;
    }

    // The criteria are tried in a fixed order: phone, then email, then name. The first criterion
    // that matches decides the rank, so a partial phone match returns 0 even when the name matches
    // exactly.
    String pn = PhoneNumberUtils.cleanWhitespace(this.searchPhone);
    if (pn != null) {
      String p1 = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone1());
      String p2 = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone2());
      String p3 = PhoneNumberUtils.cleanWhitespace(customer.getCustomerPhone3());

      // Only the three getCustomerPhone fields are checked here; the getICustomerPhone fields are
      // not.
      int pi1 = phoneIncluded(pn, p1);
      int pi2 = phoneIncluded(pn, p2);
      int pi3 = phoneIncluded(pn, p3);

      // pi becomes the best of the three results; for example, pi1 = 0, pi2 = 1 and pi3 = -1 give
      // pi = 1.
      int pi = -1;
      if (pi1 != -1 && pi1 > pi) {
        pi = pi1;
      }
      if (pi2 != -1 && pi2 > pi) {
        pi = pi2;
      }
      if (pi3 != -1 && pi3 > pi) {
        pi = pi3;
      }

      if (pi != -1) {
        return pi;
      }
    }

    String em = cleanText(this.searchEmail);
    if (em != null) {
      String em1 = cleanText(customer.getCustomerEmail());

      // em1 can be null. emailIncluded returns -1 for a null email.
      int emi1 = emailIncluded(em, em1);
      int emi = -1;
      if (emi1 != -1 && emi1 > emi) {
        emi = emi1;
      }

      if (emi != -1) {
        return emi;
      }
    }

    String nm = cleanText(this.searchName);
    if (nm != null) {

      // The name is built in both orders so that "meyer anna" and "anna meyer" both match. For
      // last name "Meyer" and first name "Anna", the search "anna meyer" gives -1 in last-first
      // order and 1 in first-last order.
      StringBuffer buf1 = new StringBuffer();
      if (customer.getCustomerLastNm() != null) {
        buf1.append(customer.getCustomerLastNm().toLowerCase());
      }
      buf1.append(" ");
      if (customer.getCustomerFirstNm() != null) {
        buf1.append(customer.getCustomerFirstNm().toLowerCase());
      }
      String lastFirstSearch = buf1.toString();
      int ci1 = nameIncluded(lastFirstSearch, nm);

      StringBuffer buf2 = new StringBuffer();
      if (customer.getCustomerFirstNm() != null) {
        buf2.append(customer.getCustomerFirstNm().toLowerCase());
      }
      buf2.append(" ");
      if (customer.getCustomerLastNm() != null) {
        buf2.append(customer.getCustomerLastNm().toLowerCase());
      }
      String firstLastSearch = buf2.toString();
      int ci2 = nameIncluded(firstLastSearch, nm);

      // A last-first hit is preferred whenever it matched at all. The first-last result is used
      // only when last-first gave -1.
      if (ci1 != -1) {
        return ci1;
      } else {
        if (ci2 == -1) {
          return -1;
        } else {
          return ci2;
        }
      }
    }
    return -1;
  }

  /**
   * The first argument here is the customer text and the second is the search, the reverse of the
   * other two helpers. The result is 1 when the strings are equal, 0 when the search is a proper
   * substring, and -1 otherwise.
   */
  private int nameIncluded(String match, String name) {
    int offset = match.indexOf(name);
    if (offset < 0) {
      return -1;
    }
    if (match.equals(name)) {
      return 1;
    }
    return 0;
  }

  /**
   * Here the first argument is the search and the second is the customer value. The result is 1 on
   * equality and 0 on a substring hit.
   */
  private int emailIncluded(String match, String email) {
    if (email == null) {
      return -1;
    }
    if (email.indexOf(match) < 0) {
      return -1;
    }
    if (match.equals(email)) {
      return 1;
    }
    return 0;
  }

  /**
   * Uses the same argument order and scoring as emailIncluded, and a null customer phone gives -1.
   */
  private int phoneIncluded(String match, String phone) {
    if (phone == null) {
      return -1;
    }
    if (phone.indexOf(match) < 0) {
      return -1;
    }
    if (match.equals(phone)) {
      return 1;
    }
    return 0;
  }
  
  /**
   * Lowercases the value and turns null or "" into null. It does not trim, so blank values rely on
   * the setters having already turned them into null.
   */
  private static String cleanText(String em) {
    if (em != null && em.length() > 0) {
      return em.toLowerCase();
    }
    return null;
  }

  /**
   * Returns the cached row itself, unwrapped.
   */
  public TRow makeVR(Cache cache, TRow row) {
    return (Customer) row;
  }

  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
  }

  private String searchName;
  
  private String searchEmail;
  
  private String searchPhone;

  /**
   * The three search setters share one normalization: each lowercases its value and stores null
   * when the value is blank. A null field skips that criterion in matchesFilter.
   */
  public void setSearchName(String searchName) {
    if (searchName != null) {
      searchName = searchName.toLowerCase();
      if (searchName.trim().isEmpty()) {
        searchName = null;
      }
    }
    this.searchName = searchName;
  }

  public void setSearchEmail(String searchEmail) {
    if (searchEmail != null) {
      searchEmail = searchEmail.toLowerCase();
      if (searchEmail.trim().isEmpty()) {
        searchEmail = null;
      }
    }
    this.searchEmail = searchEmail;
  }

  public void setSearchPhone(String searchPhone) {
    if (searchPhone != null) {
      searchPhone = searchPhone.toLowerCase();
      if (searchPhone.trim().isEmpty()) {
        searchPhone = null;
      }
    }
    this.searchPhone = searchPhone;
  }

  private Integer clientNo;

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;

  }

  public Integer getClientNo() {
    return this.clientNo;
  }
  
  /**
   * When set, a customer with this id ranks as an exact match, ahead of the other criteria.
   */
  private Integer customerId;

  public Integer getCustomerId() {
    return customerId;
  }
  
  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;

  }

}
