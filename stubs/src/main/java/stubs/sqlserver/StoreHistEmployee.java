// Stand-in for the SQL Server stored procedure StoreHistEmployee(@client_no, @employee_id,
// @hist_employee_id OUTPUT) of the CRS database, which TBulkStoreWorkDayEmployee calls as
// {call StoreHistEmployee(?,?,?)}: it gives the t_hist_employees row that holds the employee's
// current number and name (the readers of t_hist_employees show these), adding a row when the
// employee has none yet or has changed since its latest one. H2 cannot return an OUT parameter in
// third place, so TSqlWrapper hands this call to the CallableStatement made here.
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The call's statement: setInt(1, client), setInt(2, employee), registerOutParameter(3, ...),
 * execute(), getInt(3).
 */
final class StoreHistEmployee implements InvocationHandler {

	static final Pattern CALL = Pattern.compile("(?i)\\s*\\{\\s*call\\s+StoreHistEmployee\\s*\\(\\s*\\?\\s*,\\s*\\?\\s*,\\s*\\?\\s*\\)\\s*}\\s*");

	private final Connection connection;
	private final int[] in = new int[2];
	private int histEmployeeId;

	private StoreHistEmployee(Connection connection) {
		this.connection = connection;
	}

	static CallableStatement prepareCall(Connection connection) {
		return (CallableStatement) Proxy.newProxyInstance(StoreHistEmployee.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, new StoreHistEmployee(connection));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "setInt":
			this.in[(Integer) args[0] - 1] = (Integer) args[1];
			return null;
		case "registerOutParameter":
		case "close":
			return null;
		case "execute":
			this.histEmployeeId = store(this.in[0], this.in[1]);
			return false;
		case "getInt":
			return this.histEmployeeId;
		case "getConnection":
			return this.connection;
		default:
			throw new SQLFeatureNotSupportedException("StoreHistEmployee: " + method.getName());
		}
	}

	private int store(int clientNo, int employeeId) throws SQLException {
		try (PreparedStatement ps = this.connection.prepareStatement("SELECT TOP 1 h.hist_employee_id, h.employee_no, h.employee_nm,"
				+ " e.employee_no, e.employee_nm FROM t_hist_employees h JOIN t_employees e ON e.client_no = h.client_no"
				+ " AND e.employee_id = h.employee_id WHERE h.client_no = ? AND h.employee_id = ? ORDER BY h.hist_employee_id DESC")) {
			ps.setInt(1, clientNo);
			ps.setInt(2, employeeId);
			try (ResultSet r = ps.executeQuery()) {
				if (r.next() && Objects.equals(r.getObject(2), r.getObject(4)) && Objects.equals(r.getString(3), r.getString(5))) {
					return r.getInt(1);
				}
			}
		}
		try (PreparedStatement ps = this.connection.prepareStatement("INSERT INTO t_hist_employees (client_no, employee_id, employee_no, employee_nm)"
				+ " SELECT client_no, employee_id, employee_no, employee_nm FROM t_employees WHERE client_no = ? AND employee_id = ?",
				new String[] { "hist_employee_id" })) {
			ps.setInt(1, clientNo);
			ps.setInt(2, employeeId);
			if (ps.executeUpdate() == 0) {
				throw new SQLException("StoreHistEmployee: no employee " + employeeId + " of client " + clientNo);
			}
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return keys.getInt(1);
			}
		}
	}
}
