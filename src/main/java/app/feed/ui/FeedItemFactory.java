/*
 * Turns JSON into a FeedItem, returning null for null input or when the item's own validity check
 * fails; params is not read.
 */
package app.feed.ui;

import com.sap.sports.teamone.v2.feed.FeedItem;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedItemFactory extends JsonParser
{
	@Override
	public final Object parse(JSONObject json, Object[] params) throws JSONException
	{
		if (json != null)
		{
			FeedItem item = new FeedItem(json);
			return item.isValid() ? item : null;
		}
		return null;
	}
}
