/*
 * Reads every cached CustomerGroup row, wraps a clone of each in a VRCustomerGroup through makeVR,
 * keeps the rows that matchesFilter accepts, and hands them to the listener in ascending
 * group-number order. Only executeCache produces results; executeSQL has an empty body.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.CustomerGroup;

public class TViewCustomerGroup extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  public TViewCustomerGroup() {
    this.setClient(true);
  }

  @SuppressWarnings("unchecked")
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    
    // The TreeMap keyed by customer group number sorts the results before any is delivered; if two
    // rows had the same number, only the later one would be kept.
    TreeMap<Integer, VRCustomerGroup> results = new TreeMap<Integer, VRCustomerGroup>();
    LinkedHashMap<String, TRow> rows = cache.getRows(CustomerGroup.class.getName());
    Iterator<String> i = rows.keySet().iterator();
    while (i.hasNext()){
      TRow row = rows.get(i.next());
      try {
        // Each row is cloned before it is wrapped; a clone failure only prints the stack trace and
        // skips that row.
        TRow vr = makeVR(cache, (TRow)row.clone());
        if (matchesFilter(vr)){
          VRCustomerGroup vrs = (VRCustomerGroup) vr;
          results.put(vrs.getCustomerGroup().getCustomerGroupNo(), vrs);
        }
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    try {
      Iterator<Integer> groupIt = results.keySet().iterator();
      while (groupIt.hasNext()){
        VRCustomerGroup vr = results.get(groupIt.next());
        // A true return from processResult stops delivery of the remaining groups; an IOException
        // from the listener is rethrown as a TransactException.
        if (l.processResult(vr)){
          return;
        }
      }
    } catch (IOException e) {
      throw new TransactException(e);
    }
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public boolean matchesFilter(TRow vr) {
    return true;
  }

  public TRow makeVR(Cache cache, TRow row) {
    return new VRCustomerGroup((CustomerGroup) row);
  }
}
