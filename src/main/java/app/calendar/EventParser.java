/*
 * JSON parser that wraps each non-null object in a CalendarEvent bound to the AccountRecord passed
 * as the first parameter; null input yields null, but parameters[0] is read and cast first.
 */
package app.calendar;

import com.sap.sports.teamone.base.calendar.CalendarEvent;

import app.account.AccountRecord;
import app.util.JsonParser;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventParser extends JsonParser {
    @Override
    public final Object parse(JSONObject json, Object[] parameters) throws JSONException {
        AccountRecord accountRecord = (AccountRecord)parameters[0];

        return json == null ? null : new CalendarEvent(json, accountRecord);
    }
}
