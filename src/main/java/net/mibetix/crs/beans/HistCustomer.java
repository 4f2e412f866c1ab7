/*
 * Holds one history record of a customer as 32 boxed fields on the TRow base: identity, name,
 * address, three phone numbers each with its own SMS flag, email, group, birth date, and a set of
 * Boolean flags plus a comment. getKey identifies the record by client number and history id only,
 * so the customer id and every other value can repeat or change without affecting the key. isEqual
 * and copy each touch all 32 fields in declaration order; a field added to the class must be added
 * to both, or comparison ignores it and copy loses it.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class HistCustomer extends TRow {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * clientNo and histCustomerId are the only fields getKey uses; every field is boxed and may be
	 * null.
	 */
	private Integer clientNo;
	private Integer histCustomerId;
	/**
	 * Not part of the key, so several records may carry the same customerId and still differ in
	 * key, each by its own histCustomerId.
	 */
	private Integer customerId;
	/**
	 * Held apart from customerId; nothing in this class ties the two together or checks them.
	 */
	private Integer customerNo;
	private String customerSalutation;
	private String customerTitle;
	private String customerLastNm;
	private String customerFirstNm;
	private String customerStreet;
	private String customerCountryCd;
	private String customerPostalCd;
	private String customerCity;
	private String customerCityDistrict;
	private String customerState;
	private String customerCounty;
	/**
	 * The three phone strings and the three Sms flags below are independent fields; nothing here
	 * requires a flag to be false when its number is null or empty.
	 */
	private String customerPhone1;
	private String customerPhone2;
	private String customerPhone3;
	/**
	 * Boxed, so null is a third state beside true and false; whether isEqual treats null like
	 * false is decided by Utils.equals.
	 */
	private Boolean customerPhone1Sms;
	private Boolean customerPhone2Sms;
	private Boolean customerPhone3Sms;
	private String customerEmail;
	private Integer customerGroupNo;
	/**
	 * java.util.Date is mutable and is stored, returned and copied by reference, never duplicated
	 * in this class.
	 */
	private Date customerBirthdate;
	private Boolean customerNewsletter;
	/**
	 * The three reminder flags are separate from the phone Sms flags and from the email field;
	 * nothing here keeps them consistent.
	 */
	private Boolean customerReminderPhone;
	private Boolean customerReminderEmail;
	private Boolean customerReminderSms;
	private Boolean customerAbsent;
	private String customerCommentTxt;
	/**
	 * customerNew and customerSteady are independent Booleans; nothing here stops both being true,
	 * false or null at once.
	 */
	private Boolean customerNew;
	private Boolean customerSteady;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getHistCustomerId() {
		return histCustomerId;
	}

	public void setHistCustomerId(Integer histCustomerId) {
		this.histCustomerId = histCustomerId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(Integer customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerSalutation() {
		return customerSalutation;
	}

	public void setCustomerSalutation(String customerSalutation) {
		this.customerSalutation = customerSalutation;
	}

	public String getCustomerTitle() {
		return customerTitle;
	}

	public void setCustomerTitle(String customerTitle) {
		this.customerTitle = customerTitle;
	}

	public String getCustomerLastNm() {
		return customerLastNm;
	}

	public void setCustomerLastNm(String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}

	public String getCustomerFirstNm() {
		return customerFirstNm;
	}

	public void setCustomerFirstNm(String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public String getCustomerStreet() {
		return customerStreet;
	}

	public void setCustomerStreet(String customerStreet) {
		this.customerStreet = customerStreet;
	}

	public String getCustomerCountryCd() {
		return customerCountryCd;
	}

	public void setCustomerCountryCd(String customerCountryCd) {
		this.customerCountryCd = customerCountryCd;
	}

	public String getCustomerPostalCd() {
		return customerPostalCd;
	}

	public void setCustomerPostalCd(String customerPostalCd) {
		this.customerPostalCd = customerPostalCd;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerCityDistrict() {
		return customerCityDistrict;
	}

	public void setCustomerCityDistrict(String customerCityDistrict) {
		this.customerCityDistrict = customerCityDistrict;
	}

	public String getCustomerState() {
		return customerState;
	}

	public void setCustomerState(String customerState) {
		this.customerState = customerState;
	}

	public String getCustomerCounty() {
		return customerCounty;
	}

	public void setCustomerCounty(String customerCounty) {
		this.customerCounty = customerCounty;
	}

	public String getCustomerPhone1() {
		return customerPhone1;
	}

	public void setCustomerPhone1(String customerPhone1) {
		this.customerPhone1 = customerPhone1;
	}

	public String getCustomerPhone2() {
		return customerPhone2;
	}

	public void setCustomerPhone2(String customerPhone2) {
		this.customerPhone2 = customerPhone2;
	}

	public String getCustomerPhone3() {
		return customerPhone3;
	}

	public void setCustomerPhone3(String customerPhone3) {
		this.customerPhone3 = customerPhone3;
	}

	public Boolean getCustomerPhone1Sms() {
		return customerPhone1Sms;
	}

	public void setCustomerPhone1Sms(Boolean customerPhone1Sms) {
		this.customerPhone1Sms = customerPhone1Sms;
	}

	public Boolean getCustomerPhone2Sms() {
		return customerPhone2Sms;
	}

	public void setCustomerPhone2Sms(Boolean customerPhone2Sms) {
		this.customerPhone2Sms = customerPhone2Sms;
	}

	public Boolean getCustomerPhone3Sms() {
		return customerPhone3Sms;
	}

	public void setCustomerPhone3Sms(Boolean customerPhone3Sms) {
		this.customerPhone3Sms = customerPhone3Sms;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public Integer getCustomerGroupNo() {
		return customerGroupNo;
	}

	public void setCustomerGroupNo(Integer customerGroupNo) {
		this.customerGroupNo = customerGroupNo;
	}

	public Date getCustomerBirthdate() {
		// Returns the stored Date itself, so a caller that changes it changes this record too.
		return customerBirthdate;
	}

	public void setCustomerBirthdate(Date customerBirthdate) {
		// Keeps the caller's Date reference; later changes to that object show up here.
		this.customerBirthdate = customerBirthdate;
	}

	public Boolean getCustomerNewsletter() {
		return customerNewsletter;
	}

	public void setCustomerNewsletter(Boolean customerNewsletter) {
		this.customerNewsletter = customerNewsletter;
	}

	public Boolean getCustomerReminderPhone() {
		return customerReminderPhone;
	}

	public void setCustomerReminderPhone(Boolean customerReminderPhone) {
		this.customerReminderPhone = customerReminderPhone;
	}

	public Boolean getCustomerReminderEmail() {
		return customerReminderEmail;
	}

	public void setCustomerReminderEmail(Boolean customerReminderEmail) {
		this.customerReminderEmail = customerReminderEmail;
	}

	public Boolean getCustomerReminderSms() {
		return customerReminderSms;
	}

	public void setCustomerReminderSms(Boolean customerReminderSms) {
		this.customerReminderSms = customerReminderSms;
	}

	public Boolean getCustomerAbsent() {
		return customerAbsent;
	}

	public void setCustomerAbsent(Boolean customerAbsent) {
		this.customerAbsent = customerAbsent;
	}

	public String getCustomerCommentTxt() {
		return customerCommentTxt;
	}

	public void setCustomerCommentTxt(String customerCommentTxt) {
		this.customerCommentTxt = customerCommentTxt;
	}

	public Boolean getCustomerNew() {
		return customerNew;
	}

	public void setCustomerNew(Boolean customerNew) {
		this.customerNew = customerNew;
	}

	public Boolean getCustomerSteady() {
		return customerSteady;
	}

	public void setCustomerSteady(Boolean customerSteady) {
		this.customerSteady = customerSteady;
	}

	/**
	 * Clone this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Nothing here duplicates customerBirthdate, so unless TRow's clone does, the clone and
		// this record share one Date object.
		return super.clone();
	}

	/**
	 * Compare all properties of this instance with another.
	 */
	public boolean isEqual(HistCustomer other) {
		// Returns false at the first mismatch, so the cost depends on how early records differ;
		// other must not be null, since its getter is called at once.
		if (!(Utils.equals(this.getClientNo(), other.getClientNo()))) {
			return false;
		}
		// Records whose keys differ leave by this check at the latest, since clientNo was compared
		// just before.
		if (!(Utils.equals(this.getHistCustomerId(), other.getHistCustomerId()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerId(), other.getCustomerId()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerNo(), other.getCustomerNo()))) {
			return false;
		}
		// String fields are compared through Utils.equals, so any case or whitespace handling is
		// decided there, not here.
		if (!(Utils.equals(this.getCustomerSalutation(), other.getCustomerSalutation()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerTitle(), other.getCustomerTitle()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerLastNm(), other.getCustomerLastNm()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerFirstNm(), other.getCustomerFirstNm()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerStreet(), other.getCustomerStreet()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerCountryCd(), other.getCustomerCountryCd()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPostalCd(), other.getCustomerPostalCd()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerCity(), other.getCustomerCity()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerCityDistrict(), other.getCustomerCityDistrict()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerState(), other.getCustomerState()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerCounty(), other.getCustomerCounty()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPhone1(), other.getCustomerPhone1()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPhone2(), other.getCustomerPhone2()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPhone3(), other.getCustomerPhone3()))) {
			return false;
		}
		// Each SMS flag is compared on its own, so equal phone numbers with different flags make
		// the records unequal.
		if (!(Utils.equals(this.getCustomerPhone1Sms(), other.getCustomerPhone1Sms()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPhone2Sms(), other.getCustomerPhone2Sms()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerPhone3Sms(), other.getCustomerPhone3Sms()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerEmail(), other.getCustomerEmail()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerGroupNo(), other.getCustomerGroupNo()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerBirthdate(), other.getCustomerBirthdate()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerNewsletter(), other.getCustomerNewsletter()))) {
			return false;
		}
		// The reminder flags are compared one by one, so a single differing flag makes the records
		// unequal.
		if (!(Utils.equals(this.getCustomerReminderPhone(), other.getCustomerReminderPhone()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerReminderEmail(), other.getCustomerReminderEmail()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerReminderSms(), other.getCustomerReminderSms()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerAbsent(), other.getCustomerAbsent()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerCommentTxt(), other.getCustomerCommentTxt()))) {
			return false;
		}
		if (!(Utils.equals(this.getCustomerNew(), other.getCustomerNew()))) {
			return false;
		}
		// Last of 32 checks; reaching the return below means every field matched.
		if (!(Utils.equals(this.getCustomerSteady(), other.getCustomerSteady()))) {
			return false;
		}
		return true;
	}

	/**
	 * Copy all properties from one instance to another.
	 */
	public void copy(HistCustomer to, HistCustomer from) {
		// Uses only its two arguments, never this, so any instance can copy between two others; a
		// null to or from throws before any field is set.
		to.setClientNo(from.getClientNo());
		// The key fields are copied too, so to takes on from's identity and getKey on to yields
		// the same parts as on from.
		to.setHistCustomerId(from.getHistCustomerId());
		to.setCustomerId(from.getCustomerId());
		to.setCustomerNo(from.getCustomerNo());
		// Strings are immutable, so sharing their references between to and from has no side
		// effect.
		to.setCustomerSalutation(from.getCustomerSalutation());
		to.setCustomerTitle(from.getCustomerTitle());
		to.setCustomerLastNm(from.getCustomerLastNm());
		to.setCustomerFirstNm(from.getCustomerFirstNm());
		to.setCustomerStreet(from.getCustomerStreet());
		to.setCustomerCountryCd(from.getCustomerCountryCd());
		to.setCustomerPostalCd(from.getCustomerPostalCd());
		to.setCustomerCity(from.getCustomerCity());
		to.setCustomerCityDistrict(from.getCustomerCityDistrict());
		to.setCustomerState(from.getCustomerState());
		to.setCustomerCounty(from.getCustomerCounty());
		to.setCustomerPhone1(from.getCustomerPhone1());
		to.setCustomerPhone2(from.getCustomerPhone2());
		to.setCustomerPhone3(from.getCustomerPhone3());
		to.setCustomerPhone1Sms(from.getCustomerPhone1Sms());
		to.setCustomerPhone2Sms(from.getCustomerPhone2Sms());
		to.setCustomerPhone3Sms(from.getCustomerPhone3Sms());
		to.setCustomerEmail(from.getCustomerEmail());
		to.setCustomerGroupNo(from.getCustomerGroupNo());
		// After this line to and from hold the same Date object, so changing one record's birth
		// date in place changes the other's.
		to.setCustomerBirthdate(from.getCustomerBirthdate());
		to.setCustomerNewsletter(from.getCustomerNewsletter());
		to.setCustomerReminderPhone(from.getCustomerReminderPhone());
		to.setCustomerReminderEmail(from.getCustomerReminderEmail());
		to.setCustomerReminderSms(from.getCustomerReminderSms());
		to.setCustomerAbsent(from.getCustomerAbsent());
		to.setCustomerCommentTxt(from.getCustomerCommentTxt());
		to.setCustomerNew(from.getCustomerNew());
		// to ends up with every field of from; values it held before are overwritten, including
		// nulls copied over non-null values.
		to.setCustomerSteady(from.getCustomerSteady());
	}

	/**
	 * Returns the Keys of this Bean separated by semicolon.
	 */
	@Override
	public String getKey() {
		String k = "";
		// Two parts joined by one semicolon, client number first; the customer's name, address and
		// flags do not affect it, so two records with equal key fields share a key even when
		// isEqual returns false.
		k += getKeyMember(this.getClientNo());
		k += ";" + getKeyMember(this.getHistCustomerId());
		return k;
	}

}
