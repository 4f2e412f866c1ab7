package net.taldatec.transaction;

import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;

/**
 * A transaction that streams a document. The server calls prepareMetadata, sends getMimeType as
 * the content type and lets executeDownload write the bytes.
 */
public abstract class TDownload extends Transaction {
	private static final long serialVersionUID = 1L;

	public abstract Serializable prepareMetadata(Connection c, Cache cache) throws TransactException;

	public abstract Serializable executeDownload(Connection c, Cache cache, IDocStore docStore, OutputStream out) throws TransactException;

	public abstract String getMimeType();

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		return prepareMetadata(c, cache);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
