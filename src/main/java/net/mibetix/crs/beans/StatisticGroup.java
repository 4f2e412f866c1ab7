/*
 * Holds one statistic group row: client and group numbers, a name, a color string and a Boolean
 * flag, built on TRow. isEqual and copy cover all five fields. getKey uses only the client and
 * group numbers, so two instances can share a key and still differ under isEqual when the name,
 * color or flag differ.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class StatisticGroup extends TRow {

    /**
     * The explicit value keeps the serialization identity of the class fixed across recompiles
     * instead of letting it be derived from the class members.
     */
    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer statisticGroupNo;

    private String statisticGroupNm;

    private String statisticGroupColor;

    private Boolean statisticGroupFixed;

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

    public String getStatisticGroupNm() {
        return this.statisticGroupNm;
    }

    public void setStatisticGroupNm(String p) {
        this.statisticGroupNm = p;
    }

    public String getStatisticGroupColor() {
        return this.statisticGroupColor;
    }

    public void setStatisticGroupColor(String p) {
        this.statisticGroupColor = p;
    }

    public Boolean getStatisticGroupFixed() {
        return this.statisticGroupFixed;
    }

    public void setStatisticGroupFixed(Boolean p) {
        this.statisticGroupFixed = p;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Checks all five fields in order and stops at the first mismatch that Utils.equals reports. A
     * null data throws NullPointerException.
     */
    public boolean isEqual(StatisticGroup data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupNo(), data.getStatisticGroupNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupNm(), data.getStatisticGroupNm())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupColor(), data.getStatisticGroupColor())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupFixed(), data.getStatisticGroupFixed())) {
            return false;
        }

        return true;

    }

    /**
     * Copies field values from source to target without touching this. Integer, String and Boolean
     * are immutable, so target and source share no mutable state afterwards.
     */
    public void copy(StatisticGroup target, StatisticGroup source) {

        target.setClientNo(source.getClientNo());
        target.setStatisticGroupNo(source.getStatisticGroupNo());
        target.setStatisticGroupNm(source.getStatisticGroupNm());
        target.setStatisticGroupColor(source.getStatisticGroupColor());
        target.setStatisticGroupFixed(source.getStatisticGroupFixed());

    }

    /**
     * Only the two identifying numbers form the key, separated by ";". For example, members "4"
     * and "12" give "4;12". Name, color and flag are left out.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getStatisticGroupNo());
        return key;
    }

}
