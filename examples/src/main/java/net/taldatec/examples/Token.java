package net.taldatec.examples;

import java.io.IOException;

import javax.naming.NamingException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.Jwt;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.ServiceRestRequest;
import net.taldatec.restapi.helpers.ContextUtils;

import org.bson.Document;

/**
 * Service request without sign-in: Token/&lt;user&gt; -> {jwt}, an RS256 token for that user signed by
 * RestServlet.encodeJwt with jwtPrivateKey. Issuer and lifetime come from the typed entries jwtIssuer
 * (String) and jwtValidSeconds (Long), read through ContextUtils.
 */
public class Token extends ServiceRestRequest {

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@Override
	public void execute(IRestService restService, IRestResponse restResponse) throws IOException, RestException {
		try {
			String payload = Jwt.makePayload(ContextUtils.lookup("jwtIssuer", String.class), getParameters().get(0), ContextUtils.lookup("jwtValidSeconds", 3600L));
			restResponse.respond(new Document("jwt", restService.encodeJwt(payload)));
		} catch (NamingException e) {
			throw new RestException(e);
		}
	}

}
