/*
 * Describes one notification type or category, parsed from JSON or built from an id and a
 * description, with a category id taken from the part of the id before the first dot. Types sort
 * by their configured order, then by id, and carry an on, mute or off status read by isOn, isMute
 * and isOff. symbolName turns the icon URL into its last path segment.
 */
package com.sap.sports.teamone.v2.notification;

import app.util.JsonUtils;

import app.util2.IconFactory;

import android.graphics.Bitmap;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationTypeParser;

public class NotificationType implements BusinessObject, Comparable<NotificationType> {

    public static final String ENTITY_TYPE = "notificationType";

    /**
     * OFF is 0, so it is also the default of a new status field and the fallback for an unknown
     * status string.
     */
    public static final int STATUS_MUTE = 1;
    public static final int STATUS_OFF  = 0;
    public static final int STATUS_ON   = 2;

    private static final long serialVersionUID = -1L;

    public String id;
    public String categoryId;
    public String description;
    public String iconUrl;
    public int iconColor;
    public int order;
    public int status;

    /**
     * Leaves icon, order and status at their zero defaults, so such a type is off and sorts with
     * order 0.
     */
    public NotificationType(String id, String description) {
        this.id = id;
        categoryId = categoryId(id);
        this.description = description;
    }

    @Override
    public int compareTo(NotificationType o) { // compare to order *NOT* status!
        if( order < o.order )
            return( -1 );
        if( order > o.order )
            return( 1 );
        if( id == null )
            return( 1 );
        return( id.compareTo(o.id) );
    }

    public NotificationType(JSONObject jo) throws JSONException {
        id = JsonUtils.optString(jo, "notificationType", null);
        categoryId = categoryId(id);
        description = JsonUtils.optString(jo, "notificationTypeDescription", null);
        iconUrl = JsonUtils.optString(jo, "iconUrl", null);
        iconColor = JsonUtils.optInt(jo, "iconColor", 0);
        order = JsonUtils.optInt(jo, "order", 0);
        String st = JsonUtils.optString(jo, "status", null);
        // Only the exact strings "on" and "mute" are recognised; a missing or different value
        // yields STATUS_OFF.
        status = ("on".equals(st)) ? STATUS_ON : ("mute".equals(st)) ? STATUS_MUTE : STATUS_OFF;
    }

    public boolean isValid() {
        return( id != null );
    }

    /**
     * True when the id has no dot, because categoryId then returns it unchanged, and also when the
     * id is null.
     */
    public boolean isCategory() {
        return( Objects.equals(id,categoryId) );
    }

    @Override
    public String getObjectId() {
        return id;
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
    public String toString() {
        return id + ": " + description;
    }

    @Override
    public boolean equals(Object o) {
        if( this == o ) return( true );
        if( o == null || getClass() != o.getClass() ) return( false );
        NotificationType nt = (NotificationType)o;
        return( iconColor == nt.iconColor &&
                order == nt.order &&
                status == nt.status &&
                Objects.equals( id, nt.id ) &&
                Objects.equals( categoryId, nt.categoryId ) &&
                Objects.equals( description, nt.description ) &&
                Objects.equals( iconUrl, nt.iconUrl ) );
    }

    @Override
    public int hashCode() {
        return( Objects.hash(id, categoryId, description, iconUrl, iconColor, order, status) );
    }

    public NotificationType(NotificationType o) {
        id = o.id;
        categoryId = o.categoryId;
        description = o.description;
        iconUrl = o.iconUrl;
        iconColor = o.iconColor;
        order = o.order;
        status = o.status;
    }

    /**
     * Cuts at the first dot: "match.goal.home" gives "match", an id without a dot is returned as
     * is, and null stays null.
     */
    public static String categoryId(String nid) {
        if( nid != null ) {
            int di = nid.indexOf('.');
            if( di >= 0 )
                nid = nid.substring(0,di);
        }
        return( nid );
    }

    public String symbolName() {
        String sn = iconUrl;
        // reading the field makes sure IconFactory is initialised
        Bitmap icon = IconFactory.defaultBitmap;
        if( sn != null ) {
            // si is one past the last slash: "a/b/ball.png" gives "ball.png", while no slash (si
            // 0) or a trailing slash (si equals the length) leaves the URL unchanged.
            int si = sn.lastIndexOf('/') + 1;
            if( 0 < si && si < sn.length() )
                sn = sn.substring(si);
        }
        return( sn );
    }

    public boolean isMute() {
        return( status == STATUS_MUTE );
    }

    public boolean isOff() {
        return( status == STATUS_OFF );
    }

    public boolean isOn() {
        return( status == STATUS_ON );
    }

    /**
     * Shared parser instance for this type, created once with the class.
     */
    public static NotificationTypeParser jsonParser = new NotificationTypeParser();
}
