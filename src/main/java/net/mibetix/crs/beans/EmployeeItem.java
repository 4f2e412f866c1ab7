/*
 * Holds one item row for an employee as a TRow subclass, keyed by clientNo, employeeId and itemNo,
 * so one employee can carry many items distinguished by itemNo. isEqual compares all seven fields,
 * copy transfers them between two instances, and getKey joins the three key fields with ';'.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeItem extends TRow {

   private static final long serialVersionUID = 1L;

   private Integer          clientNo;

   private Integer          employeeId;

   /**
    * Third key field; two items of the same client and employee need different values here to get
    * distinct keys.
    */
   private Integer          itemNo;

   /**
    * Boxed Long, so a duration may be null; it takes part in isEqual and copy but not in getKey.
    */
   private Long             durationMillis;

   /**
    * This flag, employeeOnline and employeeCount all lie outside the key, so changing any of them
    * alters isEqual but leaves getKey unchanged.
    */
   private Boolean          employeeSaloon;

   private Boolean          employeeOnline;

   private Integer          employeeCount;




   public Integer getClientNo() {
      return this.clientNo;
   }

   public void setClientNo(Integer ClientNo) {
      this.clientNo = ClientNo;
   }

   public Integer getEmployeeId() {
      return this.employeeId;
   }

   public void setEmployeeId(Integer EmployeeId) {
      this.employeeId = EmployeeId;
   }

   public Integer getItemNo() {
      return this.itemNo;
   }

   public void setItemNo(Integer ItemNo) {
      this.itemNo = ItemNo;
   }

   public Long getDurationMillis() {
      return this.durationMillis;
   }

   public void setDurationMillis(Long DurationMillis) {
      this.durationMillis = DurationMillis;
   }

   public Boolean getEmployeeSaloon() {
      return this.employeeSaloon;
   }

   public void setEmployeeSaloon(Boolean EmployeeSaloon) {
      this.employeeSaloon = EmployeeSaloon;
   }

   public Boolean getEmployeeOnline() {
      return this.employeeOnline;
   }

   public void setEmployeeOnline(Boolean EmployeeOnline) {
      this.employeeOnline = EmployeeOnline;
   }

   public Integer getEmployeeCount() {
      return this.employeeCount;
   }

   public void setEmployeeCount(Integer EmployeeCount) {
      this.employeeCount = EmployeeCount;
   }


   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Checks the fields in declared order and stops at the first one Utils.equals rejects; obj must
    * be non-null because its getters are called directly.
    */
   public boolean isEqual(EmployeeItem obj) {
      if (!Utils.equals(this.getClientNo(), obj.getClientNo()))
         return false;
      if (!Utils.equals(this.getEmployeeId(), obj.getEmployeeId()))
         return false;
      if (!Utils.equals(this.getItemNo(), obj.getItemNo()))
         return false;
      if (!Utils.equals(this.getDurationMillis(), obj.getDurationMillis()))
         return false;
      if (!Utils.equals(this.getEmployeeSaloon(), obj.getEmployeeSaloon()))
         return false;
      if (!Utils.equals(this.getEmployeeOnline(), obj.getEmployeeOnline()))
         return false;
      if (!Utils.equals(this.getEmployeeCount(), obj.getEmployeeCount()))
         return false;
      return true;
   }

   /**
    * Ignores this and copies all seven fields from _from to _to through the setters; both
    * arguments must be non-null.
    */
   public void copy(EmployeeItem _to, EmployeeItem _from) {
      _to.setClientNo(_from.getClientNo());
      _to.setEmployeeId(_from.getEmployeeId());
      _to.setItemNo(_from.getItemNo());
      _to.setDurationMillis(_from.getDurationMillis());
      _to.setEmployeeSaloon(_from.getEmployeeSaloon());
      _to.setEmployeeOnline(_from.getEmployeeOnline());
      _to.setEmployeeCount(_from.getEmployeeCount());

   }
   /** Schluessel aus den Schluesselfeldern, durch ';' getrennt **/
   public String getKey() {
      // Three key fields give two ';' separators:
      // getKeyMember(clientNo);getKeyMember(employeeId);getKeyMember(itemNo).
      String key = "";
      key += super.getKeyMember(this.getClientNo());
      key += ";" + super.getKeyMember(this.getEmployeeId());
      key += ";" + super.getKeyMember(this.getItemNo());
      return (key);
   }

}
