/*
 * Plain mutable bean that pairs a BSON ObjectId with a login name string and an AccessLog,
 * exposing each through a getter and setter without any checks.
 */
package net.brimeza.beans;

import net.service.beans.AccessLog;

import org.bson.types.ObjectId;

public class AuthAdminRole {

	public ObjectId getId() {
		return id;
	}
	public void setId(ObjectId id) {
		this.id = id;
	}
	public String getLoginNm() {
		return loginNm;
	}
	public void setLoginNm(String loginNm) {
		this.loginNm = loginNm;
	}
	public AccessLog getAccessLog() {
		return accessLog;
	}
	public void setAccessLog(AccessLog accessLog) {
		this.accessLog = accessLog;
	}
	/**
	 * All three fields start out null until their setters are called.
	 */
	private ObjectId id;
	private String loginNm;
	private AccessLog accessLog;

	
}
