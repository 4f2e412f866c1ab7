-- Stand-in for the SQL Server databases db_crs_task and db_journal (they belong to other programs):
-- the tables that TQueueTask and TQueueJournal insert into, derived from those INSERT statements.
-- The stand-in strips "<db>.dbo.", so the tables are created unqualified. The ids read back with
-- SELECT @@IDENTITY are the IDENTITY columns.
CREATE TABLE t_tasks (task_id bigint IDENTITY NOT NULL, client_no int NULL, task_type varchar(50) NULL, task_comment varchar(max) NULL, customer_id int NULL, customer_login_nm varchar(200) NULL, task_created_ts datetime NOT NULL, PRIMARY KEY (task_id))
CREATE TABLE t_task_events (queue_nm varchar(50) NOT NULL, task_id bigint NOT NULL, client_no int NULL, task_event_ts datetime NOT NULL, task_event_txt varchar(max) NULL, PRIMARY KEY (queue_nm, task_id, task_event_ts))
CREATE TABLE t_task_queues (queue_nm varchar(50) NOT NULL, task_id bigint NOT NULL, client_no int NULL, task_queued_ts datetime NOT NULL, PRIMARY KEY (queue_nm, task_id))
CREATE TABLE t_journal_entries (journal_entry_id bigint IDENTITY NOT NULL, journal_source varchar(50) NULL, journal_entry_ts datetime NOT NULL, app_nm varchar(50) NULL, app_key varchar(200) NULL, context_nm varchar(50) NULL, context_key varchar(200) NULL, context_cd varchar(50) NULL, context_body varchar(max) NULL, context_session varchar(200) NULL, PRIMARY KEY (journal_entry_id))
CREATE TABLE t_journal_entry_events (journal_source varchar(50) NULL, journal_entry_id bigint NOT NULL, queue_nm varchar(50) NOT NULL, journal_entry_event_ts datetime NOT NULL, journal_entry_event_txt varchar(max) NULL, PRIMARY KEY (queue_nm, journal_entry_id, journal_entry_event_ts))
CREATE TABLE t_journal_entry_queues (journal_source varchar(50) NULL, journal_entry_id bigint NOT NULL, queue_nm varchar(50) NOT NULL, journal_entry_queued_ts datetime NOT NULL, PRIMARY KEY (queue_nm, journal_entry_id))
