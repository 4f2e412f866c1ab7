package net.mibetix.crs.schedule;

import java.util.Date;
import java.util.LinkedHashMap;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.beans.SaloonRule;

/**
 * In-memory schedule that keeps saloons, employees, orders and customer data keyed by each bean's
 * getKey(). Every change that can alter booked or available time also drops the affected saloon
 * days from utilizationCache. Changes that cannot alter time leave the cache untouched.
 */
public class Schedule {

    /**
     * LinkedHashMap keeps the entries in insertion order.
     */
    private LinkedHashMap<String, ScheduleSaloon> scheduleSaloons = new LinkedHashMap<String, ScheduleSaloon>();

    private LinkedHashMap<String, ScheduleEmployee> scheduleEmployees = new LinkedHashMap<String, ScheduleEmployee>();

    private LinkedHashMap<String, ScheduleOrder> scheduleOrders = new LinkedHashMap<String, ScheduleOrder>();

    private LinkedHashMap<String, Customer> customers = new LinkedHashMap<String, Customer>();

    private LinkedHashMap<String, CustomerItem> customerItems = new LinkedHashMap<String, CustomerItem>();

    private LinkedHashMap<String, CustomerPolicyDataProtection> customerPolicyDataProtections = new LinkedHashMap<String, CustomerPolicyDataProtection>();

    /**
     * Holds derived utilization per saloon and day. The mutators below clear the entries they may
     * invalidate.
     */
    private Utilization utilizationCache = new Utilization();

    private ClientOption clientOption;

    public void addEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        // A throwaway Employee is built only to derive the map key from clientNo and employeeId.
        // The employee must already be in scheduleEmployees; otherwise get returns null and the
        // next line throws a NullPointerException. The same rule holds for the saloon and order
        // lookups below.
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.addEmployeeSaloonPauseTime(employeeSaloonPauseTime);
        // Clears cached utilization from beginTs to beginTs plus the duration. A null duration
        // counts as 0, so only the instant at beginTs is passed as the range. For example, 10:00
        // with 1,800,000 ms gives an end of 10:30.
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), employeeSaloonPauseTime.getBeginTs(), new Date(employeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(employeeSaloonPauseTime.getDurationMillis(), 0l)));
    }

    public void removeEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        EmployeeSaloonPauseTime removedPauseTime = scheduleEmployee.removeEmployeeSaloonPauseTime(employeeSaloonPauseTime);
        if (removedPauseTime != null) {
            // Invalidates using the stored pause time returned by ScheduleEmployee rather than the
            // argument, so the cleared range matches what was actually held. The saloon number
            // still comes from the argument. Nothing is invalidated when no stored pause time
            // matched.
            this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), removedPauseTime.getBeginTs(), new Date(removedPauseTime.getBeginTs().getTime() + Utils.coalesce(removedPauseTime.getDurationMillis(), 0l)));
        }
    }

    public void updateEmployeeSaloonPauseTime(EmployeeSaloonPauseTime oldEmployeeSaloonPauseTime, EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonPauseTime.getClientNo());
        employee.setEmployeeId(employeeSaloonPauseTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.updateEmployeeSaloonPauseTime(oldEmployeeSaloonPauseTime, employeeSaloonPauseTime);
        // Both the new and the old time ranges are cleared, since the pause may have moved. Both
        // calls use the new record's saloon number.
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), employeeSaloonPauseTime.getBeginTs(), new Date(employeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(employeeSaloonPauseTime.getDurationMillis(), 0l)));
        this.utilizationCache.removeSaloonDay(employeeSaloonPauseTime.getSaloonNo(), oldEmployeeSaloonPauseTime.getBeginTs(), new Date(oldEmployeeSaloonPauseTime.getBeginTs().getTime() + Utils.coalesce(oldEmployeeSaloonPauseTime.getDurationMillis(), 0l)));
    }

    public void addEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.addEmployeeSaloonServiceTime(employeeSaloonServiceTime);
        // Service times are cached per day, so only the one day of the record is invalidated.
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    public void removeEmployeeSaloonServiceTime(EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.removeEmployeeSaloonServiceTime(employeeSaloonServiceTime);
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    public void updateEmployeeSaloonServiceTime(EmployeeSaloonServiceTime oldEmployeeSaloonServiceTime, EmployeeSaloonServiceTime employeeSaloonServiceTime) {
        Employee employee = new Employee();
        employee.setClientNo(employeeSaloonServiceTime.getClientNo());
        employee.setEmployeeId(employeeSaloonServiceTime.getEmployeeId());
        ScheduleEmployee scheduleEmployee = this.scheduleEmployees.get(employee.getKey());
        scheduleEmployee.updateEmployeeSaloonServiceTime(oldEmployeeSaloonServiceTime, employeeSaloonServiceTime);
        Date day = DateUtils.getDate(employeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
        // The old record's day is cleared as well, under the new record's saloon number.
        day = DateUtils.getDate(oldEmployeeSaloonServiceTime.getDay(), new Integer(0));
        this.utilizationCache.removeSaloonDay(employeeSaloonServiceTime.getSaloonNo(), day);
    }

    public void addSaloonRule(SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonRule(saloonRule);
        // A rule is not tied to one date here, so every cached day of the saloon is dropped.
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void removeSaloonRule(SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonRule(saloonRule);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void updateSaloonRule(SaloonRule oldSaloonRule, SaloonRule saloonRule) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonRule.getClientNo());
        saloon.setSaloonNo(saloonRule.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonRule(oldSaloonRule, saloonRule);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void addSaloonPackage(SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        // Packages, items and notes do not invalidate utilization.
        scheduleSaloon.addSaloonPackage(saloonPackage);
    }

    public void removeSaloonPackage(SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonPackage(saloonPackage);
    }

    public void updateSaloonPackage(SaloonPackage oldSaloonPackage, SaloonPackage saloonPackage) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonPackage.getClientNo());
        saloon.setSaloonNo(saloonPackage.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonPackage(oldSaloonPackage, saloonPackage);
    }

    public void addSaloonItem(SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonItem(saloonItem);
    }

    public void removeSaloonItem(SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonItem(saloonItem);
    }

    public void updateSaloonItem(SaloonItem oldSaloonItem, SaloonItem saloonItem) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonItem.getClientNo());
        saloon.setSaloonNo(saloonItem.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonItem(oldSaloonItem, saloonItem);
    }

    public void addSaloonCalendar(SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonCalendar(saloonCalendar);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void removeSaloonCalendar(SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonCalendar(saloonCalendar);
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void updateSaloonCalendar(SaloonCalendar oldSaloonCalendar, SaloonCalendar saloonCalendar) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonCalendar.getClientNo());
        saloon.setSaloonNo(saloonCalendar.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonCalendar(oldSaloonCalendar, saloonCalendar);
        // Both saloon numbers are cleared in case the calendar moved to another saloon.
        this.utilizationCache.removeSaloon(saloonCalendar.getSaloonNo());
        this.utilizationCache.removeSaloon(oldSaloonCalendar.getSaloonNo());
    }

    public void addSaloonHolyday(SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonHolyday(saloonHolyday);
        // The saloon number is taken from the stored ScheduleSaloon. The holiday date is cut to
        // its day, so only that single cached day is dropped.
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    public void removeSaloonHolyday(SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonHolyday(saloonHolyday);
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    public void updateSaloonHolyday(SaloonHolyday oldSaloonHolyday, SaloonHolyday saloonHolyday) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonHolyday.getClientNo());
        saloon.setSaloonNo(saloonHolyday.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonHolyday(oldSaloonHolyday, saloonHolyday);
        // The old and the new holiday dates are both cleared, because the update may change the
        // date.
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(oldSaloonHolyday.getHolydayDate()));
        this.utilizationCache.removeSaloonDay(scheduleSaloon.getSaloon().getSaloonNo(), DateUtils.stripTime(saloonHolyday.getHolydayDate()));
    }

    public void addSaloonNote(SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.addSaloonNote(saloonNote);
    }

    public void removeSaloonNote(SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.removeSaloonNote(saloonNote);
    }

    public void updateSaloonNote(SaloonNote oldSaloonNote, SaloonNote saloonNote) {
        Saloon saloon = new Saloon();
        saloon.setClientNo(saloonNote.getClientNo());
        saloon.setSaloonNo(saloonNote.getSaloonNo());
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(saloon.getKey());
        scheduleSaloon.updateSaloonNote(oldSaloonNote, saloonNote);
    }

    public void addOrderPosition(OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        scheduleOrder.addOrderPosition(orderPosition);
        // The position is already added to the order at this point. An order without a saloon
        // number is neither indexed nor counted in a saloon's utilization, so the method stops
        // here.
        if (scheduleOrder.getOrder().getSaloonNo() == null) {
            return;
        }
        this.addOrderPositionToIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId(), orderPosition.getBeginTs());
        this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(orderPosition.getBeginTs()));
    }

    public void removeOrderPosition(OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        // An unknown order or an unknown position is ignored silently. In contrast, the add and
        // update methods throw a NullPointerException for an unknown order.
        if (scheduleOrder != null) {
            // Works on the cached copy of the position, because its beginTs is the one held in the
            // index and in the utilization cache. The argument's beginTs may differ.
            OrderPosition orderPositionCache = (OrderPosition) scheduleOrder.getOrderPositions().get(orderPosition.getKey());
            if (orderPositionCache != null) {
                scheduleOrder.removeOrderPosition(orderPositionCache);
                this.removeOrderPositionFromIndex(orderPositionCache.getOrderId(), orderPositionCache.getOrderPositionId());
                this.utilizationCache.removeSaloonDay(scheduleOrder.getOrder().getSaloonNo(), DateUtils.stripTime(orderPositionCache.getBeginTs()));
            }
        }
    }

    public void updateOrderPosition(OrderPosition oldOrderPosition, OrderPosition orderPosition) {
        Order order = new Order();
        order.setClientNo(orderPosition.getClientNo());
        order.setOrderId(orderPosition.getOrderId());
        ScheduleOrder scheduleOrder = this.scheduleOrders.get(order.getKey());
        scheduleOrder.updateOrderPosition(oldOrderPosition, orderPosition);
        // Removing before adding drops the index entry under the old beginTs, so the position is
        // indexed only once, under its new time. Utilization is not invalidated in this method.
        this.removeOrderPositionFromIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId());
        this.addOrderPositionToIndex(orderPosition.getOrderId(), orderPosition.getOrderPositionId(), orderPosition.getBeginTs());
    }

    public void addSaloon(Saloon saloon) {
        // put replaces any ScheduleSaloon already stored under the same key with a fresh one.
        // Whatever the previous instance held is no longer reachable through this map.
        ScheduleSaloon scheduleSaloon = new ScheduleSaloon(this, saloon);
        this.scheduleSaloons.put(scheduleSaloon.getSaloon().getKey(), scheduleSaloon);
    }

    public void removeSaloon(Saloon saloon) {
        this.scheduleSaloons.remove(saloon.getKey());
        // The cache is cleared by saloon number alone, while the map removal uses the full key.
        this.utilizationCache.removeSaloon(saloon.getSaloonNo());
    }

    public void updateSaloon(Saloon oldSaloon, Saloon saloon) {
        // The entry is found by the old key and stays under it. If the key of the new saloon
        // differs, the map key is not changed.
        ScheduleSaloon scheduleSaloon = this.scheduleSaloons.get(oldSaloon.getKey());
        scheduleSaloon.setSaloon(saloon);
    }

    public void addClientOption(ClientOption clientOption) {
        this.clientOption = clientOption;
    }

    public void removeClientOption(ClientOption clientOption) {
        // Only one client option is kept, so the argument is not consulted and the option is
        // simply cleared.
        this.clientOption = null;
    }

    public void updateClientOption(ClientOption oldClientOption, ClientOption clientOption) {
        this.removeClientOption(oldClientOption);
        this.addClientOption(clientOption);
    }

    public void addCustomer(Customer customer) {
        this.customers.put(customer.getKey(), customer);
    }

    public void removeCustomer(Customer customer) {
        this.customers.remove(customer.getKey());
    }

    public void updateCustomer(Customer oldCustomer, Customer customer) {
        // Removing by the old key before adding by the new one keeps the map correct even when the
        // update changes the key.
        this.removeCustomer(oldCustomer);
        this.addCustomer(customer);
    }

    public void addCustomerItem(CustomerItem customerItem) {
        this.customerItems.put(customerItem.getKey(), customerItem);
    }

    public void removeCustomerItem(CustomerItem customerItem) {
        this.customerItems.remove(customerItem.getKey());
    }

    public void updateCustomerItem(CustomerItem oldCustomerItem, CustomerItem customerItem) {
        this.removeCustomerItem(oldCustomerItem);
        this.addCustomerItem(customerItem);
    }

    public void addCustomerPolicyDataProtection(CustomerPolicyDataProtection customerPolicyDataProtection) {
        this.customerPolicyDataProtections.put(customerPolicyDataProtection.getKey(), customerPolicyDataProtection);
    }

    public void removeCustomerPolicyDataProtection(CustomerPolicyDataProtection customerPolicyDataProtection) {
        this.customerPolicyDataProtections.remove(customerPolicyDataProtection.getKey());
    }

}
