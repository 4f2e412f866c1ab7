/*
 * Imports customers by running each queued transaction in order, with salutation handling around
 * customer rows. For a TUpdate or TInsert whose row is a Customer, CustomerSalutationHelper
 * validates the salutation before the transaction runs. After the write, it updates the
 * salutation's statistic group tag, and both helper calls receive the new transaction list. Every
 * other transaction is simply executed, and the bulk's transaction list is then replaced by the
 * new list.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;

public class TBulkImportCustomers extends TBulk {
    
    private static final long serialVersionUID = 1L;

    @Override
    public Serializable executeSQL( Connection connection, Cache cache ) throws TransactException {
        // Notification is switched on for every import, whether or not customers are present.
        setNotify(true);
        CustomerSalutationHelper customerSalutationHelper = new CustomerSalutationHelper();
        Vector<Transaction> nTransactionList = new Vector<Transaction>();
        for(Transaction t : this.getTransactions()){
            if(t instanceof TUpdate){
                if(((TUpdate) t).getRow() instanceof Customer){
                    // Validation happens before the write and the tag update only after the
                    // customer has been written.
                    customerSalutationHelper.validateSalutation(cache, nTransactionList, (Customer) ((TUpdate) t).getRow());
                    Customer c = ((Customer) ((TUpdate) t).getRow());
                    t.executeSQL(connection, cache);
                    nTransactionList.add(t);
                    customerSalutationHelper.updateSalutationStatistikGroupTag(connection, cache, nTransactionList, c);
                }else{
                    t.executeSQL(connection, cache);
                    nTransactionList.add(t);
                }
            }

            if(t instanceof TInsert){
                if(((TInsert) t).getRow() instanceof Customer){
                    customerSalutationHelper.validateSalutation(cache, nTransactionList, (Customer) ((TInsert) t).getRow());
                    Customer c = ((Customer) ((TInsert) t).getRow());
                    t.executeSQL(connection, cache);
                    nTransactionList.add(t);
                    customerSalutationHelper.updateSalutationStatistikGroupTag(connection, cache, nTransactionList, c);
                }else{
                    t.executeSQL(connection, cache);
                    nTransactionList.add(t);
                }
            }
            // Transactions that are neither updates nor inserts are executed unchanged and kept in
            // their original order.
            if((t instanceof TUpdate == false) && (t instanceof TInsert == false)){
                t.executeSQL(connection, cache);
                nTransactionList.add(t);
            }

        }
        
        // Replacing the list with nTransactionList also registers anything the helper put into
        // that list with this bulk.
        this.getTransactions().clear();
        for(Transaction t : nTransactionList){
            this.addTransaction(t);
        }
        
        
        // Always returns null, whatever the individual transactions returned.
        return null;
    }
}
