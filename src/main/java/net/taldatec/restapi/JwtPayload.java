/*
 * Holds the claims of a JWT: issuer, issuer domain, subject, and the not-before and expiry times
 * in epoch seconds. Gson maps the field names directly to JSON keys, so renaming a field changes
 * the token format.
 */
package net.taldatec.restapi;

public class JwtPayload {

	private final String iss;
	private final String dom;
	private final String sub;
	private final long nbf;
	private final long exp;

	public JwtPayload(String iss, String dom, String sub, long nbf, long exp) {
		super();
		this.iss = iss;
		this.dom = dom;
		this.sub = sub;
		this.nbf = nbf;
		this.exp = exp;
	}

	/**
	 * Leaves the domain null, and toString then omits it.
	 */
	public JwtPayload(String iss, String sub, long nbf, long exp) {
		this(iss, null, sub, nbf, exp);
	}

	public String getIss() {
		return iss;
	}

	public String getDom() {
		return dom;
	}

	public String getSub() {
		return sub;
	}

	public long getNbf() {
		return nbf;
	}

	public long getExp() {
		return exp;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JwtPayload ");
		builder.append("[");
		builder.append("iss=");
		builder.append(iss);
		builder.append(", ");
		if (dom != null) {
			builder.append("dom=");
			builder.append(dom);
			builder.append(", ");
		}
		builder.append("sub=");
		builder.append(sub);
		builder.append(", ");
		builder.append("nbf=");
		builder.append(nbf);
		builder.append(", ");
		builder.append("exp=");
		builder.append(exp);
		builder.append("]");
		return new String(builder);
	}

}
