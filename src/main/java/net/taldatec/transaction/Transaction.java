package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * A unit of work. With client false the server runs executeSQL in a JDBC transaction, then
 * executeCache on its shared cache, and sends the transaction to every client when isNotify().
 * With client true the client runs executeCache on its own cache copy.
 */
public abstract class Transaction implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean client;
	private boolean notify;
	private Session session;

	public abstract Serializable executeSQL(Connection c, Cache cache) throws TransactException;

	public abstract Serializable executeCache(Cache cache) throws TransactException;

	/**
	 * Called by the server before each execution; transactions that need settings override it.
	 */
	public void initProperties(IPropertySource properties) {
	}

	public void setClient(boolean client) {
		this.client = client;
	}
	public boolean isClient() {
		return client;
	}
	public void setNotify(boolean notify) {
		this.notify = notify;
	}
	public boolean isNotify() {
		return notify;
	}
	public Session getSession() {
		return session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
	public String getSessionUserName() {
		return session == null ? null : session.getUserName();
	}
}
