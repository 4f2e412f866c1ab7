/*
 * Lists done or canceled orders whose earliest position began at least a retention period before
 * now, passing each to the result listener. The retention period comes from the ClientOption of
 * the session's client and defaults to 14 days. The cache is read in three passes: pick the done
 * or canceled orders, fold in their positions to get each begin time, then compare it with now.
 * setNow must be called before executeCache, because now is read there without a null check;
 * executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;

public class TViewOrdersDeleteable extends AsyncTransaction {

  private static final long serialVersionUID = 1L;

  /**
   * Reference time for the age check; it is supplied by the caller rather than read from the
   * clock.
   */
  private Date now;

  public TViewOrdersDeleteable() {
    setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    ClientOption clientOption = new ClientOption();
    clientOption.setClientNo(this.getSession().getClientNo());
    LinkedHashMap<String, TRow> rows = cache.getRows(ClientOption.class.getName());
    // Without a ClientOption row for the session's client nothing is listed.
    clientOption = (ClientOption) rows.get(clientOption.getKey());
    if (clientOption == null) {
      return;
    }

    Hashtable<String, VROrder> ordersDone = new Hashtable<String, VROrder>();

    rows = cache.getRows(Order.class.getName());
    Iterator<String> i = rows.keySet().iterator();
    while (i.hasNext()) {
      Order o = (Order) rows.get(i.next());
      try {
        // An order qualifies when it is done or canceled; the order rows are not filtered by
        // client here.
        if (Utils.isTrue(o.getOrderDone()) || Utils.isTrue(o.getOrderCanceled())) {
          VROrder vr = new VROrder();
          vr.setOrder((Order) o.clone());
          ordersDone.put(vr.getOrder().getKey(), vr);
        }
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }

    rows = cache.getRows(OrderPosition.class.getName());
    Iterator<String> x = rows.keySet().iterator();
    while (x.hasNext()) {
      OrderPosition op = (OrderPosition) rows.get(x.next());
      String s = "";
      s += op.getClientNo();
      s += ";";
      s += op.getOrderId();
      // Joined on the client number, ";" and order id string; only positions and the earliest
      // begin are attached, with no customer, item or employee.
      VROrder vr = ordersDone.get(s);
      if (vr != null) {
        try {
          VROrderPosition vrp = new VROrderPosition();
          vrp.setOrderPosition((OrderPosition) op.clone());
          vr.addVROrderPosition(vrp);
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        if (vr.getBeginTs() == null) {
          vr.setBeginTs(op.getBeginTs());
        } else {
          if (op.getBeginTs().getTime() < vr.getBeginTs().getTime()) {
            vr.setBeginTs(op.getBeginTs());
          }
        }

      }
    }

    i = ordersDone.keySet().iterator();
    while (i.hasNext()) {
      VROrder vr = ordersDone.get(i.next());
      // Orders with no positions have no begin time and are never listed.
      if (vr.getBeginTs() == null) {
        continue;
      }
      // 14 × 24 × 3600 × 1000 = 1,209,600,000 ms; the long literal makes the last multiplication
      // run in long arithmetic. A positive client setting replaces this default.
      long dt = 14 * 24 * 3600 * 1000l; // default: orders older than 14 days are listed
      if (clientOption.getDeleteDoneOrdersMillis() != null && clientOption.getDeleteDoneOrdersMillis() > 0) {
        dt = clientOption.getDeleteDoneOrdersMillis();
      }
      // Example: with now at day 20 and a 14-day period, an order beginning at day 6 exactly is
      // listed because the check uses <=.
      if (vr.getBeginTs().getTime() <= now.getTime() - dt) {
        try {
          // A true result from the listener stops the listing; an IOException is passed on.
          if (l.processResult(vr)) {
            return;
          }
        } catch (IOException e) {
          throw new TransactException(e);
        }
      }
    }

  }

  @Override
  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public void setNow(Date now) {
    this.now = now;
  }

  public Date getNow() {
    return now;
  }

}
