/*
 * Adds nothing to TBulk; all behaviour is inherited unchanged.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TBulk;

public class TBulkSaloonPackageItemPos extends TBulk {
	private static final long serialVersionUID = 1L;
}
