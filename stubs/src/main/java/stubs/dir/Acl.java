/*
 * Stand-in for the directory service that hands out each user's ACL, which is not part of this
 * project. Served by net.taldatec.restapi.RestServlet with restApiPackage=stubs.dir:
 * "<dirUrl>Acl/getAcl". The ACL of a user is the JSON document in the java:comp/env entry
 * acl.<sub> of its context, e.g. acl.demo = {"instanceSaloons":[{"instanceSaloons":[{"clientNo":1,"saloonNo":1}]}]};
 * a user without one gets an empty ACL.
 */
package stubs.dir;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Acl extends AbstractRestRequest2 {

	/** Body of getAcl (RestServlet). */
	public static class AclParam {
		String sub;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	/** {sub} -> the user's ACL document */
	@RestRequest
	public void getAcl(IRestService restService, IRestResponse restResponse, @RestRequestParameter AclParam param) throws IOException {
		restResponse.respond(Document.parse(restService.getProperty("acl." + param.sub, "{}")));
	}

}
