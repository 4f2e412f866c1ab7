/*
 * Holds one user row: client number, user id, a name, a numeric type, an administrator flag, a
 * login name and two password strings, built on TRow. The setters store values exactly as given
 * and keep no link between loginPwd and loginPwdMd5, so each must be set on its own. isEqual and
 * copy cover all eight fields, while getKey uses only the client number and user id.
 */
package net.mibetix.crs.beans;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class User extends TRow {

    /**
     * The explicit value keeps the serialization identity of the class fixed across recompiles
     * instead of letting it be derived from the class members.
     */
    private static final long serialVersionUID = 1L;

    private Integer clientNo;

    private Integer userId;

    private String userNm;

    private Integer userType;

    private Boolean administrator;

    private String loginNm;

    private String loginPwd;

    private String loginPwdMd5;

    public Integer getClientNo() {
        return this.clientNo;
    }

    public void setClientNo(Integer p) {
        this.clientNo = p;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setUserId(Integer p) {
        this.userId = p;
    }

    public String getUserNm() {
        return this.userNm;
    }

    public void setUserNm(String p) {
        this.userNm = p;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public void setUserType(Integer p) {
        this.userType = p;
    }

    public Boolean getAdministrator() {
        return this.administrator;
    }

    public void setAdministrator(Boolean p) {
        this.administrator = p;
    }

    public String getLoginNm() {
        return this.loginNm;
    }

    public void setLoginNm(String p) {
        this.loginNm = p;
    }

    public String getLoginPwd() {
        return this.loginPwd;
    }

    public void setLoginPwd(String p) {
        this.loginPwd = p;
    }

    public String getLoginPwdMd5() {
        return this.loginPwdMd5;
    }

    public void setLoginPwdMd5(String p) {
        this.loginPwdMd5 = p;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the eight fields in order and returns false at the first mismatch Utils.equals
     * reports. Two rows with the same key therefore differ here when only a password string or the
     * login name changed. A null data throws NullPointerException.
     */
    public boolean isEqual(User data) {

        if (!Utils.equals(getClientNo(), data.getClientNo())) {
            return false;
        }
        if (!Utils.equals(getUserId(), data.getUserId())) {
            return false;
        }
        if (!Utils.equals(getUserNm(), data.getUserNm())) {
            return false;
        }
        if (!Utils.equals(getUserType(), data.getUserType())) {
            return false;
        }
        if (!Utils.equals(getAdministrator(), data.getAdministrator())) {
            return false;
        }
        if (!Utils.equals(getLoginNm(), data.getLoginNm())) {
            return false;
        }
        if (!Utils.equals(getLoginPwd(), data.getLoginPwd())) {
            return false;
        }
        if (!Utils.equals(getLoginPwdMd5(), data.getLoginPwdMd5())) {
            return false;
        }

        return true;

    }

    /**
     * Copies all eight values from source to target, including both password strings, and never
     * uses this. Every field type is immutable, so no mutable state ends up shared.
     */
    public void copy(User target, User source) {

        target.setClientNo(source.getClientNo());
        target.setUserId(source.getUserId());
        target.setUserNm(source.getUserNm());
        target.setUserType(source.getUserType());
        target.setAdministrator(source.getAdministrator());
        target.setLoginNm(source.getLoginNm());
        target.setLoginPwd(source.getLoginPwd());
        target.setLoginPwdMd5(source.getLoginPwdMd5());

    }

    /**
     * Example: members "2" and "17" give "2;17". Renaming a user or changing the login data does
     * not change the key.
     */
    public String getKey() {
        String key = "";
        key += this.getKeyMember(getClientNo());
        key += ";" + this.getKeyMember(getUserId());
        return key;
    }

}
