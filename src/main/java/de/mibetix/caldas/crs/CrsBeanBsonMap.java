/*
 * Static helpers that write typed values into a BSON Document or a Gson JsonObject, and read them
 * back from a Document. Reads fall back to null, or to a default the caller passes, when the key
 * is null or no value is stored. Numeric getters accept any stored Number and narrow it to the
 * requested type. Dates travel as UTC text in one fixed pattern, through one shared
 * SimpleDateFormat that every date helper locks on. Only Document has getters; for JsonObject
 * there are setters and hasAttribute.
 */
package de.mibetix.caldas.crs;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bson.Document;

/**
 * Klasse mit typisierten get- und set-Methoden für die Attribute von MongoDB-Dokumenten und JSON-Objekten.
 */
public class CrsBeanBsonMap {

	/**
	 * SimpleDateFormat keeps mutable parsing state, so this single shared instance is only used
	 * inside synchronized blocks on itself.
	 */
	private static final SimpleDateFormat FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);

	static {
		// The trailing 'Z' in the pattern is quoted literal text, not a zone field, so the
		// formatter must run in UTC for that suffix to describe the printed time.
		FORMAT_ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * append puts the pair into the document, replacing any value already under the key. A null
	 * value is stored as an explicit null entry, so hasAttribute then reports true.
	 */
	public static void setString(final Document doc, final String key, final String value) {
		doc.append(key, value);
	}

	/**
	 * Gson stores a null value as JSON null, so the key still exists afterwards.
	 */
	public static void setString(final JsonObject doc, final String key, final String value) {
		doc.addProperty(key, value);
	}

	/**
	 * Document.get with a class casts the stored value, so a value of another type throws
	 * ClassCastException instead of returning null. A null key, a missing key or a stored null all
	 * give null.
	 */
	public static String getString(final Document doc, final String key) {
		if (key != null) {
			String stored = doc.get(key, String.class);
			if (stored != null) {
				return stored;
			}
		}
		return null;
	}

	/**
	 * A stored null also yields the default: a document holding k mapped to null, read with
	 * default "x", returns "x".
	 */
	public static String getString(final Document doc, final String key, final String value) {
		if (key != null) {
			String stored = doc.get(key, String.class);
			if (stored != null) {
				return stored;
			}
		}
		return value;
	}

	public static void setBoolean(final Document doc, final String key, final Boolean value) {
		doc.append(key, value);

	}

	public static void setBoolean(final JsonObject doc, final String key, final Boolean value) {
		doc.addProperty(key, value);

	}

	public static Boolean getBoolean(final Document doc, final String key) {
		if (key != null) {
			Boolean stored = doc.get(key, Boolean.class);
			if (stored != null) {
				return stored;
			}
		}
		return null;
	}

	public static Boolean getBoolean(final Document doc, final String key, final Boolean value) {
		if (key != null) {
			Boolean stored = doc.get(key, Boolean.class);
			if (stored != null) {
				return stored;
			}
		}
		return value;
	}

	public static void setNumber(final Document doc, final String key, final Number value) {
		doc.append(key, value);
	}

	public static void setNumber(final JsonObject doc, final String key, final Number value) {
		doc.addProperty(key, value);
	}

	/**
	 * Any Number subclass passes the cast, so an Integer, Long or Double stored under the key is
	 * returned as it is.
	 */
	public static Number getNumber(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored;
			}
		}
		return null;
	}

	public static Number getNumber(final Document doc, final String key, final Number value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored;
			}
		}
		return value;
	}

	public static void setByte(final Document doc, final String key, final Byte value) {
		doc.append(key, value);
	}

	public static void setByte(final JsonObject doc, final String key, final Byte value) {
		doc.addProperty(key, value);
	}

	/**
	 * byteValue keeps only the low eight bits, so a stored 300 comes back as 44 and 200 as -56.
	 */
	public static Byte getByte(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.byteValue();
			}
		}
		return null;
	}

	public static Byte getByte(final Document doc, final String key, final Byte value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.byteValue();
			}
		}
		return value;
	}

	public static void setShort(final Document doc, final String key, final Short value) {
		doc.append(key, value);
	}

	public static void setShort(final JsonObject doc, final String key, final Short value) {
		doc.addProperty(key, value);
	}

	/**
	 * shortValue wraps beyond 16 bits, so a stored 70000 comes back as 4464.
	 */
	public static Short getShort(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.shortValue();
			}
		}
		return null;
	}

	public static Short getShort(final Document doc, final String key, final Short value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.shortValue();
			}
		}
		return value;
	}

	public static void setInteger(final Document doc, final String key, final Integer value) {
		doc.append(key, value);
	}

	public static void setInteger(final JsonObject doc, final String key, final Integer value) {
		doc.addProperty(key, value);
	}

	/**
	 * intValue truncates toward zero, so a stored 2.9 gives 2 and -2.9 gives -2. A long outside
	 * the int range wraps.
	 */
	public static Integer getInteger(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.intValue();
			}
		}
		return null;
	}

	public static Integer getInteger(final Document doc, final String key, final Integer value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.intValue();
			}
		}
		return value;
	}

	public static void setLong(final Document doc, final String key, final Long value) {
		doc.append(key, value);
	}

	public static void setLong(final JsonObject doc, final String key, final Long value) {
		doc.addProperty(key, value);
	}

	/**
	 * A stored double is truncated, so 5.99 gives 5.
	 */
	public static Long getLong(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.longValue();
			}
		}
		return null;
	}

	public static Long getLong(final Document doc, final String key, final Long value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.longValue();
			}
		}
		return value;
	}

	public static void setFloat(final Document doc, final String key, final Float value) {
		doc.append(key, value);
	}

	public static void setFloat(final JsonObject doc, final String key, final Float value) {
		doc.addProperty(key, value);
	}

	/**
	 * floatValue may round: a stored long of 16777217 comes back as 16777216.0.
	 */
	public static Float getFloat(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.floatValue();
			}
		}
		return null;
	}

	public static Float getFloat(final Document doc, final String key, final Float value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.floatValue();
			}
		}
		return value;
	}

	public static void setDouble(final Document doc, final String key, final Double value) {
		doc.append(key, value);
	}

	public static void setDouble(final JsonObject doc, final String key, final Double value) {
		doc.addProperty(key, value);
	}

	public static Double getDouble(final Document doc, final String key) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.doubleValue();
			}
		}
		return null;
	}

	public static Double getDouble(final Document doc, final String key, final Double value) {
		if (key != null) {
			Number stored = doc.get(key, Number.class);
			if (stored != null) {
				return stored.doubleValue();
			}
		}
		return value;
	}

	/**
	 * Writes the date as formatted text, not as a native BSON date, which is why getDate reads it
	 * back with String.class.
	 */
	public static void setDate(final Document doc, final String key, final Date value) {
		synchronized (FORMAT_ISO) {
			doc.append(key, value != null ? FORMAT_ISO.format(value) : null);
		}
	}

	public static void setDate(final JsonObject doc, final String key, final Date value) {
		synchronized (FORMAT_ISO) {
			doc.addProperty(key, value != null ? FORMAT_ISO.format(value) : null);
		}
	}

	/**
	 * Text in another shape makes parse throw ParseException, which is turned into null, so a
	 * malformed value and a missing one look the same to the caller. A native BSON date under the
	 * key is not a String, so the cast in get throws ClassCastException.
	 */
	public static Date getDate(final Document doc, final String key) {
		if (key != null) {
			String stored = doc.get(key, String.class);
			if (stored != null) {
				try {
					synchronized (FORMAT_ISO) {
						return FORMAT_ISO.parse(stored);
					}
				} catch (ParseException e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Both a missing value and unparsable text yield the given default.
	 */
	public static Date getDate(final Document doc, final String key, final Date value) {
		if (key != null) {
			String stored = doc.get(key, String.class);
			if (stored != null) {
				try {
					synchronized (FORMAT_ISO) {
						return FORMAT_ISO.parse(stored);
					}
				} catch (ParseException e) {
					return value;
				}
			}
		}
		return value;
	}

	/**
	 * For a null key the result is null. Otherwise Document.getList gives null for an absent key
	 * and throws if an element is not of clazz.
	 */
	public <T> List<T> getList(final Document doc, final String key, final Class<T> clazz) {
		if (key != null) {
			return doc.getList(key, clazz);
		}
		return null;
	}

	/**
	 * True also for a key that holds an explicit null, as the setters write for null values.
	 */
	public static boolean hasAttribute(final Document doc, final String key) {
		return doc.containsKey(key);
	}

	public static boolean hasAttribute(final JsonObject doc, final String key) {
		return doc.has(key);
	}

	/**
	 * Every exception from Document.parse, such as one for malformed JSON, becomes null and its
	 * cause is dropped, so callers must check the result for null.
	 */
	public static Document parse(final String json) {
		try {
			return Document.parse(json);
		} catch (Exception e) {
			return null;
		}
	}

}
