/*
 * An AbsentOrder that also holds its position rows in the order they were added. Callers append
 * with addOrderPosition and read them back through getOrderPositions.
 */
package net.mibetix.crs.views;

import java.util.Vector;

import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;

public class VRAbsentOrder extends AbsentOrder {

    private static final long serialVersionUID = 1L;

    private Vector<AbsentOrderPosition> orderPositions = new Vector<AbsentOrderPosition>();

    public VRAbsentOrder() {
	super();
    }

    /**
     * Returns the internal Vector itself, so changes the caller makes to it show up here.
     */
    public Vector<AbsentOrderPosition> getOrderPositions() {
	return this.orderPositions;
    }

    public void addOrderPosition(AbsentOrderPosition orderPosition) {
	this.orderPositions.add(orderPosition);
    }

}
