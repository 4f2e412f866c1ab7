/*
 * Sends an SMS with a given text to one customer of a saloon by filling the fields of the parent
 * TQueueSms and then running its executeSQL. The saloon and customer are looked up in the cache by
 * client number, saloon number and customer id. The first phone number flagged for SMS is chosen
 * and split into a country code and a digits-only national number. The sending service comes from
 * the saloon unless the country is not 49. quoteString is a separate static helper that escapes
 * XML-special characters.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Saloon;

public class TSendCustomerSms extends TQueueSms {

    /**
     * These three fields are the caller's input; clientNo, used alongside them for the lookups, is
     * inherited from the parent.
     */
    private Integer customerId;

    private String smsMessage;

    private Integer saloonNo;

    private static final long serialVersionUID = 1L;

    private SimpleDateFormat sdf = new SimpleDateFormat("EEEEEEEEE dd.MM.yyyy, HH:mm");

    public TSendCustomerSms() {
        super.setClient(false);
        super.setNotify(false);
        super.setCommit(false);
    }

    @Override
    public Serializable executeSQL(Connection cnn, Cache cache) throws TransactException {
        System.err.println(" salooNo "+ saloonNo + " clientNO "+ clientNo  + " cusId "+ customerId + " sms "+ smsMessage);
        Saloon findSalon = new Saloon();
        findSalon.setClientNo(clientNo);
        findSalon.setSaloonNo(saloonNo);
        findSalon = (Saloon) cache.getRow(Saloon.class.getName(), findSalon.getKey());
        // The checks run in this order, so a missing saloon, disabled SMS service or null message
        // fails before the customer is read; none of these paths sends anything.
        if (findSalon == null) throw new TransactException(14, "saloon is null");
        if (Utils.isTrue(findSalon.getDisableSmsService())) throw new TransactException(14, "Sms are disabled");
        if (smsMessage == null) throw new TransactException(11, "smsmessage  is null");
        Customer findCustomer = new Customer();
        findCustomer.setClientNo(clientNo);
        findCustomer.setCustomerId(customerId);
        findCustomer = (Customer) cache.getRow(Customer.class.getName(), findCustomer.getKey());
        if (findCustomer == null) throw new TransactException(14, "customer is null");

        String recipientNumber = null;
        // Numbers are tried in a fixed priority: phones 1 to 3, then the ICustomerPhone fields 1
        // to 3. The first number that is not null and whose SMS flag is true wins.
        if (Utils.isTrue(findCustomer.getCustomerPhone1Sms()) && findCustomer.getCustomerPhone1() != null) {
            recipientNumber = findCustomer.getCustomerPhone1();
        }
        if (recipientNumber == null && Utils.isTrue(findCustomer.getCustomerPhone2Sms()) && findCustomer.getCustomerPhone2() != null) {
            recipientNumber = findCustomer.getCustomerPhone2();
        }
        if (recipientNumber == null && Utils.isTrue(findCustomer.getCustomerPhone3Sms()) && findCustomer.getCustomerPhone3() != null) {
            recipientNumber = findCustomer.getCustomerPhone3();
        }
        if (recipientNumber == null && Utils.isTrue(findCustomer.getICustomerPhone1Sms()) && findCustomer.getICustomerPhone1() != null) {
            recipientNumber = findCustomer.getICustomerPhone1();
        }
        if (recipientNumber == null && Utils.isTrue(findCustomer.getICustomerPhone2Sms()) && findCustomer.getICustomerPhone2() != null) {
            recipientNumber = findCustomer.getICustomerPhone2();
        }
        if (recipientNumber == null && Utils.isTrue(findCustomer.getICustomerPhone3Sms()) && findCustomer.getICustomerPhone3() != null) {
            recipientNumber = findCustomer.getICustomerPhone3();
        }
        if (recipientNumber == null) throw new TransactException(11, "number not found in customers");
        // A chosen number made only of blanks is rejected; the code does not fall through to the
        // next phone.
        if (recipientNumber.trim().isEmpty()) throw new TransactException(11, "number not found in customers");
        String northPrefix = Utils.coalesce(findSalon.getOnlineSaloonPhone(), "");
        // The default country is 49. It changes only when the saloon's online phone starts with
        // +41, +42 or +43, and a number carrying its own international prefix overrides this
        // below.
        String recipientCountry = "49";
        if (northPrefix.startsWith("+41")) recipientCountry = "41";
        else if (northPrefix.startsWith("+42")) recipientCountry = "42";
        else if (northPrefix.startsWith("+43")) recipientCountry = "43";

        // A leading 00 is rewritten to + so both international forms share the branches below; a
        // bare 00 has no digits left and is rejected.
        if (recipientNumber.startsWith("00")) {
            if (recipientNumber.length() <= 2) throw new TransactException(14, "Bad Number");
            recipientNumber = "+" + recipientNumber.substring(2);
        }
        if (recipientNumber.startsWith("+49")) recipientNumber = recipientNumber.substring(3);

        else if (recipientNumber.startsWith("+41")) {
            recipientNumber = recipientNumber.substring(3);
            recipientCountry = "41";
        } else if (recipientNumber.startsWith("+43")) {
            recipientNumber = recipientNumber.substring(3);
            recipientCountry = "43";
        } else if (recipientNumber.startsWith("+420")) {
            recipientNumber = recipientNumber.substring(4);
            recipientCountry = "420";
        } else if (recipientNumber.startsWith("+42")) {
            recipientNumber = recipientNumber.substring(3);
            recipientCountry = "42";
        } else if (recipientNumber.startsWith("+352")) {
            recipientNumber = recipientNumber.substring(4);
            recipientCountry = "352";
        } else if (recipientNumber.startsWith("+")) throw new TransactException(14, "Unsupported Country " + recipientNumber);
        // A leading 0 is dropped. Example: 0171/123456 with a saloon phone starting +43 becomes
        // 171/123456 with country 43.
        if (recipientNumber.startsWith("0")) {
            recipientNumber = recipientNumber.substring(1);
        }

        String service = findSalon.getSmsReminderService();
        // Numbers outside country 49 always use the dimoco service, whatever the saloon
        // configures.
        if (false == recipientCountry.equals("49")) service = "dimoco";
        StringBuffer sb = new StringBuffer();
        // Spaces, slashes and other non-digits are removed, so the example above ends as 171123456
        // and, with country 43, is sent via dimoco.
        for (int i = 0; i < recipientNumber.length(); i++) {
            char c = recipientNumber.charAt(i);
            if (Character.isDigit(c)) sb.append(c);
        }
        recipientNumber = sb.toString();
        if (recipientNumber.isEmpty()) throw new TransactException(14, "No correct Number");
        super.setService(service);
        super.setSender(findSalon.getSmsReminderFrom());
        super.setCountry(recipientCountry);
        super.setRecipient(recipientNumber);
        super.setBody(smsMessage);
        super.setQueueNm("hermes");
        super.setSource("crs-customer-sms");

        return super.executeSQL(cnn, cache);
    }

    /**
     * Replaces & < > both quote marks, CR and LF with XML entities. The buffer is created only at
     * the first special character, and offset records how much the buffer has grown so that i +
     * offset still points at the current character. Example: for a<b, the < at i=1 is replaced and
     * offset becomes 3, giving a&lt;b. Null returns null, and text without special characters is
     * returned as the same instance.
     */
    public static String quoteString(String s) {
        if (s == null) return null;
        StringBuffer sb = null;
        int len = s.length();
        int offset = 0;
        for (int i = 0; i < len; i++) {
            String ins = null;
            char c = s.charAt(i);

            if (c == '&') {
                ins = "&amp;";
            } else if (c == '<') {
                ins = "&lt;";
            } else if (c == '\r') {
                ins = "&#13;";
            } else if (c == '\n') {
                ins = "&#10;";
            } else if (c == '>') {
                ins = "&gt;";
            } else if (c == '\"') {
                ins = "&quot;";
            } else if (c == '\'') {
                ins = "&apos;";
            }
            if (ins != null) {
                if (sb == null) sb = new StringBuffer(s);
                sb.replace(i + offset, i + offset + 1, ins);
                offset += ins.length() - 1;
            }
        }
        if (sb == null) return s;
        return sb.toString();
    }

    public Integer getCustomerId() {
        return customerId;
    }

    @Override
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
        super.setCustomerId(customerId);
    }

    public String getSmsMessage() {
        return smsMessage;
    }

    public void setSmsMessage(String smsMessage) {
        this.smsMessage = smsMessage;
    }

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }

}
