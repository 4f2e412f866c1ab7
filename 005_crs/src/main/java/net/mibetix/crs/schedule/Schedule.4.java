package net.mibetix.crs.schedule;

import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.EmployeeOutOfServiceTime;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.ItemOnlineGroupRule;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.views.TSetDisableOnlineItemDurations;
import net.mibetix.crs.views.TSetDisableOnlineItemPrices;
import net.mibetix.crs.views.TSetHideAbsentEmployees;
import net.mibetix.crs.views.TStoreCustomerMarketing;

/**
 * Holds one ScheduleSaloon per saloon key and keeps it in step with transactions applied through
 * xmodify.
 */
public class Schedule {

    /**
     * Keyed by Saloon.getKey(). LinkedHashMap keeps saloons in the order they were first put.
     */
    private java.util.LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new java.util.LinkedHashMap<String, ScheduleSaloon>();

    // Applies a transaction to the schedule by routing inserts, deletes, updates and
    // modifications to the matching add, remove, update and modify members.
    public boolean xmodify(net.taldatec.transaction.Cache cache, net.taldatec.transaction.Transaction t) {
	// Returns true when the transaction was routed to a schedule member, and false when nothing
	// matched. A bulk is applied child by child, in its own order, and recurses into nested bulks.
	// Every child is applied even after one has returned true, so one match does not stop the
	// rest. An empty bulk yields false.
	if (t instanceof net.taldatec.transaction.TBulk) {
	    boolean mod = false;
	    for (net.taldatec.transaction.Transaction x : ((net.taldatec.transaction.TBulk) t).getTransactions()) {
		if (xmodify(cache, x)) {
		    mod = true;
		}
	    }
	    return mod;
	} else if (t instanceof net.taldatec.transaction.TInsert) {
	    net.taldatec.transaction.TInsert ti = (net.taldatec.transaction.TInsert) t;
	    // Rows are matched with instanceof in this fixed order, and the first match wins. A
	    // subclass placed after its superclass would never reach its own branch. If clone()
	    // throws, the trace is printed and true is still returned, although nothing was added.
	    if (ti.getRow() instanceof Saloon) {
		try {
		    addSaloon((Saloon) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ClientOption) {
		try {
		    addClientOption((ClientOption) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Order) {
		try {
		    // The customer row is added before the order, so the customer is already in the
		    // schedule when addOrder runs. A failed or empty cache lookup does not stop the order:
		    // it is still added without the customer.
		    Order order = (Order) ti.getRow().clone();
		    // A Customer carrying only the client number and customer id from the order is built
		    // to produce the cache key for the lookup.
		    Customer cu = new Customer();
		    cu.setClientNo(order.getClientNo());
		    cu.setCustomerId(order.getCustomerId());
		    try {
			TRow cur = cache.getRow(Customer.class.getName(), cu.getKey());
			if (cur != null) {
			    // The row from the cache is cloned too, so the schedule is handed the clone's
			    // result rather than the instance held by the cache.
			    addCustomer((Customer) cur.clone());
			}
		    } catch (TransactException e) {
			e.printStackTrace();
		    }
		    addOrder(order);
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof OrderPosition) {
		try {
		    addOrderPosition((OrderPosition) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Employee) {
		try {
		    addEmployee((Employee) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Customer) {
		try {
		    addCustomer((Customer) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof CustomerItem) {
		try {
		    addCustomerItem((CustomerItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof CustomerPolicyMarketing) {
		try {
		    addCustomerPolicyMarketing((CustomerPolicyMarketing) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof Item) {
		try {
		    addItem((Item) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineRule) {
		try {
		    addItemOnlineRule((ItemOnlineRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemEmployeeTypeGroup) {
		try {
		    addItemEmployeeTypeGroup((ItemEmployeeTypeGroup) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineGroup) {
		try {
		    addItemOnlineGroup((ItemOnlineGroup) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof ItemOnlineGroupRule) {
		try {
		    addItemOnlineGroupRule((ItemOnlineGroupRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonEmployee) {
		try {
		    addSaloonEmployee((SaloonEmployee) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonRule) {
		try {
		    addEmployeeSaloonRule((EmployeeSaloonRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeItem) {
		try {
		    addEmployeeItem((EmployeeItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeOutOfServiceTime) {
		try {
		    addEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonPauseTime) {
		try {
		    addEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonServiceTime) {
		try {
		    addEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonRule) {
		try {
		    addSaloonRule((SaloonRule) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonPackage) {
		try {
		    addSaloonPackage((SaloonPackage) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonItem) {
		try {
		    addSaloonItem((SaloonItem) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonHolyday) {
		try {
		    addSaloonHolyday((SaloonHolyday) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonNote) {
		try {
		    addSaloonNote((SaloonNote) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof EmployeeSaloonNote) {
		try {
		    addEmployeeSaloonNote((EmployeeSaloonNote) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (ti.getRow() instanceof SaloonCalendar) {
		try {
		    addSaloonCalendar((SaloonCalendar) ti.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof net.taldatec.transaction.TDelete) {
	    net.taldatec.transaction.TDelete td = (net.taldatec.transaction.TDelete) t;
	    // For a delete, the key object is a bean of the row class and is cloned like an inserted
	    // row. A CloneNotSupportedException is printed and true is still returned.
	    if (td.getKey() instanceof Saloon) {
		try {
		    removeSaloon((Saloon) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ClientOption) {
		try {
		    removeClientOption((ClientOption) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Order) {
		try {
		    removeOrder((Order) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof OrderPosition) {
		try {
		    removeOrderPosition((OrderPosition) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Employee) {
		try {
		    removeEmployee((Employee) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Customer) {
		try {
		    removeCustomer((Customer) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerItem) {
		try {
		    removeCustomerItem((CustomerItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerPolicyDataProtection) {
		try {
		    removeCustomerPolicyDataProtection((CustomerPolicyDataProtection) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof CustomerPolicyMarketing) {
		try {
		    removeCustomerPolicyMarketing((CustomerPolicyMarketing) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof Item) {
		try {
		    removeItem((Item) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineRule) {
		try {
		    removeItemOnlineRule((ItemOnlineRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemEmployeeTypeGroup) {
		try {
		    removeItemEmployeeTypeGroup((ItemEmployeeTypeGroup) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineGroup) {
		try {
		    removeItemOnlineGroup((ItemOnlineGroup) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof ItemOnlineGroupRule) {
		try {
		    removeItemOnlineGroupRule((ItemOnlineGroupRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonEmployee) {
		try {
		    removeSaloonEmployee((SaloonEmployee) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonRule) {
		try {
		    removeEmployeeSaloonRule((EmployeeSaloonRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
	    } else if (td.getKey() instanceof EmployeeItem) {
		try {
		    removeEmployeeItem((EmployeeItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
	    } else if (td.getKey() instanceof EmployeeOutOfServiceTime) {
		try {
		    removeEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonPauseTime) {
		try {
		    removeEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonServiceTime) {
		try {
		    removeEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonRule) {
		try {
		    removeSaloonRule((SaloonRule) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonPackage) {
		try {
		    removeSaloonPackage((SaloonPackage) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonItem) {
		try {
		    removeSaloonItem((SaloonItem) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonHolyday) {
		try {
		    removeSaloonHolyday((SaloonHolyday) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonNote) {
		try {
		    removeSaloonNote((SaloonNote) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof EmployeeSaloonNote) {
		try {
		    removeEmployeeSaloonNote((EmployeeSaloonNote) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (td.getKey() instanceof SaloonCalendar) {
		try {
		    removeSaloonCalendar((SaloonCalendar) td.getKey().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof net.taldatec.transaction.TUpdate) {
	    net.taldatec.transaction.TUpdate tu = (net.taldatec.transaction.TUpdate) t;
	    if (tu.getRow() instanceof Saloon) {
		try {
		    // Only the new row goes through clone(). The old row is passed exactly as the
		    // transaction holds it, so the update member receives the transaction's own old
		    // instance.
		    updateSaloon((Saloon) tu.getOldRow(), (Saloon) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Order) {
		try {
		    updateOrder((Order) tu.getOldRow(), (Order) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ClientOption) {
		try {
		    updateClientOption((ClientOption) tu.getOldRow(), (ClientOption) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof OrderPosition) {
		try {
		    updateOrderPosition((OrderPosition) tu.getOldRow(), (OrderPosition) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Employee) {
		try {
		    updateEmployee((Employee) tu.getOldRow(), (Employee) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Customer) {
		try {
		    updateCustomer((Customer) tu.getOldRow(), (Customer) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerItem) {
		try {
		    updateCustomerItem((CustomerItem) tu.getOldRow(), (CustomerItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerPolicyDataProtection) {
		try {
		    updateCustomerPolicyDataProtection((CustomerPolicyDataProtection) tu.getOldRow(), (CustomerPolicyDataProtection) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof CustomerPolicyMarketing) {
		try {
		    updateCustomerPolicyMarketing((CustomerPolicyMarketing) tu.getOldRow(), (CustomerPolicyMarketing) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof Item) {
		try {
		    updateItem((Item) tu.getOldRow(), (Item) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineRule) {
		try {
		    updateItemOnlineRule((ItemOnlineRule) tu.getOldRow(), (ItemOnlineRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemEmployeeTypeGroup) {
		try {
		    updateItemEmployeeTypeGroup((ItemEmployeeTypeGroup) tu.getOldRow(), (ItemEmployeeTypeGroup) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineGroup) {
		try {
		    updateItemOnlineGroup((ItemOnlineGroup) tu.getOldRow(), (ItemOnlineGroup) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof ItemOnlineGroupRule) {
		try {
		    updateItemOnlineGroupRule((ItemOnlineGroupRule) tu.getOldRow(), (ItemOnlineGroupRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonEmployee) {
		try {
		    updateSaloonEmployee((SaloonEmployee) tu.getOldRow(), (SaloonEmployee) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonRule) {
		try {
		    updateEmployeeSaloonRule((EmployeeSaloonRule) tu.getOldRow(), (EmployeeSaloonRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeItem) {
		try {
		    updateEmployeeItem((EmployeeItem) tu.getOldRow(), (EmployeeItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeOutOfServiceTime) {
		try {
		    updateEmployeeOutOfServiceTime((EmployeeOutOfServiceTime) tu.getOldRow(), (EmployeeOutOfServiceTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonServiceTime) {
		try {
		    updateEmployeeSaloonServiceTime((EmployeeSaloonServiceTime) tu.getOldRow(), (EmployeeSaloonServiceTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonPauseTime) {
		try {
		    updateEmployeeSaloonPauseTime((EmployeeSaloonPauseTime) tu.getOldRow(), (EmployeeSaloonPauseTime) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonRule) {
		try {
		    updateSaloonRule((SaloonRule) tu.getOldRow(), (SaloonRule) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonPackage) {
		try {
		    updateSaloonPackage((SaloonPackage) tu.getOldRow(), (SaloonPackage) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonItem) {
		try {
		    updateSaloonItem((SaloonItem) tu.getOldRow(), (SaloonItem) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonHolyday) {
		try {
		    updateSaloonHolyday((SaloonHolyday) tu.getOldRow(), (SaloonHolyday) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonNote) {
		try {
		    updateSaloonNote((SaloonNote) tu.getOldRow(), (SaloonNote) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof EmployeeSaloonNote) {
		try {
		    updateEmployeeSaloonNote((EmployeeSaloonNote) tu.getOldRow(), (EmployeeSaloonNote) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    } else if (tu.getRow() instanceof SaloonCalendar) {
		try {
		    updateSaloonCalendar((SaloonCalendar) tu.getOldRow(), (SaloonCalendar) tu.getRow().clone());
		} catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if ((Object) t instanceof net.taldatec.transaction.TModify) {
	    net.taldatec.transaction.TModify tu = (net.taldatec.transaction.TModify) (Object) t;
	    if (tu.getKey() instanceof Item) {
		try {
		    // Only Item keys are handled for TModify; any other key falls through to return false.
		    // The key is passed without clone(), together with the Item cache table and the set
		    // and unset lists. If the table lookup throws TransactException, the trace is printed
		    // and true is still returned.
		    modifyItem(cache.getCacheTable(Item.class.getName()), (Item) tu.getKey(), tu.getSetList(), tu.getUnSetList());
		} catch (TransactException e) {
		    e.printStackTrace();
		}
		return true;
	    }
	} else if (t instanceof TSetHideAbsentEmployees) {
	    TSetHideAbsentEmployees td = (TSetHideAbsentEmployees) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    // A Saloon with only client and saloon number set produces the same key that
	    // scheduleSaloons is filled with. The saloon must already be in the map; otherwise get
	    // returns null and the next line throws NullPointerException.
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    // The flag is set directly on the saloon held by the schedule. No other schedule state is
	    // recomputed here.
	    scheduleSaloon.getSaloon().setHideAbsentEmployees(td.getHideAbsentEmployees());
	    return true;
	} else if (t instanceof TSetDisableOnlineItemPrices) {
	    // Same key building as for hiding absent employees. The saloon must already be in the
	    // schedule, or the lookup yields null.
	    TSetDisableOnlineItemPrices td = (TSetDisableOnlineItemPrices) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    scheduleSaloon.getSaloon().setDisableOnlineItemPrices(td.getDisableOnlineItemPrices());
	    return true;
	} else if (t instanceof TSetDisableOnlineItemDurations) {
	    // Same key building and the same precondition as above. Only the durations flag of the
	    // held saloon changes.
	    TSetDisableOnlineItemDurations td = (TSetDisableOnlineItemDurations) t;
	    Saloon saloon = new Saloon();
	    saloon.setClientNo(td.getClientNo());
	    saloon.setSaloonNo(td.getSaloonNo());
	    ScheduleSaloon scheduleSaloon = scheduleSaloons.get(saloon.getKey());
	    scheduleSaloon.getSaloon().setDisableOnlineItemDurations(td.getDisableOnlineItemDurations());
	    return true;
	} else if (t instanceof TStoreCustomerMarketing) {
	    // The wrapped marketing transaction only selects which member runs. The row comes from the
	    // outer transaction and is passed without clone(). True is returned even when the wrapped
	    // transaction is none of the three kinds.
	    TStoreCustomerMarketing tscm = (TStoreCustomerMarketing) t;
	    Transaction x = tscm.getMarketingTransaction();
	    // TInsert, TUpdate and TDelete are tested in this order; any other wrapped kind leaves the
	    // schedule untouched.
	    if (x instanceof TInsert) {
		addCustomerPolicyMarketing(tscm.getCustomerMarketingRow());
	    } else if (x instanceof TUpdate) {
		updateCustomerPolicyMarketing(tscm.getCustomerMarketingRow(), tscm.getCustomerMarketingRow());
	    } else if (x instanceof TDelete) {
		removeCustomerPolicyMarketing(tscm.getCustomerMarketingRow());
	    }
	    return true;
	}

	// An unknown transaction type, or a row class without a branch above, ends here. This tells
	// the caller the schedule was not changed.
	return false;
    }

}
