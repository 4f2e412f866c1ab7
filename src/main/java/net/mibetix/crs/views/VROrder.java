/*
 * Holds one order for schedule and list views as a TRow: the Order bean, its customer, timestamps,
 * deletion and cancel data, and positions keyed by ordinal. Several text builders walk those
 * positions in ascending ordinal order to make plain, HTML, description and e-mail texts.
 * qualifySlots passes this order to each position. The four before/after counters can be read back
 * through getDescription and the count methods.
 */
package net.mibetix.crs.views;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.schedule.Schedule;
import net.mibetix.crs.schedule.ScheduleSaloonDayWithQualification;

public class VROrder extends TRow {

	private static final long												serialVersionUID	= 1L;

	private Date															beginTs;
	private Date															endTs;
	/**
	 * Starts as an empty Order, so getKey and the "?" + id fallbacks work before setOrder; setting
	 * it to null would make them throw.
	 */
	private Order															order				= new Order();
	private Customer														customer;
	/**
	 * The map is keyed by ordinal position, so a position added with an existing ordinal replaces
	 * the earlier one. Every text builder and qualifySlots iterate it in ascending key order.
	 */
	private TreeMap<Integer, VROrderPosition>								orderPositions		= new TreeMap<Integer, VROrderPosition>();
	private Boolean															orderDeleted;
	private Integer															orderDeletedType;
	private Integer															orderCanceledType;
	private String															reason;
	/**
	 * Null is treated as false by toString, through Utils.coalesce.
	 */
	private Boolean				showDateInOldOrdersList;
	
	
	// Qualifizierung der Orders für Schedule Vorbereitung
	private int																singleSlotsBefore;														// passt nur davor
	private int																singleSlotsAfter;														// passt nur danach
	private int																busyBefore;															// davor belegter Bereich
	private int																busyAfter;															// danach belegter Bereich

	private String															saloonNm;
	private String															saloonCurrencyCd;
	private java.util.Date paymentRedeemedTs;

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getKey() {
		return this.order.getKey();
	}

	public void addVROrderPosition(VROrderPosition vrOrderPosition) {
		this.orderPositions.put(vrOrderPosition.getOrderPosition().getOrdinalPosition(), vrOrderPosition);
	}

	public TreeMap<Integer, VROrderPosition> getVROrderPositions() {
		return this.orderPositions;
	}

	public void setBeginTs(Date beginTs) {
		this.beginTs = beginTs;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	
	/**
	 * Uses weekday and time by default. When showDateInOldOrdersList is true it also adds the full
	 * date; for example, an English locale gives "Mon, 03.06.2024 09:30" instead of "Mon 09:30".
	 */
	public String toString() {
	    SimpleDateFormat sdf = new SimpleDateFormat("EE HH:mm");
	    if (Utils.coalesce(this.showDateInOldOrdersList, Boolean.FALSE)){
	        sdf = new SimpleDateFormat("EE, dd.MM.yyyy HH:mm");
	    }
	    return this.toString(sdf);
	}
	
	
	/**
	 * Returns "?" plus the order id when no begin timestamp is set. Otherwise it writes the
	 * formatted start, then each item shortcut (or "?" for a missing item), then the saloon number
	 * in parentheses. The first separator is a space and the later ones are commas. Example: two
	 * positions with shortcuts "HS" and "FA" in saloon 3, English locale, give "Mon 09:30 HS,FA
	 * (3)".
	 */
	public String toString(SimpleDateFormat dateFormat) {
		if (this.beginTs == null) {
			return "?" + this.order.getOrderId();
		}
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("EE HH:mm");
		}
		String s = dateFormat.format(this.getBeginTs());
		String sep = " ";
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			if (ops.getItem() == null) {
				s += sep + "?";
			} else {
				s += sep + ops.getItem().getItemShortcut();
			}
			sep = ",";
		}
		// The saloon number is appended even when there are no positions, giving for example "Mon
		// 09:30 (3)".
		s += " (" + this.order.getSaloonNo() + ")";

		return s;
	}


	/**
	 * Puts each position on its own HTML line, since sep stays "<br/>", showing the full item name
	 * and " bei " plus the employee name, with "?" for a missing item or employee. Example:
	 * "<html>Mon 09:30<br/>Cut bei X<br/>in Salon 3</html>".
	 */
	public String toHtmlString(SimpleDateFormat dateFormat) {
		if (this.beginTs == null) {
			return "<html>?" + this.order.getOrderId() + "</html>";
		}
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("EE HH:mm");
		}
		String s = "<html>";
		s += dateFormat.format(this.getBeginTs());
		String sep = "<br/>";
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			if (ops.getItem() == null) {
				s += sep + "?";
			} else {
				s += sep + ops.getItem().getItemNm();
			}
			if (ops.getEmployee() == null) {
				s += " bei ?";
			} else {
				s += " bei " + ops.getEmployee().getEmployeeNm();
			}
		}
		s += "<br/>";
		s += "in Salon " + this.order.getSaloonNo();
		s += "</html>";
		return s;
	}


	/**
	 * Builds the same text as toHtmlString, but it has no default format; a null dateFormat throws
	 * NullPointerException once beginTs is set.
	 */
	public String toHtmlString2(SimpleDateFormat dateFormat) {
		if (this.beginTs == null) {
			return "<html>?" + this.order.getOrderId() + "</html>";
		}
		String s = "<html>";
		s += dateFormat.format(this.getBeginTs());
		String sep = "<br/>";
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			if (ops.getItem() == null) {
				s += sep + "?";
			} else {
				s += sep + ops.getItem().getItemNm();
			}
			if (ops.getEmployee() == null) {
				s += " bei ?";
			} else {
				s += " bei " + ops.getEmployee().getEmployeeNm();
			}
		}
		s += "<br/>";
		s += "in Salon " + this.order.getSaloonNo();
		s += "</html>";
		return s;
	}

	/**
	 * Always returns white, whatever the order's state.
	 */
	public Color getColor() {
		return Color.WHITE;
	}

	/**
	 * Like toString, but each position adds its own toString text. The four slot counters are
	 * appended at the end. Example: before/after single slots 1 and 0, busy 2 and 3 give a suffix
	 * " [L: 1/0 B:2 3]".
	 */
	public String getDescription(SimpleDateFormat sdf) {
		if (this.beginTs == null) {
			return "?" + this.order.getOrderId();
		}
		if (sdf == null) {
			sdf = new SimpleDateFormat("EE HH:mm");
		}
		String s = sdf.format(this.getBeginTs());
		String sep = " ";
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			s += sep + ops.toString();
			sep = ",";
		}
		s += " (" + this.order.getSaloonNo() + ")";
		s +=" [L: " + this.singleSlotsBefore + "/"+ this.singleSlotsAfter +" B:"+ this.busyBefore + " " + this.busyAfter +"]";

		return s;
	}
	/**
	 * Gives the formatted start followed by each position's getDescription2, with no saloon number
	 * and no default format; a null sdf throws NullPointerException when beginTs is set.
	 */
	public String getDescription2(SimpleDateFormat sdf) {
		if (this.beginTs == null) {
			return "?" + this.order.getOrderId();
		}
		String s = sdf.format(this.getBeginTs());
		String sep = " ";
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			s += sep + ops.getDescription2();
			sep = ",";
		}
		return s;
	}

	
  /**
   * Builds customer-facing text with no date: positions are joined by ", " in ordinal order, and
   * an empty string is returned when none is visible.
   */
  public String getDescriptionEmail() {
    String sep = "";
    String orderText = "";
    for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
      VROrderPosition op = this.getVROrderPositions().get(i.next());
      // Positions flagged invisible to the customer are left out and do not move the separator, so
      // no stray comma appears.
      if (Utils.isTrue(op.getOrderPosition().getInvisibleToCustomer())) continue;
      Item item = op.getItem();
      // Every visible position must have an item here, unlike the other builders, which print "?"
      // for a missing item. The online name is preferred and the plain item name is the fallback.
      String text = item.getItemOnlineNm();
      if (text == null) {
        text = item.getItemNm();
      }
      // The employee is named only for personalizable items that have an employee. Example: "Cut
      // bei X, Color".
      if (Utils.isTrue(item.getItemPersonalizable())) {
        Employee employee = op.getEmployee();
        if (employee != null) {
          String em = employee.getEmployeeNm();
          text += " bei " + em;
        }
      }
      orderText += sep + text;
      sep = ", ";
    }
    return orderText;
  }

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Boolean getOrderDeleted() {
		return orderDeleted;
	}

	public void setOrderDeleted(Boolean orderDeleted) {
		this.orderDeleted = orderDeleted;
	}

	public Integer getOrderDeletedType() {
		return this.orderDeletedType;
	}

	public void setOrderDeletedType(Integer orderDeletedType) {
		this.orderDeletedType = orderDeletedType;
	}

	public Integer getOrderCanceledType() {
		return this.orderCanceledType;
	}

	public void setOrderCanceledType(Integer orderCanceledType) {
		this.orderCanceledType = orderCanceledType;
	}

	public TreeMap<Integer, VROrderPosition> getOrderPositions() {
		return orderPositions;
	}

	public Date getEndTs() {
		return endTs;
	}

	public void setEndTs(Date endTs) {
		this.endTs = endTs;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Calls qualifySlots on each position in ordinal order, passing this order and all the other
	 * arguments unchanged.
	 */
	public void qualifySlots(Schedule schedule, Hashtable<Date, ScheduleSaloonDayWithQualification> sseds, Hashtable<Date, Hashtable<Integer, short[]>> workFlags,int unitsPerHour, int minutesPerCell, int numCellsEmpty) {
		
		for (Iterator<Integer> i = this.getVROrderPositions().keySet().iterator(); i.hasNext();) {
			VROrderPosition ops = this.getVROrderPositions().get(i.next());
			ops.qualifySlots(schedule,this,sseds,workFlags,  unitsPerHour,  minutesPerCell, numCellsEmpty);
		}
		
	}

	
	/**
	 * The four counters start at zero, change only through the inc methods, and are never reset,
	 * so qualifying the same order twice adds to them again.
	 */
	public int getSingleSlotsBefore() {
		return singleSlotsBefore;
	}
	public void incSingleSlotsBefore() {
		this.singleSlotsBefore++;
	}
	public int getSingleSlotsAfter() {
		return singleSlotsAfter;
	}
	public void incSingleSlotsAfter() {
		this.singleSlotsAfter++;
	}
	/**
	 * Sums the before and after single-slot counters; getBusyCount does the same for the busy
	 * counters.
	 */
	public int getSingleSlotsCount(){
		return this.singleSlotsBefore + this.singleSlotsAfter;
	}
	public int getBusyBefore() {
		return busyBefore;
	}
	public void incBusyBefore() {
		this.busyBefore++;
	}
	public int getBusyAfter() {
		return busyAfter;
	}
	public void incBusyAfter() {
		this.busyAfter++;
	}
	public int getBusyCount(){
		return this.busyBefore + this.busyAfter;
	}

	public String getSaloonNm() {
		return saloonNm;
	}

	public void setSaloonNm(String saloonNm) {
		this.saloonNm = saloonNm;
	}

	public String getSaloonCurrencyCd() {
		return saloonCurrencyCd;
	}

	public void setSaloonCurrencyCd(String saloonCurrencyCd) {
		this.saloonCurrencyCd = saloonCurrencyCd;
	}

	public void setPaymentRedeemedTs(Date paymentRedeemedTs) {
		this.paymentRedeemedTs = paymentRedeemedTs;
	}

	public Date getPaymentRedeemedTs() {
		return paymentRedeemedTs;
	}

	public Boolean getShowDateInOldOrdersList() {
    return this.showDateInOldOrdersList;
  }

	public void setShowDateInOldOrdersList(Boolean showDateInOldOrdersList) {
    this.showDateInOldOrdersList = showDateInOldOrdersList;
  }
	
}
