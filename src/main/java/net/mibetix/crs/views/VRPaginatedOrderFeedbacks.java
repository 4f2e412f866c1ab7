/*
 * Immutable row carrying the paging figures for order feedback lists: current row, rows per page
 * and total rows.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;

public class VRPaginatedOrderFeedbacks extends TRow {

  private static final long serialVersionUID = 1L;

  private final int         row, rowsPerPage, totalRow;

  public VRPaginatedOrderFeedbacks(int row, int rowsPerPage, int totalRow) {
    super();
    this.row = row;
    this.rowsPerPage = rowsPerPage;
    this.totalRow = totalRow;
  }

  public int getRow() {
    return row;
  }

  public int getRowsPerPage() {
    return rowsPerPage;
  }

  public int getTotalRow() {
    return totalRow;
  }

  /**
   * Returns null because this row has no identifying key of its own.
   */
  public String getKey() {
    return null;
  }

}
