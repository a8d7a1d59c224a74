/*
 * Builds a Person from a JSON object and returns it only if isValid accepts it, so that incomplete
 * backend entries are filtered out here.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.Person;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.Person} JSON objects retrieved from the backend.
 *
 */
public final class PersonParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        if (jsonObject != null) {
            Person p = new Person(jsonObject);
            // Invalid persons become null just like null input, so callers cannot tell the two
            // cases apart.
            if (p.isValid()) {
                return p;
            }
        }
        return null;
    }
}
