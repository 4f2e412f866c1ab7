/*
 * Checks what the booking portal reads and how its news pages change state. The reads cover the
 * price list valid now, a saloon with its rule, the online item groups in sort order, and the
 * items outside a saloon's package. Setup goes through the fixture's insert and raw sql helpers,
 * and each state change is checked by listing the pages again. The news test publishes pages
 * oldest first, and the list order and the closing of the oldest page follow from that sequence.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.CustomerGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemPrice;
import net.mibetix.crs.beans.NewsPage;
import net.mibetix.crs.beans.OnlineNewsPage;
import net.mibetix.crs.beans.Pricelist;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.TransactException;

/**
 * What the online booking portal reads from the CRS server, and the news pages its admin runs.
 */
class OnlinePortalTest extends CrsClientFixture {

	/**
	 * Milliseconds in one day, used to place price lists around now.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Stores a price list valid from from to to, open-ended when to is null. It also stores one
	 * Haarschnitt price valid from the same moment, so each list has a price the reader can pick.
	 */
	private static void pricelist(long from, Long to, String name, double price) throws Exception {
		Pricelist list = new Pricelist();
		list.setClientNo(1);
		list.setValidFrom(new Date(from));
		list.setValidTo(to == null ? null : new Date(to));
		list.setPriceListNm(name);
		insert(list);
		ItemPrice itemPrice = new ItemPrice();
		itemPrice.setClientNo(1);
		itemPrice.setValidFrom(new Date(from));
		itemPrice.setItemNm("Haarschnitt");
		itemPrice.setItemPrice(price);
		insert(itemPrice);
	}

	@Test
	void portalReadsTheValidPricelistTheSaloonItsGroupsAndOptionalItems() throws Exception {
		// Dropping the milliseconds keeps the stored validity dates on whole seconds.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// Three lists: one that expired five days ago, one current since yesterday with no end,
		// and one that starts tomorrow. Only the middle one covers now, so its name and its price
		// of 25 are expected.
		pricelist(now - 10 * DAY, now - 5 * DAY, "expired", 20);
		pricelist(now - DAY, null, "current", 25);
		pricelist(now + DAY, null, "future", 30);
		TReadPricelist readPricelist = new TReadPricelist();
		readPricelist.setClientNo(1);
		VRPricelist prices = (VRPricelist) execute(readPricelist);
		assertEquals("current", prices.getPricelist().getPriceListNm());
		// Three prices were stored, but only the one from the current list's period comes back.
		assertEquals(1, prices.getItemPrices().size());
		assertEquals(25.0, prices.getItemPrices().get(0).getItemPrice());

		Saloon key = new Saloon();
		key.setClientNo(1);
		key.setSaloonNo(1);
		TReadSaloonEx readSaloon = new TReadSaloonEx();
		readSaloon.setKey(key);
		VRSaloon saloon = (VRSaloon) execute(readSaloon);
		assertEquals("Demo Salon", saloon.getSaloon().getSaloonNm());
		assertEquals(1, saloon.getSaloonRule().getSaloonNo());

		// Groups are inserted in reverse order of their sort names b and a. The first letter is
		// the sort name and the rest is the group name, so Schnitt coming before Farbe shows the
		// view orders by sort name.
		for (String name : new String[] { "b Farbe", "a Schnitt" }) {
			ItemOnlineGroup group = new ItemOnlineGroup();
			group.setClientNo(1);
			group.setSortNm(name.substring(0, 1));
			group.setGroupNm(name.substring(2));
			insert(group);
		}
		List<String> groups = new ArrayList<>();
		// The explicit type argument tells list which row type forEach receives.
		CrsClientFixture.<VRItemOnlineGroup>list(new TViewItemOnlineGroup()).forEach(g -> groups.add(g.getItemOnlineGroup().getGroupNm()));
		assertEquals(List.of("Schnitt", "Farbe"), groups);

		// Item 2 is in the saloon's package, so 1 and 3 are optional there.
		CustomerGroup customerGroup = new CustomerGroup();
		customerGroup.setClientNo(1);
		customerGroup.setCustomerGroupNo(1);
		customerGroup.setCustomerGroupNm("Alle");
		insert(customerGroup);
		// The package ties customer group 1 to saloon 1 and holds item 2 alone.
		SaloonPackage saloonPackage = new SaloonPackage();
		saloonPackage.setClientNo(1);
		saloonPackage.setSaloonNo(1);
		saloonPackage.setPackageNo(1);
		saloonPackage.setPackageNm("Standard");
		saloonPackage.setCustomerGroupNo(1);
		insert(saloonPackage);
		SaloonItem saloonItem = new SaloonItem();
		saloonItem.setClientNo(1);
		saloonItem.setSaloonNo(1);
		saloonItem.setPackageNo(1);
		saloonItem.setItemNo(2);
		saloonItem.setOrdinalPosition(1);
		insert(saloonItem);
		TViewOptionalItems optional = new TViewOptionalItems();
		optional.setClientNo(1);
		optional.setSaloonNo(1);
		List<Integer> items = new ArrayList<>();
		CrsClientFixture.<VRItem>list(optional).forEach(i -> items.add(i.getItem().getItemNo()));
		assertEquals(List.of(1, 3), items);
		// A second run, for a saloon without package items, lists them all.
		optional.setSaloonNo(2);
		items.clear();
		CrsClientFixture.<VRItem>list(optional).forEach(i -> items.add(i.getItem().getItemNo()));
		assertEquals(List.of(1, 2, 3), items);
	}

	private static List<Integer> newsPages(int state) throws Exception {
		TViewNewsPages view = new TViewNewsPages();
		view.setClientNo(1);
		view.setState(state);
		List<Integer> ids = new ArrayList<>();
		CrsClientFixture.<NewsPage>list(view).forEach(p -> ids.add(p.getNewsPageId()));
		return ids;
	}

	@Test
	void newsPagesArePublishedSixAtATimeSortedClosedAndDeleted() throws Exception {
		List<Integer> ids = new ArrayList<>();
		// Seven drafts are stored, and the draft view returns them in insert order.
		for (int i = 0; i < 7; i++) {
			NewsPage page = new NewsPage();
			page.setClientNo(1);
			page.setSubjectHtml("News " + i);
			ids.add(insert(page).getNewsPageId());
		}
		assertEquals(ids, newsPages(TViewNewsPages.DRAFT));
		// The newest published page comes first; the seventh closes the oldest.
		for (Integer id : ids) {
			// Pages are published one at a time in id order, so the first page published is the
			// one that gets closed.
			TSetNewsPageState publish = new TSetNewsPageState();
			publish.setClientNo(1);
			publish.setNewsPageId(id);
			publish.setState(TViewNewsPages.PUBLISHED);
			execute(publish);
		}
		// Six published pages remain, from the seventh down to the second.
		assertEquals(List.of(ids.get(6), ids.get(5), ids.get(4), ids.get(3), ids.get(2), ids.get(1)), newsPages(TViewNewsPages.PUBLISHED));
		assertEquals(List.of(ids.get(0)), newsPages(TViewNewsPages.CLOSED));

		// Moving the second page up swaps it with the third, which stands above it in the
		// published list, and leaves the other four in place.
		TUpdateNewsPageSortSequence up = new TUpdateNewsPageSortSequence();
		up.setClientNo(1);
		up.setNewsPageId(ids.get(1));
		up.setSortState(TUpdateNewsPageSortSequence.SORT_UP);
		execute(up);
		TViewNewsPagesPublished published = new TViewNewsPagesPublished();
		published.setClientNo(1);
		List<Integer> sorted = new ArrayList<>();
		CrsClientFixture.<NewsPage>list(published).forEach(p -> sorted.add(p.getNewsPageId()));
		assertEquals(List.of(ids.get(6), ids.get(5), ids.get(4), ids.get(3), ids.get(1), ids.get(2)), sorted);
		// An id of -1 matches no page, and the sort update is refused with 14.
		up.setNewsPageId(-1);
		assertEquals(14, assertThrows(TransactException.class, () -> execute(up)).getCode());

		// Deleting a page takes its push events and images with it.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Push events and images are added by raw SQL for the closed first page, so the delete has
		// child rows to remove.
		sql("INSERT INTO t_news_page_push_events (client_no, news_page_id, push_event_ts, push_event_state) VALUES (1, ?, ?, 1)", ids.get(0), now);
		sql("INSERT INTO t_news_page_images (client_no, news_page_id, mime_type) VALUES (1, ?, 'image/png')", ids.get(0));
		NewsPage closed = new NewsPage();
		closed.setClientNo(1);
		closed.setNewsPageId(ids.get(0));
		TBulkDeleteNewsPage delete = new TBulkDeleteNewsPage();
		delete.setKey(closed);
		execute(delete);
		assertEquals(List.of(), newsPages(TViewNewsPages.CLOSED));
		// count(*) comes back as a Long, hence the 0L values.
		assertEquals(List.of(0L, 0L), List.of(
				sql("SELECT count(*) FROM t_news_page_push_events WHERE news_page_id=?", ids.get(0)).get(0),
				sql("SELECT count(*) FROM t_news_page_images WHERE news_page_id=?", ids.get(0)).get(0)));

		List<Integer> online = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			OnlineNewsPage page = new OnlineNewsPage();
			page.setClientNo(1);
			page.setSubjectHtml("Online " + i);
			online.add(insert(page).getOnlineNewsPageId());
			// Only the first two online pages are published, and the third stays a draft.
			if (i < 2) {
				TSetOnlineNewsPageState publish = new TSetOnlineNewsPageState();
				publish.setClientNo(1);
				publish.setOnlineNewsPageId(online.get(i));
				publish.setState(TViewOnlineNewsPages.PUBLISHED);
				execute(publish);
			}
		}
		TViewOnlineNewsPages onlinePublished = new TViewOnlineNewsPages();
		onlinePublished.setClientNo(1);
		onlinePublished.setState(TViewOnlineNewsPages.PUBLISHED);
		// As with news pages, the later-published online page comes first.
		assertEquals(List.of(online.get(1), online.get(0)), onlineIds(onlinePublished));
		TUpdateOnlineNewsPageSortSequence down = new TUpdateOnlineNewsPageSortSequence();
		down.setClientNo(1);
		down.setOnlineNewsPageId(online.get(1));
		// Moving the first listed page down swaps the two published pages.
		down.setSortState(TUpdateOnlineNewsPageSortSequence.SORT_DOWN);
		execute(down);
		TViewOnlineNewsPagesPublished onlineSorted = new TViewOnlineNewsPagesPublished();
		onlineSorted.setClientNo(1);
		assertEquals(List.of(online.get(0), online.get(1)), onlineIds(onlineSorted));
		OnlineNewsPage draft = new OnlineNewsPage();
		draft.setClientNo(1);
		draft.setOnlineNewsPageId(online.get(2));
		TBulkDeleteOnlineNewsPage deleteOnline = new TBulkDeleteOnlineNewsPage();
		deleteOnline.setKey(draft);
		execute(deleteOnline);
		// This view has no state set, and after the third page is deleted it lists nothing.
		TViewOnlineNewsPages drafts = new TViewOnlineNewsPages();
		drafts.setClientNo(1);
		assertEquals(List.of(), onlineIds(drafts));
	}

	/**
	 * Lists any online news page view and collects the page ids in the order returned.
	 */
	private static List<Integer> onlineIds(AsyncTransaction view) throws Exception {
		List<Integer> ids = new ArrayList<>();
		CrsClientFixture.<OnlineNewsPage>list(view).forEach(p -> ids.add(p.getOnlineNewsPageId()));
		return ids;
	}
}
