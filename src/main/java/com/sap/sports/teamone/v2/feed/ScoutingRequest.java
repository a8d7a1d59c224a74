/*
 * Reads a scouting request from the details object of a feed item's JSON. It records the entity
 * concerned, whether the request assigns or removes it, the event name, dates and link, and the
 * two teams' names, file ids and logo ids. Event times are held as longs from DateUtils2.parseIso,
 * and the code treats 0 as no date. getDateText turns these times into localized text through the
 * Android application context held by SyncManagerBase.
 */
package com.sap.sports.teamone.v2.feed;

import app.util.JsonUtils;
import app.util.DateUtils2;
import app.sync.SyncManagerBase;

import android.text.format.DateUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.feed.ui.ScoutingRequestFactory;

public class ScoutingRequest implements Serializable{
    public static final String ENTITY_TYPE_MATCH = "MATCH";
    public static final String ENTITY_TYPE_FREE_EVENT = "SCOUTING_EVENT";
    public static final String ACTION_ASSIGN = "ASSIGN";
    public static final String ACTION_REMOVE = "REMOVE";

    private static final long serialVersionUID = -48540796777775L;

    public static ScoutingRequestFactory jsonParser = new ScoutingRequestFactory();

    public String entityType;
    public String entityId;
    public String action;
    public String eventName;
    public String homeTeamName;
    public String homeTeamFileId;
    public String homeTeamLogoId;
    public String awayTeamName;
    public String awayTeamFileId;
    public String awayTeamLogoId;

    public long eventDate;
    public long endEventDate;

    public String navigationUrl;

    public ScoutingRequest(JSONObject json) throws JSONException {
        // details
        JSONObject ojsDetails = JsonUtils.optJSONObject(json, "details");
        if (ojsDetails != null) {
            entityType = JsonUtils.optString(ojsDetails, "entityType", null);
            entityId = JsonUtils.optString(ojsDetails, "entityId", null);
            action = JsonUtils.optString(ojsDetails, "action", null);
            eventName = JsonUtils.optString(ojsDetails, "eventName", null);
            eventDate = DateUtils2.parseIso(JsonUtils.optString(ojsDetails, "eventDateTime", null));
            endEventDate = DateUtils2.parseIso(JsonUtils.optString(ojsDetails, "eventEndDateTime", null));
            navigationUrl = JsonUtils.optString(ojsDetails, "url", null);

            // When eventDateTime yields 0, the start time falls back to the dateTime key.
            if (eventDate == 0L) {
                eventDate = DateUtils2.parseIso(JsonUtils.optString(ojsDetails, "dateTime", null));
            }

            homeTeamName = JsonUtils.optString(ojsDetails, "homeTeamName", null);
            homeTeamFileId = JsonUtils.optString(ojsDetails, "homeTeamFileId", null);
            homeTeamLogoId = JsonUtils.optString(ojsDetails, "homeTeamLogoId", null);
            awayTeamName = JsonUtils.optString(ojsDetails, "awayTeamName", null);
            awayTeamFileId = JsonUtils.optString(ojsDetails, "awayTeamFileId", null);
            awayTeamLogoId = JsonUtils.optString(ojsDetails, "awayTeamLogoId", null);
        }
    }

    /**
     * Returns null when there is no start time, a single formatted date when only the start is
     * set, and a formatted range when both start and end are set.
     */
    public String getDateText() {
        if (eventDate == 0L){
            return null;
        }

        if (endEventDate == 0L && eventDate != 0L) {
            return DateUtils.formatDateTime(SyncManagerBase.appContext, eventDate, DateUtils2.fullDateFlags);
        }

        if (eventDate != 0L) {
            return DateUtils.formatDateRange(SyncManagerBase.appContext, eventDate, endEventDate, DateUtils2.fullDateFlags);
        }

        return null;
    }

    public boolean isMatch(){
        // A missing entity type counts as a match. Only a non-null type other than MATCH, such as
        // SCOUTING_EVENT, makes this false.
        return entityType == null || ENTITY_TYPE_MATCH.equals(entityType);
    }

    public boolean isRemoved(){
        // Only the REMOVE action counts; a null action or ASSIGN returns false.
        return ACTION_REMOVE.equals(action);
    }
}
