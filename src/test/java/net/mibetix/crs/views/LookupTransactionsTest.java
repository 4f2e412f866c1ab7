/*
 * Exercises the transactions that find customers, list open, old and absent orders, build print
 * and export rows, and return order feedbacks. One test builds a customer, adds orders and
 * feedbacks for it, and walks through each kind of lookup in turn. Results come back as generic
 * row lists, which mapped turns into ids or names for comparison. A second test checks the refusal
 * codes for missing rows and a missing order id.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderFeedback;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

/**
 * Lookups, exports and print data: customer reads, order lists of the desktop and report clients,
 * feedbacks.
 */
class LookupTransactionsTest extends CrsClientFixture {

	/**
	 * Applies f to each row after an unchecked cast to the caller's row type, so a row of another
	 * type fails with ClassCastException inside the stream.
	 */
	@SuppressWarnings("unchecked")
	static <T> List<Object> mapped(List<Object> rows, Function<T, Object> f) {
		return rows.stream().map(r -> f.apply((T) r)).toList();
	}

	/**
	 * Keys t with the customer bean, runs it through execute and casts the single result to
	 * Customer.
	 */
	static Customer read(TRead t, Customer key) throws Exception {
		t.setKey(key);
		return (Customer) execute(t);
	}

	@Test
	void lookupsExportsAndPrintDataWork() throws Exception {
		Customer c = customer("Lookup");
		c.setCustomerFirstNm("Lena");
		c.setCustomerNo(4711);
		c.setCustomerPhone1("0171 2345678");
		c.setCustomerEmail("Lena.Lookup@example.com");
		c = insert(c);
		Integer id = c.getCustomerId();

		// Customer lookups: by phone (caller id), e-mail, id, e-mail and name, number.
		TGetBestName bestName = new TGetBestName();
		// The query phone uses the +49 form while the stored phone starts with 0171, and it still
		// matches. The name comes back as last name, then first name.
		bestName.setPhoneNumber("+49 171 2345678");
		assertEquals("Lookup Lena", execute(bestName));
		// The key differs in letter case from the stored last name and e-mail, so these reads are
		// expected to ignore case.
		Customer key = customer("LOOKUP");
		key.setCustomerEmail("lena.lookup@EXAMPLE.com");
		assertEquals(id, read(new TReadCustomerByEmail(), key).getCustomerId());
		key.setCustomerFirstNm("lena");
		assertEquals(id, read(new TReadCustomerEmail(), key).getCustomerId());
		key.setCustomerId(id);
		assertEquals("Lena", read(new TReadCustomerById(), key).getCustomerFirstNm());
		key.setCustomerNo(4711);
		assertEquals(id, read(new TReadCustomerNo(), key).getCustomerId());

		// Open orders, from the client's cache and for export and print from the database.
		Date tomorrow = day(1);
		// Booking tomorrow at 10 places the order inside the saloon day, the employee range and
		// the export window used below.
		Integer open = order(c, 1, at(tomorrow, 10)).getOrder().getOrderId();
		TViewOrders orders = new TViewOrders();
		orders.setClientNo(1);
		orders.setSaloonNo(1);
		orders.setCustomerId(id);
		assertEquals(List.of(open), mapped(list(orders), (VROrder o) -> o.getOrder().getOrderId()));
		TViewSaloonOrders saloonOrders = new TViewSaloonOrders();
		saloonOrders.setClientNo(1);
		saloonOrders.setSaloonNo(1);
		saloonOrders.setDate(tomorrow);
		assertEquals(true, mapped(list(saloonOrders), (VROrder o) -> o.getOrder().getOrderId()).contains(open));
		TViewEmployeeOrders employeeOrders = new TViewEmployeeOrders();
		employeeOrders.setClientNo(1);
		employeeOrders.setEmployeeId(1);
		employeeOrders.setDateFrom(tomorrow);
		employeeOrders.setDateTo(day(2));
		// The employee list may hold other orders, so the open one is picked by id. get(1) is the
		// second position in list order.
		VROrder employeeOrder = (VROrder) list(employeeOrders).stream().filter(o -> ((VROrder) o).getOrder().getOrderId().equals(open)).findFirst().get();
		assertEquals("Haarschnitt", employeeOrder.getVROrderPositions().get(1).getItem().getItemNm());
		TViewExportOrders export = new TViewExportOrders();
		export.setClientNo(1);
		export.setCustomerId(id);
		export.setFromDate(day(0));
		export.setToDate(day(3));
		assertEquals(List.of(open), mapped(list(export), (VROrder o) -> o.getOrder().getOrderId()));
		TViewPrintOrder print = new TViewPrintOrder();
		print.setClientNo(1);
		print.setOrderId(open);
		// Print is keyed by order id, and its begin time is that of the booking made tomorrow at
		// 10.
		VROrder printed = (VROrder) list(print).get(0);
		assertEquals("Demo Salon", printed.getSaloonNm());
		assertEquals("Anna", printed.getVROrderPositions().get(1).getEmployee().getEmployeeNm());
		assertEquals(at(tomorrow, 10), printed.getBeginTs());

		// Done orders move to the old orders.
		Order done = order(c, 2, at(day(-3), 10)).getOrder();
		TOrderDone orderDone = new TOrderDone();
		// TOrderDone is run through executeNotifying, and afterwards the order shows up in the
		// old-order views.
		orderDone.setRow(done);
		executeNotifying(orderDone);
		TViewOldOrder oldOrders = new TViewOldOrder();
		oldOrders.setClientNo(1);
		oldOrders.setCustomerId(id);
		assertEquals(List.of("FA"), mapped(list(oldOrders), (VROrder o) -> o.getVROrderPositions().get(1).getItem().getItemShortcut()));
		TViewSaloonOldOrder saloonOldOrders = new TViewSaloonOldOrder();
		saloonOldOrders.setClientNo(1);
		saloonOldOrders.setSaloonNo(1);
		saloonOldOrders.setCustomerId(id);
		assertEquals(List.of(done.getOrderId()), mapped(list(saloonOldOrders), (VROrder o) -> o.getOrder().getOrderId()));
		TViewExportOldOrders exportOld = new TViewExportOldOrders();
		exportOld.setClientNo(1);
		exportOld.setCustomerId(id);
		// A window from four days ago to today covers the done order, which was booked three days
		// ago.
		exportOld.setFromDate(day(-4));
		exportOld.setToDate(day(0));
		assertEquals(List.of(done.getOrderId()), mapped(list(exportOld), (VROldOrder o) -> o.getOldOrder().getOrderId()));

		// An absent order paid online in advance.
		AbsentOrder absent = new AbsentOrder();
		absent.setClientNo(1);
		// A fixed id is used because the absent order is inserted directly, and the position, the
		// deleted-order view and the payment view are all matched by it.
		absent.setOrderId(900001);
		absent.setCustomerId(id);
		absent.setCustomerLastNm("Lookup");
		absent.setSaloonNo(1);
		absent.setOnlinePreauth(true);
		insert(absent);
		AbsentOrderPosition absentPosition = new AbsentOrderPosition();
		absentPosition.setClientNo(1);
		absentPosition.setOrderId(900001);
		absentPosition.setOrderPositionId(1);
		absentPosition.setItemNo(1);
		absentPosition.setBeginTs(at(day(6), 10));
		insert(absentPosition);
		TViewAbsentOrder absentOrders = new TViewAbsentOrder();
		absentOrders.setClientNo(1);
		absentOrders.setCustomerId(id);
		assertEquals(List.of("Lookup"), mapped(list(absentOrders), (VROrder o) -> o.getCustomer().getCustomerLastNm()));
		TViewDeletedOrder2 deleted = new TViewDeletedOrder2();
		deleted.setClientNo(1);
		// The deleted-order view is keyed by the day of the absent position, six days ahead.
		deleted.setDay(day(6));
		assertEquals(List.of(900001), mapped(list(deleted), (VROrder o) -> o.getOrder().getOrderId()));
		// TViewPaymentAbsentOrder takes the client number in its constructor and yields
		// AbsentOrder rows rather than VROrder.
		assertEquals(List.of(900001), mapped(list(new TViewPaymentAbsentOrder(1)), (AbsentOrder o) -> o.getOrderId()));

		// Feedbacks: by order, paged, and for the calendar by points.
		for (int points : new int[] { 5, 2 }) {
			OrderFeedback f = new OrderFeedback();
			f.setClientNo(1);
			f.setSaloonNo(1);
			f.setCustomerId(id);
			// Five points go to the open order and two to the done one, so each view's result can
			// be told apart by its points.
			f.setOrderId(points == 5 ? open : done.getOrderId());
			f.setFeedbackPoints(points);
			f.setFeedbackTs(new Date());
			insert(f);
		}
		assertEquals(5, ((OrderFeedback) execute(new TGetOrderFeedbackByOrderId(1, open))).getFeedbackPoints());
		TViewPaginatedOrderFeedbacks page = new TViewPaginatedOrderFeedbacks(1, 1, 1);
		page.setCustomerId(id);
		// Of the two feedbacks, the paged view returns only the one with two points.
		assertEquals(List.of(2), mapped(list(page), (OrderFeedback f) -> f.getFeedbackPoints()));
		// Asks for five points between today and tomorrow, so only the open order's feedback is
		// listed, together with its saloon.
		TViewCalOrderFeedbacks calFeedbacks = new TViewCalOrderFeedbacks(1, 1, new int[] { 5 }, day(0), day(1));
		VROrderFeedback feedback = (VROrderFeedback) list(calFeedbacks).get(0);
		assertEquals(open, feedback.getOrderFeedback().getOrderId());
		assertEquals("Demo Salon", feedback.getSaloon().getSaloonNm());
	}

	@Test
	void missingRowsAndParametersAreRefused() throws Exception {
		Customer key = customer("Niemand");
		key.setCustomerEmail("niemand@example.com");
		// Reading a customer whose e-mail does not exist is refused with code 11.
		assertEquals(11, assertThrows(TransactException.class, () -> read(new TReadCustomerByEmail(), key)).getCode());
		key.setCustomerNo(999999);
		TReadCustomerNo byNo = new TReadCustomerNo();
		// setClient(false) is set before reading by number, and a number with no customer is also
		// refused with 11.
		byNo.setClient(false);
		assertEquals(11, assertThrows(TransactException.class, () -> read(byNo, key)).getCode());
		TViewPrintOrder print = new TViewPrintOrder();
		print.setClientNo(1);
		// Print without an order id is refused with 12, not with the missing-row code 11.
		assertEquals(12, assertThrows(TransactException.class, () -> list(print)).getCode());
		// Saloon 99 with null points and dates is refused with 11.
		assertEquals(11, assertThrows(TransactException.class, () -> list(new TViewCalOrderFeedbacks(1, 99, null, null, null))).getCode());
	}
}
