/*
 * Fills caller-supplied CalReference objects from CRS beans (saloons, saloon and employee rules,
 * notes, service times, holidays, orders) and from the CalCustomer and CalOrder types. Each map
 * overload first rejects a null bean, then sets the reference identity through setCore with an id
 * and a short type code, usually sets the calendar number from the bean's saloon number, copies
 * fields as named properties, and returns the same object it was given. The static key helpers
 * build ids by prepending a type prefix and turning every semicolon into an underscore, so
 * composite keys become one token. The CalOrder overload nests customer data by running the
 * CalCustomer overload on a separate reference and storing that reference's property map.
 */
package de.mibetix.caldas.crs;

import de.mibetix.cal.das.CalendarUtils;
import de.mibetix.caldas.api.CalReference;

import java.util.Date;

import net.taldatec.util.Utils;
import net.mibetix.crs.beans.EmployeeSaloonNote;
import net.mibetix.crs.beans.EmployeeSaloonRule;
import net.mibetix.crs.beans.EmployeeSaloonServiceTime;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonEmployee;
import net.mibetix.crs.beans.SaloonHolyday;
import net.mibetix.crs.beans.SaloonNote;
import net.mibetix.crs.beans.SaloonRule;

/**
 * Mapper um Beans im CRS auf CalReference-Objekte im CAL zu mappen
 */
public class CrsReferenceMapper extends CrsMapper {

	/**
	 * Builds an order id, e.g. key "12;3" gives "o_12_3"; a null key throws NullPointerException
	 * from replace, and so does every helper below.
	 */
	public static String getOrderKey(final String key) {
		return "o_" + key.replace(";", "_");
	}

	/**
	 * Order position id, e.g. "7;2;1" gives "op_7_2_1"; only semicolons are replaced, other
	 * characters pass through unchanged.
	 */
	public static String getOrderPositionKey(String key) {
		return "op_" + key.replace(";", "_");
	}

	/**
	 * The SaloonRule overload uses this "s_" prefix together with type code "sr"; the Saloon
	 * overload does not call it and uses the bare saloon number instead.
	 */
	public static String getSaloonKey(String key) {
		return "s_" + key.replace(";", "_");
	}

	/**
	 * Item id with prefix "i_", e.g. "5;1" gives "i_5_1".
	 */
	public static String getItemKey(String key) {
		return "i_" + key.replace(";", "_");
	}

	/**
	 * Customer id built from CalCustomer.id by the CalCustomer overload.
	 */
	public static String getCustomerKey(final String key) {
		return "c_" + key.replace(";", "_");
	}

	/**
	 * Saloon employee id with prefix "se_", used together with type code "se".
	 */
	public static String getSaloonEmployeeKey(final String key) {
		return "se_" + key.replace(";", "_");
	}

	public static String getSaloonNoteKey(final String key) {
		return "sn_" + key.replace(";", "_");
	}

	/**
	 * Holiday id with prefix "sh_", e.g. "3;20" gives "sh_3_20".
	 */
	public static String getSaloonHolydayKey(final String key) {
		return "sh_" + key.replace(";", "_");
	}

	public static String getEmployeeSaloonNoteKey(final String key) {
		return "esn_" + key.replace(";", "_");
	}

	/**
	 * Default service time id; the four-argument service time overload discards it when a non-null
	 * recordKey is supplied.
	 */
	public static String getEmployeeSaloonServiceTimeKey(final String key) {
		return "esst_" + key.replace(";", "_");
	}

	public static String getEmployeeSaloonRuleKey(final String key) {
		return "esr_" + key.replace(";", "_");
	}

	/**
	 * Map saloonRule to CalReference
	 * 
	 * @param calReference
	 * @param saloonRule
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final SaloonRule saloonRule) {
		// The bean is checked before calReference is touched, so a null bean leaves the reference
		// unmodified; a null calReference fails later, at its first use.
		if (saloonRule == null) {
			throw new NullPointerException();
		}

		// A rule with key "4;9" gets id "s_4_9" and type code "sr".
		calReference.setCore(getSaloonKey(saloonRule.getKey()), "sr");
		calReference.setCalNo(saloonRule.getSaloonNo());

		// The saloon number is kept twice, as the calendar number and as the "saloonNo" property.
		calReference.addProperty("saloonNo", saloonRule.getSaloonNo());
		
		calReference.addProperty("ruleType", saloonRule.getRuleType());

		calReference.addProperty("fromDate", saloonRule.getFromDate());
		calReference.addProperty("toDate", saloonRule.getToDate());
		
		calReference.addProperty("weekdayPattern", saloonRule.getWeekdayPattern());
		
		// One from/to pair per weekday, from Sunday to Saturday; the values are passed through
		// unconverted, so their format is whatever the bean getters return.
		calReference.addProperty("sunFromHhmmss", saloonRule.getSunFromHhmmss());
		calReference.addProperty("sunToHhmmss", saloonRule.getSunToHhmmss());
		calReference.addProperty("monFromHhmmss", saloonRule.getMonFromHhmmss());
		calReference.addProperty("monToHhmmss", saloonRule.getMonToHhmmss());
		calReference.addProperty("tueFromHhmmss", saloonRule.getTueFromHhmmss());
		calReference.addProperty("tueToHhmmss", saloonRule.getTueToHhmmss());
		calReference.addProperty("wedFromHhmmss", saloonRule.getWedFromHhmmss());
		calReference.addProperty("wedToHhmmss", saloonRule.getWedToHhmmss());
		calReference.addProperty("thuFromHhmmss", saloonRule.getThuFromHhmmss());
		calReference.addProperty("thuToHhmmss", saloonRule.getThuToHhmmss());
		calReference.addProperty("friFromHhmmss", saloonRule.getFriFromHhmmss());
		calReference.addProperty("friToHhmmss", saloonRule.getFriToHhmmss());
		calReference.addProperty("satFromHhmmss", saloonRule.getSatFromHhmmss());
		calReference.addProperty("satToHhmmss", saloonRule.getSatToHhmmss());

		return calReference;
	}
	
	/**
	 * Map EmployeeSaloonRule to CalReference
	 * 
	 * @param calReference
	 * @param employeeSaloonRule
	 * @param resourceId
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final EmployeeSaloonRule employeeSaloonRule, final String resourceId) {
		if (employeeSaloonRule == null) {
			throw new NullPointerException();
		}
		calReference.setCalNo(employeeSaloonRule.getSaloonNo());
		calReference.setCore(getEmployeeSaloonRuleKey(employeeSaloonRule.getKey()), "esr");  // register calendar

		// resourceId comes from the caller and is stored as given, null included; the rule bean
		// itself contributes no resource link.
		calReference.addProperty("resourceId", resourceId);

		calReference.addProperty("saloonNo", employeeSaloonRule.getSaloonNo());
		
		calReference.addProperty("ruleType", employeeSaloonRule.getRuleType());

		calReference.addProperty("fromDate", employeeSaloonRule.getFromDate());
		calReference.addProperty("toDate", employeeSaloonRule.getToDate());
		
		calReference.addProperty("weekdayPattern", employeeSaloonRule.getWeekdayPattern());

		// Each weekday gets five properties (from, to, utilization, online, school), following the
		// same Sunday-to-Saturday order as the saloon rule overload.
		calReference.addProperty("sunFromHhmmss", employeeSaloonRule.getSunFromHhmmss());
		calReference.addProperty("sunToHhmmss", employeeSaloonRule.getSunToHhmmss() );
		calReference.addProperty("sunUtilization", employeeSaloonRule.getSunUtilization());
		calReference.addProperty("sunOnline", employeeSaloonRule.getSunOnline());
		calReference.addProperty("sunSchool", employeeSaloonRule.getSunSchool());
		
		calReference.addProperty("monFromHhmmss", employeeSaloonRule.getMonFromHhmmss());
		calReference.addProperty("monToHhmmss", employeeSaloonRule.getMonToHhmmss() );
		calReference.addProperty("monUtilization", employeeSaloonRule.getMonUtilization());
		calReference.addProperty("monOnline", employeeSaloonRule.getMonOnline());
		calReference.addProperty("monSchool", employeeSaloonRule.getMonSchool());
		
		calReference.addProperty("tueFromHhmmss", employeeSaloonRule.getTueFromHhmmss());
		calReference.addProperty("tueToHhmmss", employeeSaloonRule.getTueToHhmmss() );
		calReference.addProperty("tueUtilization", employeeSaloonRule.getTueUtilization());
		calReference.addProperty("tueOnline", employeeSaloonRule.getTueOnline());
		calReference.addProperty("tueSchool", employeeSaloonRule.getTueSchool());
		
		calReference.addProperty("wedFromHhmmss", employeeSaloonRule.getWedFromHhmmss());
		calReference.addProperty("wedToHhmmss", employeeSaloonRule.getWedToHhmmss() );
		calReference.addProperty("wedUtilization", employeeSaloonRule.getWedUtilization());
		calReference.addProperty("wedOnline", employeeSaloonRule.getWedOnline());
		calReference.addProperty("wedSchool", employeeSaloonRule.getWedSchool());
		
		calReference.addProperty("thuFromHhmmss", employeeSaloonRule.getThuFromHhmmss());
		calReference.addProperty("thuToHhmmss", employeeSaloonRule.getThuToHhmmss() );
		calReference.addProperty("thuUtilization", employeeSaloonRule.getThuUtilization());
		calReference.addProperty("thuOnline", employeeSaloonRule.getThuOnline());
		calReference.addProperty("thuSchool", employeeSaloonRule.getThuSchool());
		
		calReference.addProperty("friFromHhmmss", employeeSaloonRule.getFriFromHhmmss());
		calReference.addProperty("friToHhmmss", employeeSaloonRule.getFriToHhmmss() );
		calReference.addProperty("friUtilization", employeeSaloonRule.getFriUtilization());
		calReference.addProperty("friOnline", employeeSaloonRule.getFriOnline());
		calReference.addProperty("friSchool", employeeSaloonRule.getFriSchool());
		
		calReference.addProperty("satFromHhmmss", employeeSaloonRule.getSatFromHhmmss());
		calReference.addProperty("satToHhmmss", employeeSaloonRule.getSatToHhmmss() );
		calReference.addProperty("satUtilization", employeeSaloonRule.getSatUtilization());
		calReference.addProperty("satOnline", employeeSaloonRule.getSatOnline());
		calReference.addProperty("satSchool", employeeSaloonRule.getSatSchool());

		return calReference;
	}
	/**
	 * Map EmployeeSaloonNote to CalReference
	 * 
	 * @param calReference
	 * @param employeeSaloonNote
	 * @param resourceId
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final EmployeeSaloonNote employeeSaloonNote, final String resourceId) {
		if (employeeSaloonNote == null) {
			throw new NullPointerException();
		}
		calReference.setCalNo(employeeSaloonNote.getSaloonNo());
		// The note's begin timestamp becomes the reference date; it is not also stored as a
		// property here, unlike the SaloonNote overload.
		calReference.setDate(employeeSaloonNote.getBeginTs());
		calReference.setCore(getEmployeeSaloonNoteKey(employeeSaloonNote.getKey()), "esn");  // register calendar

		calReference.addProperty("resourceId", resourceId);

		calReference.addProperty("commentTxt", employeeSaloonNote.getCommentTxt());
		// The read flag goes through Utils.isTrue, whereas the SaloonNote overload stores the raw
		// flag, so consumers see different value forms for the two note types.
		calReference.addProperty("readFlag", Utils.isTrue(employeeSaloonNote.getReadFlag()));
		
		return calReference;
	}

	/**
	 * Map EmployeeSaloonServiceTime to CalReference
	 * 
	 * @param calReference
	 * @param employeeSaloonServiceTime
	 * @param resourceId
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final EmployeeSaloonServiceTime employeeSaloonServiceTime, final String resourceId) {
		// Passing a null recordKey makes the four-argument overload use the generated "esst_" id.
		return CrsReferenceMapper.map(calReference, employeeSaloonServiceTime, resourceId, null);
	}

	/**
	 * Map EmployeeSaloonServiceTime to CalReference
	 * 
	 * @param calReference
	 * @param employeeSaloonServiceTime
	 * @param resourceId
	 * @param recordKey overrides the generated key if not null
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final EmployeeSaloonServiceTime employeeSaloonServiceTime, final String resourceId,
			String recordKey) {
		if (employeeSaloonServiceTime == null) {
			throw new NullPointerException();
		}

		// E.g. key "10;2" gives default id "esst_10_2".
		String id=CrsReferenceMapper.getEmployeeSaloonServiceTimeKey(employeeSaloonServiceTime.getKey());
		// extern gesetzter record key
		if (recordKey!=null) {
			// A caller-supplied key is used verbatim, with no prefix and no semicolon replacement.
			id=recordKey;
		}
		
		calReference.setCore(id, "esst");
		calReference.addProperty("resourceId", resourceId);
		calReference.setCalNo(employeeSaloonServiceTime.getSaloonNo());
		// The service day is held as an integer and converted through
		// CalendarUtils.getDateByInteger.
		calReference.setDate(CalendarUtils.getDateByInteger(employeeSaloonServiceTime.getDay()));

		calReference.addProperty("utilization", employeeSaloonServiceTime.getUtilization());
		// is absent?
		if (Utils.isTrue(employeeSaloonServiceTime.getAbsent())) {
			calReference.addProperty("isAbsent", employeeSaloonServiceTime.getAbsent());
			return calReference;
		}

		// Start and end are written only when a begin timestamp exists; with a begin but no
		// duration, "end" is still added, with a null value.
		final Date fromDate = employeeSaloonServiceTime.getBeginTs();
		if (fromDate != null) {
			Date toDate = null;
			final Long duration = employeeSaloonServiceTime.getDurationMillis();
			if (duration != null) {
				// End is begin plus the duration in milliseconds, e.g. a 09:00 begin with 5400000
				// ms gives 10:30.
				toDate = new Date(fromDate.getTime() + duration.longValue());
			}

			calReference.addProperty("start", fromDate);
			calReference.addProperty("end", toDate);
		}
		return calReference;
	}

	/**
	 * Map a saloonEmployee to calendar
	 * 
	 * @param calReference
	 * @param saloonEmployee
	 * @param resourceId
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final SaloonEmployee saloonEmployee, final String resourceId) {
		if (saloonEmployee == null) {
			throw new NullPointerException();
		}

		calReference.setCore(CrsReferenceMapper.getSaloonEmployeeKey(saloonEmployee.getKey()), "se"); // register calendar se - saloonEmployee
		calReference.setCalNo(saloonEmployee.getSaloonNo());

		calReference.addProperty("resourceId", resourceId);

		// A null, empty or whitespace-only comment leaves the "commentTxt" property out entirely
		// rather than storing it.
		if (saloonEmployee.getCommentTxt() != null && !saloonEmployee.getCommentTxt().isEmpty() && !saloonEmployee.getCommentTxt().isBlank()) {
			calReference.addProperty("commentTxt", saloonEmployee.getCommentTxt());
		}

		calReference.addProperty("beginDate", saloonEmployee.getBeginDate());
		calReference.addProperty("endDate", saloonEmployee.getEndDate());

		// The saloon number appears both as the calendar number and under the property name
		// "calNo".
		calReference.addProperty("calNo", saloonEmployee.getSaloonNo());
		calReference.addProperty("employeeType", saloonEmployee.getEmployeeType());
		calReference.addProperty("ordinalPosition", saloonEmployee.getOrdinalPosition());

		return calReference;
	}

	/**
	 * 
	 * Map SaloonNote to CalReference
	 * 
	 * @param calReference
	 * @param saloonNote
	 * @return registers SaloonNote in cal
	 */
	public static CalReference map(final CalReference calReference, final SaloonNote saloonNote) {
		if (saloonNote == null) {
			throw new NullPointerException();
		}
		calReference.setCore(CrsReferenceMapper.getSaloonNoteKey(saloonNote.getKey()), "sn"); // register calendar sn=saloonNote
		calReference.setCalNo(saloonNote.getSaloonNo());
		// The note's begin timestamp serves as the reference date and is also copied to the
		// "beginTs" property.
		calReference.setDate(saloonNote.getBeginTs());

		// Same rule as for saloon employees: blank comments produce no "commentTxt" property.
		if (saloonNote.getCommentTxt() != null && !saloonNote.getCommentTxt().isEmpty() && !saloonNote.getCommentTxt().isBlank()) {

			calReference.addProperty("commentTxt", saloonNote.getCommentTxt());
		}

		calReference.addProperty("beginTs", saloonNote.getBeginTs());
		calReference.addProperty("saloonNo", saloonNote.getSaloonNo());
		// Stored as returned by the bean, without the Utils.isTrue conversion used for employee
		// notes.
		calReference.addProperty("readFlag", saloonNote.getReadFlag());
		return calReference;
	}
	/**
	 * map saloon to CalReference
	 * 
	 * @param calReference
	 * @param saloon
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final Saloon saloon) {
		if (saloon == null) {
			throw new NullPointerException();
		}
		// The id is the saloon number as a plain decimal string, e.g. 42 gives "42"; intValue()
		// throws NullPointerException when the saloon number is null.
		calReference.setCore(saloon.getSaloonNo().intValue() + "", "s"); // register calendar s=saloon
		calReference.setCalNo(saloon.getSaloonNo());
		calReference.addProperty("saloonNm", saloon.getSaloonNm());
		// The property name "saloonCountryCd" differs from the getter name, so readers must use
		// the property name.
		calReference.addProperty("saloonCountryCd", saloon.getCountryCd());
		return calReference;
	}
	/**
	 * map SaloonHolyday to CalReference
	 * 
	 * @param calReference
	 * @param saloonHolyday
	 * @return the filled calReference
	 */
	
	public static CalReference map(final CalReference calReference, final SaloonHolyday saloonHolyday) {
		if (saloonHolyday == null) {
			throw new NullPointerException();
		}

		calReference.setCore(CrsReferenceMapper.getSaloonHolydayKey(saloonHolyday.getKey()), "sh"); // register calendar saloonHolyday sh
		calReference.setCalNo(saloonHolyday.getSaloonNo());
		// The holiday date is both the reference date and the "holydayDate" property.
		calReference.setDate(saloonHolyday.getHolydayDate());

		calReference.addProperty("holydayDate", saloonHolyday.getHolydayDate());
		calReference.addProperty("saloonNo", saloonHolyday.getSaloonNo());
		calReference.addProperty("holydayNm", saloonHolyday.getHolydayNm());

		return calReference;
	}

	/**
	 * map order reference for an order
	 * 
	 * @param calReference
	 * @param order
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final Order order) {
		if (order == null) {
			throw new NullPointerException();
		}
	
		// Only the identity and calendar number are set; order details are carried by the CalOrder
		// overload instead.
		calReference.setCore(CrsReferenceMapper.getOrderKey(order.getKey()), "o"); // register calendar order o=order
		calReference.setCalNo(order.getSaloonNo());

		return calReference;
	}

	/**
	 * Map calCustomer to CalReference
	 * 
	 * @param calReference
	 * @param calCustomer
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final CalCustomer calCustomer) {
		if (calCustomer == null) {
			throw new NullPointerException();
		}

		// No calendar number is set for customers; the id comes from the id field through
		// getCustomerKey.
		calReference.setCore(CrsReferenceMapper.getCustomerKey(calCustomer.id), "c"); // register calendar c=customer

		// Several property names differ from the field names (firstName becomes "firstNm",
		// isRegular becomes "isSteady", accepted becomes "acceptDataProtection"); readers of the
		// properties depend on these names.
		calReference.addProperty("customerId", calCustomer.customerId);
		calReference.addProperty("firstNm", calCustomer.firstName);
		calReference.addProperty("lastNm", calCustomer.lastName);

		calReference.addProperty("birthdate", calCustomer.birthdate);
		calReference.addProperty("isSteady", calCustomer.isRegular);
		calReference.addProperty("isNew", calCustomer.isNew);
		calReference.addProperty("isArchived", calCustomer.isArchived);

		calReference.addProperty("commentTxt", calCustomer.commentTxt);
		calReference.addProperty("acceptDataProtection", calCustomer.accepted);
		calReference.addProperty("groupNo", calCustomer.groupNo);

		calReference.addProperty("title", calCustomer.title);
		calReference.addProperty("email", calCustomer.email);
		calReference.addProperty("mobile", calCustomer.mobile);
		
		calReference.addProperty("salutationNo", calCustomer.salutationNo);
		

		return calReference;
	}

	/**
	 * Map calOrder to CalReference
	 * 
	 * @param calReference
	 * @param calOrder
	 * @return the filled calReference
	 */
	public static CalReference map(final CalReference calReference, final CalOrder calOrder) {
		if (calOrder == null) {
			throw new NullPointerException();
		}

		// The id is taken verbatim, without getOrderKey, yet uses the same type code "o" as the
		// Order overload; no calendar number is set, and the saloon number is only a property.
		calReference.setCore(calOrder.id, "o"); // register calendar order o=order

		calReference.addProperty("orderId", calOrder.orderId);

		calReference.addProperty("saloonNo", calOrder.saloonNo);

		calReference.addProperty("posDone", calOrder.posDone);
		calReference.addProperty("done", calOrder.done);

		calReference.addProperty("canceled", calOrder.canceled);
		calReference.addProperty("online", calOrder.online);

		calReference.addProperty("app", calOrder.app);
		
		calReference.addProperty("crs", calOrder.crs);

		calReference.addProperty("isTemp", calOrder.isTemp);
		calReference.addProperty("isPreauth", calOrder.isPreauth);
		calReference.addProperty("preauthId", calOrder.preauthId);
		calReference.addProperty("preauthAmount", calOrder.preauthAmount);

		calReference.addProperty("reminderEmail", calOrder.reminderEmail);
		calReference.addProperty("reminderSms", calOrder.reminderSms);

		calReference.addProperty("commentTxt", calOrder.commentTxt);
		calReference.addProperty("onlineCommentTxt", calOrder.onlineCommentTxt);

		calReference.addProperty("customerId", calOrder.customerId);
		calReference.addProperty("confirmationSent", calOrder.confirmationSent);

		// The customer goes through the CalCustomer overload on a separate reference, and only its
		// property map is embedded, so the customer id string is not carried over; a null customer
		// throws after the earlier properties were already added to calReference.
		final CalReference customerReference = new CalReference();
		map(customerReference, calOrder.customer);

		calReference.addProperty("customer", customerReference.getProperties());
		calReference.addProperty("beginTs", calOrder.beginTs);
		calReference.addProperty("endTs", calOrder.endTs);

		calReference.addProperty("isSerial", calOrder.isSerial);

		calReference.addProperty("orderPayed", calOrder.orderPayed);
		calReference.addProperty("orderPayedDone", calOrder.orderPayedDone);
		calReference.addProperty("orderPayedAmount", calOrder.orderPayedAmount);
		calReference.addProperty("orderPayedTxt", calOrder.orderPayedTxt);
		
		// The property name "editedByEmployeeTxt" differs from the field orderEditedByTxt.
		calReference.addProperty("editedByEmployeeTxt", calOrder.orderEditedByTxt);
		
		calReference.addProperty("onlineInfo", calOrder.onlineInfo);
		
		calReference.addProperty("createdTs", calOrder.createdTs);
		calReference.addProperty("modifiedTs", calOrder.modifiedTs);
		
		return calReference;
	}

}
