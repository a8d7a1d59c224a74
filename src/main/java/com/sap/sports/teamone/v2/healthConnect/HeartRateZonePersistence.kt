/*
 * Stores the list of heart rate zones of one account under the fixed cache key HeartRateZone.
 */
package com.sap.sports.teamone.v2.healthConnect

import app.account.server.Account2
import app.persistence.ListPersistence
import com.sap.sports.mobile.android.persistence.BusinessObject

/**
 * The "HeartRateZone" persistence of an account: the heart rate zones the backend defines for the user.
 */
class HeartRateZonePersistence(account: Account2) : ListPersistence(account) {

    override fun getCacheKey(): String = "HeartRateZone"

    /**
     * The unchecked cast does not check element types, and a null from load stays null.
     */
    @Suppress("UNCHECKED_CAST")
    val value: List<BusinessObject>?
        get() = load() as List<BusinessObject>?
}
