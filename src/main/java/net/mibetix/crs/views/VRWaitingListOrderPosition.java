/*
 * Serializable bean that holds a WaitingListOrderPosition with its Item and Employee, each set and
 * read on its own, and that offers the position's key as its own key.
 */
package net.mibetix.crs.views;

import java.io.Serializable;

import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.WaitingListOrderPosition;

/**
 * View wrapper that pairs a waiting list order position with its item and employee.
 */
public class VRWaitingListOrderPosition implements Serializable {
  /**
   * Fixed serialization id; a stream written with a different value is rejected on reading.
   */
  private final static long serialVersionUID = 1L;

  private WaitingListOrderPosition wlOrderPosition;
  private Item item;
  private Employee employee;

  /**
   * Delegates to the wrapped position, so it throws NullPointerException until setWlOrderPosition
   * has been given a non-null position.
   */
  public String getKey() {
    return this.wlOrderPosition.getKey();
  }

  public WaitingListOrderPosition getWlOrderPosition() {
    return this.wlOrderPosition;
  }

  public void setWlOrderPosition(WaitingListOrderPosition wlOrderPosition) {
    this.wlOrderPosition = wlOrderPosition;
  }

  public Item getItem() {
    return this.item;
  }

  public void setItem(Item item) {
    this.item = item;
  }

  public Employee getEmployee() {
    return this.employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }
}
