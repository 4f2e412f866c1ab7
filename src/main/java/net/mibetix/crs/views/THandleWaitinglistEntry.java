/*
 * Carries a list of waiting-list order ids as a bulk transaction; it adds no execution logic of
 * its own and only holds the Vector.
 */
package net.mibetix.crs.views;

import java.util.Vector;

import net.taldatec.transaction.TBulk;

public class THandleWaitinglistEntry extends TBulk {

	private static final long serialVersionUID = 1L;

	private Vector<Integer> waitingListOrderIds;

	public Vector<Integer> getWaitingListOrderIds() {
		return waitingListOrderIds;
	}

	/**
	 * Stores the given Vector itself, so later changes the caller makes to it are visible here.
	 */
	public void setWaitingListOrderId(Vector<Integer> waitingListOrderIds) {
		this.waitingListOrderIds = waitingListOrderIds;
	}

}
