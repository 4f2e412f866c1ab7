package net.taldatec.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import net.taldatec.restapi.Jwt;
import net.taldatec.restapi.JwtPayload;
import net.taldatec.restapi.Main;

/**
 * The REST framework's own jobs through the examples package, served as settings.json has it: the
 * contexts /mongo (MongoDB stand-in, on a free port here) and /examples, on a free HTTP port.
 */
class ExamplesTest {

	/**
	 * Set by start and used by stop; api and examples are also set in start, before any test runs.
	 */
	static Tomcat tomcat;
	static String api;
	static Main.ContextSettings examples;
	static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		int mongoPort;
		try (ServerSocket s = new ServerSocket(0)) {
			mongoPort = s.getLocalPort();
		}
		// Plain text replacement on the JSON, so the default Mongo address and H2 URL must appear
		// in settings.json exactly as written here.
		String json = Files.readString(Path.of("settings.json")).replace("127.0.0.1:27017", "127.0.0.1:" + mongoPort)
				.replace("jdbc:h2:mem:examples", "jdbc:h2:mem:examples_test");
		Main.Settings settings = new Gson().fromJson(json, Main.Settings.class);
		// Port 0 lets Tomcat choose; the real port is read back from the connector below.
		settings.port = 0;
		settings.contexts.removeIf(c -> !List.of("/mongo", "/examples").contains(c.path));
		// get() throws if settings.json has no /examples context.
		examples = settings.contexts.stream().filter(c -> c.path.equals("/examples")).findFirst().get();
		tomcat = Main.start(settings);
		api = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/examples/api/";
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** A token for user, signed with the context's own private key. */
	static String token(String user) throws Exception {
		// The payload's subject is user and it is valid for 60 seconds.
		return Jwt.encodeJwt(examples.environment.get("jwtPrivateKey"), Jwt.makePayload("test", user, 60));
	}

	/**
	 * With a null user no Authorization header is sent, which Token/cy relies on.
	 */
	static HttpResponse<String> send(String user, String path, HttpRequest.BodyPublisher body, String contentType) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(api + path)).POST(body).header("Content-Type", contentType);
		if (user != null) {
			b.header("Authorization", "Bearer " + token(user));
		}
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** POSTs a JSON body; gives the JSON reply of a 200 (a document, a list or null). */
	@SuppressWarnings("unchecked")
	static <T> T post(String user, String path, String body) throws Exception {
		HttpResponse<String> r = send(user, path, HttpRequest.BodyPublishers.ofString(body), "application/json");
		assertEquals(200, r.statusCode(), r.body());
		// Wrapping the body as {"r": body} lets Document.parse accept an array, null or an object
		// alike; get("r") then gives a List, null or a Document, e.g. "null" becomes {"r":null}
		// and gives null.
		return (T) Document.parse("{\"r\":" + r.body() + "}").get("r");
	}

	/** A multipart body: the form field note, then the part named part holding content. */
	static Document upload(String path, String part, String fileName, String content) throws Exception {
		// The boundary is b, each line ends in CRLF, and the form field note=hello comes before
		// the file part.
		String body = "--b\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n--b\r\nContent-Disposition: form-data; name=\""
				+ part + "\"; filename=\"" + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--b--\r\n";
		// Uploads are always signed as ada.
		HttpResponse<String> r = send("ada", path, HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8), "multipart/form-data; boundary=b");
		assertEquals(200, r.statusCode(), r.body());
		return Document.parse(r.body());
	}

	@Test
	void mongoCrudUpsertsModifiesReadsPaginatesAndDeletes() throws Exception {
		Document ada = post("ada", "Contacts/upsert", "{\"email\":\"ada@example.org\",\"name\":\"Ada\",\"phone\":\"123\"}");
		// Same natural key: an update by another user, the missing phone is unset.
		Document updated = post("bob", "Contacts/upsert", "{\"email\":\"ada@example.org\",\"name\":\"Ada Lovelace\"}");
		assertEquals(ada.get("_id"), updated.get("_id"));
		// createdBy keeps the first writer, ada, while modifiedBy names bob.
		assertEquals(List.of("Ada Lovelace", "ada", "bob"), List.of(updated.get("name"), updated.get("createdBy"), updated.get("modifiedBy")));
		assertNull(updated.get("phone"));
		// set writes phone and unset removes name, in one call.
		Document modified = post("ada", "Contacts/modify", "{\"email\":\"ada@example.org\",\"set\":{\"phone\":\"555\"},\"unset\":[\"name\"]}");
		assertEquals("555", modified.get("phone"));
		assertNull(modified.get("name"));
		// read gives back the same document that modify returned.
		assertEquals(modified, (Document) post("ada", "Contacts/read", "{\"email\":\"ada@example.org\"}"));
		post("ada", "Contacts/upsert", "{\"email\":\"bea@example.org\",\"name\":\"Bea\"}");
		// Sorted by email ascending, ada comes before bea, so row 1 with one row per page gives
		// Bea: rows count from 0, and maxRows counts both contacts.
		Document page = post("ada", "Contacts/paginate", "{\"query\":\"{}\",\"row\":1,\"rowsPerPage\":1,\"sortParam\":{\"email\":1}}");
		assertEquals(2, page.get("maxRows"));
		Document row = page.getList("rows", Document.class).get(0);
		assertEquals("Bea <bea@example.org>", row.get("label"));
		// Deleting by _id answers with the number of documents removed.
		assertEquals(new Document("deleted", 1), (Document) post("ada", "Contacts/delete", new Document("_id", row.get("_id")).toJson()));
		assertNull(post("ada", "Contacts/read", "{\"email\":\"bea@example.org\"}"));
	}

	@Test
	void uploadsReceiveFormFieldsFileNameAndStream() throws Exception {
		Document file = upload("FileUpload", "file", "notes.txt", "twelve bytes");
		// "twelve bytes" is 12 characters, so the handler counted 12 streamed bytes and also got
		// the note field and the file name.
		assertEquals(new Document("fields", new Document("note", "hello")).append("fileName", "notes.txt").append("bytes", 12), file);
		// The line break in the content reaches the reply unchanged.
		assertEquals("two\nlines", upload("Upload", "data", "a.txt", "two\nlines").get("text"));
	}

	@Test
	void sqlRequestAnswersFromTheDataSourceQuery() throws Exception {
		// clientNo 1 answers with the one salon of the demo data.
		assertEquals(List.of(new Document("saloonNo", 1).append("saloonNm", "Demo Salon")), (List<?>) post("ada", "Saloons/list", "{\"clientNo\":1}"));
	}

	@Test
	void serviceRequestEncodesJwtWithTypedSettings() throws Exception {
		// No token and an empty body: the subject cy comes from the path.
		String jwt = ((Document) post(null, "Token/cy", "")).getString("jwt");
		JwtPayload payload = Jwt.decodeJwt(jwt, examples.environment.get("jwtPublicKey"));
		// exp minus nbf is 3600 seconds, so the token is valid for one hour and issued by
		// examples.
		assertEquals(List.of("cy", "examples", 3600L), List.of(payload.getSub(), payload.getIss(), payload.getExp() - payload.getNbf()));
	}

}
