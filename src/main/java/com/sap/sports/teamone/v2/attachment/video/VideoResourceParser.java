/*
 * Builds a VideoResource from each JSON object handed to the shared JsonParser, and returns null
 * for a null object.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoResourceParser extends JsonParser {

	@Override
	public final Object parseObject(JSONObject json, Object[] exceptions)
			throws JSONException {
		if (json == null) {
			return null;
		}
		return new VideoResource(json);
	}
}
