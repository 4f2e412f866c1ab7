/*
 * Serves the REST operations on salon customers: statistic groups and tags, creating and updating
 * customers together with their data-protection and marketing consent, sending one-off SMS and
 * e-mail, searching (local view or a remote full-text service over HTTP), history views,
 * per-customer item durations and a few generic row operations keyed by "clientNo;customerId".
 * Every handler takes the client number from the request, obtains that client's calendar instance
 * from the servlet, validates input, builds one or more transactions and runs them through
 * executeAgent, then writes into the response Document. Handlers return null on success or a
 * dotted error key string, and stop at the first failed check. add relies on createAddTransaction
 * to fill its bulk insert. add, update and the three searches all shape customers through the
 * private append method.
 */
package de.mibetix.caldas.requests;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.beans.CrsPaginatedQuery;
import de.mibetix.caldas.crs.CrsReferenceMapper;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Encoding;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerItem;
import net.mibetix.crs.beans.CustomerLog;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.CustomerPolicyMarketing;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.MarketingRequest;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.StatisticGroup;
import net.mibetix.crs.beans.StatisticGroupTag;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;
import net.mibetix.crs.views.TBulkDeleteStatisticGroup;
import net.mibetix.crs.views.TBulkDeleteStatisticGroupTag;
import net.mibetix.crs.views.TBulkInsertCustomer;
import net.mibetix.crs.views.TBulkUpdateCustomer;
import net.mibetix.crs.views.TBulkUpsertStatisticGroupAndTags;
import net.mibetix.crs.views.TInsertCustomer;
import net.mibetix.crs.views.TQueuedMarketingMail;
import net.mibetix.crs.views.TSendCustomerSms;
import net.mibetix.crs.views.TSendMessageMail;
import net.mibetix.crs.views.TStoreCustomerDataProtection;
import net.mibetix.crs.views.TStoreCustomerMarketing;
import net.mibetix.crs.views.TUpdateCustomer;
import net.mibetix.crs.views.TUpsertCustomerItem;
import net.mibetix.crs.views.TViewAbsentOrder2;
import net.mibetix.crs.views.TViewCustomer3;
import net.mibetix.crs.views.TViewCustomerItems;
import net.mibetix.crs.views.TViewCustomerLogs;
import net.mibetix.crs.views.TViewOldOrder2;
import net.mibetix.crs.views.TViewPaymentOrder;
import net.mibetix.crs.views.VRCalCustomer;
import net.mibetix.crs.views.VRCustomerItem;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

import org.bson.Document;

/**
 * Handlers keep no calendar instance or customer data in fields; each call resolves everything
 * again from the request, so the methods can be called in any order. Request parsing and response
 * writing go through the inherited getX, setX and hasAttribute helpers, and the inherited
 * httpClient is used for full-text search.
 */
public class AbstractCrsCustomersRestRequest extends AbstractCrsRestRequest {

    /**
     * Output is a flat "tagList" with one document per tag, enriched with its group's colour.
     * Groups are loaded first so that each tag can look up its group by statistic group number
     * while the tags are converted.
     */
    protected String loadStatisticTags(final CalDasServlet servlet, final IRestResponse restResponse,
            final Document request, final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        // A failure to obtain the calendar instance is only logged here. The null check that
        // follows turns both a thrown IOException and a null return into "error.noCalInstance",
        // and most handlers below repeat this pattern.
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        // The client and client-option rows are read only to prove the client exists. Their
        // contents are not used further in this method, but a missing row aborts with a
        // method-specific key.
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.loadStatisticTags.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.loadStatisticTags.readClientOption";
        }
        // Both views set the client flag to true before running. The group results go into a cache
        // whose getBeans() is looked up by statistic group number further down.
        final TView tViewStatisticGroups = new TView(StatisticGroup.class.getName());
        tViewStatisticGroups.setClient(true);
        final StatisticGroupCache sgc = new StatisticGroupCache();
        try {
            calDasCalendarInstance.executeAgent(tViewStatisticGroups, sgc);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.loadStatisticTags.loadFailed";
        }

        // Tags are collected in a second pass so the group cache is already complete when the join
        // below needs it.
        final TView tViewStatisticGroupTags = new TView(StatisticGroupTag.class.getName());
        tViewStatisticGroupTags.setClient(true);
        final StatisticGroupTagsCache sgtc = new StatisticGroupTagsCache();
        try {
            calDasCalendarInstance.executeAgent(tViewStatisticGroupTags, sgtc);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.loadStatisticTags.loadFailed";
        }
        final ArrayList<Document> tags = new ArrayList<>();
        for (final StatisticGroupTag sgt : sgtc.getBeans()) {
            final Document d = new Document();
            this.setInteger(d, "clientNo", sgt.getClientNo());
            this.setInteger(d, "statisticGroupNo", sgt.getStatisticGroupNo());
            this.setInteger(d, "statisticGroupTagNo", sgt.getStatisticGroupTagNo());
            // Whatever coalesce returns for a null fixed flag is what gets written, so a tag
            // stored without the flag is reported with FALSE instead of a missing key.
            this.setBoolean(d, "statisticGroupTagFixed", Utils.coalesce(sgt.getStatisticGroupTagFixed(), Boolean.FALSE));
            this.setString(d, "statisticGroupTagNm", sgt.getStatisticGroupTagNm());
            // A tag whose group is absent from the cache, or whose group has no colour, gets no
            // "statisticGroupColor" key at all instead of a null value.
            final StatisticGroup sg = sgc.getBeans().get(sgt.getStatisticGroupNo());
            if (sg != null) {
                if (sg.getStatisticGroupColor() != null) {
                    this.setString(d, "statisticGroupColor", sg.getStatisticGroupColor());
                }
            }
            tags.add(d);
        }

        // The list is attached even when it is empty, so callers always find "tagList" on success.
        response.append("tagList", tags);

        return null;
    }

    /**
     * Creates or updates one statistic group together with its tags in a single bulk transaction.
     * The group number and every tag's client and group numbers come from the group, so request
     * tags cannot point at another group.
     */
    protected String upsertGroupAndTags(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.upsertGroupAndTags.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.upsertGroupAndTags.readClientOption";
        }
        // Group fields come straight from the request; absent keys reach the bean as whatever the
        // getters return for a missing attribute.
        final StatisticGroup sg = new StatisticGroup();
        sg.setClientNo(clientNo);
        sg.setStatisticGroupNo(this.getInteger(request, "statisticGroupNo"));
        sg.setStatisticGroupNm(this.getString(request, "statisticGroupNm"));
        sg.setStatisticGroupColor(this.getString(request, "statisticGroupColor"));
        sg.setStatisticGroupFixed(this.getBoolean(request, "statisticGroupFixed"));

        final ArrayList<StatisticGroupTag> tags = new ArrayList<StatisticGroupTag>();
        // Without "statisticGroupTags" the bulk still runs, with an empty tag list.
        if (this.hasAttribute(request, "statisticGroupTags")) {
            final List<Document> docTags = this.getList(request, "statisticGroupTags", Document.class);
            for (final Document docTag : docTags) {
                final StatisticGroupTag tag = new StatisticGroupTag();
                tag.setClientNo(clientNo);
                tag.setStatisticGroupNo(sg.getStatisticGroupNo());
                tag.setStatisticGroupTagNo(this.getInteger(docTag, "statisticGroupTagNo"));
                tag.setStatisticGroupTagNm(this.getString(docTag, "statisticGroupTagNm"));
                tag.setStatisticGroupTagFixed(this.getBoolean(docTag, "statisticGroupTagFixed"));
                tags.add(tag);
            }
        }

        final TBulkUpsertStatisticGroupAndTags tBulk = new TBulkUpsertStatisticGroupAndTags();
        tBulk.setStg(sg);
        tBulk.setStgtList(tags);

        // The agent signals a business failure by returning a String rather than throwing. Any
        // other return value, including null, counts as success.
        Object resp = null;
        try {
            resp = calDasCalendarInstance.executeAgent(tBulk);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.upsertGroupAndTags.loadFailed";
        }
        // The agent's text becomes the last segment of the key; for example, a returned "x" yields
        // "error.customers.upsertGroupAndTags.x".
        if (resp != null && (resp instanceof String)) {
            return "error.customers.upsertGroupAndTags." + ((String) resp);
        }

        return null;
    }

    /**
     * Deletes a statistic group identified only by client and group number. The bulk agent
     * receives a bean with just those two key fields set.
     */
    protected String deleteStatisticGroup(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.deleteStatisticGroup.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.deleteStatisticGroup.readClientOption";
        }
        final StatisticGroup sg = new StatisticGroup();
        sg.setClientNo(clientNo);
        sg.setStatisticGroupNo(this.getInteger(request, "statisticGroupNo"));

        final TBulkDeleteStatisticGroup tBulk = new TBulkDeleteStatisticGroup();
        tBulk.setStg(sg);

        Object resp = null;
        try {
            resp = calDasCalendarInstance.executeAgent(tBulk);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.deleteStatisticGroup.loadFailed";
        }
        // As in the upsert, a String result from the agent is appended to the method's error
        // prefix.
        if (resp != null && (resp instanceof String)) {
            return "error.customers.deleteStatisticGroup." + ((String) resp);
        }

        return null;
    }

    /**
     * Deletes one tag, identified by client, group and tag number, through its own bulk
     * transaction.
     */
    protected String deleteStatisticGroupTag(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.deleteStatisticGroupTag.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.deleteStatisticGroupTag.readClientOption";
        }
        // Only the three key fields are set on this bean; no name or fixed flag is sent.
        final StatisticGroupTag sg = new StatisticGroupTag();
        sg.setClientNo(clientNo);
        sg.setStatisticGroupNo(this.getInteger(request, "statisticGroupNo"));
        sg.setStatisticGroupTagNo(this.getInteger(request, "statisticGroupTagNo"));

        final TBulkDeleteStatisticGroupTag tBulk = new TBulkDeleteStatisticGroupTag();
        tBulk.setStatisticGroupTag(sg);

        Object resp = null;
        try {
            resp = calDasCalendarInstance.executeAgent(tBulk);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.deleteStatisticGroupTag.loadFailed";
        }
        if (resp != null && (resp instanceof String)) {
            return "error.customers.deleteStatisticGroupTag." + ((String) resp);
        }

        return null;
    }

    /**
     * Wrapper function to get the information from request and response JSON documents
     * and call the append-function for returning the Customer object
     */
    protected String add(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {

        // createAddTransaction must run before executeAgent, because it is what fills tBulk. The
        // two consent strings are derived from the request first, so the response echoes them
        // later unless data protection is switched off.
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final TBulkInsertCustomer tBulk = new TBulkInsertCustomer();

        // Both values come from the two private getters below, so each status has exactly two
        // possible values here: "ACCEPTED" or "UNUSED" for marketing, and "ACCEPTED" or "OPEN" for
        // data protection.
        String dataProtectionStatus = this.getDataProtectionStatus(request);
        String marketingStatus = this.getMarketingStatusFromRequest(request);

        // A non-null message is already a complete error key. It is returned as is, and nothing is
        // sent to the agent.
        final String message = this.createAddTransaction(calDasCalendarInstance, clientNo, request, tBulk);
        if (message != null) {
            return message;
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.add.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.add.readClientOption";
        }
        // The bulk insert answers with the stored Customer. A thrown IOException is logged, leaves
        // o null and ends in "error.customers.add.storeFailed".
        Customer o = null;
        try {
            o = (Customer) calDasCalendarInstance.executeAgent(tBulk);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        if (o != null) {
            // With data protection switched off for the client, the response reports the fixed
            // pair "UNUSED"/"OPEN" whatever the request asked for. The tag list in the response is
            // always empty here.
            if (Utils.isTrue(clientOption.getDisableDataProtection())) {
                this.append(response, o, "UNUSED", "OPEN", new ArrayList<>());
            }
            else {
                this.append(response, o, marketingStatus, dataProtectionStatus, new ArrayList<>());
            }
        }
        else {
            return "error.customers.add.storeFailed";
        }

        return null;
    }

    /**
     * Maps the request flag to a marketing status; for example, {"acceptMarketing": true} gives
     * "ACCEPTED", and false or an absent key gives "UNUSED".
     */
    private String getMarketingStatusFromRequest(final Document request) {
        return Utils.isTrue(this.getBoolean(request, "acceptMarketing")) ? "ACCEPTED"
                : "UNUSED";
    }

    /**
     * Maps the request flag to a data-protection status; true gives "ACCEPTED", and false or
     * absent gives "OPEN".
     */
    private String getDataProtectionStatus(final Document request) {
        return Utils.isTrue(this.getBoolean(request, "acceptDataProtection")) ? "ACCEPTED"
                : "OPEN";
    }

    /**
     * Validates the new-customer request and appends the needed transactions to tBulk, returning
     * null on success or an error key. Checks run in a fixed order: client, client option, saloon
     * number and saloon, salutation, first name, last name, e-mail. An early error leaves tBulk
     * without a customer insert, but once the statistic tag list is set, a later consent error can
     * still return with that list attached.
     */
    protected String createAddTransaction(final CalDasCalendarInstance calDasCalendarInstance, final Integer clientNo,
            final Document request, final TBulkInsertCustomer tBulk) throws IOException {
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.add.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.add.readClientOption";
        }

        // The saloon number is mandatory and must name an existing saloon of this client. It is
        // later stored on the bulk and used for the invitation mail.
        final Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.customers.add.missingSaloonNo";
        }

        final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.customers.add.readSaloon";
        }

        // Salutation and both names are required on creation, unlike the remaining fields, which
        // may be absent and are stored as null.
        final Integer customerSalutationNo = this.getInteger(request, "salutationNo");
        if (customerSalutationNo == null) {
            return "error.customers.add.missingSalutationNo";
        }
        final String customerFirstNm = super.getString(request, "firstNm");
        if (customerFirstNm == null) {
            return "error.customers.add.missingFirstNm";
        }
        final String customerLastNm = super.getString(request, "lastNm");
        if (customerLastNm == null) {
            return "error.customers.add.missingLastNm";
        }

        final Integer groupNo = super.getInteger(request, "groupNo");
        final Integer customerNo = super.getInteger(request, "customerNo");
        final String customerTitle = super.getString(request, "title");
        final Date customerBirthdate = super.getDate(request, "birthdate");
        final Boolean customerSteady = super.getBoolean(request, "isSteady");
        final Boolean isChild = super.getBoolean(request, "isChild");
        final String customerPostalCd = super.getString(request, "postalCd");
        final String customerCountryCd = super.getString(request, "countryCd");
        final String customerStreet = super.getString(request, "street");
        final String customerCity = super.getString(request, "city");
        final String customerCommentTxt = super.getString(request, "commentTxt");
        final Boolean customerPhone1Sms = super.getBoolean(request, "isPhone1Sms");
        final Boolean customerPhone2Sms = super.getBoolean(request, "isPhone2Sms");
        final Boolean customerPhone3Sms = super.getBoolean(request, "isPhone3Sms");
        final Boolean customerReminderEmail = super.getBoolean(request, "isReminderEmail");
        final Boolean customerReminderSms = super.getBoolean(request, "isReminderSms");
        // Only the birthday and feedback mail flags are coalesced with FALSE; the other Boolean
        // fields stay null when the request omits them.
        final Boolean customerBirthdayMail = Utils.coalesce(super.getBoolean(request, "customerBirthdayMail"), Boolean.FALSE);
        final Boolean customerFeedbackMail = Utils.coalesce(super.getBoolean(request, "customerFeedbackMail"), Boolean.FALSE);
        final String customerPhone1 = super.getString(request, "phone1");
        final String customerPhone2 = super.getString(request, "phone2");
        final String customerPhone3 = super.getString(request, "phone3");

        // The e-mail is checked with the inherited isBadEmail before anything is built, so an
        // invalid address never reaches a transaction.
        final String customerEmail = super.getString(request, "email");
        if (super.isBadEmail(customerEmail)) {
            return "error.customers.add.invalidEmail";
        }
        final Integer orderNotificationAccepted = super.getInteger(request, "orderNotificationAccepted");

        // The list stays null when the request has no "customerStatisticTags" key, which the bulk
        // receives unchanged. An empty array in the request yields an empty Vector instead.
        Vector<StatisticGroupTagCustomer> stgtCustomer = null;
        if (this.hasAttribute(request, "customerStatisticTags")) {
            stgtCustomer = new Vector<StatisticGroupTagCustomer>();
            final List<Document> list = this.getList(request, "customerStatisticTags", Document.class);
            for (final Document le : list) {
                final StatisticGroupTagCustomer sgtc = new StatisticGroupTagCustomer();
                sgtc.setClientNo(clientNo);
                sgtc.setStatisticGroupNo(this.getInteger(le, "statisticGroupNo"));
                sgtc.setStatisticGroupTagNo(this.getInteger(le, "statisticGroupTagNo"));
                stgtCustomer.add(sgtc);
            }
        }
        tBulk.setStgtCustomerList(stgtCustomer);

        // The customer number and group number are copied as given and may be null; no customer id
        // is set here.
        final Customer bean = new Customer();
        bean.setClientNo(clientNo);
        bean.setCustomerNo(customerNo);
        bean.setCustomerGroupNo(groupNo);
        bean.setCustomerTitle(customerTitle);
        bean.setCustomerLastNm(customerLastNm);
        bean.setCustomerFirstNm(customerFirstNm);
        bean.setCustomerSalutationNo(customerSalutationNo);
        bean.setCustomerCity(customerCity);
        bean.setCustomerStreet(customerStreet);
        bean.setCustomerPostalCd(customerPostalCd);
        bean.setCustomerCountryCd(customerCountryCd);
        bean.setCustomerEmail(customerEmail);
        bean.setCustomerBirthdate(customerBirthdate);
        bean.setCustomerCommentTxt(customerCommentTxt);
        bean.setCustomerPhone1(customerPhone1);
        bean.setCustomerPhone2(customerPhone2);
        bean.setCustomerPhone3(customerPhone3);
        bean.setCustomerPhone1Sms(customerPhone1Sms);
        bean.setCustomerPhone2Sms(customerPhone2Sms);
        bean.setCustomerPhone3Sms(customerPhone3Sms);
        bean.setCustomerReminderEmail(customerReminderEmail);
        bean.setCustomerReminderSms(customerReminderSms);
        bean.setCustomerChild(isChild);
        // Every customer created through this path starts as new and not archived.
        bean.setCustomerNew(Boolean.TRUE);
        bean.setCustomerSteady(customerSteady);
        bean.setArchived(Boolean.FALSE);
        bean.setCustomerBirthdateMail(customerBirthdayMail);
        bean.setCustomerFeedbackMail(customerFeedbackMail);
        bean.setOrderNotificationAccepted(orderNotificationAccepted);

        // The first company and department are taken from the client record, not from the request.
        bean.setFirstCompanyNo(client.getCompanyNo());
        bean.setFirstDepartmentNo(client.getDepartmentNo());

        // With data protection switched off, the bulk gets only the customer insert. No consent
        // row, marketing request or mail is added, and no saloon number is set on the bulk.
        if (Utils.isTrue(clientOption.getDisableDataProtection())) {
            final TInsertCustomer t = new TInsertCustomer();
            t.setRow(bean);
            tBulk.addTransaction(t);
        }
        else {
            // The statuses are derived again from the request with the same getters add uses, so
            // both methods agree on them.
            final String dataProtectionStatus = this.getDataProtectionStatus(request);
            final String marketingStatus = this.getMarketingStatusFromRequest(request);

            // Marketing consent requires an address and accepted data protection; for example,
            // acceptMarketing true with acceptDataProtection false gives "OPEN", which fails with
            // "error.customers.add.dataProtectionNotAccepted".
            if ("ACCEPTED".equals(marketingStatus)) {
                if (Utils.isEmptyOrNull(bean.getCustomerEmail())) {
                    return "error.customers.add.emailNotSet";
                }
                if (!"ACCEPTED".equals(dataProtectionStatus)) {
                    return "error.customers.add.dataProtectionNotAccepted";
                }
            }
            // The customer insert is added to the bulk first, followed by the consent record and
            // then the optional marketing request and mail, so they follow the customer in that
            // order.
            if (!"NOT_ACCEPTED".equals(dataProtectionStatus)) {
                tBulk.setSaloonNo(saloonNo);
                final TInsertCustomer t = new TInsertCustomer();
                t.setRow(bean);

                tBulk.addTransaction(t);

                // The task comment is always "SALOON", and the event type mirrors the status:
                // "ACCEPTED" becomes "SALOON_ACCEPTED", "OPEN" stays "OPEN", and "NOT_ACCEPTED"
                // becomes "SALOON_NOT_ACCEPTED".
                final TStoreCustomerDataProtection storeCustomerDataProtection = new TStoreCustomerDataProtection();
                storeCustomerDataProtection.setTaskComment("SALOON");

                if ("ACCEPTED".equals(dataProtectionStatus)) {
                    storeCustomerDataProtection.setEventType("SALOON_ACCEPTED");
                }
                else if ("OPEN".equals(dataProtectionStatus)) {
                    storeCustomerDataProtection.setEventType("OPEN");
                }
                else if ("NOT_ACCEPTED".equals(dataProtectionStatus)) {
                    storeCustomerDataProtection.setEventType("SALOON_NOT_ACCEPTED");
                }

                final TInsert trInsert = new TInsert();

                // The consent row carries only the client number and the status here; no customer
                // id is set on it in this method.
                final CustomerPolicyDataProtection cpdp = new CustomerPolicyDataProtection();
                cpdp.setClientNo(client.getClientNo());
                cpdp.setAccepted(dataProtectionStatus);

                trInsert.setRow(cpdp);

                storeCustomerDataProtection.setDataProtectionTransaction(trInsert);

                tBulk.addTransaction(storeCustomerDataProtection);

                // Looks up an existing marketing request for this client and e-mail, with the
                // client flag off. This read runs immediately, outside the bulk, so it sees stored
                // data from before the new customer is inserted.
                final TRead trMarketing = new TRead();
                trMarketing.setClient(false);
                final MarketingRequest marketingRequest = new MarketingRequest();
                marketingRequest.setClientNo(client.getClientNo());
                marketingRequest.setLoginNm(bean.getCustomerEmail());
                trMarketing.setKey(marketingRequest);
                trMarketing.setRow(new MarketingRequest());

                MarketingRequest newMarketingRequest = null;
                try {
                    newMarketingRequest = (MarketingRequest) calDasCalendarInstance.executeAgent(trMarketing);
                }
                catch (final IOException e) {
                    // A failed read matters only when marketing was accepted; otherwise it is
                    // ignored and newMarketingRequest stays null.
                    if ("ACCEPTED".equals(marketingStatus)) {
                        e.printStackTrace();
                        return "error.customers.add.readMarketingRequest";
                    }
                }
                TQueuedMarketingMail mail = null;
                Transaction trans = null;
                if ("ACCEPTED".equals(marketingStatus)
                        || "NOT_ACCEPTED".equals(marketingStatus)) {
                    String url = "https://marketing.example/online/service";
                    String marketingUrl = null;
                    try {
                        marketingUrl = url + "?marketing=" + URLEncoder.encode(bean.getCustomerEmail(), "utf-8");
                    }
                    catch (final UnsupportedEncodingException e) {
                    }
                    String marketingInviteUrl = marketingUrl + "&c=i&t=";
                    if (marketingStatus.equals("ACCEPTED")) {
                        // The confirm code is Encoding.md5 of e-mail + "x" + a random UUID, so
                        // every call yields a fresh code. If hashing throws, the code stays the
                        // empty string.
                        String cc = "";
                        try {
                            cc = Encoding.md5(bean.getCustomerEmail() + "x" + UUID.randomUUID()) + "";
                        }
                        catch (final Exception e) {
                        }
                        // An existing request is updated, not duplicated. Without one, a new
                        // request row keyed by client and e-mail is inserted with the code and the
                        // current time.
                        if (newMarketingRequest != null) {
                            try {
                                final TUpdate tuMarketing = new TUpdate();
                                // The clone is taken before the code and timestamp are changed, so
                                // the update's old row keeps the stored values while the new row
                                // carries the changes.
                                tuMarketing.setOldRow((TRow) newMarketingRequest.clone());
                                newMarketingRequest.setConfirmCode(cc);
                                newMarketingRequest.setConfirmTs(new Date());
                                tuMarketing.setRow(newMarketingRequest);
                                trans = tuMarketing;
                            }
                            catch (final CloneNotSupportedException e) {
                            }
                        }
                        else {
                            final TInsert tiMarketing = new TInsert();
                            newMarketingRequest = new MarketingRequest();
                            newMarketingRequest.setClientNo(clientNo);
                            newMarketingRequest.setLoginNm(bean.getCustomerEmail());
                            newMarketingRequest.setConfirmCode(cc);
                            newMarketingRequest.setConfirmTs(new Date());
                            tiMarketing.setRow(newMarketingRequest);
                            trans = tiMarketing;
                        }

                        // The queued mail carries the saloon, the invitation link including the
                        // confirm code and the customer's e-mail and names. It is added to the
                        // bulk after the marketing request transaction.
                        mail = new TQueuedMarketingMail(clientNo, saloonNo, bean.getCustomerId(), marketingInviteUrl + cc,
                                "hermes", true);
                        mail.setCustomerEmail(bean.getCustomerEmail());
                        // Salutations are loaded only on this branch, to turn the salutation
                        // number into text. An unknown number simply leaves the mail's salutation
                        // unset.
                        SalutationReader sr = null;
                        try {
                            sr = new SalutationReader(calDasCalendarInstance);
                        }
                        catch (final TransactException e1) {
                            e1.printStackTrace();
                            return "error.customers.update.loadSalutations";
                        }
                        final Salutation s = sr.getSalutation(bean.getCustomerSalutationNo());
                        if (s != null) {
                            mail.setCustomerSalutation(s.getSalutationValue());
                        }
                        mail.setCustomerFirstNm(bean.getCustomerFirstNm());
                        mail.setCustomerLastNm(bean.getCustomerLastNm());
                    }
                }
                // Either transaction may be null when marketing was not accepted, and then it is
                // skipped.
                if (trans != null) {
                    tBulk.addTransaction(trans);
                }
                if (mail != null) {
                    tBulk.addTransaction(mail);
                }
            }
            else {
                return "error.customers.add.storeFailed";
            }
        }
        return null;
    }

    /**
     * Applies a partial update to an existing customer, then records the consent state and any
     * marketing change in one bulk transaction. Only keys present in the request overwrite stored
     * fields. Required fields are checked on the merged record, so a request holding only "phone1"
     * passes when the stored customer already has names and a salutation.
     */
    protected String update(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.update.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.update.readClientOption";
        }

        // Saloon and customer id are both mandatory and must exist for this client before any
        // field is read.
        final Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.customers.update.missingSaloonNo";
        }

        final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.customers.update.readSaloon";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.update.missingCustomerId";
        }

        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.update.readCustomer";
        }
        // All values are read up front, but each one is applied below only when its key is
        // present.
        final Integer customerSalutationNo = this.getInteger(request, "salutationNo");
        final String customerFirstNm = super.getString(request, "firstNm");
        final String customerLastNm = super.getString(request, "lastNm");

        final Integer groupNo = super.getInteger(request, "groupNo");
        final Integer customerNo = super.getInteger(request, "customerNo");
        final String customerTitle = super.getString(request, "title");
        final Date customerBirthdate = super.getDate(request, "birthdate");
        final Boolean customerSteady = super.getBoolean(request, "isSteady");
        final Boolean customerNew = super.getBoolean(request, "isNew");
        final Boolean archived = super.getBoolean(request, "isArchived");
        final Boolean absent = super.getBoolean(request, "isAbsent");
        final Boolean warning = super.getBoolean(request, "isWarning");
        final Boolean isChild = super.getBoolean(request, "isChild");
        final String customerPostalCd = super.getString(request, "postalCd");
        final String customerCountryCd = super.getString(request, "countryCd");
        final String customerStreet = super.getString(request, "street");
        final String customerCity = super.getString(request, "city");
        final String customerCommentTxt = super.getString(request, "commentTxt");
        final Boolean customerPhone1Sms = super.getBoolean(request, "isPhone1Sms");
        final Boolean customerPhone2Sms = super.getBoolean(request, "isPhone2Sms");
        final Boolean customerPhone3Sms = super.getBoolean(request, "isPhone3Sms");
        final Boolean customerReminderEmail = super.getBoolean(request, "isReminderEmail");
        final Boolean customerReminderSms = super.getBoolean(request, "isReminderSms");
        final String customerPhone1 = super.getString(request, "phone1");
        final String customerPhone2 = super.getString(request, "phone2");
        final String customerPhone3 = super.getString(request, "phone3");
        final String customerEmail = super.getString(request, "email");
        final Integer orderNotificationAccepted = super.getInteger(request, "orderNotificationAccepted");
        final Boolean customerBirthdayMail = Utils.coalesce(super.getBoolean(request, "customerBirthdayMail"), Boolean.FALSE);
        final Boolean customerFeedbackMail = Utils.coalesce(super.getBoolean(request, "customerFeedbackMail"), Boolean.FALSE);

        // The old row is cloned before any setter runs, so the update compares the stored state
        // with the changed one. A clone failure is rethrown as IOException here rather than
        // ignored.
        final TUpdateCustomer t = new TUpdateCustomer();
        try {
            t.setOldRow((Customer) customer.clone());
        }
        catch (final CloneNotSupportedException e) {
            throw new IOException(e);
        }

        // Where hasAttribute reports a key, the value read above is applied even if it is null, so
        // an explicit null clears the field while an omitted key keeps it.
        if (super.hasAttribute(request, "clientNo")) {
            customer.setClientNo(clientNo);
        }
        if (super.hasAttribute(request, "customerNo")) {
            customer.setCustomerNo(customerNo);
        }
        if (super.hasAttribute(request, "groupNo")) {
            customer.setCustomerGroupNo(groupNo);
        }
        if (super.hasAttribute(request, "salutationNo")) {
            customer.setCustomerSalutationNo(customerSalutationNo);
        }
        if (super.hasAttribute(request, "title")) {
            customer.setCustomerTitle(customerTitle);
        }
        if (super.hasAttribute(request, "lastNm")) {
            customer.setCustomerLastNm(customerLastNm);
        }
        if (super.hasAttribute(request, "firstNm")) {
            customer.setCustomerFirstNm(customerFirstNm);
        }
        if (super.hasAttribute(request, "city")) {
            customer.setCustomerCity(customerCity);
        }
        if (super.hasAttribute(request, "street")) {
            customer.setCustomerStreet(customerStreet);
        }
        if (super.hasAttribute(request, "postalCd")) {
            customer.setCustomerPostalCd(customerPostalCd);
        }
        if (super.hasAttribute(request, "countryCd")) {
            customer.setCustomerCountryCd(customerCountryCd);
        }
        if (super.hasAttribute(request, "email")) {
            customer.setCustomerEmail(customerEmail);
        }
        if (super.hasAttribute(request, "birthdate")) {
            customer.setCustomerBirthdate(customerBirthdate);
        }
        if (super.hasAttribute(request, "commentTxt")) {
            customer.setCustomerCommentTxt(customerCommentTxt);
        }
        if (super.hasAttribute(request, "phone1")) {
            customer.setCustomerPhone1(customerPhone1);
        }
        if (super.hasAttribute(request, "phone2")) {
            customer.setCustomerPhone2(customerPhone2);
        }
        if (super.hasAttribute(request, "phone3")) {
            customer.setCustomerPhone3(customerPhone3);
        }
        if (super.hasAttribute(request, "isPhone1Sms")) {
            customer.setCustomerPhone1Sms(customerPhone1Sms);
        }
        if (super.hasAttribute(request, "isPhone2Sms")) {
            customer.setCustomerPhone2Sms(customerPhone2Sms);
        }
        if (super.hasAttribute(request, "isPhone3Sms")) {
            customer.setCustomerPhone3Sms(customerPhone3Sms);
        }
        if (super.hasAttribute(request, "isReminderEmail")) {
            customer.setCustomerReminderEmail(customerReminderEmail);
        }
        if (super.hasAttribute(request, "isReminderSms")) {
            customer.setCustomerReminderSms(customerReminderSms);
        }
        if (super.hasAttribute(request, "isNew")) {
            customer.setCustomerNew(customerNew);
        }
        if (super.hasAttribute(request, "isSteady")) {
            customer.setCustomerSteady(customerSteady);
        }
        if (super.hasAttribute(request, "isChild")) {
            customer.setCustomerChild(isChild);
        }
        if (super.hasAttribute(request, "isArchived")) {
            customer.setArchived(archived);
        }
        if (super.hasAttribute(request, "isAbsent")) {
            customer.setCustomerAbsent(absent);
        }
        if (super.hasAttribute(request, "isWarning")) {
            customer.setCustomerWarning(warning);
        }
        if (super.hasAttribute(request, "orderNotificationAccepted")) {
            customer.setOrderNotificationAccepted(orderNotificationAccepted);
        }
        // The first company and department are overwritten from the client record on every update,
        // whatever the request holds.
        customer.setFirstCompanyNo(client.getCompanyNo());
        customer.setFirstDepartmentNo(client.getDepartmentNo());

        if (super.hasAttribute(request, "customerBirthdayMail")) {
            customer.setCustomerBirthdateMail(customerBirthdayMail);
        }
        if (super.hasAttribute(request, "customerFeedbackMail")) {
            customer.setCustomerFeedbackMail(customerFeedbackMail);
        }

        // A salutation is required only while the customer is not archived; names are required in
        // every case.
        if (!Utils.isTrue(customer.getArchived()) && customer.getCustomerSalutationNo() == null) {
            return "error.customers.update.missingSalutationNo";
        }
        if (customer.getCustomerFirstNm() == null) {
            return "error.customers.update.missingFirstNm";
        }
        if (customer.getCustomerLastNm() == null) {
            return "error.customers.update.missingLastNm";
        }

        // The merged e-mail is checked, so an invalid address already stored fails the update even
        // when the request does not touch "email".
        if (super.isBadEmail(customer.getCustomerEmail())) {
            return "error.customers.update.invalidEmail";
        }
        // As in creation, the tag list stays null when the key is absent and becomes a possibly
        // empty Vector when present.
        Vector<StatisticGroupTagCustomer> stgtCustomer = null;
        if (this.hasAttribute(request, "customerStatisticTags")) {
            stgtCustomer = new Vector<StatisticGroupTagCustomer>();
            final List<Document> list = this.getList(request, "customerStatisticTags", Document.class);
            for (final Document le : list) {
                final StatisticGroupTagCustomer sgtc = new StatisticGroupTagCustomer();
                sgtc.setClientNo(clientNo);
                sgtc.setStatisticGroupNo(this.getInteger(le, "statisticGroupNo"));
                sgtc.setStatisticGroupTagNo(this.getInteger(le, "statisticGroupTagNo"));
                stgtCustomer.add(sgtc);
            }
        }
        t.setRow(customer);
        // With data protection switched off, the customer update and tag list go out alone, and
        // the response reports "UNUSED"/"OPEN". The early return skips all consent and marketing
        // handling below.
        if (Utils.isTrue(clientOption.getDisableDataProtection())) {
            final TBulkUpdateCustomer tBulk = new TBulkUpdateCustomer();
            tBulk.setSaloonNo(saloonNo);
            tBulk.addTransaction(t);
            tBulk.setStgtCustomerList(stgtCustomer);
            Customer o = null;
            try {
                o = (Customer) calDasCalendarInstance.executeAgent(tBulk);
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
            if (o != null) {
                this.append(response, o, "UNUSED", "OPEN", new ArrayList<>());
            }
            else {
                return "error.customers.update.storeFailed";
            }
            return null;
        }
        // When no consent row exists yet, a fresh one keyed by client and customer id is prepared
        // and oldDataProtectionRow stays null, which later selects an insert instead of an update.
        CustomerPolicyDataProtection dataProtectionRow = calDasCalendarInstance.getCustomerPolicyDataProtection(clientNo, customerId,
                false);
        CustomerPolicyDataProtection oldDataProtectionRow = null;
        if (dataProtectionRow == null) {
            final CustomerPolicyDataProtection customerPolicyDataProtection = new CustomerPolicyDataProtection();
            customerPolicyDataProtection.setClientNo(clientNo);
            customerPolicyDataProtection.setCustomerId(customerId);
            try {
                dataProtectionRow = (CustomerPolicyDataProtection) customerPolicyDataProtection.clone();
            }
            catch (final CloneNotSupportedException e) {
                throw new IOException(e);
            }
        }
        else {
            // The old row's status is replaced by readDataProtectionStatus, so the comparison
            // starts from the effective status rather than only the raw column.
            try {
                oldDataProtectionRow = (CustomerPolicyDataProtection) dataProtectionRow.clone();
            }
            catch (final CloneNotSupportedException e) {
                throw new IOException(e);
            }
            oldDataProtectionRow.setAccepted(calDasCalendarInstance.readDataProtectionStatus(clientNo, customerId));
        }
        // The new data-protection status comes from the request flag alone: true gives "ACCEPTED",
        // anything else "OPEN".
        final String dataProtectionStatus = Utils.isTrue(super.getBoolean(request, "acceptDataProtection")) ? "ACCEPTED"
                : "OPEN";
        dataProtectionRow.setAccepted(dataProtectionStatus);

        // Same pattern for marketing. The old status is read using the customer's e-mail after the
        // merge, so a changed address is looked up under its new value.
        CustomerPolicyMarketing marketingRow = calDasCalendarInstance.getCustomerPolicyMarketing(clientNo, customerId, false);
        CustomerPolicyMarketing oldMarketingRow = null;

        if (marketingRow == null) {
            final CustomerPolicyMarketing customerPolicyMarketing = new CustomerPolicyMarketing();
            customerPolicyMarketing.setClientNo(clientNo);
            customerPolicyMarketing.setCustomerId(customerId);
            try {
                marketingRow = (CustomerPolicyMarketing) customerPolicyMarketing.clone();
            }
            catch (final CloneNotSupportedException e) {
                throw new IOException(e);
            }
        }
        else {
            try {
                oldMarketingRow = (CustomerPolicyMarketing) marketingRow.clone();
            }
            catch (final CloneNotSupportedException e) {
                throw new IOException(e);
            }
            oldMarketingRow.setAccepted(
                    calDasCalendarInstance.readMarketingStatus(clientNo, customerId, customer.getCustomerEmail(), false));
        }
        // Examples: acceptMarketing true gives "ACCEPTED"; an explicit false with a previous
        // "ACCEPTED" gives "NOT_ACCEPTED"; false with a previous "UNUSED", or an absent key even
        // with a previous "ACCEPTED", gives "UNUSED".
        final String marketingStatus = Utils.isTrue(super.getBoolean(request, "acceptMarketing")) ? "ACCEPTED"
                : (Boolean.FALSE.equals(super.getBoolean(request, "acceptMarketing")) && oldMarketingRow != null && "ACCEPTED".equals(oldMarketingRow.getAccepted()) ? "NOT_ACCEPTED" : "UNUSED");

        marketingRow.setAccepted(marketingStatus);
        // The same consent rule as on creation applies: marketing needs an address and accepted
        // data protection.
        if ("ACCEPTED".equals(marketingRow.getAccepted())) {
            if (Utils.isEmptyOrNull(customer.getCustomerEmail())) {
                return "error.customers.update.emailNotSet";
            }
            if (!"ACCEPTED".equals(dataProtectionRow.getAccepted())) {
                return "error.customers.update.dataProtectionNotAccepted";

            }
        }

        // The task comment and the event type follow the same mapping that createAddTransaction
        // uses.
        final TStoreCustomerDataProtection storeCustomerDataProtection = new TStoreCustomerDataProtection();
        storeCustomerDataProtection.setTaskComment("SALOON");

        if ("ACCEPTED".equals(dataProtectionRow.getAccepted())) {
            storeCustomerDataProtection.setEventType("SALOON_ACCEPTED");
        }
        else if ("OPEN".equals(dataProtectionRow.getAccepted())) {
            storeCustomerDataProtection.setEventType("OPEN");
        }
        else if ("NOT_ACCEPTED".equals(dataProtectionRow.getAccepted())) {
            storeCustomerDataProtection.setEventType("SALOON_NOT_ACCEPTED");
        }

        Transaction tDataProtection;

        // This check runs before any consent transaction is built, so no data-protection change is
        // stored for this status.
        if ("NOT_ACCEPTED".equals(dataProtectionRow.getAccepted())) {
            return "error.customers.update.dataProtectionNotAccepted";
        }

        // An existing row is updated from clones of the old and new rows. Otherwise the new row
        // itself is inserted.
        if (oldDataProtectionRow != null) {
            tDataProtection = new TUpdate();
            try {
                ((TUpdate) tDataProtection).setOldRow((CustomerPolicyDataProtection) oldDataProtectionRow.clone());
                ((TUpdate) tDataProtection).setRow((CustomerPolicyDataProtection) dataProtectionRow.clone());
            }
            catch (final CloneNotSupportedException e) {
            }
        }
        else {
            tDataProtection = new TInsert();

            ((TInsert) tDataProtection).setRow(dataProtectionRow);
        }

        storeCustomerDataProtection.setDataProtectionTransaction(tDataProtection);

        // fromMarketing is null exactly when no marketing row was stored, which selects the
        // first-consent branch below.
        final CustomerPolicyMarketing fromMarketing = oldMarketingRow;
        final CustomerPolicyMarketing toMarketing = marketingRow;

        // The marketing request is looked up by client and merged e-mail. Any exception, not only
        // IOException, is fatal only when marketing is being accepted.
        final TRead trMarketing = new TRead();
        trMarketing.setClient(false);

        final MarketingRequest marketingRequest = new MarketingRequest();
        marketingRequest.setClientNo(clientNo);
        marketingRequest.setLoginNm(customer.getCustomerEmail());
        trMarketing.setKey(marketingRequest);
        trMarketing.setRow(new MarketingRequest());

        MarketingRequest newMarketingRequest = null;
        try {
            newMarketingRequest = (MarketingRequest) calDasCalendarInstance.executeAgent(trMarketing);
        }
        catch (final Exception e) {
            if ("ACCEPTED".equals(marketingStatus)) {
                e.printStackTrace();
                return "error.customers.update.readMarketingRequest";
            }
        }
        TQueuedMarketingMail mail = null;
        Object o = null;

        // Salutations are loaded before branching, so a load failure aborts the update even when
        // no mail ends up being queued.
        SalutationReader sr = null;
        try {
            sr = new SalutationReader(calDasCalendarInstance);
        }
        catch (final TransactException e1) {
            e1.printStackTrace();
            return "error.customers.update.loadSalutations";
        }

        // Transitions acted on: no stored row to "ACCEPTED" and "NOT_ACCEPTED" to "ACCEPTED" both
        // issue a confirm code and queue an invitation mail. "ACCEPTED" to "NOT_ACCEPTED" records
        // a marketing event and updates the stored row. Any other pair adds no marketing
        // transaction.
        if ("ACCEPTED".equals(marketingRow.getAccepted())
                || "NOT_ACCEPTED".equals(marketingRow.getAccepted())) {
            String url = "https://marketing.example/online/service";
            String marketingUrl = null;
            try {
                marketingUrl = url + "?marketing=" + URLEncoder.encode(customer.getCustomerEmail(), "utf-8");
            }
            catch (final UnsupportedEncodingException e) {
            }
            String marketingInviteUrl = marketingUrl + "&c=i&t=";
            // The confirm code, the request upsert and the mail here work as in
            // createAddTransaction, except that the mail uses the stored customer's id.
            if (fromMarketing == null) {
                if (toMarketing.getAccepted().equals("ACCEPTED")) {
                    String cc = "";
                    try {
                        cc = Encoding.md5(customer.getCustomerEmail() + "x" + UUID.randomUUID()) + "";
                    }
                    catch (final Exception e) {
                    }
                    if (newMarketingRequest != null) {
                        try {
                            final TUpdate tuMarketing = new TUpdate();
                            tuMarketing.setOldRow((TRow) newMarketingRequest.clone());
                            newMarketingRequest.setConfirmCode(cc);
                            newMarketingRequest.setConfirmTs(new Date());
                            tuMarketing.setRow(newMarketingRequest);
                            o = tuMarketing;
                        }
                        catch (final CloneNotSupportedException e) {
                        }
                    }
                    else {
                        final TInsert tiMarketing = new TInsert();
                        newMarketingRequest = new MarketingRequest();
                        newMarketingRequest.setClientNo(clientNo);
                        newMarketingRequest.setLoginNm(customer.getCustomerEmail());
                        newMarketingRequest.setConfirmCode(cc);
                        newMarketingRequest.setConfirmTs(new Date());
                        tiMarketing.setRow(newMarketingRequest);
                        o = tiMarketing;
                    }

                    mail = new TQueuedMarketingMail(clientNo, saloonNo, customer.getCustomerId(), marketingInviteUrl + cc,
                            "hermes", true);
                    mail.setCustomerEmail(customer.getCustomerEmail());
                    final HashMap<Integer, Salutation> salutationMap = sr.getSalutationMap();
                    final Salutation s = salutationMap.get(customer.getCustomerSalutationNo());
                    if (s != null) {
                        mail.setCustomerSalutation(s.getSalutationValue());
                    }
                    mail.setCustomerFirstNm(customer.getCustomerFirstNm());
                    mail.setCustomerLastNm(customer.getCustomerLastNm());
                }
            }
            else {
                // A withdrawal is stored as a TStoreCustomerMarketing whose event type is
                // "SALOON_ACCEPTED", wrapping the update of the marketing row.
                if (fromMarketing.getAccepted().equals("ACCEPTED")) {
                    if (toMarketing.getAccepted().equals("NOT_ACCEPTED")) {
                        final TStoreCustomerMarketing storeCustomerMarketing = new TStoreCustomerMarketing();
                        o = storeCustomerMarketing;
                        storeCustomerMarketing.setEventType("SALOON_ACCEPTED");
                        storeCustomerMarketing.setEmailAddress(customer.getCustomerEmail());
                        // The clone is taken before setAccepted, and setRow keeps the live
                        // fromMarketing reference, so the old row keeps "ACCEPTED" while the new
                        // row picks up "NOT_ACCEPTED" and the activity text.
                        try {
                            final TUpdate tuCDP = new TUpdate();
                            tuCDP.setOldRow((CustomerPolicyMarketing) fromMarketing.clone());
                            tuCDP.setRow(fromMarketing);
                            fromMarketing.setAccepted("NOT_ACCEPTED");
                            fromMarketing.setActivityTxt("KALENDER, " + customer.getCustomerEmail());
                            storeCustomerMarketing.setMarketingTransaction(tuCDP);
                        }
                        catch (final CloneNotSupportedException e) {
                        }
                    }
                }
                else if (fromMarketing.getAccepted().equals("NOT_ACCEPTED")) {
                    // Renewed consent after a withdrawal repeats the first-consent steps: a fresh
                    // confirm code, a request update or insert, and an invitation mail.
                    if (toMarketing.getAccepted().equals("ACCEPTED")) {
                        String cc = "";
                        try {
                            cc = Encoding.md5(customer.getCustomerEmail() + "x" + UUID.randomUUID()) + "";
                        }
                        catch (final Exception e) {
                        }
                        if (newMarketingRequest != null) {
                            try {
                                final TUpdate tuMarketing = new TUpdate();
                                tuMarketing.setOldRow((TRow) newMarketingRequest.clone());
                                newMarketingRequest.setConfirmCode(cc);
                                newMarketingRequest.setConfirmTs(new Date());
                                tuMarketing.setRow(newMarketingRequest);
                                o = tuMarketing;
                            }
                            catch (final CloneNotSupportedException e) {
                            }
                        }
                        else {
                            final TInsert tiMarketing = new TInsert();
                            newMarketingRequest = new MarketingRequest();
                            newMarketingRequest.setClientNo(clientNo);
                            newMarketingRequest.setLoginNm(customer.getCustomerEmail());
                            newMarketingRequest.setConfirmCode(cc);
                            newMarketingRequest.setConfirmTs(new Date());
                            tiMarketing.setRow(newMarketingRequest);
                            o = tiMarketing;
                        }
                        mail = new TQueuedMarketingMail(clientNo, saloonNo, toMarketing.getCustomerId(),
                                marketingInviteUrl + cc, "hermes", true);
                        mail.setCustomerEmail(customer.getCustomerEmail());
                        final HashMap<Integer, Salutation> salutationMap = sr.getSalutationMap();
                        final Salutation s = salutationMap.get(customer.getCustomerSalutationNo());
                        if (s != null) {
                            mail.setCustomerSalutation(s.getSalutationValue());
                        }
                        mail.setCustomerFirstNm(customer.getCustomerFirstNm());
                        mail.setCustomerLastNm(customer.getCustomerLastNm());
                    }
                }
            }
        }

        // Bulk order: customer update, then tag list, then the consent record, then the optional
        // marketing transaction, and last the mail.
        final TBulkUpdateCustomer bu = new TBulkUpdateCustomer();
        bu.setSaloonNo(saloonNo);
        bu.addTransaction(t);
        bu.setStgtCustomerList(stgtCustomer);
        bu.addTransaction(storeCustomerDataProtection);
        if (o != null) {
            bu.addTransaction((Transaction) o);
        }
        if (mail != null) {
            bu.addTransaction(mail);
        }
        // The response reports the computed statuses rather than re-reading them. A logged
        // IOException or a null result ends in "error.customers.update.storeFailed".
        Customer o1 = null;
        try {
            o1 = (Customer) calDasCalendarInstance.executeAgent(bu);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }

        if (o1 != null) {
            this.append(response, o1, marketingStatus, dataProtectionStatus, new ArrayList<>());
        }
        else {
            return "error.customers.update.storeFailed";
        }

        return null;
    }

    /**
     * Sends a free-text SMS to one customer through the saloon, after checking the message, the
     * saloon's SMS switch and the customer's numbers.
     */
    protected String sendSms(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.sendSms.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.sendSms.readClientOption";
        }

        final Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.customers.sendSms.missingSaloonNo";
        }

        final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.customers.sendSms.readSaloon";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.sendSms.missingCustomerId";
        }

        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.sendSms.readCustomer";
        }

        // A message made only of whitespace counts as empty.
        final String smsMessage = super.getString(request, "message");

        if (smsMessage == null || (smsMessage.trim().length() == 0)) {
            return "error.customers.sendSms.emptyMessage";
        }
        if (Utils.isTrue(saloon.getDisableSmsService())) {
            return "error.customers.sendSms.smsServiceDisabled";
        }
        // Numbers are tried in priority order: phone1 to phone3 with their SMS flags, then the
        // I-prefixed phone1 to phone3 with theirs. For example, phone1 unflagged and phone2
        // flagged with a number selects phone2.
        String number = null;
        if (Utils.isTrue(customer.getCustomerPhone1Sms())) {
            if (customer.getCustomerPhone1() != null) {
                number = customer.getCustomerPhone1();
            }
        }
        if (number == null) {
            if (Utils.isTrue(customer.getCustomerPhone2Sms())) {
                if (customer.getCustomerPhone2() != null) {
                    number = customer.getCustomerPhone2();
                }
            }
        }
        if (number == null) {
            if (Utils.isTrue(customer.getCustomerPhone3Sms())) {
                if (customer.getCustomerPhone3() != null) {
                    number = customer.getCustomerPhone3();
                }
            }
        }
        if (number == null) {
            if (Utils.isTrue(customer.getICustomerPhone1Sms())) {
                if (customer.getICustomerPhone1() != null) {
                    number = customer.getICustomerPhone1();
                }
            }
        }
        if (number == null) {
            if (Utils.isTrue(customer.getICustomerPhone2Sms())) {
                if (customer.getICustomerPhone2() != null) {
                    number = customer.getICustomerPhone2();
                }
            }
        }
        if (number == null) {
            if (Utils.isTrue(customer.getICustomerPhone3Sms())) {
                if (customer.getICustomerPhone3() != null) {
                    number = customer.getICustomerPhone3();
                }
            }
        }
        // The blank check runs after selection, so a flagged phone1 holding only spaces is still
        // chosen over a valid flagged phone2, and the request then fails with
        // "error.customers.sendSms.invalidPhoneNumber".
        if (number == null) {
            return "error.customers.sendSms.invalidPhoneNumber";
        }
        if (number.trim().isEmpty()) {
            return "error.customers.sendSms.invalidPhoneNumber";
        }
        // The SMS is addressed by customer id, client and saloon; the chosen number is used only
        // to decide that one exists.
        final TSendCustomerSms tSendSms = new TSendCustomerSms();
        tSendSms.setCustomerId(customer.getCustomerId());
        tSendSms.setClientNo(clientNo);
        tSendSms.setSaloonNo(saloonNo);
        tSendSms.setSmsMessage(smsMessage);
        try {
            calDasCalendarInstance.executeAgent(tSendSms);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.sendSms.failed";
        }

        return null;
    }

    /**
     * Sends a subject-and-body e-mail to the stored customer address through a queued mail
     * transaction.
     */
    protected String sendEmail(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }

        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.sendEmail.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.sendEmail.readClientOption";
        }

        final Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo == null) {
            return "error.customers.sendEmail.missingSaloonNo";
        }

        final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
        if (saloon == null) {
            return "error.customers.sendEmail.readSaloon";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.sendEmail.missingCustomerId";
        }

        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.sendEmail.readCustomer";
        }

        // Subject and body must each contain something other than whitespace.
        final String emailSubject = super.getString(request, "subject");

        if (emailSubject == null || (emailSubject.trim().length() == 0)) {
            return "error.customers.sendEmail.emptySubject";
        }

        String emailMessage = super.getString(request, "message");

        if (emailMessage == null || (emailMessage.trim().length() == 0)) {
            return "error.customers.sendEmail.emptyMessage";
        }

        // The recipient is always the stored customer e-mail; the request cannot supply another
        // address.
        final String emailAdress = customer.getCustomerEmail();

        if (emailAdress == null || emailAdress.trim().length() == 0) {
            return "error.customers.sendEmail.missingEmail";
        }

        if (isBadEmail(emailAdress)) {
            return "error.customers.sendEmail.invalidEmail";
        }

        final TSendMessageMail tMessageMail = new TSendMessageMail();
        tMessageMail.setClientNo(clientNo);
        tMessageMail.setSaloonNo(saloonNo);
        // The line feeds are replaced first, so "Hi\r\nBye" becomes "Hi<br>Bye", while a lone
        // carriage return is dropped without a break: "a\rb" becomes "ab".
        emailMessage = emailMessage.replace("\n", "<br>").replace("\r", "");
        tMessageMail.setMailMessage(emailMessage);
        tMessageMail.setMailSubject(emailSubject);
        tMessageMail.setRecipientEmail(emailAdress);
        tMessageMail.setCustomerId(customerId);
        // The source tag and the queue name are fixed for every message sent here.
        tMessageMail.setSource("crs-message");
        tMessageMail.setQueueNm("hermes");
        try {
            calDasCalendarInstance.executeAgent(tMessageMail);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.sendEmail.failed";
        }

        return null;
    }

    /**
     * Gson target for one hit from the full-text service. Each public field receives the matching
     * JSON value, and the two policy objects plus the marketing request feed the status
     * calculation.
     */
    class CustomerSearchResponseWrapper {
        public Customer customer;
        public MarketingRequest marketingRequest;
        public CustomerPolicyMarketing customerPolicyMarketing;
        public CustomerPolicyDataProtection customerPolicyDataProtection;
        public ArrayList<StatisticGroupTagCustomer> statisticGroupTags;

    }

    /**
     * Runs a customer search on the external full-text service and converts each hit into a
     * customer document in the caller's list. Any non-200 status or any exception ends in
     * "fulltext.failed".
     */
    protected String searchFt(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final ArrayList<Document> response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        // The timings only go to standard output; they cover URL lookup, the HTTP round trip and
        // parsing.
        long time = System.currentTimeMillis();
        final String schedRestApiUrl = this.getFulltextRestApiUrl(servlet, clientNo);
        System.out.println("Search sns time " + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        final String urlString = schedRestApiUrl + "/CrsSearch/searchCustomers";
        try {
            // The caller's request document is modified so the service always receives the
            // resolved client number.
            request.put("clientNo", clientNo);
            final HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString))
                    .timeout(Duration.ofSeconds(30L))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(request.toJson()))
                    .build();

            // The request body is the request document as JSON, posted with a 30-second timeout
            // and decoded as UTF-8.
            final HttpResponse<String> httpResponse = httpClient.send(httpRequest,
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            System.out.println("Search load time " + (System.currentTimeMillis() - time) + " ms");
            if (httpResponse.statusCode() == 200) {
                time = System.currentTimeMillis();
                final String json = httpResponse.body();
                // The body must be a JSON array. A null result or a failure in the loop lands in
                // the catch, and documents added before the failure stay in the response list.
                final CustomerSearchResponseWrapper wrappers[] = servlet.getGson().fromJson(json, CustomerSearchResponseWrapper[].class);
                // Consent statuses are computed locally from each hit's policy rows, just as the
                // local search does.
                for (final CustomerSearchResponseWrapper wrapper : wrappers) {
                    final String marketingStatus = calDasCalendarInstance.readMarketingStatus(wrapper.customerPolicyMarketing,
                            wrapper.marketingRequest);
                    final String dataProtectionStatus = calDasCalendarInstance.readDataProtectionStatus(wrapper.customerPolicyDataProtection);
                    final Document doc = new Document();
                    this.append(doc, wrapper.customer, marketingStatus, dataProtectionStatus, wrapper.statisticGroupTags);
                    response.add(doc);
                }
                System.out.println("Search parse time " + (System.currentTimeMillis() - time) + " ms");
                return null;
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return "fulltext.failed";
    }

    /**
     * Gson target for a paged search: the paging counters plus the hits of one page.
     */
    public class CustomerPaginationResponseWrapper {
        public Integer row;

        public Integer rowsPerPage;
        public Integer totalRows;

        public CustomerSearchResponseWrapper[] responseWrappers;
        public ArrayList<StatisticGroupTagCustomer> statisticGroupTags;
    }

    /**
     * Paged variant of searchFt. It writes "row", "rowsPerPage", "totalRows" and the hits under
     * "data" into one response document.
     */
    protected String searchPaginatedFt(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        long time = System.currentTimeMillis();
        final String fullTextRestApiUrl = this.getFulltextRestApiUrl(servlet, clientNo);
        System.out.println("Search sns time " + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        final String urlString = fullTextRestApiUrl + "/CrsSearch/searchCustomersPaginated";

        // "data" is attached before the call, so the response carries an empty list even when the
        // search fails.
        final ArrayList<Document> responseList = new ArrayList<Document>();
        response.append("data", responseList);
        try {
            request.put("clientNo", clientNo);
            final HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(urlString))
                    .timeout(Duration.ofSeconds(30L))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(request.toJson()))
                    .build();

            final HttpResponse<String> httpResponse = httpClient.send(httpRequest,
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            System.out.println("Search load time " + (System.currentTimeMillis() - time) + " ms");
            if (httpResponse.statusCode() == 200) {
                time = System.currentTimeMillis();
                final String json = httpResponse.body();
                System.err.println(clientNo + " json2 " + json);
                // Paging fields are copied before the hits. A missing "responseWrappers" array
                // therefore fails in the loop after the counters have been written, and the method
                // returns "fulltext.failed".
                final CustomerPaginationResponseWrapper wr = servlet.getGson().fromJson(json, CustomerPaginationResponseWrapper.class);
                response.append("row", wr.row);
                response.append("rowsPerPage", wr.rowsPerPage);
                response.append("totalRows", wr.totalRows);
                for (final CustomerSearchResponseWrapper wrapper : wr.responseWrappers) {
                    final String marketingStatus = calDasCalendarInstance.readMarketingStatus(wrapper.customerPolicyMarketing,
                            wrapper.marketingRequest);
                    final String dataProtectionStatus = calDasCalendarInstance.readDataProtectionStatus(wrapper.customerPolicyDataProtection);
                    final Document doc = new Document();
                    this.append(doc, wrapper.customer, marketingStatus, dataProtectionStatus, wrapper.statisticGroupTags);
                    responseList.add(doc);
                }
                System.out.println("Search parse time " + (System.currentTimeMillis() - time) + " ms");
                return null;
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return "fulltext.failed";
    }

    /**
     * Local search over the customer view, filtered by any combination of name, e-mail, phone and
     * customer id.
     */
    protected String search(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final ArrayList<Document> response) throws IOException {

        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        final String name = super.getString(request, "name");
        final String email = super.getString(request, "email");
        final String phone = super.getString(request, "phone");
        final Integer customerId = super.getInteger(request, "customerId");

        // The search is refused only when all four filters are empty; one filter is enough.
        if (this.existsMissingParameter(name, email, phone, customerId)) {
            return "error.customers.search.missingParameter";
        }

        // The filters are passed to the view unchanged, including nulls for unused criteria.
        final TViewCustomer3 viewCustomer = new TViewCustomer3();
        viewCustomer.setClientNo(clientNo);
        viewCustomer.setSearchName(name);
        viewCustomer.setSearchEmail(email);
        viewCustomer.setSearchPhone(phone);
        viewCustomer.setCustomerId(customerId);

        final VRCalCustomerCache customerCache = new VRCalCustomerCache();

        try {
            calDasCalendarInstance.executeAgent(viewCustomer, customerCache);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.search.loadFailed";
        }

        // Every view row supplies the customer together with its consent rows and marketing
        // request, so no extra reads are needed per hit.
        for (final VRCalCustomer bean : customerCache.getBeans()) {
            final Customer customer = bean.getCustomer();
            final String marketingStatus = calDasCalendarInstance.readMarketingStatus(bean.getCustomerPolicyMarketing(),
                    bean.getMarketingRequest());
            final String dataProtectionStatus = calDasCalendarInstance.readDataProtectionStatus(bean.getCustomerPolicyDataProtection());
            final Document doc = new Document();
            // Statistic tags are not part of this view, so each result gets an empty tag list.
            this.append(doc, customer, marketingStatus, dataProtectionStatus, new ArrayList<>());
            response.add(doc);
        }

        return null;
    }

    /**
     * Returns true only when isEmptyOrNull holds for all four values; for example, name "" with
     * the others null gives true, while a customer id alone gives false.
     */
    private boolean existsMissingParameter(final String name, final String email, final String phone, final Integer customerId) {
        if (Utils.isEmptyOrNull(name) && Utils.isEmptyOrNull(email) && Utils.isEmptyOrNull(phone) && Utils.isEmptyOrNull(customerId)) {
            return true;
        }
        return false;
    }

    /**
     * Writes the response shape of one customer. Keys written with Document.append are always
     * present, with null when unset, while the inherited setters handle the remaining fields.
     * statisticGroupTags must not be null, because it is iterated directly, which is why callers
     * without tags pass an empty list.
     */
    private void append(final Document doc, final Customer bean, final String marketingStatus, final String dataProtectionStatus,
            final ArrayList<StatisticGroupTagCustomer> statisticGroupTags) {
        // The public "id" is produced by CrsReferenceMapper from the customer's key, alongside the
        // numeric customer id.
        super.setString(doc, "id", CrsReferenceMapper.getCustomerKey(bean.getKey()));
        super.setInteger(doc, "customerId", bean.getCustomerId());

        super.setString(doc, "title", bean.getCustomerTitle());
        doc.append("city", bean.getCustomerCity());
        doc.append("commentTxt", bean.getCustomerCommentTxt());
        doc.append("countryCd", bean.getCustomerCountryCd());
        doc.append("email", bean.getCustomerEmail());
        doc.append("salutationNo", bean.getCustomerSalutationNo());
        doc.append("salutation", bean.getCustomerSalutation());
        doc.append("lastNm", bean.getCustomerLastNm());
        doc.append("firstNm", bean.getCustomerFirstNm());
        doc.append("street", bean.getCustomerStreet());
        doc.append("postalCd", bean.getCustomerPostalCd());
        doc.append("phone1", bean.getCustomerPhone1());
        doc.append("phone2", bean.getCustomerPhone2());
        doc.append("phone3", bean.getCustomerPhone3());
        doc.append("isPhone1Sms", bean.getCustomerPhone1Sms());
        doc.append("isPhone2Sms", bean.getCustomerPhone2Sms());
        doc.append("isPhone3Sms", bean.getCustomerPhone3Sms());
        doc.append("groupNo", bean.getCustomerGroupNo());
        super.setDate(doc, "birthdate", bean.getCustomerBirthdate());
        doc.append("isNewsletter", bean.getCustomerNewsletter());
        doc.append("isReminderEmail", bean.getCustomerReminderEmail());
        doc.append("isReminderSms", bean.getCustomerReminderSms());
        doc.append("isAbsent", bean.getCustomerAbsent());
        doc.append("isWarning", bean.getCustomerWarning());
        doc.append("isNew", bean.getCustomerNew());
        doc.append("isSteady", bean.getCustomerSteady());
        doc.append("isChild", bean.getCustomerChild());
        doc.append("isArchived", bean.getArchived());
        doc.append("orderNotificationAccepted", bean.getOrderNotificationAccepted());
        // The two status strings are written under the request key names, so a client reads back
        // the same keys it sends.
        doc.append("acceptMarketing", marketingStatus);
        doc.append("acceptDataProtection", dataProtectionStatus);
        doc.append("customerBirthdayMail", bean.getCustomerBirthdateMail());
        doc.append("customerFeedbackMail", bean.getCustomerFeedbackMail());

        // Each tag link becomes a small document; its "customerId" is taken from
        // getStatisticGroupTagCustomerId.
        final ArrayList<Document> docs = new ArrayList<>();
        for (final StatisticGroupTagCustomer tag : statisticGroupTags) {
            final Document tagDoc = new Document();
            this.setString(tagDoc, "id", tag.getKey());
            this.setInteger(tagDoc, "statisticGroupNo", tag.getStatisticGroupNo());
            this.setInteger(tagDoc, "customerId", tag.getStatisticGroupTagCustomerId());
            this.setInteger(tagDoc, "statisticGroupTagNo", tag.getStatisticGroupTagNo());
            docs.add(tagDoc);
        }
        doc.append("statisticGroupTags", docs);

    }

    /**
     * Returns the I-prefixed name, salutation and phone fields of one customer. Its client and
     * option error keys reuse the search prefix.
     */
    protected String readOnlineAccount(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {

        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.missingCustomerId";
        }
        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.unknownCustomer";
        }
        this.setString(response, "title", customer.getICustomerTitle());
        this.setInteger(response, "salutationNo", customer.getICustomerSalutationNo());
        this.setString(response, "salutation", customer.getICustomerSalutation());
        this.setString(response, "lastNm", customer.getICustomerLastNm());
        this.setString(response, "firstNm", customer.getICustomerFirstNm());
        this.setString(response, "phone1", customer.getICustomerPhone1());
        this.setString(response, "phone2", customer.getICustomerPhone2());
        this.setString(response, "phone3", customer.getICustomerPhone3());
        this.setBoolean(response, "isPhone1Sms", customer.getICustomerPhone1Sms());
        this.setBoolean(response, "isPhone2Sms", customer.getICustomerPhone2Sms());
        this.setBoolean(response, "isPhone3Sms", customer.getICustomerPhone3Sms());

        return null;
    }

    /**
     * Builds a customer's history in one response: old orders, payments, absent orders, merge log
     * entries and open orders. A missing saloon or employee aborts with an error key, leaving the
     * sections already written in the response.
     */
    public String historicalData(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {

        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        // The saloon number is optional here. When given, it must exist, and it narrows the
        // old-order view.
        final Integer saloonNo = super.getInteger(request, "saloonNo");
        if (saloonNo != null) {
            final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(clientNo, saloonNo));
            if (saloon == null) {
                return "error.orders.add.unknownSaloon";
            }
        }
        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.missingCustomerId";
        }
        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.unknownCustomer";
        }
        final TViewOldOrder2 viewOrders = new TViewOldOrder2();
        viewOrders.setClientNo(clientNo);
        viewOrders.setCustomerId(customerId);
        viewOrders.setSaloonNo(saloonNo);
        // The view is asked for 20 results.
        viewOrders.setResults(20);

        final ArrayList<Document> oldOrders = new ArrayList<>();

        // Only a failure of this first view aborts the method. The payment, absent-order and log
        // views below only log their failures and leave their lists empty.
        final VROldOrder vROldOrder = new VROldOrder();

        try {
            calDasCalendarInstance.executeAgent(viewOrders, vROldOrder);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error.customers.historicalData.loadFailed";
        }
        for (final VROrder vrOrder : vROldOrder.getBeans()) {
            final Order bean = vrOrder.getOrder();
            final Document doc = new Document();
            super.setString(doc, "id", CrsReferenceMapper.getOrderKey(bean.getKey()));
            super.setInteger(doc, "clientNo", bean.getClientNo());
            super.setInteger(doc, "saloonNo", bean.getSaloonNo());
            super.setInteger(doc, "customerId", bean.getCustomerId());

            // Each order's own client and saloon number select the saloon that is embedded in its
            // document.
            final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(bean.getClientNo(), bean.getSaloonNo()));
            if (saloon == null) {
                return "error.waitinglists.update.unknownSaloon1";
            }
            final Document saloonDoc = this.createSaloonDocument(saloon);
            doc.append("saloon", saloonDoc);

            super.setInteger(doc, "orderId", bean.getOrderId());

            super.setString(doc, "onlinePreauthId", vrOrder.getOrder().getOnlinePreauthId());

            super.setDate(doc, "beginTs", vrOrder.getBeginTs());
            super.setDate(doc, "endTs", vrOrder.getEndTs());

            final ArrayList<Document> positions = new ArrayList<>();
            // Positions follow the iteration order of the position map returned by the order.
            for (final VROrderPosition vrOrderPosition : vrOrder.getVROrderPositions().values()) {

                final OrderPosition orderPosition = vrOrderPosition.getOrderPosition();

                final Item item = vrOrderPosition.getItem();
                final Document position = new Document();
                position.append("id", CrsReferenceMapper.getOrderPositionKey(orderPosition.getKey()));
                position.append("orderPositionId", orderPosition.getOrderPositionId());
                super.setLong(position, "durationMillis", orderPosition.getDurationMillis());
                super.setDate(position, "beginTs", orderPosition.getBeginTs());
                // The end is the begin time plus the duration; for example, 10:00 plus 1,800,000
                // ms gives 10:30.
                final Date end = new Date(orderPosition.getBeginTs().getTime() + orderPosition.getDurationMillis());
                super.setDate(position, "endTs", end);
                position.append("employeeId", orderPosition.getEmployeeId());

                // Employees are looked up with the request's client number, not the order's.
                final Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition
                        .getEmployeeId()));
                if (employee == null) {
                    return "error.customers.unknownEmployee";
                }
                final Document employeeDoc = super.createEmployeeDocument(employee);
                position.append("employee", employeeDoc);
                position.append("itemNo", item.getItemNo());
                position.append("itemNm", item.getItemNm());
                position.append("itemShortcut", item.getItemShortcut());
                positions.add(position);
            }
            doc.append("positions", positions);
            oldOrders.add(doc);
        }
        response.append("oldOrders", oldOrders);

        // Payment orders are listed with their pre-authorisation amounts and timestamps, and
        // without positions.
        final TViewPaymentOrder tViewPaymentOrder = new TViewPaymentOrder();
        tViewPaymentOrder.setClientNo(customer.getClientNo());
        tViewPaymentOrder.setCustomerId(customer.getCustomerId());
        final VROrderCache vrPaymentOrders = new VROrderCache();
        try {
            calDasCalendarInstance.executeAgent(tViewPaymentOrder, vrPaymentOrders);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }

        final ArrayList<Document> payments = new ArrayList<>();
        for (final VROrder vrOrder : vrPaymentOrders.getBeans()) {
            final Document doc = new Document();
            final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(vrOrder.getOrder().getClientNo(),
                    vrOrder.getOrder().getSaloonNo()));
            if (saloon == null) {
                return "error.waitinglists.update.unknownSaloon2";
            }
            final Document saloonDoc = this.createSaloonDocument(saloon);
            doc.append("saloon", saloonDoc);
            super.setBoolean(doc, "orderDone", vrOrder.getOrder().getOrderDone());
            super.setBoolean(doc, "orderCanceled", vrOrder.getOrder().getOrderCanceled());
            super.setDate(doc, "orderBeginTs", vrOrder.getBeginTs());
            super.setDouble(doc, "onlinePreauthAmount", vrOrder.getOrder().getOnlinePreauthAmount());
            super.setString(doc, "onlinePreauthId", vrOrder.getOrder().getOnlinePreauthId());
            super.setDate(doc, "onlinePreauthOrderTs", vrOrder.getOrder().getOnlinePreauthOrderTs());
            super.setDate(doc, "onlinePreauthCancelTs", vrOrder.getOrder().getOnlinePreauthCancelTs());
            super.setDate(doc, "onlinePreauthRedeemedTs", vrOrder.getPaymentRedeemedTs());
            payments.add(doc);
        }
        response.append("payments", payments);

        // Absent orders use the client flag off and are shaped like old orders, with a "comment"
        // field instead of the pre-authorisation id.
        final TViewAbsentOrder2 tViewAbsentOrder = new TViewAbsentOrder2();

        tViewAbsentOrder.setClientNo(customer.getClientNo());
        tViewAbsentOrder.setCustomerId(customer.getCustomerId());
        tViewAbsentOrder.setClient(false);

        final VROrderCache vrAbsentOrders = new VROrderCache();

        try {
            calDasCalendarInstance.executeAgent(tViewAbsentOrder, vrAbsentOrders);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }

        final ArrayList<Document> absentOrders = new ArrayList<>();
        for (final VROrder vrOrder : vrAbsentOrders.getBeans()) {
            final Order bean = vrOrder.getOrder();
            final Document doc = new Document();
            super.setString(doc, "id", CrsReferenceMapper.getOrderKey(bean.getKey()));
            super.setInteger(doc, "clientNo", bean.getClientNo());
            super.setInteger(doc, "saloonNo", bean.getSaloonNo());

            final Saloon saloon = calDasCalendarInstance.readSaloon(calDasCalendarInstance.keySaloon(bean.getClientNo(), bean.getSaloonNo()));
            if (saloon == null) {
                return "error.waitinglists.update.unknownSaloon3";
            }
            final Document saloonDoc = this.createSaloonDocument(saloon);
            doc.append("saloon", saloonDoc);

            super.setInteger(doc, "customerId", bean.getCustomerId());
            super.setString(doc, "comment", bean.getCommentTxt());
            super.setInteger(doc, "orderId", bean.getOrderId());

            super.setDate(doc, "beginTs", vrOrder.getBeginTs());
            super.setDate(doc, "endTs", vrOrder.getEndTs());

            final ArrayList<Document> positions = new ArrayList<Document>();
            for (final VROrderPosition vrOrderPosition : vrOrder.getVROrderPositions().values()) {

                final OrderPosition orderPosition = vrOrderPosition.getOrderPosition();

                final Item item = vrOrderPosition.getItem();
                final Document position = new Document();
                position.append("id", CrsReferenceMapper.getOrderPositionKey(orderPosition.getKey()));
                position.append("orderPositionId", orderPosition.getOrderPositionId());
                super.setLong(position, "durationMillis", orderPosition.getDurationMillis());
                super.setDate(position, "beginTs", orderPosition.getBeginTs());
                final Date end = new Date(orderPosition.getBeginTs().getTime() + orderPosition.getDurationMillis());
                super.setDate(position, "endTs", end);
                position.append("employeeId", orderPosition.getEmployeeId());

                final Employee employee = calDasCalendarInstance.readEmployee(calDasCalendarInstance.keyEmployee(clientNo, orderPosition
                        .getEmployeeId()));
                if (employee == null) {
                    return "error.customers.unknownEmployee";
                }
                final Document employeeDoc = super.createEmployeeDocument(employee);
                position.append("employee", employeeDoc);
                position.append("itemNo", item.getItemNo());
                position.append("itemNm", item.getItemNm());
                position.append("itemShortcut", item.getItemShortcut());
                positions.add(position);
            }
            doc.append("positions", positions);

            absentOrders.add(doc);
        }
        response.append("absentOrders", absentOrders);

        // Customer log entries are returned under "mergeInfos" as body text and timestamp only.
        final TViewCustomerLogs tViewCustomerLogs = new TViewCustomerLogs();

        tViewCustomerLogs.setClientNo(customer.getClientNo());
        tViewCustomerLogs.setCustomerId(customer.getCustomerId());
        tViewCustomerLogs.setClient(false);

        final CustomerLogCache customerLogCache = new CustomerLogCache();

        try {
            calDasCalendarInstance.executeAgent(tViewCustomerLogs, customerLogCache);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }

        final ArrayList<Document> customerlogList = new ArrayList<>();

        for (final CustomerLog customerLog : customerLogCache.getBeans()) {
            final Document doc = new Document();
            super.setString(doc, "comment", customerLog.getCustomerLogBody());
            super.setDate(doc, "mergeTs", customerLog.getCustomerLogTs());
            customerlogList.add(doc);
        }
        response.append("mergeInfos", customerlogList);

        // Open orders come from the order handler, which receives the same JWT payload and a
        // request of type "open" for this customer.
        final AbstractCrsOrdersRestRequest orderRequest = new AbstractCrsOrdersRestRequest();
        orderRequest.setJwtPayload(this.getJwtPayload());
        final ArrayList<Document> openOrders = new ArrayList<Document>();
        final Document openOrderRequest = new Document();
        openOrderRequest.append("clientNo", clientNo);
        openOrderRequest.append("customerId", customerId);
        openOrderRequest.append("type", "open");
        final String message = orderRequest.load(servlet, restResponse, openOrderRequest, openOrders);
        // "openOrders" is attached before the message is checked, so it is present even when
        // loading them fails.
        response.append("openOrders", openOrders);
        if (message != null) {
            return message;
        }

        return null;
    }

    /**
     * Stores a customer-specific duration for one item. Client, customer id and item number form
     * the row; the duration may be absent and is then passed as null.
     */
    public String upsertCustomerItem(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.missingCustomerId";
        }
        final Integer itemNo = super.getInteger(request, "itemNo");
        if (itemNo == null) {
            return "error.customers.missingItemNo";
        }
        final Long duration = super.getLong(request, "duration");
        final CustomerItem ci = new CustomerItem();
        ci.setClientNo(clientNo);
        ci.setCustomerId(customerId);
        ci.setDurationMillis(duration);
        ci.setItemNo(itemNo);
        // The customer is checked only after the row bean is built; nothing is stored for an
        // unknown customer.
        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.unknownCustomer";
        }
        final TUpsertCustomerItem viewCustomerItems = new TUpsertCustomerItem();
        viewCustomerItems.setCustomerItem(ci);
        viewCustomerItems.setClient(false);

        try {
            calDasCalendarInstance.executeAgent(viewCustomerItems);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error";
        }

        // Success is reported as "stored": true. A failed call returns the bare key "error".
        response.append("stored", true);
        return null;
    }

    /**
     * Lists the customer's item overrides next to each item's default duration.
     */
    public String loadCustomerItems(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.missingCustomerId";
        }

        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.unknownCustomer";
        }

        final TViewCustomerItems viewCustomerItems = new TViewCustomerItems();

        viewCustomerItems.setClientNo(clientNo);
        viewCustomerItems.setCustomerId(customerId);
        viewCustomerItems.setClient(false);
        final ArrayList<VRCustomerItem> customerItems = new ArrayList<>();
        // The listener appends each streamed result to the local list and answers false for every
        // result.
        final IAsyncResultListener iAsyncCustomerItems = new IAsyncResultListener() {

            @Override
            public boolean processResult(final Serializable result) throws IOException {
                customerItems.add((VRCustomerItem) result);
                return false;
            }
        };
        try {
            calDasCalendarInstance.executeAgent(viewCustomerItems, iAsyncCustomerItems);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error";
        }

        final ArrayList<Document> list = new ArrayList<>();
        for (final VRCustomerItem vrCustomerItem : customerItems) {
            final Document doc = new Document();
            super.setInteger(doc, "itemNo", vrCustomerItem.getItemNo());
            super.setInteger(doc, "customerId", vrCustomerItem.getCustomerId());
            super.setString(doc, "itemNm", vrCustomerItem.getItem().getItemNm());
            super.setString(doc, "itemShortcut", vrCustomerItem.getItem().getItemShortcut());
            // "durationMillis" is the item's default, while "customerDurationMillis" is this
            // customer's override.
            super.setLong(doc, "durationMillis", vrCustomerItem.getItem().getDurationMillis());
            super.setLong(doc, "customerDurationMillis", vrCustomerItem.getDurationMillis());
            list.add(doc);
        }
        response.append("customerItems", list);

        return null;
    }

    /**
     * Same lookup as loadCustomerItems, but returns a compact map from item number to customer
     * duration.
     */
    public String loadItemDurations(final CalDasServlet servlet, final IRestResponse restResponse, final Document request,
            final Document response) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return "error.noCalInstance";
        }
        final Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            return "error.customers.search.readClient";
        }
        final ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance.keyClientOption(clientNo));
        if (clientOption == null) {
            return "error.customers.search.readClientOption";
        }

        final Integer customerId = super.getInteger(request, "customerId");
        if (customerId == null) {
            return "error.customers.missingCustomerId";
        }

        final Customer customer = calDasCalendarInstance.readCustomer(calDasCalendarInstance.keyCustomer(clientNo, customerId));
        if (customer == null) {
            return "error.customers.unknownCustomer";
        }

        final TViewCustomerItems viewCustomerItems = new TViewCustomerItems();

        viewCustomerItems.setClientNo(clientNo);
        viewCustomerItems.setCustomerId(customerId);
        viewCustomerItems.setClient(false);
        final ArrayList<VRCustomerItem> customerItems = new ArrayList<>();
        final IAsyncResultListener iAsyncCustomerItems = new IAsyncResultListener() {

            @Override
            public boolean processResult(final Serializable result) throws IOException {
                customerItems.add((VRCustomerItem) result);
                return false;
            }
        };
        try {
            calDasCalendarInstance.executeAgent(viewCustomerItems, iAsyncCustomerItems);
        }
        catch (final IOException e) {
            e.printStackTrace();
            return "error";
        }

        final Document doc = new Document();
        for (final VRCustomerItem vrCustomerItem : customerItems) {
            // Item numbers become string keys; for example, item 12 with 2,700,000 ms is written
            // as "12": 2700000.
            super.setLong(doc, vrCustomerItem.getItemNo() + "", vrCustomerItem.getDurationMillis());
        }
        response.append("customerItems", doc);

        return null;
    }

    /**
     * Generic paged row access for the Customer table, delegated to the inherited getTableRows.
     */
    public String getCustomers(final CalDasServlet servlet, final CrsPaginatedQuery query, final Document result) throws IOException {
        return this.getTableRows(servlet, query, result, Customer.class.getName());
    }

    /**
     * Reads one customer by an "_id" of the form "clientNo;customerId" and returns it mapped to a
     * document, or null when it is absent, foreign or not found.
     */
    public Document readCustomer(final CalDasServlet servlet, final Document request) throws IOException {
        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return null;
        }
        final String id = request.getString("_id");
        if (id != null) {
            // For example, "7;1234" gives client 7 and customer 1234. A non-numeric part or a
            // missing separator throws from valueOf or the array access.
            final String[] ids = id.split(";");
            final Integer idClientNo = Integer.valueOf(ids[0]);
            final Integer idCustomerId = Integer.valueOf(ids[1]);
            // An id naming another client than the resolved one yields null rather than that
            // client's customer.
            if (!idClientNo.equals(clientNo)) {
                return null;
            }
            final Customer customerKey = new Customer();
            customerKey.setClientNo(idClientNo);
            customerKey.setCustomerId(idCustomerId);
            final Customer customer = calDasCalendarInstance.readCustomer(customerKey);
            if (customer != null) {
                return this.mapTRowToDoc(servlet.getGson(), customer);
            }
        }
        return null;
    }

    /**
     * Deletes a customer by the same "clientNo;customerId" id and returns a document holding just
     * that "_id". It returns null when the instance or the id is missing or the client does not
     * match.
     */
    public Document deleteItem(final CalDasServlet servlet, final Document request) throws IOException {

        final Integer clientNo = this.getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return null;
        }
        final String id = request.getString("_id");
        if (id != null) {
            final String[] ids = id.split(";");
            final Integer idClientNo = Integer.valueOf(ids[0]);
            final Integer idCustomerId = Integer.valueOf(ids[1]);
            if (!idClientNo.equals(clientNo)) {
                return null;
            }

            final Customer customerKey = new Customer();
            customerKey.setClientNo(idClientNo);
            customerKey.setCustomerId(idCustomerId);

            // The delete runs on a key bean with only the client and customer id set; the agent's
            // return value is not inspected.
            final TDelete tDelete = new TDelete();
            tDelete.setKey(customerKey);
            calDasCalendarInstance.executeAgent(tDelete);

            final Document doc = new Document();
            doc.append("_id", id);
            return doc;
        }

        return null;
    }

    /**
     * Inserts or updates a complete Customer bean, choosing by whether a row with its client
     * number and customer id already exists.
     */
    public Document upsertCustomer(final CalDasServlet servlet, final Customer customer) throws IOException {

        final Integer clientNo = customer.getClientNo();
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null) {
            return null;
        }
        final Document doc = new Document();
        // Both key fields are required. Without them the reply is {"error": "NO_KEY_DATA"} and
        // nothing is written.
        if (customer.getClientNo() != null && customer.getCustomerId() != null) {
            final Customer itemKey = new Customer();
            itemKey.setClientNo(customer.getClientNo());
            itemKey.setCustomerId(customer.getCustomerId());
            // Any failure of the existence read is wrapped in an IOException and thrown to the
            // caller.
            final TRead tRead = new TRead();
            tRead.setKey(itemKey);
            tRead.setRow(new Customer());

            Customer existing = null;
            try {
                existing = (Customer) calDasCalendarInstance.executeAgent(tRead);
            }
            catch (final Exception e) {
                throw new IOException(e);
            }
            // A missing row is inserted from the given bean; an existing one becomes the old row
            // of an update, so unchanged fields come from the bean too.
            if (existing == null) {
                existing = new Customer();
                final TInsert ti = new TInsert();
                ti.setRow(customer);
                existing = (Customer) calDasCalendarInstance.executeAgent(ti);
            }
            else {
                final TUpdate tu = new TUpdate();
                tu.setRow(customer);
                tu.setOldRow(existing);
                existing = (Customer) calDasCalendarInstance.executeAgent(tu);
            }
            doc.append("done", "ok");
        }
        else {
            doc.append("error", "NO_KEY_DATA");
        }

        return doc;
    }

}
