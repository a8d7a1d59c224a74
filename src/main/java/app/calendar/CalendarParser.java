/*
 * JSON parser that builds a Calendar from each object with the given parameters and returns it
 * only when isValid holds; null input or an invalid calendar yields null.
 */
package app.calendar;

import com.sap.sports.teamone.base.calendar.Calendar;

import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarParser extends JsonParser {
    @Override
    public final Object parse(JSONObject json, Object[] parameters) throws JSONException {
        if (json != null) {
            Calendar calendar = new Calendar(json, parameters);

            if (calendar.isValid()) {
                return calendar;
            }
        }
        return null;

    }
}
