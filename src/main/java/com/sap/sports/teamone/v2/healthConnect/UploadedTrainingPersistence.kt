/*
 * Keeps one account's list of uploaded trainings under the key UploadedTraining;
 * PerformanceDataTask reads and extends it.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.account.server.Account2
import app.persistence.ListPersistence

/**
 * The "UploadedTraining" persistence of an account: the trainings whose exercise data was uploaded.
 */
class UploadedTrainingPersistence(account: Account2) : ListPersistence(account) {

    override fun getCacheKey(): String = UploadedTraining.ENTITY_TYPE

    /**
     * The unchecked cast does not check element types, and a null from load stays null.
     */
    @Suppress("UNCHECKED_CAST")
    val value: List<UploadedTraining>?
        get() = load() as List<UploadedTraining>?
}
