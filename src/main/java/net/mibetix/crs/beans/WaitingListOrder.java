/*
 * Holds one waiting list order row, built on TRow. Its eighteen fields are the client number and
 * order id that form its identity, an alternativOrderId, customer id and saloon number, free-text
 * comments, a group of online ordering fields, and created and modified audit fields. isEqual and
 * copy cover all eighteen fields, while getKey uses only the client number and wlistOrderId, so
 * online or audit changes never alter the key. Three fields are java.util.Date, which is mutable,
 * and the accessors and copy pass those Date objects by reference.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class WaitingListOrder extends TRow {

    /**
     * The explicit value keeps the serialization identity of the class fixed across recompiles
     * instead of letting it be derived from the class members.
     */
    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer wlistOrderId;

    private Integer alternativOrderId;

    private Integer customerId;

    private Integer saloonNo;

    private String commentTxt;

    private Boolean orderOnline;

    private Integer orderOnlineType;

    /**
     * One of three Date fields, with createdTs and modifiedTs. Unlike the other fields, a Date can
     * be changed in place by anyone holding a reference to it.
     */
    private Date orderOnlineTs;

    private String onlineCommentTxt;

    private Boolean onlineEmployeeRequested;

    private String onlineInfo;

    private String onlineSessionHash;

    private String editedByEmployeeTxt;

    private String createdBy;

    private Date createdTs;

    private String modifiedBy;

    private Date modifiedTs;

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer p) {
        this.clientNo = p;
    }

    public Integer getWlistOrderId() {
        return this.wlistOrderId;
    }

    public void setWlistOrderId(Integer p) {
        this.wlistOrderId = p;
    }

    public Integer getAlternativOrderId() {
        return this.alternativOrderId;
    }

    public void setAlternativOrderId(Integer p) {
        this.alternativOrderId = p;
    }

    public Integer getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(Integer p) {
        this.customerId = p;
    }

    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    public void setSaloonNo(Integer p) {
        this.saloonNo = p;
    }

    public String getCommentTxt() {
        return this.commentTxt;
    }

    public void setCommentTxt(String p) {
        this.commentTxt = p;
    }

    public Boolean getOrderOnline() {
        return this.orderOnline;
    }

    public void setOrderOnline(Boolean p) {
        this.orderOnline = p;
    }

    public Integer getOrderOnlineType() {
        return this.orderOnlineType;
    }

    public void setOrderOnlineType(Integer p) {
        this.orderOnlineType = p;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates the result also changes this
     * row's timestamp. createdTs and modifiedTs behave the same way.
     */
    public Date getOrderOnlineTs() {
        return this.orderOnlineTs;
    }

    /**
     * Keeps the caller's Date instance rather than a duplicate, so later in-place changes to that
     * object by the caller show up in this row.
     */
    public void setOrderOnlineTs(Date p) {
        this.orderOnlineTs = p;
    }

    public String getOnlineCommentTxt() {
        return this.onlineCommentTxt;
    }

    public void setOnlineCommentTxt(String p) {
        this.onlineCommentTxt = p;
    }

    public Boolean getOnlineEmployeeRequested() {
        return this.onlineEmployeeRequested;
    }

    public void setOnlineEmployeeRequested(Boolean p) {
        this.onlineEmployeeRequested = p;
    }

    public String getOnlineInfo() {
        return this.onlineInfo;
    }

    public void setOnlineInfo(String p) {
        this.onlineInfo = p;
    }

    public String getOnlineSessionHash() {
        return this.onlineSessionHash;
    }

    public void setOnlineSessionHash(String p) {
        this.onlineSessionHash = p;
    }

    public String getEditedByEmployeeTxt() {
        return this.editedByEmployeeTxt;
    }

    public void setEditedByEmployeeTxt(String p) {
        this.editedByEmployeeTxt = p;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String p) {
        this.createdBy = p;
    }

    public Date getCreatedTs() {
        return this.createdTs;
    }

    public void setCreatedTs(Date p) {
        this.createdTs = p;
    }

    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(String p) {
        this.modifiedBy = p;
    }

    public Date getModifiedTs() {
        return this.modifiedTs;
    }

    public void setModifiedTs(Date p) {
        this.modifiedTs = p;
    }

    /**
     * Delegates entirely to TRow and handles no field here. Whether the three Date fields are
     * duplicated or shared with the clone therefore depends on that superclass.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Walks all eighteen fields in declaration order and returns false at the first pair that
     * Utils.equals rejects. The audit fields count too, so two rows that share a key but differ
     * only in modifiedTs are not equal here. A null data throws NullPointerException at the first
     * getter.
     */
    public boolean isEqual(WaitingListOrder data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getWlistOrderId(), data.getWlistOrderId())) {
            return false;
        }
        if (!Utils.equals(getAlternativOrderId(), data.getAlternativOrderId())) {
            return false;
        }
        if (!Utils.equals(getCustomerId(), data.getCustomerId())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), data.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getCommentTxt(), data.getCommentTxt())) {
            return false;
        }
        if (!Utils.equals(getOrderOnline(), data.getOrderOnline())) {
            return false;
        }
        if (!Utils.equals(getOrderOnlineType(), data.getOrderOnlineType())) {
            return false;
        }
        if (!Utils.equals(getOrderOnlineTs(), data.getOrderOnlineTs())) {
            return false;
        }
        if (!Utils.equals(getOnlineCommentTxt(), data.getOnlineCommentTxt())) {
            return false;
        }
        if (!Utils.equals(getOnlineEmployeeRequested(), data.getOnlineEmployeeRequested())) {
            return false;
        }
        if (!Utils.equals(getOnlineInfo(), data.getOnlineInfo())) {
            return false;
        }
        if (!Utils.equals(getOnlineSessionHash(), data.getOnlineSessionHash())) {
            return false;
        }
        if (!Utils.equals(getEditedByEmployeeTxt(), data.getEditedByEmployeeTxt())) {
            return false;
        }
        if (!Utils.equals(getCreatedBy(), data.getCreatedBy())) {
            return false;
        }
        if (!Utils.equals(getCreatedTs(), data.getCreatedTs())) {
            return false;
        }
        if (!Utils.equals(getModifiedBy(), data.getModifiedBy())) {
            return false;
        }
        if (!Utils.equals(getModifiedTs(), data.getModifiedTs())) {
            return false;
        }

        return true;

    }

    /**
     * Moves every field one to one from source to target and never uses this. After the call both
     * rows hold the same three Date objects, so mutating a timestamp in place through either row
     * changes it in the other. The remaining fields are immutable types and share nothing
     * changeable.
     */
    public void copy(WaitingListOrder target, WaitingListOrder source) {

        target.setClientNo(source.getClientNo());
        target.setWlistOrderId(source.getWlistOrderId());
        target.setAlternativOrderId(source.getAlternativOrderId());
        target.setCustomerId(source.getCustomerId());
        target.setSaloonNo(source.getSaloonNo());
        target.setCommentTxt(source.getCommentTxt());
        target.setOrderOnline(source.getOrderOnline());
        target.setOrderOnlineType(source.getOrderOnlineType());
        target.setOrderOnlineTs(source.getOrderOnlineTs());
        target.setOnlineCommentTxt(source.getOnlineCommentTxt());
        target.setOnlineEmployeeRequested(source.getOnlineEmployeeRequested());
        target.setOnlineInfo(source.getOnlineInfo());
        target.setOnlineSessionHash(source.getOnlineSessionHash());
        target.setEditedByEmployeeTxt(source.getEditedByEmployeeTxt());
        target.setCreatedBy(source.getCreatedBy());
        target.setCreatedTs(source.getCreatedTs());
        target.setModifiedBy(source.getModifiedBy());
        target.setModifiedTs(source.getModifiedTs());

    }

    /**
     * Example: members "5" and "310" give "5;310". The customer, saloon, online and audit fields
     * all stay out of the key.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getWlistOrderId());
        return key;
    }

}
