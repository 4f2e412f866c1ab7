package net.taldatec.transaction;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table: the row class it holds, its columns in declaration order, indexes and foreign keys.
 * It builds its SQL from the columns and moves values between rows, statements and result sets.
 * The key columns (flag 2) in declaration order are the members of the row's getKey().
 */
public class CacheTable implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rowClassName;
	private String tableName;
	private boolean cached;
	private LinkedHashMap<String, CacheTableColumn> columns = new LinkedHashMap<String, CacheTableColumn>();
	private LinkedHashMap<String, String> constants = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, CacheTableIndex> indices = new LinkedHashMap<String, CacheTableIndex>();
	private LinkedHashMap<String, CacheForeignKey> foreignKeys = new LinkedHashMap<String, CacheForeignKey>();
	private String populateSql;
	private String readSql;
	private String insertSql;
	private String updateSql;
	private String deleteSql;

	CacheTable(String rowClassName, String tableName, boolean cached) {
		this.rowClassName = rowClassName;
		this.tableName = tableName;
		this.cached = cached;
	}

	/**
	 * Adds a column; a column of the same name that is already there is kept. The tag is a hint
	 * for editors that nothing here reads.
	 */
	public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int size, int scale, Integer flags, String tag) {
		CacheTableColumn c = columns.get(columnName);
		if (c == null) {
			c = new CacheTableColumn(columnName, sqlType, size, scale, flags);
			columns.put(columnName, c);
			populateSql = null;
		}
		return c;
	}

	public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int size, int scale, Integer flags) {
		return addCacheTableColumn(columnName, sqlType, size, scale, flags, null);
	}

	public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int size, int scale) {
		return addCacheTableColumn(columnName, sqlType, size, scale, null, null);
	}

	public void addConstant(String javaType, String name, String value) {
		constants.putIfAbsent(name, javaType + " " + value);
	}

	public CacheForeignKey addCacheForeignKey(String name, CacheTable referenced) {
		CacheForeignKey fk = new CacheForeignKey(name, tableName, referenced.getTableName());
		foreignKeys.put(name, fk);
		return fk;
	}

	public CacheTableIndex addCacheIndex(String name, boolean unique) {
		CacheTableIndex ix = new CacheTableIndex(name, tableName, unique);
		indices.put(name, ix);
		return ix;
	}

	/**
	 * CREATE TABLE in SQL Server form with the primary key; indexes and foreign keys come from
	 * CacheTableIndex and CacheForeignKey. The flag is not used.
	 */
	public String getCreateSQL(boolean flag) {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
		for (CacheTableColumn c : columns.values()) {
			sb.append(c.getCreateSQL()).append(", ");
		}
		return sb.append("PRIMARY KEY (").append(String.join(", ", getKeyColumnNames())).append("))").toString();
	}

	public LinkedHashMap<String, CacheTableIndex> getIndices() {
		return indices;
	}

	public LinkedHashMap<String, CacheForeignKey> getForeignKeys() {
		return foreignKeys;
	}

	public LinkedHashMap<String, CacheTableColumn> getCacheTableColumns() {
		return columns;
	}

	public CacheTableColumn getCacheTableColumn(String columnName) {
		return columns.get(columnName);
	}

	public CacheTableColumn getClientIdColumn() {
		for (CacheTableColumn c : columns.values()) {
			if (c.isClientId()) {
				return c;
			}
		}
		return null;
	}

	public String getColumnNmForFieldName(String fieldName) {
		for (CacheTableColumn c : columns.values()) {
			if (c.getFieldName().equals(fieldName)) {
				return c.getColumnName();
			}
		}
		return null;
	}

	/**
	 * The columns in declaration order, each behind "alias." when an alias is given.
	 */
	public String getColumnList(String alias) {
		StringBuilder sb = new StringBuilder();
		for (String c : columns.keySet()) {
			sb.append(sb.length() == 0 ? "" : ",").append(alias == null ? "" : alias + ".").append(c);
		}
		return sb.toString();
	}

	/**
	 * SELECT of all columns of the tenant's rows: "... WHERE client_no=?", or "... WHERE 1=1"
	 * without a client column, so that callers can append " AND ...".
	 */
	public String getPopulateSQL() {
		initializeStatements();
		return populateSql;
	}

	public String getTableName() {
		return tableName;
	}

	public String getRowClassName() {
		return rowClassName;
	}

	public boolean isCached() {
		return cached;
	}

	public synchronized void initializeStatements() {
		if (populateSql != null) {
			return;
		}
		CacheTableColumn client = getClientIdColumn();
		String where = " WHERE " + String.join("=? AND ", getKeyColumnNames()) + "=?";
		List<String> cols = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<String> sets = new ArrayList<String>();
		for (CacheTableColumn c : columns.values()) {
			if (!c.isGenerated()) {
				cols.add(c.getColumnName());
				values.add("?");
			}
			if (!c.isPrimaryKey()) {
				sets.add(c.getColumnName() + "=?");
			}
		}
		readSql = "SELECT " + getColumnList(null) + " FROM " + tableName + where;
		insertSql = "INSERT INTO " + tableName + " (" + String.join(",", cols) + ") VALUES (" + String.join(",", values) + ")";
		updateSql = sets.isEmpty() ? null : "UPDATE " + tableName + " SET " + String.join(",", sets) + where;
		deleteSql = "DELETE FROM " + tableName + where;
		populateSql = "SELECT " + getColumnList(null) + " FROM " + tableName + " WHERE "
				+ (client == null ? "1=1" : client.getColumnName() + "=?");
	}

	/**
	 * The condition of a filter, for "... AND " + condition; a FilterDefinition holds none.
	 */
	public String getFilterWhereSql(FilterDefinition filter) {
		return "1=1";
	}

	/**
	 * Binds the values of getFilterWhereSql from pos and returns the next position.
	 */
	public int setFilterWhereParams(PreparedStatement ps, int pos, FilterDefinition filter) {
		return pos;
	}

	/**
	 * Reads the columns in getColumnList order from firstCol into row; returns the next column.
	 */
	public int getResult(TRow row, ResultSet rs, int firstCol) throws SQLException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		int pos = firstCol;
		for (CacheTableColumn c : columns.values()) {
			c.setValue(row, c.getResult(rs, pos++));
		}
		return pos;
	}

	public void copyTo(TRow from, TRow to) throws TransactException {
		try {
			for (CacheTableColumn c : columns.values()) {
				c.setValue(to, c.getValue(from));
			}
		} catch (ReflectiveOperationException e) {
			throw new TransactException(5, "copy " + tableName, e);
		}
	}

	/**
	 * Inserts row; the key generated by the database (flag 6) is read back into row.
	 */
	public Serializable insert(Connection c, TRow row, boolean flag) throws TransactException {
		initializeStatements();
		CacheTableColumn generated = null;
		for (CacheTableColumn col : columns.values()) {
			if (col.isGenerated()) {
				generated = col;
			}
		}
		try (PreparedStatement ps = generated == null ? c.prepareStatement(insertSql)
				: c.prepareStatement(insertSql, new String[] { generated.getColumnName() })) {
			int pos = 1;
			for (CacheTableColumn col : columns.values()) {
				if (!col.isGenerated()) {
					col.setStatement(ps, pos++, row);
				}
			}
			ps.executeUpdate();
			if (generated != null) {
				try (ResultSet rs = ps.getGeneratedKeys()) {
					if (rs.next()) {
						generated.setValue(row, generated.getResult(rs, 1));
					}
				}
			}
			return row;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "insert into " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	public Serializable insert(LinkedHashMap<String, TRow> rows, TRow row) throws TransactException {
		rows.put(row.getKey(), row);
		return row;
	}

	/**
	 * Reads the row of key into row (a new row when null); null when there is none.
	 */
	public TRow read(Connection c, TRow key, TRow row) throws TransactException {
		initializeStatements();
		try (PreparedStatement ps = c.prepareStatement(readSql)) {
			bindKey(ps, 1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				if (row == null) {
					row = key.getClass().getDeclaredConstructor().newInstance();
				}
				getResult(row, rs, 1);
				return row;
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "read of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	public TRow read(LinkedHashMap<String, TRow> rows, TRow key) throws TransactException {
		return rows.get(key.getKey());
	}

	/**
	 * Writes the non-key columns of row to the row with the key of oldRow (of row when null).
	 */
	public Serializable update(Connection c, TRow oldRow, TRow row) throws TransactException {
		initializeStatements();
		TRow key = oldRow == null ? row : oldRow;
		if (updateSql == null) {
			return row;
		}
		try (PreparedStatement ps = c.prepareStatement(updateSql)) {
			int pos = 1;
			for (CacheTableColumn col : columns.values()) {
				if (!col.isPrimaryKey()) {
					col.setStatement(ps, pos++, row);
				}
			}
			bindKey(ps, pos, key);
			if (ps.executeUpdate() == 0) {
				throw new TransactException(11, key.getKey());
			}
			return row;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "update of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	public Serializable update(LinkedHashMap<String, TRow> rows, TRow oldRow, TRow row) throws TransactException {
		if (oldRow != null && !oldRow.getKey().equals(row.getKey())) {
			rows.remove(oldRow.getKey());
		}
		rows.put(row.getKey(), row);
		return row;
	}

	public Serializable delete(Connection c, TRow key) throws TransactException {
		initializeStatements();
		try (PreparedStatement ps = c.prepareStatement(deleteSql)) {
			bindKey(ps, 1, key);
			ps.executeUpdate();
			return key;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "delete from " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	public Serializable delete(LinkedHashMap<String, TRow> rows, TRow key) throws TransactException {
		return rows.remove(key.getKey());
	}

	/**
	 * Sets the fields of setList (bean field name to value) and sets those of unSetList to NULL
	 * in the row of key.
	 */
	public void modify(Connection c, TRow key, HashMap<String, Object> setList, HashSet<String> unSetList) throws TransactException {
		StringBuilder sql = new StringBuilder();
		List<CacheTableColumn> setColumns = new ArrayList<CacheTableColumn>();
		List<Object> values = new ArrayList<Object>();
		if (setList != null) {
			for (Map.Entry<String, Object> e : setList.entrySet()) {
				CacheTableColumn col = getColumnForField(e.getKey());
				sql.append(sql.length() == 0 ? "" : ",").append(col.getColumnName()).append("=?");
				setColumns.add(col);
				values.add(e.getValue());
			}
		}
		if (unSetList != null) {
			for (String f : unSetList) {
				sql.append(sql.length() == 0 ? "" : ",").append(getColumnForField(f).getColumnName()).append("=NULL");
			}
		}
		if (sql.length() == 0) {
			return;
		}
		sql.insert(0, "UPDATE " + tableName + " SET ").append(" WHERE ").append(String.join("=? AND ", getKeyColumnNames())).append("=?");
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			int pos = 1;
			for (int i = 0; i < setColumns.size(); i++) {
				setColumns.get(i).setParameter(ps, pos++, values.get(i));
			}
			bindKey(ps, pos, key);
			ps.executeUpdate();
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "modify of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Applies the same change to the cached row of key, replaced by a changed copy; a row that is
	 * not there is left alone.
	 */
	public void modify(LinkedHashMap<String, TRow> rows, TRow key, HashMap<String, Object> setList, HashSet<String> unSetList) throws TransactException {
		TRow row = rows.get(key.getKey());
		if (row != null) {
			TRow changed = modify(row, setList, unSetList);
			if (!changed.getKey().equals(key.getKey())) {
				rows.remove(key.getKey());
			}
			rows.put(changed.getKey(), changed);
		}
	}

	/**
	 * Returns a copy of row with the change of setList and unSetList.
	 */
	public TRow modify(TRow row, HashMap<String, Object> setList, HashSet<String> unSetList) throws TransactException {
		try {
			TRow changed = (TRow) row.clone();
			if (setList != null) {
				for (Map.Entry<String, Object> e : setList.entrySet()) {
					getColumnForField(e.getKey()).setValue(changed, e.getValue());
				}
			}
			if (unSetList != null) {
				for (String f : unSetList) {
					getColumnForField(f).setValue(changed, null);
				}
			}
			return changed;
		} catch (CloneNotSupportedException | ReflectiveOperationException | IllegalArgumentException e) {
			throw new TransactException(5, "modify of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads the rows of this table that belong to the client into rows, keyed by getKey().
	 */
	void populate(Connection c, Integer clientNo, LinkedHashMap<String, TRow> rows) throws TransactException {
		try (PreparedStatement ps = c.prepareStatement(getPopulateSQL())) {
			if (getClientIdColumn() != null) {
				getClientIdColumn().setParameter(ps, 1, clientNo);
			}
			Class<?> cls = Class.forName(rowClassName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					TRow row = (TRow) cls.getDeclaredConstructor().newInstance();
					getResult(row, rs, 1);
					rows.put(row.getKey(), row);
				}
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new TransactException(8, "populate of " + tableName + " failed: " + e.getMessage(), e);
		}
	}

	private CacheTableColumn getColumnForField(String fieldName) throws TransactException {
		String col = getColumnNmForFieldName(fieldName);
		if (col == null) {
			throw new TransactException(14, "unknown column " + fieldName + " in " + tableName);
		}
		return columns.get(col);
	}

	private List<String> getKeyColumnNames() {
		List<String> keys = new ArrayList<String>();
		for (CacheTableColumn c : columns.values()) {
			if (c.isPrimaryKey()) {
				keys.add(c.getColumnName());
			}
		}
		return keys;
	}

	private void bindKey(PreparedStatement ps, int pos, TRow key) throws SQLException, ReflectiveOperationException {
		for (CacheTableColumn c : columns.values()) {
			if (c.isPrimaryKey()) {
				c.setStatement(ps, pos++, key);
			}
		}
	}
}
