package de.mibetix.caldas.requests;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Helpers shared by the CRS requests: calendar ids and password hashes.
 */
public class AbstractUtilRestRequest extends AbstractBsonRestRequest {

    /**
     * Splits a calendar id at '_' into its type and key parts, e.g. "op_3_17_2" gives
     * ["op", "3", "17", "2"]. A null id gives an empty array.
     */
    protected String[] splitId(String id) {
        if (id == null) {
            return new String[0];
        }
        return id.split("_");
    }

    /**
     * Base64 of the SHA-256 hash of the UTF-8 bytes of s.
     */
    protected String sha256Base64(String s) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return Base64.getEncoder().encodeToString(md.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

}
