/*
 * Holds one row of absence data for an order position as a TRow subclass, with ten nullable fields
 * set and read through plain accessors. isEqual compares every field, and copy moves every field
 * from one instance to another. getKey builds an identity string from only client number, order id
 * and order position id. Because the key covers three of the ten fields, two rows can share a key
 * while isEqual reports them as different.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

/**
	Ausfälle
 */
public class AbsentOrderPosition extends TRow {
    
    /**
     * Serialization version id. It only has effect if TRow is serializable, and changing it makes
     * streams written before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
	/**
	 * Every field is a wrapper type, so each can be null. isEqual and getKey pass the values on to
	 * helper calls unchanged.
	 */
	private Integer clientNo               ;
	private Integer orderId                ;
	private Integer orderPositionId        ;
	private Integer ordinalPosition        ;
	/**
	 * Date is mutable, and the getter and setter hand the same object in and out. A caller who
	 * mutates the returned Date changes this row as well.
	 */
	private Date    beginTs                ;
	private Integer histItemId             ;
	private Integer itemNo                 ;
	/**
	 * Nothing here checks sign or range, and a null stays null through copy.
	 */
	private Long    durationMillis         ;
	private Integer histEmployeeId         ;
	private Integer employeeId             ;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderPositionId() {
        return orderPositionId;
    }

    public void setOrderPositionId(Integer orderPositionId) {
        this.orderPositionId = orderPositionId;
    }

    public Integer getOrdinalPosition() {
        return ordinalPosition;
    }

    public void setOrdinalPosition(Integer ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    public Date getBeginTs() {
        return beginTs;
    }

    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
    }

    public Integer getHistItemId() {
        return histItemId;
    }

    public void setHistItemId(Integer histItemId) {
        this.histItemId = histItemId;
    }

    public Integer getItemNo() {
        return itemNo;
    }

    public void setItemNo(Integer itemNo) {
        this.itemNo = itemNo;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public Integer getHistEmployeeId() {
        return histEmployeeId;
    }

    public void setHistEmployeeId(Integer histEmployeeId) {
        this.histEmployeeId = histEmployeeId;
    }

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Delegates entirely to TRow's clone and copies no field itself. Whether beginTs is shared or
     * duplicated in the clone depends only on the base class.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Compares the ten fields in declaration order through Utils.equals and returns false at the
     * first mismatch. It returns true only if every pair passes. A null param throws
     * NullPointerException at the first getter call.
     */
    public boolean isEqual(AbsentOrderPosition param) {
        if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getOrderId(), param.getOrderId())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getOrderPositionId(), param.getOrderPositionId())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getOrdinalPosition(), param.getOrdinalPosition())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBeginTs(), param.getBeginTs())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getHistItemId(), param.getHistItemId())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getItemNo(), param.getItemNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getDurationMillis(), param.getDurationMillis())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getHistEmployeeId(), param.getHistEmployeeId())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getEmployeeId(), param.getEmployeeId())) {
            return false;
        }
        return true;
    }

    /**
     * Copies all ten fields from source into dest through the setters. The instance it is called
     * on is neither read nor written unless it is passed as one of the arguments. beginTs is
     * passed by reference, so afterwards both rows share one Date object. Passing the same object
     * as dest and source leaves it unchanged.
     */
    public void copy(AbsentOrderPosition dest, AbsentOrderPosition source) {
        dest.setClientNo                (source.getClientNo());
        dest.setOrderId                 (source.getOrderId());
        dest.setOrderPositionId         (source.getOrderPositionId());
        dest.setOrdinalPosition         (source.getOrdinalPosition());
        dest.setBeginTs                 (source.getBeginTs());
        dest.setHistItemId              (source.getHistItemId());
        dest.setItemNo                  (source.getItemNo());
        dest.setDurationMillis          (source.getDurationMillis());
        dest.setHistEmployeeId          (source.getHistEmployeeId());
        dest.setEmployeeId              (source.getEmployeeId());
	}

    /**
     * Joins three parts with semicolons. For example, client 1, order 20 and position 3 give
     * getKeyMember(1) + ";" + getKeyMember(20) + ";" + getKeyMember(3). The other seven fields,
     * ordinalPosition included, never affect the key.
     */
    @Override
    public String getKey() {
        String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getOrderId());
		key += ";" + getKeyMember(getOrderPositionId());
        return key;
    }

}
