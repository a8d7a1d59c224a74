/*
 * Builds an EventListAction from a JSON object through the shared JsonParser contract; args is not
 * read.
 */
package factory;

import com.sap.sports.teamone.v2.actions.EventListAction;

import app.util.JsonParser;
import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for an event list action ({text, path, iconUrl, type}); null JSON gives null.
 */
public final class InstanceFactory extends JsonParser
{
    @Override
    public final Object parse(JSONObject json, Object[] args) throws JSONException
    {
        if (json == null)
            return null;

        // Each missing key becomes an empty string, so an object with none of the four keys still
        // yields an action holding four empty strings.
        return new EventListAction(
            JsonUtils.optString(json, "text", ""),
            JsonUtils.optString(json, "path", ""),
            JsonUtils.optString(json, "iconUrl", ""),
            JsonUtils.optString(json, "type", ""));
    }
}
