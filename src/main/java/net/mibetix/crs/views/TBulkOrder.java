/*
 * Runs a bundle of order transactions as one unit. executeSQL first rewrites the queued list so
 * that the cached positions of any order being deleted or updated are deleted up front. For online
 * bookings it then runs the conflict and customer checks and a per-client limit on concurrent
 * bookings, and finally executes each transaction in list order. Inserted positions take the id of
 * the order inserted or updated earlier in the same run, and that order's begin and end come from
 * those positions. The checks compare queued inserts with rows in the Cache, and the setters must
 * be called before executeSQL because they choose which checks run.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderEmailReminder;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.OrderSmsReminder;

public class TBulkOrder extends TBulk {

	private static final long serialVersionUID = 1L;

	private boolean temp = false;
	private boolean online = false;
	private boolean onlineCheckConflict = false;
	private boolean onlineCheckConflictIgnoreAbsent = false;
	/**
	 * Used as the client part of the customer lookup key, for the client options query, and on the
	 * reminder rows deleted when reminders are reset.
	 */
	private Integer clientNo = null;
	/**
	 * Set from the order returned by the order insert or update in executeSQL; a TBulkWaitingList
	 * executed after that sees it as its alternative order id.
	 */
	private Integer orderId = null;
	/**
	 * Filled by a TBulkInsertCustomer run in this bulk; an inserted Order without a customer id
	 * takes it, so the customer transaction has to come before the order.
	 */
	private Integer customerId = null;
	private boolean enableWaitinglist = false;

	/**
	 * The order returned by the last order insert or update; later position inserts read its id,
	 * and executeSQL and executeCache return it.
	 */
	private Order inserted = null;
	private boolean resetReminders = false;

	/**
	 * Returns true when a queued position overlaps a cached pause of the same employee. Only pause
	 * rows whose end timestamp is null are compared. Example: a position from 10:00 for 45 min and
	 * a pause from 10:30 for 15 min conflict because the pause begins inside the position. A pause
	 * from 09:45 for 15 min ends at 10:00, which is not after 10:00, so it does not conflict.
	 */
	public boolean checkConflictWithPauses(final Cache cache) throws TransactException {

		// Groups the queued position inserts by employee id, so that each pause is compared only
		// with its own employee's positions.
		Map<Integer, List<OrderPosition>> map = new HashMap<Integer, List<OrderPosition>>();

		for (Transaction transaction : super.getTransactions()) {
			if (transaction instanceof TInsert) {
				TRow row = ((TInsert) transaction).getRow();
				if (row != null && row instanceof OrderPosition) {
					if (!map.containsKey(((OrderPosition) row).getEmployeeId())) {
						map.put(((OrderPosition) row).getEmployeeId(), new ArrayList<OrderPosition>());
					}

					map.get(((OrderPosition) row).getEmployeeId()).add((OrderPosition) row);
				}
			}
		}

		for (TRow row : cache.getRows(EmployeeSaloonPauseTime.class.getName()).values()) {
			if (row instanceof EmployeeSaloonPauseTime) {
				EmployeeSaloonPauseTime espt = (EmployeeSaloonPauseTime) row;
				if (espt.getEndTs() == null && map.containsKey(espt.getEmployeeId())) {
					for (OrderPosition op : map.get(espt.getEmployeeId())) {
						Date pauseBegin = espt.getBeginTs();
						Date pauseExpires = new Date(pauseBegin.getTime() + espt.getDurationMillis());
						Date posBegin = op.getBeginTs();
						Date posExpires = new Date(posBegin.getTime() + op.getDurationMillis());

						// Equal begins or equal ends count as a conflict even when the lengths
						// differ.
						if (pauseBegin.getTime() == posBegin.getTime() || pauseExpires.getTime() == posExpires.getTime()) {
							return true;
						} else if (pauseBegin.getTime() > posBegin.getTime() && pauseBegin.getTime() < posExpires.getTime()) {
							return true;
						} else if (pauseBegin.getTime() < posBegin.getTime() && pauseExpires.getTime() > posBegin.getTime()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the span of the newly queued positions overlaps the span of any cached
	 * order of the same customer. The customer comes from the queued Order insert; without one the
	 * check answers false. Positions are keyed by begin, and a duplicate begin keeps the longer
	 * duration.
	 */
	public boolean checkConflictWithExistingOrders(final Cache cache) throws TransactException {

		Integer customerId = null;
		TreeMap<Date, Long> newOrderPositions = new TreeMap<Date, Long>(); // begin, dauer

		Iterator<Transaction> transactionIterator = getTransactions().iterator();
		while (transactionIterator.hasNext()) {
			Transaction t = transactionIterator.next();
			if (t instanceof TInsert) {
				if (((TInsert) t).getRow() instanceof Order) {
					Order order = (Order) ((TInsert) t).getRow();
					customerId = order.getCustomerId();
				} else if (((TInsert) t).getRow() instanceof OrderPosition) {
					OrderPosition orderPosition = (OrderPosition) ((TInsert) t).getRow();
					Long dur = newOrderPositions.get(orderPosition.getBeginTs());
					if (dur == null) {
						newOrderPositions.put(orderPosition.getBeginTs(), orderPosition.getDurationMillis());
					} else {
						if (dur < orderPosition.getDurationMillis()) {
							newOrderPositions.put(orderPosition.getBeginTs(), orderPosition.getDurationMillis());
						}
					}
				}
			}
		}

		if (customerId == null) {
			return false;
		}

		LinkedHashMap<String, TRow> orders = cache.getRows(Order.class.getName());
		LinkedHashMap<Integer, VROrder> vrOrders = new LinkedHashMap<Integer, VROrder>();

		// Wraps every cached order of that customer in a VROrder so that the cached positions can
		// be attached to it by order id.
		for (Iterator<String> orderKeys = orders.keySet().iterator(); orderKeys.hasNext();) {
			Order order = (Order) orders.get(orderKeys.next());
			if (Utils.equals(order.getCustomerId(), customerId)) {
				VROrder vr = new VROrder();
				vr.setOrder(order);
				vrOrders.put(order.getOrderId(), vr);
			}
		}
		// Fill order positions
		LinkedHashMap<String, TRow> orderPositions = cache.getRows(OrderPosition.class.getName());
		for (Iterator<String> positionKeys = orderPositions.keySet().iterator(); positionKeys.hasNext();) {
			OrderPosition op = (OrderPosition) orderPositions.get(positionKeys.next());
			VROrder order = vrOrders.get(op.getOrderId());
			if (order != null) {
				VROrderPosition vr = new VROrderPosition();
				vr.setOrderPosition(op);
				order.addVROrderPosition(vr);
			}
		}

		// For each order -> put begin and duration in the order range map
		TreeMap<Date, Long> existingOrders = new TreeMap<Date, Long>(); // begin, dauer
		Iterator<Integer> vrOrderIterator = vrOrders.keySet().iterator();
		while (vrOrderIterator.hasNext()) {

			VROrder vrOrder = vrOrders.get(vrOrderIterator.next());

			// For one order, keyed by begin; a duplicate begin keeps the longer duration.
			TreeMap<Date, Long> existingOrderPositions = new TreeMap<Date, Long>(); // begin, dauer
			Iterator<Integer> positionIterator = vrOrder.getVROrderPositions().keySet().iterator();
			while (positionIterator.hasNext()) {
				VROrderPosition vrop = vrOrder.getOrderPositions().get(positionIterator.next());
				OrderPosition op = vrop.getOrderPosition();
				Long dur = existingOrderPositions.get(op.getBeginTs());
				if (dur == null) {
					existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
				} else {
					if (dur < op.getDurationMillis()) {
						existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
					}
				}
			}

			// put order on range
			if (existingOrderPositions.size() > 0) {
				// An order's span runs from its earliest begin to the latest begin plus that
				// position's duration. Example: positions at 10:00 for 30 min and 10:30 for 60 min
				// give a span from 10:00 lasting 90 min. Orders with no cached positions are left
				// out.
				Date first = existingOrderPositions.firstKey();
				Date last = existingOrderPositions.lastKey();
				if (last != null) {
					Long dur = existingOrderPositions.get(last);
					long duration = last.getTime() - first.getTime();
					duration += dur;
					// Two orders with the same first begin share a key, and the longer span is
					// kept.
					dur = existingOrders.get(first);
					if (dur == null) {
						existingOrders.put(first, new Long(duration));
					} else {
						if (dur < duration) {
							existingOrders.put(first, new Long(duration));
						}
					}
				}
			}
		}

		if (newOrderPositions.isEmpty()) {
			return false;
		}
		// Derives the new booking's span in the same way as for the existing orders.
		Date first = newOrderPositions.firstKey();
		Date last = newOrderPositions.lastKey();
		if (last != null) {
			Long dur = newOrderPositions.get(last);
			long duration = last.getTime() - first.getTime();
			duration += dur;

			Date beginOfNewOrder = first;
			Date endOfNewOrder = new Date(first.getTime() + duration);

			for (Iterator<Date> idate = existingOrders.keySet().iterator(); idate.hasNext();) {
				Date beginOfExistingOrder = idate.next();
				Date endOfExistingOrder = new Date(beginOfExistingOrder.getTime() + existingOrders.get(beginOfExistingOrder).longValue());

				// Overlap test on half-open ranges: a new span 10:00–11:00 and an existing one
				// 11:00–12:00 only touch, so they do not conflict.
				if (beginOfNewOrder.getTime() < endOfExistingOrder.getTime() && endOfNewOrder.getTime() > beginOfExistingOrder.getTime()) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Looks only at the first queued Order insert (the loop breaks after it) and returns true when
	 * that customer is flagged absent. The lookup key uses this.clientNo, so setClientNo must run
	 * first. A customer not found in the cache gives false.
	 */
	public boolean hasCustomerAbsent(final Cache cache) throws TransactException {
		for (Transaction transaction : super.getTransactions()) {
			if (transaction instanceof TInsert) {
				TRow row = ((TInsert) transaction).getRow();
				if (row != null && row instanceof Order) {
					Order order = (Order) row;
					Customer key = new Customer();
					key.setClientNo(this.clientNo);
					key.setCustomerId(order.getCustomerId());
					Customer customer = (Customer) cache.getRow(Customer.class.getName(), key.getKey());
					if (customer != null) {
						if (Utils.isTrue(customer.getCustomerAbsent())) {
							return true;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup as hasCustomerAbsent, but tests the archived flag.
	 */
	public boolean hasCustomerArchived(final Cache cache) throws TransactException {
		for (Transaction transaction : super.getTransactions()) {
			if (transaction instanceof TInsert) {
				TRow row = ((TInsert) transaction).getRow();
				if (row != null && row instanceof Order) {
					Order order = (Order) row;
					Customer key = new Customer();
					key.setClientNo(this.clientNo);
					key.setCustomerId(order.getCustomerId());
					Customer customer = (Customer) cache.getRow(Customer.class.getName(), key.getKey());
					if (customer != null) {
						if (Utils.isTrue(customer.getArchived())) {
							return true;
						}
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Per employee, returns true when a queued position overlaps a cached position on the same
	 * day. The day is that of the first queued position with its time stripped. Cached positions
	 * count only if they begin strictly after that midnight and before the next, so one starting
	 * exactly at midnight is not considered.
	 */
	public boolean existConflictWithExistingOrders(final Cache cache) throws TransactException {

		Date orderDay = null;

		HashMap<Integer, TreeMap<Date, Long>> newEmployeesOrderPositions = new HashMap<Integer, TreeMap<Date, Long>>(); // begin,
																														// dur
		Iterator<Transaction> transactionIterator = getTransactions().iterator();
		while (transactionIterator.hasNext()) {
			Transaction t = transactionIterator.next();
			if (t instanceof TInsert) {
				// Order inserts carry no times and are skipped here; only positions feed the
				// per-employee maps.
				if (((TInsert) t).getRow() instanceof Order) {
				} else {
					if (((TInsert) t).getRow() instanceof OrderPosition) {
						OrderPosition orderPosition = (OrderPosition) ((TInsert) t).getRow();

						if (orderDay == null) {
							orderDay = DateUtils.stripTime(orderPosition.getBeginTs());
						}

						Integer employeeId = orderPosition.getEmployeeId();

						TreeMap<Date, Long> newOrderPositions = newEmployeesOrderPositions.get(employeeId);
						if (newOrderPositions == null) {
							newOrderPositions = new TreeMap<Date, Long>();
							newEmployeesOrderPositions.put(employeeId, newOrderPositions);
						}

						// Queued positions with the same begin for one employee collapse into one
						// entry that keeps the longer duration.
						Long dur = newOrderPositions.get(orderPosition.getBeginTs());
						if (dur == null) {
							newOrderPositions.put(orderPosition.getBeginTs(), orderPosition.getDurationMillis());
						} else {
							if (dur < orderPosition.getDurationMillis()) {
								newOrderPositions.put(orderPosition.getBeginTs(), orderPosition.getDurationMillis());
							}
						}
					}
				}
			}
		}

		if (orderDay == null) {
			return false;
		}
		// Upper bound of the day window used to filter the cached positions.
		Date nextOrderDay = DateUtils.addDays(orderDay, 1);

		HashMap<Integer, TreeMap<Date, Long>> existingEmployeesOrderPositions = new HashMap<Integer, TreeMap<Date, Long>>(); // begin,
																																// dur
		HashMap<Integer, TreeMap<Date, Integer>> existingEmployeesOrderPositionsX = new HashMap<Integer, TreeMap<Date, Integer>>(); // begin,
																																	// opid

		LinkedHashMap<String, TRow> orderPositions = cache.getRows(OrderPosition.class.getName());
		for (Iterator<String> positionKeys = orderPositions.keySet().iterator(); positionKeys.hasNext();) {
			OrderPosition op = (OrderPosition) orderPositions.get(positionKeys.next());
			if (orderDay.before(op.getBeginTs()) && nextOrderDay.after(op.getBeginTs())) {
				Integer employeeId = op.getEmployeeId();

				TreeMap<Date, Long> existingOrderPositions = existingEmployeesOrderPositions.get(employeeId);
				if (existingOrderPositions == null) {
					existingOrderPositions = new TreeMap<Date, Long>();
					existingEmployeesOrderPositions.put(employeeId, existingOrderPositions);
				}
				Long dur = existingOrderPositions.get(op.getBeginTs());
				if (dur == null) {
					existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
				} else {
					if (dur < op.getDurationMillis()) {
						existingOrderPositions.put(op.getBeginTs(), op.getDurationMillis());
					}
				}

				// A parallel map from begin to position id, per employee, used only in the
				// conflict log lines.
				TreeMap<Date, Integer> existingOrderPositionsX = existingEmployeesOrderPositionsX.get(employeeId);
				if (existingOrderPositionsX == null) {
					existingOrderPositionsX = new TreeMap<Date, Integer>();
					existingEmployeesOrderPositionsX.put(employeeId, existingOrderPositionsX);
				}
				Integer dur1 = existingOrderPositionsX.get(op.getBeginTs());
				if (dur1 == null) {
					existingOrderPositionsX.put(op.getBeginTs(), op.getOrderPositionId());
				} else {
					if (dur1.longValue() < op.getDurationMillis()) {
						existingOrderPositionsX.put(op.getBeginTs(), op.getOrderPositionId());
					}
				}
			}
		}

		// The existing maps are sorted by begin, so the inner walk can stop at the first existing
		// position that begins at or after the new one's end. Example: new 10:00–10:30 against
		// existing positions at 09:30 for 20 min and 10:15: the first ends at 09:50, so the walk
		// continues, and the second begins before 10:30, so there is a conflict. An existing
		// position at 10:30 would end the walk without a conflict.
		for (Iterator<Integer> employeeIterator = newEmployeesOrderPositions.keySet().iterator(); employeeIterator.hasNext();) {
			Integer employeeId = employeeIterator.next();

			TreeMap<Date, Long> newOrderPositions = newEmployeesOrderPositions.get(employeeId);
			TreeMap<Date, Long> existingOrderPositions = existingEmployeesOrderPositions.get(employeeId);
			TreeMap<Date, Integer> existingOrderPositionsX = existingEmployeesOrderPositionsX.get(employeeId);

			if (newOrderPositions != null) {
				Iterator<Date> idate = newOrderPositions.keySet().iterator();
				while (idate.hasNext()) {
					Date beginOfNewOrderPosition = idate.next();
					Date endOfNewOrderPosition = new Date(beginOfNewOrderPosition.getTime() + newOrderPositions.get(beginOfNewOrderPosition).longValue());
					Date endOfPrevExistingOP = null;
					// An employee with no cached positions that day cannot conflict, so the walk
					// is skipped.
					if (existingOrderPositions != null) {
						Iterator<Date> iExistingDate = existingOrderPositions.keySet().iterator();
						existingOrderPositionsLoop: while (iExistingDate.hasNext()) {
							Date beginOfExistingOrderPosition = iExistingDate.next();
							Date endOfExistingOrderPosition = new Date(beginOfExistingOrderPosition.getTime() + existingOrderPositions.get(beginOfExistingOrderPosition).longValue());
							Integer opId = existingOrderPositionsX.get(beginOfExistingOrderPosition);
							// An existing position that begins earlier conflicts only if it is
							// still running when the new one begins; otherwise its end is kept and
							// the walk moves to the next one.
							if (beginOfExistingOrderPosition.getTime() < beginOfNewOrderPosition.getTime()) {
								if (beginOfNewOrderPosition.getTime() < endOfExistingOrderPosition.getTime()) {
									System.out.println("LOLLOLLOL 1 (opid=" + opId + ")");
									return true; // conflict => selection exist in the range
								}
								endOfPrevExistingOP = endOfExistingOrderPosition;
								continue existingOrderPositionsLoop;
							} else if (beginOfExistingOrderPosition.getTime() == beginOfNewOrderPosition.getTime()) {
								System.out.println("LOLLOLLOL 2 (opid=" + opId + ")");
								return true; // conflict => selection exist in the range
							} else if (beginOfExistingOrderPosition.getTime() > beginOfNewOrderPosition.getTime()) {
								if (endOfPrevExistingOP != null && endOfPrevExistingOP.getTime() > beginOfNewOrderPosition.getTime()) {
									System.out.println("LOLLOLLOL 4");
									return true; // conflict => selection exist in the range
								} else {
									if (beginOfExistingOrderPosition.getTime() < endOfNewOrderPosition.getTime()) {
										System.out.println("LOLLOLLOL 3");
										return true; // conflict => selection
														// exist in the range
									}
									// stop search for employee, no conflict in this call
									break existingOrderPositionsLoop;
								}
							}
						}

					}
				}
			}

		}

		return false;
	}

	/**
	 * Collects every cached position whose order id and client number match. A null id on either
	 * side throws NullPointerException during unboxing.
	 */
	private Vector<OrderPosition> getOrderPositionsToDelete(final Cache cache, final Integer clientNo, final Integer orderId) throws TransactException {
		LinkedHashMap<String, TRow> orderPositions = cache.getRows(OrderPosition.class.getName());
		Vector<OrderPosition> ops = new Vector<OrderPosition>();
		for (TRow row : orderPositions.values()) {
			OrderPosition op = (OrderPosition) row;
			if (op.getOrderId().intValue() == orderId.intValue() && op.getClientNo().intValue() == clientNo.intValue()) {
				ops.add(op);
			}
		}
		return ops;
	}

	@Override
	public Serializable executeSQL(final Connection connection, final Cache cache) throws TransactException {
		// The transactions to run after the generated position deletes, in their queued order.
		Vector<Transaction> transactionsTmp = new Vector<Transaction>();
		Vector<Order> ordersWithPositionsToDelete = new Vector<Order>();

		System.err.println("super.getTransactions() " + super.getTransactions().size());
		// Deleted or updated orders are collected so that all of their cached positions can be
		// removed. Queued deletes of single positions are dropped, because those positions are
		// covered by the generated deletes.
		for (Transaction t : super.getTransactions()) {
			if (t instanceof TDelete) {
				if (((TDelete) t).getKey() instanceof Order) {
					ordersWithPositionsToDelete.add((Order) ((TDelete) t).getKey());
				}
			} else if (t instanceof TUpdate) {
				if (((TUpdate) t).getRow() instanceof Order) {
					ordersWithPositionsToDelete.add((Order) ((TUpdate) t).getRow());
				}
			}
			if (t instanceof TDelete) {
				if (!(((TDelete) t).getKey() instanceof OrderPosition)) {
					transactionsTmp.add(t);
				}
			} else {
				transactionsTmp.add(t);
			}

		}
		// Rebuilds the list so that the position deletes run before the order deletes and updates
		// and before any new position inserts. The dependent rows are therefore gone before the
		// order changes and before replacement positions are written.
		super.getTransactions().clear();
		for (Order order : ordersWithPositionsToDelete) {
			Vector<OrderPosition> ops = getOrderPositionsToDelete(cache, order.getClientNo(), order.getOrderId());
			for (OrderPosition op : ops) {
				TDelete tDelete = new TDelete();
				tDelete.setKey(op);
				super.addTransaction(tDelete);
			}
		}
		for (Transaction t : transactionsTmp) {
			super.addTransaction(t);
		}
		transactionsTmp.clear();
		ordersWithPositionsToDelete.clear();

		// Online bookings run the checks. With onlineCheckConflict set, the order is pauses, then
		// per-employee overlaps, then absent (unless ignored), then archived, and the first
		// failure throws. Without it, only the same-customer overlap check runs. Offline bulks
		// skip every check.
		if (online) {
			if (onlineCheckConflict) {

				if (checkConflictWithPauses(cache)) {
					System.err.println("existConflictWithPauses failed");
					throw new TransactException(19, "Onlinebuchungen auf Pausen sind unzulässig!");
				}
				if (existConflictWithExistingOrders(cache)) {
					System.err.println("existConflictWithExistingOrders failed");
					throw new TransactException(19, "Überlappende Onlinebuchungen sind unzulässig!");
				}
				if (onlineCheckConflictIgnoreAbsent) {
				} else {
					if (hasCustomerAbsent(cache)) {
						System.err.println("existCustomerLocked failed");
						throw new TransactException(14, "Onlinebuchung konnte nicht bestätigt werden. Bitte buchen Sie Ihren Termin telefonisch im Salon!");
					}
				}
				if (hasCustomerArchived(cache)) {
					System.err.println("existCustomerArchived failed");
					throw new TransactException(14, "Onlinebuchung konnte nicht bestätigt werden. Bitte buchen Sie Ihren Termin telefonisch im Salon!");
				}
			} else {
				if (checkConflictWithExistingOrders(cache)) {
					System.err.println("checkConflictWithExistingOrders failed");
					throw new TransactException(99, "Überlappende Onlinebuchungen für denselben Kunden sind unzulässig!");
				}
			}
		}

		// Anzahl Multibuchungen ermitteln
		int additionalOnlineOrders = 0;
		// Reads the number of extra concurrent online bookings allowed for the client; with no row
		// the value stays 0.
		if (online) {
			String sql = "select additional_online_orders from t_client_options where client_no = ?";
			PreparedStatement ps = null;
			ResultSet r = null;
			try {
				ps = connection.prepareStatement(sql);
				ps.setInt(1, this.clientNo);
				r = ps.executeQuery();
				if (r.next()) {
					additionalOnlineOrders = r.getInt(1);
				}
			} catch (SQLException ex) {
				throw new TransactException(8, ex);
			} finally {
				if (r != null) {
					try {
						r.close();
					} catch (Exception e) {
					}
				}
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
					}
				}
			}
		}

		// dauer und beginn füllen...
		Date tbegin = null;
		Date tend = null;
		// The order's begin is the earliest position begin, and its end is the latest begin plus
		// duration. Positions without a begin are skipped, and a null duration counts as 0.
		// Example: 10:00 for 30 min and 09:00 for 20 min give 09:00 to 10:30. With no timed
		// positions both values stay null.
		for (Transaction t : super.getTransactions()) {
			if (t instanceof TInsert) {

				if (((TInsert) t).getRow() instanceof OrderPosition) {
					OrderPosition op = (OrderPosition) ((TInsert) t).getRow();
					if (op.getBeginTs() == null) {
						continue;
					}

					if (tbegin == null) {
						tbegin = op.getBeginTs();
					} else {
						if (tbegin.after(op.getBeginTs())) {
							tbegin = op.getBeginTs();
						}
					}

					long duration = 0;
					if (op.getDurationMillis() != null) {
						duration = op.getDurationMillis().longValue();
					}
					Date nend = new Date(op.getBeginTs().getTime() + duration);
					if (tend == null) {
						tend = nend;
					} else {
						if (tend.before(nend)) {
							tend = nend;
						}
					}
				}
			}
		}

		// Runs the transactions in their rebuilt order; an order row is written before the
		// positions that follow it and reference its id.
		for (Transaction t : super.getTransactions()) {
			if (t instanceof TUpdate) {
				if (((TUpdate) t).getRow() instanceof Order) {
					// An updated order gets the recomputed span and a fresh created timestamp; its
					// original creation timestamp is left as it is.
					Order order = (Order) ((TUpdate) t).getRow();
					order.setBeginTs(tbegin);
					order.setEndTs(tend);

					Date now = new Date();
					order.setCreatedTs(now);

					inserted = (Order) t.executeSQL(connection, cache);
					if (inserted != null) {
						this.orderId = inserted.getOrderId();
					}

					// Removes the email and SMS reminder rows of the order through the cache
					// tables, keyed by client number and order id.
					if (this.resetReminders) {
						OrderEmailReminder emailReminder = new OrderEmailReminder();
						emailReminder.setClientNo(this.clientNo);
						emailReminder.setOrderId(orderId);
						cache.getCacheTable(OrderEmailReminder.class.getName()).delete(connection, emailReminder);

						OrderSmsReminder smsReminder = new OrderSmsReminder();
						smsReminder.setClientNo(this.clientNo);
						smsReminder.setOrderId(orderId);
						cache.getCacheTable(OrderSmsReminder.class.getName()).delete(connection, smsReminder);
					}

				} else {
					t.executeSQL(connection, cache);
				}
			} else if (t instanceof TInsert) {
				if (((TInsert) t).getRow() instanceof Order) {
					if (online) {
						Order order = (Order) ((TInsert) t).getRow();
						// Überprüfung auf gleichzeitige Buchungen desselben
						// Kunden in diesem Salon
						String sql = "select count(order_id) from t_orders where client_no = ? and saloon_no = ? and customer_id = ? and parent_order_id is null and coalesce(order_done, '0')='0' and coalesce(online_temp, '0')='0'";
						PreparedStatement ps = null;
						ResultSet r = null;
						try {
							ps = connection.prepareStatement(sql);
							ps.setInt(1, order.getClientNo());
							ps.setInt(2, order.getSaloonNo());
							ps.setInt(3, order.getCustomerId());
							r = ps.executeQuery();
							if (r.next()) {
								int cnt = r.getInt(1);
								if (cnt >= 1 + additionalOnlineOrders) {
									throw new TransactException(14, " Mehrfachbuchungen sind unzulässig!");
								}
							}
						} catch (SQLException ex) {
							throw new TransactException(8, ex);
						} finally {
							if (r != null) {
								try {
									r.close();
								} catch (Exception e) {
								}
							}
							if (ps != null) {
								try {
									ps.close();
								} catch (Exception e) {
								}
							}
						}
					}

					Order order = (Order) ((TInsert) t).getRow();
					order.setBeginTs(tbegin);
					order.setEndTs(tend);
					Date now = new Date();
					// The original creation timestamp is set only once; the created timestamp is
					// refreshed on every write.
					if (order.getOrigCreatedTs() == null) {
						order.setOrigCreatedTs(now);
					}

					order.setCreatedTs(now);

					if (this.customerId != null && order.getCustomerId() == null) {
						order.setCustomerId(this.customerId);
					}

					if (order.getCustomerId() == null) {
						throw new TransactException(14, "missing CustomerId");
					}

					inserted = (Order) t.executeSQL(connection, cache);
					if (inserted != null) {
						this.orderId = inserted.getOrderId();
					}
				} else if (((TInsert) t).getRow() instanceof OrderPosition) {
					OrderPosition op = (OrderPosition) ((TInsert) t).getRow();
					// A position needs an order written earlier in this run, whether by an insert
					// or an update; the Order transaction must come before its positions in the
					// list.
					if (this.inserted == null) {
						throw new TransactException(14, "INVALID BULK SEQUENCE: no order for order position");
					}

					op.setOrderId(this.inserted.getOrderId());

					t.executeSQL(connection, cache);
				} else {
					t.executeSQL(connection, cache);
				}
			} else if (t instanceof TBulkInsertCustomer) {
				// The customer transaction runs with this bulk's session, and its result supplies
				// the customer id for an order inserted later.
				t.setSession(super.getSession());
				Customer insertedCustomer = (Customer) t.executeSQL(connection, cache);
				if (insertedCustomer == null) {
					throw new TransactException(14, "Missing customer");
				}
				this.customerId = insertedCustomer.getCustomerId();
			} else if (t instanceof TBulkWaitingList) {
				// With the waiting list disabled, the transaction is skipped without running.
				if (this.enableWaitinglist) {
					// Der clientNo muss Global gesetzt werden.
					((TBulkWaitingList) t).setClientNo(this.clientNo);
					// wenn über die bulk-Persistierung eine Order erzeugt wird,
					// dann kann dies als alternativ-order gesetzt werden.
					// das muss aber keine immer sein.
					if (getOrderId() != null) {
						((TBulkWaitingList) t).setAlternativeOrderId(getOrderId());
					}
					t.executeSQL(connection, cache);
				}
			} else {
				t.executeSQL(connection, cache);
			}

			// A notify flag raised by any executed transaction is passed on to the bulk.
			if (t.isNotify()) {
				this.setNotify(true);
			}
		}

		return inserted;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}

	public boolean isTemp() {
		return this.temp;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * Falls back to the order written by executeSQL when the base cache step returns nothing.
	 */
	@Override
	public Serializable executeCache(final Cache cache) throws TransactException {
		Serializable ret = super.executeCache(cache);

		return ret == null ? this.inserted : ret;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public boolean isOnlineCheckConflict() {
		return onlineCheckConflict;
	}

	public void setOnlineCheckConflict(boolean onlineCheckConflict) {
		this.onlineCheckConflict = onlineCheckConflict;
	}

	public void setOnlineCheckConflictIgnoreAbsent(boolean onlineCheckConflictIgnoreAbsent) {
		this.onlineCheckConflictIgnoreAbsent = onlineCheckConflictIgnoreAbsent;
	}

	public boolean isOnlineCheckConflictIgnoreAbsent() {
		return onlineCheckConflictIgnoreAbsent;
	}

	public boolean isEnableWaitinglist() {
		return enableWaitinglist;
	}

	public void setEnableWaitinglist(boolean enableWaitinglist) {
		this.enableWaitinglist = enableWaitinglist;
	}

	public Order getOrder() {
		return inserted;
	}

	public void setResetReminders(boolean resetReminders) {
		this.resetReminders = resetReminders;
	}

}
