/*
 * Runs admin and master data transactions through the fixture inherited from CrsClientFixture and
 * checks their effect on cached rows and, through SQL, in the database. Bulk transactions are
 * built by adding TInsert, TUpdate or TDelete steps and run with executeNotifying. The transaction
 * read back from notified then gives ids assigned during execution. The long first test builds on
 * its own earlier steps, such as items, customers and the template order, so its sections must
 * keep their order. The other two tests cover refusals when deleting used items and the merging of
 * two customers.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerGroup;
import net.mibetix.crs.beans.CustomerLetter;
import net.mibetix.crs.beans.CustomerLog;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemPrice;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Pricelist;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.User;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;

/**
 * Admin and master data: the transactions an admin or desktop client sends to the CRS server.
 */
class AdminTransactionsTest extends CrsClientFixture {

	/**
	 * Item factory with a 30 minute duration; calling it again with the same number yields a fresh
	 * object that works as a lookup key, as in cached(item(21)) and setKey(item(30)).
	 */
	static Item item(int itemNo) {
		Item i = new Item();
		i.setClientNo(1);
		i.setItemNo(itemNo);
		i.setItemShortcut("I" + itemNo);
		i.setItemNm("Item " + itemNo);
		i.setDurationMillis(1800000L);
		return i;
	}

	@Test
	void adminAndMasterDataTransactionsWork() throws Exception {
		// Imports: a customer gets the value of its salutation; items and a price list.
		Customer imported = customer("Import");
		// Salutation number 2 must come back as its text after the import.
		imported.setCustomerSalutationNo(2);
		TInsert insertCustomer = new TInsert();
		insertCustomer.setRow(imported);
		TBulkImportCustomers importCustomers = new TBulkImportCustomers();
		importCustomers.addTransaction(insertCustomer);
		executeNotifying(importCustomers);
		// The customer is read back from the first step of the notified bulk, so the key used with
		// cached is the executed row.
		imported = (Customer) ((TInsert) ((TBulkImportCustomers) notified).getTransactions().get(0)).getRow();
		assertEquals("Sehr geehrter Herr", ((Customer) cached(imported)).getCustomerSalutation());

		TBulkImportItems importItems = new TBulkImportItems();
		for (int itemNo : new int[] { 20, 21 }) {
			TInsert t = new TInsert();
			t.setRow(item(itemNo));
			importItems.addTransaction(t);
		}
		executeNotifying(importItems);
		assertEquals("Item 21", ((Item) cached(item(21))).getItemNm());

		Pricelist pricelist = new Pricelist();
		pricelist.setClientNo(1);
		pricelist.setValidFrom(day(-400));
		ItemPrice price = new ItemPrice();
		price.setClientNo(1);
		// The price shares the list's validFrom, which is the column the SQL check below selects
		// on.
		price.setValidFrom(pricelist.getValidFrom());
		price.setItemNm("Item 20");
		TBulkImportItemPrices importPrices = new TBulkImportItemPrices();
		for (TRow row : new TRow[] { pricelist, price }) {
			TInsert t = new TInsert();
			t.setRow(row);
			importPrices.addTransaction(t);
		}
		executeNotifying(importPrices);
		assertEquals(List.of("Item 20"), sql("select item_nm from t_item_prices where valid_from=?", pricelist.getValidFrom()));

		// A package's items and the saloon's calendars are numbered in turn, then reordered.
		CustomerGroup group = new CustomerGroup();
		group.setClientNo(1);
		group.setCustomerGroupNo(1);
		group.setCustomerGroupNm("Alle");
		// The group and the package go in before the saloon items that name package 1.
		insert(group);
		SaloonPackage pkg = new SaloonPackage();
		pkg.setClientNo(1);
		pkg.setSaloonNo(1);
		pkg.setPackageNo(1);
		pkg.setPackageNm("Paket");
		pkg.setCustomerGroupNo(1);
		insert(pkg);
		SaloonItem[] saloonItems = new SaloonItem[2];
		for (int i = 0; i < 2; i++) {
			SaloonItem si = new SaloonItem();
			si.setClientNo(1);
			si.setSaloonNo(1);
			si.setPackageNo(1);
			si.setItemNo(20 + i);
			TInsertSaloonItem t = new TInsertSaloonItem();
			t.setRow(si);
			saloonItems[i] = (SaloonItem) executeNotifying(t);
			// No ordinal position is set on the row; TInsertSaloonItem numbers the items 1 then 2
			// in insertion order, and calendars get the same treatment below.
			assertEquals(i + 1, saloonItems[i].getOrdinalPosition());
		}
		SaloonCalendar[] calendars = new SaloonCalendar[2];
		for (int i = 0; i < 2; i++) {
			SaloonCalendar sc = new SaloonCalendar();
			sc.setClientNo(1);
			sc.setSaloonNo(1);
			sc.setEmployeeId(i + 1);
			TInsertSaloonCalendar t = new TInsertSaloonCalendar();
			t.setRow(sc);
			calendars[i] = (SaloonCalendar) executeNotifying(t);
			assertEquals(i + 1, calendars[i].getOrdinalPosition());
		}
		TBulkSaloonPackageItemPos itemPos = new TBulkSaloonPackageItemPos();
		TBulkCalendarPos calendarPos = new TBulkCalendarPos();
		for (int i = 0; i < 2; i++) {
			// Reverses the order: index 0 gets position 2 and index 1 gets position 1, each sent
			// as an update inside one bulk per kind.
			saloonItems[i].setOrdinalPosition(2 - i);
			TUpdate u = new TUpdate();
			u.setRow(saloonItems[i]);
			itemPos.addTransaction(u);
			calendars[i].setOrdinalPosition(2 - i);
			u = new TUpdate();
			u.setRow(calendars[i]);
			calendarPos.addTransaction(u);
		}
		executeNotifying(itemPos);
		executeNotifying(calendarPos);
		assertEquals(1, ((SaloonItem) cached(saloonItems[1])).getOrdinalPosition());
		assertEquals(2, ((SaloonCalendar) cached(calendars[0])).getOrdinalPosition());

		// Passwords: the manager's in the client options, the saloon's on the user "salon".
		TSetManagerPassword manager = new TSetManagerPassword();
		manager.setClientNo(1);
		manager.setPassword("chef");
		assertEquals("chef", ((ClientOption) executeNotifying(manager)).getManagerPassword());
		TSetSaloonPassword saloonPassword = new TSetSaloonPassword();
		saloonPassword.setClientNo(1);
		saloonPassword.setPassword("kasse");
		// Without a user whose login is salon, the saloon password fails with code 11; after that
		// user is inserted, the same transaction succeeds and returns the user.
		assertEquals(11, assertThrows(TransactException.class, () -> execute(saloonPassword)).getCode());
		User salon = new User();
		salon.setClientNo(1);
		salon.setUserNm("Salon");
		salon.setUserType(1);
		salon.setLoginNm("salon");
		insert(salon);
		assertEquals("kasse", ((User) executeNotifying(saloonPassword)).getLoginPwd());

		// Saloon flags reach the client's cache through the modify event.
		TSetHideAbsentEmployees hide = new TSetHideAbsentEmployees();
		TSetDisableOnlineItemPrices prices = new TSetDisableOnlineItemPrices();
		TSetDisableOnlineItemDurations durations = new TSetDisableOnlineItemDurations();
		hide.setClientNo(1);
		hide.setSaloonNo(1);
		hide.setHideAbsentEmployees(true);
		prices.setClientNo(1);
		prices.setSaloonNo(1);
		prices.setDisableOnlineItemPrices(true);
		durations.setClientNo(1);
		durations.setSaloonNo(1);
		durations.setDisableOnlineItemDurations(true);
		executeNotifying(hide);
		executeNotifying(prices);
		executeNotifying(durations);
		Saloon saloon = new Saloon();
		saloon.setClientNo(1);
		saloon.setSaloonNo(1);
		saloon = (Saloon) cached(saloon);
		assertTrue(saloon.getHideAbsentEmployees() && saloon.getDisableOnlineItemPrices() && saloon.getDisableOnlineItemDurations());
		// The database column is read too, proving the flag was stored and not only cached.
		assertEquals(List.of(true), sql("select disable_online_item_durations from t_saloons where client_no=1 and saloon_no=1"));

		// Deleting an item frees the items that had it as rest item and drops its employee items.
		Item rest = item(22);
		insert(rest);
		Item withRest = item(23);
		// Item 23 names item 22 as its rest item, and an employee item uses 22, so deleting 22 has
		// to deal with both.
		withRest.setRestItemNo(22);
		insert(withRest);
		EmployeeItem employeeItem = new EmployeeItem();
		employeeItem.setClientNo(1);
		employeeItem.setEmployeeId(1);
		employeeItem.setItemNo(22);
		insert(employeeItem);
		TBulkDeleteItem deleteItem = new TBulkDeleteItem();
		deleteItem.setKey(rest);
		executeNotifying(deleteItem);
		assertNull(cached(rest));
		assertNull(cached(employeeItem));
		assertNull(((Item) cached(withRest)).getRestItemNo());

		// Deleting a customer or a saloon removes their letters first.
		Saloon second = new Saloon();
		second.setClientNo(1);
		second.setSaloonNo(2);
		second.setSaloonNm("Filiale");
		insert(second);
		Customer lettered = insert(customer("Brief"));
		// One letter per saloon, so each of the two deletes below has a letter to remove first.
		for (int saloonNo : new int[] { 1, 2 }) {
			CustomerLetter letter = new CustomerLetter();
			letter.setClientNo(1);
			letter.setSaloonNo(saloonNo);
			letter.setCustomerId(lettered.getCustomerId());
			letter.setCustomerLetterType(1);
			letter.setLetterSentTs(new Date());
			insert(letter);
		}
		TBulkDeleteSaloon deleteSaloon = new TBulkDeleteSaloon();
		deleteSaloon.setKey(second);
		executeNotifying(deleteSaloon);
		assertNull(cached(second));
		TBulkDeleteCustomer deleteCustomer = new TBulkDeleteCustomer();
		deleteCustomer.setKey(lettered);
		executeNotifying(deleteCustomer);
		assertNull(cached(lettered));
		// The count comes back as a Long, hence 0L.
		assertEquals(List.of(0L), sql("select count(*) from t_customer_letters where customer_id=?", lettered.getCustomerId()));

		// Moving a position's time also stamps its order.
		Customer serial = insert(customer("Serie"));
		VROrder template = order(serial, 1, at(day(3), 10));
		OrderPosition oldPosition = template.getVROrderPositions().get(1).getOrderPosition();
		// The new position is a clone that differs only in its begin time, and the move is given
		// both rows.
		OrderPosition newPosition = (OrderPosition) oldPosition.clone();
		newPosition.setBeginTs(at(day(3), 11));
		TBulkUpdateOrderPositionTime move = new TBulkUpdateOrderPositionTime();
		move.setOldOrderPosition(oldPosition);
		move.setNewOrderPosition(newPosition);
		executeNotifying(move);
		assertEquals(at(day(3), 11), ((OrderPosition) cached(newPosition)).getBeginTs());
		assertNotNull(((Order) cached(template.getOrder())).getModifiedTs());
		// The template now carries the moved position for the series built from it.
		template.getVROrderPositions().get(1).setOrderPosition(newPosition);

		// A series from the template: a weekly copy, an absent copy and a waiting list entry.
		TBulkAddSerialOrder addSerial = new TBulkAddSerialOrder();
		addSerial.setVrOrder(template);
		// Start dates 10, 17 and 24 days ahead at 11:00, one for each kind: a regular copy, an
		// absent copy and a waiting list entry.
		addSerial.setStartDates(new Vector<>(List.of(at(day(10), 11))));
		addSerial.setAbsentStartDates(new Vector<>(List.of(at(day(17), 11))));
		addSerial.setWaitingStartDates(new Vector<>(List.of(at(day(24), 11))));
		executeNotifying(addSerial);
		Integer templateId = template.getOrder().getOrderId();
		// The template becomes its own parent, so the copy query excludes its id.
		assertEquals(templateId, ((Order) cached(template.getOrder())).getParentOrderId());
		List<Object> copies = sql("select order_id from t_orders where parent_order_id=? and order_id<>?", templateId, templateId);
		assertEquals(1, copies.size());
		// The absent copy is stored with order_deleted_type 3.
		assertEquals(List.of(3), sql("select order_deleted_type from t_absent_orders where parent_order_id=?", templateId));
		// Timestamps are compared as epoch milliseconds, so the Date subclass returned by the
		// query does not matter.
		assertEquals(List.of(at(day(24), 11).getTime()),
				sql("select t.from_ts from t_waitinglist_timeranges t join t_waitinglist_orders o on o.wlist_order_id=t.wlist_order_id where o.customer_id=?",
						serial.getCustomerId()).stream().map(d -> ((Date) d).getTime()).toList());

		// The copy is the last of its series; the template is not.
		TIsLastSerialOrder isLast = new TIsLastSerialOrder();
		isLast.setClientNo(1);
		isLast.setParentOrderId(templateId);
		isLast.setOrderId((Integer) copies.get(0));
		// For the last copy the transaction answers that copy's start date, and for the template
		// it answers false, so the result type differs by case.
		assertEquals(at(day(10), 11), execute(isLast));
		isLast.setOrderId(templateId);
		assertEquals(false, execute(isLast));

		// Serial pauses: the latest begin among those of one parent.
		EmployeeSaloonPauseTime pause = null;
		// The first pause has no parent and the second gets the first's id as parent; pause keeps
		// pointing at the first.
		for (int days : new int[] { 5, 12 }) {
			EmployeeSaloonPauseTime p = new EmployeeSaloonPauseTime();
			p.setClientNo(1);
			p.setEmployeeId(1);
			p.setSaloonNo(1);
			p.setBeginTs(at(day(days), 13));
			p.setDurationMillis(1800000L);
			p.setParentPauseId(pause == null ? null : pause.getPauseId());
			p = insert(p);
			pause = pause == null ? p : pause;
		}
		TReadLatestSerialPauseDate latestPause = new TReadLatestSerialPauseDate();
		latestPause.setClientNo(1);
		latestPause.setSaloonNo(1);
		latestPause.setParentSerialPauseId(pause.getPauseId());
		// Of the pauses 5 and 12 days ahead, the later one at 13:00 is expected.
		assertEquals(at(day(12), 13).getTime(), ((Date) execute(latestPause)).getTime());

		// A waiting list entry: order, position and time range linked by the bulk, then handled.
		WaitingListOrder wl = new WaitingListOrder();
		wl.setClientNo(1);
		wl.setSaloonNo(1);
		wl.setCustomerId(serial.getCustomerId());
		WaitingListOrderPosition wlp = new WaitingListOrderPosition();
		wlp.setClientNo(1);
		wlp.setItemNo(1);
		wlp.setOrdinalPosition(1);
		WaitingListTimerange wlt = new WaitingListTimerange();
		wlt.setClientNo(1);
		wlt.setFromTs(at(day(30), 9));
		wlt.setToTs(at(day(30), 18));
		TBulkUpdateWaitingList waitingList = new TBulkUpdateWaitingList();
		// The alternative order set on the bulk must end up as the waiting list order's
		// alternativ_order_id.
		waitingList.setAlternativeOrderId(templateId);
		for (TRow row : new TRow[] { wl, wlp, wlt }) {
			TInsert t = new TInsert();
			t.setRow(row);
			waitingList.addTransaction(t);
		}
		// The new id comes from the returned bulk, while the executed steps come from notified and
		// are used below to build the deletes.
		Integer wlistOrderId = ((TBulkUpdateWaitingList) executeNotifying(waitingList)).getOrderId();
		TBulkUpdateWaitingList done = (TBulkUpdateWaitingList) notified;
		wl.setWlistOrderId(wlistOrderId);
		assertEquals(templateId, ((WaitingListOrder) cached(wl)).getAlternativOrderId());
		THandleWaitinglistEntry handle = new THandleWaitinglistEntry();
		handle.setWaitingListOrderId(new Vector<>(List.of(wlistOrderId)));
		// Deletes run in reverse insertion order, so the time range and the position go before the
		// order.
		for (int i = 2; i >= 0; i--) {
			TDelete d = new TDelete();
			d.setKey(((TInsert) done.getTransactions().get(i)).getRow());
			handle.addTransaction(d);
		}
		executeNotifying(handle);
		assertEquals(List.of(wlistOrderId), ((THandleWaitinglistEntry) notified).getWaitingListOrderIds());
		assertNull(cached(wl));
	}

	@Test
	void deleteItemIsRefusedWhileAnOrderOrAPackageUsesIt() throws Exception {
		insert(item(30));
		// An order using item 30 makes its delete fail with code 18 and item_has_orders.
		order(insert(customer("Kunde30")), 30, at(day(4), 10));
		TBulkDeleteItem delete = new TBulkDeleteItem();
		delete.setKey(item(30));
		TransactException e = assertThrows(TransactException.class, () -> execute(delete));
		assertEquals(18, e.getCode());
		assertEquals("item_has_orders", e.getMessage());

		insert(item(31));
		CustomerGroup group = new CustomerGroup();
		group.setClientNo(1);
		group.setCustomerGroupNo(31);
		group.setCustomerGroupNm("Gruppe");
		insert(group);
		SaloonPackage pkg = new SaloonPackage();
		pkg.setClientNo(1);
		pkg.setSaloonNo(1);
		pkg.setPackageNo(31);
		pkg.setPackageNm("Paket 31");
		pkg.setCustomerGroupNo(31);
		insert(pkg);
		SaloonItem si = new SaloonItem();
		si.setClientNo(1);
		si.setSaloonNo(1);
		si.setPackageNo(31);
		si.setItemNo(31);
		si.setOrdinalPosition(1);
		insert(si);
		delete.setKey(item(31));
		// Item 31 is only part of a package, which gives the same code 18 but item_in_package.
		e = assertThrows(TransactException.class, () -> execute(delete));
		assertEquals(18, e.getCode());
		assertEquals("item_in_package", e.getMessage());
		// Neither refused delete removed its item from the cache.
		assertNotNull(cached(item(30)));
		assertNotNull(cached(item(31)));
	}

	@Test
	void mergeMovesOrdersLogsAndContactDataToTheLeadingCustomer() throws Exception {
		Customer lead = customer("Leading");
		lead.setCustomerCommentTxt("A");
		lead = insert(lead);
		Customer merged = customer("Mergeme");
		merged.setCustomerPhone1("0170 111");
		merged.setCustomerCommentTxt("B");
		merged.setCustomerCity("Ort");
		merged.setCustomerReminderSms(true);
		merged = insert(merged);
		// The order and the log belong to the customer that will be merged away.
		VROrder order = order(merged, 1, at(day(5), 10));
		CustomerLog log = new CustomerLog();
		log.setClientNo(1);
		log.setCustomerId(merged.getCustomerId());
		log.setCustomerLogSubject("alt");
		insert(log);

		// The candidates leave out the leading customer itself.
		TViewMergeCustomers candidates = new TViewMergeCustomers(Customer.class.getName());
		// The upper case term still finds the customer created from Mergeme.
		candidates.setSearchTerm("MERGEME");
		candidates.setCustomerIdValid(lead.getCustomerId());
		List<Object> found = list(candidates);
		assertEquals(1, found.size());
		assertEquals(merged.getCustomerId(), ((VRMergeCustomer) found.get(0)).getCustomerId());
		candidates.setCustomerIdValid(merged.getCustomerId());
		assertTrue(list(candidates).isEmpty());

		TBulkMergeCustomer merge = new TBulkMergeCustomer();
		merge.setCustomerId(lead.getCustomerId());
		// The candidate row from the view, cast to Customer, is what gets merged.
		merge.setCustomerToMerge((Customer) found.get(0));
		executeNotifying(merge);
		assertNull(cached(merged));
		assertEquals(lead.getCustomerId(), ((Order) cached(order.getOrder())).getCustomerId());
		Customer after = (Customer) cached(lead);
		// Phone and city of the merged customer end up on the leading customer.
		assertEquals("0170 111", after.getCustomerPhone1());
		// Comments are joined with the leader's first and the merged one's second, separated by a
		// semicolon and a space.
		assertEquals("A; B", after.getCustomerCommentTxt());
		assertEquals("Ort", after.getCustomerCity());
		// Sorted by subject, the new merge log comes before the moved old log.
		assertEquals(List.of("Kundenzusammenführung", "alt"),
				sql("select customer_log_subject from t_customer_logs where customer_id=? order by 1", lead.getCustomerId()));
		// The log names what the leading customer did not have.
		assertEquals(List.of("SMS-Erinnerung; Ort"), sql("select customer_log_body from t_customer_logs where customer_id=? and customer_log_subject<>'alt'",
				lead.getCustomerId()));
	}
}
