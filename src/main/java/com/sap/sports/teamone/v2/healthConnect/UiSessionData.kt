/*
 * Pairs an exercise session record with Compose state that holds its HealthSessionData, which
 * starts as EMPTY and can be replaced later to update the UI. equals, hashCode and toString all
 * use the session and the state holder object itself, not the holder's current value.
 */
package com.sap.sports.teamone.v2.healthConnect

import androidx.compose.runtime.mutableStateOf
import androidx.health.connect.client.records.ExerciseSessionRecord

class UiSessionData(
    val session: ExerciseSessionRecord
) {
    val sessionData = mutableStateOf(HealthSessionData.EMPTY)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiSessionData) return false
        if (session != other.session) return false
        if (sessionData != other.sessionData) return false
        return true
    }

    override fun hashCode(): Int {
        var result = session.hashCode()
        result = 31 * result + sessionData.hashCode()
        return result
    }

    override fun toString(): String {
        return "UiSessionData(session=$session, sessionData=$sessionData)"
    }
}
