/*
 * Applies the same state change and list tidying as the regular news pages, here to
 * t_online_news_pages keyed by online_news_page_id. Publishing sets sort_no 0 and caps open
 * published pages at maxPublishedNews, and closing sets closed=1. Published pages are then
 * renumbered, and surplus closed pages are deleted. There is no beacon ordering, and no dependent
 * rows are deleted before the pages.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Update NewsPageStatus for OnlineSystem only
 * 
 */
public class TSetOnlineNewsPageState extends Transaction {

    private static final long serialVersionUID = 1L;
    private Integer clientNo;
    private Integer newsPageId;
    private int state;
    private int maxPublishedNews = 6;

    public TSetOnlineNewsPageState() {
	setNotify(true);
    }

    public void setClientNo(Integer clientNo) {
	this.clientNo = clientNo;
    }

    /**
     * The value given here is matched against online_news_page_id.
     */
    public void setOnlineNewsPageId(Integer newsPageId) {
	this.newsPageId = newsPageId;
    }

    public void setState(int state) {
	this.state = state;
    }

    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
	Statement s = null;
	try {
	    s = connection.createStatement();
	    String set = "";
	    // State 1 publishes and state 2 closes. Any other value leaves set empty, which produces
	    // invalid SQL and a TransactException.
	    switch (state) {
	    case 1:
		set = "publish=1, sort_no = 0";
		break;
	    case 2:
		set = "closed=1";
		break;
	    default:
		break;
	    }
	    String sql = "update t_online_news_pages set " + set + " where client_no=" + clientNo + " and online_news_page_id=" + newsPageId;
	    System.err.println(sql);
	    s.executeUpdate(sql);
	    s.close();
	    s = null;

	    if (state == 1) {
		s = connection.createStatement();
		// Keeps the first maxPublishedNews open published pages by sort_no (null as 1000), then
		// highest id, and closes the rest. The new page at sort_no 0 always falls inside that set.
		sql = "update t_online_news_pages set closed=1 where client_no=" + clientNo + " and publish=1 and online_news_page_id not in (select top " + maxPublishedNews + " online_news_page_id from t_online_news_pages where client_no=" + clientNo + " and publish=1 AND coalesce(closed,0) = 0 order by coalesce(sort_no,1000) ASC, online_news_page_id DESC)";
		System.err.println(sql);
		s.executeUpdate(sql);
		s.close();
		s = null;
	    }

	    s = connection.createStatement();
	    // Ranks published pages with open before closed, then by sort_no and highest id, and
	    // writes the rank into sort_no. A page at 0 becomes 1, and the others move down one.
	    sql = "update t1 set sort_no = t2.rank1 FROM t_online_news_pages t1  " + "INNER JOIN (Select rank() OVER (ORDER BY " + "client_no,coalesce(closed,0) ASC,coalesce(sort_no,1000) ASC,online_news_page_id DESC) as rank1, " + "client_no, online_news_page_id ,sort_no FROM t_online_news_pages where publish = 1  AND client_no=" + clientNo + ") t2 "
		    + "ON t1.client_no = t2.client_no AND t1.online_news_page_id = t2.online_news_page_id " + " WHERE  t1.publish = 1  AND t1.client_no=" + clientNo;
	    System.err.println(sql);
	    s.executeUpdate(sql);
	    s.close();
	    s = null;

	    s = connection.createStatement();
	    // Removes closed pages beyond the first maxPublishedNews by sort_no, so at most that many
	    // closed pages remain.
	    sql = "delete from t_online_news_pages " + "where client_no=" + clientNo + " and closed=1" + " and online_news_page_id not in (select top " + maxPublishedNews + " online_news_page_id from t_online_news_pages where client_no=" + clientNo + " and closed=1 order by coalesce(sort_no,1000) ASC, online_news_page_id DESC)";
	    System.err.println(sql);
	    s.executeUpdate(sql);

	} catch (SQLException ex) {
	    throw new TransactException(ex);
	} finally {
	    // Only the last statement can still be open here; the earlier ones were closed and set to
	    // null.
	    if (s != null) {
		try {
		    s.close();
		} catch (SQLException ex1) {
		}
	    }
	}
	return new Integer(0);
    }

    public Serializable executeCache(Cache cache) throws TransactException {
	return null;
    }

}
