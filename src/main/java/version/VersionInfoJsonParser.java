/*
 * Turns the server's version JSON into a VersionInfo for callers that take a JsonParser; the args
 * array is not consulted.
 */
package version;

import com.sap.sports.teamone.base.api.VersionInfo;

import app.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for the server's version object; null JSON gives null.
 */
public final class VersionInfoJsonParser extends JsonParser
{
    @Override
    public final Object parse(JSONObject json, Object[] args) throws JSONException
    {
        return (json != null) ? new VersionInfo(json) : null;
    }
}
