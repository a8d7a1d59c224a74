package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.BotInfo;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link com.sap.sports.teamone.v2.person.BotInfo} JSON objects retrieved from the backend.
 *
 */
public final class BotInfoParser extends JsonParser {
    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        // A null JSON object yields null rather than a BotInfo, so callers must handle null
        // results.
        return jsonObject == null ? null : new BotInfo(jsonObject);
    }
}
