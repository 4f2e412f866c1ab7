/*
 * Holds one registration request as a set of thirty-eight nullable fields: login data, a
 * confirmation timestamp and code, customer name, address and contact details, and a group of
 * first* values. Each getter and setter stores or returns the field exactly as given, with no
 * checks or conversion. isEqual and copy both go through all thirty-eight fields in declaration
 * order, so a field added to the class is ignored by comparison and copying until it is added to
 * both methods. getKey is built from clientNo and loginNm only, while isEqual looks at every
 * field.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

/**
 * getKeyMember, which getKey calls unqualified, is not declared in this class, so it comes from
 * the TRow hierarchy; clone also delegates there.
 */
public class RegistrationRequest extends TRow {
	/**
	 * An explicit serialVersionUID keeps the serialization stream identifier at 1 however the
	 * fields change, so adding or removing a field does not by itself make older serialized
	 * instances unreadable; only changing this value makes the stream check reject them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * clientNo is the first part of getKey and the first field isEqual checks.
	 */
	private Integer clientNo;

	/**
	 * loginNm is the second and last part of getKey, so two requests with the same clientNo and
	 * loginNm share a key even when every other field differs.
	 */
	private String loginNm;

	private String loginPwd;

	/**
	 * Stored independently of loginPwd; nothing in this class derives one value from the other, so
	 * setting one leaves the other as it was.
	 */
	private String loginPwdMd5;

	private Date confirmTs;

	private String confirmCode;

	private Integer customerSalutationNo;

	/**
	 * customerSalutation and customerSalutationNo are separate fields with no link kept between
	 * them here; each is compared and copied on its own.
	 */
	private String customerSalutation;

	private String customerTitle;

	private String customerLastNm;

	private String customerFirstNm;

	private String customerStreet;

	private String customerCountryCdm;

	private String customerPostalCd;

	private String customerCity;

	private String customerCityDistrict;

	private String customerState;

	private String customerCounty;

	private String customerPhone1;

	/**
	 * Each of the four phone numbers, and the email address further down, has an Integer companion
	 * ending in Use. The pairs sit next to each other in isEqual and copy, and no range is
	 * enforced on the Use values.
	 */
	private Integer customerPhone1Use;

	private String customerPhone2;

	private Integer customerPhone2Use;

	private String customerPhone3;

	private Integer customerPhone3Use;

	private String customerPhone4;

	private Integer customerPhone4Use;

	private String customerEmail;

	private Integer customerEmailUse;

	private Integer customerGroupNo;

	private Date customerBirthdate;

	/**
	 * customerNew is a Boolean, so it has three states: TRUE, FALSE and null. Unboxing the result
	 * of getCustomerNew to a boolean throws NullPointerException when it is null.
	 */
	private Boolean customerNew;

	/**
	 * The values from firstClientNo through firstOrderTs are plain fields; no relation to clientNo
	 * is enforced here, and isEqual and copy treat them like any other field.
	 */
	private Integer firstClientNo;

	private Integer firstSaloonNo;

	private Integer firstCompanyNo;

	private Integer firstDepartmentNo;

	private String firstReservation;

	private Date firstOrderTs;

	/**
	 * Like customerNew, customerMarketing is a nullable Boolean with three states.
	 */
	private Boolean customerMarketing;

	public Integer getClientNo() {
		return (clientNo);
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public String getLoginNm() {
		return (loginNm);
	}

	public void setLoginNm(String loginNm) {
		this.loginNm = loginNm;
	}

	public String getLoginPwd() {
		return (loginPwd);
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getLoginPwdMd5() {
		return (loginPwdMd5);
	}

	public void setLoginPwdMd5(String loginPwdMd5) {
		this.loginPwdMd5 = loginPwdMd5;
	}

	/**
	 * Returns the stored Date itself, not a copy, so mutating the returned object also changes
	 * this request; the same holds for customerBirthdate and firstOrderTs and for their setters.
	 */
	public Date getConfirmTs() {
		return (confirmTs);
	}

	public void setConfirmTs(Date confirmTs) {
		this.confirmTs = confirmTs;
	}

	public String getConfirmCode() {
		return (confirmCode);
	}

	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}

	public Integer getCustomerSalutationNo() {
		return (customerSalutationNo);
	}

	public void setCustomerSalutationNo(Integer customerSalutationNo) {
		this.customerSalutationNo = customerSalutationNo;
	}

	public String getCustomerSalutation() {
		return (customerSalutation);
	}

	public void setCustomerSalutation(String customerSalutation) {
		this.customerSalutation = customerSalutation;
	}

	public String getCustomerTitle() {
		return (customerTitle);
	}

	public void setCustomerTitle(String customerTitle) {
		this.customerTitle = customerTitle;
	}

	public String getCustomerLastNm() {
		return (customerLastNm);
	}

	public void setCustomerLastNm(String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}

	public String getCustomerFirstNm() {
		return (customerFirstNm);
	}

	public void setCustomerFirstNm(String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public String getCustomerStreet() {
		return (customerStreet);
	}

	public void setCustomerStreet(String customerStreet) {
		this.customerStreet = customerStreet;
	}

	public String getCustomerCountryCdm() {
		return (customerCountryCdm);
	}

	public void setCustomerCountryCdm(String customerCountryCdm) {
		this.customerCountryCdm = customerCountryCdm;
	}

	public String getCustomerPostalCd() {
		return (customerPostalCd);
	}

	public void setCustomerPostalCd(String customerPostalCd) {
		this.customerPostalCd = customerPostalCd;
	}

	public String getCustomerCity() {
		return (customerCity);
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerCityDistrict() {
		return (customerCityDistrict);
	}

	public void setCustomerCityDistrict(String customerCityDistrict) {
		this.customerCityDistrict = customerCityDistrict;
	}

	public String getCustomerState() {
		return (customerState);
	}

	public void setCustomerState(String customerState) {
		this.customerState = customerState;
	}

	public String getCustomerCounty() {
		return (customerCounty);
	}

	public void setCustomerCounty(String customerCounty) {
		this.customerCounty = customerCounty;
	}

	public String getCustomerPhone1() {
		return (customerPhone1);
	}

	public void setCustomerPhone1(String customerPhone1) {
		this.customerPhone1 = customerPhone1;
	}

	public Integer getCustomerPhone1Use() {
		return (customerPhone1Use);
	}

	public void setCustomerPhone1Use(Integer customerPhone1Use) {
		this.customerPhone1Use = customerPhone1Use;
	}

	public String getCustomerPhone2() {
		return (customerPhone2);
	}

	public void setCustomerPhone2(String customerPhone2) {
		this.customerPhone2 = customerPhone2;
	}

	public Integer getCustomerPhone2Use() {
		return (customerPhone2Use);
	}

	public void setCustomerPhone2Use(Integer customerPhone2Use) {
		this.customerPhone2Use = customerPhone2Use;
	}

	public String getCustomerPhone3() {
		return (customerPhone3);
	}

	public void setCustomerPhone3(String customerPhone3) {
		this.customerPhone3 = customerPhone3;
	}

	public Integer getCustomerPhone3Use() {
		return (customerPhone3Use);
	}

	public void setCustomerPhone3Use(Integer customerPhone3Use) {
		this.customerPhone3Use = customerPhone3Use;
	}

	public String getCustomerPhone4() {
		return (customerPhone4);
	}

	public void setCustomerPhone4(String customerPhone4) {
		this.customerPhone4 = customerPhone4;
	}

	public Integer getCustomerPhone4Use() {
		return (customerPhone4Use);
	}

	public void setCustomerPhone4Use(Integer customerPhone4Use) {
		this.customerPhone4Use = customerPhone4Use;
	}

	public String getCustomerEmail() {
		return (customerEmail);
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public Integer getCustomerEmailUse() {
		return (customerEmailUse);
	}

	public void setCustomerEmailUse(Integer customerEmailUse) {
		this.customerEmailUse = customerEmailUse;
	}

	public Integer getCustomerGroupNo() {
		return (customerGroupNo);
	}

	public void setCustomerGroupNo(Integer customerGroupNo) {
		this.customerGroupNo = customerGroupNo;
	}

	public Date getCustomerBirthdate() {
		return (customerBirthdate);
	}

	public void setCustomerBirthdate(Date customerBirthdate) {
		this.customerBirthdate = customerBirthdate;
	}

	/**
	 * May return null as well as TRUE or FALSE; see customerNew.
	 */
	public Boolean getCustomerNew() {
		return (customerNew);
	}

	public void setCustomerNew(Boolean customerNew) {
		this.customerNew = customerNew;
	}

	public Integer getFirstClientNo() {
		return (firstClientNo);
	}

	public void setFirstClientNo(Integer firstClientNo) {
		this.firstClientNo = firstClientNo;
	}

	public Integer getFirstSaloonNo() {
		return (firstSaloonNo);
	}

	public void setFirstSaloonNo(Integer firstSaloonNo) {
		this.firstSaloonNo = firstSaloonNo;
	}

	public Integer getFirstCompanyNo() {
		return (firstCompanyNo);
	}

	public void setFirstCompanyNo(Integer firstCompanyNo) {
		this.firstCompanyNo = firstCompanyNo;
	}

	public Integer getFirstDepartmentNo() {
		return (firstDepartmentNo);
	}

	public void setFirstDepartmentNo(Integer firstDepartmentNo) {
		this.firstDepartmentNo = firstDepartmentNo;
	}

	public String getFirstReservation() {
		return (firstReservation);
	}

	public void setFirstReservation(String firstReservation) {
		this.firstReservation = firstReservation;
	}

	public Date getFirstOrderTs() {
		return (firstOrderTs);
	}

	public void setFirstOrderTs(Date firstOrderTs) {
		this.firstOrderTs = firstOrderTs;
	}

	public Boolean getCustomerMarketing() {
		return (customerMarketing);
	}

	public void setCustomerMarketing(Boolean customerMarketing) {
		this.customerMarketing = customerMarketing;
	}

	/**
	 * Makes clone public and returns whatever super.clone() yields, typed as Object, so callers
	 * cast the result back to RegistrationRequest.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares this request with elem field by field through Utils.equals and returns false at the
	 * first field that differs; it returns true only if all thirty-eight fields match. elem is
	 * dereferenced on the first check, so a null elem throws NullPointerException. Unlike getKey
	 * it covers every field: two requests with equal clientNo and loginNm but a different
	 * customerCity have the same key, yet isEqual returns false.
	 */
	public boolean isEqual(RegistrationRequest elem) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), elem.getClientNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getLoginNm(), elem.getLoginNm()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getLoginPwd(), elem.getLoginPwd()))
			return (false);
		// Both loginPwd and loginPwdMd5 take part, so a change to either one alone makes the two
		// requests unequal.
		if (!net.taldatec.util.Utils.equals(this.getLoginPwdMd5(), elem.getLoginPwdMd5()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getConfirmTs(), elem.getConfirmTs()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getConfirmCode(), elem.getConfirmCode()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerSalutationNo(), elem.getCustomerSalutationNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerSalutation(), elem.getCustomerSalutation()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerTitle(), elem.getCustomerTitle()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerLastNm(), elem.getCustomerLastNm()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerFirstNm(), elem.getCustomerFirstNm()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerStreet(), elem.getCustomerStreet()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerCountryCdm(), elem.getCustomerCountryCdm()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPostalCd(), elem.getCustomerPostalCd()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerCity(), elem.getCustomerCity()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerCityDistrict(), elem.getCustomerCityDistrict()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerState(), elem.getCustomerState()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerCounty(), elem.getCustomerCounty()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone1(), elem.getCustomerPhone1()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone1Use(), elem.getCustomerPhone1Use()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone2(), elem.getCustomerPhone2()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone2Use(), elem.getCustomerPhone2Use()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone3(), elem.getCustomerPhone3()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone3Use(), elem.getCustomerPhone3Use()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone4(), elem.getCustomerPhone4()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerPhone4Use(), elem.getCustomerPhone4Use()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerEmail(), elem.getCustomerEmail()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerEmailUse(), elem.getCustomerEmailUse()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerGroupNo(), elem.getCustomerGroupNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerBirthdate(), elem.getCustomerBirthdate()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerNew(), elem.getCustomerNew()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstClientNo(), elem.getFirstClientNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstSaloonNo(), elem.getFirstSaloonNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstCompanyNo(), elem.getFirstCompanyNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstDepartmentNo(), elem.getFirstDepartmentNo()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstReservation(), elem.getFirstReservation()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getFirstOrderTs(), elem.getFirstOrderTs()))
			return (false);
		if (!net.taldatec.util.Utils.equals(this.getCustomerMarketing(), elem.getCustomerMarketing()))
			return (false);
		// Reached only when none of the checks above found a difference.
		return (true);
	}

	/**
	 * Kopiert die Werte von elem nach me
	 */
	public void copy(RegistrationRequest me, RegistrationRequest elem) {
		// The method never reads this, so any instance can call it, and a null me or elem throws
		// NullPointerException. Each setter receives the reference returned by elem, so afterwards
		// me and elem hold the same Date objects for confirmTs, customerBirthdate and
		// firstOrderTs, and mutating one shows in the other. Passing the same object as me and
		// elem leaves it unchanged.
		me.setClientNo(elem.getClientNo());
		me.setLoginNm(elem.getLoginNm());
		me.setLoginPwd(elem.getLoginPwd());
		me.setLoginPwdMd5(elem.getLoginPwdMd5());
		me.setConfirmTs(elem.getConfirmTs());
		me.setConfirmCode(elem.getConfirmCode());
		me.setCustomerSalutationNo(elem.getCustomerSalutationNo());
		me.setCustomerSalutation(elem.getCustomerSalutation());
		me.setCustomerTitle(elem.getCustomerTitle());
		me.setCustomerLastNm(elem.getCustomerLastNm());
		me.setCustomerFirstNm(elem.getCustomerFirstNm());
		me.setCustomerStreet(elem.getCustomerStreet());
		me.setCustomerCountryCdm(elem.getCustomerCountryCdm());
		me.setCustomerPostalCd(elem.getCustomerPostalCd());
		me.setCustomerCity(elem.getCustomerCity());
		me.setCustomerCityDistrict(elem.getCustomerCityDistrict());
		me.setCustomerState(elem.getCustomerState());
		me.setCustomerCounty(elem.getCustomerCounty());
		me.setCustomerPhone1(elem.getCustomerPhone1());
		me.setCustomerPhone1Use(elem.getCustomerPhone1Use());
		me.setCustomerPhone2(elem.getCustomerPhone2());
		me.setCustomerPhone2Use(elem.getCustomerPhone2Use());
		me.setCustomerPhone3(elem.getCustomerPhone3());
		me.setCustomerPhone3Use(elem.getCustomerPhone3Use());
		me.setCustomerPhone4(elem.getCustomerPhone4());
		me.setCustomerPhone4Use(elem.getCustomerPhone4Use());
		me.setCustomerEmail(elem.getCustomerEmail());
		me.setCustomerEmailUse(elem.getCustomerEmailUse());
		me.setCustomerGroupNo(elem.getCustomerGroupNo());
		me.setCustomerBirthdate(elem.getCustomerBirthdate());
		me.setCustomerNew(elem.getCustomerNew());
		me.setFirstClientNo(elem.getFirstClientNo());
		me.setFirstSaloonNo(elem.getFirstSaloonNo());
		me.setFirstCompanyNo(elem.getFirstCompanyNo());
		me.setFirstDepartmentNo(elem.getFirstDepartmentNo());
		me.setFirstReservation(elem.getFirstReservation());
		me.setFirstOrderTs(elem.getFirstOrderTs());
		me.setCustomerMarketing(elem.getCustomerMarketing());
	}

	/**
	 * The result is getKeyMember(clientNo) + ";" + getKeyMember(loginNm). The first part gets no
	 * leading separator and the code adds exactly one ';'. No other field affects the key, so
	 * changing, for example, customerEmail leaves getKey unchanged.
	 */
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getLoginNm());
		return (key);
	}
}
