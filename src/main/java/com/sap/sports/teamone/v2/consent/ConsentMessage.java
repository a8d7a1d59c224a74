/*
 * Represents a consent message parsed from JSON. It holds the message ID, app key, title, text, a
 * validity start in epoch milliseconds and whether consent is required. Object ID, object type and
 * persistence type all return the same constant, so every instance maps to the same persistence
 * key.
 */
package com.sap.sports.teamone.v2.consent;

import app.util.JsonUtils;
import app.util2.DateParser;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.Objects;

import org.json.JSONObject;

import app.consent.ConsentMessageJsonParser;

public class ConsentMessage implements BusinessObject {
  public static final String ENTITY_TYPE = "consent";
  public static ConsentMessageJsonParser jsonParser = new ConsentMessageJsonParser();
  private static final long serialVersionUID = -1;
  public String appKey;
  public boolean consentRequired;
  public String messageId;
  public String text;
  public String title;
  /**
   * Epoch milliseconds, or 0 when validFrom is absent or cannot be parsed as an ISO date.
   */
  public long validFrom;

  public ConsentMessage(JSONObject json) throws org.json.JSONException {
    messageId = JsonUtils.optString(json, "messageId", null);
    appKey = JsonUtils.optString(json, "appkey", null);
    title = JsonUtils.optString(json, "title", null);
    text = JsonUtils.optString(json, "textContent", null);
    String tmp = JsonUtils.optString(json, "validFrom", null);
    long tmpL = 0;
    if (tmp != null) {
      // Parse failures are swallowed, which leaves validFrom at 0.
      try {
        tmpL = DateParser.isoFormatter.parseMillis(tmp);
      } catch (Exception ignore) {  }
    }
    validFrom = tmpL;
    consentRequired = JsonUtils.optBoolean(json, "consentRequired");
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ConsentMessage)) {
      return false;
    }
    ConsentMessage other = (ConsentMessage) o;
    return Objects.equals(messageId, other.messageId)
        && Objects.equals(appKey, other.appKey)
        && Objects.equals(title, other.title)
        && Objects.equals(text, other.text)
        && validFrom == other.validFrom
        && consentRequired == other.consentRequired;
  }

  @Override
  public String getObjectId() {
    return ENTITY_TYPE;
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  @Override
  public String getPersistenceType() {
    return ENTITY_TYPE;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit validFrom into an int. Only validFrom, consentRequired and messageId feed
    // the hash, all of them fields that equals compares, so equal messages hash alike.
    int result = (int) (validFrom ^ (validFrom >>> 32));
    result = Integer.rotateLeft(result, 11) + (consentRequired ? 1 : 0);
    result = Integer.rotateLeft(result, 11) + (messageId != null ? messageId.hashCode() : 0);
    return result;
  }

  public boolean isValid() {
    // A message needs both an ID and an app key to be valid. The key is read from the lowercase
    // appkey field.
    return messageId != null && appKey != null;
  }
}
