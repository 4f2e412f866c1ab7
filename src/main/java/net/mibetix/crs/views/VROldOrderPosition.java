/*
 * Serializable bean holding an OldOrderPosition together with an Item and an Employee, each given
 * through its own setter without checks, so any of the three may be null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;

import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OldOrderPosition;

/**
 * View wrapper that pairs an old order position with its item and employee.
 */
public class VROldOrderPosition implements Serializable {
  /**
   * Fixed serialization id; a stream written with a different value is rejected on reading.
   */
  private final static long serialVersionUID = 1L;

  private OldOrderPosition oldOrderPosition;
  private Item item;
  private Employee employee;

  public OldOrderPosition getOldOrderPosition() {
    return this.oldOrderPosition;
  }

  public void setOldOrderPosition(OldOrderPosition oldOrderPosition) {
    this.oldOrderPosition = oldOrderPosition;
  }

  public void setItem(Item item) {
    this.item = item;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }
}
