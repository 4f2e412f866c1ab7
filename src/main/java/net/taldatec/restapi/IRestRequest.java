package net.taldatec.restapi;

/**
 * Rest request interface
 */

public interface IRestRequest {

	/**
	 * Possible values returned by getParameterType.
	 */
	public static final int PARAMETER_TYPE_POJO = 0;
	public static final int PARAMETER_TYPE_STRING = 1;

	/**
	 * auth required
	 */
	boolean isAuthRequired();

	/**
	 * parameter type
	 */
	int getParameterType();

}
