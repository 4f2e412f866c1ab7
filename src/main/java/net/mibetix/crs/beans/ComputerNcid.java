/*
 * Holds a host and port for one computer of a client as a TRow subclass. Comparison and copy cover
 * all four fields. The key uses client number and computer name, the same calls Computer makes, so
 * rows of both classes for one machine produce the same key string.
 */
package net.mibetix.crs.beans;

public class ComputerNcid extends net.taldatec.transaction.TRow {
    
    private static final long serialVersionUID = 1L;
    
    private Integer clientNo;
    private String  computerNm;
    private String  ncidHost;
    /**
     * Nullable Integer, and no range check is done here.
     */
    private Integer ncidPort;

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

    public String getNcidHost() {
        return ncidHost;
    }

    public void setNcidHost(String ncidHost) {
        this.ncidHost = ncidHost;
    }

    public Integer getNcidPort() {
        return ncidPort;
    }

    public void setNcidPort(Integer ncidPort) {
        this.ncidPort = ncidPort;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns false at the first of the four fields that differs. A null param throws
     * NullPointerException.
     */
    public boolean isEqual(ComputerNcid param) {
        if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getComputerNm(), param.getComputerNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getNcidHost(), param.getNcidHost())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getNcidPort(), param.getNcidPort())) {
            return false;
        }
        return true;
    }

    /**
     * Copies all four fields and ignores the instance it is called on.
     */
    public void copy(ComputerNcid dest, ComputerNcid source) {
        dest.setClientNo    (source.getClientNo());
        dest.setComputerNm  (source.getComputerNm());
        dest.setNcidHost    (source.getNcidHost());
        dest.setNcidPort    (source.getNcidPort());
    }

    /**
     * Only client and computer name form the key. Host and port can change without changing it.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(getClientNo());
        key += ";" + getKeyMember(getComputerNm());
        return key;
    }

}
