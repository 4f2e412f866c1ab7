package net.brimeza.beans;

/**
 * Login of a registration. Setters store any string, including null, unchecked.
 */
public class Credentials {

	private String loginNm;

	private String loginPwd;

	public String getLoginNm() {
		return loginNm;
	}

	public void setLoginNm(String loginNm) {
		this.loginNm = loginNm;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	@Override
	public String toString() {
		// The password is left out, so Registration.toString does not print it.
		return new StringBuilder("Credentials [loginNm=").append(loginNm).append("]").toString();
	}

}
