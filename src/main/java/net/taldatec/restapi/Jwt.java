/*
 * Builds, signs and checks RS256 JSON Web Tokens through static methods only. makePayload turns an
 * issuer, an optional domain, a subject and a lifetime into JSON. encodeJwt prefixes the fixed
 * header, signs header and payload with an RSA private key and appends the signature. decodeJwt
 * splits a token, verifies that signature with the matching public key, parses the payload into a
 * JwtPayload and checks its time window. encodeJwt and decodeJwt each take either a base64url key
 * text or a ready key object.
 */
package net.taldatec.restapi;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;

/**
 * 
 * Json Web Token 
 */

public class Jwt {

	/**
	 * Every token made here declares RS256, which matches the SHA256withRSA signature below;
	 * decodeJwt signs over this header but never parses it.
	 */
	private static final String HEADER = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
	private static final String KEY_FACTORY = "RSA";
	private static final String SIGNATURE = "SHA256withRSA";
	private static final Charset CHARSET = StandardCharsets.UTF_8;
	private static final Gson GSON;
	static {
		GSON = new Gson();
	}

	/**
	 * nbf is the current second and exp lies validInSeconds later, so 3600 gives a token valid for
	 * one hour from now; the domain stays null, and Gson's default settings leave dom out of the
	 * JSON.
	 */
	public static String makePayload(String issuerId, String userId, long validInSeconds) {
		long secondsSinceEpoch = Instant.now().getEpochSecond();
		JwtPayload oJwtPayload = new JwtPayload(issuerId, userId, secondsSinceEpoch, secondsSinceEpoch + validInSeconds);
		return GSON.toJson(oJwtPayload);
	}

	/**
	 * Same as above, but also records the issuer domain as dom.
	 */
	public static String makePayload(String issuerId, String issuerDomain, String userId, long validInSeconds) {
		long secondsSinceEpoch = Instant.now().getEpochSecond();
		JwtPayload oJwtPayload = new JwtPayload(issuerId, issuerDomain, userId, secondsSinceEpoch, secondsSinceEpoch + validInSeconds);
		return GSON.toJson(oJwtPayload);
	}

	public static String encodeJwt(String base64EncodedPrivateKey, String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, SignatureException {
		// The signing input is base64url(header) + "." + base64url(payload), both UTF-8 and
		// unpadded; the payload string is signed as given, without checking that it is JSON.
		String jwt = new StringBuilder().append(Base64.getUrlEncoder().withoutPadding().encodeToString(HEADER.getBytes(CHARSET)))
				.append(".")
				.append(Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(CHARSET)))
				.toString();
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY);
		// The key text must be base64url (using '-' and '_') of PKCS#8 bytes; a standard base64
		// text containing '+' or '/' makes the decoder throw IllegalArgumentException.
		byte[] keyBytes = Base64.getUrlDecoder().decode(base64EncodedPrivateKey);
		PrivateKey oPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		Signature oSignature = Signature.getInstance(SIGNATURE);
		oSignature.initSign(oPrivateKey);
		oSignature.update(jwt.getBytes(CHARSET));
		byte[] signature = oSignature.sign();
		// The unpadded base64url signature becomes the third part, giving
		// header.payload.signature.
		jwt = new StringBuilder().append(jwt)
				.append(".")
				.append(Base64.getUrlEncoder().withoutPadding().encodeToString(signature))
				.toString();
		return jwt;
	}

	/**
	 * Same token layout as the overload above, but signs with a key that is already built,
	 * skipping the KeyFactory step.
	 */
	public static String encodeJwt(PrivateKey oPrivateKey, String payload) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, SignatureException {
		String jwt = new StringBuilder().append(Base64.getUrlEncoder().withoutPadding().encodeToString(HEADER.getBytes(CHARSET)))
				.append(".")
				.append(Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(CHARSET)))
				.toString();
		Signature oSignature = Signature.getInstance(SIGNATURE);
		oSignature.initSign(oPrivateKey);
		oSignature.update(jwt.getBytes(CHARSET));
		byte[] signature = oSignature.sign();
		jwt = new StringBuilder().append(jwt)
				.append(".")
				.append(Base64.getUrlEncoder().withoutPadding().encodeToString(signature))
				.toString();
		return jwt;
	}

	/**
	 * Returns the payload only if the token has three parts, its signature checks out with the
	 * X.509 public key and the current time lies in the allowed window; a null token, a wrong part
	 * count and a failed signature all end in the same "no jwt token." exception.
	 */
	public static JwtPayload decodeJwt(String jwt, String base64EncodedPublicKey) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException,
			RestException {
		if (jwt != null) {
			// Dots become tabs because split takes a regex, in which a bare dot would match any
			// character.
			jwt = jwt.replace('.', '\t');
			String[] jwtParts = jwt.split("\t");
			// split drops trailing empty strings, so a token ending in a dot, such as "a.b.",
			// yields two parts and is rejected.
			if (jwtParts.length == 3) {
				KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY);
				byte[] keyBytes = Base64.getUrlDecoder().decode(base64EncodedPublicKey);
				PublicKey oPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
				Signature oSignature = Signature.getInstance(SIGNATURE);
				oSignature.initVerify(oPublicKey);
				oSignature.update(new StringBuilder().append(jwtParts[0])
						.append(".")
						.append(jwtParts[1])
						.toString()
						.getBytes(CHARSET));
				// The first two parts are checked exactly as received, not re-encoded, so the
				// payload bytes that were verified are the same bytes decoded next.
				if (oSignature.verify(Base64.getUrlDecoder().decode(jwtParts[2]))) {
					String sPayload = new String(Base64.getUrlDecoder().decode(jwtParts[1].getBytes(CHARSET)), CHARSET);
					JwtPayload oJwtPayload = GSON.fromJson(sPayload, JwtPayload.class);
					// With the skew allowance, a token whose nbf is 1000 is accepted from second
					// 700 on; exp gets no allowance, so with exp 2000 it is valid through second
					// 2000 and rejected from 2001.
					long secondsSinceEpoch = Instant.now().getEpochSecond();
					// allow five minutes of clock skew
					if (secondsSinceEpoch < (oJwtPayload.getNbf() - (5 * 60L)))
						throw new RestException("jwt token not valid.");
					if (secondsSinceEpoch > oJwtPayload.getExp())
						throw new RestException("jwt token expired.");
					return oJwtPayload;
				}
			}
		}
		throw new RestException("no jwt token.");
	}

	/**
	 * Same checks as the overload taking key text, using a public key that is already built.
	 */
	public static JwtPayload decodeJwt(String jwt, PublicKey oPublicKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, RestException {
		if (jwt != null) {
			jwt = jwt.replace('.', '\t');
			String[] jwtParts = jwt.split("\t");
			if (jwtParts.length == 3) {
				Signature oSignature = Signature.getInstance(SIGNATURE);
				oSignature.initVerify(oPublicKey);
				oSignature.update(new StringBuilder().append(jwtParts[0])
						.append(".")
						.append(jwtParts[1])
						.toString()
						.getBytes(CHARSET));
				if (oSignature.verify(Base64.getUrlDecoder().decode(jwtParts[2]))) {
					String sPayload = new String(Base64.getUrlDecoder().decode(jwtParts[1].getBytes(CHARSET)), CHARSET);
					JwtPayload oJwtPayload = GSON.fromJson(sPayload, JwtPayload.class);
					long secondsSinceEpoch = Instant.now().getEpochSecond();
					// allow five minutes of clock skew
					if (secondsSinceEpoch < (oJwtPayload.getNbf() - (5 * 60L)))
						throw new RestException("jwt token not valid.");
					if (secondsSinceEpoch > oJwtPayload.getExp())
						throw new RestException("jwt token expired.");
					return oJwtPayload;
				}
			}
		}
		throw new RestException("no jwt token.");
	}

}
