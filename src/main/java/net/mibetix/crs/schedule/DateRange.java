package net.mibetix.crs.schedule;

import java.util.Date;

/**
 * Time span from..to that a suggestion search is limited to.
 */
public class DateRange {

	private Date from;

	private Date to;

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTo() {
		return to;
	}

	public void setTo(Date to) {
		this.to = to;
	}
}
