/*
 * Represents one outbound request to mark notifications, kept as a stateless singleton whose
 * object id, object type and persistence type all return the same constant. The static helpers
 * read or change this entity's entry in an account's store through SyncHelper, and
 * getOutboundState reports which of three states that entry is in.
 */
package com.sap.sports.teamone.v2.notification;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import app.account.AccountRecord;

import app.sync3.SyncHelper;

import java.util.Map;

public class MarkNotifications implements BusinessObject {

    public static final String ENTITY_TYPE = "markNotifications";

    public static final MarkNotifications INSTANCE = new MarkNotifications();

    private static final long serialVersionUID = -1L;

    public static MarkNotifications getInstance() {
        return INSTANCE;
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

    /**
     * Returns 0 when the store has no map for this entity or the map lacks its key, 2 when the key
     * maps to null, and 3 when it maps to any object; the lookup runs while holding the store's
     * monitor.
     */
    public static int getOutboundState(AccountRecord data) {
        int result;
        // Reading the static SyncHelper.instance field makes sure the SyncHelper class is
        // initialised before the store is read.
        SyncHelper.instance.getClass();
        synchronized( data.store ) {
            Map<String,Object> map = (Map<String,Object>) data.store.get("markNotifications");
            if( map == null || !map.containsKey("markNotifications") ) {
                result = 0;
            } else {
                Object value = map.get("markNotifications");
                if( value == null ) {
                    result = 2;
                } else
                    result = 3;
            }
        }
        return( result );
    }

    public static boolean isPending(AccountRecord data) {
        SyncHelper.instance.getClass();
        return( SyncHelper.hasEntry(data, "markNotifications", "markNotifications") );
    }

    public static void registerOutbound(AccountRecord data) {
        SyncHelper.instance.getClass();
        SyncHelper.putMarkNotifications(data, MarkNotifications.getInstance());
    }

    public static void registerOutboundDeletion(AccountRecord data) {
        SyncHelper.instance.getClass();
        SyncHelper.putMarkNotifications(data, null);
    }
}
