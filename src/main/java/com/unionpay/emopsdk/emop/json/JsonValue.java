/*
 * Wraps one raw value taken from org.json (a JSONObject, JSONArray, String, number, Boolean or
 * null) and converts it on demand. The constructor turns JSONObject.NULL into a plain null, so
 * callers only need to test for null. fieldOf and elementAt return a JsonValue holding null for
 * missing or out-of-range input. The numeric as* methods return the value directly when it already
 * has the requested box type; otherwise they parse its toString(), so unparsable text throws
 * NumberFormatException.
 */
package com.unionpay.emopsdk.emop.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonValue {
	/**
	 * Returns d unchanged; 1.5 passes, while Double.NaN or 1/0.0 throws.
	 */
	public static double checkFinite(double d) throws JSONException
	{
	    if (Double.isInfinite(d) || Double.isNaN(d)) {
	      throw new JSONException("Forbidden numeric value: " + d);
	    }
	    return d;
	}
	
	public static JsonValue of(Boolean value) {
		return new JsonValue(value);
	}

	public static JsonValue of(Double value) {
		return new JsonValue(value);
	}

	public static JsonValue of(Float value) {
		return new JsonValue(value);
	}

	public static JsonValue of(Integer value) {
		return new JsonValue(value);
	}

	public static JsonValue of(Long value) {
		return new JsonValue(value);
	}

	public static JsonValue of(String value) {
		return new JsonValue(value);
	}

	public static JsonValue of(JSONArray array) {
		return new JsonValue(array);
	}
	
	/**
	 * A null array or an index outside 0..length-1 gives a JsonValue holding null instead of
	 * throwing.
	 */
	public static JsonValue elementAt(JSONArray array, int index) {
		if ((null != array) && (index >= 0) && (index < array.length())) {
			return new JsonValue(array.opt(index));
		}

		return new JsonValue(null);
	}

	public static JsonValue of(JSONObject obj) {
		return new JsonValue(obj);
	}

	/**
	 * opt returns null for a missing key, so a missing key and a JSON null both end up as a null
	 * value.
	 */
	public static JsonValue fieldOf(JSONObject obj, String field) {
		if ((null != obj) && (null != field)) {
			return new JsonValue(obj.opt(field));
		}

		return new JsonValue(null);
	}

	/**
	 * Never returns normally; the declared return type only lets a caller place the call in a
	 * throw expression.
	 */
	public static JSONException conversionError(Object field, Object value, String toType) throws JSONException {
		if (null == value) {
			throw new JSONException("Value at " + field + " is null.");
		} else {
			throw new JSONException("Value " + value + " at " + field + " of type " + value.getClass().getName()
					+ " cannot be converted to " + toType);
		}
	}

	public static JSONException conversionError(Object value, String toType) throws JSONException {
		if (null == value) {
			throw new JSONException("Value is null.");
		} else {
			throw new JSONException("Value " + value + " of type " + value.getClass().getName()
					+ " cannot be converted to " + toType);
		}
	}

	private Object value;

	private JsonValue(Object v) {
		// JSONObject.NULL.equals treats both null and NULL as equal, so either one is stored as
		// plain null.
		this.value = JSONObject.NULL.equals(v) ? null : v;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Only a Boolean, or the text "true" or "false" in any letter case, converts; anything else,
	 * including the number 1, gives null.
	 */
	public Boolean asBoolean() {
		if (value instanceof Boolean) {
			return (Boolean) value;
		} else if (value instanceof String) {
			String s = (String) value;

			if ("true".equalsIgnoreCase(s)) {
				return Boolean.TRUE;
			} else if ("false".equalsIgnoreCase(s)) {
				return Boolean.FALSE;
			}
		}

		return null;
	}

	/**
	 * An Integer 7 prints as "7" and parses to 7, while Integer 300 throws NumberFormatException
	 * because it is outside the byte range.
	 */
	public Byte asByte() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Byte) {
			return (Byte) value;
		}

		String str = value.toString();

		return Byte.parseByte(str);
	}

	public Double asDouble() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Double) {
			return (Double) value;
		}

		String str = value.toString();

		return Double.parseDouble(str);
	}

	public Float asFloat() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Float) {
			return (Float) value;
		}

		String str = value.toString();

		return Float.parseFloat(str);
	}

	/**
	 * A Long 5 parses fine, but a Double 3.0 prints as "3.0", which Integer.parseInt rejects with
	 * NumberFormatException.
	 */
	public Integer asInteger() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Integer) {
			return (Integer) value;
		}

		String str = value.toString();

		return Integer.parseInt(str);
	}

	public JSONArray asJSONArray() {
		if ((null != value) && value instanceof JSONArray) {
			return (JSONArray) value;
		}

		return null;
	}

	public JSONObject asJSONObject() {
		if ((null != value) && value instanceof JSONObject) {
			return (JSONObject) value;
		}

		return null;
	}

	/**
	 * An Integer 5 prints as "5" and parses to 5L.
	 */
	public Long asLong() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Long) {
			return (Long) value;
		}

		String str = value.toString();

		return Long.parseLong(str);
	}

	public Short asShort() {
		if (null == this.value) {
			return null;
		}

		if (value instanceof Short) {
			return (Short) value;
		}

		String str = value.toString();

		return Short.parseShort(str);
	}

	/**
	 * A String is returned as is and any other value uses its own toString(); a null value gives
	 * null, not the text "null".
	 */
	@Override
	public String toString() {
		if ((null != this.value) && (this.value instanceof String)) {
			return (String) this.value;
		}

		return (null != this.value) ? this.value.toString() : null;
	}
}
