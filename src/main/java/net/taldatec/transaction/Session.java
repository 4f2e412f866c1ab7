package net.taldatec.transaction;

import java.io.Serializable;

/**
 * The logged-in user a transaction runs for. The server sets it on every transaction it runs;
 * the client sets the session of its login on the async transactions it runs on its own cache.
 */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer clientNo;
	private Integer userId;
	private String loginNm;
	private String userName;

	public Integer getClientNo() {
		return clientNo;
	}
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getLoginNm() {
		return loginNm;
	}
	public void setLoginNm(String loginNm) {
		this.loginNm = loginNm;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
