/*
 * Stand-in for the SNS service (service name lookup), which is not part of this project. Served by
 * net.taldatec.restapi.RestServlet with restApiPackage=stubs.sns: "<snsUrl>/Urls/<method>".
 * Every answer comes from the java:comp/env entries of its context:
 *   crsClientNosList          the tenant list, e.g. "1" or "3,10-12"
 *   crsUrl.<clientNo>         the CRS base URL of a tenant (no trailing slash)
 *   dirUrl                    the directory (ACL) service URL (ends with "/")
 *   schedRestApiUrl           the scheduler service URL (no trailing slash)
 *   fulltextRestApiUrl        the full-text search service URL (no trailing slash)
 *   xAuthUrl, xAuthIntraUrl   the sign-in service URLs (end with "/")
 */
package stubs.sns;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Urls extends AbstractRestRequest2 {

	/** Body of getCrsUrl (CalDasServlet). */
	public static class CrsUrlParam {
		Integer clientIdFrom;
		Integer clientIdTo;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	/** {serviceZone, clientNosExtracted} -> {crsClientNosList} */
	@RestRequest
	public void getCrsClientNos(IRestService restService, IRestResponse restResponse) throws IOException {
		restResponse.respond(new Document("crsClientNosList", restService.getProperty("crsClientNosList")));
	}

	/** {clientIdFrom, clientIdTo, serviceZone} -> {urls: {"<clientId>": crsUrl}} for each id of the range that has a URL */
	@RestRequest
	public void getCrsUrl(IRestService restService, IRestResponse restResponse, @RestRequestParameter CrsUrlParam param) throws IOException {
		Document urls = new Document();
		for (int clientId = param.clientIdFrom; clientId <= param.clientIdTo; clientId++) {
			String url = restService.getProperty("crsUrl." + clientId);
			if (url != null)
				urls.append(String.valueOf(clientId), url);
		}
		restResponse.respond(new Document("urls", urls));
	}

	/** {from, serviceZone} -> {url} */
	@RestRequest
	public void getDirUrl(IRestService restService, IRestResponse restResponse) throws IOException {
		restResponse.respond(new Document("url", restService.getProperty("dirUrl")));
	}

	/** {clientId, serviceZone} -> {url} */
	@RestRequest
	public void getSchedRestApiUrl(IRestService restService, IRestResponse restResponse) throws IOException {
		restResponse.respond(new Document("url", restService.getProperty("schedRestApiUrl")));
	}

	/** {clientId, serviceZone} -> {url} */
	@RestRequest
	public void getFulltextRestApiUrl(IRestService restService, IRestResponse restResponse) throws IOException {
		restResponse.respond(new Document("url", restService.getProperty("fulltextRestApiUrl")));
	}

	/** {serviceZone:"production",clientId:42} (unquoted keys) -> {xAuthUrl, xAuthIntraUrl} */
	@RestRequest
	public void getCrsUrls(IRestService restService, IRestResponse restResponse) throws IOException {
		restResponse.respond(new Document("xAuthUrl", restService.getProperty("xAuthUrl"))
				.append("xAuthIntraUrl", restService.getProperty("xAuthIntraUrl")));
	}

}
