package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * A transaction that hands its results one by one to a listener, which may stop it by returning
 * true. With client true the client runs executeCache on its own cache copy.
 */
public abstract class AsyncTransaction implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean client;
	private Session session;

	public abstract void executeSQL(Connection c, Cache cache, IAsyncResultListener l) throws TransactException;

	public abstract void executeCache(Cache cache, IAsyncResultListener l) throws TransactException;

	public void setClient(boolean client) {
		this.client = client;
	}
	public boolean isClient() {
		return client;
	}
	public Session getSession() {
		return session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
}
