/*
 * Holds a password change entry for one login as a TRow. It carries the client number, login name,
 * two password forms, a confirmation code and a confirmation time. The setters fill it, isEqual
 * compares all six fields and copy or clone duplicate it. getKey uses client number and login name
 * only, so there is one key per login within a client whatever the code or password values are.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class PasswordChangeRequest extends TRow {

	public PasswordChangeRequest() {
		super();
	}

	/*
	 * Members
	 */
	private Integer clientNo;
	private String confirmCode;
	private Date confirmTs;
	private static final long serialVersionUID = 1L;
	private String loginNm;
	private String loginPwd;
	/**
	 * Compared and copied separately from loginPwd; nothing here derives one from the other.
	 */
	private String loginPwdMd5;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	public String getLoginNm() {
		return loginNm;
	}

	public void setLoginNm(final String loginNm) {
		this.loginNm = loginNm;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(final String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getLoginPwdMd5() {
		return loginPwdMd5;
	}

	public void setLoginPwdMd5(final String loginPwdMd5) {
		this.loginPwdMd5 = loginPwdMd5;
	}

	public Date getConfirmTs() {
		return confirmTs;
	}

	public void setConfirmTs(final Date confirmTs) {
		this.confirmTs = confirmTs;
	}

	public String getConfirmCode() {
		return confirmCode;
	}

	public void setConfirmCode(final String confirmCode) {
		this.confirmCode = confirmCode;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Checks the six fields in order from clientNo to confirmCode and returns false on the first
	 * mismatch. A null other throws NullPointerException.
	 */
	public boolean isEqual(final PasswordChangeRequest other) {
		if (!Utils.equals(getClientNo(), other.getClientNo())) {
			return false;
		}
		if (!Utils.equals(getLoginNm(), other.getLoginNm())) {
			return false;
		}
		if (!Utils.equals(getLoginPwd(), other.getLoginPwd())) {
			return false;
		}
		if (!Utils.equals(getLoginPwdMd5(), other.getLoginPwdMd5())) {
			return false;
		}
		if (!Utils.equals(getConfirmTs(), other.getConfirmTs())) {
			return false;
		}
		if (!Utils.equals(getConfirmCode(), other.getConfirmCode())) {
			return false;
		}

		return true;
	}

	/**
	 * Copies all six fields from from into to and leaves this untouched. confirmTs is shared by
	 * reference.
	 */
	public void copy(final PasswordChangeRequest to, final PasswordChangeRequest from) {
		to.setClientNo(from.getClientNo());
		to.setLoginNm(from.getLoginNm());
		to.setLoginPwd(from.getLoginPwd());
		to.setLoginPwdMd5(from.getLoginPwdMd5());
		to.setConfirmTs(from.getConfirmTs());
		to.setConfirmCode(from.getConfirmCode());
	}

	/**
	 * Schlüsselwerte fuer den Transaction-Cache
	 */
	@Override
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		// For client 5 and login name "anna" the key is member text 5, ";", then member text
		// "anna"; a second request for the same login under that client yields the same key.
		key += ";" + getKeyMember(getLoginNm());

		return key;
	}
}
