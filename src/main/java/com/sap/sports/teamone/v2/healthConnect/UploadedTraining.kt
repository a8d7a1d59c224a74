/*
 * Marks a calendar event whose exercise data was uploaded. As a data class of eventId alone, two
 * markers for the same event are equal, which the duplicate check in PerformanceDataTask relies
 * on.
 */
package com.sap.sports.teamone.v2.healthConnect

import com.sap.sports.mobile.android.persistence.BusinessObject

/**
 * A training (calendar event) whose exercise data has been uploaded; equal by event id.
 */
data class UploadedTraining(val eventId: String) : BusinessObject {

    companion object {
        const val ENTITY_TYPE = "UploadedTraining"
    }

    override fun getObjectId(): String = eventId

    override fun getObjectType(): String = ENTITY_TYPE

    override fun getPersistenceType(): String = ENTITY_TYPE
}
