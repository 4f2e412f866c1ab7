/*
 * Holds one saloon's settings as a flat row of boxed values that the TRow framework keys, copies
 * and compares. Every field starts as null and is read and written only through its plain getter
 * and setter, with no validation, defaults or derived values. isEqual walks the fields in
 * declaration order and stops at the first mismatch, and copy writes each source field into the
 * target in that same order. getKey builds the row's identity from clientNo and saloonNo alone.
 * The bit constants at the end are static and are not read by any method in the class.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class Saloon extends TRow {
    /**
    * Creates a Saloon.
    **/
    public Saloon() {
    }

    /**
     * Used by Java serialization only if the class is serializable through TRow. Pinning it at 1
     * keeps the stream version fixed as fields are added, so older streams still match this class
     * by version.
     */
    private static final long serialVersionUID = 1L;
    /**
     * First part of the key built by getKey. Together with saloonNo it is the only state that
     * decides row identity, so changing either after the row has been keyed changes what getKey
     * returns for it.
     */
    private Integer clientNo;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    /**
     * Second key part, placed after the semicolon in getKey. Rows with equal clientNo and saloonNo
     * share a key but can still be unequal under isEqual whenever any other field differs.
     */
    private Integer saloonNo;

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }
    /**
     * Stored exactly as passed, with no trimming, length limit or null check. It is held apart
     * from onlineSaloonNm and crsSaloonGroupNm, and none of these three is derived from another.
     */
    private String saloonNm;

    public String getSaloonNm() {
        return saloonNm;
    }

    public void setSaloonNm(String saloonNm) {
        this.saloonNm = saloonNm;
    }
    /**
     * Long held as given. Nothing here checks sign or range, so zero or a negative value passes
     * through the setter, copy and isEqual unchanged. Callers that unbox it to long must test for
     * null first, since auto-unboxing a null Long throws NullPointerException.
     */
    private Long emailReminderAdvanceMillis;

    public Long getEmailReminderAdvanceMillis() {
        return emailReminderAdvanceMillis;
    }

    public void setEmailReminderAdvanceMillis(Long emailReminderAdvanceMillis) {
        this.emailReminderAdvanceMillis = emailReminderAdvanceMillis;
    }
    /**
     * Starts the String settings with the emailReminder prefix: From, ReplyTo, LogBcc, Subject and
     * the Body, BodyHtml and BodyIcs variants. Each is independent, so setting one body variant
     * leaves the others as they were, and nothing here falls back from one variant to another when
     * one is null.
     */
    private String emailReminderFrom;

    public String getEmailReminderFrom() {
        return emailReminderFrom;
    }

    public void setEmailReminderFrom(String emailReminderFrom) {
        this.emailReminderFrom = emailReminderFrom;
    }
    private String emailReminderReplyTo;

    public String getEmailReminderReplyTo() {
        return emailReminderReplyTo;
    }

    public void setEmailReminderReplyTo(String emailReminderReplyTo) {
        this.emailReminderReplyTo = emailReminderReplyTo;
    }
    /**
     * LogBcc sits before Subject in this group. The onlineConfirm group further down puts LogBcc
     * after its bodies, and isEqual and copy follow each group's own declared order.
     */
    private String emailReminderLogBcc;

    public String getEmailReminderLogBcc() {
        return emailReminderLogBcc;
    }

    public void setEmailReminderLogBcc(String emailReminderLogBcc) {
        this.emailReminderLogBcc = emailReminderLogBcc;
    }
    private String emailReminderSubject;

    public String getEmailReminderSubject() {
        return emailReminderSubject;
    }

    public void setEmailReminderSubject(String emailReminderSubject) {
        this.emailReminderSubject = emailReminderSubject;
    }
    private String emailReminderBody;

    public String getEmailReminderBody() {
        return emailReminderBody;
    }

    public void setEmailReminderBody(String emailReminderBody) {
        this.emailReminderBody = emailReminderBody;
    }
    private String emailReminderBodyHtml;

    public String getEmailReminderBodyHtml() {
        return emailReminderBodyHtml;
    }

    public void setEmailReminderBodyHtml(String emailReminderBodyHtml) {
        this.emailReminderBodyHtml = emailReminderBodyHtml;
    }
    /**
     * The third body variant for this prefix. Like the other two it is a raw String, and the bean
     * neither builds it from the others nor checks its content.
     */
    private String emailReminderBodyIcs;

    public String getEmailReminderBodyIcs() {
        return emailReminderBodyIcs;
    }

    public void setEmailReminderBodyIcs(String emailReminderBodyIcs) {
        this.emailReminderBodyIcs = emailReminderBodyIcs;
    }
    /**
     * Only a subject and an HTML body exist under the emailFeedback prefix. The bean carries no
     * plain body, From, ReplyTo or LogBcc field for it.
     */
    private String emailFeedbackSubject;

    public String getEmailFeedbackSubject() {
        return emailFeedbackSubject;
    }

    public void setEmailFeedbackSubject(String emailFeedbackSubject) {
        this.emailFeedbackSubject = emailFeedbackSubject;
    }
    private String emailFeedbackBodyHtml;

    public String getEmailFeedbackBodyHtml() {
        return emailFeedbackBodyHtml;
    }

    public void setEmailFeedbackBodyHtml(String emailFeedbackBodyHtml) {
        this.emailFeedbackBodyHtml = emailFeedbackBodyHtml;
    }
    /**
     * Independent of emailReminderAdvanceMillis. The two are set, copied and compared separately,
     * and nothing ties one to the other or supplies one when the other is null.
     */
    private Long smsReminderAdvanceMillis;

    public Long getSmsReminderAdvanceMillis() {
        return smsReminderAdvanceMillis;
    }

    public void setSmsReminderAdvanceMillis(Long smsReminderAdvanceMillis) {
        this.smsReminderAdvanceMillis = smsReminderAdvanceMillis;
    }
    private String smsReminderFrom;

    public String getSmsReminderFrom() {
        return smsReminderFrom;
    }

    public void setSmsReminderFrom(String smsReminderFrom) {
        this.smsReminderFrom = smsReminderFrom;
    }
    /**
     * Plain String with no length or character check. Whatever is set is what copy passes on and
     * what isEqual compares.
     */
    private String smsReminderBody;

    public String getSmsReminderBody() {
        return smsReminderBody;
    }

    public void setSmsReminderBody(String smsReminderBody) {
        this.smsReminderBody = smsReminderBody;
    }
    private String smsReminderLogEmail;

    public String getSmsReminderLogEmail() {
        return smsReminderLogEmail;
    }

    public void setSmsReminderLogEmail(String smsReminderLogEmail) {
        this.smsReminderLogEmail = smsReminderLogEmail;
    }
    /**
     * Free-form String. No set of allowed values is enforced here, so any text, the empty string
     * and null are all accepted.
     */
    private String smsReminderService;

    public String getSmsReminderService() {
        return smsReminderService;
    }

    public void setSmsReminderService(String smsReminderService) {
        this.smsReminderService = smsReminderService;
    }
    /**
     * Boolean with three states: TRUE, FALSE and null, where null is what a fresh bean holds.
     * Writing if (saloon.getOnlineLicensed()) throws NullPointerException on null through
     * auto-unboxing, while Boolean.TRUE.equals(saloon.getOnlineLicensed()) treats null as false.
     * The same holds for every Boolean field below.
     */
    private Boolean onlineLicensed;

    public Boolean getOnlineLicensed() {
        return onlineLicensed;
    }

    public void setOnlineLicensed(Boolean onlineLicensed) {
        this.onlineLicensed = onlineLicensed;
    }
    /**
     * Separate from saloonNm. The two are stored, copied and compared independently, and setting
     * one never touches the other.
     */
    private String onlineSaloonNm;

    public String getOnlineSaloonNm() {
        return onlineSaloonNm;
    }

    public void setOnlineSaloonNm(String onlineSaloonNm) {
        this.onlineSaloonNm = onlineSaloonNm;
    }
    /**
     * URL-named Strings such as this one and onlineWhiteLogoUrl are kept as raw text. Nothing here
     * parses, resolves or checks them, so a malformed value is accepted by the setter as readily
     * as a well-formed one.
     */
    private String onlineLogoUrl;

    public String getOnlineLogoUrl() {
        return onlineLogoUrl;
    }

    public void setOnlineLogoUrl(String onlineLogoUrl) {
        this.onlineLogoUrl = onlineLogoUrl;
    }
    private String onlineWhiteLogoUrl;

    public String getOnlineWhiteLogoUrl() {
        return onlineWhiteLogoUrl;
    }

    public void setOnlineWhiteLogoUrl(String onlineWhiteLogoUrl) {
        this.onlineWhiteLogoUrl = onlineWhiteLogoUrl;
    }
    private String onlineSaloonUrl;

    public String getOnlineSaloonUrl() {
        return onlineSaloonUrl;
    }

    public void setOnlineSaloonUrl(String onlineSaloonUrl) {
        this.onlineSaloonUrl = onlineSaloonUrl;
    }
    /**
     * Stored as text with no format check. The setter accepts any String, including one that is
     * empty or null.
     */
    private String onlineSaloonEmail;

    public String getOnlineSaloonEmail() {
        return onlineSaloonEmail;
    }

    public void setOnlineSaloonEmail(String onlineSaloonEmail) {
        this.onlineSaloonEmail = onlineSaloonEmail;
    }
    private String onlineSaloonPhone;

    public String getOnlineSaloonPhone() {
        return onlineSaloonPhone;
    }

    public void setOnlineSaloonPhone(String onlineSaloonPhone) {
        this.onlineSaloonPhone = onlineSaloonPhone;
    }
    /**
     * Stored apart from onlineSaloonPhone. This bean never joins the two values, so the phone
     * field holds only what was set on it.
     */
    private String onlinePhonePrefix;

    public String getOnlinePhonePrefix() {
        return onlinePhonePrefix;
    }

    public void setOnlinePhonePrefix(String onlinePhonePrefix) {
        this.onlinePhonePrefix = onlinePhonePrefix;
    }
    /**
     * The id Strings declared from here through facebookConversionId are opaque to this class.
     * They are stored, compared and copied like any other text, and no method here reads or
     * formats them.
     */
    private String googleConversionId;

    public String getGoogleConversionId() {
        return googleConversionId;
    }

    public void setGoogleConversionId(String googleConversionId) {
        this.googleConversionId = googleConversionId;
    }
    private String googleSeoId;

    public String getGoogleSeoId() {
        return googleSeoId;
    }

    public void setGoogleSeoId(String googleSeoId) {
        this.googleSeoId = googleSeoId;
    }
    private String facebookConversionId;

    public String getFacebookConversionId() {
        return facebookConversionId;
    }

    public void setFacebookConversionId(String facebookConversionId) {
        this.facebookConversionId = facebookConversionId;
    }
    /**
     * Starts the onlineConfirm group. Its declared order puts LogBcc last, after BodyIcs, whereas
     * the emailReminder group has LogBcc before Subject. isEqual and copy follow this declared
     * order, which is why their lines for this group end with LogBcc.
     */
    private String onlineConfirmFrom;

    public String getOnlineConfirmFrom() {
        return onlineConfirmFrom;
    }

    public void setOnlineConfirmFrom(String onlineConfirmFrom) {
        this.onlineConfirmFrom = onlineConfirmFrom;
    }
    private String onlineConfirmReplyTo;

    public String getOnlineConfirmReplyTo() {
        return onlineConfirmReplyTo;
    }

    public void setOnlineConfirmReplyTo(String onlineConfirmReplyTo) {
        this.onlineConfirmReplyTo = onlineConfirmReplyTo;
    }
    private String onlineConfirmSubject;

    public String getOnlineConfirmSubject() {
        return onlineConfirmSubject;
    }

    public void setOnlineConfirmSubject(String onlineConfirmSubject) {
        this.onlineConfirmSubject = onlineConfirmSubject;
    }
    private String onlineConfirmBody;

    public String getOnlineConfirmBody() {
        return onlineConfirmBody;
    }

    public void setOnlineConfirmBody(String onlineConfirmBody) {
        this.onlineConfirmBody = onlineConfirmBody;
    }
    private String onlineConfirmBodyHtml;

    public String getOnlineConfirmBodyHtml() {
        return onlineConfirmBodyHtml;
    }

    public void setOnlineConfirmBodyHtml(String onlineConfirmBodyHtml) {
        this.onlineConfirmBodyHtml = onlineConfirmBodyHtml;
    }
    /**
     * Counterpart of emailReminderBodyIcs for this group. The two are separate values, and nothing
     * here copies one into the other.
     */
    private String onlineConfirmBodyIcs;

    public String getOnlineConfirmBodyIcs() {
        return onlineConfirmBodyIcs;
    }

    public void setOnlineConfirmBodyIcs(String onlineConfirmBodyIcs) {
        this.onlineConfirmBodyIcs = onlineConfirmBodyIcs;
    }
    private String onlineConfirmLogBcc;

    public String getOnlineConfirmLogBcc() {
        return onlineConfirmLogBcc;
    }

    public void setOnlineConfirmLogBcc(String onlineConfirmLogBcc) {
        this.onlineConfirmLogBcc = onlineConfirmLogBcc;
    }
    /**
     * Only Subject and the Body and BodyHtml variants exist under onlineCancel. There is no From,
     * ReplyTo, LogBcc or Ics field for this prefix.
     */
    private String onlineCancelSubject;

    public String getOnlineCancelSubject() {
        return onlineCancelSubject;
    }

    public void setOnlineCancelSubject(String onlineCancelSubject) {
        this.onlineCancelSubject = onlineCancelSubject;
    }
    private String onlineCancelBody;

    public String getOnlineCancelBody() {
        return onlineCancelBody;
    }

    public void setOnlineCancelBody(String onlineCancelBody) {
        this.onlineCancelBody = onlineCancelBody;
    }
    private String onlineCancelBodyHtml;

    public String getOnlineCancelBodyHtml() {
        return onlineCancelBodyHtml;
    }

    public void setOnlineCancelBodyHtml(String onlineCancelBodyHtml) {
        this.onlineCancelBodyHtml = onlineCancelBodyHtml;
    }
    /**
     * Starts a group with the layout From, ReplyTo, LogBcc, Subject, Body, BodyHtml. The same
     * six-part layout repeats for marketingReg, marketingInv, marketingRem, forgotPassword,
     * emailMsg and emailAbsent. There is no shared type for it, so each group is written out field
     * by field here, in isEqual and in copy.
     */
    private String registrationEmailFrom;

    public String getRegistrationEmailFrom() {
        return registrationEmailFrom;
    }

    public void setRegistrationEmailFrom(String registrationEmailFrom) {
        this.registrationEmailFrom = registrationEmailFrom;
    }
    private String registrationEmailReplyTo;

    public String getRegistrationEmailReplyTo() {
        return registrationEmailReplyTo;
    }

    public void setRegistrationEmailReplyTo(String registrationEmailReplyTo) {
        this.registrationEmailReplyTo = registrationEmailReplyTo;
    }
    private String registrationEmailLogBcc;

    public String getRegistrationEmailLogBcc() {
        return registrationEmailLogBcc;
    }

    public void setRegistrationEmailLogBcc(String registrationEmailLogBcc) {
        this.registrationEmailLogBcc = registrationEmailLogBcc;
    }
    private String registrationEmailSubject;

    public String getRegistrationEmailSubject() {
        return registrationEmailSubject;
    }

    public void setRegistrationEmailSubject(String registrationEmailSubject) {
        this.registrationEmailSubject = registrationEmailSubject;
    }
    private String registrationEmailBody;

    public String getRegistrationEmailBody() {
        return registrationEmailBody;
    }

    public void setRegistrationEmailBody(String registrationEmailBody) {
        this.registrationEmailBody = registrationEmailBody;
    }
    private String registrationEmailBodyHtml;

    public String getRegistrationEmailBodyHtml() {
        return registrationEmailBodyHtml;
    }

    public void setRegistrationEmailBodyHtml(String registrationEmailBodyHtml) {
        this.registrationEmailBodyHtml = registrationEmailBodyHtml;
    }
    /**
     * Three marketing groups follow with identical shape, told apart only by the Reg, Inv and Rem
     * parts of their names. Their values are fully independent, so setting one group never fills
     * another.
     */
    private String marketingRegEmailFrom;

    public String getMarketingRegEmailFrom() {
        return marketingRegEmailFrom;
    }

    public void setMarketingRegEmailFrom(String marketingRegEmailFrom) {
        this.marketingRegEmailFrom = marketingRegEmailFrom;
    }
    private String marketingRegEmailReplyTo;

    public String getMarketingRegEmailReplyTo() {
        return marketingRegEmailReplyTo;
    }

    public void setMarketingRegEmailReplyTo(String marketingRegEmailReplyTo) {
        this.marketingRegEmailReplyTo = marketingRegEmailReplyTo;
    }
    private String marketingRegEmailLogBcc;

    public String getMarketingRegEmailLogBcc() {
        return marketingRegEmailLogBcc;
    }

    public void setMarketingRegEmailLogBcc(String marketingRegEmailLogBcc) {
        this.marketingRegEmailLogBcc = marketingRegEmailLogBcc;
    }
    private String marketingRegEmailSubject;

    public String getMarketingRegEmailSubject() {
        return marketingRegEmailSubject;
    }

    public void setMarketingRegEmailSubject(String marketingRegEmailSubject) {
        this.marketingRegEmailSubject = marketingRegEmailSubject;
    }
    private String marketingRegEmailBody;

    public String getMarketingRegEmailBody() {
        return marketingRegEmailBody;
    }

    public void setMarketingRegEmailBody(String marketingRegEmailBody) {
        this.marketingRegEmailBody = marketingRegEmailBody;
    }
    private String marketingRegEmailBodyHtml;

    public String getMarketingRegEmailBodyHtml() {
        return marketingRegEmailBodyHtml;
    }

    public void setMarketingRegEmailBodyHtml(String marketingRegEmailBodyHtml) {
        this.marketingRegEmailBodyHtml = marketingRegEmailBodyHtml;
    }
    /**
     * Same six-part layout as the Reg group above. A change to any of these fields affects only
     * this bean's own value.
     */
    private String marketingInvEmailFrom;

    public String getMarketingInvEmailFrom() {
        return marketingInvEmailFrom;
    }

    public void setMarketingInvEmailFrom(String marketingInvEmailFrom) {
        this.marketingInvEmailFrom = marketingInvEmailFrom;
    }
    private String marketingInvEmailReplyTo;

    public String getMarketingInvEmailReplyTo() {
        return marketingInvEmailReplyTo;
    }

    public void setMarketingInvEmailReplyTo(String marketingInvEmailReplyTo) {
        this.marketingInvEmailReplyTo = marketingInvEmailReplyTo;
    }
    private String marketingInvEmailLogBcc;

    public String getMarketingInvEmailLogBcc() {
        return marketingInvEmailLogBcc;
    }

    public void setMarketingInvEmailLogBcc(String marketingInvEmailLogBcc) {
        this.marketingInvEmailLogBcc = marketingInvEmailLogBcc;
    }
    private String marketingInvEmailSubject;

    public String getMarketingInvEmailSubject() {
        return marketingInvEmailSubject;
    }

    public void setMarketingInvEmailSubject(String marketingInvEmailSubject) {
        this.marketingInvEmailSubject = marketingInvEmailSubject;
    }
    private String marketingInvEmailBody;

    public String getMarketingInvEmailBody() {
        return marketingInvEmailBody;
    }

    public void setMarketingInvEmailBody(String marketingInvEmailBody) {
        this.marketingInvEmailBody = marketingInvEmailBody;
    }
    private String marketingInvEmailBodyHtml;

    public String getMarketingInvEmailBodyHtml() {
        return marketingInvEmailBodyHtml;
    }

    public void setMarketingInvEmailBodyHtml(String marketingInvEmailBodyHtml) {
        this.marketingInvEmailBodyHtml = marketingInvEmailBodyHtml;
    }
    /**
     * Last of the three marketing groups. As with the others, all six Strings may be null
     * independently.
     */
    private String marketingRemEmailFrom;

    public String getMarketingRemEmailFrom() {
        return marketingRemEmailFrom;
    }

    public void setMarketingRemEmailFrom(String marketingRemEmailFrom) {
        this.marketingRemEmailFrom = marketingRemEmailFrom;
    }
    private String marketingRemEmailReplyTo;

    public String getMarketingRemEmailReplyTo() {
        return marketingRemEmailReplyTo;
    }

    public void setMarketingRemEmailReplyTo(String marketingRemEmailReplyTo) {
        this.marketingRemEmailReplyTo = marketingRemEmailReplyTo;
    }
    private String marketingRemEmailLogBcc;

    public String getMarketingRemEmailLogBcc() {
        return marketingRemEmailLogBcc;
    }

    public void setMarketingRemEmailLogBcc(String marketingRemEmailLogBcc) {
        this.marketingRemEmailLogBcc = marketingRemEmailLogBcc;
    }
    private String marketingRemEmailSubject;

    public String getMarketingRemEmailSubject() {
        return marketingRemEmailSubject;
    }

    public void setMarketingRemEmailSubject(String marketingRemEmailSubject) {
        this.marketingRemEmailSubject = marketingRemEmailSubject;
    }
    private String marketingRemEmailBody;

    public String getMarketingRemEmailBody() {
        return marketingRemEmailBody;
    }

    public void setMarketingRemEmailBody(String marketingRemEmailBody) {
        this.marketingRemEmailBody = marketingRemEmailBody;
    }
    private String marketingRemEmailBodyHtml;

    public String getMarketingRemEmailBodyHtml() {
        return marketingRemEmailBodyHtml;
    }

    public void setMarketingRemEmailBodyHtml(String marketingRemEmailBodyHtml) {
        this.marketingRemEmailBodyHtml = marketingRemEmailBodyHtml;
    }
    /**
     * Same layout as registrationEmail. These are plain Strings: the bean does no templating or
     * placeholder check on the subject or bodies.
     */
    private String forgotPasswordEmailFrom;

    public String getForgotPasswordEmailFrom() {
        return forgotPasswordEmailFrom;
    }

    public void setForgotPasswordEmailFrom(String forgotPasswordEmailFrom) {
        this.forgotPasswordEmailFrom = forgotPasswordEmailFrom;
    }
    private String forgotPasswordEmailReplyTo;

    public String getForgotPasswordEmailReplyTo() {
        return forgotPasswordEmailReplyTo;
    }

    public void setForgotPasswordEmailReplyTo(String forgotPasswordEmailReplyTo) {
        this.forgotPasswordEmailReplyTo = forgotPasswordEmailReplyTo;
    }
    private String forgotPasswordEmailLogBcc;

    public String getForgotPasswordEmailLogBcc() {
        return forgotPasswordEmailLogBcc;
    }

    public void setForgotPasswordEmailLogBcc(String forgotPasswordEmailLogBcc) {
        this.forgotPasswordEmailLogBcc = forgotPasswordEmailLogBcc;
    }
    private String forgotPasswordEmailSubject;

    public String getForgotPasswordEmailSubject() {
        return forgotPasswordEmailSubject;
    }

    public void setForgotPasswordEmailSubject(String forgotPasswordEmailSubject) {
        this.forgotPasswordEmailSubject = forgotPasswordEmailSubject;
    }
    private String forgotPasswordEmailBody;

    public String getForgotPasswordEmailBody() {
        return forgotPasswordEmailBody;
    }

    public void setForgotPasswordEmailBody(String forgotPasswordEmailBody) {
        this.forgotPasswordEmailBody = forgotPasswordEmailBody;
    }
    private String forgotPasswordEmailBodyHtml;

    public String getForgotPasswordEmailBodyHtml() {
        return forgotPasswordEmailBodyHtml;
    }

    public void setForgotPasswordEmailBodyHtml(String forgotPasswordEmailBodyHtml) {
        this.forgotPasswordEmailBodyHtml = forgotPasswordEmailBodyHtml;
    }
    /**
     * This group, and the PaymentCancel, OrderNotification, Birthdate and three OrderFeedback
     * groups, use To and Bcc where the earlier groups use ReplyTo and LogBcc. They also name the
     * HTML body Html rather than BodyHtml. Anything that derives accessor names from a prefix and
     * suffix must use the right suffix set per group, or the getter it looks for does not exist.
     */
    private String emailPolicyDataProtectionFrom;

    public String getEmailPolicyDataProtectionFrom() {
        return emailPolicyDataProtectionFrom;
    }

    public void setEmailPolicyDataProtectionFrom(String emailPolicyDataProtectionFrom) {
        this.emailPolicyDataProtectionFrom = emailPolicyDataProtectionFrom;
    }
    private String emailPolicyDataProtectionTo;

    public String getEmailPolicyDataProtectionTo() {
        return emailPolicyDataProtectionTo;
    }

    public void setEmailPolicyDataProtectionTo(String emailPolicyDataProtectionTo) {
        this.emailPolicyDataProtectionTo = emailPolicyDataProtectionTo;
    }
    private String emailPolicyDataProtectionBcc;

    public String getEmailPolicyDataProtectionBcc() {
        return emailPolicyDataProtectionBcc;
    }

    public void setEmailPolicyDataProtectionBcc(String emailPolicyDataProtectionBcc) {
        this.emailPolicyDataProtectionBcc = emailPolicyDataProtectionBcc;
    }
    private String emailPolicyDataProtectionSubject;

    public String getEmailPolicyDataProtectionSubject() {
        return emailPolicyDataProtectionSubject;
    }

    public void setEmailPolicyDataProtectionSubject(String emailPolicyDataProtectionSubject) {
        this.emailPolicyDataProtectionSubject = emailPolicyDataProtectionSubject;
    }
    private String emailPolicyDataProtectionBody;

    public String getEmailPolicyDataProtectionBody() {
        return emailPolicyDataProtectionBody;
    }

    public void setEmailPolicyDataProtectionBody(String emailPolicyDataProtectionBody) {
        this.emailPolicyDataProtectionBody = emailPolicyDataProtectionBody;
    }
    private String emailPolicyDataProtectionHtml;

    public String getEmailPolicyDataProtectionHtml() {
        return emailPolicyDataProtectionHtml;
    }

    public void setEmailPolicyDataProtectionHtml(String emailPolicyDataProtectionHtml) {
        this.emailPolicyDataProtectionHtml = emailPolicyDataProtectionHtml;
    }
    /**
     * Uses the To, Bcc and Html suffixes described above. Each of its six Strings is set, copied
     * and compared on its own.
     */
    private String emailPaymentCancelFrom;

    public String getEmailPaymentCancelFrom() {
        return emailPaymentCancelFrom;
    }

    public void setEmailPaymentCancelFrom(String emailPaymentCancelFrom) {
        this.emailPaymentCancelFrom = emailPaymentCancelFrom;
    }
    private String emailPaymentCancelTo;

    public String getEmailPaymentCancelTo() {
        return emailPaymentCancelTo;
    }

    public void setEmailPaymentCancelTo(String emailPaymentCancelTo) {
        this.emailPaymentCancelTo = emailPaymentCancelTo;
    }
    private String emailPaymentCancelBcc;

    public String getEmailPaymentCancelBcc() {
        return emailPaymentCancelBcc;
    }

    public void setEmailPaymentCancelBcc(String emailPaymentCancelBcc) {
        this.emailPaymentCancelBcc = emailPaymentCancelBcc;
    }
    private String emailPaymentCancelSubject;

    public String getEmailPaymentCancelSubject() {
        return emailPaymentCancelSubject;
    }

    public void setEmailPaymentCancelSubject(String emailPaymentCancelSubject) {
        this.emailPaymentCancelSubject = emailPaymentCancelSubject;
    }
    private String emailPaymentCancelBody;

    public String getEmailPaymentCancelBody() {
        return emailPaymentCancelBody;
    }

    public void setEmailPaymentCancelBody(String emailPaymentCancelBody) {
        this.emailPaymentCancelBody = emailPaymentCancelBody;
    }
    private String emailPaymentCancelHtml;

    public String getEmailPaymentCancelHtml() {
        return emailPaymentCancelHtml;
    }

    public void setEmailPaymentCancelHtml(String emailPaymentCancelHtml) {
        this.emailPaymentCancelHtml = emailPaymentCancelHtml;
    }
    /**
     * Same To, Bcc and Html layout. Nothing here links these values to disableOrderNotification;
     * the flag and the Strings are stored independently.
     */
    private String emailOrderNotificationFrom;

    public String getEmailOrderNotificationFrom() {
        return emailOrderNotificationFrom;
    }

    public void setEmailOrderNotificationFrom(String emailOrderNotificationFrom) {
        this.emailOrderNotificationFrom = emailOrderNotificationFrom;
    }
    private String emailOrderNotificationTo;

    public String getEmailOrderNotificationTo() {
        return emailOrderNotificationTo;
    }

    public void setEmailOrderNotificationTo(String emailOrderNotificationTo) {
        this.emailOrderNotificationTo = emailOrderNotificationTo;
    }
    private String emailOrderNotificationBcc;

    public String getEmailOrderNotificationBcc() {
        return emailOrderNotificationBcc;
    }

    public void setEmailOrderNotificationBcc(String emailOrderNotificationBcc) {
        this.emailOrderNotificationBcc = emailOrderNotificationBcc;
    }
    private String emailOrderNotificationSubject;

    public String getEmailOrderNotificationSubject() {
        return emailOrderNotificationSubject;
    }

    public void setEmailOrderNotificationSubject(String emailOrderNotificationSubject) {
        this.emailOrderNotificationSubject = emailOrderNotificationSubject;
    }
    private String emailOrderNotificationBody;

    public String getEmailOrderNotificationBody() {
        return emailOrderNotificationBody;
    }

    public void setEmailOrderNotificationBody(String emailOrderNotificationBody) {
        this.emailOrderNotificationBody = emailOrderNotificationBody;
    }
    private String emailOrderNotificationHtml;

    public String getEmailOrderNotificationHtml() {
        return emailOrderNotificationHtml;
    }

    public void setEmailOrderNotificationHtml(String emailOrderNotificationHtml) {
        this.emailOrderNotificationHtml = emailOrderNotificationHtml;
    }
    /**
     * Same To, Bcc and Html layout. A fresh bean holds null for all six until their setters run.
     */
    private String emailBirthdateFrom;

    public String getEmailBirthdateFrom() {
        return emailBirthdateFrom;
    }

    public void setEmailBirthdateFrom(String emailBirthdateFrom) {
        this.emailBirthdateFrom = emailBirthdateFrom;
    }
    private String emailBirthdateTo;

    public String getEmailBirthdateTo() {
        return emailBirthdateTo;
    }

    public void setEmailBirthdateTo(String emailBirthdateTo) {
        this.emailBirthdateTo = emailBirthdateTo;
    }
    private String emailBirthdateBcc;

    public String getEmailBirthdateBcc() {
        return emailBirthdateBcc;
    }

    public void setEmailBirthdateBcc(String emailBirthdateBcc) {
        this.emailBirthdateBcc = emailBirthdateBcc;
    }
    private String emailBirthdateSubject;

    public String getEmailBirthdateSubject() {
        return emailBirthdateSubject;
    }

    public void setEmailBirthdateSubject(String emailBirthdateSubject) {
        this.emailBirthdateSubject = emailBirthdateSubject;
    }
    private String emailBirthdateBody;

    public String getEmailBirthdateBody() {
        return emailBirthdateBody;
    }

    public void setEmailBirthdateBody(String emailBirthdateBody) {
        this.emailBirthdateBody = emailBirthdateBody;
    }
    private String emailBirthdateHtml;

    public String getEmailBirthdateHtml() {
        return emailBirthdateHtml;
    }

    public void setEmailBirthdateHtml(String emailBirthdateHtml) {
        this.emailBirthdateHtml = emailBirthdateHtml;
    }
    /**
     * Returns to the ReplyTo, LogBcc and BodyHtml naming of the registration layout, not the To
     * and Bcc groups just above.
     */
    private String emailMsgFrom;

    public String getEmailMsgFrom() {
        return emailMsgFrom;
    }

    public void setEmailMsgFrom(String emailMsgFrom) {
        this.emailMsgFrom = emailMsgFrom;
    }
    private String emailMsgReplyTo;

    public String getEmailMsgReplyTo() {
        return emailMsgReplyTo;
    }

    public void setEmailMsgReplyTo(String emailMsgReplyTo) {
        this.emailMsgReplyTo = emailMsgReplyTo;
    }
    private String emailMsgLogBcc;

    public String getEmailMsgLogBcc() {
        return emailMsgLogBcc;
    }

    public void setEmailMsgLogBcc(String emailMsgLogBcc) {
        this.emailMsgLogBcc = emailMsgLogBcc;
    }
    private String emailMsgSubject;

    public String getEmailMsgSubject() {
        return emailMsgSubject;
    }

    public void setEmailMsgSubject(String emailMsgSubject) {
        this.emailMsgSubject = emailMsgSubject;
    }
    private String emailMsgBody;

    public String getEmailMsgBody() {
        return emailMsgBody;
    }

    public void setEmailMsgBody(String emailMsgBody) {
        this.emailMsgBody = emailMsgBody;
    }
    private String emailMsgBodyHtml;

    public String getEmailMsgBodyHtml() {
        return emailMsgBodyHtml;
    }

    public void setEmailMsgBodyHtml(String emailMsgBodyHtml) {
        this.emailMsgBodyHtml = emailMsgBodyHtml;
    }
    /**
     * Two numbered Strings with no surrounding group. The digit is only part of the name: nothing
     * here treats them as a list or keeps them in step.
     */
    private String onlineMakeReservation1;

    public String getOnlineMakeReservation1() {
        return onlineMakeReservation1;
    }

    public void setOnlineMakeReservation1(String onlineMakeReservation1) {
        this.onlineMakeReservation1 = onlineMakeReservation1;
    }
    private String onlineMakeReservation2;

    public String getOnlineMakeReservation2() {
        return onlineMakeReservation2;
    }

    public void setOnlineMakeReservation2(String onlineMakeReservation2) {
        this.onlineMakeReservation2 = onlineMakeReservation2;
    }
    /**
     * Only From, ReplyTo, LogBcc and Subject exist for this prefix. Unlike emailMsg, the bean
     * holds no body field for it.
     */
    private String customerMsgFrom;

    public String getCustomerMsgFrom() {
        return customerMsgFrom;
    }

    public void setCustomerMsgFrom(String customerMsgFrom) {
        this.customerMsgFrom = customerMsgFrom;
    }
    private String customerMsgReplyTo;

    public String getCustomerMsgReplyTo() {
        return customerMsgReplyTo;
    }

    public void setCustomerMsgReplyTo(String customerMsgReplyTo) {
        this.customerMsgReplyTo = customerMsgReplyTo;
    }
    private String customerMsgLogBcc;

    public String getCustomerMsgLogBcc() {
        return customerMsgLogBcc;
    }

    public void setCustomerMsgLogBcc(String customerMsgLogBcc) {
        this.customerMsgLogBcc = customerMsgLogBcc;
    }
    private String customerMsgSubject;

    public String getCustomerMsgSubject() {
        return customerMsgSubject;
    }

    public void setCustomerMsgSubject(String customerMsgSubject) {
        this.customerMsgSubject = customerMsgSubject;
    }
    /**
     * Subject and an HTML body only, the same reduced shape as the emailFeedback pair.
     */
    private String inactivityReminderSubject;

    public String getInactivityReminderSubject() {
        return inactivityReminderSubject;
    }

    public void setInactivityReminderSubject(String inactivityReminderSubject) {
        this.inactivityReminderSubject = inactivityReminderSubject;
    }
    private String inactivityReminderBodyHtml;

    public String getInactivityReminderBodyHtml() {
        return inactivityReminderBodyHtml;
    }

    public void setInactivityReminderBodyHtml(String inactivityReminderBodyHtml) {
        this.inactivityReminderBodyHtml = inactivityReminderBodyHtml;
    }
    /**
     * Integer with no unit or range enforced, so zero, negatives and null all pass through.
     * Unboxing it to int where null is possible throws NullPointerException, so readers need a
     * fallback for a fresh bean.
     */
    private Integer calendarColumnWidth;

    public Integer getCalendarColumnWidth() {
        return calendarColumnWidth;
    }

    public void setCalendarColumnWidth(Integer calendarColumnWidth) {
        this.calendarColumnWidth = calendarColumnWidth;
    }
    /**
     * Address Strings run from street through county. They are held separately and never combined
     * or checked here; countryCd and postalCd in particular are free-form text with no format
     * check.
     */
    private String street;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
    private String countryCd;

    public String getCountryCd() {
        return countryCd;
    }

    public void setCountryCd(String countryCd) {
        this.countryCd = countryCd;
    }
    private String postalCd;

    public String getPostalCd() {
        return postalCd;
    }

    public void setPostalCd(String postalCd) {
        this.postalCd = postalCd;
    }
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    private String district;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    private String county;

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
    /**
     * Boxed Double, so null is distinct from 0.0. A fresh bean holds null for both coordinates,
     * and nothing here requires latitude and longitude to be set together, so one can be null
     * while the other has a value.
     */
    private Double latitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    private Double longitude;

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    /**
     * Kept as a String only. Nothing here resolves it to a time zone object, so an unknown value
     * goes undetected when it is set.
     */
    private String timezoneCd;

    public String getTimezoneCd() {
        return timezoneCd;
    }

    public void setTimezoneCd(String timezoneCd) {
        this.timezoneCd = timezoneCd;
    }
    /**
     * Long stored as given, with sign, zero and unit left unchecked. Like the other Long fields,
     * it stays null until its setter runs.
     */
    private Long onlineCancellationTimeLimit;

    public Long getOnlineCancellationTimeLimit() {
        return onlineCancellationTimeLimit;
    }

    public void setOnlineCancellationTimeLimit(Long onlineCancellationTimeLimit) {
        this.onlineCancellationTimeLimit = onlineCancellationTimeLimit;
    }
    /**
     * Six-part ReplyTo, LogBcc and BodyHtml layout again, declared after the address block.
     * isEqual and copy handle it at the same point in their sequences.
     */
    private String emailAbsentFrom;

    public String getEmailAbsentFrom() {
        return emailAbsentFrom;
    }

    public void setEmailAbsentFrom(String emailAbsentFrom) {
        this.emailAbsentFrom = emailAbsentFrom;
    }
    private String emailAbsentReplyTo;

    public String getEmailAbsentReplyTo() {
        return emailAbsentReplyTo;
    }

    public void setEmailAbsentReplyTo(String emailAbsentReplyTo) {
        this.emailAbsentReplyTo = emailAbsentReplyTo;
    }
    private String emailAbsentLogBcc;

    public String getEmailAbsentLogBcc() {
        return emailAbsentLogBcc;
    }

    public void setEmailAbsentLogBcc(String emailAbsentLogBcc) {
        this.emailAbsentLogBcc = emailAbsentLogBcc;
    }
    private String emailAbsentSubject;

    public String getEmailAbsentSubject() {
        return emailAbsentSubject;
    }

    public void setEmailAbsentSubject(String emailAbsentSubject) {
        this.emailAbsentSubject = emailAbsentSubject;
    }
    private String emailAbsentBody;

    public String getEmailAbsentBody() {
        return emailAbsentBody;
    }

    public void setEmailAbsentBody(String emailAbsentBody) {
        this.emailAbsentBody = emailAbsentBody;
    }
    private String emailAbsentBodyHtml;

    public String getEmailAbsentBodyHtml() {
        return emailAbsentBodyHtml;
    }

    public void setEmailAbsentBodyHtml(String emailAbsentBodyHtml) {
        this.emailAbsentBodyHtml = emailAbsentBodyHtml;
    }
    /**
     * A single free-form String, compared and copied like the rest.
     */
    private String portfolio;

    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }
    /**
     * Start of a run of Boolean flags. As with onlineLicensed, each may be null, and a flag that
     * is null is neither TRUE nor FALSE, so reading code must decide what null means before
     * unboxing.
     */
    private Boolean hideAbsentEmployees;

    public Boolean getHideAbsentEmployees() {
        return hideAbsentEmployees;
    }

    public void setHideAbsentEmployees(Boolean hideAbsentEmployees) {
        this.hideAbsentEmployees = hideAbsentEmployees;
    }
    /**
     * Independent of the smsReminder fields: setting this flag does not clear or change any of
     * them, and they keep their values whatever it holds.
     */
    private Boolean disableSmsService;

    public Boolean getDisableSmsService() {
        return disableSmsService;
    }

    public void setDisableSmsService(Boolean disableSmsService) {
        this.disableSmsService = disableSmsService;
    }
    /**
     * Stored on its own, next to disableOnlineItemDurations. The two flags can be set in any
     * combination, including one TRUE and one null.
     */
    private Boolean disableOnlineItemPrices;

    public Boolean getDisableOnlineItemPrices() {
        return disableOnlineItemPrices;
    }

    public void setDisableOnlineItemPrices(Boolean disableOnlineItemPrices) {
        this.disableOnlineItemPrices = disableOnlineItemPrices;
    }
    private Boolean disableOnlineItemDurations;

    public Boolean getDisableOnlineItemDurations() {
        return disableOnlineItemDurations;
    }

    public void setDisableOnlineItemDurations(Boolean disableOnlineItemDurations) {
        this.disableOnlineItemDurations = disableOnlineItemDurations;
    }
    /**
     * Raw URL text like the other Url fields. It is not parsed or checked here.
     */
    private String onlineStylesheetUrl;

    public String getOnlineStylesheetUrl() {
        return onlineStylesheetUrl;
    }

    public void setOnlineStylesheetUrl(String onlineStylesheetUrl) {
        this.onlineStylesheetUrl = onlineStylesheetUrl;
    }
    private String crsSaloonGroupNm;

    public String getCrsSaloonGroupNm() {
        return crsSaloonGroupNm;
    }

    public void setCrsSaloonGroupNm(String crsSaloonGroupNm) {
        this.crsSaloonGroupNm = crsSaloonGroupNm;
    }
    /**
     * Opaque String; no method here reads it beyond the getter, isEqual and copy.
     */
    private String googleSeoLinker;

    public String getGoogleSeoLinker() {
        return googleSeoLinker;
    }

    public void setGoogleSeoLinker(String googleSeoLinker) {
        this.googleSeoLinker = googleSeoLinker;
    }
    /**
     * Long with no sign or range check. The setter accepts negative values as readily as positive
     * ones.
     */
    private Long editTimeBackwards;

    public Long getEditTimeBackwards() {
        return editTimeBackwards;
    }

    public void setEditTimeBackwards(Long editTimeBackwards) {
        this.editTimeBackwards = editTimeBackwards;
    }
    /**
     * The colour and its alpha are two separate Integers. The bean does not pack them into one
     * value, so a reader that needs both reads each getter, and neither value is range-checked
     * here.
     */
    private Integer utilizationMarkerByZeroColor;

    public Integer getUtilizationMarkerByZeroColor() {
        return utilizationMarkerByZeroColor;
    }

    public void setUtilizationMarkerByZeroColor(Integer utilizationMarkerByZeroColor) {
        this.utilizationMarkerByZeroColor = utilizationMarkerByZeroColor;
    }
    private Integer utilizationMarkerByZeroColorAlpha;

    public Integer getUtilizationMarkerByZeroColorAlpha() {
        return utilizationMarkerByZeroColorAlpha;
    }

    public void setUtilizationMarkerByZeroColorAlpha(Integer utilizationMarkerByZeroColorAlpha) {
        this.utilizationMarkerByZeroColorAlpha = utilizationMarkerByZeroColorAlpha;
    }
    /**
     * Free text with no length limit. It is independent of onlineCancellationTimeLimit, and
     * neither is derived from the other.
     */
    private String onlineCancellationMessage;

    public String getOnlineCancellationMessage() {
        return onlineCancellationMessage;
    }

    public void setOnlineCancellationMessage(String onlineCancellationMessage) {
        this.onlineCancellationMessage = onlineCancellationMessage;
    }
    /**
     * Boolean switch followed by the Store, Currency, CurrencyCd and Secret Strings. The bean does
     * not tie them together: the Strings keep their values when the flag is FALSE or null, and
     * setting the flag does not require any of them to be set.
     */
    private Boolean onlinePreauth;

    public Boolean getOnlinePreauth() {
        return onlinePreauth;
    }

    public void setOnlinePreauth(Boolean onlinePreauth) {
        this.onlinePreauth = onlinePreauth;
    }
    private String onlinePreauthStore;

    public String getOnlinePreauthStore() {
        return onlinePreauthStore;
    }

    public void setOnlinePreauthStore(String onlinePreauthStore) {
        this.onlinePreauthStore = onlinePreauthStore;
    }
    private String onlinePreauthCurrency;

    public String getOnlinePreauthCurrency() {
        return onlinePreauthCurrency;
    }

    public void setOnlinePreauthCurrency(String onlinePreauthCurrency) {
        this.onlinePreauthCurrency = onlinePreauthCurrency;
    }
    /**
     * A second String kept beside onlinePreauthCurrency. Setting one never updates the other, so
     * the two can hold different values.
     */
    private String onlinePreauthCurrencyCd;

    public String getOnlinePreauthCurrencyCd() {
        return onlinePreauthCurrencyCd;
    }

    public void setOnlinePreauthCurrencyCd(String onlinePreauthCurrencyCd) {
        this.onlinePreauthCurrencyCd = onlinePreauthCurrencyCd;
    }
    /**
     * Handled exactly like the other Strings, with no masking in any method of this class. getKey
     * leaves it out, but isEqual compares it and copy passes it to the target, so a bean filled by
     * copy holds the same value.
     */
    private String onlinePreauthSecret;

    public String getOnlinePreauthSecret() {
        return onlinePreauthSecret;
    }

    public void setOnlinePreauthSecret(String onlinePreauthSecret) {
        this.onlinePreauthSecret = onlinePreauthSecret;
    }
    /**
     * Start of the onlinePayment flags, one Boolean per payment option. They are stored separately
     * rather than as a combined number, so each can be TRUE, FALSE or null on its own, and a fresh
     * bean has them all null.
     */
    private Boolean onlinePaymentPaypal;

    public Boolean getOnlinePaymentPaypal() {
        return onlinePaymentPaypal;
    }

    public void setOnlinePaymentPaypal(Boolean onlinePaymentPaypal) {
        this.onlinePaymentPaypal = onlinePaymentPaypal;
    }
    private Boolean onlinePaymentMastercard;

    public Boolean getOnlinePaymentMastercard() {
        return onlinePaymentMastercard;
    }

    public void setOnlinePaymentMastercard(Boolean onlinePaymentMastercard) {
        this.onlinePaymentMastercard = onlinePaymentMastercard;
    }
    private Boolean onlinePaymentVisa;

    public Boolean getOnlinePaymentVisa() {
        return onlinePaymentVisa;
    }

    public void setOnlinePaymentVisa(Boolean onlinePaymentVisa) {
        this.onlinePaymentVisa = onlinePaymentVisa;
    }
    private Boolean onlinePaymentMaestro;

    public Boolean getOnlinePaymentMaestro() {
        return onlinePaymentMaestro;
    }

    public void setOnlinePaymentMaestro(Boolean onlinePaymentMaestro) {
        this.onlinePaymentMaestro = onlinePaymentMaestro;
    }
    private Boolean onlinePaymentAmericanexpress;

    public Boolean getOnlinePaymentAmericanexpress() {
        return onlinePaymentAmericanexpress;
    }

    public void setOnlinePaymentAmericanexpress(Boolean onlinePaymentAmericanexpress) {
        this.onlinePaymentAmericanexpress = onlinePaymentAmericanexpress;
    }
    private Boolean onlinePaymentDiners;

    public Boolean getOnlinePaymentDiners() {
        return onlinePaymentDiners;
    }

    public void setOnlinePaymentDiners(Boolean onlinePaymentDiners) {
        this.onlinePaymentDiners = onlinePaymentDiners;
    }
    private Boolean onlinePaymentJcb;

    public Boolean getOnlinePaymentJcb() {
        return onlinePaymentJcb;
    }

    public void setOnlinePaymentJcb(Boolean onlinePaymentJcb) {
        this.onlinePaymentJcb = onlinePaymentJcb;
    }
    private Boolean onlinePaymentSepa;

    public Boolean getOnlinePaymentSepa() {
        return onlinePaymentSepa;
    }

    public void setOnlinePaymentSepa(Boolean onlinePaymentSepa) {
        this.onlinePaymentSepa = onlinePaymentSepa;
    }
    private Boolean onlinePaymentGiropay;

    public Boolean getOnlinePaymentGiropay() {
        return onlinePaymentGiropay;
    }

    public void setOnlinePaymentGiropay(Boolean onlinePaymentGiropay) {
        this.onlinePaymentGiropay = onlinePaymentGiropay;
    }
    private Boolean onlinePaymentSofort;

    public Boolean getOnlinePaymentSofort() {
        return onlinePaymentSofort;
    }

    public void setOnlinePaymentSofort(Boolean onlinePaymentSofort) {
        this.onlinePaymentSofort = onlinePaymentSofort;
    }
    /**
     * Integer with no check on which bits are set. Any int, including 0 and negative values, is
     * accepted by the setter and passed through copy unchanged.
     */
    private Integer onlinePreauthCustomerMask;

    public Integer getOnlinePreauthCustomerMask() {
        return onlinePreauthCustomerMask;
    }

    public void setOnlinePreauthCustomerMask(Integer onlinePreauthCustomerMask) {
        this.onlinePreauthCustomerMask = onlinePreauthCustomerMask;
    }
    /**
     * The Amount and Percent Doubles are independent. Both can be set at once, neither is checked
     * for sign or bounds, and a value such as 0.1 is held as the nearest binary double, as with
     * any Java double.
     */
    private Double onlinePreauthCustomerAmount;

    public Double getOnlinePreauthCustomerAmount() {
        return onlinePreauthCustomerAmount;
    }

    public void setOnlinePreauthCustomerAmount(Double onlinePreauthCustomerAmount) {
        this.onlinePreauthCustomerAmount = onlinePreauthCustomerAmount;
    }
    private Double onlinePreauthCustomerPercent;

    public Double getOnlinePreauthCustomerPercent() {
        return onlinePreauthCustomerPercent;
    }

    public void setOnlinePreauthCustomerPercent(Double onlinePreauthCustomerPercent) {
        this.onlinePreauthCustomerPercent = onlinePreauthCustomerPercent;
    }
    /**
     * Boolean flag, stored and compared on its own. It does not change disableCancelMail or
     * disableOrderNotification.
     */
    private Boolean disableOrderDone;

    public Boolean getDisableOrderDone() {
        return disableOrderDone;
    }

    public void setDisableOrderDone(Boolean disableOrderDone) {
        this.disableOrderDone = disableOrderDone;
    }
    private Boolean disableCancelMail;

    public Boolean getDisableCancelMail() {
        return disableCancelMail;
    }

    public void setDisableCancelMail(Boolean disableCancelMail) {
        this.disableCancelMail = disableCancelMail;
    }
    /**
     * Raw String. It is stored as given and not checked as a link.
     */
    private String evaluationLink;

    public String getEvaluationLink() {
        return evaluationLink;
    }

    public void setEvaluationLink(String evaluationLink) {
        this.evaluationLink = evaluationLink;
    }
    /**
     * Tri-state like the other flags. Even when it is TRUE, the emailOrderNotification Strings
     * keep their values.
     */
    private Boolean disableOrderNotification;

    public Boolean getDisableOrderNotification() {
        return disableOrderNotification;
    }

    public void setDisableOrderNotification(Boolean disableOrderNotification) {
        this.disableOrderNotification = disableOrderNotification;
    }
    /**
     * Two separate flags named OldCal and NewCal. Each is read on its own, and setting one leaves
     * the other unchanged.
     */
    private Boolean enableManualSmsOldCal;

    public Boolean getEnableManualSmsOldCal() {
        return enableManualSmsOldCal;
    }

    public void setEnableManualSmsOldCal(Boolean enableManualSmsOldCal) {
        this.enableManualSmsOldCal = enableManualSmsOldCal;
    }
    private Boolean enableManualSmsNewCal;

    public Boolean getEnableManualSmsNewCal() {
        return enableManualSmsNewCal;
    }

    public void setEnableManualSmsNewCal(Boolean enableManualSmsNewCal) {
        this.enableManualSmsNewCal = enableManualSmsNewCal;
    }
    /**
     * Independent of disableEmailService; the bean does not reconcile the two flags when both are
     * set.
     */
    private Boolean enableManualEmail;

    public Boolean getEnableManualEmail() {
        return enableManualEmail;
    }

    public void setEnableManualEmail(Boolean enableManualEmail) {
        this.enableManualEmail = enableManualEmail;
    }
    private Boolean enableAdditionalTimeline;

    public Boolean getEnableAdditionalTimeline() {
        return enableAdditionalTimeline;
    }

    public void setEnableAdditionalTimeline(Boolean enableAdditionalTimeline) {
        this.enableAdditionalTimeline = enableAdditionalTimeline;
    }
    /**
     * Held even while enableAdditionalTimeline is FALSE or null. The bean does not clear it when
     * the flag is off, and does not check its sign.
     */
    private Integer additionalTimelineColumnDistance;

    public Integer getAdditionalTimelineColumnDistance() {
        return additionalTimelineColumnDistance;
    }

    public void setAdditionalTimelineColumnDistance(Integer additionalTimelineColumnDistance) {
        this.additionalTimelineColumnDistance = additionalTimelineColumnDistance;
    }
    /**
     * The flag, orderFeedbackFilter and orderFeedbackDelay are three independent values. The
     * filter and delay keep whatever was set even when the flag is FALSE or null.
     */
    private Boolean enableOrderFeedback;

    public Boolean getEnableOrderFeedback() {
        return enableOrderFeedback;
    }

    public void setEnableOrderFeedback(Boolean enableOrderFeedback) {
        this.enableOrderFeedback = enableOrderFeedback;
    }
    /**
     * Integer with no list of allowed values here. Any int or null is accepted.
     */
    private Integer orderFeedbackFilter;

    public Integer getOrderFeedbackFilter() {
        return orderFeedbackFilter;
    }

    public void setOrderFeedbackFilter(Integer orderFeedbackFilter) {
        this.orderFeedbackFilter = orderFeedbackFilter;
    }
    /**
     * Long with no unit or sign check, like the other Long fields.
     */
    private Long orderFeedbackDelay;

    public Long getOrderFeedbackDelay() {
        return orderFeedbackDelay;
    }

    public void setOrderFeedbackDelay(Long orderFeedbackDelay) {
        this.orderFeedbackDelay = orderFeedbackDelay;
    }
    /**
     * Three numbered groups follow with the To, Bcc and Html suffix set. The digit is part of each
     * name, so there is no indexed accessor; code picking one of them calls the getter named with
     * 1, 2 or 3.
     */
    private String emailOrderFeedback1From;

    public String getEmailOrderFeedback1From() {
        return emailOrderFeedback1From;
    }

    public void setEmailOrderFeedback1From(String emailOrderFeedback1From) {
        this.emailOrderFeedback1From = emailOrderFeedback1From;
    }
    private String emailOrderFeedback1To;

    public String getEmailOrderFeedback1To() {
        return emailOrderFeedback1To;
    }

    public void setEmailOrderFeedback1To(String emailOrderFeedback1To) {
        this.emailOrderFeedback1To = emailOrderFeedback1To;
    }
    private String emailOrderFeedback1Bcc;

    public String getEmailOrderFeedback1Bcc() {
        return emailOrderFeedback1Bcc;
    }

    public void setEmailOrderFeedback1Bcc(String emailOrderFeedback1Bcc) {
        this.emailOrderFeedback1Bcc = emailOrderFeedback1Bcc;
    }
    private String emailOrderFeedback1Subject;

    public String getEmailOrderFeedback1Subject() {
        return emailOrderFeedback1Subject;
    }

    public void setEmailOrderFeedback1Subject(String emailOrderFeedback1Subject) {
        this.emailOrderFeedback1Subject = emailOrderFeedback1Subject;
    }
    private String emailOrderFeedback1Body;

    public String getEmailOrderFeedback1Body() {
        return emailOrderFeedback1Body;
    }

    public void setEmailOrderFeedback1Body(String emailOrderFeedback1Body) {
        this.emailOrderFeedback1Body = emailOrderFeedback1Body;
    }
    private String emailOrderFeedback1Html;

    public String getEmailOrderFeedback1Html() {
        return emailOrderFeedback1Html;
    }

    public void setEmailOrderFeedback1Html(String emailOrderFeedback1Html) {
        this.emailOrderFeedback1Html = emailOrderFeedback1Html;
    }
    /**
     * Second numbered group, same six suffixes as the first. Its values are independent of groups
     * 1 and 3.
     */
    private String emailOrderFeedback2From;

    public String getEmailOrderFeedback2From() {
        return emailOrderFeedback2From;
    }

    public void setEmailOrderFeedback2From(String emailOrderFeedback2From) {
        this.emailOrderFeedback2From = emailOrderFeedback2From;
    }
    private String emailOrderFeedback2To;

    public String getEmailOrderFeedback2To() {
        return emailOrderFeedback2To;
    }

    public void setEmailOrderFeedback2To(String emailOrderFeedback2To) {
        this.emailOrderFeedback2To = emailOrderFeedback2To;
    }
    private String emailOrderFeedback2Bcc;

    public String getEmailOrderFeedback2Bcc() {
        return emailOrderFeedback2Bcc;
    }

    public void setEmailOrderFeedback2Bcc(String emailOrderFeedback2Bcc) {
        this.emailOrderFeedback2Bcc = emailOrderFeedback2Bcc;
    }
    private String emailOrderFeedback2Subject;

    public String getEmailOrderFeedback2Subject() {
        return emailOrderFeedback2Subject;
    }

    public void setEmailOrderFeedback2Subject(String emailOrderFeedback2Subject) {
        this.emailOrderFeedback2Subject = emailOrderFeedback2Subject;
    }
    private String emailOrderFeedback2Body;

    public String getEmailOrderFeedback2Body() {
        return emailOrderFeedback2Body;
    }

    public void setEmailOrderFeedback2Body(String emailOrderFeedback2Body) {
        this.emailOrderFeedback2Body = emailOrderFeedback2Body;
    }
    private String emailOrderFeedback2Html;

    public String getEmailOrderFeedback2Html() {
        return emailOrderFeedback2Html;
    }

    public void setEmailOrderFeedback2Html(String emailOrderFeedback2Html) {
        this.emailOrderFeedback2Html = emailOrderFeedback2Html;
    }
    /**
     * Third numbered group. As with the others, a fresh bean holds null in all six fields.
     */
    private String emailOrderFeedback3From;

    public String getEmailOrderFeedback3From() {
        return emailOrderFeedback3From;
    }

    public void setEmailOrderFeedback3From(String emailOrderFeedback3From) {
        this.emailOrderFeedback3From = emailOrderFeedback3From;
    }
    private String emailOrderFeedback3To;

    public String getEmailOrderFeedback3To() {
        return emailOrderFeedback3To;
    }

    public void setEmailOrderFeedback3To(String emailOrderFeedback3To) {
        this.emailOrderFeedback3To = emailOrderFeedback3To;
    }
    private String emailOrderFeedback3Bcc;

    public String getEmailOrderFeedback3Bcc() {
        return emailOrderFeedback3Bcc;
    }

    public void setEmailOrderFeedback3Bcc(String emailOrderFeedback3Bcc) {
        this.emailOrderFeedback3Bcc = emailOrderFeedback3Bcc;
    }
    private String emailOrderFeedback3Subject;

    public String getEmailOrderFeedback3Subject() {
        return emailOrderFeedback3Subject;
    }

    public void setEmailOrderFeedback3Subject(String emailOrderFeedback3Subject) {
        this.emailOrderFeedback3Subject = emailOrderFeedback3Subject;
    }
    private String emailOrderFeedback3Body;

    public String getEmailOrderFeedback3Body() {
        return emailOrderFeedback3Body;
    }

    public void setEmailOrderFeedback3Body(String emailOrderFeedback3Body) {
        this.emailOrderFeedback3Body = emailOrderFeedback3Body;
    }
    private String emailOrderFeedback3Html;

    public String getEmailOrderFeedback3Html() {
        return emailOrderFeedback3Html;
    }

    public void setEmailOrderFeedback3Html(String emailOrderFeedback3Html) {
        this.emailOrderFeedback3Html = emailOrderFeedback3Html;
    }
    /**
     * Raw URL text, not parsed or checked here.
     */
    private String onlineFaviconUrl;

    public String getOnlineFaviconUrl() {
        return onlineFaviconUrl;
    }

    public void setOnlineFaviconUrl(String onlineFaviconUrl) {
        this.onlineFaviconUrl = onlineFaviconUrl;
    }
    /**
     * Last declared field; it is also the last check in isEqual and the last line of copy. A field
     * added after it should follow the same placement so the three sequences stay aligned.
     */
    private Boolean disableEmailService;

    public Boolean getDisableEmailService() {
        return disableEmailService;
    }

    public void setDisableEmailService(Boolean disableEmailService) {
        this.disableEmailService = disableEmailService;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes clone public and leaves the work to the superclass, with no field copied by hand.
        // If the chain reaches Object.clone, the result shares every String and boxed value with
        // this bean, which does no harm because those types are immutable. This class declares no
        // interfaces itself, so whether it is Cloneable is decided by its supertypes.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(Saloon aBean) {
        // Compares field by field in declaration order and returns false at the first difference.
        // Two beans that differ only in disableEmailService pass every earlier check first. A null
        // argument throws NullPointerException on this line. Only fields declared in this class
        // are compared, state held by TRow is not, and this is not equals, so hash-based
        // collections do not use it.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        // Key fields are compared like every other field. Beans with the same key but different
        // settings reach a later check and return false there.
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getSaloonNm(), aBean.getSaloonNm())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderAdvanceMillis(), aBean.getEmailReminderAdvanceMillis())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderFrom(), aBean.getEmailReminderFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderReplyTo(), aBean.getEmailReminderReplyTo())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderLogBcc(), aBean.getEmailReminderLogBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderSubject(), aBean.getEmailReminderSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderBody(), aBean.getEmailReminderBody())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderBodyHtml(), aBean.getEmailReminderBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailReminderBodyIcs(), aBean.getEmailReminderBodyIcs())) {
            return false;
        }
        if (!Utils.equals(getEmailFeedbackSubject(), aBean.getEmailFeedbackSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailFeedbackBodyHtml(), aBean.getEmailFeedbackBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getSmsReminderAdvanceMillis(), aBean.getSmsReminderAdvanceMillis())) {
            return false;
        }
        if (!Utils.equals(getSmsReminderFrom(), aBean.getSmsReminderFrom())) {
            return false;
        }
        if (!Utils.equals(getSmsReminderBody(), aBean.getSmsReminderBody())) {
            return false;
        }
        if (!Utils.equals(getSmsReminderLogEmail(), aBean.getSmsReminderLogEmail())) {
            return false;
        }
        if (!Utils.equals(getSmsReminderService(), aBean.getSmsReminderService())) {
            return false;
        }
        if (!Utils.equals(getOnlineLicensed(), aBean.getOnlineLicensed())) {
            return false;
        }
        if (!Utils.equals(getOnlineSaloonNm(), aBean.getOnlineSaloonNm())) {
            return false;
        }
        if (!Utils.equals(getOnlineLogoUrl(), aBean.getOnlineLogoUrl())) {
            return false;
        }
        if (!Utils.equals(getOnlineWhiteLogoUrl(), aBean.getOnlineWhiteLogoUrl())) {
            return false;
        }
        if (!Utils.equals(getOnlineSaloonUrl(), aBean.getOnlineSaloonUrl())) {
            return false;
        }
        if (!Utils.equals(getOnlineSaloonEmail(), aBean.getOnlineSaloonEmail())) {
            return false;
        }
        if (!Utils.equals(getOnlineSaloonPhone(), aBean.getOnlineSaloonPhone())) {
            return false;
        }
        if (!Utils.equals(getOnlinePhonePrefix(), aBean.getOnlinePhonePrefix())) {
            return false;
        }
        if (!Utils.equals(getGoogleConversionId(), aBean.getGoogleConversionId())) {
            return false;
        }
        if (!Utils.equals(getGoogleSeoId(), aBean.getGoogleSeoId())) {
            return false;
        }
        if (!Utils.equals(getFacebookConversionId(), aBean.getFacebookConversionId())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmFrom(), aBean.getOnlineConfirmFrom())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmReplyTo(), aBean.getOnlineConfirmReplyTo())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmSubject(), aBean.getOnlineConfirmSubject())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmBody(), aBean.getOnlineConfirmBody())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmBodyHtml(), aBean.getOnlineConfirmBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmBodyIcs(), aBean.getOnlineConfirmBodyIcs())) {
            return false;
        }
        if (!Utils.equals(getOnlineConfirmLogBcc(), aBean.getOnlineConfirmLogBcc())) {
            return false;
        }
        if (!Utils.equals(getOnlineCancelSubject(), aBean.getOnlineCancelSubject())) {
            return false;
        }
        if (!Utils.equals(getOnlineCancelBody(), aBean.getOnlineCancelBody())) {
            return false;
        }
        if (!Utils.equals(getOnlineCancelBodyHtml(), aBean.getOnlineCancelBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailFrom(), aBean.getRegistrationEmailFrom())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailReplyTo(), aBean.getRegistrationEmailReplyTo())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailLogBcc(), aBean.getRegistrationEmailLogBcc())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailSubject(), aBean.getRegistrationEmailSubject())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailBody(), aBean.getRegistrationEmailBody())) {
            return false;
        }
        if (!Utils.equals(getRegistrationEmailBodyHtml(), aBean.getRegistrationEmailBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailFrom(), aBean.getMarketingRegEmailFrom())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailReplyTo(), aBean.getMarketingRegEmailReplyTo())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailLogBcc(), aBean.getMarketingRegEmailLogBcc())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailSubject(), aBean.getMarketingRegEmailSubject())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailBody(), aBean.getMarketingRegEmailBody())) {
            return false;
        }
        if (!Utils.equals(getMarketingRegEmailBodyHtml(), aBean.getMarketingRegEmailBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailFrom(), aBean.getMarketingInvEmailFrom())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailReplyTo(), aBean.getMarketingInvEmailReplyTo())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailLogBcc(), aBean.getMarketingInvEmailLogBcc())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailSubject(), aBean.getMarketingInvEmailSubject())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailBody(), aBean.getMarketingInvEmailBody())) {
            return false;
        }
        if (!Utils.equals(getMarketingInvEmailBodyHtml(), aBean.getMarketingInvEmailBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailFrom(), aBean.getMarketingRemEmailFrom())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailReplyTo(), aBean.getMarketingRemEmailReplyTo())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailLogBcc(), aBean.getMarketingRemEmailLogBcc())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailSubject(), aBean.getMarketingRemEmailSubject())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailBody(), aBean.getMarketingRemEmailBody())) {
            return false;
        }
        if (!Utils.equals(getMarketingRemEmailBodyHtml(), aBean.getMarketingRemEmailBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailFrom(), aBean.getForgotPasswordEmailFrom())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailReplyTo(), aBean.getForgotPasswordEmailReplyTo())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailLogBcc(), aBean.getForgotPasswordEmailLogBcc())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailSubject(), aBean.getForgotPasswordEmailSubject())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailBody(), aBean.getForgotPasswordEmailBody())) {
            return false;
        }
        if (!Utils.equals(getForgotPasswordEmailBodyHtml(), aBean.getForgotPasswordEmailBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionFrom(), aBean.getEmailPolicyDataProtectionFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionTo(), aBean.getEmailPolicyDataProtectionTo())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionBcc(), aBean.getEmailPolicyDataProtectionBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionSubject(), aBean.getEmailPolicyDataProtectionSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionBody(), aBean.getEmailPolicyDataProtectionBody())) {
            return false;
        }
        if (!Utils.equals(getEmailPolicyDataProtectionHtml(), aBean.getEmailPolicyDataProtectionHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelFrom(), aBean.getEmailPaymentCancelFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelTo(), aBean.getEmailPaymentCancelTo())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelBcc(), aBean.getEmailPaymentCancelBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelSubject(), aBean.getEmailPaymentCancelSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelBody(), aBean.getEmailPaymentCancelBody())) {
            return false;
        }
        if (!Utils.equals(getEmailPaymentCancelHtml(), aBean.getEmailPaymentCancelHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationFrom(), aBean.getEmailOrderNotificationFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationTo(), aBean.getEmailOrderNotificationTo())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationBcc(), aBean.getEmailOrderNotificationBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationSubject(), aBean.getEmailOrderNotificationSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationBody(), aBean.getEmailOrderNotificationBody())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderNotificationHtml(), aBean.getEmailOrderNotificationHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateFrom(), aBean.getEmailBirthdateFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateTo(), aBean.getEmailBirthdateTo())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateBcc(), aBean.getEmailBirthdateBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateSubject(), aBean.getEmailBirthdateSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateBody(), aBean.getEmailBirthdateBody())) {
            return false;
        }
        if (!Utils.equals(getEmailBirthdateHtml(), aBean.getEmailBirthdateHtml())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgFrom(), aBean.getEmailMsgFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgReplyTo(), aBean.getEmailMsgReplyTo())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgLogBcc(), aBean.getEmailMsgLogBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgSubject(), aBean.getEmailMsgSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgBody(), aBean.getEmailMsgBody())) {
            return false;
        }
        if (!Utils.equals(getEmailMsgBodyHtml(), aBean.getEmailMsgBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getOnlineMakeReservation1(), aBean.getOnlineMakeReservation1())) {
            return false;
        }
        if (!Utils.equals(getOnlineMakeReservation2(), aBean.getOnlineMakeReservation2())) {
            return false;
        }
        if (!Utils.equals(getCustomerMsgFrom(), aBean.getCustomerMsgFrom())) {
            return false;
        }
        if (!Utils.equals(getCustomerMsgReplyTo(), aBean.getCustomerMsgReplyTo())) {
            return false;
        }
        if (!Utils.equals(getCustomerMsgLogBcc(), aBean.getCustomerMsgLogBcc())) {
            return false;
        }
        if (!Utils.equals(getCustomerMsgSubject(), aBean.getCustomerMsgSubject())) {
            return false;
        }
        if (!Utils.equals(getInactivityReminderSubject(), aBean.getInactivityReminderSubject())) {
            return false;
        }
        if (!Utils.equals(getInactivityReminderBodyHtml(), aBean.getInactivityReminderBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getCalendarColumnWidth(), aBean.getCalendarColumnWidth())) {
            return false;
        }
        if (!Utils.equals(getStreet(), aBean.getStreet())) {
            return false;
        }
        if (!Utils.equals(getCountryCd(), aBean.getCountryCd())) {
            return false;
        }
        if (!Utils.equals(getPostalCd(), aBean.getPostalCd())) {
            return false;
        }
        if (!Utils.equals(getCity(), aBean.getCity())) {
            return false;
        }
        if (!Utils.equals(getDistrict(), aBean.getDistrict())) {
            return false;
        }
        if (!Utils.equals(getState(), aBean.getState())) {
            return false;
        }
        if (!Utils.equals(getCounty(), aBean.getCounty())) {
            return false;
        }
        // The coordinates go through Utils.equals like every other value; this method adds no
        // tolerance of its own for Double values.
        if (!Utils.equals(getLatitude(), aBean.getLatitude())) {
            return false;
        }
        if (!Utils.equals(getLongitude(), aBean.getLongitude())) {
            return false;
        }
        if (!Utils.equals(getTimezoneCd(), aBean.getTimezoneCd())) {
            return false;
        }
        if (!Utils.equals(getOnlineCancellationTimeLimit(), aBean.getOnlineCancellationTimeLimit())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentFrom(), aBean.getEmailAbsentFrom())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentReplyTo(), aBean.getEmailAbsentReplyTo())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentLogBcc(), aBean.getEmailAbsentLogBcc())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentSubject(), aBean.getEmailAbsentSubject())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentBody(), aBean.getEmailAbsentBody())) {
            return false;
        }
        if (!Utils.equals(getEmailAbsentBodyHtml(), aBean.getEmailAbsentBodyHtml())) {
            return false;
        }
        if (!Utils.equals(getPortfolio(), aBean.getPortfolio())) {
            return false;
        }
        if (!Utils.equals(getHideAbsentEmployees(), aBean.getHideAbsentEmployees())) {
            return false;
        }
        if (!Utils.equals(getDisableSmsService(), aBean.getDisableSmsService())) {
            return false;
        }
        if (!Utils.equals(getDisableOnlineItemPrices(), aBean.getDisableOnlineItemPrices())) {
            return false;
        }
        if (!Utils.equals(getDisableOnlineItemDurations(), aBean.getDisableOnlineItemDurations())) {
            return false;
        }
        if (!Utils.equals(getOnlineStylesheetUrl(), aBean.getOnlineStylesheetUrl())) {
            return false;
        }
        if (!Utils.equals(getCrsSaloonGroupNm(), aBean.getCrsSaloonGroupNm())) {
            return false;
        }
        if (!Utils.equals(getGoogleSeoLinker(), aBean.getGoogleSeoLinker())) {
            return false;
        }
        if (!Utils.equals(getEditTimeBackwards(), aBean.getEditTimeBackwards())) {
            return false;
        }
        if (!Utils.equals(getUtilizationMarkerByZeroColor(), aBean.getUtilizationMarkerByZeroColor())) {
            return false;
        }
        if (!Utils.equals(getUtilizationMarkerByZeroColorAlpha(), aBean.getUtilizationMarkerByZeroColorAlpha())) {
            return false;
        }
        if (!Utils.equals(getOnlineCancellationMessage(), aBean.getOnlineCancellationMessage())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauth(), aBean.getOnlinePreauth())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthStore(), aBean.getOnlinePreauthStore())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCurrency(), aBean.getOnlinePreauthCurrency())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCurrencyCd(), aBean.getOnlinePreauthCurrencyCd())) {
            return false;
        }
        // Compared in full like any other String; it gets no special handling in this method.
        if (!Utils.equals(getOnlinePreauthSecret(), aBean.getOnlinePreauthSecret())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentPaypal(), aBean.getOnlinePaymentPaypal())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentMastercard(), aBean.getOnlinePaymentMastercard())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentVisa(), aBean.getOnlinePaymentVisa())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentMaestro(), aBean.getOnlinePaymentMaestro())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentAmericanexpress(), aBean.getOnlinePaymentAmericanexpress())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentDiners(), aBean.getOnlinePaymentDiners())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentJcb(), aBean.getOnlinePaymentJcb())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentSepa(), aBean.getOnlinePaymentSepa())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentGiropay(), aBean.getOnlinePaymentGiropay())) {
            return false;
        }
        if (!Utils.equals(getOnlinePaymentSofort(), aBean.getOnlinePaymentSofort())) {
            return false;
        }
        // The mask is compared as a whole Integer, not bit by bit, so masks with the same bits set
        // compare alike, and any bit that differs makes the beans unequal here.
        if (!Utils.equals(getOnlinePreauthCustomerMask(), aBean.getOnlinePreauthCustomerMask())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCustomerAmount(), aBean.getOnlinePreauthCustomerAmount())) {
            return false;
        }
        if (!Utils.equals(getOnlinePreauthCustomerPercent(), aBean.getOnlinePreauthCustomerPercent())) {
            return false;
        }
        if (!Utils.equals(getDisableOrderDone(), aBean.getDisableOrderDone())) {
            return false;
        }
        if (!Utils.equals(getDisableCancelMail(), aBean.getDisableCancelMail())) {
            return false;
        }
        if (!Utils.equals(getEvaluationLink(), aBean.getEvaluationLink())) {
            return false;
        }
        if (!Utils.equals(getDisableOrderNotification(), aBean.getDisableOrderNotification())) {
            return false;
        }
        if (!Utils.equals(getEnableManualSmsOldCal(), aBean.getEnableManualSmsOldCal())) {
            return false;
        }
        if (!Utils.equals(getEnableManualSmsNewCal(), aBean.getEnableManualSmsNewCal())) {
            return false;
        }
        if (!Utils.equals(getEnableManualEmail(), aBean.getEnableManualEmail())) {
            return false;
        }
        if (!Utils.equals(getEnableAdditionalTimeline(), aBean.getEnableAdditionalTimeline())) {
            return false;
        }
        if (!Utils.equals(getAdditionalTimelineColumnDistance(), aBean.getAdditionalTimelineColumnDistance())) {
            return false;
        }
        if (!Utils.equals(getEnableOrderFeedback(), aBean.getEnableOrderFeedback())) {
            return false;
        }
        if (!Utils.equals(getOrderFeedbackFilter(), aBean.getOrderFeedbackFilter())) {
            return false;
        }
        if (!Utils.equals(getOrderFeedbackDelay(), aBean.getOrderFeedbackDelay())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1From(), aBean.getEmailOrderFeedback1From())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1To(), aBean.getEmailOrderFeedback1To())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1Bcc(), aBean.getEmailOrderFeedback1Bcc())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1Subject(), aBean.getEmailOrderFeedback1Subject())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1Body(), aBean.getEmailOrderFeedback1Body())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback1Html(), aBean.getEmailOrderFeedback1Html())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2From(), aBean.getEmailOrderFeedback2From())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2To(), aBean.getEmailOrderFeedback2To())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2Bcc(), aBean.getEmailOrderFeedback2Bcc())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2Subject(), aBean.getEmailOrderFeedback2Subject())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2Body(), aBean.getEmailOrderFeedback2Body())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback2Html(), aBean.getEmailOrderFeedback2Html())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3From(), aBean.getEmailOrderFeedback3From())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3To(), aBean.getEmailOrderFeedback3To())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3Bcc(), aBean.getEmailOrderFeedback3Bcc())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3Subject(), aBean.getEmailOrderFeedback3Subject())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3Body(), aBean.getEmailOrderFeedback3Body())) {
            return false;
        }
        if (!Utils.equals(getEmailOrderFeedback3Html(), aBean.getEmailOrderFeedback3Html())) {
            return false;
        }
        if (!Utils.equals(getOnlineFaviconUrl(), aBean.getOnlineFaviconUrl())) {
            return false;
        }
        // Last check. A field added to the class needs its own check here, or two beans differing
        // only in that field are reported equal.
        if (!Utils.equals(getDisableEmailService(), aBean.getDisableEmailService())) {
            return false;
        }
        // Reached only when every compared field matched.
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(Saloon aTargetBean, Saloon aSourceBean) {
        // Writes every field of the source into the target through the setters, in declaration
        // order. The receiver's own fields are not touched unless it is passed as an argument, so
        // saloon.copy(a, b) changes a, not saloon. A null target or source throws
        // NullPointerException on this line, before any field is written. Passing one bean as both
        // arguments leaves its values as they were.
        aTargetBean.setClientNo(aSourceBean.getClientNo());
        // The key fields are copied too, so after copy the target's getKey returns the same string
        // as the source's.
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo());
        aTargetBean.setSaloonNm(aSourceBean.getSaloonNm());
        aTargetBean.setEmailReminderAdvanceMillis(aSourceBean.getEmailReminderAdvanceMillis());
        aTargetBean.setEmailReminderFrom(aSourceBean.getEmailReminderFrom());
        aTargetBean.setEmailReminderReplyTo(aSourceBean.getEmailReminderReplyTo());
        aTargetBean.setEmailReminderLogBcc(aSourceBean.getEmailReminderLogBcc());
        aTargetBean.setEmailReminderSubject(aSourceBean.getEmailReminderSubject());
        aTargetBean.setEmailReminderBody(aSourceBean.getEmailReminderBody());
        aTargetBean.setEmailReminderBodyHtml(aSourceBean.getEmailReminderBodyHtml());
        aTargetBean.setEmailReminderBodyIcs(aSourceBean.getEmailReminderBodyIcs());
        aTargetBean.setEmailFeedbackSubject(aSourceBean.getEmailFeedbackSubject());
        aTargetBean.setEmailFeedbackBodyHtml(aSourceBean.getEmailFeedbackBodyHtml());
        aTargetBean.setSmsReminderAdvanceMillis(aSourceBean.getSmsReminderAdvanceMillis());
        aTargetBean.setSmsReminderFrom(aSourceBean.getSmsReminderFrom());
        aTargetBean.setSmsReminderBody(aSourceBean.getSmsReminderBody());
        aTargetBean.setSmsReminderLogEmail(aSourceBean.getSmsReminderLogEmail());
        aTargetBean.setSmsReminderService(aSourceBean.getSmsReminderService());
        aTargetBean.setOnlineLicensed(aSourceBean.getOnlineLicensed());
        aTargetBean.setOnlineSaloonNm(aSourceBean.getOnlineSaloonNm());
        aTargetBean.setOnlineLogoUrl(aSourceBean.getOnlineLogoUrl());
        aTargetBean.setOnlineWhiteLogoUrl(aSourceBean.getOnlineWhiteLogoUrl());
        aTargetBean.setOnlineSaloonUrl(aSourceBean.getOnlineSaloonUrl());
        aTargetBean.setOnlineSaloonEmail(aSourceBean.getOnlineSaloonEmail());
        aTargetBean.setOnlineSaloonPhone(aSourceBean.getOnlineSaloonPhone());
        aTargetBean.setOnlinePhonePrefix(aSourceBean.getOnlinePhonePrefix());
        aTargetBean.setGoogleConversionId(aSourceBean.getGoogleConversionId());
        aTargetBean.setGoogleSeoId(aSourceBean.getGoogleSeoId());
        aTargetBean.setFacebookConversionId(aSourceBean.getFacebookConversionId());
        aTargetBean.setOnlineConfirmFrom(aSourceBean.getOnlineConfirmFrom());
        aTargetBean.setOnlineConfirmReplyTo(aSourceBean.getOnlineConfirmReplyTo());
        aTargetBean.setOnlineConfirmSubject(aSourceBean.getOnlineConfirmSubject());
        aTargetBean.setOnlineConfirmBody(aSourceBean.getOnlineConfirmBody());
        aTargetBean.setOnlineConfirmBodyHtml(aSourceBean.getOnlineConfirmBodyHtml());
        aTargetBean.setOnlineConfirmBodyIcs(aSourceBean.getOnlineConfirmBodyIcs());
        aTargetBean.setOnlineConfirmLogBcc(aSourceBean.getOnlineConfirmLogBcc());
        aTargetBean.setOnlineCancelSubject(aSourceBean.getOnlineCancelSubject());
        aTargetBean.setOnlineCancelBody(aSourceBean.getOnlineCancelBody());
        aTargetBean.setOnlineCancelBodyHtml(aSourceBean.getOnlineCancelBodyHtml());
        aTargetBean.setRegistrationEmailFrom(aSourceBean.getRegistrationEmailFrom());
        aTargetBean.setRegistrationEmailReplyTo(aSourceBean.getRegistrationEmailReplyTo());
        aTargetBean.setRegistrationEmailLogBcc(aSourceBean.getRegistrationEmailLogBcc());
        aTargetBean.setRegistrationEmailSubject(aSourceBean.getRegistrationEmailSubject());
        aTargetBean.setRegistrationEmailBody(aSourceBean.getRegistrationEmailBody());
        aTargetBean.setRegistrationEmailBodyHtml(aSourceBean.getRegistrationEmailBodyHtml());
        aTargetBean.setMarketingRegEmailFrom(aSourceBean.getMarketingRegEmailFrom());
        aTargetBean.setMarketingRegEmailReplyTo(aSourceBean.getMarketingRegEmailReplyTo());
        aTargetBean.setMarketingRegEmailLogBcc(aSourceBean.getMarketingRegEmailLogBcc());
        aTargetBean.setMarketingRegEmailSubject(aSourceBean.getMarketingRegEmailSubject());
        aTargetBean.setMarketingRegEmailBody(aSourceBean.getMarketingRegEmailBody());
        aTargetBean.setMarketingRegEmailBodyHtml(aSourceBean.getMarketingRegEmailBodyHtml());
        aTargetBean.setMarketingInvEmailFrom(aSourceBean.getMarketingInvEmailFrom());
        aTargetBean.setMarketingInvEmailReplyTo(aSourceBean.getMarketingInvEmailReplyTo());
        aTargetBean.setMarketingInvEmailLogBcc(aSourceBean.getMarketingInvEmailLogBcc());
        aTargetBean.setMarketingInvEmailSubject(aSourceBean.getMarketingInvEmailSubject());
        aTargetBean.setMarketingInvEmailBody(aSourceBean.getMarketingInvEmailBody());
        aTargetBean.setMarketingInvEmailBodyHtml(aSourceBean.getMarketingInvEmailBodyHtml());
        aTargetBean.setMarketingRemEmailFrom(aSourceBean.getMarketingRemEmailFrom());
        aTargetBean.setMarketingRemEmailReplyTo(aSourceBean.getMarketingRemEmailReplyTo());
        aTargetBean.setMarketingRemEmailLogBcc(aSourceBean.getMarketingRemEmailLogBcc());
        aTargetBean.setMarketingRemEmailSubject(aSourceBean.getMarketingRemEmailSubject());
        aTargetBean.setMarketingRemEmailBody(aSourceBean.getMarketingRemEmailBody());
        aTargetBean.setMarketingRemEmailBodyHtml(aSourceBean.getMarketingRemEmailBodyHtml());
        aTargetBean.setForgotPasswordEmailFrom(aSourceBean.getForgotPasswordEmailFrom());
        aTargetBean.setForgotPasswordEmailReplyTo(aSourceBean.getForgotPasswordEmailReplyTo());
        aTargetBean.setForgotPasswordEmailLogBcc(aSourceBean.getForgotPasswordEmailLogBcc());
        aTargetBean.setForgotPasswordEmailSubject(aSourceBean.getForgotPasswordEmailSubject());
        aTargetBean.setForgotPasswordEmailBody(aSourceBean.getForgotPasswordEmailBody());
        aTargetBean.setForgotPasswordEmailBodyHtml(aSourceBean.getForgotPasswordEmailBodyHtml());
        aTargetBean.setEmailPolicyDataProtectionFrom(aSourceBean.getEmailPolicyDataProtectionFrom());
        aTargetBean.setEmailPolicyDataProtectionTo(aSourceBean.getEmailPolicyDataProtectionTo());
        aTargetBean.setEmailPolicyDataProtectionBcc(aSourceBean.getEmailPolicyDataProtectionBcc());
        aTargetBean.setEmailPolicyDataProtectionSubject(aSourceBean.getEmailPolicyDataProtectionSubject());
        aTargetBean.setEmailPolicyDataProtectionBody(aSourceBean.getEmailPolicyDataProtectionBody());
        aTargetBean.setEmailPolicyDataProtectionHtml(aSourceBean.getEmailPolicyDataProtectionHtml());
        aTargetBean.setEmailPaymentCancelFrom(aSourceBean.getEmailPaymentCancelFrom());
        aTargetBean.setEmailPaymentCancelTo(aSourceBean.getEmailPaymentCancelTo());
        aTargetBean.setEmailPaymentCancelBcc(aSourceBean.getEmailPaymentCancelBcc());
        aTargetBean.setEmailPaymentCancelSubject(aSourceBean.getEmailPaymentCancelSubject());
        aTargetBean.setEmailPaymentCancelBody(aSourceBean.getEmailPaymentCancelBody());
        aTargetBean.setEmailPaymentCancelHtml(aSourceBean.getEmailPaymentCancelHtml());
        aTargetBean.setEmailOrderNotificationFrom(aSourceBean.getEmailOrderNotificationFrom());
        aTargetBean.setEmailOrderNotificationTo(aSourceBean.getEmailOrderNotificationTo());
        aTargetBean.setEmailOrderNotificationBcc(aSourceBean.getEmailOrderNotificationBcc());
        aTargetBean.setEmailOrderNotificationSubject(aSourceBean.getEmailOrderNotificationSubject());
        aTargetBean.setEmailOrderNotificationBody(aSourceBean.getEmailOrderNotificationBody());
        aTargetBean.setEmailOrderNotificationHtml(aSourceBean.getEmailOrderNotificationHtml());
        aTargetBean.setEmailBirthdateFrom(aSourceBean.getEmailBirthdateFrom());
        aTargetBean.setEmailBirthdateTo(aSourceBean.getEmailBirthdateTo());
        aTargetBean.setEmailBirthdateBcc(aSourceBean.getEmailBirthdateBcc());
        aTargetBean.setEmailBirthdateSubject(aSourceBean.getEmailBirthdateSubject());
        aTargetBean.setEmailBirthdateBody(aSourceBean.getEmailBirthdateBody());
        aTargetBean.setEmailBirthdateHtml(aSourceBean.getEmailBirthdateHtml());
        aTargetBean.setEmailMsgFrom(aSourceBean.getEmailMsgFrom());
        aTargetBean.setEmailMsgReplyTo(aSourceBean.getEmailMsgReplyTo());
        aTargetBean.setEmailMsgLogBcc(aSourceBean.getEmailMsgLogBcc());
        aTargetBean.setEmailMsgSubject(aSourceBean.getEmailMsgSubject());
        aTargetBean.setEmailMsgBody(aSourceBean.getEmailMsgBody());
        aTargetBean.setEmailMsgBodyHtml(aSourceBean.getEmailMsgBodyHtml());
        aTargetBean.setOnlineMakeReservation1(aSourceBean.getOnlineMakeReservation1());
        aTargetBean.setOnlineMakeReservation2(aSourceBean.getOnlineMakeReservation2());
        aTargetBean.setCustomerMsgFrom(aSourceBean.getCustomerMsgFrom());
        aTargetBean.setCustomerMsgReplyTo(aSourceBean.getCustomerMsgReplyTo());
        aTargetBean.setCustomerMsgLogBcc(aSourceBean.getCustomerMsgLogBcc());
        aTargetBean.setCustomerMsgSubject(aSourceBean.getCustomerMsgSubject());
        aTargetBean.setInactivityReminderSubject(aSourceBean.getInactivityReminderSubject());
        aTargetBean.setInactivityReminderBodyHtml(aSourceBean.getInactivityReminderBodyHtml());
        aTargetBean.setCalendarColumnWidth(aSourceBean.getCalendarColumnWidth());
        aTargetBean.setStreet(aSourceBean.getStreet());
        aTargetBean.setCountryCd(aSourceBean.getCountryCd());
        aTargetBean.setPostalCd(aSourceBean.getPostalCd());
        aTargetBean.setCity(aSourceBean.getCity());
        aTargetBean.setDistrict(aSourceBean.getDistrict());
        aTargetBean.setState(aSourceBean.getState());
        aTargetBean.setCounty(aSourceBean.getCounty());
        // Boxed Double and String values are immutable, so sharing the references between the two
        // beans cannot let one bean change the other's value.
        aTargetBean.setLatitude(aSourceBean.getLatitude());
        aTargetBean.setLongitude(aSourceBean.getLongitude());
        aTargetBean.setTimezoneCd(aSourceBean.getTimezoneCd());
        aTargetBean.setOnlineCancellationTimeLimit(aSourceBean.getOnlineCancellationTimeLimit());
        aTargetBean.setEmailAbsentFrom(aSourceBean.getEmailAbsentFrom());
        aTargetBean.setEmailAbsentReplyTo(aSourceBean.getEmailAbsentReplyTo());
        aTargetBean.setEmailAbsentLogBcc(aSourceBean.getEmailAbsentLogBcc());
        aTargetBean.setEmailAbsentSubject(aSourceBean.getEmailAbsentSubject());
        aTargetBean.setEmailAbsentBody(aSourceBean.getEmailAbsentBody());
        aTargetBean.setEmailAbsentBodyHtml(aSourceBean.getEmailAbsentBodyHtml());
        aTargetBean.setPortfolio(aSourceBean.getPortfolio());
        aTargetBean.setHideAbsentEmployees(aSourceBean.getHideAbsentEmployees());
        aTargetBean.setDisableSmsService(aSourceBean.getDisableSmsService());
        aTargetBean.setDisableOnlineItemPrices(aSourceBean.getDisableOnlineItemPrices());
        aTargetBean.setDisableOnlineItemDurations(aSourceBean.getDisableOnlineItemDurations());
        aTargetBean.setOnlineStylesheetUrl(aSourceBean.getOnlineStylesheetUrl());
        aTargetBean.setCrsSaloonGroupNm(aSourceBean.getCrsSaloonGroupNm());
        aTargetBean.setGoogleSeoLinker(aSourceBean.getGoogleSeoLinker());
        aTargetBean.setEditTimeBackwards(aSourceBean.getEditTimeBackwards());
        aTargetBean.setUtilizationMarkerByZeroColor(aSourceBean.getUtilizationMarkerByZeroColor());
        aTargetBean.setUtilizationMarkerByZeroColorAlpha(aSourceBean.getUtilizationMarkerByZeroColorAlpha());
        aTargetBean.setOnlineCancellationMessage(aSourceBean.getOnlineCancellationMessage());
        aTargetBean.setOnlinePreauth(aSourceBean.getOnlinePreauth());
        aTargetBean.setOnlinePreauthStore(aSourceBean.getOnlinePreauthStore());
        aTargetBean.setOnlinePreauthCurrency(aSourceBean.getOnlinePreauthCurrency());
        aTargetBean.setOnlinePreauthCurrencyCd(aSourceBean.getOnlinePreauthCurrencyCd());
        // Copied like every other String; the target then holds the same value as the source.
        aTargetBean.setOnlinePreauthSecret(aSourceBean.getOnlinePreauthSecret());
        aTargetBean.setOnlinePaymentPaypal(aSourceBean.getOnlinePaymentPaypal());
        aTargetBean.setOnlinePaymentMastercard(aSourceBean.getOnlinePaymentMastercard());
        aTargetBean.setOnlinePaymentVisa(aSourceBean.getOnlinePaymentVisa());
        aTargetBean.setOnlinePaymentMaestro(aSourceBean.getOnlinePaymentMaestro());
        aTargetBean.setOnlinePaymentAmericanexpress(aSourceBean.getOnlinePaymentAmericanexpress());
        aTargetBean.setOnlinePaymentDiners(aSourceBean.getOnlinePaymentDiners());
        aTargetBean.setOnlinePaymentJcb(aSourceBean.getOnlinePaymentJcb());
        aTargetBean.setOnlinePaymentSepa(aSourceBean.getOnlinePaymentSepa());
        aTargetBean.setOnlinePaymentGiropay(aSourceBean.getOnlinePaymentGiropay());
        aTargetBean.setOnlinePaymentSofort(aSourceBean.getOnlinePaymentSofort());
        // The mask goes over as one Integer, so the target gets exactly the source's bits.
        aTargetBean.setOnlinePreauthCustomerMask(aSourceBean.getOnlinePreauthCustomerMask());
        aTargetBean.setOnlinePreauthCustomerAmount(aSourceBean.getOnlinePreauthCustomerAmount());
        aTargetBean.setOnlinePreauthCustomerPercent(aSourceBean.getOnlinePreauthCustomerPercent());
        aTargetBean.setDisableOrderDone(aSourceBean.getDisableOrderDone());
        aTargetBean.setDisableCancelMail(aSourceBean.getDisableCancelMail());
        aTargetBean.setEvaluationLink(aSourceBean.getEvaluationLink());
        aTargetBean.setDisableOrderNotification(aSourceBean.getDisableOrderNotification());
        aTargetBean.setEnableManualSmsOldCal(aSourceBean.getEnableManualSmsOldCal());
        aTargetBean.setEnableManualSmsNewCal(aSourceBean.getEnableManualSmsNewCal());
        aTargetBean.setEnableManualEmail(aSourceBean.getEnableManualEmail());
        aTargetBean.setEnableAdditionalTimeline(aSourceBean.getEnableAdditionalTimeline());
        aTargetBean.setAdditionalTimelineColumnDistance(aSourceBean.getAdditionalTimelineColumnDistance());
        aTargetBean.setEnableOrderFeedback(aSourceBean.getEnableOrderFeedback());
        aTargetBean.setOrderFeedbackFilter(aSourceBean.getOrderFeedbackFilter());
        aTargetBean.setOrderFeedbackDelay(aSourceBean.getOrderFeedbackDelay());
        aTargetBean.setEmailOrderFeedback1From(aSourceBean.getEmailOrderFeedback1From());
        aTargetBean.setEmailOrderFeedback1To(aSourceBean.getEmailOrderFeedback1To());
        aTargetBean.setEmailOrderFeedback1Bcc(aSourceBean.getEmailOrderFeedback1Bcc());
        aTargetBean.setEmailOrderFeedback1Subject(aSourceBean.getEmailOrderFeedback1Subject());
        aTargetBean.setEmailOrderFeedback1Body(aSourceBean.getEmailOrderFeedback1Body());
        aTargetBean.setEmailOrderFeedback1Html(aSourceBean.getEmailOrderFeedback1Html());
        aTargetBean.setEmailOrderFeedback2From(aSourceBean.getEmailOrderFeedback2From());
        aTargetBean.setEmailOrderFeedback2To(aSourceBean.getEmailOrderFeedback2To());
        aTargetBean.setEmailOrderFeedback2Bcc(aSourceBean.getEmailOrderFeedback2Bcc());
        aTargetBean.setEmailOrderFeedback2Subject(aSourceBean.getEmailOrderFeedback2Subject());
        aTargetBean.setEmailOrderFeedback2Body(aSourceBean.getEmailOrderFeedback2Body());
        aTargetBean.setEmailOrderFeedback2Html(aSourceBean.getEmailOrderFeedback2Html());
        aTargetBean.setEmailOrderFeedback3From(aSourceBean.getEmailOrderFeedback3From());
        aTargetBean.setEmailOrderFeedback3To(aSourceBean.getEmailOrderFeedback3To());
        aTargetBean.setEmailOrderFeedback3Bcc(aSourceBean.getEmailOrderFeedback3Bcc());
        aTargetBean.setEmailOrderFeedback3Subject(aSourceBean.getEmailOrderFeedback3Subject());
        aTargetBean.setEmailOrderFeedback3Body(aSourceBean.getEmailOrderFeedback3Body());
        aTargetBean.setEmailOrderFeedback3Html(aSourceBean.getEmailOrderFeedback3Html());
        aTargetBean.setOnlineFaviconUrl(aSourceBean.getOnlineFaviconUrl());
        // Last copied field. A field added to the class needs a line here as well, or copy leaves
        // the target's old value in place for that field.
        aTargetBean.setDisableEmailService(aSourceBean.getDisableEmailService());
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Starts from the empty string so the first key member can be appended without a leading
        // separator.
        String key = "";
        key = key + getKeyMember(getClientNo());
        // Joins with exactly one semicolon. Example: if getKeyMember renders 3 and 12 unchanged,
        // the key is 3;12. No other field enters it, so two beans with different settings but the
        // same pair share a key.
        key = key + ";" + getKeyMember(getSaloonNo());
        return key;
    }

    /**
     * These are the distinct powers of two 1, 2, 4 and 8, so each sits in its own bit and any set
     * of them can be ORed into one int without loss. ONLINE_PREAUTH_CUSTOMERS_NEW |
     * ONLINE_PREAUTH_CUSTOMERS_RED is 10; then 10 & ONLINE_PREAUTH_CUSTOMERS_YELLOW gives 0, and
     * 10 & ONLINE_PREAUTH_CUSTOMERS_RED gives 8. A new value must be the next unused power of two,
     * 16, to keep this property.
     */
    public static final int ONLINE_PREAUTH_CUSTOMERS_ALL = 1;
    public static final int ONLINE_PREAUTH_CUSTOMERS_NEW = 2;
    public static final int ONLINE_PREAUTH_CUSTOMERS_YELLOW = 4;
    public static final int ONLINE_PREAUTH_CUSTOMERS_RED = 8;
}
