/*
 * Persists the performance data of one training under a key built from its id, for example
 * performanceData-42 for training 42.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.account.server.Account2
import app.persistence.ListPersistence

/**
 * The "performanceData-<trainingId>" persistence of an account: the uploaded exercise data of a training.
 */
class PerformanceDataPersistence(account: Account2, val trainingId: String) : ListPersistence(account) {

    override fun getCacheKey(): String = PerformanceData.getPersistenceTypeFor(trainingId)
}
