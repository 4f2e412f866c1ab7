/*
 * Moves one online news page one step up or down in its client's sort order by swapping sort
 * numbers with the published neighbour it would land on. The caller sets the client, the page id
 * and the direction before executeSQL runs. That method reads the page's current sort_no, gives
 * that number to the neighbour, and only then gives the page the neighbour's old number.
 * executeCache does nothing and returns null.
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

public class TUpdateOnlineNewsPageSortSequence extends Transaction {

	/**
	 * SORT_UP lowers sort_no by one and SORT_DOWN raises it by one.
	 */
	public static final int	SORT_UP		= 1, SORT_DOWN	= 2;
	private static final long	serialVersionUID	= 1L;
	private Integer				clientNo;
	private Integer				newsPageId;
	private int					sortState;

	public TUpdateOnlineNewsPageSortSequence() {
		// Turns on the framework's notify flag for every instance.
		setNotify(true);
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public void setOnlineNewsPageId(Integer newsPageId) {
		this.newsPageId = newsPageId;
	}

	public void setSortState(int state) {
		this.sortState = state;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.taldatec.transaction.Transaction#executeSQL(java.sql.Connection,
	 * net.taldatec.transaction.Cache)
	 */
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		// ermittle die akt. sortierfolge des datensatzes
		Statement s = null;
		try {

			s = connection.createStatement();
			String sql = "select sort_no from t_online_news_pages where client_no="+this.clientNo+" and online_news_page_id="+this.newsPageId;
			System.err.println(sql);
			ResultSet r = s.executeQuery(sql);
			// Aktuelle Sortnummer des Datensatzes
			int sort_no = -2;
			if (r.next()) {
				sort_no = r.getInt(1);
			}
			r.close();
			s.close();
			// Nulling the statement after closing it keeps the finally block from closing it a
			// second time.
			s = null;
			if(sort_no<0) {
				throw new TransactException(14, "Sort number of OnlineNewsPageId "+this.newsPageId+" has not been found");
			}
			String set = "";
			switch (sortState) {
				case SORT_UP :
					// The same " sort_no = n" text is used as the WHERE condition of the neighbour
					// update and as the SET clause of the page update.
					set = " sort_no = " + (sort_no - 1);
					break;
				case SORT_DOWN :
					set = " sort_no = " + (sort_no + 1);
					break;
			}
			// Example: the page has sort_no 5 and the direction is SORT_UP, so the published row
			// of this client with sort_no 4 is set to 5, then the page is set to 4.
			sql = "update t_online_news_pages set sort_no = "+sort_no+" where client_no="+this.clientNo+" and publish=1 and "+set;
			System.err.println(sql);
			s = connection.createStatement();
			int updateCnt = s.executeUpdate(sql);
			s.close();
			s = null;
			// With no neighbour, as at either end of the list, updateCnt is 0 and the page keeps
			// its number; when several rows matched, code 14 is raised after the neighbour update
			// has already run.
			if (updateCnt == 1) {
				sql = "update t_online_news_pages set "+set+" where client_no="+this.clientNo+" and online_news_page_id="+this.newsPageId;
				System.err.println(sql);
				s = connection.createStatement();
				s.executeUpdate(sql);
				s.close();
				s = null;
			} else if(updateCnt>1) {
				throw new TransactException(14, "Too many updates. Only one update was expected.");
			}
			
			
			
		} catch (SQLException ex) {
			throw new TransactException(ex);
		} finally {
			if(s!=null) {
				try { s.close(); } catch (SQLException ex1) {}
			}
		}
		// The result is the constant 0; the swap itself is the outcome.
		return new Integer(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.taldatec.transaction.Transaction#executeCache(net.taldatec.transaction.Cache)
	 */
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

}
