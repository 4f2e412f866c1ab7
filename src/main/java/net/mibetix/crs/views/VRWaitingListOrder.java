/*
 * Collects a waiting list order with its customer, saloon name, position views and the time ranges
 * the customer would accept. It renders these as HTML snippets for display and can convert the
 * entry into a VROrder. Positions and time ranges are filled in through the add methods before
 * rendering. getKey and getDescription both need waitingListOrder to be set.
 */
package net.mibetix.crs.views;

import java.text.SimpleDateFormat;
import java.util.Vector;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListTimerange;

public class VRWaitingListOrder extends TRow {
  private final static long serialVersionUID = 1L;

  private WaitingListOrder waitingListOrder;
  private Vector<VRWaitingListOrderPosition> vrWaitingListOrderPositions = new Vector<VRWaitingListOrderPosition>();
  private Vector<WaitingListTimerange> waitingListTimeranges = new Vector<WaitingListTimerange>();
  private Customer customer;
  /**
   * Formatter for the time ranges, owned by each instance.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  private String saloonNm;

  private SimpleDateFormat sdfD = new SimpleDateFormat("dd.MM.yyyy");
  private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");  
   

  /**
   * Fails with an explicit message, instead of a bare null dereference, when no waiting list order
   * has been set.
   */
  public String getKey() {
    if (waitingListOrder == null)
      throw new NullPointerException("WaitingListOrder must not be null");

    return waitingListOrder.getKey();
  }

  /**
   * liefert die waitingListTimeranges als HTML-Text zurück
   */
  public String getTimeRageAsString() {
    // Ranges are joined with <BR>, so two ranges give "<HTML>from - to<BR>from - to</HTML>". A
    // missing end leaves only its side of the dash, and no ranges at all give "<HTML></HTML>".
    StringBuffer sb = new StringBuffer();
    String delimiter = "<BR>";
    int pos = 0;

    sb.append("<HTML>");
    for (WaitingListTimerange wlt : waitingListTimeranges) {
      if (pos > 0)
        sb.append(delimiter);
      pos++;

      if (wlt.getFromTs() != null)
        sb.append(this.sdf.format(wlt.getFromTs()));
      sb.append(" - ");

      if (wlt.getToTs() != null)
        sb.append(this.sdf.format(wlt.getToTs()));
    }
    sb.append("</HTML>");
    return sb.toString();
  }

  /**
   * The new order gets only client, customer and saloon numbers copied. The VROrder also receives
   * the customer and saloon name so it can be shown like other orders.
   */
  public VROrder getAsVROrder() {
    VROrder vrOrder = new VROrder();
    vrOrder.setCustomer(this.getCustomer());
    vrOrder.setSaloonNm(this.getSaloonNm());

    Order o = new Order();

    o.setClientNo(this.getWaitingListOrder().getClientNo());
    o.setCustomerId(this.getWaitingListOrder().getCustomerId());
    o.setSaloonNo(this.getWaitingListOrder().getSaloonNo());

    vrOrder.setOrder(o);

    // Each waiting list position becomes a new order position that keeps its employee and item, so
    // VROrderPosition labels work on the result. Begin time and duration are not set.
    for (VRWaitingListOrderPosition vrWlOPos : this.getVRWaitingListOrderPositions()) {
      VROrderPosition vrOPos = new VROrderPosition();
      vrOPos.setEmployee(vrWlOPos.getEmployee());
      vrOPos.setItem(vrWlOPos.getItem());

      OrderPosition op = new OrderPosition();
      op.setClientNo(vrWlOPos.getWlOrderPosition().getClientNo());
      op.setEmployeeId(vrWlOPos.getWlOrderPosition().getEmployeeId());
      op.setItemNo(vrWlOPos.getWlOrderPosition().getItemNo());
      op.setOrdinalPosition(vrWlOPos.getWlOrderPosition().getOrdinalPosition());

      vrOPos.setOrderPosition(op);
      vrOrder.addVROrderPosition(vrOPos);
    }

    return vrOrder;
  }

  /**
   * Builds an HTML table with the caller's heading, the saloon name and the customer as last then
   * first name. One row follows per position, giving item and employee in parentheses, then the
   * customer and order comments when present.
   */
  public String getDescription(String customizedTxt) {
    String text = "<html><table>";

    text = text + "<tr><td colspan=\"2\"><strong>" + customizedTxt + "</strong></td></tr>";

    String cusText = "";
    // Missing name parts become empty and the result is trimmed, so a customer with only a last
    // name shows no trailing space.
    if (this.customer != null)
      cusText = Utils.coalesce(customer.getCustomerLastNm(), "") + " " + Utils.coalesce(customer.getCustomerFirstNm(), "") + "";

    cusText = cusText.trim();

    text = text + "<tr><td colspan=\"2\"><strong>" + this.getSaloonNm() + "</strong></td></tr>";
    text = text + "<tr><td width=\"2cm\">&nbsp;</td><td><strong>" + cusText + "</strong></td></tr>";

    for (VRWaitingListOrderPosition vrop : this.getVRWaitingListOrderPositions()) {
      Item item = vrop.getItem();
      String it = "";
      if (item != null) {
        it = item.getItemNm();
      }

      // Without an employee the row still shows "()", whereas getOrderPositionDesc leaves it
      // empty.
      String et = "()";
      if (vrop.getEmployee() != null)
        et = "(" + vrop.getEmployee().getEmployeeNm() + ")";

      String s = "<tr><td width=\"2cm\">&nbsp;</td><td>" + it + " " + et + "" + "</td></tr>";
      text += s;
    }

    // Customer/OrderComment anfuegen
    if (this.customer != null) {
      if (this.customer.getCustomerCommentTxt() != null)
        text = text + "<tr><td colspan=\"2\"><strong>" + this.customer.getCustomerCommentTxt() + "</strong></td></tr>";
    }
    // waitingListOrder must be set here, whereas the customer is checked for null above.
    if (this.waitingListOrder.getCommentTxt() != null)
      text = text + "<tr><td colspan=\"2\"><strong>" + this.waitingListOrder.getCommentTxt() + "</strong></td></tr>";

    text += "</table></html>";
    return text;
  }

  
  /**
   * Liefert die OrderPositions als Text zurueck
   */
  public String getOrderPositionDesc() {

    // Builds the same position rows as getDescription, but without heading, customer or comments,
    // and with no parentheses when the employee is missing.
    String text = "<html><table>";

    for (VRWaitingListOrderPosition vrop : this.getVRWaitingListOrderPositions()) {
      Item item = vrop.getItem();
      String it = "";
      if (item != null) {
        it = item.getItemNm();
      }

      String et = "";
      if (vrop.getEmployee() != null)
        et = "(" + vrop.getEmployee().getEmployeeNm() + ")";

      String s = "<tr><td>" + it + " " + et + "" + "</td></tr>";
      text += s;
    }

    text += "</table></html>";
    return text;
  }

  public String getSaloonNm() {
    return saloonNm;
  }

  public void setSaloonNm(String saloonNm) {
    this.saloonNm = saloonNm;
  }

  public WaitingListOrder getWaitingListOrder() {
    return waitingListOrder;
  }

  public void setWaitingListOrder(WaitingListOrder waitingListOrder) {
    this.waitingListOrder = waitingListOrder;
  }

  public void addVRWaitingListOrderPosition(VRWaitingListOrderPosition wListOrderPosition) {
    this.vrWaitingListOrderPositions.add(wListOrderPosition);
  }

  public void addWaitingListTimeranges(WaitingListTimerange wListTimerange) {
    this.waitingListTimeranges.add(wListTimerange);
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public Vector<VRWaitingListOrderPosition> getVRWaitingListOrderPositions() {
    return vrWaitingListOrderPositions;
  }

  /**
   * Replaces the list wholesale, so later adds go into the list passed in.
   */
  public void setVRWaitingListOrderPositions(Vector<VRWaitingListOrderPosition> waitingListOrderPositions) {
    this.vrWaitingListOrderPositions = waitingListOrderPositions;
  }

  public Vector<WaitingListTimerange> getWaitingListTimeranges() {
    return waitingListTimeranges;
  }

  public void setWaitingListTimeranges(Vector<WaitingListTimerange> waitingListTimeranges) {
    this.waitingListTimeranges = waitingListTimeranges;
  }

}
