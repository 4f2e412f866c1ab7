/*
 * Holds one record of eleven values about a client's preauthorization on top of the TRow base.
 * Each field has a getter and setter that return and store the given reference unchanged, so a
 * Date handed to a setter is shared with the caller, not copied. isEqual checks all eleven values
 * in declaration order, copy moves the same eleven values from one instance to another, and getKey
 * builds the row key from the client number and preauthorization id only.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class PaymentTransaction extends TRow {

	/**
	 * Version number Java serialization uses if instances are serialized through the base type;
	 * changing it makes data written under the old number unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Together with preauthId, the only value that goes into getKey; every other field is payload
	 * and does not affect the key.
	 */
	private java.lang.Integer clientNo;
	private java.lang.String preauthId;
	private java.lang.String preauthStore;
	private java.lang.Double preauthAmount;
	private java.lang.String preauthMethod;
	private java.lang.String preauthCurrency;
	private java.lang.String preauthOrderId;
	/**
	 * This and the other two timestamps are held by reference, so calling setTime on the Date
	 * passed in, or on one returned by a getter, also changes this row.
	 */
	private java.util.Date preauthOrderTs;
	private java.lang.String preauthCancelId;
	private java.util.Date preauthCancelTs;
	private java.util.Date preauthRedeemedTs;

	public PaymentTransaction() {
	}

	public java.lang.Integer getClientNo() {
	   return clientNo;
	}

	public void setClientNo(java.lang.Integer clientNo) {
	   this.clientNo = clientNo;
	}

	public java.lang.String getPreauthId() {
	   return preauthId;
	}

	public void setPreauthId(java.lang.String preauthId) {
	   this.preauthId = preauthId;
	}

	public java.lang.String getPreauthStore() {
	   return preauthStore;
	}

	public void setPreauthStore(java.lang.String preauthStore) {
	   this.preauthStore = preauthStore;
	}

	public java.lang.Double getPreauthAmount() {
	   return preauthAmount;
	}

	public void setPreauthAmount(java.lang.Double preauthAmount) {
	   this.preauthAmount = preauthAmount;
	}

	public java.lang.String getPreauthMethod() {
	   return preauthMethod;
	}

	public void setPreauthMethod(java.lang.String preauthMethod) {
	   this.preauthMethod = preauthMethod;
	}

	public java.lang.String getPreauthCurrency() {
	   return preauthCurrency;
	}

	public void setPreauthCurrency(java.lang.String preauthCurrency) {
	   this.preauthCurrency = preauthCurrency;
	}

	public java.lang.String getPreauthOrderId() {
	   return preauthOrderId;
	}

	public void setPreauthOrderId(java.lang.String preauthOrderId) {
	   this.preauthOrderId = preauthOrderId;
	}

	public java.util.Date getPreauthOrderTs() {
	   return preauthOrderTs;
	}

	public void setPreauthOrderTs(java.util.Date preauthOrderTs) {
	   this.preauthOrderTs = preauthOrderTs;
	}

	public java.lang.String getPreauthCancelId() {
	   return preauthCancelId;
	}

	public void setPreauthCancelId(java.lang.String preauthCancelId) {
	   this.preauthCancelId = preauthCancelId;
	}

	public java.util.Date getPreauthCancelTs() {
	   return preauthCancelTs;
	}

	public void setPreauthCancelTs(java.util.Date preauthCancelTs) {
	   this.preauthCancelTs = preauthCancelTs;
	}

	public java.util.Date getPreauthRedeemedTs() {
	   return preauthRedeemedTs;
	}

	public void setPreauthRedeemedTs(java.util.Date preauthRedeemedTs) {
	   this.preauthRedeemedTs = preauthRedeemedTs;
	}

	/**
	 * Returns whatever the base clone produces, narrowed to this type; the cast throws
	 * ClassCastException if that result is not a PaymentTransaction.
	 */
	public Object clone() throws CloneNotSupportedException {
	   return (PaymentTransaction)super.clone();
	}

	/**
	 * Returns false at the first of the eleven values that differs under Utils.equals and true
	 * only if all match. compare must not be null, because its getters are called directly. This
	 * does not override Object.equals, so hash-based collections do not use it.
	 */
	public boolean isEqual(PaymentTransaction compare) {
	   if (!Utils.equals(this.getClientNo(), compare.getClientNo())) return false;
	   if (!Utils.equals(this.getPreauthId(), compare.getPreauthId())) return false;
	   if (!Utils.equals(this.getPreauthStore(), compare.getPreauthStore())) return false;
	   if (!Utils.equals(this.getPreauthAmount(), compare.getPreauthAmount())) return false;
	   if (!Utils.equals(this.getPreauthMethod(), compare.getPreauthMethod())) return false;
	   if (!Utils.equals(this.getPreauthCurrency(), compare.getPreauthCurrency())) return false;
	   if (!Utils.equals(this.getPreauthOrderId(), compare.getPreauthOrderId())) return false;
	   if (!Utils.equals(this.getPreauthOrderTs(), compare.getPreauthOrderTs())) return false;
	   if (!Utils.equals(this.getPreauthCancelId(), compare.getPreauthCancelId())) return false;
	   if (!Utils.equals(this.getPreauthCancelTs(), compare.getPreauthCancelTs())) return false;
	   if (!Utils.equals(this.getPreauthRedeemedTs(), compare.getPreauthRedeemedTs())) return false;

	   return true;
	}

	/**
	 * Does not read or change the instance it is called on; all eleven values go from source to
	 * dest through the setters. References are assigned, not duplicated, so afterwards both rows
	 * share the same Date objects. Both arguments must be non-null.
	 */
	public void copy(PaymentTransaction dest, PaymentTransaction source) {
	   dest.setClientNo(source.getClientNo());
	   dest.setPreauthId(source.getPreauthId());
	   dest.setPreauthStore(source.getPreauthStore());
	   dest.setPreauthAmount(source.getPreauthAmount());
	   dest.setPreauthMethod(source.getPreauthMethod());
	   dest.setPreauthCurrency(source.getPreauthCurrency());
	   dest.setPreauthOrderId(source.getPreauthOrderId());
	   dest.setPreauthOrderTs(source.getPreauthOrderTs());
	   dest.setPreauthCancelId(source.getPreauthCancelId());
	   dest.setPreauthCancelTs(source.getPreauthCancelTs());
	   dest.setPreauthRedeemedTs(source.getPreauthRedeemedTs());
	}

	/**
	 * Key is the client number part, a semicolon, then the preauthorization id part, each rendered
	 * by the inherited getKeyMember. Rows that differ only in amount, store, timestamps or other
	 * fields produce the same key.
	 */
	public String getKey() {
	   String s = "";
		  s += getKeyMember(this.getClientNo());
		  s += ";" + getKeyMember(this.getPreauthId());
	   return s;
	}

}
