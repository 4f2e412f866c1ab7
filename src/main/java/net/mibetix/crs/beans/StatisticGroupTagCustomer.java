/*
 * Holds a row of four Integer numbers: client, statistic group, a customer id and a statistic
 * group tag number, built on TRow. isEqual and copy cover all four fields. getKey uses the client,
 * group and customer id but leaves out the tag number, so rows that differ only in tag number
 * produce the same key while isEqual still tells them apart.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class StatisticGroupTagCustomer extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer statisticGroupNo;

    private Integer statisticGroupTagCustomerId;

    private Integer statisticGroupTagNo;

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

    public Integer getStatisticGroupTagCustomerId() {
        return this.statisticGroupTagCustomerId;
    }

    public void setStatisticGroupTagCustomerId(Integer p) {
        this.statisticGroupTagCustomerId = p;
    }

    public Integer getStatisticGroupTagNo() {
        return this.statisticGroupTagNo;
    }

    public void setStatisticGroupTagNo(Integer p) {
        this.statisticGroupTagNo = p;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns false at the first field, in declaration order, that Utils.equals rejects. The tag
     * number is compared here even though getKey ignores it. A null data throws
     * NullPointerException.
     */
    public boolean isEqual(StatisticGroupTagCustomer data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupNo(), data.getStatisticGroupNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagCustomerId(), data.getStatisticGroupTagCustomerId())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagNo(), data.getStatisticGroupTagNo())) {
            return false;
        }

        return true;

    }

    /**
     * Reads only source and writes only target, never this. All four values are Integer, so the
     * two instances share no mutable state afterwards.
     */
    public void copy(StatisticGroupTagCustomer target, StatisticGroupTagCustomer source) {

        target.setClientNo(source.getClientNo());
        target.setStatisticGroupNo(source.getStatisticGroupNo());
        target.setStatisticGroupTagCustomerId(source.getStatisticGroupTagCustomerId());
        target.setStatisticGroupTagNo(source.getStatisticGroupTagNo());

    }

    /**
     * Example: members "1", "3" and "40" give "1;3;40". Changing only the tag number leaves this
     * key unchanged.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getStatisticGroupNo());
        key += ";" + this.getKeyMember(getStatisticGroupTagCustomerId());
        return key;
    }

}
