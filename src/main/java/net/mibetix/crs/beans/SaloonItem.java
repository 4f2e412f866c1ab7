/*
 * Holds one item row of a saloon package: the client, saloon, package and item numbers, plus a
 * sort position, a fixed duration and a comment. Each field is a nullable wrapper or String and is
 * set through its own setter. isEqual compares all seven fields and copy transfers all seven from
 * one bean to another. getKey builds the row identity from the first four fields only, so rows
 * that differ only in position, duration or comment share one key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class SaloonItem extends TRow {
    /**
    * Creates a SaloonItem.
    **/
    public SaloonItem() {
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
    * <p>JCO2Java: Element des Pakets</p>
    **/
    private Integer itemNo;

    public Integer getItemNo() {
        return itemNo;
    }

    public void setItemNo(Integer itemNo) {
        this.itemNo = itemNo;
    }
    /**
    * <p>JCO2Java: sortierung</p>
    **/
    private Integer ordinalPosition;

    /**
     * ordinalPosition is compared in isEqual but left out of getKey, so reordering items changes
     * equality but not identity.
     */
    public Integer getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(Integer ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }
    /**
    * <p>JCO2Java: Fixe Dauer für die Leistung</p>
    **/
    private Long durationMillis;

    /**
     * This is a Long, unlike the Integer fields, so it can hold millisecond counts beyond the int
     * range; it may also be null when never set.
     */
    public Long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
    }
    /**
    * <p>JCO2Java: kommentar</p>
    **/
    private String commentTxt;

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the superclass clone, so any CloneNotSupportedException it raises passes
        // through unchanged; callers must cast the Object result back to SaloonItem.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(SaloonItem aBean) {
        // Checks the fields in declaration order and returns false at the first difference. aBean
        // must not be null, because its getters are called directly. Example: two beans equal in
        // everything but commentTxt pass six checks and fail at the last.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getPackageNo(), aBean.getPackageNo())) {
            return false;
        }
        if (!Utils.equals(getItemNo(), aBean.getItemNo())) {
            return false;
        }
        if (!Utils.equals(getOrdinalPosition(), aBean.getOrdinalPosition())) {
            return false;
        }
        if (!Utils.equals(getDurationMillis(), aBean.getDurationMillis())) {
            return false;
        }
        if (!Utils.equals(getCommentTxt(), aBean.getCommentTxt())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(SaloonItem aTargetBean, SaloonItem aSourceBean) {
        // Uses only its two arguments and never this, so any instance can run the copy. Every
        // target field is overwritten, including with nulls from the source.
        aTargetBean.setClientNo(aSourceBean.getClientNo());              // Mandant
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo());              // Salonnummer
        aTargetBean.setPackageNo(aSourceBean.getPackageNo());            // Paketnummer
        aTargetBean.setItemNo(aSourceBean.getItemNo());                  // Element des Pakets
        aTargetBean.setOrdinalPosition(aSourceBean.getOrdinalPosition()); // sortierung
        aTargetBean.setDurationMillis(aSourceBean.getDurationMillis());  // Fixe Dauer für die Leistung
        aTargetBean.setCommentTxt(aSourceBean.getCommentTxt());          // kommentar
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Starts empty and appends the four identifying members, with a semicolon before each one
        // after the first. For members rendered as A, B, C and D the key is A;B;C;D.
        // ordinalPosition, durationMillis and commentTxt are not part of it.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getSaloonNo());
        key = key + ";" + getKeyMember(getPackageNo());
        key = key + ";" + getKeyMember(getItemNo());
        return key;
    }
}
