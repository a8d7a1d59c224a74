/*
 * Models one server notification parsed from JSON, with its category derived from the type id
 * through NotificationType.categoryId. Instances sort newest first, compare by value over their
 * parsed fields, and can be grouped by the object they refer to. Navigation first tries launching
 * an external app with the mobile target, then falls back to the web target, which is either an
 * absolute HTTPS link or a server path that goes through a sign-in launch.
 */
package com.sap.sports.teamone.v2.notification;

import app.account.server.NavigationHolder;

import app.util.JsonUtils;
import app.util.Logger;

import app.account.AccountRecord;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationParser;

public class Notification implements BusinessObject, Comparable<Notification> {

    public static final String ENTITY_TYPE = "notification";

    private static final long serialVersionUID = -1L;

    /*
     * JSON elements
     */
    public String notificationId;
    public String notificationTypeId;
    public String notificationCategoryId;
    public String message;
    public String raisedBy;
    public long raisedAt;
    public String referenceType;
    public String referenceId;
    public String webShellNavigation;
    public String objectBasedNavigation;
    public boolean read;

    /**
     * Strings are read with null as their fallback, and both navigation targets come from the
     * nested navigation object; isValid later rejects a result without a notification UUID.
     */
    public Notification(JSONObject jo) throws JSONException {
        notificationId = JsonUtils.optString(jo, "notificationUUID", null);
        notificationTypeId = JsonUtils.optString(jo, "notificationType", null);
        referenceType = JsonUtils.optString(jo, "referenceType", null);
        referenceId = JsonUtils.optString(jo, "referenceId", null);
        message = JsonUtils.optString(jo, "message", null);
        raisedBy = JsonUtils.optString(jo, "raisedBy", null);
        raisedAt = JsonUtils.optLong(jo, "raisedAt");
        read = JsonUtils.optBoolean(jo, "readStatus");
        JSONObject jonav = JsonUtils.optJSONObject(jo, "navigation");
        webShellNavigation = JsonUtils.optString(jonav, "webshell", null);
        objectBasedNavigation = JsonUtils.optString(jonav, "mobile", null);

        // Derived last, once the type id is known, so a type "match.goal" gets the category
        // "match".
        notificationCategoryId = NotificationType.categoryId(notificationTypeId);
    }

    @Override
    public int compareTo(Notification other) {
        // Orders by raisedAt, breaks ties by notificationId, then negates so later notifications
        // come first: raisedAt 200 against 100 gives 1, which is returned as -1.
        int result = Long.compare(raisedAt, other.raisedAt);
        if( result == 0 )
            result = notificationId.compareTo(other.notificationId);
        result = -result; // descending!
        return( result );
    }

    /**
     * Copies every field, including the derived category, so the copy needs no recomputation.
     */
    public Notification(Notification o) {
        notificationId = o.notificationId;
        notificationTypeId = o.notificationTypeId;
        referenceType = o.referenceType;
        referenceId = o.referenceId;
        message = o.message;
        read = o.read;
        raisedBy = o.raisedBy;
        raisedAt = o.raisedAt;
        webShellNavigation = o.webShellNavigation;
        objectBasedNavigation = o.objectBasedNavigation;
        notificationCategoryId = o.notificationCategoryId;
    }

    /**
     * getObjectId returns this id, so a notification that fails this check has no object id.
     */
    public boolean isValid() {
        return( notificationId != null );
    }

    @Override
    public String getObjectId() {
        return notificationId;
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
        return "Notification{" +
                "notificationId='" + notificationId + '\'' +
                ", notificationType='" + notificationTypeId + '\'' +
                ", referenceType='" + referenceType + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", message='" + message + '\'' +
                ", raisedBy='" + raisedBy + '\'' +
                ", webShellNavigation='" + webShellNavigation + '\'' +
                ", objectBasedNavigation='" + objectBasedNavigation + '\'' +
                ", raisedAt=" + raisedAt +
                ", read=" + read +
                '}';
    }

    /**
     * Compares every parsed field but not notificationCategoryId, which is derived from
     * notificationTypeId and so matches whenever the type ids do; hashCode uses the same field
     * set.
     */
    @Override
    public boolean equals(Object o) {
        if( this == o ) return( true );
        if( o == null || getClass() != o.getClass() ) return( false );
        Notification item = (Notification)o;
        return( raisedAt == item.raisedAt &&
                read == item.read &&
                Objects.equals( notificationId, item.notificationId ) &&
                Objects.equals( notificationTypeId, item.notificationTypeId ) &&
                Objects.equals( referenceType, item.referenceType ) &&
                Objects.equals( referenceId, item.referenceId ) &&
                Objects.equals( message, item.message ) &&
                Objects.equals( raisedBy, item.raisedBy ) &&
                Objects.equals( webShellNavigation, item.webShellNavigation ) &&
                Objects.equals( objectBasedNavigation, item.objectBasedNavigation ) );
    }

    @Override
    public int hashCode() {
        return( Objects.hash(notificationId, notificationTypeId, referenceType, referenceId, message, raisedBy,
                             webShellNavigation, objectBasedNavigation, raisedAt, read) );
    }

    /**
     * XORs the reference type and reference id hashes, treating null as 0, so notifications
     * pointing at the same referenced object share a group id; with both references null the
     * result is 0.
     */
    public int groupId() {
        return( (referenceType == null ? 0 : referenceType.hashCode()) ^ (referenceId == null ? 0 : referenceId.hashCode()) );
    }

    /**
     * Uses the same prefix tests as the two navigate methods, though the app launch can still fail
     * when the app is not installed.
     */
    public boolean hasValidNavigation() {
        return( hasValidObjectBasedNavigation() || hasValidWebShellNavigation() );
    }

    public boolean hasValidObjectBasedNavigation() {
        return( objectBasedNavigation != null && objectBasedNavigation.startsWith("scouting") );
    }

    public boolean hasValidWebShellNavigation() {
        return( webShellNavigation != null && (webShellNavigation.startsWith("https://") || webShellNavigation.startsWith("/sap/sports/")) );
    }

    /**
     * Only reaches the web target when the app launch returns false, for example when the mobile
     * target lacks the "scouting" prefix or the app is missing.
     */
    public boolean navigateToTarget(AccountRecord data, Activity activity) {
        return( navigateToScoutOne(data, activity) || navigateToWeb(data, activity) );
    }

    public boolean navigateToWeb(AccountRecord data, Activity activity) {
        if( webShellNavigation != null ) {
            // An absolute HTTPS link is opened directly, while a server path starting with
            // /sap/sports/ goes through the sign-in launch; any other value falls through to the
            // failure log.
            if( webShellNavigation.startsWith("https://") ) {
                Logger.i(activity.getClass(), "Navigation to web url: " + webShellNavigation);
                NavigationHolder.instance.openLink(0, data, activity, webShellNavigation);
                return( true );
            } else
            if( webShellNavigation.startsWith("/sap/sports/") ) {
                Logger.i(activity.getClass(), "Navigation to web session: " + webShellNavigation);
                NavigationHolder.instance.launchSignIn(0, data, activity, webShellNavigation);
                return( true );
            }
        }
        Logger.i(activity.getClass(), "Failed navigation to web shell");
        return( false );
    }

    public boolean navigateToScoutOne(AccountRecord data, Activity activity) {
        if( objectBasedNavigation != null && objectBasedNavigation.startsWith("scouting") ) {
            PackageManager pm = activity.getPackageManager();
            // The package manager returns null when no launchable app with that package is
            // installed, which makes this method report failure so navigateToTarget falls back to
            // the web.
            Intent intent = pm.getLaunchIntentForPackage("com.sap.sports.scoutone");
            if( intent != null ) {
                Logger.i(activity.getClass(), "Navigation to Scout One");
                // The account key, server URL and raw mobile target are passed as intent extras;
                // the email is added only when the account has one.
                String sn = data.getAccountKey();
                intent.putExtra("externalAccountId", sn);
                Logger.i(activity.getClass(), "Parameter externalAccountId: " + sn);
                intent.putExtra("serverUrl", data.serverUrl);
                Logger.i(activity.getClass(), "Parameter serverUrl: " + data.serverUrl);
                if( data.email != null ) {
                    intent.putExtra("email", data.email);
                    Logger.i(activity.getClass(), "Parameter email: " + data.email);
                }
                intent.putExtra("obn", objectBasedNavigation);
                Logger.i(activity.getClass(), "Parameter obn: " + objectBasedNavigation);
                activity.startActivity(intent);
                return( true );
            }
        }
        Logger.i(activity.getClass(), "Failed navigation to Scout One");
        return( false );
    }

    /**
     * Shared parser instance for this type, created once with the class.
     */
    public static NotificationParser jsonParser = new NotificationParser();
}
