/*
 * Holds one out-of-service period for an employee, with a type, a from and a to timestamp and a
 * comment, keyed by clientNo, employeeId and oosId. isEqual compares all seven fields, copy
 * transfers them, and getKey joins the three key fields with ';'.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeOutOfServiceTime extends TRow {

   private static final long serialVersionUID = 1L;

   private Integer          clientNo;

   private Integer          employeeId;

   /**
    * Third key field; oosType, fromTs and toTs are not in the key, so editing a period's type or
    * times keeps its key.
    */
   private Integer          oosId;

   private Integer          oosType;

   /**
    * A mutable java.util.Date held by reference, as is toTs. The setter, the getter and copy pass
    * the same object along, so changing it in place through one row changes it for every row that
    * shares it. Nothing here checks that fromTs precedes toTs.
    */
   private Date             fromTs;

   private Date             toTs;

   private String           commentTxt;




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

   public Integer getOosId() {
      return this.oosId;
   }

   public void setOosId(Integer OosId) {
      this.oosId = OosId;
   }

   public Integer getOosType() {
      return this.oosType;
   }

   public void setOosType(Integer OosType) {
      this.oosType = OosType;
   }

   public Date getFromTs() {
      return this.fromTs;
   }

   public void setFromTs(Date FromTs) {
      this.fromTs = FromTs;
   }

   public Date getToTs() {
      return this.toTs;
   }

   public void setToTs(Date ToTs) {
      this.toTs = ToTs;
   }

   public String getCommentTxt() {
      return this.commentTxt;
   }

   public void setCommentTxt(String CommentTxt) {
      this.commentTxt = CommentTxt;
   }


   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Stops at the first field Utils.equals rejects; obj must not be null.
    */
   public boolean isEqual(EmployeeOutOfServiceTime obj) {
      if (!Utils.equals(this.getClientNo(), obj.getClientNo()))
         return false;
      if (!Utils.equals(this.getEmployeeId(), obj.getEmployeeId()))
         return false;
      if (!Utils.equals(this.getOosId(), obj.getOosId()))
         return false;
      if (!Utils.equals(this.getOosType(), obj.getOosType()))
         return false;
      if (!Utils.equals(this.getFromTs(), obj.getFromTs()))
         return false;
      if (!Utils.equals(this.getToTs(), obj.getToTs()))
         return false;
      if (!Utils.equals(this.getCommentTxt(), obj.getCommentTxt()))
         return false;
      return true;
   }

   /**
    * Copies the seven fields from _from to _to without using this; afterwards both rows share the
    * same two Date objects.
    */
   public void copy(EmployeeOutOfServiceTime _to, EmployeeOutOfServiceTime _from) {
      _to.setClientNo(_from.getClientNo());
      _to.setEmployeeId(_from.getEmployeeId());
      _to.setOosId(_from.getOosId());
      _to.setOosType(_from.getOosType());
      _to.setFromTs(_from.getFromTs());
      _to.setToTs(_from.getToTs());
      _to.setCommentTxt(_from.getCommentTxt());

   }
   /** Schluessel aus den Schluesselfeldern, durch ';' getrennt **/
   public String getKey() {
      String key = "";
      key += super.getKeyMember(this.getClientNo());
      key += ";" + super.getKeyMember(this.getEmployeeId());
      key += ";" + super.getKeyMember(this.getOosId());
      return (key);
   }

}
