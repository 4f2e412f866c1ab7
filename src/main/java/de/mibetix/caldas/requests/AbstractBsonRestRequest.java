/*
 * Converts between Java values and the fields of BSON Documents and Gson JsonObjects for REST
 * request handlers. Each setter writes the value under the key as given. Each getter returns the
 * stored value, or null or the caller's default when the key is null or absent. Numeric getters
 * accept any stored Number and narrow it to the requested type. Dates are stored as UTC ISO
 * 8601-style strings through one shared formatter, locked on every use, so setDate output is what
 * getDate parses back, at millisecond precision.
 */
package de.mibetix.caldas.requests;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.taldatec.restapi.AbstractRestRequest2;

import org.bson.Document;

public class AbstractBsonRestRequest extends AbstractRestRequest2 {

    /**
     * Shared by all instances and threads, which is why every format and parse below synchronizes
     * on this object. The quoted 'Z' is a literal character, not a zone pattern, so the UTC zone
     * set below is what makes the text really mean UTC. The locale does not matter here because
     * the pattern has only numeric fields.
     */
    protected static final SimpleDateFormat FORMAT_ISO     = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
    static {
        // Without this, formatting would use the JVM default zone while still appending a literal
        // Z, producing a wrong instant for readers.
        AbstractBsonRestRequest.FORMAT_ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    
    /**
     * Document.append puts into the underlying map, so a second call with the same key replaces
     * the earlier value, and a null value is stored as an explicit null.
     */
    protected void setString(Document doc, String key, String value) {
        doc.append(key, value);
    }

    protected void setString(JsonObject doc, String key, String value) {
        doc.addProperty(key, value);
    }

    /**
     * A null key short-circuits before the lookup. Document.get with a class casts the stored
     * value, so a field holding a non-String fails with a ClassCastException instead of returning
     * null.
     */
    protected String getString(Document doc, String key) {
        String value;
        if ((key != null) && ((value = doc.get(key, String.class)) != null)) {
            return value;
        }
        return null;
    }

    /**
     * Same lookup as above, but an absent key, a null key or a stored null all yield defaultVal.
     */
    protected String getString(Document doc, String key, String defaultVal) {
        String value;
        if ((key != null) && ((value = doc.get(key, String.class)) != null)) {
            return value;
        }
        return defaultVal;
    }

    protected void setBoolean(Document doc, String key, Boolean value) {
        doc.append(key, value);
    }

    protected void setBoolean(JsonObject doc, String key, Boolean value) {
        doc.addProperty(key, value);
    }

    protected Boolean getBoolean(Document doc, String key) {
        Boolean value;
        if ((key != null) && ((value = doc.get(key, Boolean.class)) != null)) {
            return value;
        }
        return null;
    }

    protected Boolean getBoolean(Document doc, String key, Boolean defaultVal) {
        Boolean value;
        if ((key != null) && ((value = doc.get(key, Boolean.class)) != null)) {
            return value;
        }
        return defaultVal;
    }

    protected void setNumber(Document doc, String key, Number value) {
        doc.append(key, value);
    }

    protected void setNumber(JsonObject doc, String key, Number value) {
        doc.addProperty(key, value);
    }

    protected Number getNumber(Document doc, String key) {
        Number value;
        // Reading as Number accepts Integer, Long and Double fields alike, so a value written by
        // setInteger can be read back through this method.
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value;
        }
        return null;
    }

    protected Number getNumber(Document doc, String key, Number defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value;
        }
        return defaultVal;
    }

    protected void setByte(Document doc, String key, Byte value) {
        doc.append(key, value);
    }

    protected void setByte(JsonObject doc, String key, Byte value) {
        doc.addProperty(key, value);
    }

    protected Byte getByte(Document doc, String key) {
        Number value;
        // Narrowing keeps only the low 8 bits without range checking: a stored 300 is returned as
        // 44 (300 - 256), and 3.9 becomes 3.
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.byteValue();
        }
        return null;
    }

    protected Byte getByte(Document doc, String key, Byte defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.byteValue();
        }
        return defaultVal;
    }

    protected void setShort(Document doc, String key, Short value) {
        doc.append(key, value);
    }

    protected void setShort(JsonObject doc, String key, Short value) {
        doc.addProperty(key, value);
    }

    protected Short getShort(Document doc, String key) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.shortValue();
        }
        return null;
    }

    protected Short getShort(Document doc, String key, Short defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.shortValue();
        }
        return defaultVal;
    }

    protected void setInteger(Document doc, String key, Integer value) {
        doc.append(key, value);
    }

    protected void setInteger(JsonObject doc, String key, Integer value) {
        doc.addProperty(key, value);
    }

    protected Integer getInteger(Document doc, String key) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            // Fractions are truncated toward zero and out-of-range longs wrap: a stored 2.9 is
            // returned as 2.
            return value.intValue();
        }
        return null;
    }

    protected Integer getInteger(Document doc, String key, Integer defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.intValue();
        }
        return defaultVal;
    }

    protected void setLong(Document doc, String key, Long value) {
        doc.append(key, value);
    }

    protected void setLong(JsonObject doc, String key, Long value) {
        doc.addProperty(key, value);
    }

    protected Long getLong(Document doc, String key) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.longValue();
        }
        return null;
    }

    protected Long getLong(Document doc, String key, Long defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.longValue();
        }
        return defaultVal;
    }

    protected void setFloat(Document doc, String key, Float value) {
        doc.append(key, value);
    }

    protected void setFloat(JsonObject doc, String key, Float value) {
        doc.addProperty(key, value);
    }

    protected Float getFloat(Document doc, String key) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            // A stored double loses precision here, and one beyond the float range comes back as
            // infinity.
            return value.floatValue();
        }
        return null;
    }

    protected Float getFloat(Document doc, String key, Float defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.floatValue();
        }
        return defaultVal;
    }

    protected void setDouble(Document doc, String key, Double value) {
        doc.append(key, value);
    }

    protected void setDouble(JsonObject doc, String key, Double value) {
        doc.addProperty(key, value);
    }

    protected Double getDouble(Document doc, String key) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.doubleValue();
        }
        return null;
    }

    protected Double getDouble(Document doc, String key, Double defaultVal) {
        Number value;
        if ((key != null) && ((value = doc.get(key, Number.class)) != null)) {
            return value.doubleValue();
        }
        return defaultVal;
    }

    protected void setDate(Document doc, String key, Date value) {
        synchronized (FORMAT_ISO) {
            // A null date is kept as an explicit null field rather than omitted, so hasAttribute
            // still reports the key.
            doc.append(key, value != null ? FORMAT_ISO.format(value) : null);
        }
    }

    protected void setDate(JsonObject doc, String key, Date value) {
        synchronized (FORMAT_ISO) {
            // Same text form as the Document variant, so both outputs can be read back by getDate.
            doc.addProperty(key, value != null ? FORMAT_ISO.format(value) : null);
        }
    }

    /**
     * Parses with the shared FORMAT_ISO, which SimpleDateFormat does not allow two threads to use at once.
     */
    protected static Date parseIso(String value) throws ParseException {
        synchronized (FORMAT_ISO) {
            return FORMAT_ISO.parse(value);
        }
    }

    /**
     * Expects the string form written by setDate. Text that cannot be parsed is treated like a
     * missing field and yields null, so callers cannot tell bad input from absent input.
     */
    protected Date getDate(Document doc, String key) {
        String value;
        if ((key != null) && ((value = doc.get(key, String.class)) != null)) {
            try {
                return parseIso(value);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Both a parse failure and an absent field fall back to defaultVal.
     */
    protected Date getDate(Document doc, String key, Date defaultVal) {
        String value;
        if ((key != null) && ((value = doc.get(key, String.class)) != null)) {
            try {
                return parseIso(value);
            } catch (ParseException e) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * Delegates to Document.getList with the element class, which returns null for an absent key.
     * The wrapper adds the null-key short-circuit.
     */
    public <T> List<T> getList(Document doc, String key, Class<T> clazz) {
        List<T> l;
        if ((key != null) && ((l = doc.getList(key, clazz)) !=  null)) {
            return l;
        }
        return null;
    }

    /**
     * Tests only for the presence of the key, so a key stored with a null value still counts as
     * present.
     */
    protected boolean hasAttribute(Document doc, String key) {
        return doc.containsKey(key);
    }

    /**
     * JsonObject.has is likewise true for a property added with a null value, since addProperty
     * stores it as JsonNull.
     */
    protected boolean hasAttribute(JsonObject doc, String key) {
        return doc.has(key);
    }

    /**
     * Any failure, such as malformed JSON, is swallowed and reported only as a null result, so
     * callers must check for null.
     */
    protected Document parse(String s) {
        try {
            return Document.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

}
