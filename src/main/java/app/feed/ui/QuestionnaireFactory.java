/*
 * Builds a Questionnaire from JSON and four positional params: the result element as a JSON
 * object, feed id, recipient id and result time. parse forwards to the static create.
 */
package app.feed.ui;

import com.sap.sports.teamone.v2.feed.Questionnaire;

import app.util.JsonParser;
import app.util.Logger;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionnaireFactory extends JsonParser
{
	@Override
	public final Object parse(JSONObject json, Object[] params) throws JSONException
	{
		return create(json, params);
	}

	public static Questionnaire create(JSONObject json, Object... params) throws JSONException
	{
		// Null JSON returns null before params is read, so params may then be empty.
		if (json == null)
		{
			return null;
		}
		JSONObject resultQuestElement = (JSONObject)params[0];
		String feedId = (String)params[1];
		String recipientId = (String)params[2];
		DateTime resultAt = (DateTime)params[3];
		return new Questionnaire(json, resultQuestElement, feedId, recipientId, resultAt);
	}
}
