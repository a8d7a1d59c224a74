package app.feed.ui;

import app.util.JsonParser;

import com.sap.sports.teamone.v2.feed.FeedItemReaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a {@code FeedItemReaction} from JSON data, answering null for invalid reactions.
 */
public final class ReactionParser extends JsonParser
{
  @Override
  public final Object parse(JSONObject json, Object... parameters) throws JSONException
  {
      // A null object answers null, so callers receive null instead of an exception.
      if (json == null)
      {
        return null;
      }
      
      FeedItemReaction result = new FeedItemReaction(json);
      // Invalid reactions answer null, so lists built with this parser can contain null entries.
      return result.isValid() ? result : null;
  }
}
