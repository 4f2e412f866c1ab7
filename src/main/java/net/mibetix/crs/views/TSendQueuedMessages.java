/*
 * For one client, selects every queued-message row whose send_ts lies before the current database
 * time and turns each into a TQueueMail. That mail carries the stored addresses, subject, body,
 * best-before time, creator and queue name, and runs directly on the same connection and cache.
 * Each row is then deleted by a TDelete in a finally block. A message is therefore removed whether
 * its mail succeeded or threw TransactException, and such failures are only printed. Read and
 * reflection errors abort the run as TransactException. executeCache does nothing.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.QueuedMessage;

/**
 * This Transaction reads the due queued messages of a client, queues them as mails and deletes them
 */
public class TSendQueuedMessages extends Transaction {
  private static final long serialVersionUID = 1L;
  // Parameter:
  private Integer           clientNo;

  public TSendQueuedMessages() {
    super.setClient(false);
    super.setNotify(false);
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  @Override
  public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
    // Error 14 is raised before any statement is prepared.
    if (this.clientNo == null) { throw new TransactException(14, "client_no "); }

    PreparedStatement ps = null;
    ResultSet r = null;
    CacheTable ct = cache.getCacheTable(QueuedMessage.class.getName());
    // Columns are aliased qm so getResult can map them from column 1; rows with a null send_ts
    // never match the comparison and stay queued.
    String sql = "SELECT " + ct.getColumnList("qm") + " FROM " + ct.getTableName() + " AS qm WHERE qm.client_no=? and qm.send_ts < CURRENT_TIMESTAMP";
    try {
      ps = con.prepareStatement(sql);
      ps.setInt(1, this.clientNo);
      r = ps.executeQuery();
      // The row class is taken from the cache table and instantiated reflectively once per result
      // row.
      Class<?> cls = Class.forName(ct.getRowClassName());
      while (r.next()) {
        TRow row = (TRow) cls.newInstance();
        ct.getResult(row, r, 1);
        // The cloned row feeds the mail and later serves as the key of the delete.
        QueuedMessage qm = (QueuedMessage) row.clone();
        TQueueMail qmail = new TQueueMail();
        qmail.setClient(false);
        qmail.setNotify(false);
        qmail.setCommit(false);
        qmail.setClientNo(qm.getClientNo());
        qmail.setCustomerId(qm.getCustomerId());
        qmail.setOrderId(qm.getOrderId());
        qmail.setFromAddr(qm.getFromAddr());
        qmail.setReplyToAddr(qm.getReplyToAddr());
        qmail.addToAddr(qm.getRecipient());
        qmail.setSubject(qm.getSubject());
        qmail.setBodyHtml(qm.getBodyHtml());
        qmail.setBestBeforeTs(qm.getBestBeforeTs());
        qmail.setSource(qm.getCreatorNm());
        qmail.setQueueNm(qm.getQueueNm());
        try {
          // Called directly rather than through a transaction runner, so the mail's work shares
          // this connection and cache.
          qmail.executeSQL(con, cache);
        }
        catch (TransactException tex) {
          // A failed mail is only printed; the loop continues and the finally block still deletes
          // the queued row.
          tex.printStackTrace();
        }
        finally {
          // Runs for every row, even after a failed mail; a TransactException from the delete
          // leaves executeSQL and stops the remaining rows.
          TDelete tdel = new TDelete();
          tdel.setClient(false);
          tdel.setNotify(false);
          tdel.setKey(qm);
          tdel.executeSQL(con, cache);
        }
      }
    }
    catch (SQLException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (SecurityException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (IllegalArgumentException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (NoSuchMethodException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (IllegalAccessException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (InvocationTargetException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (ClassNotFoundException ex) {
      throw new TransactException("read failed", ex);
    }
    catch (InstantiationException ex) {
      throw new TransactException(ex);
    }
    catch (CloneNotSupportedException ex) {
      // A clone failure ends the loop without throwing, so the method returns null and the
      // remaining due rows stay queued.
      ex.printStackTrace();
    }
    finally {
      // Close errors are ignored so they cannot replace an exception already being thrown.
      if (r != null) try {
        r.close();
      }
      catch (SQLException ex) {
      }
      if (ps != null) try {
        ps.close();
      }
      catch (SQLException ex) {
      }
    }
    return null;
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    return null;
  }

}
