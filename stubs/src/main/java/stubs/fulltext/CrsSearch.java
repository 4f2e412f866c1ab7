/*
 * Stand-in for the full-text customer search service, which is not part of this project. Served by
 * net.taldatec.restapi.RestServlet with restApiPackage=stubs.fulltext: "<fulltextRestApiUrl>/CrsSearch/<method>".
 * It searches the customers of a CRS login made with the project's FulltextCrsCacheFilter (stubs.crs.CrsLogin; the
 * cache is kept current by modify events). A customer matches when each word of searchText is part of its last or
 * first name, e-mail, phone numbers or customer number (case-insensitive), and customerId, when given, is its id;
 * matches come in the order of last name, first name.
 *   CrsSearch/searchCustomers           {clientNo, searchText, customerId}
 *                                       -> [{customer, marketingRequest, customerPolicyMarketing,
 *                                            customerPolicyDataProtection, statisticGroupTags}]
 *   CrsSearch/searchCustomersPaginated  {clientNo, searchText, customerId, row, rowsPerPage}
 *                                       -> {row, rowsPerPage, totalRows, responseWrappers: [...]}
 *                                          (row: first match, 0-based; no row gives all matches; rowsPerPage default 20)
 */
package stubs.fulltext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.MarketingRequest;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;
import net.mibetix.crs.cache.FulltextCrsCacheFilter;
import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;

import org.bson.Document;

import stubs.crs.CrsLogin;

public class CrsSearch extends AbstractRestRequest2 {

	/** One match, as AbstractCrsCustomersRestRequest.CustomerSearchResponseWrapper reads it. */
	public static class ResponseWrapper {
		Customer customer;
		MarketingRequest marketingRequest;
		CustomerPolicyMarketing customerPolicyMarketing;
		CustomerPolicyDataProtection customerPolicyDataProtection;
		ArrayList<StatisticGroupTagCustomer> statisticGroupTags = new ArrayList<>();
	}

	/** A page of matches, as AbstractCrsCustomersRestRequest.CustomerPaginationResponseWrapper reads it. */
	public static class Page {
		Integer row;
		Integer rowsPerPage;
		Integer totalRows;
		List<ResponseWrapper> responseWrappers;
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@RestRequest
	public void searchCustomers(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws Exception {
		Document request = Document.parse(json);
		Cache cache = cache(restService, request);
		synchronized (cache) {
			restResponse.respond(restService.getGson().toJson(search(cache, request)), "application/json");
		}
	}

	@RestRequest
	public void searchCustomersPaginated(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws Exception {
		Document request = Document.parse(json);
		Cache cache = cache(restService, request);
		synchronized (cache) {
			List<ResponseWrapper> matches = search(cache, request);
			Page page = new Page();
			page.row = request.getInteger("row");
			page.rowsPerPage = page.row == null ? matches.size() : request.getInteger("rowsPerPage", 20);
			page.totalRows = matches.size();
			int from = Math.min(page.row == null ? 0 : page.row, matches.size());
			page.responseWrappers = matches.subList(from, Math.min(from + page.rowsPerPage, matches.size()));
			restResponse.respond(restService.getGson().toJson(page), "application/json");
		}
	}

	private Cache cache(IRestService restService, Document request) throws Exception {
		return CrsLogin.get(restService, request.getInteger("clientNo"), "fulltext", FulltextCrsCacheFilter.class.getName(), clientNo -> new CrsLogin()).getCache();
	}

	/** The matches with their marketing, policy and tag rows; the caller holds the cache's lock. */
	private List<ResponseWrapper> search(Cache cache, Document request) throws Exception {
		String[] words = request.getString("searchText") == null ? new String[0]
				: request.getString("searchText").trim().toLowerCase(Locale.ROOT).split("\\s+");
		Integer customerId = request.getInteger("customerId");
		LinkedHashMap<String, TRow> marketingRequests = cache.getRows(MarketingRequest.class.getName());
		LinkedHashMap<String, TRow> policiesMarketing = cache.getRows(CustomerPolicyMarketing.class.getName());
		LinkedHashMap<String, TRow> policiesDataProtection = cache.getRows(CustomerPolicyDataProtection.class.getName());
		LinkedHashMap<String, TRow> tags = cache.getRows(StatisticGroupTagCustomer.class.getName());
		ArrayList<ResponseWrapper> matches = new ArrayList<>();
		for (TRow row : cache.getRows(Customer.class.getName()).values()) {
			Customer customer = (Customer) row;
			String text = String.join(" ", String.valueOf(customer.getCustomerLastNm()), String.valueOf(customer.getCustomerFirstNm()),
					String.valueOf(customer.getCustomerEmail()), String.valueOf(customer.getCustomerPhone1()), String.valueOf(customer.getCustomerPhone2()),
					String.valueOf(customer.getCustomerPhone3()), String.valueOf(customer.getCustomerNo())).toLowerCase(Locale.ROOT);
			boolean match = customerId == null || customerId.equals(customer.getCustomerId());
			for (String word : words) {
				match &= text.contains(word);
			}
			if (!match) {
				continue;
			}
			ResponseWrapper w = new ResponseWrapper();
			w.customer = customer;
			MarketingRequest marketingKey = new MarketingRequest();
			marketingKey.setClientNo(customer.getClientNo());
			marketingKey.setLoginNm(customer.getCustomerEmail());
			w.marketingRequest = (MarketingRequest) marketingRequests.get(marketingKey.getKey());
			CustomerPolicyMarketing policyKey = new CustomerPolicyMarketing();
			policyKey.setClientNo(customer.getClientNo());
			policyKey.setCustomerId(customer.getCustomerId());
			w.customerPolicyMarketing = (CustomerPolicyMarketing) policiesMarketing.get(policyKey.getKey());
			w.customerPolicyDataProtection = (CustomerPolicyDataProtection) policiesDataProtection.get(policyKey.getKey());
			for (TRow tag : tags.values()) {
				if (customer.getCustomerId().equals(((StatisticGroupTagCustomer) tag).getStatisticGroupTagCustomerId())) {
					w.statisticGroupTags.add((StatisticGroupTagCustomer) tag);
				}
			}
			matches.add(w);
		}
		matches.sort(Comparator.comparing((ResponseWrapper w) -> String.valueOf(w.customer.getCustomerLastNm()).toLowerCase(Locale.ROOT))
				.thenComparing(w -> String.valueOf(w.customer.getCustomerFirstNm()).toLowerCase(Locale.ROOT)));
		return matches;
	}

}
