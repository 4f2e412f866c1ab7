/*
 * Bundles an OrderFeedback bean with its Client and Saloon as a TRow, with plain setters and
 * getters; the row has no key of its own.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.OrderFeedback;
import net.mibetix.crs.beans.Saloon;

public class VROrderFeedback extends TRow {
  private static final long   serialVersionUID = 1L;
  private Client    client;
  private Saloon            saloon;
  private OrderFeedback     orderFeedback;
  
  public void setClient(Client client) {
    this.client = client;
  }
  public Client getClient() {
    return client;
  }
  public void setSaloon(Saloon saloon) {
    this.saloon = saloon;
  }
  public Saloon getSaloon() {
    return saloon;
  }
  public void setOrderFeedback(OrderFeedback orderFeedback) {
    this.orderFeedback = orderFeedback;
  }
  public OrderFeedback getOrderFeedback() {
    return orderFeedback;
  }
  
  /**
   * Always returns null, whatever feedback is held, so rows of this type carry no key.
   */
  @Override
  public String getKey() {
    return null;
  }

}
