/*
 * Deletes a saloon. It first removes the saloon's customer letters with a direct SQL delete on
 * client and saloon number, then queues the TDelete for the saloon row and runs the inherited
 * executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Saloon;

public class TBulkDeleteSaloon extends TBulk {
	
	private static final long serialVersionUID = 1L;
	private Saloon key;

	@Override
	public Serializable executeSQL(Connection connection, Cache trxCache) throws TransactException {
		
		{
			PreparedStatement statement = null;
			// The letters are deleted immediately on the connection, before any queued delete
			// runs. If the statement fails, a TransactException is thrown and no saloon delete is
			// queued.
			String sqlString = "delete from t_customer_letters where client_no=? and saloon_no=?";
			try {
				System.err.println(sqlString);
				statement = connection.prepareStatement(sqlString);
				int pos = 1;
				statement.setInt(pos++, this.key.getClientNo());
				statement.setInt(pos++, this.key.getSaloonNo());
				statement.executeUpdate();
			} catch (SQLException ex) {
				throw new TransactException("merge failed", ex);
			} finally {
				// The statement is closed in finally, and errors while closing are ignored.
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}
		}		
		
		TDelete del = new TDelete();
		del.setKey(this.key);
		this.addTransaction(del);

		return super.executeSQL(connection, trxCache);
	}

	public Saloon getKey() {
		return this.key;
	}

	public void setKey(Saloon saloon) {
		this.key = saloon;
	}
}
