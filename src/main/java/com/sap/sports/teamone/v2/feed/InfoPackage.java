/*
 * Reads an information package from the details object of a feed item's JSON: title, abstract
 * text, cover image and a list of attachments. The cover and each attachment go through the shared
 * FeedItemAttachment parser. Each call passes a context array of sender user id, entity id and
 * posting time, in that order.
 */
package com.sap.sports.teamone.v2.feed;

import app.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.feed.ui.InfoPackageFactory;

public class InfoPackage implements Serializable {
    private static final long serialVersionUID = -4854079651652632195L;

    public static InfoPackageFactory jsonParser = new InfoPackageFactory();

    public String title;
    public String text;
    public FeedItemAttachment cover;
    public ArrayList<FeedItemAttachment> attachments;

    public InfoPackage(JSONObject json, String sendersUserId, String entityId, DateTime postedAt)throws JSONException {
        // details
        JSONObject ojsDetails = JsonUtils.optJSONObject(json, "details");
        if (ojsDetails != null) {
            // header
            JSONObject ojsHeader = JsonUtils.optJSONObject(ojsDetails,"header");
            title = JsonUtils.optString(ojsHeader, "title", null);
            text = JsonUtils.optString(ojsHeader, "abstract", null);
            cover = FeedItemAttachment.jsonParser.parseAttachment(JsonUtils.optJSONObject(ojsHeader, "coverImage"), new Object[]{sendersUserId, entityId, postedAt});

            // attachments
            JSONArray ojsAttachments = JsonUtils.optJSONArray(ojsDetails, "attachments");
            // An absent or empty attachments array leaves attachments null rather than an empty
            // list, so readers must check for null.
            if (ojsAttachments != null && ojsAttachments.length() > 0) {
                attachments = new ArrayList<>();
                for (int i = 0; i < ojsAttachments.length(); i++) {
                    FeedItemAttachment attachment = FeedItemAttachment.jsonParser.parseAttachment(ojsAttachments.getJSONObject(i), new Object[]{sendersUserId, entityId, postedAt});
                    // Entries the parser returns as null are dropped, so the list can be shorter
                    // than the JSON array.
                    if (attachment != null) {
                        attachments.add(attachment);
                    }
                }
            }
        }
    }
}
