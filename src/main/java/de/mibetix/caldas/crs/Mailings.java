/*
 * Builds customer e-mails for a saloon from per-saloon templates: the cancellation mail as a
 * queued TQueueMail, and the subject and HTML body of the absent mail as plain strings. Each
 * builder looks for %NAME% placeholders in the template with indexOf and fills them with
 * String.replaceAll, using values from the order, the customer and the saloon record, so a
 * placeholder that does not occur costs no replacement. sendStornoHtml wraps buildStornoHtml and
 * hands the finished mail to the calendar instance, while getAbsentEmailSubject and
 * getAbsentEmailTextHtml return text for a caller to send. Social media icons come from
 * LinksReader, which collects the Link results of a view query run through the servlet. The static
 * sdfEmailDate formatter is shared by every call and is cloned before use.
 */
package de.mibetix.caldas.crs;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Link;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.views.TQueueMail;
import net.mibetix.crs.views.TViewLinks;
import net.mibetix.crs.views.VROrder;
import net.mibetix.crs.views.VROrderPosition;

/**
 * Has only static members; the one field is the shared date formatter, and all other working state
 * lives in locals of each call.
 */
public class Mailings {

    /**
     * The shown code never formats with this instance directly. SimpleDateFormat keeps mutable
     * internal state and is not thread-safe, so concurrent calls formatting with one shared
     * instance could corrupt each other's output.
     */
    private static SimpleDateFormat sdfEmailDate = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities,
     * e.g. "A&B" becomes "A&amp;B". value must not be null; callers pass Utils.coalesce(..., "").
     */
    private static String escapeHtml(final String value) {
        // Sized to the input length because most characters are copied unchanged; each escaped
        // character adds at most five extra characters, as with &quot;.
        final StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            final char c = value.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the saloon's absent subject with %SALOON_NAME% filled in, or null when the saloon or
     * its subject template is null; no other placeholder is handled here. A null saloon name
     * becomes an empty string, so a template "Termin bei %SALOON_NAME%" with no name gives "Termin
     * bei ".
     */
    public static String getAbsentEmailSubject(Saloon saloon) {
        String subject = null;

        if (saloon != null) {
            String s = saloon.getEmailAbsentSubject();

            if (s != null) {
                int i = s.indexOf("%SALOON_NAME%");
                if (i >= 0) {
                    // quoteReplacement keeps any $ or \ in the name literal; replaceAll would
                    // otherwise read them as group references or escapes and could throw.
                    s = s.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(Utils.coalesce(saloon.getSaloonNm(), "")));
                }

                subject = s;
            }
        }

        return subject;
    }

    /**
     * Returns true whenever no TransactException or IOException escapes, which includes the case
     * where buildStornoHtml yields null and nothing is queued. It returns false only after one of
     * those two exceptions, whose stack trace is printed; any other exception propagates to the
     * caller.
     */
    public static boolean sendStornoHtml(final CalDasServlet servlet, final CalDasCalendarInstance calendarInstance, final VROrder vrOrder) {
        try {
            TQueueMail mail = buildStornoHtml(servlet, calendarInstance, vrOrder);
            if (mail != null) {
                // A null mail is skipped silently. That covers a missing saloon or customer, a
                // customer without e-mail address, disabled cancel mails and incomplete template
                // options.
                calendarInstance.executeAgent(mail);
            }
            return true;
        } catch (TransactException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Assembles the cancellation mail for an order, or returns null when the saloon or customer
     * cannot be read, the customer has no e-mail address, cancel mails are disabled for the
     * saloon, or a required saloon option is missing. It first derives the item summary, payment
     * lines and date parts from the order, then fills the saloon's cancel-body template and sets
     * the addressing and queue fields. TransactException or IOException from the saloon and
     * customer reads go to the caller.
     */
    public static TQueueMail buildStornoHtml(final CalDasServlet servlet, final CalDasCalendarInstance calendarInstance, final VROrder vrOrder) throws TransactException, IOException {

        TQueueMail mail = null;

        // Saloon and customer are both keyed by the order's client number, so both records come
        // from the order's own client.
        Saloon saloon2 = calendarInstance.readSaloon(calendarInstance.keySaloon(vrOrder.getOrder().getClientNo(), vrOrder.getOrder().getSaloonNo()));
        if (saloon2 == null) {
            return null;
        }

        final Customer cus = calendarInstance.readCustomer(calendarInstance.keyCustomer(vrOrder.getOrder().getClientNo(),
                vrOrder.getOrder().getCustomerId()));
        if (cus == null) {
            return null;
        }

        // Every value starts as an empty string, so a placeholder still gets replaced when the
        // order supplies no data for it. For example, paymentText stays empty without an online
        // preauthorization, and %PAYMENT% is then simply removed.
        String dateText = "";
        String dateTextWDAY = "";
        String dateTextDATE = "";
        String dateTextYEAR = "";
        String dateTextTIME = "";
        String orderText = "";
        String paymentText = "";
        String paymentAmountText = "";
        String paymentTransactionText = "";
        Integer customerId = null;
        Integer orderId = null;

        if (vrOrder != null) {
            // Only sdfOrder uses the JVM default locale, so the weekday inside %DAT% may be in
            // another language than %WDAY%, which is always German. The formatters are created
            // anew in each call, so none of them is shared between threads.
            final SimpleDateFormat sdfOrder = new SimpleDateFormat("E, dd.MM.yyyy HH:mm");
            final SimpleDateFormat sdfOrderWDAY = new SimpleDateFormat("E", Locale.GERMAN);
            final SimpleDateFormat sdfOrderDATE = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
            final SimpleDateFormat sdfOrderYEAR = new SimpleDateFormat("yyyy", Locale.GERMAN);
            final SimpleDateFormat sdfOrderTIME = new SimpleDateFormat("HH:mm", Locale.GERMAN);

            String sep = "";
            // Joins the names of the positions the customer may see with ", " in the map's
            // iteration order. The separator is empty before the first kept name, so skipped
            // positions leave no stray comma; for example, items A (hidden), B and C give "B, C".
            for (final VROrderPosition vop : vrOrder.getVROrderPositions().values()) {
                System.out.println(vop);
                if (Utils.isTrue(vop.getOrderPosition().getInvisibleToCustomer())) {
                    continue;
                }
                // The online item name is preferred, and the internal item name is the fallback
                // when no online name is set.
                String t = vop.getItem().getItemOnlineNm();
                if (t == null)
                    t = vop.getItem().getItemNm();

                // Personalizable items booked with a specific employee get that employee's name
                // appended; an item "Cut" with employee name E becomes "Cut bei E".
                if (Utils.isTrue(vop.getItem().getItemPersonalizable()) && (vop.getEmployee() != null)) {
                    String em = vop.getEmployee().getEmployeeNm();
                    t += " bei " + em;
                }

                orderText += sep + t;

                sep = ", ";
            }

            // Both payment forms format the amount with two decimals. paymentText keeps the
            // locale's decimal separator and appends the currency code with no space.
            // paymentAmountText turns a dot into a comma and adds a space, so 12.5 in a locale
            // with a dot separator gives "12,50", a space and the code. paymentTransactionText
            // holds the transaction id alone, for templates that place it separately.
            if (Utils.isTrue(vrOrder.getOrder().getOnlinePreauth())) {

                paymentText = "Geleistete Anzahlung: "
                        + String.format("%.2f", vrOrder.getOrder().getOnlinePreauthAmount()) + saloon2.getOnlinePreauthCurrencyCd()
                        + ", TransaktionsID: " + vrOrder.getOrder().getOnlinePreauthId();
                
                paymentAmountText = "Geleistete Anzahlung: "
                        + String.format("%.2f", vrOrder.getOrder().getOnlinePreauthAmount()).replace(".", ",") + " "+ saloon2.getOnlinePreauthCurrencyCd();
                
                paymentTransactionText = "TransaktionsID: " + vrOrder.getOrder().getOnlinePreauthId();

            }

            // All date placeholders use the order's begin timestamp. %WDAY% gives the short German
            // weekday, %DATE% gives day and month with a trailing dot, %YEAR% gives four digits
            // and %TIME% gives 24-hour time; for example, 5:09 in the afternoon gives "17:09".
            dateText = sdfOrder.format(vrOrder.getBeginTs());
            dateTextWDAY = sdfOrderWDAY.format(vrOrder.getBeginTs());
            dateTextDATE = sdfOrderDATE.format(vrOrder.getBeginTs());
            dateTextYEAR = sdfOrderYEAR.format(vrOrder.getBeginTs());
            dateTextTIME = sdfOrderTIME.format(vrOrder.getBeginTs());
            // These ids are stored on the mail at the end and tie the queued entry to its customer
            // and order.
            customerId = vrOrder.getOrder().getCustomerId();
            orderId = vrOrder.getOrder().getOrderId();
        }

        // No mail is built for a customer without an e-mail address; mail then stays null and is
        // returned as null.
        if ((cus != null) && (cus.getCustomerEmail() != null)) {
            try {
                // When the saloon has cancel mails switched off, mail likewise stays null.
                if (!Utils.isTrue(saloon2.getDisableCancelMail())) {

                    mail = new TQueueMail();
                    mail.addToAddr(cus.getCustomerEmail());

                    // The optional log BCC address gets a copy of each cancel mail built here for
                    // this saloon.
                    if (saloon2.getOnlineConfirmLogBcc() != null) {
                        mail.addBccAddr(saloon2.getOnlineConfirmLogBcc());
                    }
                    // Reply-to, sender, subject and HTML body are all required. A missing one
                    // throws to the catch below, which prints the stack trace and drops the
                    // partly built mail, so null is returned.
                    if (saloon2.getEmailReminderReplyTo() == null) {
                        throw new Exception("Bad client options");
                    } else {
                        mail.setReplyToAddr(saloon2.getEmailReminderReplyTo());
                    }

                    if (saloon2.getEmailReminderFrom() == null) {
                        throw new Exception("Bad client options");
                    } else {
                        mail.setFromAddr(saloon2.getEmailReminderFrom());
                    }

                    if (saloon2.getOnlineCancelSubject() == null) {
                        throw new Exception("Bad client options");
                    } else {
                        // %SALOON_NAME% is the only placeholder the cancel subject supports, and
                        // it follows the same quoting as in getAbsentEmailSubject.
                        String subject = saloon2.getOnlineCancelSubject();

                        // Dynamische Inhalte ersetzen
                        if (subject != null) {
                            int i = subject.indexOf("%SALOON_NAME%");
                            if (i >= 0) {
                                subject = subject.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(Utils.coalesce(saloon2.getSaloonNm(), "")));
                            }
                        }

                        mail.setSubject(subject);
                    }

                    if (saloon2.getOnlineCancelBodyHtml() == null) {
                        throw new Exception("Bad client options");
                    } else {
                        // Each replaceAll scans the whole body, so every occurrence of a
                        // placeholder is filled, not just the first. The keys are full tokens with
                        // both percent signs, so %DAT% does not match inside %DATE%, %PAYMENT%
                        // does not match inside %PAYMENT_AMOUNT%, and %SALOON_WEB% does not match
                        // inside %SALOON_WEB_URL%.
                        String s = saloon2.getOnlineCancelBodyHtml();

                        // Dynamische Inhalte ersetzen
                        int i = s.indexOf("%DAT%");
                        if (i >= 0) {
                            // dateText comes from sdfOrder, so it holds abbreviated weekday,
                            // comma, date and time in one string.
                            s = s.replaceAll("%DAT%", dateText);
                        }
                        i = s.indexOf("%ITEMS%");
                        if (i >= 0) {
                            // orderText is the comma-joined list built above from the visible
                            // positions only.
                            s = s.replaceAll("%ITEMS%", orderText);
                        }
                        i = s.indexOf("%WDAY%");
                        if (i >= 0) {
                            s = s.replaceAll("%WDAY%", dateTextWDAY);
                        }
                        i = s.indexOf("%DATE%");
                        if (i >= 0) {
                            s = s.replaceAll("%DATE%", dateTextDATE);
                        }
                        i = s.indexOf("%YEAR%");
                        if (i >= 0) {
                            s = s.replaceAll("%YEAR%", dateTextYEAR);
                        }
                        i = s.indexOf("%TIME%");
                        if (i >= 0) {
                            s = s.replaceAll("%TIME%", dateTextTIME);
                        }
                        i = s.indexOf("%PAYMENT%");
                        if (i >= 0) {
                            s = s.replaceAll("%PAYMENT%", paymentText);
                        }
                        i = s.indexOf("%PAYMENT_AMOUNT%");
                        if (i >= 0) {
                            s = s.replaceAll("%PAYMENT_AMOUNT%", paymentAmountText);
                        }
                        i = s.indexOf("%PAYMENT_TRANSACTION%");
                        if (i >= 0) {
                            s = s.replaceAll("%PAYMENT_TRANSACTION%", paymentTransactionText);
                        }                            
                        if (s.indexOf("%SALOON_NAME%") >= 0) {
                            s = s.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(Utils.coalesce(saloon2.getSaloonNm(), "")));
                        }
                        if (s.indexOf("%SALOON_PHONE%") >= 0) {
                            s = s.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon2.getOnlineSaloonPhone(), ""));
                        }
                        // The address is built only as far as its chain of parts is present: the
                        // street, then "<br>" and the postal code, then a space and the city.
                        // Street S, postal code P and city C give "S<br>P C"; without a street the
                        // placeholder is removed even when the city is set.
                        if (s.indexOf("%SALOON_ADDRESS%") >= 0) {
                            String address = "";
                            if (saloon2.getStreet() != null) {
                                address += saloon2.getStreet();
                                if (saloon2.getPostalCd() != null) {
                                    address += "<br>";
                                    address += saloon2.getPostalCd();
                                    if (saloon2.getCity() != null) {
                                        address += " ";
                                        address += saloon2.getCity();
                                    }
                                }
                            }
                            s = s.replaceAll("%SALOON_ADDRESS%", address);
                        }
                        if (s.indexOf("%BEWERTUNGS_LINK%") >= 0) {
                            s = s.replaceAll("%BEWERTUNGS_LINK%", Utils.coalesce(saloon2.getEvaluationLink(), ""));
                        }
                        if (s.indexOf("%SALOON_CONTACT%") >= 0) {
                            String onlineSaloonUrl = Utils.coalesce(saloon2.getOnlineSaloonUrl(), "");
                            String saloonUrl = "";
                            String saloonName = "";

                            final String[] parts = onlineSaloonUrl.split(";");
                            if (parts.length > 1) {
                                onlineSaloonUrl = parts[0];
                            }

                            if (onlineSaloonUrl.length() > 0) {
                                try {
                                    URL url = new URL(onlineSaloonUrl);
                                    saloonUrl = url.toString();
                                    saloonName = url.getHost();
                                } catch (Exception ex) {
                                    saloonUrl = "";
                                    saloonName = "";
                                    onlineSaloonUrl = "";
                                }

                            }

                            StringBuilder sb = new StringBuilder();
                            if (onlineSaloonUrl.isEmpty()) {
                                if (saloon2.getOnlineSaloonPhone() != null) {
                                    sb.append(Utils.coalesce(saloon2.getOnlineSaloonPhone(),""));
                                }
                            } else {

                                if (saloon2.getOnlineSaloonPhone() != null) {
                                    sb.append(Utils.coalesce(saloon2.getOnlineSaloonPhone(),""));
                                    sb.append(" | ");
                                }
                                sb.append("<a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
                            }
                            s = s.replaceAll("%SALOON_CONTACT%", sb.toString());
                        }
                        // Logo settings may also carry ';'-separated entries; the first entry is
                        // inserted as is, without being parsed as a URL.
                        if (s.indexOf("%SALOON_LOGO%") >= 0) {
                            String logoUrl = Utils.coalesce(saloon2.getOnlineLogoUrl(),"");

                            final String[] parts = logoUrl.split(";");
                            if (parts.length > 1) {
                                logoUrl = parts[0];
                            }

                            s = s.replaceAll("%SALOON_LOGO%", logoUrl);
                        }
                        if (s.indexOf("%SALOON_LOGO_WHITE%") >= 0) {
                            String logoUrl = Utils.coalesce(saloon2.getOnlineWhiteLogoUrl(),"");

                            final String[] parts = logoUrl.split(";");
                            if (parts.length > 1) {
                                logoUrl = parts[0];
                            }

                            s = s.replaceAll("%SALOON_LOGO_WHITE%", logoUrl);
                        }
                        // Unlike the logo, the web URL is parsed, and a value that is not a valid
                        // URL is replaced by an empty string instead of being inserted raw.
                        if (s.indexOf("%SALOON_WEB_URL%") >= 0) {
                            String saloonUrl = Utils.coalesce(saloon2.getOnlineSaloonUrl(),"");

                            final String[] parts = saloonUrl.split(";");
                            if (parts.length > 1) {
                                saloonUrl = parts[0];
                            }

                            if (saloonUrl.length() > 0) {
                                try {
                                    URL url = new URL(saloonUrl);
                                    saloonUrl = url.toString();
                                } catch (Exception ex) {
                                    saloonUrl = "";
                                }
                            }
                            s = s.replaceAll("%SALOON_WEB_URL%", saloonUrl);
                        }
                        if (s.indexOf("%SALOON_WEB_HOST%") >= 0) {
                            String saloonName = Utils.coalesce(saloon2.getOnlineSaloonUrl(),"");

                            final String[] parts = saloonName.split(";");
                            if (parts.length > 1) {
                                saloonName = parts[0];
                            }

                            if (saloonName.length() > 0) {
                                try {
                                    URL url = new URL(saloonName);
                                    saloonName = url.getHost();
                                } catch (Exception ex) {
                                    saloonName = "";
                                }
                            }
                            s = s.replaceAll("%SALOON_WEB_HOST%", saloonName);
                        }
                        // Produces either an empty string or a leading "| " followed by a host
                        // link, so the template can place it directly after other contact text.
                        if (s.indexOf("%SALOON_WEB%") >= 0) {
                            String onlineSaloonUrl = Utils.coalesce(saloon2.getOnlineSaloonUrl(),"");
                            String saloonUrl = "";
                            String saloonName = "";

                            final String[] parts = onlineSaloonUrl.split(";");
                            if (parts.length > 1) {
                                onlineSaloonUrl = parts[0];
                            }

                            if (onlineSaloonUrl.length() > 0) {
                                try {
                                    URL url = new URL(onlineSaloonUrl);
                                    saloonUrl = url.toString();
                                    saloonName = url.getHost();
                                } catch (Exception ex) {
                                    saloonUrl = "";
                                    saloonName = "";
                                    onlineSaloonUrl = "";
                                }
                            }

                            if (onlineSaloonUrl.isEmpty()) {
                                s = s.replaceAll("%SALOON_WEB%", onlineSaloonUrl);
                            } else {
                                s = s.replaceAll("%SALOON_WEB%", "| <a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
                            }
                        }
                        if (s.indexOf("%SALOON_SOCIALMEDIA%") >= 0) {
                            StringBuilder sb = new StringBuilder();
                            try {
                                // Only active links become
                                // table cells, and they appear in link-name order because they
                                // come from a TreeMap.
                                final LinksReader rdr = new LinksReader(servlet, saloon2.getClientNo(), Link.LINK_SOCIAL_MEDIA);
                                TreeMap<String, Link> links = rdr.getLinks();

                                // The table has one row with one cell per active link; with no
                                // active links the row stays empty, and the placeholder is still
                                // replaced by the empty table.
                                sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" style=\"border:0; text-align: center;\" role=\"presentation\">");

                                sb.append("\t<tr>");
                                for (String nm : links.keySet()) {

                                    final Link xlink = links.get(nm);
                                    if (Utils.isTrue(xlink.getLinkActive())) {
                                        String linkUrl = xlink.getLinkUrl();
                                        String imageUrl = xlink.getImageUrl();

                                        sb.append("\t\t<td style=\"text-align: center;\">");
                                        // The link name, which is also the map key, serves as the
                                        // image's alt text.
                                        sb.append("\t\t\t<a href=\""+linkUrl+"\"><img src=\""+imageUrl+"\" style=\"color: #000000; font-size: 16px;\" width=\"50\" alt=\""+nm+"\"></a>");
                                        sb.append("\t\t</td>");
                                    }
                                }
                                sb.append("\t</tr>");

                                sb.append("</table>");

                            } catch (Exception ex) {
                                // After a failure, whatever text sb holds at that point is
                                // inserted below; if the reader itself fails, sb is still empty
                                // and the placeholder disappears.
                                ex.printStackTrace();
                            }

                            // Quoted because link and image URLs may contain $ or \, which
                            // replaceAll would otherwise treat specially.
                            s = s.replaceAll("%SALOON_SOCIALMEDIA%", Matcher.quoteReplacement(sb.toString()));
                        }

                        String customerSalutation = null;
                        String customerFirstNm = null;
                        String customerLastNm = null;
                        
                        if (cus != null) {
                            String cusSalutation = null;
                            if (cus.getCustomerSalutationNo() != null) {
                                // The salutation text is looked up by the customer's salutation
                                // number within the customer's client. With no number or no
                                // matching record, %SALUTATION% becomes empty.
                                final Salutation salutation = calendarInstance.readSalutation(calendarInstance.keySalutation(cus.getClientNo(), cus.getCustomerSalutationNo()));
                                if (salutation != null) {
                                    cusSalutation = salutation.getSalutationValue();
                                }
                            }

                            customerSalutation = cusSalutation;
                            customerFirstNm = cus.getCustomerFirstNm();
                            customerLastNm = cus.getCustomerLastNm();
                        }
                        if (s.indexOf("%FIRST_NM%") >= 0) {
                            // Names are HTML-escaped before insertion and then quoted for
                            // replaceAll, so an apostrophe in a name appears as &#39; and a $
                            // stays literal.
                            s = s.replaceAll("%FIRST_NM%", Matcher.quoteReplacement(escapeHtml(Utils.coalesce(customerFirstNm, ""))));
                        }
                        if (s.indexOf("%LAST_NM%") >= 0) {
                            s = s.replaceAll("%LAST_NM%", Matcher.quoteReplacement(escapeHtml(Utils.coalesce(customerLastNm, ""))));
                        }
                        if (s.indexOf("%SALUTATION%") >= 0) {
                            // The salutation value is quoted for replaceAll but inserted without
                            // HTML escaping.
                            s = s.replaceAll("%SALUTATION%", Matcher.quoteReplacement(Utils.coalesce(customerSalutation, "")));
                        }

                        // A leading "!" in the template is dropped and the rest becomes the body;
                        // a template without it is used whole.
                        if (s.startsWith("!")) {
                            mail.setBodyHtml(s.substring(1));
                        } else {
                            mail.setBodyHtml(s);
                        }
                    }

                    // These routing fields are set last, once the body is done, and tag the queued
                    // mail with its queue, its origin and the client, customer and order it
                    // belongs to.
                    mail.setQueueNm("hermes");
                    mail.setSource("crs-cancel-reservation");
                    mail.setClientNo(saloon2.getClientNo());
                    mail.setCustomerId(customerId);
                    mail.setOrderId(orderId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mail = null;
            }

        }

        return mail;
    }

    /**
     * Returns the absent mail's HTML body from the saloon's template, or null when the order, the
     * saloon or the template is null; this method builds and sends no mail. It finds the earliest
     * begin time among the order positions, then fills the date, item, saloon and customer
     * placeholders. The customer must be non-null whenever the template uses %FIRST_NM%, %LAST_NM%
     * or %SALUTATION%, since its getters are called on it directly.
     */
    public static String getAbsentEmailTextHtml(final CalDasServlet servlet, final VROrder vrOrder, final Saloon saloon, final Customer customer) throws TransactException, IOException {

        // These four formatters always produce German output, while %DAT% below goes through the
        // default-locale sdfEmailDate.
        final SimpleDateFormat sdfOrderWDAY = new SimpleDateFormat("E", Locale.GERMAN);
        final SimpleDateFormat sdfOrderDATE = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
        final SimpleDateFormat sdfOrderYEAR = new SimpleDateFormat("yyyy", Locale.GERMAN);
        final SimpleDateFormat sdfOrderTIME = new SimpleDateFormat("HH:mm", Locale.GERMAN);

        String body = null;

        if (vrOrder != null && saloon != null) {
            String s = saloon.getEmailAbsentBodyHtml();

            if (s != null) {
                int i = s.indexOf("%DAT%");
                Date beginDate = null;
                // The earliest position begin time stands for the order's date. The first entry
                // seeds beginDate, and later entries replace it only when strictly earlier, so
                // among equal times the first one seen is kept. An order without positions leaves
                // beginDate null, which the formatters below do not accept.
                for (final Map.Entry<Integer, VROrderPosition> entry : vrOrder.getOrderPositions().entrySet()) {
                    final VROrderPosition eOp = entry.getValue();
                    if (beginDate == null) {
                        beginDate = eOp.getOrderPosition().getBeginTs();
                        continue;
                    } else {
                        if (eOp.getOrderPosition().getBeginTs().before(beginDate)) {
                            beginDate = eOp.getOrderPosition().getBeginTs();
                        }
                    }

                }

                if (i >= 0) {
                    // sdfEmailDate is a single static formatter with the default locale and the
                    // full weekday name; each call formats with its own copy of it.
                    s = s.replaceAll("%DAT%", ((SimpleDateFormat) sdfEmailDate.clone()).format(beginDate));
                }
                String dateTextWDAY = sdfOrderWDAY.format(beginDate);
                String dateTextDATE = sdfOrderDATE.format(beginDate);
                String dateTextYEAR = sdfOrderYEAR.format(beginDate);
                String dateTextTIME = sdfOrderTIME.format(beginDate);

                i = s.indexOf("%ITEMS%");
                if (i >= 0) {
                    // Unlike the cancel mail, the item list comes from the order's own e-mail
                    // description, passed through Utils.quoteString before insertion.
                    String orderText = vrOrder.getDescriptionEmail();
                    s = s.replaceAll("%ITEMS%", Utils.quoteString(orderText));
                }

                i = s.indexOf("%WDAY%");
                if (i >= 0) {
                    s = s.replaceAll("%WDAY%", dateTextWDAY);
                }

                i = s.indexOf("%DATE%");
                if (i >= 0) {
                    s = s.replaceAll("%DATE%", dateTextDATE);
                }

                i = s.indexOf("%YEAR%");
                if (i >= 0) {
                    s = s.replaceAll("%YEAR%", dateTextYEAR);
                }

                i = s.indexOf("%TIME%");
                if (i >= 0) {
                    s = s.replaceAll("%TIME%", dateTextTIME);
                }

                if (s.indexOf("%SALOON_NAME%") >= 0) {
                    s = s.replaceAll("%SALOON_NAME%", Matcher.quoteReplacement(Utils.coalesce(saloon.getSaloonNm(), "")));
                }
                if (s.indexOf("%SALOON_PHONE%") >= 0) {
                    s = s.replaceAll("%SALOON_PHONE%", Utils.coalesce(saloon.getOnlineSaloonPhone(), ""));
                }
                if (s.indexOf("%SALOON_LOGO%") >= 0) {
                    String logoUrl = Utils.coalesce(saloon.getOnlineLogoUrl(),"");

                    final String[] parts = logoUrl.split(";");
                    if (parts.length > 1) {
                        logoUrl = parts[0];
                    }

                    s = s.replaceAll("%SALOON_LOGO%", logoUrl);
                }
                if (s.indexOf("%SALOON_LOGO_WHITE%") >= 0) {
                    String logoUrl = Utils.coalesce(saloon.getOnlineWhiteLogoUrl(),"");

                    final String[] parts = logoUrl.split(";");
                    if (parts.length > 1) {
                        logoUrl = parts[0];
                    }

                    s = s.replaceAll("%SALOON_LOGO_WHITE%", logoUrl);
                }
                if (s.indexOf("%SALOON_WEB_URL%") >= 0) {
                    String saloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(),"");

                    final String[] parts = saloonUrl.split(";");
                    if (parts.length > 1) {
                        saloonUrl = parts[0];
                    }

                    if (saloonUrl.length() > 0) {
                        try {
                            URL url = new URL(saloonUrl);
                            saloonUrl = url.toString();
                        } catch (Exception e) {
                            saloonUrl = "";
                        }
                    }
                    s = s.replaceAll("%SALOON_WEB_URL%", saloonUrl);
                }
                if (s.indexOf("%SALOON_WEB_HOST%") >= 0) {
                    String saloonName = Utils.coalesce(saloon.getOnlineSaloonUrl(),"");

                    final String[] parts = saloonName.split(";");
                    if (parts.length > 1) {
                        saloonName = parts[0];
                    }

                    if (saloonName.length() > 0) {
                        try {
                            URL url = new URL(saloonName);
                            saloonName = url.getHost();
                        } catch (Exception e) {
                            saloonName = "";
                        }
                    }
                    s = s.replaceAll("%SALOON_WEB_HOST%", saloonName);
                }
                // The contact text is built the same way as in the cancel mail: the phone, then "
                // | " and a host link when the first URL entry parses, or only the phone when it
                // does not.
                if (s.indexOf("%SALOON_CONTACT%") >= 0) {
                    String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(),"");
                    String saloonUrl = "";
                    String saloonName = "";

                    final String[] parts = onlineSaloonUrl.split(";");
                    if (parts.length > 1) {
                        onlineSaloonUrl = parts[0];
                    }

                    if (onlineSaloonUrl.length() > 0) {
                        try {
                            URL url = new URL(onlineSaloonUrl);
                            saloonUrl = url.toString();
                            saloonName = url.getHost();
                        } catch (Exception ex) {
                            saloonUrl = "";
                            saloonName = "";
                            onlineSaloonUrl = "";
                        }

                    }

                    StringBuilder sb = new StringBuilder();
                    if (onlineSaloonUrl.isEmpty()) {
                        if (saloon.getOnlineSaloonPhone() != null) {
                            sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(),""));
                        }
                    } else {

                        if (saloon.getOnlineSaloonPhone() != null) {
                            sb.append(Utils.coalesce(saloon.getOnlineSaloonPhone(),""));
                            sb.append(" | ");
                        }
                        sb.append("<a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
                    }
                    s = s.replaceAll("%SALOON_CONTACT%", sb.toString());
                }
                if (s.indexOf("%SALOON_WEB%") >= 0) {
                    String onlineSaloonUrl = Utils.coalesce(saloon.getOnlineSaloonUrl(),"");
                    String saloonUrl = "";
                    String saloonName = "";

                    final String[] parts = onlineSaloonUrl.split(";");
                    if (parts.length > 1) {
                        onlineSaloonUrl = parts[0];
                    }

                    if (onlineSaloonUrl.length() > 0) {
                        try {
                            URL url = new URL(onlineSaloonUrl);
                            saloonUrl = url.toString();
                            saloonName = url.getHost();
                        } catch (Exception e) {
                            saloonUrl = "";
                            saloonName = "";
                            onlineSaloonUrl = "";
                        }
                    }

                    if (onlineSaloonUrl.isEmpty()) {
                        s = s.replaceAll("%SALOON_WEB%", onlineSaloonUrl);
                    } else {
                        s = s.replaceAll("%SALOON_WEB%", "| <a href=\"" + saloonUrl + "\">" + saloonName + "</a>");
                    }
                }
                // Only IOException is caught here, and in this block it can come only from the
                // LinksReader constructor, before anything is appended. sb is then still empty, so
                // the placeholder is removed; any other exception propagates out of this method.
                if (s.indexOf("%SALOON_SOCIALMEDIA%") >= 0) {
                    StringBuilder sb = new StringBuilder();
                    try {
                    
                        final LinksReader rdr = new LinksReader(servlet, saloon.getClientNo(), Link.LINK_SOCIAL_MEDIA);
                        TreeMap<String, Link> links = rdr.getLinks();
                
                        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" style=\"border:0; text-align: center;\" role=\"presentation\">");
                        
                        sb.append("\t<tr>");
                        for (String nm : links.keySet()) {
                        
                            final Link xlink = links.get(nm);
                            if (Utils.isTrue(xlink.getLinkActive())) {
                                String linkUrl = xlink.getLinkUrl();
                                String imageUrl = xlink.getImageUrl();

                                sb.append("\t\t<td style=\"text-align: center;\">");
                                sb.append("\t\t\t<a href=\""+linkUrl+"\"><img src=\""+imageUrl+"\" style=\"color: #000000; font-size: 16px;\" width=\"50\" alt=\""+nm+"\"></a>");
                                sb.append("\t\t</td>");
                            }
                        }
                        sb.append("\t</tr>");
                
                        sb.append("</table>");    

                    } catch (IOException e) {}

                    s = s.replaceAll("%SALOON_SOCIALMEDIA%", Matcher.quoteReplacement(sb.toString()));
                }

                /* CUSTOMER STYLE */

                i = s.indexOf("%FIRST_NM%");
                if (i >= 0) {
                    // Names are read straight from the customer passed in, with the same escaping
                    // and quoting as in the cancel mail.
                    s = s.replaceAll("%FIRST_NM%", Matcher.quoteReplacement(escapeHtml(Utils.coalesce(customer.getCustomerFirstNm(),""))));
                }

                i = s.indexOf("%LAST_NM%");
                if (i >= 0) {
                    s = s.replaceAll("%LAST_NM%", Matcher.quoteReplacement(escapeHtml(Utils.coalesce(customer.getCustomerLastNm(),""))));
                }

                i = s.indexOf("%SALUTATION%");
                if (i >= 0) {
                    // Here the salutation comes from the customer object itself rather than from a
                    // salutation record lookup, and it is not HTML-escaped.
                    s = s.replaceAll("%SALUTATION%", Matcher.quoteReplacement(Utils.coalesce(customer.getCustomerSalutation(),"")));
                }

                body = s;

            }
        }
        return body;
    }

    /**
     * Collects the Link records of one type for one client. The constructor submits a TViewLinks
     * query through the servlet with this reader as the result listener, and each Link result is
     * stored under its name. Results that are not Link instances are ignored, and a later link
     * with the same name replaces an earlier one.
     */
    public static class LinksReader implements IAsyncResultListener {

        /**
         * Keyed by link name, so iteration runs in name order; only processResult adds entries.
         */
        private TreeMap<String, Link> links = new TreeMap<>();

        public LinksReader(final de.mibetix.cal.das.CalDasServlet servlet, final Integer clientNo, final Integer linkType) throws IOException {
            final TViewLinks v = new TViewLinks();
            v.setClientNo(clientNo);
            v.setLinkType(linkType);
            // Results arrive through processResult on this object; both callers in Mailings read
            // getLinks right after the constructor returns.
            servlet.executeAgent(clientNo, v, this);
        }

        public boolean processResult(Serializable result) throws IOException {
            if (result instanceof Link) {
                final Link link = (Link) result;
                this.links.put(link.getLinkNm(), link);
            }
            return false;
        }

        /**
         * Returns the reader's own map rather than a copy, so changes made by the caller change
         * this reader's contents.
         */
        public TreeMap<String, Link> getLinks() {
            return this.links;
        }

    }

}
