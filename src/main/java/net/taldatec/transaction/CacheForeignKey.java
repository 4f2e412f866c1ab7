/*
 * Describes one foreign key as two parallel column lists and renders it as an ALTER TABLE
 * statement. Its constructor is package-private, so it is created through
 * CacheTable.addCacheForeignKey.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A foreign key from a table to a referenced table, as pairs of own column and referenced column.
 */
public class CacheForeignKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String tableName;
	private String referencedTableName;
	/**
	 * The two lists grow only together in addForeignKeyColumn, so entry i of columns pairs with
	 * entry i of referencedColumns.
	 */
	private ArrayList<String> columns = new ArrayList<String>();
	private ArrayList<String> referencedColumns = new ArrayList<String>();

	CacheForeignKey(String name, String tableName, String referencedTableName) {
		this.name = name;
		this.tableName = tableName;
		this.referencedTableName = referencedTableName;
	}

	public void addForeignKeyColumn(String column, String referencedColumn) {
		columns.add(column);
		referencedColumns.add(referencedColumn);
	}

	public String getCreateSQL() {
		// With name fk_a, table a, referenced table b and one pair (b_id, id), this yields ALTER
		// TABLE a ADD CONSTRAINT fk_a FOREIGN KEY (b_id) REFERENCES b (id).
		return "ALTER TABLE " + tableName + " ADD CONSTRAINT " + name + " FOREIGN KEY (" + String.join(", ", columns)
				+ ") REFERENCES " + referencedTableName + " (" + String.join(", ", referencedColumns) + ")";
	}
}
