/*
 * Declares a TBulk subclass that adds nothing beyond a serialVersionUID.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TBulk;

public class TBulkCalendarPos extends TBulk {

    private static final long serialVersionUID = 1L;

}
