/*
 * Holds the set of notification type ids the server allows, parsed from JSON, as a persistence
 * object whose ids all equal one constant. Value equality and the hash rest only on that set.
 */
package com.sap.sports.teamone.v2.notification;

import app.util.JsonUtils;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationConfigParser;

public class NotificationConfig implements BusinessObject {

    public static final String ENTITY_TYPE = "notificationConfig";

    private static final long serialVersionUID = -1L;

    /**
     * Stays null when the JSON has no allowedNotificationTypes array or an empty one, so null
     * stands for both cases; duplicate entries in the array collapse into one.
     */
    public Set<String> allowedNotificationTypes;

    public NotificationConfig(JSONObject jo) throws JSONException {
        JSONArray ja = JsonUtils.optJSONArray(jo, "allowedNotificationTypes");
        if( ja != null && ja.length() > 0 ) {
            allowedNotificationTypes = new HashSet<>();
            for( int i = 0 ; i < ja.length() ; i++ )
                allowedNotificationTypes.add(ja.getString(i));
        }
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
    public boolean equals(Object o) {
        if( this == o ) return( true );
        if( o == null || getClass() != o.getClass() ) return( false );
        NotificationConfig nc = (NotificationConfig)o;
        return( Objects.equals( allowedNotificationTypes, nc.allowedNotificationTypes ) );
    }

    @Override
    public int hashCode() {
        return( Objects.hash(allowedNotificationTypes) );
    }

    /**
     * Shared parser instance for this type, created once with the class.
     */
    public static NotificationConfigParser jsonParser = new NotificationConfigParser();
}
