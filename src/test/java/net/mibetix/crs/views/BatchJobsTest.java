/*
 * Drives the tenant's batch transactions end to end against the running server. A static setup
 * inserts saloon 2 with placeholder templates and one customer. Each test then builds orders, runs
 * reminder, mail, bulk-confirmation, deletion and queue transactions through the fixture's client,
 * and checks the rows they leave with direct SQL. The tests share customerId and saloon 2, so
 * checks select by order id or by the per-call source name rather than counting rows. The last
 * test adds saloon 3 and a second customer for its failure and repeat cases.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

/**
 * The batch jobs a job runner starts on the CRS server for a tenant: reminders, customer mails and
 * housekeeping. Saloon 2 and its customer are this class's own.
 */
class BatchJobsTest extends CrsClientFixture {

	/**
	 * Milliseconds per hour; DAY is 86,400,000. Order times are offsets from the current time in
	 * these units.
	 */
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;
	private static Integer customerId;

	@BeforeAll
	static void setUp() throws Exception {
		Saloon saloon = saloon(2, "Batch Salon");
		// Each template's %...% placeholders are filled when a job renders it; e.g. %SALOON_NAME%
		// with "Batch Salon" gives the subject asserted in the first test.
		saloon.setEmailReminderSubject("Termin bei %SALOON_NAME%");
		saloon.setEmailReminderBodyHtml("%SALUTATION% %LAST_NM%: %ITEMS%");
		saloon.setSmsReminderService("smsgate");
		saloon.setEmailBirthdateSubject("Alles Gute");
		saloon.setEmailBirthdateHtml("Liebe %FIRST_NM% %LAST_NM%, %LINK%");
		saloon.setEmailOrderNotificationHtml("%FIRST_NM%: %WEEKS-SINCE-APPOINTMENT% Wochen");
		saloon.setEmailFeedbackSubject("Bewertung %points% von %customer_last_nm%");
		saloon.setEmailFeedbackBodyHtml("%message%");
		saloon.setEmailPaymentCancelHtml("%LAST_NM% %TRANSACTION_AMOUNT% %TRANSACTION_CURRENCY%");
		// Supplies the currency after the amount in the payment cancel mail, giving "12.50 EUR".
		saloon.setOnlinePreauthCurrencyCd("EUR");
		saloon.setEmailPolicyDataProtectionHtml("%SALUTATION% %LAST_NM% %DATAPROTECTION_URL%");
		insert(saloon);
		Customer customer = customer("Batch", "0171 2345");
		// These flags put the customer in the birthday, feedback and order-notification views;
		// customerNew is cleared again once an order is done.
		customer.setCustomerNew(true);
		customer.setCustomerBirthdateMail(true);
		customer.setCustomerFeedbackMail(true);
		customer.setOrderNotificationAccepted(1);
		// Thirty years back, then three days forward: the birthday falls three days ahead and the
		// age reached is 30, which the birthday view must report.
		Calendar birthdate = Calendar.getInstance();
		birthdate.add(Calendar.YEAR, -30);
		birthdate.add(Calendar.DAY_OF_YEAR, 3);
		customer.setCustomerBirthdate(birthdate.getTime());
		customerId = insert(customer).getCustomerId();
	}

	/** A saloon that sends mail and SMS reminders up to two days ahead. */
	private static Saloon saloon(int saloonNo, String name) {
		// Reminder advance of two days makes an order beginning one hour from now due for both
		// mail and SMS reminders.
		Saloon saloon = new Saloon();
		saloon.setClientNo(1);
		saloon.setSaloonNo(saloonNo);
		saloon.setSaloonNm(name);
		saloon.setOnlineSaloonEmail("salon@example.com");
		saloon.setEmailReminderFrom("noreply@example.com");
		saloon.setEmailReminderReplyTo("reply@example.com");
		saloon.setEmailReminderAdvanceMillis(2 * DAY);
		saloon.setSmsReminderAdvanceMillis(2 * DAY);
		saloon.setSmsReminderBody("Termin bei %SALOON_NAME%");
		return saloon;
	}

	private static Customer customer(String lastNm, String mobile) {
		Customer customer = new Customer();
		customer.setClientNo(1);
		customer.setCustomerSalutationNo(2);
		customer.setCustomerLastNm(lastNm);
		customer.setCustomerFirstNm("Bernd");
		customer.setCustomerEmail(lastNm.toLowerCase() + "@example.com");
		customer.setCustomerPhone1(mobile);
		customer.setCustomerPhone1Sms(true);
		return customer;
	}

	/** An order with mail and SMS reminders and a confirmation mail, and one position at begin. */
	private static Order order(int saloonNo, Integer customerId, long begin) throws Exception {
		Order order = new Order();
		order.setClientNo(1);
		order.setSaloonNo(saloonNo);
		order.setCustomerId(customerId);
		order.setReminderEmail(true);
		order.setReminderSms(true);
		order.setConfirmationEmail(true);
		// The order is inserted first because the position needs its generated order id, returned
		// once the client's cache has the row.
		order = insert(order);
		OrderPosition position = new OrderPosition();
		position.setClientNo(1);
		position.setOrderId(order.getOrderId());
		position.setOrdinalPosition(1);
		position.setItemNo(1);
		position.setEmployeeId(1);
		position.setBeginTs(new Date(begin));
		position.setDurationMillis(HOUR);
		insert(position);
		return order;
	}

	/**
	 * Gives the first column of the first row, or null when there is none, so tests can assert
	 * absence with assertNull.
	 */
	private static Object first(String sql, Object... params) throws Exception {
		List<Object> values = sql(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	/** The row of the view whose key is key. */
	private static <T> T find(List<T> rows, Function<T, Object> keyOf, Object key) {
		// key.equals is called on the key, so the key must not be null. No match gives null, which
		// the callers then dereference.
		return rows.stream().filter(r -> key.equals(keyOf.apply(r))).findFirst().orElse(null);
	}

	private static String mail(String source) throws Exception {
		// Selects by creator_nm, which is the source set on the mail transaction. The three fields
		// are joined with bars; no matching mail gives null.
		return (String) first("SELECT concat(subject, '|', reply_to_addr, '|', body_html) FROM t_msq_emails WHERE creator_nm=?", source);
	}

	@Test
	void remindersAndConfirmationsOfDueOrders() throws Exception {
		// The position begins one hour ahead, well inside the two-day advance, so both reminder
		// jobs pick the order up.
		Integer orderId = order(2, customerId, System.currentTimeMillis() + HOUR).getOrderId();
		VROrderReminder reminder = find(list(new TViewOrderReminder()), r -> r.getOrder().getOrderId(), orderId);
		assertEquals("Haarschnitt", reminder.getOrderText());
		VROrderConfirmation confirmation = find(list(new TViewOrderConfirmation()), r -> r.getOrder().getOrderId(), orderId);
		assertEquals("Batch Salon", confirmation.getSaloon().getSaloonNm());

		// Both send jobs run for client 1 and cover every due order of that client, not only this
		// one.
		TSendMailOrderReminders mails = new TSendMailOrderReminders();
		mails.setClientNo(1);
		execute(mails);
		TSendSmsOrderReminders sms = new TSendSmsOrderReminders();
		sms.setClientNo(1);
		execute(sms);
		// process_id holds the outcome per order: "successful" here, the error text in the last
		// test.
		assertEquals("successful", first("SELECT process_id FROM t_order_email_reminders WHERE order_id=?", orderId));
		assertEquals("successful", first("SELECT process_id FROM t_order_sms_reminders WHERE order_id=?", orderId));
		// Joins the mail with its recipient, attachment and queue: one calendar attachment and the
		// queue name must be present. Only the first joined row is checked.
		assertEquals("Termin bei Batch Salon|batch@example.com|Ihr Termin.ics|hermes", first("SELECT e.subject || '|' || r.email_addr || '|' "
				+ "|| a.email_attachment_file_name || '|' || q.queue_nm FROM t_msq_emails e JOIN t_msq_email_recipients r ON r.email_message_id=e.email_message_id "
				+ "JOIN t_msq_email_attachments a ON a.email_message_id=e.email_message_id JOIN t_msq_queues q ON q.email_message_id=e.email_message_id "
				+ "WHERE e.order_id=?", orderId));
		// Salutation 2 and %ITEMS% expand into the body; item 1's name is the expected item text.
		assertTrue(((String) first("SELECT body_html FROM t_msq_emails WHERE order_id=?", orderId)).startsWith("Sehr geehrter Herr Batch: Haarschnitt"));
		// The mobile "0171 2345" is sent as country 49 and number 1712345: the trunk zero and the
		// space are dropped.
		assertEquals("smsgate 49 1712345", first("SELECT to_service || ' ' || to_country || ' ' || to_number FROM t_msq_smss WHERE order_id=?", orderId));
	}

	@Test
	void customerMailsForBirthdaysDoneOrdersAndFeedback() throws Exception {
		// A seven-day window from today includes the birthday three days ahead.
		TViewCustomerBirthdays birthdays = new TViewCustomerBirthdays();
		birthdays.setDay(new Date());
		birthdays.setNextDays(7);
		VRCustomerBirthday birthday = find(list(birthdays), b -> b.getCustomer().getCustomerId(), customerId);
		assertEquals(List.of(30, 3), List.of(birthday.getAge(), birthday.getDays()));
		TViewBirthdateNotificationCustomers birthdayMails = new TViewBirthdateNotificationCustomers();
		birthdayMails.setClientNo(1);
		Customer customer = find(list(birthdayMails), c -> c.getCustomerId(), customerId);
		TBirthdateNotificationMail birthdayMail = new TBirthdateNotificationMail();
		birthdayMail.setClientNo(1);
		birthdayMail.setSaloonNo(2);
		// The id comes from the notification view's row, so a customer missing from that view
		// fails the test here.
		birthdayMail.setCustomerId(customer.getCustomerId());
		birthdayMail.setOnlineServiceUrl("https://portal.example/s");
		birthdayMail.setQueueNm("hermes");
		birthdayMail.setSource("k1-birthday");
		execute(birthdayMail);
		// Reply-to is the saloon's online email, and %LINK% is replaced by the service URL set on
		// the transaction.
		assertEquals("Alles Gute|salon@example.com|Liebe Bernd Batch, https://portal.example/s", mail("k1-birthday"));
		// The first confirmation inserts the customer's row, the next one updates it.
		for (long delivered : new long[] { 1000, 2000 }) {
			TBirthdateNotificationBulk confirm = new TBirthdateNotificationBulk();
			confirm.setClientNo(1);
			confirm.setCustomerId(customerId);
			confirm.setDeliveredTs(new Date(delivered));
			execute(confirm);
		}
		// A single row holding 2000 ms shows the second confirmation updated the row rather than
		// adding another.
		assertEquals(List.of(new Timestamp(2000)), sql("SELECT delivered_ts FROM t_birthdate_notifications WHERE customer_id=?", customerId));

		// A done order moves to the old orders and makes the customer a regular one.
		Order order = order(2, customerId, System.currentTimeMillis() - DAY);
		TOrderDone done = new TOrderDone();
		done.setRow(order);
		TBulkOrderDone doneBulk = new TBulkOrderDone();
		doneBulk.addTransaction(done);
		// Waits for the bulk's modify event, so the cache has the done order before the checks
		// that follow.
		executeNotifying(doneBulk);
		assertEquals(true, first("SELECT order_done FROM t_old_orders WHERE order_id=?", order.getOrderId()));
		// Marking the order done clears the customer's new flag to null.
		assertNull(first("SELECT customer_new FROM t_customers WHERE customer_id=?", customerId));
		TViewOrderNotificationCustomers notified = new TViewOrderNotificationCustomers();
		notified.setClientNo(1);
		notified.setSaloonNo(2);
		assertEquals("Batch", find(list(notified), (Customer c) -> c.getCustomerId(), customerId).getCustomerLastNm());
		TOrderNotificationMail notification = new TOrderNotificationMail();
		notification.setClientNo(1);
		notification.setSaloonNo(2);
		notification.setCustomerId(customerId);
		// The six weeks fill %WEEKS-SINCE-APPOINTMENT% in the notification body.
		notification.setWeeks(6);
		notification.setQueueNm("hermes");
		notification.setSource("k1-notification");
		execute(notification);
		assertTrue(mail("k1-notification").endsWith("|Bernd: 6 Wochen"));
		TOrderNotificationBulk notificationDone = new TOrderNotificationBulk();
		notificationDone.setClientNo(1);
		notificationDone.setSaloonNo(2);
		notificationDone.setCustomerId(customerId);
		notificationDone.setDeliveredTs(new Date());
		execute(notificationDone);
		// H2 returns count(*) as a Long, hence 1L in the expected list.
		assertEquals(List.of(1L), sql("SELECT count(*) FROM t_order_notifications WHERE customer_id=? AND delivered_ts IS NOT NULL", customerId));

		TViewFeedbackNotificationCustomers feedbackCustomers = new TViewFeedbackNotificationCustomers();
		feedbackCustomers.setClientNo(1);
		assertEquals(customerId, find(list(feedbackCustomers), (Customer c) -> c.getCustomerId(), customerId).getCustomerId());
		TFeedbackMail feedback = new TFeedbackMail();
		feedback.setClientNo(1);
		feedback.setSaloonNo(2);
		feedback.setCustomerId(customerId);
		feedback.setOrderId(order.getOrderId());
		feedback.setPoints(4);
		// The angle brackets come back escaped in the mail body, as the assertion below expects.
		feedback.setMessage("<gut>");
		feedback.setFeedbackTs(new Date());
		feedback.setFromAddr("noreply@example.com");
		feedback.addToAddr("salon@example.com");
		feedback.setQueueNm("hermes");
		feedback.setSource("k1-feedback");
		execute(feedback);
		assertEquals(4, first("SELECT feedback_points FROM t_order_feedbacks WHERE order_id=?", order.getOrderId()));
		// No reply-to is stored for the feedback mail, so the middle field is empty.
		assertEquals("Bewertung 4 von Batch||&lt;gut&gt;", mail("k1-feedback"));

		// Done orders past their retention are listed for deletion, and old orders are deleted.
		TViewOrdersDeleteable deleteable = new TViewOrdersDeleteable();
		// Viewing as of thirty days ahead puts the done order past its retention.
		deleteable.setNow(new Date(System.currentTimeMillis() + 30 * DAY));
		assertEquals(order.getOrderId(), find(list(deleteable), (VROrder o) -> o.getOrder().getOrderId(), order.getOrderId()).getOrder().getOrderId());
		TDeleteOldOrders deleteOld = new TDeleteOldOrders();
		deleteOld.setClientNo(1);
		// The old order began a day ago, before this cut-off, so it is deleted.
		deleteOld.setDeleteBeforeDate(new Date());
		execute(deleteOld);
		assertNull(first("SELECT order_id FROM t_old_orders WHERE order_id=?", order.getOrderId()));
	}

	@Test
	void paymentCancelDataProtectionQueuedMailAndJournal() throws Exception {
		TPaymentCancelMail cancel = new TPaymentCancelMail();
		cancel.setClientNo(1);
		cancel.setSaloonNo(2);
		cancel.setCustomerId(customerId);
		// 12.5 is formatted with two decimals before the currency code.
		cancel.setTransactionAmount(12.5);
		cancel.setQueueNm("hermes");
		cancel.setSource("k1-cancel");
		execute(cancel);
		assertTrue(mail("k1-cancel").endsWith("|Batch 12.50 EUR"));

		TDataProtectionMail dataProtection = new TDataProtectionMail();
		dataProtection.setClientNo(1);
		dataProtection.setSaloonNo(2);
		dataProtection.setCustomerId(customerId);
		dataProtection.setEmail("batch@example.com");
		dataProtection.setQueueNm("hermes");
		dataProtection.setSource("k1-privacy");
		execute(dataProtection);
		// No data-protection subject is set on saloon 2, so the subject field is empty.
		assertEquals("|salon@example.com|Sehr geehrter Herr Batch https://www.salon-portal.example/crs-online-1/service?privacy=1", mail("k1-privacy"));

		// A queued message goes out as a mail once it is due.
		TQueuedDataProtectionMail queued = new TQueuedDataProtectionMail();
		queued.setClientNo(1);
		queued.setSaloonNo(2);
		queued.setCustomerId(customerId);
		queued.setEmail("batch@example.com");
		queued.setQueueNm("hermes");
		queued.setSource("k1-queued");
		// The send time is a minute in the past, so the queue job finds it due on its first run.
		queued.setSendTs(new Date(System.currentTimeMillis() - 60000));
		execute(queued);
		TSendQueuedMessages send = new TSendQueuedMessages();
		send.setClientNo(1);
		execute(send);
		// A sent message is removed from the queue table.
		assertEquals(List.of(), sql("SELECT message_id FROM t_queued_messages WHERE creator_nm='k1-queued'"));
		assertTrue(mail("k1-queued").startsWith("|salon@example.com|Sehr geehrter Herr Batch"));

		TQueueJournal journal = new TQueueJournal();
		journal.setJournalSource("crs");
		journal.setContextNm("customer");
		journal.setContextKey("" + customerId);
		journal.setQueueNm("journal");
		// Executing the journal transaction returns the generated entry id as a Long.
		Long entryId = (Long) execute(journal);
		assertEquals("" + customerId, first("SELECT context_key FROM t_journal_entries WHERE journal_entry_id=?", entryId));
		assertEquals("journal", first("SELECT queue_nm FROM t_journal_entry_queues WHERE journal_entry_id=?", entryId));
	}

	@Test
	void remindersAreSentOnceFailuresAreLoggedAndQueuedMessagesWaitTillDue() throws Exception {
		Saloon saloon = saloon(3, "Rules Salon");
		// Saloon 3 has a reminder body but no reminder subject, so the mail job records that error
		// for the order and queues no mail.
		saloon.setEmailReminderBodyHtml("%ITEMS%");
		insert(saloon);
		// A Swiss-format number, to check the SMS routing for foreign countries.
		Integer swiss = insert(customer("Rules", "0041 79 123 45 67")).getCustomerId();
		Integer orderId = order(3, swiss, System.currentTimeMillis() + HOUR).getOrderId();
		TSendMailOrderReminders mails = new TSendMailOrderReminders();
		mails.setClientNo(1);
		execute(mails);
		assertEquals("email_reminder_subject not found in saloons", first("SELECT process_id FROM t_order_email_reminders WHERE order_id=?", orderId));
		assertNull(first("SELECT email_message_id FROM t_msq_emails WHERE order_id=?", orderId));
		// A number outside Germany goes through dimoco, without country code and trunk zero.
		for (int run = 0; run < 2; run++) {
			TSendSmsOrderReminders sms = new TSendSmsOrderReminders();
			sms.setClientNo(1);
			execute(sms);
		}
		// Two runs leave exactly one SMS row, so a reminder already sent is not sent again.
		assertEquals(List.of("dimoco 41 791234567"), sql("SELECT to_service || ' ' || to_country || ' ' || to_number FROM t_msq_smss WHERE order_id=?", orderId));

		TQueuedDataProtectionMail later = new TQueuedDataProtectionMail();
		later.setClientNo(1);
		later.setSaloonNo(3);
		later.setEmail("rules@example.com");
		later.setSource("k1-later");
		// Due only tomorrow, so the queue job below leaves it in place and no mail exists for its
		// source.
		later.setSendTs(new Date(System.currentTimeMillis() + DAY));
		execute(later);
		TSendQueuedMessages send = new TSendQueuedMessages();
		send.setClientNo(1);
		execute(send);
		assertEquals(1, sql("SELECT message_id FROM t_queued_messages WHERE creator_nm='k1-later'").size());
		assertNull(mail("k1-later"));
	}
}
