/*
 * Request handlers for a client's saloons: listing saloon settings, storing employee positions in
 * bulk, and adding, updating, deleting and loading a saloon note for a date. Every handler first
 * resolves the calendar instance for the request's client number and checks that the client
 * exists; all but the bulk store also require a client option. Each handler returns an error key
 * string at the first failed check and null on success. Writes go through executeAgent with a
 * transaction object (TBulkCalendarPos2, TInsert, TUpdate or TDelete), and reads are copied into
 * the response Document. Notes are keyed by client, saloon and the request date passed through
 * CalendarUtils.getDay, so all four note handlers address a note the same way.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.CalendarUtils;
import de.mibetix.caldas.crs.CalSaloon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonCalendar;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.views.TBulkCalendarPos2;

import org.bson.Document;

/**
 * Declares no fields, so each handler keeps its state in locals and in the request and response
 * Documents; the typed get/set and hasAttribute helpers come from AbstractCrsRestRequest.
 */
public class AbstractCrsSaloonsRestRequest extends AbstractCrsRestRequest {

    /**
     * Builds one Document per CalSaloon of the calendar instance and appends the list under
     * "response"; the request is only used for its client number.
     */
    protected String load(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response)
            throws IOException {
        
        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        // An IOException from the lookup is printed and then handled like a missing instance, so
        // both cases return "error.noCalInstance".
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance
                .readClient(calDasCalendarInstance.keyClient(clientNo));
        // The client is only checked for existence here; its fields are not used later.
        if (client == null) {
            return "error.saloons.load.readClient";
        }

        // Read clientOption mandatory
        ClientOption clientOption = calDasCalendarInstance
                .readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        // Like the client, the client option is a precondition only and is not read in the loop
        // below.
        if (clientOption == null) {
            return "error.saloons.load.readClientOption";
        }

        try {
            ArrayList<CalSaloon> calSaloons = calDasCalendarInstance.getCalSaloons();
            
            ArrayList<Document> positions = new ArrayList<Document>();
            for (CalSaloon calsaloon : calSaloons) {
                Document doc = new Document();
                super.setString(doc, "saloonCountryCd", calsaloon.getSaloonCountryCd());
                super.setString(doc, "saloonNm", calsaloon.getSaloonNm());
                super.setInteger(doc, "saloonNo", calsaloon.getSaloonNo());
                super.setString(doc, "portfolio", calsaloon.getSaloonPortfolio());
                super.setLong(doc, "editTimeBackwards", calsaloon.getEditTimeBackwards());

                // Flag values are passed through Utils.isTrue before being written as booleans
                // rather than copied raw.
                super.setBoolean(doc, "disableOrderDone", Utils.isTrue(calsaloon.getDisableOrderDone()));
                super.setBoolean(doc, "enableManualSms", Utils.isTrue(calsaloon.getEnableManualSms()));
                super.setBoolean(doc, "enableManualEmail", Utils.isTrue(calsaloon.getEnableManualEmail()));
                super.setBoolean(doc, "disableSms", Utils.isTrue(calsaloon.getDisableSms()));
                super.setBoolean(doc, "enableAdditionalTimelines", Utils.isTrue(calsaloon.getEnableAdditionalTimelines()));
                // The column distance is written only when set, so readers must treat this key as
                // optional, unlike the keys above.
                if (calsaloon.getAdditionalTimelineColumnDistance() != null) {
                    super.setInteger(doc, "additionalTimelineColumnDistance", calsaloon.getAdditionalTimelineColumnDistance());
                }
                positions.add(doc);
            }
            // No saloons counts as an error rather than an empty list, and then nothing is
            // appended to the response.
            if (positions.size() == 0) {
                return "error.saloons.load.noSaloons"; // Keine Saloons angelegt
            }
            response.append("response", positions);
    
        } catch (TransactException e) {
            // A TransactException raised while reading or mapping the saloons is printed and
            // reported as a load failure instead of propagating.
            e.printStackTrace();
            return "error.saloons.load.failed";
        }    
        
        return null; // Alles o.k.

    }   

    /**
     * Turns each entry of "positionList" into a SaloonCalendar row for this client and stores them
     * all with one TBulkCalendarPos2 agent call. Every entry's saloon is checked before anything
     * is stored, so one bad entry rejects the whole list. For example, entries with saloonNo 1 and
     * 99, where saloon 99 does not exist, return the readSaloon error and executeAgent is never
     * called.
     */
    protected String storeSaloonCalendarEmplPositions(CalDasServlet servlet, IRestResponse restResponse, Document request,
            Document response) throws IOException {

        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance
                .readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.saloons.storeSaloonCalendarEmplPositions.readClient";
        }

        // Read positionList mandatory
        if (this.hasAttribute(request, "positionList")) {
            List<Document> newList = this.getList(request, "positionList", Document.class);

            TBulkCalendarPos2 bulk = new TBulkCalendarPos2();
            Vector<SaloonCalendar> nl = new Vector<>();
            for (Document d : newList) {
                SaloonCalendar sc = new SaloonCalendar();
                sc.setClientNo(clientNo);
                // The saloon number is stored into the row first and then read back for the
                // checks; a missing value aborts the whole request.
                sc.setSaloonNo(this.getInteger(d, "saloonNo"));
                Integer saloonNo = sc.getSaloonNo();
                if (saloonNo == null) {
                    return "error.saloons.storeSaloonCalendarEmplPositions.missingSaloonNo";
                }
                // The saloon is read once per entry, so entries sharing a saloon number repeat the
                // same read.
                Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
                if (saloon == null) {
                    return "error.saloons.storeSaloonCalendarEmplPositions.readSaloon";
                }
                // The employee id and ordinal position are copied without null checks, whatever
                // getInteger yields for them.
                sc.setEmployeeId(this.getInteger(d, "employeeId"));
                sc.setOrdinalPosition(this.getInteger(d, "ordinalPosition"));
                nl.add(sc);
            }
            bulk.setScList(nl);

            try {
                // The agent's return value is ignored; only an IOException marks failure. An empty
                // positionList still sends an empty Vector to the agent and returns success.
                calDasCalendarInstance.executeAgent(bulk);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return "error.saloons.storeSaloonCalendarEmplPositions.storeFailed";
            }

        }
        // Reached only when the request has no "positionList" attribute, which is reported with
        // the same key as a failed store.
        return "error.saloons.storeSaloonCalendarEmplPositions.storeFailed";
    }

    /**
     * Inserts a new SaloonNote for the client, saloon and date. Checks run in order: instance,
     * client, client option, saloonNo, saloon, date, message, read; the first failure decides the
     * returned key.
     */
    protected String addNote(CalDasServlet servlet, IRestResponse restResponse, Document request,
            Document response) throws IOException {

        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.saloons.addNote.readClient";
        } 

        // Read clientOption mandatory
        ClientOption clientOption = calDasCalendarInstance
                .readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.saloons.addNote.readClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.saloons.addNote.missingSaloonNo";
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.saloons.addNote.readSaloon";
        }

        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return "error.saloons.addNote.missingDate";
        }
        
        String commentTxt = super.getString(request, "message");
        if (commentTxt == null) {
            return "error.saloons.addNote.missingMessage";
        }

        // Boolean.FALSE is passed as the default for an absent "read" key; the null check below
        // covers getBoolean still yielding null.
        Boolean readFlag = super.getBoolean(request, "read", Boolean.FALSE);
        if (readFlag == null) {
            return "error.saloons.addNote.missingRead";
        }
        // The date is passed through getDay only after validation, and the note is stored under
        // the result; update, delete and load pass their date through the same call, so they look
        // up this note.
        beginTs = CalendarUtils.getDay(beginTs);
        
        
        SaloonNote bean = new SaloonNote();
        bean.setClientNo(clientNo);
        bean.setSaloonNo(saloonNo);
        bean.setBeginTs(beginTs);
        bean.setCommentTxt(commentTxt);
        bean.setReadFlag(readFlag);

        TInsert t = new TInsert();
        t.setRow(bean);
        SaloonNote o = null;
        try {
            // Success is judged by executeAgent returning a non-null object; an IOException is
            // printed and ends in the storeFailed key.
            o = (SaloonNote) calDasCalendarInstance.executeAgent(t);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (o != null) {
            return null; // o.k.
        }
        
        return "error.saloons.addNote.storeFailed";
    }

    /**
     * Reads the existing note for client, saloon and day, keeps a clone as the old row of a
     * TUpdate, then applies only the fields present in the request. For example, a request with
     * "read" true and no "message" keeps the stored comment text and changes only the read flag.
     */
    protected String updateNote(CalDasServlet servlet, IRestResponse restResponse, Document request,
            Document response) throws IOException {

        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.saloons.updateNote.readClient";
        } 

        // Read clientOption mandatory
        ClientOption clientOption = calDasCalendarInstance
                .readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.saloons.updateNote.readClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.saloons.updateNote.missingSaloonNo";
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.saloons.updateNote.readSaloon";
        }

        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return "error.saloons.updateNote.missingDate";
        }
        beginTs = CalendarUtils.getDay(beginTs);
      
        SaloonNote key = new SaloonNote();
        key.setClientNo(clientNo);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        SaloonNote bean = calDasCalendarInstance.readSaloonNote(key);
        if (bean != null) {
            TUpdate t = new TUpdate();
            try {
                // The clone is taken before any setter runs, so the old row keeps the stored
                // values; passing the same instance would make old and new rows identical.
                t.setOldRow((SaloonNote) bean.clone());
            } catch (CloneNotSupportedException e) {
                // A clone failure is wrapped in an IOException and thrown to the caller rather
                // than mapped to an error key.
                throw new IOException(e);
            }

            // A present but null "message" is rejected, while an absent one leaves the stored text
            // unchanged.
            if (super.hasAttribute(request, "message")) {
                String commentTxt = super.getString(request, "message");
                if (commentTxt == null) {
                    return "error.saloons.updateNote.missingMessage";
                }
                bean.setCommentTxt(commentTxt);
            }
            
            if (super.hasAttribute(request, "read")) {
                Boolean readFlag = super.getBoolean(request, "read", Boolean.FALSE);
                if (readFlag == null) {
                    return "error.saloons.updateNote.missingRead";
                }
                bean.setReadFlag(readFlag);
            }
            
            // The modified bean is the new row; nothing reaches storage until executeAgent runs
            // below.
            t.setRow(bean);
            SaloonNote o = null;
            try {
                o = (SaloonNote) calDasCalendarInstance.executeAgent(t);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (o != null) {
                return null; // o.k.
            }
            
            return "error.saloons.updateNote.storeFailed";
        }
        // No note exists for that client, saloon and day, so there is nothing to update.
        return "error.saloons.updateNote.readFailed";
    }   

    /**
     * Deletes the note for client, saloon and day after confirming it exists; a missing note gives
     * readFailed rather than a silent success.
     */
    protected String deleteNote(CalDasServlet servlet, IRestResponse restResponse, Document request, Document response)
            throws IOException {

        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.saloons.deleteNote.readClient";
        } 

        // Read clientOption mandatory
        ClientOption clientOption = calDasCalendarInstance
                .readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.saloons.deleteNote.readClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.saloons.deleteNote.missingSaloonNo";
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.saloons.deleteNote.readSaloon";
        }

        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return "error.saloons.deleteNote.missingDate";
        }
        beginTs = CalendarUtils.getDay(beginTs);
      
        SaloonNote key = new SaloonNote();
        key.setClientNo(clientNo);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        SaloonNote bean = calDasCalendarInstance.readSaloonNote(key);
        if (bean != null) {

            TDelete t = new TDelete();
            // The delete is addressed by the key built from client, saloon and day, not by the
            // bean that was read.
            t.setKey(key);
            SaloonNote o = null;
            try {
                o = (SaloonNote) calDasCalendarInstance.executeAgent(t);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // As with insert and update, a non-null agent result is the only success signal.
            if (o != null) {
                return null; // o.k.
            }
            
            return "error.saloons.deleteNote.storeFailed";
        }
        return "error.saloons.deleteNote.readFailed";
    }

    /**
     * Reads the note for client, saloon and day and writes its fields directly into the response
     * Document, not nested under "response" as load does.
     */
    protected String loadNote(CalDasServlet servlet, IRestResponse restResponse, Document request,
            Document response) throws IOException {

        // Check clientNo
        Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // Check client mandatory
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.saloons.loadNote.readClient";
        } 

        // Read clientOption mandatory
        ClientOption clientOption = calDasCalendarInstance
                .readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.saloons.loadNote.readClientOption";
        }

        Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.saloons.loadNote.missingSaloonNo";
        }
        Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.saloons.loadNote.readSaloon";
        }

        Date beginTs = super.getDate(request, "date");
        if (beginTs == null) {
            return "error.saloons.loadNote.missingDate";
        }
        beginTs = CalendarUtils.getDay(beginTs);
      
        SaloonNote key = new SaloonNote();
        key.setClientNo(clientNo);
        key.setSaloonNo(saloonNo);
        key.setBeginTs(beginTs);
        SaloonNote bean = calDasCalendarInstance.readSaloonNote(key);
        if (bean != null) {
            super.setInteger(response, "clientNo", bean.getClientNo());
            super.setInteger(response, "saloonNo", bean.getSaloonNo());
            // The returned date is the stored day value, not the time given in the request.
            super.setDate(response, "date", bean.getBeginTs());
            super.setString(response, "message", bean.getCommentTxt());
            super.setBoolean(response, "read", bean.getReadFlag());
                        
            return null;
        }
        // No note for that day is an error; the response then gets none of the note fields.
        return "error.saloons.loadNote.readFailed";
    }    
}
