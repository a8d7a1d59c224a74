/*
 * Builds an InfoPackage from JSON and three positional params, feed id, recipient id and result
 * time; null JSON returns null before params is read.
 */
package app.feed.ui;

import com.sap.sports.teamone.v2.feed.InfoPackage;

import app.util.JsonParser;
import app.util.Logger;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public final class InfoPackageFactory extends JsonParser
{
	@Override
	public final Object parse(JSONObject json, Object[] params) throws JSONException
	{
		if (json == null)
		{
			return null;
		}
		String feedId = (String)params[0];
		String recipientId = (String)params[1];
		DateTime resultAt = (DateTime)params[2];
		return new InfoPackage(json, feedId, recipientId, resultAt);
	}
}
