/*
 * Holds one customer feedback entry as a TRow. It carries the client and saloon numbers, customer
 * id, name and email, the related order id, a timestamp, a points value, a free-text body and a
 * reverse flag. Rows are filled through setters, compared on every field by isEqual, and
 * duplicated with copy or clone. getKey identifies a row by client number and feedback id, not by
 * order id, so several feedback rows for one order get distinct keys as long as their feedback ids
 * differ.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OrderFeedback extends TRow {

	public OrderFeedback() {
		super();
	}

	/*
	 * Members
	 */
	private Integer clientNo;
	private Integer customerId;
	private String customerEmail;
	private String customerFirstNm;
	private String customerLastNm;
	private String feedbackBody;
	/**
	 * Second part of the cache key, alongside clientNo.
	 */
	private Integer feedbackId;
	private Integer feedbackPoints;
	/**
	 * A Boolean object, so it can be true, false or null, and isEqual tells all three apart.
	 */
	private Boolean feedbackReverse;
	private Date feedbackTs;
	/**
	 * Stored and compared, but not part of the key.
	 */
	private Integer orderId;
	private Integer saloonNo;
	private static final long serialVersionUID = 1L;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(final Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(final Integer feedbackId) {
		this.feedbackId = feedbackId;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setSaloonNo(final Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(final Integer customerId) {
		this.customerId = customerId;
	}

	public String getCustomerLastNm() {
		return customerLastNm;
	}

	public void setCustomerLastNm(final String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}

	public String getCustomerFirstNm() {
		return customerFirstNm;
	}

	public void setCustomerFirstNm(final String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(final String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(final Integer orderId) {
		this.orderId = orderId;
	}

	public Date getFeedbackTs() {
		return feedbackTs;
	}

	public void setFeedbackTs(final Date feedbackTs) {
		this.feedbackTs = feedbackTs;
	}

	public Integer getFeedbackPoints() {
		return feedbackPoints;
	}

	public void setFeedbackPoints(final Integer feedbackPoints) {
		this.feedbackPoints = feedbackPoints;
	}

	public String getFeedbackBody() {
		return feedbackBody;
	}

	public void setFeedbackBody(final String feedbackBody) {
		this.feedbackBody = feedbackBody;
	}

	public Boolean getFeedbackReverse() {
		return feedbackReverse;
	}

	public void setFeedbackReverse(final Boolean feedbackReverse) {
		this.feedbackReverse = feedbackReverse;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Adds no copy logic of its own; what gets duplicated depends wholly on the superclass
		// clone.
		return super.clone();
	}

	/**
	 * Walks all twelve fields in declaration-independent order, beginning with clientNo and
	 * feedbackId, and returns false at the first unequal pair. A null other throws
	 * NullPointerException on the first access.
	 */
	public boolean isEqual(final OrderFeedback other) {
		if (!Utils.equals(getClientNo(), other.getClientNo())) {
			return false;
		}
		if (!Utils.equals(getFeedbackId(), other.getFeedbackId())) {
			return false;
		}
		if (!Utils.equals(getSaloonNo(), other.getSaloonNo())) {
			return false;
		}
		if (!Utils.equals(getCustomerId(), other.getCustomerId())) {
			return false;
		}
		if (!Utils.equals(getCustomerLastNm(), other.getCustomerLastNm())) {
			return false;
		}
		if (!Utils.equals(getCustomerFirstNm(), other.getCustomerFirstNm())) {
			return false;
		}
		if (!Utils.equals(getCustomerEmail(), other.getCustomerEmail())) {
			return false;
		}
		if (!Utils.equals(getOrderId(), other.getOrderId())) {
			return false;
		}
		if (!Utils.equals(getFeedbackTs(), other.getFeedbackTs())) {
			return false;
		}
		if (!Utils.equals(getFeedbackPoints(), other.getFeedbackPoints())) {
			return false;
		}
		if (!Utils.equals(getFeedbackBody(), other.getFeedbackBody())) {
			return false;
		}
		if (!Utils.equals(getFeedbackReverse(), other.getFeedbackReverse())) {
			return false;
		}

		return true;
	}

	/**
	 * Writes all twelve fields of from into to and ignores this. feedbackTs is handed over by
	 * reference, so later changes to that Date show in both rows.
	 */
	public void copy(final OrderFeedback to, final OrderFeedback from) {
		to.setClientNo(from.getClientNo());
		to.setFeedbackId(from.getFeedbackId());
		to.setSaloonNo(from.getSaloonNo());
		to.setCustomerId(from.getCustomerId());
		to.setCustomerLastNm(from.getCustomerLastNm());
		to.setCustomerFirstNm(from.getCustomerFirstNm());
		to.setCustomerEmail(from.getCustomerEmail());
		to.setOrderId(from.getOrderId());
		to.setFeedbackTs(from.getFeedbackTs());
		to.setFeedbackPoints(from.getFeedbackPoints());
		to.setFeedbackBody(from.getFeedbackBody());
		to.setFeedbackReverse(from.getFeedbackReverse());
	}

	/**
	 * Schlüsselwerte fuer den Transaction-Cache
	 */
	@Override
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		// For client 3 and feedback 15 the key is the member text of 3, a semicolon and the member
		// text of 15. Rows with equal keys can still differ on the other ten fields.
		key += ";" + getKeyMember(getFeedbackId());

		return key;
	}
}
