/*
 * Holds one stored photo of an employee as base64 text with its mime type, title and pixel size,
 * keyed by clientNo, employeeId, photoUse and photoQuality. The public constants name the values
 * meant for the two classifier fields, but the fields accept any Integer. isEqual compares all
 * nine fields, copy transfers them, and getKey joins the four key fields with ';'.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class EmployeePhoto extends TRow {

   private static final long serialVersionUID = 1L;

   /**
    * Values for photoUse. They are int while the field is Integer, so comparing a null photoUse to
    * them with == unboxes and throws NullPointerException.
    */
   public static final int  PHOTO_USE_WEBAPP   = 1;

   public static final int  PHOTO_USE_APP      = 2;

   public static final int  PHOTO_USE_MAIL     = 3;


   /**
    * Values for photoQuality. With three uses and three qualities, one client and employee pair
    * has at most nine distinct keys when only these constants are used.
    */
   public static final int  PHOTO_QUALITY_LOW_RES  = 1;

   public static final int  PHOTO_QUALITY_MID_RES  = 2;

   public static final int  PHOTO_QUALITY_HIGH_RES = 3;

   private Integer          clientNo;

   private Integer          employeeId;

   // PhotoUse: 1 -> WebApp, 2 -> App, 3 -> EMail
   private Integer          photoUse;

   // PhotoQuality: 1 -> low res, 2 -> mid res, 3 -> high res
   private Integer          photoQuality;

   /**
    * The pixel sizes are compared in isEqual but are not in the key, and nothing here checks them
    * against the image.
    */
   private Integer          resolutionX;

   private Integer          resolutionY;

   private String           photoTitle;

   /**
    * The image content as one string; it takes part in isEqual, and copy hands the same String to
    * the target.
    */
   private String           imageBase64;

   private String           mimeType;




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

   public Integer getPhotoUse() {
      return this.photoUse;
   }

   public void setPhotoUse(Integer PhotoUse) {
      this.photoUse = PhotoUse;
   }

   public Integer getPhotoQuality() {
      return this.photoQuality;
   }

   public void setPhotoQuality(Integer PhotoQuality) {
      this.photoQuality = PhotoQuality;
   }

   public Integer getResolutionX() {
      return this.resolutionX;
   }

   public void setResolutionX(Integer ResolutionX) {
      this.resolutionX = ResolutionX;
   }

   public Integer getResolutionY() {
      return this.resolutionY;
   }

   public void setResolutionY(Integer ResolutionY) {
      this.resolutionY = ResolutionY;
   }

   public String getPhotoTitle() {
      return this.photoTitle;
   }

   public void setPhotoTitle(String PhotoTitle) {
      this.photoTitle = PhotoTitle;
   }

   public String getImageBase64() {
      return this.imageBase64;
   }

   public void setImageBase64(String ImageBase64) {
      this.imageBase64 = ImageBase64;
   }

   public String getMimeType() {
      return this.mimeType;
   }

   public void setMimeType(String MimeType) {
      this.mimeType = MimeType;
   }


   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Checks the nine fields in declared order and returns false at the first one Utils.equals
    * rejects, so the potentially long imageBase64 is reached only after the seven fields before it
    * match. obj must be non-null.
    */
   public boolean isEqual(EmployeePhoto obj) {
      if (!Utils.equals(this.getClientNo(), obj.getClientNo()))
         return false;
      if (!Utils.equals(this.getEmployeeId(), obj.getEmployeeId()))
         return false;
      if (!Utils.equals(this.getPhotoUse(), obj.getPhotoUse()))
         return false;
      if (!Utils.equals(this.getPhotoQuality(), obj.getPhotoQuality()))
         return false;
      if (!Utils.equals(this.getResolutionX(), obj.getResolutionX()))
         return false;
      if (!Utils.equals(this.getResolutionY(), obj.getResolutionY()))
         return false;
      if (!Utils.equals(this.getPhotoTitle(), obj.getPhotoTitle()))
         return false;
      if (!Utils.equals(this.getImageBase64(), obj.getImageBase64()))
         return false;
      if (!Utils.equals(this.getMimeType(), obj.getMimeType()))
         return false;
      return true;
   }

   public void copy(EmployeePhoto _to, EmployeePhoto _from) {
      _to.setClientNo(_from.getClientNo());
      _to.setEmployeeId(_from.getEmployeeId());
      _to.setPhotoUse(_from.getPhotoUse());
      _to.setPhotoQuality(_from.getPhotoQuality());
      _to.setResolutionX(_from.getResolutionX());
      _to.setResolutionY(_from.getResolutionY());
      _to.setPhotoTitle(_from.getPhotoTitle());
      _to.setImageBase64(_from.getImageBase64());
      _to.setMimeType(_from.getMimeType());

   }
   /** Schluessel aus den Schluesselfeldern, durch ';' getrennt **/
   public String getKey() {
      String key = "";
      key += super.getKeyMember(this.getClientNo());
      key += ";" + super.getKeyMember(this.getEmployeeId());
      // The use and then the quality follow the employee in the key; for example, the app photo at
      // mid resolution is keyed
      // getKeyMember(clientNo);getKeyMember(employeeId);getKeyMember(2);getKeyMember(2).
      key += ";" + super.getKeyMember(this.getPhotoUse());
      key += ";" + super.getKeyMember(this.getPhotoQuality());
      return (key);
   }

}
