/*
 * Stores e-mail messages in a database-backed queue and drains a named queue by handing each
 * message to a handler. put builds a digest over the message's content; if that digest is already
 * recorded, it logs a discard event and returns the existing id. Otherwise it inserts the message,
 * recipients, attachments, events, queue entry and digest through cache tables on the caller's
 * connection, without committing. poke reads a queue's rows in message-id order and loads each
 * message's recipients and attachments. It calls the handler, and for each returned id it records
 * a routed event, deletes the queue entry and commits.
 */
package de.mibetix.msq.mail;

import de.mibetix.msq.beans.MsqEmail;
import de.mibetix.msq.beans.MsqEmailAttachment;
import de.mibetix.msq.beans.MsqEmailEvent;
import de.mibetix.msq.beans.MsqEmailHash;
import de.mibetix.msq.beans.MsqEmailRecipient;
import de.mibetix.msq.beans.MsqQueueEmail;
import de.mibetix.msq.beans.cache.MsqCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;

public class MsqEmailMessage
{

   /**
    * Used only to timestamp the log lines written by poke.
    */
   private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");

   /**
    * Lookup table indexed by a nibble value 0..15, giving its lowercase hex character.
    */
   private final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

   /**
    * @param data
    * @param toDigits
    * @return Encodes data into a char array
    */
   protected char[] encodeHex(byte[] data, char[] toDigits)
   {
      int l = data.length;
      // Each byte becomes two characters, so a 16-byte MD5 digest yields 32 characters.
      char[] out = new char[l << 1];
      // two characters form the hex value.
      int j = 0;
      for (int i = 0; i < l; i++) {
         // Masking before the unsigned shift keeps negative bytes in range: byte 0xAB (-85) masks
         // to 0xA0, shifts to 10, giving 'a'.
         out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
         // Low nibble of the same byte: 0x0F & 0xAB is 11, giving 'b', so 0xAB encodes as "ab".
         out[j++] = toDigits[0x0F & data[i]];
      }
      return out;
   }

   /**
    * creates the md5 of a string (utf-8 encoding assumed)
    * 
    * @param s
    * @return
    * @throws NoSuchAlgorithmException
    * @throws UnsupportedEncodingException
    */
   public String sha(String s)
      throws NoSuchAlgorithmException, UnsupportedEncodingException
   {
      MessageDigest md;
      // The digest algorithm is MD5; a null argument fails at getBytes below.
      md = MessageDigest.getInstance("MD5");
      // Fixed UTF-8 bytes make equal text give equal digests regardless of the platform charset.
      md.update(s.getBytes("UTF-8"));
      return new String(encodeHex(md.digest(), DIGITS_LOWER));
   }

   /**
    * put a message stream to a message into a queue
    * 
    * @param c
    * @param cache
    * @param queueNm
    * @return the message id
    * @throws UnsupportedEncodingException
    * @throws NoSuchAlgorithmException
    */
   public Long put(Connection c, MsqCache cache, String queueNm, MsqQueueEmail from, MsqEmail message, Vector<MsqEmailRecipient> recipients, Vector<MsqEmailAttachment> attachments)
      throws TransactException, NoSuchAlgorithmException, UnsupportedEncodingException
   {
      // 1. calculate hash over some relevant parts of the message
      StringBuffer buf = new StringBuffer();
      // Fetched before the duplicate check but used only at step 3.
      CacheTable tme = cache.getCacheTable(MsqEmail.class.getName());
      // the message id and the order id are not included
      buf.append(message.getFromAddr());
      buf.append(";");
      buf.append(message.getReplyToAddr());
      buf.append(";");
      buf.append(message.getSubject());
      buf.append(";");
      buf.append(message.getBodyHtml());
      buf.append(";");
      for (MsqEmailRecipient recipient : recipients) {
         buf.append(recipient.getEmailAddr());
         buf.append(";");
      }
      for (MsqEmailAttachment attachment : attachments) {
         buf.append(attachment.getEmailAttachmentName());
         buf.append(";");
         buf.append(attachment.getEmailAttachmentFileName());
         buf.append(";");
         buf.append(attachment.getEmailAttachmentContentType());
         buf.append(";");
      }
      // The 32-character hex digest is both the lookup key below and the value stored at step 7.
      String hash = sha(buf.toString());

      // 2. check if that message already exists in the hash table
      Statement s = null;
      ResultSet r = null;
      try {
         // The digest contains only hex characters, so it can be placed directly inside the quoted
         // literal.
         String sql = new StringBuilder().append("SELECT email_message_id from t_msq_email_hashes where email_hash='").append(hash).append("'").toString();
         s = c.createStatement();
         r = s.executeQuery(sql);
         // Any matching row marks a duplicate; only the first row's message id is used.
         if (r.next()) {
            CacheTable tmv = cache.getCacheTable(MsqEmailEvent.class.getName());
            MsqEmailEvent mse = new MsqEmailEvent();
            // The discard event is attached to the already stored message, not to a new one.
            mse.setEmailMessageId(new Long(r.getLong(1)));
            mse.setQueueNm(queueNm);
            mse.setEmailEventTs(new Date());
            StringBuilder eventTxt = new StringBuilder("discarded duplicate message ");
            // Without a source queue, the event text is just the fixed prefix.
            if (from != null) {
               eventTxt.append(from.getQueueNm());
            }
            mse.setEmailEventTxt(eventTxt.toString());
            System.err.println(new StringBuilder("mse::: ").append(mse.getEmailMessageId()).toString());
            tmv.insert(c, mse, false);
            // Early return: nothing else is inserted for a duplicate, and the finally block still
            // closes the statement and result.
            return mse.getEmailMessageId();
         }
      }
      catch (SQLException ex) {
         // SQL failures in the duplicate check surface as TransactException, the same type the
         // cache-table inserts throw.
         throw new TransactException(ex);
      }
      finally {
         close(s);
         close(r);
      }

      // OK, now put:

      // 3. insert the message
      message = (MsqEmail) tme.insert(c, message, false);

      // 4. insert recipients
      for (MsqEmailRecipient recipient : recipients) {
         // Sets the foreign key on the caller's recipient objects themselves.
         recipient.setEmailMessageId(message.getEmailMessageId());
         CacheTable tmr = cache.getCacheTable(MsqEmailRecipient.class.getName());
         tmr.insert(c, recipient, false);
      }

      // 5. insert attachments
      for (MsqEmailAttachment attachment : attachments) {
         // Likewise mutates the caller's attachment objects to point at the new message.
         attachment.setEmailMessageId(message.getEmailMessageId());
         CacheTable tma = cache.getCacheTable(MsqEmailAttachment.class.getName());
         tma.insert(c, attachment, false);
      }

      // 5. insert queued event

      CacheTable tmv = cache.getCacheTable(MsqEmailEvent.class.getName());

      // One timestamp shared by the queue entry and, for a new message, the queued event, so both
      // show the same time.
      Date queuedTs = new Date();
      // Routed messages get two events: one dated when the source queue received it, and one dated
      // now for the routing.
      if (from != null) {
         // this message comes from another queue
         MsqEmailEvent mse = new MsqEmailEvent();
         mse.setEmailMessageId(message.getEmailMessageId());
         mse.setQueueNm(queueNm);
         mse.setEmailEventTs(from.getMessageQueuedTs());
         mse.setEmailEventTxt(new StringBuilder("queued from ").append(from.getQueueNm()).toString());
         tmv.insert(c, mse, false);

         mse = new MsqEmailEvent();
         mse.setEmailMessageId(message.getEmailMessageId());
         mse.setQueueNm(queueNm);
         mse.setEmailEventTs(new Date());
         mse.setEmailEventTxt(new StringBuilder("routed from ").append(from.getQueueNm()).toString());
         tmv.insert(c, mse, false);
      }
      else {
         MsqEmailEvent mse = new MsqEmailEvent();
         mse.setEmailMessageId(message.getEmailMessageId());
         mse.setQueueNm(queueNm);
         mse.setEmailEventTs(queuedTs);
         mse.setEmailEventTxt("queued");
         tmv.insert(c, mse, false);
      }

      // 6. insert the message queue entry

      MsqQueueEmail mqeq = new MsqQueueEmail();
      // This row is what poke later selects by queue name.
      mqeq.setEmailMessageId(message.getEmailMessageId());
      mqeq.setMessageQueuedTs(queuedTs);
      mqeq.setQueueNm(queueNm);
      CacheTable tmq = cache.getCacheTable(MsqQueueEmail.class.getName());
      tmq.insert(c, mqeq, false);

      // 7. insert the message hash

      MsqEmailHash mqeh = new MsqEmailHash();
      // The digest is stored last; a later put with identical content finds it at step 2 and is
      // discarded.
      mqeh.setEmailMessageId(message.getEmailMessageId());
      mqeh.setEmailHash(hash);
      CacheTable tmh = cache.getCacheTable(MsqEmailHash.class.getName());
      tmh.insert(c, mqeh, false);

      return message.getEmailMessageId();
   }

   /**
    * try to complete sending of a message collection of messages
    * 
    * @param cSource
    * @param cache
    * @param queueNm
    * @return the minimum delay in seconds to the next attempt of sending
    * @throws TransactException
    */
   public int poke(Connection cSource, MsqCache cache, String queueNm, IMsqEmailMessageHandler handler)
      throws TransactException
   {

      int retryDelaySeconds = 0;

      PreparedStatement psRM = null;
      PreparedStatement psRR = null;
      PreparedStatement psRA = null;
      PreparedStatement psDQ = null;

      ResultSet rRM = null;
      ResultSet rRR = null;
      ResultSet rRA = null;

      try {
         CacheTable tmq = cache.getCacheTable(MsqQueueEmail.class.getName());
         CacheTable tme = cache.getCacheTable(MsqEmail.class.getName());
         CacheTable tmv = cache.getCacheTable(MsqEmailEvent.class.getName());
         CacheTable tmr = cache.getCacheTable(MsqEmailRecipient.class.getName());
         CacheTable tma = cache.getCacheTable(MsqEmailAttachment.class.getName());

         // 1. request queued messages
         String sql = new StringBuilder("SELECT ")
            .append(tmq.getColumnList("mq")).append(",")
            .append(tme.getColumnList("me"))
            .append(" FROM t_msq_queues mq LEFT JOIN t_msq_emails me on mq.email_message_id = me.email_message_id WHERE mq.queue_nm=? order by mq.email_message_id").toString();
         // Queue columns come first and email columns second; the positional reads in the loop
         // depend on this order. Ordering by message id processes the lowest ids first.
         psRM = cSource.prepareStatement(sql);

         // 2a. request attachments
         String sql1 = new StringBuilder("SELECT ").append(tma.getColumnList("ma")).append(" FROM t_msq_email_attachments ma where ma.email_message_id=?").toString();
         // Prepared once and re-executed for every message with a new id parameter.
         psRA = cSource.prepareStatement(sql1);

         // 2b. request recipients
         String sql2 = new StringBuilder("SELECT ").append(tmr.getColumnList("mr"))
            .append(" FROM t_msq_email_recipients mr  where mr.email_message_id=?").toString();
         psRR = cSource.prepareStatement(sql2);

         psRM.setString(1, queueNm);
         rRM = psRM.executeQuery();

         while (rRM.next()) {
            MsqQueueEmail emq = new MsqQueueEmail();
            // getResult fills the bean from the given column position and returns the next
            // position, so the email columns are read from where the queue columns end.
            int pos = tmq.getResult(emq, rRM, 1);
            MsqEmail emm = new MsqEmail();
            pos = tme.getResult(emm, rRM, pos);

            Vector<MsqEmailRecipient> recipients = new Vector<MsqEmailRecipient>();
            Vector<MsqEmailAttachment> attachments = new Vector<MsqEmailAttachment>();

            // Builds a log string such as "a@x(t1);b@y(t2)"; sep stays empty only before the first
            // recipient.
            String to = "";
            String sep = "";

            psRR.setLong(1, emm.getEmailMessageId());
            rRR = psRR.executeQuery();
            while (rRR.next()) {
               MsqEmailRecipient emr = new MsqEmailRecipient();
               pos = tmr.getResult(emr, rRR, 1);
               recipients.add(emr);
               to = new StringBuilder(to).append(sep).append(emr.getEmailAddr()).append("(").append(emr.getEmailAddrType()).append(")").toString();
               sep = ";";
            }

            System.err.println(sql2);

            psRA.setLong(1, emm.getEmailMessageId());
            rRA = psRA.executeQuery();
            while (rRA.next()) {
               MsqEmailAttachment ema = new MsqEmailAttachment();
               pos = tma.getResult(ema, rRA, 1);
               attachments.add(ema);
            }

            // Reset per message.
            retryDelaySeconds = 0;
            String result = null;

            try {
               // 3. process
               System.err.println(
                  new StringBuilder(sdf.format(new Date())).append(": sending ").append(emm.getCreatorNm()).append(" (").append(emm.getClientNo()).append(",").append(emm.getCustomerId()).append(",").append(emm.getOrderId()).append(") ").append(to).toString()
               );
               // the handler gets a clone of the message object
               result = handler.processMsqEmailMessage(emq, (MsqEmail) emm.clone(), recipients, attachments);
               System.err.println(
                  new StringBuilder(sdf.format(new Date())).append(": +ok [").append(result).append("]").toString()
               );
            }
            catch (CloneNotSupportedException e) {
               e.printStackTrace();
            }
            catch (IOException e) {
               // A handler IOException stops the whole call: later messages wait, this queue entry
               // stays, and nothing is committed for it.
               e.printStackTrace();
               // (re-) attempt in 30 seconds, return with retryDelay set to 30
               retryDelaySeconds = 30;
               System.err.println(
                  new StringBuilder(sdf.format(new Date())).append(": -error ").append(e.getMessage()).append(" --> delay ").append(retryDelaySeconds).toString()
               );
               // Returns 30 so the caller can wait before the next attempt; the finally block
               // still closes all statements.
               return retryDelaySeconds;
            }

            // A null id means no delivery happened; processing stops and 0 is returned with the
            // queue entry kept.
            if (result == null) {
               // 4a: no errors, but also no message id: return with retrydelay = 0
               retryDelaySeconds = 0;
               return retryDelaySeconds;
            }
            if (result != null) {
               // 4b: no errors, message has been delivered to next hop with result
               // insert event
               MsqEmailEvent mse = new MsqEmailEvent();
               mse.setEmailMessageId(emm.getEmailMessageId());
               mse.setQueueNm(queueNm);
               mse.setEmailEventTs(new Date());
               // Event text has the form "routed to D: R", where D is the handler's destination
               // and R is the returned id.
               mse.setEmailEventTxt(new StringBuilder("routed to ").append(handler.getDestination()).append(": ").append(result).toString());
               tmv.insert(cSource, mse, false);
               // delete queue entry
               MsqQueueEmail msq = new MsqQueueEmail();
               msq.setEmailMessageId(emm.getEmailMessageId());
               msq.setQueueNm(queueNm);
               // The queue entry is identified by message id and queue name, so entries of the
               // same message in other queues remain.
               tmq.delete(cSource, msq);
               // Committing per message keeps earlier deliveries recorded even if a later message
               // fails.
               cSource.commit();
            }

         }

      }
      catch (SQLException ex) {
         // The cache-table calls also declare reflection exceptions; each kind is wrapped in
         // TransactException.
         throw new TransactException(ex);
      }
      catch (SecurityException e) {
         throw new TransactException(e);
      }
      catch (IllegalArgumentException e) {
         throw new TransactException(e);
      }
      catch (NoSuchMethodException e) {
         throw new TransactException(e);
      }
      catch (IllegalAccessException e) {
         throw new TransactException(e);
      }
      catch (InvocationTargetException e) {
         throw new TransactException(e);
      }
      finally {
         // Only the most recent recipient and attachment results are still referenced here, so
         // only those are closed in this block.
         close(psRM);
         close(psRR);
         close(psRA);
         close(psDQ);
         close(rRM);
         close(rRR);
         close(rRA);
      }

      // Reached once every queued row has been handled; retryDelaySeconds is then 0, because 30 is
      // only ever returned directly.
      return retryDelaySeconds;

   }

   /**
    * Close failures are swallowed so cleanup in a finally block cannot replace the method's own
    * result or exception.
    */
   private void close(ResultSet r)
   {
      if (r != null) {
         try {
            r.close();
         }
         catch (SQLException e) {
         }
      }
   }

   /**
    * Overload picked for the prepared statements because it matches their declared type most
    * specifically.
    */
   private void close(PreparedStatement r)
   {
      if (r != null) {
         try {
            r.close();
         }
         catch (SQLException e) {
         }
      }
   }

   /**
    * Used by put for its plain Statement.
    */
   private void close(Statement r)
   {
      if (r != null) {
         try {
            r.close();
         }
         catch (SQLException e) {
         }
      }
   }

}
