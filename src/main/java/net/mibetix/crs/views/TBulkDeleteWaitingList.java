/*
 * Declares a bulk transaction type that adds nothing to what it inherits from TBulk.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TBulk;

public class TBulkDeleteWaitingList extends TBulk {

    private static final long serialVersionUID = 1L;

}
