/*
 * Inserts a set of master-data rows through the fixture's client, then runs many list views for
 * client 1 and saloon 1 against them. Each view's rows are mapped to one short value and compared
 * in order with an expected list. view only records the transaction, its mapping and the expected
 * values; the loop at the end executes them all. Expected rows the test does not insert itself,
 * such as saloon 1 named "Demo Salon", employees 1 and 2 named "Anna" and "Ben", and the item
 * names, must already exist in the server's database.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerGroup;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerLetter;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;
import net.taldatec.transaction.AsyncTransaction;

/**
 * The views a desktop client lists its master data with. Most run on the client's own cache (the
 * populate copy, kept current by the modify events of the rows added here); the others run on the
 * server.
 */
class DesktopCacheViewsTest extends CrsClientFixture {

	/**
	 * Keeps views in registration order; the array holds the mapping function at 0 and the
	 * expected values at 1.
	 */
	private final Map<AsyncTransaction, Object[]> views = new LinkedHashMap<>();

	/** The view's rows, each turned into a value by describe, must be expected. */
	private <T> void view(AsyncTransaction t, Function<T, Object> describe, Object... expected) {
		// The expected values are later wrapped with List.of, so the count and order of the rows
		// must both match.
		views.put(t, new Object[] { describe, expected });
	}

	@Test
	void desktopViewsListTheCachedMasterData() throws Exception {
		Customer alpha = customer("Alpha");
		// Only Alpha has this phone number, so the search term "555" matches him alone.
		alpha.setCustomerPhone1("030 555");
		alpha = insert(alpha);
		// Zeta is matched by "ZET" in the second customer view, so that search must ignore case.
		insert(customer("Zeta"));
		Integer alphaId = alpha.getCustomerId();
		CustomerGroup group = new CustomerGroup();
		group.setClientNo(1);
		group.setCustomerGroupNo(1);
		group.setCustomerGroupNm("Stamm");
		insert(group);
		CustomerItem customerItem = new CustomerItem();
		customerItem.setClientNo(1);
		customerItem.setCustomerId(alphaId);
		customerItem.setItemNo(1);
		// Item 1 is expected by name as "Haarschnitt" in the customer item view.
		insert(customerItem);
		CustomerLetter letter = new CustomerLetter();
		letter.setClientNo(1);
		letter.setSaloonNo(1);
		letter.setCustomerId(alphaId);
		letter.setCustomerLetterType(1);
		letter.setLetterSentTs(new Date());
		insert(letter);
		EmployeeOutOfServiceTime oos = new EmployeeOutOfServiceTime();
		oos.setClientNo(1);
		oos.setEmployeeId(1);
		oos.setCommentTxt("Kur");
		insert(oos);
		EmployeePhoto photo = new EmployeePhoto();
		photo.setClientNo(1);
		photo.setEmployeeId(1);
		photo.setPhotoUse(EmployeePhoto.PHOTO_USE_WEBAPP);
		photo.setPhotoQuality(EmployeePhoto.PHOTO_QUALITY_LOW_RES);
		photo.setPhotoTitle("Portrait");
		insert(photo);
		ItemEmployeeTypeGroup typeGroup = new ItemEmployeeTypeGroup();
		typeGroup.setClientNo(1);
		typeGroup.setEmployeeTypeGroupNm("Meister");
		insert(typeGroup);
		SaloonCalendar calendar = new SaloonCalendar();
		calendar.setClientNo(1);
		calendar.setSaloonNo(1);
		calendar.setEmployeeId(1);
		insert(calendar);
		SaloonHolyday holyday = new SaloonHolyday();
		holyday.setClientNo(1);
		holyday.setSaloonNo(1);
		// The holiday is set 40 days ahead.
		holyday.setHolydayDate(day(40));
		holyday.setHolydayNm("Betriebsausflug");
		insert(holyday);
		SaloonPackage pkg = new SaloonPackage();
		pkg.setClientNo(1);
		pkg.setSaloonNo(1);
		pkg.setPackageNo(1);
		pkg.setPackageNm("Paket");
		// Links the package to customer group 1, inserted above.
		pkg.setCustomerGroupNo(1);
		insert(pkg);
		SaloonItem saloonItem = new SaloonItem();
		saloonItem.setClientNo(1);
		saloonItem.setSaloonNo(1);
		saloonItem.setPackageNo(1);
		saloonItem.setItemNo(1);
		saloonItem.setOrdinalPosition(1);
		// Puts item 1 into package 1, so the package items view lists only "Haarschnitt" and the
		// other two items appear in the view of items not in the package.
		insert(saloonItem);
		// One order at 9:00 tomorrow, which the order view must return by its id.
		Integer orderId = order(alpha, 1, at(day(1), 9)).getOrder().getOrderId();

		TViewCustomer customers = new TViewCustomer();
		customers.setSearchTerm("555");
		view(customers, (VRCustomer r) -> r.getCustomer().getCustomerLastNm(), "Alpha");
		TViewCustomer2 customers2 = new TViewCustomer2();
		customers2.setSearchTerm("ZET");
		view(customers2, (VRCustomer r) -> r.getCustomer().getCustomerLastNm(), "Zeta");
		TViewCustomerFiltered filtered = new TViewCustomerFiltered(Customer.class.getName());
		filtered.setSearchTerm("alp");
		view(filtered, (Customer r) -> r.getCustomerId(), alphaId);
		view(new TViewCustomerGroup(), (VRCustomerGroup r) -> r.getCustomerGroup().getCustomerGroupNm(), "Stamm");
		TViewCustomerItems2 customerItems = new TViewCustomerItems2();
		customerItems.setClientNo(1);
		view(customerItems, (VRCustomerItem r) -> r.getCustomerId() + " " + r.getItem().getItemNm(), alphaId + " Haarschnitt");
		TViewCustomerLetters letters = new TViewCustomerLetters();
		letters.setClientNo(1);
		letters.setCustomerId(alphaId);
		view(letters, (VRCustomerLetter r) -> r.getSaloonNm(), "Demo Salon");

		view(new TViewEmployees(), (Employee r) -> r.getEmployeeNm(), "Anna", "Ben");
		view(new TViewEmployeeSorted(), (VREmployee r) -> r.getEmployee().getEmployeeNm(), "Anna", "Ben");
		TViewEmployeeItems employeeItems = new TViewEmployeeItems();
		employeeItems.setClientNo(1);
		employeeItems.setEmployeeId(2);
		// Employee 2's items come with an exists flag: the assertion expects items 1 and 3 as true
		// first, then item 2 as false.
		view(employeeItems, (VREmployeeItem r) -> r.getItemNo() + " " + r.isExists(), "1 true", "3 true", "2 false");
		TViewEmployeeOutOfServiceTimes outOfService = new TViewEmployeeOutOfServiceTimes();
		outOfService.setClientNo(1);
		outOfService.setEmployeeId(1);
		view(outOfService, (EmployeeOutOfServiceTime r) -> r.getCommentTxt(), "Kur");
		TViewEmployeePhotos photos = new TViewEmployeePhotos();
		photos.setClientNo(1);
		photos.setEmployeeId(1);
		view(photos, (EmployeePhoto r) -> r.getPhotoTitle(), "Portrait");
		TViewEmployeeSaloonRules employeeRules = new TViewEmployeeSaloonRules();
		employeeRules.setClientNo(1);
		employeeRules.setEmployeeId(2);
		view(employeeRules, (VREmployeeSaloonRule r) -> r.getMonFromHhmmss() + " " + r.getSaloon().getSaloonNm(), "100000 Demo Salon");

		view(new TViewItem(), (VRItem r) -> r.getItem().getItemNm(), "Haarschnitt", "Faerben", "Manikuere");
		TViewItemFiltered itemFiltered = new TViewItemFiltered(Item.class.getName());
		itemFiltered.setSearchTerm("PFLEGE");
		view(itemFiltered, (VRItem r) -> r.getItem().getItemNm(), "Manikuere");
		// The sorted item view returns names alphabetically, unlike the plain item view above.
		view(new TViewItemsSorted(), (VRItem r) -> r.getItem().getItemNm(), "Faerben", "Haarschnitt", "Manikuere");
		view(new TViewItemEmployeeTypeGroup(), (VRItemEmployeeTypeGroup r) -> r.getItemEmployeeTypeGroup().getEmployeeTypeGroupNm(), "Meister");

		view(new TViewSaloon(), (VRSaloon r) -> r.getSaloon().getSaloonNm(), "Demo Salon");
		view(new TViewSaloonSorted(), (VRSaloon r) -> r.getSaloon().getSaloonNm(), "Demo Salon");
		// Employee 1 has the calendar inserted above and appears here; employee 2 appears in the
		// view of employees without one.
		TViewSaloonCalendars calendars = new TViewSaloonCalendars(new Date());
		calendars.setClientNo(1);
		calendars.setSaloonNo(1);
		view(calendars, (VRSaloonCalendar r) -> r.getEmployee().getEmployeeNm(), "Anna");
		TViewNotSaloonCalendars notCalendars = new TViewNotSaloonCalendars(new Date());
		notCalendars.setClientNo(1);
		notCalendars.setSaloonNo(1);
		view(notCalendars, (VRSaloonCalendar r) -> r.getEmployee().getEmployeeNm(), "Ben");
		TViewSaloonEmployees saloonEmployees = new TViewSaloonEmployees();
		saloonEmployees.setClientNo(1);
		saloonEmployees.setSaloonNo(1);
		saloonEmployees.setEmployeeId(2);
		view(saloonEmployees, (VRSaloonEmployee r) -> r.getOrdinalPosition() + " " + r.getSaloon().getSaloonNm(), "2 Demo Salon");
		TViewSaloonHolydays holydays = new TViewSaloonHolydays();
		holydays.setClientNo(1);
		holydays.setSaloonNo(1);
		view(holydays, (SaloonHolyday r) -> r.getHolydayNm(), "Betriebsausflug");
		TViewSaloonRules rules = new TViewSaloonRules();
		rules.setClientNo(1);
		rules.setSaloonNo(1);
		view(rules, (SaloonRule r) -> r.getWeekdayPattern(), 127);
		TViewSaloonPackage packageView = new TViewSaloonPackage();
		packageView.setClientNo(1);
		packageView.setSaloonNo(1);
		view(packageView, (VRSaloonPackage r) -> r.getSaloonPackage().getPackageNm(), "Paket");
		TViewSaloonPackages packages = new TViewSaloonPackages();
		packages.setClientNo(1);
		packages.setSaloonNo(1);
		view(packages, (SaloonPackage r) -> r.getPackageNm(), "Paket");
		TViewSaloonPackageItems packageItems = new TViewSaloonPackageItems();
		packageItems.setClientNo(1);
		packageItems.setSaloonNo(1);
		packageItems.setPackageNo(1);
		view(packageItems, (VRSaloonPackageItem r) -> r.getItem().getItemNm(), "Haarschnitt");
		TViewNotSaloonPackageItems notPackageItems = new TViewNotSaloonPackageItems();
		notPackageItems.setClientNo(1);
		notPackageItems.setSaloonNo(1);
		notPackageItems.setPackageNo(1);
		view(notPackageItems, (VRSaloonPackageItem r) -> r.getItem().getItemNm(), "Faerben", "Manikuere");
		view(new TViewOrder(), (Order r) -> r.getOrderId(), orderId);

		// Each registered view is executed in turn; the cast restores the mapping erased by
		// storing it as Object.
		for (Map.Entry<AsyncTransaction, Object[]> v : views.entrySet()) {
			@SuppressWarnings("unchecked")
			Function<Object, Object> describe = (Function<Object, Object>) v.getValue()[0];
			// The view's class name is the failure message, so a mismatch names the view at fault.
			assertEquals(List.of((Object[]) v.getValue()[1]), list(v.getKey()).stream().map(describe).toList(),
					v.getKey().getClass().getSimpleName());
		}
	}
}
