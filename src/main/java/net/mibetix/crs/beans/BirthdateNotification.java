/*
 * Records a delivery timestamp per client and customer as a TRow subclass with three nullable
 * fields. It offers a full-field comparison and copy, and a key made from client number and
 * customer id only. Rows that differ only in deliveredTs therefore share a key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

/**
	Geburtstagsanzeige
*/
public class BirthdateNotification extends TRow {
	
	private static final long serialVersionUID = 1L;
	
	private Integer clientNo ;
	private Integer customerId;
	private Date		deliveredTs;
	
	public Integer getClientNo() {
		return clientNo;
	}
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}
	
	public Integer getCustomerId() {
		return customerId;
	}
	
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	
	public Date getDeliveredTs() {
		return deliveredTs;
	}
	
	public void setDeliveredTs(Date deliveredTs) {
		this.deliveredTs = deliveredTs;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Returns false at the first of the three fields that differs and true otherwise. A null param
	 * throws NullPointerException.
	 */
	public boolean isEqual(BirthdateNotification param) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCustomerId(), param.getCustomerId())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getDeliveredTs(), param.getDeliveredTs())) {
			return false;
		}
		return true;
	}

    /**
     * Copies all three fields. deliveredTs becomes the same Date object in both rows.
     */
    public void copy(BirthdateNotification dest, BirthdateNotification source) {
        dest.setClientNo    (source.getClientNo());
        dest.setCustomerId  (source.getCustomerId());
        dest.setDeliveredTs (source.getDeliveredTs());
    }
    
	/**
	 * For example, client 2 and customer 15 give getKeyMember(2) + ";" + getKeyMember(15).
	 */
	@Override
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getCustomerId());
		return key;
	}

}
