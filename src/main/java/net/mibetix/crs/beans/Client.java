/*
 * Represents a client row as a TRow subclass, with five nullable fields, equality over all of
 * them, a field copy, and a key of client number alone. Company and department numbers are plain
 * Integers, and this class checks no link to Company rows or anything else.
 */
package net.mibetix.crs.beans;

public class Client extends net.taldatec.transaction.TRow {
    
	private static final long serialVersionUID = 1L;
    
    private Integer clientNo      ;
    private String  clientNm      ;
    private Integer companyNo     ;
    private Integer departmentNo  ;
    /**
     * Kept apart from clientNm. Both are compared and copied, and neither takes part in the key.
     */
    private String  clientDisplaynm;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public String getClientNm() {
		return clientNm;
	}

	public void setClientNm(String clientNm) {
		this.clientNm = clientNm;
	}

	public Integer getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public Integer getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(Integer departmentNo) {
		this.departmentNo = departmentNo;
	}

	public String getClientDisplaynm() {
		return clientDisplaynm;
	}

	public void setClientDisplaynm(String clientDisplaynm) {
		this.clientDisplaynm = clientDisplaynm;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Compares the five fields in order and returns false at the first mismatch. A null param
	 * throws NullPointerException.
	 */
	public boolean isEqual(Client param) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getClientNm(), param.getClientNm())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCompanyNo(), param.getCompanyNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getDepartmentNo(), param.getDepartmentNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getClientDisplaynm(), param.getClientDisplaynm())) {
			return false;
		}
		return true;
	}

    /**
     * Copies all five fields from source to dest without reading or writing the instance it is
     * called on.
     */
    public void copy(Client dest, Client source) {
        dest.setClientNo    (source.getClientNo());
        dest.setClientNm    (source.getClientNm());
        dest.setCompanyNo   (source.getCompanyNo());
        dest.setDepartmentNo(source.getDepartmentNo());
        dest.setClientDisplaynm(source.getClientDisplaynm());
    }

	/**
	 * The key is the client number alone with no separator, for example getKeyMember(7) for client
	 * 7. Two rows with the same number but different names get the same key.
	 */
	@Override
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		return key;
	}

}
