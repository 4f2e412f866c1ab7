/*
 * Lists a client's open online news pages, by default only the published ones, from
 * t_online_news_pages. executeSQL selects id, sort number, subject and body, fills a bean for each
 * row and passes it to the listener. Reading stops when the rows run out or the listener returns
 * true.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.OnlineNewsPage;

public class TViewOnlineNewsPagesPublished extends TView {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  /**
   * True by default. False also returns unpublished pages, but closed pages are always excluded.
   */
  private boolean published = true;

  public TViewOnlineNewsPagesPublished() {
    super(OnlineNewsPage.class.getName());
    this.setClient(false);
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener resultListener) throws TransactException {

    if (this.clientNo == null) {
      return;
    }
    cache.getCacheTable(OnlineNewsPage.class.getName());
    // NULL sort numbers count as 0, and ties are broken by page id. Example: pages with ids 5, 3
    // and 1 and sort numbers null, 0 and 2 come out as 3, 5, 1.
    String sql = "select online_news_page_id, coalesce(sort_no, 0), subject_html, body_html from t_online_news_pages where client_no=? "
        + (this.published ? " and coalesce(publish, 0)=1" : "") + " and coalesce(closed,0)=0 " + "order by 2,1";
    System.err.println(sql);
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = connection.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      rs = ps.executeQuery();
      while (rs.next()) {
        OnlineNewsPage p = new OnlineNewsPage();
        try {
          // Only these four fields are set; all other bean fields keep their defaults.
          p.setOnlineNewsPageId(new Integer(rs.getInt(1)));
          p.setSortNo(rs.getInt(2));
          p.setSubjectHtml(rs.getString(3));
          p.setBodyHtml(rs.getString(4));
          // A true return ends reading early, and the finally block still closes the result set
          // and statement.
          if (resultListener.processResult(p)) {
            return;
          }
        } catch (SecurityException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new TransactException(ex);
    } catch (IOException ex) {
      throw new TransactException(ex);
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException ex1) {
          ;
        }
      }
      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException ex1) {
          ;
        }
      }
    }
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener resultListener) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  /**
   * @return whether only published news pages are viewed
   */
  public boolean isPublished() {
    return this.published;
  }

  /**
   * Setting true (default), only view published news. False: View also unpublished
   * @param published
   */
  public void setPublished(boolean published) {
    this.published = published;
  }

}
