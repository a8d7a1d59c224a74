package com.sap.sports.teamone.v2.feed;

import com.sap.sports.mobile.android.persistence.BusinessObject;

/**
 * Every instance has the same id, type and persistence type, so at most one reminder is stored
 * under this key.
 */
public class FeedbackReminder implements BusinessObject {
    private static final long serialVersionUID = -1L;
    public static final String ENTITY_TYPE = "feedbackReminder";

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
