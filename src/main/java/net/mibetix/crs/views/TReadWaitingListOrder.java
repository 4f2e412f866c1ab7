/*
 * Reads one waiting-list order from the in-memory cache by the key set on this transaction and
 * builds a VRWaitingListOrder view around it. executeSQL does not use the connection; it passes
 * straight to executeCache. executeCache fetches the row maps it needs and fills the view in a
 * fixed order: the cloned customer, the saloon name, each matching order position with its item
 * and optional employee, and every matching time range. Rows are matched by client number plus the
 * order, item or employee id. A missing required row raises TransactException code 11, while a
 * missing order yields null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TReadWaitingListOrder extends TRead {

    private static final long serialVersionUID = 1L;

    public TReadWaitingListOrder() {
	super.setClient(false);
    }

    @Override
    public Serializable executeSQL(Connection connection, Cache cache)
    throws TransactException {
	// No SQL is issued; the whole result is built from the cache.
	return executeCache(cache);
    }

    private void addCustomer(LinkedHashMap<String, TRow> customers,
	    VRWaitingListOrder vo) throws TransactException {
	// The customer is found without a scan: a key bean is built from the order's client number and
	// customer id, and its getKey string indexes the customers map directly.
	Customer customerKey = new Customer();
	customerKey.setClientNo(vo.getWaitingListOrder().getClientNo());
	customerKey.setCustomerId(vo.getWaitingListOrder().getCustomerId());

	TRow row = customers.get(customerKey.getKey());
	if (row == null)
	    throw new TransactException(11,
		    customerKey.getKey());

	try {
	    // The view is given the clone() of the cached row; CloneNotSupportedException is reported
	    // with the same code 11 and key as a missing customer.
	    vo.setCustomer((Customer) ((Customer) row).clone());
	} catch (CloneNotSupportedException ex) {
	    throw new TransactException(11,
		    customerKey.getKey());
	}

    }

    private void addSaloonName(LinkedHashMap<String, TRow> saloons,
	    VRWaitingListOrder vo) throws TransactException {
	Saloon saloonKey = new Saloon();
	saloonKey.setClientNo(vo.getWaitingListOrder().getClientNo());
	saloonKey.setSaloonNo(vo.getWaitingListOrder().getSaloonNo());

	TRow row = saloons.get(saloonKey.getKey());
	if (row == null)
	    throw new TransactException(11,
		    saloonKey.getKey());

	// Only the saloon's name goes into the view, found by the same key-bean lookup using the
	// client and saloon numbers.
	vo.setSaloonNm(((Saloon) row).getSaloonNm());

    }

    private void addWaitingListOrderPosition(
	    LinkedHashMap<String, TRow> waitingListOrderPositions,
	    LinkedHashMap<String, TRow> itemList,
	    LinkedHashMap<String, TRow> employeeList, VRWaitingListOrder vo)
	    throws TransactException {
	// Positions are not keyed by order, so the whole position table is scanned and every row with
	// the order's id and client number is taken, in the map's insertion order.
	Iterator<TRow> it = waitingListOrderPositions.values().iterator();
	WaitingListOrderPosition wlOp;
	boolean found = false;
	while (it.hasNext()) {
	    wlOp = (WaitingListOrderPosition) it.next();
	    if (wlOp.getWlistOrderId().equals(
		    vo.getWaitingListOrder().getWlistOrderId())
		    && wlOp.getClientNo().equals(
			    vo.getWaitingListOrder().getClientNo())) {
		found = true;
		try {
		    VRWaitingListOrderPosition vrWlOp = new VRWaitingListOrderPosition();
		    vrWlOp.setWlOrderPosition((WaitingListOrderPosition) wlOp
			    .clone());

		    // Item and employee are attached to each position before it is added to the view, so a
		    // missing item aborts the whole read.
		    addItem(itemList, vrWlOp);
		    addEmployee(employeeList, vrWlOp);
		    vo.addVRWaitingListOrderPosition(vrWlOp);

		} catch (CloneNotSupportedException ex) {
		    throw new TransactException(11,
			    wlOp.getKey());
		}
	    }
	}
	// An order without any positions is treated as an error, not as an empty list.
	if (!found)
	    throw new TransactException(11,
		    "order position for WaitinglistOrder: "
		    + vo.getWaitingListOrder().getKey());

    }

    private void addWaitingListTimerange(
	    LinkedHashMap<String, TRow> waitingListTimeranges,
	    VRWaitingListOrder vo) throws TransactException {
	// Time ranges use the same full scan: all ranges of the order are added, and at least one must
	// exist or code 11 is thrown.
	Iterator<TRow> it = waitingListTimeranges.values().iterator();
	WaitingListTimerange wlTimerange;
	boolean found = false;
	while (it.hasNext()) {
	    wlTimerange = (WaitingListTimerange) it.next();
	    if (wlTimerange.getWlistOrderId().equals(
		    vo.getWaitingListOrder().getWlistOrderId())
		    && wlTimerange.getClientNo().equals(
			    vo.getWaitingListOrder().getClientNo())) {
		found = true;
		try {
		    vo.addWaitingListTimeranges((WaitingListTimerange) wlTimerange
			    .clone());

		} catch (CloneNotSupportedException ex) {
		    throw new TransactException(11,
			    wlTimerange.getKey());
		}
	    }
	}
	if (!found)
	    throw new TransactException(11,
		    "timerange for WaitinglistOrder: "
		    + vo.getWaitingListOrder().getKey());

    }

    private void addItem(LinkedHashMap<String, TRow> itemList,
	    VRWaitingListOrderPosition vop) throws TransactException {

	Iterator<TRow> it = itemList.values().iterator();
	boolean found = false;
	while (it.hasNext()) {
	    Item item = (Item) it.next();
	    // The first item matching the position's item number and client is cloned into the
	    // position and the loop stops; if none matches, the read fails with code 11.
	    if (item.getItemNo().equals(vop.getWlOrderPosition().getItemNo())
		    && item.getClientNo().equals(
			    vop.getWlOrderPosition().getClientNo())) {
		found = true;
		try {
		    vop.setItem((Item) item.clone());
		} catch (CloneNotSupportedException ex) {
		    throw new TransactException(11,
			    item.getKey());

		}
		break;
	    }
	}
	if (!found)
	    throw new TransactException(11,
		    "timerange for WaitinglistOrder: " + vop.getKey());

    }

    private void addEmployee(LinkedHashMap<String, TRow> employeeList,
	    VRWaitingListOrderPosition vop) throws TransactException {
	// The employee is optional. A position without an employee id gets none, and a non-null id
	// with no matching employee is skipped without failing.
	if (vop.getWlOrderPosition().getEmployeeId() != null) {
	    Iterator<TRow> it = employeeList.values().iterator();
	    while (it.hasNext()) {
		Employee emp = (Employee) it.next();
		if (emp.getEmployeeId().equals(
			vop.getWlOrderPosition().getEmployeeId())
			&& emp.getClientNo().equals(
				vop.getWlOrderPosition().getClientNo())) {
		    try {
			vop.setEmployee((Employee) emp.clone());
		    } catch (CloneNotSupportedException ex) {
			throw new TransactException(
				11, emp
				.getKey());

		    }
		    break;
		}
	    }

	}

    }

    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
	// The key's class name selects both the cache table and the row map that ct.read searches; the
	// returned row is cast to WaitingListOrder.
	if (this.getKey() == null)
	    throw new TransactException(14,
		    "cannot read null key");

	CacheTable ct = cache.getCacheTable(this.getKey()
		.getClass().getName());

	cache.getRows(WaitingListOrder.class.getName());
	// All related row maps are fetched up front and passed to the helpers, which either index or
	// scan them.
	LinkedHashMap<String, TRow> waitingListOrderPositions = cache.getRows(
		WaitingListOrderPosition.class.getName());
	LinkedHashMap<String, TRow> waitingListTimeranges = cache.getRows(
		WaitingListTimerange.class.getName());

	LinkedHashMap<String, TRow> saloons = cache.getRows(Saloon.class
		.getName());
	LinkedHashMap<String, TRow> customers = cache.getRows(Customer.class
		.getName());
	LinkedHashMap<String, TRow> employees = cache.getRows(Employee.class
		.getName());
	LinkedHashMap<String, TRow> items = cache.getRows(Item.class
		.getName());

	WaitingListOrder order = (WaitingListOrder) ct.read(cache
		.getRows(this.getKey().getClass().getName()),
		this.getKey());

	if (order != null) {
	    try {
		VRWaitingListOrder vrWListOrder = new VRWaitingListOrder();
		vrWListOrder.setWaitingListOrder(order);

		// Customer and saloon are resolved first, so a missing customer or saloon fails before any
		// positions are scanned.
		addCustomer(customers, vrWListOrder);
		addSaloonName(saloons, vrWListOrder);
		addWaitingListOrderPosition(waitingListOrderPositions, items,
			employees, vrWListOrder);
		addWaitingListTimerange(waitingListTimeranges, vrWListOrder);

		return vrWListOrder;
	    } catch (TransactException ex) {
		throw ex;
	    } catch (NullPointerException ex) {
	    	ex.printStackTrace();
		return null;
	    }
	} else
	    return null;

    }

}
