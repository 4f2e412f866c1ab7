/*
 * Holds one link of a permission number to a group id within a client number, on the TRow base.
 * getKey is built from all three fields in declaration order, isEqual compares the same three, and
 * copy transfers them, so a row has no values beyond its key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class GroupPermission extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer groupId;
	private Integer permissionNo;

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

	public Integer getPermissionNo() {
		return permissionNo;
	}

	public void setPermissionNo(Integer permissionNo) {
		this.permissionNo = permissionNo;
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
	public boolean isEqual(GroupPermission other) {
		// Short-circuits at the first differing field; calling it with a null other throws a
		// NullPointerException on the first getter.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getGroupId(), other.getGroupId()))) {
			return false;
		}
		if (!(Utils.equals(this.getPermissionNo(), other.getPermissionNo()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(GroupPermission to, GroupPermission from) {
		// Ignores this; a null to or from throws before any field is set.
		to.setClientNo(from.getClientNo());
		to.setGroupId(from.getGroupId());
		to.setPermissionNo(from.getPermissionNo());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getGroupId());
		k += ";" + getKeyMember(this.getPermissionNo());
		return k;
	}

}
