/*
 * Holds one sort instruction: the column name for the database query, the matching name for cached
 * rows, and a direction compared against SORT_ASC (1) or SORT_DESC (2).
 */
package net.mibetix.crs.views;

import java.io.Serializable;

public class SortEntry implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static int SORT_ASC = 1;
	public static int SORT_DESC = 2;
	
	private String dbColumnNm;
	private String cacheColumnNm;
	private int sortOrder;
	
	public String getDbColumnNm() {
		return dbColumnNm;
	}
	public void setDbColumnNm(String dbColumnNm) {
		this.dbColumnNm = dbColumnNm;
	}
	public String getCacheColumnNm() {
		return cacheColumnNm;
	}
	public void setCacheColumnNm(String cacheColumnNm) {
		this.cacheColumnNm = cacheColumnNm;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
}
