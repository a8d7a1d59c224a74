/*
 * Turns a non-null JSON object into an Address by passing it to the Address constructor; a null
 * object gives null instead of an exception.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.Address;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.Address} objects
 */
public final class AddressParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        return jsonObject == null ? null : new Address(jsonObject);
    }
}
