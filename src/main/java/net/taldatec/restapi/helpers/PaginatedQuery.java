/*
 * Mutable bean holding a paginated query request: criteria text, starting row, page size and a
 * sort map. Every field starts as null.
 */
package net.taldatec.restapi.helpers;

import java.util.HashMap;

public class PaginatedQuery
{
  /**
   * Document that is like a criteria document {firstName:"%john%"}
   * {row:nn,rowsPerPage:mm,query:{fields...}}
   */
  private String query;
  /**
   * Boxed, so a missing value stays null and can be told apart from an explicit 0.
   */
  private Integer row;
  private Integer rowsPerPage;
  /**
   * Maps a field name to an Integer sort value. It stays null until it is set.
   */
  private HashMap<String,Integer> sortParam;
  
  public PaginatedQuery()
  {
    
  }

  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  public Integer getRow()
  {
    return row;
  }

  public void setRow(Integer row)
  {
    this.row = row;
  }

  public Integer getRowsPerPage()
  {
    return rowsPerPage;
  }

  public void setRowsPerPage(Integer rowsPerPage)
  {
    this.rowsPerPage = rowsPerPage;
  }

  public HashMap<String, Integer> getSortParam()
  {
    return sortParam;
  }

  public void setSortParam(HashMap<String, Integer> sortParam)
  {
    this.sortParam = sortParam;
  }
}
