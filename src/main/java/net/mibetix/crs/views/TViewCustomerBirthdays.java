/*
 * Lists cached customers whose next birthday falls within nextDays of a reference day and whose
 * age at that birthday lies between minAge and maxAge. executeCache wraps each customer through
 * makeVR, which computes the days until the next birthday and the age reached on it, then passes
 * the wrapped row to matchesFilter. Matching rows go to the listener until it answers true. The
 * reference day must be set before any customer with a birthdate is processed, and executeSQL does
 * nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Customer;

public class TViewCustomerBirthdays extends TView {

  private static final long serialVersionUID = 1L;

  private Integer clientNo;

  private Date day;

  /**
   * Inclusive window in days. A value of 0 keeps only birthdays that fall on the reference day,
   * since makeVR never produces a negative count.
   */
  private int nextDays;

  /**
   * A value of 0 or less turns off the upper age bound.
   */
  private int maxAge;

  /**
   * The default of 1 excludes customers whose next birthday would be age 0.
   */
  private int minAge = 1;

  public TViewCustomerBirthdays() {
    super(VRCustomer.class.getName());

    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {
    System.currentTimeMillis();

    LinkedHashMap<String, TRow> c = cache.getRows(Customer.class.getName());
    TRow row = null;
    for (Iterator<String> i = c.keySet().iterator(); i.hasNext();) {
      row = c.get(i.next());

      try {
        // The row is replaced by its wrapped form, because matchesFilter casts its argument to
        // VRCustomerBirthday.
        row = makeVR(cache, (Customer) row);
        if (matchesFilter(row) == true) {
          if (l.processResult(row) == true) {
            return;
          }
        }
      } catch (IOException e) {
        throw new TransactException(e);
      }
    }

    System.currentTimeMillis();

  }

  public boolean matchesFilter(TRow vrc) {
    VRCustomerBirthday vr = (VRCustomerBirthday) vrc;
    // makeVR leaves age and days unset when there is no birthdate, so such customers are rejected
    // first.
    if (vr.getCustomer().getCustomerBirthdate() == null) {
      return false;
    }
    if (vr.getAge() < this.minAge) {
      return false;
    }
    if (this.maxAge > 0 && vr.getAge() > this.maxAge) {
      return false;
    }
    if (vr.getDays() > this.nextDays) {
      return false;
    }
    return true;
  }

  public TRow makeVR(Cache cache, TRow row) {
    VRCustomerBirthday vr = new VRCustomerBirthday((Customer) row);
    if (vr.getCustomer().getCustomerBirthdate() != null) {
      Calendar today = Calendar.getInstance();
      today.setTime(this.day);

      Calendar birthday = Calendar.getInstance();
      birthday.setTime(vr.getCustomer().getCustomerBirthdate());

      Calendar nextBirthDay = Calendar.getInstance();

      // Puts the birthday in the reference year. With the default lenient Calendar, a 29 February
      // birthday becomes 1 March in a non-leap year.
      nextBirthDay.set(today.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));

      // Example: a reference day of 10 March (day 69 in a non-leap year) and a birthday of 15
      // March (day 74) give 5 days.
      int days = nextBirthDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
      if (days < 0) {
        // birthday already passed this year: count days into the next year
        nextBirthDay.add(Calendar.YEAR, 1);
        Calendar newYear = Calendar.getInstance();
        newYear.setTime(nextBirthDay.getTime());
        newYear.set(Calendar.MONTH, Calendar.DECEMBER);
        newYear.set(Calendar.DAY_OF_MONTH, 31);
        newYear.set(Calendar.YEAR, today.get(Calendar.YEAR));
        // Example: a reference day of 30 December (day 364 of a non-leap year) and a birthday of 2
        // January give 365 + 2 - 364 = 3 days.
        days = newYear.get(Calendar.DAY_OF_YEAR) + nextBirthDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
      }

      // This is the age reached on the next birthday, so it is one higher when this year's
      // birthday has already passed.
      int age = nextBirthDay.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

      vr.setAge(age);
      vr.setDays(days);
      vr.setNextBirthDay(nextBirthDay.getTime());
    }
    return vr;
  }

  public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public void setNextDays(int nextdays) {
    this.nextDays = nextdays;
  }

  public int getNextDays() {
    return this.nextDays;
  }

  public Date getDay() {
    return day;
  }

  public void setDay(Date day) {
    this.day = day;
  }

  public Integer getClientNo() {
    return this.clientNo;
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public int getMaxAge() {
    return maxAge;
  }

  public void setMaxAge(int maxage) {
    this.maxAge = maxage;
  }

  public int getMinAge() {
    return minAge;
  }

  public void setMinAge(int minage) {
    this.minAge = minage;
  }
}
