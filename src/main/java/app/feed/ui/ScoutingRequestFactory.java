/*
 * Builds a ScoutingRequest from JSON, returning null for null input; params is not read.
 */
package app.feed.ui;

import com.sap.sports.teamone.v2.feed.ScoutingRequest;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScoutingRequestFactory extends JsonParser
{
	@Override
	public final Object parse(JSONObject json, Object[] params) throws JSONException
	{
		if (json == null)
		{
			return null;
		}
		return new ScoutingRequest(json);
	}
}
