// Stand-in for the Microsoft SQL Server dialect (T-SQL): wraps H2 connections and statements and
// rewrites, in the SQL they are given, the T-SQL forms of the project's SQL that H2 (MODE=MSSQLServer)
// does not run, and hands the call of the stored procedure StoreHistEmployee to its stand-in. All other
// SQL reaches H2 unchanged.
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handler of the Connection and Statement proxies. The SQL argument of prepareStatement,
 * prepareCall, execute*, executeQuery, executeUpdate and addBatch goes through rewrite().
 */
final class TSqlWrapper implements InvocationHandler {

	/** SELECT @@IDENTITY: the identity last generated on this connection. */
	private static final Pattern IDENTITY = Pattern.compile("(?i)@@IDENTITY");

	/** db_msq_email.dbo.t_x: all databases live in the one H2 database. */
	private static final Pattern THREE_PART_NAME = Pattern.compile("(?i)\\b\\w+\\.dbo\\.(?=\\w)");

	/** datepart(year, expr) becomes EXTRACT(year FROM expr). */
	private static final Pattern DATEPART = Pattern.compile("(?i)\\bdatepart\\s*\\(\\s*(\\w+)\\s*,");

	/** coalesce(bitcol, '0')='0': H2 does not compare a bit (BOOLEAN) with a string. */
	private static final Pattern BIT_AS_TEXT = Pattern.compile("(?i)\\bcoalesce\\s*\\(\\s*([\\w.]+)\\s*,\\s*'([01])'\\s*\\)\\s*=\\s*'([01])'");

	/** BEGIN ... END around statements without semicolons. */
	private static final Pattern BATCH = Pattern.compile("(?is)\\s*BEGIN\\s(.*)\\sEND\\s*");

	/** The line break before the next statement of a batch. */
	private static final Pattern NEXT_STATEMENT = Pattern.compile("(?i);?\\s*\\n\\s*(?=(INSERT|UPDATE|DELETE)\\b)");

	/** UPDATE alias SET ... (the FROM that follows names the table of alias). */
	private static final Pattern UPDATE_ALIAS = Pattern.compile("(?is)\\s*UPDATE\\s+(\\w+)\\s+SET\\s(.*)");

	private final Object target;

	/** The connection proxy that created a statement proxy; null for a connection proxy. */
	private final Connection connection;

	private TSqlWrapper(Object target, Connection connection) {
		this.target = target;
		this.connection = connection;
	}

	static Connection wrap(Connection connection) {
		return (Connection) Proxy.newProxyInstance(TSqlWrapper.class.getClassLoader(), new Class<?>[] { Connection.class },
				new TSqlWrapper(connection, null));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("prepareCall") && StoreHistEmployee.CALL.matcher((String) args[0]).matches()) {
			return StoreHistEmployee.prepareCall((Connection) proxy);
		}
		if (args != null && args.length > 0 && args[0] instanceof String
				&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
			args[0] = rewrite((String) args[0]);
		}
		if (this.connection != null && name.equals("getConnection")) {
			return this.connection;
		}
		Object result;
		try {
			result = method.invoke(this.target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		if (result instanceof Statement && method.getReturnType().isInterface()) {
			return Proxy.newProxyInstance(TSqlWrapper.class.getClassLoader(), new Class<?>[] { method.getReturnType() },
					new TSqlWrapper(result, (Connection) proxy));
		}
		return result;
	}

	static String rewrite(String sql) {
		String s = IDENTITY.matcher(sql).replaceAll("SCOPE_IDENTITY()");
		s = THREE_PART_NAME.matcher(s).replaceAll("");
		s = DATEPART.matcher(s).replaceAll("EXTRACT($1 FROM ");
		s = BIT_AS_TEXT.matcher(s).replaceAll("coalesce($1, $2)=$3");
		Matcher batch = BATCH.matcher(s);
		if (batch.matches()) {
			// H2 runs statements separated by semicolons as one command, parameters numbered
			// across all of them.
			s = NEXT_STATEMENT.matcher(batch.group(1).trim()).replaceAll(";\n");
		}
		return updateFrom(s);
	}

	/**
	 * UPDATE a SET ... FROM t a, t2 b WHERE cond becomes UPDATE t a SET ... WHERE EXISTS (SELECT 1
	 * FROM t2 b WHERE cond). UPDATE a SET ... FROM t a INNER JOIN src b ON on WHERE cond becomes
	 * MERGE INTO t a USING src b ON (on) AND (cond) WHEN MATCHED THEN UPDATE SET ... (there the SET
	 * list moves behind the condition, so it must not hold parameters when the condition does).
	 */
	private static String updateFrom(String sql) {
		Matcher update = UPDATE_ALIAS.matcher(sql);
		if (!update.matches()) {
			return sql;
		}
		String alias = update.group(1);
		String rest = update.group(2);
		int from = topLevel(rest, "FROM");
		if (from < 0) {
			return sql;
		}
		String set = rest.substring(0, from);
		String tail = rest.substring(from + 4);
		int where = topLevel(tail, "WHERE");
		String source = where < 0 ? tail : tail.substring(0, where);
		String condition = where < 0 ? "1=1" : tail.substring(where + 5);
		Matcher target = Pattern.compile("(?is)\\s*(\\w+)\\s+" + Pattern.quote(alias) + "\\s*(,|INNER\\s+JOIN\\s)(.*)").matcher(source);
		if (!target.matches()) {
			return sql;
		}
		String table = target.group(1) + " " + alias;
		String others = target.group(3);
		if (target.group(2).equals(",")) {
			return "UPDATE " + table + " SET " + set + " WHERE EXISTS (SELECT 1 FROM " + others + " WHERE " + condition + ")";
		}
		int on = topLevel(others, "ON");
		if (on < 0) {
			return sql;
		}
		return "MERGE INTO " + table + " USING " + others.substring(0, on) + " ON (" + others.substring(on + 2) + ") AND (" + condition
				+ ") WHEN MATCHED THEN UPDATE SET " + set;
	}

	/** Index of the keyword outside parentheses and quotes, or -1. */
	private static int topLevel(String sql, String keyword) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && sql.regionMatches(true, i, keyword, 0, keyword.length())
					&& (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_')
					&& (i + keyword.length() == sql.length() || !Character.isLetterOrDigit(sql.charAt(i + keyword.length()))
							&& sql.charAt(i + keyword.length()) != '_')) {
				return i;
			}
		}
		return -1;
	}
}
