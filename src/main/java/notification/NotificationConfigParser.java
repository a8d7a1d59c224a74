/*
 * Turns a JSON object into a NotificationConfig and returns null for a null input; unlike the
 * other notification parsers, it does no validity check.
 */
package notification;

import com.sap.sports.teamone.v2.notification.NotificationConfig;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationConfigParser extends JsonParser {
    @Override
    public final Object parse(JSONObject jSONObject, Object[] objArr) throws JSONException {
        if (jSONObject == null) {
            return null;
        }
        return new NotificationConfig(jSONObject);
    }
}
