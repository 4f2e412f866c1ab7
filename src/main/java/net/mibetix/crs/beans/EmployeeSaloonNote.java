/*
 * Holds one note for an employee in a saloon, with its text and a read flag, keyed by clientNo,
 * employeeId, saloonNo and beginTs. isEqual compares all six fields, copy transfers them, and
 * getKey joins the four key fields with ';'.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeeSaloonNote extends TRow {

   private static final long serialVersionUID = 1L;

   private Integer          clientNo;

   private Integer          employeeId;

   private Integer          saloonNo;

   /**
    * Part of the key, so notes for the same employee and saloon are told apart by this timestamp.
    * The Date is held and copied by reference, so changing it in place changes what getKey
    * returns.
    */
   private Date             beginTs;

   private String           commentTxt;

   /**
    * Outside the key: marking a note read changes isEqual but leaves getKey as it was.
    */
   private Boolean          readFlag;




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

   public Integer getSaloonNo() {
      return this.saloonNo;
   }

   public void setSaloonNo(Integer SaloonNo) {
      this.saloonNo = SaloonNo;
   }

   public Date getBeginTs() {
      return this.beginTs;
   }

   public void setBeginTs(Date BeginTs) {
      this.beginTs = BeginTs;
   }

   public String getCommentTxt() {
      return this.commentTxt;
   }

   public void setCommentTxt(String CommentTxt) {
      this.commentTxt = CommentTxt;
   }

   public Boolean getReadFlag() {
      return this.readFlag;
   }

   public void setReadFlag(Boolean
 ReadFlag) {
      this.readFlag = ReadFlag;
   }


   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Returns false at the first field Utils.equals rejects; obj must not be null.
    */
   public boolean isEqual(EmployeeSaloonNote obj) {
      if (!Utils.equals(this.getClientNo(), obj.getClientNo()))
         return false;
      if (!Utils.equals(this.getEmployeeId(), obj.getEmployeeId()))
         return false;
      if (!Utils.equals(this.getSaloonNo(), obj.getSaloonNo()))
         return false;
      if (!Utils.equals(this.getBeginTs(), obj.getBeginTs()))
         return false;
      if (!Utils.equals(this.getCommentTxt(), obj.getCommentTxt()))
         return false;
      if (!Utils.equals(this.getReadFlag(), obj.getReadFlag()))
         return false;
      return true;
   }

   /**
    * Copies all six fields from _from to _to without touching this; afterwards beginTs is the same
    * Date object in both rows.
    */
   public void copy(EmployeeSaloonNote _to, EmployeeSaloonNote _from) {
      _to.setClientNo(_from.getClientNo());
      _to.setEmployeeId(_from.getEmployeeId());
      _to.setSaloonNo(_from.getSaloonNo());
      _to.setBeginTs(_from.getBeginTs());
      _to.setCommentTxt(_from.getCommentTxt());
      _to.setReadFlag(_from.getReadFlag());

   }
   /** Schluessel aus den Schluesselfeldern, durch ';' getrennt **/
   public String getKey() {
      String key = "";
      key += super.getKeyMember(this.getClientNo());
      key += ";" + super.getKeyMember(this.getEmployeeId());
      key += ";" + super.getKeyMember(this.getSaloonNo());
      key += ";" + super.getKeyMember(this.getBeginTs());
      return (key);
   }

}
