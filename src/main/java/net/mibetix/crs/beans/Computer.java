/*
 * Holds per-client, per-computer connection settings as a TRow subclass. The fields are a type
 * string, a host, port, login and password, and a journal URL with its own login and password. All
 * ten fields go through isEqual and copy. The key is client number plus computer name, so one set
 * of settings is identified per machine name within a client. clone is left to TRow.
 */
package net.mibetix.crs.beans;

public class Computer extends net.taldatec.transaction.TRow {
    
    private static final long serialVersionUID = 1L;
    
    private Integer clientNo            ;
    /**
     * Forms the key together with clientNo, so changing the name on an existing row changes what
     * getKey returns.
     */
    private String  computerNm          ;
    private String  ctiType             ;
    private String  ctiHost             ;
    /**
     * Nullable Integer with no range check here, so values outside 0 to 65535 are stored as given.
     */
    private Integer ctiPort             ;
    private String  ctiLoginNm          ;
    /**
     * Stored and returned as given. Like every other field, it is part of isEqual and copy.
     */
    private String  ctiLoginPwd         ;
    private String  ctiJournalUrl       ;
    private String  ctiJournalLoginNm   ;
    private String  ctiJournalLoginPwd  ;

    public Integer getClientNo() {
        return clientNo;
    }

    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }

    public String getComputerNm() {
        return computerNm;
    }

    public void setComputerNm(String computerNm) {
        this.computerNm = computerNm;
    }

    public String getCtiType() {
        return ctiType;
    }

    public void setCtiType(String ctiType) {
        this.ctiType = ctiType;
    }

    public String getCtiHost() {
        return ctiHost;
    }

    public void setCtiHost(String ctiHost) {
        this.ctiHost = ctiHost;
    }

    public Integer getCtiPort() {
        return ctiPort;
    }

    public void setCtiPort(Integer ctiPort) {
        this.ctiPort = ctiPort;
    }

    public String getCtiLoginNm() {
        return ctiLoginNm;
    }

    public void setCtiLoginNm(String ctiLoginNm) {
        this.ctiLoginNm = ctiLoginNm;
    }

    public String getCtiLoginPwd() {
        return ctiLoginPwd;
    }

    public void setCtiLoginPwd(String ctiLoginPwd) {
        this.ctiLoginPwd = ctiLoginPwd;
    }

    public String getCtiJournalUrl() {
        return ctiJournalUrl;
    }

    public void setCtiJournalUrl(String ctiJournalUrl) {
        this.ctiJournalUrl = ctiJournalUrl;
    }

    public String getCtiJournalLoginNm() {
        return ctiJournalLoginNm;
    }

    public void setCtiJournalLoginNm(String ctiJournalLoginNm) {
        this.ctiJournalLoginNm = ctiJournalLoginNm;
    }

    public String getCtiJournalLoginPwd() {
        return ctiJournalLoginPwd;
    }

    public void setCtiJournalLoginPwd(String ctiJournalLoginPwd) {
        this.ctiJournalLoginPwd = ctiJournalLoginPwd;
    }

    /**
     * Delegates to TRow's clone, and no field is handled here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Walks all ten fields, both passwords included, in declaration order and returns false at the
     * first pair that Utils.equals rejects. A change to a single setting therefore makes the rows
     * unequal. A null param throws NullPointerException.
     */
    public boolean isEqual(Computer param) {
        if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getComputerNm(), param.getComputerNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiType(), param.getCtiType())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiHost(), param.getCtiHost())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiPort(), param.getCtiPort())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiLoginNm(), param.getCtiLoginNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiLoginPwd(), param.getCtiLoginPwd())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiJournalUrl(), param.getCtiJournalUrl())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiJournalLoginNm(), param.getCtiJournalLoginNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getCtiJournalLoginPwd(), param.getCtiJournalLoginPwd())) {
            return false;
        }
        return true;
    }

    /**
     * Writes each of the ten settings from source into dest through its setter. The instance it is
     * called on is left alone unless passed in as dest.
     */
    public void copy(Computer dest, Computer source) {
        dest.setClientNo            (source.getClientNo());
        dest.setComputerNm          (source.getComputerNm());
        dest.setCtiType             (source.getCtiType());
        dest.setCtiHost             (source.getCtiHost());
        dest.setCtiPort             (source.getCtiPort());
        dest.setCtiLoginNm          (source.getCtiLoginNm());
        dest.setCtiLoginPwd         (source.getCtiLoginPwd());
        dest.setCtiJournalUrl       (source.getCtiJournalUrl());
        dest.setCtiJournalLoginNm   (source.getCtiJournalLoginNm());
        dest.setCtiJournalLoginPwd  (source.getCtiJournalLoginPwd());
    }

    /**
     * For example, client 3 and computer name "pc1" give getKeyMember(3) + ";" +
     * getKeyMember("pc1"). The endpoint and journal settings never enter the key.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(getClientNo());
        key += ";" + getKeyMember(getComputerNm());
        return key;
    }

}
