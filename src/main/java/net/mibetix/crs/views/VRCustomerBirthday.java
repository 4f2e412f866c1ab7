/*
 * Holds a copy of a customer along with a next-birthday date, a day count and an age. Callers
 * compute these values and set them; nothing here derives them. The key is the customer's key.
 */
package net.mibetix.crs.views;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.Customer;

public class VRCustomerBirthday extends TRow {

	private static final long serialVersionUID = 1L;

	private Customer cus;
	private Date nextBirthDay;
	/**
	 * Both are 0, and nextBirthDay is null, until the setters are called.
	 */
	private int days;
	private int age;

	public VRCustomerBirthday(Customer cus) {
		super();

		// Takes a clone so later changes to the caller's Customer do not affect this row; if
		// cloning is not supported, the original object is kept.
		Customer c = cus;
		try {
			c = (Customer) cus.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.cus = c;
	}

	public Customer getCustomer() {
		return this.cus;
	}

	@Override
	public String getKey() {
		return cus.getKey();
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Date getNextBirthDay() {
		return nextBirthDay;
	}

	public void setNextBirthDay(Date nextBirthDay) {
		this.nextBirthDay = nextBirthDay;
	}

}
