/*
 * Inserts a customer and handles the consent records that follow it in the same bulk. executeSQL
 * walks the queued transactions in order. The TInsertCustomer runs first, with salutation
 * validation and a statistic group tag update. Later TStoreCustomerDataProtection and
 * TStoreCustomerMarketing transactions are bound to the new customer's client number and id, and
 * an accepted data protection policy can trigger a consent mail, sent at once or queued after the
 * client's configured delay. The transaction list is then rebuilt from the executed transactions
 * plus the inner policy inserts, and the inserted customer is returned from both executeSQL and
 * executeCache.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class TBulkInsertCustomer extends TBulk {

    private static final long serialVersionUID = 1L;

    /**
     * Customer returned by the last TInsertCustomer run; reset to null at the start of every
     * executeSQL.
     */
    private Customer inserted;

    /**
     * Salon number used for the consent mail; when it is null, no mail is sent.
     */
    private Integer saloonNo;

    /**
     * When true, suppresses the consent mail even for an accepted policy.
     */
    private boolean disableDataProtectionMail;

    /**
     * Explicit statistic group tag assignments for the new customer; when non-empty, they replace
     * the salutation-based tag update.
     */
    private Vector<StatisticGroupTagCustomer> stgtCustomerList;


    public Serializable executeSQL( Connection connection, Cache cache ) throws TransactException {
        inserted = null;
        Integer customerId = null;
        CustomerSalutationHelper customerSalutationHelper = new CustomerSalutationHelper();
        Vector<Transaction> additionalTransaction = new Vector<Transaction>();
        Vector<Transaction> nTransactionList = new Vector<Transaction>();
        Iterator<Transaction> i = this.getTransactions().iterator();
        while (i.hasNext()) {
            Transaction t = i.next();
            // Each transaction is added before it runs, so anything the helper appends to
            // nTransactionList follows the transaction that caused it.
            nTransactionList.add(t);
            if (t instanceof TInsertCustomer) {
                customerSalutationHelper.validateSalutation(cache, nTransactionList, (Customer) ((TInsertCustomer) t).getRow());
                // customerId stays null if the insert returns null, and the policy rows below then
                // receive a null customer id.
                inserted = (Customer) t.executeSQL(connection, cache);
                if (inserted != null) {
                    customerId = inserted.getCustomerId();
                }
                if(this.stgtCustomerList != null && this.stgtCustomerList.size()>0){
                    customerSalutationHelper.modifyCustomerStatistikGroupTag(connection, cache, nTransactionList, inserted, stgtCustomerList);                    
                }else{
                customerSalutationHelper.updateSalutationStatistikGroupTag(connection, cache, nTransactionList, inserted);
                }
                // Notification is turned on only when the bulk contains a customer insert.
                setNotify(true);
            }

            else if (t instanceof TStoreCustomerDataProtection) {
                // Consent transactions depend on the customer, so a TInsertCustomer must come
                // before them in the list; otherwise the bulk fails with error code 14.
                if (inserted == null) {
                    throw new TransactException(14, "INVALID BULK SEQUENCE: no customer for data protection");
                }
                TStoreCustomerDataProtection storeCustomerDataProtection = (TStoreCustomerDataProtection) t;

                storeCustomerDataProtection.setEmailAddress(this.inserted.getCustomerEmail());

                CustomerPolicyDataProtection op = null;
                // t is executed only when it wraps a TInsert of a CustomerPolicyDataProtection;
                // for any other content t is not executed, though it stays in the rebuilt list.
                if (storeCustomerDataProtection.getDataProtectionTransaction() instanceof TInsert
                        && ((TInsert) storeCustomerDataProtection.getDataProtectionTransaction()).getRow() instanceof CustomerPolicyDataProtection) {
                    op = (CustomerPolicyDataProtection) ((TInsert) storeCustomerDataProtection.getDataProtectionTransaction()).getRow();
                    op.setClientNo(this.inserted.getClientNo());
                    op.setCustomerId(customerId);
                    if (op.getActivityTxt() == null) {
                        // The default activity text marks the entry as made in the salon by the
                        // current session user.
                        op.setActivityTxt("SALON, " + this.getSession().getUserName());
                    }
                    t.executeSQL(connection, cache);
                    // The inner insert is registered separately and appended after all original
                    // transactions when the list is rebuilt.
                    additionalTransaction.add(storeCustomerDataProtection.getDataProtectionTransaction());

                    // A mail is considered only when a salon number is set, the policy value is
                    // exactly "ACCEPTED" and mail is not disabled.
                    if (this.saloonNo != null && op.getAccepted().equals("ACCEPTED") && !this.disableDataProtectionMail) {
                        // Reads the client's options through the cache; a missing row or a
                        // negative delay leaves mailDelay null, which means the mail is sent at
                        // once.
                        TRead read = new TRead();
                        ClientOption key = new ClientOption();
                        key.setClientNo(this.inserted.getClientNo());
                        read.setKey(key);
                        ClientOption row = new ClientOption();
                        read.setRow(row);
                        row = (ClientOption) read.executeCache(cache);
                        Long mailDelay = null;
                        if (row != null) {
                            mailDelay = row.getDataProtectionMailMillis();
                            if (mailDelay != null && mailDelay.longValue() < 0) {
                                mailDelay = null;
                            }
                        }

                        if (this.inserted.getCustomerEmail() != null) {
                            String email = this.inserted.getCustomerEmail();
                            // Addresses lacking either "@" or "." get no mail, and no error is
                            // raised.
                            if (email.contains("@") && email.contains(".")) {

                                String customerSalutation = null;
                                if (this.inserted.getCustomerSalutationNo() != null) {
                                    // A failing salutation lookup is ignored, and the mail is
                                    // built without a salutation.
                                    try {
                                        Salutation salutation = new Salutation();
                                        salutation.setClientNo(this.inserted.getClientNo());
                                        salutation.setSalutationNo(this.inserted.getCustomerSalutationNo());

                                        salutation = (Salutation) cache.getRow(Salutation.class.getName(), salutation.getKey());
                                        if (salutation != null) {
                                            customerSalutation = salutation.getSalutationValue();
                                        }
                                    } catch (Exception x) {
                                        // do nothing
                                    }
                                }

                                // Example: a delay of 3600000 ms queues the mail with a send time
                                // one hour from now. A delay of 0 still queues it, with a send
                                // time of now; only a null delay sends at once.
                                if (mailDelay == null) {
                                    // mail sofort senden
                                    TDataProtectionMail tqm = new TDataProtectionMail();
                                    tqm.setClientNo(this.inserted.getClientNo());
                                    tqm.setSaloonNo(this.saloonNo);
                                    tqm.setCustomerId(customerId);
                                    tqm.setCustomerSalutation(customerSalutation);
                                    tqm.setCustomerFirstNm(this.inserted.getCustomerFirstNm());
                                    tqm.setCustomerLastNm(this.inserted.getCustomerLastNm());
                                    tqm.setEmail(email);
                                    tqm.setQueueNm("hermes");
                                    tqm.setSource("crs-dataprotection-customer");
                                    tqm.executeSQL(connection, cache);
                                } else {
                                    // queue mail
                                    TQueuedDataProtectionMail tqm = new TQueuedDataProtectionMail();
                                    tqm.setClientNo(this.inserted.getClientNo());
                                    tqm.setSaloonNo(this.saloonNo);
                                    tqm.setCustomerId(customerId);
                                    tqm.setCustomerSalutation(customerSalutation);
                                    tqm.setCustomerFirstNm(this.inserted.getCustomerFirstNm());
                                    tqm.setCustomerLastNm(this.inserted.getCustomerLastNm());
                                    tqm.setEmail(email);
                                    tqm.setSendTs(DateUtils.addMillis(new Date(), mailDelay));
                                    tqm.setQueueNm("hermes");
                                    tqm.setSource("crs-dataprotection-customer");
                                    tqm.executeSQL(connection, cache);
                                }
                            }
                        }
                    }

                }
            }
            else if (t instanceof TStoreCustomerMarketing) {
                // Same ordering rule as for data protection, with the same error code.
                if (inserted == null) {
                    throw new TransactException(14, "INVALID BULK SEQUENCE: no customer for marketing");
                }
                TStoreCustomerMarketing storeCustomerMarketing = (TStoreCustomerMarketing) t;

                storeCustomerMarketing.setEmailAddress(this.inserted.getCustomerEmail());

                CustomerPolicyMarketing op = null;
                // As with data protection, a wrapper without a TInsert of CustomerPolicyMarketing
                // is not executed; no mail is involved here.
                if (storeCustomerMarketing.getMarketingTransaction() instanceof TInsert
                        && ((TInsert) storeCustomerMarketing.getMarketingTransaction()).getRow() instanceof CustomerPolicyMarketing) {
                    op = (CustomerPolicyMarketing) ((TInsert) storeCustomerMarketing.getMarketingTransaction()).getRow();
                    op.setClientNo(this.inserted.getClientNo());
                    op.setCustomerId(customerId);
                    if (op.getActivityTxt() == null) {
                        op.setActivityTxt("SALON, " + this.getSession().getUserName());
                    }
                    t.executeSQL(connection, cache);
                    additionalTransaction.add(storeCustomerMarketing.getMarketingTransaction());
                }
            }
            else if (t instanceof Transaction) {
                t.executeSQL(connection, cache);
            }
        }
        // The list becomes the executed transactions, including helper additions, followed by the
        // inner policy inserts.
        this.getTransactions().clear();
        for (Transaction t : nTransactionList) {
            this.addTransaction(t);
        }
        for (Transaction t : additionalTransaction) {
            this.addTransaction(t);
        }
        // Null when the bulk contained no customer insert or the insert returned null.
        return this.inserted;
    }


    /**
     * Falls back to the customer from the last executeSQL when TBulk's executeCache returns null.
     */
    public Serializable executeCache( Cache cache ) throws TransactException {
        Serializable ret = super.executeCache(cache);
        return ret == null ? this.inserted : ret;
    }

    
    public void setSaloonNo( Integer saloonNo ) {
        this.saloonNo = saloonNo;
    }

    
    public Integer getSaloonNo() {
        return this.saloonNo;
    }


    public void setDisableDataProtectionMail( boolean disableDataProtectionMail ) {
        this.disableDataProtectionMail = disableDataProtectionMail;
    }

    
    public boolean isDisableDataProtectionMail() {
        return this.disableDataProtectionMail;
    }

    
    public Vector<StatisticGroupTagCustomer> getStgtCustomerList() {
        return this.stgtCustomerList;
    }

    
    public void setStgtCustomerList( Vector<StatisticGroupTagCustomer> stgtCustomerList ) {
        this.stgtCustomerList = stgtCustomerList;
    }
    
    
    
}
