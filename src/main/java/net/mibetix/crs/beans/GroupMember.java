/*
 * Holds one link of a user id to a group id within a client number, on the TRow base. getKey is
 * built from all three fields, isEqual checks the same three values, and copy moves all three from
 * one instance to another, so the row carries nothing outside its key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class GroupMember extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer groupId;
	private Integer userId;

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

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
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
	public boolean isEqual(GroupMember other) {
		// Checks client, group, then user, returning false at the first mismatch; other must not
		// be null.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getGroupId(), other.getGroupId()))) {
			return false;
		}
		if (!(Utils.equals(this.getUserId(), other.getUserId()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(GroupMember to, GroupMember from) {
		to.setClientNo(from.getClientNo());
		to.setGroupId(from.getGroupId());
		to.setUserId(from.getUserId());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		// Produces three parts joined by two semicolons, client first and user last.
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getGroupId());
		k += ";" + getKeyMember(this.getUserId());
		return k;
	}

}
