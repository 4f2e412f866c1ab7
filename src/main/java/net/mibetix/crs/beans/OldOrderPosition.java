/*
 * Holds one order position as a row of boxed values with plain getters and setters, and plugs into
 * the TRow framework through getKey, clone, a field-by-field comparison and a field-by-field copy.
 * getKey identifies the row by clientNo, orderId and orderPositionId only. isEqual and copy cover
 * every field declared here, in declaration order, so a new field needs its accessor pair plus one
 * line in each of them.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class OldOrderPosition extends TRow {
    /**
    * Creates an OldOrderPosition.
    **/
    public OldOrderPosition() {
    }

    /**
     * Used by Java serialization only if the class is serializable through TRow; pinning it at 1
     * keeps the stream version from changing when fields are added.
     */
    private static final long serialVersionUID = 1L;
    private Integer clientNo;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    private Integer orderId;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
    private Integer orderPositionId;

    public Integer getOrderPositionId() {
        return orderPositionId;
    }

    public void setOrderPositionId(Integer orderPositionId) {
        this.orderPositionId = orderPositionId;
    }
    private Integer ordinalPosition;

    public Integer getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(Integer ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }
    /**
     * java.util.Date is mutable, and the getter and setter pass the same object through. After
     * copy both beans hold one Date, so calling setTime on it through either bean changes what the
     * other returns.
     */
    private Date beginTs;

    public Date getBeginTs() {
        return beginTs;
    }

    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
    }
    private Integer histItemId;

    public Integer getHistItemId() {
        return histItemId;
    }

    public void setHistItemId(Integer histItemId) {
        this.histItemId = histItemId;
    }
    private Integer itemNo;

    public Integer getItemNo() {
        return itemNo;
    }

    public void setItemNo(Integer itemNo) {
        this.itemNo = itemNo;
    }
    private Long durationMillis;

    public Long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
    }
    private Integer histEmployeeId;

    public Integer getHistEmployeeId() {
        return histEmployeeId;
    }

    public void setHistEmployeeId(Integer histEmployeeId) {
        this.histEmployeeId = histEmployeeId;
    }
    private Integer employeeId;

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes clone public and leaves the work to the superclass. If the chain reaches
        // Object.clone, the copy is shallow, so beginTs would again be shared with the original.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(OldOrderPosition aBean) {
        // Returns false at the first differing field, checking in declaration order. A null
        // argument throws NullPointerException here. Key fields and other fields are weighed
        // alike, and state held by TRow is not compared.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getOrderId(), aBean.getOrderId())) {
            return false;
        }
        if (!Utils.equals(getOrderPositionId(), aBean.getOrderPositionId())) {
            return false;
        }
        if (!Utils.equals(getOrdinalPosition(), aBean.getOrdinalPosition())) {
            return false;
        }
        if (!Utils.equals(getBeginTs(), aBean.getBeginTs())) {
            return false;
        }
        if (!Utils.equals(getHistItemId(), aBean.getHistItemId())) {
            return false;
        }
        if (!Utils.equals(getItemNo(), aBean.getItemNo())) {
            return false;
        }
        if (!Utils.equals(getDurationMillis(), aBean.getDurationMillis())) {
            return false;
        }
        if (!Utils.equals(getHistEmployeeId(), aBean.getHistEmployeeId())) {
            return false;
        }
        if (!Utils.equals(getEmployeeId(), aBean.getEmployeeId())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(OldOrderPosition aTargetBean, OldOrderPosition aSourceBean) {
        // Uses only its arguments, never this. A null source or target throws NullPointerException
        // on this first line, before any field has been written.
        aTargetBean.setClientNo(aSourceBean.getClientNo());
        aTargetBean.setOrderId(aSourceBean.getOrderId());
        aTargetBean.setOrderPositionId(aSourceBean.getOrderPositionId());
        aTargetBean.setOrdinalPosition(aSourceBean.getOrdinalPosition());
        aTargetBean.setBeginTs(aSourceBean.getBeginTs());
        aTargetBean.setHistItemId(aSourceBean.getHistItemId());
        aTargetBean.setItemNo(aSourceBean.getItemNo());
        aTargetBean.setDurationMillis(aSourceBean.getDurationMillis());
        aTargetBean.setHistEmployeeId(aSourceBean.getHistEmployeeId());
        aTargetBean.setEmployeeId(aSourceBean.getEmployeeId());
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Example: if getKeyMember renders 7, 100 and 2 unchanged, the key is 7;100;2. Fields
        // after orderPositionId, such as ordinalPosition or beginTs, do not enter the key.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getOrderId());
        key = key + ";" + getKeyMember(getOrderPositionId());
        return key;
    }
}
