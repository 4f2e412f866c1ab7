/*
 * Holds one SMS event row: an event id, a queue name, the SMS message id, a timestamp and a text,
 * each with a getter and setter. MsqCache registers this class for t_msq_sms_events, where the
 * event id is flagged 6 and the queue name and message id are flagged 2. isEqual compares all five
 * fields, while getKey joins only those three flagged fields, so two events can share a key yet
 * differ.
 */
package de.mibetix.msq.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class MsqSmsEvent extends TRow {

    private static final long serialVersionUID = 1L;

    private Long smsEventId;

    private String queueNm;

    private Long smsMessageId;

    private Date smsEventTs;

    private String smsEventTxt;

    /**
     * @return Returns the smsEventId.
     */
    public Long getSmsEventId() {
        return smsEventId;
    }

    /**
     * @param smsEventId
     *            The smsEventId to set.
     */
    public void setSmsEventId(Long smsEventId) {
        this.smsEventId = smsEventId;
    }

    /**
     * @return Returns the queueNm.
     */
    public String getQueueNm() {
        return queueNm;
    }

    /**
     * @param queueNm
     *            The queueNm to set.
     */
    public void setQueueNm(String queueNm) {
        this.queueNm = queueNm;
    }

    /**
     * @return Returns the smsMessageId.
     */
    public Long getSmsMessageId() {
        return smsMessageId;
    }

    /**
     * @param smsMessageId
     *            The smsMessageId to set.
     */
    public void setSmsMessageId(Long smsMessageId) {
        this.smsMessageId = smsMessageId;
    }

    /**
     * @return Returns the smsEventTs.
     */
    public Date getSmsEventTs() {
        return smsEventTs;
    }

    /**
     * @param smsEventTs
     *            The smsEventTs to set.
     */
    public void setSmsEventTs(Date smsEventTs) {
        this.smsEventTs = smsEventTs;
    }

    /**
     * @return Returns the smsEventTxt.
     */
    public String getSmsEventTxt() {
        return smsEventTxt;
    }

    /**
     * @param smsEventTxt
     *            The smsEventTxt to set.
     */
    public void setSmsEventTxt(String smsEventTxt) {
        this.smsEventTxt = smsEventTxt;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares field by field through Utils.equals and returns false at the first mismatch; b must
     * not be null, since its getters are called on it directly.
     */
    public boolean isEqual(MsqSmsEvent b) {
        if (!Utils.equals(this.getSmsEventId(), b.getSmsEventId())) return false;
        if (!Utils.equals(this.getQueueNm(), b.getQueueNm())) return false;
        if (!Utils.equals(this.getSmsMessageId(), b.getSmsMessageId())) return false;
        if (!Utils.equals(this.getSmsEventTs(), b.getSmsEventTs())) return false;
        if (!Utils.equals(this.getSmsEventTxt(), b.getSmsEventTxt())) return false;
        return true;
    }

    /**
     * Copies all five fields from 'from' into 'to' and never touches this instance; the Date is
     * handed over by reference, so both objects then share the same mutable timestamp.
     */
    public void copy(MsqSmsEvent to, MsqSmsEvent from) {
        to.setSmsEventId(from.getSmsEventId());
        to.setQueueNm(from.getQueueNm());
        to.setSmsMessageId(from.getSmsMessageId());
        to.setSmsEventTs(from.getSmsEventTs());
        to.setSmsEventTxt(from.getSmsEventTxt());
    }

    /**
     * Builds the key from three key members joined by ';', in the order event id, queue name,
     * message id; the timestamp and text are left out.
     */
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getSmsEventId());
        key += ";" + getKeyMember(this.getQueueNm());
        key += ";" + getKeyMember(this.getSmsMessageId());
        return key;
    }

}
