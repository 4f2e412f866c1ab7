/*
 * A CustomerLetter with an added saloon name, which stays null until setSaloonNm is called.
 */
package net.mibetix.crs.views;

import net.mibetix.crs.beans.CustomerLetter;

public class VRCustomerLetter extends CustomerLetter {

    private static final long serialVersionUID = 1L;

    private String saloonNm;

    public String getSaloonNm() {
        return this.saloonNm;
    }

    public void setSaloonNm(String saloonNm) {
        this.saloonNm = saloonNm;
    }

}
