package app.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static JSON helpers. Getters take (key, json), putters take (json, key, value) and return the
 * object. None of them throws: a missing object, key or value gives null, false or -1.
 */
public class JsonUtils {

	/**
	 * The raw value under key, or null when json or the value is missing.
	 */
	public static Object get(String key, JSONObject json) {
		if (json == null || key == null) {
			return null;
		}
		Object value = json.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * Any value as text (numbers and objects too); null when missing.
	 */
	public static String getString(String key, JSONObject json) {
		Object value = get(key, json);
		return value == null ? null : value.toString();
	}

	/**
	 * Numbers and numeric strings; -1 when missing or not a number.
	 */
	public static int getInt(String key, JSONObject json) {
		return json == null || key == null ? -1 : json.optInt(key, -1);
	}

	/**
	 * Numbers and numeric strings; -1 when missing or not a number.
	 */
	public static long getLong(String key, JSONObject json) {
		return json == null || key == null ? -1 : json.optLong(key, -1);
	}

	/**
	 * Numbers and numeric strings; -1 when missing or not a number.
	 */
	public static double getDouble(String key, JSONObject json) {
		return json == null || key == null ? -1 : json.optDouble(key, -1);
	}

	public static float getFloat(String key, JSONObject json) {
		return (float) getDouble(key, json);
	}

	/**
	 * true for true or "true" (any case); false otherwise.
	 */
	public static boolean getBoolean(String key, JSONObject json) {
		return json != null && key != null && json.optBoolean(key, false);
	}

	/**
	 * Whether the value under key is a real boolean (not a string).
	 */
	public static boolean isBoolean(String key, JSONObject json) {
		return get(key, json) instanceof Boolean;
	}

	public static boolean hasKey(String key, JSONObject json) {
		return json != null && key != null && json.has(key);
	}

	/**
	 * The child object under key; a value stored as JSON text is parsed. Null otherwise.
	 */
	public static JSONObject getObject(String key, JSONObject json) {
		return toObject(get(key, json));
	}

	/**
	 * The array under key; a value stored as JSON text is parsed. Null otherwise.
	 */
	public static JSONArray getArray(String key, JSONObject json) {
		Object value = get(key, json);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			return parseArray((String) value);
		}
		return null;
	}

	/**
	 * Element index of array as text, or null when missing.
	 */
	public static String getStringAt(JSONArray array, int index) {
		Object value = array == null ? null : array.opt(index);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public static JSONObject getObjectAt(JSONArray array, int index) {
		return array == null ? null : toObject(array.opt(index));
	}

	/**
	 * The keys in the object's order; null for a null object.
	 */
	public static String[] getKeys(JSONObject json) {
		if (json == null) {
			return null;
		}
		String[] keys = new String[json.length()];
		Iterator<String> it = json.keys();
		for (int i = 0; it.hasNext(); i++) {
			keys[i] = it.next();
		}
		return keys;
	}

	/**
	 * The values as text, in the same order as {@link #getKeys}.
	 */
	public static String[] valuesOf(JSONObject json) {
		String[] keys = getKeys(json);
		if (keys == null) {
			return null;
		}
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getString(keys[i], json);
		}
		return values;
	}

	/**
	 * The child objects, in key order; null for a null object.
	 */
	public static JSONObject[] toArray(JSONObject json) {
		String[] keys = getKeys(json);
		if (keys == null) {
			return null;
		}
		JSONObject[] objects = new JSONObject[keys.length];
		for (int i = 0; i < keys.length; i++) {
			objects[i] = getObject(keys[i], json);
		}
		return objects;
	}

	/**
	 * A list of names as strings: the keys of an object, or the elements of an array. Null for
	 * anything else.
	 */
	public static String[] toStringArray(Object value) {
		if (value instanceof JSONObject) {
			return getKeys((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			String[] strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = getStringAt(array, i);
			}
			return strings;
		}
		return null;
	}

	/**
	 * Null for null or text that is not a JSON object.
	 */
	public static JSONObject parseObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null for null or text that is not a JSON array.
	 */
	public static JSONArray parseArray(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A JSONObject as it is, JSON text parsed; null for anything else.
	 */
	public static JSONObject toObject(Object value) {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String) {
			return parseObject((String) value);
		}
		return null;
	}

	/**
	 * A deep copy, or null for null.
	 */
	public static JSONObject copy(JSONObject json) {
		return json == null ? null : parseObject(json.toString());
	}

	/**
	 * A new object with the keys of first, then those of second (which win). Null when both
	 * are null.
	 */
	public static JSONObject merge(JSONObject first, JSONObject second) {
		if (first == null && second == null) {
			return null;
		}
		JSONObject merged = first == null ? new JSONObject() : copy(first);
		String[] keys = getKeys(second);
		if (keys != null) {
			for (String key : keys) {
				merged = put(merged, key, get(key, second));
			}
		}
		return merged;
	}

	/**
	 * Sets key to value (a null value removes the key) and returns json. A null json or key,
	 * or a value JSON cannot hold, gives null, so a chain of puts ends in null.
	 */
	public static JSONObject put(JSONObject json, String key, Object value) {
		if (json == null || key == null) {
			return null;
		}
		try {
			json.put(key, value);
			return json;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new object holding value under key; null for a null value.
	 */
	public static JSONObject wrap(Object value, String key) {
		return value == null ? null : put(new JSONObject(), key, value);
	}
}
