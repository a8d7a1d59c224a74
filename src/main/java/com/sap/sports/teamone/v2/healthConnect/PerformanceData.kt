/*
 * Wraps a session's backend JSON payload together with the training it belongs to. Each training
 * therefore gets its own stored list, holding one entry per session id.
 */
package com.sap.sports.teamone.v2.healthConnect

import com.sap.sports.mobile.android.persistence.BusinessObject

/**
 * Exercise data of one session recorded for a training, kept until it is uploaded. The payload is
 * the JSON the backend takes.
 */
data class PerformanceData(
    val trainingId: String,
    val sessionId: String,
    val payload: String
) : BusinessObject {

    companion object {
        const val ENTITY_TYPE = "performanceData"

        /** The persistence type of the performance data of a training, e.g. "performanceData-<trainingId>". */
        @JvmStatic
        fun getPersistenceTypeFor(trainingId: String): String = "$ENTITY_TYPE-$trainingId"
    }

    override fun getObjectId(): String = sessionId

    override fun getObjectType(): String = ENTITY_TYPE

    /**
     * This is the same key that PerformanceDataPersistence.getCacheKey builds for the training, so
     * both refer to one stored list.
     */
    override fun getPersistenceType(): String = getPersistenceTypeFor(trainingId)
}
