/*
 * Pairs a schedule with one order position, storing both references passed to the constructor.
 */
package net.mibetix.crs.schedule;

import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;

public class ScheduleJob {

	private Schedule schedule;
	private OrderPosition orderPosition;
	private Item item;
	
	public ScheduleJob(Schedule schedule, OrderPosition orderPosition) {
		this.schedule = schedule;
		this.orderPosition = orderPosition;
		
		
	}

}
