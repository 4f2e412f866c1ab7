/*
 * Holds one row of client number, group id and group name on the TRow base, with a getter and
 * setter per field. getKey identifies the row by client and group id only, so renaming a group
 * keeps its key, while isEqual, which also compares the name, reports the two rows as different.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class Group extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private Integer groupId;
	private String groupNm;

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

	public String getGroupNm() {
		return groupNm;
	}

	public void setGroupNm(String groupNm) {
		this.groupNm = groupNm;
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
	public boolean isEqual(Group other) {
		// Returns false at the first mismatch; a null other throws on the first getter call.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getGroupId(), other.getGroupId()))) {
			return false;
		}
		if (!(Utils.equals(this.getGroupNm(), other.getGroupNm()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(Group to, Group from) {
		// Works only on its two arguments, not on this.
		to.setClientNo(from.getClientNo());
		to.setGroupId(from.getGroupId());
		to.setGroupNm(from.getGroupNm());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getGroupId());
		return k;
	}

}
