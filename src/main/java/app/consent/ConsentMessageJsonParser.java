package app.consent;

import com.sap.sports.teamone.v2.consent.ConsentMessage;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for parsing a consent message object.
 */
public final class ConsentMessageJsonParser extends JsonParser
{
    /** Returns a new consent message instance, or null if the JSON is missing or the message is invalid. */
    @Override
    public final Object parse(JSONObject o, Object[] args) throws JSONException
    {
        ConsentMessage msg = (o != null) ? new ConsentMessage(o) : null;
        // A message that parses but fails isValid is dropped, so callers get the same null as for
        // missing JSON.
        return (msg != null && msg.isValid()) ? msg : null;
    }
}
