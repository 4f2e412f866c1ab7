/*
 * Holds one employee row as a TRow subclass: identity and numbering fields, the name, the login
 * and saloon credentials with their Md5 companions, and permission and marker flags. The three
 * helpers at the end work only through the getters and setters. isEqual walks every field in
 * declared order, copy moves every field from one instance to another, and getKey joins the two
 * key fields clientNo and employeeId. Two rows with the same key can still differ under isEqual,
 * because the name, passwords, flags and colours sit outside the key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class Employee extends TRow {

   /**
    * Set explicitly so Java serialization does not compute its own id from the class shape, which
    * would change whenever fields are added.
    */
   private static final long serialVersionUID = 1L;

   private Integer          clientNo;

   /**
    * Together with clientNo this identifies the row; employeeNo below is not part of the key.
    */
   private Integer          employeeId;

   private Integer          employeeNo;

   private String           employeeNm;

   private String           employeeSaloonPwd;

   /**
    * Kept beside employeeSaloonPwd as its own field; nothing in this class derives one from the
    * other, so each is set, copied and compared separately, and the same holds for the login pair.
    */
   private String           employeeSaloonPwdMd5;

   /**
    * Boxed Boolean, so this and the other flags may be null as well as true or false; callers that
    * unbox them into boolean must handle null.
    */
   private Boolean          manager;

   private Boolean          moveResizeOrders;

   private String           employeeLoginNm;

   private String           employeeLoginPwd;

   private String           employeeLoginPwdMd5;

   private Boolean          noWorkRecord;

   // blocker: true -> Blocker-Mitarbeiter
   private Boolean          blocker;

   /**
    * The alpha is kept separately in markerColorAlpha; both take part in isEqual but not in
    * getKey.
    */
   private Integer          markerColor;

   private Integer          markerColorAlpha;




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

   public Integer getEmployeeNo() {
      return this.employeeNo;
   }

   public void setEmployeeNo(Integer EmployeeNo) {
      this.employeeNo = EmployeeNo;
   }

   public String getEmployeeNm() {
      return this.employeeNm;
   }

   public void setEmployeeNm(String EmployeeNm) {
      this.employeeNm = EmployeeNm;
   }

   public String getEmployeeSaloonPwd() {
      return this.employeeSaloonPwd;
   }

   public void setEmployeeSaloonPwd(String EmployeeSaloonPwd) {
      this.employeeSaloonPwd = EmployeeSaloonPwd;
   }

   public String getEmployeeSaloonPwdMd5() {
      return this.employeeSaloonPwdMd5;
   }

   public void setEmployeeSaloonPwdMd5(String EmployeeSaloonPwdMd5) {
      this.employeeSaloonPwdMd5 = EmployeeSaloonPwdMd5;
   }

   public Boolean getManager() {
      return this.manager;
   }

   public void setManager(Boolean Manager) {
      this.manager = Manager;
   }

   public Boolean getMoveResizeOrders() {
      return this.moveResizeOrders;
   }

   public void setMoveResizeOrders(Boolean MoveResizeOrders) {
      this.moveResizeOrders = MoveResizeOrders;
   }

   public String getEmployeeLoginNm() {
      return this.employeeLoginNm;
   }

   public void setEmployeeLoginNm(String EmployeeLoginNm) {
      this.employeeLoginNm = EmployeeLoginNm;
   }

   public String getEmployeeLoginPwd() {
      return this.employeeLoginPwd;
   }

   public void setEmployeeLoginPwd(String EmployeeLoginPwd) {
      this.employeeLoginPwd = EmployeeLoginPwd;
   }

   public String getEmployeeLoginPwdMd5() {
      return this.employeeLoginPwdMd5;
   }

   public void setEmployeeLoginPwdMd5(String EmployeeLoginPwdMd5) {
      this.employeeLoginPwdMd5 = EmployeeLoginPwdMd5;
   }

   public Boolean getNoWorkRecord() {
      return this.noWorkRecord;
   }

   public void setNoWorkRecord(Boolean NoWorkRecord) {
      this.noWorkRecord = NoWorkRecord;
   }

   public Boolean getBlocker() {
      return this.blocker;
   }

   public void setBlocker(Boolean Blocker) {
      this.blocker = Blocker;
   }

   public Integer getMarkerColor() {
      return this.markerColor;
   }

   public void setMarkerColor(Integer MarkerColor) {
      this.markerColor = MarkerColor;
   }

   public Integer getMarkerColorAlpha() {
      return this.markerColorAlpha;
   }

   public void setMarkerColorAlpha(Integer MarkerColorAlpha) {
      this.markerColorAlpha = MarkerColorAlpha;
   }


   /**
    * Delegates entirely to TRow's clone; the result comes back as Object, so callers cast it to
    * Employee.
    */
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Compares all fifteen fields in declaration order and returns false at the first one
    * Utils.equals rejects, so later fields are not examined. obj must not be null, because its
    * getters are called directly. For example, two rows that differ only in markerColorAlpha pass
    * fourteen checks and fail the last one.
    */
   public boolean isEqual(Employee obj) {
      if (!Utils.equals(this.getClientNo(), obj.getClientNo()))
         return false;
      if (!Utils.equals(this.getEmployeeId(), obj.getEmployeeId()))
         return false;
      if (!Utils.equals(this.getEmployeeNo(), obj.getEmployeeNo()))
         return false;
      if (!Utils.equals(this.getEmployeeNm(), obj.getEmployeeNm()))
         return false;
      if (!Utils.equals(this.getEmployeeSaloonPwd(), obj.getEmployeeSaloonPwd()))
         return false;
      if (!Utils.equals(this.getEmployeeSaloonPwdMd5(), obj.getEmployeeSaloonPwdMd5()))
         return false;
      if (!Utils.equals(this.getManager(), obj.getManager()))
         return false;
      if (!Utils.equals(this.getMoveResizeOrders(), obj.getMoveResizeOrders()))
         return false;
      if (!Utils.equals(this.getEmployeeLoginNm(), obj.getEmployeeLoginNm()))
         return false;
      if (!Utils.equals(this.getEmployeeLoginPwd(), obj.getEmployeeLoginPwd()))
         return false;
      if (!Utils.equals(this.getEmployeeLoginPwdMd5(), obj.getEmployeeLoginPwdMd5()))
         return false;
      if (!Utils.equals(this.getNoWorkRecord(), obj.getNoWorkRecord()))
         return false;
      if (!Utils.equals(this.getBlocker(), obj.getBlocker()))
         return false;
      if (!Utils.equals(this.getMarkerColor(), obj.getMarkerColor()))
         return false;
      if (!Utils.equals(this.getMarkerColorAlpha(), obj.getMarkerColorAlpha()))
         return false;
      return true;
   }

   /**
    * Uses only its two parameters, never this, and assigns each of the fifteen fields from _from
    * to _to through the setters; state held by TRow itself is not touched on _to.
    */
   public void copy(Employee _to, Employee _from) {
      _to.setClientNo(_from.getClientNo());
      _to.setEmployeeId(_from.getEmployeeId());
      _to.setEmployeeNo(_from.getEmployeeNo());
      _to.setEmployeeNm(_from.getEmployeeNm());
      _to.setEmployeeSaloonPwd(_from.getEmployeeSaloonPwd());
      _to.setEmployeeSaloonPwdMd5(_from.getEmployeeSaloonPwdMd5());
      _to.setManager(_from.getManager());
      _to.setMoveResizeOrders(_from.getMoveResizeOrders());
      _to.setEmployeeLoginNm(_from.getEmployeeLoginNm());
      _to.setEmployeeLoginPwd(_from.getEmployeeLoginPwd());
      _to.setEmployeeLoginPwdMd5(_from.getEmployeeLoginPwdMd5());
      _to.setNoWorkRecord(_from.getNoWorkRecord());
      _to.setBlocker(_from.getBlocker());
      _to.setMarkerColor(_from.getMarkerColor());
      _to.setMarkerColorAlpha(_from.getMarkerColorAlpha());

   }
   /** Schluessel aus den Schluesselfeldern, durch ';' getrennt **/
   public String getKey() {
      // Starts empty and appends one segment per key field, with ';' only before the second,
      // giving getKeyMember(clientNo) + ";" + getKeyMember(employeeId); reordering or adding
      // fields changes every key produced.
      String key = "";
      key += super.getKeyMember(this.getClientNo());
      key += ";" + super.getKeyMember(this.getEmployeeId());
      return (key);
   }

}
