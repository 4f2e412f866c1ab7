/*
 * Serves as the base for the calendar REST request handlers, which turn incoming BSON request
 * documents into transactions against a per-client calendar instance and turn the results back
 * into response documents. Most handlers follow the same path: they read the client number from
 * the request, look up the CalDasCalendarInstance through the servlet, build a transaction row or
 * view, run it with executeAgent, and report success as a document with "status" "ok". Two result
 * styles are used: some methods return a Document that is null on failure, and others fill a
 * caller-supplied document and return null on success or an error message key otherwise. The
 * generic TRow helpers use the instance's cache table metadata to build keys and rows by
 * reflection from id strings or documents, and map rows back to documents through Gson. The inner
 * listener classes collect the results that executeAgent streams for views, and two methods ask an
 * external service over HTTP for service URLs.
 */
package de.mibetix.caldas.requests;

import com.google.gson.Gson;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.beans.CrsPaginatedQuery;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.JwtPayload;
import net.taldatec.restapi.RestException;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.CacheTableColumn;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TModify;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Encoding;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerLog;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.MarketingRequest;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.StatisticGroup;
import net.mibetix.crs.beans.StatisticGroupTag;
import net.mibetix.crs.views.TBulkInsertCustomer;
import net.mibetix.crs.views.TInsertCustomer;
import net.mibetix.crs.views.TOrderDone;
import net.mibetix.crs.views.TOrderNotDone;
import net.mibetix.crs.views.TQueuedMarketingMail;
import net.mibetix.crs.views.TReadTableCnt;
import net.mibetix.crs.views.TStoreCustomerDataProtection;
import net.mibetix.crs.views.TUpdateCustomer;
import net.mibetix.crs.views.TViewPaginated;
import net.mibetix.crs.views.TViewSalutation;
import net.mibetix.crs.views.VRCalCustomer;
import net.mibetix.crs.views.VREmployeeItem;
import net.mibetix.crs.views.VRItem;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VRSalutation;
import net.mibetix.crs.views.VRWaitingListOrder;

import org.bson.Document;

public class AbstractCrsRestRequest extends AbstractUtilRestRequest {

	/**
	 * Day.month.year pattern with hh, the 12-hour field. The field belongs to each request object
	 * rather than to the class.
	 */
	SimpleDateFormat	sdf	= new SimpleDateFormat("dd.MM.yyyy hh:mm:ss");

	public AbstractCrsRestRequest() {
	}

	/**
	 * Returns the subject claim of the inherited JWT payload. A request without a payload fails
	 * with an IOException carrying "no domain", so callers never receive null from a missing
	 * token.
	 */
	public String getSub() throws IOException {
		JwtPayload pl = super.getJwtPayload();
		if (pl == null) throw new IOException("no domain");
		return pl.getSub();
	}

	/**
	 * Null-tolerant, case-insensitive comparison: two nulls count as equal, one null against a
	 * non-null value counts as different, and otherwise String.equalsIgnoreCase decides.
	 */
	protected boolean isEqualsIgnoreCase(final String s, final String t) {
		if (s == null) {
			if (t == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (t == null) {
				return false;
			} else {
				return s.equalsIgnoreCase(t);
			}
		}
	}

	/**
	 * Reports true only when a non-empty phone value fails the pattern. Null and empty values are
	 * not flagged, so an absent phone passes this check.
	 */
	protected boolean isBadPhone(final String phone) {
		if (phone == null) return false;
		if (phone.isEmpty()) return false;

		// Accepts an optional leading plus, then 5 to 18 digits with at most one space between
		// digits and none at the end. For example, "+12 345 678" has 8 digits and passes, while
		// "12" is too short and is reported as bad.
		if (Pattern.matches("^\\+{0,1}(?:[0-9] ?){4,17}[0-9]$", phone)) return false;
		else
			return true;
	}

	/**
	 * Same rule as isBadPhone: null or empty addresses are not flagged, and only a non-empty value
	 * that misses the pattern returns true.
	 */
	protected boolean isBadEmail(final String email) {
		if (email == null) return false;
		if (email.isEmpty()) return false;

		// Requires a local part from the listed character set, one "@", and a domain of letters,
		// digits and hyphens with at least one dot-separated label after it, so "name@host"
		// without a dot is reported as bad.
		if (Pattern.matches("^[a-zA-Z0-9.!#$%&\u2019*+\\/={0,1}^_`{|}~-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+$", email)) return false;
		else
			return true;
	}

	/**
	 * Wraps the four-argument addEntry. It returns the filled response document when no error key
	 * comes back and null on any error, which drops the error key.
	 */
	protected Document addEntry(IRestService restService, IRestResponse restResponse, Document doc) throws IOException {
		Document responseDoc = new Document();
		String responseString = addEntry(restService, restResponse, doc, responseDoc);
		if (responseString == null)
			return responseDoc;
		else
			return null;
	}

	/**
	 * Dispatches on the request's "type" field and inserts one row through the servlet's
	 * executeAgent for the request's client. It returns null on success after appending "status"
	 * "ok" to the response, or an error message key. A service that is not a CalDasServlet, a
	 * missing type or an unknown type all fall through to the missing-type key.
	 */
	protected String addEntry(IRestService restService, IRestResponse restResponse, Document doc, Document response)
			throws IOException {
		if (restService instanceof CalDasServlet) {
			CalDasServlet servlet = (CalDasServlet) restService;

			String type = doc.getString("type");
			// The client number may arrive as a string or as a number. getClientNoFromDoc
			// normalizes both to an Integer, or to null when the key is absent.
			Integer clientNo = getClientNoFromDoc(doc);
			Integer saloonNo = doc.getInteger("saloonNo");
			Integer employeeId = doc.getInteger("employeeId");

			if (type != null) {
				switch (type) {
				// Pause entry: the request supplies client, saloon, employee, start time and
				// duration. Both pause ids are sent as null, so the insert transaction must be the
				// one that assigns them.
				case "espt":
					EmployeeSaloonPauseTime row = new EmployeeSaloonPauseTime();
					row.setClientNo(clientNo);
					row.setSaloonNo(saloonNo);
					row.setEmployeeId(employeeId);
					row.setPauseId(null);
					row.setParentPauseId(null);
					row.setBeginTs(super.getDate(doc, "beginTs"));
					row.setDurationMillis(super.getLong(doc, "durationMillis"));

					TInsert t = new TInsert();
					t.setRow(row);
					EmployeeSaloonPauseTime x = null;
					try {
						// An IOException from the agent is printed and swallowed, so x stays null
						// and the method reports the store failure key instead of throwing.
						x = (EmployeeSaloonPauseTime) servlet.executeAgent(clientNo, t);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Success is judged only by the agent returning a non-null row.
					if (x != null) {
						response.append("status", "ok");
						return null;
					} else
						return "error.entries.delete.storeFailed";
				// Out-of-service entry. Unlike the pause case, clientNo here is read directly with
				// getInteger, so a client number sent as a string is not converted for the row.
				// The agent call still uses the normalized clientNo.
				case "eoost":
					EmployeeOutOfServiceTime eoost = new EmployeeOutOfServiceTime();
					eoost.setClientNo(doc.getInteger("clientNo"));
					eoost.setEmployeeId(doc.getInteger("employeeId"));
					eoost.setOosId(doc.getInteger("oosId"));
					eoost.setOosType(doc.getInteger("oosType"));
					eoost.setFromTs(super.getDate(doc, "fromTs"));
					eoost.setToTs(super.getDate(doc, "toTs"));
					eoost.setCommentTxt(doc.getString("commentTxt"));

					TInsert t2 = new TInsert();
					t2.setRow(eoost);
					try {
						eoost = (EmployeeOutOfServiceTime) servlet.executeAgent(clientNo, t2);
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (eoost != null) {
						Document d = new Document();
						response.append("status", "ok");
						return null;
					} else
						return "error.entries.delete.storeFailed";
				default:
				}
			}
		}
		// Reached for non-CalDas services, a null type and any type other than "espt" or "eoost".
		return "error.entries.add.missingType";
	}

	protected Document updateEntry(IRestService restService, IRestResponse restResponse, Document doc) {
		if (restService instanceof CalDasServlet) {
			CalDasServlet servlet = (CalDasServlet) restService;
		}
		return null;
	}

	/**
	 * Wraps the four-argument deleteEntry the same way as addEntry: it returns the response
	 * document on success and null when an error key is produced.
	 */
	protected Document deleteEntry(IRestService restService, IRestResponse restResponse, Document doc) {
		Document responseDoc = new Document();
		String responseString = deleteEntry(restService, restResponse, doc, responseDoc);
		if (responseString == null) {
			return responseDoc;
		}
		else
			return null;
	}

	/**
	 * Deletes one row whose key is encoded in the request's "id" string. The first part of the
	 * split id selects the table, and the remaining parts are parsed as integer key fields in a
	 * fixed order per type. Too few parts or non-numeric parts throw
	 * ArrayIndexOutOfBoundsException or NumberFormatException to the caller, because only
	 * IOException is caught.
	 */
	protected String deleteEntry(IRestService restService, IRestResponse restResponse, Document doc,	Document responsedoc) {
		if (restService instanceof CalDasServlet) {
			CalDasServlet servlet = (CalDasServlet) restService;

			String id = doc.getString("id");
			// splitId is inherited, and its separator is defined there. Each case below expects
			// part 0 to be the type tag.
			String[] aid = splitId(id);
			if (aid.length > 0) {

				switch (aid[0]) {
				// Order position key: parts 1 to 3 are client number, order id and position id.
				case "op":
					OrderPosition key = new OrderPosition();
					key.setClientNo(Integer.valueOf(aid[1]));
					key.setOrderId(Integer.valueOf(aid[2]));
					key.setOrderPositionId(Integer.valueOf(aid[3]));

					TDelete t = new TDelete();
					t.setKey(key);
					OrderPosition row = null;
					try {
						row = (OrderPosition) servlet.executeAgent(key.getClientNo(), t);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (row != null) {
						responsedoc.append("status", "ok");
						return null;
					} else
						return "error.entries.delete.deleteFailed";
				// Out-of-service key: parts 1 to 3 are client number, employee id and
				// out-of-service id. The TDelete variable from the "op" case is reused, since
				// switch cases share one scope.
				case "eoost":
					EmployeeOutOfServiceTime eoost = new EmployeeOutOfServiceTime();
					eoost.setClientNo(Integer.valueOf(aid[1]));
					eoost.setEmployeeId(Integer.valueOf(aid[2]));
					eoost.setOosId(Integer.valueOf(aid[3]));
					t = new TDelete();
					t.setKey(eoost);
					EmployeeOutOfServiceTime eoost2 = null;
					try {
						eoost2 = (EmployeeOutOfServiceTime) servlet.executeAgent(eoost.getClientNo(), t);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (eoost2 != null) {
						responsedoc.append("status", "ok");
						return null;
					} else
						return "error.entries.delete.deleteFailed";
				// Pause key takes four numbers, in the order client, employee, saloon, pause id.
				// This order differs from the insert case's field order, so callers must build ids
				// in this order.
				case "espt":
					EmployeeSaloonPauseTime epta = new EmployeeSaloonPauseTime();
					epta.setClientNo(Integer.valueOf(aid[1]));
					epta.setEmployeeId(Integer.valueOf(aid[2]));
					epta.setSaloonNo(Integer.valueOf(aid[3]));
					epta.setPauseId(Integer.valueOf(aid[4]));
					t = new TDelete();
					t.setKey(epta);
					EmployeeSaloonPauseTime eopta2 = null;
					try {
						eopta2 = (EmployeeSaloonPauseTime) servlet.executeAgent(epta.getClientNo(), t);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (eopta2 != null) {
						responsedoc.append("status", "ok");
						return null;
					} else
						return "error.entries.delete.deleteFailed";
				default:
				}
			}
		}
		// Reached for non-CalDas services, an id that splits into no parts, or an unknown type
		// tag.
		return "error.entries.delete.missingType";
	}

	/**
	 * Marks an order as done. It first reads the order and its customer through the client's
	 * calendar instance. If the customer is still flagged as new, it clears that flag with its own
	 * update transaction before the order transaction runs. It returns a "status" "ok" document,
	 * or null when the instance, client, order or stored result is missing, or when an IOException
	 * occurs in either step.
	 */
	protected Document setOrderDone(CalDasServlet servlet, IRestResponse restResponse, Document doc) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// A failed instance lookup has already been printed above, so both a missing instance and
		// a lookup error end here with null.
		if (calDasCalendarInstance == null) {
			return null;
		}
		Client client = calDasCalendarInstance.cacheClient(clientNo);
		if (client != null) {
			Integer orderId = doc.getInteger("orderId");
			Order order = calDasCalendarInstance.readOrder(calDasCalendarInstance.keyOrder(clientNo, orderId));
			if (order != null) {
				Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, order.getCustomerId()));
				try {
					// The customer update runs as its own executeAgent call ahead of the order
					// transaction, so it is not reverted here if the later order step fails.
					if (customer != null && Utils.coalesce(customer.getCustomerNew(), Boolean.FALSE)) {
						TUpdateCustomer tuCustomer = new TUpdateCustomer();
						try {
							// The update carries a copy of the row before the change as its old
							// row, and the mutated original as the new row. The clone must
							// therefore be taken before setCustomerNew is called.
							tuCustomer.setOldRow((Customer) customer.clone());
						} catch (CloneNotSupportedException e) {
							throw new IOException(e);
						}
						customer.setCustomerNew(Boolean.FALSE);
						tuCustomer.setRow(customer);
						calDasCalendarInstance.executeAgent(tuCustomer);
					}

					// Same old-row and new-row pattern for the order. If cloning fails, it is only
					// printed, and the transaction runs without an old row.
					TOrderDone t = new TOrderDone();
					try {
						t.setOldRow((Order) order.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					t.setRow(order);
					Order row = null;
					try {
						row = (Order) calDasCalendarInstance.executeAgent(t);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A null result from the agent, including one caused by a swallowed
					// IOException, turns into a null response.
					if (row == null) {
						return null;
					}
					Document d = new Document();
					d.append("status", "ok");
					return d;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Reverse of setOrderDone for the order only: it does not touch the customer's new flag. It
	 * returns "status" "ok" when the TOrderNotDone transaction yields a row, and null otherwise.
	 */
	protected Document setOrderNotDone(CalDasServlet servlet, IRestResponse restResponse, Document doc) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Client client = calDasCalendarInstance.cacheClient(clientNo);
		if (client != null) {
			Integer orderId = doc.getInteger("orderId");
			Order order = calDasCalendarInstance.readOrder(calDasCalendarInstance.keyOrder(clientNo, orderId));
			if (order != null) {
				TOrderNotDone t = new TOrderNotDone();
				try {
					t.setOldRow((Order) order.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				t.setRow(order);
				Order row = null;
				try {
					row = (Order) calDasCalendarInstance.executeAgent(t);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (row != null) {
					Document d = new Document();
					d.append("status", "ok");
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Checks a manager password against the client options. The response always carries
	 * "validPwd", which starts false and becomes true only on a match. A null result is returned
	 * only when no calendar instance can be found.
	 */
	protected Document checkManagerPwd(CalDasServlet servlet, IRestResponse restResponse, Document doc) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		Document response = new Document();
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		// Preset to false so that a missing client, missing options or a missing password in the
		// request still produce a definite answer.
		response.append("validPwd", Boolean.FALSE);
		Client client = calDasCalendarInstance.cacheClient(clientNo);
		if (client != null) {
			ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
			if (clientOption != null) {
				String managerPwd = doc.getString("managerPwd");
				if (managerPwd != null) {
					// The comparison ignores case, and a request without "managerPwd" never
					// matches. Appending the same key again replaces the earlier false, because a
					// Document behaves as a map.
					if (managerPwd.equalsIgnoreCase(clientOption.getManagerPassword())) {
						response.append("validPwd", Boolean.TRUE);
					}
				}
			}
		}
		return response;
	}

	/**
	 * Copies the client's cached options into a flat response document for the frontend, or
	 * returns null when the instance or client is missing.
	 */
	protected Document loadClientOptions(CalDasServlet servlet, IRestResponse restResponse, Document doc) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Client client = calDasCalendarInstance.cacheClient(clientNo);
		if (client != null) {
			ClientOption clientOption = calDasCalendarInstance.cacheClientOption(clientNo);
			Document d = new Document();
			d.append("clientNo", clientOption.getClientNo());
			d.append("moveAsManager", clientOption.getMoveAsManager());
			d.append("deleteAsManager", clientOption.getDeleteAsManager());
			d.append("listOldOrders", clientOption.getListOldOrders());
			d.append("pauseAsManager", clientOption.getPauseAsManager());
			d.append("serviceTimeAsManager", clientOption.getServiceTimeAsManager());
			d.append("serialOrders", clientOption.getSerialOrders());
			d.append("changeItemAsAdmin", clientOption.getChangeItemAsAdmin());
			d.append("pauseDurationsMinutes", clientOption.getPauseDurationsMinutes());
			d.append("enableMarketing", clientOption.getEnableMarketing());
			d.append("disableDataProtection", clientOption.getDisableDataProtection());
			// markCustomerOnBeingAbsent and absentOrderCancel are both taken from
			// getAbsentOrderCancel. The flags wrapped in Utils.isTrue are normalized, while the
			// other option values are passed through as stored.
			d.append("markCustomerOnBeingAbsent", Utils.isTrue(clientOption.getAbsentOrderCancel()));
			d.append("status", "ok");
			d.append("historyMode", Utils.isTrue(clientOption.getHistoryMode()));
			d.append("disableOptionalItemPopup", Utils.isTrue(clientOption.getDisableOptionalItemPopup()));
			d.append("onlineMaxWeeks", clientOption.getOnlineMaxWeeks());
			d.append("absentOrderCancel", Utils.isTrue(clientOption.getAbsentOrderCancel()));
			d.append("posOrderDoneBlocking", Utils.isTrue(clientOption.getPosOrderDoneBlocking()));
			d.append("minutesPerCell", clientOption.getMinutesPerCell());

			return d;
		}
		return null;
	}

	/**
	 * Loads all salutations of the client by running a TViewSalutation view with itself as the
	 * result listener. It keeps them both as a list in arrival order and as a map by salutation
	 * number; for duplicate numbers the map keeps the last one, while the list keeps all.
	 */
	protected class SalutationReader implements IAsyncResultListener {
		private List<Salutation>			salutations	= new ArrayList<>();
		private HashMap<Integer, Salutation>	map			= new HashMap<>();

		/**
		 * The view is started in the constructor, and callers read the collections right after
		 * construction. An IOException from the agent is rethrown as a TransactException with code
		 * 14.
		 */
		public SalutationReader(CalDasCalendarInstance calDasCalendarInstance) throws TransactException {
			TViewSalutation v = new TViewSalutation();
			v.setClient(true);
			try {
				calDasCalendarInstance.executeAgent(v, this);
			} catch (IOException e) {
				throw new TransactException(14, e);
			}
		}

		@Override
		public boolean processResult(Serializable result) throws IOException {
			if (result instanceof VRSalutation) {
				VRSalutation salutation = (VRSalutation) result;
				salutations.add(salutation.getSalutation());
				map.put(salutation.getSalutation().getSalutationNo(), salutation.getSalutation());
			}
			return false;
		}

		public List<Salutation> getSalutations() {
			return salutations;
		}

		public HashMap<Integer, Salutation> getSalutationMap() {
			return map;
		}

		public Salutation getSalutation(Integer salutationNo) {
			return map.get(salutationNo);
		}
	}

	/**
	 * Appends one document per salutation, with only its number and name, to the given list. It
	 * returns null on success, "error.noCalDasInstance" when no instance is found, or the
	 * load-failed key when the reader throws.
	 */
	protected String loadSalutations(CalDasServlet servlet, IRestResponse restResponse, Document doc, ArrayList<Document> salutations) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return "error.noCalDasInstance";
		}

		try {
			SalutationReader sr = new SalutationReader(calDasCalendarInstance);
			// An empty salutation set leaves the list unchanged and still counts as success.
			if (sr.getSalutations() != null && sr.getSalutations().size() > 0) {
				if (salutations == null) {
					salutations = new ArrayList<>();
				}
				for (Salutation s : sr.getSalutations()) {
					Document d = new Document();
					setInteger(d, "salutationNo", s.getSalutationNo());
					setString(d, "salutationNm", s.getSalutationNm());
					salutations.add(d);
				}
			}
		} catch (TransactException e) {
			e.printStackTrace();
			return "error.salutations.loadSalutations.loadFailed";
		}
		return null;
	}

	/**
	 * Builds a Customer from the request fields and stores it for the request's client. It returns
	 * a document with the new customer's client number and id plus "status" "ok", or null when the
	 * instance or client is missing, the store fails, or no row comes back.
	 */
	protected Document addCustomer(CalDasServlet servlet, IRestResponse restResponse, Document doc) throws IOException {
		Integer clientNo = getClientNoFromDoc(doc);
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Integer saloonNo = doc.getInteger("saloonNo");

		Customer customer = new Customer();
		customer.setClientNo(clientNo);
		// The customer number comes from the "no" field. The customer id is not set here and is
		// read back from the inserted row.
		customer.setCustomerNo(doc.getInteger("no"));

		customer.setCustomerSalutationNo(doc.getInteger("salutationNo"));
		customer.setCustomerTitle(doc.getString("title"));
		customer.setCustomerLastNm(doc.getString("lastNm"));
		customer.setCustomerFirstNm(doc.getString("firstNm"));
		customer.setCustomerStreet(doc.getString("street"));
		customer.setCustomerCountryCd(doc.getString("countryCd"));
		customer.setCustomerPostalCd(doc.getString("postalCd"));
		customer.setCustomerCity(doc.getString("city"));
		customer.setCustomerState(doc.getString("state"));
		customer.setCustomerCounty(doc.getString("county"));
		customer.setCustomerCityDistrict(doc.getString("cityDistrict"));
		customer.setCustomerEmail(doc.getString("email"));

		customer.setCustomerPhone1(doc.getString("phone1"));
		customer.setCustomerPhone2(doc.getString("phone2"));
		customer.setCustomerPhone3(doc.getString("phone3"));

		customer.setCustomerPhone1Sms(doc.getBoolean("isPhone1Sms"));
		customer.setCustomerPhone2Sms(doc.getBoolean("isPhone2Sms"));
		customer.setCustomerPhone3Sms(doc.getBoolean("isPhone3Sms"));

		customer.setCustomerGroupNo(doc.getInteger("groupNo"));
		customer.setCustomerBirthdate(super.getDate(doc, "birthdate"));
		customer.setCustomerNewsletter(doc.getBoolean("isNewsletter"));

		customer.setCustomerReminderPhone(doc.getBoolean("isReminderPhone"));
		customer.setCustomerReminderEmail(doc.getBoolean("isReminderEmail"));
		customer.setCustomerReminderSms(doc.getBoolean("isReminderSms"));

		customer.setCustomerAbsent(doc.getBoolean("isAbsent"));
		customer.setCustomerWarning(doc.getBoolean("isWarning"));
		customer.setCustomerCommentTxt(doc.getString("commentTxt"));
		customer.setCustomerChild(doc.getBoolean("isChild"));
		customer.setCustomerNew(doc.getBoolean("isNew"));
		customer.setCustomerSteady(doc.getBoolean("isSteady"));
		customer.setArchived(doc.getBoolean("isArchived"));
		customer.setOrderNotificationAccepted(doc.getInteger("orderNotificationAccepted"));

		// The two consent flags are turned into status strings. A missing or false flag counts as
		// not given.
		Boolean acceptMarketing = doc.getBoolean("acceptMarketing");
		Boolean acceptDataProtection = doc.getBoolean("acceptDataProtection");

		// Marketing consent maps to "ACCEPTED" or "NOT_ACCEPTED". For example, acceptMarketing
		// true gives "ACCEPTED", while null or false gives "NOT_ACCEPTED".
		String marketingStatus = (Utils.isTrue(acceptMarketing) ? "ACCEPTED" : "NOT_ACCEPTED");
		// Data protection consent maps to "ACCEPTED" or "OPEN". For example, a missing
		// acceptDataProtection gives "OPEN", so that event type is recorded below.
		String dataProtectionStatus = (Utils.isTrue(acceptDataProtection) ? "ACCEPTED" : "OPEN");

		// The client's company and department numbers are copied into the customer as the first
		// company and department.
		Client client = calDasCalendarInstance.cacheClient(clientNo);
		if (client != null) {
			boolean disableDataProtection = false;
			if (disableDataProtection) {
				TInsert t = new TInsertCustomer();
				customer.setFirstCompanyNo(client.getCompanyNo());
				customer.setFirstDepartmentNo(client.getDepartmentNo());
				t.setRow(customer);

				try {
					Customer insertedCustomer = (Customer) calDasCalendarInstance.executeAgent(t);
					if (insertedCustomer == null) {
						return null;
					}
					Document d = new Document();
					d.append("clientNo", insertedCustomer.getClientNo());
					d.append("customerId", insertedCustomer.getCustomerId());
					d.append("status", "ok");
					return d;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				boolean enableMarketing = false;
				if (enableMarketing) {
					// Geht nur, wenn der Kunde EMail hat
					if ("ACCEPTED".equals(marketingStatus)) {
						if (Utils.isEmptyOrNull(customer.getCustomerEmail())) return null;
						if (!"ACCEPTED".equals(dataProtectionStatus)) return null;
					}
					if (!"NOT_ACCEPTED".equals(dataProtectionStatus)) { // nichts machen wenn selbst die Datenschutzerklärung nicht akzeptiert wurde
						TBulkInsertCustomer tBulk = new TBulkInsertCustomer();
						tBulk.setSaloonNo(saloonNo);

						// insert customer transaction
						TInsertCustomer t = new TInsertCustomer();
						customer.setFirstCompanyNo(client.getCompanyNo());
						customer.setFirstDepartmentNo(client.getDepartmentNo());
						t.setRow(customer);
						tBulk.addTransaction(t);

						// data protection update
						TStoreCustomerDataProtection storeCustomerDataProtection = new TStoreCustomerDataProtection();
						storeCustomerDataProtection.setTaskComment("SALOON");
						if ("ACCEPTED".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("SALOON_ACCEPTED");
						} else if ("OPEN".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("OPEN");
						} else if ("NOT_ACCEPTED".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("SALOON_NOT_ACCEPTED");
						}
						TInsert trInsert = new TInsert();
						CustomerPolicyDataProtection cpdp = new CustomerPolicyDataProtection();
						cpdp.setClientNo(client.getClientNo());
						cpdp.setAccepted(dataProtectionStatus);
						trInsert.setRow(cpdp);
						storeCustomerDataProtection.setDataProtectionTransaction(trInsert);
						tBulk.addTransaction(storeCustomerDataProtection);

						// marketing (search for existing MarketingRequest)
						TRead trMarketing = new TRead();
						trMarketing.setClient(false);
						MarketingRequest marketingRequest = new MarketingRequest();
						marketingRequest.setClientNo(client.getClientNo());
						marketingRequest.setLoginNm(customer.getCustomerEmail());
						trMarketing.setKey(marketingRequest);
						trMarketing.setRow(new MarketingRequest());

						MarketingRequest newMarketingRequest = null;
						try {
							newMarketingRequest = (MarketingRequest) calDasCalendarInstance.executeAgent(trMarketing);
						} catch (IOException ignore) {
						}

						TQueuedMarketingMail mail = null;
						Transaction trans = null;
						if ("ACCEPTED".equals(marketingStatus) || "NOT_ACCEPTED".equals(marketingStatus)) {
							String url = "https://service-host.example/online/service";
							String marketingUrl = null;
							try {
								marketingUrl = url + "?marketing=" + URLEncoder.encode(customer.getCustomerEmail(), "utf-8");
							} catch (UnsupportedEncodingException ignore) {
							}
							String marketingInviteUrl = marketingUrl + "&c=i&t=";

							if ("ACCEPTED".equals(marketingStatus)) {
								String cc = "";
								try {
									cc = Encoding.md5(customer.getCustomerEmail() + "x" + System.currentTimeMillis() + "x" + new SecureRandom().nextLong()) + "";
								} catch (Exception ignore) {
								}

								if (newMarketingRequest != null) {
									try {
										TUpdate tuMarketing = new TUpdate();
										tuMarketing.setOldRow((TRow) newMarketingRequest.clone());
										newMarketingRequest.setConfirmCode(cc);
										newMarketingRequest.setConfirmTs(new Date());
										tuMarketing.setRow(newMarketingRequest);
										trans = tuMarketing;
									} catch (CloneNotSupportedException ignore) {
									}
								} else {
									TInsert tiMarketing = new TInsert();
									newMarketingRequest = new MarketingRequest();
									newMarketingRequest.setClientNo(clientNo);
									newMarketingRequest.setLoginNm(customer.getCustomerEmail());
									newMarketingRequest.setConfirmCode(cc);
									newMarketingRequest.setConfirmTs(new Date());
									tiMarketing.setRow(newMarketingRequest);
									trans = tiMarketing;
								}
								mail = new TQueuedMarketingMail(clientNo, saloonNo, customer.getCustomerId(), marketingInviteUrl + cc, "hermes", true);
								mail.setCustomerEmail(customer.getCustomerEmail());
								// get Salutation
								SalutationReader sr = null;
								try {
									sr = new SalutationReader(calDasCalendarInstance);
								} catch (TransactException e) {
									e.printStackTrace();
								}
								if (sr != null) {
									Salutation s = sr.getSalutation(customer.getCustomerSalutationNo());
									if (s != null) {
										mail.setCustomerSalutation(s.getSalutationValue());
									}
								}
								mail.setCustomerFirstNm(customer.getCustomerFirstNm());
								mail.setCustomerLastNm(customer.getCustomerLastNm());
							}
						}
						if (trans != null) {
							tBulk.addTransaction(trans);
						}
						if (mail != null) {
							tBulk.addTransaction(mail);
						}

						try {
							Customer insertedCustomer = (Customer) calDasCalendarInstance.executeAgent(tBulk);
							if (insertedCustomer == null) {
								return null;
							}
							Document d = new Document();
							d.append("clientNo", insertedCustomer.getClientNo());
							d.append("customerId", insertedCustomer.getCustomerId());
							d.append("status", "ok");
							return d;
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
				} else {
					// Runs when dataProtectionStatus is anything but "NOT_ACCEPTED". It stores the
					// customer and the data protection record as one bulk transaction.
					if (!"NOT_ACCEPTED".equals(dataProtectionStatus)) { // nichts machen wenn selbst die Datenschutzerklärung nicht akzeptiert wurde
						// The bulk transaction is tied to the request's saloon number, and its
						// result is expected to be the inserted Customer.
						TBulkInsertCustomer tBulk = new TBulkInsertCustomer();
						tBulk.setSaloonNo(saloonNo);

						// insert customer transaction
						TInsertCustomer tic = new TInsertCustomer();
						customer.setFirstCompanyNo(client.getCompanyNo());
						customer.setFirstDepartmentNo(client.getDepartmentNo());
						tic.setRow(customer);
						tBulk.addTransaction(tic);

						// data protection update
						TStoreCustomerDataProtection storeCustomerDataProtection = new TStoreCustomerDataProtection();
						storeCustomerDataProtection.setTaskComment("SALOON");
						if ("ACCEPTED".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("SALOON_ACCEPTED");
						} else if ("OPEN".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("OPEN");
						} else if ("NOT_ACCEPTED".equals(dataProtectionStatus)) {
							storeCustomerDataProtection.setEventType("SALOON_NOT_ACCEPTED");
						}
						// The policy row carries only the accepted status. It is handed to the
						// data protection step as a nested transaction rather than added to the
						// bulk directly.
						TInsert trInsert = new TInsert();
						CustomerPolicyDataProtection cpdp = new CustomerPolicyDataProtection();
						cpdp.setAccepted(dataProtectionStatus);
						trInsert.setRow(cpdp);
						storeCustomerDataProtection.setDataProtectionTransaction(trInsert);
						tBulk.addTransaction(storeCustomerDataProtection);

						// One executeAgent call runs every queued transaction. An IOException is
						// printed and the method returns null.
						try {
							Customer insertedCustomer = (Customer) calDasCalendarInstance.executeAgent(tBulk);
							if (insertedCustomer == null) {
								return null;
							}
							Document d = new Document();
							d.append("clientNo", insertedCustomer.getClientNo());
							d.append("customerId", insertedCustomer.getCustomerId());
							d.append("status", "ok");
							return d;
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
				}
			}
		}
		// Reached when the client is not in the instance's cache.
		return null;
	}

	/**
	 * Builds the response form of an item. The duration is written only when present, so consumers
	 * must handle a missing "durationMillis" key.
	 */
	protected Document createItemDocument(Item item) {
		Document itemDoc = new Document();
		setInteger(itemDoc, "itemNo", item.getItemNo());
		setString(itemDoc, "itemNm", item.getItemNm());
		setString(itemDoc, "itemShortcut", item.getItemShortcut());
		if (item.getDurationMillis() != null) {
			setNumber(itemDoc, "durationMillis", item.getDurationMillis());
		}
		return itemDoc;
	}

	/**
	 * Id and names are always written, even when null. Salutation number, salutation, title and
	 * comment are added only when they are non-null.
	 */
	protected Document createCustomerDocument(Customer customer) {
		Document custDoc = new Document();
		custDoc.append("customerId", customer.getCustomerId());
		custDoc.append("firstNm", customer.getCustomerFirstNm());
		custDoc.append("lastNm", customer.getCustomerLastNm());
		if (customer.getCustomerSalutationNo() != null) {
			custDoc.append("salutationNo", customer.getCustomerSalutationNo());
		}
		if (customer.getCustomerSalutation() != null) {
			custDoc.append("salutation", customer.getCustomerSalutation());
		}
		if (customer.getCustomerTitle() != null) {
			custDoc.append("title", customer.getCustomerTitle());
		}
		if (customer.getCustomerCommentTxt() != null) {
			custDoc.append("commentTxt", customer.getCustomerCommentTxt());
		}
		return custDoc;
	}

	/**
	 * Fixed three-field summary of an employee; null values are appended as they are.
	 */
	protected Document createEmployeeDocument(Employee employee) {
		Document employeeDoc = new Document();
		employeeDoc.append("employeeId", employee.getEmployeeId());
		employeeDoc.append("employeeNm", employee.getEmployeeNm());
		employeeDoc.append("employeeNo", employee.getEmployeeNo());
		return employeeDoc;
	}

	/**
	 * Fixed two-field summary of a saloon.
	 */
	protected Document createSaloonDocument(Saloon saloon) {
		Document saloonDoc = new Document();
		saloonDoc.append("saloonNo", saloon.getSaloonNo());
		saloonDoc.append("saloonNm", saloon.getSaloonNm());
		return saloonDoc;
	}

	/**
	 * Collects streamed EmployeePhoto results by employee id. A later result with the same id
	 * replaces the earlier one, and any other result type fails with ClassCastException.
	 */
	protected class VREmployeeOnlineNames implements IAsyncResultListener {
		private final HashMap<Integer, EmployeePhoto> onlineNames = new HashMap<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			EmployeePhoto ep = (EmployeePhoto) result;
			onlineNames.put(ep.getEmployeeId(), ep);
			return false;
		}

		public HashMap<Integer, EmployeePhoto> getBeans() {
			return onlineNames;
		}

	}

	/**
	 * Collects every streamed result in arrival order, cast to VRCalCustomer. The other list-based
	 * listeners below follow the same pattern for their own result types.
	 */
	protected class VRCalCustomerCache implements IAsyncResultListener {
		private final ArrayList<VRCalCustomer> customers = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			customers.add((VRCalCustomer) result);
			return false;
		}

		public ArrayList<VRCalCustomer> getBeans() {
			return customers;
		}

	}

	/**
	 * Keyed by statistic group number, so duplicate numbers keep only the last group received.
	 */
	protected class StatisticGroupCache implements IAsyncResultListener {
		private final HashMap<Integer, StatisticGroup> beans = new HashMap<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			StatisticGroup sg = (StatisticGroup) result;
			beans.put(sg.getStatisticGroupNo(), sg);
			return false;
		}

		public HashMap<Integer, StatisticGroup> getBeans() {
			return beans;
		}
	}

	protected class StatisticGroupTagsCache implements IAsyncResultListener {
		private final ArrayList<StatisticGroupTag> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			beans.add((StatisticGroupTag) result);
			return false;
		}

		public ArrayList<StatisticGroupTag> getBeans() {
			return beans;
		}
	}

	protected class CustomerLogCache implements IAsyncResultListener {
		private final ArrayList<CustomerLog> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			beans.add((CustomerLog) result);
			return false;
		}

		public ArrayList<CustomerLog> getBeans() {
			return beans;
		}
	}

	protected class VRItemCache implements IAsyncResultListener {
		private final ArrayList<VRItem> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			beans.add((VRItem) result);
			return false;
		}

		public ArrayList<VRItem> getBeans() {
			return beans;
		}
	}
	
	/**
	 * Untyped collector used by getTableRows for paginated rows of any TRow class.
	 */
	protected class TRowListener implements IAsyncResultListener {
		private final ArrayList<TRow> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			TRow c = (TRow) result;
			beans.add(c);
			return false;
		}

		public ArrayList<TRow> getBeans() {
			return beans;
		}
	}

	protected class CustomerCache implements IAsyncResultListener {
		private final ArrayList<Customer> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			Customer c = (Customer) result;
			beans.add(c);
			return false;
		}

		public ArrayList<Customer> getBeans() {
			return beans;
		}
	}

	protected class OrderCache implements IAsyncResultListener {
		private final ArrayList<Order> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			Order c = (Order) result;
			beans.add(c);
			return false;
		}

		public ArrayList<Order> getBeans() {
			return beans;
		}
	}

	protected class VROrderCache implements IAsyncResultListener {
		private final ArrayList<VROrder> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			VROrder c = (VROrder) result;
			beans.add(c);
			return false;
		}

		public ArrayList<VROrder> getBeans() {
			return beans;
		}
	}

	protected class VROldOrder implements IAsyncResultListener {
		private final ArrayList<VROrder> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			VROrder c = (VROrder) result;
			beans.add(c);
			return false;
		}

		public ArrayList<VROrder> getBeans() {
			return beans;
		}
	}

	protected class VREmployeeItemResults implements IAsyncResultListener {
		private final ArrayList<VREmployeeItem> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			beans.add((VREmployeeItem) result);
			return false;
		}

		public ArrayList<VREmployeeItem> getBeans() {
			return beans;
		}
	}

	protected class VRWaitinglistOrders implements IAsyncResultListener {
		private final ArrayList<VRWaitingListOrder> beans = new ArrayList<>();

		@Override
		public boolean processResult(Serializable result) throws IOException {
			// Every waiting-list result is written to standard error before it is stored.
			System.err.println("VRWaitinglistOrders result " + result.toString());
			beans.add((VRWaitingListOrder) result);
			return false;
		}

		public ArrayList<VRWaitingListOrder> getBeans() {
			return beans;
		}
	}

	/**
	 * Request body for the URL lookups. Its two fields are serialized by the service's Gson into
	 * the JSON that is posted.
	 */
	private class GetSchedRestApiUrlParam {
		private Integer	clientId;
		private String	serviceZone;

		public Integer getClientId() {
			return clientId;
		}

		public void setClientId(Integer clientId) {
			this.clientId = clientId;
		}

		public String getServiceZone() {
			return serviceZone;
		}

		public void setServiceZone(String serviceZone) {
			this.serviceZone = serviceZone;
		}
	}

	/**
	 * Response body of the URL lookups. Only the "url" field is read from the returned JSON.
	 */
	private class GetSchedRestApiUrlResponseParam {

		private String	url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

	/**
	 * Asks the service named by the "snsUrl" property for the scheduling REST API URL of a client.
	 * It posts the client id and the "service-zone" property as JSON with a 30-second timeout. It
	 * returns the "url" value of a 200 response, which can itself be null when the JSON lacks that
	 * field.
	 */
	protected	String getSchedRestApiUrl(IRestService restService, Integer clientId) throws IOException {
		if (restService instanceof CalDasServlet) {
			CalDasServlet calDasServlet = (CalDasServlet) restService;
			String snsUrl = calDasServlet.getProperty("snsUrl");
			String serviceZone = calDasServlet.getProperty("service-zone");
			// The lookup path is appended to the configured base, so "snsUrl" must not end with a
			// slash to avoid a double slash.
			String urlString = snsUrl + "/Urls/getSchedRestApiUrl";
			GetSchedRestApiUrlParam p = new GetSchedRestApiUrlParam();
			p.setClientId(clientId);
			p.setServiceZone(serviceZone);
			String jsonRequest = restService.getGson().toJson(p);
			System.err.println("*************************** " + jsonRequest);
			// A new client is created for each call here, while getFulltextRestApiUrl uses the
			// shared httpClient field.
			HttpClient httpClient = HttpClient.newHttpClient();
			HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(jsonRequest)).build();
			try {
				HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
				System.err.println("" + httpResponse.statusCode());
				// Any status other than 200 skips parsing and ends in the "error.sns.unavailable"
				// exception below.
				if (httpResponse.statusCode() == 200) {
					String jsonResponse = httpResponse.body();
					System.err.println("" + jsonResponse);

					GetSchedRestApiUrlResponseParam o = restService.getGson().fromJson(jsonResponse, GetSchedRestApiUrlResponseParam.class);
					// Gson returns null for an empty body, which also leads to the unavailable
					// exception.
					if (o != null) {
						return o.getUrl();
					}
				}
			} catch (IOException e) {
				// Network failures are printed and rethrown unchanged, so callers see the original
				// IOException rather than the unavailable key.
				e.printStackTrace();
				throw e;
			} catch (InterruptedException e) {
				// An interruption is printed and then reported as "error.sns.unavailable" by the
				// final throw.
				e.printStackTrace();
			}
		}

		// Also reached for every service that is not a CalDasServlet.
		throw new IOException("error.sns.unavailable");
	}

	/**
	 * Shared by the full-text lookup across calls on this request object.
	 */
	protected final HttpClient	httpClient	= HttpClient.newHttpClient();

	/**
	 * Same protocol as getSchedRestApiUrl, but for the full-text API path. It declares UTF-8 in
	 * the content type and decodes the response body as UTF-8.
	 */
	protected String getFulltextRestApiUrl(IRestService restService, Integer clientId) throws IOException {
		if (restService instanceof CalDasServlet) {
			CalDasServlet calDasServlet = (CalDasServlet) restService;
			String snsUrl = calDasServlet.getProperty("snsUrl");
			String serviceZone = calDasServlet.getProperty("service-zone");
			String urlString = snsUrl + "/Urls/getFulltextRestApiUrl";
			GetSchedRestApiUrlParam p = new GetSchedRestApiUrlParam();
			p.setClientId(clientId);
			p.setServiceZone(serviceZone);
			String jsonRequest = restService.getGson().toJson(p);
			System.err.println("*************************** " + jsonRequest);
			HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json;charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(jsonRequest)).build();
			try {
				HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
				System.err.println("" + httpResponse.statusCode());
				if (httpResponse.statusCode() == 200) {
					String jsonResponse = httpResponse.body();
					System.err.println("" + jsonResponse);

					GetSchedRestApiUrlResponseParam o = restService.getGson().fromJson(jsonResponse, GetSchedRestApiUrlResponseParam.class);
					if (o != null) {
						return o.getUrl();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		throw new IOException("error.sns.unavailable");
	}

	/**
	 * Fills the result with one page of rows of the named TRow class, filtered by the query. It
	 * first counts all matching rows, then reads the page through a paginated view and maps each
	 * row to a document. It returns null on success and an error key when the instance is missing
	 * or either step throws.
	 */
	public String getTableRows(CalDasServlet servlet, CrsPaginatedQuery query, Document result, String tRowClassName) throws IOException {
		Integer clientNo = query.getClientNo();
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return "error.noCalInstance";
		}
		// The count and the page use the same filter, so maxRows is the total across all pages of
		// this query.
		TReadTableCnt tableCnt = new TReadTableCnt(tRowClassName);
		tableCnt.setClient(false);
		tableCnt.setFilter(query.getFilter());
		int maxRows = 0;
		try {
			// The count is read before the page because it also serves as the page size when the
			// whole table is requested.
			maxRows = (Integer) calDasCalendarInstance.executeAgent(tableCnt);
		} catch (IOException e) {
			e.printStackTrace();
			return "error.getTableRows.failed";
		}

		TViewPaginated view = new TViewPaginated(tRowClassName);
		view.setClient(false);
		view.setFilter(query.getFilter());
		int rowsPerPage = 20;
		int startRow = 0;
		// With a row index of 0 or more, paging applies, using 20 rows unless rowsPerPage is
		// given. For example, row 40 without rowsPerPage returns rows 40 to 59. A null or negative
		// row returns everything: the page size becomes maxRows and the start becomes 0.
		if (query.getRow() != null && query.getRow().intValue() >= 0) {
			if (query.getRowsPerPage() != null) {
				rowsPerPage = query.getRowsPerPage();
			}
			startRow = query.getRow();
		} else {
			// wenn in row null steht alles anzeigen
			rowsPerPage = maxRows;
			startRow = 0;
		}
		view.setPaginateRowsPerPage(rowsPerPage);
		view.setPaginateStartRow(startRow);
		TRowListener tRowListener = new TRowListener();
		try {
			calDasCalendarInstance.executeAgent(view, tRowListener);
		} catch (IOException e) {
			e.printStackTrace();
			return "error.getTableRows.failed";
		}

		ArrayList<Document> docs = new ArrayList<>();
		for (TRow tRow : tRowListener.getBeans()) {
			Document tRowdoc = mapTRowToDoc(servlet.getGson(), tRow);
			docs.add(tRowdoc);
		}
		// The requested row is echoed as sent, so it stays null or negative in the all-rows case,
		// while rowsPerPage reports the size actually used.
		result.append("row", query.getRow());
		result.append("rowsPerPage", rowsPerPage);
		result.append("maxRows", maxRows);
		query.getSortParam();
		result.append("rows", docs);
		return null;
	}

	/**
	 * Builds a key row of the named TRow class from an id string. It instantiates the class by
	 * reflection and assigns the split id parts, one by one, to the primary key columns in the
	 * order getCacheTableColumns yields them. It returns null when no instance exists, and wraps
	 * any other failure, such as an unknown class, too few parts or a bad number, in a
	 * RestException with the original message.
	 */
	public TRow createTRowKey(CalDasServlet servlet, Integer clientNo, String className, String id) throws RestException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		TRow trow = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
			if (calDasCalendarInstance == null) {
				return null;
			}
			// Unlike deleteEntry, parts are consumed from index 0 here, so the id carries only key
			// values and no type tag.
			String[] ids = splitId(id);
			CacheTable ct = calDasCalendarInstance.getCacheTable(className);
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(className);
			// Requires a public no-argument constructor on the row class.
			trow = (TRow) clazz.newInstance();

			int pkCnt = 0;
			System.err.println("tRow : " + trow.getClass().getName());
			// Only primary key columns consume a part. For example, with Integer key columns
			// clientNo and orderId in that order, the parts "5" and "17" set clientNo 5 and
			// orderId 17.
			for (String columnNm : ct.getCacheTableColumns().keySet()) {
				CacheTableColumn ctc = ct.getCacheTableColumn(columnNm);
				System.err.println("ctc : " + columnNm);
				if (ctc.isPrimaryKey()) {
					Object o;
					// The conversion follows the column's Java type name. Dates are given as epoch
					// milliseconds, and booleans parse case-insensitively "true", with anything
					// else giving false.
					if ("Integer".equals(ctc.getJavaTypeName())) {
						o = Integer.valueOf(ids[pkCnt]);
					} else if ("Long".equals(ctc.getJavaTypeName())) {
						o = Long.valueOf(ids[pkCnt]);
					} else if ("Double".equals(ctc.getJavaTypeName())) {
						o = Double.valueOf(ids[pkCnt]);
					} else if ("Boolean".equals(ctc.getJavaTypeName())) {
						o = Boolean.valueOf(ids[pkCnt]);
					} else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
						o = new Date(Long.parseLong(ids[pkCnt]));
					} else {
						// For every other type, including strings, the first character of the part
						// is dropped, so "xAB" becomes "AB". Id builders must add that leading
						// character.
						o = ids[pkCnt].substring(1);
					}
					System.err.println("tRow : " + trow.getClass().getName());
					System.err.println("o : " + o.getClass().getName());
					ctc.setValue(trow, o);
					pkCnt++;
				}
			}
			return trow;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Checked and unchecked errors alike become a RestException carrying only the message
			// text.
			throw new RestException(ex.getMessage());
		}
	}

	/**
	 * Builds a full row of the named TRow class from a data document. Every column of its cache
	 * table, key or not, is filled from the document field named by the column's field name, using
	 * the inherited typed getter for the column's Java type. Errors are wrapped in a RestException
	 * as in createTRowKey.
	 */
	public TRow createTRow(CalDasServlet servlet, Integer clientNo, String className, Document dataDoc) throws RestException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		TRow trow = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
			if (calDasCalendarInstance == null) {
				return null;
			}
			CacheTable ct = calDasCalendarInstance.getCacheTable(className);
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(className);
			trow = (TRow) clazz.newInstance();
			System.err.println("tRow : " + trow.getClass().getName());
			// All columns are assigned, so whatever the typed getters return for fields absent
			// from the document is written into the row as well.
			for (String columnNm : ct.getCacheTableColumns().keySet()) {
				CacheTableColumn ctc = ct.getCacheTableColumn(columnNm);
				System.err.println("ctc.getFieldName() : " + ctc.getFieldName());
				Object o;
				if ("Integer".equals(ctc.getJavaTypeName())) {
					o = getInteger(dataDoc, ctc.getFieldName());
				} else if ("Long".equals(ctc.getJavaTypeName())) {
					o = getLong(dataDoc, ctc.getFieldName());
				} else if ("Double".equals(ctc.getJavaTypeName())) {
					o = getDouble(dataDoc, ctc.getFieldName());
				} else if ("Boolean".equals(ctc.getJavaTypeName())) {
					o = getBoolean(dataDoc, ctc.getFieldName());
				} else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
					o = getDate(dataDoc, ctc.getFieldName());
				} else {
					o = getString(dataDoc, ctc.getFieldName());
				}
				ctc.setValue(trow, o);
			}
			return trow;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RestException(ex.getMessage());
		}
	}

	/**
	 * Reads one row by key and returns it as a document with "_id", or null when the instance, the
	 * key or the row is missing.
	 */
	public Document readTRow(CalDasServlet servlet, Document request, TRow key, Integer clientNo) throws IOException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		if (key != null) {
			TRead tr = new TRead();
			tr.setClient(false);
			tr.setKey(key);
			// The key object also serves as the row template that the read fills.
			tr.setRow(key);
			// Only the instance lookup errors are caught above. An IOException from the read
			// itself propagates to the caller.
			TRow tRow = (TRow) calDasCalendarInstance.executeAgent(tr);
			if (tRow != null) {
				return mapTRowToDoc(servlet.getGson(), tRow);
			}
		}
		return null;
	}

	/**
	 * Deletes the row with the given key and answers with its "_id". The delete result is not
	 * inspected, so the answer looks the same whether or not a row existed, and errors from the
	 * agent propagate as IOException.
	 */
	public Document deleteTRow(CalDasServlet servlet, Document request, TRow key, Integer clientNo) throws IOException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		if (key != null) {
			TDelete tDelete = new TDelete();
			tDelete.setKey(key);
			calDasCalendarInstance.executeAgent(tDelete);
			Document doc = new Document();
			doc.append("_id", key.getKey());
			return doc;
		}
		return null;
	}

	/**
	 * Inserts the row when no row with its key exists, and otherwise updates the stored row to the
	 * given values. It answers "done" "ok", or "error" when cloning fails, and returns null
	 * without an instance.
	 */
	public Document upsertTRow(CalDasServlet servlet, TRow item, Integer clientNo) throws IOException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Document doc = new Document();
		try {
			TRead tRead = new TRead();
			tRead.setKey((TRow) item.clone());
			tRead.setRow((TRow) item.clone());
			TRow existing = null;
			try {
				// Any exception from the read is treated as not found, so a failing read leads to
				// an insert attempt.
				existing = (TRow) calDasCalendarInstance.executeAgent(tRead);
			} catch (Exception ex) {
			}
			// Clones are passed to every transaction, so the caller's item object is not handed to
			// the agent.
			if (existing == null) {
				TInsert ti = new TInsert();
				ti.setRow((TRow) item.clone());
				existing = (TRow) calDasCalendarInstance.executeAgent(ti);
			} else {
				TUpdate tu = new TUpdate();
				tu.setRow((TRow) item.clone());
				// The row just read serves as the old row for the update.
				tu.setOldRow(existing);
				existing = (TRow) calDasCalendarInstance.executeAgent(tu);
			}
			// The insert or update result is not checked. Success is reported once executeAgent
			// returns without throwing.
			doc.append("done", "ok");
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
			doc.append("error", "store not done");
		}
		return doc;

	}

	/**
	 * Like upsertTRow, but an existing row with the same key is left untouched and reported as an
	 * error instead of being updated.
	 */
	public Document insertTRow(CalDasServlet servlet, TRow row, Integer clientNo) throws IOException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Document doc = new Document();
		try {
			TRead tRead = new TRead();
			tRead.setKey((TRow) row.clone());
			tRead.setRow((TRow) row.clone());
			TRow existing = null;
			try {
				existing = (TRow) calDasCalendarInstance.executeAgent(tRead);
			} catch (Exception ex) {
			}
			if (existing == null) {
				TInsert ti = new TInsert();
				ti.setRow((TRow) row.clone());
				calDasCalendarInstance.executeAgent(ti);
				doc.append("done", "ok");
			} else {
				// The error text is sent to clients as it stands, so callers that match on it must
				// use the same spelling.
				doc.append("error", "rowKey allready exists");
			}
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
			doc.append("error", "store not done");
		}
		return doc;
	}

	/**
	 * Applies a partial change to the row identified by key within the table named by scope. It
	 * sets the fields in setList after type conversion and passes unsetList through unchanged.
	 * Clone and conversion failures are answered with "error" "store not done", while an
	 * IOException from the agent propagates.
	 */
	public Document modifyTRow(CalDasServlet servlet, Integer clientNo, String scope, TRow key, HashMap<String, Object> setList, HashSet<String> unsetList) throws IOException {
		CalDasCalendarInstance calDasCalendarInstance = null;
		try {
			calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (calDasCalendarInstance == null) {
			return null;
		}
		Document doc = new Document();
		try {
			TModify tu = new TModify();
			tu.setScope(scope);
			tu.setKey((TRow) key.clone());
			// setList is converted in place before it is handed to the transaction, so the
			// caller's map holds the converted values afterwards.
			tu.setSetList(adjustSetListObjects(calDasCalendarInstance, scope, setList));
			tu.setUnSetList(unsetList);

			calDasCalendarInstance.executeAgent(tu);
			doc.append("done", "ok");
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
			doc.append("error", "store not done");
		} catch (TransactException e) {
			e.printStackTrace();
			doc.append("error", "store not done");
		}
		return doc;

	}

	/**
	 * Converts the values in setList to the Java types of the scope table's columns, so values
	 * parsed from JSON fit the row fields. The map is changed in place and returned. Date strings
	 * that cannot be parsed raise a TransactException with code 14, and so do field names whose
	 * column is missing from the table.
	 */
	public HashMap<String, Object> adjustSetListObjects(CalDasCalendarInstance calDasCalendarInstance, String scope, HashMap<String, Object> setList) throws TransactException {
		CacheTable ct = calDasCalendarInstance.getCacheTable(scope);
		// Each put below only replaces the value of a key already in the map, which is not a
		// structural change to a HashMap, so iterating its keySet meanwhile does not throw.
		for (String fieldNm : setList.keySet()) {
			String columnNm = ct.getColumnNmForFieldName(fieldNm);
			// Fields without a matching column are logged and left unconverted in the map.
			if (columnNm == null) {
				System.err.println("column could not be found for fieldName: " + fieldNm);
				continue;
			}
			CacheTableColumn ctc = ct.getCacheTableColumn(columnNm);
			if (!ct.getCacheTableColumns().containsKey(columnNm)) {
				throw new TransactException(14, "Unknown Column");
			}
			// Null values stay null and reach the transaction as they are.
			if (setList.get(ctc.getFieldName()) != null) {

				if ("Integer".equals(ctc.getJavaTypeName())) {
					// Numbers are narrowed or widened, and strings are parsed. For example, 3.9
					// becomes 3 for an Integer column, and "12" becomes 12 for a Long column.
					// Other value types and Boolean columns are left as they are.
					if (setList.get(ctc.getFieldName()) instanceof Number) {
						setList.put(ctc.getFieldName(), ((Number) setList.get(ctc.getFieldName())).intValue());
					} else if (setList.get(ctc.getFieldName()) instanceof String) {
						setList.put(ctc.getFieldName(), Integer.valueOf((String) setList.get(ctc.getFieldName())));
					}
				} else if ("Long".equals(ctc.getJavaTypeName())) {
					if (setList.get(ctc.getFieldName()) instanceof Number) {
						setList.put(ctc.getFieldName(), ((Number) setList.get(ctc.getFieldName())).longValue());
					} else if (setList.get(ctc.getFieldName()) instanceof String) {
						setList.put(ctc.getFieldName(), Long.valueOf((String) setList.get(ctc.getFieldName())));
					}
				} else if ("Double".equals(ctc.getJavaTypeName())) {
					if (setList.get(ctc.getFieldName()) instanceof Number) {
						setList.put(ctc.getFieldName(), ((Number) setList.get(ctc.getFieldName())).doubleValue());
					} else if (setList.get(ctc.getFieldName()) instanceof String) {
						setList.put(ctc.getFieldName(), Double.valueOf((String) setList.get(ctc.getFieldName())));
					}
				} else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
					// Date strings go through the inherited parseIso, and values that are already
					// dates pass through.
					if (setList.get(ctc.getFieldName()) instanceof String) {
						try {
							setList.put(ctc.getFieldName(), parseIso((String) setList.get(ctc.getFieldName())));
						} catch (ParseException e) {
							throw new TransactException(14, e);
						}
					}
					setList.put(ctc.getFieldName(), (Date) setList.get(ctc.getFieldName()));
				}
			}
		}
		return setList;
	}

	/**
	 * Serializes the row with the given Gson, parses the JSON into a Document with the inherited
	 * parse, and adds the row's key as "_id". The document's field names therefore follow that
	 * Gson's naming.
	 */
	public Document mapTRowToDoc(Gson gson, TRow item) {
		String json = gson.toJson(item);
		Document itemdoc = parse(json);
		itemdoc.append("_id", item.getKey());
		return itemdoc;
	}

	/**
	 * Access is checked only for CalDasServlet services. For other services the method returns
	 * without checking, and a denied check surfaces as the RestException thrown by the servlet.
	 */
	public void hasClientNoAccess(IRestService restService, Document request) throws RestException {
		if (restService instanceof CalDasServlet) {
			((CalDasServlet) restService).hasClientNoAccess(getJwtPayload(), getClientNoFromDoc(request));
		}
	}

	/**
	 * Same check with an explicit client number instead of one read from a request document.
	 */
	public void hasClientNoAccess(IRestService restService, Integer clientNo) throws RestException {
		if (restService instanceof CalDasServlet) {
			((CalDasServlet) restService).hasClientNoAccess(getJwtPayload(), clientNo);
		}
	}

	/**
	 * Returns null when "clientNo" is absent or of any type other than string or number.
	 */
	public Integer getClientNoFromDoc(Document doc) {
		Integer clientNo = null;
		if (doc.containsKey("clientNo")) {
			Object clientNoObj = doc.get("clientNo");
			// Non-numeric strings throw NumberFormatException to the caller, since Integer.valueOf
			// is not guarded.
			if (clientNoObj instanceof String) {
				clientNo = Integer.valueOf((String) clientNoObj);
			} else if (clientNoObj instanceof Number) {
				clientNo = ((Number) clientNoObj).intValue();
			}
		}
		return clientNo;
	}

}
