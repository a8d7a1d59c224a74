/*
 * Turns a JSON object into a FeedConfirmation through the shared JsonParser contract, taking the
 * feed ID from args[0].
 */
package confirmationparser;

import com.sap.sports.teamone.v2.confirmations.FeedConfirmation;

import app.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for the read state of a feed item; the first parameter is the feed ID. Null JSON or
 * a confirmation that fails isValid gives null.
 */
public final class FeedConfirmationJsonParser extends JsonParser
{
    @Override
    public final Object parse(JSONObject json, Object[] args) throws JSONException
    {
        if (json == null)
            return null;

        // args must hold a String at index 0. An empty array throws
        // ArrayIndexOutOfBoundsException, another type throws ClassCastException, and a null
        // element passes through as a null feed ID.
        FeedConfirmation confirmation = new FeedConfirmation(json, (String) args[0]);
        return confirmation.isValid() ? confirmation : null;
    }
}
