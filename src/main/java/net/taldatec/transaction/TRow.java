package net.taldatec.transaction;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of all rows. A key is the key members of a row joined with ";", each member written by
 * getKeyMember: numbers as decimal text, dates as milliseconds, strings behind the marker 's'
 * and a null member as "null".
 */
public abstract class TRow implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public abstract String getKey();

	protected String getKeyMember(Integer v) {
		return v == null ? "null" : v.toString();
	}

	protected String getKeyMember(Long v) {
		return v == null ? "null" : v.toString();
	}

	protected String getKeyMember(String v) {
		return v == null ? "null" : "s" + v;
	}

	protected String getKeyMember(Date v) {
		return v == null ? "null" : String.valueOf(v.getTime());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
