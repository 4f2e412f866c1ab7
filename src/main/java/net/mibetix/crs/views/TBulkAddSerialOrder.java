/*
 * Creates a series of copies of one order, one for each given start date, inside a single bulk
 * transaction. For each date, the template order and its positions are cloned and shifted so that
 * the earliest position starts on that date. Each copy is then stored as a normal order, as an
 * absent-order record or as a waiting-list entry, depending on which of the three date lists the
 * date came from. Sub-transactions are registered with addTransaction, and their notify flags are
 * passed up. Finally the template order is updated so that its parent order id points at the
 * series root.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.AbsentOrder;
import net.mibetix.crs.beans.AbsentOrderPosition;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.WaitingListOrder;
import net.mibetix.crs.beans.WaitingListOrderPosition;
import net.mibetix.crs.beans.WaitingListTimerange;

public class TBulkAddSerialOrder extends TBulk {
  private static final long serialVersionUID = 1L;
  /**
   * These values select the branch in the private storing overload. STATE_SAVE and STATE_ABSENT
   * both insert an Order first, while STATE_WAITING writes only waiting-list rows.
   */
  static int STATE_SAVE = 0;
	static int STATE_ABSENT = 1;
	static int STATE_WAITING = 2;
	
	/**
	 * Template order with its positions. Copies are cloned from it, and it is changed only at the
	 * end of executeSQL, when its parent order id is set.
	 */
	private VROrder vrOrder;
	private Vector<Date> startDates = new Vector<Date>();
	private Vector<Date> absentStartDates = new Vector<Date>();
	private Vector<Date> waitingStartDates = new Vector<Date>();
	/**
	 * When set, every copy and the template get this value as parent order id. When null, the
	 * template's own order id is used, so the template becomes the series root.
	 */
	private Integer existingParentOrderId;
	
	
	
	/**
	 * Normal dates are processed first, then absent dates, then waiting dates. All of them use the
	 * same now value, so every copy shares one created timestamp. A TransactException from any
	 * step is wrapped with code 8, and the method returns null.
	 */
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		try {        
			Date now = new Date();
			for (Date startDate : this.startDates) {
				this.executeTransaction(con, cache, now, startDate, STATE_SAVE);
			}
			for (Date startDate : this.absentStartDates) {
				this.executeTransaction(con, cache, now, startDate, STATE_ABSENT);
			}
			for (Date startDate : this.waitingStartDates) {
				this.executeTransaction(con, cache, now, startDate, STATE_WAITING);
			}
			// The update gets two separate clones of the same template state as new row and old
			// row, taken after the parent order id has been assigned.
			TUpdate uo = new TUpdate();
			if (this.existingParentOrderId != null) {
				this.vrOrder.getOrder().setParentOrderId(this.existingParentOrderId);
			} else {
				this.vrOrder.getOrder().setParentOrderId(this.vrOrder.getOrder().getOrderId());
			}
			uo.setRow((Order)this.vrOrder.getOrder().clone());
			uo.setOldRow((Order)this.vrOrder.getOrder().clone());
			uo.executeSQL(con, cache);
			if (uo.isNotify()) {
				this.setNotify(true);
			}
			this.addTransaction(uo);

		} catch (TransactException ex) {
			throw new TransactException(8, ex);
		} catch (CloneNotSupportedException e) {
	    e.printStackTrace();
    }
		return null;
	}
	/**
	 * Builds one copy for a single start date. The customer must exist, or code 11 is thrown. The
	 * customer row that was read is passed on for the absent record's name fields.
	 */
	private void executeTransaction(Connection con, Cache cache, Date now, Date startDate, int state) throws TransactException,
      CloneNotSupportedException {
	  TRead read = new TRead();
	  Customer key = new Customer();
	  key.setClientNo(this.vrOrder.getOrder().getClientNo());
	  key.setCustomerId(this.vrOrder.getOrder().getCustomerId());
	  read.setKey(key);
	  Customer customer = new Customer();
	  read.setRow(customer);
	  customer = (Customer)read.executeSQL(con, cache);
	  if (customer == null) {
	  	throw new TransactException(11, "customer not exists.");
	  }

	  Order order = new Order();
	  // The clone has its id, online-booking data and confirmation-email data cleared and is
	  // marked not done, so the insert creates a fresh order.
	  order = (Order)this.vrOrder.getOrder().clone();
	  order.setOrderId(null);
	  order.setOrderOnlineTs(null);
	  order.setOrderOnline(null);
	  order.setOrderOnlineType(null);
	  order.setOnlineSessionHash(null);
	  order.setOnlineCommentTxt(null);
	  order.setOnlineEmployeeRequested(null);
	  order.setOnlineInfo(null);
	  order.setOrderDone(new Boolean(false));
	  order.setConfirmationEmail(null);
	  order.setConfirmationEmailTs(null);
	  
	  // The original and created timestamps both take the batch's shared now, and no original
	  // order id is kept.
	  order.setOrigCreatedTs(now);
	  order.setOrigOrderId(null);
	  order.setCreatedTs(now);
	  if (this.existingParentOrderId != null) {
		  order.setParentOrderId(this.existingParentOrderId);
	  } else {
	  	order.setParentOrderId(this.vrOrder.getOrder().getOrderId());
	  }
	  ArrayList<OrderPosition> ops = new ArrayList<OrderPosition>();
	  Date first = null;
	  // This first pass finds the earliest begin among all template positions. That begin anchors
	  // the shift, so the spacing between positions is kept.
	  for (Iterator j = this.vrOrder.getOrderPositions().keySet().iterator(); j.hasNext();) {
	  	VROrderPosition vrp = this.vrOrder.getOrderPositions().get(j.next());
	  	if (first == null) {
	  		first = vrp.getOrderPosition().getBeginTs();
	  	} else {
	  		if (vrp.getOrderPosition().getBeginTs().getTime() < first.getTime()) {
	  			first = vrp.getOrderPosition().getBeginTs();
	  		}
	  	}
	  }
	  Date tBegin = null;
	  Date tEnd = null;
	  // Each clone keeps its offset from the earliest position. Example: template positions at
	  // 10:00 lasting 30 min and 10:30 lasting 45 min, with a start date at 14:00, get offsets 0
	  // and 30 min, giving 14:00 and 14:30. tBegin becomes 14:00, and tEnd is the later of 14:30
	  // and 15:15, so 15:15. With no positions, both stay null.
	  for (Iterator j = this.vrOrder.getOrderPositions().keySet().iterator(); j.hasNext();) {
	  	VROrderPosition vrp = this.vrOrder.getOrderPositions().get(j.next());
	  	long diff = vrp.getOrderPosition().getBeginTs().getTime() - first.getTime();
	  	OrderPosition op = (OrderPosition)vrp.getOrderPosition().clone();
	  	op.setBeginTs(new Date(startDate.getTime() + diff));
	  	tBegin = min(tBegin, op.getBeginTs());
	  	tEnd = max(tEnd, op.getBeginTs(), op.getDurationMillis());
	  	ops.add(op);
	  }
	  order.setBeginTs(tBegin);
	  order.setEndTs(tEnd);
	  
	  this.executeTransaction(con, cache, now, customer, order, ops, state);
  }
	/**
	 * Stores one copy whose order and positions are already shifted and cleared, following the
	 * given state.
	 */
	private void executeTransaction(Connection con, Cache cache, Date now, Customer customer, Order o, ArrayList<OrderPosition> iops, int state) throws TransactException {
		if (state == STATE_WAITING) {
			// Waiting-list path: no Order row is written. The waiting-list order carries only
			// client, customer, saloon, online flag and created timestamp, and the id returned by
			// its insert links the positions and the time range.
			WaitingListOrder ao = new WaitingListOrder();
			ao.setClientNo(o.getClientNo());
			ao.setCustomerId(o.getCustomerId());
			ao.setSaloonNo(o.getSaloonNo());
			ao.setOrderOnline(o.getOrderOnline());
			ao.setCreatedTs(o.getCreatedTs());
			
		  TInsert iox = new TInsert();
			iox.setRow(ao);
			WaitingListOrder lastOrder = (WaitingListOrder)iox.executeSQL(con, cache);
			if (iox.isNotify()) {
				this.setNotify(true);
			}
			this.addTransaction(iox);
			for (OrderPosition op : iops) {
				WaitingListOrderPosition aop = new WaitingListOrderPosition();
				aop.setWlistOrderId(lastOrder.getWlistOrderId());

				aop.setClientNo(op.getClientNo());

				aop.setOrdinalPosition(op.getOrdinalPosition());
				aop.setBeginTs(op.getBeginTs());
				aop.setItemNo(op.getItemNo());
				aop.setDurationMillis(op.getDurationMillis());
				aop.setEmployeeId(op.getEmployeeId());
				TInsert iop = new TInsert();
				iop.setRow(aop);
				iop.executeSQL(con, cache);
				if (iop.isNotify()) {
					this.setNotify(true);
				}
				this.addTransaction(iop);
			}
			// The time range runs from the copy's computed begin to its end, that is, from the
			// earliest position start to the latest position end.
			WaitingListTimerange wlt = new WaitingListTimerange();
			wlt.setWlistOrderId(lastOrder.getWlistOrderId());
			wlt.setClientNo(o.getClientNo());
			wlt.setFromTs(o.getBeginTs());
			wlt.setToTs(o.getEndTs());
			TInsert io = new TInsert();
			io.setRow(wlt);
			io.executeSQL(con, cache);
			if (io.isNotify()) {
				this.setNotify(true);
			}
			this.addTransaction(io);
		} else {
	  	// The save and absent paths both insert the Order first. The returned row supplies the
	  	// generated order id used by the positions and by the absent record.
	  	TInsert iox = new TInsert();
		  iox.setRow(o);
		  Order lastOrder = (Order)iox.executeSQL(con, cache);
		  if (iox.isNotify()) {
			  this.setNotify(true);
		  }
		  if (state == STATE_ABSENT) {
		  	// delete own order
			  TDelete del = new TDelete();
			  // The delete is keyed by the prepared order object o, so the just-inserted order is
			  // removed again and represented by an AbsentOrder record.
			  del.setKey(o);
			  del.executeSQL(con, cache);
			  
			  // insert absent order
		  	AbsentOrder ao = new AbsentOrder();
		  	// The absent record keeps the generated order id and copies the customer name fields
		  	// from the row read earlier. It is marked deleted by the saloon, with the serial
		  	// cancellation type and a fixed reason text.
		  	ao.setClientNo(o.getClientNo());
		  	ao.setOrderId(lastOrder.getOrderId());
		  	ao.setParentOrderId(o.getParentOrderId());
		  	ao.setCustomerId(customer.getCustomerId());
		  	ao.setCustomerFirstNm(customer.getCustomerFirstNm());
		  	ao.setCustomerLastNm(customer.getCustomerLastNm());
		  	ao.setCustomerSalutation(customer.getCustomerSalutation());
		  	ao.setCustomerSalutationNo(customer.getCustomerSalutationNo());
		  	ao.setCustomerTitle(customer.getCustomerTitle());
		  	ao.setSaloonNo(o.getSaloonNo());
		  	ao.setOrderDone(o.getOrderDone());
		  	ao.setReminderEmail(o.getReminderEmail());
		  	ao.setReminderSms(o.getReminderSms());
		  	ao.setOrderDeleted(Boolean.TRUE);
		  	ao.setOrderDeletedType(AbsentOrder.ORDER_DELETED_TYPE_SALOON);
		  	ao.setOrderOnline(o.getOrderOnline());
		  	ao.setCreatedTs(o.getCreatedTs());
		  	ao.setOrigOrderId(o.getOrigOrderId());
		  	ao.setOrigCreatedTs(o.getOrigCreatedTs());
		  	ao.setCancelDeleteReasonTxt("Serien Termin");
		  	ao.setOrderCanceledType(AbsentOrder.ORDER_CANCELED_TYPE_SALOON_SERIAL);
		  	ao.setPosOrderDone(o.getPosOrderDone());
		  	ao.setBeginTs(o.getBeginTs());
		  	ao.setEndTs(o.getEndTs());
		  	ao.setGclid(o.getGclid());
		  	
				TInsert io = new TInsert();
			  io.setRow(ao);
			  io.executeSQL(con, cache);
			  this.addTransaction(io);
			  // Absent positions reference the generated order id, and their position id comes
			  // from the cloned template position.
			  for (OrderPosition op : iops) {
					AbsentOrderPosition aop = new AbsentOrderPosition();
					aop.setClientNo(op.getClientNo());
					aop.setOrderId(lastOrder.getOrderId());
					aop.setOrderPositionId(op.getOrderPositionId());
					aop.setOrdinalPosition(op.getOrdinalPosition());
					aop.setBeginTs(op.getBeginTs());
					aop.setItemNo(op.getItemNo());
					aop.setDurationMillis(op.getDurationMillis());
					aop.setEmployeeId(op.getEmployeeId());
					TInsert iop = new TInsert();
					iop.setRow(aop);
					aop.setOrderId(lastOrder.getOrderId());
					iop.executeSQL(con, cache);
					if (iop.isNotify()) {
						this.setNotify(true);
					}
					this.addTransaction(iop);
		  	}
		  } else {
		  	// Normal path: the order insert is registered, and then each shifted position is
		  	// inserted with the generated order id set before it executes.
		  	this.addTransaction(iox);
				for (OrderPosition op : iops) {

					// insert own order position
					TInsert iop = new TInsert();
					iop.setRow(op);
					op.setOrderId(lastOrder.getOrderId());
					iop.executeSQL(con, cache);
					if (iop.isNotify()) {
						this.setNotify(true);
					}
					this.addTransaction(iop);

			  }
		  }
	  }
  }
	/**
	 * Returns the later of the running end and beginTs plus durationMillis. A null running end
	 * means this is the first position, so its own end is returned.
	 */
	private Date max(Date tEnd, Date beginTs, Long durationMillis) {
		Date endTs = DateUtils.addMillis(beginTs, durationMillis);
		if (tEnd == null) {
			return endTs;
		} else {
		  if (endTs.after(tEnd)) {
		  	return endTs;
		  } else {
		  	return tEnd;
		  }
		}
  }
	/**
	 * Returns the earlier of the running begin and beginTs, or beginTs when the running begin is
	 * null. Equal times keep the running value.
	 */
	private Date min(Date tBegin, Date beginTs) {
		if (tBegin == null) {
			return beginTs;
		} else {
	    if (beginTs.before(tBegin)) {
	    	return beginTs;
	    } else {
	    	return tBegin;
	    }
    }
  }
	public Vector<Date> getStartDates() {
  	return this.startDates;
  }
	/**
	 * The given vector is stored as it is, and executeSQL iterates it as the normal-order dates.
	 */
	public void setStartDates(Vector<Date> startDates) {
  	this.startDates = startDates;
  }
	public Vector<Date> getWaitingStartDates() {
  	return this.waitingStartDates;
  }
	public void setWaitingStartDates(Vector<Date> waitingStartDates) {
  	this.waitingStartDates = waitingStartDates;
  }
	public Vector<Date> getAbsentStartDates() {
  	return this.absentStartDates;
  }
	public void setAbsentStartDates(Vector<Date> absentStartDates) {
  	this.absentStartDates = absentStartDates;
  }
	public VROrder getVrOrder() {
  	return this.vrOrder;
  }
	public void setVrOrder(VROrder vrOrder) {
  	this.vrOrder = vrOrder;
  }
	public Integer getExistingParentOrderId() {
  	return this.existingParentOrderId;
  }
	public void setExistingParentOrderId(Integer existingParentOrderId) {
  	this.existingParentOrderId = existingParentOrderId;
  }

}
