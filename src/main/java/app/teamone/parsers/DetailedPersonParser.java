/*
 * Builds a DetailedPerson from a JSON object and hands it back only when the object reports itself
 * valid, so that callers never receive a half-filled person.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.DetailedPerson;
import com.sap.sports.teamone.v2.person.Person;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.DetailedPerson} JSON objects retrieved from the backend.
 *
 */
public final class DetailedPersonParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        if (jsonObject != null) {
            Person p = new DetailedPerson(jsonObject);
            // An invalid object is dropped, so a null result means either null input or data that
            // failed isValid.
            if (p.isValid()) {
                return p;
            }
        }
        return null;
    }
}
