/*
 * Holds four values fixed at construction: jwt, client number, sns base URL and sns service zone.
 * The class has only getters.
 */
package net.mibetix.crs.views;

import java.io.Serializable;

public class VRInit implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String jwt;

    private final Integer clientNo;

    private final String snsBaseUrl;

    private final String snsServiceZone;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public VRInit(String jwt, Integer clientNo, String snsBaseUrl, String snsServiceZone) {
        super();
        this.jwt = jwt;
        this.clientNo = clientNo;
        this.snsBaseUrl = snsBaseUrl;
        this.snsServiceZone = snsServiceZone;
    }

    public String getJwt() {
        return this.jwt;
    }

    public Integer getClientNo() {
        return this.clientNo;
    }

    public String getSnsBaseUrl() {
        return this.snsBaseUrl;
    }

    public String getSnsServiceZone() {
        return this.snsServiceZone;
    }

}
