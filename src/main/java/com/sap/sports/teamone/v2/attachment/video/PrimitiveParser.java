/*
 * Chooses the concrete drawing shape from the JSON primitiveType value and builds it. It returns
 * null when the type is unknown, when the built shape fails its own isValid check, or when
 * construction throws JSONException. That exception is logged rather than passed on, so one bad
 * shape cannot abort the caller.
 */
package com.sap.sports.teamone.v2.attachment.video;

import app.util.JsonUtils;
import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrimitiveParser extends JsonParser {
	

	@Override
	public final Object parseObject(JSONObject json, Object[] exceptions) {
		try {
			Primitive prim;
			// A switch on a null string throws NullPointerException, so a missing primitiveType
			// defaults to an empty string and falls to the default branch.
			switch (JsonUtils.optString(json, "primitiveType", "")) {
			case "StraightLine": prim = new StraightLine(json); break;
			case "Sprite": prim = new Sprite(json); break;
			case Text.TYPE: prim = new Text(json); break;
			case "PlayerGhosting": prim = new PlayerGhosting(json); break;
			case "PlayerMove": prim = new PlayerMove(json); break;
			case "CurvedLine": prim = new CurvedLine(json); break;
			// WaveLine is matched through its TYPE constant, whose value is SinusLine, so JSON
			// saying WaveLine falls to the default branch.
			case WaveLine.TYPE: prim = new WaveLine(json); break;
			case "FreeHandLine": prim = new FreehandLine(json); break;
			case "Rectangle": prim = new Rectangle(json); break;
			case "Ellipse": prim = new Ellipse(json); break;
			case "Polygon": prim = new Polygon(json); break;
			default: prim = null;
			}
			// A shape that fails isValid gives the caller the same null as an unknown type.
			if ((prim != null) && prim.isValid()) {
				return prim;
			}
		} catch (JSONException e) {
			Logger.error(PrimitiveParser.class, "Error parsing primitive", e);
		}
		return null;
	}

}
