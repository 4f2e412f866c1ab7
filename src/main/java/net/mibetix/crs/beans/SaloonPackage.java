/*
 * Holds one package definition of a saloon. It carries the client, saloon and package numbers that
 * identify it, internal group and package names, an optional customer group, a type number, online
 * group, name, description and sort fields, and the flags usePackageSortOrder and showOnline.
 * Every field is a nullable wrapper or String set on its own, and the bean enforces no rule
 * linking them. isEqual and copy walk all thirteen fields in the same order. getKey uses only the
 * three numbers, so edits to names, online texts or flags leave the key unchanged.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class SaloonPackage extends TRow {
    /**
    * Creates a SaloonPackage.
    **/
    public SaloonPackage() {
    }
    private static final long serialVersionUID = 1L;
    /**
    * <p>JCO2Java: Mandant</p>
    **/
    private Integer clientNo;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    /**
    * <p>JCO2Java: Salonnummer</p>
    **/
    private Integer saloonNo;

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }
    /**
    * <p>JCO2Java: Paketnummer</p>
    **/
    private Integer packageNo;

    public Integer getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(Integer packageNo) {
        this.packageNo = packageNo;
    }
    /**
    * <p>JCO2Java: Name der Paketgruppe</p>
    **/
    private String groupNm;

    public String getGroupNm() {
        return groupNm;
    }

    public void setGroupNm(String groupNm) {
        this.groupNm = groupNm;
    }
    /**
    * <p>JCO2Java: Paketname</p>
    **/
    private String packageNm;

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }
    /**
    * <p>JCO2Java: Ist das Paket nur für einen bestimmten Kundenkreis gedacht?</p>
    **/
    private Integer customerGroupNo;

    /**
     * customerGroupNo is a plain Integer; null is possible when it was never set, and nothing in
     * this bean limits its range.
     */
    public Integer getCustomerGroupNo() {
        return customerGroupNo;
    }

    public void setCustomerGroupNo(Integer customerGroupNo) {
        this.customerGroupNo = customerGroupNo;
    }
    /**
    * <p>JCO2Java: Pakettyp</p>
    **/
    private Integer packageType;

    /**
     * packageType is stored exactly as set, with no check against any list of allowed values in
     * this bean.
     */
    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }
    /**
    * <p>JCO2Java: Online-Gruppenname</p>
    **/
    private String onlineGroupNm;

    public String getOnlineGroupNm() {
        return onlineGroupNm;
    }

    public void setOnlineGroupNm(String onlineGroupNm) {
        this.onlineGroupNm = onlineGroupNm;
    }
    /**
    * <p>JCO2Java: Online-Gruppen-Sortierung</p>
    **/
    private String onlineGroupSort;

    /**
     * Held as a String rather than a number, so if it is compared as text, "10" sorts before "9"
     * unless the values are padded to equal length.
     */
    public String getOnlineGroupSort() {
        return onlineGroupSort;
    }

    public void setOnlineGroupSort(String onlineGroupSort) {
        this.onlineGroupSort = onlineGroupSort;
    }
    /**
    * <p>JCO2Java: Online-Paketname</p>
    **/
    private String packageOnlineNm;

    public String getPackageOnlineNm() {
        return packageOnlineNm;
    }

    public void setPackageOnlineNm(String packageOnlineNm) {
        this.packageOnlineNm = packageOnlineNm;
    }
    /**
    * <p>JCO2Java: Online-Paketbeschreibung</p>
    **/
    private String packageOnlineDesc;

    public String getPackageOnlineDesc() {
        return packageOnlineDesc;
    }

    public void setPackageOnlineDesc(String packageOnlineDesc) {
        this.packageOnlineDesc = packageOnlineDesc;
    }
    /**
    * <p>JCO2Java: Sollen die Sortierungen des Pakets übersteuert werden?</p>
    **/
    private Boolean usePackageSortOrder;

    /**
     * A Boolean rather than a boolean, so it can be null when never set; unboxing it in a
     * condition would then throw NullPointerException.
     */
    public Boolean getUsePackageSortOrder() {
        return usePackageSortOrder;
    }

    public void setUsePackageSortOrder(Boolean usePackageSortOrder) {
        this.usePackageSortOrder = usePackageSortOrder;
    }
    /**
    * <p>JCO2Java: Online geschaltet</p>
    **/
    private Boolean showOnline;

    /**
     * Like usePackageSortOrder, this can be null as well as true or false, so test it with
     * Boolean.TRUE.equals rather than by unboxing.
     */
    public Boolean getShowOnline() {
        return showOnline;
    }

    public void setShowOnline(Boolean showOnline) {
        this.showOnline = showOnline;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the superclass clone as Object; this method adds no copying of its own on top of
        // it.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(SaloonPackage aBean) {
        // Compares all thirteen fields in declaration order and returns false at the first
        // difference; aBean must not be null. Example: two beans differing only in showOnline pass
        // twelve checks and fail at the last.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getPackageNo(), aBean.getPackageNo())) {
            return false;
        }
        if (!Utils.equals(getGroupNm(), aBean.getGroupNm())) {
            return false;
        }
        if (!Utils.equals(getPackageNm(), aBean.getPackageNm())) {
            return false;
        }
        if (!Utils.equals(getCustomerGroupNo(), aBean.getCustomerGroupNo())) {
            return false;
        }
        if (!Utils.equals(getPackageType(), aBean.getPackageType())) {
            return false;
        }
        if (!Utils.equals(getOnlineGroupNm(), aBean.getOnlineGroupNm())) {
            return false;
        }
        if (!Utils.equals(getOnlineGroupSort(), aBean.getOnlineGroupSort())) {
            return false;
        }
        if (!Utils.equals(getPackageOnlineNm(), aBean.getPackageOnlineNm())) {
            return false;
        }
        if (!Utils.equals(getPackageOnlineDesc(), aBean.getPackageOnlineDesc())) {
            return false;
        }
        if (!Utils.equals(getUsePackageSortOrder(), aBean.getUsePackageSortOrder())) {
            return false;
        }
        if (!Utils.equals(getShowOnline(), aBean.getShowOnline())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(SaloonPackage aTargetBean, SaloonPackage aSourceBean) {
        // Overwrites every field of the target, so a null in the source clears the matching target
        // field. The receiving instance itself is not read.
        aTargetBean.setClientNo(aSourceBean.getClientNo());                 // Mandant
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo());                 // Salonnummer
        aTargetBean.setPackageNo(aSourceBean.getPackageNo());               // Paketnummer
        aTargetBean.setGroupNm(aSourceBean.getGroupNm());                   // Name der Paketgruppe
        aTargetBean.setPackageNm(aSourceBean.getPackageNm());               // Paketname
        aTargetBean.setCustomerGroupNo(aSourceBean.getCustomerGroupNo());   // Ist das Paket nur für einen bestimmten Kundenkreis gedacht?
        aTargetBean.setPackageType(aSourceBean.getPackageType());           // Pakettyp
        aTargetBean.setOnlineGroupNm(aSourceBean.getOnlineGroupNm());       // Online-Gruppenname
        aTargetBean.setOnlineGroupSort(aSourceBean.getOnlineGroupSort());   // Online-Gruppen-Sortierung
        aTargetBean.setPackageOnlineNm(aSourceBean.getPackageOnlineNm());   // Online-Paketname
        aTargetBean.setPackageOnlineDesc(aSourceBean.getPackageOnlineDesc()); // Online-Paketbeschreibung
        aTargetBean.setUsePackageSortOrder(aSourceBean.getUsePackageSortOrder()); // Sollen die Sortierungen des Pakets übersteuert werden?
        aTargetBean.setShowOnline(aSourceBean.getShowOnline());             // Online geschaltet
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Joins the client, saloon and package numbers with semicolons: members rendered as A, B
        // and C give A;B;C. SaloonItem's key starts with the same three members and then adds the
        // item number.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getSaloonNo());
        key = key + ";" + getKeyMember(getPackageNo());
        return key;
    }
}
