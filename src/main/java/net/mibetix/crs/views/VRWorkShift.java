/*
 * Wraps a WorkShift bean as a TRow, taking the row key and display text from the wrapped shift.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.WorkShift;

public class VRWorkShift extends TRow {

   private static final long serialVersionUID = 1L;

   /**
    * Must be non-null before getKey or toString is called, since both dereference it directly.
    */
   private WorkShift workShift;

   public VRWorkShift(WorkShift workShift) {
      this.workShift = workShift;
   }

   public void setWorkShift(WorkShift workShift) {
      this.workShift = workShift;
   }
   
   public WorkShift getWorkShift() {
      return this.workShift;
   }
   
   @Override
   public String getKey() {
      return this.workShift.getKey();
   }
   
   @Override
   public String toString() {
      // The display text is the shift's name, not its key.
      return this.workShift.getShiftNm();
   }

}
