package de.mibetix.caldas.crs;

import java.util.Date;

/**
 * Opening hours of a saloon on one day, from start to end.
 */
public class CalSaloonRule {

    private final Date start;

    private final Date end;

    public CalSaloonRule(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

}
