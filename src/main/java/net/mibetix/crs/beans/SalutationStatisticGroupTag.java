/*
 * Holds one row of four Integer numbers linking a client, a salutation, a statistic group and a
 * statistic group tag, built on TRow. The setters only store what they are given. isEqual compares
 * all four fields and copy transfers all four. getKey joins all four numbers with semicolons, so
 * every field of this row is part of its key.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class SalutationStatisticGroupTag extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer salutationNo;

    private Integer statisticGroupNo;

    private Integer statisticGroupTagNo;

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer p) {
        this.clientNo = p;
    }

    public Integer getSalutationNo() {
        return this.salutationNo;
    }

    public void setSalutationNo(Integer p) {
        this.salutationNo = p;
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

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the fields in declaration order and returns false at the first pair that
     * Utils.equals rejects. A null data throws NullPointerException at its first getter call.
     */
    public boolean isEqual(SalutationStatisticGroupTag data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getSalutationNo(), data.getSalutationNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupNo(), data.getStatisticGroupNo())) {
            return false;
        }
        if (!Utils.equals(getStatisticGroupTagNo(), data.getStatisticGroupTagNo())) {
            return false;
        }

        return true;

    }

    /**
     * Works only on its two arguments and never reads or writes this, so it gives the same result
     * whichever instance it is called on. Both target and source must be non-null.
     */
    public void copy(SalutationStatisticGroupTag target, SalutationStatisticGroupTag source) {

        target.setClientNo(source.getClientNo());
        target.setSalutationNo(source.getSalutationNo());
        target.setStatisticGroupNo(source.getStatisticGroupNo());
        target.setStatisticGroupTagNo(source.getStatisticGroupTagNo());

    }

    /**
     * Example: if getKeyMember renders the four numbers as "3", "1", "5" and "2", the key is
     * "3;1;5;2". Reordering these lines would change every key produced.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getSalutationNo());
        key += ";" + this.getKeyMember(getStatisticGroupNo());
        key += ";" + this.getKeyMember(getStatisticGroupTagNo());
        return key;
    }

}
