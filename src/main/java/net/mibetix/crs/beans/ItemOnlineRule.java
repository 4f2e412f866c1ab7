/*
 * Holds one rule row linking an item to a referenced item with an integer rule pattern, as a TRow
 * subclass. The key is the client number plus both item numbers. isEqual compares all four fields,
 * and copy transfers them between rows.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemOnlineRule extends TRow {
  
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  private Integer itemNo;
  private Integer refItemNo;
  private Integer rulePattern;
  
  public ItemOnlineRule() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getItemNo() {
    return this.itemNo;
  }

  public void setItemNo(Integer itemNo) {
    this.itemNo = itemNo;
  }
  
  public Integer getRefItemNo() {
    return this.refItemNo;
  }

  public void setRefItemNo(Integer refItemNo) {
    this.refItemNo = refItemNo;
  }
  
  public Integer getRulePattern() {
    return this.rulePattern;
  }

  public void setRulePattern(Integer rulePattern) {
    this.rulePattern = rulePattern;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Returns true only when clientNo, itemNo, refItemNo and rulePattern all match, tested in that
   * order with early exit. A null rec throws NullPointerException.
   */
  public boolean isEqual(ItemOnlineRule rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getItemNo(), rec.getItemNo()))
      return false;
    if (!Utils.equals(this.getRefItemNo(), rec.getRefItemNo()))
      return false;
    if (!Utils.equals(this.getRulePattern(), rec.getRulePattern()))
      return false;
    return true;
  }
  
  /**
   * Copies all four fields from from to to without using the receiving instance.
   */
  public void copy(ItemOnlineRule to, ItemOnlineRule from) {
    to.setClientNo(from.getClientNo());
    to.setItemNo(from.getItemNo());
    to.setRefItemNo(from.getRefItemNo());
    to.setRulePattern(from.getRulePattern());
  }
  
  /**
   * The order is client, item, then referenced item. Rules for items 3→7 and 7→3 therefore get
   * different keys, while two rules for the same pair with different patterns get the same key.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemNo());
    key += ";" + getKeyMember(this.getRefItemNo());
    return key;
  }

}
