/*
 * Immutable settings of one saloon: number, name, country code, a portfolio string, an edit-time
 * value, switches for order completion, manual SMS and email, SMS in general and additional
 * timelines, and a column distance for those timelines. The constructor stores each of its eleven
 * arguments in its own final field, and each field has a plain getter, so values come back exactly
 * as passed, null included.
 */
package de.mibetix.caldas.crs;

public class CalSaloon {

    private final Integer saloonNo;

    private final String saloonNm;

    private final String saloonCountryCd;

    private final String saloonPortfolio;

    /**
     * Held as a Long; no unit is fixed anywhere in this class.
     */
    private final Long editTimeBackwards;

    private final Boolean disableOrderDone;

    private final Boolean enableManualSms;

    private final Boolean enableManualEmail;

    private final Boolean disableSms;

    private final Boolean enableAdditionalTimelines;

    /**
     * Only a number; nothing here ties it to enableAdditionalTimelines or checks its range.
     */
    private final Integer additionalTimelineColumnDistance;

    /**
     * The Boolean switches are positional and share one type, so the compiler cannot catch a
     * swapped pair of arguments.
     */
    public CalSaloon(Integer saloonNo, String saloonNm, String saloonCountryCd, String saloonPortfolio,
            Long editTimeBackwards, Boolean disableOrderDone, Boolean enableManualSms, Boolean enableManualEmail,
            Boolean disableSms, Boolean enableAdditionalTimelines, Integer additionalTimelineColumnDistance) {
        this.saloonNo = saloonNo;
        this.saloonNm = saloonNm;
        this.saloonCountryCd = saloonCountryCd;
        this.saloonPortfolio = saloonPortfolio;
        this.editTimeBackwards = editTimeBackwards;
        this.disableOrderDone = disableOrderDone;
        this.enableManualSms = enableManualSms;
        this.enableManualEmail = enableManualEmail;
        this.disableSms = disableSms;
        this.enableAdditionalTimelines = enableAdditionalTimelines;
        this.additionalTimelineColumnDistance = additionalTimelineColumnDistance;
    }

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public String getSaloonNm() {
        return saloonNm;
    }

    public String getSaloonCountryCd() {
        return saloonCountryCd;
    }

    public String getSaloonPortfolio() {
        return saloonPortfolio;
    }

    public Long getEditTimeBackwards() {
        return editTimeBackwards;
    }

    /**
     * All switch getters return boxed Booleans that may be null. Unboxing one into a primitive
     * boolean then throws NullPointerException, so callers need a null check first.
     */
    public Boolean getDisableOrderDone() {
        return disableOrderDone;
    }

    public Boolean getEnableManualSms() {
        return enableManualSms;
    }

    public Boolean getEnableManualEmail() {
        return enableManualEmail;
    }

    public Boolean getDisableSms() {
        return disableSms;
    }

    public Boolean getEnableAdditionalTimelines() {
        return enableAdditionalTimelines;
    }

    public Integer getAdditionalTimelineColumnDistance() {
        return additionalTimelineColumnDistance;
    }

}
