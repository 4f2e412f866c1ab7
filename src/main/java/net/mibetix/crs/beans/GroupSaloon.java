/*
 * Holds one link of a saloon number to a group id within a client number, on the TRow base. All
 * three fields form getKey in declaration order and are the same ones isEqual compares and copy
 * transfers, so the row carries nothing outside its key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class GroupSaloon extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer groupId;
	private Integer saloonNo;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	/**
	 * Clone this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compare all properties of this instance with another.
	 */
	public boolean isEqual(GroupSaloon other) {
		// Compares client, group and saloon in that order and returns false at the first mismatch;
		// other must not be null.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getGroupId(), other.getGroupId()))) {
			return false;
		}
		if (!(Utils.equals(this.getSaloonNo(), other.getSaloonNo()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(GroupSaloon to, GroupSaloon from) {
		to.setClientNo(from.getClientNo());
		to.setGroupId(from.getGroupId());
		to.setSaloonNo(from.getSaloonNo());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		// Three parts joined by two semicolons, client first and saloon last; reordering changes
		// every key.
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getGroupId());
		k += ";" + getKeyMember(this.getSaloonNo());
		return k;
	}

}
