/*
 * Builds a NotificationType from a JSON object and returns null when the input is null or the
 * built type is not valid, so callers receive null instead of an invalid type.
 */
package notification;

import com.sap.sports.teamone.v2.notification.NotificationType;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationTypeParser extends JsonParser {
    @Override
    public final Object parse(JSONObject jSONObject, Object[] objArr) throws JSONException {
        NotificationType notificationType;
        if (jSONObject == null) {
            notificationType = null;
        } else {
            notificationType = new NotificationType(jSONObject);
            if (!notificationType.isValid()) {
                notificationType = null;
            }
        }
        return notificationType;
    }
}
