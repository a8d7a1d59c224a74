/*
 * Holds the capabilities and version limits that the server reports, built from one JSON response.
 * The constructor reads the API level, the push provider and the server version. It then reads the
 * client version limits, narrowed to the best match for this device's SDK level, and finally the
 * optional feature flags. Every instance uses one fixed string as type and id, so all instances
 * share a single persistence id. equals and hashCode cover the same fields, so two reads of an
 * unchanged response compare equal.
 */
package com.sap.sports.teamone.base.api;

import app.util.JsonUtils;

import version.VersionInfoJsonParser;

import android.os.Build;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements BusinessObject {
  public static final String ENTITY_TYPE = "version";

  public static VersionInfoJsonParser jsonParser = new VersionInfoJsonParser();

  @SuppressWarnings("unused")
  private static final long serialVersionUID = -1;

  public String serverApiLevel;

  public String maintainPersonalDataFeatureUrl = null;

  public int serverMajor;
  public int serverMinor;
  public int serverPatch;

  public int clientRequired;
  public int clientRecommended;
  public String pushProvider;

  /**
   * List of supported reactions.
   */
  public List<String> messageReactions;

  /**
   * Indicates whether message replies are supported by the backend.
   */
  public boolean messageReplies = false;

  /**
   * Indicates whether video collaboration is supported by the backend.
   */
  public boolean videoCollaboration = false;

  public VersionInfo(JSONObject json) throws JSONException {
    serverApiLevel = JsonUtils.optString(json, "current", null);

    pushProvider = JsonUtils.optString(json,  "androidPushProvider", null);

    JSONObject server = JsonUtils.optJSONObject(json, "server");
    serverMajor = JsonUtils.optInt(server, "major", 0);
    serverMinor = JsonUtils.optInt(server, "minor", 0);
    serverPatch = JsonUtils.optInt(server, "patch", 0);

    JSONObject clients = JsonUtils.optJSONObject(json, "clients");
    JSONObject teamOneAndroid = JsonUtils.optJSONObject(clients, "teamOneAndroid");
    // The top-level limits act as defaults and are kept when no sdk entry applies; 0 is the
    // fallback given for missing values.
    this.clientRequired = JsonUtils.optInt(teamOneAndroid, "required", 0);
    this.clientRecommended = JsonUtils.optInt(teamOneAndroid, "recommended", 0);
    JSONArray sdks = JsonUtils.optJSONArray(teamOneAndroid, "sdk");
    if (sdks != null) {
      // use the entry with the highest minSdk that this device still satisfies
      int myMinSdk = 0;
      // Example: on a device at SDK 30, entries with minSdk 21, 26 and 33 leave the values of the
      // 26 entry, since 33 is too high and 21 is lower than 26. An entry with minSdk 0 never wins
      // because the comparison is strict.
      for (int i = 0; i < sdks.length(); i++) {
        // This throws JSONException if an element is not an object, which aborts the whole
        // construction.
        JSONObject sdk = sdks.getJSONObject(i);
        int minSdk = JsonUtils.optInt(sdk, "minSdk", 0);
        if (minSdk <= Build.VERSION.SDK_INT && minSdk > myMinSdk) {
          myMinSdk = minSdk;
          this.clientRequired = JsonUtils.optInt(sdk, "required", 0);
          this.clientRecommended = JsonUtils.optInt(sdk, "recommended", 0);
        }
      }
    }

    JSONObject features = JsonUtils.optJSONObject(json, "features");
    // Without a features object, the URL and the reactions stay null and both flags stay false.
    if (features != null) {
      maintainPersonalDataFeatureUrl = JsonUtils.optString(features, "personalDataMaintenance", null);

      JSONArray reactions = JsonUtils.optJSONArray(features, "messageReactions");
      if (reactions == null) {
        // Null rather than empty separates an absent array from an empty one, and equals and
        // hashCode see that difference.
        messageReactions = null;
      } else {
        messageReactions = new LinkedList<>();
        for (int i = 0; i < reactions.length(); i++) {
          messageReactions.add(reactions.getString(i));
        }
      }

      messageReplies = JsonUtils.optBoolean(features, "messageReplies");
      videoCollaboration = JsonUtils.optBoolean(features, "videoCollaboration");
    }
  }

  @Override
  public String getObjectType() {
    return ENTITY_TYPE;
  }

  @Override
  public String getObjectId() {
    // The constant id gives every VersionInfo the same stored identity.
    return ENTITY_TYPE;
  }

  @Override
  public String getPersistenceType() {
    return ENTITY_TYPE;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof VersionInfo)) return false;

    VersionInfo o = (VersionInfo)other;

    return Objects.equals(serverApiLevel, o.serverApiLevel)
        && serverMajor==o.serverMajor
        && serverMinor==o.serverMinor
        && serverPatch==o.serverPatch
        && clientRequired==o.clientRequired
        && clientRecommended==o.clientRecommended
        && Objects.equals(maintainPersonalDataFeatureUrl, o.maintainPersonalDataFeatureUrl)
        && Objects.equals(pushProvider, o.pushProvider)
        && Objects.equals(messageReactions, o.messageReactions)
        && messageReplies==o.messageReplies
        && videoCollaboration==o.videoCollaboration;
  }

  @Override
  public int hashCode() {
    int result = pushProvider != null ? pushProvider.hashCode() : 0;

    // Each field is added after the accumulated value is rotated 11 bits, so field order affects
    // the result; null strings and lists count as 0, and true flags count as 1.
    result = Integer.rotateLeft(result, 11) + clientRecommended;
    result = Integer.rotateLeft(result, 11) + clientRequired;

    result = Integer.rotateLeft(result, 11) + serverPatch;
    result = Integer.rotateLeft(result, 11) + serverMinor;
    result = Integer.rotateLeft(result, 11) + serverMajor;

    result = Integer.rotateLeft(result, 11) + (serverApiLevel != null ? serverApiLevel.hashCode() : 0);

    result = Integer.rotateLeft(result, 11) + (maintainPersonalDataFeatureUrl != null ? maintainPersonalDataFeatureUrl.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (messageReactions != null ? messageReactions.hashCode() : 0);
    result = Integer.rotateLeft(result, 11) + (messageReplies ? 1 : 0);
    result = Integer.rotateLeft(result, 11) + (videoCollaboration ? 1 : 0);

    return result;
  }
}
