/*
 * Fetches a JWT for the logged-in session user and returns it as a plain string, which is also
 * kept in the jwt field for getJwt. Call initProperties before executeSQL, because it loads the
 * base URL and service zone used for the first request. executeSQL validates clientNo and the
 * session's user id and login name, asks the getCrsUrls endpoint for the client's URLs, and posts
 * the credentials to the login endpoint under xAuthIntraUrl. The flow matches TGetInit except for
 * what is returned; executeCache returns null.
 */
package net.mibetix.crs.views;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.rest.client.RestClient;
import net.taldatec.rest.client.api.JsonRestRequest;
import net.taldatec.rest.client.api.JsonRestResponse;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IPropertySource;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

public class TGetJwt extends TRead {

	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	/**
	 * Serialized by Gson as the login body; the field names become the JSON keys.
	 */
	class LegacyUserCredentials {
		Integer clientNo;
		Integer crsUserId;
		String crsLoginNm;
	}
	
	/**
	 * Parsed login response; only jwt is used.
	 */
	class JwtMeta {
		String jwt;
		String domain;
	}
	
	private String jwt = null;
	private String snsBaseUrl = null;
	private String snsServiceZone = null;
	
	public void initProperties(IPropertySource propertySource) {
		this.snsBaseUrl = propertySource.getProperty("sns-base-url","https://sns.booking-service.example/sns/api/");
		this.snsServiceZone = propertySource.getProperty("sns-service-zone","production");
	}

	/**
	 * Parsed URL lookup response; xAuthIntraUrl feeds the login call.
	 */
	class CrsUrls {
		String xAuthUrl;
		String xAuthIntraUrl;
	}

	private CrsUrls getCrsUrls(Gson gson, String snsBaseUrl, String snsServiceZone, Integer clientNo) throws TransactException {
		JsonRestResponse restJsonResponse = null;
		try {
			// build request
			StringBuffer json = new StringBuffer();
			// Hand-built body with unquoted keys, for example zone production and client 12 give
			// {serviceZone:"production",clientId:12}.
			json.append("{");
			json.append("serviceZone:\"");
			json.append(snsServiceZone);
			json.append("\",");
			json.append("clientId:");
			json.append(clientNo);
			json.append("}");
		
			System.out.println("getCrsUrls "+json.toString());
			// send request
			restJsonResponse = RestClient.execute(new JsonRestRequest(snsBaseUrl+"/Urls/getCrsUrls",json.toString()));
		}
		catch (IOException e) {
			// An IOException from the call is wrapped; a missing response or body raises code 15.
			throw new TransactException(e);
		}
		if (restJsonResponse == null)
			throw new TransactException(15,"json is null.");
		// handle response
		String json = restJsonResponse.getJson();
		if (json == null)
			throw new TransactException(15,"json is empty.");
		return gson.fromJson(json, CrsUrls.class);
	}
	
	/**
	 * The login path is concatenated directly onto xAuthIntraUrl, so that URL needs its own
	 * trailing separator.
	 */
	private JwtMeta loginLegacyUser(Gson gson, String xAuthIntraUrl, LegacyUserCredentials legacyUserCredentials) throws TransactException {
		JsonRestResponse restJsonResponse = null;
		try {
			String json = gson.toJson(legacyUserCredentials, LegacyUserCredentials.class);
			System.out.println("loginLegacyUser "+json);
			// send request
			restJsonResponse = RestClient.execute(new JsonRestRequest(xAuthIntraUrl+"Login/legacyUser",json));
		}
		catch (IOException e) {
			throw new TransactException(e);
		}
		if (restJsonResponse == null)
			throw new TransactException(15,"json is null.");
		// handle response
		String json = restJsonResponse.getJson();
		if (json == null)
			throw new TransactException(15,"json is empty.");
		return gson.fromJson(json, JwtMeta.class);
	}
	
	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		Gson gson = new Gson();
		LegacyUserCredentials legacyUserCredentials = new LegacyUserCredentials();
		// Without a session there is no user id or login name to send.
		if (this.getSession() == null) {
			throw new TransactException(14,"session");
		}
		legacyUserCredentials.clientNo = this.clientNo;
		legacyUserCredentials.crsUserId = this.getSession().getUserId();
		legacyUserCredentials.crsLoginNm = this.getSession().getLoginNm();
		// check input values
		if (legacyUserCredentials.clientNo == null) {
			// Inputs are checked in this order; the first null one is named in a code 14
			// exception.
			throw new TransactException(14,"clientNo");
		}
		if (legacyUserCredentials.crsUserId == null) {
			throw new TransactException(14,"crsUserId");
		}
		if (legacyUserCredentials.crsLoginNm == null) {
			throw new TransactException(14,"crsLoginNm");
		}
		// Reached only once every credential is set.
		CrsUrls crsUrls = this.getCrsUrls(gson, this.snsBaseUrl, this.snsServiceZone, this.clientNo);
		if (crsUrls == null) {
			throw new TransactException(14,"calUrls");
		}
		String xAuthIntraUrl = crsUrls.xAuthIntraUrl;
		if (xAuthIntraUrl == null) {
			throw new TransactException(14,"xAuthIntraUrl");
		}
		JwtMeta jwtMeta = this.loginLegacyUser(gson, xAuthIntraUrl, legacyUserCredentials);
		if (jwtMeta == null) {
			throw new TransactException(14,"jwtMeta");
		}
		// Kept for getJwt; the domain from the response is dropped.
		this.jwt = jwtMeta.jwt;
		System.out.println("jwt received");
		
		return jwt;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// No cache path; the token only comes from executeSQL.
		return null;
	}

	public String getJwt() {
		return jwt;
	}

	public String getSnsBaseUrl() {
		return snsBaseUrl;
	}

	public String getSnsServiceZone() {
		return snsServiceZone;
	}

}
