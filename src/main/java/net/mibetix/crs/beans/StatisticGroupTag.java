/*
 * Holds one tag row within a statistic group: client, group and tag numbers, a name, a style
 * string and a Boolean flag, built on TRow. isEqual and copy cover all six fields. getKey uses the
 * three numbers, so the same tag number under a different client or group gives a different key.
 * The name, style and flag never affect identity.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class StatisticGroupTag extends TRow {

    /**
     * The explicit value keeps the serialization identity of the class fixed across recompiles
     * instead of letting it be derived from the class members.
     */
    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer statisticGroupNo;

    private Integer statisticGroupTagNo;

    private String statisticGroupTagNm;

    private String statisticGroupTagStyle;

    private Boolean statisticGroupTagFixed;

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer p) {
        this.clientNo = p;
    }

    public Integer getStatisticGroupNo() {
        return this.statisticGroupNo;
    }

    public void setStatisticGroupNo(Integer p) {
        this.statisticGroupNo = p;
    }

    public Integer getStatisticGroupTagNo() {
        return this.statisticGroupTagNo;
    }

    public void setStatisticGroupTagNo(Integer p) {
        this.statisticGroupTagNo = p;
    }

    public String getStatisticGroupTagNm() {
        return this.statisticGroupTagNm;
    }

    public void setStatisticGroupTagNm(String p) {
        this.statisticGroupTagNm = p;
    }

    public String getStatisticGroupTagStyle() {
        return this.statisticGroupTagStyle;
    }

    public void setStatisticGroupTagStyle(String p) {
        this.statisticGroupTagStyle = p;
    }

    public Boolean getStatisticGroupTagFixed() {
        return this.statisticGroupTagFixed;
    }

    public void setStatisticGroupTagFixed(Boolean p) {
        this.statisticGroupTagFixed = p;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the six fields in order, and the first one that Utils.equals rejects ends the check
     * with false, so later fields are not read. Passing null throws NullPointerException at the
     * first getter.
     */
    public boolean isEqual(StatisticGroupTag data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupNo(), data.getStatisticGroupNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagNo(), data.getStatisticGroupTagNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagNm(), data.getStatisticGroupTagNm())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagStyle(), data.getStatisticGroupTagStyle())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagFixed(), data.getStatisticGroupTagFixed())) {
            return false;
        }

        return true;

    }

    /**
     * Target and source are both arguments and this is unused, so the call behaves the same
     * whichever instance receives it. All six field types are immutable, so the copy shares no
     * mutable state with its source.
     */
    public void copy(StatisticGroupTag target, StatisticGroupTag source) {

        target.setClientNo(source.getClientNo());
        target.setStatisticGroupNo(source.getStatisticGroupNo());
        target.setStatisticGroupTagNo(source.getStatisticGroupTagNo());
        target.setStatisticGroupTagNm(source.getStatisticGroupTagNm());
        target.setStatisticGroupTagStyle(source.getStatisticGroupTagStyle());
        target.setStatisticGroupTagFixed(source.getStatisticGroupTagFixed());

    }

    /**
     * Chains the client, group and tag numbers with ";" in that order. For example, members "1",
     * "2" and "9" produce "1;2;9".
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getStatisticGroupNo());
        key += ";" + this.getKeyMember(getStatisticGroupTagNo());
        return key;
    }

}
