/*
 * Exports historical orders for one client from the database, each joined with its customer,
 * saloon name, positions, items and employees. executeSQL first loads the orders that have at
 * least one position with begin_ts strictly between fromDate and toDate, optionally narrowed by
 * employee, customer and saloon. It then loads every position of that client in the same window.
 * Each order is wrapped, enriched from cached saloon, customer, employee and item rows by the add
 * helpers, and handed to the listener until it asks to stop. The filter fields must be set through
 * the setters before execution; clientNo, fromDate and toDate are required.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OldOrder;
import net.mibetix.crs.beans.OldOrderPosition;
import net.mibetix.crs.beans.Saloon;

public class TViewExportOldOrders  extends AsyncTransaction {
	
	private Date fromDate;
	private Date toDate;
	private Integer clientNo;
	private Integer saloonNo;
	private Integer customerId;
	private Integer employeeId;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Looks up the customer by the key a Customer with the order's client number and customer id
	 * produces. A missing customer is only reported on standard error, and the order keeps no
	 * customer.
	 */
	private void addCustomer(LinkedHashMap<String, TRow> customers, VROldOrder vo) throws TransactException {

		Customer customerKey = new Customer();
		customerKey.setClientNo(vo.getOldOrder().getClientNo());
		customerKey.setCustomerId(vo.getOldOrder().getCustomerId());

		Object o = customers.get(customerKey.getKey());
		if(o == null) {
			System.err.println("Customer not found: "+vo.getOldOrder().getCustomerId());
			return;
		}
		try {
			vo.setCustomer((Customer)((Customer)o).clone());
		} catch (CloneNotSupportedException e) {
			throw new TransactException(11, customerKey.getKey());
		}

	}

	/**
	 * Unlike a missing customer, a missing saloon throws, which makes executeSQL skip the whole
	 * order.
	 */
	private void addSaloonName(LinkedHashMap<String, TRow> saloons, VROldOrder vo) throws TransactException {
		
		Saloon saloonKey = new Saloon();
		saloonKey.setClientNo(vo.getOldOrder().getClientNo());
		saloonKey.setSaloonNo(vo.getOldOrder().getSaloonNo());
		
		Object o = saloons.get(saloonKey.getKey());
		if(o == null) {
			throw new TransactException(11, saloonKey.getKey());
		}

		vo.setSaloonNm(((Saloon)o).getSaloonNm());
	}

	/**
	 * Scans every loaded position for ones with the same order id and client number, clones each,
	 * attaches its item and employee, and adds it to the order. It throws if none match, so an
	 * order without positions in the loaded window is skipped.
	 */
	private void addOrderPosition(LinkedHashMap<String, TRow> orderPositions, LinkedHashMap<String, TRow> itemList,
			LinkedHashMap<String, TRow> employeeList, VROldOrder vo) throws TransactException {

		Iterator<TRow> it = orderPositions.values().iterator();
		boolean found = false;
		// Starts at the current time, so beginTs becomes the earliest position start; for example,
		// positions at 09:00 and 10:30 give 09:00. The current time remains only if every position
		// starts later than now.
		Date minDate = new Date();
		while(it.hasNext()) {
			OldOrderPosition orderPosition = (OldOrderPosition)it.next();
			if(orderPosition.getOrderId().equals(vo.getOldOrder().getOrderId()) 
					&& orderPosition.getClientNo().equals(vo.getOldOrder().getClientNo())) {
				found = true;
				try {
					VROldOrderPosition vrOldOrderPosition = new VROldOrderPosition();
					vrOldOrderPosition.setOldOrderPosition((OldOrderPosition)orderPosition.clone());
					addItem(itemList, vrOldOrderPosition);
					addEmployee(employeeList, vrOldOrderPosition);
					vo.addVROldOrderPosition(vrOldOrderPosition);
					if(vrOldOrderPosition.getOldOrderPosition().getBeginTs().before(minDate)) {
						minDate = vrOldOrderPosition.getOldOrderPosition().getBeginTs();
					}
				} catch (CloneNotSupportedException e) {
					throw new TransactException(11, orderPosition.getKey());
				}
			}
		}
		if(!found) {
			throw new TransactException(11, "order position for Order: " + vo.getOldOrder().getKey());
		}
		// the order begins with its earliest position
		vo.setBeginTs(minDate);
	}
	
	/**
	 * Linear search: the first item matching item number and client is cloned onto the position,
	 * and no match throws.
	 */
	private void addItem(LinkedHashMap<String, TRow> itemList, VROldOrderPosition vop) throws TransactException {
		Iterator<TRow> it = itemList.values().iterator();
		boolean found = false;
		while(it.hasNext()) {
			Item item = (Item)it.next();
			if(item.getItemNo().equals(vop.getOldOrderPosition().getItemNo()) && item.getClientNo().equals(vop.getOldOrderPosition().getClientNo())) {
				found = true;
				try {
					vop.setItem((Item)item.clone());
				} catch (CloneNotSupportedException e) {
					throw new TransactException(11, item.getKey());
				}
				break;
			}
		}
		if(!found) {
			throw new TransactException(11, "item for OrderPosition: " + vop.getOldOrderPosition().getKey());
		}
	}

	private void addEmployee(LinkedHashMap<String, TRow> employeeList, VROldOrderPosition vop) throws TransactException {
		// Positions without an employee are left without one. For the others, an unmatched id also
		// leaves the employee unset, without an error.
		if(vop.getOldOrderPosition().getEmployeeId() == null) {
			return;
		}
		Iterator<TRow> it = employeeList.values().iterator();
		while(it.hasNext()) {
			Employee employee = (Employee)it.next();
			if(employee.getEmployeeId().equals(vop.getOldOrderPosition().getEmployeeId()) && employee.getClientNo().equals(vop.getOldOrderPosition().getClientNo())) {
				try {
					vop.setEmployee((Employee)employee.clone());
				} catch (CloneNotSupportedException e) {
					throw new TransactException(11, employee.getKey());
				}
				break;
			}
		}
	}
	

	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			CacheTable ct = cache.getCacheTable(OldOrder.class.getName());
			LinkedHashMap<String, TRow> oldOrders = new LinkedHashMap<String, TRow>();
			
			// The subquery keeps orders having a position in the window; both bounds are
			// exclusive.
			String populateSql = ct.getPopulateSQL() + " AND order_id IN (SELECT order_id FROM t_old_order_positions WHERE client_no =? AND begin_ts > ? AND begin_ts < ? ";
						
			if(employeeId != null) {
				populateSql += " AND employee_id = ?  ";
			}
			// The customer and saloon conditions are appended after the subquery closes, so they
			// apply to the order rows themselves.
			populateSql += " Group by order_id ) ";
			
							
			if(customerId != null) {
				populateSql += " AND customer_id = ?";
			}
			if(saloonNo != null) {
				populateSql += " AND saloon_no = ?";
			}

			System.out.println(populateSql);
			ps = connection.prepareStatement(populateSql);

			// set Parameters
			if(clientNo == null) throw new TransactException(12, "Cannot populate with clientId=null");
			if(fromDate == null) throw new TransactException(12, "Cannot populate with fromDate=null");
			if(toDate == null) throw new TransactException(12, "Cannot populate with toDate=null");

			// Binding order must follow the placeholder order of the built string: clientNo for
			// the populate SQL, then clientNo, fromDate and toDate for the subquery, then
			// employeeId, customerId and saloonNo when set. With only saloonNo set, it lands at
			// position 5.
			int cnt = 1;
			ps.setInt(cnt++, clientNo);
			ps.setInt(cnt++, clientNo);
			ps.setDate(cnt++, new java.sql.Date(fromDate.getTime()));
			ps.setDate(cnt++, new java.sql.Date(toDate.getTime()));
			if(employeeId != null) {
				ps.setInt(cnt++, employeeId);
			}
			if(customerId != null) {
				ps.setInt(cnt++, customerId);
			}
			if(saloonNo != null) {
				ps.setInt(cnt++, saloonNo);
			}
			
			// execute Query
			rs = ps.executeQuery();
			Class<?> cls = Class.forName(OldOrder.class.getName());

			// collect the orders
			Object o = null;
			while (rs.next()) {
				// Each row becomes a fresh OldOrder filled by the cache table from the result set
				// and keyed by its own key, so rows with equal keys keep only the last.
				o = cls.newInstance();
				if (o instanceof TRow) {
					TRow r = (TRow) o;
					ct.getResult(r, rs, 1);
					oldOrders.put(r.getKey(), r);
				}
			}
			// Closed here so rs and ps can be reused for the second query; the finally block
			// closes only the latest pair.
			try {
				rs.close();
			} catch (SQLException e) {
			}
			try {
				ps.close();
			} catch (SQLException e) {
			}
			
			// Order Positions einlesen
			ct = cache.getCacheTable(OldOrderPosition.class.getName());
			LinkedHashMap<String, TRow> oldOrderPositions = new LinkedHashMap<String, TRow>();
			
			// Positions are restricted only to the client and the same time window, not to the
			// selected orders.
			populateSql = ct.getPopulateSQL() + " AND begin_ts > ? AND begin_ts < ? ";
			
			
			
			
			System.out.println(populateSql);
			ps = connection.prepareStatement(populateSql);
			// set Parameters
			if(clientNo == null) throw new TransactException(12, "Cannot populate with clientId=null");
			ps.setInt(1, clientNo);
			ps.setDate(2, new java.sql.Date(fromDate.getTime()));
			ps.setDate(3, new java.sql.Date(toDate.getTime()));

			// execute Query
			rs = ps.executeQuery();
			cls = Class.forName(OldOrderPosition.class.getName());

			// collect the order positions
			while (rs.next()) {
				o = cls.newInstance();
				if (o instanceof TRow) {
					TRow r = (TRow) o;
					ct.getResult(r, rs, 1);
					oldOrderPositions.put(r.getKey(), r);
				}
			}
			// Lookup tables come from the cache, not the database.
			LinkedHashMap<String, TRow> saloons = cache.getRows(Saloon.class.getName());
			LinkedHashMap<String, TRow> customers = cache.getRows(Customer.class.getName());
			LinkedHashMap<String, TRow> employees = cache.getRows(Employee.class.getName());
			LinkedHashMap<String, TRow> items = cache.getRows(Item.class.getName());
			
			
			Iterator<TRow> it = oldOrders.values().iterator();

			while(it.hasNext()) {
				// Each order is handled in its own try, so a TransactException or
				// NullPointerException from a helper prints a trace and moves on to the next
				// order.
				try {
					VROldOrder vrOldOrder = new VROldOrder();
					vrOldOrder.setOldOrder((OldOrder)it.next());
					addCustomer(customers, vrOldOrder);
					addSaloonName(saloons, vrOldOrder);
					addOrderPosition(oldOrderPositions, items, employees, vrOldOrder);
					try {
						// The listener returns true to stop; a failed delivery is passed on to the caller.
						if(l.processResult(vrOldOrder)) break;
					} catch (IOException e) {
						// Rethrown unchecked, so it leaves executeSQL without conversion to
						// TransactException.
						throw new RuntimeException(e);
					}
				} catch (TransactException te) {
					te.printStackTrace();
				} catch (NullPointerException te) {
					te.printStackTrace();
				}
				
			}
		} catch (SQLException e) {
			// SQL and reflection failures end the call as a TransactException.
			throw new TransactException("populate failed", e);
		} catch (ClassNotFoundException e) {
			throw new TransactException("populate failed", e);
		} catch (InstantiationException e) {
			throw new TransactException(e);
		} catch (IllegalAccessException e) {
			throw new TransactException(e);
		} catch (SecurityException e) {
			throw new TransactException(e);
		} catch (IllegalArgumentException e) {
			throw new TransactException(e);
		} catch (NoSuchMethodException e) {
			throw new TransactException(e);
		} catch (InvocationTargetException e) {
			throw new TransactException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	

	/**
	 * Empty: this view produces results only from executeSQL.
	 */
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
		
	}


	public Date getFromDate() {
		return fromDate;
	}


	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}


	public Date getToDate() {
		return toDate;
	}


	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}


	public Integer getClientNo() {
		return clientNo;
	}


	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}


	public Integer getCustomerId() {
		return customerId;
	}


	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}


	public Integer getEmployeeId() {
		return employeeId;
	}


	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}


	public Integer getSaloonNo() {
		return saloonNo;
	}


	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}
}
