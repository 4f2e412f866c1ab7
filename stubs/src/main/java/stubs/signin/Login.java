/*
 * Stand-in for the sign-in service (x-auth, x-auth-intra), which is not part of this project.
 * Served by net.taldatec.restapi.RestServlet with restApiPackage=stubs.signin. It hands out RS256
 * tokens signed through RestServlet.encodeJwt with the jwtPrivateKey entry of its context (keyApiUrl
 * unset); iss, dom and the lifetime come from the entries jwtIssuer, jwtDomain and
 * jwtValidSeconds (default 3600).
 *   Login/token        {user}                            -> {jwt, domain}, sub = user
 *   Login/legacyUser   {clientNo, crsUserId, crsLoginNm} -> {jwt, domain}, sub = crsLoginNm (TGetInit, TGetJwt)
 */
package stubs.signin;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.Jwt;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Login extends AbstractRestRequest2 {

	public static class TokenParam {
		String user;
	}

	/** Body of legacyUser (TGetInit, TGetJwt). */
	public static class LegacyUserParam {
		Integer clientNo;
		Integer crsUserId;
		String crsLoginNm;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@RestRequest
	public void token(IRestService restService, IRestResponse restResponse, @RestRequestParameter TokenParam param) throws IOException, RestException {
		respondJwt(restService, restResponse, param.user);
	}

	@RestRequest
	public void legacyUser(IRestService restService, IRestResponse restResponse, @RestRequestParameter LegacyUserParam param) throws IOException, RestException {
		respondJwt(restService, restResponse, param.crsLoginNm);
	}

	private void respondJwt(IRestService restService, IRestResponse restResponse, String sub) throws IOException, RestException {
		String domain = restService.getProperty("jwtDomain");
		String payload = Jwt.makePayload(restService.getProperty("jwtIssuer"), domain, sub, restService.getLongProperty("jwtValidSeconds", 3600L));
		restResponse.respond(new Document("jwt", restService.encodeJwt(payload)).append("domain", domain));
	}

}
