/*
 * Serves REST requests on employee pause entries of one client's calendar: adding, updating and
 * removing single pauses, checking a pause series for conflicts on given dates, and adding a
 * series. Each request method gets the calendar instance for the request's client number and
 * checks that the client and its client option exist. It then validates the request fields,
 * returning an error key string at the first failure and null on success. Pause ids split into
 * "espt" followed by client, employee, saloon and pause numbers, while ids starting with "ewr"
 * address work-day records. Writes run as transaction agents on the instance or the servlet, and
 * plain single adds and deletes go to the inherited addEntry and deleteEntry.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.CalendarUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeeSaloonPauseTime;
import net.mibetix.crs.beans.HistEmployee;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.WorkDayEmployeeRecord;
import net.mibetix.crs.schedule.Schedule;
import net.mibetix.crs.views.TBulkAddSerialPause;
import net.mibetix.crs.views.TBulkDeleteSerialPause;
import net.mibetix.crs.views.TBulkStoreWorkDayEmployee;
import net.mibetix.crs.views.TReadHistEmployeeIdByEmployeeId;

import org.bson.Document;

public class AbstractCrsPausesRestRequest extends AbstractCrsRestRequest {


	/**
	 * Returns null or an error key, or whatever addEntry returns. In history mode it stores a
	 * WorkDayEmployeeRecord for the hist employee instead of a pause row.
	 */
	protected String add(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc) throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			// A failed lookup is only logged, so an IOException here ends in the
			// "error.noCalInstance" key below rather than propagating.
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}

		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.add.readClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.add.readClientOption";
		Integer saloonNo = super.getInteger(pRequestDoc, "saloonNo");
		if (saloonNo == null) return "error.pauses.add.missingSaloonNo";
		Saloon saloon = lInstance.readSaloon(lInstance.keySaloon(clientNo,saloonNo));
		if (saloon == null) return "error.pauses.add.unknownSaloon";
		Integer employeeId = super.getInteger(pRequestDoc, "employeeId");
		if (employeeId == null) return "error.pauses.add.missingEmployeeId";
		Employee employee = lInstance.readEmployee(lInstance.keyEmployee(clientNo,employeeId));
		if (employee == null) return "error.pauses.add.unknownEmployee";
		Date beginTs = super.getDate(pRequestDoc, "beginTs");
		if (beginTs == null) return "error.pauses.add.missingBeginTs";
		Long duration = super.getLong(pRequestDoc, "durationMillis");
		if (duration == null) return "error.pauses.add.missingDurationMillis";
		
		// Only the addEntry path below receives this marker through pRequestDoc, because the
		// history branch never reads it back.
		pRequestDoc.append("type", "espt");
		
		// A missing historyMode field counts as false, which leads to a plain addEntry.
		Boolean historyMode = super.getBoolean(pRequestDoc, "historyMode", Boolean.FALSE);
		if(historyMode) {
			Integer histEmployeeId = null;
			// beginTs entspricht dem dayTs der WorkDayEmployeeRecord-Tabelle.
			
			try {
				TReadHistEmployeeIdByEmployeeId read = new TReadHistEmployeeIdByEmployeeId();
				read.setClientNo(clientNo);
				read.setDay(beginTs);
				read.setEmployeeId(employeeId);
				// Finds the hist employee id valid for this employee on the day of beginTs. Any
				// exception is logged and leaves the id null, so every failure here ends in
				// "missingHistEmployeeId".
				histEmployeeId = (Integer) lInstance.executeAgent(read);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			if(histEmployeeId == null) return "error.pauses.add.missingHistEmployeeId";
			

			HistEmployee histEmployee = new HistEmployee();
			histEmployee.setClientNo(clientNo);
			histEmployee.setHistEmployeeId(histEmployeeId);
			// The hist employee bean serves as both row and key of the read; a null result means
			// the id found above has no stored row.
			TRead tr = new TRead();
			tr.setClient(false);
			tr.setRow(histEmployee);
			tr.setKey(histEmployee);
			HistEmployee existingHistEmployee = null;
			try {
				existingHistEmployee = (HistEmployee)lInstance.executeAgent(tr);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			if(existingHistEmployee == null) return "error.pauses.add.unknownHistEmployee";

			WorkDayEmployeeRecord workRecord = new WorkDayEmployeeRecord();
			
			workRecord = new WorkDayEmployeeRecord();
			workRecord.setClientNo(clientNo);
			workRecord.setSaloonNo(saloonNo);
			workRecord.setHistEmployeeId(histEmployeeId);
			// The record's day is beginTs without its time part. Its span runs from beginTs to
			// CalendarUtils.add(beginTs, duration), using the same durationMillis the plain path
			// would store.
			workRecord.setDayTs(DateUtils.stripTime(beginTs));
			workRecord.setRecordType(1);
			workRecord.setFromTs(beginTs);
			workRecord.setToTs(CalendarUtils.add(beginTs, duration));
			
			// A bulk store holding this one new record, scoped to client, day and the plain
			// employee id rather than the hist id. Only an IOException is caught here; other
			// exceptions propagate to the caller.
			TBulkStoreWorkDayEmployee t = new TBulkStoreWorkDayEmployee();
			t.getNewWorkDayEmployeeRecords().add(workRecord);
			t.setMode(0);
			t.setClientNo(workRecord.getClientNo());
			t.setDay(workRecord.getDayTs());
			t.setEmployeeId(employeeId);
			try {
				lInstance.executeAgent(t);
			}
			catch (IOException iox) {
				iox.printStackTrace();
				return "error.pauses.add.storedFailed";
			}
						
			return null;
		}
		return super.addEntry(pServlet, pRestResponse, pRequestDoc, pResponseDoc);		
	}

	
	/**
	 * Overwrites begin, end, duration and splittable flag of an existing "espt" pause. It submits
	 * a TUpdate that pairs a modified clone with the stored row.
	 */
	protected String update(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc) throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}

		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.update.readClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.update.readClientOption";
		Date beginTs = super.getDate(pRequestDoc, "beginTs");
		if (beginTs == null) return "error.pauses.update.missingBeginTs";
		Long duration = super.getLong(pRequestDoc, "durationMillis");
		if (duration == null) return "error.pauses.update.missingDurationMillis";
		// splitable and endTs are optional. When they are absent, null is written into the row as
		// is.
		Boolean splitable = super.getBoolean(pRequestDoc, "splitable");
		Date endTs = super.getDate(pRequestDoc, "endTs");
		

		String id = super.getString(pRequestDoc, "id");
		if (id == null) return "error.pauses.update.missingId ";
		// Work-day record ids ("ewr") have no update path here and are rejected before parsing.
		if (id.startsWith("ewr")) return "error.pauses.update.histIdIsNotSupported ";

		boolean invalidId = true;
		// Parts are read as prefix, client, employee, saloon and pause number. For example "espt"
		// parts ["espt","7","12","3","45"] give client 7, employee 12, saloon 3 and pause 45.
		String[] aid = splitId(id);

		if (aid.length > 0 && "espt".equals(aid[0])) {
			invalidId = false;
		}

		if (invalidId) {
			return "error.pauses.update.unknownId ";
		}

		EmployeeSaloonPauseTime key = new EmployeeSaloonPauseTime();
		key.setClientNo(new Integer(aid[1]));
		key.setEmployeeId(new Integer(aid[2]));
		key.setSaloonNo(new Integer(aid[3]));
		key.setPauseId(new Integer(aid[4]));

		EmployeeSaloonPauseTime employeeSaloonPauseTime = lInstance.readEmployeeSaloonPauseTimes(key);
		// The row is read with the id's client number, then checked against the request's client.
		// An id taken from another client therefore reports "unknown" even when the row exists.
		if (employeeSaloonPauseTime == null || !belongsToClient(clientNo, aid[1])) {
			return "error.pauses.update.unknown";
		}

		pRequestDoc.append("type", "espt");

		try {	
			// Cloning keeps the stored object unchanged as the old row. Editing it in place would
			// hand TUpdate identical old and new rows.
			EmployeeSaloonPauseTime row = (EmployeeSaloonPauseTime)employeeSaloonPauseTime.clone();
			row.setBeginTs(beginTs);
			row.setEndTs(endTs);
			row.setDurationMillis(duration);
			row.setSplittable(splitable);
			TUpdate t = new TUpdate();
			t.setRow(row);
			t.setOldRow(employeeSaloonPauseTime);
			EmployeeSaloonPauseTime x = null;
			try {				
				// This runs through the servlet by client number rather than through lInstance. A
				// null result and a logged IOException both end in "storeFailed", and any other
				// exception, including one from clone, is caught below.
				x = (EmployeeSaloonPauseTime)pServlet.executeAgent(clientNo, t);					
			}
			catch (IOException iox) {
				iox.printStackTrace();
			}						
			if(x == null) {
				return "error.pauses.update.storeFailed";								
			}
			else {
				pResponseDoc.append("status", "ok");
				return null;								
			}
		}
		catch(Exception ex) {
			return "error.pauses.update.storeFailed";								
		}
	}

		
	/**
	 * Deletes either a work-day record (ids starting with "ewr") or a pause. For a pause with a
	 * parent it can delete the rest of its series from a given date.
	 */
	protected String remove(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc) throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}

		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.remove.readClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.remove.readClientOption";

		// bei gelöschten Arbeitszeiten bzw. bei gelöschten Einträgen aus der WorkDayEmployeeRecord-Tabelle
		// beginnt die id mit einem "ewr"
		String id = super.getString(pRequestDoc, "id");
		if (id == null) return "error.pauses.remove.missingId ";
		boolean historyMode = false;
		if (id.startsWith("ewr")) {
			historyMode = true;
		}

		if(historyMode) {
			WorkDayEmployeeRecord wderKey = new WorkDayEmployeeRecord();
			String[] ids = super.splitId(id);
			// A five-part "ewr" id holds client number, day as epoch milliseconds, hist employee
			// id and work record id. Only an id of that shape fills the key.
			if(ids.length == 5) {
				if(!"ewr".equals(ids[0])) return "error.employees.updateManualWorkTime.noEmployeeWorkRecord";
				if(!belongsToClient(clientNo, ids[1])) return "error.employees.updateManualWorkTime.unknownEmployeeWorkRecord";
				wderKey.setClientNo(Integer.valueOf(ids[1]));
				wderKey.setDayTs(new Date(Long.valueOf(ids[2])));
				wderKey.setHistEmployeeId(Integer.valueOf(ids[3]));
				wderKey.setWorkRecordId(Integer.valueOf(ids[4]));
			}

			TRead tr = new TRead();
			tr.setClient(false);
			tr.setRow(wderKey);
			tr.setKey(wderKey);
			WorkDayEmployeeRecord toDelete = null;
			try {
				toDelete = (WorkDayEmployeeRecord)lInstance.executeAgent(tr);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			if(toDelete == null) return "error.employees.updateManualWorkTime.unknownEmployeeWorkRecord";

			// The row as read, not the parsed key, is handed to the delete.
			TDelete t = new TDelete();
			t.setKey(toDelete);
			try {
				lInstance.executeAgent(t);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				return "error.pauses.remove.storedFailed";
			}
			return null;
		}

		// An absent removeSerial field means a single delete.
		Boolean removeSerial = Utils.coalesce(super.getBoolean(pRequestDoc, "removeSerial"), Boolean.valueOf(false));

		boolean invalidId = true;
		String[] aid = splitId(id);

		if (aid.length > 0 && "espt".equals(aid[0])) {
			invalidId = false;
		}

		if (invalidId) {
			return "error.pauses.remove.unknownId ";
		}

		EmployeeSaloonPauseTime key = new EmployeeSaloonPauseTime();
		key.setClientNo(new Integer(aid[1]));
		key.setEmployeeId(new Integer(aid[2]));
		key.setSaloonNo(new Integer(aid[3]));
		key.setPauseId(new Integer(aid[4]));

		EmployeeSaloonPauseTime employeeSaloonPauseTime = lInstance.readEmployeeSaloonPauseTimes(key);
		if (employeeSaloonPauseTime == null || !belongsToClient(clientNo, aid[1])) {
			return "error.pauses.remove.unknown";
		}

		// The series delete needs both the flag and a parent pause id. A standalone pause sent
		// with removeSerial=true falls through to the single deleteEntry.
		if (Utils.coalesce(removeSerial, Boolean.valueOf(false)) && employeeSaloonPauseTime.getParentPauseId() != null) {
			Date fromDate = super.getDate(pRequestDoc, "fromDate");
			if (fromDate == null) return "error.pauses.remove.missingFromDate ";

			// Deletes by series (parent pause id) within this client and the pause's saloon,
			// starting at fromDate. The pause's employee is not part of the scope.
			TBulkDeleteSerialPause tBulk = new TBulkDeleteSerialPause();
			tBulk.setClientNo(clientNo);
			tBulk.setDeleteFrom(fromDate);
			tBulk.setSaloonNo(employeeSaloonPauseTime.getSaloonNo());
			tBulk.setParentPauseId(employeeSaloonPauseTime.getParentPauseId());

			try {
				lInstance.executeAgent(tBulk);
			}
			catch (IOException iox) {
				iox.printStackTrace();
				return "error.orders.remove.storeFailed";
			}
			return null;

		}
		else {
			return super.deleteEntry(pServlet, pRestResponse, pRequestDoc, pResponseDoc);
		}
	}
	
	/**
	 * For each requested date, tests the pause's employee, begin time and duration against the
	 * instance's conflict checks. It answers with one document per date, carrying a conflict name
	 * when one is found.
	 */
	protected String checkSerial(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc)  throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}
		
		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.checkSerial.unknownClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.checkSerial.unknownClientOption";

		String id = super.getString(pRequestDoc, "id");
		if (id == null) return "error.pauses.remove.missingId";

		boolean invalidId = true;
		String[] aid = splitId(id);

		if (aid.length > 0 && "espt".equals(aid[0])) {
			invalidId = false;
		}

		if (invalidId) {
			return "error.pauses.checkSerial.unknownId";
		}

		EmployeeSaloonPauseTime key = new EmployeeSaloonPauseTime();
		key.setClientNo(new Integer(aid[1]));
		key.setEmployeeId(new Integer(aid[2]));
		key.setSaloonNo(new Integer(aid[3]));
		key.setPauseId(new Integer(aid[4]));

		EmployeeSaloonPauseTime employeeSaloonPauseTime = lInstance.readEmployeeSaloonPauseTimes(key);
		if (employeeSaloonPauseTime == null || !belongsToClient(clientNo, aid[1])) {
			return "error.pauses.checkSerial.unknownPause";
		}

		// Dates arrive as ISO strings, and a single unparseable entry aborts the whole request
		// with "wrongDateFormat".
		List<String> dateList = super.getList(pRequestDoc, "dates", String.class);
		if (dateList == null || dateList.isEmpty()) {
			return "error.pauses.checkSerial.missingDates";
		}

		ArrayList<Date> dates = new ArrayList<Date>();
		for (String d : dateList) {
			try {
				dates.add(parseIso(d));
			}
			catch (ParseException pex) {
				pex.printStackTrace();
				return "error.pauses.checkSerial.wrongDateFormat";
			}
		}

		Integer saloonNo = employeeSaloonPauseTime.getSaloonNo();

		try {
			// Keyed by date, so duplicate request dates share one result.
			TreeMap<Date, String> result = new TreeMap<Date, String>();
			for (Date date : dates) {
				// The single-entry conflict list is rebuilt for each date from the same stored
				// pause; only the date passed to the checks changes.
				ArrayList<Schedule.ConflictEntry> entries = new ArrayList<Schedule.ConflictEntry>();
				Schedule.ConflictEntry entry = new Schedule.ConflictEntry();
				entry.employeeId = employeeSaloonPauseTime.getEmployeeId();
				entry.beginTs = employeeSaloonPauseTime.getBeginTs();
				entry.durationMillis = employeeSaloonPauseTime.getDurationMillis();
				entries.add(entry);

				// The checks run in a fixed order and the first hit wins, so each date gets at
				// most one message. A date that is both a saloon holiday and overlaps an order is
				// reported only as "ConflictWithSaloonHolyday".
				if (lInstance.checkConflictWithSaloonHolyday(entries, clientNo, saloonNo, date)) {
					result.put(date, "ConflictWithSaloonHolyday");
					continue;
				}

				if (lInstance.checkConflictWithEmployeeSaloonServiceTime(entries, clientNo, saloonNo, date)) {
					result.put(date, "ConflictWithEmployeeSaloonServiceTime");
					continue;
				}

				if (lInstance.checkConflictWithEmployeeSaloonRule(entries, clientNo, saloonNo, date)) {
					result.put(date, "ConflictWithEmployeeSaloonRule");
					continue;
				}

				if (lInstance.checkConflictWithEmployeeSaloonPauseTime(entries, clientNo, saloonNo, date)) {
					result.put(date, "ConflictWithEmployeeSaloonPauseTime");
					continue;
				}

				if (lInstance.checkConflictWithOrderPosition(entries, clientNo, saloonNo, date)) {
					result.put(date, "ConflictWithOrderPosition");
					continue;
				}
			}

			// The output follows the request order, duplicates included. Dates without a conflict
			// carry only their "date" field, with no "msg".
			ArrayList<Document> resultDates = new ArrayList<Document>();
			for (Date d : dates) {
				Document doc = new Document();
				super.setDate(doc, "date", d);
				if (result.containsKey(d)) {
					super.setString(doc, "msg", result.get(d));
				}
				resultDates.add(doc);
			}
			pResponseDoc.append("data", resultDates);
			return null;
		}
		catch (IOException iox) {
			return "error.orders.checkSerial.checkFailed";
		}
		catch (TransactException tex) {
			return "error.orders.checkSerial.checkFailed";
		}
	}


	/**
	 * Creates a pause series from an existing "espt" pause. Each date entry has a "date" string
	 * and a "store" flag that decides whether it becomes a start date or an absent date.
	 */
	protected String addSerial(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc) throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}

		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.addSerial.unknownClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.addSerial.unknownClientOption";

		String id = super.getString(pRequestDoc, "id");
		if (id == null) return "error.pauses.remove.missingId";

		boolean invalidId = true;
		String[] aid = splitId(id);

		if (aid.length > 0 && "espt".equals(aid[0])) {
			invalidId = false;
		}

		if (invalidId) {
			return "error.pauses.addSerial.unknownId";
		}

		EmployeeSaloonPauseTime key = new EmployeeSaloonPauseTime();
		key.setClientNo(new Integer(aid[1]));
		key.setEmployeeId(new Integer(aid[2]));
		key.setSaloonNo(new Integer(aid[3]));
		key.setPauseId(new Integer(aid[4]));

		EmployeeSaloonPauseTime employeeSaloonPauseTime = lInstance.readEmployeeSaloonPauseTimes(key);
		if (employeeSaloonPauseTime == null || !belongsToClient(clientNo, aid[1])) {
			return "error.pauses.addSerial.unknownPause";
		}

		List<Document> dateList = super.getList(pRequestDoc, "dates", Document.class);
		if (dateList == null || dateList.isEmpty()) {
			return "error.pauses.addSerial.missingDates";
		}

		Vector<Date> dates = new Vector<Date>();
		Vector<Date> absents = new Vector<Date>();
		
		for (Document d : dateList) {
			Boolean store = super.getBoolean(d, "store");
			String date = super.getString(d, "date");
			try {
				Date ds = parseIso(date);
				// Entries whose store flag Utils.isTrue accepts become start dates, and every
				// other entry, including one with no flag, becomes an absent date.
				if (Utils.isTrue(store)) {
					dates.add(ds);
				}
				else {
					absents.add(ds);
				}
			}
			catch (ParseException pex) {
				pex.printStackTrace();
				return "error.pauses.addSerial.wrongDateFormat";
			}
		}

		// This is null for a pause that has no parent yet. It is passed as the existing series id
		// so the bulk agent can extend an existing series.
		Integer serialPauseId = employeeSaloonPauseTime.getParentPauseId();

		TBulkAddSerialPause tBulk = new TBulkAddSerialPause();
		tBulk.setEmployeeSaloonPauseTime(employeeSaloonPauseTime);
		tBulk.setExistingParentPauseId(serialPauseId);
		tBulk.setStartDates(dates);
		tBulk.setAbsentStartDates(absents);

		try {
			lInstance.executeAgent(tBulk);
		}
		catch (IOException iox) {
			iox.printStackTrace();
			return "error.orders.addSerial.storeFailed";
		}
		return null;

	}

	
	/**
	 * Older form of addSerial that takes plain ISO date strings and never sets absent start dates.
	 */
	@Deprecated
	protected String addSerialDep(CalDasServlet pServlet, IRestResponse pRestResponse, Document pRequestDoc, Document pResponseDoc) throws IOException {
		Integer clientNo = getClientNoFromDoc(pRequestDoc);

		CalDasCalendarInstance lInstance = null;
		try {
			lInstance = pServlet.getDasCalendarInstance(clientNo);
		}
		catch (IOException iox) {
			iox.printStackTrace();
		}

		if (lInstance == null) {
			return "error.noCalInstance";
		}

		Client client = lInstance.readClient(lInstance.keyClient(clientNo));
		if (client == null) return "error.pauses.addSerial.unknownClient";
		ClientOption clientOption = lInstance.readClientOption(lInstance.keyClientOption(clientNo));
		if (clientOption == null) return "error.pauses.addSerial.unknownClientOption";

		String id = super.getString(pRequestDoc, "id");
		if (id == null) return "error.pauses.remove.missingId";

		boolean invalidId = true;
		String[] aid = splitId(id);

		if (aid.length > 0 && "espt".equals(aid[0])) {
			invalidId = false;
		}

		if (invalidId) {
			return "error.pauses.addSerial.unknownId";
		}

		EmployeeSaloonPauseTime key = new EmployeeSaloonPauseTime();
		key.setClientNo(new Integer(aid[1]));
		key.setEmployeeId(new Integer(aid[2]));
		key.setSaloonNo(new Integer(aid[3]));
		key.setPauseId(new Integer(aid[4]));

		EmployeeSaloonPauseTime employeeSaloonPauseTime = lInstance.readEmployeeSaloonPauseTimes(key);
		if (employeeSaloonPauseTime == null || !belongsToClient(clientNo, aid[1])) {
			return "error.pauses.addSerial.unknownPause";
		}

		List<String> dateList = super.getList(pRequestDoc, "dates", String.class);
		if (dateList == null || dateList.isEmpty()) {
			return "error.pauses.addSerial.missingDates";
		}
		Vector<Date> dates = new Vector<Date>();
		for (String d : dateList) {
			try {
				dates.add(parseIso(d));
			}
			catch (ParseException pex) {
				pex.printStackTrace();
				return "error.pauses.addSerial.wrongDateFormat";
			}
		}

		Integer serialPauseId = employeeSaloonPauseTime.getParentPauseId();

		TBulkAddSerialPause tBulk = new TBulkAddSerialPause();
		tBulk.setEmployeeSaloonPauseTime(employeeSaloonPauseTime);
		tBulk.setExistingParentPauseId(serialPauseId);
		tBulk.setStartDates(dates);

		try {
			lInstance.executeAgent(tBulk);
		}
		catch (IOException iox) {
			iox.printStackTrace();
			return "error.orders.addSerial.storeFailed";
		}
		return null;

	}

	/**
	 * Returns false when the request carries no client number; otherwise it parses the id's client
	 * part and compares by value.
	 */
	private static boolean belongsToClient(Integer pClientNo, String pIdClientNo) {
		return pClientNo != null && pClientNo.equals(Integer.valueOf(pIdClientNo));
	}
}
