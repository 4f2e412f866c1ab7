/*
 * Holds the hash string stored for one SMS message, keyed by that message id alone; MsqCache
 * registers it for t_msq_sms_hashes with an index over sms_hash.
 */
package de.mibetix.msq.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class MsqSmsHash extends TRow {

    private static final long serialVersionUID = 1L;

    private Long smsMessageId;

    private String smsHash;

    /**
     * @return Returns the smsMessageId.
     */
    public Long getSmsMessageId() {
        return smsMessageId;
    }

    /**
     * @param smsMessageId
     *            The smsMessageId to set.
     */
    public void setSmsMessageId(Long smsMessageId) {
        this.smsMessageId = smsMessageId;
    }

    /**
     * @return Returns the smsHash.
     */
    public String getSmsHash() {
        return smsHash;
    }

    /**
     * @param smsHash
     *            The smsHash to set.
     */
    public void setSmsHash(String smsHash) {
        this.smsHash = smsHash;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Both fields must match through Utils.equals; b must not be null, since its getters are
     * called on it directly.
     */
    public boolean isEqual(MsqSmsHash b) {
        if (!Utils.equals(this.getSmsMessageId(), b.getSmsMessageId())) return false;
        if (!Utils.equals(this.getSmsHash(), b.getSmsHash())) return false;
        return true;
    }

    public void copy(MsqSmsHash to, MsqSmsHash from) {
        to.setSmsMessageId(from.getSmsMessageId());
        to.setSmsHash(from.getSmsHash());
    }

    /**
     * The key is only the message id's key member, so the hash text plays no part in telling rows
     * apart.
     */
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getSmsMessageId());
        return key;
    }

}
