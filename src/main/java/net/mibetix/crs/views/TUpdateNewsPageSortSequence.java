/*
 * Moves one news page a single step up or down in the published order by swapping sort_no values
 * with its neighbour. The current sort_no is read first. The published page holding the target
 * number is then given the current number, and only when exactly one page changed does this page
 * take the target number. At the top or bottom edge no neighbour exists, so nothing changes. The
 * setters must be called before executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Update the NewsPage sort sequence in t_news_pages
 * 
 */
public class TUpdateNewsPageSortSequence extends Transaction {

    /**
     * SORT_UP lowers sort_no by one, moving the page earlier; SORT_DOWN raises it by one.
     */
    public static final int SORT_UP = 1;
    public static final int SORT_DOWN = 2;
    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer newsPageId;
    private int sortState;

    public TUpdateNewsPageSortSequence() {
	setNotify(true);
    }

    public void setClientNo(Integer clientNo) {
	this.clientNo = clientNo;
    }

    public void setNewsPageId(Integer newsPageId) {
	this.newsPageId = newsPageId;
    }

    public void setSortState(int state) {
	this.sortState = state;
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
	Statement s = null;
	try {
	    // read the current sort number 'from'
	    s = connection.createStatement();
	    String sql = "select sort_no from t_news_pages where client_no=" + clientNo + " and news_page_id=" + newsPageId;
	    System.err.println(sql);
	    ResultSet result = s.executeQuery(sql);
	    // -2 marks "not found". A NULL sort_no reads as 0 through getInt and passes the check.
	    int sort_no = -2;
	    if (result.next()) {
		sort_no = result.getInt(1);
	    }
	    result.close();
	    s.close();
	    s = null;
	    if (sort_no < 0) {
		throw new TransactException(14, "Sort number of NewsPageId " + newsPageId + " has not been found");
	    }
	    String set = "";
	    // For sort_no 3, SORT_UP targets 2: the page at 2 gets 3, and this page gets 2. Any other
	    // sortState leaves set empty, which makes the neighbour update end in "and " and fail as
	    // SQL.
	    switch (sortState) {
	    case TUpdateNewsPageSortSequence.SORT_UP:
		set = " sort_no = " + (sort_no - 1);
		break;
	    case TUpdateNewsPageSortSequence.SORT_DOWN:
		set = " sort_no = " + (sort_no + 1);
		break;
	    default:
		break;
	    }

	    // try to update 'to' by 'from'
	    sql = "update t_news_pages set sort_no = " + sort_no + " where client_no=" + clientNo + " and publish=1 and " + set;
	    System.err.println(sql);
	    s = connection.createStatement();
	    // updateCnt 0 means no published page holds the target number, so the page keeps its place
	    // and the method still returns 0.
	    int updateCnt = s.executeUpdate(sql);
	    s.close();
	    s = null;

	    // if possible set new sort state 'from'
	    if (updateCnt == 1) {
		// This runs only after exactly one neighbour took the old number, so two pages never end
		// up sharing the target.
		sql = "update t_news_pages set " + set + " where client_no=" + clientNo + " and news_page_id=" + newsPageId;
		System.err.println(sql);
		s = connection.createStatement();
		s.executeUpdate(sql);
		s.close();
		s = null;
		// more than one row was swapped
	    } else if (updateCnt > 1) {
		// Duplicate sort numbers, for example two published pages at 2, end here instead of
		// swapping.
		throw new TransactException(14, "Too many updates. Only one update was expected.");
	    }
	} catch (SQLException ex) {
	    throw new TransactException(ex);
	} finally {
	    if (s != null) {
		try {
		    s.close();
		} catch (SQLException ex1) {
		}
	    }
	}

	// Callers get 0 whether or not a swap happened.
	return new Integer(0);
    }

    public Serializable executeCache(Cache cache) throws TransactException {
	return null;
    }
}
