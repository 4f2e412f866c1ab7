/*
 * Builds one combined view object for each cached waiting-list order, attaching the customer, the
 * saloon name, all order positions (each with its item and an optional employee) and all time
 * ranges found in other cached tables, then delivers it to the listener. executeCache loads the
 * seven row maps once and, for each order, calls the add helpers in a fixed sequence. Any helper
 * that cannot find a required related row throws, and that order is then skipped with a printed
 * trace instead of being delivered. executeSQL only prints a trace line and runs the same cache
 * path.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TViewWaitingListOrders extends AsyncTransaction {
    private static final long serialVersionUID = 1L;

	
    //  fields
    private Integer clientNo;
    private Integer saloonNo;
    
    
    public TViewWaitingListOrders() {
    }
    
    public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
    	System.err.println("TViewWaitingListOrders executeSQL clientNo "+clientNo);    	
    	this.executeCache(cache, l);
    }

    
	/**
	 * A probe Customer carrying the order's client number and customer id computes the lookup key,
	 * so this works only while Customer.getKey matches the keys of the customers map. A missing
	 * customer or a failed clone throws code 11 with that key, and the order is dropped.
	 */
	private void addCustomer(LinkedHashMap<String,TRow> customers, VRWaitingListOrder vo) throws TransactException  {
		Customer customer = new Customer();
		customer.setClientNo(vo.getWaitingListOrder().getClientNo());
		customer.setCustomerId(vo.getWaitingListOrder().getCustomerId());
		Object existing = customers.get(customer.getKey());
		if (existing == null) {
			throw new TransactException(11, customer.getKey());
		}
		try {
			vo.setCustomer((Customer) ((Customer) existing).clone());
		}
		catch (CloneNotSupportedException cnse) {
			throw new TransactException(11, customer.getKey());
		}
	}
	
	
	/**
	 * Uses the same probe-key lookup as the customer step, but copies only the saloon name, so no
	 * clone is needed; an unknown saloon throws code 11.
	 */
	private void addSaloonName(LinkedHashMap<String,TRow> saloons, VRWaitingListOrder vo) throws TransactException  {
		Saloon saloon = new Saloon();
		saloon.setClientNo(vo.getWaitingListOrder().getClientNo());
		saloon.setSaloonNo(vo.getWaitingListOrder().getSaloonNo());
		Object existing = saloons.get(saloon.getKey());
		if (existing == null) {
			throw new TransactException(11, saloon.getKey());
		}
			vo.setSaloonNm(((Saloon) existing).getSaloonNm());
	}
	
	/**
	 * The loop scans every position without stopping early, because an order can have several;
	 * each one with the same order id and client number gets its own wrapper. The item lookup
	 * inside can throw, while the employee lookup never fails on a missing employee. No matching
	 * position at all throws code 11, so an order without positions is never delivered.
	 */
	private void addWaitingListOrderPosition(LinkedHashMap<String,TRow> waitingListOrderPositions, LinkedHashMap<String,TRow> itemList, LinkedHashMap<String,TRow> employeeList, VRWaitingListOrder vo) throws TransactException  {
		boolean found = false;
		for (Iterator it = waitingListOrderPositions.values().iterator(); it.hasNext();) {
			WaitingListOrderPosition position = (WaitingListOrderPosition) it.next();
			if (position.getWlistOrderId().equals(vo.getWaitingListOrder().getWlistOrderId())
					&& position.getClientNo().equals(vo.getWaitingListOrder().getClientNo())) {
				found = true;
				try {
					VRWaitingListOrderPosition vrWlOp = new VRWaitingListOrderPosition();
					vrWlOp.setWlOrderPosition((WaitingListOrderPosition) position.clone());
					this.addItem(itemList, vrWlOp);
					this.addEmployee(employeeList, vrWlOp);
					vo.addVRWaitingListOrderPosition(vrWlOp);
				}
				catch (CloneNotSupportedException cnse) {
					throw new TransactException(11, position.getKey());
				}
			}
		}
		if (!found) {
			throw new TransactException(11, "order position for WaitinglistOrder: "+vo.getWaitingListOrder().getKey());
		}
	}
	
	/**
	 * Every time range with the order's id and client number is copied onto the view; at least one
	 * is required, otherwise code 11 is thrown.
	 */
	private void addWaitingListTimerange(LinkedHashMap<String,TRow> waitingListTimeranges, VRWaitingListOrder vo) throws TransactException  {
		boolean found = false;
		for (Iterator it = waitingListTimeranges.values().iterator(); it.hasNext();) {
			WaitingListTimerange timerange = (WaitingListTimerange) it.next();
			if (timerange.getWlistOrderId().equals(vo.getWaitingListOrder().getWlistOrderId())
					&& timerange.getClientNo().equals(vo.getWaitingListOrder().getClientNo())) {
				found = true;
				try {
					vo.addWaitingListTimeranges((WaitingListTimerange) timerange.clone());
				}
				catch (CloneNotSupportedException cnse) {
					throw new TransactException(11, timerange.getKey());
				}
			}
		}
		if (!found) {
			throw new TransactException(11, "timerange for WaitinglistOrder: "+vo.getWaitingListOrder().getKey());
		}
	}

	
	private void addItem(LinkedHashMap<String,TRow> itemList, VRWaitingListOrderPosition vop) throws TransactException  {
		boolean found = false;
		// The found flag in the loop condition stops the scan at the first item with matching
		// number and client.
		for (Iterator it = itemList.values().iterator(); it.hasNext() && !found;) {
			Item item = (Item) it.next();
			if (item.getItemNo().equals(vop.getWlOrderPosition().getItemNo())
					&& item.getClientNo().equals(vop.getWlOrderPosition().getClientNo())) {
				found = true;
				try {
					vop.setItem((Item) item.clone());
				}
				catch (CloneNotSupportedException cnse) {
					throw new TransactException(11, item.getKey());
				}
			}
		}
		if (!found) {
			throw new TransactException(11, "timerange for WaitinglistOrder: "+vop.getKey());
		}
	}
	
	
	private void addEmployee(LinkedHashMap<String,TRow> employeeList, VRWaitingListOrderPosition vop) throws TransactException  {
		// An employee is optional: a null employee id, or an id with no matching cached employee,
		// leaves the position without one and raises no error.
		if (vop.getWlOrderPosition().getEmployeeId() == null) {
			return;
		}
		for (Iterator it = employeeList.values().iterator(); it.hasNext();) {
			Employee employee = (Employee) it.next();
			if (employee.getEmployeeId().equals(vop.getWlOrderPosition().getEmployeeId())
					&& employee.getClientNo().equals(vop.getWlOrderPosition().getClientNo())) {
				try {
					vop.setEmployee((Employee) employee.clone());
				}
				catch (CloneNotSupportedException cnse) {
					throw new TransactException(11, employee.getKey());
				}
				// Only the first matching employee is attached.
				break;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
    public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    	System.err.println("TViewWaitingListOrders executeCache clientNo "+clientNo);
    	// The client number only gates the run: when it is null nothing is delivered, otherwise
    	// orders of every client in the cache are considered.
    	if (clientNo == null) return;
	    
    	// All maps are read once per run; the helpers then scan the position, time range, item and
    	// employee maps linearly for each order.
    	LinkedHashMap<String,TRow> waitingListOrders = cache.getRows(WaitingListOrder.class.getName());
    	LinkedHashMap<String,TRow> waitingListOrderPositions = cache.getRows(WaitingListOrderPosition.class.getName());
    	LinkedHashMap<String,TRow> waitingListTimeranges = cache.getRows(WaitingListTimerange.class.getName());
    	LinkedHashMap<String,TRow> saloons = cache.getRows(Saloon.class.getName());
    	LinkedHashMap<String,TRow> customers = cache.getRows(Customer.class.getName());
    	LinkedHashMap<String,TRow> employees = cache.getRows(Employee.class.getName());
    	LinkedHashMap<String,TRow> items = cache.getRows(Item.class.getName());

    	Iterator<TRow> it = waitingListOrders.values().iterator();
    	System.err.println("waitingListOrders.size "+waitingListOrders.size());
    	while (it.hasNext()) {
    		try {
    			VRWaitingListOrder vrWListOrder = new VRWaitingListOrder();
    			// The view holds a clone, so setters on it never touch the cached order.
    			vrWListOrder.setWaitingListOrder((WaitingListOrder) ((WaitingListOrder) it.next()).clone());
    			// A null saloonNo accepts orders of every saloon; an order whose own saloon number
    			// is null throws a NullPointerException on unboxing, which the catch below turns
    			// into a skipped order.
    			if (saloonNo == null || vrWListOrder.getWaitingListOrder().getSaloonNo().intValue() == saloonNo.intValue()) {
    				// The helpers run in this order and the first one that throws skips the rest,
    				// so an order is delivered only when customer, saloon, positions and time
    				// ranges are all found.
    				this.addCustomer(customers, vrWListOrder);
    				this.addSaloonName(saloons, vrWListOrder);
    				this.addWaitingListOrderPosition(waitingListOrderPositions, items, employees, vrWListOrder);
    				this.addWaitingListTimerange(waitingListTimeranges, vrWListOrder);
    				try {
    					if (l.processResult(vrWListOrder)) {
    						break;
    					}
    				}
    				catch (IOException ioe) {
    					// An IOException from the listener is rethrown unchecked; none of the
    					// catch clauses below handles it, so it ends the whole run.
    					throw new RuntimeException(ioe);
    				}
    			}
    		}
    		catch (TransactException tx) {
    			tx.printStackTrace();
    		}
    		catch (NullPointerException npe) {
    			npe.printStackTrace();
    		}
    		catch (CloneNotSupportedException cnse) {
    			cnse.printStackTrace();
    		}
    	}
    }

    public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}
	
	public Integer getSaloonNo() {
		return saloonNo;
	}
	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}
}
