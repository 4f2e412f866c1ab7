/*
 * Defines the program's whole relational schema as an in-memory Cache. The constructor registers
 * each table under its bean class name, then adds its typed columns, named constants, foreign keys
 * and indexes through the Cache add methods. Tables are held in local variables so that later
 * foreign keys can name them as targets, which makes the order of definition the dependency order:
 * t_clients comes first and each child sits below its parents. The static create method builds a
 * fresh instance and reads back the table map that getCacheTables returns. It prints table, index
 * and foreign-key DDL to standard output in that order, and main calls create and reports any
 * TransactException it raises.
 */
package net.mibetix.crs.cache;

import java.sql.Types;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheForeignKey;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.CacheTableIndex;
import net.taldatec.transaction.TransactException;

/**
 * The schema is defined entirely in code. Each addCacheTable call binds a bean class name to a
 * table name, and columns, constants, foreign keys and indexes are then registered on the returned
 * table. Table variables are used as key targets further down. A table block therefore has to stay
 * below every table it references.
 */
public class CrsCache extends Cache {

  /**
   * Java serialization compares this value when it reads back a stored instance. A reading class
   * with a different value makes that read fail with InvalidClassException, so changing the number
   * makes instances serialized earlier unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Conventions held by every table below. The first column is always client_no, passed 10 as its
   * last argument. Every foreign key maps client_no first, so a row can only point at rows of the
   * same client. Each addForeignKeyColumn call pairs this table's column with the referenced
   * table's column, in that order. Together these pairs cover exactly the referenced table's
   * columns passed 10, 2 or 6, called key columns in the comments below. If a key column is added
   * to a parent, every foreign key that points at that parent needs a matching column as well.
   */
  public CrsCache() throws TransactException {
    // Java runs the base constructor first, before any table is added. If it throws
    // TransactException, none of the schema below is built and the exception goes straight to
    // whoever called new CrsCache().
    super();

    // -------------------------
    // baukasten
    // -------------------------
    CacheTable tClients = addCacheTable("net.mibetix.crs.beans.Client", "t_clients", true);
    // client_no is the only key column of t_clients. Every foreign key into this table therefore
    // maps client_no alone.
    tClients.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // client_nm is passed 0, unlike most columns here, which pass 1. company_no and department_no
    // on t_clients are plain INTEGER columns with no foreign key, so nothing in this schema ties a
    // client's company_no to a row of t_companies or its department_no to t_departments.
    tClients.addCacheTableColumn("client_nm", Types.VARCHAR, 50, 0, 0);
    tClients.addCacheTableColumn("company_no", Types.INTEGER, 0, 0, 1);
    tClients.addCacheTableColumn("department_no", Types.INTEGER, 0, 0, 1);
    tClients.addCacheTableColumn("client_displaynm", Types.VARCHAR, 200, 0, 1);

    // Options hang off t_clients by client_no alone. The table has no other key column.
    CacheTable tClientOptions = addCacheTable("net.mibetix.crs.beans.ClientOption", "t_client_options", true);
    // client_no is the sole key column, so a client has at most one options row. Each setting is a
    // column of that row rather than a row of its own, which means a new option is added as a new
    // addCacheTableColumn call in this block.
    tClientOptions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tClientOptions.addCacheTableColumn("app_option_display_employee", Types.BOOLEAN, 0, 0, 1);
    // The name says millis but the tag is minutes. Every *_millis column in this schema has this
    // same pairing, for example duration_millis in t_items and email_reminder_advance_millis in
    // t_saloons. A few BIGINT columns without millis in their name, such as edit_time_backwards,
    // also carry the minutes tag.
    tClientOptions.addCacheTableColumn("delete_done_orders_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tClientOptions.addCacheTableColumn("registration_email_from", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("registration_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("registration_email_subject", Types.VARCHAR, 200, 0, 1);
    // The registration and forgot_password groups share one shape: from, reply_to, subject and
    // log_bcc at 200 characters, with a body at 2000. t_saloons repeats both groups under the same
    // names and adds a body_html column to each.
    tClientOptions.addCacheTableColumn("registration_email_body", Types.VARCHAR, 2000, 0, 1);
    tClientOptions.addCacheTableColumn("registration_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("forgot_password_email_from", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("forgot_password_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("forgot_password_email_subject", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("forgot_password_email_body", Types.VARCHAR, 2000, 0, 1);
    tClientOptions.addCacheTableColumn("forgot_password_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tClientOptions.addCacheTableColumn("manager_password", Types.VARCHAR, 200, 0, 1);
    // This column is sized 50 and tagged md5, next to the 200-character plain column above it. A
    // hex-encoded MD5 digest is 32 characters long, so it fits. The md5 tag is also on the
    // *_pwd_md5 columns of the customer login, request, employee and user tables.
    tClientOptions.addCacheTableColumn("manager_password_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tClientOptions.addCacheTableColumn("minutes_per_cell", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("pixels_per_cell", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("app_option_allow_suggestions", Types.BOOLEAN, 0, 0, 1);
    // Several durations are kept together in one VARCHAR of 50 characters rather than in a numeric
    // column. Their format is whatever the code that writes and parses this text agrees on, and a
    // longer list has to stay within the 50 characters.
    tClientOptions.addCacheTableColumn("pause_durations_minutes", Types.VARCHAR, 50, 0, 1);
    tClientOptions.addCacheTableColumn("app_option_strict_position_borders", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("additional_online_orders", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("merge_customers_by_email", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("serial_orders", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("online_max_weeks", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("list_old_orders", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("suggest_orders", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("schedule_slotwise", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("avoid_empty_slots", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("num_slots_empty", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("use_employee_constancy", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("multiple_of_slot", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("move_as_manager", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("pause_as_manager", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("delete_as_manager", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("change_item_as_admin", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("service_time_as_manager", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("ui_version", Types.INTEGER, 0, 0, 1);
    tClientOptions.addCacheTableColumn("history_mode", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("order_desc_reverse", Types.BOOLEAN, 0, 0, 1);
    // These confirmation flags use camelCase, while the columns around them use snake_case. The
    // name string is passed exactly as written, so anything that reads these columns by name needs
    // the same spelling and case.
    tClientOptions.addCacheTableColumn("enableSalonConfirmationBCC", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("enableSalonConfirmation", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("enableSalonConfirmation", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("disable_optional_item_popup", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("disable_data_protection", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("enable_marketing", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("employee_app", Types.BOOLEAN, 0, 0, 1);
    // This follows the same pattern as delete_done_orders_millis: the name says millis and the tag
    // says minutes. Together they are the only BIGINT columns in t_client_options.
    tClientOptions.addCacheTableColumn("data_protection_mail_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tClientOptions.addCacheTableColumn("pos_order_done_blocking", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("online_alternative_suggestions", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("order_payable", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("absent_order_cancel", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("disable_customer_export", Types.BOOLEAN, 0, 0, 1);
    tClientOptions.addCacheTableColumn("disable_birthdate_notification", Types.BOOLEAN, 0, 0, 1);

    // client_no is the only key column of t_clients, so this key maps that single column. Column
    // names are plain strings the compiler does not check, so a misspelt name on either side of a
    // pair still compiles.
    CacheForeignKey fClioptCli = tClientOptions.addCacheForeignKey("fk_cliopt_cli", tClients);
    fClioptCli.addForeignKeyColumn("client_no", "client_no");

    // This block has to stay below t_clients because its foreign key passes the tClients variable.
    // Java rejects a local variable used before its declaration, so moving this block higher would
    // not compile.
    CacheTable tCompanies = addCacheTable("net.mibetix.crs.beans.Company", "t_companies", true);
    tCompanies.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Passed 2, so company_no forms the company key together with client_no. Numbers only have to
    // differ within one client: client 1 and client 2 can each have a company 1 without conflict.
    tCompanies.addCacheTableColumn("company_no", Types.INTEGER, 0, 0, 2);
    tCompanies.addCacheTableColumn("company_nm", Types.VARCHAR, 50, 0, 0);

    // Companies key into t_clients on client_no, so departments reach the client through the
    // company.
    CacheForeignKey fCliComp = tCompanies.addCacheForeignKey("fk_cli_comp", tClients);
    fCliComp.addForeignKeyColumn("client_no", "client_no");

    CacheTable tDepartments = addCacheTable("net.mibetix.crs.beans.Department", "t_departments", true);
    tDepartments.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tDepartments.addCacheTableColumn("company_no", Types.INTEGER, 0, 0, 2);
    // Departments are numbered inside a company because the key is client_no, company_no and
    // department_no together. For client 1, (1, 1, 1) and (1, 2, 1) are two different departments
    // that share department number 1.
    tDepartments.addCacheTableColumn("department_no", Types.INTEGER, 0, 0, 2);
    tDepartments.addCacheTableColumn("department_nm", Types.VARCHAR, 50, 0, 0);

    // Departments key into t_companies on client_no and company_no, not directly into t_clients. A
    // department can only refer to a company that exists for the same client.
    CacheForeignKey fCliCompDep = tDepartments.addCacheForeignKey("fk_cli_comp_dep", tCompanies);
    fCliCompDep.addForeignKeyColumn("client_no", "client_no");
    fCliCompDep.addForeignKeyColumn("company_no", "company_no");

    CacheTable tCustomerGroups = addCacheTable("net.mibetix.crs.beans.CustomerGroup", "t_customer_groups", true);
    tCustomerGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerGroups.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 2);
    // Name columns like this one are passed 0, as are client_nm, company_nm and department_nm
    // above. Descriptive extras such as statistic_group_color below are passed 1.
    tCustomerGroups.addCacheTableColumn("customer_group_nm", Types.VARCHAR, 50, 0, 0);

    // Customer groups are numbered per client by customer_group_no. Items, customers and saloon
    // packages key into them by that pair.
    CacheForeignKey fCusgrpCli = tCustomerGroups.addCacheForeignKey("fk_cusgrp_cli", tClients);
    fCusgrpCli.addForeignKeyColumn("client_no", "client_no");

    // Statistic groups are numbered per client. Their tags in t_statistic_group_tags add
    // statistic_group_tag_no below the group.
    CacheTable tStatisticGroups = addCacheTable("net.mibetix.crs.beans.StatisticGroup", "t_statistic_groups", true);
    tStatisticGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tStatisticGroups.addCacheTableColumn("statistic_group_no", Types.INTEGER, 0, 0, 2);
    tStatisticGroups.addCacheTableColumn("statistic_group_nm", Types.VARCHAR, 50, 0, 0);
    // The color is kept here as 50 characters of text. item_color, marker_color and
    // utilization_marker_by_zero_color elsewhere are INTEGER columns tagged color, each with a
    // separate alpha column tagged transparency.
    tStatisticGroups.addCacheTableColumn("statistic_group_color", Types.VARCHAR, 50, 0, 1);
    tStatisticGroups.addCacheTableColumn("statistic_group_fixed", Types.BOOLEAN, 0, 0, 1);

    // The key maps client_no alone because that is the only key column of t_clients. Tag rows
    // further down then key into this table on client_no and statistic_group_no.
    CacheForeignKey fStagrpCli = tStatisticGroups.addCacheForeignKey("fk_stagrp_cli", tClients);
    fStagrpCli.addForeignKeyColumn("client_no", "client_no");

    // The constants are added to the table object before its columns. The four SALUTATION_ codes
    // are separate from salutation_no, which is the per-client number that other tables store and
    // point at.
    CacheTable tSalutations = addCacheTable("net.mibetix.crs.beans.Salutation", "t_salutations", true);
    // Salutation codes run from 0 to 3.
    tSalutations.addConstant("int", "SALUTATION_NA", "0");
    tSalutations.addConstant("int", "SALUTATION_FEMALE", "1");
    tSalutations.addConstant("int", "SALUTATION_MALE", "2");
    tSalutations.addConstant("int", "SALUTATION_DIVERSE", "3");

    tSalutations.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Customers, customer logins, registration requests and absent orders all store this number as
    // customer_salutation_no. Only t_customers has a key that checks it against this table; the
    // other copies are plain INTEGER columns that are not validated here.
    tSalutations.addCacheTableColumn("salutation_no", Types.INTEGER, 0, 0, 2);
    tSalutations.addCacheTableColumn("salutation_nm", Types.VARCHAR, 50, 0, 0);
    // salutation_value is passed 0, like the name, while sort_order is the single column of this
    // table passed 1.
    tSalutations.addCacheTableColumn("salutation_value", Types.VARCHAR, 50, 0, 0);
    tSalutations.addCacheTableColumn("sort_order", Types.INTEGER, 0, 0, 1);

    // Salutations belong to a client through client_no. Customers point at them through
    // customer_salutation_no.
    CacheForeignKey fSltCli = tSalutations.addCacheForeignKey("fk_slt_cli", tClients);
    fSltCli.addForeignKeyColumn("client_no", "client_no");

    CacheTable tStatisticGroupTags = addCacheTable("net.mibetix.crs.beans.StatisticGroupTag", "t_statistic_group_tags", true);
    tStatisticGroupTags.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tStatisticGroupTags.addCacheTableColumn("statistic_group_no", Types.INTEGER, 0, 0, 2);
    // Tag numbers start over inside each group. (client 1, group 3, tag 1) and (client 1, group 4,
    // tag 1) are different rows, so a tag is identified only by all three numbers together, and
    // any reference to a tag has to carry all three.
    tStatisticGroupTags.addCacheTableColumn("statistic_group_tag_no", Types.INTEGER, 0, 0, 2);
    tStatisticGroupTags.addCacheTableColumn("statistic_group_tag_nm", Types.VARCHAR, 50, 0, 0);
    tStatisticGroupTags.addCacheTableColumn("statistic_group_tag_style", Types.VARCHAR, 250, 0, 1);
    tStatisticGroupTags.addCacheTableColumn("statistic_group_tag_fixed", Types.BOOLEAN, 0, 0, 1);

    // Tags key into their group on client_no and statistic_group_no. A tag can only exist under an
    // existing group of the same client.
    CacheForeignKey fStagrptagStagrp = tStatisticGroupTags.addCacheForeignKey("fk_stagrp_stagrptag", tStatisticGroups);
    fStagrptagStagrp.addForeignKeyColumn("client_no", "client_no");
    fStagrptagStagrp.addForeignKeyColumn("statistic_group_no", "statistic_group_no");

    // Links a salutation to one tag of one statistic group. Both parents share this row's
    // client_no.
    CacheTable tSalutationStatisticGroupTags = addCacheTable("net.mibetix.crs.beans.SalutationStatisticGroupTag", "t_salutation_statistic_group_tags",
        true);
    tSalutationStatisticGroupTags.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSalutationStatisticGroupTags.addCacheTableColumn("salutation_no", Types.INTEGER, 0, 0, 2);
    tSalutationStatisticGroupTags.addCacheTableColumn("statistic_group_no", Types.INTEGER, 0, 0, 2);
    // statistic_group_tag_no is also passed 2, so the row key is all four columns. The index
    // declared next covers only three of them.
    tSalutationStatisticGroupTags.addCacheTableColumn("statistic_group_tag_no", Types.INTEGER, 0, 0, 2);

    // The index covers client, salutation and statistic group but not statistic_group_tag_no. Rows
    // are grouped by salutation and group whatever their tag.
    CacheTableIndex fIxSalStaGrpTag = tSalutationStatisticGroupTags.addCacheIndex("ix_salstagrptag", true);
    // Every index column in this file is added with false as its second argument. This index and
    // the two on t_users are created with true; the other four indexes are created with false.
    fIxSalStaGrpTag.addTableIndexColumn("client_no", false);
    fIxSalStaGrpTag.addTableIndexColumn("salutation_no", false);
    fIxSalStaGrpTag.addTableIndexColumn("statistic_group_no", false);

    // This key takes all three tag columns. The one below takes only the salutation pair, and both
    // reuse the same client_no, so the salutation and the tag always belong to the same client.
    CacheForeignKey fSltstagrptagStagrp = tSalutationStatisticGroupTags.addCacheForeignKey("fk_sltstagrptag_stagrptag", tStatisticGroupTags);
    fSltstagrptagStagrp.addForeignKeyColumn("client_no", "client_no");
    fSltstagrptagStagrp.addForeignKeyColumn("statistic_group_no", "statistic_group_no");
    fSltstagrptagStagrp.addForeignKeyColumn("statistic_group_tag_no", "statistic_group_tag_no");

    CacheForeignKey fSltstagrptagSlt = tSalutationStatisticGroupTags.addCacheForeignKey("fk_sltstagrptag_slt", tSalutations);
    fSltstagrptagSlt.addForeignKeyColumn("client_no", "client_no");
    fSltstagrptagSlt.addForeignKeyColumn("salutation_no", "salutation_no");

    // -------------------------
    // kunden
    // -------------------------
    CacheTable tCustomers = addCacheTable("net.mibetix.crs.beans.Customer", "t_customers", true);

    // The ORIGIN_ values 0, 1 and 2 are passed as source text under the type name int. Their names
    // line up with the INTEGER column customer_origin further down this table.
    tCustomers.addConstant("int", "ORIGIN_INPUT", "0");
    tCustomers.addConstant("int", "ORIGIN_ONLINE", "1");
    tCustomers.addConstant("int", "ORIGIN_EXCHANGE", "2");

    // The ALLOW_ groups reuse the values 1 and 2. A stored number only has a meaning together with
    // the group it belongs to.
    tCustomers.addConstant("int", "ALLOW_CONFIRMATION_CALL", "1");
    tCustomers.addConstant("int", "ALLOW_SALES_CALL", "2");

    tCustomers.addConstant("int", "ALLOW_CONFIRMATION_SMS", "1");
    tCustomers.addConstant("int", "ALLOW_SALES_SMS", "2");

    tCustomers.addConstant("int", "ALLOW_CONFIRMATION_EMAIL", "1");
    tCustomers.addConstant("int", "ALLOW_SALES_EMAIL", "2");

    // Each ORDER_NOTIFICATION_WEEKS_n has the value n, so WEEKS_4 is 4, and 0 disables the
    // notification. A stored number therefore reads directly as a count of weeks.
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_DISABLED", "0");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_1", "1");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_2", "2");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_3", "3");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_4", "4");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_5", "5");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_6", "6");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_7", "7");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_8", "8");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_9", "9");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_10", "10");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_11", "11");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_12", "12");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_13", "13");
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_14", "14");
    // The weeks run from 1 to 15 with no gaps, so every stored value from 0 to 15 has a constant.
    // Keeping that direct reading for a sixteenth week needs ORDER_NOTIFICATION_WEEKS_16 with the
    // value 16.
    tCustomers.addConstant("int", "ORDER_NOTIFICATION_WEEKS_15", "15");

    tCustomers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // customer_id is the key column that every reference into t_customers goes through.
    // customer_no is an ordinary column and no key uses it.
    tCustomers.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 6);
    // This column is named to match the ORIGIN_ constants registered on this table and, like them,
    // is an INTEGER.
    tCustomers.addCacheTableColumn("customer_origin", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_no", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_salutation", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("customer_salutation_no", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_title", Types.VARCHAR, 50, 0, 1);
    // Last name is passed 0 and first name 1. t_customer_logins and t_registration_requests use
    // the same split, while t_hist_customers and t_absent_orders pass 1 for both.
    tCustomers.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 0);
    tCustomers.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("customer_street", Types.VARCHAR, 50, 0, 1);
    // The customer login and registration request tables keep the country in a column spelled
    // customer_country_cdm. Copying a customer between those tables and this one therefore needs
    // that name mapping.
    tCustomers.addCacheTableColumn("customer_country_cd", Types.VARCHAR, 10, 0, 1);
    tCustomers.addCacheTableColumn("customer_postal_cd", Types.VARCHAR, 10, 0, 1);
    tCustomers.addCacheTableColumn("customer_city", Types.VARCHAR, 50, 0, 1);
    // The noview tag goes on secondary address parts such as district, state and county, and on
    // phone2 and phone3. Street, postal code, city and phone1 carry no tag.
    tCustomers.addCacheTableColumn("customer_city_district", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomers.addCacheTableColumn("customer_state", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomers.addCacheTableColumn("customer_county", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomers.addCacheTableColumn("customer_phone1", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("customer_phone2", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomers.addCacheTableColumn("customer_phone3", Types.VARCHAR, 50, 0, 1, "noview");
    // Three BOOLEAN sms flags sit beside the three phone numbers, one for each phone. The customer
    // login and registration tables instead use INTEGER *_use columns for four phones and the
    // email.
    tCustomers.addCacheTableColumn("customer_phone1_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_phone2_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_phone3_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_email", Types.VARCHAR, 128, 0, 1);
    tCustomers.addCacheTableColumn("customer_child", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 1);
    // Two tags are joined by a comma here, noview and datefield. The weekday columns of
    // t_saloon_rules join four parts with semicolons, so the separator depends on the tag string
    // and is not fixed by the column call.
    tCustomers.addCacheTableColumn("customer_birthdate", Types.TIMESTAMP, 0, 0, 1, "noview,datefield");
    tCustomers.addCacheTableColumn("customer_newsletter", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_reminder_phone", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_reminder_email", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_absent", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_comment_txt", Types.VARCHAR, 200, 0, 1);
    tCustomers.addCacheTableColumn("customer_new", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_steady", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("archived", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_accepted_newsletter", Types.BOOLEAN, 0, 0, 1);
    // The i_customer_ columns repeat part of the customer fields above under the same names with
    // an i_ prefix. Several fields have no i_ counterpart, for example customer_email and
    // customer_city_district.
    tCustomers.addCacheTableColumn("i_customer_salutation_no", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_salutation", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_title", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_last_nm", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_street", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_country_cd", Types.VARCHAR, 10, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_postal_cd", Types.VARCHAR, 10, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_city", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_state", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomers.addCacheTableColumn("i_customer_phone1", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_phone2", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_phone3", Types.VARCHAR, 50, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_phone1_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_phone2_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_phone3_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("i_customer_reminder_email",Types.BOOLEAN, 0, 0, 1);
    // The i_ reminder flags cover email and sms; customer_reminder_phone has no i_ counterpart.
    // i_customer_state is the only i_ column tagged noview.
    tCustomers.addCacheTableColumn("i_customer_reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_update_ts", Types.TIMESTAMP, 0, 0, 1);
    // customer_update_cnt is a BIGINT while the id columns are INTEGER. Together with
    // customer_update_ts it is a plain column that no key uses.
    tCustomers.addCacheTableColumn("customer_update_cnt", Types.BIGINT, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_warning", Types.BOOLEAN, 0, 0, 1); // warnhinweis-Markierung
    // first_company_no and first_department_no are plain INTEGER columns. No key ties them to
    // t_companies or t_departments, so the values are not checked against existing companies or
    // departments.
    tCustomers.addCacheTableColumn("first_company_no", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("first_department_no", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("order_notification_accepted", Types.INTEGER, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_birthdate_mail", Types.BOOLEAN, 0, 0, 1);
    tCustomers.addCacheTableColumn("customer_feedback_mail", Types.BOOLEAN, 0, 0, 1);

    // Three keys leave t_customers: this one on client_no alone, and then one each for the
    // customer group and the salutation. Tables that point at customers all match client_no
    // together with customer_id.
    CacheForeignKey fCusCli = tCustomers.addCacheForeignKey("fk_cus_com", tClients);
    fCusCli.addForeignKeyColumn("client_no", "client_no");

    // customer_group_no is a plain column, passed 1, that this key matches against the group key.
    // A group with that number has to exist for the customer's own client before a customer can
    // name it.
    CacheForeignKey fCusCusgrp = tCustomers.addCacheForeignKey("fk_cus_cusgrp", tCustomerGroups);
    fCusCusgrp.addForeignKeyColumn("client_no", "client_no");
    fCusCusgrp.addForeignKeyColumn("customer_group_no", "customer_group_no");

    // The columns differ in name on the two sides. customer_salutation_no is matched to
    // salutation_no, while the text column customer_salutation takes part in no key.
    CacheForeignKey fCusSlt = tCustomers.addCacheForeignKey("fk_cus_slt", tSalutations);
    fCusSlt.addForeignKeyColumn("client_no", "client_no");
    fCusSlt.addForeignKeyColumn("customer_salutation_no", "salutation_no");

    // One row per client, statistic group and customer.
    CacheTable tStatisticGroupTagCustomers = addCacheTable("net.mibetix.crs.beans.StatisticGroupTagCustomer", "t_statistic_group_tag_customers", true);
    tStatisticGroupTagCustomers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // statistic_group_tag_customer_id is the other key column, so a customer has one row per
    // statistic group. Choosing a different tag in the same group changes statistic_group_tag_no,
    // since a second row would repeat the three key values.
    tStatisticGroupTagCustomers.addCacheTableColumn("statistic_group_no", Types.INTEGER, 0, 0, 2);
    tStatisticGroupTagCustomers.addCacheTableColumn("statistic_group_tag_customer_id", Types.INTEGER, 0, 0, 2);
    // statistic_group_tag_no is passed 0, not 2, so it is not a key column here. The tag is a
    // plain value held per client, group and customer.
    tStatisticGroupTagCustomers.addCacheTableColumn("statistic_group_tag_no", Types.INTEGER, 0, 0, 0);

    // This key reaches into the tag table through statistic_group_tag_no, which is a plain column
    // here. The stored tag therefore has to exist under the same client and group as the row's own
    // key columns.
    CacheForeignKey fStagrptagcusStagrptag = tStatisticGroupTagCustomers.addCacheForeignKey("fk_stagrptag_stagrptagcus", tStatisticGroupTags);
    fStagrptagcusStagrptag.addForeignKeyColumn("client_no", "client_no");
    fStagrptagcusStagrptag.addForeignKeyColumn("statistic_group_no", "statistic_group_no");
    fStagrptagcusStagrptag.addForeignKeyColumn("statistic_group_tag_no", "statistic_group_tag_no");

    CacheForeignKey fStagrptagcusCus = tStatisticGroupTagCustomers.addCacheForeignKey("fk_stagrptagcus_cus", tCustomers);
    fStagrptagcusCus.addForeignKeyColumn("client_no", "client_no");
    // statistic_group_tag_customer_id is the column matched to t_customers.customer_id, so it has
    // to hold an existing customer id of the same client.
    fStagrptagcusCus.addForeignKeyColumn("statistic_group_tag_customer_id", "customer_id");

    // Master rows key into t_customers on client_no and customer_id.
    CacheTable tCustomersMaster = addCacheTable("net.mibetix.crs.beans.CustomerMaster", "t_customer_master", true);
    tCustomersMaster.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // customer_id is passed 2, so the key is client and customer together, and a customer has at
    // most one master row.
    tCustomersMaster.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    // The last argument is null here instead of 0 or 1. master_cd and the accepted columns of the
    // two policy tables are the only three columns passed null.
    tCustomersMaster.addCacheTableColumn("master_cd", Types.VARCHAR, 200, 0, null);

    CacheForeignKey fCusMasCust = tCustomersMaster.addCacheForeignKey("fk_cus_mas_cus", tCustomers);
    fCusMasCust.addForeignKeyColumn("client_no", "client_no");
    fCusMasCust.addForeignKeyColumn("customer_id", "customer_id");

    // One marketing consent row per client and customer. accepted holds one of the MARKETING_
    // strings defined here.
    CacheTable tCustomerPolicyMarketings = addCacheTable("net.mibetix.crs.beans.CustomerPolicyMarketing", "t_customer_policy_marketing", true);
    // Constant values are given as source text. Int constants are bare digits, while String
    // constants carry their own escaped quotes inside the value.
    tCustomerPolicyMarketings.addConstant("String", "MARKETING_NOT_ACCEPTED", "\"NOT_ACCEPTED\"");
    tCustomerPolicyMarketings.addConstant("String", "MARKETING_ACCEPTED", "\"ACCEPTED\"");
    tCustomerPolicyMarketings.addConstant("String", "MARKETING_CONFIRMATION", "\"CONFIRMATION\"");
    tCustomerPolicyMarketings.addConstant("String", "MARKETING_UNUSED", "\"UNUSED\"");
    tCustomerPolicyMarketings.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerPolicyMarketings.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    // The longest MARKETING_ values, NOT_ACCEPTED and CONFIRMATION, are 12 characters each, well
    // within the 50 this column allows. Any new value has to stay within that length too.
    tCustomerPolicyMarketings.addCacheTableColumn("accepted", Types.VARCHAR, 50, 0, null);
    // mail_sent and activity_txt appear again in the data-protection policy table with the same
    // types and sizes.
    tCustomerPolicyMarketings.addCacheTableColumn("mail_sent", Types.BOOLEAN, 0, 0, 1);
    tCustomerPolicyMarketings.addCacheTableColumn("activity_txt", Types.VARCHAR, 200, 0, 1);

    // customer_id is a key column on both sides, so this key makes t_customer_policy_marketing a
    // one-to-one extension of a customer. The event log further down keys into this row, not into
    // the customer.
    CacheForeignKey fCusMak = tCustomerPolicyMarketings.addCacheForeignKey("fk_cus_pol_mak", tCustomers);
    fCusMak.addForeignKeyColumn("client_no", "client_no");
    fCusMak.addForeignKeyColumn("customer_id", "customer_id");

    // The event log has its own event_id. It keys into t_customer_policy_marketing rather than
    // straight into t_customers, so the consent row must exist before it can be logged.
    CacheTable tCustomerPolicyMarketingEventLogs = addCacheTable("net.mibetix.crs.beans.CustomerPolMarketingEventLog", "t_cus_pol_marketing_evt_log",
        false);
    // Each of the seven event strings is its own constant name in quotes, so a stored event_type
    // reads the same as the constant. The longest, ONLINE_NOT_ACCEPTED and SALOON_NOT_ACCEPTED,
    // are 19 characters, within event_type's 50.
    tCustomerPolicyMarketingEventLogs.addConstant("String", "ONLINE_ACCEPTED", "\"ONLINE_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "SALOON_ACCEPTED", "\"SALOON_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "APP_ACCEPTED", "\"APP_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "ONLINE_NOT_ACCEPTED", "\"ONLINE_NOT_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "SALOON_NOT_ACCEPTED", "\"SALOON_NOT_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "APP_NOT_ACCEPTED", "\"APP_NOT_ACCEPTED\"");
    tCustomerPolicyMarketingEventLogs.addConstant("String", "EMAIL_SENT", "\"EMAIL_SENT\"");
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    // event_id is passed 6 and customer_id 2, which makes the key client, customer and event. The
    // foreign key below uses only the first two, so many events can hang off one consent row.
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("event_id", Types.INTEGER, 0, 0, 6);
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("event_type", Types.VARCHAR, 50, 0, 1);
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("event_ts", Types.TIMESTAMP, 0, 0, 1);
    // This column is sized 50, whereas customer_email in t_customers and in the customer login
    // table allows 128.
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("email_address", Types.VARCHAR, 50, 0, 1);
    tCustomerPolicyMarketingEventLogs.addCacheTableColumn("activity_txt", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fCusMarketingEvtL = tCustomerPolicyMarketingEventLogs.addCacheForeignKey("fk_cus_marketing_evt", tCustomerPolicyMarketings);
    fCusMarketingEvtL.addForeignKeyColumn("client_no", "client_no");
    fCusMarketingEvtL.addForeignKeyColumn("customer_id", "customer_id");

    // Same layout as the marketing policy table. It adds DATA_PROTECTION_OPEN as a third state,
    // and its event log below keys into it in the same way.
    CacheTable tCustomerPolicyDataProtections = addCacheTable("net.mibetix.crs.beans.CustomerPolicyDataProtection", "t_cus_pol_data_protection", true);
    tCustomerPolicyDataProtections.addConstant("String", "DATA_PROTECTION_NOT_ACCEPTED", "\"NOT_ACCEPTED\"");
    // The first two strings are equal to MARKETING_NOT_ACCEPTED and MARKETING_ACCEPTED, so the two
    // accepted columns compare as text. OPEN exists only here, and UNUSED and CONFIRMATION only on
    // the marketing side.
    tCustomerPolicyDataProtections.addConstant("String", "DATA_PROTECTION_ACCEPTED", "\"ACCEPTED\"");
    tCustomerPolicyDataProtections.addConstant("String", "DATA_PROTECTION_OPEN", "\"OPEN\"");
    tCustomerPolicyDataProtections.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerPolicyDataProtections.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    tCustomerPolicyDataProtections.addCacheTableColumn("accepted", Types.VARCHAR, 50, 0, null);
    tCustomerPolicyDataProtections.addCacheTableColumn("mail_sent", Types.BOOLEAN, 0, 0, 1);
    tCustomerPolicyDataProtections.addCacheTableColumn("activity_txt", Types.VARCHAR, 200, 0, 1);

    // As with the marketing table, this key uses the row's two key columns, so a customer has at
    // most one data-protection row.
    CacheForeignKey fCusDataProt = tCustomerPolicyDataProtections.addCacheForeignKey("fk_cus_pol_data_prot", tCustomers);
    fCusDataProt.addForeignKeyColumn("client_no", "client_no");
    fCusDataProt.addForeignKeyColumn("customer_id", "customer_id");

    CacheTable tCustomerPolicyDataProtectionEventLogs = addCacheTable("net.mibetix.crs.beans.CustomerPolDataProtectionEventLog", "t_cus_pol_data_protection_evt_log",
        false);
    // These seven strings match the marketing log's constants character for character, so an
    // event_type value reads the same in both logs. OPEN, added below, is the one value found only
    // in this log.
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "ONLINE_ACCEPTED", "\"ONLINE_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "SALOON_ACCEPTED", "\"SALOON_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "APP_ACCEPTED", "\"APP_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "ONLINE_NOT_ACCEPTED", "\"ONLINE_NOT_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "SALOON_NOT_ACCEPTED", "\"SALOON_NOT_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "APP_NOT_ACCEPTED", "\"APP_NOT_ACCEPTED\"");
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "EMAIL_SENT", "\"EMAIL_SENT\"");
    // OPEN appears only in this log. It pairs with DATA_PROTECTION_OPEN above.
    tCustomerPolicyDataProtectionEventLogs.addConstant("String", "OPEN", "\"OPEN\"");
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    // This uses the same key layout as the marketing event log: event_id is passed 6 beneath
    // client and customer, so one consent row collects many events.
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("event_id", Types.INTEGER, 0, 0, 6);
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("event_type", Types.VARCHAR, 50, 0, 1);
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("event_ts", Types.TIMESTAMP, 0, 0, 1);
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("email_address", Types.VARCHAR, 50, 0, 1);
    tCustomerPolicyDataProtectionEventLogs.addCacheTableColumn("activity_txt", Types.VARCHAR, 200, 0, 1);

    // Log entries reference the data-protection row by client and customer, not the customer
    // directly.
    CacheForeignKey fCusDataProtEvtL = tCustomerPolicyDataProtectionEventLogs.addCacheForeignKey("fk_cus_data_prot_evt", tCustomerPolicyDataProtections);
    fCusDataProtEvtL.addForeignKeyColumn("client_no", "client_no");
    fCusDataProtEvtL.addForeignKeyColumn("customer_id", "customer_id");

    // -------------------------
    // kundenlogins
    // -------------------------
    CacheTable tCustomerLogins = addCacheTable("net.mibetix.crs.beans.CustomerLogin", "t_customer_logins", false);
    tCustomerLogins.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // login_nm is the key column beside client_no, so a login name is unique within a client, but
    // the same name can exist under two clients. The column allows 200 characters.
    tCustomerLogins.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 2);
    // account_locked is an INTEGER rather than a BOOLEAN, so it can hold more than two states. No
    // constants for it are registered on this table.
    tCustomerLogins.addCacheTableColumn("account_locked", Types.INTEGER, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    // Both password columns here are tagged md5, while the plain password columns of t_users and
    // t_employees carry no tag.
    tCustomerLogins.addCacheTableColumn("login_pwd", Types.VARCHAR, 50, 0, 1, "md5");
    tCustomerLogins.addCacheTableColumn("login_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tCustomerLogins.addCacheTableColumn("customer_salutation", Types.VARCHAR, 50, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_salutation_no", Types.INTEGER, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_title", Types.VARCHAR, 50, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 0);
    tCustomerLogins.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_street", Types.VARCHAR, 50, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_country_cdm", Types.VARCHAR, 10, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_postal_cd", Types.VARCHAR, 10, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_city", Types.VARCHAR, 50, 0, 1);
    tCustomerLogins.addCacheTableColumn("customer_city_district", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_state", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_county", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone1", Types.VARCHAR, 50, 0, 1, "noview");
    // Each of the four phones and the email has an INTEGER *_use column next to it, and all of
    // these are tagged noview. t_customers instead has three phones with BOOLEAN *_sms flags.
    tCustomerLogins.addCacheTableColumn("customer_phone1_use", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone2", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone2_use", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone3", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone3_use", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone4", Types.VARCHAR, 50, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_phone4_use", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_email", Types.VARCHAR, 128, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_email_use", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_birthdate", Types.TIMESTAMP, 0, 0, 1, "noview");
    tCustomerLogins.addCacheTableColumn("customer_new", Types.BOOLEAN, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("icustomer_update_required", Types.BOOLEAN, 0, 0, 1);

    // The first_* columns are plain values with no key. first_client_no in particular is separate
    // from client_no and is not checked against t_clients. The same six columns appear in
    // t_registration_requests.
    tCustomerLogins.addCacheTableColumn("first_client_no", Types.INTEGER, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("first_saloon_no", Types.INTEGER, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("first_company_no", Types.INTEGER, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("first_department_no", Types.INTEGER, 0, 0, 1);
    // first_reservation is a VARCHAR passed a size of 0, like the html body columns of t_saloons.
    tCustomerLogins.addCacheTableColumn("first_reservation", Types.VARCHAR, 0, 0, 1);
    tCustomerLogins.addCacheTableColumn("first_order_ts", Types.TIMESTAMP, 0, 0, 1);

    // This key maps client_no alone. The key that follows adds customer_id, so a login can only
    // point at a customer of its own client.
    CacheForeignKey fCuslogCli = tCustomerLogins.addCacheForeignKey("fk_cuslog_cli", tClients);
    fCuslogCli.addForeignKeyColumn("client_no", "client_no");

    // The pair client_no and customer_id must match an existing customer whenever customer_id is
    // set.
    CacheForeignKey fCuslogCus = tCustomerLogins.addCacheForeignKey("fk_cuslog_cus", tCustomers);
    fCuslogCus.addForeignKeyColumn("client_no", "client_no");
    fCuslogCus.addForeignKeyColumn("customer_id", "customer_id");

    // -------------------------
    // Nachrichten
    // -------------------------
    CacheTable tCustomerMsgs = addCacheTable("net.mibetix.crs.beans.CustomerMsg", "t_customer_msgs", false);
    tCustomerMsgs.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerMsgs.addCacheTableColumn("customer_msg_id", Types.INTEGER, 0, 0, 6);
    tCustomerMsgs.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 0);
    tCustomerMsgs.addCacheTableColumn("customer_msg_ts", Types.TIMESTAMP, 0, 0, 1);
    tCustomerMsgs.addCacheTableColumn("customer_msg_subject", Types.VARCHAR, 50, 0, 1);
    // The body holds 1000 characters and is tagged noview; customer_msg_mail_result below is the
    // same size.
    tCustomerMsgs.addCacheTableColumn("customer_msg_body", Types.VARCHAR, 1000, 0, 1, "noview");
    tCustomerMsgs.addCacheTableColumn("customer_msg_mail_ts", Types.TIMESTAMP, 0, 0, 1);
    tCustomerMsgs.addCacheTableColumn("customer_msg_mail_result", Types.VARCHAR, 1000, 0, 1);

    // t_customer_logs has the same shape as t_customer_msgs without the mail columns. It has its
    // own customer_log_id and, likewise, no foreign key.
    CacheTable tCustomerLogs = addCacheTable("net.mibetix.crs.beans.CustomerLog", "t_customer_logs", false);
    tCustomerLogs.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerLogs.addCacheTableColumn("customer_log_id", Types.INTEGER, 0, 0, 6);
    tCustomerLogs.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 0);
    tCustomerLogs.addCacheTableColumn("customer_log_ts", Types.TIMESTAMP, 0, 0, 1);
    tCustomerLogs.addCacheTableColumn("customer_log_subject", Types.VARCHAR, 50, 0, 1);
    tCustomerLogs.addCacheTableColumn("customer_log_body", Types.VARCHAR, 1000, 0, 1, "noview");

    // Login log rows key only into t_clients. login_nm is not tied to t_customer_logins, so rows
    // can be written for names that have no login.
    CacheTable tCustomerLoginLog = addCacheTable("net.mibetix.crs.beans.CustomerLoginLog", "t_customer_login_logs", false);
    tCustomerLoginLog.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // log_id is passed 6 and is the key beside client_no, so several log rows can share one
    // login_nm. login_nm and log_ts are passed 0.
    tCustomerLoginLog.addCacheTableColumn("log_id", Types.INTEGER, 0, 0, 6);
    tCustomerLoginLog.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 0);
    tCustomerLoginLog.addCacheTableColumn("log_ts", Types.TIMESTAMP, 0, 0, 0);
    tCustomerLoginLog.addCacheTableColumn("log_info", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fCusloginlogCli = tCustomerLoginLog.addCacheForeignKey("fk_cusloginlog_cli", tClients);
    fCusloginlogCli.addForeignKeyColumn("client_no", "client_no");

    // Password change requests are keyed by client and login_nm, and they key into
    // t_customer_logins on the same pair. A request needs an existing login.
    CacheTable tPasswordChangeRequests = addCacheTable("net.mibetix.crs.beans.PasswordChangeRequest", "t_password_change_requests", false);
    tPasswordChangeRequests.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // login_nm is passed 2, so a login can have one pending request at a time. A second request
    // for the same name and client would repeat the key.
    tPasswordChangeRequests.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 2);
    // login_pwd is passed 0 and login_pwd_md5 is passed 1. Both carry the md5 tag, as in
    // t_customer_logins and t_registration_requests.
    tPasswordChangeRequests.addCacheTableColumn("login_pwd", Types.VARCHAR, 50, 0, 0, "md5");
    tPasswordChangeRequests.addCacheTableColumn("login_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tPasswordChangeRequests.addCacheTableColumn("confirm_ts", Types.TIMESTAMP, 0, 0, 0);
    // confirm_ts and confirm_code are both passed 0, and the code gets 50 characters.
    // t_registration_requests and t_marketing_requests use the same pair.
    tPasswordChangeRequests.addCacheTableColumn("confirm_code", Types.VARCHAR, 50, 0, 0);

    CacheForeignKey fPwdchgreqCuslog = tPasswordChangeRequests.addCacheForeignKey("fk_pwdchgreq_cuslog", tCustomerLogins);
    fPwdchgreqCuslog.addForeignKeyColumn("client_no", "client_no");
    fPwdchgreqCuslog.addForeignKeyColumn("login_nm", "login_nm");

    // Registration requests key only into t_clients, so a request can be stored before any login
    // row exists for its login_nm.
    CacheTable tRegistrationRequests = addCacheTable("net.mibetix.crs.beans.RegistrationRequest", "t_registration_requests", false);
    tRegistrationRequests.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // The key is the same as for a password change request, client and login_nm, so there is one
    // registration request per name and client. The customer columns below copy those of
    // t_customer_logins.
    tRegistrationRequests.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 2);
    tRegistrationRequests.addCacheTableColumn("login_pwd", Types.VARCHAR, 50, 0, 0, "md5");
    tRegistrationRequests.addCacheTableColumn("login_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tRegistrationRequests.addCacheTableColumn("confirm_ts", Types.TIMESTAMP, 0, 0, 0);
    tRegistrationRequests.addCacheTableColumn("confirm_code", Types.VARCHAR, 50, 0, 0);

    // kunde
    tRegistrationRequests.addCacheTableColumn("customer_salutation_no", Types.INTEGER, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_salutation", Types.VARCHAR, 50, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_title", Types.VARCHAR, 50, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 0);
    tRegistrationRequests.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_street", Types.VARCHAR, 50, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_country_cdm", Types.VARCHAR, 10, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_postal_cd", Types.VARCHAR, 10, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_city", Types.VARCHAR, 50, 0, 1);
    tRegistrationRequests.addCacheTableColumn("customer_city_district", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_state", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_county", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone1", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone1_use", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone2", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone2_use", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone3", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone3_use", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone4", Types.VARCHAR, 50, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_phone4_use", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_email", Types.VARCHAR, 128, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_email_use", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_birthdate", Types.TIMESTAMP, 0, 0, 1, "noview");
    tRegistrationRequests.addCacheTableColumn("customer_new", Types.BOOLEAN, 0, 0, 1);
    //gleitendes Erstdatum
    tRegistrationRequests.addCacheTableColumn("first_client_no", Types.INTEGER, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("first_saloon_no", Types.INTEGER, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("first_company_no", Types.INTEGER, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("first_department_no", Types.INTEGER, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("first_reservation", Types.VARCHAR, 0, 0, 1);
    tRegistrationRequests.addCacheTableColumn("first_order_ts", Types.TIMESTAMP, 0, 0, 1);
    // customer_marketing has no counterpart among the t_customer_logins columns.
    tRegistrationRequests.addCacheTableColumn("customer_marketing", Types.BOOLEAN, 0, 0, 1);

    // A registration request keys only into t_clients, so its customer_salutation_no and
    // customer_group_no are plain values that no key checks.
    CacheForeignKey fRegreqCli = tRegistrationRequests.addCacheForeignKey("fk_regreq_cli", tClients);
    fRegreqCli.addForeignKeyColumn("client_no", "client_no");

    // -------------------------
    // marketing
    // -------------------------
    CacheTable tMarketingRequests = addCacheTable("net.mibetix.crs.beans.MarketingRequest", "t_marketing_requests", true);
    tMarketingRequests.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Marketing requests use the same client and login_nm key and the same confirm pair as
    // registration requests. They carry no password or customer fields and key only into
    // t_clients.
    tMarketingRequests.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 2);
    tMarketingRequests.addCacheTableColumn("confirm_ts", Types.TIMESTAMP, 0, 0, 0);
    tMarketingRequests.addCacheTableColumn("confirm_code", Types.VARCHAR, 50, 0, 0);

    CacheForeignKey fMakreqCli = tMarketingRequests.addCacheForeignKey("fk_makreq_cli", tClients);
    fMakreqCli.addForeignKeyColumn("client_no", "client_no");

    // -------------------------
    // artikel
    // -------------------------
    CacheTable tItemOnlineGroups = addCacheTable("net.mibetix.crs.beans.ItemOnlineGroup", "t_item_online_groups", true);
    tItemOnlineGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // item_online_group_id is passed 6 and is this table's own number. t_items and the online
    // group rules point at it together with client_no.
    tItemOnlineGroups.addCacheTableColumn("item_online_group_id", Types.INTEGER, 0, 0, 6);
    tItemOnlineGroups.addCacheTableColumn("sort_nm", Types.VARCHAR, 50, 0, 1);
    tItemOnlineGroups.addCacheTableColumn("group_nm", Types.VARCHAR, 200, 0, 1);
    // group_desc allows 1024 characters, the same size as package_online_desc in
    // t_saloon_packages.
    tItemOnlineGroups.addCacheTableColumn("group_desc", Types.VARCHAR, 1024, 0, 1);

    CacheForeignKey fItmOnlGrpCli = tItemOnlineGroups.addCacheForeignKey("fk_itmonlgrp_cli", tClients);
    fItmOnlGrpCli.addForeignKeyColumn("client_no", "client_no");

    // itemgroup

    CacheTable tItemGroups = addCacheTable("net.mibetix.crs.beans.ItemGroup", "t_item_groups", true);
    // t_items keeps item_group_nm and item_group_sort_nm as text and has no column or key for
    // item_group_id. Nothing in this schema links an item row to a row of this table.
    tItemGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tItemGroups.addCacheTableColumn("item_group_id", Types.INTEGER, 0, 0, 6);
    tItemGroups.addCacheTableColumn("sort_nm", Types.VARCHAR, 50, 0, 1);
    tItemGroups.addCacheTableColumn("group_nm", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fItmGrpCli = tItemGroups.addCacheForeignKey("fk_itmgrp_cli", tClients);
    fItmGrpCli.addForeignKeyColumn("client_no", "client_no");


    // A rule joins two online groups of the same client: item_online_group_id on one side and
    // ref_item_online_group_id on the other.
    CacheTable tItemOnlineGroupRules = addCacheTable("net.mibetix.crs.beans.ItemOnlineGroupRule", "t_item_online_group_rules", true);
    tItemOnlineGroupRules.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Both group ids are key columns, so a rule for an ordered pair is stored once. (group 1, ref
    // 2) and (group 2, ref 1) are two separate rows.
    tItemOnlineGroupRules.addCacheTableColumn("item_online_group_id", Types.INTEGER, 0, 0, 2);
    tItemOnlineGroupRules.addCacheTableColumn("ref_item_online_group_id", Types.INTEGER, 0, 0, 2);
    // rule_pattern is an INTEGER with no constants registered on this table. t_item_online_rules
    // has a column of the same name and type.
    tItemOnlineGroupRules.addCacheTableColumn("rule_pattern", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fItmOnlGrpRlz = tItemOnlineGroupRules.addCacheForeignKey("fk_itmonlgrprlz_itmonlgrp", tItemOnlineGroups);
    fItmOnlGrpRlz.addForeignKeyColumn("client_no", "client_no");
    fItmOnlGrpRlz.addForeignKeyColumn("item_online_group_id", "item_online_group_id");

    // The second key into the same table matches ref_item_online_group_id to item_online_group_id.
    // Both groups of a rule must therefore exist for the same client.
    CacheForeignKey fItmOnlGrpRlz2 = tItemOnlineGroupRules.addCacheForeignKey("fk_itmonlgrprlz_itmonlgrp2", tItemOnlineGroups);
    fItmOnlGrpRlz2.addForeignKeyColumn("client_no", "client_no");
    fItmOnlGrpRlz2.addForeignKeyColumn("ref_item_online_group_id", "item_online_group_id");

    // Employee type groups are numbered by item_employee_type_group_id. Items reference them
    // through fk_itm_itmetg.
    CacheTable tItemEmployeeTypeGroups = addCacheTable("net.mibetix.crs.beans.ItemEmployeeTypeGroup", "t_item_employee_type_groups", true);
    tItemEmployeeTypeGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // This table's own number is passed 6. t_items stores it in item_employee_type_group_id, which
    // fk_itm_itmetg matches.
    tItemEmployeeTypeGroups.addCacheTableColumn("item_employee_type_group_id", Types.INTEGER, 0, 0, 6);
    tItemEmployeeTypeGroups.addCacheTableColumn("employee_type_group_nm", Types.VARCHAR, 50, 0, 0);
    // employee_type_min and employee_type_max also appear on t_items, so an item carries its own
    // pair next to the pair of the group it names.
    tItemEmployeeTypeGroups.addCacheTableColumn("employee_type_min", Types.INTEGER, 0, 0, 1);
    tItemEmployeeTypeGroups.addCacheTableColumn("employee_type_max", Types.INTEGER, 0, 0, 1);
    tItemEmployeeTypeGroups.addCacheTableColumn("employee_constancy", Types.BOOLEAN, 0, 0, 1);
    tItemEmployeeTypeGroups.addCacheTableColumn("items_personalizable", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fItmETGCli = tItemEmployeeTypeGroups.addCacheForeignKey("fk_itmetg_cli", tClients);
    fItmETGCli.addForeignKeyColumn("client_no", "client_no");

    // Items are keyed per client by item_no. The foreign keys below point to a customer group, an
    // online group and an employee type group, each matched together with this row's client_no.
    CacheTable tItems = addCacheTable("net.mibetix.crs.beans.Item", "t_items", true);
    tItems.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // item_no is passed 2, not 6, just as company_no and saloon_no are. It is numbered per client,
    // and every foreign key into t_items matches this column together with client_no.
    tItems.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 2);
    // item_shortcut is limited to 10 characters and passed 0, as item_nm is. t_hist_items keeps
    // the same shortcut column with the same size.
    tItems.addCacheTableColumn("item_shortcut", Types.VARCHAR, 10, 0, 0);
    tItems.addCacheTableColumn("item_group_nm", Types.VARCHAR, 50, 0, 1);
    tItems.addCacheTableColumn("item_nm", Types.VARCHAR, 50, 0, 0);
    tItems.addCacheTableColumn("item_group_sort_nm", Types.VARCHAR, 50, 0, 1);
    tItems.addCacheTableColumn("item_sort_nm", Types.VARCHAR, 50, 0, 1);
    // fk_itm_itmonlgrp matches this plain column against the online group key.
    // item_online_group_nm and item_online_group_sort beside it are text copies that the key does
    // not cover.
    tItems.addCacheTableColumn("item_online_group_id", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("item_online_group_sort", Types.VARCHAR, 20, 0, 1);
    tItems.addCacheTableColumn("item_online_group_nm", Types.VARCHAR, 50, 0, 1);
    tItems.addCacheTableColumn("item_online_sort", Types.VARCHAR, 20, 0, 1);
    tItems.addCacheTableColumn("item_online_nm", Types.VARCHAR, 100, 0, 1);
    tItems.addCacheTableColumn("item_online_tooltip", Types.VARCHAR, 0, 0, 1);
    tItems.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tItems.addCacheTableColumn("item_exclusive", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("rest_duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tItems.addCacheTableColumn("rest_exclusive", Types.BOOLEAN, 0, 0, 1);
    // rest_item_no is a plain INTEGER with no foreign key, unlike ref_item_no in
    // t_item_online_rules, so its value is not checked against t_items.
    tItems.addCacheTableColumn("rest_item_no", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("rest_parallel", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("rest_preferred_parallel", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("preserve_rest_duration", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("item_addon", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("item_optional", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("item_optional_type", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 1);
    // item_color is an INTEGER tagged color and item_color_alpha an INTEGER tagged transparency.
    // The same pair appears as marker_color in t_employees, as utilization_marker_by_zero_color in
    // t_saloons and as item_color in t_hist_items.
    tItems.addCacheTableColumn("item_color", Types.INTEGER, 0, 0, 1, "color");
    tItems.addCacheTableColumn("item_color_alpha", Types.INTEGER, 0, 0, 1, "transparency");
    tItems.addCacheTableColumn("item_employee_type_group_id", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("employee_type_min", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("employee_type_max", Types.INTEGER, 0, 0, 1);
    tItems.addCacheTableColumn("item_personalizable", Types.BOOLEAN, 0, 0, 1);
    tItems.addCacheTableColumn("title_gross_price1", Types.VARCHAR, 50, 0, 1);
    // Read as SQL DECIMAL(15,2), this holds thirteen digits before the point and two after, for
    // example 49.90. The 100-character text columns beside it are separate from this number.
    tItems.addCacheTableColumn("estimated_sales_gross_price", Types.DECIMAL, 15, 2, 1);
    // The price columns come in two families, 1 and 2, each with a title, a number and a text. In
    // the second family the number column is named estimated_sales_gross_price_d.
    tItems.addCacheTableColumn("estimated_sales_gross_price1", Types.VARCHAR, 100, 0, 1);
    tItems.addCacheTableColumn("title_gross_price2", Types.VARCHAR, 50, 0, 1);
    tItems.addCacheTableColumn("estimated_sales_gross_price_d", Types.DECIMAL, 15, 2, 1);
    tItems.addCacheTableColumn("estimated_sales_gross_price2", Types.VARCHAR, 100, 0, 1);
    // blocker is a BOOLEAN both here and on t_employees, and nothing in this schema links the two.
    tItems.addCacheTableColumn("blocker", Types.BOOLEAN, 0, 0, 1);
    // portfolio is 20 characters of text, the same as the portfolio column on t_saloons.
    tItems.addCacheTableColumn("portfolio", Types.VARCHAR, 20, 0, 1);

    CacheForeignKey fItmCli = tItems.addCacheForeignKey("fk_itm_cli", tClients);
    fItmCli.addForeignKeyColumn("client_no", "client_no");

    // customer_group_no is passed 1 on this table. This key requires that a group with that number
    // exists for the item's own client.
    CacheForeignKey fItmCusgrp = tItems.addCacheForeignKey("fk_itm_cusgrp", tCustomerGroups);
    fItmCusgrp.addForeignKeyColumn("client_no", "client_no");
    fItmCusgrp.addForeignKeyColumn("customer_group_no", "customer_group_no");

    CacheForeignKey fItmItmOnlGrp = tItems.addCacheForeignKey("fk_itm_itmonlgrp", tItemOnlineGroups);
    fItmItmOnlGrp.addForeignKeyColumn("client_no", "client_no");
    fItmItmOnlGrp.addForeignKeyColumn("item_online_group_id", "item_online_group_id");

    CacheForeignKey fItmItmETG = tItems.addCacheForeignKey("fk_itm_itmetg", tItemEmployeeTypeGroups);
    fItmItmETG.addForeignKeyColumn("client_no", "client_no");
    fItmItmETG.addForeignKeyColumn("item_employee_type_group_id", "item_employee_type_group_id");

    // A rule joins two items of the same client, item_no and ref_item_no, each backed by its own
    // key into t_items.
    CacheTable tItemOnlineRules = addCacheTable("net.mibetix.crs.beans.ItemOnlineRule", "t_item_online_rules", true);
    tItemOnlineRules.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Both item numbers are key columns, so a rule for an ordered pair of items is stored once.
    // The pairs (3, 5) and (5, 3) are two separate rows, each checked by its own key below.
    tItemOnlineRules.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 2);
    tItemOnlineRules.addCacheTableColumn("ref_item_no", Types.INTEGER, 0, 0, 2);
    tItemOnlineRules.addCacheTableColumn("rule_pattern", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fItmOnlRlzItm = tItemOnlineRules.addCacheForeignKey("fk_itmonlrlz_itm", tItems);
    fItmOnlRlzItm.addForeignKeyColumn("client_no", "client_no");
    fItmOnlRlzItm.addForeignKeyColumn("item_no", "item_no");

    CacheForeignKey fItmOnlRlzItm2 = tItemOnlineRules.addCacheForeignKey("fk_itmonlrlz2_itm", tItems);
    fItmOnlRlzItm2.addForeignKeyColumn("client_no", "client_no");
    fItmOnlRlzItm2.addForeignKeyColumn("ref_item_no", "item_no");

    // -------------------------
    // kunden-artikel-verbindung
    // -------------------------

    CacheTable tCustomerItems = addCacheTable("net.mibetix.crs.beans.CustomerItem", "t_customer_items", true);
    tCustomerItems.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // customer_id and item_no are both key columns, so a customer has one row per item. That row's
    // duration_millis sits beside the item's own duration_millis in t_items.
    tCustomerItems.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    tCustomerItems.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 2);
    tCustomerItems.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");

    CacheForeignKey fCusitmCus = tCustomerItems.addCacheForeignKey("fk_cusitm_cus", tCustomers);
    fCusitmCus.addForeignKeyColumn("client_no", "client_no");
    fCusitmCus.addForeignKeyColumn("customer_id", "customer_id");

    // This key uses client_no and item_no, so the customer from the key above and the item here
    // both belong to the row's client.
    CacheForeignKey fCusitmItm = tCustomerItems.addCacheForeignKey("fk_cusitm_itm", tItems);
    fCusitmItm.addForeignKeyColumn("client_no", "client_no");
    fCusitmItm.addForeignKeyColumn("item_no", "item_no");

    // -------------------------
    // salons
    // -------------------------

    CacheTable tSaloons = addCacheTable("net.mibetix.crs.beans.Saloon", "t_saloons", true);
    // The ONLINE_PREAUTH_CUSTOMERS_ values are single bits (1, 2, 4, 8), so they can be combined
    // in online_preauth_customer_mask. For example, NEW together with RED gives 2 | 8 = 10, and 15
    // sets all four. A new value has to be the next free power of two, 16.
    tSaloons.addConstant("int", "ONLINE_PREAUTH_CUSTOMERS_ALL", "1");
    tSaloons.addConstant("int", "ONLINE_PREAUTH_CUSTOMERS_NEW", "2");
    tSaloons.addConstant("int", "ONLINE_PREAUTH_CUSTOMERS_YELLOW", "4");
    tSaloons.addConstant("int", "ONLINE_PREAUTH_CUSTOMERS_RED", "8");
    tSaloons.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Beyond the tables named at its foreign key below, orders, waiting-list orders, order
    // notifications, customer letters, work days and group saloons also key into client_no and
    // saloon_no.
    tSaloons.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tSaloons.addCacheTableColumn("saloon_nm", Types.VARCHAR, 50, 0, 0);
    tSaloons.addCacheTableColumn("email_reminder_advance_millis", Types.BIGINT, 0, 0, 1, "minutes");
    // The reminder group holds the sender, reply address, bcc log, subject and a 2000-character
    // body, then two bodies of size 0: html tagged email_body and ics tagged text_area.
    // online_confirm has the same set, while registration and forgot_password add only the html
    // body.
    tSaloons.addCacheTableColumn("email_reminder_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_reminder_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_reminder_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_reminder_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_reminder_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_reminder_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("email_reminder_body_ics", Types.VARCHAR, 0, 0, 1, "text_area");
    tSaloons.addCacheTableColumn("email_feedback_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_feedback_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("sms_reminder_advance_millis", Types.BIGINT, 0, 0, 1, "minutes");
    // sms_reminder_from gets 50 characters, a quarter of the 200 given to the email sender
    // columns.
    tSaloons.addCacheTableColumn("sms_reminder_from", Types.VARCHAR, 50, 0, 1);
    // sms_reminder_body is capped at 160, the length of a single standard SMS text.
    tSaloons.addCacheTableColumn("sms_reminder_body", Types.VARCHAR, 160, 0, 1, "text_area");
    tSaloons.addCacheTableColumn("sms_reminder_log_email", Types.VARCHAR, 200, 0, 1);
    // sms_reminder_service is 50 characters of free text, and no constants for it are registered
    // on this table.
    tSaloons.addCacheTableColumn("sms_reminder_service", Types.VARCHAR, 50, 0, 1);
    tSaloons.addCacheTableColumn("online_licensed", Types.BOOLEAN, 0, 0, 1);
    // The online_ columns from here to online_phone_prefix are text. The display name, URLs, email
    // and phone get 200 characters each, and the phone prefix 20.
    tSaloons.addCacheTableColumn("online_saloon_nm", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_logo_url", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_white_logo_url", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_saloon_url", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_saloon_email", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_saloon_phone", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_phone_prefix", Types.VARCHAR, 20, 0, 1);
    tSaloons.addCacheTableColumn("google_conversion_id", Types.VARCHAR, 128, 0, 1);
    tSaloons.addCacheTableColumn("google_seo_id", Types.VARCHAR, 128, 0, 1);
    tSaloons.addCacheTableColumn("facebook_conversion_id", Types.VARCHAR, 256, 0, 1);
    tSaloons.addCacheTableColumn("online_confirm_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_confirm_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_confirm_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_confirm_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("online_confirm_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("online_confirm_body_ics", Types.VARCHAR, 0, 0, 1, "text_area");
    tSaloons.addCacheTableColumn("online_confirm_log_bcc", Types.VARCHAR, 200, 0, 1);
    // The cancel group has a subject, a body and an html body only, with no sender, reply or bcc
    // columns of its own.
    tSaloons.addCacheTableColumn("online_cancel_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_cancel_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("online_cancel_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("registration_email_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("registration_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("registration_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("registration_email_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("registration_email_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("registration_email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    // The three marketing mail groups, reg, inv and rem, share one six-column shape: from,
    // reply_to, log_bcc, subject, a 2000-character body and an html body of size 0 tagged
    // email_body.
    tSaloons.addCacheTableColumn("marketing_reg_email_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_reg_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_reg_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_reg_email_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_reg_email_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("marketing_reg_email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("marketing_inv_email_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_inv_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_inv_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_inv_email_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_inv_email_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("marketing_inv_email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("marketing_rem_email_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_rem_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_rem_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_rem_email_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("marketing_rem_email_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("marketing_rem_email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("forgot_password_email_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("forgot_password_email_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("forgot_password_email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("forgot_password_email_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("forgot_password_email_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("forgot_password_email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    // This group uses to and bcc instead of reply_to and log_bcc, and its html column ends in
    // _html rather than _body_html. The payment_cancel, order_notification, birthdate and three
    // order_feedback groups share this shape, while msg and absent keep reply_to and log_bcc.
    tSaloons.addCacheTableColumn("email_policy_data_protection_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_policy_data_protection_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_policy_data_protection_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_policy_data_protection_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_policy_data_protection_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_policy_data_protection_html", Types.VARCHAR, 0, 0, 1, "email_body");
    //preauth
    tSaloons.addCacheTableColumn("email_payment_cancel_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_payment_cancel_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_payment_cancel_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_payment_cancel_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_payment_cancel_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_payment_cancel_html", Types.VARCHAR, 0, 0, 1, "email_body");
    //order notification
    tSaloons.addCacheTableColumn("email_order_notification_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_notification_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_notification_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_notification_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_notification_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_order_notification_html", Types.VARCHAR, 0, 0, 1, "email_body");
    //birthdate
    tSaloons.addCacheTableColumn("email_birthdate_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_birthdate_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_birthdate_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_birthdate_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_birthdate_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_birthdate_html", Types.VARCHAR, 0, 0, 1, "email_body");
    //msg
    tSaloons.addCacheTableColumn("email_msg_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_msg_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_msg_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_msg_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_msg_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_msg_body_html", Types.VARCHAR, 0, 0, 1, "email_body");

    // Two 1000-character text columns numbered 1 and 2, neither of them tagged.
    tSaloons.addCacheTableColumn("online_make_reservation_1", Types.VARCHAR, 1000, 0, 1);
    tSaloons.addCacheTableColumn("online_make_reservation_2", Types.VARCHAR, 1000, 0, 1);

    // The customer_msg group has a sender, reply address, bcc and subject but no body column.
    // t_customer_msgs holds its own subject and body for each message.
    tSaloons.addCacheTableColumn("customer_msg_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("customer_msg_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("customer_msg_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("customer_msg_subject", Types.VARCHAR, 200, 0, 1);

    // Inactivity reminders keep only a subject and an html body tagged email_body.
    tSaloons.addCacheTableColumn("inactivity_reminder_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("inactivity_reminder_body_html", Types.VARCHAR, 0, 0, 1, "email_body");

    // schedule
    tSaloons.addCacheTableColumn("calendar_column_width", Types.INTEGER, 0, 0, 1);

    // saloon location
    tSaloons.addCacheTableColumn("street", Types.VARCHAR, 50, 0, 1);
    // The location text columns use the same sizes as the customer address: street and city 50,
    // country and postal code 10.
    tSaloons.addCacheTableColumn("country_cd", Types.VARCHAR, 10, 0, 1);
    tSaloons.addCacheTableColumn("postal_cd", Types.VARCHAR, 10, 0, 1);
    tSaloons.addCacheTableColumn("city", Types.VARCHAR, 50, 0, 1);
    tSaloons.addCacheTableColumn("district", Types.VARCHAR, 50, 0, 1);
    tSaloons.addCacheTableColumn("state", Types.VARCHAR, 50, 0, 1);
    tSaloons.addCacheTableColumn("county", Types.VARCHAR, 50, 0, 1);
    // Read as SQL DECIMAL(12,8), this holds four digits before the point and eight after, for
    // example 52.52000000. Four digits cover the full range from -180 to 180 that longitude needs,
    // and latitude uses the same size.
    tSaloons.addCacheTableColumn("latitude", Types.DECIMAL, 12, 8, 1);
    tSaloons.addCacheTableColumn("longitude", Types.DECIMAL, 12, 8, 1);
    // timezone_cd is a 20-character text code, and no constants for it are registered here.
    tSaloons.addCacheTableColumn("timezone_cd", Types.VARCHAR, 20, 0, 1);
    // A BIGINT tagged minutes with no millis in its name, like edit_time_backwards and
    // order_feedback_delay below.
    tSaloons.addCacheTableColumn("online_cancellation_time_limit", Types.BIGINT, 0, 0, 1, "minutes");

    //email_absent
    tSaloons.addCacheTableColumn("email_absent_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_absent_reply_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_absent_log_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_absent_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_absent_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_absent_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("portfolio", Types.VARCHAR, 20, 0, 1);
    tSaloons.addCacheTableColumn("hide_absent_employees", Types.BOOLEAN, 0, 0, 1);

    tSaloons.addCacheTableColumn("disable_sms_service", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("disable_online_item_prices", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("disable_online_item_durations", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_stylesheet_url", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("crs_saloon_group_nm", Types.VARCHAR, 20, 0, 1);
    tSaloons.addCacheTableColumn("google_seo_linker", Types.VARCHAR, 250, 0, 1);
    tSaloons.addCacheTableColumn("edit_time_backwards", Types.BIGINT, 0, 0, 1, "minutes");
    // Another color and transparency INTEGER pair, matching item_color and item_color_alpha in
    // t_items.
    tSaloons.addCacheTableColumn("utilization_marker_by_zero_color", Types.INTEGER, 0, 0, 1, "color");
    tSaloons.addCacheTableColumn("utilization_marker_by_zero_color_alpha", Types.INTEGER, 0, 0, 1, "transparency");
    tSaloons.addCacheTableColumn("online_cancellation_message", Types.VARCHAR, 2000, 0, 1);
    // online_preauth is the saloon's switch. t_orders has a BOOLEAN of the same name and also
    // repeats online_preauth_store and online_preauth_currency.
    tSaloons.addCacheTableColumn("online_preauth", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_preauth_store", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_preauth_currency", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("online_preauth_currency_cd", Types.VARCHAR, 20, 0, 1);
    tSaloons.addCacheTableColumn("online_preauth_secret", Types.VARCHAR, 200, 0, 1);
    // These are the ten online_payment_ flags, one per payment method, ending at
    // online_payment_sofort. Each is its own BOOLEAN and none is folded into a bit mask, unlike
    // online_preauth_customer_mask below.
    tSaloons.addCacheTableColumn("online_payment_paypal", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_mastercard", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_visa", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_maestro", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_americanexpress", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_diners", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_jcb", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_sepa", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_giropay", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("online_payment_sofort", Types.BOOLEAN, 0, 0, 1);
    // This column holds a sum of ONLINE_PREAUTH_CUSTOMERS_ bits. A value of 6, for example, has
    // NEW (2) and YELLOW (4) set.
    tSaloons.addCacheTableColumn("online_preauth_customer_mask", Types.INTEGER, 0, 0, 1);
    // Read as SQL DECIMAL(11,3), this holds eight digits before the point and three after, for
    // example 25.000 as an amount or 12.500 as a percent. The order, preauth and item price
    // amounts elsewhere use the same size.
    tSaloons.addCacheTableColumn("online_preauth_customer_amount", Types.DECIMAL, 11, 3, 1);
    tSaloons.addCacheTableColumn("online_preauth_customer_percent", Types.DECIMAL, 11, 3, 1);
    tSaloons.addCacheTableColumn("disable_order_done", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("disable_cancel_mail", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("evaluation_link", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("disable_order_notification", Types.BOOLEAN, 0, 0, 1);

    tSaloons.addCacheTableColumn("enable_manual_sms_old_cal", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("enable_manual_sms_new_cal", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("enable_manual_email", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("enable_additional_timeline", Types.BOOLEAN, 0, 0, 1);
    tSaloons.addCacheTableColumn("additional_timeline_column_distance", Types.INTEGER, 0, 0, 1);
    tSaloons.addCacheTableColumn("enable_order_feedback", Types.BOOLEAN, 0, 0, 1);
    // order_feedback_filter is an INTEGER with no constants here. order_feedback_delay beside it
    // is a BIGINT tagged minutes.
    tSaloons.addCacheTableColumn("order_feedback_filter", Types.INTEGER, 0, 0, 1);
    tSaloons.addCacheTableColumn("order_feedback_delay", Types.BIGINT, 0, 0, 1, "minutes");
    // There are three numbered feedback templates, 1 to 3, each with six columns: from, to, bcc,
    // subject, a 2000-character body and html. A fourth template would mean six more columns in
    // this shape.
    tSaloons.addCacheTableColumn("email_order_feedback1_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback1_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback1_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback1_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback1_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback1_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("email_order_feedback2_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback2_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback2_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback2_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback2_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback2_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("email_order_feedback3_from", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback3_to", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback3_bcc", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback3_subject", Types.VARCHAR, 200, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback3_body", Types.VARCHAR, 2000, 0, 1);
    tSaloons.addCacheTableColumn("email_order_feedback3_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tSaloons.addCacheTableColumn("online_favicon_url", Types.VARCHAR, 200, 0, 1);
    // disable_email_service sits apart from disable_sms_service higher up; both are plain BOOLEAN
    // flags.
    tSaloons.addCacheTableColumn("disable_email_service", Types.BOOLEAN, 0, 0, 1);

    // Saloons are numbered per client by saloon_no. Notes, holydays, rules, packages and the
    // employee tables key into them by client_no and saloon_no.
    CacheForeignKey fSalCli = tSaloons.addCacheForeignKey("fk_sal_cli", tClients);
    fSalCli.addForeignKeyColumn("client_no", "client_no");


    // Rows are told apart only by client, saloon and customer. delivered_ts is not a key column.
    CacheTable tOrderNotifications = addCacheTable("net.mibetix.crs.beans.OrderNotification", "t_order_notifications", false);
    tOrderNotifications.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOrderNotifications.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // customer_id is a key column here, and fk_ordnot_cus matches it to t_customers. A
    // notification row therefore needs both the saloon and the customer to exist for the same
    // client.
    tOrderNotifications.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    tOrderNotifications.addCacheTableColumn("delivered_ts", Types.TIMESTAMP, 0, 0);

    CacheForeignKey fkOrdnotSal = tOrderNotifications.addCacheForeignKey("fk_ordnot_sal", tSaloons);
    // client_no is shared by this key and the customer key below, so the saloon and the customer
    // of one notification row cannot belong to different clients.
    fkOrdnotSal.addForeignKeyColumn("client_no", "client_no");
    fkOrdnotSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fkOrdnotCus = tOrderNotifications.addCacheForeignKey("fk_ordnot_cus", tCustomers);
    fkOrdnotCus.addForeignKeyColumn("client_no", "client_no");
    fkOrdnotCus.addForeignKeyColumn("customer_id", "customer_id");

    // Rows are told apart only by client and customer. delivered_ts is not a key column.
    CacheTable tBirthdateNotifications = addCacheTable("net.mibetix.crs.beans.BirthdateNotification", "t_birthdate_notifications", false);
    tBirthdateNotifications.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Unlike order notifications, this table has no saloon_no, so a customer has at most one
    // birthday row per client.
    tBirthdateNotifications.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    tBirthdateNotifications.addCacheTableColumn("delivered_ts", Types.TIMESTAMP, 0, 0);

    CacheForeignKey fkBirthnotCus = tBirthdateNotifications.addCacheForeignKey("fk_birthnot_cus", tCustomers);
    fkBirthnotCus.addForeignKeyColumn("client_no", "client_no");
    fkBirthnotCus.addForeignKeyColumn("customer_id", "customer_id");


    // Links are keyed by client, link_type and link_nm. The LINK_ constants 1 to 3 give the type
    // values.
    CacheTable tLinks = addCacheTable("net.mibetix.crs.beans.Link", "t_links", true);
    tLinks.addConstant("int", "LINK_SHOP", "1");
    tLinks.addConstant("int", "LINK_SOCIAL_MEDIA", "2");
    tLinks.addConstant("int", "LINK_FEEDBACK_EVALUATION", "3");

    tLinks.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // Both link_type and link_nm are key columns, so a name can be used once per type. (client 1,
    // type 1, 'a') and (client 1, type 2, 'a') are two separate rows.
    tLinks.addCacheTableColumn("link_type", Types.INTEGER, 0, 0, 2);
    tLinks.addCacheTableColumn("link_nm", Types.VARCHAR, 200, 0, 2);
    tLinks.addCacheTableColumn("link_title", Types.VARCHAR, 200, 0, 1);
    // link_url and image_url allow 2000 characters, ten times the 200 given to the titles and the
    // name.
    tLinks.addCacheTableColumn("link_url", Types.VARCHAR, 2000, 0, 1);
    tLinks.addCacheTableColumn("image_title", Types.VARCHAR, 200, 0, 1);
    tLinks.addCacheTableColumn("image_url", Types.VARCHAR, 2000, 0, 1);
    tLinks.addCacheTableColumn("link_active", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fSlkCli = tLinks.addCacheForeignKey("fk_lks_cli", tClients);
    fSlkCli.addForeignKeyColumn("client_no", "client_no");

    // -------- news

    CacheTable tNewsPages = addCacheTable("net.mibetix.crs.beans.NewsPage", "t_news_pages", false);
    tNewsPages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // news_page_id is passed 6. Images and push events key into the page with client_no and this
    // id.
    tNewsPages.addCacheTableColumn("news_page_id", Types.INTEGER, 0, 0, 6);
    tNewsPages.addCacheTableColumn("resolution_x", Types.INTEGER, 0, 0, 1);
    tNewsPages.addCacheTableColumn("resolution_y", Types.INTEGER, 0, 0, 1);
    tNewsPages.addCacheTableColumn("photo_title", Types.VARCHAR, 200, 0, 1);
    // The page itself has an image_base64 column of size 0, and t_news_page_images holds a further
    // one per page.
    tNewsPages.addCacheTableColumn("image_base64", Types.VARCHAR, 0, 0, 1);
    tNewsPages.addCacheTableColumn("mime_type", Types.VARCHAR, 128, 0, 1);
    tNewsPages.addCacheTableColumn("publish", Types.BOOLEAN, 0, 0, 1);
    tNewsPages.addCacheTableColumn("closed", Types.BOOLEAN, 0, 0, 1);
    tNewsPages.addCacheTableColumn("sort_nm", Types.VARCHAR, 200, 0, 1);
    tNewsPages.addCacheTableColumn("sort_no", Types.INTEGER, 0, 0, 1);
    tNewsPages.addCacheTableColumn("push_title", Types.VARCHAR, 2000, 0, 1, "text_area");
    // beacon_title and is_beacon exist on news pages only; t_online_news_pages has neither column.
    tNewsPages.addCacheTableColumn("beacon_title", Types.VARCHAR, 2000, 0, 1, "text_area");
    tNewsPages.addCacheTableColumn("subject_html", Types.VARCHAR, 2000, 0, 1, "text_area");
    tNewsPages.addCacheTableColumn("body_html", Types.VARCHAR, 0, 0, 1, "text_area");
    tNewsPages.addCacheTableColumn("is_beacon", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fSnwCli = tNewsPages.addCacheForeignKey("fk_nws_cli", tClients);
    fSnwCli.addForeignKeyColumn("client_no", "client_no");

    // Images are keyed by client and news_page_id alone, so there is one image row per page.
    CacheTable tNewsPageImages = addCacheTable("net.mibetix.crs.beans.NewsPageImage", "t_news_page_images", false);
    tNewsPageImages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tNewsPageImages.addCacheTableColumn("news_page_id", Types.INTEGER, 0, 0, 2);
    tNewsPageImages.addCacheTableColumn("image_base64", Types.VARCHAR, 0, 0, 1);
    tNewsPageImages.addCacheTableColumn("mime_type", Types.VARCHAR, 128, 0, 1);

    // The image table's key is exactly the page's key, so this key also limits a page to one image
    // row.
    CacheForeignKey fNpiNp = tNewsPageImages.addCacheForeignKey("fk_nws_npi", tNewsPages);
    fNpiNp.addForeignKeyColumn("client_no", "client_no");
    fNpiNp.addForeignKeyColumn("news_page_id", "news_page_id");

    CacheTable tNewsPagePushEvents = addCacheTable("net.mibetix.crs.beans.NewsPagePushEvents", "t_news_page_push_events", false);
    tNewsPagePushEvents.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tNewsPagePushEvents.addCacheTableColumn("news_page_id", Types.INTEGER, 0, 0, 2);
    // push_event_id is passed 6 beneath the page id, so a page can collect many push events.
    tNewsPagePushEvents.addCacheTableColumn("push_event_id", Types.INTEGER, 0, 0, 6);
    tNewsPagePushEvents.addCacheTableColumn("push_event_ts", Types.TIMESTAMP, 0, 0, 0);
    // push_event_ts and push_event_state are passed 0. The state is an INTEGER with no constants
    // on this table.
    tNewsPagePushEvents.addCacheTableColumn("push_event_state", Types.INTEGER, 0, 0, 0);
    tNewsPagePushEvents.addCacheTableColumn("push_event_msg", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fNppNp = tNewsPagePushEvents.addCacheForeignKey("fk_nws_npp", tNewsPages);
    fNppNp.addForeignKeyColumn("client_no", "client_no");
    fNppNp.addForeignKeyColumn("news_page_id", "news_page_id");

    // Online news pages stand alone. They key only into t_clients and have no image or push tables
    // of their own.
    CacheTable tOnlineNewsPages = addCacheTable("net.mibetix.crs.beans.OnlineNewsPage", "t_online_news_pages", false);
    tOnlineNewsPages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // online_news_page_id is passed 6 and plays the same role that news_page_id plays in
    // t_news_pages.
    tOnlineNewsPages.addCacheTableColumn("online_news_page_id", Types.INTEGER, 0, 0, 6);
    tOnlineNewsPages.addCacheTableColumn("resolution_x", Types.INTEGER, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("resolution_y", Types.INTEGER, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("photo_title", Types.VARCHAR, 200, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("image_base64", Types.VARCHAR, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("mime_type", Types.VARCHAR, 128, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("publish", Types.BOOLEAN, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("closed", Types.BOOLEAN, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("sort_nm", Types.VARCHAR, 200, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("sort_no", Types.INTEGER, 0, 0, 1);
    tOnlineNewsPages.addCacheTableColumn("push_title", Types.VARCHAR, 2000, 0, 1, "text_area");
    tOnlineNewsPages.addCacheTableColumn("subject_html", Types.VARCHAR, 2000, 0, 1, "text_area");
    tOnlineNewsPages.addCacheTableColumn("body_html", Types.VARCHAR, 0, 0, 1, "text_area");

    CacheForeignKey fSonlnwCli = tOnlineNewsPages.addCacheForeignKey("fk_onlnws_cli", tClients);
    fSonlnwCli.addForeignKeyColumn("client_no", "client_no");

    // Price lists are keyed by client and valid_from. valid_to is an ordinary column, so nothing
    // here stops two lists from overlapping.
    CacheTable tPricelists = addCacheTable("net.mibetix.crs.beans.Pricelist", "t_pricelists", false);
    tPricelists.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // valid_from is a TIMESTAMP key column, so two lists of one client cannot start at the same
    // instant.
    tPricelists.addCacheTableColumn("valid_from", Types.TIMESTAMP, 0, 0, 2);
    tPricelists.addCacheTableColumn("valid_to", Types.TIMESTAMP, 0, 0, 1);
    tPricelists.addCacheTableColumn("price_list_nm", Types.VARCHAR, 200, 0, 1);
    tPricelists.addCacheTableColumn("tax_info", Types.VARCHAR, 200, 0, 1);
    // price_title1 and price_title2 are 40 characters, the same as item_price_title1 and
    // item_price_title2 in t_item_prices.
    tPricelists.addCacheTableColumn("price_title2", Types.VARCHAR, 40, 0, 1);
    tPricelists.addCacheTableColumn("price_title1", Types.VARCHAR, 40, 0, 1);

    CacheForeignKey fSprCli = tPricelists.addCacheForeignKey("fk_salspr_sal", tClients);
    fSprCli.addForeignKeyColumn("client_no", "client_no");

    CacheTable tItemPrices = addCacheTable("net.mibetix.crs.beans.ItemPrice", "t_item_prices", false);
    tItemPrices.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tItemPrices.addCacheTableColumn("valid_from", Types.TIMESTAMP, 0, 0, 2);
    // saloon_price_id is passed 6 beneath the list's two key columns, so one list holds many item
    // prices.
    tItemPrices.addCacheTableColumn("saloon_price_id", Types.INTEGER, 0, 0, 6);
    // Item prices hold group and item names as text and have no item_no, so nothing links a price
    // row to t_items.
    tItemPrices.addCacheTableColumn("item_group_sort_nm", Types.VARCHAR, 200, 0, 1);
    tItemPrices.addCacheTableColumn("item_group_nm", Types.VARCHAR, 200, 0, 1);
    tItemPrices.addCacheTableColumn("item_sort_nm", Types.VARCHAR, 200, 0, 1);
    tItemPrices.addCacheTableColumn("item_nm", Types.VARCHAR, 200, 0, 1);
    tItemPrices.addCacheTableColumn("item_price_title1", Types.VARCHAR, 40, 0, 1);
    // Read as SQL DECIMAL(11,3), for example 45.500; item_price2 has the same size.
    tItemPrices.addCacheTableColumn("item_price", Types.DECIMAL, 11, 3, 1);
    tItemPrices.addCacheTableColumn("item_price_title2", Types.VARCHAR, 40, 0, 1);
    tItemPrices.addCacheTableColumn("item_price2", Types.DECIMAL, 11, 3, 1);
    tItemPrices.addCacheTableColumn("item_currency_cd", Types.VARCHAR, 20, 0, 1);

    // An item price belongs to the price list with the same client and valid_from date.
    CacheForeignKey fSipSpr = tItemPrices.addCacheForeignKey("fk_sip_spr", tPricelists);
    fSipSpr.addForeignKeyColumn("client_no", "client_no");
    fSipSpr.addForeignKeyColumn("valid_from", "valid_from");

    // Notes are keyed by saloon and begin_ts, so one note per saloon and timestamp.
    CacheTable tSaloonNotes = addCacheTable("net.mibetix.crs.beans.SaloonNote", "t_saloon_notes", true);
    tSaloonNotes.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonNotes.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // begin_ts is a key column, so two notes of one saloon need different timestamps. comment_txt
    // allows 2000 characters.
    tSaloonNotes.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 2);
    tSaloonNotes.addCacheTableColumn("comment_txt", Types.VARCHAR, 2000, 0, 1);
    tSaloonNotes.addCacheTableColumn("read_flag", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fSntSal = tSaloonNotes.addCacheForeignKey("fk_snt_sal", tSaloons);
    fSntSal.addForeignKeyColumn("client_no", "client_no");
    fSntSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // Holydays are keyed by saloon and holyday_date, so one entry per saloon and date.
    CacheTable tSaloonHolydays = addCacheTable("net.mibetix.crs.beans.SaloonHolyday", "t_saloon_holydays", true);
    tSaloonHolydays.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonHolydays.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // holyday_date is a TIMESTAMP tagged date, while holyday_nm is passed 0.
    tSaloonHolydays.addCacheTableColumn("holyday_date", Types.TIMESTAMP, 0, 0, 2, "date");
    tSaloonHolydays.addCacheTableColumn("holyday_nm", Types.VARCHAR, 50, 0, 0);

    CacheForeignKey fSalholSal = tSaloonHolydays.addCacheForeignKey("fk_salhol_sal", tSaloons);
    fSalholSal.addForeignKeyColumn("client_no", "client_no");
    fSalholSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheTable tSaloonRules = addCacheTable("net.mibetix.crs.beans.SaloonRule", "t_saloon_rules", true);
    // RULE_TYPE_WEEKDAY, with the value 1, is the only rule type on this table.
    // t_employee_saloon_rules registers the same name and value.
    tSaloonRules.addConstant("int", "RULE_TYPE_WEEKDAY", "1");
    tSaloonRules.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonRules.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // rule_id is passed 6, so a saloon can hold several rules. from_date and to_date are plain
    // columns, not key columns.
    tSaloonRules.addCacheTableColumn("rule_id", Types.INTEGER, 0, 0, 6);
    tSaloonRules.addCacheTableColumn("from_date", Types.TIMESTAMP, 0, 0, 1, "date");
    tSaloonRules.addCacheTableColumn("to_date", Types.TIMESTAMP, 0, 0, 1, "date");
    tSaloonRules.addCacheTableColumn("rule_type", Types.INTEGER, 0, 0, 1);
    // Each day column's tag has four parts separated by semicolons: this column's own tag, the
    // text weekday_pattern, the day, and from or to. Changing this tag means changing all fourteen
    // day tags below along with it.
    tSaloonRules.addCacheTableColumn("weekday_pattern", Types.INTEGER, 0, 0, 1, "weekday_pattern");
    // The day columns run from sun to sat, each as a from and to pair of INTEGER values, fourteen
    // columns in all.
    tSaloonRules.addCacheTableColumn("sun_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;sun;from");
    tSaloonRules.addCacheTableColumn("sun_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;sun;to");
    tSaloonRules.addCacheTableColumn("mon_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;mon;from");
    tSaloonRules.addCacheTableColumn("mon_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;mon;to");
    tSaloonRules.addCacheTableColumn("tue_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;tue;from");
    tSaloonRules.addCacheTableColumn("tue_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;tue;to");
    tSaloonRules.addCacheTableColumn("wed_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;wed;from");
    tSaloonRules.addCacheTableColumn("wed_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;wed;to");
    tSaloonRules.addCacheTableColumn("thu_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;thu;from");
    tSaloonRules.addCacheTableColumn("thu_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;thu;to");
    tSaloonRules.addCacheTableColumn("fri_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;fri;from");
    tSaloonRules.addCacheTableColumn("fri_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;fri;to");
    tSaloonRules.addCacheTableColumn("sat_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;sat;from");
    tSaloonRules.addCacheTableColumn("sat_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern;weekday_pattern;sat;to");

    CacheForeignKey fSalrleSal = tSaloonRules.addCacheForeignKey("fk_salrle_sal", tSaloons);
    fSalrleSal.addForeignKeyColumn("client_no", "client_no");
    fSalrleSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // Packages are numbered per saloon by package_no. Saloon items key into them by all three
    // columns.
    CacheTable tSaloonPackages = addCacheTable("net.mibetix.crs.beans.SaloonPackage", "t_saloon_packages", true);
    tSaloonPackages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonPackages.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tSaloonPackages.addCacheTableColumn("package_no", Types.INTEGER, 0, 0, 2);
    tSaloonPackages.addCacheTableColumn("group_nm", Types.VARCHAR, 200, 0, 1);
    tSaloonPackages.addCacheTableColumn("package_nm", Types.VARCHAR, 200, 0, 0);
    // customer_group_no is passed 0 here, while t_items passes 1 for the same column.
    tSaloonPackages.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 0);
    // package_type is an INTEGER with no constants registered on this table.
    tSaloonPackages.addCacheTableColumn("package_type", Types.INTEGER, 0, 0, 1);
    tSaloonPackages.addCacheTableColumn("online_group_nm", Types.VARCHAR, 200, 0, 1);
    tSaloonPackages.addCacheTableColumn("online_group_sort", Types.VARCHAR, 20, 0, 1);
    tSaloonPackages.addCacheTableColumn("package_online_nm", Types.VARCHAR, 200, 0, 1);
    tSaloonPackages.addCacheTableColumn("package_online_desc", Types.VARCHAR, 1024, 0, 1);
    tSaloonPackages.addCacheTableColumn("use_package_sort_order", Types.BOOLEAN, 0, 0, 1);
    tSaloonPackages.addCacheTableColumn("show_online", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fSalpkgSal = tSaloonPackages.addCacheForeignKey("fk_salpkg_sal", tSaloons);
    fSalpkgSal.addForeignKeyColumn("client_no", "client_no");
    fSalpkgSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // The package's customer group must belong to the same client as the package.
    CacheForeignKey fSalpkgCusgrp = tSaloonPackages.addCacheForeignKey("fk_salpkg_cusgrp", tCustomerGroups);
    fSalpkgCusgrp.addForeignKeyColumn("client_no", "client_no");
    fSalpkgCusgrp.addForeignKeyColumn("customer_group_no", "customer_group_no");

    // Saloon items are keyed by saloon, package and item. The two keys below require both the
    // package and the item to exist for the same client.
    CacheTable tSaloonItems = addCacheTable("net.mibetix.crs.beans.SaloonItem", "t_saloon_items", true);
    tSaloonItems.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonItems.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tSaloonItems.addCacheTableColumn("package_no", Types.INTEGER, 0, 0, 2);
    tSaloonItems.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 2);
    // ordinal_position is passed 0 and is not a key column, so two items of one package can share
    // a position value.
    tSaloonItems.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 0);
    tSaloonItems.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tSaloonItems.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fSalitmPkg = tSaloonItems.addCacheForeignKey("fk_salitm_pkg", tSaloonPackages);
    fSalitmPkg.addForeignKeyColumn("client_no", "client_no");
    fSalitmPkg.addForeignKeyColumn("saloon_no", "saloon_no");
    fSalitmPkg.addForeignKeyColumn("package_no", "package_no");

    // This key uses only client_no and item_no; saloon_no and package_no play no part in it.
    CacheForeignKey fSalitmItm = tSaloonItems.addCacheForeignKey("fk_salitm_itm", tItems);
    fSalitmItm.addForeignKeyColumn("client_no", "client_no");
    fSalitmItm.addForeignKeyColumn("item_no", "item_no");

    // Keyed by saloon, customer and customer_letter_type, so one row per letter type for each
    // customer and saloon.
    CacheTable tCustomerLetters = addCacheTable("net.mibetix.crs.beans.CustomerLetter", "t_customer_letters", false);
    tCustomerLetters.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tCustomerLetters.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tCustomerLetters.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 2);
    // customer_letter_type is a key column, and no constants for its values are registered on this
    // table.
    tCustomerLetters.addCacheTableColumn("customer_letter_type", Types.INTEGER, 0, 0, 2);
    // inactivity_timeout_days counts days as an INTEGER, while letter_sent_ts is passed 0.
    tCustomerLetters.addCacheTableColumn("inactivity_timeout_days", Types.INTEGER, 0, 0, 1);
    tCustomerLetters.addCacheTableColumn("letter_sent_ts", Types.TIMESTAMP, 0, 0, 0);

    CacheForeignKey fCusLtrCus = tCustomerLetters.addCacheForeignKey("fk_cusltr_cus", tCustomers);
    fCusLtrCus.addForeignKeyColumn("client_no", "client_no");
    fCusLtrCus.addForeignKeyColumn("customer_id", "customer_id");

    CacheForeignKey fCusLtrSal = tCustomerLetters.addCacheForeignKey("fk_cusltr_sal", tSaloons);
    fCusLtrSal.addForeignKeyColumn("client_no", "client_no");
    fCusLtrSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // -------------------------
    // mitarbeiter
    // -------------------------

    CacheTable tEmployees = addCacheTable("net.mibetix.crs.beans.Employee", "t_employees", true);
    tEmployees.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // employee_id is passed 6. employee_no is a plain column that no key uses, like customer_no in
    // t_customers.
    tEmployees.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 6);
    tEmployees.addCacheTableColumn("employee_no", Types.INTEGER, 0, 0, 1);
    tEmployees.addCacheTableColumn("employee_nm", Types.VARCHAR, 50, 0, 0);
    // There are two credential pairs, a saloon password and a login password, each with an md5
    // column tagged md5 beside the plain one.
    tEmployees.addCacheTableColumn("employee_saloon_pwd", Types.VARCHAR, 50, 0, 1);
    tEmployees.addCacheTableColumn("employee_saloon_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tEmployees.addCacheTableColumn("manager", Types.BOOLEAN, 0, 0, 1);
    tEmployees.addCacheTableColumn("move_resize_orders", Types.BOOLEAN, 0, 0, 1);
    // employee_login_nm allows 200 characters, like login_nm in t_customer_logins; t_users sizes
    // its login_nm at 50.
    tEmployees.addCacheTableColumn("employee_login_nm", Types.VARCHAR, 200, 0, 1);
    tEmployees.addCacheTableColumn("employee_login_pwd", Types.VARCHAR, 50, 0, 1);
    tEmployees.addCacheTableColumn("employee_login_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");
    tEmployees.addCacheTableColumn("no_work_record", Types.BOOLEAN, 0, 0, 1);
    tEmployees.addCacheTableColumn("blocker", Types.BOOLEAN, 0, 0, 1);
    // marker_color and marker_color_alpha are the color and transparency pair also seen on
    // t_items.
    tEmployees.addCacheTableColumn("marker_color", Types.INTEGER, 0, 0, 1, "color");
    tEmployees.addCacheTableColumn("marker_color_alpha", Types.INTEGER, 0, 0, 1, "transparency");

    CacheForeignKey fEmpCli = tEmployees.addCacheForeignKey("fk_emp_cli", tClients);
    fEmpCli.addForeignKeyColumn("client_no", "client_no");

    // Photos are keyed by employee, photo_use and photo_quality. Each of these takes one of the
    // PHOTO_USE_ or PHOTO_QUALITY_ values 1 to 3.
    CacheTable tEmployeePhotos = addCacheTable("net.mibetix.crs.beans.EmployeePhoto", "t_employee_photos", false);
    tEmployeePhotos.addConstant("int", "PHOTO_USE_WEBAPP", "1");
    tEmployeePhotos.addConstant("int", "PHOTO_USE_APP", "2");
    tEmployeePhotos.addConstant("int", "PHOTO_USE_MAIL", "3");

    tEmployeePhotos.addConstant("int", "PHOTO_QUALITY_LOW_RES", "1");
    tEmployeePhotos.addConstant("int", "PHOTO_QUALITY_MID_RES", "2");
    tEmployeePhotos.addConstant("int", "PHOTO_QUALITY_HIGH_RES", "3");


    tEmployeePhotos.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeePhotos.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tEmployeePhotos.addCacheTableColumn("photo_use", Types.INTEGER, 0, 0, 2);
    // photo_use and photo_quality are both key columns. If they take only the constant values, an
    // employee has at most nine photos: three uses times three qualities.
    tEmployeePhotos.addCacheTableColumn("photo_quality", Types.INTEGER, 0, 0, 2);
    tEmployeePhotos.addCacheTableColumn("resolution_x", Types.INTEGER, 0, 0, 1);
    tEmployeePhotos.addCacheTableColumn("resolution_y", Types.INTEGER, 0, 0, 1);
    tEmployeePhotos.addCacheTableColumn("photo_title", Types.VARCHAR, 200, 0, 1);
    tEmployeePhotos.addCacheTableColumn("image_base64", Types.VARCHAR, 0, 0, 1);
    tEmployeePhotos.addCacheTableColumn("mime_type", Types.VARCHAR, 128, 0, 1);

    CacheForeignKey fEmpptoEmp = tEmployeePhotos.addCacheForeignKey("fk_Emppto_emp", tEmployees);
    fEmpptoEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpptoEmp.addForeignKeyColumn("employee_id", "employee_id");

    // One row per client, employee and item, each with its own duration_millis and counts.
    CacheTable tEmployeeItems = addCacheTable("net.mibetix.crs.beans.EmployeeItem", "t_employee_items", true);
    tEmployeeItems.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeItems.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    // item_no is a key column, so an employee has one row per item, with its own duration_millis
    // next to the item's default in t_items.
    tEmployeeItems.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 2);
    tEmployeeItems.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tEmployeeItems.addCacheTableColumn("employee_saloon", Types.BOOLEAN, 0, 0, 1);
    tEmployeeItems.addCacheTableColumn("employee_online", Types.BOOLEAN, 0, 0, 1);
    // employee_count is an INTEGER beside the saloon and online flags, and no constants for it are
    // registered here.
    tEmployeeItems.addCacheTableColumn("employee_count", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fEmpitmEmp = tEmployeeItems.addCacheForeignKey("fk_empitm_emp", tEmployees);
    fEmpitmEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpitmEmp.addForeignKeyColumn("employee_id", "employee_id");

    CacheForeignKey fEmpitmItm = tEmployeeItems.addCacheForeignKey("fk_empitm_itm", tItems);
    fEmpitmItm.addForeignKeyColumn("client_no", "client_no");
    fEmpitmItm.addForeignKeyColumn("item_no", "item_no");

    CacheTable tEmployeeSaloonRules = addCacheTable("net.mibetix.crs.beans.EmployeeSaloonRule", "t_employee_saloon_rules", true);
    // This has the same name and value, 1, as RULE_TYPE_WEEKDAY in t_saloon_rules, but the two
    // constants belong to different tables.
    tEmployeeSaloonRules.addConstant("int", "RULE_TYPE_WEEKDAY", "1");
		// These ranks count upward from ONLINE_STYLIST 1 to ONLINE_DIRECTOR 4. That is the reverse
		// of the EMPLOYEE_TYPE_ numbering in t_saloon_employees, where the director is 0.
		tEmployeeSaloonRules.addConstant("int", "ONLINE_DIRECTOR", "4");
		tEmployeeSaloonRules.addConstant("int", "ONLINE_MASTER_STYLIST", "3");
		tEmployeeSaloonRules.addConstant("int", "ONLINE_TOP_STYLIST", "2");
		tEmployeeSaloonRules.addConstant("int", "ONLINE_STYLIST", "1");

    tEmployeeSaloonRules.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeSaloonRules.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tEmployeeSaloonRules.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // rule_id is passed 6 beneath client, employee and saloon, so one employee can have several
    // rules per saloon.
    tEmployeeSaloonRules.addCacheTableColumn("rule_id", Types.INTEGER, 0, 0, 6);
    tEmployeeSaloonRules.addCacheTableColumn("rule_type", Types.INTEGER, 0, 0, 1);
    tEmployeeSaloonRules.addCacheTableColumn("from_date", Types.TIMESTAMP, 0, 0, 1, "date");
    tEmployeeSaloonRules.addCacheTableColumn("to_date", Types.TIMESTAMP, 0, 0, 1, "date");
    // Same scheme as in t_saloon_rules, with a longer group tag. Each day has five columns (from,
    // to, utilization, online, school), which gives thirty-five day columns that all carry this
    // tag as their first part.
    tEmployeeSaloonRules.addCacheTableColumn("weekday_pattern", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school");
    tEmployeeSaloonRules.addCacheTableColumn("sun_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sun;from");
    tEmployeeSaloonRules.addCacheTableColumn("sun_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sun;to");
    tEmployeeSaloonRules.addCacheTableColumn("sun_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sun;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("sun_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sun;online");
    tEmployeeSaloonRules.addCacheTableColumn("sun_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sun;school");
    tEmployeeSaloonRules.addCacheTableColumn("mon_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;mon;from");
    tEmployeeSaloonRules.addCacheTableColumn("mon_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;mon;to");
    tEmployeeSaloonRules.addCacheTableColumn("mon_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;mon;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("mon_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;mon;online");
    tEmployeeSaloonRules.addCacheTableColumn("mon_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;mon;school");
    tEmployeeSaloonRules.addCacheTableColumn("tue_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;tue;from");
    tEmployeeSaloonRules.addCacheTableColumn("tue_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;tue;to");
    tEmployeeSaloonRules.addCacheTableColumn("tue_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;tue;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("tue_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;tue;online");
    tEmployeeSaloonRules.addCacheTableColumn("tue_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;tue;school");
    tEmployeeSaloonRules.addCacheTableColumn("wed_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;wed;from");
    tEmployeeSaloonRules.addCacheTableColumn("wed_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;wed;to");
    tEmployeeSaloonRules.addCacheTableColumn("wed_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;wed;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("wed_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;wed;online");
    tEmployeeSaloonRules.addCacheTableColumn("wed_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;wed;school");
    tEmployeeSaloonRules.addCacheTableColumn("thu_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;thu;from");
    tEmployeeSaloonRules.addCacheTableColumn("thu_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;thu;to");
    tEmployeeSaloonRules.addCacheTableColumn("thu_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;thu;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("thu_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;thu;online");
    tEmployeeSaloonRules.addCacheTableColumn("thu_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;thu;school");
    tEmployeeSaloonRules.addCacheTableColumn("fri_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;fri;from");
    tEmployeeSaloonRules.addCacheTableColumn("fri_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;fri;to");
    tEmployeeSaloonRules.addCacheTableColumn("fri_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;fri;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("fri_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;fri;online");
    tEmployeeSaloonRules.addCacheTableColumn("fri_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;fri;school");
    tEmployeeSaloonRules.addCacheTableColumn("sat_from_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sat;from");
    tEmployeeSaloonRules.addCacheTableColumn("sat_to_hhmmss", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sat;to");
    tEmployeeSaloonRules.addCacheTableColumn("sat_utilization", Types.INTEGER, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sat;utilization");
    tEmployeeSaloonRules.addCacheTableColumn("sat_online", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sat;online");
    tEmployeeSaloonRules.addCacheTableColumn("sat_school", Types.BOOLEAN, 0, 0, 1, "weekday_pattern_utilization_online_school;weekday_pattern;sat;school");

    // The two keys check the employee and the saloon separately. Neither one requires a
    // t_saloon_employees row for that pair.
    CacheForeignKey fEmpsrlEmp = tEmployeeSaloonRules.addCacheForeignKey("fk_empsrl_emp", tEmployees);
    fEmpsrlEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpsrlEmp.addForeignKeyColumn("employee_id", "employee_id");

    CacheForeignKey fEmpsrlSal = tEmployeeSaloonRules.addCacheForeignKey("fk_empsrl_sal", tSaloons);
    fEmpsrlSal.addForeignKeyColumn("client_no", "client_no");
    fEmpsrlSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // -------------------------
    // auszeit eines mitarbeiters
    // -------------------------

    CacheTable tEmployeeOutOfServiceTimes = addCacheTable("net.mibetix.crs.beans.EmployeeOutOfServiceTime", "t_employee_out_of_service_times", true);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    // oos_id is passed 6 beneath the employee, so an employee can have many out-of-service
    // periods. oos_type has no constants here.
    tEmployeeOutOfServiceTimes.addCacheTableColumn("oos_id", Types.INTEGER, 0, 0, 6);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("oos_type", Types.INTEGER, 0, 0, 1);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("from_ts", Types.TIMESTAMP, 0, 0, 1);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("to_ts", Types.TIMESTAMP, 0, 0, 1);
    tEmployeeOutOfServiceTimes.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fEmpoosEmp = tEmployeeOutOfServiceTimes.addCacheForeignKey("fk_empoos_emp", tEmployees);
    fEmpoosEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpoosEmp.addForeignKeyColumn("employee_id", "employee_id");

    // -------------------------
    // mitarbeiter-salon-verbindung
    // -------------------------

    CacheTable tSaloonEmployees = addCacheTable("net.mibetix.crs.beans.SaloonEmployee", "t_saloon_employees", true);
    // EMPLOYEE_TYPE_ runs from DIRECTOR 0 up to OTHER 5. The ONLINE_ ranks in
    // t_employee_saloon_rules run the other way, from ONLINE_DIRECTOR 4 down to ONLINE_STYLIST 1.
    // A number cannot be carried from one scale to the other: a director is 0 here and 4 there.
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_DIRECTOR", "0");
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_MASTER_STYLIST", "1");
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_TOP_STYLIST", "2");
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_STYLIST", "3");
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_JUNIOR_STYLIST", "4");
    tSaloonEmployees.addConstant("int", "EMPLOYEE_TYPE_OTHER", "5");
    tSaloonEmployees.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tSaloonEmployees.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    // begin_date is the key column beside employee_id, and saloon_no is passed 0 as a plain
    // column, so an employee has one saloon per begin date. end_date is not part of the key.
    tSaloonEmployees.addCacheTableColumn("begin_date", Types.TIMESTAMP, 0, 0, 2, "date");
    tSaloonEmployees.addCacheTableColumn("end_date", Types.TIMESTAMP, 0, 0, 1, "date");
    tSaloonEmployees.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 0);
    // This column is named to match the EMPLOYEE_TYPE_ constants above, where for example 3 is
    // EMPLOYEE_TYPE_STYLIST.
    tSaloonEmployees.addCacheTableColumn("employee_type", Types.INTEGER, 0, 0, 1);
    tSaloonEmployees.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tSaloonEmployees.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fSalempSal = tSaloonEmployees.addCacheForeignKey("fk_salemp_sal", tSaloons);
    fSalempSal.addForeignKeyColumn("client_no", "client_no");
    fSalempSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fSalempEmp = tSaloonEmployees.addCacheForeignKey("fk_salemp_emp", tEmployees);
    fSalempEmp.addForeignKeyColumn("client_no", "client_no");
    fSalempEmp.addForeignKeyColumn("employee_id", "employee_id");

    // -------------------------
    // salon-mitarbeiter-kalender-filter-verbindung
    // -------------------------

    CacheTable tSaloonCalendars = addCacheTable("net.mibetix.crs.beans.SaloonCalendar", "t_saloon_calendars", true);
    tSaloonCalendars.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // employee_id and saloon_no are key columns, so an employee appears once in each saloon
    // calendar, with its place given by ordinal_position.
    tSaloonCalendars.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tSaloonCalendars.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tSaloonCalendars.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fSalcalSal = tSaloonCalendars.addCacheForeignKey("fk_salcal_sal", tSaloons);
    fSalcalSal.addForeignKeyColumn("client_no", "client_no");
    fSalcalSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fSalcalCal = tSaloonCalendars.addCacheForeignKey("fk_salcal_emp", tEmployees);
    fSalcalCal.addForeignKeyColumn("client_no", "client_no");
    fSalcalCal.addForeignKeyColumn("employee_id", "employee_id");

    // Keyed by employee, saloon and day.
    CacheTable tEmployeeSaloonServiceTimes = addCacheTable("net.mibetix.crs.beans.EmployeeSaloonServiceTime", "t_employee_saloon_service_times", true);
    tEmployeeSaloonServiceTimes.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeSaloonServiceTimes.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tEmployeeSaloonServiceTimes.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // day is an INTEGER key column, so there is one service-time row per employee, saloon and day
    // value.
    tEmployeeSaloonServiceTimes.addCacheTableColumn("day", Types.INTEGER, 0, 0, 2);
    tEmployeeSaloonServiceTimes.addCacheTableColumn("absent", Types.BOOLEAN, 0, 0, 1);
    tEmployeeSaloonServiceTimes.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    // duration_millis is tagged minutes and sits beside begin_ts. utilization is an INTEGER with
    // no constants here.
    tEmployeeSaloonServiceTimes.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tEmployeeSaloonServiceTimes.addCacheTableColumn("utilization", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fEmpsvtSal = tEmployeeSaloonServiceTimes.addCacheForeignKey("fk_empsvt_sal", tSaloons);
    fEmpsvtSal.addForeignKeyColumn("client_no", "client_no");
    fEmpsvtSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fEmpsvtEmp = tEmployeeSaloonServiceTimes.addCacheForeignKey("fk_empsvt_emp", tEmployees);
    fEmpsvtEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpsvtEmp.addForeignKeyColumn("employee_id", "employee_id");

    // Pause times have their own pause_id. parent_pause_id is an ordinary column with no key back
    // into this table.
    CacheTable tEmployeeSaloonPauseTimes = addCacheTable("net.mibetix.crs.beans.EmployeeSaloonPauseTime", "t_employee_saloon_pause_times", true);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // pause_id is passed 6 beneath employee and saloon, so several pauses can share one employee
    // and saloon.
    tEmployeeSaloonPauseTimes.addCacheTableColumn("pause_id", Types.INTEGER, 0, 0, 6);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("parent_pause_id", Types.INTEGER, 0, 0, 1);
    // begin_ts and duration_millis are passed 0, while end_ts is passed 1.
    tEmployeeSaloonPauseTimes.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 0);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 0, "minutes");
    tEmployeeSaloonPauseTimes.addCacheTableColumn("end_ts", Types.TIMESTAMP, 0, 0, 1);
    tEmployeeSaloonPauseTimes.addCacheTableColumn("splittable", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fEmpsptSal = tEmployeeSaloonPauseTimes.addCacheForeignKey("fk_empspt_sal", tSaloons);
    fEmpsptSal.addForeignKeyColumn("client_no", "client_no");
    fEmpsptSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fEmpsptEmp = tEmployeeSaloonPauseTimes.addCacheForeignKey("fk_empspt_emp", tEmployees);
    fEmpsptEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpsptEmp.addForeignKeyColumn("employee_id", "employee_id");

    CacheTable tEmployeeSaloonNotes = addCacheTable("net.mibetix.crs.beans.EmployeeSaloonNote", "t_employee_saloon_notes", true);
    tEmployeeSaloonNotes.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tEmployeeSaloonNotes.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 2);
    tEmployeeSaloonNotes.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // This has the same shape as t_saloon_notes with employee_id added to the key, so there is one
    // note per employee, saloon and timestamp.
    tEmployeeSaloonNotes.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 2);
    tEmployeeSaloonNotes.addCacheTableColumn("comment_txt", Types.VARCHAR, 2000, 0, 1);
    tEmployeeSaloonNotes.addCacheTableColumn("read_flag", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fEmpesnSal = tEmployeeSaloonNotes.addCacheForeignKey("fk_empesn_sal", tSaloons);
    fEmpesnSal.addForeignKeyColumn("client_no", "client_no");
    fEmpesnSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheForeignKey fEmpesnEmp = tEmployeeSaloonNotes.addCacheForeignKey("fk_empesn_emp", tEmployees);
    fEmpesnEmp.addForeignKeyColumn("client_no", "client_no");
    fEmpesnEmp.addForeignKeyColumn("employee_id", "employee_id");

    // -------------------------
    // aufträge
    // -------------------------

    /** orders */
    CacheTable tOrders = addCacheTable("net.mibetix.crs.beans.Order", "t_orders", true);
    tOrders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // order_id is passed 6. Positions key into the order with client_no and this id, and they
    // reach items and employees from there.
    tOrders.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 6);
    // parent_order_id is a plain INTEGER with no key back into t_orders, the same arrangement as
    // parent_pause_id in the pause table.
    tOrders.addCacheTableColumn("parent_order_id", Types.INTEGER, 0, 0, 1);
    // customer_id and saloon_no are plain columns passed 1, but fk_ord_cus and fk_ord_sal below
    // match each of them against its parent.
    tOrders.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tOrders.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tOrders.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("order_done", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("order_canceled", Types.BOOLEAN, 0, 0, 1);
    // Reminder and confirmation each come as a BOOLEAN and a TIMESTAMP, for email and for sms,
    // eight columns in all.
    tOrders.addCacheTableColumn("reminder_email", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("reminder_email_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("reminder_sms_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("confirmation_email", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("confirmation_email_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("confirmation_sms", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("confirmation_sms_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("order_online", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("order_online_type", Types.INTEGER, 0, 0, 1);
    tOrders.addCacheTableColumn("order_online_ts", Types.TIMESTAMP, 0, 0, 1);

    tOrders.addCacheTableColumn("online_comment_txt", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_employee_requested", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("online_info", Types.VARCHAR, 2000, 0, 1);
    tOrders.addCacheTableColumn("online_session_hash", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("edited_by_employee_txt", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("modified_by", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("modified_ts", Types.TIMESTAMP, 0, 0, 1);
    // orig_order_id and orig_created_ts are plain columns, and no key ties orig_order_id to an
    // existing order.
    tOrders.addCacheTableColumn("orig_order_id", Types.INTEGER, 0, 0, 1);
    tOrders.addCacheTableColumn("orig_created_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("pos_order_done", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("end_ts", Types.TIMESTAMP, 0, 0, 1);
    // online_temp pairs a BOOLEAN with the online_temp_expiration TIMESTAMP; t_old_orders and
    // t_absent_orders repeat both columns.
    tOrders.addCacheTableColumn("online_temp", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("online_temp_expiration", Types.TIMESTAMP, 0, 0, 1);
    // Nine of the online_preauth_ columns from here have counterparts without the online_ prefix
    // in t_payment_transactions, which also adds preauth_redeemed_ts. The BOOLEAN online_preauth
    // has no counterpart there.
    tOrders.addCacheTableColumn("online_preauth", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_id", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_store", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_amount", Types.DECIMAL, 11, 3, 1);
    tOrders.addCacheTableColumn("online_preauth_method", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_currency", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_order_id", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_order_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_cancel_id", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("online_preauth_cancel_ts", Types.TIMESTAMP, 0, 0, 1);
    // The four order_payed columns exist only on t_orders; t_old_orders and t_absent_orders leave
    // them out.
    tOrders.addCacheTableColumn("order_payed", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("order_payed_done", Types.BOOLEAN, 0, 0, 1);
    tOrders.addCacheTableColumn("order_payed_amount", Types.DECIMAL, 11, 3, 1);
    tOrders.addCacheTableColumn("order_payed_txt", Types.VARCHAR, 200, 0, 1);

    // order_promo_code and gclid also appear at the end of the old and absent order tables.
    tOrders.addCacheTableColumn("order_promo_code", Types.VARCHAR, 200, 0, 1);
    tOrders.addCacheTableColumn("gclid", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fOrdCli = tOrders.addCacheForeignKey("fk_ord_cli", tClients);
    fOrdCli.addForeignKeyColumn("client_no", "client_no");

    CacheForeignKey fOrdCus = tOrders.addCacheForeignKey("fk_ord_cus", tCustomers);
    fOrdCus.addForeignKeyColumn("client_no", "client_no");
    fOrdCus.addForeignKeyColumn("customer_id", "customer_id");

    CacheForeignKey fOrdSal = tOrders.addCacheForeignKey("fk_ord_sal", tSaloons);
    fOrdSal.addForeignKeyColumn("client_no", "client_no");
    fOrdSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // Positions have their own order_position_id and key into their order on client_no and
    // order_id.
    CacheTable tOrderPositions = addCacheTable("net.mibetix.crs.beans.OrderPosition", "t_order_positions", true);
    tOrderPositions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOrderPositions.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    // order_position_id is passed 6, so positions are identified by their own id and not by
    // ordinal_position, which is a plain column.
    tOrderPositions.addCacheTableColumn("order_position_id", Types.INTEGER, 0, 0, 6);
    tOrderPositions.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tOrderPositions.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    // item_no and employee_id are plain columns that fk_ordpos_itm and fk_ordpos_emp check.
    // online_employee_nm beside them is free text.
    tOrderPositions.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tOrderPositions.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tOrderPositions.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);
    tOrderPositions.addCacheTableColumn("online_employee_nm", Types.VARCHAR, 200, 0, 1);
    tOrderPositions.addCacheTableColumn("invisible_to_customer", Types.BOOLEAN, 0, 0, 1);

    // This key and the two after it all start with client_no, so an order, its item and its
    // employee all belong to the client of the position row.
    CacheForeignKey fOrdposOrd = tOrderPositions.addCacheForeignKey("fk_ordpos_ord", tOrders);
    fOrdposOrd.addForeignKeyColumn("client_no", "client_no");
    fOrdposOrd.addForeignKeyColumn("order_id", "order_id");

    CacheForeignKey fOrdposItm = tOrderPositions.addCacheForeignKey("fk_ordpos_itm", tItems);
    fOrdposItm.addForeignKeyColumn("client_no", "client_no");
    fOrdposItm.addForeignKeyColumn("item_no", "item_no");

    CacheForeignKey fOrdposEmp = tOrderPositions.addCacheForeignKey("fk_ordpos_emp", tEmployees);
    fOrdposEmp.addForeignKeyColumn("client_no", "client_no");
    fOrdposEmp.addForeignKeyColumn("employee_id", "employee_id");

    // -------------------------
    // preauth
    // -------------------------

    CacheTable tPaymentTransactions = addCacheTable("net.mibetix.crs.beans.PaymentTransaction", "t_payment_transactions", false);
    tPaymentTransactions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // preauth_id is a 200-character text key column beside client_no, and no key links a
    // transaction to t_orders.
    tPaymentTransactions.addCacheTableColumn("preauth_id", Types.VARCHAR, 200, 0, 2);
    tPaymentTransactions.addCacheTableColumn("preauth_store", Types.VARCHAR, 200, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_amount", Types.DECIMAL, 11, 3, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_method", Types.VARCHAR, 200, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_currency", Types.VARCHAR, 200, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_order_id", Types.VARCHAR, 200, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_order_ts", Types.TIMESTAMP, 0, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_cancel_id", Types.VARCHAR, 200, 0, 1);
    tPaymentTransactions.addCacheTableColumn("preauth_cancel_ts", Types.TIMESTAMP, 0, 0, 1);
    // preauth_redeemed_ts has no counterpart in t_orders.
    tPaymentTransactions.addCacheTableColumn("preauth_redeemed_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fkPaymTransCli = tPaymentTransactions.addCacheForeignKey("fk_paymtrans_cli", tClients);
    fkPaymTransCli.addForeignKeyColumn("client_no", "client_no");

    // -------------------------
    // sms nachrichten
    // -------------------------

    CacheTable tOrderSmsReminders = addCacheTable("net.mibetix.crs.beans.OrderSmsReminder", "t_order_sms_reminders", false);
    tOrderSmsReminders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // order_id is the only key column beside client_no, so an order has at most one queued SMS
    // reminder. The table keys only into t_clients, not into t_orders.
    tOrderSmsReminders.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tOrderSmsReminders.addCacheTableColumn("queue_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderSmsReminders.addCacheTableColumn("processed_ts", Types.TIMESTAMP, 0, 0, 1);
    // process_id is 70 characters, the same in all four queue tables that share this shape.
    tOrderSmsReminders.addCacheTableColumn("process_id", Types.VARCHAR, 70, 0, 1);

    CacheForeignKey fkOrdsmsremCli = tOrderSmsReminders.addCacheForeignKey("fk_ordsmsrem_cli", tClients);
    fkOrdsmsremCli.addForeignKeyColumn("client_no", "client_no");

    // This has the same five columns and the same key as the SMS reminders, here for email, so
    // there is again one row per order.
    CacheTable tOrderEmailReminders = addCacheTable("net.mibetix.crs.beans.OrderEmailReminder", "t_order_email_reminders", false);
    tOrderEmailReminders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOrderEmailReminders.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tOrderEmailReminders.addCacheTableColumn("queue_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailReminders.addCacheTableColumn("processed_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailReminders.addCacheTableColumn("process_id", Types.VARCHAR, 70, 0, 1);

    CacheForeignKey fkOrdemailremCli = tOrderEmailReminders.addCacheForeignKey("fk_ordemailrem_cli", tClients);
    fkOrdemailremCli.addForeignKeyColumn("client_no", "client_no");

    // This is the same five-column queue shape keyed by client and order_id, with a key only into
    // t_clients.
    CacheTable tOrderEmailFeedbacks = addCacheTable("net.mibetix.crs.beans.OrderEmailFeedback", "t_order_email_feedbacks", false);
    tOrderEmailFeedbacks.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOrderEmailFeedbacks.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tOrderEmailFeedbacks.addCacheTableColumn("queue_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailFeedbacks.addCacheTableColumn("processed_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailFeedbacks.addCacheTableColumn("process_id", Types.VARCHAR, 70, 0, 1);

    CacheForeignKey fkOrdemailfedCli = tOrderEmailFeedbacks.addCacheForeignKey("fk_ordemailfed_cli", tClients);
    fkOrdemailfedCli.addForeignKeyColumn("client_no", "client_no");

    // This is the same queue shape once more; order_id is not checked against t_orders here
    // either.
    CacheTable tOrderEmailFeedbackReverses = addCacheTable("net.mibetix.crs.beans.OrderEmailFeedbackReverse", "t_order_email_feedback_reverses", false);
    tOrderEmailFeedbackReverses.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOrderEmailFeedbackReverses.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tOrderEmailFeedbackReverses.addCacheTableColumn("queue_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailFeedbackReverses.addCacheTableColumn("processed_ts", Types.TIMESTAMP, 0, 0, 1);
    tOrderEmailFeedbackReverses.addCacheTableColumn("process_id", Types.VARCHAR, 70, 0, 1);

    CacheForeignKey fkOrdemailfedRevCli = tOrderEmailFeedbackReverses.addCacheForeignKey("fk_ordemailfedrev_cli", tClients);
    fkOrdemailfedRevCli.addForeignKeyColumn("client_no", "client_no");

    // Queued messages key only into t_clients. saloon_no, customer_id and order_id are ordinary
    // columns.
    CacheTable tQueuedMessages = addCacheTable("net.mibetix.crs.beans.QueuedMessage", "t_queued_messages", false);
    tQueuedMessages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // message_id is passed 6, while saloon_no, customer_id and order_id are passed 1 as plain
    // columns.
    tQueuedMessages.addCacheTableColumn("message_id", Types.INTEGER, 0, 0, 6);
    tQueuedMessages.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tQueuedMessages.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tQueuedMessages.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 1);
    // from_addr and recipient are passed 0 and reply_to_addr 1. subject and body_html are VARCHAR
    // columns of size 0.
    tQueuedMessages.addCacheTableColumn("from_addr", Types.VARCHAR, 200, 0, 0);
    tQueuedMessages.addCacheTableColumn("reply_to_addr", Types.VARCHAR, 200, 0, 1);
    tQueuedMessages.addCacheTableColumn("recipient", Types.VARCHAR, 200, 0, 0);
    tQueuedMessages.addCacheTableColumn("subject", Types.VARCHAR, 0, 0, 1);
    tQueuedMessages.addCacheTableColumn("body_html", Types.VARCHAR, 0, 0, 1);
    tQueuedMessages.addCacheTableColumn("send_ts", Types.TIMESTAMP, 0, 0, 1);
    // send_ts and best_before_ts are both plain TIMESTAMP columns passed 1.
    tQueuedMessages.addCacheTableColumn("best_before_ts", Types.TIMESTAMP, 0, 0, 1);
    tQueuedMessages.addCacheTableColumn("creator_nm", Types.VARCHAR, 50, 0, 0);
    tQueuedMessages.addCacheTableColumn("queue_nm", Types.VARCHAR, 50, 0);

    CacheForeignKey fkQuemsgCli = tQueuedMessages.addCacheForeignKey("fk_quemsg_cli", tClients);
    fkQuemsgCli.addForeignKeyColumn("client_no", "client_no");

    // -------------------------
    // alte aufträge
    // -------------------------

    CacheTable tHistCustomers = addCacheTable("net.mibetix.crs.beans.HistCustomer", "t_hist_customers", false);
    tHistCustomers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // hist_customer_id is passed 6 and is the key. customer_id is a plain column with no key into
    // t_customers.
    tHistCustomers.addCacheTableColumn("hist_customer_id", Types.INTEGER, 0, 0, 6);
    tHistCustomers.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_no", Types.INTEGER, 0, 0, 1);
    // The history copy keeps the customer_salutation text but has no customer_salutation_no
    // column.
    tHistCustomers.addCacheTableColumn("customer_salutation", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_title", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_street", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_country_cd", Types.VARCHAR, 10, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_postal_cd", Types.VARCHAR, 10, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_city", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_city_district", Types.VARCHAR, 50, 0, 1, "noview");
    tHistCustomers.addCacheTableColumn("customer_state", Types.VARCHAR, 50, 0, 1, "noview");
    tHistCustomers.addCacheTableColumn("customer_county", Types.VARCHAR, 50, 0, 1, "noview");
    tHistCustomers.addCacheTableColumn("customer_phone1", Types.VARCHAR, 50, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_phone2", Types.VARCHAR, 50, 0, 1, "noview");
    tHistCustomers.addCacheTableColumn("customer_phone3", Types.VARCHAR, 50, 0, 1, "noview");
    tHistCustomers.addCacheTableColumn("customer_phone1_sms", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_phone2_sms", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_phone3_sms", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_email", Types.VARCHAR, 128, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_group_no", Types.INTEGER, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_birthdate", Types.TIMESTAMP, 0, 0, 1, "noview,datefield");
    tHistCustomers.addCacheTableColumn("customer_newsletter", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_reminder_phone", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_reminder_email", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_absent", Types.BOOLEAN, 0, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_comment_txt", Types.VARCHAR, 200, 0, 1);
    tHistCustomers.addCacheTableColumn("customer_new", Types.BOOLEAN, 0, 0, 1);

    // customer_steady ends the copied fields. Columns that come after it in t_customers, such as
    // archived and the i_ columns, are not repeated here.
    tHistCustomers.addCacheTableColumn("customer_steady", Types.BOOLEAN, 0, 0, 1);


    CacheForeignKey fHucCli = tHistCustomers.addCacheForeignKey("fk_huc_cli", tClients);
    fHucCli.addForeignKeyColumn("client_no", "client_no");

    // t_old_orders repeats most t_orders columns under the same names. It adds hist_customer_id,
    // which keys into t_hist_customers rather than t_customers.
    CacheTable tOldOrders = addCacheTable("net.mibetix.crs.beans.OldOrder", "t_old_orders", false);
    tOldOrders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // order_id is passed 2 here where t_orders passes 6. It is still the key column beside
    // client_no.
    tOldOrders.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tOldOrders.addCacheTableColumn("parent_order_id", Types.INTEGER, 0, 0, 1);
    // hist_customer_id is the column that fk_oor_hcu matches; customer_id beside it is a plain
    // copy.
    tOldOrders.addCacheTableColumn("hist_customer_id", Types.INTEGER, 0, 0, 1);
    tOldOrders.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tOldOrders.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tOldOrders.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("order_done", Types.BOOLEAN, 0, 0, 1);
    // Old orders keep the reminder flags and times but have no order_canceled, confirmation_ or
    // order_payed columns.
    tOldOrders.addCacheTableColumn("reminder_email", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("reminder_email_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("reminder_sms_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("order_online", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("order_online_type", Types.INTEGER, 0, 0, 1);
    tOldOrders.addCacheTableColumn("order_online_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_comment_txt", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_employee_requested", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_info", Types.VARCHAR, 2000, 0, 1);
    tOldOrders.addCacheTableColumn("online_session_hash", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("edited_by_employee_txt", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("modified_by", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("modified_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("orig_order_id", Types.INTEGER, 0, 0, 1);
    tOldOrders.addCacheTableColumn("orig_created_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("pos_order_done", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("end_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_temp", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_temp_expiration", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth", Types.BOOLEAN, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_id", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_store", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_amount", Types.DECIMAL, 11, 3, 1);
    tOldOrders.addCacheTableColumn("online_preauth_method", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_currency", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_order_id", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_order_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_cancel_id", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("online_preauth_cancel_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrders.addCacheTableColumn("order_promo_code", Types.VARCHAR, 200, 0, 1);
    tOldOrders.addCacheTableColumn("gclid", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fOorCli = tOldOrders.addCacheForeignKey("fk_oor_com", tClients);
    fOorCli.addForeignKeyColumn("client_no", "client_no");

    // Old orders key into the history customer, not the live customer, so an old order's customer
    // check goes through t_hist_customers.
    CacheForeignKey fOorHcu = tOldOrders.addCacheForeignKey("fk_oor_hcu", tHistCustomers);
    fOorHcu.addForeignKeyColumn("client_no", "client_no");
    fOorHcu.addForeignKeyColumn("hist_customer_id", "hist_customer_id");

    // The index on client_no and customer_id covers lookups by customer without going through
    // hist_customer_id.
    CacheTableIndex fIxOldOrdersClCus = tOldOrders.addCacheIndex("ix_old_orders_cl_cus", false);
    fIxOldOrdersClCus.addTableIndexColumn("client_no", false);
    fIxOldOrdersClCus.addTableIndexColumn("customer_id", false);

    CacheTable tHistEmployees = addCacheTable("net.mibetix.crs.beans.HistEmployee", "t_hist_employees", false);
    tHistEmployees.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // hist_employee_id is passed 6; employee_id and employee_no are plain copies.
    tHistEmployees.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 6);
    tHistEmployees.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);
    tHistEmployees.addCacheTableColumn("employee_no", Types.INTEGER, 0, 0, 1);
    tHistEmployees.addCacheTableColumn("employee_nm", Types.VARCHAR, 50, 0, 1);

    CacheForeignKey fHemCli = tHistEmployees.addCacheForeignKey("fk_hem_cli", tClients);
    fHemCli.addForeignKeyColumn("client_no", "client_no");

    // hist_item_id is the key column of this table. item_no is kept as an ordinary column.
    CacheTable tHistItems = addCacheTable("net.mibetix.crs.beans.HistItem", "t_hist_items", true);
    tHistItems.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tHistItems.addCacheTableColumn("hist_item_id", Types.INTEGER, 0, 0, 6);
    // item_no is plain here. Old positions, absent positions and old waiting-list positions reach
    // this table through hist_item_id.
    tHistItems.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tHistItems.addCacheTableColumn("item_nm", Types.VARCHAR, 50, 0, 1);
    tHistItems.addCacheTableColumn("item_shortcut", Types.VARCHAR, 10, 0, 0);
    tHistItems.addCacheTableColumn("item_nm", Types.VARCHAR, 50, 0, 0);
    tHistItems.addCacheTableColumn("item_online_nm", Types.VARCHAR, 100, 0, 1);
    tHistItems.addCacheTableColumn("item_color", Types.INTEGER, 0, 0, 1, "color");
    tHistItems.addCacheTableColumn("item_color_alpha", Types.INTEGER, 0, 0, 1, "transparency");

    CacheForeignKey fHitCli = tHistItems.addCacheForeignKey("fk_hit_cli", tClients);
    fHitCli.addForeignKeyColumn("client_no", "client_no");

    // Old positions key into t_hist_items and t_hist_employees through the hist_ ids. item_no and
    // employee_id remain ordinary columns.
    CacheTable tOldOrderPositions = addCacheTable("net.mibetix.crs.beans.OldOrderPosition", "t_old_order_positions", false);
    tOldOrderPositions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOldOrderPositions.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    // order_position_id is passed 2 here, where t_order_positions passes 6.
    tOldOrderPositions.addCacheTableColumn("order_position_id", Types.INTEGER, 0, 0, 2);
    tOldOrderPositions.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tOldOrderPositions.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldOrderPositions.addCacheTableColumn("hist_item_id", Types.INTEGER, 0, 0, 1);
    tOldOrderPositions.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tOldOrderPositions.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tOldOrderPositions.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 1);
    tOldOrderPositions.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);

    // The key uses the old order's two key columns, so an old position has to sit under an old
    // order of the same client.
    CacheForeignKey fOldOrdposOrd = tOldOrderPositions.addCacheForeignKey("fk_oorpos_oor", tOldOrders);
    fOldOrdposOrd.addForeignKeyColumn("client_no", "client_no");
    fOldOrdposOrd.addForeignKeyColumn("order_id", "order_id");

    CacheForeignKey fOldOrdposHit = tOldOrderPositions.addCacheForeignKey("fk_oorpos_his", tHistItems);
    fOldOrdposHit.addForeignKeyColumn("client_no", "client_no");
    fOldOrdposHit.addForeignKeyColumn("hist_item_id", "hist_item_id");

    CacheForeignKey fOldOrdposHem = tOldOrderPositions.addCacheForeignKey("fk_oorpos_hem", tHistEmployees);
    fOldOrdposHem.addForeignKeyColumn("client_no", "client_no");
    fOldOrdposHem.addForeignKeyColumn("hist_employee_id", "hist_employee_id");

    // The index orders positions by client, order and begin_ts.
    CacheTableIndex fIxOldOrdersPosClOBts = tOldOrderPositions.addCacheIndex("ix_oldOPos_cl_oId_bts", false);
    fIxOldOrdersPosClOBts.addTableIndexColumn("client_no", false);
    // The index adds begin_ts after client and order, so the positions of one old order can be
    // read in begin_ts order.
    fIxOldOrdersPosClOBts.addTableIndexColumn("order_id", false);
    fIxOldOrdersPosClOBts.addTableIndexColumn("begin_ts", false);

    // -------------------------
    // absent deleted orders
    // -------------------------

    CacheTable tAbsentOrders = addCacheTable("net.mibetix.crs.beans.AbsentOrder", "t_absent_orders", false);
    // The deleted-type and canceled-type groups overlap in value, running 1 to 4 and 1 to 5.
    // order_deleted_type and order_canceled_type are separate columns, so a number means something
    // only when read against its own group.
    tAbsentOrders.addConstant("int", "ORDER_DELETED_TYPE_WEB", "1");
    tAbsentOrders.addConstant("int", "ORDER_DELETED_TYPE_APP", "2");
    tAbsentOrders.addConstant("int", "ORDER_DELETED_TYPE_SALOON", "3");
    tAbsentOrders.addConstant("int", "ORDER_DELETED_TYPE_NO_APPEARED", "4");

    tAbsentOrders.addConstant("int", "ORDER_CANCELED_TYPE_WEB", "1");
    tAbsentOrders.addConstant("int", "ORDER_CANCELED_TYPE_APP", "2");
    tAbsentOrders.addConstant("int", "ORDER_CANCELED_TYPE_SALOON_EMPLOYEE", "3");
    tAbsentOrders.addConstant("int", "ORDER_CANCELED_TYPE_SALOON_CUSTOMER", "4");
    tAbsentOrders.addConstant("int", "ORDER_CANCELED_TYPE_SALOON_REBOOKING", "5");

    tAbsentOrders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // order_id is passed 2, as in t_old_orders.
    tAbsentOrders.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tAbsentOrders.addCacheTableColumn("parent_order_id", Types.INTEGER, 0, 0, 1);
    // hist_customer_id is a plain column here with no key into t_hist_customers, unlike in
    // t_old_orders. fk_aor_com is the only key that leaves this table.
    tAbsentOrders.addCacheTableColumn("hist_customer_id", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    // The salutation number and text, the title and the names are copied onto the absent order;
    // t_old_orders has none of these columns.
    tAbsentOrders.addCacheTableColumn("customer_salutation_no", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("customer_salutation", Types.VARCHAR, 50, 0, 1);
    tAbsentOrders.addCacheTableColumn("customer_title", Types.VARCHAR, 50, 0, 1);
    tAbsentOrders.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 1);
    tAbsentOrders.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);

    tAbsentOrders.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_done", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("reminder_email", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("reminder_sms", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("reminder_email_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("reminder_sms_ts", Types.TIMESTAMP, 0, 0, 1);
    // order_deleted and order_deleted_type form one pair, and order_canceled_type is a separate
    // column further down.
    tAbsentOrders.addCacheTableColumn("order_deleted", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_deleted_type", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_online", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_online_type", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_online_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_comment_txt", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_employee_requested", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_info", Types.VARCHAR, 2000, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_session_hash", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("edited_by_employee_txt", Types.VARCHAR, 200, 0, 1);
    // cancel_delete_reason_txt is 200 characters and exists only on this table.
    tAbsentOrders.addCacheTableColumn("cancel_delete_reason_txt", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("modified_by", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("modified_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("orig_order_id", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("orig_created_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_canceled_type", Types.INTEGER, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("pos_order_done", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("end_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_temp", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_temp_expiration", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth", Types.BOOLEAN, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_id", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_store", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_amount", Types.DECIMAL, 11, 3, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_method", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_currency", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_order_id", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_order_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_cancel_id", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("online_preauth_cancel_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrders.addCacheTableColumn("order_promo_code", Types.VARCHAR, 200, 0, 1);
    tAbsentOrders.addCacheTableColumn("gclid", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fAorCli = tAbsentOrders.addCacheForeignKey("fk_aor_com", tClients);
    fAorCli.addForeignKeyColumn("client_no", "client_no");

    // Absent order positions take the same layout and keys as the old order positions, pointing
    // into t_absent_orders.
    CacheTable tAbsentOrderPositions = addCacheTable("net.mibetix.crs.beans.AbsentOrderPosition", "t_absent_order_positions", false);
    tAbsentOrderPositions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tAbsentOrderPositions.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 2);
    tAbsentOrderPositions.addCacheTableColumn("order_position_id", Types.INTEGER, 0, 0, 2);
    tAbsentOrderPositions.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tAbsentOrderPositions.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tAbsentOrderPositions.addCacheTableColumn("hist_item_id", Types.INTEGER, 0, 0, 1);
    tAbsentOrderPositions.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tAbsentOrderPositions.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tAbsentOrderPositions.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 1);
    tAbsentOrderPositions.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);

    // Absent positions key into absent orders on client_no and order_id, and into the history item
    // and employee tables through the hist_ ids.
    CacheForeignKey fAbsentOrdposOrd = tAbsentOrderPositions.addCacheForeignKey("fk_aorpos_aor", tAbsentOrders);
    fAbsentOrdposOrd.addForeignKeyColumn("client_no", "client_no");
    fAbsentOrdposOrd.addForeignKeyColumn("order_id", "order_id");

    CacheForeignKey fAbsOrdposHit = tAbsentOrderPositions.addCacheForeignKey("fk_aorpos_his", tHistItems);
    fAbsOrdposHit.addForeignKeyColumn("client_no", "client_no");
    fAbsOrdposHit.addForeignKeyColumn("hist_item_id", "hist_item_id");

    CacheForeignKey fAbsOrdposHem = tAbsentOrderPositions.addCacheForeignKey("fk_aorpos_hem", tHistEmployees);
    fAbsOrdposHem.addForeignKeyColumn("client_no", "client_no");
    fAbsOrdposHem.addForeignKeyColumn("hist_employee_id", "hist_employee_id");

    // -------------------------
    // gruppenadministration
    // -------------------------

    CacheTable tUsers = addCacheTable("net.mibetix.crs.beans.User", "t_users", true);
    tUsers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tUsers.addCacheTableColumn("user_id", Types.INTEGER, 0, 0, 6);
    tUsers.addCacheTableColumn("user_nm", Types.VARCHAR, 50, 0, 0);
    // user_type is an INTEGER passed 0, with no constants on this table.
    tUsers.addCacheTableColumn("user_type", Types.INTEGER, 0, 0, 0);
    tUsers.addCacheTableColumn("administrator", Types.BOOLEAN, 0, 0, 1);
    tUsers.addCacheTableColumn("login_nm", Types.VARCHAR, 50, 0, 1);
    tUsers.addCacheTableColumn("login_pwd", Types.VARCHAR, 50, 0, 1);
    tUsers.addCacheTableColumn("login_pwd_md5", Types.VARCHAR, 50, 0, 1, "md5");

    CacheForeignKey fUsrCli = tUsers.addCacheForeignKey("fk_usr_cli", tClients);
    fUsrCli.addForeignKeyColumn("client_no", "client_no");

    // Both t_users indexes are created with true and begin with client_no, covering user_nm and
    // login_nm within one client.
    CacheTableIndex fIxUsrUnm = tUsers.addCacheIndex("ix_usr_user_nm", true);
    fIxUsrUnm.addTableIndexColumn("client_no", false);
    fIxUsrUnm.addTableIndexColumn("user_nm", false);

    CacheTableIndex fIxUsrLnm = tUsers.addCacheIndex("ix_usr_login_nm", true);
    fIxUsrLnm.addTableIndexColumn("client_no", false);
    fIxUsrLnm.addTableIndexColumn("login_nm", false);

    CacheTable tGroups = addCacheTable("net.mibetix.crs.beans.Group", "t_groups", true);
    tGroups.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tGroups.addCacheTableColumn("group_id", Types.INTEGER, 0, 0, 6);
    tGroups.addCacheTableColumn("group_nm", Types.VARCHAR, 50, 0, 0);

    CacheForeignKey fGrpCli = tGroups.addCacheForeignKey("fk_grp_cli", tClients);
    fGrpCli.addForeignKeyColumn("client_no", "client_no");

    // Membership rows are keyed by client, group and user, and both must exist for the same
    // client.
    CacheTable tGroupMembers = addCacheTable("net.mibetix.crs.beans.GroupMember", "t_group_members", true);
    tGroupMembers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // group_id and user_id are both key columns, so a user belongs to a given group at most once.
    tGroupMembers.addCacheTableColumn("group_id", Types.INTEGER, 0, 0, 2);
    tGroupMembers.addCacheTableColumn("user_id", Types.INTEGER, 0, 0, 2);

    CacheForeignKey fGrpmemGrp = tGroupMembers.addCacheForeignKey("fk_grpmem_grp", tGroups);
    fGrpmemGrp.addForeignKeyColumn("client_no", "client_no");
    fGrpmemGrp.addForeignKeyColumn("group_id", "group_id");

    CacheForeignKey fGrpmemUsr = tGroupMembers.addCacheForeignKey("fk_grpmem_usr", tUsers);
    fGrpmemUsr.addForeignKeyColumn("client_no", "client_no");
    fGrpmemUsr.addForeignKeyColumn("user_id", "user_id");

    CacheTable tGroupPermissions = addCacheTable("net.mibetix.crs.beans.GroupPermission", "t_group_permissions", true);
    tGroupPermissions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tGroupPermissions.addCacheTableColumn("group_id", Types.INTEGER, 0, 0, 2);
    // permission_no is an INTEGER key column beside group_id. No table here lists permissions, so
    // no key checks these numbers.
    tGroupPermissions.addCacheTableColumn("permission_no", Types.INTEGER, 50, 0, 2);

    CacheForeignKey fGrpperGrp = tGroupPermissions.addCacheForeignKey("fk_grpper_grp", tGroups);
    fGrpperGrp.addForeignKeyColumn("client_no", "client_no");
    fGrpperGrp.addForeignKeyColumn("group_id", "group_id");

    // Keyed by client, group and saloon. The group and the saloon share this row's client_no.
    CacheTable tGroupSaloons = addCacheTable("net.mibetix.crs.beans.GroupSaloon", "t_group_saloons", true);
    tGroupSaloons.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tGroupSaloons.addCacheTableColumn("group_id", Types.INTEGER, 0, 0, 2);
    tGroupSaloons.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);

    CacheForeignKey fGrpsalGrp = tGroupSaloons.addCacheForeignKey("fk_grpsal_grp", tGroups);
    fGrpsalGrp.addForeignKeyColumn("client_no", "client_no");
    fGrpsalGrp.addForeignKeyColumn("group_id", "group_id");

    CacheForeignKey fGrpsalSal = tGroupSaloons.addCacheForeignKey("fk_grpsal_sal", tSaloons);
    fGrpsalSal.addForeignKeyColumn("client_no", "client_no");
    fGrpsalSal.addForeignKeyColumn("saloon_no", "saloon_no");

    // -------------------------
    // clientsoftware konfiguration
    // -------------------------

    CacheTable tComputers = addCacheTable("net.mibetix.crs.beans.Computer", "t_computers", true);
    tComputers.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // computer_nm is a 50-character text key beside client_no, and the preference and NCID rows
    // key into this pair.
    tComputers.addCacheTableColumn("computer_nm", Types.VARCHAR, 50, 0, 2);
    tComputers.addCacheTableColumn("cti_type", Types.VARCHAR, 50, 0, 1);
    tComputers.addCacheTableColumn("cti_host", Types.VARCHAR, 120, 0, 1);
    // cti_port and ncid_port are plain INTEGER columns, and both host columns are 120 characters.
    tComputers.addCacheTableColumn("cti_port", Types.INTEGER, 0, 0, 1);
    tComputers.addCacheTableColumn("cti_login_nm", Types.VARCHAR, 50, 0, 1);
    tComputers.addCacheTableColumn("cti_login_pwd", Types.VARCHAR, 50, 0, 1);
    tComputers.addCacheTableColumn("cti_journal_url", Types.VARCHAR, 250, 0, 1);
    tComputers.addCacheTableColumn("cti_journal_login_nm", Types.VARCHAR, 50, 0, 1);
    tComputers.addCacheTableColumn("cti_journal_login_pwd", Types.VARCHAR, 50, 0, 1);

    CacheForeignKey fCtrCli = tComputers.addCacheForeignKey("fk_ctr_cli", tClients);
    fCtrCli.addForeignKeyColumn("client_no", "client_no");

    // Preferences are keyed by computer and preference_nm, so one value per name and computer.
    CacheTable tComputerPreferences = addCacheTable("net.mibetix.crs.beans.ComputerPreference", "t_computer_preferences", true);
    tComputerPreferences.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tComputerPreferences.addCacheTableColumn("computer_nm", Types.VARCHAR, 50, 0, 2);
    tComputerPreferences.addCacheTableColumn("preference_nm", Types.VARCHAR, 50, 0, 2);
    tComputerPreferences.addCacheTableColumn("preference_value", Types.VARCHAR, 250, 0, 1);

    CacheForeignKey fCtrprfCtr = tComputerPreferences.addCacheForeignKey("fk_ctrprf_ctr", tComputers);
    fCtrprfCtr.addForeignKeyColumn("client_no", "client_no");
    fCtrprfCtr.addForeignKeyColumn("computer_nm", "computer_nm");

    // Keyed by client and computer_nm alone, so one NCID entry per computer.
    CacheTable tComputerNcids = addCacheTable("net.mibetix.crs.beans.ComputerNcid", "t_computer_ncids", true);
    tComputerNcids.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tComputerNcids.addCacheTableColumn("computer_nm", Types.VARCHAR, 50, 0, 2);
    tComputerNcids.addCacheTableColumn("ncid_host", Types.VARCHAR, 120, 0, 1);
    tComputerNcids.addCacheTableColumn("ncid_port", Types.INTEGER, 0, 0, 1);

    CacheForeignKey fCtrncidCtr = tComputerNcids.addCacheForeignKey("fk_ctrncid_ctr", tComputers);
    fCtrncidCtr.addForeignKeyColumn("client_no", "client_no");
    fCtrncidCtr.addForeignKeyColumn("computer_nm", "computer_nm");

    // -------------------------
    // statistiken
    // -------------------------

    CacheTable tBillingEntries = addCacheTable("net.mibetix.crs.beans.BillingEntry", "t_billing_entries", false);
    tBillingEntries.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // billing_entry_id is passed 6; billing_entry_ts, billing_entry_item and billing_entry_text
    // are passed 0.
    tBillingEntries.addCacheTableColumn("billing_entry_id", Types.INTEGER, 0, 0, 6);
    tBillingEntries.addCacheTableColumn("billing_entry_ts", Types.TIMESTAMP, 0, 0, 0);
    tBillingEntries.addCacheTableColumn("billing_entry_item", Types.INTEGER, 0, 0, 0);
    tBillingEntries.addCacheTableColumn("billing_entry_service", Types.VARCHAR, 50, 0, 1);
    tBillingEntries.addCacheTableColumn("billing_entry_text", Types.VARCHAR, 250, 0, 0);
    tBillingEntries.addCacheTableColumn("billing_entry_via", Types.VARCHAR, 250, 0, 1);
    // Read as SQL DECIMAL(10,3), this holds seven digits before the point and three after, one
    // integer digit fewer than the (11,3) amounts elsewhere.
    tBillingEntries.addCacheTableColumn("billing_entry_amount", Types.DECIMAL, 10, 3, 1);
    tBillingEntries.addCacheTableColumn("billing_entry_unit", Types.VARCHAR, 20, 0, 1);

    CacheForeignKey fBilentCli = tBillingEntries.addCacheForeignKey("fk_bilent_cli", tClients);
    fBilentCli.addForeignKeyColumn("client_no", "client_no");

    // -------------------------
    // tablet system
    // -------------------------

    // Table t_work_days open/closed saloon day
    CacheTable tWorkDays = addCacheTable("net.mibetix.crs.beans.WorkDay", "t_work_days", false);
    tWorkDays.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tWorkDays.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    // day_ts is a TIMESTAMP key column, so there is one work-day row per client, saloon and day_ts
    // value. Two different timestamps on the same calendar day make two keys.
    tWorkDays.addCacheTableColumn("day_ts", Types.TIMESTAMP, 0, 0, 2);
    // holyday is a BOOLEAN on the day itself, separate from t_saloon_holydays; from_ts and to_ts
    // are plain columns.
    tWorkDays.addCacheTableColumn("holyday", Types.BOOLEAN, 0, 0, 1);
    tWorkDays.addCacheTableColumn("from_ts", Types.TIMESTAMP, 0, 0, 1);
    tWorkDays.addCacheTableColumn("to_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fWorSal = tWorkDays.addCacheForeignKey("fk_wor_sal", tSaloons);
    fWorSal.addForeignKeyColumn("client_no", "client_no");
    fWorSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheTableIndex fIxWorkDay = tWorkDays.addCacheIndex("ix_work_day ", false);
    // This index covers client_no and day_ts without saloon_no, the same pair indexed on the
    // employee and record tables below.
    fIxWorkDay.addTableIndexColumn("client_no", false);
    fIxWorkDay.addTableIndexColumn("day_ts", false);

    // table t_work_day_employees
    CacheTable tWorkDayEmployees = addCacheTable("net.mibetix.crs.beans.WorkDayEmployee", "t_work_day_employees", false);
    tWorkDayEmployees.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tWorkDayEmployees.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 2);
    tWorkDayEmployees.addCacheTableColumn("day_ts", Types.TIMESTAMP, 0, 0, 2);
    // hist_employee_id is a key column but has no foreign key into t_hist_employees. The only key
    // from this table goes to t_work_days.
    tWorkDayEmployees.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 2);
    tWorkDayEmployees.addCacheTableColumn("report", Types.BOOLEAN, 0, 0, 1);
    // closed and reported each come with a timestamp and a 200-character by text, while report is
    // a fourth BOOLEAN without them.
    tWorkDayEmployees.addCacheTableColumn("closed", Types.BOOLEAN, 0, 0, 1);
    tWorkDayEmployees.addCacheTableColumn("closed_ts", Types.TIMESTAMP, 0, 0, 1);
    tWorkDayEmployees.addCacheTableColumn("closed_by", Types.VARCHAR, 200, 0, 1);
    tWorkDayEmployees.addCacheTableColumn("reported", Types.BOOLEAN, 0, 0, 1);
    tWorkDayEmployees.addCacheTableColumn("reported_ts", Types.TIMESTAMP, 0, 0, 1);
    tWorkDayEmployees.addCacheTableColumn("reported_by", Types.VARCHAR, 200, 0, 1);

    // The key uses all three key columns of t_work_days, so an employee's day row needs a work-day
    // row for the same saloon and day_ts.
    CacheForeignKey fWdeWor = tWorkDayEmployees.addCacheForeignKey("fk_wde_wor", tWorkDays);
    fWdeWor.addForeignKeyColumn("client_no", "client_no");
    fWdeWor.addForeignKeyColumn("saloon_no", "saloon_no");
    fWdeWor.addForeignKeyColumn("day_ts", "day_ts");

    // The index covers client and day without the saloon.
    CacheTableIndex fIxWorkDayEmp = tWorkDayEmployees.addCacheIndex("ix_work_day_emp", false);
    fIxWorkDayEmp.addTableIndexColumn("client_no", false);
    fIxWorkDayEmp.addTableIndexColumn("day_ts", false);

    // table work day employee records
    CacheTable tWorkDayEmployeeRecords = addCacheTable("net.mibetix.crs.beans.WorkDayEmployeeRecord", "t_work_day_employee_records", false);
    // record_type values run 0 to 6. Inserting a new type anywhere but at the end would shift the
    // meaning of numbers already stored.
    tWorkDayEmployeeRecords.addConstant("int", "WORK", "0");
    tWorkDayEmployeeRecords.addConstant("int", "PAUSE", "1");
    tWorkDayEmployeeRecords.addConstant("int", "HOLYDAY", "2");
    tWorkDayEmployeeRecords.addConstant("int", "SICK", "3");
    tWorkDayEmployeeRecords.addConstant("int", "SCHOOL", "4");
    tWorkDayEmployeeRecords.addConstant("int", "OTHER", "5");
    tWorkDayEmployeeRecords.addConstant("int", "ABSENT", "6");

    tWorkDayEmployeeRecords.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tWorkDayEmployeeRecords.addCacheTableColumn("day_ts", Types.TIMESTAMP, 0, 0, 2);
    // hist_employee_id and day_ts are key columns, and work_record_id is passed 6 beneath them, so
    // one employee can have several records per day.
    tWorkDayEmployeeRecords.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 2);
    tWorkDayEmployeeRecords.addCacheTableColumn("work_record_id", Types.INTEGER, 0, 0, 6);
    tWorkDayEmployeeRecords.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    // record_type is named after the constants above, where for example 1 is PAUSE and 4 is
    // SCHOOL.
    tWorkDayEmployeeRecords.addCacheTableColumn("record_type", Types.INTEGER, 0, 0, 1);
    tWorkDayEmployeeRecords.addCacheTableColumn("from_ts", Types.TIMESTAMP, 0, 0, 1);
    tWorkDayEmployeeRecords.addCacheTableColumn("to_ts", Types.TIMESTAMP, 0, 0, 1);
    tWorkDayEmployeeRecords.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);

    // saloon_no is an ordinary column in t_work_day_employee_records, yet it is one of the four
    // columns of this key. A record's saloon_no must equal the saloon of its work-day row for the
    // key to match.
    CacheForeignKey fWeeWdr = tWorkDayEmployeeRecords.addCacheForeignKey("fk_wee_wdr", tWorkDayEmployees);
    fWeeWdr.addForeignKeyColumn("client_no", "client_no");
    fWeeWdr.addForeignKeyColumn("saloon_no", "saloon_no");
    fWeeWdr.addForeignKeyColumn("day_ts", "day_ts");
    fWeeWdr.addForeignKeyColumn("hist_employee_id", "hist_employee_id");

    CacheTableIndex fIxWorkDayEmpRec = tWorkDayEmployeeRecords.addCacheIndex("ix_work_day_emp_rec", false);
    fIxWorkDayEmpRec.addTableIndexColumn("client_no", false);
    fIxWorkDayEmpRec.addTableIndexColumn("day_ts", false);

    // Devices are keyed by client and device_cd. login_nm is an ordinary column.
    CacheTable tDevices = addCacheTable("net.mibetix.crs.beans.ADevice", "t_devices", false);
    tDevices.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // device_cd is a 200-character text key, while device_type and reg_ts are passed 0.
    tDevices.addCacheTableColumn("device_cd", Types.VARCHAR, 200, 0, 2);
    tDevices.addCacheTableColumn("device_type", Types.INTEGER, 0, 0, 0);
    tDevices.addCacheTableColumn("reg_ts", Types.TIMESTAMP, 0, 0, 0);
    tDevices.addCacheTableColumn("login_nm", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fDevCli = tDevices.addCacheForeignKey("fk_dev_cli", tClients);
    fDevCli.addForeignKeyColumn("client_no", "client_no");

    // ------------------------
    // warteliste
    // ------------------------
    CacheTable tWaitingListOrders = addCacheTable("net.mibetix.crs.beans.WaitingListOrder", "t_waitinglist_orders", true);
    tWaitingListOrders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // wlist_order_id is passed 6, and positions and time ranges key into it with client_no.
    tWaitingListOrders.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 6);
    // alternativ_order_id is a plain INTEGER, and no key ties it to t_orders.
    tWaitingListOrders.addCacheTableColumn("alternativ_order_id", Types.INTEGER, 0, 0, 1);
    // customer_id and saloon_no are plain columns that fk_wlist_ord_cus and fk_wlist_ord_sal
    // match, as in t_orders.
    tWaitingListOrders.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("order_online", Types.BOOLEAN, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("order_online_type", Types.INTEGER, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("order_online_ts", Types.TIMESTAMP, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("online_comment_txt", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("online_employee_requested", Types.BOOLEAN, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("online_info", Types.VARCHAR, 2000, 0, 1);
    tWaitingListOrders.addCacheTableColumn("online_session_hash", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("edited_by_employee_txt", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tWaitingListOrders.addCacheTableColumn("modified_by", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrders.addCacheTableColumn("modified_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fWListOrdCli = tWaitingListOrders.addCacheForeignKey("fk_wlist_ord_cli", tClients);
    fWListOrdCli.addForeignKeyColumn("client_no", "client_no");

    CacheForeignKey fWListOrdCus = tWaitingListOrders.addCacheForeignKey("fk_wlist_ord_cus", tCustomers);
    fWListOrdCus.addForeignKeyColumn("client_no", "client_no");
    fWListOrdCus.addForeignKeyColumn("customer_id", "customer_id");

    CacheForeignKey fWListOrdSal = tWaitingListOrders.addCacheForeignKey("fk_wlist_ord_sal", tSaloons);
    fWListOrdSal.addForeignKeyColumn("client_no", "client_no");
    fWListOrdSal.addForeignKeyColumn("saloon_no", "saloon_no");

    CacheTable tWaitingListOrderPositions = addCacheTable("net.mibetix.crs.beans.WaitingListOrderPosition", "t_waitinglist_order_positions", true);
    tWaitingListOrderPositions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tWaitingListOrderPositions.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 2);
    // wlist_order_position_id is passed 6, and the position columns copy those of
    // t_order_positions.
    tWaitingListOrderPositions.addCacheTableColumn("wlist_order_position_id", Types.INTEGER, 0, 0, 6);
    tWaitingListOrderPositions.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tWaitingListOrderPositions.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tWaitingListOrderPositions.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tWaitingListOrderPositions.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tWaitingListOrderPositions.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);
    tWaitingListOrderPositions.addCacheTableColumn("online_employee_nm", Types.VARCHAR, 200, 0, 1);
    tWaitingListOrderPositions.addCacheTableColumn("invisible_to_customer", Types.BOOLEAN, 0, 0, 1);

    // Positions key into their waiting list order and, like t_order_positions, into t_items and
    // t_employees.
    CacheForeignKey fWListOrdposOrd = tWaitingListOrderPositions.addCacheForeignKey("fk_wlist_ordpos_wlistord", tWaitingListOrders);
    fWListOrdposOrd.addForeignKeyColumn("client_no", "client_no");
    fWListOrdposOrd.addForeignKeyColumn("wlist_order_id", "wlist_order_id");

    CacheForeignKey fWListOrdposItm = tWaitingListOrderPositions.addCacheForeignKey("fk_wlist_ordpos_itm", tItems);
    fWListOrdposItm.addForeignKeyColumn("client_no", "client_no");
    fWListOrdposItm.addForeignKeyColumn("item_no", "item_no");

    CacheForeignKey fWListOrdposEmp = tWaitingListOrderPositions.addCacheForeignKey("fk_wlist_ordpos_emp", tEmployees);
    fWListOrdposEmp.addForeignKeyColumn("client_no", "client_no");
    fWListOrdposEmp.addForeignKeyColumn("employee_id", "employee_id");

    // Time ranges have their own timerange_id below the waiting list order.
    CacheTable tWaitingListTimeranges = addCacheTable("net.mibetix.crs.beans.WaitingListTimerange", "t_waitinglist_timeranges", true);
    tWaitingListTimeranges.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tWaitingListTimeranges.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 2);
    // timerange_id is passed 6, so one waiting-list order can hold many from and to ranges.
    tWaitingListTimeranges.addCacheTableColumn("timerange_id", Types.INTEGER, 0, 0, 6);
    tWaitingListTimeranges.addCacheTableColumn("from_ts", Types.TIMESTAMP, 0, 0, 1);
    tWaitingListTimeranges.addCacheTableColumn("to_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fWListTimerangeOrd = tWaitingListTimeranges.addCacheForeignKey("fk_wlist_timer_wlistord", tWaitingListOrders);
    fWListTimerangeOrd.addForeignKeyColumn("client_no", "client_no");
    fWListTimerangeOrd.addForeignKeyColumn("wlist_order_id", "wlist_order_id");

    // alte aufträge
    CacheTable tOldWaitingListOrders = addCacheTable("net.mibetix.crs.beans.OldWaitingListOrder", "t_old_waitinglist_orders", false);

    // The three status values 0 to 2 fit the order_status column below.
    tOldWaitingListOrders.addConstant("int", "ORDER_NOT_SERVERD", "0");
    tOldWaitingListOrders.addConstant("int", "ORDER_DELETED", "1");
    tOldWaitingListOrders.addConstant("int", "ORDER_SERVERD", "2");

    tOldWaitingListOrders.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // wlist_order_id is passed 2 here where the live waiting-list table passes 6, the same switch
    // as between t_orders and t_old_orders.
    tOldWaitingListOrders.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 2);
    tOldWaitingListOrders.addCacheTableColumn("alternativ_order_id", Types.INTEGER, 0, 0, 1);
    // fk_old_wlist_ord_hcu matches hist_customer_id, while customer_id is a plain copy.
    tOldWaitingListOrders.addCacheTableColumn("hist_customer_id", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("comment_txt", Types.VARCHAR, 200, 0, 1);
    // order_status is named to match the ORDER_ constants above, for example 2 for ORDER_SERVERD.
    tOldWaitingListOrders.addCacheTableColumn("order_status", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("order_online", Types.BOOLEAN, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("order_online_type", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("order_online_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("online_comment_txt", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("online_employee_requested", Types.BOOLEAN, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("online_info", Types.VARCHAR, 2000, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("online_session_hash", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("edited_by_employee_txt", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("modified_by", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrders.addCacheTableColumn("modified_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fOldWListOrdCli = tOldWaitingListOrders.addCacheForeignKey("fk_old_wlist_ord_cli", tClients);
    fOldWListOrdCli.addForeignKeyColumn("client_no", "client_no");

    CacheForeignKey fOldWListOrdHCus = tOldWaitingListOrders.addCacheForeignKey("fk_old_wlist_ord_hcu", tHistCustomers);
    fOldWListOrdHCus.addForeignKeyColumn("client_no", "client_no");
    fOldWListOrdHCus.addForeignKeyColumn("hist_customer_id", "hist_customer_id");

    CacheTable tOldWaitingListOrderPositions = addCacheTable("net.mibetix.crs.beans.OldWaitingListOrderPosition", "t_old_waitinglist_order_positions", false);
    tOldWaitingListOrderPositions.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOldWaitingListOrderPositions.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 2);
    // wlist_order_position_id is passed 2. Items and employees are reached through hist_item_id
    // and hist_employee_id.
    tOldWaitingListOrderPositions.addCacheTableColumn("wlist_order_position_id", Types.INTEGER, 0, 0, 2);
    tOldWaitingListOrderPositions.addCacheTableColumn("ordinal_position", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("begin_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("hist_item_id", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("item_no", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("duration_millis", Types.BIGINT, 0, 0, 1, "minutes");
    tOldWaitingListOrderPositions.addCacheTableColumn("hist_employee_id", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("employee_id", Types.INTEGER, 0, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("online_employee_nm", Types.VARCHAR, 200, 0, 1);
    tOldWaitingListOrderPositions.addCacheTableColumn("invisible_to_customer", Types.BOOLEAN, 0, 0, 1);

    // The old positions key into t_old_waitinglist_orders, and through the hist_ ids into
    // t_hist_items and t_hist_employees, following the old order positions.
    CacheForeignKey fOldWListOrdposOrd = tOldWaitingListOrderPositions.addCacheForeignKey("fk_old_wlist_ordpos_wlistord", tOldWaitingListOrders);
    fOldWListOrdposOrd.addForeignKeyColumn("client_no", "client_no");
    fOldWListOrdposOrd.addForeignKeyColumn("wlist_order_id", "wlist_order_id");

    CacheForeignKey fOldWListOrdposHItm = tOldWaitingListOrderPositions.addCacheForeignKey("fk_old_wlist_ordpos_hitm", tHistItems);
    fOldWListOrdposHItm.addForeignKeyColumn("client_no", "client_no");
    fOldWListOrdposHItm.addForeignKeyColumn("hist_item_id", "hist_item_id");

    CacheForeignKey fOldWListOrdposHEmp = tOldWaitingListOrderPositions.addCacheForeignKey("fk_old_wlist_ordpos_hemp", tHistEmployees);
    fOldWListOrdposHEmp.addForeignKeyColumn("client_no", "client_no");
    fOldWListOrdposHEmp.addForeignKeyColumn("hist_employee_id", "hist_employee_id");

    CacheTable tOldWaitingListTimeranges = addCacheTable("net.mibetix.crs.beans.OldWaitingListTimerange", "t_old_waitinglist_timeranges", false);
    tOldWaitingListTimeranges.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    tOldWaitingListTimeranges.addCacheTableColumn("wlist_order_id", Types.INTEGER, 0, 0, 2);
    // timerange_id is passed 2 here and 6 in the live table.
    tOldWaitingListTimeranges.addCacheTableColumn("timerange_id", Types.INTEGER, 0, 0, 2);
    tOldWaitingListTimeranges.addCacheTableColumn("from_ts", Types.TIMESTAMP, 0, 0, 1);
    tOldWaitingListTimeranges.addCacheTableColumn("to_ts", Types.TIMESTAMP, 0, 0, 1);

    CacheForeignKey fOldWListTimerangeOrd = tOldWaitingListTimeranges.addCacheForeignKey("fk_old_wlist_timer_wlistord", tOldWaitingListOrders);
    fOldWListTimerangeOrd.addForeignKeyColumn("client_no", "client_no");
    fOldWListTimerangeOrd.addForeignKeyColumn("wlist_order_id", "wlist_order_id");

    // ------------------------
    // Email messages
    // ------------------------
    CacheTable tEmailMessages = addCacheTable("net.mibetix.crs.beans.EmailMessage", "t_email_messages", false);
    tEmailMessages.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // message_id is passed 6. order_id, saloon_no and customer_id are plain and no key checks
    // them, since the only key goes to t_clients.
    tEmailMessages.addCacheTableColumn("message_id", Types.INTEGER, 0, 0, 6);
    tEmailMessages.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("email_advance_millis", Types.BIGINT, 0, 0, 1, "minutes");

    tEmailMessages.addCacheTableColumn("email_from", Types.VARCHAR, 200, 0, 1);
    tEmailMessages.addCacheTableColumn("email_to", Types.VARCHAR, 200, 0, 1);
    tEmailMessages.addCacheTableColumn("email_reply_to", Types.VARCHAR, 200, 0, 1);
    tEmailMessages.addCacheTableColumn("email_log_bcc", Types.VARCHAR, 200, 0, 1);
    tEmailMessages.addCacheTableColumn("email_subject", Types.VARCHAR, 200, 0, 1);

    // The body trio matches the saloon templates: 2000 characters of text, then html tagged
    // email_body and ics tagged text_area, both of size 0.
    tEmailMessages.addCacheTableColumn("email_body", Types.VARCHAR, 2000, 0, 1);
    tEmailMessages.addCacheTableColumn("email_body_html", Types.VARCHAR, 0, 0, 1, "email_body");
    tEmailMessages.addCacheTableColumn("email_body_ics", Types.VARCHAR, 0, 0, 1, "text_area");

    // email_send and email_send_ts are a flag and timestamp pair; created_ts and created_by are
    // plain columns.
    tEmailMessages.addCacheTableColumn("email_send", Types.BOOLEAN, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("email_send_ts", Types.TIMESTAMP, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("created_ts", Types.TIMESTAMP, 0, 0, 1);
    tEmailMessages.addCacheTableColumn("created_by", Types.VARCHAR, 200, 0, 1);

    CacheForeignKey fEmailMsgCli = tEmailMessages.addCacheForeignKey("fk_emailMsg_cli", tClients);
    fEmailMsgCli.addForeignKeyColumn("client_no", "client_no");


    // -------------------------
    // WorkShift
    // -------------------------
    CacheTable tWorkShifts = addCacheTable("net.mibetix.crs.beans.WorkShift", "t_work_shifts", true);
    tWorkShifts.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // shift_id is passed 6, and shift_nm allows 100 characters.
    tWorkShifts.addCacheTableColumn("shift_id", Types.INTEGER, 0, 0, 6);
    tWorkShifts.addCacheTableColumn("shift_nm", Types.VARCHAR, 100, 0, 1);

    // from_hhmmss and to_hhmmss carry the tag times, not the weekday_pattern tags of the rule
    // tables.
    tWorkShifts.addCacheTableColumn("from_hhmmss", Types.INTEGER, 0, 0, 1, "times");
    tWorkShifts.addCacheTableColumn("to_hhmmss", Types.INTEGER, 0, 0, 1, "times");

    CacheForeignKey fShiftCli = tWorkShifts.addCacheForeignKey("fk_work_shift_cli", tClients);
    fShiftCli.addForeignKeyColumn("client_no", "client_no");
    // -------------------------
    // feedback
    // -------------------------
    CacheTable tOrderFeedbacks = addCacheTable("net.mibetix.crs.beans.OrderFeedback", "t_order_feedbacks", false);
    tOrderFeedbacks.addCacheTableColumn("client_no", Types.INTEGER, 0, 0, 10);
    // feedback_id is passed 6. saloon_no, customer_id and order_id are plain and no key checks
    // them.
    tOrderFeedbacks.addCacheTableColumn("feedback_id", Types.INTEGER, 0, 0, 6);
    tOrderFeedbacks.addCacheTableColumn("saloon_no", Types.INTEGER, 0, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("customer_id", Types.INTEGER, 0, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("customer_last_nm", Types.VARCHAR, 50, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("customer_first_nm", Types.VARCHAR, 50, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("customer_email", Types.VARCHAR, 128, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("order_id", Types.INTEGER, 0, 0, 1);
    tOrderFeedbacks.addCacheTableColumn("feedback_ts", Types.TIMESTAMP, 0, 0);
    tOrderFeedbacks.addCacheTableColumn("feedback_points", Types.INTEGER, 0, 0);
    tOrderFeedbacks.addCacheTableColumn("feedback_body", Types.VARCHAR, 1000, 0);
    // feedback_reverse is a BOOLEAN passed 1 and is the last column of the schema.
    tOrderFeedbacks.addCacheTableColumn("feedback_reverse", Types.BOOLEAN, 0, 0, 1);

    CacheForeignKey fOrdFeeCli = tOrderFeedbacks.addCacheForeignKey("fk_ordfee_cli", tClients);
    fOrdFeeCli.addForeignKeyColumn("client_no", "client_no");
  }
  
  /**
   * Entry point for dumping the schema. A TransactException raised while building the cache is
   * printed, and the program then returns normally.
   */
  public static void main(String[] args) {
	  try {
		// create builds a fresh CrsCache on each call and prints its DDL; the arguments to main
		// are not used.
		create();
	} catch (TransactException e) {
		// The trace goes to standard error, apart from the DDL on standard output, so redirecting
		// standard output to a file keeps the trace out of the script.
		e.printStackTrace();
	}
  }

  /**
   * Prints the DDL for the whole schema to standard output in three passes: all tables, then all
   * indexes, then all foreign keys. Tables are looked up by name from the cache map, and no loop
   * here depends on the order they were added. Because every table is printed before any index or
   * key, no index or key statement can name a table the script has not yet created.
   */
  public static void create() throws TransactException {
    // Creating the instance runs the whole constructor, so any error in the schema definition
    // shows up here as a TransactException.
    CrsCache cache = new CrsCache();


    for (Iterator<String> i = cache.getCacheTables().keySet().iterator(); i.hasNext();) {
      CacheTable t = cache.getCacheTables().get(i.next());
    }


    // Table statements are wrapped in double quotes. The index and key statements below are
    // printed without quotes.
    for (Iterator<String> i = cache.getCacheTables().keySet().iterator(); i.hasNext();) {
      // Each key from the key set is looked up in the same map to get its table. The print order
      // is the order in which that map's key set iterates.
      CacheTable t = cache.getCacheTables().get(i.next());
      try {
        // If building a table statement throws, that table is left out and the loop continues. The
        // index and key loops behave the same way.
        System.out.println("\"" + t.getCreateSQL(false) + "\"");
      } catch (Exception e) {
      }
    }

    // Indexes are printed only once every table statement is out, since each index statement names
    // its table.
    for (Iterator<String> i = cache.getCacheTables().keySet().iterator(); i.hasNext();) {
      // Seven tables above call addCacheIndex, for eight indexes in all, since t_users has two.
      CacheTable t = cache.getCacheTables().get(i.next());
      for (Iterator<String> j = t.getIndices().keySet().iterator(); j.hasNext();) {
        try {
          // The lookup and the print both sit inside the try, so a failure on one index skips only
          // that index.
          CacheTableIndex ix = t.getIndices().get(j.next());
          System.out.println(ix.getCreateSQL());
        } catch (Exception e) {
        }
      }
    }

    // Foreign keys are printed last because each one names two tables, and the referenced table
    // may come after the referencing one in map order.
    for (Iterator<String> i = cache.getCacheTables().keySet().iterator(); i.hasNext();) {
      // The outer loop over tables is the same as in the passes above, and each table's keys come
      // from its own getForeignKeys map.
      CacheTable t = cache.getCacheTables().get(i.next());
      for (Iterator<String> j = t.getForeignKeys().keySet().iterator(); j.hasNext();) {
        try {
          // As in the index pass, a key whose lookup or DDL throws is skipped and the loop goes on
          // with the next key.
          CacheForeignKey f = t.getForeignKeys().get(j.next());
          System.out.println(f.getCreateSQL());
        } catch (Exception e) {
        }
      }
    }
  }


  /**
   * This public override only calls the superclass finalize, so finalization behaves exactly as it
   * would without it.
   */
  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

}
