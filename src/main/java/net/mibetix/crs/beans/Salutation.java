/*
 * Holds one salutation entry per client: an identifying number, a name, the salutation text and a
 * sort order. Four int constants with values 0 to 3 are declared alongside. isEqual and copy
 * handle the five instance fields in order, while getKey identifies an entry by client and
 * salutation number only.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class Salutation extends TRow {
    /**
    * <p>JCO2Java: Die Sorte des Wertes: 0=NA, 1=FEMALE, 2=MALE, 3=DIVERSE</p>
    **/
    public static final int SALUTATION_NA = 0;
    /**
     * The four constants take consecutive values 0 to 3, so each is distinct and a range test from
     * 0 to 3 covers them all.
     */
    public static final int SALUTATION_FEMALE = 1;
    public static final int SALUTATION_MALE = 2;
    public static final int SALUTATION_DIVERSE = 3;

    /**
    * Creates a Salutation.
    **/
    public Salutation() {
    }
    /**
     * Java serialization checks this value when it reads a stream, so keep it fixed unless older
     * serialized rows should be rejected.
     */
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
    * <p>JCO2Java: Identifizierender Schlüssel</p>
    **/
    private Integer salutationNo;

    /**
     * salutationNo is the second and last key member; within one client it must differ between
     * entries for their keys to differ.
     */
    public Integer getSalutationNo() {
        return salutationNo;
    }

    public void setSalutationNo(Integer salutationNo) {
        this.salutationNo = salutationNo;
    }
    /**
    * <p>JCO2Java: Bezeichnung</p>
    **/
    private String salutationNm;

    public String getSalutationNm() {
        return salutationNm;
    }

    public void setSalutationNm(String salutationNm) {
        this.salutationNm = salutationNm;
    }
    /**
    * <p>JCO2Java: Anrede</p>
    **/
    private String salutationValue;

    public String getSalutationValue() {
        return salutationValue;
    }

    public void setSalutationValue(String salutationValue) {
        this.salutationValue = salutationValue;
    }
    /**
    * <p>JCO2Java: Sortierfolge</p>
    **/
    private Integer sortOrder;

    /**
     * sortOrder can be null like every field here. It is compared in isEqual but not used by
     * getKey.
     */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the superclass clone as Object; callers cast it back to Salutation.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(Salutation aBean) {
        // Returns false at the first of the five fields that differs; aBean must not be null.
        // Example: entries with the same numbers and name but a different salutationValue pass
        // three checks and fail at the fourth.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSalutationNo(), aBean.getSalutationNo())) {
            return false;
        }
        if (!Utils.equals(getSalutationNm(), aBean.getSalutationNm())) {
            return false;
        }
        if (!Utils.equals(getSalutationValue(), aBean.getSalutationValue())) {
            return false;
        }
        if (!Utils.equals(getSortOrder(), aBean.getSortOrder())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(Salutation aTargetBean, Salutation aSourceBean) {
        // Copies the key fields too, so afterwards the target yields the same getKey result as the
        // source.
        aTargetBean.setClientNo(aSourceBean.getClientNo());              // Mandant
        aTargetBean.setSalutationNo(aSourceBean.getSalutationNo());      // Identifizierender Schlüssel
        aTargetBean.setSalutationNm(aSourceBean.getSalutationNm());      // Bezeichnung
        aTargetBean.setSalutationValue(aSourceBean.getSalutationValue()); // Anrede
        aTargetBean.setSortOrder(aSourceBean.getSortOrder());            // Sortierfolge
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Joins only two members: client and salutation number rendered as A and B give A;B.
        // Renaming an entry or changing its sort order keeps its key.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getSalutationNo());
        return key;
    }
}
