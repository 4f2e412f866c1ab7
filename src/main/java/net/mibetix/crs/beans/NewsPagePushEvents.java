/*
 * Carries one row of six nullable values on top of TRow, compared over all six by isEqual and
 * transferred by copy. getKey identifies the row by client number, page id and push-event id. Rows
 * with the same client and page therefore still get distinct keys when their pushEventId differs.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class NewsPagePushEvents extends TRow {

	private static final long serialVersionUID = 1L;

	private java.lang.Integer clientNo;
	private java.lang.Integer newsPageId;
	private java.lang.Integer pushEventId;
	/**
	 * A mutable Date that copy passes by reference. After copy, both rows hold the same instance,
	 * and changing it through one shows in the other.
	 */
	private java.util.Date pushEventTs;
	private java.lang.Integer pushEventState;
	private java.lang.String pushEventMsg;


	public java.lang.Integer getClientNo() {
		return this.clientNo;
	}

	public void setClientNo(java.lang.Integer input) {
		clientNo = input; 
	}

	public java.lang.Integer getNewsPageId() {
		return this.newsPageId;
	}

	public void setNewsPageId(java.lang.Integer input) {
		newsPageId = input; 
	}

	public java.lang.Integer getPushEventId() {
		return this.pushEventId;
	}

	public void setPushEventId(java.lang.Integer input) {
		pushEventId = input; 
	}

	public java.util.Date getPushEventTs() {
		return this.pushEventTs;
	}

	public void setPushEventTs(java.util.Date input) {
		pushEventTs = input; 
	}

	public java.lang.Integer getPushEventState() {
		return this.pushEventState;
	}

	public void setPushEventState(java.lang.Integer input) {
		pushEventState = input; 
	}

	public java.lang.String getPushEventMsg() {
		return this.pushEventMsg;
	}

	public void setPushEventMsg(java.lang.String input) {
		pushEventMsg = input; 
	}


	public Object clone() throws java.lang.CloneNotSupportedException{			
		return super.clone();
	}
	
	/**
	 * Stops at the first mismatch, comparing in declaration order. obj must not be null because
	 * its getters are called unchecked.
	 */
	public boolean isEqual(NewsPagePushEvents obj)  {
		if (!(Utils.equals(this.getClientNo(), obj.getClientNo()))) return false;
		if (!(Utils.equals(this.getNewsPageId(), obj.getNewsPageId()))) return false;
		if (!(Utils.equals(this.getPushEventId(), obj.getPushEventId()))) return false;
		if (!(Utils.equals(this.getPushEventTs(), obj.getPushEventTs()))) return false;
		if (!(Utils.equals(this.getPushEventState(), obj.getPushEventState()))) return false;
		if (!(Utils.equals(this.getPushEventMsg(), obj.getPushEventMsg()))) return false;

		return true;
	}

	/**
	 * Leaves this untouched and writes every field of dst.
	 */
	public void copy(NewsPagePushEvents dst, NewsPagePushEvents src) {
		dst.setClientNo(src.getClientNo()); 
		dst.setNewsPageId(src.getNewsPageId()); 
		dst.setPushEventId(src.getPushEventId()); 
		dst.setPushEventTs(src.getPushEventTs()); 
		dst.setPushEventState(src.getPushEventState()); 
		dst.setPushEventMsg(src.getPushEventMsg()); 
	}

	/**
	 * Three parts joined by two semicolons: client, page id, push-event id. The timestamp, state
	 * and message never enter it.
	 */
	public String getKey() {
		String key = ""; 
		key += this.getKeyMember(this.getClientNo());
		key += ";" + this.getKeyMember(this.getNewsPageId());
		key += ";" + this.getKeyMember(this.getPushEventId());

		return key;  
	}

}
