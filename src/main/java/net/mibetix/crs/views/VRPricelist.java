/*
 * Pairs a price list with the item prices collected for it, which are appended one at a time
 * through addItemPrice.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Vector;

import net.mibetix.crs.beans.ItemPrice;
import net.mibetix.crs.beans.Pricelist;

public class VRPricelist implements Serializable {
  private final static long serialVersionUID = 1L;
  
  private Pricelist pricelist;
  private Vector<ItemPrice> saloonItemPrices = new Vector<ItemPrice>();
  
  public Pricelist getPricelist() {
    return pricelist;
  }
  
  public void setPricelist(Pricelist pricelist) {
    this.pricelist = pricelist;
  }
  
  /**
   * Returns the live list, in the order the prices were added, rather than a copy.
   */
  public Vector<ItemPrice> getItemPrices() {
    return saloonItemPrices;
  }
  
  public void addItemPrice(ItemPrice saloonItemPrice) {
    this.saloonItemPrices.add(saloonItemPrice);
  }
  
}
