/*
 * Saves each SaloonCalendar in scList as an insert or an update, depending on whether a row with
 * its key can be read. A null read result, or any exception thrown while reading, counts as not
 * found, so the entry is inserted; otherwise it is updated with the read row as the old row.
 * Notify is set before the loop, so it is on even when the list is empty. A clone failure aborts
 * with code 14, and scList must not be null.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.SaloonCalendar;

public class TBulkCalendarPos2 extends TBulk {
    
    private static final long serialVersionUID = 1L;
    /**
     * Rows are processed in vector order, and each one is cloned before being given to a read,
     * insert or update.
     */
    private Vector<SaloonCalendar> scList;

    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        
        setNotify(true);
        for (SaloonCalendar sc : this.scList) {
            SaloonCalendar existing = null;
            try {
                TRead tr = new TRead();
                tr.setKey((SaloonCalendar)sc.clone());
                tr.setRow(new SaloonCalendar());
                existing = (SaloonCalendar)tr.executeSQL(connection, cache);
            } catch (Exception ex) {
            }
            if (existing == null) {
                TInsert ti = new TInsert();
                try {
                    ti.setRow((SaloonCalendar)sc.clone());
                } catch (CloneNotSupportedException e) {
                    throw new TransactException(14, e);
                }
                ti.executeSQL(connection, cache);
                this.addTransaction(ti);
            } else {
                TUpdate tu = new TUpdate();
                try {
                    tu.setRow((SaloonCalendar)sc.clone());
                } catch (CloneNotSupportedException e) {
                    throw new TransactException(14, e);
                }
                tu.setOldRow(existing);
                tu.executeSQL(connection, cache);
                this.addTransaction(tu);
            }
        }
        return null;
        
    }

    
    public Vector<SaloonCalendar> getScList() {
        return scList;
    }

    
    public void setScList(Vector<SaloonCalendar> scList) {
        this.scList = scList;
    }
    
    
}
