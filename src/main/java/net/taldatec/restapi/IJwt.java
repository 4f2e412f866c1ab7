package net.taldatec.restapi;

/**
 * 
 * Json Web Token
 */

public interface IJwt {

	/**
	 * make jwt
	 * 
	 * @param payload
	 * @return jwt
	 * @throws RestException
	 */
	String encodeJwt(String payload) throws RestException;

	/**
	 * parse jwt
	 * 
	 * @param jwt
	 * @return jwtPayload
	 * @throws RestException
	 */
	JwtPayload decodeJwt(String jwt) throws RestException;

}
