/*
 * Copies one employee saloon pause time to a list of dates, inserting one new pause per date, and
 * then updates the source pause. executeTransaction handles the dates in startDates and then those
 * in absentStartDates in the same way. Each copy gets a null pause id before its insert. Its
 * parent id is existingParentPauseId when that is set, otherwise the source pause's own id.
 * employeeSaloonPauseTime must be set before executeSQL runs, since every step clones it.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;

public class TBulkAddSerialPause extends TBulk {

    private static final long serialVersionUID = 1L;
    private EmployeeSaloonPauseTime employeeSaloonPauseTime;
    private Vector<Date> startDates = new Vector<Date>();
    private Vector<Date> absentStartDates = new Vector<Date>();
    /**
     * When this is null, the source pause becomes the parent of itself and of every copy.
     */
    private Integer existingParentPauseId = null;
        
    
    @SuppressWarnings("unchecked")
    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        try {
            Date now = new Date();
            for (Date startDate : startDates) {
                executeTransaction(connection, cache, now, startDate);
            }
            for (Date startDate : absentStartDates) {
                executeTransaction(connection, cache, now, startDate);
            }
            TUpdate uo = new TUpdate();
            // The parent id is written onto the held pause object itself, so
            // getEmployeeSaloonPauseTime returns it changed after the run.
            if (this.existingParentPauseId != null) {
                this.employeeSaloonPauseTime.setParentPauseId(this.existingParentPauseId);
            } else {
                this.employeeSaloonPauseTime.setParentPauseId(this.employeeSaloonPauseTime.getPauseId());
            }
            uo.setRow((EmployeeSaloonPauseTime)this.employeeSaloonPauseTime.clone());
            uo.setOldRow((EmployeeSaloonPauseTime)this.employeeSaloonPauseTime.clone());
            uo.executeSQL(connection, cache);
            if (uo.isNotify()) setNotify(true);
            addTransaction(uo);
        } catch (TransactException ex) {
            throw new TransactException(8, ex);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    
    /**
     * Builds the copy for one date. Begin and end are rebuilt with DateUtils from the integer day
     * of startDate and the integer time of the source timestamps. A null integer time leaves that
     * timestamp as it was cloned.
     */
    private void executeTransaction(Connection connection, Cache cache, Date now, Date startDate) throws TransactException, CloneNotSupportedException {
        
        EmployeeSaloonPauseTime espt = new EmployeeSaloonPauseTime();
        Integer day = DateUtils.getIntegerDay(startDate);
        espt = (EmployeeSaloonPauseTime)this.employeeSaloonPauseTime.clone();
        espt.setPauseId(null);
        Integer t1 = DateUtils.getIntegerTime(espt.getBeginTs());
        if (t1 != null) {
              Date d1 = DateUtils.getDate(day, t1);
              espt.setBeginTs(d1);
        }
        Integer t2 = DateUtils.getIntegerTime(espt.getEndTs());
        if (t2 != null) {
              Date d2 = DateUtils.getDate(day, t2);
              espt.setEndTs(d2);
        }
        if (this.existingParentPauseId != null) {
            espt.setParentPauseId(this.existingParentPauseId);
        } else {
            espt.setParentPauseId(this.employeeSaloonPauseTime.getPauseId());
        }
        TInsert io = new TInsert();
        io.setRow((EmployeeSaloonPauseTime)espt.clone());
        EmployeeSaloonPauseTime row = (EmployeeSaloonPauseTime)io.executeSQL(connection, cache);
        if (io.isNotify()) setNotify(true);
        addTransaction(io);
      }

    
    public Vector<Date> getStartDates() {
        return startDates;
    }


    public void setStartDates(Vector<Date> startDates) {
        this.startDates = startDates;
    }


    public Vector<Date> getAbsentStartDates() {
        return absentStartDates;
    }


    public void setAbsentStartDates(Vector<Date> absentStartDates) {
        this.absentStartDates = absentStartDates;
    }


    public EmployeeSaloonPauseTime getEmployeeSaloonPauseTime() {
        return employeeSaloonPauseTime;
    }


    public void setEmployeeSaloonPauseTime(EmployeeSaloonPauseTime employeeSaloonPauseTime) {
        this.employeeSaloonPauseTime = employeeSaloonPauseTime;
    }


    public Integer getExistingParentPauseId() {
        return existingParentPauseId;
    }


    public void setExistingParentPauseId(Integer existingParentPauseId) {
        this.existingParentPauseId = existingParentPauseId;
    }

    
}
