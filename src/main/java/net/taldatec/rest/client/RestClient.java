/*
 * Sends blocking HTTP POSTs with the Apache HttpClient. One method posts a JSON body and returns
 * the reply text. The other posts form fields and streams the reply into the caller's stream. Each
 * call builds and closes its own client and response, so calls share no connection or state.
 */
package net.taldatec.rest.client;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import net.taldatec.rest.client.api.JsonRestRequest;
import net.taldatec.rest.client.api.JsonRestResponse;

/**
 * Blocking HTTP POST calls to other services.
 */
public class RestClient {

	/**
	 * POSTs the request's JSON and returns the reply body. A status other than 2xx throws
	 * IOException.
	 */
	public static JsonRestResponse execute(JsonRestRequest request) throws IOException {
		HttpPost post = new HttpPost(request.getUrl());
		post.setEntity(new StringEntity(request.getJson(), ContentType.APPLICATION_JSON));
		// Try-with-resources closes the response before the client, so each call opens and
		// releases its own connection.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			// Only 200 to 299 pass: a 204 is accepted, while a 404 throws before any body is read.
			if (status < 200 || status > 299)
				throw new IOException("Status Code " + status);
			// A reply without an entity gives a JsonRestResponse whose json is null, not an empty
			// string. The body is decoded as UTF-8 unless the reply names a charset.
			String json = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return new JsonRestResponse(json);
		}
	}

	/**
	 * POSTs params form-encoded to url and copies the reply body into out. A status not in
	 * okStatus throws IOException.
	 */
	public static void execute(String url, HashMap<String, String> params, OutputStream out, int[] okStatus) throws IOException {
		// HashMap iteration order is not defined, so the order of the fields in the body may vary
		// from call to call.
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// Encodes the pairs as application/x-www-form-urlencoded in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			boolean ok = false;
			// Compares the status with every allowed code. For okStatus {200, 201} and a reply of
			// 201, ok becomes true; an empty okStatus lets no status through.
			for (int s : okStatus) {
				ok |= s == status;
			}
			if (!ok)
				throw new IOException("Status Code " + status);
			// The body is copied into out, which is not closed here and stays with the caller.
			if (response.getEntity() != null)
				response.getEntity().writeTo(out);
		}
	}

}
