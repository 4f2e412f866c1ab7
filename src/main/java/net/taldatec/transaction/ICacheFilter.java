package net.taldatec.transaction;

public interface ICacheFilter {
	/**
	 * Returns a new Cache holding clones of the rows of source that a client gets.
	 */
	Cache copy(Cache source) throws TransactException;
}
