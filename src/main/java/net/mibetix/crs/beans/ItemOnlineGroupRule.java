/*
 * Holds one rule row linking an item online group to a referenced group, with an integer rule
 * pattern, as a TRow subclass. The key is the client number plus both group ids, so at most one
 * pattern is identified per group pair. isEqual compares all four fields, and copy transfers them
 * between rows.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ItemOnlineGroupRule extends TRow {
  
  private static final long serialVersionUID = 1L;
  
  private Integer clientNo;
  private Integer itemOnlineGroupId;
  private Integer refItemOnlineGroupId;
  private Integer rulePattern;
  
  public ItemOnlineGroupRule() {
  }
  
  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }
  
  public Integer getItemOnlineGroupId() {
    return this.itemOnlineGroupId;
  }

  public void setItemOnlineGroupId(Integer itemOnlineGroupId) {
    this.itemOnlineGroupId = itemOnlineGroupId;
  }
  
  public Integer getRefItemOnlineGroupId() {
    return this.refItemOnlineGroupId;
  }

  public void setRefItemOnlineGroupId(Integer refItemOnlineGroupId) {
    this.refItemOnlineGroupId = refItemOnlineGroupId;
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
   * Checks clientNo, the two group ids and rulePattern in order, returning false at the first that
   * differs. A null rec throws NullPointerException.
   */
  public boolean isEqual(ItemOnlineGroupRule rec) {
    
    if (!Utils.equals(this.getClientNo(), rec.getClientNo()))
      return false;
    if (!Utils.equals(this.getItemOnlineGroupId(), rec.getItemOnlineGroupId()))
      return false;
    if (!Utils.equals(this.getRefItemOnlineGroupId(), rec.getRefItemOnlineGroupId()))
      return false;
    if (!Utils.equals(this.getRulePattern(), rec.getRulePattern()))
      return false;
    return true;
  }
  
  /**
   * Transfers all four fields from from into to; the instance it is called on is neither read nor
   * changed.
   */
  public void copy(ItemOnlineGroupRule to, ItemOnlineGroupRule from) {
    to.setClientNo(from.getClientNo());
    to.setItemOnlineGroupId(from.getItemOnlineGroupId());
    to.setRefItemOnlineGroupId(from.getRefItemOnlineGroupId());
    to.setRulePattern(from.getRulePattern());
  }
  
  /**
   * Three members joined by semicolons, in the order client, group, referenced group. rulePattern
   * is left out, so a rule for groups 4 and 9 with pattern 1 and one for the same pair with
   * pattern 2 share a key while isEqual returns false. Swapping the two group ids gives a
   * different key, because the order of the members is fixed.
   */
  public String getKey() {
    String key = "";
    key += getKeyMember(this.getClientNo());
    key += ";" + getKeyMember(this.getItemOnlineGroupId());
    key += ";" + getKeyMember(this.getRefItemOnlineGroupId());
    return key;
  }

}
