/*
 * Holds the state that requests share: a list of string parameters, the raw JWT and its decoded
 * payload, both null until set. Subclasses must supply setPayload and getParameterClass.
 * Authentication is required and parameters are POJOs unless a subclass overrides those two
 * methods.
 */
package net.taldatec.restapi;

import java.util.ArrayList;

public abstract class AbstractRestRequestBase implements IRestRequest {

	private final ArrayList<String> parameters;
	private String jwt;
	private JwtPayload jwtPayload;

	public AbstractRestRequestBase() {
		this.parameters = new ArrayList<String>();
		this.jwt = null;
		this.jwtPayload = null;
	}

	public void setJwt(String jwt) {
		this.jwt = jwt;
	}

	public String getJwt() {
		return this.jwt;
	}

	public void setJwtPayload(JwtPayload jwtPayload) {
		this.jwtPayload = jwtPayload;
	}

	public JwtPayload getJwtPayload() {
		return this.jwtPayload;
	}

	/**
	 * Returns the list itself, so additions made by a caller show up in this request.
	 */
	public ArrayList<String> getParameters() {
		return this.parameters;
	}

	public void addParameter(String parameter) {
		this.parameters.add(parameter);
	}

	protected abstract void setPayload(Object oPayload);

	protected abstract Class<?> getParameterClass();

	public boolean isAuthRequired() {
		return true;
	}

	public int getParameterType() {
		return IRestRequest.PARAMETER_TYPE_POJO;
	}

}
