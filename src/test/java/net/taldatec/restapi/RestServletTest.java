/*
 * Runs RestServlet alone in an embedded Tomcat, with JNDI naming turned on and its settings added
 * as env entries. The settings are the API package, the URI prefix and the public half of an RSA
 * key pair made per run. post sends {"first":"Ada"} to Greeting/hello. The tests vary only the
 * bearer token: valid, expired, missing, or signed by another key pair.
 */
package net.taldatec.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RestServlet in an embedded Tomcat with its settings as JNDI env entries.
 */
class RestServletTest {

	static Tomcat tomcat;
	static String url;
	static KeyPair keys;

	@BeforeAll
	static void start() throws Exception {
		keys = rsaKeyPair();
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// Naming must be on, or the env entries added below cannot be reached through JNDI.
		tomcat.enableNaming();
		Context ctx = tomcat.addContext("/app", null);
		env(ctx, "restApiPackage", "net.taldatec.restapi.testapi");
		env(ctx, "restApiUriPrefix", "/api/");
		// The public key goes in as URL-safe Base64 of its X.509 encoding.
		env(ctx, "jwtPublicKey", Base64.getUrlEncoder().encodeToString(keys.getPublic().getEncoded()));
		Tomcat.addServlet(ctx, "rest", new RestServlet());
		ctx.addServletMappingDecoded("/api/*", "rest");
		tomcat.start();
		url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app/api/Greeting/hello";
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	static void env(Context ctx, String name, String value) {
		ContextEnvironment e = new ContextEnvironment();
		e.setName(name);
		e.setType(String.class.getName());
		e.setValue(value);
		ctx.getNamingResources().addEnvironment(e);
	}

	static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	static String token(KeyPair kp, long validInSeconds) throws Exception {
		// The subject is alice, which Greeting echoes in its reply.
		return Jwt.encodeJwt(kp.getPrivate(), Jwt.makePayload("test", "alice", validInSeconds));
	}

	static HttpResponse<String> post(String jwt) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString("{\"first\":\"Ada\"}"));
		if (jwt != null)
			b.header("Authorization", "Bearer " + jwt);
		return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void routesPathToAnnotatedMethodWithJsonBody() throws Exception {
		HttpResponse<String> r = post(token(keys, 60));
		assertEquals(200, r.statusCode());
		assertEquals("hello Ada from alice", r.body());
	}

	@Test
	void refusesExpiredMissingAndForeignTokens() throws Exception {
		// A negative validity makes the token already expired; each of the three refusals here
		// comes back as status 500.
		assertEquals(500, post(token(keys, -60)).statusCode());
		assertEquals(500, post(null).statusCode());
		assertEquals(500, post(token(rsaKeyPair(), 60)).statusCode());
	}

}
