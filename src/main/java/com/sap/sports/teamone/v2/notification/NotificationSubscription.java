/*
 * Stateless singleton persistence object for the notification subscription; its object id, object
 * type and persistence type all return the same constant, so any instance yields the same
 * identity.
 */
package com.sap.sports.teamone.v2.notification;

import com.sap.sports.mobile.android.persistence.BusinessObject;

public class NotificationSubscription implements BusinessObject {

    public static final String ENTITY_TYPE = "notificationSub";

    public static final NotificationSubscription INSTANCE = new NotificationSubscription();

    private static final long serialVersionUID = -1L;

    public static NotificationSubscription getInstance() {
        return( INSTANCE );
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
}
