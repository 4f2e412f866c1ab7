/*
 * Builds an immutable view of one booking from a long flat list of columns: order flags,
 * preauthorization and payment data, comments, begin and end times, and the customer. Most order
 * values are copied straight into fields. createdTs and modifiedTs are instead derived from
 * several timestamps through getCreatedDate and getMovedDate. The customer columns are bundled
 * into a nested CalCustomer. Both helpers read only their arguments and no fields, so calling them
 * from the constructor before customer is set does not depend on field state.
 */
package de.mibetix.caldas.crs;

import java.util.Date;

public class CalOrder {

    protected final String id;
    protected final Integer orderId;

    protected final Integer saloonNo;

    protected final Boolean done;

    protected final Boolean posDone;

    protected final Boolean canceled;

    protected final Boolean online;

    protected final Boolean app;

    protected final Boolean crs;

    protected final Boolean isTemp;

    protected final Boolean isPreauth;

    protected final String preauthId;

    protected final Double preauthAmount;

    protected final Boolean reminderEmail;

    protected final Boolean reminderSms;

    protected final String commentTxt;

    protected final String onlineCommentTxt;

    protected final String customerId;

    protected final Date beginTs;

    protected final Date endTs;

    protected final Boolean isSerial;

    protected final Boolean orderPayed;

    protected final Boolean orderPayedDone;

    protected final Double orderPayedAmount;

    protected final String orderPayedTxt;

    protected final String orderEditedByTxt;

    /**
     * Unlike nearly every other field, createdTs is not final; the constructor fills it from
     * getCreatedDate rather than from a single argument.
     */
    protected Date createdTs;

    protected Date modifiedTs;

    protected final Integer origOrderId;

    protected final CalCustomer customer;

    protected final String onlineInfo;

    protected final Boolean confirmationSent;

    /**
     * Arguments are positional and many share the type Boolean, so the compiler cannot catch a
     * swapped pair. The string customerId is kept in this.customerId and also becomes the nested
     * customer's id, while the Integer ccustomerId becomes that customer's numeric customerId.
     */
    public CalOrder(final String id, final Integer orderId, final Integer saloonNo, final Integer ccustomerId,
            final String customerFirstName, final String customerLastName, final String customerEmail,
            final Date customerBirthdate, final String customerAccecpted, final Boolean customerSteady,
            final Boolean customerNew, final Boolean customerWarning, final Boolean customerAbsent,
            final Boolean customerArchived, final String customerCommentTxt, final Boolean customerReminderEmail,
            final Boolean customerReminderSms, final String orderCommentTxt, final String orderOnlineCommentTxt,
            final Boolean orderReminderEmail, final Boolean orderReminderSms, final Boolean orderConfirmationEmail,
            final Boolean orderConfirmationSms, final Date origCreatedTs, final String createdBy,
            final Date createdTs, final String modifiedBy, final Date modifiedTs, final Boolean orderDone,
            final Boolean posOrderDone, final Boolean orderCanceled, final Boolean orderOnline,
            final Boolean orderApp, final Boolean orderCrs, final Boolean orderTemp, final Boolean orderPreauth,
            final String preauthId, final Double preauthAmount, final Date beginTs, final Date endTs,
            final String customerId, final Boolean isSerial, final Boolean orderPayed, final Boolean orderPayedDone,
            final Double orderPayedAmount, final String orderPayedTxt, final Integer customerGroupNo,
            final String orderEditedByTxt, final Integer origOrderId, final String customerTitle,
            final String onlineInfo, final Integer salutationNo, final String email, String mobile,
            final Boolean confirmationSent) {
        super();
        this.orderId = orderId;
        this.saloonNo = saloonNo;
        this.id = id;
        this.commentTxt = orderCommentTxt;
        this.onlineCommentTxt = orderOnlineCommentTxt;
        this.reminderEmail = orderReminderEmail;
        this.reminderSms = orderReminderSms;
        this.done = orderDone;
        this.posDone = posOrderDone;
        this.canceled = orderCanceled;
        this.online = orderOnline;
        this.app = orderApp;
        this.crs = orderCrs;
        this.isTemp = orderTemp;
        this.isPreauth = orderPreauth;
        this.preauthId = preauthId;
        this.preauthAmount = preauthAmount;
        this.customerId = customerId;
        this.beginTs = beginTs;
        this.endTs = endTs;
        this.isSerial = isSerial;
        this.orderPayed = orderPayed;
        this.orderPayedDone = orderPayedDone;
        this.orderPayedAmount = orderPayedAmount;
        this.orderPayedTxt = orderPayedTxt;
        this.orderEditedByTxt = orderEditedByTxt;
        this.origOrderId = origOrderId;
        this.onlineInfo = onlineInfo;
        // Example: with origCreatedTs null and createdTs C, the field becomes C; with
        // origCreatedTs O present, it becomes O whatever C is.
        this.createdTs = this.getCreatedDate(origCreatedTs, createdTs);
        // Passes the raw createdTs argument, not the value just chosen for this.createdTs, so
        // origCreatedTs never influences modifiedTs.
        this.modifiedTs = this.getMovedDate(modifiedTs, createdTs, origOrderId);
        this.confirmationSent = confirmationSent;

        // Built last from the customer columns; the argument order here matches CalCustomer's
        // constructor, where groupNo comes before title and salutationNo.
        this.customer = new CalCustomer(customerId, ccustomerId, customerFirstName, customerLastName, customerBirthdate,
                customerAccecpted, customerSteady, customerNew, customerArchived, customerCommentTxt, customerGroupNo,
                customerTitle, salutationNo, email, mobile);
    }

    /**
     * Returns the original creation date if present, otherwise createdTs.
     *
     * @param origCreatedTs
     * @param createdTs
     * @return
     */
    public Date getCreatedDate(final Date origCreatedTs, final Date createdTs) {
        // If both arguments are null, the result is null.
        return origCreatedTs == null ? createdTs : origCreatedTs;
    }

    /**
     *
     * @param modifiedTs the latest Date (if modifiedTs == null or it is older then bookedTs)
     * @param createdTs the created date of the booking
     * @param origOrderId if a move or copy process wrote the created date into the ORDER_CREATED_TS field via script,
     *            then this field is filled with the id of the source booking, where the missing createdTs is located
     *            the movedDate is the latest Date of: Order_created_ts or if origOrderId is set, the createdTs as well
     *            (found from the source order)
     * @return
     */
    public Date getMovedDate(final Date modifiedTs, final Date createdTs, final Integer origOrderId) {
        // The result starts as modifiedTs, which may be null.
        Date movedDate = null;
        if (modifiedTs != null) {
            movedDate = modifiedTs;
        }
        // createdTs is only considered when origOrderId is set; otherwise the result is simply
        // modifiedTs, null included.
        if (origOrderId != null && createdTs != null) {
            // Without a modifiedTs, createdTs is taken outright, and the check below then leaves
            // it unchanged.
            if (movedDate == null) {
                movedDate = createdTs;
            }
            // Keeps the later time. Example in epoch millis: modifiedTs 1000, createdTs 5000 and
            // origOrderId 7 give 5000; with origOrderId null the result is 1000. Because after is
            // strict, equal times keep modifiedTs.
            if (createdTs.after(movedDate)) {
                movedDate = createdTs;
            }
        }
        return movedDate;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

}
