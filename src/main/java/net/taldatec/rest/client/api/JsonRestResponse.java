package net.taldatec.rest.client.api;

/**
 * The body of a JSON reply.
 */
public class JsonRestResponse {

	private final String json;

	public JsonRestResponse(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

}
