/*
 * A job described by a start timestamp and a duration.
 */
package net.mibetix.crs.schedule;

import java.util.Date;

public interface IJob {

    public Date getStartTs();

    public Long getDuration();
    
    
}
