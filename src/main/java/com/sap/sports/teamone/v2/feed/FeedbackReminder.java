package com.sap.sports.teamone.v2.feed;

import com.sap.sports.mobile.android.persistence.BusinessObject;

/**
 * The sender's reminder to answer the questionnaire of a message: its id is the message's feed id,
 * which the outbound task posts the reminder for.
 */
public class FeedbackReminder implements BusinessObject {
    private static final long serialVersionUID = -1L;
    public static final String ENTITY_TYPE = "feedbackReminder";

    public final String feedId;

    public FeedbackReminder(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public String getObjectId() {
        return feedId;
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
