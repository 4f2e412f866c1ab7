package net.mibetix.crs.schedule;

import java.io.Serializable;
import java.util.Date;

/**
 * Carries the position of a customer order search. It is handed back to searchNextOrder as
 * previousResult to continue from there. Every field is a nullable wrapper and stays null until
 * set.
 */
public class SearchCustomerResult implements Serializable {

    /**
     * Fixed version id. Keep it while the field set stays compatible, so stored or transferred
     * instances still deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Integer clientNo;
    private Integer customerId;
    private Integer saloonNo;
    private Integer orderId;
    private Integer orderPositionId;
    private Date beginTs;

    /**
     * @return Returns the clientNo.
     */
    public Integer getClientNo() {
        return this.clientNo;
    }

    /**
     * @param clientNo The clientNo to set.
     */
    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    /**
     * @return Returns the customerId.
     */
    public Integer getCustomerId() {
        return this.customerId;
    }

    /**
     * @param customerId The customerId to set.
     */
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * @return Returns the saloonNo.
     */
    public Integer getSaloonNo() {
        return this.saloonNo;
    }

    /**
     * @param saloonNo The saloonNo to set.
     */
    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

    /**
     * @return Returns the orderId.
     */
    public Integer getOrderId() {
        return this.orderId;
    }

    /**
     * @param orderId The orderId to set.
     */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    /**
     * @return Returns the beginTs.
     */
    public Date getBeginTs() {
        return this.beginTs;
    }

    /**
     * @param beginTs The beginTs to set.
     */
    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
    }

    /**
     * @param orderPositionId The orderPositionId to set.
     */
    public void setOrderPositionId(Integer orderPositionId) {
        this.orderPositionId = orderPositionId;
    }

    /**
     * @return Returns the orderPositionId.
     */
    public Integer getOrderPositionId() {
        return this.orderPositionId;
    }
}
