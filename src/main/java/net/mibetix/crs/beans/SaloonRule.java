/*
 * Holds a dated rule for a saloon. It stores a validity span from fromDate to toDate, a rule type,
 * a weekday pattern, and one pair of from and to Integer values for each day from Sunday to
 * Saturday. The only type constant defined is RULE_TYPE_WEEKDAY with value 1, but ruleType is a
 * plain Integer and nothing here restricts it. isEqual and copy cover all twenty-one fields in the
 * same order, Sunday first. getKey identifies a rule by client, saloon and ruleId, so the dates
 * and day times can change without changing the key.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

/**
 * Beancontainer
 **/
public class SaloonRule extends TRow {
    /**
    * Creates a SaloonRule.
    **/
    public SaloonRule() {
    }
    private static final long serialVersionUID = 1L;
    /**
    * <p>JCO2Java: Mandant</p>
    **/
    private Integer clientNo;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    /**
    * <p>JCO2Java: Saloon</p>
    **/
    private Integer saloonNo;

    public Integer getSaloonNo() {
        return saloonNo;
    }

    public void setSaloonNo(Integer saloonNo) {
        this.saloonNo = saloonNo;
    }
    /**
    * <p>JCO2Java: regel</p>
    **/
    private Integer ruleId;

    /**
     * ruleId is the third and last key member, so two rules of the same client and saloon need
     * different ruleId values to be kept apart by getKey.
     */
    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }
    /**
    * <p>JCO2Java: Datum ab</p>
    **/
    private Date fromDate;

    /**
     * Returns the stored Date instance. The bean does not check that fromDate lies before toDate,
     * and either date may be null.
     */
    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }
    /**
    * <p>JCO2Java: Datum bis</p>
    **/
    private Date toDate;

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
    /**
    * <p>JCO2Java: Typ</p>
    **/
    private Integer ruleType;

    /**
     * Compare ruleType against RULE_TYPE_WEEKDAY; as an Integer it may be null, so compare it
     * without unboxing.
     */
    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }
    /**
    * <p>JCO2Java: Wochentagsmuster</p>
    **/
    private Integer weekdayPattern;

    /**
     * Kept as an Integer and not decoded anywhere in this bean; it is only stored, compared and
     * copied.
     */
    public Integer getWeekdayPattern() {
        return weekdayPattern;
    }

    public void setWeekdayPattern(Integer weekdayPattern) {
        this.weekdayPattern = weekdayPattern;
    }
    /**
    * <p>JCO2Java: Sonntag von</p>
    **/
    private Integer sunFromHhmmss;

    /**
     * Each day has its own from and to pair. Nothing here checks that a from value is not after
     * its to value, and the values are stored exactly as set.
     */
    public Integer getSunFromHhmmss() {
        return sunFromHhmmss;
    }

    public void setSunFromHhmmss(Integer sunFromHhmmss) {
        this.sunFromHhmmss = sunFromHhmmss;
    }
    /**
    * <p>JCO2Java: Sonntag bis</p>
    **/
    private Integer sunToHhmmss;

    public Integer getSunToHhmmss() {
        return sunToHhmmss;
    }

    public void setSunToHhmmss(Integer sunToHhmmss) {
        this.sunToHhmmss = sunToHhmmss;
    }
    /**
    * <p>JCO2Java: Montag von</p>
    **/
    private Integer monFromHhmmss;

    public Integer getMonFromHhmmss() {
        return monFromHhmmss;
    }

    public void setMonFromHhmmss(Integer monFromHhmmss) {
        this.monFromHhmmss = monFromHhmmss;
    }
    /**
    * <p>JCO2Java: Montag bis</p>
    **/
    private Integer monToHhmmss;

    public Integer getMonToHhmmss() {
        return monToHhmmss;
    }

    public void setMonToHhmmss(Integer monToHhmmss) {
        this.monToHhmmss = monToHhmmss;
    }
    /**
    * <p>JCO2Java: Dienstag von</p>
    **/
    private Integer tueFromHhmmss;

    public Integer getTueFromHhmmss() {
        return tueFromHhmmss;
    }

    public void setTueFromHhmmss(Integer tueFromHhmmss) {
        this.tueFromHhmmss = tueFromHhmmss;
    }
    /**
    * <p>JCO2Java: Dienstag bis</p>
    **/
    private Integer tueToHhmmss;

    public Integer getTueToHhmmss() {
        return tueToHhmmss;
    }

    public void setTueToHhmmss(Integer tueToHhmmss) {
        this.tueToHhmmss = tueToHhmmss;
    }
    /**
    * <p>JCO2Java: Mittwoch von</p>
    **/
    private Integer wedFromHhmmss;

    public Integer getWedFromHhmmss() {
        return wedFromHhmmss;
    }

    public void setWedFromHhmmss(Integer wedFromHhmmss) {
        this.wedFromHhmmss = wedFromHhmmss;
    }
    /**
    * <p>JCO2Java: Mittwoch bis</p>
    **/
    private Integer wedToHhmmss;

    public Integer getWedToHhmmss() {
        return wedToHhmmss;
    }

    public void setWedToHhmmss(Integer wedToHhmmss) {
        this.wedToHhmmss = wedToHhmmss;
    }
    /**
    * <p>JCO2Java: Donnerstag von</p>
    **/
    private Integer thuFromHhmmss;

    public Integer getThuFromHhmmss() {
        return thuFromHhmmss;
    }

    public void setThuFromHhmmss(Integer thuFromHhmmss) {
        this.thuFromHhmmss = thuFromHhmmss;
    }
    /**
    * <p>JCO2Java: Donnerstag bis</p>
    **/
    private Integer thuToHhmmss;

    public Integer getThuToHhmmss() {
        return thuToHhmmss;
    }

    public void setThuToHhmmss(Integer thuToHhmmss) {
        this.thuToHhmmss = thuToHhmmss;
    }
    /**
    * <p>JCO2Java: Freitag von</p>
    **/
    private Integer friFromHhmmss;

    public Integer getFriFromHhmmss() {
        return friFromHhmmss;
    }

    public void setFriFromHhmmss(Integer friFromHhmmss) {
        this.friFromHhmmss = friFromHhmmss;
    }
    /**
    * <p>JCO2Java: Freitag bis</p>
    **/
    private Integer friToHhmmss;

    public Integer getFriToHhmmss() {
        return friToHhmmss;
    }

    public void setFriToHhmmss(Integer friToHhmmss) {
        this.friToHhmmss = friToHhmmss;
    }
    /**
    * <p>JCO2Java: Samstag von</p>
    **/
    private Integer satFromHhmmss;

    public Integer getSatFromHhmmss() {
        return satFromHhmmss;
    }

    public void setSatFromHhmmss(Integer satFromHhmmss) {
        this.satFromHhmmss = satFromHhmmss;
    }
    /**
    * <p>JCO2Java: Samstag bis</p>
    **/
    private Integer satToHhmmss;

    public Integer getSatToHhmmss() {
        return satToHhmmss;
    }

    public void setSatToHhmmss(Integer satToHhmmss) {
        this.satToHhmmss = satToHhmmss;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the superclass clone as Object. This method adds no copying of its own, so the
        // Date fields are not duplicated here.
        return super.clone();
    }

    /**
    * Vergleicht ein Bean mit einem anderen Bean inhaltlich.
    **/
    public boolean isEqual(SaloonRule aBean) {
        // Checks the seven general fields first and then the fourteen day values from Sunday to
        // Saturday, returning false at the first difference. aBean must not be null. Example:
        // rules differing only in satToHhmmss pass twenty checks and fail at the twenty-first.
        if (!Utils.equals(getClientNo(), aBean.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSaloonNo(), aBean.getSaloonNo())) {
            return false;
        }
        if (!Utils.equals(getRuleId(), aBean.getRuleId())) {
            return false;
        }
        if (!Utils.equals(getFromDate(), aBean.getFromDate())) {
            return false;
        }
        if (!Utils.equals(getToDate(), aBean.getToDate())) {
            return false;
        }
        if (!Utils.equals(getRuleType(), aBean.getRuleType())) {
            return false;
        }
        if (!Utils.equals(getWeekdayPattern(), aBean.getWeekdayPattern())) {
            return false;
        }
        if (!Utils.equals(getSunFromHhmmss(), aBean.getSunFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getSunToHhmmss(), aBean.getSunToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getMonFromHhmmss(), aBean.getMonFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getMonToHhmmss(), aBean.getMonToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getTueFromHhmmss(), aBean.getTueFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getTueToHhmmss(), aBean.getTueToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getWedFromHhmmss(), aBean.getWedFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getWedToHhmmss(), aBean.getWedToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getThuFromHhmmss(), aBean.getThuFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getThuToHhmmss(), aBean.getThuToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getFriFromHhmmss(), aBean.getFriFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getFriToHhmmss(), aBean.getFriToHhmmss())) {
            return false;
        }
        if (!Utils.equals(getSatFromHhmmss(), aBean.getSatFromHhmmss())) {
            return false;
        }
        if (!Utils.equals(getSatToHhmmss(), aBean.getSatToHhmmss())) {
            return false;
        }
        return true;
    }

    /**
    * Kopiert ein Bean in ein anderes Bean
    **/
    public void copy(SaloonRule aTargetBean, SaloonRule aSourceBean) {
        // Copies all twenty-one fields. fromDate and toDate are passed as references, so both
        // beans then share the same Date objects.
        aTargetBean.setClientNo(aSourceBean.getClientNo());                  // Mandant
        aTargetBean.setSaloonNo(aSourceBean.getSaloonNo());                  // Saloon
        aTargetBean.setRuleId(aSourceBean.getRuleId());                      // regel
        aTargetBean.setFromDate(aSourceBean.getFromDate());                  // Datum ab
        aTargetBean.setToDate(aSourceBean.getToDate());                      // Datum bis
        aTargetBean.setRuleType(aSourceBean.getRuleType());                  // Typ
        aTargetBean.setWeekdayPattern(aSourceBean.getWeekdayPattern());      // Wochentagsmuster
        aTargetBean.setSunFromHhmmss(aSourceBean.getSunFromHhmmss());        // Sonntag von
        aTargetBean.setSunToHhmmss(aSourceBean.getSunToHhmmss());            // Sonntag bis
        aTargetBean.setMonFromHhmmss(aSourceBean.getMonFromHhmmss());        // Montag von
        aTargetBean.setMonToHhmmss(aSourceBean.getMonToHhmmss());            // Montag bis
        aTargetBean.setTueFromHhmmss(aSourceBean.getTueFromHhmmss());        // Dienstag von
        aTargetBean.setTueToHhmmss(aSourceBean.getTueToHhmmss());            // Dienstag bis
        aTargetBean.setWedFromHhmmss(aSourceBean.getWedFromHhmmss());        // Mittwoch von
        aTargetBean.setWedToHhmmss(aSourceBean.getWedToHhmmss());            // Mittwoch bis
        aTargetBean.setThuFromHhmmss(aSourceBean.getThuFromHhmmss());        // Donnerstag von
        aTargetBean.setThuToHhmmss(aSourceBean.getThuToHhmmss());            // Donnerstag bis
        aTargetBean.setFriFromHhmmss(aSourceBean.getFriFromHhmmss());        // Freitag von
        aTargetBean.setFriToHhmmss(aSourceBean.getFriToHhmmss());            // Freitag bis
        aTargetBean.setSatFromHhmmss(aSourceBean.getSatFromHhmmss());        // Samstag von
        aTargetBean.setSatToHhmmss(aSourceBean.getSatToHhmmss());            // Samstag bis
    }

    /**
    * returniert den KEY des TRow
    **/
    @Override
    public String getKey() {
        // Joins client, saloon and ruleId with semicolons: members rendered as A, B and C give
        // A;B;C. fromDate, toDate and every day time stay outside the key.
        String key = "";
        key = key + getKeyMember(getClientNo());
        key = key + ";" + getKeyMember(getSaloonNo());
        key = key + ";" + getKeyMember(getRuleId());
        return key;
    }

    // RULE_TYPE   1    Weekday Pattern
    public static final int RULE_TYPE_WEEKDAY = 1;
}
