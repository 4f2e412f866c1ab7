/*
 * Abstract base for queue transactions. It holds the fields every queue entry carries, each set
 * through a setter before execution, and it has JDBC helpers that bind parameters and close
 * resources quietly. executeCache returns null, so subclasses do their work in executeSQL. The
 * commit flag defaults to true and can be cleared with setCommit.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

abstract public class TQueue extends Transaction {
	protected static final long serialVersionUID = 1L;
	protected String source;
	protected Integer clientNo;
	protected Integer customerId;
	protected Integer orderId;
	protected String queueNm;
	protected Date bestBeforeTs;
	protected boolean commit = true;

	/**
	 * The n++ in these helpers only changes the local copy, so callers must advance their own
	 * parameter index.
	 */
	protected void set(PreparedStatement p, int n, String s) throws SQLException {
		p.setString(n++, s);
	}

	protected void set(PreparedStatement p, int n, long s) throws SQLException {
		p.setLong(n++, s);
	}

	/**
	 * Plain ints are bound with setLong.
	 */
	protected void set(PreparedStatement p, int n, int s) throws SQLException {
		p.setLong(n++, s);
	}

	protected void set(PreparedStatement p, int n, double s) throws SQLException {
		p.setDouble(n++, s);
	}

	/**
	 * A null value is bound through setString(n, null) instead of a typed null.
	 */
	protected void set(PreparedStatement p, int n, Date s) throws SQLException {
		if (s != null) {
			p.setTimestamp(n, new Timestamp(s.getTime()));
		} else {
			p.setString(n, null);
		}
	}

	protected void set(PreparedStatement p, int n, Integer s) throws SQLException {
		if (s != null) {
			p.setInt(n, s.intValue());
		} else {
			p.setString(n, null);
		}
	}

	protected void set(PreparedStatement p, int n, Long s) throws SQLException {
		if (s != null) {
			p.setLong(n, s.longValue());
		} else {
			p.setString(n, null);
		}
	}

	/**
	 * Both close helpers accept null and swallow any exception, so they can be called freely in
	 * finally blocks.
	 */
	protected void close(ResultSet r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	protected void close(PreparedStatement r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	/**
	 * There is no cache-side work.
	 */
	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public void setQueueNm(String queueNm) {
		this.queueNm = queueNm;
	}

	public void setBestBeforeTs(Date bestBeforeTs) {
		this.bestBeforeTs = bestBeforeTs;
	}

	public void setCommit(boolean v) {
		this.commit = v;
	}

	public boolean isCommit() {
		return commit;
	}
}
