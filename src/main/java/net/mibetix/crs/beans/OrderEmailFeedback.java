/*
 * Records, for one order identified by clientNo and orderId, a queue time, a processing time and a
 * process identifier as a row object on TRow. isEqual and copy cover exactly these five fields in
 * declaration order, and getKey uses the same two-part clientNo;orderId format as Order.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class OrderEmailFeedback extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer orderId;

    private Date queueTs;

    private Date processedTs;

    private String processId;

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Date getQueueTs() {
        return this.queueTs;
    }

    public void setQueueTs(Date queueTs) {
        this.queueTs = queueTs;
    }

    public Date getProcessedTs() {
        return this.processedTs;
    }

    public void setProcessedTs(Date processedTs) {
        this.processedTs = processedTs;
    }

    public String getProcessId() {
        return this.processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns false at the first differing field in declaration order; a null src throws
     * NullPointerException.
     */
    public boolean isEqual(OrderEmailFeedback src) {
        if (!Utils.equals(this.getClientNo(), src.getClientNo())) {
            return false;
        }
        if (!Utils.equals(this.getOrderId(), src.getOrderId())) {
            return false;
        }
        if (!Utils.equals(this.getQueueTs(), src.getQueueTs())) {
            return false;
        }
        if (!Utils.equals(this.getProcessedTs(), src.getProcessedTs())) {
            return false;
        }
        if (!Utils.equals(this.getProcessId(), src.getProcessId())) {
            return false;
        }
        return true;
    }

    /**
     * Reads only its two arguments; afterwards dst and src share the same Date objects, since the
     * setters store the references.
     */
    public void copy(OrderEmailFeedback dst, OrderEmailFeedback src) {
        dst.setClientNo(src.getClientNo());
        dst.setOrderId(src.getOrderId());
        dst.setQueueTs(src.getQueueTs());
        dst.setProcessedTs(src.getProcessedTs());
        dst.setProcessId(src.getProcessId());
    }

    /**
     * Only clientNo and orderId form the key, so setting queueTs, processedTs or processId never
     * changes it.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(this.getClientNo());
        key += ";" + this.getKeyMember(this.getOrderId());
        return key;
    }

}
