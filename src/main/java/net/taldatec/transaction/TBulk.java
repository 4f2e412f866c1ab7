/*
 * Runs a list of transactions as one, calling the same method on every child in list order with
 * the same connection and cache. A child's exception stops the later children and reaches the
 * caller.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Vector;

/**
 * Runs its transactions in list order. It notifies when it or any of its transactions does.
 */
public class TBulk extends Transaction {
	private static final long serialVersionUID = 1L;
	private Vector<Transaction> transactions = new Vector<Transaction>();

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		for (Transaction t : transactions) {
			t.executeSQL(c, cache);
			if (t.isNotify()) {
				setNotify(true);
			}
		}
		// The children's results are dropped; the caller gets null.
		return null;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		for (Transaction t : transactions) {
			t.executeCache(cache);
		}
		return null;
	}

	@Override
	public boolean isNotify() {
		if (super.isNotify()) {
			return true;
		}
		// Any notifying child makes the bulk notify, even before executeSQL has run.
		for (Transaction t : transactions) {
			if (t.isNotify()) {
				return true;
			}
		}
		return false;
	}

	public void addTransaction(Transaction t) {
		transactions.add(t);
	}
	public Vector<Transaction> getTransactions() {
		return transactions;
	}
}
