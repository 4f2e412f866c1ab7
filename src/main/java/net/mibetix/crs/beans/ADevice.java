/*
 * Holds one device row (client number, device code, device type, registration timestamp and login
 * name) on top of TRow. It offers a field-by-field equality check, a field copy between two
 * instances and a key built from the client number and device code.
 */
package net.mibetix.crs.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class ADevice extends TRow {
    private static final long serialVersionUID = 1L;

    private Integer clientNo;
    private String deviceCd;
    private Integer deviceType;
    private Date regTs;
    private String loginNm;

    public ADevice() {
      super();
    }

    public Integer getClientNo() {
        return this.clientNo;
    }
    
    public void setClientNo(Integer clientNo) {
        this.clientNo = clientNo;
    }
    
    public String getDeviceCd() {
        return this.deviceCd;
    }
    
    public void setDeviceCd(String deviceCd) {
        this.deviceCd = deviceCd;
    }
    
    public Integer getDeviceType() {
        return this.deviceType;
    }
    
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
    
    public Date getRegTs() {
        return this.regTs;
    }
    
    public void setRegTs(Date regTs) {
        this.regTs = regTs;
    }
    
    public String getLoginNm() {
        return this.loginNm;
    }
    
    public void setLoginNm(String loginNm) {
        this.loginNm = loginNm;
    }
    
    public Object clone() throws java.lang.CloneNotSupportedException {
        return super.clone();
    }

    
    /**
     * Checks the five fields in declaration order and returns false at the first one that differs;
     * o must not be null, because its getters are called directly.
     */
    public boolean isEqual(ADevice o) {
        if (!Utils.equals(getClientNo(),o.getClientNo())) {return false;}
        if (!Utils.equals(getDeviceCd(),o.getDeviceCd())) {return false;}
        if (!Utils.equals(getDeviceType(),o.getDeviceType())) {return false;}
        if (!Utils.equals(getRegTs(),o.getRegTs())) {return false;}
        if (!Utils.equals(getLoginNm(),o.getLoginNm())) {return false;}
        return true;
    }

    /**
     * Uses neither this instance nor its fields; it assigns each field of from to to, so both rows
     * end up sharing the same Date object for regTs.
     */
    public void copy(ADevice to, ADevice from) {
        to.setClientNo(from.getClientNo());
        to.setDeviceCd(from.getDeviceCd());
        to.setDeviceType(from.getDeviceType());
        to.setRegTs(from.getRegTs());
        to.setLoginNm(from.getLoginNm());
    }
    
    /**
     * Only the client number and device code form the key, joined by ";", so rows that differ only
     * in type, timestamp or login share a key.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getDeviceCd());
        return key;
    }

} // End Class
