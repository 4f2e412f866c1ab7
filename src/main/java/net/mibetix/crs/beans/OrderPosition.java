/*
 * Holds one line of an order as a TRow. It stores the client, order and position ids, an ordinal
 * position, a begin time, an item number, a duration in milliseconds, an employee id and name, and
 * a visibility flag. The setters fill it, isEqual compares all ten fields and copy or clone
 * duplicate it. getKey combines client number, order id and position id, so a row keeps its key
 * when its ordinal position, times or employee change.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OrderPosition extends TRow {

	public OrderPosition() {
		super();
	}

	/*
	 * Members
	 */
	private Integer clientNo;
	private Date beginTs;
	/**
	 * A Long, so a null duration is allowed and is distinct from zero in isEqual.
	 */
	private Long durationMillis;
	private Integer employeeId;
	private static final long serialVersionUID = 1L;
	/**
	 * Boolean object with three states: true, false or null.
	 */
	private Boolean invisibleToCustomer;
	private Integer itemNo;
	private Integer orderId;
	/**
	 * Last part of the three-part cache key.
	 */
	private Integer orderPositionId;
	/**
	 * Not in the key; renumbering positions leaves the cache keys unchanged.
	 */
	private Integer ordinalPosition;
	private String onlineEmployeeNm;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(final Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderPositionId() {
		return orderPositionId;
	}

	public void setOrderPositionId(final Integer orderPositionId) {
		this.orderPositionId = orderPositionId;
	}

	public Integer getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setOrdinalPosition(final Integer ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public void setBeginTs(final Date beginTs) {
		this.beginTs = beginTs;
	}

	public Integer getItemNo() {
		return itemNo;
	}

	public void setItemNo(final Integer itemNo) {
		this.itemNo = itemNo;
	}

	public Long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(final Long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(final Integer employeeId) {
		this.employeeId = employeeId;
	}

	public String getOnlineEmployeeNm() {
		return onlineEmployeeNm;
	}

	public void setOnlineEmployeeNm(final String onlineEmployeeNm) {
		this.onlineEmployeeNm = onlineEmployeeNm;
	}

	public Boolean getInvisibleToCustomer() {
		return invisibleToCustomer;
	}

	public void setInvisibleToCustomer(final Boolean invisibleToCustomer) {
		this.invisibleToCustomer = invisibleToCustomer;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares the ten fields in order from clientNo to invisibleToCustomer and returns false at
	 * the first pair that differs. A null other throws NullPointerException at the first getter.
	 */
	public boolean isEqual(final OrderPosition other) {
		if (!Utils.equals(getClientNo(), other.getClientNo())) {
			return false;
		}
		if (!Utils.equals(getOrderId(), other.getOrderId())) {
			return false;
		}
		if (!Utils.equals(getOrderPositionId(), other.getOrderPositionId())) {
			return false;
		}
		if (!Utils.equals(getOrdinalPosition(), other.getOrdinalPosition())) {
			return false;
		}
		if (!Utils.equals(getBeginTs(), other.getBeginTs())) {
			return false;
		}
		if (!Utils.equals(getItemNo(), other.getItemNo())) {
			return false;
		}
		if (!Utils.equals(getDurationMillis(), other.getDurationMillis())) {
			return false;
		}
		if (!Utils.equals(getEmployeeId(), other.getEmployeeId())) {
			return false;
		}
		if (!Utils.equals(getOnlineEmployeeNm(), other.getOnlineEmployeeNm())) {
			return false;
		}
		if (!Utils.equals(getInvisibleToCustomer(), other.getInvisibleToCustomer())) {
			return false;
		}

		return true;
	}

	/**
	 * Fills to from from and does not use this. beginTs is passed as the same Date object, so
	 * changing it in one row changes it in the other.
	 */
	public void copy(final OrderPosition to, final OrderPosition from) {
		to.setClientNo(from.getClientNo());
		to.setOrderId(from.getOrderId());
		to.setOrderPositionId(from.getOrderPositionId());
		to.setOrdinalPosition(from.getOrdinalPosition());
		to.setBeginTs(from.getBeginTs());
		to.setItemNo(from.getItemNo());
		to.setDurationMillis(from.getDurationMillis());
		to.setEmployeeId(from.getEmployeeId());
		to.setOnlineEmployeeNm(from.getOnlineEmployeeNm());
		to.setInvisibleToCustomer(from.getInvisibleToCustomer());
	}

	/**
	 * Schlüsselwerte fuer den Transaction-Cache
	 */
	@Override
	public String getKey() {
		String key = "";
		// Example: client 4, order 100, position 2 gives member text 4, ";", member text 100, ";",
		// member text 2. Two positions of one order differ only in the last segment.
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getOrderId());
		key += ";" + getKeyMember(getOrderPositionId());

		return key;
	}
}
