/*
 * Collects an index's columns in the order they are added and renders them, with the trimmed index
 * name, as one CREATE INDEX statement for the table.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An index of a table; a column added with descending true is sorted descending.
 */
public class CacheTableIndex implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String tableName;
	private boolean unique;
	private ArrayList<String> columns = new ArrayList<String>();

	CacheTableIndex(String name, String tableName, boolean unique) {
		this.name = name.trim();
		this.tableName = tableName;
		this.unique = unique;
	}

	public void addTableIndexColumn(String column, boolean descending) {
		columns.add(column + (descending ? " DESC" : ""));
	}

	public String getCreateSQL() {
		// For example, a unique index "ix" on "t" with columns a and b (descending) gives "CREATE
		// UNIQUE INDEX ix ON t (a, b DESC)".
		return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + name + " ON " + tableName + " (" + String.join(", ", columns) + ")";
	}
}
