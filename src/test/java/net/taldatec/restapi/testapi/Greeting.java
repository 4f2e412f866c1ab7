package net.taldatec.restapi.testapi;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

/**
 * Tiny REST class for RestServletTest: answers with the body's name and the token's subject.
 */
public class Greeting extends AbstractRestRequest2 {

	public static class Name {
		public String first;
	}

	@RestRequest
	public void hello(IRestService service, IRestResponse response, @RestRequestParameter Name name) throws IOException {
		response.respond("hello " + name.first + " from " + getJwtPayload().getSub());
	}

}
