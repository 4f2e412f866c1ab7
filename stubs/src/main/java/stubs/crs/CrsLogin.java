/*
 * Part of the scheduler and full-text search stand-ins (stubs.scheduler, stubs.fulltext), which stand in for
 * services that are not part of this project: their login to a tenant's CRS server, one per SNS, tenant and
 * cache filter, made on the first request. The CRS URL comes from SNS (/Urls/getCrsUrl, with the entries snsUrl and
 * service-zone of the stand-in's context); net.taldatec.client.HttpObjClient logs in with the entries
 * crsLoginMode, crsLoginNm and crsLoginPwd. The populated cache arrives with the populate event and
 * HttpObjClient keeps it current with every modify event; a subclass also sees both events. A disconnect
 * drops the login, so the next request logs in again.
 */
package stubs.crs;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.function.Function;

import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.restapi.IRestService;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.Transaction;

import org.bson.Document;

public class CrsLogin implements IObjEventListener {

	private static final HashMap<String, CrsLogin> logins = new HashMap<>();

	private final HttpObjClient client = new HttpObjClient();
	private String key;
	/** The populated cache, null until populate. */
	private Cache cache;

	/**
	 * The tenant's login with that cache filter, made by newLogin(clientNo) and logged in on first use;
	 * only then is SNS asked for the CRS URL. The key names the SNS that answers, so that programs in
	 * one JVM keep their own logins.
	 */
	public static synchronized <T extends CrsLogin> T get(IRestService service, Integer clientNo, String appName, String cacheFilter,
			Function<Integer, T> newLogin) throws Exception {
		String key = service.getProperty("snsUrl") + " " + service.getProperty("service-zone") + " " + clientNo + " " + cacheFilter;
		@SuppressWarnings("unchecked")
		T login = (T) logins.get(key);
		if (login == null) {
			String crsUrl = getCrsUrl(service, clientNo);
			login = newLogin.apply(clientNo);
			((CrsLogin) login).key = key;
			((CrsLogin) login).client.login(login, crsUrl + "/servlet", Integer.parseInt(service.getProperty("crsLoginMode")),
					service.getProperty("crsLoginNm"), service.getProperty("crsLoginPwd"), ".", false, appName, cacheFilter);
			logins.put(key, login);
		}
		return login;
	}

	/** SNS /Urls/getCrsUrl {clientIdFrom, clientIdTo, serviceZone} -> {urls: {"<clientNo>": url}} */
	private static String getCrsUrl(IRestService service, Integer clientNo) throws IOException, InterruptedException {
		Document request = new Document("clientIdFrom", clientNo).append("clientIdTo", clientNo).append("serviceZone",
				service.getProperty("service-zone"));
		HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(service.getProperty("snsUrl") + "/Urls/getCrsUrl"))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(request.toJson())).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(httpRequest, HttpResponse.BodyHandlers.ofString());
		String url = response.statusCode() == 200 ? Document.parse(response.body()).get("urls", new Document()).getString(String.valueOf(clientNo)) : null;
		if (url == null) {
			throw new IOException("no CRS for client " + clientNo);
		}
		return url;
	}

	/** The populated cache (waits up to a minute for populate). Readers hold its lock: modify events change it. */
	public synchronized Cache getCache() throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (cache == null && System.currentTimeMillis() < end) {
			wait(1000);
		}
		if (cache == null) {
			throw new IOException("no populate from the CRS server");
		}
		return cache;
	}

	/** Sees the populated cache before any request does. */
	protected void populate(Cache cache) throws Exception {
	}

	/** Sees each modify event after HttpObjClient applied it to the cache. */
	protected void modify(Cache cache, Transaction t) {
	}

	@Override
	public boolean hasInterestIn(ObjEvent e) {
		return true;
	}

	@Override
	public void processObjEvent(ObjEvent e) {
		if (e.getType() == ObjEvent.POPULATE) {
			try {
				populate(e.getCache());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			synchronized (this) {
				cache = e.getCache();
				notifyAll();
			}
		} else if (e.getType() == ObjEvent.MODIFY) {
			modify(e.getCache(), e.getTransaction());
		} else if (e.getType() == ObjEvent.DISCONNECT) {
			synchronized (CrsLogin.class) {
				logins.remove(key, this);
			}
		}
	}
}
