/*
 * Turns JSON arrays into lists of model objects. parseArray feeds each element through parse,
 * which a subclass supplies, and keeps only the non-null results; parseList copies that result
 * into a LinkedList.
 */
package app.util;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers: a parser overrides {@link #parse} or {@link #parseObject} (both names
 * are in use, each calls the other) and returns null for an element it rejects.
 */
public abstract class JsonParser extends Logger {
	public Object parse(JSONObject json, Object[] params) throws JSONException {
		return parseObject(json, params);
	}

	public Object parseObject(JSONObject json, Object[] params) throws JSONException {
		return parse(json, params);
	}

	public <T> ArrayList<T> parseArray(JSONArray array) throws JSONException {
		return parseArray(array, null);
	}

	/** The parsed elements of the array, without those the parser rejects; empty for a null array. */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> parseArray(JSONArray array, Object[] params) throws JSONException {
		ArrayList<T> result = new ArrayList<>();
		if (array == null)
			return result;
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an element that is not an object, so parse must accept
			// a null json.
			Object item = parse(array.optJSONObject(i), params);
			if (item != null)
				result.add((T) item);
		}
		return result;
	}

	public <T> LinkedList<T> parseList(JSONArray array) throws JSONException {
		// The ArrayList is built first and then copied, so the array's order is kept.
		return new LinkedList<>(this.<T>parseArray(array, null));
	}
}
