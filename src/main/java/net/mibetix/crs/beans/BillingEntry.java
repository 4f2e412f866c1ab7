/*
 * Holds one billing entry row as a TRow subclass, with nine nullable fields and plain accessors.
 * isEqual and copy both walk the full field list in the same order. getKey uses only client number
 * and billing entry id, so timestamp, amount, text and the other values can change without
 * changing the key. clone is left entirely to the base class.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class BillingEntry extends TRow {
    
    private static final long serialVersionUID = 1L;
    
    private Integer clientNo           ;
    private Integer billingEntryId     ;
    /**
     * Mutable Date that is shared by reference through the getter, the setter and copy, so changes
     * made through one holder show in all of them.
     */
    private Date    billingEntryTs     ;
    private Integer billingEntryItem   ;
    private String  billingEntryService;
    private String  billingEntryText   ;
    private String  billingEntryVia    ;
    /**
     * Stored as a binary Double, so a sum such as 0.1 + 0.2 is held as 0.30000000000000004, not
     * 0.3. isEqual then sees it as different from a stored 0.3.
     */
    private Double  billingEntryAmount ;
    /**
     * Free string kept next to the amount. Nothing here ties the two together or checks its value.
     */
    private String  billingEntryUnit   ;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public Integer getBillingEntryId() {
        return billingEntryId;
    }

    public void setBillingEntryId(Integer billingEntryId) {
        this.billingEntryId = billingEntryId;
    }

    public Date getBillingEntryTs() {
        return billingEntryTs;
    }

    public void setBillingEntryTs(Date billingEntryTs) {
        this.billingEntryTs = billingEntryTs;
    }

    public Integer getBillingEntryItem() {
        return billingEntryItem;
    }

    public void setBillingEntryItem(Integer billingEntryItem) {
        this.billingEntryItem = billingEntryItem;
    }

    public String getBillingEntryService() {
        return billingEntryService;
    }

    public void setBillingEntryService(String billingEntryService) {
        this.billingEntryService = billingEntryService;
    }

    public String getBillingEntryText() {
        return billingEntryText;
    }

    public void setBillingEntryText(String billingEntryText) {
        this.billingEntryText = billingEntryText;
    }

    public String getBillingEntryVia() {
        return billingEntryVia;
    }

    public void setBillingEntryVia(String billingEntryVia) {
        this.billingEntryVia = billingEntryVia;
    }

    public Double getBillingEntryAmount() {
        return billingEntryAmount;
    }

    public void setBillingEntryAmount(Double billingEntryAmount) {
        this.billingEntryAmount = billingEntryAmount;
    }

    public String getBillingEntryUnit() {
        return billingEntryUnit;
    }

    public void setBillingEntryUnit(String billingEntryUnit) {
        this.billingEntryUnit = billingEntryUnit;
    }

    /**
     * Delegates to TRow's clone without touching any field here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Checks the nine fields in declaration order and stops with false at the first pair that
     * Utils.equals rejects. It returns true only when all nine pass. A null param throws
     * NullPointerException on its first getter.
     */
    public boolean isEqual(BillingEntry param) {
        if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryId(), param.getBillingEntryId())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryTs(), param.getBillingEntryTs())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryItem(), param.getBillingEntryItem())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryService(), param.getBillingEntryService())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryText(), param.getBillingEntryText())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryVia(), param.getBillingEntryVia())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryAmount(), param.getBillingEntryAmount())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getBillingEntryUnit(), param.getBillingEntryUnit())) {
            return false;
        }
        return true;
    }

    /**
     * Writes every field of source into dest through the setters and ignores the instance it is
     * called on. billingEntryTs ends up as the same Date object in both rows, while the Strings
     * and numbers are immutable values.
     */
    public void copy(BillingEntry dest, BillingEntry source) {
        dest.setClientNo            (source.getClientNo());
        dest.setBillingEntryId      (source.getBillingEntryId());
        dest.setBillingEntryTs      (source.getBillingEntryTs());
        dest.setBillingEntryItem    (source.getBillingEntryItem());
        dest.setBillingEntryService (source.getBillingEntryService());
        dest.setBillingEntryText    (source.getBillingEntryText());
        dest.setBillingEntryVia     (source.getBillingEntryVia());
        dest.setBillingEntryAmount  (source.getBillingEntryAmount());
        dest.setBillingEntryUnit    (source.getBillingEntryUnit());
	}

    /**
     * Two parts joined by one semicolon. For example, client 1 and entry 500 give getKeyMember(1)
     * + ";" + getKeyMember(500).
     */
    @Override
    public String getKey() {
        String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getBillingEntryId());
        return key;
    }

}
