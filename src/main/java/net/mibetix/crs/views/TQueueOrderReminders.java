/*
 * Resolves the rows an order position refers to, its item and employee, plus a saloon and a
 * customer, by building a key bean from the client number and id and looking that key up in the
 * Cache. Each lookup hands back the result of clone() on the cached row rather than the cached
 * instance. A static helper escapes text for use in XML or HTML.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;

public class TQueueOrderReminders extends TUpdate {

	private static final long serialVersionUID = 1L;

	/**
	 * Formats a full weekday name followed by day.month.year and 24-hour time, in the default
	 * locale; sdfD and sdfT give compact digit-only date and time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdfT = new SimpleDateFormat("HHmmss");

	/**
	 * Attaches the item named by the position's client and item number; a missing row or a failing
	 * clone raises TransactException code 11 with the key.
	 */
	private void addItem(Cache cache, VROrderPosition vop) throws TransactException {
		LinkedHashMap<String, TRow> items = cache.getRows(Item.class.getName());
		Item item = new Item();
		item.setClientNo(vop.getOrderPosition().getClientNo());
		item.setItemNo(vop.getOrderPosition().getItemNo());
		// get returns null when no row is stored under this key.
		Object o = items.get(item.getKey());
		if (o == null) {
			throw new TransactException(11, item.getKey());
		}
		try {
			vop.setItem((Item) ((Item) o).clone());
		} catch (CloneNotSupportedException cnse) {
			throw new TransactException(11, item.getKey());
		}
	}

	/**
	 * Same lookup as addItem, keyed by the position's client number and employee id.
	 */
	private void addEmployee(Cache cache, VROrderPosition vop) throws TransactException {
		LinkedHashMap<String, TRow> items = cache.getRows(Employee.class.getName());
		Employee employee = new Employee();
		employee.setClientNo(vop.getOrderPosition().getClientNo());
		employee.setEmployeeId(vop.getOrderPosition().getEmployeeId());
		Object o = items.get(employee.getKey());
		if (o == null) {
			throw new TransactException(11, employee.getKey());
		}
		try {
			vop.setEmployee((Employee) ((Employee) o).clone());
		} catch (CloneNotSupportedException cnse) {
			throw new TransactException(11, employee.getKey());
		}
	}

	/**
	 * Returns the item instead of setting it on a view row; errors map to code 11 as in addItem.
	 */
	private Item getItem(Cache cache, OrderPosition op) throws TransactException {
		LinkedHashMap<String, TRow> items = cache.getRows(Item.class.getName());
		Item item = new Item();
		item.setClientNo(op.getClientNo());
		item.setItemNo(op.getItemNo());
		Object o = items.get(item.getKey());
		if (o == null) {
			throw new TransactException(11, item.getKey());
		}
		try {
			return (Item) ((Item) o).clone();
		} catch (CloneNotSupportedException cnse) {
			throw new TransactException(11, item.getKey());
		}
	}

	private Employee getEmployee(Cache cache, OrderPosition op) throws TransactException {
		LinkedHashMap<String, TRow> items = cache.getRows(Employee.class.getName());
		Employee employee = new Employee();
		employee.setClientNo(op.getClientNo());
		employee.setEmployeeId(op.getEmployeeId());
		Object o = items.get(employee.getKey());
		if (o == null) {
			throw new TransactException(11, employee.getKey());
		}
		try {
			return (Employee) ((Employee) o).clone();
		} catch (CloneNotSupportedException cnse) {
			throw new TransactException(11, employee.getKey());
		}
	}

	/**
	 * Has no explicit not-found check; a failing clone is printed and becomes TransactException
	 * code 5 with the text "clone". getCustomer works the same way.
	 */
	private Saloon getSaloon(Cache cache, Integer clientNo, Integer saloonNo) throws TransactException {
		Saloon saloon = new Saloon();
		saloon.setClientNo(clientNo);
		saloon.setSaloonNo(saloonNo);
		try {
			return (Saloon) cache.getRow(Saloon.class.getName(), saloon.getKey()).clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			throw new TransactException(5, "clone");
		}
	}

	private Customer getCustomer(Cache cache, Integer clientNo, Integer customerId) throws TransactException {
		Customer customer = new Customer();
		customer.setClientNo(clientNo);
		customer.setCustomerId(customerId);
		try {
			return (Customer) ((Customer) cache.getRow(Customer.class.getName(), customer.getKey())).clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
			throw new TransactException(5, "clone");
		}
	}

	/**
	 * Returns null for null, the same instance when nothing needs escaping, and otherwise a copy
	 * with &, <, >, double and single quotes replaced by entities and CR and LF by numeric
	 * references.
	 */
	public static String quoteString(String s) {

		if (s == null) {
			return null;
		} else {
			StringBuffer result = null;
			int length = s.length();
			int offset = 0;
			for (int i = 0; i < length; i++) {
				char c = s.charAt(i);
				String replacement = null;
				if (c == '&')
					replacement = "&amp;";
				else if (c == '<')
					replacement = "&lt;";
				else if (c == '\r')
					replacement = "&#13;";
				else if (c == '\n')
					replacement = "&#10;";
				else if (c == '>')
					replacement = "&gt;";
				else if (c == '\"')
					replacement = "&quot;";
				else if (c == '\'')
					replacement = "&apos;";
				// The buffer is created only on the first match, so strings without special
				// characters cost no copy.
				if (replacement != null) {
					if (result == null)
						result = new StringBuffer(s);
					// offset shifts original indexes into the growing buffer: in "a<b" the "<" at
					// 1 becomes four characters, offset rises to 3, and the "b" at original index
					// 2 now sits at 5.
					result.replace(i + offset, i + offset + 1, replacement);
					offset += replacement.length() - 1;
				}
			}
			return (result == null) ? s : result.toString();
		}
	}

	@Override
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		throw new TransactException(14, "not yet implemented");
	}
}
