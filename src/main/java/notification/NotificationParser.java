/*
 * Builds a Notification from a JSON object and returns null when the input is null or the built
 * notification reports itself invalid, so callers receive null instead of an invalid item.
 */
package notification;

import com.sap.sports.teamone.v2.notification.Notification;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationParser extends JsonParser {
    @Override
    public final Object parse(JSONObject jSONObject, Object[] objArr) throws JSONException {
        Notification notification;
        if (jSONObject == null) {
            notification = null;
        } else {
            notification = new Notification(jSONObject);
            if (!notification.isValid()) {
                notification = null;
            }
        }
        return notification;
    }
}
