package de.mibetix.cal.das;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;

import com.google.gson.Gson;

import net.taldatec.restapi.Main;

/**
 * The whole program as settings.json starts it (CRS server, stand-ins, CalDas), once per test run, on a
 * free port. Tests reach CalDas with a token from the sign-in stand-in, as the calendar UI does.
 */
public class Program {

	public static String base;
	private static final HttpClient http = HttpClient.newHttpClient();

	/** Starts the program (once) and waits until CalDas's demo tenant is ready. */
	public static synchronized void start() throws Exception {
		if (base != null) {
			return;
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		int mongoPort;
		try (ServerSocket s = new ServerSocket(0)) {
			mongoPort = s.getLocalPort();
		}
		String json = Files.readString(Path.of("settings.json")).replace("127.0.0.1:8090", "127.0.0.1:" + port)
				.replace("127.0.0.1:27017", "127.0.0.1:" + mongoPort)
				.replace("jdbc:h2:mem:crs1", "jdbc:h2:mem:crs1_program");
		Main.Settings settings = new Gson().fromJson(json, Main.Settings.class);
		settings.port = port;
		Main.start(settings);
		base = "http://127.0.0.1:" + port;
		String token = token("demo");
		for (int i = 0; i < 600; i++) {
			if (post(token, "Salutations/loadSalutations", "{\"clientNo\":1}").statusCode() == 200) {
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("the demo tenant did not become ready");
	}

	/** A token from the sign-in stand-in. */
	public static String token(String user) throws IOException, InterruptedException {
		return Document.parse(send(null, base + "/signin/api/Login/token", "{\"user\":\"" + user + "\"}").body())
				.getString("jwt");
	}

	/** POSTs a body to CalDas's REST path, e.g. "Orders/add". */
	public static HttpResponse<String> post(String token, String path, String body)
			throws IOException, InterruptedException {
		return send(token, base + "/caldas/api/" + path, body);
	}

	/** POSTs to CalDas and gives the JSON reply of a 200. */
	public static Document call(String token, String path, String body) throws IOException, InterruptedException {
		HttpResponse<String> r = post(token, path, body);
		if (r.statusCode() != 200) {
			throw new IllegalStateException(path + " answered " + r.statusCode() + ": " + r.body());
		}
		return Document.parse(r.body());
	}

	private static HttpResponse<String> send(String token, String url, String body)
			throws IOException, InterruptedException {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body))
				.header("Content-Type", "application/json");
		if (token != null) {
			b.header("Authorization", "Bearer " + token);
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}
}
