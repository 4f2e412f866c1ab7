/*
 * Stand-in for MongoDB, the database that RestServlet.getMongo() connects to (entry mongoServers of a
 * REST context, used by MongoCRUDRestRequest). de.bwaldvogel's mongo-java-server with its in-memory backend
 * does the real work. This servlet only starts it when its context loads it (load-on-startup), on the
 * host:port of its context's entry mongoAddress, and shuts it down with the context; it serves no
 * requests. The data lives as long as the program.
 */
package stubs.mongo;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private transient MongoServer server;

	@Override
	public void init() throws ServletException {
		String address;
		try {
			address = (String) new InitialContext().lookup("java:comp/env/mongoAddress");
		} catch (NamingException e) {
			throw new ServletException("no mongoAddress", e);
		}
		int colon = address.lastIndexOf(':');
		server = new MongoServer(new MemoryBackend());
		server.bind(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
		log("MongoDB stand-in on " + address);
	}

	@Override
	public void destroy() {
		if (server != null) {
			server.shutdownNow();
		}
	}
}
