/*
 * Turns a non-null JSON object into an Assignment through the Assignment constructor; a null
 * object gives null, so callers must allow for null results.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.Assignment;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.Assignment} objects.
 */
public final class AssignmentParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        return jsonObject == null ? null : new Assignment(jsonObject);
    }
}
