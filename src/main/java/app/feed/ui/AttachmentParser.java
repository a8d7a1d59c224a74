package app.feed.ui;

import app.util.JsonParser;

import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser that builds FeedItemAttachment objects from JSON.
 */
public final class AttachmentParser extends JsonParser {
    @Override
    public final Object parse(JSONObject json, Object[] args) throws JSONException {
        return parseAttachment(json, args);
    }

    /**
     * Parse a FeedItemAttachment from a JSONObject.
     *
     * @param json
     *        The JSONObject to parse, may be null.
     * @param args
     *        Two strings and a DateTime, passed on to the
     *        FeedItemAttachment constructor.
     * @return The parsed FeedItemAttachment object, or null if json is
     *         null or the attachment is not valid.
     */
    public static FeedItemAttachment parseAttachment(JSONObject json, Object... args) throws JSONException {
        if (json != null) {
            // Casts throw ClassCastException if the args have the wrong types.
            FeedItemAttachment feedItemAttachment = new FeedItemAttachment(json,
                (String) args[0],
                (String) args[1],
                (DateTime) args[2]);
            // Attachments that fail the check are dropped and null is returned.
            if (feedItemAttachment.isValid()) {
                return feedItemAttachment;
            }
        }
        return null;
    }
}
