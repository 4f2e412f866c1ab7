/*
 * Creates one task and queues it. It inserts the task row, reads the identity value that insert
 * generated, then writes a "queued" event row and a queue row, both carrying that id and the same
 * queue name. All statements run in that order on the caller's connection, and the identity query
 * must follow the task insert so the id refers to the new task. With commit true the method
 * commits on success and rolls back on failure. With commit false it leaves both to the caller.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Create a new task.
 */
public class TQueueTask extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer clientNo;
	private String taskType;
	private String taskComment;
	private Integer customerId;
	private String customerLogin;
	private String queueNm;

	/**
	 * Defaults to true; set it to false when this insert is part of a larger transaction, so
	 * executeSQL neither commits nor rolls back.
	 */
	private boolean commit = true;

	private void set(PreparedStatement ps, int pos, String value) throws SQLException {
		ps.setString(pos++, value);
	}

	private void set(PreparedStatement ps, int pos, long value) throws SQLException {
		ps.setLong(pos++, value);
	}

	private void set(PreparedStatement ps, int pos, int value) throws SQLException {
		ps.setLong(pos++, value);
	}

	/**
	 * Binds a non-null date as a JDBC timestamp with millisecond precision and binds SQL NULL
	 * otherwise.
	 */
	private void set(PreparedStatement ps, int pos, Date value) throws SQLException {
		if (value != null) {
			ps.setTimestamp(pos, new Timestamp(value.getTime()));
		} else {
			ps.setString(pos, null);
		}
	}

	/**
	 * Chosen for boxed Integer fields such as clientNo; binding null as SQL NULL avoids the
	 * NullPointerException that unboxing into the int overload would raise.
	 */
	private void set(PreparedStatement ps, int pos, Integer value) throws SQLException {
		if (value != null) {
			ps.setInt(pos, value);
		} else {
			ps.setString(pos, null);
		}
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

		// Stays 0 when the identity query returns no row; that 0 is then written to the event and
		// queue rows and returned.
		long id = 0;

		PreparedStatement psM = null;
		PreparedStatement psI = null;
		ResultSet rI = null;
		PreparedStatement psE = null;
		PreparedStatement psQ = null;

		try {

			psM = connection.prepareStatement("INSERT INTO db_crs_task.dbo.t_tasks " + //
					"(client_no , task_type,task_comment, customer_id , customer_login_nm , task_created_ts  ) VALUES " + //
					"(?,?, ?, ?, ?, ?)");

			psI = connection.prepareStatement("SELECT @@IDENTITY");

			psE = connection.prepareStatement("INSERT INTO db_crs_task.dbo.t_task_events " + //
					"(  queue_nm , task_id, client_no, task_event_ts , task_event_txt) VALUES "
					+ "(?, ?, ?, ?, ?)");

			psQ = connection.prepareStatement("INSERT INTO db_crs_task.dbo.t_task_queues  " + //
					"(queue_nm , task_id, client_no , task_queued_ts) VALUES "
					+ "(?, ?, ?, ?)");

			// The order of the set calls must match the column list: client, type, comment,
			// customer id, login, then the creation time taken now.
			int pos = 1;
			set(psM, pos++, this.clientNo);
			set(psM, pos++, this.taskType);
			set(psM, pos++, this.taskComment);
			set(psM, pos++, this.customerId);
			set(psM, pos++, this.customerLogin);
			set(psM, pos++, new Date());
			psM.executeUpdate();

			// Reads the last identity value generated on this connection, which is the task row
			// just inserted above.
			rI = psI.executeQuery();
			if (rI.next()) {
				id = rI.getLong(1);
			}
			rI.close();
			// Nulling it keeps the finally block from closing it a second time.
			rI = null;

			// One timestamp is shared so the event row and the queue row record the same moment.
			Date queuedTs = new Date();

			pos = 1;
			set(psE, pos++, this.queueNm);
			set(psE, pos++, id);
			set(psE, pos++, this.clientNo);
			set(psE, pos++, queuedTs);
			set(psE, pos++, "queued");
			psE.executeUpdate();

			pos = 1;
			set(psQ, pos++, this.queueNm);
			set(psQ, pos++, id);
			set(psQ, pos++, this.clientNo);
			set(psQ, pos++, queuedTs);
			psQ.executeUpdate();

			if (this.commit) {
				connection.commit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Rolls back only when this object owns the transaction; a failing rollback is printed
			// and ignored so the original cause is the one wrapped below.
			if (this.commit) {
				try {
					connection.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Any failure, including SQL errors, leaves as an unchecked IllegalStateException
			// rather than a TransactException.
			throw new IllegalStateException("Task could not be created", ex);
		} finally {
			// Each close helper swallows its own error, so one failing close does not stop the
			// rest.
			this.close(rI);
			this.close(psM);
			this.close(psE);
			this.close(psQ);
			this.close(psI);
		}

		// The new task id, boxed so it fits the Serializable return type.
		return new Long(id);
	}

	private void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception ex) {
				// do nothing
			}
		}
	}

	private void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (Exception ex) {
				// do nothing
			}
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public void setQueueNm(String queueNm) {
		this.queueNm = queueNm;
	}

	public boolean isCommit() {
		return commit;
	}

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	public String getQueueNm() {
		return queueNm;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getCustomerLogin() {
		return customerLogin;
	}

	public void setCustomerLogin(String customerLogin) {
		this.customerLogin = customerLogin;
	}

	public String getTaskComment() {
		return taskComment;
	}

	public void setTaskComment(String taskComment) {
		this.taskComment = taskComment;
	}

}
