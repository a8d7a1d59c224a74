/*
 * Null-tolerant JSON field readers plus a random-string builder. Each opt method returns its
 * default when the object is null or the field is missing or JSON null; when a field is present
 * but cannot be converted to the asked type, the matching get call throws JSONException instead.
 */
package app.util;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
	public static final Random random = new SecureRandom();

	public static boolean optBoolean(JSONObject json, String name) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getBoolean(name);

		return false;
	}

	public static double optDouble(JSONObject json, String name, double defaultValue) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getDouble(name);

		return defaultValue;
	}

	public static int optInt(JSONObject json, String name, int defaultValue) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getInt(name);

		return defaultValue;
	}

	public static JSONArray optJSONArray(JSONObject json, String name) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getJSONArray(name);

		return null;
	}

	public static JSONObject optJSONObject(JSONObject json, String name) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getJSONObject(name);

		return null;
	}

	public static long optLong(JSONObject json, String name) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getLong(name);

		return 0;
	}

	public static String optString(JSONObject json, String name, String defaultValue) throws JSONException {
		if (json != null && !json.isNull(name))
			return json.getString(name);

		return defaultValue;
	}

	/**
	 * Builds 64 characters, each drawn with SecureRandom from helper, so repeated characters in
	 * helper are picked more often. An empty helper makes nextInt throw IllegalArgumentException.
	 */
	public static String randomString(String helper) {
		StringBuilder b = new StringBuilder();
		char c;

		for (int i = 0; i < 64; i++) {
			c = helper.charAt(random.nextInt(helper.length()));
			b.append(c);
		}

		return b.toString();
	}
}
