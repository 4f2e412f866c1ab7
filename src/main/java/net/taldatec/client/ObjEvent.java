package net.taldatec.client;

import java.io.Serializable;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.Transaction;

/**
 * An event the server pushes to a logged-in client. Populate carries the session's filtered
 * cache, modify the executed transaction; on the client both carry the client's own cache.
 */
public class ObjEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int DISCONNECT = 2;
	public static final int POPULATE = 4;
	public static final int HEARTBEAT = 5;
	public static final int MODIFY = 6;

	private final int type;
	private final Cache cache;
	private final Transaction transaction;

	public ObjEvent(int type, Cache cache, Transaction transaction) {
		this.type = type;
		this.cache = cache;
		this.transaction = transaction;
	}

	public int getType() {
		return type;
	}

	public Cache getCache() {
		return cache;
	}

	public Transaction getTransaction() {
		return transaction;
	}
}
