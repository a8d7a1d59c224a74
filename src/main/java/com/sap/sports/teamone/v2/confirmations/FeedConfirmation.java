/*
 * Holds one person's view, read-confirmation and latest-feedback timestamps for a feed message,
 * parsed from JSON and stored as a business object. Equality and hashing cover all five fields.
 * Persistence groups confirmations by feed ID and identifies each one by feed ID plus person ID.
 * Sorting puts earlier views first and missing timestamps last, then breaks ties by confirmation
 * time, feedback time, person ID and feed ID.
 */
package com.sap.sports.teamone.v2.confirmations;

import app.util.JsonUtils;
import app.util2.DateParser;
import confirmationparser.FeedConfirmationJsonParser;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.Objects;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class FeedConfirmation implements BusinessObject, Comparable<FeedConfirmation> {

  public static FeedConfirmationJsonParser jsonParser = new FeedConfirmationJsonParser();
  private static final long serialVersionUID = 5587570566308274886L;
  public static final String ENTITY_TYPE = "confirmation";
  public DateTime confirmedAt;
  public String feedId;
  public DateTime latestFeedbackAt;
  public String personId;
  public DateTime viewedAt;

  /**
   * Missing keys leave the fields null, and the feedId comes from the caller rather than the JSON.
   * The confirmation time is read from the readConfirmedAt key.
   */
  public FeedConfirmation(JSONObject json, String feedId) throws org.json.JSONException {
    this.feedId = feedId;
    this.personId = JsonUtils.optString(json, "personId", null);
    this.viewedAt = DateParser.parseDateTime(JsonUtils.optString(json, "viewedAt", null));
    this.confirmedAt = DateParser.parseDateTime(JsonUtils.optString(json, "readConfirmedAt", null));
    this.latestFeedbackAt = DateParser.parseDateTime(JsonUtils.optString(json, "latestFeedbackAt", null));
  }

  @Override
  public int compareTo(FeedConfirmation other) {
    // Null timestamps sort last
    int c;
    if (viewedAt == null) {
      c = other.viewedAt == null ? 0 : 1;
    } else {
      c = (other.viewedAt == null) ? -1 : viewedAt.compareTo(other.viewedAt);
    }
    // The confirmation and feedback tie-breaks run only when both items were viewed at the same
    // time. If neither item has viewedAt, ordering skips straight to the person and feed IDs.
    if (c == 0 && viewedAt != null) {
      if (confirmedAt == null) {
        c = other.confirmedAt == null ? 0 : 1;
      } else {
        c = (other.confirmedAt == null) ? -1 : confirmedAt.compareTo(other.confirmedAt);
      }
    }
    if (c == 0 && viewedAt != null) {

      if (latestFeedbackAt == null) {
        c = other.latestFeedbackAt == null ? 0 : 1;
      } else {
        c = (other.latestFeedbackAt == null) ? -1 : latestFeedbackAt.compareTo(other.latestFeedbackAt);
      }
    }
    // The final tie-breaks call compareTo on personId and feedId directly, so both must be
    // non-null, which is what isValid checks.
    if (c == 0) {
      c = personId.compareTo(other.personId);
    }
    if (c == 0) {
      c = feedId.compareTo(other.feedId);
    }
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FeedConfirmation)) {
      return false;
    }
    FeedConfirmation other = (FeedConfirmation) o;
    return Objects.equals(feedId, other.feedId)
        && Objects.equals(personId, other.personId)
        && Objects.equals(viewedAt, other.viewedAt)
        && Objects.equals(confirmedAt, other.confirmedAt)
        && Objects.equals(latestFeedbackAt, other.latestFeedbackAt);
  }

  @Override
  public String getObjectId() {
    // Feed F1 and person P2 give the ID F1-P2, which is unique for each feed and person pair.
    return feedId + "-" + personId;
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  @Override
  public String getPersistenceType() {
    // All confirmations of one feed share a persistence type, for example confirmation-F1.
    return ENTITY_TYPE + "-" + feedId;
  }

  @Override
  public int hashCode() {
    // Combines the fields with 11-bit rotations, and null fields contribute 0.
    int result = (confirmedAt != null ? confirmedAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (latestFeedbackAt != null ? latestFeedbackAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (viewedAt != null ? viewedAt.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (personId != null ? personId.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (feedId != null ? feedId.hashCode() : 0);
    return result;
  }

  public boolean isValid() {
    return feedId != null && personId != null;
  }

  @Override
  public String toString() {
    return feedId + "-" + personId + ":" + viewedAt + "-" + confirmedAt;
  }
}
