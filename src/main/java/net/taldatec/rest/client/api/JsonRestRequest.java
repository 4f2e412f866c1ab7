package net.taldatec.rest.client.api;

/**
 * A JSON body to POST to url; RestClient sends the text as it is.
 */
public class JsonRestRequest {

	private final String url;
	private final String json;

	public JsonRestRequest(String url, String json) {
		this.url = url;
		this.json = json;
	}

	public String getUrl() {
		return url;
	}

	public String getJson() {
		return json;
	}

}
