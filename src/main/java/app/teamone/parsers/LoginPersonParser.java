package app.teamone.parsers;

import com.sap.sports.teamone.v2.person.LoginPerson;

import app.util.JsonUtils;
import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for {@link LoginPerson} JSON objects retrieved from the backend
 *
 */
public final class LoginPersonParser extends JsonParser {
    /**
     * Parses a json object into a {@link LoginPerson} object
     *
     * @param json the JSON walked thru
     * @return the parsed container or <code>null</code> if <code>json</code> was null
     */
    public static LoginPerson parse(JSONObject json) throws JSONException {
        // A null response yields null rather than an empty LoginPerson.
        if (json == null) {
            return null;
        }
        // Both sub-objects are optional; the tenant fields below are read with null defaults, so a
        // missing tenant leaves them null.
        JSONObject p = JsonUtils.optJSONObject(json, "loginPerson");
        JSONObject t = JsonUtils.optJSONObject(json, "tenant");

        LoginPerson lp = new LoginPerson(p);
        lp.tenantName = JsonUtils.optString(t, "name", null);
        lp.tenantPictureId = JsonUtils.optString(t, "pictureId", null);
        lp.tenantSportsType = JsonUtils.optString(t, "sportsType", null);

        // Read from the loginPerson object, not the top-level JSON or the tenant.
        lp.uploadWorkoutAllowed = JsonUtils.optBoolean(p, "uploadWorkoutAllowed");
        lp.passwordChangeRequested = JsonUtils.optBoolean(p, "showNeedPasswordChange");

        return lp;
    }

    @Override
    public final Object parseObject(JSONObject jsonObject, Object[] context) throws JSONException {
        // Delegates to parse, so a null object yields null here as well.
        return parse(jsonObject);
    }
}
