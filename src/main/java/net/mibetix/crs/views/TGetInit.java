/*
 * Obtains a JWT for the session user through two JSON REST calls and returns it as a VRInit,
 * together with the client number, base URL and service zone. initProperties has to run first,
 * since it supplies the base URL and zone that executeSQL passes to getCrsUrls and into the
 * result. executeSQL builds the credentials from clientNo and the session, asks the base URL for
 * the client's URLs, then posts the credentials to the login endpoint under xAuthIntraUrl. The
 * VRInit is kept in a field so getVrInit returns it after execution; executeCache returns null.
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

public class TGetInit extends TRead {

	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	/**
	 * Gson serializes this as the login request body, so its field names are the JSON keys sent.
	 */
	class LegacyUserCredentials {
		Integer clientNo;
		Integer crsUserId;
		String crsLoginNm;
	}
	
	/**
	 * Gson target for the login response; only jwt is read here.
	 */
	class JwtMeta {
		String jwt;
		String domain;
	}
	
	private VRInit vrInit = null;
	private String snsBaseUrl = null;
	private String snsServiceZone = null;
	
	public void initProperties(IPropertySource propertySource) {
		this.snsBaseUrl = propertySource.getProperty("sns-base-url","https://sns.booking-service.example/sns/api/");
		this.snsServiceZone = propertySource.getProperty("sns-service-zone","production");
	}

	/**
	 * Gson target for the URL lookup response; only xAuthIntraUrl is read here.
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
			// The body is assembled by hand with unquoted keys; for zone production and client 7
			// it reads {serviceZone:"production",clientId:7}.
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
			// Transport failures surface as TransactException; a null response or a null JSON body
			// is reported with code 15.
			throw new TransactException(e);
		}
		if (restJsonResponse == null)
			throw new TransactException(15,"json is null.");
		// handle response
		String json = restJsonResponse.getJson();
		if (json == null)
			throw new TransactException(15,"json is empty.");
		// Returns whatever Gson maps from the body; the caller rejects a null result.
		return gson.fromJson(json, CrsUrls.class);
	}
	
	/**
	 * Posts the Gson-serialized credentials to xAuthIntraUrl followed directly by
	 * Login/legacyUser, so that URL must already end with a separator; failures are mapped as in
	 * getCrsUrls.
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
		// A session is required because the user id and login name come from it.
		if (this.getSession() == null) {
			throw new TransactException(14,"session");
		}
		legacyUserCredentials.clientNo = this.clientNo;
		legacyUserCredentials.crsUserId = this.getSession().getUserId();
		legacyUserCredentials.crsLoginNm = this.getSession().getLoginNm();
		// check input values
		if (legacyUserCredentials.clientNo == null) {
			// The checks run in this order and stop at the first null, each reported with code 14
			// and the name of the missing item.
			throw new TransactException(14,"clientNo");
		}
		if (legacyUserCredentials.crsUserId == null) {
			throw new TransactException(14,"crsUserId");
		}
		if (legacyUserCredentials.crsLoginNm == null) {
			throw new TransactException(14,"crsLoginNm");
		}
		// Both remote calls happen only after every input is present.
		CrsUrls crsUrls = this.getCrsUrls(gson, this.snsBaseUrl, this.snsServiceZone, this.clientNo);
		if (crsUrls == null) {
			throw new TransactException(14,"calUrls");
		}
		String xAuthIntraUrl = crsUrls.xAuthIntraUrl;
		// Only the intra URL is used; a response lacking it stops here.
		if (xAuthIntraUrl == null) {
			throw new TransactException(14,"xAuthIntraUrl");
		}
		JwtMeta jwtMeta = this.loginLegacyUser(gson, xAuthIntraUrl, legacyUserCredentials);
		if (jwtMeta == null) {
			throw new TransactException(14,"jwtMeta");
		}
		// save all values to vr
		this.vrInit = new VRInit(jwtMeta.jwt, this.clientNo, this.snsBaseUrl, this.snsServiceZone);
		// The same object stays in vrInit, so getVrInit returns it after this call and null
		// before.
		return vrInit;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// Nothing is served from the cache; this read only yields a value through executeSQL.
		return null;
	}

	public VRInit getVrInit() {
		return vrInit;
	}

	public String getSnsBaseUrl() {
		return snsBaseUrl;
	}

	public String getSnsServiceZone() {
		return snsServiceZone;
	}

}
