/*
 * Builds a CommunicationChannel from a JSON object through its constructor and returns null for
 * null input; the context argument of parseObject is not used.
 */
package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.CommunicationChannel;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.CommunicationChannel} objects
 */
public final class CommunicationChannelParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        return jsonObject == null ? null : new CommunicationChannel(jsonObject);
    }
}
