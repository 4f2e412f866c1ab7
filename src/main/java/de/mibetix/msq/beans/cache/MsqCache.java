/*
 * Describes the message-queue database schema in memory and can print the SQL that creates it. The
 * constructor registers each bean class against its table name, then adds columns, constants,
 * foreign keys and indexes in one fixed sequence. create builds such a cache and walks the
 * registered tables in separate passes, printing table statements, then index statements, then
 * foreign key statements to standard output. main is the command-line entry that calls create.
 * Email child tables link to t_msq_emails and SMS child tables to t_msq_smss, each by its message
 * id.
 */
package de.mibetix.msq.beans.cache;

import java.sql.Types;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheForeignKey;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.CacheTableIndex;
import net.taldatec.transaction.TransactException;

public class MsqCache extends Cache {

    private static final long serialVersionUID = 1L;

    // last argument of addCacheTableColumn: constraint flags (6 = generated id, 2 = key column, 1 = nullable)
    public MsqCache() throws TransactException {

        // The email message table comes first because every email child table below passes tEmail
        // as the target of its foreign key.
        CacheTable tEmail = addCacheTable(
            "de.mibetix.msq.beans.MsqEmail", "t_msq_emails", false);
        tEmail.addCacheTableColumn("email_message_id", Types.BIGINT,
            0, 0, 6);
        tEmail.addCacheTableColumn("client_no", Types.INTEGER,
            0, 0, 1);
        tEmail.addCacheTableColumn("customer_id", Types.INTEGER,
            0, 0, 1);
        tEmail.addCacheTableColumn("order_id", Types.INTEGER,
            0, 0, 1);
        tEmail.addCacheTableColumn("creator_nm", Types.VARCHAR,
            50, 0, 0);
        tEmail.addCacheTableColumn("message_created_ts", Types.TIMESTAMP,
            0, 0, 0);
        tEmail.addCacheTableColumn("best_before_ts", Types.TIMESTAMP,
            0, 0, 1);
        tEmail.addCacheTableColumn("from_addr", Types.VARCHAR,
            128, 0, 0);
        tEmail.addCacheTableColumn("reply_to_addr", Types.VARCHAR,
            128, 0, 1);
        tEmail.addCacheTableColumn("subject", Types.VARCHAR,
            0, 0, 1);
        tEmail.addCacheTableColumn("body_html", Types.VARCHAR,
            0, 0, 1);
        // All three recipient columns are flagged 2, so one address may appear once per address
        // type on the same message.
        CacheTable tEmailRecipient = addCacheTable(
            "de.mibetix.msq.beans.MsqEmailRecipient",
            "t_msq_email_recipients", false);
        // The three int constants 1, 2 and 3 are attached to the recipients table, whose
        // email_addr_type column is an INTEGER flagged 2.
        tEmailRecipient.addConstant("int", "TO", "1");
        tEmailRecipient.addConstant("int", "CC", "2");
        tEmailRecipient.addConstant("int", "BCC", "3");
        tEmailRecipient.addCacheTableColumn("email_message_id",
            Types.BIGINT, 0, 0, 2);
        tEmailRecipient.addCacheTableColumn("email_addr_type",
            Types.INTEGER, 0, 0, 2);
        tEmailRecipient.addCacheTableColumn("email_addr",
            Types.VARCHAR, 128, 0, 2);
        // The link names email_message_id on both sides; each addForeignKeyColumn call has to
        // follow its own addCacheForeignKey, because the fk variable is reused for the next table.
        CacheForeignKey fk = tEmailRecipient.addCacheForeignKey(
            "fk_emr_em", tEmail);
        fk.addForeignKeyColumn("email_message_id", "email_message_id");
        CacheTable tEmailAttachment = addCacheTable(
            "de.mibetix.msq.beans.MsqEmailAttachment",
            "t_msq_email_attachments", false);
        tEmailAttachment.addCacheTableColumn("email_message_id",
            Types.BIGINT, 0, 0, 2);
        tEmailAttachment.addCacheTableColumn("email_attachment_no",
            Types.INTEGER, 0, 0, 2);
        tEmailAttachment.addCacheTableColumn("email_attachment_name",
            Types.VARCHAR, 1280, 0, 0);
        tEmailAttachment.addCacheTableColumn(
            "email_attachment_content_type", Types.VARCHAR, 1280, 0, 0);
        tEmailAttachment.addCacheTableColumn(
            "email_attachment_file_name", Types.VARCHAR, 1280, 0, 0);
        tEmailAttachment.addCacheTableColumn("email_attachment_content",
            Types.VARCHAR, 0, 0, 1);
        fk = tEmailAttachment.addCacheForeignKey("fk_ema_em", tEmail);
        fk.addForeignKeyColumn("email_message_id", "email_message_id");
        // Event rows carry a flag-6 id of their own plus a queue name and message id flagged 2;
        // the SMS event table below repeats this layout.
        CacheTable tEmailEvent = addCacheTable(
            "de.mibetix.msq.beans.MsqEmailEvent", "t_msq_email_events",
            false);
        tEmailEvent.addCacheTableColumn("email_event_id", Types.BIGINT,
            0, 0, 6);
        tEmailEvent.addCacheTableColumn("queue_nm", Types.VARCHAR, 50,
            0, 2);
        tEmailEvent.addCacheTableColumn("email_message_id", Types.BIGINT,
            0, 0, 2);
        tEmailEvent.addCacheTableColumn("email_event_ts",
            Types.TIMESTAMP, 200, 0, 0);
        tEmailEvent.addCacheTableColumn("email_event_txt", Types.VARCHAR,
            0, 0, 1);
        fk = tEmailEvent.addCacheForeignKey("fk_eme_em", tEmail);
        fk.addForeignKeyColumn("email_message_id", "email_message_id");
        // The email queue bean maps to t_msq_queues, while the SMS queue bean uses
        // t_msq_queue_smss; both key their rows by queue name and message id.
        CacheTable tQueueEmail = addCacheTable(
            "de.mibetix.msq.beans.MsqQueueEmail", "t_msq_queues", false);
        tQueueEmail.addCacheTableColumn("queue_nm", Types.VARCHAR, 50,
            0, 2);
        tQueueEmail.addCacheTableColumn("email_message_id", Types.BIGINT,
            0, 0, 2);
        tQueueEmail.addCacheTableColumn("message_queued_ts",
            Types.TIMESTAMP, 200, 0, 0);
        fk = tQueueEmail.addCacheForeignKey("fk_emq_em", tEmail);
        fk.addForeignKeyColumn("email_message_id", "email_message_id");
        // Neither hash table declares a foreign key to its message table; each gets only an index
        // over its hash column.
        CacheTable tEmailHash = addCacheTable(
            "de.mibetix.msq.beans.MsqEmailHash",
            "t_msq_email_hashes", false);
        tEmailHash.addCacheTableColumn("email_message_id", Types.BIGINT,
            0, 0, 2);
        tEmailHash.addCacheTableColumn("email_hash", Types.VARCHAR, 1024,
            0, 0);
        CacheTableIndex index = tEmailHash.addCacheIndex("ix_hash", true);
        index.addTableIndexColumn("email_hash", true);
        // SMS messages repeat the email header columns and replace the address, subject and body
        // columns with service, country, the two numbers and body_sms.
        CacheTable tSms = addCacheTable("de.mibetix.msq.beans.MsqSms",
            "t_msq_smss", false);
        tSms.addCacheTableColumn("sms_message_id", Types.BIGINT,
            0, 0, 6);
        tSms.addCacheTableColumn("client_no", Types.INTEGER, 0, 0,
            1);
        tSms.addCacheTableColumn("customer_id", Types.INTEGER,
            0, 0, 1);
        tSms.addCacheTableColumn("order_id", Types.INTEGER, 0, 0,
            1);
        tSms.addCacheTableColumn("creator_nm", Types.VARCHAR, 50, 0, 0);
        tSms.addCacheTableColumn("message_created_ts", Types.TIMESTAMP,
            0, 0, 0);
        tSms.addCacheTableColumn("best_before_ts", Types.TIMESTAMP, 0,
            0, 1);
        tSms.addCacheTableColumn("to_service", Types.VARCHAR, 128, 0, 0);
        tSms.addCacheTableColumn("to_country", Types.VARCHAR, 20, 0,
            1);
        tSms.addCacheTableColumn("to_number", Types.VARCHAR, 128, 0, 0);
        tSms.addCacheTableColumn("from_number", Types.VARCHAR, 128, 0,
            1);
        tSms.addCacheTableColumn("body_sms", Types.VARCHAR, 0, 0, 1);
        CacheTable tQueueSms = addCacheTable("de.mibetix.msq.beans.MsqQueueSms",
            "t_msq_queue_smss", false);
        tQueueSms.addCacheTableColumn("queue_nm", Types.VARCHAR, 50, 0,
            2);
        tQueueSms.addCacheTableColumn("sms_message_id", Types.BIGINT,
            0, 0, 2);
        tQueueSms.addCacheTableColumn("message_queued_ts",
            Types.TIMESTAMP, 200, 0, 0);
        // The SMS child tables reference tSms, so tSms has to be registered before them.
        fk = tQueueSms.addCacheForeignKey("fk_smq_sm", tSms);
        fk.addForeignKeyColumn("sms_message_id", "sms_message_id");
        CacheTable tSmsEvent = addCacheTable(
            "de.mibetix.msq.beans.MsqSmsEvent", "t_msq_sms_events",
            false);
        tSmsEvent.addCacheTableColumn("sms_event_id", Types.BIGINT,
            0, 0, 6);
        tSmsEvent.addCacheTableColumn("queue_nm", Types.VARCHAR, 50, 0,
            2);
        tSmsEvent.addCacheTableColumn("sms_message_id", Types.BIGINT,
            0, 0, 2);
        tSmsEvent.addCacheTableColumn("sms_event_ts", Types.TIMESTAMP,
            200, 0, 0);
        tSmsEvent.addCacheTableColumn("sms_event_txt", Types.VARCHAR,
            0, 0, 1);
        fk = tSmsEvent.addCacheForeignKey("fk_sme_sm", tSms);
        fk.addForeignKeyColumn("sms_message_id", "sms_message_id");
        CacheTable tSmsHash = addCacheTable("de.mibetix.msq.beans.MsqSmsHash",
            "t_msq_sms_hashes", false);
        tSmsHash.addCacheTableColumn("sms_message_id", Types.BIGINT,
            0, 0, 2);
        tSmsHash.addCacheTableColumn("sms_hash", Types.VARCHAR, 512,
            0, 0);
        index = tSmsHash.addCacheIndex("ix_sms_hash", true);
        index.addTableIndexColumn("sms_hash", true);
    }

    /**
     * Prints the create statements for tables, then indexes, then foreign keys, each in its own
     * pass over the same table map; with the foreign keys last, running the output in order has
     * every referenced table in place before its constraint.
     */
    public static void create() throws TransactException {
        MsqCache cache = new MsqCache();

        for (Iterator<String> iter = cache.getCacheTables().keySet().iterator(); iter.hasNext();) {
            CacheTable t = cache.getCacheTables().get(iter.next());
        }

        for (Iterator<String> iter = cache.getCacheTables().keySet().iterator(); iter.hasNext();) {
            CacheTable t = cache.getCacheTables().get(iter.next());
            try {
                // Each table statement is wrapped in double quotes; an exception on one table
                // skips only that table's line, and the loop goes on.
                System.out.println("\"" + t.getCreateSQL(false) + "\"");
            } catch (Exception e) {
            }
        }
        for (Iterator<String> iter = cache.getCacheTables().keySet().iterator(); iter.hasNext();) {
            CacheTable t = cache.getCacheTables().get(iter.next());
            // Indexes are read table by table; in the constructor, only the two hash tables
            // register an index.
            for (Iterator<String> inIter = t.getIndices().keySet().iterator(); inIter.hasNext();) {
                try {
                    CacheTableIndex ix = t.getIndices().get(inIter.next());
                    System.out.println(ix.getCreateSQL());
                } catch (Exception e) {
                }
            }

        }

        for (Iterator<String> iter = cache.getCacheTables().keySet().iterator(); iter.hasNext();) {
            CacheTable t = cache.getCacheTables().get(iter.next());
            // The constructor registers six foreign keys, four to t_msq_emails and two to
            // t_msq_smss; a failing statement is skipped, as in the passes above.
            for (Iterator<String> fkIter = t.getForeignKeys().keySet().iterator(); fkIter.hasNext();) {
                try {
                    CacheForeignKey f = t.getForeignKeys().get(fkIter.next());
                    System.out.println(f.getCreateSQL());
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Runs create; a TransactException thrown while building the schema is printed as a stack
     * trace, and main then returns normally.
     */
    public static void main(String[] args) {
        try {
            MsqCache.create();
        } catch (TransactException e) {
            e.printStackTrace();
        }
    }

}
