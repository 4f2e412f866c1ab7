package net.taldatec.restapi;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.websocket.server.WsSci;

import com.google.gson.Gson;

/**
 * Starts the program: an embedded Tomcat on a loopback address with the contexts of one settings
 * file (JSON, see Settings; the path is the first argument, default settings.json).
 */
public class Main {

	/** The settings file. Contexts start in their order, each fully before the next. */
	public static class Settings {
		public String host = "127.0.0.1";
		public int port;
		public List<ContextSettings> contexts = new ArrayList<>();
	}

	/** One context: its servlets, websocket endpoint classes and JNDI java:comp/env entries. */
	public static class ContextSettings {
		public String path;
		public List<ServletSettings> servlets = new ArrayList<>();
		public List<String> endpoints = new ArrayList<>();
		public LinkedHashMap<String, String> environment = new LinkedHashMap<>();
		/** Type of an environment entry other than String, e.g. java.lang.Long (Tomcat converts the value). */
		public LinkedHashMap<String, String> environmentTypes = new LinkedHashMap<>();
		public List<ResourceSettings> resources = new ArrayList<>();
	}

	public static class ServletSettings {
		public String name;
		public String className;
		public List<String> urlPatterns = new ArrayList<>();
		public int loadOnStartup = 1;
	}

	/** A JNDI resource (e.g. jdbc/crs) built by a factory from its properties. */
	public static class ResourceSettings {
		public String name;
		public String type;
		public String factory = "org.apache.naming.factory.BeanFactory";
		public LinkedHashMap<String, String> properties = new LinkedHashMap<>();
	}

	public static void main(String[] args) throws Throwable {
		Tomcat tomcat;
		try (Reader r = new FileReader(args.length > 0 ? args[0] : "settings.json")) {
			tomcat = start(new Gson().fromJson(r, Settings.class));
		}
		// Stopping ends the servlets, so their clients hear of it (e.g. CRS sessions get disconnect).
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				tomcat.stop();
			} catch (LifecycleException e) {
				e.printStackTrace();
			}
		}));
		tomcat.getServer().await();
	}

	/**
	 * Starts Tomcat and then each context of the settings. Port 0 takes a free port
	 * (getConnector().getLocalPort()).
	 */
	public static Tomcat start(Settings settings) throws Exception {
		Tomcat tomcat = new Tomcat();
		// JNDI names a context's environment by engine, host and path: an engine name of its own lets
		// several programs run in one JVM (as the tests do).
		tomcat.getEngine().setName("Tomcat-" + System.identityHashCode(tomcat));
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(settings.port);
		tomcat.getConnector().setProperty("address", settings.host);
		tomcat.getHost().setAutoDeploy(false);
		tomcat.enableNaming();
		tomcat.start();
		for (ContextSettings cs : settings.contexts) {
			StandardContext ctx = new StandardContext();
			ctx.setName(cs.path);
			ctx.setPath(cs.path);
			ctx.setParentClassLoader(Main.class.getClassLoader());
			ctx.addLifecycleListener(new Tomcat.FixContextListener());
			ctx.setFailCtxIfServletStartFails(true);
			// What a web.xml's request-character-encoding says: bodies sent without a charset are UTF-8.
			ctx.setRequestCharacterEncoding("UTF-8");
			cs.environment.forEach((name, value) -> {
				ContextEnvironment env = new ContextEnvironment();
				env.setName(name);
				env.setType(cs.environmentTypes.getOrDefault(name, String.class.getName()));
				env.setValue(value);
				ctx.getNamingResources().addEnvironment(env);
			});
			for (ResourceSettings rs : cs.resources) {
				ContextResource res = new ContextResource();
				res.setName(rs.name);
				res.setType(rs.type);
				res.setAuth("Container");
				res.setProperty("factory", rs.factory);
				rs.properties.forEach(res::setProperty);
				ctx.getNamingResources().addResource(res);
			}
			for (ServletSettings ss : cs.servlets) {
				Tomcat.addServlet(ctx, ss.name, ss.className).setLoadOnStartup(ss.loadOnStartup);
				ss.urlPatterns.forEach(p -> ctx.addServletMappingDecoded(p, ss.name));
			}
			if (!cs.endpoints.isEmpty()) {
				HashSet<Class<?>> endpoints = new HashSet<>();
				for (String e : cs.endpoints) {
					endpoints.add(Class.forName(e));
				}
				ctx.addServletContainerInitializer(new WsSci(), endpoints);
				// The websocket filter runs only for a path a servlet maps: "/" takes the endpoints' paths.
				Tomcat.addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet");
				ctx.addServletMappingDecoded("/", "default");
			}
			tomcat.getHost().addChild(ctx);
		}
		return tomcat;
	}
}
