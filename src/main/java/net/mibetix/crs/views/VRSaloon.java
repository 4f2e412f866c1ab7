/*
 * Row wrapper around a saloon with an optional saloon rule. The row's key and display text come
 * straight from the saloon.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonRule;

public class VRSaloon extends TRow {
  private final static long serialVersionUID = 1L;

  private Saloon saloon;
  private SaloonRule saloonRule;

  public VRSaloon(Saloon saloon) {
    this.saloon = saloon;
  }

  public void setSaloon(Saloon saloon) {
    this.saloon = saloon;
  }

  public Saloon getSaloon() {
    return this.saloon;
  }

  /**
   * The saloon must be set, as the constructor expects, because both getKey and toString
   * dereference it.
   */
  public String getKey() {
    return this.saloon.getKey();
  }

  public String toString() {
    return this.saloon.getSaloonNm();
  }

  /**
   * <p>
   * Returns the saloonRule.
   * </p>
   * 
   * @return SaloonRule
   */
  public SaloonRule getSaloonRule() {
    return this.saloonRule;
  }

  /**
   * <p>
   * Sets the saloonRule.
   * </p>
   * 
   * @param saloonRule
   *          The saloonRule to set
   */
  public void setSaloonRule(SaloonRule saloonRule) {
    this.saloonRule = saloonRule;
  }
}
