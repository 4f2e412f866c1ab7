/*
 * Holds a company row belonging to a client as a TRow subclass. It offers comparison and copy over
 * all three fields, and a key of client number and company number. companyNm is outside the key
 * and can change without altering it.
 */
package net.mibetix.crs.beans;

public class Company extends net.taldatec.transaction.TRow {
    
	private static final long serialVersionUID = 1L;

    private Integer clientNo;
    private Integer companyNo;
    private String  companyNm;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public String getCompanyNm() {
		return companyNm;
	}

	public void setCompanyNm(String companyNm) {
		this.companyNm = companyNm;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * False at the first differing field, true if all three match. A null param throws
	 * NullPointerException.
	 */
	public boolean isEqual(Company param) {
		if (!net.taldatec.util.Utils.equals(this.getClientNo(), param.getClientNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCompanyNo(), param.getCompanyNo())) {
			return false;
		}
		if (!net.taldatec.util.Utils.equals(this.getCompanyNm(), param.getCompanyNm())) {
			return false;
		}
		return true;
	}

    /**
     * Copies the three fields and ignores the instance it is called on.
     */
    public void copy(Company dest, Company source) {
        dest.setClientNo    (source.getClientNo());
        dest.setCompanyNo   (source.getCompanyNo());
        dest.setCompanyNm   (source.getCompanyNm());
    }

	/**
	 * For example, client 1 and company 4 give getKeyMember(1) + ";" + getKeyMember(4).
	 */
	@Override
	public String getKey() {
		String key = "";
		key += getKeyMember(getClientNo());
		key += ";" + getKeyMember(getCompanyNo());
		return key;
	}

}
