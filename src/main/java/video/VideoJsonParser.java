/*
 * Builds Room objects from JSON for callers that take a JsonParser, so an invalid room never
 * reaches them as a result; the args array is not consulted.
 */
package video;

import com.sap.sports.teamone.v2.room.Room;

import app.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for a room (Room.jsonParser); null JSON or a room that fails isValid gives null.
 */
public final class VideoJsonParser extends JsonParser
{
    @Override
    public final Object parse(JSONObject json, Object[] args) throws JSONException
    {
        if (json == null)
            return null;

        Room room = new Room(json);
        return room.isValid() ? room : null;
    }
}
