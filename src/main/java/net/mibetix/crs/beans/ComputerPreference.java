/*
 * Holds one named preference value for a computer of a client as a TRow subclass. isEqual and copy
 * cover all four fields. The key is client number, computer name and preference name, so each
 * preference name on a computer has one key whatever its value.
 */
package net.mibetix.crs.beans;

public class ComputerPreference extends net.taldatec.transaction.TRow {
    
    private static final long serialVersionUID = 1L;
    
    private Integer clientNo        ;
    private String  computerNm      ;
    private String  preferenceNm    ;
    /**
     * The only field outside the key, so updating it keeps the row's identity while making isEqual
     * report a difference.
     */
    private String  preferenceValue ;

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

    public String getPreferenceNm() {
        return preferenceNm;
    }

    public void setPreferenceNm(String preferenceNm) {
        this.preferenceNm = preferenceNm;
    }

    public String getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(String preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns false at the first differing field in declaration order. A null param throws
     * NullPointerException.
     */
    public boolean isEqual(ComputerPreference param) {
        if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getComputerNm(), param.getComputerNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getPreferenceNm(), param.getPreferenceNm())) {
            return false;
        }
        if (!net.taldatec.util.Utils.equals(this.getPreferenceValue(), param.getPreferenceValue())) {
            return false;
        }
        return true;
    }

    /**
     * Copies the four fields from source to dest without using the instance it is called on.
     */
    public void copy(ComputerPreference dest, ComputerPreference source) {
        dest.setClientNo        (source.getClientNo());
        dest.setComputerNm      (source.getComputerNm());
        dest.setPreferenceNm    (source.getPreferenceNm());
        dest.setPreferenceValue (source.getPreferenceValue());
    }

    /**
     * Three parts joined by semicolons. For example, client 1, computer "pc1" and preference
     * "lang" give getKeyMember(1) + ";" + getKeyMember("pc1") + ";" + getKeyMember("lang").
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(getClientNo());
        key += ";" + getKeyMember(getComputerNm());
        key += ";" + getKeyMember(getPreferenceNm());
        return key;
    }

}
