/*
 * Stand-in for the scheduler service (free-slot suggestions), which is not part of this project. Served by
 * net.taldatec.restapi.RestServlet with restApiPackage=stubs.scheduler: "<schedRestApiUrl>/Scheduler/getSuggestions".
 * The suggestions come from the project's scheduling engine: a net.mibetix.crs.schedule.ScheduleSynchronizer per
 * tenant, populated from a CRS login with SchedCrsCacheFilter and kept current by its modify events (stubs.crs.CrsLogin).
 *   Scheduler/getSuggestions  {clientNo, saloonNo, customerId, filterLevel, week, weekDay,
 *                              positions: [{itemNo, employeeId, durationMillis}], dateRanges: [{from, to}]}
 *                             -> {suggestions: [{beginTs, endTs, saloonNo, customerId,
 *                                 positions: [{ordinalPosition, itemNo, employeeId, beginTs, durationMillis}]}]}
 */
package stubs.scheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.cache.SchedCrsCacheFilter;
import net.mibetix.crs.schedule.DateRange;
import net.mibetix.crs.schedule.ScheduleSynchronizer;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;
import net.taldatec.restapi.AbstractRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.Transaction;

import org.bson.Document;

import stubs.crs.CrsLogin;

public class Scheduler extends AbstractRestRequest2 {

	/** Body of getSuggestions (Schedulers.GetSuggestionsParameters). */
	public static class Parameters {
		Integer clientNo;
		Integer saloonNo;
		Integer customerId;
		Integer filterLevel;
		Integer week;
		Integer weekDay;
		ArrayList<Position> positions;
		ArrayList<DateRange> dateRanges;
	}

	public static class Position {
		Long durationMillis;
		Integer employeeId;
		Integer itemNo;
	}

	/** A tenant's scheduling engine, fed by its CRS login. */
	static class ScheduleLogin extends CrsLogin {
		final ScheduleSynchronizer schedule;

		ScheduleLogin(Integer clientNo) {
			schedule = new ScheduleSynchronizer(clientNo);
		}

		@Override
		protected void populate(Cache cache) throws Exception {
			schedule.populate(cache);
		}

		@Override
		protected void modify(Cache cache, Transaction t) {
			schedule.modify(cache, t);
		}
	}

	@Override
	public boolean isAuthRequired() {
		return false;
	}

	@RestRequest
	public void getSuggestions(IRestService restService, IRestResponse restResponse, @RestRequestParameter Parameters param) throws Exception {
		ScheduleLogin login = CrsLogin.get(restService, param.clientNo, "scheduler", SchedCrsCacheFilter.class.getName(), ScheduleLogin::new);
		login.getCache();
		VROrder vrOrder = new VROrder();
		vrOrder.getOrder().setClientNo(param.clientNo);
		vrOrder.getOrder().setSaloonNo(param.saloonNo);
		vrOrder.getOrder().setCustomerId(param.customerId);
		for (Position p : param.positions) {
			OrderPosition op = new OrderPosition();
			op.setClientNo(param.clientNo);
			op.setOrdinalPosition(vrOrder.getVROrderPositions().size() + 1);
			op.setItemNo(p.itemNo);
			op.setEmployeeId(p.employeeId);
			op.setDurationMillis(p.durationMillis);
			VROrderPosition vrop = new VROrderPosition();
			vrop.setOrderPosition(op);
			vrOrder.addVROrderPosition(vrop);
		}
		Vector<VROrder> suggestions;
		// The synchronizer's own lock: the engine's range-and-week overload is not one of its synchronized ones.
		synchronized (login.schedule) {
			suggestions = login.schedule.getSuggestions(vrOrder, new Vector<String>(), param.filterLevel, param.dateRanges,
					param.week == null ? 0 : param.week, param.weekDay, false);
		}
		ArrayList<Document> docs = new ArrayList<>();
		for (VROrder s : suggestions) {
			ArrayList<Document> positions = new ArrayList<>();
			// The engine sets no end: the suggestion ends with the latest end of its positions.
			Date endTs = null;
			for (VROrderPosition vrop : s.getVROrderPositions().values()) {
				OrderPosition op = vrop.getOrderPosition();
				positions.add(new Document("ordinalPosition", op.getOrdinalPosition()).append("itemNo", op.getItemNo())
						.append("employeeId", op.getEmployeeId()).append("beginTs", op.getBeginTs()).append("durationMillis", op.getDurationMillis()));
				Date end = new Date(op.getBeginTs().getTime() + op.getDurationMillis());
				if (endTs == null || end.after(endTs)) {
					endTs = end;
				}
			}
			docs.add(new Document("beginTs", s.getBeginTs()).append("endTs", endTs).append("saloonNo", s.getOrder().getSaloonNo())
					.append("customerId", s.getOrder().getCustomerId()).append("positions", positions));
		}
		restResponse.respond(restService.getGson().toJson(new Document("suggestions", docs)), "application/json");
	}

}
