/*
 * Holds a note for a saloon: the client and saloon numbers, a start timestamp, comment text and a
 * read flag. isEqual compares all five fields and copy moves all five from a source bean to a
 * target bean. getKey identifies a note by client, saloon and start timestamp only, so two notes
 * for the same saloon need different beginTs values to get different keys.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class SaloonNote extends TRow {
    /**
    * Creates a SaloonNote.
    **/
    public SaloonNote() {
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
    * <p>JCO2Java: Lesen ab</p>
    **/
    private Date beginTs;

    /**
     * Returns the stored Date instance itself. Changing that object through the returned reference
     * changes this bean, and with it the value that getKey reads.
     */
    public Date getBeginTs() {
        return beginTs;
    }

    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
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
    /**
    * <p>JCO2Java: gelesen</p>
    **/
    private Boolean readFlag;

    public Boolean getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(Boolean readFlag) {
        this.readFlag = readFlag;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(SaloonNote aBean) {
        // Stops at the first differing field. readFlag is part of the comparison, so a note whose
        // only change is its read state is still reported as unequal.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getBeginTs(), aBean.getBeginTs())) {
            return false;
        }
        if (!Utils.equals(getCommentTxt(), aBean.getCommentTxt())) {
            return false;
        }
        if (!Utils.equals(getReadFlag(), aBean.getReadFlag())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(SaloonNote aTargetBean, SaloonNote aSourceBean) {
        aTargetBean.setClientNo(aSourceBean.getClientNo()); // Mandant
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo()); // Salonnummer
        // After this line both beans hold the same Date instance, so a later change to that object
        // shows in both.
        aTargetBean.setBeginTs(aSourceBean.getBeginTs());   // Lesen ab
        aTargetBean.setCommentTxt(aSourceBean.getCommentTxt()); // kommentar
        aTargetBean.setReadFlag(aSourceBean.getReadFlag()); // gelesen
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Joins three members with semicolons: client, saloon and beginTs rendered as A, B and C
        // give A;B;C. commentTxt and readFlag stay out of the key, so marking a note read keeps
        // its key.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getSaloonNo());
        key = key + ";" + getKeyMember(getBeginTs());
        return key;
    }
}
